/*
 * Drives the app's background parts against the stub office server from OfficeServerRule, under
 * Robolectric. Most tests sign in as zhangsan, make something happen on the server side, then poll
 * with Wait.until until the effect shows. The trigger is a pushed line, a login from another
 * client, a registration or a queued chat. The effect is read from shadow notifications,
 * broadcasts, the device calendar, the local database or the server's store. Tests that need
 * pushes call connect() first, because lines are only delivered once the service's connection is
 * up. They destroy the service in finally, so no connection outlives its test.
 */
package com.zallevan.officehelper.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.widget.EditText;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.calendar.NewScheduleActivity;
import com.zallevan.officehelper.activity.mysign.SignNoticeService;
import com.zallevan.officehelper.base.exception.CrashHandler;
import com.zallevan.officehelper.calendar.DeviceCalendar;
import com.zallevan.officehelper.calendar.SystemCalendarManager;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.database.DataBase;
import com.zallevan.officehelper.ibeacon.IBeaconService;
import com.zallevan.officehelper.message.DataUpdateService;
import com.zallevan.officehelper.mina.PushMessageService;
import com.zallevan.officehelper.mina.ServiceManager;
import com.zallevan.officehelper.mina.cmd.impl.ContralMsgCommand;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.push.PushManage;
import com.zallevan.officehelper.receiver.BootReciever;
import com.zallevan.officehelper.regist.RegistTest;
import com.zallevan.officehelper.stubserver.BackgroundEndpoints;
import com.zallevan.officehelper.stubserver.CalendarStore;
import com.zallevan.officehelper.stubserver.MessageStore;
import com.zallevan.officehelper.stubserver.StartEndpoints;
import com.zallevan.officehelper.testsupport.OfficeServerRule;
import com.zallevan.officehelper.testsupport.Wait;
import com.zallevan.officehelper.widget.ToolBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;

