/*
 * Decides whether to prompt the user to sign in or out for the day, and how. Each public prompt
 * method first requires a stored login token, then skips if a prompt for that direction was
 * already recorded today. Otherwise it records the current time and shows the prompt: a dialog on
 * the top activity when one is available, or a system notification. The auto variants carry
 * coordinates and text into BribeActivity, and the timed alerts open MySignActivity. BribeActivity
 * calls onManualSignIn and onManualSignOut after a successful submit, so those signs also count as
 * today's record.
 */
package com.zallevan.officehelper.activity.mysign;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseActivity;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.notification.AutoSignNotify;
import com.zallevan.officehelper.notification.SignNotify;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.TimeUtil;
import com.zallevan.officehelper.util.Util;

public class AutoSignManager {

	/**
	 * Both keys hold the epoch-millisecond time of the last prompt or manual sign for that
	 * direction. todayHasSignIn and todayHasSignOut read them back with a default of 0.
	 */
	private static final String PREF_LAST_NOTIFY_SIGN_IN_TIME = "pref_last_notify_sign_in_time";
	private static final String PREF_LAST_NOTIFY_SIGN_OUT_TIME = "pref_last_notify_sign_out_time";

	/**
	 * Bound to the main looper, so the popup methods can be reached from any thread and still
	 * build their dialogs on the UI thread.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Location-triggered sign-in prompt. A missing token or a prompt already recorded today ends
	 * it silently. Otherwise lat, lng, content and descr travel into the dialog's intent or into
	 * the notification.
	 */
	public static void autoSignIn(final double lat, final double lng, final String domain,
			final String content, final String descr) {
		Util.print("开始触发自动签入");
		if (!needSignIn()) {
			Util.print("未登录不需要考勤");
			return;
		}
		if (todayHasSignIn()) {
			Util.print("今天已经签入过了");
			return;
		}

		// The time is saved before the prompt appears, not when the user acts on it. A dismissed
		// dialog or an ignored notification therefore still blocks a second sign-in prompt that
		// day.
		saveSignInNotifyTime();
		// The dialog is used only when isNotShowRun returns false and a top activity is recorded.
		// Otherwise the notification is built with type code 1, the same value the dialog puts in
		// its "type" extra.
		if (!Util.isNotShowRun(MyApplication.getContext()) && null != BaseActivity.topActivity) {
			// 在前台，弹窗提示
			Util.print("app在前台，弹窗提示");
			popupAutoSignDialog(BaseActivity.topActivity, true, lat, lng, content, descr);
		} else {
			// 在后台，发通知提示
			Util.print("app在后台，发通知提示");
			(new AutoSignNotify(MyApplication.getContext()).setAutoSignInfo(lat, lng, content,
					descr, 1).setMsgContent(
						MyApplication.getContext().getString(
								R.string.auto_sign_in_alert_message, descr))).show();
		}
	}
	
	/**
	 * Login is judged solely by a non-blank stored token.
	 */
	private static boolean needSignIn() {
		Util.print("判断是否已登录");
		return StringUtil.isNotBlank(PrefName.getToken());
	}

	/**
	 * Mirrors autoSignIn, but uses the sign-out key, the sign-out message and type code 2.
	 */
	public static void autoSignOut(final double lat, final double lng, final String domain,
			final String content, final String descr) {
		Util.print("开始触发自动签出");
		if (!needSignIn()) {
			Util.print("未登录不需要考勤");
			return;
		}
		if (todayHasSignOut()) {
			Util.print("今天已经签出过了");
			return;
		}

		saveSignOutNotifyTime();
		if (!Util.isNotShowRun(MyApplication.getContext()) && null != BaseActivity.topActivity) {
			// 在前台，弹窗提示
			Util.print("app在前台，弹窗提示");
			popupAutoSignDialog(BaseActivity.topActivity, false, lat, lng, content, descr);
		} else {
			// 在后台，发通知提示
			Util.print("app在后台，发通知提示");
			(new AutoSignNotify(MyApplication.getContext()).setAutoSignInfo(lat, lng, content,
					descr, 2).setMsgContent(
						MyApplication.getContext().getString(R.string.auto_sign_out_alert_message, descr)))
					.show();
		}
	}

	/**
	 * Time-based reminder with the same token and once-per-day checks as autoSignIn. It carries no
	 * coordinates and leads to MySignActivity rather than BribeActivity.
	 */
	public static void signInAlert() {
		Util.print("开始触发定时签入");
		if (!needSignIn()) {
			Util.print("未登录不需要考勤");
			return;
		}
		// 如果今天已经打卡过了，就不发通知了
		if (todayHasSignIn()) {
			Util.print("今天已经签入过了");
			return;
		}

		saveSignInNotifyTime();
		if (!Util.isNotShowRun(MyApplication.getContext()) && null != BaseActivity.topActivity) {
			// 在前台，弹窗提示
			Util.print("app在前台，弹窗提示");
			// The message is resolved from the top activity here, before the dialog is posted.
			popupSignDialog(BaseActivity.topActivity,
					BaseActivity.topActivity.getString(R.string.sign_in_alert_message));
		} else {
			// 在后台，发通知提示
			Util.print("app在后台，发通知提示");
			(new SignNotify(MyApplication.getContext()).setMsgContent(
					MyApplication.getContext().getString(R.string.sign_in_alert_message))).show();
		}
	}

