/*
 * Downloads an image from the URL in the launching intent, lets the user lay styled text over it,
 * and saves the combined picture as a JPEG on external storage before sharing it or handing it
 * back to the caller. onCreate reads the extras, and setView binds the views and starts a worker
 * thread in getBitmap, whose UI-thread callback runs mainView, then topMenu, then bottomMenu. The
 * click handlers switch on the view id and share integer state codes: displayState picks the bars,
 * fontState and fontSize drive the size steps, fontColor drives setColor, and isBottomSub keeps at
 * most one sub panel open. ImgMove drags the text frame through moveToImg, and saved captures the
 * frame through capture and getSdPath.
 */
package com.ll.letter_c_free_bean.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ll.letter_c_free_bean.dialog.ModifyDialog2;
import com.ll.letter_c_free_bean.pay.util.InterDialogResult;
import com.tonemoticons.we.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;

public class SM_Modify extends Activity {

    /**
     * Stays null until writeBtn or fontClick sets it; writeBtn loads the pen font only while it is
     * still null, so an earlier choice survives re-entering edit mode.
     */
    Typeface typeface = null;
    /**
     * Fetched again before each use, just before hiding the soft keyboard.
     */
    InputMethodManager imm;

    /**
     * on, off and pause are passed straight to setVisibility and compared with getVisibility.
     * startView is 1000 or 1001.
     * displayState is 1002 for the main bars or 1003 for editing. fontState 1020–1022 matches the
     * three fonts in fontClick, and fontColor 1030–1039 is mapped to a color in setColor.
     */
    int startView = 0, displayState = 0, topMenuState = 0, bottomMenuState = 0, fontState = 1020, fontSize = 75, fontColor = 1030, on = View.VISIBLE, off = View.GONE, pause = View.INVISIBLE,
            xBoxS = 0, yBoxS = 0, xBoxE = 0, yBoxE = 0, x = 0, y = 0, movX = 0, movY = 0, disX = 0, disY = 0, movXP = 0, movYP = 0;

    /**
     * isMoveState allows dragging only while editing. isBottomSub is true while the font, color or
     * alignment panel is open, and each toggle acts only when this flag agrees with its own
     * panel's visibility.
     */
    boolean isMoveState = false, isBottomSub = false;

    FrameLayout mainTitle, modifyTitle, imgFrame, editFrame;
    LinearLayout fontSelLayout, colorLayout, sortLayout, writeLayout, modifyLayout;

    ImageView listBtn, saveBtn, sendBtn, nanumTxt, nanumChk, gothicTxt, gothicChk, myeongjoTxt, myeongjoChk, movePoint, imgFrameBg, hintImg, centerSort,
            completeBtn, cancelBtn, finishBtn, black, white, gray, red, orange, yellow, green, blue, indigo, violet, writeBtn, fontSelectBtn, colorSelectBtn,
            textSelectBtn, leftSort, rightSort, sizeDown, sizeUp;

    ProgressBar progress;

    private RelativeLayout adLayout;

    EditText editText;

    public static RelativeLayout layout;

    /**
     * imgURL comes from the "path" extra and appStart from the "start" extra; appStart picks the
     * top buttons here and the share branch in saved.
     */
    String imgURL, appStart;
    File mFile = null;
    String filePath;
    int wideWidth = 0;

