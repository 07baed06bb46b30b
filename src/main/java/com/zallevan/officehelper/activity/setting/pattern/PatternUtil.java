/*
 * Stores gesture-lock state in the application's shared preferences: the pattern string, an
 * enabled flag and a first-setup-done flag. Saving a pattern also turns the lock on, clearing it
 * turns the lock off, and setPatternEnableStatus changes only the flag. needShowPattern asks for
 * the lock only when a login token exists, the flag is on and a non-blank pattern is stored.
 */
package com.zallevan.officehelper.activity.setting.pattern;

import android.content.SharedPreferences;

import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.util.StringUtil;

/**
 * 手势密码的保存和状态：手势密码、是否启用、是否已做过首次设置（设置或跳过）。
 */
public class PatternUtil {

	/** 手势密码 */
	private static final String PREF_PATTERN_PASSWORD = "pattern.password";

	private static SharedPreferences getPref() {
		return MyApplication.getPref();
	}

	/**
	 * 是否还需要首次设置手势密码
	 */
	public static boolean isPasswordNeedInit() {
		return !getPref().getBoolean(PrefName.PREF_BOOL_HAS_INIT_PATTERN, false);
	}

	/**
	 * 标记已做过首次设置
	 */
	public static void setPasswordHadInit() {
		// commit writes synchronously, so a read made right after this call already sees the new
		// value.
		getPref().edit().putBoolean(PrefName.PREF_BOOL_HAS_INIT_PATTERN, true).commit();
	}

	/**
	 * 保存手势密码并启用
	 */
	public static void savePassword(String password) {
		getPref().edit().putString(PREF_PATTERN_PASSWORD, password)
				.putBoolean(PrefName.PREF_BOOL_USE_PATTERN_PASSWORD, true).commit();
	}

	/**
	 * 手势密码，未设置时为null
	 */
	public static String getPassword() {
		return getPref().getString(PREF_PATTERN_PASSWORD, null);
	}

	/**
	 * A pattern saved as blank text counts as absent here, so needShowPattern stays false for it.
	 */
	public static boolean hasPassword() {
		return StringUtil.isNotBlank(getPassword());
	}

	/**
	 * 清除手势密码，同时停用
	 */
	public static void clearPasswd() {
		getPref().edit().remove(PREF_PATTERN_PASSWORD)
				.putBoolean(PrefName.PREF_BOOL_USE_PATTERN_PASSWORD, false).commit();
	}

	public static void setPatternEnableStatus(boolean enable) {
		getPref().edit().putBoolean(PrefName.PREF_BOOL_USE_PATTERN_PASSWORD, enable).commit();
	}

	/**
	 * 是否需要手势认证：已登录、已启用且设置了手势密码
	 */
	public static boolean needShowPattern() {
		return StringUtil.isNotBlank(PrefName.getToken())
				&& getPref().getBoolean(PrefName.PREF_BOOL_USE_PATTERN_PASSWORD, false)
				&& hasPassword();
	}
}
