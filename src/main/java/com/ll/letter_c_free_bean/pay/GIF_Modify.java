/*
 * Previews an animated image from a URL in a WebView and, on send, saves it into the app's
 * external-storage folder and shares it. The file is downloaded on a worker thread only when it is
 * not already there. The result comes back through a main-thread Handler, which then calls send.
 * send registers the file with the media scanner. Depending on the start mode, it either posts the
 * file to a WeChat chat as an emoji or returns its file URI as this activity's result. imgURL,
 * filePath and appStart are set once at startup and read by every later step.
 */
package com.ll.letter_c_free_bean.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXEmojiObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.platformtools.Util;
import com.tonemoticons.we.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

@SuppressLint({ "HandlerLeak", "NewApi" }) public class GIF_Modify extends Activity implements IWXAPIEventHandler {

	// GIF
	WebView gifWeb;
	ImageView sendBtn, listBtn;
	int startView = 0;

	// DownLoad
	String imgURL, filePath, url;
	File mFile = null;

	// etc
	String appStart;
	InputMethodManager imm;

	// WeChat
	private IWXAPI api;

	// Progress
	ProgressBar progress;
	public static RelativeLayout layout;
	private static final int SELECT_PICTURE = 1;

	int on = View.VISIBLE, off = View.GONE;
	private Uri mUri = null;
	private boolean mTest = false;
	
	// Ad
	private RelativeLayout adLayout;
	DownloadThread dThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Intent
		Intent i = getIntent();
		imgURL = i.getStringExtra("path");
		Log.e("trace", "imgURL = " + imgURL); 
		appStart = i.getStringExtra("start");
		url = i.getStringExtra("url");

		// Requires the "start" extra: a null value throws here before the view is built.
		if(appStart.equals("any")){
			startView = 1001;
		} 
		else{
			startView = 1000;
		}

		api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID");
	// mTest keeps whether registration with WeChat succeeded. It is not consulted before sending.
	mTest = api.registerApp("WECHAT_APP_ID");
		setView();

