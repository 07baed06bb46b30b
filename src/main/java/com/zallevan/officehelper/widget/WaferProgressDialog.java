/*
 * Subclasses the platform ProgressDialog and adds helpers that turn the title and message string
 * resource ids into text, then delegate to ProgressDialog's static show, which builds and displays
 * a new dialog.
 */
package com.zallevan.officehelper.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 自定义函数进行ProgressDialog
 * 
 */
public class WaferProgressDialog extends android.app.ProgressDialog {

	public WaferProgressDialog(Context context) {
		super(context);
	}
	
	public WaferProgressDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public static ProgressDialog show(Context context, int title, int message) {
		return show(context, context.getResources().getText(title), 
				context.getResources().getText(message));
	}
	
	/**
	 * This instance is not used; the dialog returned is a new one built by the static show.
	 */
	public ProgressDialog show2(Context context, int title, int message) {
		return WaferProgressDialog.show(context, context.getResources().getText(title), 
				context.getResources().getText(message));
	}

}
