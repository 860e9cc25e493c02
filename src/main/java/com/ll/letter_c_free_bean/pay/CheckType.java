/*
 * Holds one settable integer check type, which every new instance starts at 1.
 */
package com.ll.letter_c_free_bean.pay;

public class CheckType {

	private int checkType;

	public CheckType() {
		checkType = 1; 
	}

	public int getCheckType() {
		return checkType;
	}

	public void setCheckType(int checkType) {
		this.checkType = checkType;
	}
}
