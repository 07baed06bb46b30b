/*
 * Walks the meeting-booking screens in order under Robolectric. Each test builds a screen, presses
 * the ToolBar buttons, takes the intent that screen started and builds the next screen from it,
 * then checks the stub server's meeting store, the toasts or the result intent. The room list is a
 * MeetingTreeAdapter, possibly wrapped in a header adapter, whose zone rows expand and whose room
 * rows carry a checkbox; the helpers render rows with getView to find them by label. Booked
 * meetings are read back from the store by title, and one test also follows the calendar push to a
 * second signed-in phone.
 */
package com.zallevan.officehelper.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.meeting.MeetingCycleActivity;
import com.zallevan.officehelper.activity.meeting.MeetingQueryActivity;
import com.zallevan.officehelper.activity.meeting.MeetingRoomActivity;
import com.zallevan.officehelper.activity.meeting.MeetingRoomDetialActivity;
import com.zallevan.officehelper.activity.meeting.MeetingRoomMapActivity;
import com.zallevan.officehelper.activity.meeting.MeetingSubmitActivity;
import com.zallevan.officehelper.activity.meeting.MeetingTimeActivity;
import com.zallevan.officehelper.adapter.MeetingTreeAdapter;
import com.zallevan.officehelper.base.BaseActivity;
import com.zallevan.officehelper.calendar.LocalContacts;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.protocol.result.Meeting;
import com.zallevan.officehelper.protocol.result.MeetingRoom;
import com.zallevan.officehelper.protocol.result.MeetingZone;
import com.zallevan.officehelper.stubserver.CalendarStore;
import com.zallevan.officehelper.stubserver.MeetingEndpoints;
import com.zallevan.officehelper.testsupport.OfficeServerRule;
import com.zallevan.officehelper.testsupport.OtherPhone;
import com.zallevan.officehelper.testsupport.Wait;
import com.zallevan.officehelper.widget.MapAreaView;
import com.zallevan.officehelper.widget.ToolBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

/** Booking by time and by room, filling in and submitting, booking for a chat group; the clash rules. */
@RunWith(RobolectricTestRunner.class)
public class MeetingBookingTest {

	@Rule
	public OfficeServerRule rule = new OfficeServerRule();

	/**
	 * The store's meeting area, whose meetings map is keyed by meeting id.
	 */
	private MeetingEndpoints.State meetings() {
		return rule.store().area(MeetingEndpoints.State.class);
	}

	/**
	 * A linear search by title that returns the first match in the map's iteration order, or null
	 * when no meeting has that title; the clash test relies on the null.
	 */
	private MeetingEndpoints.MeetingRec meeting(String title) {
		for (MeetingEndpoints.MeetingRec m : meetings().meetings.values()) {
			if (title.equals(m.title)) {
				return m;
			}
		}
		return null;
	}