	public static void signOutAlert() {
		Util.print("开始触发定时签出");
		if (!needSignIn()) {
			Util.print("未登录不需要考勤");
			return;
		}
		if (todayHasSignOut()) {
			Util.print("今天已经签出过了");
			return;
		}

		saveSignOutNotifyTime();
		if (!Util.isNotShowRun(MyApplication.getContext()) && null != BaseActivity.topActivity) {
			// 在前台，弹窗提示
			Util.print("app在前台，弹窗提示");
			popupSignDialog(BaseActivity.topActivity,
					BaseActivity.topActivity.getString(R.string.sign_out_alert_message));
		} else {
			// 在后台，发通知提示
			Util.print("app在后台，发通知提示");
			(new SignNotify(MyApplication.getContext()).setMsgContent(
					MyApplication.getContext().getString(R.string.sign_out_alert_message))).show();
		}
	}

	/**
	 * The builder runs inside a posted Runnable, so the dialog shows after the current main-thread
	 * message. The positive button opens MySignActivity, and the negative button only closes the
	 * dialog.
	 */
	private static void popupSignDialog(final Activity activity, final String content) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				(new AlertDialog.Builder(activity).setTitle(R.string.sign_alert_title)
						.setMessage(content)
						.setPositiveButton(R.string.sign_out_alert_ok,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										activity.startActivity(new Intent(activity,
												MySignActivity.class));
									}
								})
						.setNegativeButton(R.string.sign_out_alert_cancel,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {

									}
								})).show();
			}
		});
	}

	
	/**
	 * Picks the sign-in or sign-out message from signIn, formatted with descr.
	 */
	private static void popupAutoSignDialog(final Activity activity, final boolean signIn, final double lat,
			final double lng, final String content, final String descr) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				(new AlertDialog.Builder(activity).setTitle(R.string.sign_alert_title)
						.setMessage(signIn ?
								MyApplication.getContext().getString(
								R.string.auto_sign_in_alert_message, descr) : 
								MyApplication.getContext().getString(
									R.string.auto_sign_out_alert_message, descr))
						.setPositiveButton(R.string.sign_out_alert_ok,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent();
										// These extra keys and types must match
										// BribeActivity.initParm: type 1 or 2, lat and lng as
										// doubles, descr under "address" and content under "des".
										intent.putExtra("type", signIn ? 1 : 2);
										intent.putExtra("lat", lat);
										intent.putExtra("lng", lng);
										intent.putExtra("address", descr);
										intent.putExtra("des", content);
										intent.setClass(activity,BribeActivity.class);
										activity.startActivity(intent);
									}
								})
						.setNegativeButton(R.string.sign_out_alert_cancel,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {

									}
								})).show();
			}
		});
	}
	
	private static void saveSignInNotifyTime() {
		SharedPreferences pref = MyApplication.getPref();
		// commit writes synchronously, so the timestamp is stored before the caller goes on to
		// show its prompt.
		pref.edit().putLong(PREF_LAST_NOTIFY_SIGN_IN_TIME, System.currentTimeMillis()).commit();
	}

	private static void saveSignOutNotifyTime() {
		SharedPreferences pref = MyApplication.getPref();
		pref.edit().putLong(PREF_LAST_NOTIFY_SIGN_OUT_TIME, System.currentTimeMillis()).commit();
	}

	private static boolean todayHasSignIn() {
		SharedPreferences pref = MyApplication.getPref();
		// With nothing saved yet, isToday receives 0.
		long lastSignInTime = pref.getLong(PREF_LAST_NOTIFY_SIGN_IN_TIME, 0);
		return TimeUtil.isToday(lastSignInTime);
	}

	private static boolean todayHasSignOut() {
		SharedPreferences pref = MyApplication.getPref();
		long lastSignInTime = pref.getLong(PREF_LAST_NOTIFY_SIGN_OUT_TIME, 0);
		return TimeUtil.isToday(lastSignInTime);
	}

	/**
	 * Records a sign made on the submit page under the same key, so later automatic or timed
	 * sign-in prompts that day are skipped.
	 */
	public static void onManualSignIn() {
		saveSignInNotifyTime();
	}

	public static void onManualSignOut() {
		saveSignOutNotifyTime();
	}
}
