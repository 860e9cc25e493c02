/*
 * Robolectric tests for GIF_Modify, the screen the launcher opens for a .gif emoticon, reached
 * through Served.launch against a local HTTP server that answers with one 64×48 GIF. The screen
 * loads the "url" extra into its WebView. Its send button downloads the file at "path" on the
 * worker thread dThread into toemoticons/image/etc under the name taken from the path. It then
 * either passes the file to WeChat as an emoji message or, with start "web", returns it as the
 * result. WXAPIFactory.createWXAPI sends each WeChat message as a broadcast to com.tencent.mm, and
 * toWeChat collects those broadcasts.
 */
package com.ll.letter_c_free_bean.pay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tonemoticons.we.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GIF_ModifyTest {

	private Served served;
	private GIF_Modify activity;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Each test gets its own server on a free loopback port, and tearDown stops it.
		served = new Served(Served.image("gif", 0x40C040, 64, 48));
	}

	@After
	public void tearDown() {
		served.close();
	}

	private void open(String start) {
		// Going through the launcher gives the editor the same extras and flags the app would give
		// it.
		Intent intent = Served.launch("path", served.url("wave.gif"), "url", "http://127.0.0.1/page/wave", "start", start);
		activity = Robolectric.buildActivity(GIF_Modify.class, intent).setup().get();
	}

	private void send() throws InterruptedException {
		activity.findViewById(R.id.sendBtn).performClick();
		// Joining dThread and then idling the main looper lets the download and the UI work it
		// posts finish before the asserts; the null check covers a click that started no thread.
		if (activity.dThread != null) {
			activity.dThread.join();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private File saved() {
		return new File(Environment.getExternalStorageDirectory(), "toemoticons/image/etc/wave.gif");
	}

	private List<Intent> toWeChat() {
		List<Intent> sent = new ArrayList<>();
		// WeChat messages arrive as broadcasts, so they are picked out by their target package.
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.tencent.mm".equals(intent.getPackage())) {
				sent.add(intent);
			}
		}
		return sent;
	}

	@Test
	public void opensThePageAndLeavesOnlyThroughList() {
		open("app");
		assertEquals("http://127.0.0.1/page/wave", shadowOf((WebView) activity.findViewById(R.id.gifWeb)).getLastLoadedUrl());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.listBtn).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.sendBtn).getVisibility());
		activity.onBackPressed();
		// Back is refused with a toast; only the list button closes the screen, and it does so
		// with RESULT_CANCELED.
		assertEquals("请使用上方的按钮", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.findViewById(R.id.listBtn).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void sendDownloadsOnceAndHandsTheEmojiToWeChat() throws Exception {
		Served.installWeChat();
		open("app");
		send();
		// The saved file matches the served bytes exactly.
		assertArrayEquals(served.body, Files.readAllBytes(saved().toPath()));
		Intent message = toWeChat().get(0);
		assertEquals(WXAPIFactory.ACTION_SEND_MESSAGE, message.getAction());
		assertEquals("WECHAT_APP_ID", message.getStringExtra("appId"));
		assertEquals(saved().getPath(), message.getStringExtra("emojiPath"));
		// A thumbnail is sent along with the emoji path.
		assertTrue(message.getByteArrayExtra("thumbData").length > 0);

		send();
		// The second send reuses the saved file: the server still counts one request, yet WeChat
		// receives a second message with the same path.
		assertEquals(1, served.requests);
		assertEquals(2, toWeChat().size());
		assertEquals(saved().getPath(), toWeChat().get(1).getStringExtra("emojiPath"));
	}

	@Test
	public void aFailedDownloadSendsNothing() throws Exception {
		Served.installWeChat();
		open("app");
		// Stopping the server before sending makes the download fail.
		served.close();
		send();
		// A failed download leaves no file and sends nothing; the progress view is hidden again
		// and the screen stays open.
		assertFalse(saved().exists());
		assertTrue(toWeChat().isEmpty());
		assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void sendElsewhereReturnsTheFile() throws Exception {
		// This time the server gives no length.
		served.chunked = true;
		open("web");
		send();
		// HttpServer treats a response length of 0 as chunked with no Content-Length, and the file
		// must still match byte for byte.
		assertArrayEquals(served.body, Files.readAllBytes(saved().toPath()));
		// With start "web", the file is returned to the caller and is not shared.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(Uri.fromFile(saved()), shadowOf(activity).getResultIntent().getData());
		assertTrue(activity.isFinishing());
	}
}
