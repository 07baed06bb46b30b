/*
 * Exercises the attendance screens and the server's attendance rules. Most tests sign in and load
 * the service addresses, then fix the device's location through system properties, drive a screen,
 * and check the records the server stores. Some tests post records straight to the server over
 * HTTP (doPoint, call) to set up state, or to check rules the screens never reach. Expected late
 * and early marks are worked out from each record's stored time in the JVM's zone, so the
 * assertions hold whatever hour the tests run. The @After method clears the location properties so
 * that no later test inherits the fixed position.
 */
package com.zallevan.officehelper.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.mysign.BribeActivity;
import com.zallevan.officehelper.activity.mysign.CameraStandInActivity;
import com.zallevan.officehelper.activity.mysign.DetailScheduleActivityKaoQinNew;
import com.zallevan.officehelper.activity.mysign.MainActivitySign;
import com.zallevan.officehelper.activity.mysign.MySignActivity;
import com.zallevan.officehelper.activity.mysign.SelectLocationActivity;
import com.zallevan.officehelper.activity.mysign.SignNoticeService;
import com.zallevan.officehelper.activity.mysign.TeamKaoActivitySignNew;
import com.zallevan.officehelper.activity.mysign.TeamSignDetailActivityNew;
import com.zallevan.officehelper.activity.mysign.ToolsBar;
import com.zallevan.officehelper.activity.mysign.adapter.MySignCommenSelectAdapter;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.ibeacon.IBeaconClass;
import com.zallevan.officehelper.ibeacon.IBeaconControl;
import com.zallevan.officehelper.cache.IBeaconDevicesCache;
import com.zallevan.officehelper.cache.ServerConfigCache;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.stubserver.AttendanceEndpoints;
import com.zallevan.officehelper.testsupport.OfficeServerRule;
import com.zallevan.officehelper.testsupport.Wait;
import com.zallevan.officehelper.widget.ToolBar;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Clocking in, a field check-in with remark, photo and CC, my records and calendar, a
 * manager's team records, a CC'd user's comment, the daily reminders, the beacon-zone
 * prompt; the late and early marks and the checks they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {

	/**
	 * Supplies the server, the sign-in and the stored attendance records.
	 */
	@Rule
	public OfficeServerRule rule = new OfficeServerRule();

	/**
	 * Clears the five properties that atPeoplesSquare sets; clearing an unset property does
	 * nothing, so this also runs safely after tests that never set them.
	 */
	@After
	public void nowhere() {
		for (String key : new String[] {"latitude", "longitude", "address", "street", "pois"}) {
			System.clearProperty("baidu.location." + key);
		}
	}

	@Test
	public void clockInAtNearbyPlace() throws Exception {
		signIn("zhangsan");
		atPeoplesSquare();
		MySignActivity sign = Robolectric.buildActivity(MySignActivity.class).setup().get();
		Button clockIn = sign.findViewById(R.id.button_on_duty);
		// Three rows means the street plus the two nearby places; the button is enabled only once
		// the location is known.
		Wait.until("places found", () -> clockIn.isEnabled() && placesShown(sign) == 3);
		clockIn.performClick();
		// A successful clock-in finishes this screen and opens the calendar screen checked below.
		Wait.until("clocked in", sign::isFinishing);

		assertEquals(DetailScheduleActivityKaoQinNew.class.getName(),
				Shadows.shadowOf(sign).getNextStartedActivity().getComponent().getClassName());
		AttendanceEndpoints.Record record = records().get(0);
		// Type 1 is a clock-in; the other tests post type 2 for clock-out and type 0 for a field
		// check-in.
		assertEquals(1, record.type);
		// Without a chosen place, the clock-in records the street as its address, and the latitude
		// as the string "31.23".
		assertEquals("人民大道", record.address);
		assertEquals("31.23", record.lat);
		// The status depends on the hour of the run, so it is compared against the same 09:00 rule
		// rather than a fixed value.
		assertEquals(expectedClockInStatus(record), record.status);
	}

	@Test
	public void clockInAtATypedPlaceLeftEmptyOpensTheCheckInForm() throws Exception {
		signIn("zhangsan");
		atPeoplesSquare();
		MySignActivity sign = Robolectric.buildActivity(MySignActivity.class).setup().get();
		Button clockIn = sign.findViewById(R.id.button_on_duty);
		Wait.until("places found", () -> clockIn.isEnabled() && placesShown(sign) == 3);
		// the row for typing a place, left empty
		sign.findViewById(R.id.et).performClick();
		clockIn.performClick();

		Intent open = Shadows.shadowOf(sign).getNextStartedActivity();
		assertEquals(BribeActivity.class.getName(), open.getComponent().getClassName());
		// Instead of posting, the clock-in opens the check-in form with type 1, which is a
		// clock-in.
		assertEquals(1, open.getIntExtra("type", -1));
	}

	@Test
	public void placePickerOpensAtTheFixAndListsNearbyPlaces() throws Exception {
		signIn("zhangsan");
		atPeoplesSquare();
		MainActivitySign sign = Robolectric.buildActivity(MainActivitySign.class).setup().get();
		Intent[] open = new Intent[1];
		// The converted fix arrives asynchronously, so the row is clicked again until an intent
		// carries a latitude other than the default 0; earlier intents are consumed and dropped.
		Wait.until("converted fix", () -> {
			sign.findViewById(R.id.location_tv).performClick();
			open[0] = Shadows.shadowOf(sign).getNextStartedActivity();
			return open[0] != null && open[0].getDoubleExtra("lat", 0) != 0;
		});
		// The coordinates must arrive unchanged, so a 1e-9 tolerance is enough.
		assertEquals(31.23, open[0].getDoubleExtra("lat", 0), 1e-9);
		assertEquals(121.47, open[0].getDoubleExtra("lng", 0), 1e-9);

		SelectLocationActivity picker = Robolectric.buildActivity(SelectLocationActivity.class, open[0]).setup().get();
		ListView places = picker.findViewById(R.id.near_by_location);
		// Footer rows are left out of the count; two places remain, in the order the location
		// properties list them.
		Wait.until("places nearby", () -> places.getAdapter().getCount() - places.getFooterViewsCount() == 2);
		// Position 1 is the second nearby place, since this list has no header row.
		places.performItemClick(null, 1, 1);
		// The toolbar's right button confirms the choice, and the picked name comes back in the
		// result intent.
		ToolBar.right_text_btn.performClick();
		assertEquals("人民公园", Shadows.shadowOf(picker).getResultIntent().getStringExtra("name"));
	}

	@Test
	public void offlineCcPhotoFromCacheIsGreyed() throws Exception {
		signIn("zhangsan");
		// A bare Activity is enough here, as it serves only as the adapter's context.
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayList<Contacts> offline = contacts("wangwu");
		offline.get(0).setPhotoUrl("/photo/offline-wangwu.jpg");
		// The bitmap is cached under the server URL plus the photo path, the key the adapter looks
		// up, so the photo is found without a download.
		MyApplication.getImgMemCache().addBitmapToCache(PrefName.getServerUrl() + offline.get(0).getPhotoUrl(),
				Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		View row = new MySignCommenSelectAdapter(page, offline, null).getView(0, null, new ListView(page));
		// The photo must be drawn at exactly half opacity, hence the zero tolerance.
		assertEquals(0.5f, ((ImageView) row.findViewById(R.id.contact_list_personal_photo_iv)).getAlpha(), 0f);
	}

	@Test
	public void fieldCheckInWithRemarkPhotoAndCc() throws Exception {
		signIn("zhangsan");
		atPeoplesSquare();
		MySignActivity sign = Robolectric.buildActivity(MySignActivity.class).setup().get();
		Button field = sign.findViewById(R.id.button_get_ready);
		Wait.until("places found", () -> field.isEnabled() && placesShown(sign) == 3);
		field.performClick();
		Intent open = Shadows.shadowOf(sign).getNextStartedActivity();
		// The field check-in button opens the same form as the clock-in, but with type 0.
		assertEquals(0, open.getIntExtra("type", -1));

		BribeActivity bribe = Robolectric.buildActivity(BribeActivity.class, open).setup().get();
		bribe.findViewById(R.id.add_chao_iv).performClick();
		Intent picker = Shadows.shadowOf(bribe).getNextStartedActivity();
		// The contact picker's result is handed back by hand, with the chosen contacts in
		// selectContactsList.
		Shadows.shadowOf(bribe).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra("selectContactsList", contacts("wangwu")));
		((EditText) bribe.findViewById(R.id.user_sign_in_message_et)).setText("拜访客户");
		takePhoto(bribe);
		bribe.findViewById(R.id.submit_bt).performClick();
		Wait.until("sent", bribe::isFinishing);

		assertEquals(bribe.getString(R.string.check_point_successful_toast), ShadowToast.getTextOfLatestToast());
		AttendanceEndpoints.Record record = records().get(0);
		assertEquals(0, record.type);
		assertEquals("拜访客户", record.remark);
		assertEquals("人民大道", record.address);
		// The CC list holds the picked contacts' ids, and the photo arrives as one stored file.
		assertEquals(list("wangwu"), record.cc);
		assertEquals(1, record.files.size());
	}

	@Test
	public void myRecordsAndCalendar() throws Exception {
		// A clock-in posted over HTTP beforehand gives the screen a record for today.
		doPoint(signIn("zhangsan"), 1, "");
		atPeoplesSquare();
		MySignActivity sign = Robolectric.buildActivity(MySignActivity.class).setup().get();
		// clocked in today: the clock-in bar gives way to the clock-out one
		Wait.until("today's record", () -> sign.findViewById(R.id.on_duty_layout).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, sign.findViewById(R.id.record_message_send).getVisibility());

		ToolsBar.right_calendar_btn.performClick();
		Intent open = Shadows.shadowOf(sign).getNextStartedActivity();
		DetailScheduleActivityKaoQinNew calendar = Robolectric.buildActivity(DetailScheduleActivityKaoQinNew.class, open)
				.setup().get();
		ListView days = calendar.findViewById(R.id.kao_record_lv);
		Wait.until("this month", () -> days.getAdapter().getCount() == 1);
		View row = days.getAdapter().getView(0, null, days);
		// The expected label follows the stored status: status_1 when the clock-in was late,
		// otherwise status_4.
		String expected = calendar.getString(expectedClockInStatus(records().get(0)) == AttendanceEndpoints.STATUS_LATE ? R.string.attendance_status_1
				: R.string.attendance_status_4);
		assertEquals(expected, ((TextView) row.findViewById(R.id.am_status)).getText().toString());
	}

	@Test
	public void lateAndEarlyMarksAndOneClockInADay() throws Exception {
		String token = signIn("zhangsan");
		// The first clock-in of the day succeeds with result "0".
		assertTrue(doPoint(token, 1, "").contains("\"result\":\"0\""));
		// A second clock-in on the same day is refused with a message and stores nothing.
		assertTrue(doPoint(token, 1, "").contains("今天已经打过上班卡"));
		doPoint(token, 2, "");
		// A clock-out whose address is overridden to empty is refused with the prompt to pick a
		// place or take a photo, so only two records remain.
		assertTrue(doPoint(token, 2, "", "address", "").contains("请选择打卡地点或拍照"));

		assertEquals(expectedClockInStatus(records().get(0)), records().get(0).status);
		// isBefore is strict, so a clock-out at 17:30 is early and one at exactly 18:00 is normal.
		assertEquals(at(records().get(1)).isBefore(LocalTime.of(18, 0)) ? AttendanceEndpoints.STATUS_EARLY
				: AttendanceEndpoints.STATUS_NORMAL, records().get(1).status);
		assertEquals(2, records().size());
	}

	@Test
	public void managerSeesTeamRecords() throws Exception {
		// A record for the first account is posted before signing in as the manager account, so
		// the team list has one member with one record.
		doPoint(signIn("zhangsan"), 1, "");
		signIn("lisi");
		MySignActivity sign = Robolectric.buildActivity(MySignActivity.class).setup().get();
		// The team button appears only once the manager's role has been loaded from the server.
		Wait.until("team button", () -> ToolsBar.right_team_btn.getVisibility() == View.VISIBLE);
		ToolsBar.right_team_btn.performClick();
		Intent open = Shadows.shadowOf(sign).getNextStartedActivity();

		TeamKaoActivitySignNew team = Robolectric.buildActivity(TeamKaoActivitySignNew.class, open).setup().get();
		PullToRefreshListView members = listOf(team, "team");
		Wait.until("team list", () -> rows(members) == 1);
		// Position 1 is the first member, because the pull header takes position 0.
		members.getRefreshableView().performItemClick(null, 1, 1);
		Intent detailIntent = Shadows.shadowOf(team).getNextStartedActivity();

		TeamSignDetailActivityNew detail = Robolectric.buildActivity(TeamSignDetailActivityNew.class, detailIntent)
				.setup().get();
		ListView records = detail.findViewById(R.id.detail_listview);
		Wait.until("member's records", () -> records.getAdapter().getCount() == 1);
		// The no-data view stays hidden when the member has records.
		assertEquals(View.GONE, detail.findViewById(R.id.no_data).getVisibility());
	}

	@Test
	public void colleagueWithoutTeamOrCopiesHasNoTeamButton() throws Exception {
		doPoint(signIn("zhangsan"), 1, "");
		String token = signIn("wangwu");
		Robolectric.buildActivity(MySignActivity.class).setup();
		// For an account with no team and no copied records, the team button stays hidden.
		Wait.until("role known", () -> ToolsBar.right_team_btn.getVisibility() == View.GONE);
		// The server also refuses a direct request for another user's records, so hiding the
		// button is not the only barrier.
		assertTrue(getDetail(token, "zhangsan").contains("无权查看该用户的考勤"));
	}

	@Test
	public void ccdColleagueComments() throws Exception {
		// A field check-in copied to the third account, which then signs in to comment on it.
		doPoint(signIn("zhangsan"), 0, "wangwu");
		signIn("wangwu");
		TeamKaoActivitySignNew team = Robolectric.buildActivity(TeamKaoActivitySignNew.class).setup().get();
		// Switches to the copied-records tab, whose fragment is found by the tag "chao".
		team.findViewById(R.id.chao_rb).performClick();
		PullToRefreshListView copies = listOf(team, "chao");
		Wait.until("copied records", () -> rows(copies) == 1);
		// The tab's counter shows the single copied record.
		assertEquals("1", ((TextView) team.findViewById(R.id.count_chao_tv)).getText().toString());
		copies.getRefreshableView().performItemClick(null, 1, 1);
		Intent open = Shadows.shadowOf(team).getNextStartedActivity();

		TeamSignDetailActivityNew detail = Robolectric.buildActivity(TeamSignDetailActivityNew.class, open).setup().get();
		ListView records = detail.findViewById(R.id.detail_listview);
		Wait.until("record", () -> records.getAdapter().getCount() == 1);
		View row = records.getAdapter().getView(0, null, records);
		Button comment = row.findViewById(R.id.detail_message_new);
		assertEquals(View.VISIBLE, comment.getVisibility());
		comment.performClick();
		Wait.until("message box", () -> detail.findViewById(R.id.msg_layout).getVisibility() == View.VISIBLE);
		((EditText) detail.findViewById(R.id.message_et)).setText("地点核实无误");
		detail.findViewById(R.id.message_send_btn).performClick();
		Wait.until("commented", () -> !records().get(0).comments.isEmpty());

		// The comment is stored keyed by the commenter's id.
		assertEquals("地点核实无误", records().get(0).comments.get("wangwu"));
		Wait.until("box closed", () -> detail.findViewById(R.id.msg_layout).getVisibility() == View.GONE);
		// A freshly rendered row must hide the comment button once this user has commented.
		assertEquals(View.GONE, records.getAdapter().getView(0, null, records)
				.findViewById(R.id.detail_message_new).getVisibility());
	}

	@Test
	public void dailyRemindersFollowServerTimes() throws Exception {
		signIn("zhangsan");
		// Starting the service schedules the reminder alarms from the default times, before any
		// server answer arrives.
		Robolectric.buildService(SignNoticeService.class).create().startCommand(0, 1);
		ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ALARM_SERVICE));
		assertEquals(list("08:55", "18:10"), alarmTimes(alarms));

		// an alarm goes off: the holidays and the server's reminder times are fetched
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("action.auto.sign.out.notify")
				.setPackage(RuntimeEnvironment.getApplication().getPackageName()));
		// The alarms are rescheduled to the server's times, which replace the defaults.
		Wait.until("server times", () -> list("08:50", "17:50").equals(alarmTimes(alarms)));
		// The fetched rest days are kept in preferences, so after the fetch the stored string is
		// not empty.
		assertTrue(OfficeServerRule.prefs().getString("pref_rest_days", "").length() > 0);
	}

	@Test
	public void beaconZonePromptsPrefilledClockIn() throws Exception {
		signIn("zhangsan");
		// the beacon list the app reads at login; the scan sees the seed's clock-in beacon
		IBeaconDevicesCache.getInstance().updateConfigs(null);
		Wait.until("beacon list", () -> IBeaconDevicesCache.getCachedDevices() != null);
		Activity shown = Robolectric.buildActivity(DetailScheduleActivityKaoQinNew.class).setup().get();
		IBeaconClass.IBeacon beacon = new IBeaconClass.IBeacon();
		beacon.proximityUuid = "FDA50693-A4E2-4FB1-AFCF-C6EB07647825";
		beacon.major = 10003;
		beacon.minor = 1;
		beacon.rssi = -50;
		beacon.txPower = -59;
		// The found beacon's uuid, major and minor are meant to match a clock-in beacon in the
		// seeded list, which is what triggers the prompt.
		IBeaconControl.foundDevices(beacon);
		// the prompt by what it says (a slow start may show another dialog too)
		String asks = shown.getString(R.string.auto_sign_in_alert_message, "3楼入口");
		AlertDialog[] prompt = new AlertDialog[1];
		// Every shown dialog is scanned, and the one whose message equals the formatted prompt
		// text is kept.
		Wait.until("prompt", () -> {
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				if (dialog instanceof AlertDialog && asks.equals(String.valueOf(Shadows.shadowOf((AlertDialog) dialog).getMessage()))) {
					prompt[0] = (AlertDialog) dialog;
				}
			}
			return prompt[0] != null;
		});
		// Accepting the prompt opens the check-in form as a clock-in (type 1).
		prompt[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Wait.until("clock-in form", () -> Shadows.shadowOf(shown).peekNextStartedActivity() != null);
		Intent open = Shadows.shadowOf(shown).getNextStartedActivity();
		assertEquals(1, open.getIntExtra("type", -1));

		BribeActivity bribe = Robolectric.buildActivity(BribeActivity.class, open).setup().get();
		// The form is prefilled with the beacon's place name, and submitting it stores that name
		// as the record's address.
		assertEquals("3楼入口", ((TextView) bribe.findViewById(R.id.user_sign_in_location_value_tv)).getText().toString());
		bribe.findViewById(R.id.submit_bt).performClick();
		Wait.until("clocked in", bribe::isFinishing);
		assertEquals("3楼入口", records().get(0).address);
		assertEquals(1, records().get(0).type);
	}

	// --- helpers ---

	/** Signs in and loads the service addresses as the app does after login (the attendance server's among them). */
	private String signIn(String user) throws Exception {
		// Besides signing in, loads the service addresses, because attendance requests go to the
		// sign server address from that config.
		String token = rule.signIn(user);
		ServerConfigCache.getInstance().updateConfigs(null);
		// Waits until the sign server address is the rule's own server, so that the attendance
		// screens reach it.
		Wait.until("service addresses", () -> rule.server().getBaseUrl().equals(ServerConfigCache.getSignServerUrl()));
		return token;
	}

	private List<AttendanceEndpoints.Record> records() {
		// The tests read index 0 as the first record posted in the test and index 1 as the second.
		return rule.store().area(AttendanceEndpoints.State.class).records();
	}

	/** The app's rule as the attendance server applies it: a clock-in after 09:00 is late. */
	private static int expectedClockInStatus(AttendanceEndpoints.Record record) {
		// isAfter is strict, so a clock-in at exactly 09:00 is normal and one at 09:01 is late.
		return at(record).isAfter(LocalTime.of(9, 0)) ? AttendanceEndpoints.STATUS_LATE : AttendanceEndpoints.STATUS_NORMAL;
	}

	private static LocalTime at(AttendanceEndpoints.Record record) {
		// The stored time is epoch milliseconds, turned into a local time of day in the JVM's
		// default zone.
		return java.time.Instant.ofEpochMilli(record.time).atZone(java.time.ZoneId.systemDefault()).toLocalTime();
	}

	/** The Baidu location stand-in puts the device at People's Square with two places nearby. */
	private static void atPeoplesSquare() {
		// These system properties set the location fix, the full address, the street and a
		// semicolon-separated list of nearby places.
		System.setProperty("baidu.location.latitude", "31.23");
		System.setProperty("baidu.location.longitude", "121.47");
		System.setProperty("baidu.location.address", "上海市黄浦区人民大道200号");
		System.setProperty("baidu.location.street", "人民大道");
		System.setProperty("baidu.location.pois", "来福士广场;人民公园");
	}

	/** The places listed: the street, then the places nearby. */
	private static int placesShown(MySignActivity sign) {
		// The list counts its rows without the header and footer rows.
		return rows((PullToRefreshListView) sign.findViewById(R.id.near_by_location));
	}

	private static PullToRefreshListView listOf(TeamKaoActivitySignNew team, String tag) {
		// Both tabs use the same list id, so the tag selects the fragment whose list is wanted.
		return (PullToRefreshListView) team.getFragmentManager().findFragmentByTag(tag).getView()
				.findViewById(R.id.message_all_sign_listview);
	}

	/** Rows of a pull-to-refresh list, without its header. */
	private static int rows(PullToRefreshListView list) {
		ListView view = list.getRefreshableView();
		// A missing adapter counts as 0 rows, so the waits keep polling instead of failing.
		return view.getAdapter() == null ? 0 : view.getAdapter().getCount() - view.getHeaderViewsCount()
				- view.getFooterViewsCount();
	}

	/** Takes a photo as the grid's "add" cell does, the camera stand-in handing back the picture. */
	private static void takePhoto(BribeActivity bribe) throws Exception {
		// Writes a 64 × 48 JPEG at quality 90 to serve as the camera's photo.
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "visit.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// commit stores the path synchronously, so the camera activity finds it as soon as it
		// starts.
		RuntimeEnvironment.getApplication().getSharedPreferences(CameraStandInActivity.PREF_NAME, Context.MODE_PRIVATE).edit()
				.putString(CameraStandInActivity.KEY_PHOTO, picture.getPath()).commit();
		((android.widget.GridView) bribe.findViewById(R.id.pic_gridview)).performItemClick(null, 0, 0);
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = Shadows.shadowOf(bribe).getNextStartedActivity();
		// The camera activity is built from a copy of the intent, so the intent later passed to
		// receiveResult is not altered.
		Robolectric.buildActivity(CameraStandInActivity.class, new Intent(camera)).setup();
		// The result intent is null, so the form has to pick up the photo from the location it
		// asked the camera to write to.
		Shadows.shadowOf(bribe).receiveResult(camera, Activity.RESULT_OK, null);
		File formats = new File(bribe.getCacheDir(), "formats");
		// The photo is ready only once the form has written a prepared file into the cache's
		// "formats" folder.
		Wait.until("photo prepared", () -> formats.list() != null && formats.list().length > 0);
	}

	/** The reminder alarms' times of day, in order. */
	private static List<String> alarmTimes(ShadowAlarmManager alarms) {
		List<String> times = new ArrayList<String>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			Calendar at = Calendar.getInstance();
			at.setTimeInMillis(alarm.getTriggerAtMs());
			// Each trigger is formatted as zero-padded HH:mm in the default zone, so 8:55 becomes
			// "08:55".
			times.add(String.format("%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
		}
		// Zero-padding makes string order match time order, so the sorted list can be compared
		// with a list in time order.
		java.util.Collections.sort(times);
		return times;
	}

	private static ArrayList<Contacts> contacts(String... ids) {
		ArrayList<Contacts> list = new ArrayList<Contacts>();
		for (String id : ids) {
			Contacts contacts = new Contacts();
			contacts.setId(id);
			// The id doubles as the display name, which is all the CC lists and the adapter need.
			contacts.setName(id);
			list.add(contacts);
		}
		return list;
	}

	private static List<String> list(String... items) {
		// Returns a mutable ArrayList, which compares equal to any list holding the same items in
		// the same order.
		return new ArrayList<String>(java.util.Arrays.asList(items));
	}

	/** A record as the app's doPoint sends it (a form here), with CC. */
	private String doPoint(String token, int type, String cc, String... more) throws Exception {
		// The defaults describe a clock-in or clock-out at the fixed place with no remark; cc is
		// sent as given, and may be empty.
		List<String> pairs = new ArrayList<String>(java.util.Arrays.asList("type", "" + type, "lat", "31.23",
				"lng", "121.47", "address", "人民大道", "remark", "", "ccto", cc));
		for (int i = 0; i < more.length; i += 2) {
			// Each extra key/value pair replaces the value that follows the key; with ("address",
			// ""), "address" is found at index 6 and index 7 is set to "".
			pairs.set(pairs.indexOf(more[i]) + 1, more[i + 1]);
		}
		// The reply is returned as raw text, and the tests look inside it for the result code or
		// the server's message.
		return call("POST", "/saa/smart/attendance/doPoint", token, pairs.toArray(new String[0]));
	}

	private String getDetail(String token, String account) throws Exception {
		return call("GET", "/saa/smart/attendance/getDetailAttendanceForUserByAppNew", token, "account", account,
				"flag", "0");
	}

	private String call(String method, String path, String token, String... pairs) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2) {
			// Only the values are URL-encoded, in UTF-8; the keys are written as given.
			form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
		}
		boolean get = "GET".equals(method);
		HttpURLConnection conn = (HttpURLConnection) new URL(rule.server().getBaseUrl() + path + "?token=" + token
				+ (get ? "&" + form : "")).openConnection();
		if (!get) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(form.toString().getBytes("UTF-8"));
			}
		}
		try (java.util.Scanner in = new java.util.Scanner(conn.getInputStream(), "UTF-8")) {
			// The \A delimiter reads the whole body as one token; an empty body returns "", and an
			// error status makes getInputStream throw.
			return in.useDelimiter("\\A").hasNext() ? in.next() : "";
		}
	}
}
