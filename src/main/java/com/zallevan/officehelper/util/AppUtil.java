/*
 * Wraps PackageManager lookups for installed apps. It checks whether a package is present or older
 * than a given version, reads its icon and label, starts it or another app's activity, opens an
 * APK in the system installer, and reads this app's signing certificate fingerprint. Most lookups
 * go through getPackageInfo, which turns a blank name or an unknown package into null. Callers
 * therefore see false, null or an empty string instead of an exception. Intents started from the
 * application context carry FLAG_ACTIVITY_NEW_TASK.
 */
package com.zallevan.officehelper.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.zallevan.officehelper.base.MyApplication;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * 已安装应用相关：版本、是否安装/需更新、启动、安装 APK、图标名称、签名证书指纹。
 */
public class AppUtil
{
	private static PackageManager getPm()
	{
		return MyApplication.getContext().getPackageManager();
	}

	private static PackageInfo getPackageInfo(String packageName)
	{
		if (StringUtil.isBlank(packageName))
		{
			return null;
		}
		try
		{
			// Flags 0 request only the basic package data, such as versionName and
			// applicationInfo.
			return getPm().getPackageInfo(packageName, 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return null;
		}
	}

	/** 本应用的 versionName */
	public static String getCurrentVersion()
	{
		return Util.getVersion(MyApplication.getContext());
	}

	/** 应用是否已安装 */
	public static boolean isInstalled(String packageName)
	{
		return getPackageInfo(packageName) != null;
	}

	/** 已安装的版本（versionName）是否比 versionNo 旧；未安装时为 false */
	public static boolean isNeedUpdate(String packageName, String versionNo)
	{
		PackageInfo info = getPackageInfo(packageName);
		if (info == null)
		{
			return false;
		}
		// The installed versionName is passed first and versionNo second; the comparison itself
		// happens in Util.isNewVersion.
		return Util.isNewVersion(info.versionName, versionNo);
	}

	/** 启动已安装应用的主界面 */
	public static void startApp(String packageName) throws PackageManager.NameNotFoundException
	{
		Intent intent = packageName == null ? null : getPm().getLaunchIntentForPackage(packageName);
		if (intent == null)
		{
			// A null name, an unknown package, and an installed package without a launcher
			// activity all end here as NameNotFoundException.
			throw new PackageManager.NameNotFoundException(packageName);
		}
		// This flag is required because the application context, not an Activity, starts the
		// intent.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		MyApplication.getContext().startActivity(intent);
	}

	/** 打开系统安装界面安装 APK 文件 */
	public static void instanllFile(File file, Context context)
	{
		if (file == null || context == null || !file.exists())
		{
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		try
		{
			context.startActivity(intent);
		}
		catch (RuntimeException e)
		{
			// 没有安装界面，或 Android 7.0 以上不允许把 file:// 地址交给其他应用
			Util.print("install " + file + " failed: " + e);
			Util.sendToast("无法打开安装界面");
		}
	}

	/** 应用图标；未安装时为 null */
	public static Drawable getAppLogo(String packageName)
	{
		PackageInfo info = getPackageInfo(packageName);
		return info == null ? null : info.applicationInfo.loadIcon(getPm());
	}

	/** 应用名称；未安装时为 "" */
	public static String getAppName(String packageName)
	{
		PackageInfo info = getPackageInfo(packageName);
		if (info == null)
		{
			return "";
		}
		ApplicationInfo ai = info.applicationInfo;
		return String.valueOf(ai.loadLabel(getPm()));
	}

	/**
	 * 打开第三方应用的指定界面并传回消息：消息放在 Intent.EXTRA_TEXT，目标 id 放在 "targetid"。
	 * context 是 Activity 时以 requestCode 等待结果。
	 */
	public static void launchActivityForResult(Context context, int requestCode, String targetid, String message,
			String packageName, String className)
	{
		if (context == null || StringUtil.isBlank(packageName) || StringUtil.isBlank(className))
		{
			return;
		}
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(packageName, className));
		intent.putExtra(Intent.EXTRA_TEXT, message);
		intent.putExtra("targetid", targetid);
		try
		{
			// Only an Activity can wait for a result. Any other context just starts the target in
			// a new task, and requestCode goes unused.
			if (context instanceof Activity)
			{
				((Activity) context).startActivityForResult(intent, requestCode);
			}
			else
			{
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		}
		catch (Exception e)
		{
			// A missing component or a refused start is only logged, so the caller gets no sign
			// that it failed.
			Util.print("launch " + packageName + "/" + className + " failed: " + e);
		}
	}

	/**
	 * 本应用签名证书的 SHA-1 指纹，大写十六进制、冒号分隔，如 "AA:BB:..."；取不到时为 null。
	 */
	@SuppressWarnings("deprecation")
	public static String getCertificateSHA1Fingerprint(Context context)
	{
		if (context == null)
		{
			return null;
		}
		try
		{
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			Signature[] signatures = info.signatures;
			if (signatures == null || signatures.length == 0)
			{
				return null;
			}
			CertificateFactory cf = CertificateFactory.getInstance("X509");
			X509Certificate cert = (X509Certificate) cf
					.generateCertificate(new ByteArrayInputStream(signatures[0].toByteArray()));
			byte[] digest = MessageDigest.getInstance("SHA1").digest(cert.getEncoded());
			return toHexWithColon(digest);
		}
		catch (Exception e)
		{
			// Any failure in the lookup, the certificate parsing or the digest gives null.
			return null;
		}
	}

	private static String toHexWithColon(byte[] bytes)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++)
		{
			if (i > 0)
			{
				sb.append(':');
			}
			// Masking with 0xFF turns a negative byte such as -1 into 255, and single digits get a
			// leading zero, so {0x0A, -1} becomes 0A:FF.
			String hex = Integer.toHexString(bytes[i] & 0xFF).toUpperCase(java.util.Locale.US);
			if (hex.length() == 1)
			{
				sb.append('0');
			}
			sb.append(hex);
		}
		return sb.toString();
	}
}