		addBannerView1();
		
	}

	void addBannerView1() {

	}

	public void setView() {
		setContentView(R.layout.gif_detail);
		
		listBtn = (ImageView) findViewById(R.id.listBtn);
		sendBtn = (ImageView) findViewById(R.id.sendBtn); 
		progress = (ProgressBar) findViewById(R.id.progress);
		gifWeb = (WebView) findViewById(R.id.gifWeb);
		
		progress.setVisibility(on);
		
		gifWeb.clearHistory();
		gifWeb.clearView();
		gifWeb.loadUrl(url);
		
		// Scale 1 together with overview mode and a wide viewport lets the WebView zoom out so the
		// whole image fits the screen width.
		gifWeb.setInitialScale(1);
		gifWeb.setPadding(0, 0, 0, 0);
		gifWeb.getSettings().setLoadWithOverviewMode(true);
		gifWeb.getSettings().setUseWideViewPort(true);

		// loadUrl returns before the page loads, so the progress bar is hidden almost as soon as
		// it is shown.
		progress.setVisibility(off);
		
		filePath = imgURL.split("/")[6].split("//.")[0];
	}

	public String getSdPath() {
		String mSdPath = "";
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			mSdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			mSdPath = "unmounted";
		}
		File home = new File(mSdPath, "/toemoticons");
		if (!home.exists()) {
			home.mkdir();
		}
		File temp = new File(home, "/image");
		if (!temp.exists()) {
			temp.mkdir();
		}
		File temp_etc = new File(temp, "/etc");
		if (!temp_etc.exists()) {
			temp_etc.mkdir();
		}
		return temp_etc.getPath();
	}

	// Shows the progress bar, then sends straight away if the file is already saved. Otherwise it
	// downloads first, and the handler sends when the download ends.
	public void mOnClick(View v) {

		switch (v.getId()) {
		case R.id.listBtn:
			setResult(RESULT_CANCELED);
			finish();
			break;

		case R.id.sendBtn:
			progress.setVisibility(on);

			File file = new File(getSdPath() + "/" + filePath);
			if (!file.exists()) {
				dThread = new DownloadThread(imgURL, getSdPath() + "/" + filePath);
				dThread.start();
			} else {
				send(false);
			}
			break;
		}
	}

	// Copies the server response byte for byte into LocalPath, overwriting any existing file.
	class DownloadThread extends Thread {
		String ServerUrl;
		String LocalPath;

		// DownloadThread 생성자
		DownloadThread(String serverPath, String localPath) {
			ServerUrl = serverPath;
			LocalPath = localPath;
		}

		@Override
		public void run() {
			try {
				URL imgurl = new URL(ServerUrl);
				HttpURLConnection conn = (HttpURLConnection) imgurl.openConnection();

				// The length is -1 when the server sends none, so a fixed buffer is used then.
				int len = conn.getContentLength();
				byte[] tmpByte = new byte[len > 0 ? len : 8192];

				// 이미지를 읽어온다
				InputStream is = conn.getInputStream();
				File file = new File(LocalPath);

				FileOutputStream fos = new FileOutputStream(file);
				int Read;

				while (true) {
					Read = is.read(tmpByte);
					if (Read <= 0) {
						break;
					}
					// Writes only the bytes read, since a read may fill only part of the buffer.
					fos.write(tmpByte, 0, Read);
				}
				is.close();
				fos.close();
				conn.disconnect();

			} catch (MalformedURLException e) {
				e.printStackTrace();
			}

			catch (IOException e) {
				e.printStackTrace();
				// A broken download leaves no file, so the next send fetches it again.
				new File(LocalPath).delete();
			}
			// Runs after success and after failure alike, so the progress bar is always hidden.
			mAfterDown.sendEmptyMessage(0);
		}
	}

	// Created on the main thread as a field, so handleMessage runs on the UI thread and may touch
	// views.
	Handler mAfterDown = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progress.setVisibility(off);
			// Without a downloaded file there is nothing to send.
			if (new File(getSdPath() + "/" + filePath).exists()) {
				send(false);
			}
		}
	};
 

	// Derives the same file name as setView. All calls in this code pass false.
	public void send(boolean isMyfolder) {
		String fileName = imgURL.split("/")[6].split("//.")[0];
		File mFile = new File(getSdPath() + "/" + fileName);
		try {

			// For ".gif" URLs, DownloadManager also fetches a second copy. It is named after the
			// last URL segment and arrives with a completion notification.
			if(imgURL.toLowerCase().endsWith(".gif") || imgURL.toLowerCase().endsWith(".GIF")){
			
				   DownloadManager.Request request = new DownloadManager.Request(Uri.parse(imgURL));
				    request.allowScanningByMediaScanner();
				    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
				    String[] filename = imgURL.split("/");
				    request.setDestinationInExternalPublicDir(getSdPath(), filename[filename.length-1]);
				    DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
				    dm.enqueue(request);
			}
			
			// On KitKat and newer, only this file is scanned. Older versions rescan the whole
			// storage root.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri contentUri = Uri.fromFile(mFile);
				mediaScanIntent.setData(contentUri);
				sendBroadcast(mediaScanIntent);
			} else {
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
			}

		} catch (Exception e) {
			Log.e("dear", e.toString());
		}

		if (isMyfolder == false) {
			// In "app" or "any" mode the file goes to WeChat. Any other mode returns its URI to
			// the caller.
			if (appStart.equals("app")||appStart.equals("any")) {
				// decodeFile returns null when the file cannot be decoded, and createScaledBitmap
				// would then throw.
				Bitmap bmp = BitmapFactory.decodeFile(getSdPath() + "/" + fileName);
				WXEmojiObject emoji = new WXEmojiObject();

				emoji.emojiPath = getSdPath() + "/" + fileName;
				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = emoji;

				// WeChat takes a small thumbnail as bytes. The full bitmap is recycled once it is
				// scaled to 150x150.
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
				bmp.recycle();
				msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("emoji");
				req.message = msg;
				// WXSceneSession targets a chat conversation.
				req.scene = SendMessageToWX.Req.WXSceneSession;

				api.sendReq(req);
				progress.setVisibility(off);
			} else {
				Uri uri = Uri.fromFile(mFile);

				Intent mIntent = new Intent();
				mIntent.setData(uri);
				setResult(RESULT_OK, mIntent);
				finish();
			}
		} else {
			Toast.makeText(getBaseContext(), "图像已保存。", 1000).show();
			progress.setVisibility(off);
		}
	}

	@Override
	public void onReq(BaseReq arg0) {
	}

	@Override
	public void onResp(BaseResp arg0) {
	}

	// Appends the current time in milliseconds to the type, so "emoji" becomes "emoji12345" when
	// the clock reads 12345. A null type gives just the digits.
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	@Override
	public void onBackPressed() {
		Toast.makeText(getBaseContext(), "请使用上方的按钮", Toast.LENGTH_SHORT).show();
	}
}
