package com.ll.letter_c_free_bean.pay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tonemoticons.we.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** Serves one emoticon from 127.0.0.1, as the app's server would, and starts the app on it. */
final class Served implements Closeable {

	final byte[] body;
	int requests;
	/** When set, each answer waits until it opens (5 s at most). */
	volatile CountDownLatch gate;
	/** Answers without a length, in chunks. */
	volatile boolean chunked;
	private final HttpServer server;

	Served(byte[] body) throws IOException {
		this.body = body;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				requests++;
				try {
					if (gate != null) {
						gate.await(5, TimeUnit.SECONDS);
					}
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
				exchange.sendResponseHeaders(200, chunked ? 0 : Served.this.body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(Served.this.body);
				out.close();
			}
		});
		server.start();
	}

	/** An address whose sixth "/"-part is the file name, as the editors read it. */
	String url(String name) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/a/b/c/" + name;
	}

	/** Starts the launcher with these extras and gives back the intent it opened an editor with. */
	static Intent launch(String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), KakaoTalk_Wallpaper_PlusPaymentActivity.class);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		Robolectric.buildActivity(KakaoTalk_Wallpaper_PlusPaymentActivity.class, intent).setup();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits until the editor has loaded its image and hidden its progress. */
	static void loaded(Activity editor) {
		long end = System.currentTimeMillis() + 5000;
		while (editor.findViewById(R.id.progress).getVisibility() != View.GONE && System.currentTimeMillis() < end) {
			Thread.yield();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static void installWeChat() {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.tencent.mm";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	static byte[] image(String format, int rgb, int width, int height) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, format, out);
		return out.toByteArray();
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
