package com.ll.letter_c_free_bean.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The start: opens the editor for the emoticon at the extra "path", GIF_Modify for a .gif and
 * SM_Modify otherwise, handing on the extras; without a path there is nothing to open.
 */
public class KakaoTalk_Wallpaper_PlusPaymentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent i = getIntent();
		String path = i.getStringExtra("path");
		if (path != null) {
			Intent intent = new Intent(this, path.toLowerCase().endsWith(".gif") ? GIF_Modify.class : SM_Modify.class);
			intent.putExtras(i);
			// Both editors read "start".
			if (i.getStringExtra("start") == null) {
				intent.putExtra("start", "app");
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			startActivity(intent);
		}
		finish();
	}
}