    /**
     * The launching intent must carry a "start" extra, because appStart is dereferenced without a
     * check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = getIntent();
        imgURL = i.getStringExtra("path");
        appStart = i.getStringExtra("start");
        // "any" shows the finish and send buttons (1001); every other value shows the list and
        // save buttons (1000).
        if (appStart.equals("any")) {
            startView = 1001;
        } else {
            startView = 1000;
        }

        setView();
        addBannerView1();
    }

    void addBannerView1() {
    }

    /**
     * Every view is bound before the download thread starts, because the thread's UI callback uses
     * imgFrameBg and progress and then runs mainView, which touches the menu views.
     */
    public void setView() {
        setContentView(R.layout.sm_modify);

        mainTitle = (FrameLayout) findViewById(R.id.mainTitle);
        listBtn = (ImageView) findViewById(R.id.listBtn);
        finishBtn = (ImageView) findViewById(R.id.finishBtn);
        saveBtn = (ImageView) findViewById(R.id.saveBtn);
        sendBtn = (ImageView) findViewById(R.id.sendBtn);
        modifyTitle = (FrameLayout) findViewById(R.id.modifyTitle);
        cancelBtn = (ImageView) findViewById(R.id.cancelBtn);
        completeBtn = (ImageView) findViewById(R.id.completeBtn);
        imgFrame = (FrameLayout) findViewById(R.id.imgFram);
        editFrame = (FrameLayout) findViewById(R.id.editFram);
        editText = (EditText) findViewById(R.id.modifyEdit);
        imgFrameBg = (ImageView) findViewById(R.id.imgFramBG);
        hintImg = (ImageView) findViewById(R.id.hintImg);
        movePoint = (ImageView) findViewById(R.id.movePoint);
        fontSelLayout = (LinearLayout) findViewById(R.id.fontSelLayout);
        nanumTxt = (ImageView) findViewById(R.id.nanumTxt);
        nanumChk = (ImageView) findViewById(R.id.nanumChk);
        gothicTxt = (ImageView) findViewById(R.id.gothicTxt);
        gothicChk = (ImageView) findViewById(R.id.gothicChk);
        myeongjoTxt = (ImageView) findViewById(R.id.myeongjoTxt);
        myeongjoChk = (ImageView) findViewById(R.id.myeongjoChk);
        colorLayout = (LinearLayout) findViewById(R.id.colorLayout);
        black = (ImageView) findViewById(R.id.blackColor);
        white = (ImageView) findViewById(R.id.whiteColor);
        gray = (ImageView) findViewById(R.id.grayColor);
        red = (ImageView) findViewById(R.id.redColor);
        orange = (ImageView) findViewById(R.id.orangeColor);
        yellow = (ImageView) findViewById(R.id.yellowColor);
        green = (ImageView) findViewById(R.id.greenColor);
        blue = (ImageView) findViewById(R.id.blueColor);
        indigo = (ImageView) findViewById(R.id.indigoColor);
        violet = (ImageView) findViewById(R.id.violetColor);
        sortLayout = (LinearLayout) findViewById(R.id.sortLayout);
        leftSort = (ImageView) findViewById(R.id.leftSort);
        centerSort = (ImageView) findViewById(R.id.centerSort);
        rightSort = (ImageView) findViewById(R.id.rightSort);
        sizeDown = (ImageView) findViewById(R.id.sizeDown);
        sizeUp = (ImageView) findViewById(R.id.sizeUp);
        writeLayout = (LinearLayout) findViewById(R.id.writeBottom);
        writeBtn = (ImageView) findViewById(R.id.writeBtn);
        modifyLayout = (LinearLayout) findViewById(R.id.modifyBottom);
        fontSelectBtn = (ImageView) findViewById(R.id.fontSelBtn);
        colorSelectBtn = (ImageView) findViewById(R.id.colorSelBtn);
        textSelectBtn = (ImageView) findViewById(R.id.textSelBtn);

        progress = (ProgressBar) findViewById(R.id.progress);

        // Stays visible until the UI-thread runnable in getBitmap hides it, whether or not the
        // download succeeded.
        progress.setVisibility(View.VISIBLE);
        // Android forbids network access on the main thread, so the image is fetched on its own.
        new Thread() {
            @Override
            public void run() {
                getBitmap();
            }
        }.start();

        // The whole image frame receives touches; ImgMove decides from the coordinates whether a
        // touch grabs the text frame.
        imgFrame.setOnTouchListener(new ImgMove());

        // The watcher also enforces the limit while typing by dropping a character once a fourth
        // line appears.
        editText.setMaxLines(3);
        editText.addTextChangedListener(mWatcher);

    }

