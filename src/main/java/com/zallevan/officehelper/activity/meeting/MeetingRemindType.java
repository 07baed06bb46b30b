/*
 * Converts a reminder type code into display text and into three on/off flags, and converts the
 * flags back into a code. Code 0 turns on all three reminders and -1 turns none on. Codes 1 to 3
 * turn on one reminder each, and codes 4 to 6 turn on a pair. getSelectStatus and getTypeInt use
 * the same flag order, so a code sent through both comes back unchanged.
 */
package com.zallevan.officehelper.activity.meeting;

import android.content.Context;
import android.util.SparseArray;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.MyApplication;

public class MeetingRemindType {
	/**
	 * Holds one entry per code from -1 to 6; it stays empty until initArray has run.
	 */
	private static SparseArray<String> array = new SparseArray<String>();
	public static void initArray() {
		Context vContext = MyApplication.getContext();
		array.clear();
		array.put(0, vContext.getString(R.string.meeting_receipt_warning_01) 
				+ "," + vContext.getString(R.string.meeting_receipt_warning_02) 
				+ "," + vContext.getString(R.string.meeting_receipt_warning_03));
		// Code -1 means no reminder, so it shows as empty text.
		array.put(-1, "");
		array.put(1, vContext.getString(R.string.meeting_receipt_warning_01));
		array.put(2, vContext.getString(R.string.meeting_receipt_warning_02));
		array.put(3, vContext.getString(R.string.meeting_receipt_warning_03));
		// The pair codes are 4 for the first and third, 5 for the first and second, and 6 for the
		// third and second, with the text in that order.
		array.put(4, vContext.getString(R.string.meeting_receipt_warning_01) + "," + vContext.getString(R.string.meeting_receipt_warning_03));
		array.put(5, vContext.getString(R.string.meeting_receipt_warning_01) + "," + vContext.getString(R.string.meeting_receipt_warning_02));
		array.put(6, vContext.getString(R.string.meeting_receipt_warning_03) + "," + vContext.getString(R.string.meeting_receipt_warning_02));
	}
	/**
	 * Rebuilds the table on every call so the text comes from the current context's resources;
	 * SparseArray.get returns null for any code outside -1 to 6.
	 */
	public static String getStrs(int pReason) {
		initArray();
		return array.get(pReason);
	}
	/**
	 * The flags come in the order first, second, third; a code not listed gets all false, the same
	 * as -1.
	 */
	public static boolean[] getSelectStatus(int type) {
		boolean[] res = null;
		switch (type) {
		case 0: 
			res = new boolean[] { true, true, true };
			break;
		case -1: 
			res = new boolean[] { false, false, false };
			break;
		case 1: 
			res = new boolean[] { true, false, false };
			break;
		case 2: 
			res = new boolean[] { false, true, false };
			break;
		case 3: 
			res = new boolean[] { false, false, true };
			break;
		case 4: 
			res = new boolean[] { true, false, true };
			break;
		case 5: 
			res = new boolean[] { true, true, false };
			break;
		case 6: 
			res = new boolean[] { false, true, true };
			break;
		default: 
			res = new boolean[] { false, false, false };
			break;
		}
		return res;
	}
	/**
	 * Maps the three remind selections to a remind type; the inverse of getSelectStatus.
	 */
	public static int getTypeInt(boolean[] booleans) {
		// Indexes 0, 1 and 2 follow the order from getSelectStatus, so the array needs at least
		// three elements.
		boolean app = booleans[0];
		boolean message = booleans[1];
		boolean auto = booleans[2];
		if (app && message && auto) {
			return 0;
		}
		if (app && message && !auto) {
			return 5;
		}
		if (app && !message && auto) {
			return 4;
		}
		if (!app && message && auto) {
			return 6;
		}
		if (app && !message && !auto) {
			return 1;
		}
		if (!app && message && !auto) {
			return 2;
		}
		if (!app && !message && auto) {
			return 3;
		}
		if (!app && !message && !auto) {
			return -1;
		}
		return -1;
	}
	
}
