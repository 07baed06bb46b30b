/*
 * Drives the personal call records, mail records, follow and company mail screens against the stub
 * server that OfficeServerRule provides, and checks both what the screens show and what the server
 * state holds afterwards. Each test signs a user in through the rule, builds a screen, then reads
 * its lists through the helpers rows, shown, callList and followList. The helpers that open
 * fragment lists look fragments up by tag, so the waits first check that a fragment exists before
 * they read its list. The follow test seeds server state, acts through the screen, then compares
 * the follow sets kept in SettingEndpoints.State.
 */
package com.zallevan.officehelper.setting;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.WaferMailActivity;
import com.zallevan.officehelper.activity.contact.ContactDetialActivity;
import com.zallevan.officehelper.activity.follow.FollowActivity;
import com.zallevan.officehelper.activity.personal.PersonalCallListActivity;
import com.zallevan.officehelper.activity.personal.PersonalMailListActivity;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.stubserver.SettingEndpoints;
import com.zallevan.officehelper.testsupport.OfficeServerRule;
import com.zallevan.officehelper.testsupport.Wait;
import com.zallevan.officehelper.widget.ToolBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;

/** Call records, mail records, follows, company mail. */
@RunWith(RobolectricTestRunner.class)
public class RecordsAndFollowsTest {

	/**
	 * A new rule for each test; every test calls its signIn before building a screen, so the
	 * screens find a signed-in user.
	 */
	@Rule
	public OfficeServerRule rule = new OfficeServerRule();

