package com.zallevan.officehelper.testsupport;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.zallevan.officehelper.cache.ContactsCache;
import com.zallevan.officehelper.cache.IBeaconDevicesCache;
import com.zallevan.officehelper.cache.ServerConfigCache;
import com.zallevan.officehelper.calendar.CalenderDataUpdate;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.database.DataBase;
import com.zallevan.officehelper.message.MessageDataUpdate;
import com.zallevan.officehelper.message.MsgUrlCache;
import com.zallevan.officehelper.mina.MinaConnectionMgr;
import com.zallevan.officehelper.pubaccount.data.PubAccountDataService;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.server.impl.NewHttpProtocolService;
import com.zallevan.officehelper.server.impl.ProtocolService;
import com.zallevan.officehelper.stubserver.OfficeServer;
import com.zallevan.officehelper.stubserver.Store;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Starts stubs/server on a free port for one test and points the app's server preference at it.
 * signIn() leaves the app signed in as a seed user, with the preferences that LoginActivity and
 * the service address list would have stored, so a test can start from any screen.
 */
public class OfficeServerRule extends ExternalResource {

	private OfficeServer server;
	private ProxySelector previousProxySelector;

	@Override
	protected void before() throws Throwable {
		server = OfficeServer.start(0);
		prefs().edit().putString("serverURL", server.getBaseUrl()).commit();
		freshProcess();
		// Baidu's coordinate conversion, which the code calls by name, reaches the stand-in in
		// stubs/server instead; every other host goes direct.
		previousProxySelector = ProxySelector.getDefault();
		final Proxy stubs = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.getPort()));
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return Collections.singletonList("api.map.baidu.com".equals(uri.getHost()) ? stubs : Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		Microphone.hears(new byte[0]);
	}

	@Override
	protected void after() {
		ProxySelector.setDefault(previousProxySelector);
		server.stop();
		// Requests still queued or in flight now fail at once: let them end, so that their late
		// callbacks reach the main looper while it still belongs to this test (Robolectric clears
		// it after the test), not during the next test's start. A loaded machine needs longer
		// than any fixed pause.
		for (Class<?> requests : new Class<?>[] {HttpProtocolService.class, NewHttpProtocolService.class, ProtocolService.class}) {
			awaitIdle(ReflectionHelpers.getStaticField(requests, "mExecutorService"));
		}
		// The test's windows end with it, as when its screens close: Robolectric drops them without
		// detaching their views, and a later update to an old screen (from a thread the test left
		// behind) would lay it out again, even during the next test's start, where that fails.
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (View window : new ArrayList<View>(ReflectionHelpers.<List<View>>getField(windows, "mViews"))) {
			windows.removeView(window, true);
		}
	}

	private static void awaitIdle(ThreadPoolExecutor requests) {
		long end = System.currentTimeMillis() + 20000;
		int idle = 0;
		// idle twice in a row: a worker takes a task from the queue just before it counts as active
		while (idle < 2 && System.currentTimeMillis() < end) {
			idle = requests.getActiveCount() == 0 && requests.getQueue().isEmpty() ? idle + 1 : 0;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	/**
	 * Each test is a fresh start of the app, as after its process ended: Robolectric gives it a
	 * new Application and preferences but keeps static fields from one test to the next, so the
	 * app's singletons, caches and its open database are dropped here, and the database deleted.
	 */
	private static void freshProcess() {
		SQLiteDatabase db = ReflectionHelpers.getStaticField(DataBase.class, "db");
		if (db != null) {
			db.close();
		}
		Object[][] singletons = {
				{DataBase.class, "db"},
				{ServerConfigCache.class, "mServerUrlCache"},
				{ServerConfigCache.class, "mConfigList"},
				{IBeaconDevicesCache.class, "mIBeaconDevicesCache"},
				{IBeaconDevicesCache.class, "mDevicesList"},
				{ContactsCache.class, "mContactsCache"},
				{ContactDataUpdate.class, "mContactsListCache"},
				{MessageDataUpdate.class, "mUpdate"},
				{MsgUrlCache.class, "mSoftCache"},
				{PubAccountDataService.class, "mPubAccountDataService"},
				{CalenderDataUpdate.class, "update"}};
		for (Object[] singleton : singletons) {
			ReflectionHelpers.setStaticField((Class<?>) singleton[0], (String) singleton[1], null);
		}
		// ContactDataUpdate's holder keeps its first instance (with the first test's Context, and
		// that test's watchers) in a final field: give it the state of a new instance instead.
		ContactDataUpdate contacts = ContactDataUpdate.getInstance();
		ContactDataUpdate fresh = ReflectionHelpers.callConstructor(ContactDataUpdate.class,
				ReflectionHelpers.ClassParameter.from(Context.class, RuntimeEnvironment.getApplication()));
		for (Field field : ContactDataUpdate.class.getDeclaredFields()) {
			if (!Modifier.isStatic(field.getModifiers())) {
				ReflectionHelpers.setField(contacts, field.getName(), ReflectionHelpers.getField(fresh, field.getName()));
			}
		}
		RuntimeEnvironment.getApplication().deleteDatabase(DataBase.DATABASE_NAME);
		// The push connection (an enum singleton) keeps its first preferences and connection.
		MinaConnectionMgr mina = MinaConnectionMgr.INSTANCE;
		if (ReflectionHelpers.getField(mina, "executorService") != null) {
			mina.disconnect();
		}
		for (String field : new String[] {"executorService", "scheduledExecutorService", "session", "connector"}) {
			ReflectionHelpers.setField(mina, field, null);
		}
		ReflectionHelpers.setField(mina, "sharedPreferences", prefs());
	}

	public OfficeServer server() {
		return server;
	}

	public Store store() {
		return server.store();
	}

	public static SharedPreferences prefs() {
		// PrefName.MY_PREF, the file MyApplication.getPref() reads
		return RuntimeEnvironment.getApplication().getSharedPreferences("smartofficepreferences", Context.MODE_PRIVATE);
	}

	/** Signs the seed user in as LoginActivity does and returns the token. */
	public String signIn(String userId) {
		Store.User user = store().users.get(userId);
		String token = store().signIn(user);
		StringBuilder services = new StringBuilder("[");
		for (String sid : new String[] {"STO", "SPC", "SOC", "SWH", "AM_SERVER_ADDR", "PA_SERVER_ADDR",
				"CAAS_SERVER_ADDR", "MEETING_SERVER_ADDR", "WS_SERVER_ADDR"}) {
			services.append(services.length() > 1 ? "," : "").append("{\"sid\":\"").append(sid)
					.append("\",\"state\":1,\"value\":\"").append(server.getBaseUrl()).append("\"}");
		}
		services.append(']');
		prefs().edit()
				.putString("fullUserid", user.id)
				.putBoolean("remmberloginstatus", true)
				.putString("lastdomain", store().domain)
				.putString("currenttoken", token)
				.putString("userid", user.id)
				.putString("userpasswd", user.password)
				.putString("username", user.name)
				.putString("usermoblie", user.mobile)
				.putString("useripphone", user.ipPhone)
				.putString("useremail", user.email)
				.putString("userjob", user.job)
				.putBoolean("isGuestUser", user.domainType == 3)
				.putInt("calType", 3)
				.putString("calUser", "")
				.putString("minaServer", "127.0.0.1")
				.putInt("minaPort", server.getPushPort())
				.putString("default_password", store().defaultPassword)
				.putString("server.urls.cache", services.toString())
				.commit();
		return token;
	}
}
