/*
 * Exposes one lazily created shared instance that forwards initialization, listener setup,
 * recognition start, cancellation and teardown to the single ImgSearchEngine it owns.
 */
package com.qq.wx.img.imgsearcher;

import android.content.Context;

/**
 * 主要类，调用者可通过调用shareInstance()获取单实例对象。
 */
public class ImgSearcher {

    private ImgSearchEngine engine = new ImgSearchEngine();

    private ImgSearcher() {
    }

    public static ImgSearcher shareInstance() {
        return SingletonHolder.instance;
    }

    private static final class SingletonHolder {
        /**
         * The JVM initializes this holder only on the first shareInstance call, which makes
         * creation lazy and thread-safe without locking.
         */
        static ImgSearcher instance = new ImgSearcher();
    }

    /**
     * 调用者通过{@link #setListener(ImgListener)} 设置监听器。
     */
    public int start(byte[] buffer) {
        return engine.start(buffer);
    }

    /**
     * 停止当前的识别
     */
    public int cancel() {
        return engine.cancel();
    }

    public void destroy() {
        engine.destroy();
    }

    /**
     * 初始化，成功返回0，否则返回-1
     */
    public int init(Context context, String modelPath) {
        int result = engine.init(context, modelPath);
        // Any nonzero engine code, whatever its value, is reported as -1.
        if (result == 0) {
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * 设置监听器
     */
    public void setListener(ImgListener listener) {
        engine.setListener(listener);
    }

}