	private static <T extends Activity> T start(Class<T> cls) {
		// The explicit Intent names the class being built, and setup() takes the activity through
		// create, start and resume, so its views and fragments exist when this returns.
		return Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)).setup().get();
	}

	/** The rows of a list, its header views left out. */
	private static ListAdapter rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// PullToRefreshListView adds header views, and a ListView with headers wraps its adapter
		// in a HeaderViewListAdapter; unwrapping keeps counts to data rows only. For example,
		// three calls plus one header give 4 on the wrapper but 3 here.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** The text a row of a list shows in one of its views. */
	private static String shown(ListView list, int row, int textId) {
		// Passing null as the convertView makes the adapter build a fresh row, so the text is read
		// whether or not the row is on screen.
		View view = rows(list).getView(row, null, list);
		return ((TextView) view.findViewById(textId)).getText().toString();
	}

	private static ListView callList(Activity screen, String tag) {
		// Throws a NullPointerException if no fragment has this tag yet, which is why the
		// missed-calls waits test for the fragment first.
		View root = screen.getFragmentManager().findFragmentByTag(tag).getView();
		// getRefreshableView returns the ListView inside the pull-to-refresh wrapper; that inner
		// list is what rows and performItemClick work on.
		return ((PullToRefreshListView) root.findViewById(R.id.refresh_lv)).getRefreshableView();
	}

	@Test
	public void callRecordsAllAndMissed() throws Exception {
		rule.signIn("zhangsan");
		PersonalCallListActivity calls = start(PersonalCallListActivity.class);
		Wait.until("all calls", () -> rows(callList(calls, "all")).getCount() == 3);
		calls.findViewById(R.id.miss_rb).performClick();
		// Clicking the radio button adds the "miss" fragment, which may not be attached at once,
		// so the condition short-circuits on null before reading its list.
		Wait.until("missed calls", () -> calls.getFragmentManager().findFragmentByTag("miss") != null
				&& rows(callList(calls, "miss")).getCount() == 1);
		ListView missed = callList(calls, "miss");
		// Position is the header count, so the click lands on the first data row, not a header;
		// the view is null and the id 0.
		missed.performItemClick(null, missed.getHeaderViewsCount(), 0);
		Intent detail = Shadows.shadowOf(calls).getNextStartedActivity();
		assertEquals(ContactDetialActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("lisi", detail.getStringExtra("userId"));
	}

	/** Turning the phone on the missed calls keeps one list on screen, not the restored lists over new ones. */
	@Test
	public void callRecordsAfterRotation() throws Exception {
		rule.signIn("zhangsan");
		ActivityController<PersonalCallListActivity> screen = Robolectric.buildActivity(PersonalCallListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PersonalCallListActivity.class)).setup();
		screen.get().findViewById(R.id.miss_rb).performClick();
		// recreate destroys the activity and builds a new one from the saved state, so the "miss"
		// fragment comes back restored and the screen may add its own lists as well.
		screen.recreate();
		PersonalCallListActivity calls = screen.get();
		Wait.until("missed calls", () -> rows(callList(calls, "miss")).getCount() == 1);
		ViewGroup lists = calls.findViewById(R.id.fragment_container);
		int shown = 0;
		// Counts the visible children of the fragment container; exactly one visible list means
		// restored and new lists are not stacked.
		for (int i = 0; i < lists.getChildCount(); i++) {
			shown += lists.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		assertEquals(1, shown);
		assertEquals(View.VISIBLE, calls.getFragmentManager().findFragmentByTag("miss").getView().getVisibility());
	}

	@Test
	public void mailRecords() throws Exception {
		rule.signIn("zhangsan");
		PersonalMailListActivity mails = start(PersonalMailListActivity.class);
		ListView list = mails.findViewById(R.id.refresh_lv);
		Wait.until("mail records", () -> rows(list).getCount() == 2);
		assertEquals("研发部周例会纪要", shown(list, 0, R.id.title_tv));
	}

	/**
	 * Writes one contact row directly to the local contact store under parent "d2", so the follow
	 * screens can show names for the ids the server returns.
	 */
	private static void saveContact(String id, String name) {
		ContentValues row = new ContentValues();
		row.put("id", id);
		row.put("name", name);
		row.put("pId", "d2");
		row.put("jobType", 1);
		row.put("isDelete", 0);
		ContactDataUpdate.getInstance().saveDatasValues(new ArrayList<ContentValues>(Arrays.asList(row)), false);
	}

	private static ListView followList(Activity screen, String tag) {
		View root = screen.getFragmentManager().findFragmentByTag(tag).getView();
		return ((PullToRefreshListView) root.findViewById(R.id.follow_lv)).getRefreshableView();
	}

	@Test
	public void followColleaguesSeeFollowersAndUnfollow() throws Exception {
		rule.signIn("zhangsan");
		saveContact("lisi", "李四");
		saveContact("wangwu", "王五");
		// The same State object the stub server answers from, so changes here are seen by the next
		// request and the server's changes can be read back.
		SettingEndpoints.State state = rule.store().area(SettingEndpoints.State.class);
		// Seeds wangwu as a follower of zhangsan, which is the one row the followers tab is
		// expected to show later.
		state.followsOf("wangwu").add("zhangsan");

		FollowActivity follow = start(FollowActivity.class);
		ToolBar.right_btn.performClick(); // "+": pick colleagues
		Intent pick = Shadows.shadowOf(follow).getNextStartedActivity();
		ArrayList<Contacts> picked = new ArrayList<Contacts>();
		for (String id : new String[] {"lisi", "wangwu"}) {
			Contacts contact = new Contacts();
			contact.setId(id);
			picked.add(contact);
		}
		// Only ids are set on the picked contacts; the screen sends them to the server, which then
		// holds exactly those two in zhangsan's follow set.
		Shadows.shadowOf(follow).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("selectContactsList", picked));
		Wait.until("following two", () -> rows(followList(follow, "active.save.my.follow")).getCount() == 2);
		assertEquals(new java.util.HashSet<String>(Arrays.asList("lisi", "wangwu")), state.followsOf("zhangsan"));

		// Switches to the followers tab, whose fragment is added under the tag read in the next
		// wait.
		follow.findViewById(R.id.lesson_rb).performClick();
		Wait.until("followers", () -> follow.getFragmentManager().findFragmentByTag("active.save.follow.me") != null
				&& rows(followList(follow, "active.save.follow.me")).getCount() == 1);
		assertEquals("王五", shown(followList(follow, "active.save.follow.me"), 0, R.id.contact_list_personal_name_tv));

		ListView mine = followList(follow, "active.save.my.follow");
		// Calls the long-click listener directly on the first data row, and item 0 of the dialog
		// that opens removes lisi, so one row and one server-side follow remain.
		mine.getOnItemLongClickListener().onItemLongClick(mine, null, mine.getHeaderViewsCount(), 0);
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Wait.until("unfollowed", () -> rows(mine).getCount() == 1);
		assertEquals(new java.util.HashSet<String>(Arrays.asList("wangwu")), state.followsOf("zhangsan"));
	}

	@Test
	public void companyMailOpensTheWebMailAndSignsOut() throws Exception {
		rule.signIn("zhangsan");
		WaferMailActivity mail = start(WaferMailActivity.class);
		// BaseWebView wraps the real WebView; the shadow of the inner one records the last URL it
		// loaded.
		ShadowWebView web = Shadows.shadowOf(((com.zallevan.officehelper.webapp.BaseWebView) mail.findViewById(R.id.webview)).getWebView());
		assertEquals(WaferMailActivity.MAIL_URL, web.getLastLoadedUrl());
		// The toolbar's right text button is expected to finish the mail screen.
		ToolBar.right_text_btn.performClick();
		assertEquals(true, mail.isFinishing());
	}
}
