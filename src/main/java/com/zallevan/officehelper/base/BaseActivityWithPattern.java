/*
 * Adds a pattern lock on top of BaseActivity. When an activity stops while Util.isNotShowRun
 * reports the app is not showing, the time is saved in shared preferences. When an activity
 * starts, the elapsed time, a forced flag in MyApplication and PatternUtil decide whether
 * PatternLoginActivity is shown. Any result from that screen other than RESULT_OK calls
 * MainActivity.exitApp.
 */
package com.zallevan.officehelper.base;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zallevan.officehelper.activity.MainActivity;
import com.zallevan.officehelper.activity.setting.pattern.PatternLoginActivity;
import com.zallevan.officehelper.activity.setting.pattern.PatternUtil;
import com.zallevan.officehelper.notification.NewMessageNotify;
import com.zallevan.officehelper.util.Util;

import java.util.Calendar;

public class BaseActivityWithPattern extends BaseActivity {

	/** log在tab标签中的显示标识 */
	public static final String LOG_TAB = "basePattern";
	/** 界面退出后台开始计时，默认2分钟后，认定需要重新认证 */
	public static final int RE_VERIFY_TIME_DURING = 2 * 60 * 1000;
	public static final String PREF_LONG_RUN_BACKGROUD_TIME = "pref.long.run.backgroud.time";
	public static final int REQUEST_CODE_SHOW_PATTERN = 18139;

	/**
	 * 显示认证窗口
	 */
	private void startPatternActivity() {
		Intent i = new Intent(this, PatternLoginActivity.class);
		startActivityForResult(i, REQUEST_CODE_SHOW_PATTERN);
		// Zero transitions make the lock screen appear without an animation.
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onStart() {
		// endBackground always runs first and clears a forced flag, even when PatternUtil then
		// says no pattern is needed. When the lock screen is shown, the saved time is kept.
		if (endBackground() && PatternUtil.needShowPattern()) {
			Util.print(LOG_TAB, "需要手势认证，启动认证界面");
			startPatternActivity();
		} else {
			// Reached when no check is due or no pattern is needed; dropping the saved time means
			// the next check measures from a new stop.
			removeBgStartTime();
		}
		super.onStart();
	}

	private void clearNewMessageNotify() {
		NewMessageNotify notify = new NewMessageNotify(this);
		notify.clear();
	};

	@Override
	protected void onResume() {
		clearNewMessageNotify();
        super.onResume();
    }

    @Override
    protected void onStop() {
        // super runs first, and the time is stored only when Util.isNotShowRun returns true.
        super.onStop();
        if (isRunBackGround()) {
        	startBackground();
        	Util.print("应用进入后台，开始认证计时");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_SHOW_PATTERN) {
			// Any other result, including a cancel, calls MainActivity.exitApp, and an exception
			// from that call is ignored.
			if (resultCode != Activity.RESULT_OK) {
				Util.print(LOG_TAB, "手势认证失败，退出app");
				try {
					MainActivity.exitApp(this);
				} catch (Exception e) {
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 是否非正常显示程序
	 */
	private boolean isRunBackGround() {
		return Util.isNotShowRun(this);
	}

    private void startBackground() {
		SharedPreferences sharedPreferences = MyApplication.getPref();
		sharedPreferences.edit().putLong(PREF_LONG_RUN_BACKGROUD_TIME, Calendar.getInstance().getTimeInMillis()).commit();
	}

	/**
	 * 手势密码验证计时取消
	 *
	 * @return 是否需要重新验证
	 */
	private boolean endBackground() {
		SharedPreferences sharedPreferences = MyApplication.getPref();
		// -1 marks that no time is stored.
		long oldTime = sharedPreferences.getLong(PREF_LONG_RUN_BACKGROUD_TIME, -1);
		boolean needShow = true;
		// A forced flag wins and is cleared. No stored time means no pattern. Otherwise the gap is
		// compared with 120000 ms: a time stored at 1000000 with now at 1090000 gives 90000, which
		// returns false, while now at 1150000 gives 150000, which returns true.
		if (MyApplication.isForceShowPattern()) {
			MyApplication.cancelForceShowPattern();
		} else if (oldTime == -1) {
			needShow = false;
		} else {
			long current = Calendar.getInstance().getTimeInMillis();
			if (current - oldTime < RE_VERIFY_TIME_DURING) {
				needShow = false;
			} else {
				needShow = true;
			}
		}
		return needShow;
	}

	/**
	 * 取消手势密码验证计时
	 */
    public static void removeBgStartTime() {
        SharedPreferences sharedPreferences = MyApplication.getPref();
        sharedPreferences.edit().remove(PREF_LONG_RUN_BACKGROUD_TIME).commit();
    }

}