    /**
     * Runs on the worker thread started in setView. It downloads, decodes and scales the image,
     * then passes the result to the UI thread so the views are touched only there.
     */
    public void getBitmap() {
        filePath = imgURL.split("/")[6].split("//.")[0];
        Bitmap mBit = null;
        try {
            URL url = new URL(imgURL);
            URLConnection conn = url.openConnection();
            conn.connect();
            // getContentLength is -1 when the server sends no length; BufferedInputStream takes
            // only a positive size, so its default size is used then.
            int size = conn.getContentLength();
            BufferedInputStream bis = new BufferedInputStream(
                    conn.getInputStream(), size > 0 ? size : 8192);

            // decodeStream returns null for data it cannot decode; the scaling call then throws,
            // the catch logs it, and the runnable sets a null bitmap.
            mBit = BitmapFactory.decodeStream(bis);
            // Forced to 480x480 whatever the aspect ratio; ImgMove's drag bounds and capture use
            // the same 480 size.
            mBit = Bitmap.createScaledBitmap(mBit, 480, 480, false);

        } catch (Exception e) {
            Log.e("dear", e.toString());
        }
        // This runs whether or not the image loaded, so the menus are always set up. Views are
        // touched on the main thread only.
        final Bitmap shown = mBit;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                imgFrameBg.setImageBitmap(shown);
                progress.setVisibility(View.GONE);
                mainView();
            }
        });
    }

    /**
     * Builds toemoticons/image/etc under the external storage root and returns that path. mkdir
     * makes one level at a time, so each parent is created before its child. The results of exists
     * and mkdir are not checked, so when a folder cannot be made, the FileOutputStream in saved
     * fails and lands in its catch.
     */
    public String getSdPath() {
        String mSdPath;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            mSdPath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
        } else {
            mSdPath = "unmounted";
        }

        // 创建根目录
        File home = new File(mSdPath, "/toemoticons");

        if (!home.exists()) {
            home.mkdir();
        }

        // 创建自定义文件夹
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

    /**
     * Runs only from getBitmap's UI callback, so the menus appear after the download attempt. It
     * sets the title buttons from startView, then enters the main state 1002.
     */
    public void mainView() {

        switch (startView) {
            case 1000:
                listBtn.setVisibility(on);
                finishBtn.setVisibility(off);
                saveBtn.setVisibility(on);
                sendBtn.setVisibility(off);
                break;
            case 1001:
                listBtn.setVisibility(off);
                finishBtn.setVisibility(on);
                saveBtn.setVisibility(off);
                sendBtn.setVisibility(on);
                break;
        }
        displayState = 1002;
        topMenu();
    }

    /**
     * Each call also runs bottomMenu, so callers change displayState and then call only topMenu to
     * redraw both bars.
     */
    public void topMenu() {
        switch (displayState) {
            case 1002:
                mainTitle.setVisibility(on);
                modifyTitle.setVisibility(off);
                break;
            case 1003:
                mainTitle.setVisibility(off);
                modifyTitle.setVisibility(on);
                break;
        }
        bottomMenu();
    }

    public void bottomMenu() {
        switch (displayState) {
            case 1002:
                writeLayout.setVisibility(on);
                modifyLayout.setVisibility(off);
                break;
            case 1003:
                writeLayout.setVisibility(off);
                modifyLayout.setVisibility(on);
                break;
        }
    }

    /**
     * Dispatches on the id of the tapped view. The first group switches between the main and
     * editing states or leaves the screen; the second group toggles the three bottom sub panels.
     */
    public void mOnClick(View v) {
        switch (v.getId()) {
            // 第一层
            case R.id.listBtn:
                // The caller receives RESULT_CANCELED with no data.
                setResult(RESULT_CANCELED);
                Log.e("572", "11111");
                finish();
                break;
            case R.id.finishBtn:
                Log.e("572", "11112");
                finish();
                // Ends the whole app process right after finishing this activity, not just the
                // screen.
                android.os.Process.killProcess(android.os.Process.myPid());
                break;
            case R.id.saveBtn:
                Log.e("572", "11114");
                // Save and send take the same path: both pass false, so saved shares the file or
                // returns it rather than only showing the saved toast.
                initWholeAdView();
                progress.setVisibility(View.VISIBLE);
                saved(false);
                break;
            case R.id.sendBtn:
                Log.e("572", "11113");

                initWholeAdView();
                progress.setVisibility(View.VISIBLE);
                saved(false);
                break;
            case R.id.cancelBtn:
                Log.e("572", "11115");
                modifyCancelDialog();
                break;
            case R.id.completeBtn:
                Log.e("572", "11116");
                // Leaves edit mode but keeps editFrame and its text visible. The background,
                // cursor and handle are cleared so that capture records only the text over the
                // image.
                displayState = 1002;

                editFrame.setBackgroundColor(Color.argb(0, 0, 0, 0));
                movePoint.setVisibility(off);
                hintImg.setVisibility(off);
                editText.setCursorVisible(false);
                isMoveState = false;
                editText.setClickable(false);
                editText.setBackgroundColor(Color.argb(0, 0, 0, 0));

                // Open panels are closed through their own toggle buttons, so the panel, its
                // button image and isBottomSub are reset together.
                if (fontSelLayout.getVisibility() == on)
                    fontSelectBtn.performClick();
                else if (colorLayout.getVisibility() == on)
                    colorSelectBtn.performClick();
                else if (sortLayout.getVisibility() == on)
                    textSelectBtn.performClick();

                topMenu();

                // The soft keyboard is hidden only when the configuration reports the keyboard as
                // not hidden.
                if (getResources().getConfiguration().keyboardHidden == Configuration.KEYBOARDHIDDEN_NO) {
                    imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
                break;
            // A tap on the body view only dismisses the keyboard and cursor; the editing state
            // stays as it is.
            case R.id.body:
                if (getResources().getConfiguration().keyboardHidden == Configuration.KEYBOARDHIDDEN_NO) {
                    editText.setCursorVisible(false);
                    imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
                break;
            case R.id.writeBtn:
                Log.e("572", "11117");
                // Enters edit mode (1003): it shows the text frame, the move handle and the
                // editing bars, and enables dragging.
                displayState = 1003;
                editText.setBackgroundResource(R.drawable.ca_03_font_area);
                movePoint.setVisibility(on);
                isMoveState = true;
                editFrame.setVisibility(on);
                editText.setClickable(true);
                // The size is in raw pixels, so 75 means 75 px on every screen density.
                editText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, fontSize);
                // The pen font is the first choice; a font picked before stays.
                if (typeface == null)
                    typeface = Typeface.createFromAsset(getAssets(), "fonts/NanumPen.ttf");
                editText.setTypeface(typeface);

                // The hint image shows only while the text is empty; mWatcher keeps it in step
                // after that.
                if (editText.getText().length() < 1)
                    hintImg.setVisibility(on);

                topMenu();
                break;
            // 第二层
            case R.id.fontSelBtn:

                // Opening the font panel first closes any other open panel through its toggle,
                // which sets isBottomSub back to false. For example, with the color panel open, a
                // font tap closes colors and then opens fonts.
                if (colorLayout.getVisibility() == on)
                    colorSelectBtn.performClick();
                else if (sortLayout.getVisibility() == on)
                    textSelectBtn.performClick();

                // A second tap on the same button closes its panel. If the flag and the visibility
                // disagree, neither branch runs and nothing changes.
                if (!isBottomSub && fontSelLayout.getVisibility() == off) {
                    fontSelLayout.setVisibility(on);
                    fontSelectBtn.setImageResource(R.drawable.ka_03_font_btn_down);
                    isBottomSub = true;
                } else if (isBottomSub && fontSelLayout.getVisibility() == on) {
                    fontSelLayout.setVisibility(off);
                    fontSelectBtn.setImageResource(R.drawable.ka_03_font_btn_def);
                    isBottomSub = false;
                }
                break;
            case R.id.colorSelBtn:

                // Same close-then-toggle order as the font button, with the color panel as the
                // target.
                if (fontSelLayout.getVisibility() == on)
                    fontSelectBtn.performClick();
                else if (sortLayout.getVisibility() == on)
                    textSelectBtn.performClick();

                if (!isBottomSub && colorLayout.getVisibility() == off) {
                    colorLayout.setVisibility(on);
                    colorSelectBtn.setImageResource(R.drawable.ka_03_color_btn_down);
                    isBottomSub = true;
                } else if (isBottomSub && colorLayout.getVisibility() == on) {
                    colorLayout.setVisibility(off);
                    colorSelectBtn.setImageResource(R.drawable.ka_03_color_btn_def);
                    isBottomSub = false;
                }
                break;
            case R.id.textSelBtn:

                // Same close-then-toggle order, with the alignment panel as the target.
                if (colorLayout.getVisibility() == on)
                    colorSelectBtn.performClick();
                else if (fontSelLayout.getVisibility() == on)
                    fontSelectBtn.performClick();

                if (!isBottomSub && sortLayout.getVisibility() == off) {
                    sortLayout.setVisibility(on);
                    textSelectBtn.setImageResource(R.drawable.ka_03_text_btn_down);
                    isBottomSub = true;
                } else if (isBottomSub && sortLayout.getVisibility() == on) {
                    sortLayout.setVisibility(off);
                    textSelectBtn.setImageResource(R.drawable.ka_03_text_btn_def);
                    isBottomSub = false;
                }
                break;
        }

    }

    /**
     * Clears all three check marks with INVISIBLE so the rows keep their space, then marks the
     * chosen font. It loads that font from assets and resets the size to the font's base step: 75
     * for the pen font and 60 for the other two.
     */
    public void fontClick(View v) {
        nanumChk.setVisibility(pause);
        gothicChk.setVisibility(pause);
        myeongjoChk.setVisibility(pause);

        switch (v.getId()) {
            case R.id.nanumTxt:
                nanumChk.setVisibility(on);
                fontState = 1020;
                typeface = Typeface.createFromAsset(getAssets(), "fonts/NanumPen.ttf");
                fontSize = 75;
                break;
            case R.id.gothicTxt:
                gothicChk.setVisibility(on);
                fontState = 1021;
                typeface = Typeface.createFromAsset(getAssets(), "fonts/NanumGothic.ttf");
                fontSize = 60;
                break;
            case R.id.myeongjoTxt:
                myeongjoChk.setVisibility(on);
                fontState = 1022;
                typeface = Typeface.createFromAsset(getAssets(), "fonts/NanumMyeongjo.ttf");
                fontSize = 60;
                break;
        }
        editText.setTypeface(typeface);
        editText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, fontSize);

    }

    /**
     * Resets the three alignment buttons, then highlights the chosen one. Its horizontal gravity
     * is combined with TOP so the text stays anchored to the top of the box; an unmatched id
     * leaves sort at 0, which gives TOP alone.
     */
    public void fontSortClick(View v) {
        int sort = 0;

        leftSort.setImageResource(R.drawable.ka_05_left_btn_deff);
        centerSort.setImageResource(R.drawable.ka_05_center_btn_def);
        rightSort.setImageResource(R.drawable.ka_05_rignt_btn_def);

        switch (v.getId()) {
            case R.id.leftSort:
                sort = Gravity.LEFT;
                leftSort.setImageResource(R.drawable.ka_05_left_btn_down);
                break;
            case R.id.centerSort:
                sort = Gravity.CENTER_HORIZONTAL;
                centerSort.setImageResource(R.drawable.ka_05_center_btn_down);
                break;
            case R.id.rightSort:
                sort = Gravity.RIGHT;
                rightSort.setImageResource(R.drawable.ka_05_rignt_btn_down);
                break;
        }
        editText.setGravity(sort | Gravity.TOP);
    }

    /**
     * Each font has three size steps: its base (75 for pen, 60 for the others), then 90, then 110.
     * Steps move one at a time and stop at the ends. For example, gothic at 60 goes up to 90, then
     * 110, and stays at 110; going down, it returns to 90 and then 60. Because fontClick always
     * resets to the base, fontSize stays on these steps.
     */
    public void fontSizeClick(View v) {
        switch (v.getId()) {
            case R.id.sizeDown:
                if (fontState == 1021) {
                    if (fontSize == 110)
                        fontSize = 90;
                    else if (fontSize == 90)
                        fontSize = 60;
                } else if (fontState == 1020) {
                    if (fontSize == 110)
                        fontSize = 90;
                    else if (fontSize == 90)
                        fontSize = 75;
                } else if (fontState == 1022) {
                    if (fontSize == 110)
                        fontSize = 90;
                    else if (fontSize == 90)
                        fontSize = 60;
                }
                break;
            case R.id.sizeUp:
                if (fontState == 1021) {
                    if (fontSize == 90)
                        fontSize = 110;
                    else if (fontSize == 60)
                        fontSize = 90;

                } else if (fontState == 1020) {
                    if (fontSize == 90)
                        fontSize = 110;
                    else if (fontSize == 75)
                        fontSize = 90;

                } else if (fontState == 1022) {
                    if (fontSize == 90)
                        fontSize = 110;
                    else if (fontSize == 60)
                        fontSize = 90;
                }
                break;

        }
        editText.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, fontSize);
    }

    /**
     * Resets all ten swatches to their normal images, then highlights the tapped one and records
     * its code; setColor applies the color.
     */
    public void colorClick(View v) {
        black.setImageResource(R.drawable.ka_04_01_btn_black_def);
        white.setImageResource(R.drawable.ka_04_02_btn_white_def);
        gray.setImageResource(R.drawable.ka_04_03_btn_gray_def);
        red.setImageResource(R.drawable.ka_04_04_btn_red_def);
        orange.setImageResource(R.drawable.ka_04_05_btn_orange_def);
        yellow.setImageResource(R.drawable.ka_04_06_btn_yellow_def);
        green.setImageResource(R.drawable.ka_04_07_btn_green_def);
        blue.setImageResource(R.drawable.ka_04_08_btn_blue_def);
        indigo.setImageResource(R.drawable.ka_04_09_btn_indigo_def);
        violet.setImageResource(R.drawable.ka_04_10_btn_violet_def);

        switch (v.getId()) {
            case R.id.blackColor:
                fontColor = 1030;
                black.setImageResource(R.drawable.ka_04_01_btn_black_down);
                break;
            case R.id.whiteColor:
                fontColor = 1031;
                white.setImageResource(R.drawable.ka_04_02_btn_white_down);
                break;
            case R.id.grayColor:
                fontColor = 1032;
                gray.setImageResource(R.drawable.ka_04_03_btn_gray_down);
                break;
            case R.id.redColor:
                fontColor = 1033;
                red.setImageResource(R.drawable.ka_04_04_btn_red_down);
                break;
            case R.id.orangeColor:
                fontColor = 1034;
                orange.setImageResource(R.drawable.ka_04_05_btn_orange_down);
                break;
            case R.id.yellowColor:
                fontColor = 1035;
                yellow.setImageResource(R.drawable.ka_04_06_btn_yellow_down);
                break;
            case R.id.greenColor:
                fontColor = 1036;
                green.setImageResource(R.drawable.ka_04_07_btn_green_down);
                break;
            case R.id.blueColor:
                fontColor = 1037;
                blue.setImageResource(R.drawable.ka_04_08_btn_blue_down);
                break;
            case R.id.indigoColor:
                fontColor = 1038;
                indigo.setImageResource(R.drawable.ka_04_09_btn_indigo_down);
                break;
            case R.id.violetColor:
                fontColor = 1039;
                violet.setImageResource(R.drawable.ka_04_10_btn_violet_down);
                break;
        }
        setColor();
    }

    /**
     * Maps the code from colorClick to a text color; four codes use custom RGB values. A code
     * outside 1030–1039 leaves the color unchanged.
     */
    public void setColor() {
        if (fontColor == 1030)
            editText.setTextColor(Color.BLACK);
        else if (fontColor == 1031)
            editText.setTextColor(Color.WHITE);
        else if (fontColor == 1032)
            editText.setTextColor(Color.GRAY);
        else if (fontColor == 1033)
            editText.setTextColor(Color.RED);
        else if (fontColor == 1034)
            editText.setTextColor(Color.rgb(255, 120, 0));
        else if (fontColor == 1035)
            editText.setTextColor(Color.YELLOW);
        else if (fontColor == 1036)
            editText.setTextColor(Color.GREEN);
        else if (fontColor == 1037)
            editText.setTextColor(Color.rgb(0, 150, 220));
        else if (fontColor == 1038)
            editText.setTextColor(Color.rgb(0, 50, 150));
        else if (fontColor == 1039)
            editText.setTextColor(Color.rgb(150, 20, 190));
    }

    /**
     * Save Start
     **/

    public void saved(boolean isMyfolder) {

        // Derived the same way as filePath in getBitmap, so the saved file keeps the image's name
        // from the URL and replaces an earlier save of the same image.
        String fileName = imgURL.split("/")[6].split("//.")[0];

        File mFile = null;
        Bitmap mBit;
        try {
            // The frame as it shows, the image with the typed text, is written as a quality-100
            // JPEG under getSdPath(), named from part 6 of the URL.
            mBit = capture();
            mFile = new File(getSdPath() + "/" + fileName);
            FileOutputStream fs = new FileOutputStream(mFile);

            mBit.compress(Bitmap.CompressFormat.JPEG, 100, fs);
            Log.e("test", "mBit.h :" + mBit.getHeight() + "  ::  mBit.w" + mBit.getWidth());
            if (fs != null) {
                fs.close();
            }
            // The media scanner is told of the new file so media apps can pick it up.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(mFile)));

        } catch (Exception e) {
            Log.e("dear", e.toString());
            // Nothing was saved, so there is nothing to send or return.
            progress.setVisibility(View.GONE);
            return;
        }


        // With false, an appStart of "app" sends the file to a fixed package when it is installed.
        // Any other appStart returns the file Uri to the caller and closes. true only shows a
        // saved toast.
        if (!isMyfolder) {
            if (appStart.equals("app")) {
                try {
                    PackageManager pm = getPackageManager();
                    // getApplicationInfo throws NameNotFoundException when the package is absent,
                    // which serves as the presence check before the send intent is built.
                    pm.getApplicationInfo("com.tencent.mm", PackageManager.GET_META_DATA);
                    Uri mSaveImageUri = Uri.fromFile(mFile);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/jpeg");
                    intent.putExtra(Intent.EXTRA_STREAM, mSaveImageUri);
                    intent.setPackage("com.tencent.mm");
                    startActivity(intent);
                } catch (PackageManager.NameNotFoundException e) {
                    Toast.makeText(getBaseContext(), "Please install WeChat.", Toast.LENGTH_LONG)
                            .show();

                }
                // Hidden after both outcomes; the activity stays open after sharing.
                progress.setVisibility(View.GONE);
            } else {
                Uri uri = Uri.fromFile(mFile);
                Intent mIntent = new Intent();
                mIntent.setData(uri);
                // The caller receives the file Uri as the result data. finish follows, so the
                // progress bar is left as it is.
                setResult(RESULT_OK, mIntent);
                finish();
            }
        } else {
            Toast.makeText(getBaseContext(), "图像已保存。",
                    1000).show();
            progress.setVisibility(View.GONE);
        }
    }


    private void initWholeAdView() {
    }

    /**
     * Save End
     **/


    /**
     * View capture Start
     **/

    public Bitmap capture() {
        Bitmap bmp;

        imgFrame.buildDrawingCache();
        bmp = imgFrame.getDrawingCache();
        bmp = Bitmap.createScaledBitmap(bmp, 480, 480, true);

        return bmp;
    }

    /**
     * View capture End
     **/


    @Override
    public void onBackPressed() {
        Toast.makeText(getBaseContext(), "请使用上方的按钮",
                Toast.LENGTH_SHORT).show();
    }

    // 移动相框
    public void moveToImg() {
        if (isMoveState) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(editFrame.getWidth(),
                    editFrame.getHeight(), Gravity.LEFT | Gravity.TOP);
            params.leftMargin = movXP;
            params.topMargin = movYP;
            params.width = editFrame.getWidth();
            params.height = editFrame.getHeight();
            editFrame.setLayoutParams(params);
        }
    }

    /**
     * On an "ok" answer it discards the text, hides the frame, closes any open panel and returns
     * to the main state (1002). Any other answer, or a null array, keeps editing as it was.
     */
    public void modifyCancelDialog() {

        ModifyDialog2 mDialog = new ModifyDialog2(this,
                new InterDialogResult() {

                    @Override
                    public void resultdialogString(String[] value) {
                        if (value != null) {
                            if (value[0].equals("ok")) {

                                displayState = 1002;
                                editFrame.setVisibility(off);
                                editText.setText("");
                                if (fontSelLayout.getVisibility() == on)
                                    fontSelectBtn.performClick();
                                else if (colorLayout.getVisibility() == on)
                                    colorSelectBtn.performClick();
                                else if (sortLayout.getVisibility() == on)
                                    textSelectBtn.performClick();

                                isMoveState = false;

                                // Gravity.CENTER with no margins undoes any drag and puts the
                                // frame back in the middle for the next edit.
                                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                        editFrame.getWidth(), editFrame.getHeight(),
                                        Gravity.CENTER);
                                params.width = editFrame.getWidth();
                                params.height = editFrame.getHeight();
                                editFrame.setLayoutParams(params);

                                topMenu();
                                if (getResources().getConfiguration().keyboardHidden == Configuration.KEYBOARDHIDDEN_NO) {
                                    imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(
                                            editText.getWindowToken(), 0);
                                }
                            }// if end
                        }// if end

                    }

                    @Override
                    public void resultdialogInt(int value) {
                    }
                });
        mDialog.show();
    }// modifyCancelDialog()

    /**
     * Keeps the hint in step with empty text and enforces the three-line limit.
     */
    TextWatcher mWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // The cursor is turned on as soon as text exists; completeBtn turns it off again.
            if (s.length() > 0) {
                hintImg.setVisibility(off);
                editText.setCursorVisible(true);
            } else {

                hintImg.setVisibility(on);
            }
            // Past three lines it hides the keyboard, shows a toast and removes the last
            // character, such as the newline that started a fourth line. The setText call fires
            // onTextChanged again with the shorter text.
            if (editText.getLineCount() > 3) {
                imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                Toast.makeText(getBaseContext(), "无法继续写下去。",
                        Toast.LENGTH_SHORT).show();

                String text = editText.getText().toString();
                int tLength = text.length();
                // tLength is at least 1 here, since text that spans more than three lines cannot
                // be empty.
                text = text.substring(0, tLength - 1);
                editText.setText(text);

            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /***************手指部分 Start********************/
    boolean moveStart = false;

    /**
     * The event coordinates are relative to imgFrame, the view this listener is attached to, and
     * are compared with editFrame's left and top, which are measured in that same parent.
     */
    public class ImgMove implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean eventDone = true;
            x = (int) event.getX();
            y = (int) event.getY();
            int imgX = editFrame.getLeft();
            int imgXW = editFrame.getWidth();
            int imgY = editFrame.getTop();
            int imgYH = editFrame.getHeight();
            int imgW = editText.getWidth();
            int imgH = editText.getHeight();
            switch (event.getAction()) {
                // 触屏

                case MotionEvent.ACTION_DOWN:

                    // The drag zone is the part of editFrame below the EditText's height. For
                    // example, with the frame at (100, 200), 300x150 in size, and text 120 high, x
                    // from 100 to 399 with y from 320 to 349 starts a drag, while touches on the
                    // text itself do not. Returning true here claims the gesture, so the MOVE
                    // events reach this listener.
                    if (x >= imgX && x < imgX + imgXW
                            && y >= (imgY + imgH) && y < imgY + imgYH) {// 触屏到编辑框
                        moveStart = true;

                        movX = x;
                        movY = y;

                    }

                    break;

                case MotionEvent.ACTION_UP:
                    moveStart = false;
                    eventDone = false;
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (moveStart) {
                        // 主動換拖曳座標

                        if (x > 0 && x < 480 && y > 0 && y < 480) {
                            disX = (x - movX);
                            disY = (y - movY);

                            // The offset is added to the frame's current position. For example,
                            // with left at 100, a last x of 150 and a new x of 170, disX is 20 and
                            // movXP is 120.
                            movXP = disX + imgX;
                            movYP = disY + imgY;
                            moveToImg();

                        }

                        movX = x;
                        movY = y;

                    }
                    Log.e("dear", moveStart + "");
                    break;

                default:
                    // Other actions are not consumed, so they pass on to the view's own handling.
                    eventDone = false;
                    break;
            }

            return eventDone;

        }

    }

    /***************手指部分 End********************/
}
