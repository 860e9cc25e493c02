/*
 * Shows a finished picture from the app's external-storage image folder and lets the user either
 * share it or discard it. onCreate reads the file name and start mode from the launching intent,
 * then draws the bitmap once the message queue runs the posted task. Every file access goes
 * through imageFile, which only resolves names that stay inside that folder. Send either hands the
 * picture to WeChat or returns its file URI as this activity's result. Cancel asks for
 * confirmation, deletes the file and reopens the payment screen with the same extras.
 */
package com.ll.letter_c_free_bean.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.ll.letter_c_free_bean.dialog.ModifyDialog2;
import com.ll.letter_c_free_bean.pay.util.InterDialogResult;
import com.tonemoticons.we.R;

import java.io.File;
import java.io.IOException;

public class Finish extends Activity implements View.OnClickListener {
	
	private Bitmap mPhotoBitmap;
	private ImageView sendBtn, cancelBtn, finishImage;
	
	private String imagename;
	private String imagename2;
	/**
	 * Static, so it is shared by all instances and reassigned on every onCreate.
	 */
	private static String path;
	// App StartFlag
	String appStart;
	private Context mContext;
	
	private Handler mHandler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_complete);
		
		mContext = this; 

		sendBtn = (ImageView) findViewById(R.id.sendBtn);
		cancelBtn = (ImageView) findViewById(R.id.cancelBtn);
		
		finishImage = (ImageView) findViewById(R.id.finishImage);
		
		// Also creates the toemoticons/image/etc folders if they are missing, so the folder exists
		// before any lookup.
		path = getSdPath() + "/";
		
		Intent intent = getIntent();
		
		imagename = intent.getStringExtra("imagename");
		imagename2 = 123 + imagename;
 		appStart = intent.getStringExtra("start");

		Log.e("test", "imagename :" + imagename);
		 
		// Posting runs the decode after onCreate returns rather than inline. With no usable file,
		// setImageBitmap(null) leaves the view empty.
		mHandler.post(new Runnable() {
			public void run() {
				File image = imageFile();
				mPhotoBitmap = image != null ? BitmapFactory.decodeFile(image.getPath()) : null;
				finishImage.setImageBitmap(mPhotoBitmap);
				
				Log.e("PTK", "path + imagename :" + finishImage.getWidth() + finishImage.getHeight());
				Log.e("PTK", "path + imagename :" + path + imagename);
			}
		});

		sendBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		
	}
	
	/**
	 * Returns null for a missing name or one that escapes the folder. For example "../x.png"
	 * canonicalises outside the base and is rejected. The trailing separator keeps a sibling
	 * folder such as "etc2" from matching the prefix "etc".
	 */
	private File imageFile() {
		if (imagename == null) {
			return null;
		}
		File base = new File(path);
		File file = new File(base, imagename);
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			if (file.getCanonicalPath().startsWith(basePath)) {
				return file;
			}
		} catch (IOException e) {
			Log.e("test", e.toString());
		}
		return null;
	}

	private void goHome(){
		Intent intent = new Intent(Finish.this, KakaoTalk_Wallpaper_PlusPaymentActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		startActivity(intent);
	}

	/**
	 * Falls back to a relative "unmounted" root when storage is not mounted. Each mkdir creates
	 * only one level, so the three checks must run in this order.
	 */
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
	
	private void initWholeAdView(){
	
	}
	
	public void modifyCancelDialog() {
		ModifyDialog2 mDialog = new ModifyDialog2(this, new InterDialogResult() {
			@Override
			public void resultdialogString(String[] value) {
				// The dialog is expected to put its choice in value[0]. Only "ok" acts, and any
				// other value leaves the screen open.
				if (value != null) {
					if (value[0].equals("ok")) {

						File mFile = imageFile();
						if (mFile != null) {
							mFile.delete();
						}

						Intent intent = new Intent(getApplicationContext(), KakaoTalk_Wallpaper_PlusPaymentActivity.class);
						intent.putExtra("imagename", imagename);
						intent.putExtra("start", appStart);
						// FLAG_ACTIVITY_FORWARD_RESULT passes this activity's result target on to
						// the new activity, so its result reaches whoever started Finish.
						intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
						startActivity(intent);

						finish();
					}
				}
			}
			@Override
			public void resultdialogInt(int value) {
			}
		});
 		mDialog.show();
	}
	
	 

	

	@Override
    public void onBackPressed(){
        Toast.makeText(getBaseContext(), "You can not use the Back button." + "\n" + "If you undo an edit, press the Cancel/List button at the top.", Toast.LENGTH_SHORT).show();
    }


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancelBtn:
			modifyCancelDialog();
			break;

		case R.id.sendBtn:
			 
			
			initWholeAdView();
			
			PackageManager pm = getPackageManager();
			try {
				
				
				Log.i("PTK","appStart"+appStart);
				// A null, empty, "app" or "any" mode means WeChat sharing. Any other mode returns
				// the file to the caller instead.
				if(appStart==null||appStart.equals("")||appStart.equals("app")||appStart.equals("any")){
					// Used only as an installed check: it throws NameNotFoundException when WeChat
					// is absent, which jumps to the toast below before anything is started.
					pm.getApplicationInfo("com.tencent.mm", PackageManager.GET_META_DATA);

					File image = imageFile();
					if (image == null) {
						// Leaves the switch without finishing, so the screen stays open when the
						// file cannot be resolved.
						break;
					}
					Uri mSaveImageUri = Uri.fromFile(image);
					 
					Intent intent = new Intent(this, KakaoTalk_Wallpaper_PlusPaymentActivity.class);
					startActivity(intent);
					Intent intent1 = new Intent(Intent.ACTION_SEND);
					
					intent1.setType("image/png");
					intent1.putExtra(Intent.EXTRA_STREAM, mSaveImageUri);
					intent1.setPackage("com.tencent.mm");
					startActivity(intent1);
					

					finish();
				}
				else{
					File image = imageFile();
					// With no file, no result is set and the activity stays open.
					if (image != null) {
						Uri uri = Uri.fromFile(image);

						Intent mIntent = new Intent();
						mIntent.setData(uri);
						setResult(RESULT_OK, mIntent);
						finish();
					}
				}
			} catch (PackageManager.NameNotFoundException e) { 
				Toast.makeText(mContext, "Please install WeChat.",Toast.LENGTH_LONG).show();
			}
			break;
		}
	}
}
