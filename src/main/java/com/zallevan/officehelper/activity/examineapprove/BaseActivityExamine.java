/*
 * Base for the approval screens. Each activity keeps one spinner dialog, created on first use,
 * then reused and reconfigured on every show, and dismissed only while it is visible.
 */
package com.zallevan.officehelper.activity.examineapprove;

import android.app.ProgressDialog;
import android.os.Bundle;

import com.zallevan.officehelper.base.BaseActivityWithPattern;

public class BaseActivityExamine extends BaseActivityWithPattern {
	private ProgressDialog progressDialog;
	@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}
	
	protected void showProgressDialog(String message,boolean cansel){
		// The dialog is created once and then reused, so later calls change the message and
		// cancelability of the same dialog instead of stacking new ones.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage(message);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(cansel);
		progressDialog.show();
	}
	
	protected void hideProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
