/*
 * A single Robolectric test that runs the launcher with different extras through Served.launch,
 * checks the intent it hands on, and then builds that editor to see that it starts. A .png path
 * leads to SM_Modify, a .gif path to GIF_Modify, and no path leads to nothing.
 */
package com.ll.letter_c_free_bean.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.tonemoticons.we.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: the launcher opens the editor that fits the emoticon served from this machine. */
@RunWith(RobolectricTestRunner.class)
public class KakaoTalk_Wallpaper_PlusPaymentActivityTest {

	@Test
	public void opensTheStillEditorForAnImageAndTheGifScreenForAGif() throws Exception {
		// try-with-resources stops the server even when an assert fails.
		try (Served served = new Served(Served.image("png", 0x2080E0, 100, 60))) {
			Intent still = Served.launch("path", served.url("smile.png"));
			assertEquals(SM_Modify.class.getName(), still.getComponent().getClassName());
			// With no start extra the launcher adds "app". FLAG_ACTIVITY_FORWARD_RESULT passes the
			// editor's result on to whoever started the launcher.
			assertEquals("app", still.getStringExtra("start"));
			assertTrue((still.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
			SM_Modify editor = Robolectric.buildActivity(SM_Modify.class, still).setup().get();
			Served.loaded(editor);
			BitmapDrawable background = (BitmapDrawable) ((ImageView) editor.findViewById(R.id.imgFramBG)).getDrawable();
			// The 100×60 source arrives as a background 480 pixels wide.
			assertEquals(480, background.getBitmap().getWidth());

			Intent gif = Served.launch("path", served.url("wave.gif"), "url", "http://127.0.0.1/page", "start", "any");
			assertEquals(GIF_Modify.class.getName(), gif.getComponent().getClassName());
			assertEquals(served.url("wave.gif"), gif.getStringExtra("path"));
			assertEquals("http://127.0.0.1/page", gif.getStringExtra("url"));
			// For a .gif, every extra passes through unchanged, including a start the caller
			// already set.
			assertEquals("any", gif.getStringExtra("start"));
			assertNotNull(Robolectric.buildActivity(GIF_Modify.class, gif).setup().get());

			// Without a path the launcher starts nothing, so launch returns null.
			assertNull(Served.launch());
		}
	}
}
