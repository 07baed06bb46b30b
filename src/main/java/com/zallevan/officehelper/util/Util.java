/*
 * Static helpers that the UI can call from any thread. Toasts are routed to the main thread
 * through runOnMain and shown with the application context when there is one. Dialogs are skipped
 * for a finishing Activity. The keyboard, clipboard, version and foreground checks each read the
 * matching system service. The only shared state is a main-thread Handler created on first use off
 * the main thread, and failures become a no-op, "", 0 or true instead of exceptions.
 */
package com.zallevan.officehelper.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.zallevan.officehelper.base.MyApplication;

import java.util.List;

/**
 * 通用工具：提示（Toast/对话框）、日志、软键盘、版本号、剪贴板、前后台判断。
 */
public class Util
{
	private static final String LOG_TAG = "officehelper";

	private static Handler mainHandler;

	private static void runOnMain(Runnable runnable)
	{
		// Already on the main thread: the toast is shown at once instead of being posted.
		if (Looper.myLooper() == Looper.getMainLooper())
		{
			runnable.run();
			return;
		}
		// Created lazily, on the first call that comes from a background thread.
		if (mainHandler == null)
		{
			mainHandler = new Handler(Looper.getMainLooper());
		}
		mainHandler.post(runnable);
	}

	/** 用应用 Context 显示短 Toast；可在任意线程调用，空文字不显示 */
	public static void sendToast(CharSequence text)
	{
		sendToast(MyApplication.getContext(), text);
	}

	public static void sendToast(int resId)
	{
		Context context = MyApplication.getContext();
		if (context != null)
		{
			sendToast(context, context.getString(resId));
		}
	}

	public static void sendToast(Context context, int resId)
	{
		if (context != null)
		{
			sendToast(context, context.getString(resId));
		}
	}

	public static void sendToast(final Context context, final CharSequence text)
	{
		// A null context, null text or blank text all return without showing anything.
		if (context == null || text == null || StringUtil.isBlank(text.toString()))
		{
			return;
		}
		// The application context keeps the pending Runnable from holding on to an Activity after
		// that Activity closes.
		final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		runOnMain(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** 调试日志 */
	public static void print(CharSequence msg)
	{
		print(LOG_TAG, msg);
	}

	public static void print(String tag, CharSequence msg)
	{
		// A null tag falls back to LOG_TAG, and a null message is logged as the text "null".
		Log.d(tag == null ? LOG_TAG : tag, String.valueOf(msg));
	}

	/** 详细日志 */
	public static void printVerbose(CharSequence msg)
	{
		printVerbose(LOG_TAG, msg);
	}

	public static void printVerbose(String tag, CharSequence msg)
	{
		Log.v(tag == null ? LOG_TAG : tag, String.valueOf(msg));
	}

	/** 错误提示框，只有一个确定按钮 */
	public static void alertError(Context context, CharSequence message)
	{
		alert(context, "错误", message);
	}

	/** 信息提示框，只有一个确定按钮 */
	public static void alertInfo(Context context, CharSequence message)
	{
		alert(context, "提示", message);
	}

	private static void alert(Context context, String title, CharSequence message)
	{
		// No dialog is built for an Activity that is finishing, because its window is going away.
		if (context == null || (context instanceof Activity && ((Activity) context).isFinishing()))
		{
			return;
		}
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	/** 隐藏软键盘；view 为 null 时取 activity 当前焦点所在的 View */
	public static void hideKeyboard(View view, Context context)
	{
		if (context == null)
		{
			return;
		}
		if (view == null && context instanceof Activity)
		{
			view = ((Activity) context).getCurrentFocus();
			if (view == null)
			{
				// With nothing focused, the decor view still carries the Activity's window token,
				// which is all hideSoftInputFromWindow needs.
				view = ((Activity) context).getWindow().getDecorView();
			}
		}
		// A non-Activity context given no view leaves nothing to take a token from.
		if (view == null)
		{
			return;
		}
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
		{
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/** 让 view 获得焦点并弹出软键盘 */
	public static void showKeyboard(View view, Context context)
	{
		if (view == null || context == null)
		{
			return;
		}
		// showSoftInput acts on the focused view, so the view is made focusable and given focus
		// first.
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
		{
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/** 应用的 versionName，取不到时为 "" */
	public static String getVersion()
	{
		return getVersion(MyApplication.getContext());
	}

	public static String getVersion(Context context)
	{
		PackageInfo info = getPackageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	/** 应用的 versionCode，取不到时为 0 */
	public static int getVersionCode()
	{
		PackageInfo info = getPackageInfo(MyApplication.getContext());
		return info == null ? 0 : info.versionCode;
	}

	private static PackageInfo getPackageInfo(Context context)
	{
		if (context == null)
		{
			return null;
		}
		try
		{
			// Flags 0: only the basic package fields, such as versionName and versionCode, are
			// needed.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return null;
		}
	}

	/**
	 * newVersion 是否比 oldVersion 新。按 "." 分段逐段比较数字（每段取开头的数字，没有数字为 0），
	 * 段数不同时缺少的段按 0 算，如 "1.2.10" 比 "1.2.9" 新，"1.2" 与 "1.2.0" 相同。
	 */
	public static boolean isNewVersion(String oldVersion, String newVersion)
	{
		// A blank new version is never newer, and a blank old version counts as older than any
		// non-blank new one.
		if (StringUtil.isBlank(newVersion))
		{
			return false;
		}
		if (StringUtil.isBlank(oldVersion))
		{
			return true;
		}
		String[] olds = oldVersion.trim().split("\\.");
		String[] news = newVersion.trim().split("\\.");
		int count = Math.max(olds.length, news.length);
		for (int i = 0; i < count; i++)
		{
			// Example, "1.2.10" against "1.2.9": 1 = 1, 2 = 2, then 10 > 9 returns true. Equal
			// versions run out of parts and return false.
			long o = i < olds.length ? leadingNumber(olds[i]) : 0;
			long n = i < news.length ? leadingNumber(news[i]) : 0;
			if (n != o)
			{
				return n > o;
			}
		}
		return false;
	}

	private static long leadingNumber(String part)
	{
		int end = 0;
		String s = part.trim();
		// At most 18 digits are read, which always fits in a long, so Long.parseLong cannot
		// overflow. For example, "10-beta" gives 10 and "v2" gives 0.
		while (end < s.length() && end < 18 && Character.isDigit(s.charAt(end)))
		{
			end++;
		}
		return end == 0 ? 0 : Long.parseLong(s.substring(0, end));
	}

	/** 复制文字到剪贴板 */
	public static void copy(String content, Context context)
	{
		if (context == null || content == null)
		{
			return;
		}
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		if (cm != null)
		{
			// The clip label is null, so only the text is stored.
			cm.setPrimaryClip(ClipData.newPlainText(null, content));
		}
	}

	/**
	 * 应用是否不在前台显示（在后台或没有运行的界面），为 true 时调用方改用通知提醒。
	 */
	public static boolean isNotShowRun(Context context)
	{
		if (context == null)
		{
			return true;
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null)
		{
			return true;
		}
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null)
		{
			return true;
		}
		String packageName = context.getPackageName();
		for (ActivityManager.RunningAppProcessInfo process : processes)
		{
			// Only the process named exactly as the package counts. An importance of VISIBLE also
			// counts as not shown.
			if (packageName.equals(process.processName))
			{
				return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		// If no process matches, the app is treated as not shown.
		return true;
	}
}
