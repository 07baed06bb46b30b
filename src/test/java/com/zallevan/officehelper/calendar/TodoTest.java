/*
 * Checks to-do items through the new-to-do screen and the to-do list. Entries are either saved
 * through the screen or put straight into the calendar store with a type and state. The tests then
 * compare the list's adapter count, the row's strike-through and the store entries. A list click
 * ticks the item on the server, the finished toggle adds done items, and a long click offers
 * deletion. When the server refuses a tick, the row returns to pending.
 */
package com.zallevan.officehelper.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.calendar.NewTodoActivity;
import com.zallevan.officehelper.activity.calendar.TodoListActivity;
import com.zallevan.officehelper.adapter.TodoAdapter;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Adding a to-do; the to-do list: tick done, show finished, delete. */
@RunWith(RobolectricTestRunner.class)
public class TodoTest {

	@Rule
	public OfficeServerRule rule = new OfficeServerRule();

	private CalendarStore cals() {
		return rule.store().area(CalendarStore.class);
	}

	/**
	 * Adds an entry owned by the user each test signs in, with start and end both now. It then
	 * marks the entry as a to-do in the given state directly in the store, without going through
	 * the app.
	 */
	private CalendarStore.Entry todo(String title, int state) {
		CalendarStore.Entry cal = cals().add("zhangsan", title, System.currentTimeMillis(), System.currentTimeMillis());
		cal.calType = CalendarEndpoints.TYPE_TODO;
		cal.calState = state;
		return cal;
	}

	/**
	 * The list activity is built with an empty list extra; the rows counted below appear only
	 * after loading.
	 */
	private TodoListActivity openTodoList() {
		return Robolectric.buildActivity(TodoListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TodoListActivity.class)
						.putExtra("list", new ArrayList<>())).setup().get();
	}

	/**
	 * Counts to-dos left in the store, ignoring entries of other types.
	 */
	private long todoCount() {
		return cals().entries.stream().filter(c -> c.calType == CalendarEndpoints.TYPE_TODO).count();
	}

	@Test
	public void addTodo() throws Exception {
		rule.signIn("zhangsan");
		NewTodoActivity activity = Robolectric.buildActivity(NewTodoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NewTodoActivity.class)).setup().get();
		((EditText) activity.findViewById(R.id.todo_edittext)).setText("提交周报");
		// Turning the reminder switch on saves alertMinutes as 0, a reminder at the time itself.
		// The field is a boxed Long, hence Long.valueOf in the check.
		activity.findViewById(R.id.todo_new_remind_sw).performClick(); // 到时提醒
		ToolBar.right_text_btn.performClick();
		Wait.until("to-do saved", activity::isFinishing);
		CalendarStore.Entry saved = cals().entries.stream().filter(c -> c.calType == CalendarEndpoints.TYPE_TODO)
				.findFirst().get();
		assertEquals("提交周报", saved.reTitle);
		assertEquals("zhangsan", saved.owner);
		// A new to-do starts pending.
		assertEquals(CalendarEndpoints.STATE_PENDING, saved.calState);
		assertEquals(Long.valueOf(0), saved.alertMinutes);
	}

	@Test
	public void blankTodoIsNotSent() throws Exception {
		rule.signIn("zhangsan");
		NewTodoActivity activity = Robolectric.buildActivity(NewTodoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NewTodoActivity.class)).setup().get();
		((EditText) activity.findViewById(R.id.todo_edittext)).setText("   ");
		ToolBar.right_text_btn.performClick();
		// Whitespace-only text counts as empty: a toast is shown, nothing is sent and the activity
		// stays open.
		assertEquals(activity.getString(R.string.content_can_not_be_null), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void tickShowFinishedAndDelete() throws Exception {
		rule.signIn("zhangsan");
		CalendarStore.Entry pending = todo("联系供应商", CalendarEndpoints.STATE_PENDING);
		CalendarStore.Entry done = todo("整理发票", CalendarEndpoints.STATE_DONE);
		TodoListActivity activity = openTodoList();
		ListView list = (ListView) activity.findViewById(R.id.schedule_todo_listview);
		// Only pending to-dos are listed at first: one of the two.
		Wait.until("pending to-dos", () -> list.getAdapter().getCount() == 1);

		// 点一下：完成
		list.performItemClick(null, 0, 0);
		// A click ticks the item; the wait checks the store entry itself turning done.
		Wait.until("ticked on the server", () -> pending.calState == CalendarEndpoints.STATE_DONE);

		// 显示已完成的
		activity.findViewById(R.id.schedule_todo_tv).performClick();
		// The finished toggle adds done items, so both now show.
		Wait.until("finished to-dos", () -> list.getAdapter().getCount() == 2);

		// 长按删除
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		// Long click, then dialog item 0 deletes; one row remains in the list and one to-do in the
		// store.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		org.robolectric.Shadows.shadowOf(dialog).clickOnItem(0);
		Wait.until("deleted", () -> list.getAdapter().getCount() == 1);
		assertEquals(1, todoCount());
	}

	@Test
	public void refusedTickShowsThePendingStateAgain() throws Exception {
		rule.signIn("zhangsan");
		CalendarStore.Entry pending = todo("联系供应商", CalendarEndpoints.STATE_PENDING);
		TodoListActivity activity = openTodoList();
		ListView list = (ListView) activity.findViewById(R.id.schedule_todo_listview);
		Wait.until("pending to-dos", () -> list.getAdapter().getCount() == 1);
		// Removing the entry from the store makes the server refuse the tick that follows.
		cals().entries.remove(pending); // deleted on another device

		list.performItemClick(null, 0, 0);
		// After the refusal the row must drop its strike-through, and the adapter's item must be
		// pending again.
		TextView name = (TextView) list.getChildAt(0).findViewById(R.id.todo_list_item_tv);
		Wait.until("tick refused", () -> (name.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) == 0
				&& ((TodoAdapter) list.getAdapter()).getTodoCals().get(0).getCalState() == CalendarEndpoints.STATE_PENDING);
	}
}
