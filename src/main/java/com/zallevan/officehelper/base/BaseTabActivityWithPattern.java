/*
 * Locks a tab screen behind the pattern screen after the app has been in the background for a
 * while. onStop records a timestamp in preferences when the app leaves the foreground. onStart
 * reads and clears that timestamp through endBackground and opens PatternLoginActivity if enough
 * time has passed or a forced check is pending. onActivityResult exits the app when the pattern
 * screen returns anything but RESULT_OK. onResume also clears the new-message, PC-login and
 * kick-off notifications.
 */
package com.zallevan.officehelper.base;

import android.app.Activity;
import android.content.Intent;

import com.zallevan.officehelper.activity.MainActivity;
import com.zallevan.officehelper.activity.setting.pattern.PatternLoginActivity;
import com.zallevan.officehelper.activity.setting.pattern.PatternUtil;
import com.zallevan.officehelper.notification.KickOffLoginNotify;
import com.zallevan.officehelper.notification.NewMessageNotify;
import com.zallevan.officehelper.notification.PcLoginNotify;
import com.zallevan.officehelper.util.Util;

import java.util.Calendar;

/**
 * 功能描述:加入图案验证功能的Tab Activity<br>
 */
public class BaseTabActivityWithPattern extends BaseTabActivity {
	
	/**
	 * @describe 打开图案Activity
	 */
	private void startPatternActivity() {
		// The request code is what lets onActivityResult recognise the pattern screen's answer.
		Intent patterActivityIntent = new Intent(BaseTabActivityWithPattern.this, PatternLoginActivity.class);
		// The zero transitions make the pattern screen appear without animation.
		startActivityForResult(patterActivityIntent, BaseActivityWithPattern.REQUEST_CODE_SHOW_PATTERN);
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The timestamp is written only when Util.isNotShowRun reports the app is no longer shown,
		// so moving between the app's own screens starts no timer.
		if (isRunBackGround()) {
			startBackground();
			Util.print("应用进入后台，开始认证计时");
		}
	}
	
	@Override
	protected void onStart() {
		// endBackground runs first and always consumes the stored timestamp;
		// PatternUtil.needShowPattern is consulted only when the elapsed-time check passes.
		if (endBackground() && PatternUtil.needShowPattern()) {
				startPatternActivity();
		} else {
			// When no check is due, the background start time is also cleared through
			// BaseActivityWithPattern.
			BaseActivityWithPattern.removeBgStartTime();
		}
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		clearNewMessageNotify();
		super.onResume();
	}
		
	/**
	 * 描述：清空通知.
	 */
	private void clearNewMessageNotify() {
		NewMessageNotify nmn = new NewMessageNotify(BaseTabActivityWithPattern.this);
		nmn.clear();
		PcLoginNotify pln = new PcLoginNotify(BaseTabActivityWithPattern.this);
		pln.clear();
		KickOffLoginNotify kof = new KickOffLoginNotify(BaseTabActivityWithPattern.this);
		kof.clear();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == BaseActivityWithPattern.REQUEST_CODE_SHOW_PATTERN) {
			// Any result other than RESULT_OK, such as backing out of the pattern screen, closes
			// the app; exceptions from exitApp are ignored.
			if (resultCode != Activity.RESULT_OK) {
				try {
					MainActivity.exitApp(BaseTabActivityWithPattern.this);
				} catch (Exception e) {
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * <p>
	 * 功能描述：判断当前Activity是否进入后台
	 * @return
	 */
	private boolean isRunBackGround() {
		return Util.isNotShowRun(BaseTabActivityWithPattern.this);
	}
	
	/**
	 * <p>
	 * 功能描述：开始计时
	 */
	private void startBackground() {
		MyApplication.getPref().edit().putLong("pref.long.run.backgroud.time", Calendar.getInstance().getTimeInMillis()).commit();
	}
	
	/**
	 * <p>
	 * 功能描述：进入前台、结束计时功能
	 */
	private boolean endBackground() {
		// Returns true when a forced check is pending (the flag is cleared here, so it applies
		// once) or when at least two minutes passed. For example, returning after 90,000 ms gives
		// 90000 < 120000, so false; after 180,000 ms, true. No stored time (-1) gives false.
		boolean flag = true;
		long backgroundtime = MyApplication.getPref().getLong("pref.long.run.backgroud.time", -1);
		MyApplication.getPref().edit().remove("pref.long.run.backgroud.time").commit();
		if (MyApplication.isForceShowPattern()) {
			MyApplication.cancelForceShowPattern();
		} else {
			if (backgroundtime == -1) {
				flag = false;
			} else {
				long currenttime = Calendar.getInstance().getTimeInMillis();
				if ((currenttime - backgroundtime) < (2 * 60 * 1000)) {
					flag = false;
				}
			}
		}
		return flag;
	}
}
