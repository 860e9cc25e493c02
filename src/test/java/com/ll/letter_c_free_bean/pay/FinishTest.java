/*
 * Robolectric tests for the Finish screen, which shows a saved picture from the app's folder on
 * emulated external storage and then shares, returns or deletes it. Each test first writes a 60×40
 * PNG named smile.png into toemoticons/image/etc and a second PNG one level above it. It then
 * opens Finish with an "imagename" and a "start" extra and drains the main looper. The send button
 * depends on "start": with no value it shares to WeChat and reopens the launcher, and with "web"
 * it returns the file as the activity result. Cancel asks through a dialog before it deletes.
 */
package com.ll.letter_c_free_bean.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import com.tonemoticons.we.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FinishTest {

	private File picture;
	private Finish activity;

	@Before
	public void setUp() throws Exception {
		// Storage is reported as mounted before any file is written under it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File folder = new File(Environment.getExternalStorageDirectory(), "toemoticons/image/etc");
		folder.mkdirs();
		picture = new File(folder, "smile.png");
		Files.write(picture.toPath(), Served.image("png", 0xE02020, 60, 40));
		// toemoticons/image/etc/../x.png resolves to toemoticons/image/x.png, a real file outside
		// the folder, so a name that climbs out of the folder can be checked.
		Files.write(new File(folder, "../x.png").toPath(), Served.image("png", 0xE02020, 60, 40));
	}

	private void open(String imagename, String start) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Finish.class).putExtra("imagename", imagename).putExtra("start", start);
		// setup() runs create, start and resume, and idling then runs whatever the activity posted
		// during startup before anything is asserted.
		activity = Robolectric.buildActivity(Finish.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ImageView finishImage() {
		return (ImageView) activity.findViewById(R.id.finishImage);
	}

	@Test
	public void showsThePictureFromTheAppsFolderOnly() {
		open("smile.png", "app");
		Bitmap shown = ((BitmapDrawable) finishImage().getDrawable()).getBitmap();
		// The 60×40 size matches the PNG written in setUp, which shows the file itself was
		// decoded.
		assertEquals(60, shown.getWidth());
		assertEquals(40, shown.getHeight());

		open("../x.png", "app");
		// The drawable is there but wraps no bitmap, even though x.png exists on disk.
		assertNull(((BitmapDrawable) finishImage().getDrawable()).getBitmap());
	}

	@Test
	public void sendGoesHomeAndHandsThePictureToWeChat() {
		open("smile.png", null);
		activity.findViewById(R.id.sendBtn).performClick();
		// Without com.tencent.mm installed, sending only warns and the screen stays open.
		assertEquals("Please install WeChat.", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		Served.installWeChat();
		activity.findViewById(R.id.sendBtn).performClick();
		// Robolectric hands the started intents back newest first.
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("image/png", sent.getType());
		assertEquals("com.tencent.mm", sent.getPackage());
		assertEquals(Uri.fromFile(picture), sent.getParcelableExtra(Intent.EXTRA_STREAM));
		// Taken second, this is the launcher intent, which was started before the share; after
		// both, Finish is closing.
		assertEquals(KakaoTalk_Wallpaper_PlusPaymentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void sendElsewhereReturnsThePictureAndCloses() {
		open("smile.png", "web");
		activity.findViewById(R.id.sendBtn).performClick();
		// With start "web", the picture goes back to the caller as RESULT_OK with its file URI as
		// data, and it is not shared.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(Uri.fromFile(picture), shadowOf(activity).getResultIntent().getData());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cancelAsksThenDeletesAndGoesHome() {
		open("smile.png", "any");
		// Back is refused with a toast and the screen stays.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You can not use the Back button."));

		activity.findViewById(R.id.cancelBtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// AlertDialog delivers a button click through a handler message, so the looper is idled
		// before the file is checked.
		shadowOf(Looper.getMainLooper()).idle();
		// Declining keeps both the picture and the screen.
		assertTrue(picture.exists());
		assertFalse(activity.isFinishing());

		activity.findViewById(R.id.cancelBtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming deletes smile.png and reopens the launcher, carrying on the same imagename
		// and start.
		assertFalse(picture.exists());
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(KakaoTalk_Wallpaper_PlusPaymentActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("smile.png", home.getStringExtra("imagename"));
		assertEquals("any", home.getStringExtra("start"));
		assertTrue(activity.isFinishing());
	}
}
