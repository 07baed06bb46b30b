/*
 * Checks beacon sign-in end to end. The test seeds an in-progress meeting in room 101 with
 * zhangsan as a member, loads the beacon device table and writes a beacon record into the
 * preferences that IBeaconScanStandIn reads. It then builds the meeting query screen and runs scan
 * rounds. The first round must raise a sign-in prompt, and a second round right after must not
 * replace it. Confirming starts MeetingSignActivity, whose web view loads a signIn URL carrying
 * the meeting and room ids. The test fetches that URL itself and checks that the server recorded
 * zhangsan as signed in.
 */
package com.zallevan.officehelper.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.meeting.MeetingQueryActivity;
import com.zallevan.officehelper.activity.meeting.MeetingSignActivity;
import com.zallevan.officehelper.cache.IBeaconDevicesCache;
import com.zallevan.officehelper.ibeacon.IBeaconClass;
import com.zallevan.officehelper.ibeacon.IBeaconControl;
import com.zallevan.officehelper.ibeacon.IBeaconScanStandIn;
import com.zallevan.officehelper.stubserver.MeetingEndpoints;
import com.zallevan.officehelper.testsupport.OfficeServerRule;
import com.zallevan.officehelper.testsupport.Wait;
import com.zallevan.officehelper.webapp.BaseWebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;

/** Signing in to a meeting when the phone is near the room's beacon. */
@RunWith(RobolectricTestRunner.class)
public class MeetingSignInTest {

	@Rule
	public OfficeServerRule rule = new OfficeServerRule();

	/** One round of the Bluetooth scan, handled as IBeaconService's scan callback does. */
	private static void scan() {
		// The callback gets the device, RSSI and scan record, parses them with
		// IBeaconClass.fromScanData and passes the result to IBeaconControl.foundDevices.
		IBeaconScanStandIn.report(RuntimeEnvironment.getApplication(),
				(device, rssi, record) -> IBeaconControl.foundDevices(IBeaconClass.fromScanData(device, rssi, record)));
	}

	@Test
	public void nearTheRoomBeaconTheAttendeeSignsIn() throws Exception {
		rule.signIn("zhangsan");
		MeetingEndpoints.MeetingRec m = new MeetingEndpoints.MeetingRec();
		m.id = rule.store().nextId();
		m.title = "项目启动会";
		// Chained assignment: lisi is both creator and host.
		m.creator = m.host = "lisi";
		m.roomIds.add("101");
		// Starting five minutes ago with a one-hour span puts now inside the meeting, from 5
		// minutes after start to 55 minutes before the end.
		m.start = System.currentTimeMillis() - 5 * 60 * 1000;
		m.end = m.start + 3600 * 1000;
		m.members.add("lisi");
		m.members.add("zhangsan");
		rule.store().area(MeetingEndpoints.State.class).meetings.put(m.id, m);

		// 登录时读取的ibeacon设备表；蓝牙扫描到301会议室的ibeacon
		IBeaconDevicesCache.getInstance().updateConfigs(null);
		Wait.until("beacon list", () -> IBeaconDevicesCache.getCachedDevices() != null);
		// commit writes synchronously, so the record is stored before the screen is built and
		// scanning starts.
		RuntimeEnvironment.getApplication().getSharedPreferences(IBeaconScanStandIn.PREF_NAME, Context.MODE_PRIVATE)
				.edit().putString(IBeaconScanStandIn.KEY_BEACONS, "FDA50693-A4E2-4FB1-AFCF-C6EB07647825,10002,101,-50,-59").commit();
		MeetingQueryActivity screen = Robolectric.buildActivity(MeetingQueryActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MeetingQueryActivity.class)).setup().get();
		scan();
		// The prompt must be both created and showing, since a dismissed dialog could still be the
		// latest one.
		Wait.until("sign-in prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();

		// 一分钟内再次扫描到同一会议室，不再提示
		scan();
		Wait.until("idle", () -> true);
		// Same instance: the second scan built no new dialog.
		assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());

		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Wait.until("prompt closed", () -> !prompt.isShowing());
		// Confirming the prompt started MeetingSignActivity; it is built from that intent.
		Intent sign = MeetingBookingTest.started(screen, MeetingSignActivity.class);
		MeetingSignActivity page = Robolectric.buildActivity(MeetingSignActivity.class, sign).setup().get();
		BaseWebView web = (BaseWebView) page.findViewById(R.id.webview);
		String url = Shadows.shadowOf(web.getWebView()).getLastLoadedUrl();
		// The loaded URL must carry the sign-in path, this meeting's id and room 101, the room
		// seeded in roomIds.
		assertTrue(url.contains("/smart/sign/signIn?") && url.contains("id=" + m.id) && url.contains("rId=101"));

		// 签到页（网页）打开时服务器记下签到
		try (InputStream in = new URL(url).openStream()) {
			// The \A delimiter makes Scanner return the whole body as a single token.
			assertTrue(new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("签到成功"));
		}
		// Exactly one sign-in is recorded, and it is zhangsan's.
		assertEquals(1, m.signedIn.size());
		assertTrue(m.signedIn.contains("zhangsan"));
	}
}
