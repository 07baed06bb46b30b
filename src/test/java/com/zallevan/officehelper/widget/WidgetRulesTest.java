/*
 * Drives four screens through the app's custom widgets and checks what each one shows or stores.
 * Every test starts signed in through OfficeServerRule, so screens that ask the server for data
 * get their answers from the stub server. start builds a screen through its whole lifecycle, find
 * searches a dialog's view tree for a picker, and touch feeds raw touch events to widgets that
 * read touches themselves. Results are checked in the views, or in the stub server's store once
 * Wait has run the main looper.
 */
package com.zallevan.officehelper.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.calendar.CalendarActivity;
import com.zallevan.officehelper.activity.calendar.NewTodoActivity;
import com.zallevan.officehelper.activity.contact.ContactImportActivity;
import com.zallevan.officehelper.activity.personal.MailSettingActivity;
import com.zallevan.officehelper.stubserver.CalendarStore;
import com.zallevan.officehelper.stubserver.SettingEndpoints;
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

import java.util.Calendar;
import java.util.GregorianCalendar;

/** The rules of the custom widgets, on screens that use them: picker, side bar, switch, pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {

	/**
	 * The rule starts the stub server and resets the app's static state before each test; after
	 * the test it waits for the app's request threads and removes the test's windows.
	 */
	@Rule
	public OfficeServerRule rule = new OfficeServerRule();

	@Before
	public void setUp() {
		// Screens that load data need a token and server addresses in the preferences, so every
		// test here starts signed in as the seed user.
		rule.signIn("zhangsan");
	}

	private static <T extends Activity> T start(Class<T> cls) {
		// setup() runs the screen through create, start, resume and visible, so the returned
		// screen is laid out and its views have sizes, which the side bar test needs for
		// getHeight.
		return Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)).setup().get();
	}

	private static <T extends View> T find(View root, Class<T> type) {
		// Depth-first: the root itself is checked before its children, and the first match in
		// child order wins.
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		// The instanceof check in the loop condition ends the search at once on a leaf view that
		// is not a ViewGroup.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		// No view of the type anywhere under root.
		return null;
	}

	private static void touch(View view, int action, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are the same and x is fixed at 10, so only y and the action
		// matter to the widget.
		MotionEvent event = MotionEvent.obtain(t, t, action, 10, y, 0);
		view.dispatchTouchEvent(event);
		// The event was taken from a pool by obtain, so it goes back once dispatch has returned.
		event.recycle();
	}

	@Test
	public void thePickedDateAndTimeReachTheNewTodo() throws Exception {
		NewTodoActivity todo = start(NewTodoActivity.class);
		((EditText) todo.findViewById(R.id.todo_edittext)).setText("交报销单");
		todo.findViewById(R.id.todo_new_remind_sw).performClick(); // remind on shows the time row
		View timeRow = todo.findViewById(R.id.todo_new_remind_time_ly);
		assertEquals(View.VISIBLE, timeRow.getVisibility());
		timeRow.performClick();
		// The date and time dialog that the row's click opened is the latest one Robolectric has
		// recorded.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		find(dialog.getWindow().getDecorView(), DatePicker.class).updateDate(2027, Calendar.MARCH, 5);
		TimePicker time = find(dialog.getWindow().getDecorView(), TimePicker.class);
		time.setHour(14);
		time.setMinute(30);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle(); // the dialog posts the button's click
		// 5 March 2027 is a Friday, so the shown text joins the picked date, its weekday and the
		// picked time.
		assertEquals("2027-03-05 星期五 14:30", ((TextView) todo.findViewById(R.id.todo_new_remind_time)).getText().toString());

		// ToolBar keeps its right text button in a static field; here it is the save button of the
		// to-do screen.
		ToolBar.right_text_btn.performClick();
		// The screen finishes only once the save request's answer reaches the main looper, so Wait
		// runs the looper until then.
		Wait.until("the to-do saved", todo::isFinishing);
		CalendarStore.Entry saved = rule.store().area(CalendarStore.class).entries.stream()
				.filter(e -> "交报销单".equals(e.reTitle)).findFirst().get();
		// Both sides are epoch milliseconds computed in the default time zone, so the stored start
		// must be exactly the picked minute.
		assertEquals(new GregorianCalendar(2027, Calendar.MARCH, 5, 14, 30).getTimeInMillis(), saved.startTime);
	}

	@Test
	public void theSideBarShowsTheLetterUnderTheFingerUntilItIsLifted() throws Exception {
		Activity book = start(ContactImportActivity.class);
		SideBar bar = (SideBar) book.findViewById(R.id.sideBar);
		TextView letter = (TextView) book.findViewById(R.id.show_dialog);
		// an empty address book: A to Z and #, one above the other
		touch(bar, MotionEvent.ACTION_DOWN, bar.getHeight() / 2f);
		// With 27 rows of equal height, half the height falls in the fourteenth row (index 13),
		// which is N.
		assertEquals("N", letter.getText().toString());
		assertEquals(View.VISIBLE, letter.getVisibility());
		// One pixel above the bottom edge lies in the last row, the # row.
		touch(bar, MotionEvent.ACTION_MOVE, bar.getHeight() - 1);
		assertEquals("#", letter.getText().toString());
		touch(bar, MotionEvent.ACTION_UP, bar.getHeight() - 1);
		// Lifting the finger hides the letter, INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, letter.getVisibility());
	}

	@Test
	public void theSwitchReportsATapAndIgnoresTapsWhileTheScreenHasItDisabled() throws Exception {
		// The store lists the users whose mail auto-receive is on; adding the seed user makes the
		// screen load the switch as on.
		SettingEndpoints.State settings = rule.store().area(SettingEndpoints.State.class);
		settings.mailAutoReceive.add("zhangsan");
		MailSettingActivity setting = start(MailSettingActivity.class);
		SlideSwitch rec = (SlideSwitch) setting.findViewById(R.id.rec_switch);
		// The switch shows on only after the screen's settings request has answered.
		Wait.until("the state shown", rec::getStatus);
		rec.performClick(); // off: the screen disables the switch until the server answers
		// This second tap comes while the switch is disabled, so it must change nothing: the
		// status stays off.
		rec.performClick();
		assertFalse(rec.getStatus());
		// Enabled again means the server's answer has been handled; the status is still off and
		// the server has dropped the user from the list.
		Wait.until("the answer", rec::isEnabled);
		assertFalse(rec.getStatus());
		assertFalse(settings.mailAutoReceive.contains("zhangsan"));
	}

	@Test
	public void pullingTheCalendarListDownShowsTheWeekBefore() throws Exception {
		CalendarActivity calendar = start(CalendarActivity.class);
		// findViewById finds the list only once the screen has it in its layout, which is not yet
		// the case when setup returns.
		Wait.until("the list", () -> calendar.findViewById(R.id.calendar_record_elv) != null);
		PullToRefreshListView list = (PullToRefreshListView) calendar.findViewById(R.id.calendar_record_elv);
		// The adapter is kept, so the later count is read from the same adapter that the pull
		// fills.
		ExpandableListAdapter days = list.getExpandableListAdapter();
		assertEquals(7, days.getGroupCount()); // this week's days
		touch(list, MotionEvent.ACTION_DOWN, 10); // a finger drags down from the top in steps
		// Ten moves of 100 pixels take the finger from y 10 to 1010, a 1000-pixel drag down.
		for (int y = 110; y <= 1010; y += 100) {
			touch(list, MotionEvent.ACTION_MOVE, y);
		}
		touch(list, MotionEvent.ACTION_UP, 1010);
		// The pull adds the week before to this week: 7 + 7 = 14 days.
		assertEquals(14, days.getGroupCount());
	}
}
