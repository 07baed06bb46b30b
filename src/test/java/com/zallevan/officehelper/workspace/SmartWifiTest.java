/*
 * Runs the corporate Wi-Fi screens against the stub server over a faked Wi-Fi connection. Before
 * each test the seed user is signed in, the portal server preference is pointed at the stub
 * server, and the shadow WifiManager is given an enabled connection with the test SSID and the
 * address 10.20.5.20. Tests either drive the screens and then read WorkspaceEndpoints.State in the
 * store, or call the portal endpoints directly through call with the kept token. The beacon test
 * runs IBeaconService and afterwards ends its scan threads so that none reach later tests.
 */
package com.zallevan.officehelper.workspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.ListView;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.smartwifi.SmartWiFiActivity;
import com.zallevan.officehelper.activity.smartwifi.WiFiGetAccountActivity;
import com.zallevan.officehelper.activity.smartwifi.WiFiHistoryActivity;
import com.zallevan.officehelper.activity.smartwifi.WiFiUseNetworkActivity;
import com.zallevan.officehelper.cache.IBeaconDevicesCache;
import com.zallevan.officehelper.ibeacon.IBeaconControl;
import com.zallevan.officehelper.ibeacon.IBeaconScanStandIn;
import com.zallevan.officehelper.ibeacon.IBeaconService;
import com.zallevan.officehelper.stubserver.WorkspaceEndpoints;
import com.zallevan.officehelper.testsupport.OfficeServerRule;
import com.zallevan.officehelper.testsupport.Wait;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.InputStream;
import java.net.URL;

/** The corporate Wi-Fi portal (login, usage, logout), a guest account, Wi-Fi history, the beacon scan. */
@RunWith(RobolectricTestRunner.class)
public class SmartWifiTest {

	/**
	 * The same name goes into the wifiname preference and into the faked connection's SSID.
	 */
	private static final String SSID = "Office_WiFi";

	/**
	 * Gives each test its own stub server and a reset app state.
	 */
	@Rule
	public OfficeServerRule rule = new OfficeServerRule();

	/**
	 * The seed user's token from signIn; call appends it to every direct request.
	 */
	private String token;

	@Before
	public void onOfficeWifi() throws Exception {
		// signIn writes the user's preferences first, so the portal settings below are added on
		// top of them.
		token = rule.signIn("zhangsan");
		// the portal's server is a setting: here it is stubs/server
		OfficeServerRule.prefs().edit().putBoolean("smartWifiUseLocal", true)
				.putString("smartWifiServerIp", rule.server().getBaseUrl()).putString("wifiname", SSID).commit();
		// Under Robolectric this is a shadowed manager, whose connection info the test sets by
		// hand.
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		Shadows.shadowOf(info).setSSID(SSID);
		// The portal tests expect this address as the device's IP, and the store keys portal
		// sessions by it.
		Shadows.shadowOf(info).setInetAddress(java.net.InetAddress.getByAddress(new byte[] {10, 20, 5, 20}));
		Shadows.shadowOf(wifi).setConnectionInfo(info);
	}

