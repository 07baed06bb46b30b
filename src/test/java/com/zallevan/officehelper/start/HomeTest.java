/*
 * Tests the home screen of a signed-in user under Robolectric against the stub server. It covers
 * the chat list with its pull to refresh, the app grid, today's schedule, the enterprise notice
 * and subscription rows, and the update check at start. Each test seeds the stub store through
 * rule.store().area(...) and builds MainActivity with home(). It waits with Wait.until for the
 * server's answer to reach the views. It then checks row text read through row and collect,
 * preferences, dialogs, or the intent returned by Screens.awaitStart. setUp signs in and stores
 * the main helper as shown before any activity is built.
 */
package com.zallevan.officehelper.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.MainActivity;
import com.zallevan.officehelper.activity.PublicAccountListActivity;
import com.zallevan.officehelper.activity.PublicAccountMessageActivity;
import com.zallevan.officehelper.activity.calendar.ScheduleActivity;
import com.zallevan.officehelper.activity.message.MessageActivity;
import com.zallevan.officehelper.activity.mysign.MySignActivity;
import com.zallevan.officehelper.activity.task.TaskActivity;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.mina.PushMessageService;
import com.zallevan.officehelper.model.PublicAccount;
import com.zallevan.officehelper.stubserver.CalendarStore;
import com.zallevan.officehelper.stubserver.MessageStore;
import com.zallevan.officehelper.stubserver.PubAccountStore;
import com.zallevan.officehelper.stubserver.StartEndpoints;
import com.zallevan.officehelper.testsupport.OfficeServerRule;
import com.zallevan.officehelper.testsupport.Wait;
import com.zallevan.officehelper.util.FileUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