/**
 * The push connection with its control lines (a sign-in on a PC or another phone, a
 * schedule made, a colleague registered) and notifications, the message poll and its alarm, vendor push tokens, the boot receiver, the crash report upload.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

	/**
	 * Supplies the stub server and its store; signIn must run before anything is pushed to
	 * zhangsan, since pushes are addressed by user id.
	 */
	@Rule
	public OfficeServerRule rule = new OfficeServerRule();

	/**
	 * One application context for every test and helper, used to reach the shadowed system
	 * services.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void pushConnectionCarriesNoticesAndKickOff() throws Exception {
		rule.signIn("zhangsan");
		// the app is in the background: notices come as notifications
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
				app.getPackageName(), android.os.Process.myPid(), null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		// setProcesses replaces the shadow's process list, so the app's own process is the only
		// one reported, at the cached importance set above.
		Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
		ServiceController<PushMessageService> service = connect();
		try {
			// A chat notice in the same JSON form that NewMessageNotify is given again further
			// down.
			rule.server().push("zhangsan", "{\"mc\":\"下午三点开会\",\"us\":2,\"sn\":\"李四\"}");
			Wait.until("new-message notification", () -> notification(1231009 /* NewMessageNotify */) != null);

			// A PC login makes the server send a control line over zhangsan's push connection;
			// this phone must stay signed in.
			signInElsewhere("pc");
			Wait.until("PC-login notice", () -> notification(123121139) != null);
			assertEquals("您的账号已在电脑上登录", notification(123121139).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

			// A control type the app has no notice for is rebroadcast with the raw line as an
			// extra. The loop below answers from the first broadcast with that action and does not
			// look at later ones.
			BackgroundEndpoints.pushControl(rule.server(), "zhangsan", "MEETING", Collections.singletonMap("id", 7));
			Wait.until("other control line broadcast", () -> {
				for (Intent sent : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
					if (ContralMsgCommand.ACTION_RECEIVE_CONTRAL_MSG.equals(sent.getAction())) {
						return sent.getStringExtra(ContralMsgCommand.EXT_CONTRAL_MSG).contains("MEETING");
					}
				}
				return false;
			});

			// A login from another phone must sign this one out, which the check below sees as a
			// cleared token; null and empty are both accepted.
			signInElsewhere("android");
			Wait.until("kick-off notice", () -> notification(123121140) != null);
			assertTrue(PrefName.getToken() == null || PrefName.getToken().isEmpty());
		} finally {
			// Destroying in finally stops the connection even when a wait times out.
			service.destroy();
		}
	}

	@Test
	public void pushedCalendarChangeReachesDeviceCalendar() throws Exception {
		// The device calendar is installed before sign-in and before the service starts, so the
		// fetched event has somewhere to land.
		DeviceCalendar.install();
		rule.signIn("zhangsan");
		ServiceController<PushMessageService> service = connect();
		try {
			NewScheduleActivity create = Robolectric.buildActivity(NewScheduleActivity.class,
					new Intent(app, NewScheduleActivity.class).putExtra(NewScheduleActivity.EXT_CALLER_CONTACTS,
							new ArrayList<Contacts>())).setup().get();
			((EditText) create.findViewById(R.id.schedule_new_name_value)).setText("项目评审");
			// Presses the save button on the toolbar the activity just set up.
			ToolBar.right_text_btn.performClick();
			Wait.until("schedule saved", create::isFinishing);
			// The title is matched to learn the server's id for the new entry. get() throws if the
			// save never reached the server.
			CalendarStore.Entry entry = rule.store().area(CalendarStore.class).entries.stream()
					.filter(cal -> "项目评审".equals(cal.reTitle)).findFirst().get();
			// The device event is looked up by that server id, so this only passes once the pushed
			// change was fetched and written under the same id.
			Wait.until("event fetched into the device calendar", () -> SystemCalendarManager.getCalendarByCustomId(entry.id) != null);
			assertEquals("项目评审", SystemCalendarManager.getCalendarByCustomId(entry.id).getTitle());
		} finally {
			service.destroy();
		}
	}

	@Test
	public void pushedContactsChangeRefetchesContacts() throws Exception {
		rule.signIn("zhangsan");
		// Precondition: lisi is not cached yet, so a later hit can only come from the refetch.
		assertNull(ContactDataUpdate.getInstance().getContacts("lisi"));
		// A one-element array lets the anonymous listener set a flag that the wait lambda reads.
		boolean[] refreshed = {false};
		// as the contacts screens listen
		ContactDataUpdate.getInstance().setOnContactUpdatePushed(new ContactDataUpdate.ContactsUpdatedPushed() {
			@Override
			public void updated() {
				refreshed[0] = true;
			}

			@Override
			public void photoUpdate(String userId, String url) {
			}
		});
		ServiceController<PushMessageService> service = connect();
		try {
			// a new colleague registers on the registration screens
			RegistTest.registerNewEnterprise(rule, "星河科技有限公司");
			Wait.until("contacts refreshed", () -> refreshed[0]);
			assertEquals("李四", ContactDataUpdate.getInstance().getContacts("lisi").getName());
			assertEquals("陈七", ContactDataUpdate.getInstance().getContacts(RegistTest.MOBILE).getName());
		} finally {
			service.destroy();
		}
	}

	@Test
	public void messagePollFetchesNewMessages() throws Exception {
		rule.signIn("zhangsan");
		// The chat is queued on the server before the poll service exists, so the first poll has
		// something to fetch.
		rule.store().area(MessageStore.class).chat(rule.store().users.get("lisi"), rule.store().users.get("zhangsan"), "明早九点出发");
		ServiceController<DataUpdateService> poll = Robolectric.buildService(DataUpdateService.class).create();
		// Creating the service schedules the alarm; its pending intent's saved intent is delivered
		// by hand, standing in for the alarm going off.
		ShadowAlarmManager.ScheduledAlarm alarm = Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		poll.withIntent(Shadows.shadowOf(alarm.operation).getSavedIntent()).startCommand(0, 1); // the alarm goes off
		try {
			// Exactly one row is required, so a message stored twice fails as well as one never
			// stored.
			Wait.until("new message stored", () -> DatabaseUtils.longForQuery(new DataBase(app).getReadableDatabase(),
					"select count(*) from message_content_table where content=?", new String[] {"明早九点出发"}) == 1);
		} finally {
			poll.destroy();
		}
	}

	@Test
	public void newMessageNoticeFollowsTheSetting() throws Exception {
		rule.signIn("zhangsan");
		// commit writes synchronously, so show() already reads the turned-off setting.
		OfficeServerRule.prefs().edit().putBoolean("msgNotify", false).commit();
		com.zallevan.officehelper.notification.NewMessageNotify notify = new com.zallevan.officehelper.notification.NewMessageNotify(app);
		notify.setMsgContent("{\"mc\":\"你好\",\"us\":1,\"sn\":\"李四\"}");
		notify.show();
		// Checked at once, without a wait, so a notification posted later on would go unnoticed.
		assertNull(notification(1231009));
	}

	@Test
	public void messagePollRepeatsEveryFiveMinutes() throws Exception {
		rule.signIn("zhangsan");
		Robolectric.buildService(DataUpdateService.class).create();
		ShadowAlarmManager.ScheduledAlarm alarm = Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// 5 × 60 × 1000 = 300000 ms between polls.
		assertEquals(5 * 60 * 1000L, alarm.getIntervalMs());
	}

	@Test
	public void vendorPushTokensReachServer() throws Exception {
		rule.signIn("zhangsan");
		// The manufacturer string selects which vendor's push is started.
		ShadowBuild.setManufacturer("Xiaomi");
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
				app.getPackageName() + ":process1", android.os.Process.myPid(), null);
		// The only process reported is named with the suffix ":process1".
		Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
		PushManage.initPushByPlatForm(app);
		// pushToken() gives an empty map until the server holds a token, so get returns null and
		// the check stays false until then.
		Wait.until("Xiaomi token saved", () -> "mipush".equals(pushToken().get("pushType")));

		ShadowBuild.setManufacturer("HUAWEI");
		PushManage.initPushByPlatForm(app);
		Wait.until("Huawei token saved", () -> "hmspush".equals(pushToken().get("pushType")));
		// A pushType alone is not enough; a non-empty device token must also have reached the
		// server.
		assertTrue(pushToken().get("devToken").length() > 0);
	}

	@Test
	public void bootStartsBackgroundServices() {
		// onReceive is called directly. Each nextService() call takes the next queued start, so
		// the three checks also fix the start order.
		new BootReciever().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(PushMessageService.class.getName(), nextService());
		assertEquals(SignNoticeService.class.getName(), nextService());
		assertEquals(IBeaconService.class.getName(), nextService());
	}

	@Test
	public void crashIsReported() throws Exception {
		rule.signIn("zhangsan");
		boolean[] handedOn = {false};
		// The previous handler is restored in finally so later tests keep the runner's own
		// handler.
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// Set before init, so the handler CrashHandler finds at init is this flag-setter, whose
		// run the last assertion checks.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = true); // the system's handler
		try {
			CrashHandler.getInstance().init(app);
			CrashHandler.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("测试崩溃"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
		BackgroundEndpoints.State state = rule.store().area(BackgroundEndpoints.State.class);
		// The report is uploaded asynchronously, so the test polls the server's store rather than
		// reading it right away.
		Wait.until("report received", () -> !state.exceptions.isEmpty());
		assertTrue(state.exceptions.get(0).get("expContent").contains("测试崩溃"));
		assertEquals("zhangsan", state.exceptions.get(0).get("userId"));
		assertTrue("the system's handler runs after the report", handedOn[0]);
	}

	/** Another client of zhangsan's account signs in ("android" another phone, "pc" the PC client). */
	private void signInElsewhere(String clientType) throws Exception {
		// the password as LoginActivity encodes it
		String password = Base64.getEncoder().encodeToString("Zs2026passPASSWORD_SALT_PLACEHOLDER".getBytes("UTF-8"));
		// Hits the server's login endpoint directly, as the other client would; only the status
		// code is checked here.
		HttpURLConnection http = (HttpURLConnection) new URL(rule.server().getBaseUrl() + "/helper/login/do?userId=zhangsan&clientType="
				+ clientType + "&password=" + URLEncoder.encode(password, "UTF-8")).openConnection();
		assertEquals(200, http.getResponseCode());
	}

	/** Starts the push service as the app does and waits until its connection is up. */
	private ServiceController<PushMessageService> connect() throws Exception {
		// The intent the app itself starts is taken from the shadow's queue, so the service gets
		// the same component and extras.
		new ServiceManager(app).startService();
		Intent start = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(PushMessageService.class.getName(), start.getComponent().getClassName());
		// Flags 0 and start id 1, as for a first start.
		ServiceController<PushMessageService> service = Robolectric.buildService(PushMessageService.class, start).create().startCommand(0, 1);
		// "heartbeat" is a line the app ignores: it shows when the connection is up
		Wait.until("push connection", () -> rule.server().push("zhangsan", "heartbeat") > 0);
		return service;
	}

	private Map<String, String> pushToken() {
		Map<String, String> token = rule.store().area(StartEndpoints.Devices.class).pushTokens.get("zhangsan");
		// An empty map instead of null keeps the wait lambdas free of null checks.
		return token == null ? Collections.<String, String>emptyMap() : token;
	}

	private String nextService() {
		// Takes the entry off the shadow's queue of started services, so repeated calls walk
		// through the starts in order.
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName();
	}

	private Notification notification(int id) {
		// Gives null when no notification with that id is currently posted, which the waits above
		// rely on.
		return Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}
}
