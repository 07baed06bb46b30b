package com.zallevan.officehelper.testsupport;

import android.content.Context;
import android.content.SharedPreferences;

import com.zallevan.officehelper.cache.ServerConfigCache;
import com.zallevan.officehelper.stubserver.OfficeServer;
import com.zallevan.officehelper.stubserver.Store;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts stubs/server on a free port for one test and points the app's server preference at it.
 * signIn() leaves the app signed in as a seed user, with the preferences that LoginActivity and
 * the service address list would have stored, so a test can start from any screen.
 */
public class OfficeServerRule extends ExternalResource {

	private OfficeServer server;

	@Override
	protected void before() throws Throwable {
		server = OfficeServer.start(0);
		prefs().edit().putString("serverURL", server.getBaseUrl()).commit();
		// The service address list is kept in a static field; Robolectric keeps statics from one
		// test to the next, so a new server's addresses are read again from the preferences.
		ReflectionHelpers.setStaticField(ServerConfigCache.class, "mConfigList", null);
		// Outside services that the code calls by name (Baidu's coordinate conversion) reach the
		// stand-in in stubs/server instead; requests to 127.0.0.1 go direct.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	@Override
	protected void after() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop();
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
