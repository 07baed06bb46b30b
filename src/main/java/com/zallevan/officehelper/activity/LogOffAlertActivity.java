/*
 * Shows a one-button alert with the text carried in the "ext.alert.msg" extra. The activity
 * finishes as soon as the dialog goes away.
 */
package com.zallevan.officehelper.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.MyApplication;

/**
 * 应用在前台时弹出的账号提醒（如PC端登录），确定后关闭
 */
public class LogOffAlertActivity extends Activity {

	public static final String EXT_ALERT_MSG = "ext.alert.msg";

	/**
	 * 显示提醒；context为空时从应用上下文启动
	 */
	public static void showAlert(Context context, String msg) {
		Context from = context == null ? MyApplication.getContext() : context;
		Intent intent = new Intent(from, LogOffAlertActivity.class);
		intent.putExtra(EXT_ALERT_MSG, msg);
		// Starting an activity from a context that is not an Activity, such as the application
		// context, requires FLAG_ACTIVITY_NEW_TASK.
		if (!(from instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		from.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.alert_title_info)
				.setMessage(getIntent().getStringExtra(EXT_ALERT_MSG))
				.setPositiveButton(R.string.but_submit, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		// Outside taps are ignored. Any dismissal, including a back-key cancel, reaches the
		// dismiss listener and finishes, so no empty activity is left behind.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		dialog.show();
	}
}
