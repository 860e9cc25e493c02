/*
 * Wraps an AlertDialog with the modify_cancel message whose two buttons both report through one
 * InterDialogResult callback, each as a one-element string array. The constructor only builds the
 * dialog, so the caller still has to show it.
 */
package com.ll.letter_c_free_bean.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ll.letter_c_free_bean.pay.util.InterDialogResult;
import com.tonemoticons.we.R;

/**
 * Asks before an edit or a finished picture is dropped: confirming answers "ok", declining
 * answers "cancel".
 */
public class ModifyDialog2 extends AlertDialog {

	public ModifyDialog2(Context context, final InterDialogResult result) {
		super(context);
		setMessage(context.getString(R.string.modify_cancel));
		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// AlertDialog dismisses itself after a button click, so each showing reports at
				// most one answer.
				result.resultdialogString(new String[] { "ok" });
			}
		});
		setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				result.resultdialogString(new String[] { "cancel" });
			}
		});
	}
}
