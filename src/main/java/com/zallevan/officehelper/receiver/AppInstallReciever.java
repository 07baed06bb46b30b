/*
 * Relays package install and uninstall broadcasts to listeners registered by tag. Callers register
 * with addListener under a tag and unregister with removeListener; onReceive then walks the shared
 * static map and calls install or uninstall on each non-null listener with the bare package name.
 * A new registration under an existing tag replaces the earlier listener.
 */
package com.zallevan.officehelper.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zallevan.officehelper.util.Util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 应用安装
 * 
 * 
 */
public class AppInstallReciever extends BroadcastReceiver {
	private static final String LOG_TAG = "appInstallOrUnInstall";
	/**
	 * Static, so it is shared by every instance of this receiver and holds the listeners until
	 * removeListener is called for their tag.
	 */
	private static Map<String, PackageInstallChange> listenerMap = new HashMap<String, PackageInstallChange>();

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any exception is swallowed, including one from a broadcast with no data URI, so a bad
		// intent reaches no listener.
		try{
			// The data string has the form "package:<name>", and the prefix "package:" is 8
			// characters. For example, "package:com.example.app" becomes "com.example.app".
			String packageName = intent.getDataString().substring(8);
			Util.print("应用安装状态发生变化：" + packageName);
			if (listenerMap != null) {
				Iterator<String> keyIte = listenerMap.keySet().iterator();
				String key = null;
				while (keyIte.hasNext()) {
					key = keyIte.next();
					// Listeners stored as null under a tag are skipped rather than called.
					if (listenerMap.get(key) != null) {
						// Only added and removed actions reach the listeners, except a removal that is
						// part of an update; any other action is ignored.
						if ("android.intent.action.PACKAGE_ADDED".equals(intent.getAction())) {
							listenerMap.get(key).install(packageName);
						} else if ("android.intent.action.PACKAGE_REMOVED".equals(intent.getAction())
								&& !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
							listenerMap.get(key).uninstall(packageName);
						}
					}
				}
			}
		}catch (Exception e){ }
	}

	/**
	 * Puts the listener into the map, replacing any listener already stored under the same tag.
	 */
	public static void addListener(String tag, PackageInstallChange listener) {
		listenerMap.put(tag, listener);
	}

	public static void removeListener(String tag) {
		listenerMap.remove(tag);
	}

	public interface PackageInstallChange {
		public void install(String packageName);

		public void uninstall(String packageName);
	}
}