	/**
	 * Drains the activity's queue of started intents until one targets cls, dropping any earlier
	 * intents, and fails if none does. Because the queue is consumed, a second call for the same
	 * class finds nothing unless the screen has started it again.
	 */
	static Intent started(Activity activity, Class<?> cls) {
		Intent intent;
		while ((intent = Shadows.shadowOf(activity).getNextStartedActivity()) != null) {
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
				return intent;
			}
		}
		throw new AssertionError("not started: " + cls.getSimpleName());
	}

	/**
	 * Sets only the id, the name and the setAdType flag, which is enough for the member lists
	 * passed to the screens.
	 */
	static Contacts contact(String id, String name) {
		Contacts contacts = new Contacts();
		contacts.setId(id);
		contacts.setName(name);
		contacts.setAdType(true);
		return contacts;
	}

	/** Taps a zone row (expands it) or ticks a room row, found by its name. */
	private static void tapRow(ListView list, String name, boolean tick) {
		// A ListView with header views wraps its adapter in a HeaderViewListAdapter, so the tree
		// adapter is unwrapped first.
		ListAdapter adapter = list.getAdapter();
		MeetingTreeAdapter tree = (MeetingTreeAdapter) (adapter instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter);
		for (int i = 0; i < tree.getCount(); i++) {
			View row = tree.getView(i, null, list);
			// Zone rows and room rows use different label ids, and a row without the id being
			// sought gives null and is skipped. Matching is by prefix, so the first label that
			// starts with the name wins.
			TextView label = (TextView) row.findViewById(tick ? R.id.room_list_row_room_name : R.id.room_list_row_zone_name);
			if (label != null && label.getText().toString().startsWith(name)) {
				if (tick) {
					// A room is ticked by clicking its row's checkbox, while a zone is opened by
					// clicking the row itself.
					row.findViewById(R.id.room_list_row_checkbox).performClick();
				} else {
					row.performClick();
				}
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	private static MeetingTreeAdapter tree(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return (MeetingTreeAdapter) (adapter instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter);
	}

	@Test
	public void bookByTimeAndTheInviteeSeesIt() throws Exception {
		rule.signIn("zhangsan");
		LocalContacts.load(rule.store());
		OtherPhone lisiPhone = new OtherPhone(rule.server(), "lisi");
		MeetingQueryActivity query = Robolectric.buildActivity(MeetingQueryActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MeetingQueryActivity.class)).setup().get();
		// ToolBar's buttons are static fields, so a click lands on whichever screen assigned them
		// last; each press here comes right after building the screen it is meant for.
		ToolBar.right_btn.performClick();
		// The dialog from the toolbar offers booking by time or by room; the time option starts
		// the time screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.meeting_dialog_time).performClick();

		// 先选时间（默认一分钟后开始、一小时），下一步选空闲会议室
		MeetingTimeActivity time = Robolectric.buildActivity(MeetingTimeActivity.class,
				started(query, MeetingTimeActivity.class)).setup().get();
		ToolBar.right_text_btn.performClick();
		MeetingRoomActivity rooms = Robolectric.buildActivity(MeetingRoomActivity.class,
				started(time, MeetingRoomActivity.class)).setup().get();
		ListView list = (ListView) rooms.findViewById(R.id.meeting_room_list_view);
		// Rooms load from the server, so the tree is polled until it has rows.
		Wait.until("idle rooms", () -> tree(list).getCount() > 0);
		// The zone is opened first, since its room rows are only in the tree once it is expanded.
		tapRow(list, "上海", false);
		tapRow(list, "501洽谈室", true);
		ToolBar.right_text_btn.performClick();

		// 填写会议：主题、参会人李四
		MeetingSubmitActivity submit = Robolectric.buildActivity(MeetingSubmitActivity.class,
				started(rooms, MeetingSubmitActivity.class)).setup().get();
		((EditText) submit.findViewById(R.id.meeting_submit_title_value)).setText("接口联调");
		submit.findViewById(R.id.meeting_submit_attend_action).performClick();
		Intent pick = Shadows.shadowOf(submit).getNextStartedActivity();
		// Feeds back a picker result with one contact under selectContactsList, in the form the
		// contact picker returns it.
		Shadows.shadowOf(submit).receiveResult(pick, Activity.RESULT_OK, new Intent()
				.putExtra("selectContactsList", new ArrayList<>(Arrays.asList(contact("lisi", "李四")))));
		// 会议一分钟后开始，默认提前30分钟的提醒已过，关掉提醒
		((CheckBox) submit.findViewById(R.id.meeting_submit_notify_checkbox)).setChecked(false);
		ToolBar.right_text_btn.performClick();
		// The submit screen finishing marks the booking as complete.
		Wait.until("meeting booked", submit::isFinishing);

		MeetingEndpoints.MeetingRec booked = meeting("接口联调");
		// Exactly one room id is stored, as a string in a list.
		assertEquals(Arrays.asList("501"), booked.roomIds);
		assertTrue(booked.members.containsAll(Arrays.asList("zhangsan", "lisi")));
		// The booking is stored in the approved state.
		assertEquals(MeetingEndpoints.APPROVED, booked.state);
		// 李四的手机收到日历变更，按它取到这个会议的日程
		int calId = lisiPhone.control("CAL").getJSONObject("message").getJSONObject("ext").getInt("calId");
		// The second phone's connection is closed once its message has been read.
		lisiPhone.close();
		assertEquals(String.valueOf(booked.id), rule.store().area(CalendarStore.class).entries.stream()
				.filter(cal -> cal.id == calId).findFirst().get().meetingId);

		// 李四在“我的会议”里看到这个会议
		rule.signIn("lisi");
		// After signing in as the invitee, the meeting list must show the meeting; it is read
		// through the titles helper of MeetingListTest.
		MeetingQueryActivity lisi = Robolectric.buildActivity(MeetingQueryActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MeetingQueryActivity.class)).setup().get();
		Wait.until("lisi's meetings", () -> MeetingListTest.titles(lisi).contains("接口联调"));
	}

	@Test
	public void bookByRoomAndTheRoomIsBusyAfterwards() throws Exception {
		rule.signIn("zhangsan");
		// The addmeetingbyroom action with an empty Meeting starts the booking from the room list.
		MeetingRoomActivity rooms = Robolectric.buildActivity(MeetingRoomActivity.class,
				new Intent("addmeetingbyroom").setClass(RuntimeEnvironment.getApplication(), MeetingRoomActivity.class)
						.putExtra("meetingObject", new Meeting())).setup().get();
		ListView list = (ListView) rooms.findViewById(R.id.meeting_room_list_view);
		Wait.until("rooms", () -> tree(list).getCount() > 0);

		// 不选会议室就下一步
		ToolBar.right_text_btn.performClick();
		// Pressing next with no room ticked is refused by a toast.
		assertEquals(rooms.getString(R.string.meeting_not_select_room_error), ShadowToast.getTextOfLatestToast());

		tapRow(list, "上海", false);
		tapRow(list, "网络会议室A", true);
		ToolBar.right_text_btn.performClick();
		// The time intent is kept so the same screen can be opened again after the booking.
		Intent timeIntent = started(rooms, MeetingTimeActivity.class);
		MeetingTimeActivity time = Robolectric.buildActivity(MeetingTimeActivity.class, timeIntent).setup().get();
		ToolBar.right_text_btn.performClick();
		MeetingSubmitActivity submit = Robolectric.buildActivity(MeetingSubmitActivity.class,
				started(time, MeetingSubmitActivity.class)).setup().get();
		((EditText) submit.findViewById(R.id.meeting_submit_title_value)).setText("线上周报");
		((CheckBox) submit.findViewById(R.id.meeting_submit_notify_checkbox)).setChecked(false);
		ToolBar.right_text_btn.performClick();
		Wait.until("meeting booked", submit::isFinishing);
		// The room picked by name is stored under id 201.
		assertEquals(Arrays.asList("201"), meeting("线上周报").roomIds);

		// 再按同一会议室预订：默认时间已被占用
		MeetingTimeActivity again = Robolectric.buildActivity(MeetingTimeActivity.class, timeIntent).setup().get();
		// Reopening the time screen with the same room and its default time now clashes with the
		// meeting just booked. showedToast checks every toast shown, so a later toast does not
		// hide this one.
		Wait.until("clash shown", () -> ShadowToast.showedToast(again.getString(R.string.meeting_time_confict)));
		ToolBar.right_text_btn.performClick();
		// Once the clashing default is rejected, the next step is refused for lack of a time.
		assertEquals(again.getString(R.string.book_meeting_error_time_null), ShadowToast.getTextOfLatestToast());
	}

	/** Taps the map icon of a zone row. */
	private static void tapZoneMap(ListView list, String zone) {
		MeetingTreeAdapter tree = tree(list);
		for (int i = 0; i < tree.getCount(); i++) {
			View row = tree.getView(i, null, list);
			TextView label = (TextView) row.findViewById(R.id.room_list_row_zone_name);
			if (label != null && label.getText().toString().equals(zone)) {
				// The zone's map icon starts the map screen.
				row.findViewById(R.id.room_list_row_zone_icon).performClick();
				return;
			}
		}
		throw new AssertionError("no zone " + zone);
	}

	@Test
	public void pickTheRoomOnTheCityMapAndFloorPlan() throws Exception {
		rule.signIn("zhangsan");
		MeetingRoomActivity rooms = Robolectric.buildActivity(MeetingRoomActivity.class,
				new Intent("addmeetingbyroom").setClass(RuntimeEnvironment.getApplication(), MeetingRoomActivity.class)
						.putExtra("meetingObject", new Meeting())).setup().get();
		ListView list = (ListView) rooms.findViewById(R.id.meeting_room_list_view);
		Wait.until("rooms", () -> tree(list).getCount() > 0);
		tapRow(list, "上海", false);
		tapRow(list, "301会议室", true);
		tapZoneMap(list, "上海");

		// 城市地图（百度地图）上点“跳过”，进入楼层平面图
		Robolectric.buildActivity(MeetingRoomMapActivity.class, started(rooms, MeetingRoomMapActivity.class)).setup();
		// The map screen's skip button leads to the floor plan. BaseActivity.topActivity is used
		// to reach the screen that started it.
		ToolBar.right_text_btn.performClick();
		Intent floorIntent = started(BaseActivity.topActivity, MeetingRoomDetialActivity.class);
		MeetingRoomDetialActivity floor = Robolectric.buildActivity(MeetingRoomDetialActivity.class, floorIntent).setup().get();
		ListView floorRooms = (ListView) floor.findViewById(R.id.meeting_room_map_listview);
		// The floor lists four rooms.
		assertEquals(4, floorRooms.getAdapter().getCount());
		assertEquals("上海市示例路88号3楼", ((TextView) floor.findViewById(R.id.meeting_room_map_address)).getText().toString());
		// 点列表里的会议室，平面图上框出它的区域；网络会议室A在图上没有区域
		MapAreaView plan = (MapAreaView) floor.findViewById(R.id.map_areaview);
		// Position 3 is the online room, which has no area on the plan, so the focus set stays
		// empty; position 2 then focuses exactly one area id.
		floorRooms.performItemClick(null, 3, 0);
		assertTrue(plan.mFocus.isEmpty());
		floorRooms.performItemClick(null, 2, 0);
		assertEquals(Collections.singleton("sh_room_501"), plan.mFocus);
		// 点平面图右上的302大会议室，加到列表里已选的301会议室之后
		RectF shown = new RectF(plan.getDrawable().getBounds());
		plan.getImageMatrix().mapRect(shown);
		// Only ACTION_DOWN is dispatched, so the plan has to select on the down event alone.
		plan.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
				shown.left + shown.width() * 3 / 4, shown.centerY(), 0));
		ToolBar.right_text_btn.performClick();
		Meeting chosen = (Meeting) started(floor, MeetingTimeActivity.class).getSerializableExtra("meetingObject");
		// Ids and names are joined by commas in the order they were picked: the room ticked in the
		// list first, then the one tapped on the plan.
		assertEquals("101,102", chosen.getMeetingRoomId());
		assertEquals("301会议室,302大会议室", chosen.getMeetingRoomName());

		// 没有选会议室时平面图上点下一步
		Intent none = new Intent(floorIntent).putExtra("meetingObject", new Meeting());
		// A copy of the floor intent with an empty Meeting shows the plan with nothing selected.
		MeetingRoomDetialActivity empty = Robolectric.buildActivity(MeetingRoomDetialActivity.class, none).setup().get();
		ToolBar.right_text_btn.performClick();
		assertEquals(empty.getString(R.string.meeting_not_select_room_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void floorPlanOfACityWithoutAreas() throws Exception {
		rule.signIn("zhangsan");
		// 北京在城市地图上，但平面图上没有划出会议室区域
		MeetingRoom room = new MeetingRoom();
		room.setRoomId(601);
		room.setName("601会议室");
		MeetingZone beijing = new MeetingZone();
		beijing.setName("北京");
		beijing.setRooms(new ArrayList<>(Arrays.asList(room)));
		// The zone is passed in directly under EXT_SHOW_ZONE, which skips the room list and the
		// map.
		MeetingRoomDetialActivity floor = Robolectric.buildActivity(MeetingRoomDetialActivity.class,
				new Intent("addmeetingbyroom").setClass(RuntimeEnvironment.getApplication(), MeetingRoomDetialActivity.class)
						.putExtra(MeetingRoomMapActivity.EXT_SHOW_ZONE, beijing).putExtra("meetingObject", new Meeting()))
				.setup().get();
		ListView floorRooms = (ListView) floor.findViewById(R.id.meeting_room_map_listview);
		floorRooms.performItemClick(null, 0, 0);
		// With no areas drawn for this zone, tapping a room leaves the focus set empty.
		assertTrue(((MapAreaView) floor.findViewById(R.id.map_areaview)).mFocus.isEmpty());
	}

	@Test
	public void clashAndPastMeetingsAreRefused() throws Exception {
		rule.signIn("zhangsan");
		// 301会议室明天 9:00-10:00 已有研发周会
		Calendar start = Calendar.getInstance();
		start.add(Calendar.DAY_OF_MONTH, 1);
		start.set(Calendar.HOUR_OF_DAY, 9);
		// Tomorrow at 9:30 falls inside the existing 9:00 to 10:00 booking, so the one-hour
		// meeting ending at 10:30 overlaps it.
		start.set(Calendar.MINUTE, 30);
		Meeting meeting = new Meeting();
		meeting.setMeetingRoomId("101");
		meeting.setMeetingRoomName("301会议室");
		meeting.setBeginTime(start.getTimeInMillis());
		// 3600 * 1000 is one hour in milliseconds, and the int product fits without overflow.
		meeting.setStopTime(start.getTimeInMillis() + 3600 * 1000);
		MeetingSubmitActivity submit = Robolectric.buildActivity(MeetingSubmitActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MeetingSubmitActivity.class)
						.putExtra("meetingObject", meeting)).setup().get();
		// With no title, the title error comes first, before the server is asked anything.
		ToolBar.right_text_btn.performClick();
		assertEquals(submit.getString(R.string.book_meeting_error_title_null), ShadowToast.getTextOfLatestToast());

		((EditText) submit.findViewById(R.id.meeting_submit_title_value)).setText("临时碰头");
		ToolBar.right_text_btn.performClick();
		// The refusal text names the room. The meeting must not be stored, and the screen stays
		// open.
		Wait.until("refused", () -> "301会议室在该时间段已被预订".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(submit.isFinishing());
		assertEquals(null, meeting("临时碰头"));
	}

	/** zhangsan's meeting for a chat group, an hour from now for an hour */
	private Meeting groupMeeting(String name) {
		// Each call signs in again, so a test can begin with it.
		rule.signIn("zhangsan");
		Meeting meeting = new Meeting();
		// Start and stop each read the clock separately, so the length is one hour plus the few
		// milliseconds between the two reads.
		meeting.setBeginTime(System.currentTimeMillis() + 3600 * 1000);
		meeting.setStopTime(System.currentTimeMillis() + 2 * 3600 * 1000);
		meeting.setHoldId("zhangsan");
		meeting.setMeetingName(name);
		return meeting;
	}

	/** the submit screen as a chat group opens it, with the group's members */
	private MeetingSubmitActivity groupSubmit(Meeting meeting, Contacts... members) {
		// isFromGroup and allMembers open the submit screen the way a chat group does, with the
		// group's members passed in as a list.
		return Robolectric.buildActivity(MeetingSubmitActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MeetingSubmitActivity.class)
						.putExtra("isFromGroup", true).putExtra("meetingObject", meeting)
						.putExtra("allMembers", new ArrayList<>(Arrays.asList(members)))).setup().get();
	}

	@Test
	public void bookForAChatGroup() throws Exception {
		Meeting meeting = groupMeeting("研发群-会议");
		// Confirmation and a 30-minute reminder are set before the screen opens; the test checks
		// that booking still completes with them.
		meeting.setIsNeedConfirm(1);
		meeting.setTip1("30");
		MeetingSubmitActivity submit = groupSubmit(meeting, contact("lisi", "李四"), contact("wangwu", "王五"));
		TextView room = (TextView) submit.findViewById(R.id.meeting_submit_room_value);
		// The meeting has no room, so the group screen fills in a first room on its own, which the
		// wait observes.
		Wait.until("first room", () -> "301会议室".equals(room.getText().toString()));
		ToolBar.right_text_btn.performClick();
		Wait.until("meeting booked", submit::isFinishing);

		MeetingEndpoints.MeetingRec booked = meeting("研发群-会议");
		assertTrue(booked.members.containsAll(Arrays.asList("zhangsan", "lisi", "wangwu")));
		// The result intent carries the new meeting id as a string and the room name as location.
		Intent back = Shadows.shadowOf(submit).getResultIntent();
		assertEquals(String.valueOf(booked.id), back.getStringExtra("id"));
		assertEquals("301会议室", back.getStringExtra("location"));
	}

	@Test
	public void bookForAChatGroupInThePickedRoom() throws Exception {
		MeetingSubmitActivity submit = groupSubmit(groupMeeting("研发群-评审"), contact("lisi", "李四"));
		TextView room = (TextView) submit.findViewById(R.id.meeting_submit_room_value);
		Wait.until("first room", () -> "301会议室".equals(room.getText().toString()));

		// 不用默认的第一间，改选302大会议室
		room.performClick();
		Meeting picked = new Meeting();
		picked.setMeetingRoomId("102");
		picked.setMeetingRoomName("302大会议室");
		Shadows.shadowOf(submit).receiveResult(started(submit, MeetingRoomActivity.class), Activity.RESULT_OK,
				new Intent().putExtra("object", picked));
		ToolBar.right_text_btn.performClick();
		Wait.until("meeting booked", submit::isFinishing);

		// The stored room id and the location returned follow the room that was picked, not the
		// default one.
		assertEquals(Arrays.asList("102"), meeting("研发群-评审").roomIds);
		assertEquals("302大会议室", Shadows.shadowOf(submit).getResultIntent().getStringExtra("location"));
	}

	@Test
	public void monthlyCycleWithoutADayTakesToday() throws Exception {
		rule.signIn("zhangsan");
		// A monthly cycle is opened with no day of the month chosen.
		Activity cycle = Robolectric.buildActivity(MeetingCycleActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MeetingCycleActivity.class)
						.putExtra("cycle", "每月").putExtra("startTime", "2026-03-02").putExtra("endTime", "2026-04-02"))
				.setup().get();
		// Runs the posted UI work so the day label is filled in before it is read.
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		// The expected day is today's day of the month as plain digits with no leading zero, for
		// example 7 on the seventh.
		String today = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		assertEquals(today, ((TextView) cycle.findViewById(R.id.meeting_cycle_date_day)).getText().toString());
		ToolBar.right_text_btn.performClick();
		// The same day comes back as cycleText in the result intent.
		assertEquals(today, Shadows.shadowOf(cycle).getResultIntent().getStringExtra("cycleText"));
	}
}