	@Test
	public void portalLoginUsageAndLogout() throws Exception {
		// Built without an intent, so the module screen starts with no extras.
		SmartWiFiActivity module = Robolectric.buildActivity(SmartWiFiActivity.class).setup().get();
		module.findViewById(R.id.wifi_use_network).performClick();
		// Robolectric only records the started intent, so the next screen is built from it by
		// hand.
		Intent next = Shadows.shadowOf(module).getNextStartedActivity();
		assertEquals(WiFiUseNetworkActivity.class.getName(), next.getComponent().getClassName());

		WiFiUseNetworkActivity use = Robolectric.buildActivity(WiFiUseNetworkActivity.class, next).setup().get();
		TextView userType = use.findViewById(R.id.wifi_use_network_user_type_value);
		// The user type fills in only once the screen has signed in to the portal and read the
		// answer.
		Wait.until("signed in to the portal", () -> "员工".equals(userType.getText().toString()));
		assertEquals("10.20.5.20", ((TextView) use.findViewById(R.id.wifi_use_network_ip_value)).getText().toString());
		// The store keeps the live portal session under the device's IP.
		assertEquals("zhangsan", state().portal.get("10.20.5.20").userId);

		use.findViewById(R.id.wifi_use_network_logoff).performClick();
		// The logout both ends the session and records it in the history, so the wait covers both.
		Wait.until("signed out", () -> state().portal.isEmpty() && state().portalHistory.size() == 1);
		// the screen tells so once its check after the logout (5 s later) has found the device offline
		Wait.until("signed out shown", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& use.getString(R.string.wifi_use_nework_alert).equals(
						String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
	}

	@Test
	public void portalLoginWithReservedCharactersInPassword() throws Exception {
		// & and # mark parameters and fragments in a URL query; the store and the saved preference
		// both take the new password, so the screen's login uses it and succeeds only if it
		// reaches the server whole.
		rule.store().users.get("zhangsan").password = "Zs&2026#pass";
		OfficeServerRule.prefs().edit().putString("userpasswd", "Zs&2026#pass").commit();
		// No intent: the screen signs in to the portal on its own as soon as it starts.
		WiFiUseNetworkActivity use = Robolectric.buildActivity(WiFiUseNetworkActivity.class).setup().get();
		TextView userType = use.findViewById(R.id.wifi_use_network_user_type_value);
		Wait.until("signed in to the portal", () -> "员工".equals(userType.getText().toString()));
	}

	@Test
	public void guestAccount() throws Exception {
		WiFiGetAccountActivity account = Robolectric.buildActivity(WiFiGetAccountActivity.class).setup().get();
		TextView user = account.findViewById(R.id.wifi_account_user_value);
		// The user name appears once the request has answered; it is also the key into the store's
		// guest accounts.
		Wait.until("guest account shown", () -> user.getText().length() > 0);
		WorkspaceEndpoints.GuestAccount guest = state().guests.get(user.getText().toString());
		assertEquals("zhangsan", guest.forUser);
		// The shown password is compared with the one the store issued for that account.
		assertEquals(guest.password, ((TextView) account.findViewById(R.id.wifi_account_passwd_value)).getText().toString());

		com.zallevan.officehelper.widget.ToolBar.right_btn.performClick(); // "more": share by SMS
		// The first item of the list the more button opens is the SMS share, which starts an SMS
		// intent.
		Shadows.shadowOf((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		Intent sms = Shadows.shadowOf(account).getNextStartedActivity();
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		// The message body carries the guest password.
		assertTrue(sms.getStringExtra("sms_body").contains(guest.password));
	}

	@Test
	public void wifiHistory() throws Exception {
		// Three direct requests make one finished session: the online check, the login, then going
		// offline.
		call("/isOnline?userId=zhangsan&userIp=10.20.5.20");
		call("/authenticationLogin?userId=zhangsan&password=Zs2026pass");
		call("/offline?userIp=10.20.5.20");
		WiFiHistoryActivity history = Robolectric.buildActivity(WiFiHistoryActivity.class).setup().get();
		ListView list = history.findViewById(R.id.wifi_histroy_list_view);
		// The adapter is set only after the history arrives, hence the null check before the
		// count.
		Wait.until("one session listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
	}

	@Test
	public void portalRefusesWrongPassword() throws Exception {
		call("/isOnline?userId=zhangsan&userIp=10.20.5.20");
		// A refused login answers with text starting result=1, and the next check reports
		// status=0, so no session was opened.
		assertTrue(call("/authenticationLogin?userId=zhangsan&password=wrong").startsWith("result=1"));
		assertEquals("status=0", call("/isOnline?userId=zhangsan&userIp=10.20.5.20"));
	}

	@Test
	public void beaconScanPromptsAttendance() throws Exception {
		// the beacon list the app reads at login, and the seed's clock-out beacon that the scan sees
		IBeaconDevicesCache.getInstance().updateConfigs(null);
		// updateConfigs loads the beacon list in the background; getCachedDevices stays null until
		// it arrives.
		Wait.until("beacon list", () -> IBeaconDevicesCache.getCachedDevices() != null);
		// One beacon entry for the scan to report, written to the preferences that the scan reads.
		RuntimeEnvironment.getApplication().getSharedPreferences(IBeaconScanStandIn.PREF_NAME, Context.MODE_PRIVATE).edit()
				.putString(IBeaconScanStandIn.KEY_BEACONS, "FDA50693-A4E2-4FB1-AFCF-C6EB07647825,10003,2,-50,-59").commit();
		// The service is only created, which starts its scan rounds.
		org.robolectric.android.controller.ServiceController<IBeaconService> service = Robolectric.buildService(IBeaconService.class).create();
		try {
			Thread.sleep(10000); // the service waits 10 s before each scan round
			// Any found-beacon broadcast counts; the loop returns on the first one, which must be
			// of the clock-out type.
			Wait.until("attendance prompt", () -> {
				for (Intent sent : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
					if (IBeaconControl.ACTION_FOUND_SIGN_IBEACON.equals(sent.getAction())) {
						return sent.getIntExtra(IBeaconControl.EXT_SIGN_IBEACON_TYPE, -1) == IBeaconControl.SIGN_IBEACON_TYPE_OUT;
					}
				}
				return false;
			});
		} finally {
			// In finally, so that a timed-out wait also ends the service and its threads.
			service.destroy();
			endScanRounds();
		}
	}

	/**
	 * The service's scan rounds go on after it is destroyed (each round starts the next thread) and
	 * would scan on in later tests: they end here, as with the app's process.
	 */
	private static void endScanRounds() throws InterruptedException {
		// Each pass rescans every thread, because an interrupted round may already have started
		// the next thread; the loop ends only after a pass finds no thread of that name.
		boolean running = true;
		while (running) {
			running = false;
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if ("scanLBEThread".equals(thread.getName())) {
					running = true;
					// Interrupting ends a waiting round; join waits up to 1 s for it before the
					// next thread is checked.
					thread.interrupt();
					thread.join(1000);
				}
			}
		}
	}

	private WorkspaceEndpoints.State state() {
		// The stub server's Wi-Fi and workspace state: portal sessions, history and guest
		// accounts.
		return rule.store().area(WorkspaceEndpoints.State.class);
	}

	private String call(String path) throws Exception {
		// The path must already hold a query, since the token is appended with &; the \A delimiter
		// makes next() return the whole body at once.
		try (InputStream in = new URL(rule.server().getBaseUrl() + path + "&token=" + token).openStream()) {
			return new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}
}
