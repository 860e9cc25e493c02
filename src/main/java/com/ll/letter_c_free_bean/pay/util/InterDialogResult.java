/*
 * Callback that a dialog answers through, either with string values or with an int.
 */
package com.ll.letter_c_free_bean.pay.util;

public interface InterDialogResult {

	void resultdialogString(String[] value);

	void resultdialogInt(int value);
}
