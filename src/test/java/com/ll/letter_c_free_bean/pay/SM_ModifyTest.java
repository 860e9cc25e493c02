/*
 * Robolectric tests, run with native graphics so that bitmaps hold real pixels, for SM_Modify, the
 * editor the launcher opens for a still image. It loads the served picture as a 480×480 background
 * and lets the user write up to three lines in a movable frame. Font, size, colour and alignment
 * panels style the text, and the result is saved into toemoticons/image/etc. Each test reaches the
 * editor against a local server that serves a one-colour 100×60 PNG, and waits through
 * Served.loaded until progress is gone. Start "app" shows the list and save bars, "any" shows
 * finish and send, and saving with "app" shares to WeChat while "web" returns the file.
 */
package com.ll.letter_c_free_bean.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.tonemoticons.we.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SM_ModifyTest {

	/**
	 * The server's 0x2080E0 fill with an opaque alpha byte, so it compares directly with
	 * Bitmap.getPixel.
	 */
	private static final int BACKGROUND = 0xFF2080E0;

	private Served served;
	private SM_Modify activity;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		served = new Served(Served.image("png", BACKGROUND, 100, 60));
	}

	@After
	public void tearDown() {
		served.close();
	}

	private void open(String start) {
		Intent intent = Served.launch("path", served.url("smile.png"), "start", start);
		activity = Robolectric.buildActivity(SM_Modify.class, intent).setup().get();
		Served.loaded(activity);
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private void click(int id) {
		view(id).performClick();
	}

	private EditText edit() {
		return (EditText) view(R.id.modifyEdit);
	}

	private void write() {
		click(R.id.writeBtn);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void assertVisibility(int visibility, int... ids) {
		for (int id : ids) {
			// The resource entry name labels the failing view in the assert message.
			assertEquals(activity.getResources().getResourceEntryName(id), visibility, view(id).getVisibility());
		}
	}

	private void assertImage(int drawable, int id) {
		// Buttons are told apart by the drawable resource their image was created from, pressed
		// versus default.
		assertEquals(drawable, shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId());
	}

	private void drag(int fromX, int fromY, int toX, int toY) {
		View frame = view(R.id.imgFram);
		long now = SystemClock.uptimeMillis();
		// A down, a single move and an up go to imgFram with one timestamp, so only the start and
		// end points matter.
		frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, toY, 0));
		frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private File saved() {
		return new File(Environment.getExternalStorageDirectory(), "toemoticons/image/etc/smile.png");
	}

	@Test
	public void opensTheImageWithTheBarsTheStartAsks() {
		open("any");
		Bitmap background = ((BitmapDrawable) ((ImageView) view(R.id.imgFramBG)).getDrawable()).getBitmap();
		// The 100×60 picture shows as a 480×480 background whose centre pixel still has the served
		// colour.
		assertEquals(480, background.getWidth());
		assertEquals(480, background.getHeight());
		assertEquals(BACKGROUND, background.getPixel(240, 240));
		// Any start other than "app" gets the finish and send buttons, with the edit bars and
		// progress hidden.
		assertVisibility(View.VISIBLE, R.id.finishBtn, R.id.sendBtn, R.id.mainTitle, R.id.writeBottom);
		assertVisibility(View.GONE, R.id.listBtn, R.id.saveBtn, R.id.modifyTitle, R.id.modifyBottom, R.id.progress);

		open("app");
		assertVisibility(View.VISIBLE, R.id.listBtn, R.id.saveBtn);
		assertVisibility(View.GONE, R.id.finishBtn, R.id.sendBtn);
	}

	@Test
	public void theScreenOpensBeforeTheImageArrives() {
		// The gate holds back the server's answer, so the activity is built before its image
		// arrives and the progress view must be showing meanwhile.
		served.gate = new CountDownLatch(1);
		activity = Robolectric.buildActivity(SM_Modify.class, Served.launch("path", served.url("smile.png"), "start", "app")).setup().get();
		assertVisibility(View.VISIBLE, R.id.progress);
		served.gate.countDown();
		Served.loaded(activity);
		assertVisibility(View.GONE, R.id.progress);
		assertVisibility(View.VISIBLE, R.id.listBtn, R.id.saveBtn);
		Bitmap background = ((BitmapDrawable) ((ImageView) view(R.id.imgFramBG)).getDrawable()).getBitmap();
		assertEquals(BACKGROUND, background.getPixel(240, 240));
	}

	@Test
	public void writeShowsThePenFrameAndKeepsThreeLines() {
		open("app");
		write();
		assertVisibility(View.VISIBLE, R.id.modifyTitle, R.id.modifyBottom, R.id.editFram, R.id.movePoint, R.id.hintImg);
		assertVisibility(View.GONE, R.id.mainTitle, R.id.writeBottom);
		// Writing starts in the NanumPen face at 75 px.
		assertSame(Typeface.createFromAsset(activity.getAssets(), "fonts/NanumPen.ttf"), edit().getTypeface());
		assertEquals(75f, edit().getTextSize(), 0f);

		edit().setText("1\n2\n3");
		// Once there is text, the hint image is hidden.
		assertVisibility(View.GONE, R.id.hintImg);
		assertNull(ShadowToast.getLatestToast());

		edit().setText("1\n2\n3\n4");
		assertEquals("1\n2\n3", edit().getText().toString());
		// A fourth line is refused: the text goes back to its first three lines and a toast
		// appears.
		assertEquals("无法继续写下去。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void panelsOpenOneAtATime() {
		open("app");
		write();
		click(R.id.fontSelBtn);
		assertVisibility(View.VISIBLE, R.id.fontSelLayout);
		// An open panel shows its button's pressed image.
		assertImage(R.drawable.ka_03_font_btn_down, R.id.fontSelBtn);

		click(R.id.colorSelBtn);
		// Opening one panel closes the others and resets their buttons to the default image.
		assertVisibility(View.GONE, R.id.fontSelLayout, R.id.sortLayout);
		assertVisibility(View.VISIBLE, R.id.colorLayout);
		assertImage(R.drawable.ka_03_font_btn_def, R.id.fontSelBtn);
		assertImage(R.drawable.ka_03_color_btn_down, R.id.colorSelBtn);

		click(R.id.textSelBtn);
		assertVisibility(View.GONE, R.id.colorLayout);
		assertVisibility(View.VISIBLE, R.id.sortLayout);
		assertImage(R.drawable.ka_03_text_btn_down, R.id.textSelBtn);

		click(R.id.textSelBtn);
		// Clicking the open panel's button again closes all three panels.
		assertVisibility(View.GONE, R.id.fontSelLayout, R.id.colorLayout, R.id.sortLayout);
		assertImage(R.drawable.ka_03_text_btn_def, R.id.textSelBtn);
	}

	@Test
	public void fontsSetTheirFaceCheckAndSizeLadder() {
		open("app");
		write();
		click(R.id.gothicTxt);
		assertSame(Typeface.createFromAsset(activity.getAssets(), "fonts/NanumGothic.ttf"), edit().getTypeface());
		assertVisibility(View.VISIBLE, R.id.gothicChk);
		assertVisibility(View.INVISIBLE, R.id.nanumChk, R.id.myeongjoChk);
		// Choosing Gothic sets the size to 60, and its check is the only visible one.
		assertEquals(60f, edit().getTextSize(), 0f);
		// The sizes step 60, 90, 110 and stop at both ends, so one more press at 110 or at 60
		// changes nothing.
		int[] up = { 90, 110, 110 };
		for (int size : up) {
			click(R.id.sizeUp);
			assertEquals(size, edit().getTextSize(), 0f);
		}
		int[] down = { 90, 60, 60 };
		for (int size : down) {
			click(R.id.sizeDown);
			assertEquals(size, edit().getTextSize(), 0f);
		}

		click(R.id.myeongjoTxt);
		assertSame(Typeface.createFromAsset(activity.getAssets(), "fonts/NanumMyeongjo.ttf"), edit().getTypeface());
		click(R.id.nanumTxt);
		assertVisibility(View.VISIBLE, R.id.nanumChk);
		assertVisibility(View.INVISIBLE, R.id.gothicChk, R.id.myeongjoChk);
		click(R.id.sizeDown);
		// With the pen face a step down lands at 75 and the next step up at 90, so this ladder
		// starts at 75 rather than 60.
		assertEquals(75f, edit().getTextSize(), 0f);
		click(R.id.sizeUp);
		assertEquals(90f, edit().getTextSize(), 0f);
	}

	@Test
	public void swatchesColourAndSortButtonsAlignTheText() {
		open("app");
		write();
		click(R.id.orangeColor);
		// Each swatch sets an exact RGB text colour and shows its pressed image, while the other
		// swatches show their default image.
		assertEquals(Color.rgb(255, 120, 0), edit().getCurrentTextColor());
		assertImage(R.drawable.ka_04_05_btn_orange_down, R.id.orangeColor);
		assertImage(R.drawable.ka_04_01_btn_black_def, R.id.blackColor);
		click(R.id.violetColor);
		assertEquals(Color.rgb(150, 20, 190), edit().getCurrentTextColor());
		assertImage(R.drawable.ka_04_05_btn_orange_def, R.id.orangeColor);

		click(R.id.leftSort);
		// Alignment keeps TOP and changes only the horizontal gravity.
		assertEquals(Gravity.LEFT | Gravity.TOP, edit().getGravity());
		assertImage(R.drawable.ka_05_left_btn_down, R.id.leftSort);
		click(R.id.rightSort);
		assertEquals(Gravity.RIGHT | Gravity.TOP, edit().getGravity());
		assertImage(R.drawable.ka_05_left_btn_deff, R.id.leftSort);
		click(R.id.centerSort);
		assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.TOP, edit().getGravity());
	}

	@Test
	public void aDragFromTheStripBelowTheTextMovesTheFrame() {
		open("app");
		write();
		View frame = view(R.id.editFram);
		// The text frame starts at (20, 100) inside imgFram.
		assertEquals(20, frame.getLeft());
		assertEquals(100, frame.getTop());

		// Above the strip, outside the text: nothing moves.
		drag(5, 5, 50, 50);
		assertEquals(20, frame.getLeft());

		// A drag from (240, 360) to (270, 400) shifts the frame by 30 and 40, so left goes from 20
		// to 50 and top from 100 to 140, and its width is 440.
		drag(240, 360, 270, 400);
		assertEquals(50, frame.getLeft());
		assertEquals(140, frame.getTop());
		assertEquals(440, frame.getWidth());
	}

	@Test
	public void completeReturnsToTheMainBarsKeepingTheText() {
		open("app");
		write();
		edit().setText("hi");
		click(R.id.colorSelBtn);
		// Complete hides the edit bars, the move point and any open panel and resets that panel's
		// button, but the text frame and its text stay on the background.
		click(R.id.completeBtn);
		assertVisibility(View.VISIBLE, R.id.mainTitle, R.id.writeBottom, R.id.editFram);
		assertVisibility(View.GONE, R.id.modifyTitle, R.id.modifyBottom, R.id.colorLayout, R.id.movePoint);
		assertImage(R.drawable.ka_03_color_btn_def, R.id.colorSelBtn);
		assertEquals("hi", edit().getText().toString());
	}

	@Test
	public void cancelAsksThenClearsAndRecentresTheText() {
		open("app");
		write();
		edit().setText("hi");
		// The frame is moved first, so the later check proves that cancelling resets its position.
		drag(240, 360, 270, 400);

		click(R.id.cancelBtn);
		// Declining keeps the text, the frame and the edit bars.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("hi", edit().getText().toString());
		assertVisibility(View.VISIBLE, R.id.editFram, R.id.modifyTitle);

		click(R.id.cancelBtn);
		// Confirming clears the text and hides the frame and the edit bars; writing again puts the
		// frame back at (20, 100).
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", edit().getText().toString());
		assertVisibility(View.GONE, R.id.editFram, R.id.modifyTitle);
		click(R.id.writeBtn);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(20, view(R.id.editFram).getLeft());
		assertEquals(100, view(R.id.editFram).getTop());
	}

	@Test
	public void saveWritesTheLettersAndSendsThemToWeChat() throws Exception {
		open("app");
		write();
		edit().setText("WWW");
		click(R.id.completeBtn);
		click(R.id.saveBtn);
		// Without WeChat installed, saving only warns and starts nothing.
		assertEquals("Please install WeChat.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		Served.installWeChat();
		click(R.id.saveBtn);
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		// The share is an ACTION_SEND of image/jpeg aimed at com.tencent.mm, and it streams the
		// file, which keeps the name smile.png taken from the path.
		assertEquals("image/jpeg", sent.getType());
		assertEquals("com.tencent.mm", sent.getPackage());
		assertEquals(Uri.fromFile(saved()), sent.getParcelableExtra(Intent.EXTRA_STREAM));

		BufferedImage file = ImageIO.read(saved());
		assertEquals(480, file.getWidth());
		int letters = 0;
		// Every second pixel in each direction is sampled, 240×240 = 57,600 points, and more than
		// 50 samples darker than luminance 0.2 show that text was drawn into the saved file.
		for (int x = 0; x < 480; x += 2) {
			for (int y = 0; y < 480; y += 2) {
				if (Color.luminance(file.getRGB(x, y)) < 0.2f) {
					letters++;
				}
			}
		}
		assertTrue("black letters in the saved picture", letters > 50);
		// Sharing leaves the editor open.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void sendOrSaveElsewhereReturnsTheFileToTheCaller() {
		int[] buttons = { R.id.sendBtn, R.id.saveBtn };
		// Each round pairs a start with a button: "any" with send and "web" with save.
		String[] starts = { "any", "web" };
		for (int i = 0; i < 2; i++) {
			open(starts[i]);
			click(buttons[i]);
			assertTrue(saved().exists());
			assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
			assertEquals(Uri.fromFile(saved()), shadowOf(activity).getResultIntent().getData());
			assertTrue(activity.isFinishing());
			// Deleting the file makes the next round's exists check prove a fresh write.
			saved().delete();
		}
	}

	@Test
	public void aSaveThatCannotBeWrittenIsNeitherReturnedNorShared() throws Exception {
		// A plain file stands where the app's folder should be.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "toemoticons").createNewFile());
		open("web");
		click(R.id.saveBtn);
		// The failed write leaves no file and no result, the progress is hidden again and the
		// editor stays open.
		assertFalse(saved().exists());
		assertFalse(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertVisibility(View.GONE, R.id.progress);

		Served.installWeChat();
		open("app");
		click(R.id.saveBtn);
		// Even with WeChat installed, a save that failed to write is not shared.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertVisibility(View.GONE, R.id.progress);
	}

	@Test
	public void listAndFinishLeaveButBackStays() {
		open("app");
		activity.onBackPressed();
		// Back is refused with a toast; list closes the screen with RESULT_CANCELED.
		assertEquals("请使用上方的按钮", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		click(R.id.listBtn);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());

		open("any");
		// Under "any", the finish button closes the editor.
		click(R.id.finishBtn);
		assertTrue(activity.isFinishing());
	}
}