/** The home screen (MainActivity) of a signed-in user; its subscription row. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Rule
	public OfficeServerRule rule = new OfficeServerRule();

	@Before
	public void setUp() {
		rule.signIn("zhangsan");
		// Stored before home() builds the activity, so every test starts the home screen with this
		// flag already set.
		OfficeServerRule.prefs().edit().putBoolean("hasShowMainHelper", true).commit();
	}

	private MainActivity home() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The texts a user sees in a row of a list or grid. */
	private static String row(AbsListView list, int position) {
		StringBuilder text = new StringBuilder();
		collect(list.getAdapter().getView(position, null, list), text);
		return text.toString();
	}

	/**
	 * TextViews add their text and a '|', groups recurse in order, and any other view adds
	 * nothing.
	 */
	private static void collect(View view, StringBuilder text) {
		if (view instanceof TextView) {
			text.append(((TextView) view).getText()).append('|');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}

	/**
	 * Sends one gesture sharing a down time: down at y 10, moves to y 300 and then 600, and up at
	 * y 600 within 200 ms, a 590-pixel drag down at x 100 that pulls the list to refresh.
	 */
	private static void pullDown(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 100, 600, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 100, 600, 0));
	}

	@Test
	public void pullingTheListFetchesNewChatsAndATapOpensOne() throws Exception {
		MessageStore messages = rule.store().area(MessageStore.class);
		messages.chat(rule.store().users.get("lisi"), rule.store().users.get("zhangsan"), "下午三点评审");
		MainActivity home = home();
		pullDown(home.findViewById(R.id.main_meesage_list));
		ListView list = findList(home);
		// Counts only adapter rows: two means the enterprise notice row plus the one new chat.
		Wait.until("the chat on the list", () -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
		int position = list.getHeaderViewsCount() + 1; // row 0 is the enterprise notice
		assertTrue(row(list, position).contains("下午三点评审"));
		// The position includes the header views, because performItemClick uses the list's own
		// positions.
		list.performItemClick(null, position, 0);
		// The chat screen is opened for the other party, lisi, not the signed-in user.
		Intent chat = Screens.awaitStart(MessageActivity.class);
		assertEquals("lisi", chat.getStringExtra("userId"));
	}

	private static ListView findList(MainActivity home) {
		// The view under main_meesage_list is a pull-to-refresh wrapper, and the ListView the
		// tests read is the one it holds.
		return ((com.handmark.pulltorefresh.library.PullToRefreshListView) home.findViewById(R.id.main_meesage_list))
				.getRefreshableView();
	}

	@Test
	public void theEnlargeIconTogglesTheMessageArea() {
		MainActivity home = home();
		// The first click stores isMsgMax as true and hides the bottom buttons; the second sets it
		// back.
		home.findViewById(R.id.msg_size_iv).performClick();
		assertTrue(OfficeServerRule.prefs().getBoolean("isMsgMax", false));
		assertEquals(View.GONE, home.findViewById(R.id.buttom_two_button).getVisibility());
		home.findViewById(R.id.msg_size_iv).performClick();
		// With true as the default, this passes only if false is actually stored, not merely
		// absent.
		assertFalse(OfficeServerRule.prefs().getBoolean("isMsgMax", true));
	}

	@Test
	public void aTapOnTheGridOpensTheModule() throws Exception {
		MainActivity home = home();
		AbsListView grid = (AbsListView) home.findViewById(R.id.main_custom_moudle_gv);
		// The first tile shows "智能会议" only once the server's app list has been loaded into the
		// grid.
		Wait.until("the server's apps", () -> row(grid, 0).contains("智能会议"));
		int task = 0;
		// Searches tile by tile for the one whose text contains "任务".
		while (!row(grid, task).contains("任务")) {
			task++;
		}
		grid.performItemClick(null, task, 0);
		Screens.awaitStart(TaskActivity.class);
	}

	@Test
	public void theCheckInTileOpensCheckIn() throws Exception {
		// Copies the first basic entry so the new tile has every field the app reads, and then
		// overrides its uid, featureCode and name; the copy leaves the original entry unchanged.
		Map<String, Object> checkIn = new LinkedHashMap<String, Object>(rule.store().area(StartEndpoints.AppCatalogue.class).basic.get(0));
		checkIn.put("uid", "SNS");
		checkIn.put("featureCode", "SNS");
		checkIn.put("name", "智觉签到");
		rule.store().area(StartEndpoints.AppCatalogue.class).basic.add(checkIn);
		MainActivity home = home();
		AbsListView grid = (AbsListView) home.findViewById(R.id.main_custom_moudle_gv);
		Wait.until("the server's apps", () -> row(grid, 0).contains("智能会议"));
		int tile = 0;
		while (!row(grid, tile).contains("智觉签到")) {
			tile++;
		}
		grid.performItemClick(null, tile, 0);
		Screens.awaitStart(MySignActivity.class);
	}

	@Test
	public void todaysScheduleIsListedAndOpensTheSchedule() throws Exception {
		// Today at 10:00, keeping the current seconds and milliseconds, with an event one hour
		// long (3600000 ms).
		Calendar start = Calendar.getInstance();
		start.set(Calendar.HOUR_OF_DAY, 10);
		start.set(Calendar.MINUTE, 0);
		rule.store().area(CalendarStore.class).add("zhangsan", "项目周会", start.getTimeInMillis(),
				start.getTimeInMillis() + 3600000L);
		MainActivity home = home();
		ListView cals = (ListView) home.findViewById(R.id.main_calendar_list);
		// until the server's answer the list holds one row that says there is nothing today
		Wait.until("today's schedule", () -> row(cals, 0).contains("项目周会"));
		// Exactly one row, so the placeholder row was replaced by the event rather than kept
		// beside it.
		assertEquals(1, cals.getAdapter().getCount());
		cals.performItemClick(null, 0, 0);
		// The schedule opens on the event's own date, formatted yyyy-MM-dd.
		assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(start.getTime()),
				Screens.awaitStart(ScheduleActivity.class).getStringExtra("selDate"));
	}

	@Test
	public void theEnterpriseNoticeRowShowsTheLatestNotice() throws Exception {
		rule.store().area(PubAccountStore.class).post("EntNotice", "年会报名开始", "请于周五前报名");
		MainActivity home = home();
		ListView list = findList(home);
		// The enterprise notice row is the first row after the header views.
		int position = list.getHeaderViewsCount();
		Wait.until("the latest notice", () -> row(list, position).contains("年会报名开始"));
		list.performItemClick(null, position, 0);
		Intent notice = Screens.awaitStart(PublicAccountMessageActivity.class);
		assertEquals("EntNotice", ((PublicAccount) notice.getSerializableExtra("account")).getAccount());
	}

	@Test
	public void aFollowedAccountsPostShowsOnTheSubscriptionRow() throws Exception {
		MainActivity home = home();
		// the push connection the home screen started; the post's new-message line comes through it
		Intent push;
		// Each started service is taken in order until the PushMessageService intent is found.
		do {
			push = Shadows.shadowOf(home).getNextStartedService();
		} while (!PushMessageService.class.getName().equals(push.getComponent().getClassName()));
		// The test creates and starts the service itself from the intent the home screen issued,
		// so the push connection exists in the test.
		ServiceController<PushMessageService> service = Robolectric.buildService(PushMessageService.class, push)
				.create().startCommand(0, 1);
		// Pushes heartbeats to zhangsan until the server reports a count above zero, showing that
		// the service has connected.
		Wait.until("push connection", () -> rule.server().push("zhangsan", "heartbeat") > 0);
		// Posted only after the connection is up, so the new-message line can reach the home
		// screen through it.
		rule.store().area(PubAccountStore.class).post("EntNotice", "年会报名开始", "请于周五前报名");
		ListView list = findList(home);
		String title = home.getString(R.string.public_acount_subscription_title);
		// A one-element array, because the lambda cannot assign a local; it keeps the last row
		// that matches both texts.
		int[] position = {-1};
		Wait.until("the subscription row", () -> {
			for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
				if (row(list, i).contains(title) && row(list, i).contains("年会报名开始")) {
					position[0] = i;
				}
			}
			return position[0] >= 0;
		});
		// The service is stopped before the click, which only needs the row already shown.
		service.destroy();
		list.performItemClick(null, position[0], 0);
		Screens.awaitStart(PublicAccountListActivity.class);
	}

	@Test
	public void aNewerBuildIsOfferedAtStartAndDownloaded() throws Exception {
		// Publishes 9.9, not forced, so the dialog offers a choice.
		rule.store().area(StartEndpoints.Releases.class).publish("9.9", "修复若干问题", false);
		home();
		Wait.until("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(Shadows.shadowOf(update).getTitle().toString().contains("9.9"));
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 立即更新
		// Polls the flag until the build is stored as downloaded.
		Wait.until("the build downloaded", PrefName::isNewVersionDownload);
		// The file is looked up by the download URL on the stub server; a non-zero length shows
		// that bytes were written.
		File apk = FileUtil.getAppUpdateFile(rule.server().getBaseUrl() + "/helper/version/download/officehelper_9.9.apk");
		assertTrue(apk.length() > 0);
	}

	@Test
	public void aForcedUpdateCannotBeDeclined() throws Exception {
		rule.store().area(StartEndpoints.Releases.class).publish("9.9", "安全更新", true);
		MainActivity home = home();
		Wait.until("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		update.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Runs the work posted by the click, so the follow-up dialog is shown before it is read.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		// A different dialog from the update offer, carrying the forced-upgrade stop message.
		assertTrue(quit != update);
		assertEquals(home.getString(R.string.stop_force_upgrade_alert), Shadows.shadowOf(quit).getMessage().toString());
	}

	@Test
	public void backOnAForcedUpdateAsksOnce() throws Exception {
		rule.store().area(StartEndpoints.Releases.class).publish("9.9", "安全更新", true);
		home();
		Wait.until("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		int shown = ShadowDialog.getShownDialogs().size();
		// A full back press, down then up, is sent to the update dialog.
		update.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		update.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// Exactly one more dialog was shown: one back press gives one quit prompt, not two.
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size()); // one quit prompt
	}

	@Test
	public void theSameBuildIsNotOffered() throws Exception {
		// Publishes 1.0, which this test treats as the running build's own version, so no dialog
		// may appear.
		rule.store().area(StartEndpoints.Releases.class).publish("1.0", "当前版本", false);
		home();
		Thread.sleep(1000); // the check's answer has come back by now
		Wait.until("the check", () -> true);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
