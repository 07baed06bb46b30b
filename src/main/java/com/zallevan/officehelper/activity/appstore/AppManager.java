/*
 * Keeps the user's home-screen app list and cached server app catalogues in shared preferences as
 * JSON, and reconciles them with the server and with what is installed on the device. Server
 * fetches go through RequestResult callbacks that cache the basic and integrated lists, rebuild
 * the show list from active entries, and report filtered lists through OnGotApps. Every read
 * deserializes a new list, so any edit only lasts once it is written back with saveShowApps. A
 * boolean preference makes server-default apps join the show list once, until deletCachedAppDate
 * sets it back to true.
 */
package com.zallevan.officehelper.activity.appstore;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.constants.CustomModuleType;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.model.App;
import com.zallevan.officehelper.protocol.result.GetAppsResult;
import com.zallevan.officehelper.protocol.result.GroupAppsResult;
import com.zallevan.officehelper.protocol.send.GetAllApps;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.AppUtil;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.webapp.WebAppActivity;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppManager {

	/**
	 * Receives the outcome of getAppsData: on success all four list methods are called, base and
	 * integrated first; on any failure only onGotFailed is called.
	 */
	public interface OnGotApps {
		void onGotMainApps(List<App> apps);

		void onGotShowApps(List<App> apps);

		void onGotBaseApps(List<App> apps);

		void onGotIntegeratorApps(List<App> apps);

		void onGotFailed(String error);
	}

	/**
	 * Receives the app list produced once a feature-code request has been handled.
	 */
	public interface OnGotInstallApps {
		void onGot(List<App> apps);
	}

	/**
	 * 获取服务器返回的应用
	 * 
	 * @return 所有服务器上的应用
	 */
	public static List<App> getAppsData(final boolean containCal,
			final OnGotApps onGotApps) {
		// Any exception while unpacking the result, such as a wrong result type or missing data,
		// is reported as the generic connect-server error instead of being passed on.
		RequestResult getAllAppsRequestResult = new RequestResult() {
			@Override
			public void onSuccess(Object obj) {
				try {
					GetAppsResult result = (GetAppsResult) obj;
					final List<App> baseApps = result.getData().getResObj()
							.getBasic();
					final List<App> integerateApps = result.getData()
							.getResObj().getIntegrate();
					// Both raw lists are cached before any filtering, so isCaasActive and the
					// WithoutShowing getters see the full server catalogue.
					AppManager.cacheBasedApps(baseApps);
					AppManager.cacheIntegeraterApps(integerateApps);
					// The show list is rebuilt and saved before croodinateApps runs, so its
					// duplicate check and the main and show callbacks use the pruned list.
					List<App> showApps = removeDisableShowApps(baseApps,
							integerateApps);
					AppManager.saveShowApps(showApps);
					AppManager.croodinateApps(baseApps, integerateApps,
							onGotApps);
				} catch (Exception e) {
					if (onGotApps != null) {
						onGotApps.onGotFailed(MyApplication.getContext()
								.getString(R.string.connect_server_error));
					}
				}
			}

			@Override
			public void onFailure(CharSequence errorMsg) {
				if (onGotApps != null) {
					onGotApps.onGotFailed(errorMsg.toString());
				}
				// The listener is told first, then the base class handles the message.
				super.onFailure(errorMsg);
			}

			@Override
			public void OnErrorResult(CharSequence errorMsg) {
				if (onGotApps != null) {
					onGotApps.onGotFailed(MyApplication.getContext().getString(
							R.string.connect_server_error));
				}
				super.OnErrorResult(errorMsg);
			}
		};
		GetAllApps getAllApps = new GetAllApps();
		HttpProtocolService.sendProtocol(
				PrefName.getServerUrl() + "/helper/appMgr/getAppBriefsV2",
				getAllApps, "GET", ProtocolType.GETAPPS,
				getAllAppsRequestResult);
		// The returned list is read from preferences right after sendProtocol returns, apart from
		// the callback path; containCal picks getShowApps, which keeps the CLD entry, over
		// getSortApps, which drops it.
		return containCal ? getShowApps() : getSortApps();
	}

	public static void croodinateApps(List<App> baseApps,
			List<App> integerateApps, OnGotApps onGotApps) {
		// Copies leave the caller's lists untouched, since removeDefaultAndShowingApps removes
		// entries in place; null inputs become empty lists.
		List<App> bases = new ArrayList<App>();
		List<App> integers = new ArrayList<App>();
		if (baseApps != null) {
			bases.addAll(baseApps);
		}
		if (integerateApps != null) {
			integers.addAll(integerateApps);
		}
		bases = removeDefaultAndShowingApps(bases);
		integers = removeDefaultAndShowingApps(integers);
		// Base and integrated lists are reported before main and show lists; the removal step may
		// already have added default apps to the stored show list, so the later two include them.
		if (onGotApps != null) {
			onGotApps.onGotBaseApps(bases);
			onGotApps.onGotIntegeratorApps(integers);
			onGotApps.onGotMainApps(getSortApps());
			onGotApps.onGotShowApps(getShowApps());
		}
	}

	/**
	 * 去掉默认和首页已添加的应用
	 */
	private static List<App> removeDefaultAndShowingApps(List<App> apps) {
		if (apps != null) {
			// The show list is read once before the loop; a default app added inside the loop is
			// still dropped because it goes into toRemove directly. An app can land in toRemove
			// twice, which removeAll tolerates.
			List<App> showingApps = getShowApps();
			List<App> toRemove = new ArrayList<App>();
			boolean useDefault = useDefault();
			boolean isDefaultEffect = false;
			for (App app : apps) {
				if (useDefault && app.getIsDef() == App.DEFAULT_YES && isAppActive(app)) {
					isDefaultEffect = true;
					addShowApp(app);
					toRemove.add(app);
				}
				if (isShow(app, showingApps)) {
					toRemove.add(app);
				}
			}
			apps.removeAll(toRemove);
			// The flag is cleared only if at least one active default was applied; if none was
			// active it stays true and a later pass tries again.
			if (isDefaultEffect) {
				setDefaultUsed();
			}
		}
		return apps;
	}

	/**
	 * 去除显示的应用中，服务器上已经被去除或未审核通过的应用
	 */
	protected static List<App> removeDisableShowApps(List<App> baseApps,
			List<App> integerateApps) {
		List<App> showApps = AppManager.getShowApps();
		List<App> newShowApps = new ArrayList<App>();
		// Keeps the stored order but swaps each entry for the server's current object, searching
		// base apps first. Example: stored [X, Y], base holds active Y, integrated holds active X,
		// result [X from integrated, Y from base]. A stored entry with a null uid or no active
		// match is dropped.
		for (App app : showApps) {
			boolean hasFound = false;
			for (App bApp : baseApps) {
				if (app.getUid() != null && app.getUid().equals(bApp.getUid())
						&& isAppActive(bApp)) {
					newShowApps.add(bApp);
					hasFound = true;
					break;
				}
			}
			if (!hasFound) {
				for (App iApp : integerateApps) {
					if (app.getUid() != null
							&& app.getUid().equals(iApp.getUid())
							&& isAppActive(iApp)) {
						newShowApps.add(iApp);
						break;
					}
				}
			}
		}
		return newShowApps;
	}

	/**
	 * 判断是否可见和是否安装
	 */
	private static boolean isAppActive(App app) {
		// Active means authorised on the server and, for native apps, installed; module and web
		// apps always count as installed.
		return (app.getIsAuth() == App.AUTH_YES) && isInstall(app);
	}

	/**
	 * 获取显示在机构中的应用
	 */
	public static List<App> getMainApps(final OnGotInstallApps onGotApps) {
		List<App> sortApps = getSortApps();
		/* 若无已排序的应用，且未使用默认模块配置，尝试去服务器获取默认配置 */
		if ((sortApps == null || sortApps.size() == 0) && useDefault()) {
			// The outer listener is not null-checked here, so callers reaching this path must pass
			// one; it receives the re-read sort list, which by then holds any defaults the request
			// added.
			OnGotInstallApps gotInstalledApps = new OnGotInstallApps() {
				@Override
				public void onGot(List<App> apps) {
					List<App> displayApps = getSortApps();
					onGotApps.onGot(displayApps);
				}
			};
			getInstalledAppsByServer(gotInstalledApps);
		}
		// The return value is the list as read before any request, possibly empty; if neither
		// branch condition holds the listener is never called.
		return sortApps;
	}

	/**
	 * 获取安装的应用
	 */
	public static void getInstalledAppsByServer(
			final OnGotInstallApps onGotApps) {
		RequestResult getAllAppsRequestResult = new RequestResult() {
			@Override
			public void onSuccess(Object obj) {
				GroupAppsResult result = (GroupAppsResult) obj;
				List<App> allApps = result.getData().getResObjs();
				// getInstalledApps filters allApps in place and returns that same list, so the
				// cache written next holds only the kept apps, and findAppByAppId searches that
				// list.
				List<App> installedApps = getInstalledApps(allApps);
				AppManager.cacheAlldApps(allApps);
				if (onGotApps != null) {
					onGotApps.onGot(installedApps);
				}
			}

			private List<App> getInstalledApps(List<App> allApps) {
				List<App> notInstallApps = new ArrayList<App>();
				boolean useDefault = useDefault();
				for (App app : allApps) {
					// With the flag set, each default app is added to the show list and kept, even
					// a native app that is not installed; other native apps are dropped when their
					// package is missing, while module and web apps are kept.
					if (useDefault && app.getIsDef() == App.DEFAULT_YES) {
						AppManager.setDefaultUsed();
						AppManager.addShowApp(app);
					} else {
						if (app.getSourceType() == App.SOURCE_TYPE_APP
								&& !AppUtil.isInstalled(app.getPackageName())) {
							notInstallApps.add(app);
						}
					}
				}
				allApps.removeAll(notInstallApps);
				return allApps;
			}

			@Override
			public void onFailure(CharSequence errorMsg) {
				super.onFailure(errorMsg);
			}

			@Override
			public void OnErrorResult(CharSequence errorMsg) {
				super.OnErrorResult(errorMsg);
			}
		};
		GetAllApps getAllApps = new GetAllApps();
		HttpProtocolService.sendProtocol(PrefName.getServerUrl()
				+ "/helper/appMgr/getAppFeatureCodes", getAllApps, "GET",
				ProtocolType.GROUPAPPS, getAllAppsRequestResult);
	}

	/**
	 * 是否使用服务器默认配置
	 */
	private static boolean useDefault() {
		// A missing key reads as true, so a fresh install or a reset by deletCachedAppDate lets
		// server defaults apply.
		return MyApplication
				.getPref()
				.getBoolean("useServerDefaultCustomView", true);
	}

	/**
	 * 设置使用服务器默认应用
	 */
	private static void setDefaultUsed() {
		// commit writes synchronously, so the next read sees false.
		MyApplication.getPref().edit()
				.putBoolean("useServerDefaultCustomView", false)
				.commit();
	}

	/**
	 * 获取已排序的应用 (目前日历在此返回列表中判断)
	 */
	public static List<App> getSortApps() {
		List<App> showApps = AppManager.getShowApps();
		// Only the first CLD entry is removed; the loop breaks right after removing it instead of
		// continuing over the changed list.
		for (App a : showApps) {
			if ("CLD".equals(a.getUid())) {
				showApps.remove(a);
				break;
			}
		}
		return showApps;
	}

	/**
	 * 获取首页显示的应用
	 */
	public static List<App> getShowApps() {
		List<App> apps = new ArrayList<App>();
		SharedPreferences prefs = MyApplication.getContext()
				.getSharedPreferences("smartofficepreferences",
						Context.MODE_PRIVATE);
		String indexJson = prefs.getString("showApps", null);
		Util.print("get index json:" + indexJson);
		if (!StringUtil.isBlank(indexJson)) {
			try {
				ObjectMapper mapper = new ObjectMapper();
				// On any parse or mapping error the trace is printed and the fresh empty list is
				// returned, because readValue threw before the assignment.
				apps = mapper.readValue(indexJson,
						new TypeReference<List<App>>() {
						});
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return apps;
	}

	/**
	 * 添加排序，重复应用不添加
	 */
	public static void addShowApp(App app) {
		if (app != null) {
			List<App> apps = AppManager.getShowApps();
			boolean exists = false;
			for (App a : apps) {
				// Duplicates are matched by uid, so the passed app's uid must be non-null.
				if (app.getUid().equals(a.getUid())) {
					exists = true;
					break;
				}
			}
			if (!exists) {
				// Snapshots and comments are cleared on the passed object itself, so they are not
				// written into the stored JSON; the caller's instance changes too.
				decreaseApp(app);
				apps.add(app);
				AppManager.saveShowApps(apps);
			}
		}
	}

	private static void decreaseApp(App app) {
		app.setSnapShots(null);
		app.setComments(null);
	}

	public static void saveShowApps(List<App> apps) {
		// mapperJsonList yields null for a null list or a write failure, and that null is what
		// gets stored.
		String appsJson = mapperJsonList(apps);
		SharedPreferences prefs = MyApplication.getContext()
				.getSharedPreferences("smartofficepreferences",
						Context.MODE_PRIVATE);
		Util.print("save index json:" + appsJson);
		prefs.edit().putString("showApps", appsJson).commit();
	}

	/**
	 * 删除应用
	 */
	public static void reomveApp(App app) {
		if (app != null) {
			List<App> apps = AppManager.getShowApps();
			for (App a : apps) {
				// Only the first entry with a matching uid is removed; the list is saved even when
				// nothing matched.
				if (app.getUid().equals(a.getUid())) {
					apps.remove(a);
					break;
				}
			}
			AppManager.saveShowApps(apps);
		}
	}

	public static void swapApp(App from, App to) {
		if (from != null && to != null) {
			int fromIndex = 0;
			int toIndex = 0;
			List<App> apps = AppManager.getShowApps();
			// Moves from to the index held by to. Example: [A, B, C], swapApp(C, A): fromIndex 2,
			// toIndex 0; removing gives [A, B], inserting gives [C, A, B]. A uid that is not found
			// leaves its index at 0, and toIndex is taken before the removal.
			for (int i = 0; i < apps.size(); i++) {
				App a = apps.get(i);
				if (from.getUid().equals(a.getUid())) {
					fromIndex = i;
				}
				if (to.getUid().equals(a.getUid())) {
					toIndex = i;
				}
			}
			apps.remove(fromIndex);
			apps.add(toIndex, from);
			AppManager.saveShowApps(apps);
		}
	}

	private static String mapperJsonList(List<?> list) {
		String s = null;
		if (list != null) {
			ObjectMapper mapper = new ObjectMapper();
			StringWriter sw = new StringWriter();
			try {
				mapper.writeValue(sw, list);
				s = sw.toString();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return s;
	}

	public static boolean isShow(App app, List<App> showingApps) {
		boolean found = false;
		if (app != null) {
			// showingApps must be non-null; a null app gives false without reading the list.
			for (App showapp : showingApps) {
				if (app.getUid().equals(showapp.getUid())) {
					found = true;
					break;
				}
			}
		}
		return found;
	}

	/**
	 * 检查是否存在某个应用
	 */
	public static boolean isShow(App app) {
		if (app == null) {
			return false;
		} else {
			List<App> showApps = getShowApps();
			return isShow(app, showApps);
		}
	}

	/**
	 * 是否没有已排序的应用
	 */
	public static boolean isSortEmpty() {
		List<App> sortApps = AppManager.getSortApps();
		// Counts entries after CLD is excluded, so a stored list holding only CLD counts as empty.
		return sortApps.size() == 0;
	}

	/**
	 * 是否显示日历
	 */
	public static boolean showCalendar() {
		// Unlike getSortApps, this looks for CLD in the full stored list.
		List<App> showApps = AppManager.getShowApps();
		for (App a : showApps) {
			if ("CLD".equals(a.getUid())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断当前应用中是否开通智真人模块
	 */
	public static boolean isCaasActive() {
		// Searches the cached raw server lists, not the show list, so a CAS entry counts even if
		// it is unauthorised or not shown.
		List<App> baseApps = getCachedBaseApps();
		for (App app : baseApps) {
			if ("CAS".equals(app.getUid())) {
				return true;
			}
		}
		List<App> integeratorApps = getCachedIntegeraterApps();
		for (App app : integeratorApps) {
			if ("CAS".equals(app.getUid())) {
				return true;
			}
		}
		return false;
	}

	private static void cacheAlldApps(List<App> apps) {
		String appsJson = mapperJsonList(apps);
		SharedPreferences prefs = MyApplication.getContext()
				.getSharedPreferences("smartofficepreferences",
						Context.MODE_PRIVATE);
		Util.print("cache Installed json:" + appsJson);
		prefs.edit().putString("allApps", appsJson).commit();
	}

	/**
	 * 缓存的所有应用
	 */
	private static List<App> getCachedAllApps() {
		List<App> apps = new ArrayList<App>();
		SharedPreferences prefs = MyApplication.getContext()
				.getSharedPreferences("smartofficepreferences",
						Context.MODE_PRIVATE);
		String indexJson = prefs.getString("allApps", null);
		Util.print("get cache Installed json:" + indexJson);
		if (!StringUtil.isBlank(indexJson)) {
			try {
				ObjectMapper mapper = new ObjectMapper();
				apps = mapper.readValue(indexJson,
						new TypeReference<List<App>>() {
						});
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return apps;
	}

	private static void cacheBasedApps(List<App> apps) {
		String appsJson = mapperJsonList(apps);
		SharedPreferences prefs = MyApplication.getContext()
				.getSharedPreferences("smartofficepreferences",
						Context.MODE_PRIVATE);
		Util.print("cache base json:" + appsJson);
		prefs.edit().putString("baseApps", appsJson).commit();
	}

	/**
	 * 缓存的基础版可用应用（排除添加和默认）
	 * 
	 * @return 基础版可用应用
	 */
	public static List<App> getCachedBaseAppsWithoutShowing() {
		// Besides filtering, this call can push default apps into the show list and clear the
		// defaults flag.
		return removeDefaultAndShowingApps(getCachedBaseApps());
	}

	/**
	 * 缓存的基础版应用
	 * 
	 * @return 基础版应用
	 */
	private static List<App> getCachedBaseApps() {
		List<App> apps = new ArrayList<App>();
		SharedPreferences prefs = MyApplication.getContext()
				.getSharedPreferences("smartofficepreferences",
						Context.MODE_PRIVATE);
		String indexJson = prefs.getString("baseApps", null);
		Util.print("get base Installed json:" + indexJson);
		if (!StringUtil.isBlank(indexJson)) {
			try {
				ObjectMapper mapper = new ObjectMapper();
				apps = mapper.readValue(indexJson,
						new TypeReference<List<App>>() {
						});
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return apps;
	}

	private static void cacheIntegeraterApps(List<App> apps) {
		String appsJson = mapperJsonList(apps);
		SharedPreferences prefs = MyApplication.getContext()
				.getSharedPreferences("smartofficepreferences",
						Context.MODE_PRIVATE);
		Util.print("cache integerater json:" + appsJson);
		prefs.edit().putString("integerateApps", appsJson).commit();
	}

	/**
	 * 缓存的附加版可用应用（排除添加和默认）
	 */
	public static List<App> getCachedIntegeraterAppsWithoutShowing() {
		return removeDefaultAndShowingApps(getCachedIntegeraterApps());
	}

	/**
	 * 缓存的附加版应用
	 * 
	 * @return 附加版应用
	 */
	private static List<App> getCachedIntegeraterApps() {
		List<App> apps = new ArrayList<App>();
		SharedPreferences prefs = MyApplication.getContext()
				.getSharedPreferences("smartofficepreferences",
						Context.MODE_PRIVATE);
		String indexJson = prefs.getString("integerateApps", null);
		Util.print("get integerater Installed json:" + indexJson);
		if (!StringUtil.isBlank(indexJson)) {
			try {
				ObjectMapper mapper = new ObjectMapper();
				apps = mapper.readValue(indexJson,
						new TypeReference<List<App>>() {
						});
			} catch (JsonParseException e) {
				e.printStackTrace();
			} catch (JsonMappingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return apps;
	}

	/**
	 * 删除应用缓存
	 */
	public static void deletCachedAppDate() {
		SharedPreferences prefs = MyApplication.getContext()
				.getSharedPreferences("smartofficepreferences",
						Context.MODE_PRIVATE);
		// Only the allApps cache and the defaults flag are reset; the base, integrated and show
		// lists stay as they are.
		prefs.edit().putString("allApps", null).commit();
		prefs.edit()
				.putBoolean("useServerDefaultCustomView", true)
				.commit();
	}

	/**
	 * 启动应用
	 */
	public static void startApp(Context context, App app) {
		if (app != null) {
			// Launch depends on source type: native apps by package, modules through the activity
			// class mapped from the uid, web apps by URL; other types and unmapped modules do
			// nothing, and a missing package only prints a trace.
			if (app.getSourceType() == App.SOURCE_TYPE_APP) {
				try {
					AppUtil.startApp(app.getPackageName());
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			} else if (app.getSourceType() == App.SOURCE_TYPE_MOUDLE) {
				CustomModuleType type = CustomModuleType.getFrom(app.getUid());
				if (type != null) {
					Class<?> cls = type.getCls();
					if (cls != null) {
						Intent intent = new Intent(context, cls);
						context.startActivity(intent);
					}
				}
			} else if (app.getSourceType() == App.SOURCE_TYPE_WEB_APP) {
				WebAppActivity.start(context, app.getInstallUrl(),
						app.getName());
			}
		}
	}

	/**
	 * 卸载应用后从首页显示的应用中移除
	 */
	public static void removePackageByUninstall(String packageName) {
		if (packageName != null) {
			List<App> showApps = getShowApps();
			// Stops after the first entry with this package, so at most one removal and one
			// broadcast happen per call, and none when nothing matches.
			for (App app : showApps) {
				if (packageName.equals(app.getPackageName())) {
					AppManager.reomveApp(app);
					MyApplication.getContext().sendBroadcast(
							new Intent("action.installed.app.changed"));
					break;
				}
			}
		}
	}

	public static boolean isInstall(App app) {
		if (app.getSourceType() == App.SOURCE_TYPE_MOUDLE || app.getSourceType() == App.SOURCE_TYPE_WEB_APP) {
			return true;
		} else {
			return AppUtil.isInstalled(app.getPackageName());
		}
	}

	public static App findAppByAppId(String appId) {
		if(appId != null) {
			// Searches only the allApps cache written by getInstalledAppsByServer, which holds its
			// filtered list; the first uid match wins.
			List<App> allApps = getCachedAllApps();
			for(App app : allApps) {
				if(appId.equals(app.getUid())) {
					return app;
				}
			}
		}
		return null;
	}

}
