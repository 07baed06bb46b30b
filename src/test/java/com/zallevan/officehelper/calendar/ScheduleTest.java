/*
 * Covers shared schedules: creating them with sharers, the detail screen for the creator and for a
 * sharer, editing and deleting, repeat settings, input checks, and the lists of usual sharers and
 * of users who shared calendars. Each test signs in a user, builds NewScheduleActivity with the
 * sharers as an intent extra, saves through the toolbar button, and finds the result in the
 * calendar store by title. Switching the signed-in user between steps lets one test see the same
 * entry from the sharer's side. Saves and loads finish asynchronously, so checks on finishing or
 * loaded text sit behind Wait.until.
 */
package com.zallevan.officehelper.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.calendar.CalenderShareActivity;
import com.zallevan.officehelper.activity.calendar.CalenderShareUserActivity;
import com.zallevan.officehelper.activity.calendar.DetailScheduleActivity;
import com.zallevan.officehelper.activity.calendar.NewScheduleActivity;
import com.zallevan.officehelper.activity.calendar.ScheduleActivity;
import com.zallevan.officehelper.adapter.CalendarItemAdapter;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.stubserver.CalendarEndpoints;
import com.zallevan.officehelper.stubserver.CalendarStore;
import com.zallevan.officehelper.testsupport.OfficeServerRule;
import com.zallevan.officehelper.testsupport.Wait;
import com.zallevan.officehelper.widget.ToolBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A full schedule shared to a colleague, its detail for creator and sharer and notifying
 * the sharers, the usual sharers, whose shared calendars to view; and their checks.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

	@Rule
	public OfficeServerRule rule = new OfficeServerRule();

	private CalendarStore cals() {
		return rule.store().area(CalendarStore.class);
	}

	/**
	 * Reads one user's usual-sharer set from the calendar endpoints' state on the stub server.
	 */
	private java.util.Set<String> usualSharers(String userId) {
		return rule.store().area(CalendarEndpoints.State.class).popShares.get(userId);
	}

	/**
	 * Builds a minimal contact with only id, name and adType set, enough to pass as a sharer.
	 */
	private static Contacts contact(String id, String name) {
		Contacts contacts = new Contacts();
		contacts.setId(id);
		contacts.setName(name);
		contacts.setAdType(true);
		return contacts;
	}

	/**
	 * Sharers go in as an ArrayList extra; with none given, the extra holds an empty list.
	 */
	private NewScheduleActivity newSchedule(Contacts... sharers) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewScheduleActivity.class)
				.putExtra(NewScheduleActivity.EXT_CALLER_CONTACTS, new ArrayList<>(Arrays.asList(sharers)));
		return Robolectric.buildActivity(NewScheduleActivity.class, intent).setup().get();
	}

	/**
	 * Returns the first store entry with that title, or null. A failed save therefore shows up as
	 * a NullPointerException in the caller's next assertion.
	 */
	private CalendarStore.Entry schedule(String title) {
		for (CalendarStore.Entry cal : cals().entries) {
			if (title.equals(cal.reTitle)) {
				return cal;
			}
		}
		return null;
	}

	@Test
	public void sharedScheduleShowsForTheSharer() throws Exception {
		rule.signIn("zhangsan");
		// Seeds the local contact table before any screen that works with sharers opens.
		LocalContacts.load(rule.store());
		NewScheduleActivity create = newSchedule(contact("lisi", "李四"));
		((EditText) create.findViewById(R.id.schedule_new_name_value)).setText("需求评审");
		((EditText) create.findViewById(R.id.schedule_new_content_value)).setText("评审下季度需求");
		ToolBar.right_text_btn.performClick();
		Wait.until("schedule saved", create::isFinishing);
		CalendarStore.Entry cal = schedule("需求评审");
		// The entry belongs to the signed-in creator and lists the chosen colleague as a sharer.
		assertEquals("zhangsan", cal.owner);
		assertTrue(cal.sharers.contains("lisi"));

		// 创建人在详情里通知参与人：短信发给李四；语音通知要先开通
		DetailScheduleActivity own = Robolectric.buildActivity(DetailScheduleActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DetailScheduleActivity.class).putExtra("id", cal.id))
				.setup().get();
		TextView ownName = (TextView) own.findViewById(R.id.schedule_new_name_value);
		// The detail loads its entry asynchronously; the title field is filled only once the entry
		// arrives.
		Wait.until("detail loaded", () -> "需求评审".equals(ownName.getText().toString()));
		assertEquals(View.VISIBLE, own.findViewById(R.id.smart_phone_tv).getVisibility());
		own.findViewById(R.id.smart_phone_tv).performClick();
		// Dialog item 2 sends an SMS: it queues an smsto intent to the sharer's number, with a
		// body of the title, a colon, a space and the content.
		org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Intent sms = org.robolectric.Shadows.shadowOf(own).getNextStartedActivity();
		assertEquals("smsto:13800000002", sms.getDataString());
		assertEquals("需求评审: 评审下季度需求", sms.getStringExtra("sms_body"));
		own.findViewById(R.id.smart_phone_tv).performClick();
		org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Item 0, the voice notification, is refused with a not-activated toast.
		assertEquals(own.getString(R.string.function_not_active), ShadowToast.getTextOfLatestToast());

		// 李四的日程主界面显示张三共享的日程
		rule.signIn("lisi");
		// Now signed in as the sharer, the home list must show the creator's shared schedule
		// first.
		ScheduleActivity home = Robolectric.buildActivity(ScheduleActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ScheduleActivity.class)).setup().get();
		ListView list = (ListView) home.findViewById(R.id.schedule_listview);
		CalendarItemAdapter adapter = (CalendarItemAdapter) list.getAdapter();
		// The adapter's list can still be null before loading finishes, hence the null check.
		Wait.until("today's schedules", () -> adapter.getList() != null && !adapter.getList().isEmpty());
		assertEquals("需求评审", adapter.getList().get(0).getReTitle());

		// 打开详情：共享人只能查看，不能修改
		list.performItemClick(null, 0, 0);
		// Clicking the row queues an intent for the detail screen instead of opening it.
		Intent detailIntent = org.robolectric.Shadows.shadowOf(home).getNextStartedActivity();
		assertEquals(DetailScheduleActivity.class.getName(), detailIntent.getComponent().getClassName());
		DetailScheduleActivity detail = Robolectric.buildActivity(DetailScheduleActivity.class, detailIntent).setup().get();
		TextView name = (TextView) detail.findViewById(R.id.schedule_new_name_value);
		Wait.until("detail loaded", () -> "需求评审".equals(name.getText().toString()));
		// For a sharer the toolbar's edit button is gone, so the schedule can only be viewed.
		assertEquals(View.GONE, ToolBar.right_text_btn.getVisibility());
	}

	@Test
	public void creatorEditsAndDeletesTheSchedule() throws Exception {
		rule.signIn("zhangsan");
		NewScheduleActivity create = newSchedule();
		((EditText) create.findViewById(R.id.schedule_new_name_value)).setText("季度复盘");
		ToolBar.right_text_btn.performClick();
		Wait.until("schedule saved", create::isFinishing);
		CalendarStore.Entry cal = schedule("季度复盘");

		DetailScheduleActivity detail = Robolectric.buildActivity(DetailScheduleActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DetailScheduleActivity.class)
						.putExtra("id", cal.id)).setup().get();
		TextView name = (TextView) detail.findViewById(R.id.schedule_new_name_value);
		Wait.until("detail loaded", () -> "季度复盘".equals(name.getText().toString()));
		// For the creator the same button is visible and queues an intent that opens the schedule
		// for editing.
		assertEquals(View.VISIBLE, ToolBar.right_text_btn.getVisibility());
		ToolBar.right_text_btn.performClick();
		Intent editIntent = org.robolectric.Shadows.shadowOf(detail).getNextStartedActivity();
		NewScheduleActivity edit = Robolectric.buildActivity(NewScheduleActivity.class, editIntent).setup().get();
		((EditText) edit.findViewById(R.id.schedule_new_name_value)).setText("季度复盘（改期）");
		ToolBar.right_text_btn.performClick();
		Wait.until("schedule modified", edit::isFinishing);
		// cal is the store object found before the edit, so the save must update it in place.
		assertEquals("季度复盘（改期）", cal.reTitle);

		// The finished editor is rebuilt from its intent. Its cancel button then deletes the
		// schedule, and removal from the store is the only check.
		NewScheduleActivity again = Robolectric.buildActivity(NewScheduleActivity.class, editIntent).setup().get();
		again.findViewById(R.id.schedule_new_cancel_button).performClick();
		Wait.until("schedule deleted", () -> !cals().entries.contains(cal));
	}

	@Test
	public void weeklyRepeatKeepsItsDaysWhenEdited() throws Exception {
		rule.signIn("zhangsan");
		NewScheduleActivity create = newSchedule();
		((EditText) create.findViewById(R.id.schedule_new_name_value)).setText("周例会");
		// The repeat row queues a picker intent whose result is fed back directly: repeat mode 1
		// with weekdays "1,3".
		create.findViewById(R.id.repet_ly).performClick();
		Intent pick = org.robolectric.Shadows.shadowOf(create).getNextStartedActivity();
		// 每周一、周三重复
		org.robolectric.Shadows.shadowOf(create).receiveResult(pick, android.app.Activity.RESULT_OK,
				new Intent().putExtra("repeatMode", 1).putExtra("weekRepeatDays", "1,3"));
		ToolBar.right_text_btn.performClick();
		Wait.until("schedule saved", create::isFinishing);
		CalendarStore.Entry cal = schedule("周例会");
		// The server gets the repeat as JSON whose repeateTime array holds the picked days
		// followed by 99, here [1,3,99].
		assertEquals("[1,3,99]", new org.json.JSONObject(cal.repeateString).getJSONArray("repeateTime").toString());

		// 改标题后保存，重复设置不动
		DetailScheduleActivity detail = Robolectric.buildActivity(DetailScheduleActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DetailScheduleActivity.class)
						.putExtra("id", cal.id)).setup().get();
		// Open the detail, change only the title, and save again.
		TextView name = (TextView) detail.findViewById(R.id.schedule_new_name_value);
		Wait.until("detail loaded", () -> "周例会".equals(name.getText().toString()));
		ToolBar.right_text_btn.performClick();
		NewScheduleActivity edit = Robolectric.buildActivity(NewScheduleActivity.class,
				org.robolectric.Shadows.shadowOf(detail).getNextStartedActivity()).setup().get();
		((EditText) edit.findViewById(R.id.schedule_new_name_value)).setText("周例会（产品）");
		ToolBar.right_text_btn.performClick();
		Wait.until("schedule modified", edit::isFinishing);
		assertEquals("周例会（产品）", cal.reTitle);
		// Saving without touching the repeat must send the same array rather than reset it.
		assertEquals("[1,3,99]", new org.json.JSONObject(cal.repeateString).getJSONArray("repeateTime").toString());
	}

	@Test
	public void monthlyRepeatSendsTheStartDay() throws Exception {
		rule.signIn("zhangsan");
		NewScheduleActivity create = newSchedule();
		((EditText) create.findViewById(R.id.schedule_new_name_value)).setText("月度总结");
		create.findViewById(R.id.repet_ly).performClick();
		Intent pick = org.robolectric.Shadows.shadowOf(create).getNextStartedActivity();
		// Mode 2 with an empty weekday string.
		org.robolectric.Shadows.shadowOf(create).receiveResult(pick, android.app.Activity.RESULT_OK,
				new Intent().putExtra("repeatMode", 2).putExtra("weekRepeatDays", ""));
		ToolBar.right_text_btn.performClick();
		Wait.until("schedule saved", create::isFinishing);
		CalendarStore.Entry cal = schedule("月度总结");
		// The expected day is the start's day of month in the default time zone; a schedule
		// starting on the 15th gives [15,99].
		java.util.Calendar start = java.util.Calendar.getInstance();
		start.setTimeInMillis(cal.startTime);
		assertEquals("[" + start.get(java.util.Calendar.DAY_OF_MONTH) + ",99]",
				new org.json.JSONObject(cal.repeateString).getJSONArray("repeateTime").toString());
	}

	@Test
	public void scheduleChecks() throws Exception {
		rule.signIn("zhangsan");
		NewScheduleActivity create = newSchedule();
		((EditText) create.findViewById(R.id.schedule_new_name_value)).setText(" ");
		// A title of one space counts as blank: the toast appears and the activity stays open.
		ToolBar.right_text_btn.performClick();
		assertEquals(create.getString(R.string.new_calendar_alert_name), ShadowToast.getTextOfLatestToast());
		assertFalse(create.isFinishing());

		// Passing the signed-in user as a sharer is rejected while the activity is set up, before
		// any save.
		newSchedule(contact("zhangsan", "张三"));
		assertEquals(create.getString(R.string.can_not_share_to_self), ShadowToast.getTextOfLatestToast());

		// 不存在的日程：详情提示后关闭
		DetailScheduleActivity detail = Robolectric.buildActivity(DetailScheduleActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DetailScheduleActivity.class).putExtra("id", 4242))
				.setup().get();
		// Id 4242 has no store entry, so the detail shows a toast and finishes itself.
		Wait.until("detail closed", detail::isFinishing);
		assertEquals("日程不存在或已被删除", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void usualSharersAndSharedCalendars() throws Exception {
		rule.signIn("zhangsan");
		LocalContacts.load(rule.store());
		// Saving with two sharers records both as usual sharers of the creator.
		NewScheduleActivity create = newSchedule(contact("lisi", "李四"), contact("wangwu", "王五"));
		((EditText) create.findViewById(R.id.schedule_new_name_value)).setText("市场联合会议");
		ToolBar.right_text_btn.performClick();
		Wait.until("schedule saved", create::isFinishing);

		// 常用共享人列表，长按删除王五
		CalenderShareActivity share = Robolectric.buildActivity(CalenderShareActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CalenderShareActivity.class)).setup().get();
		ListView shareList = (ListView) share.findViewById(R.id.schedule_Share_listview);
		Wait.until("usual sharers", () -> shareList.getAdapter().getCount() == 2);
		// Long-clicking position 1 and choosing dialog item 0 removes that sharer; the wait
		// expects it to be the second one added.
		shareList.getOnItemLongClickListener().onItemLongClick(shareList, null, 1, 1);
		org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Wait.until("sharer removed", () -> !usualSharers("zhangsan").contains("wangwu"));

		// 王五看得到张三共享给他的日历；赵六没有人共享，提示后关闭
		rule.signIn("wangwu");
		// Signed in as the second sharer, the list of users who shared with them holds only the
		// creator, and the screen stays open.
		CalenderShareUserActivity users = Robolectric.buildActivity(CalenderShareUserActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CalenderShareUserActivity.class)).setup().get();
		ListView creators = (ListView) users.findViewById(R.id.schedule_Share_listview);
		Wait.until("share creators", () -> creators.getAdapter().getCount() == 1);
		assertFalse(users.isFinishing());

		rule.signIn("zhaoliu");
		// A user nobody shared with gets a toast and the screen closes.
		CalenderShareUserActivity none = Robolectric.buildActivity(CalenderShareUserActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CalenderShareUserActivity.class)).setup().get();
		Wait.until("closed", none::isFinishing);
		assertEquals(none.getString(R.string.calendar_share_non_user), ShadowToast.getTextOfLatestToast());
	}
}
