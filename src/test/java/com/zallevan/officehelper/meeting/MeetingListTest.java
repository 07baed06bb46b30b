/*
 * Exercises the meeting screens against the stub server that OfficeServerRule provides. Each test
 * seeds MeetingRec records with book, signs a user in and builds MeetingQueryActivity. It waits
 * until a tab's list shows the wanted title, taps that row and builds the detail activity from the
 * intent the tap started. It then presses buttons or dialog buttons and checks the store. Tests
 * poll fields of the very record book returned, so they see what the server writes into the store.
 * The rows are read from the adapter wrapped inside the pull-to-refresh list's header adapter, and
 * clicks add the header count so they land on the data row.
 */
package com.zallevan.officehelper.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.meeting.MeetingAttachmentActivity;
import com.zallevan.officehelper.activity.meeting.MeetingDetialActivity;
import com.zallevan.officehelper.activity.meeting.MeetingQueryActivity;
import com.zallevan.officehelper.activity.meeting.MeetingReceiptActivity;
import com.zallevan.officehelper.activity.meeting.MeetingSubmitActivity;
import com.zallevan.officehelper.calendar.LocalContacts;
import com.zallevan.officehelper.stubserver.MeetingEndpoints;
import com.zallevan.officehelper.testsupport.OfficeServerRule;
import com.zallevan.officehelper.testsupport.Wait;
import com.zallevan.officehelper.widget.ToolBar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * My meetings, the detail, accepting an invitation, the receipts, approving or
 * rejecting, cancelling, editing, the web meeting link, attachments.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingListTest {

	/**
	 * Gives every test its own stub server and store, and the signIn used by myMeetings.
	 */
	@Rule
	public OfficeServerRule rule = new OfficeServerRule();

	/**
	 * Runs before each test, so LocalContacts is filled from this test's store before any screen
	 * is built.
	 */
	@Before
	public void contacts() {
		LocalContacts.load(rule.store());
	}

	/**
	 * Builds a one-hour meeting, stores it under a fresh id in the meetings map and returns the
	 * same object, so callers can watch the fields the server changes. The creator is also the
	 * host and the first member, and the extra members follow in the order given.
	 */
	private MeetingEndpoints.MeetingRec book(String title, String creator, String room, long start, String... members) {
		MeetingEndpoints.MeetingRec m = new MeetingEndpoints.MeetingRec();
		m.id = rule.store().nextId();
		m.title = title;
		m.creator = creator;
		m.host = creator;
		m.roomIds.add(room);
		m.start = start;
		// One hour in milliseconds; the int product 3,600,000 is far inside int range before it is
		// added to the long start.
		m.end = start + 3600 * 1000;
		m.members.add(creator);
		m.members.addAll(Arrays.asList(members));
		// Every booked meeting asks for confirmation, which is what gives invitees the accept and
		// decline buttons used below.
		m.isNeedConfirm = 1;
		m.remark = "";
		// Only room "102" starts in PENDING_AUDIT; any other room keeps the record's default
		// state, which the approval test depends on.
		if ("102".equals(room)) {
			m.state = MeetingEndpoints.PENDING_AUDIT;
		}
		rule.store().area(MeetingEndpoints.State.class).meetings.put(m.id, m);
		return m;
	}

	/**
	 * Now plus 86,400,000 ms; the L suffix makes the last multiplication long.
	 */
	private static long inOneDay() {
		return System.currentTimeMillis() + 24 * 3600 * 1000L;
	}

	/**
	 * Precondition: the tagged fragment must already exist and have a view, or this throws a
	 * NullPointerException; titles checks that before calling.
	 */
	private static ListView list(Activity query, String tag) {
		View root = query.getFragmentManager().findFragmentByTag(tag).getView();
		return ((PullToRefreshListView) root.findViewById(R.id.refresh_lv)).getRefreshableView();
	}

	/** The meeting titles the list of a tab shows. */
	static List<String> titles(Activity query, String tag) {
		List<String> titles = new ArrayList<String>();
		// The tab's fragment may not be added yet, for example before a tab switch, so an empty
		// list is returned rather than failing.
		if (query.getFragmentManager().findFragmentByTag(tag) == null) {
			return titles;
		}
		ListView list = list(query, tag);
		// The list exists before its first load sets an adapter; an empty result lets Wait.until
		// keep polling.
		if (list.getAdapter() == null) {
			return titles;
		}
		// 列表行上显示的会议主题
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// Counting through the wrapped adapter skips header rows, so index i is a data position
		// and not a ListView position.
		for (int i = 0; i < rows.getCount(); i++) {
			// Passing null as convertView inflates a fresh row for each position, so no recycled
			// row can show another meeting's title.
			View row = rows.getView(i, null, list);
			titles.add(((TextView) row.findViewById(R.id.meeting_list_row_title)).getText().toString());
		}
		return titles;
	}

	/**
	 * The "active" tab is the default; other tests in this package can call this, since it is not
	 * private.
	 */
	static List<String> titles(Activity query) {
		return titles(query, "active");
	}

	/**
	 * signIn runs before the activity is built, so the screen is created only after the session
	 * has switched to this user.
	 */
	private MeetingQueryActivity myMeetings(String user) {
		rule.signIn(user);
		return Robolectric.buildActivity(MeetingQueryActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MeetingQueryActivity.class)).setup().get();
	}

	/** Taps the meeting in a tab's list and opens the detail screen it starts. */
	private MeetingDetialActivity openDetail(MeetingQueryActivity query, String tag, String title) throws Exception {
		// The list loads asynchronously, so the title may appear only after some polling.
		Wait.until(title + " listed", () -> titles(query, tag).contains(title));
		ListView list = list(query, tag);
		// The ListView position is the header count plus the data index; with one header and the
		// title at index 2, the click goes to position 3.
		list.performItemClick(null, list.getHeaderViewsCount() + titles(query, tag).indexOf(title), 0);
		// Reads the intent the query screen started for MeetingDetialActivity; the detail screen
		// is then built from it by hand, because Robolectric does not launch it.
		Intent intent = MeetingBookingTest.started(query, MeetingDetialActivity.class);
		return Robolectric.buildActivity(MeetingDetialActivity.class, intent).setup().get();
	}

	@Test
	public void inviteeAcceptsAndCreatorSeesTheReceipt() throws Exception {
		// lisi creates the meeting and invites zhangsan and wangwu, so the first two screens are
		// seen by invitees.
		MeetingEndpoints.MeetingRec m = book("预算评审", "lisi", "501", inOneDay(), "zhangsan", "wangwu");
		MeetingDetialActivity detail = openDetail(myMeetings("zhangsan"), "active", "预算评审");
		assertEquals("预算评审", ((TextView) detail.findViewById(R.id.meeting_detail_title_value)).getText().toString());
		// For an invitee the change button is labelled as the accept receipt, as the next
		// assertion requires.
		Button accept = (Button) detail.findViewById(R.id.meeting_detail_change_button);
		assertEquals(detail.getString(R.string.meeting_detail_receipt_yes), accept.getText().toString());
		accept.performClick();
		// Accepting opens a dialog with a remark field; its positive button sends the receipt.
		AlertDialog remark = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) remark.findViewById(R.id.meeting_dialog_editText)).setText("准时参加");
		remark.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Wait.until("receipt stored", () -> m.receipts.containsKey("zhangsan"));
		assertEquals(0, m.receipts.get("zhangsan").status);
		assertEquals("准时参加", m.receipts.get("zhangsan").remark);
		// 王五拒绝
		MeetingDetialActivity other = openDetail(myMeetings("wangwu"), "active", "预算评审");
		Button decline = (Button) other.findViewById(R.id.meeting_detail_cancel_button);
		assertEquals(other.getString(R.string.meeting_detail_receipt_no), decline.getText().toString());
		decline.performClick();
		// The refusal is confirmed with no remark typed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Wait.until("declined", () -> m.receipts.containsKey("wangwu") && m.receipts.get("wangwu").status == 1);

		// 创建人李四查看回执
		MeetingDetialActivity own = openDetail(myMeetings("lisi"), "active", "预算评审");
		own.findViewById(R.id.meeting_detail_receipt_action).performClick();
		Intent receipts = MeetingBookingTest.started(own, MeetingReceiptActivity.class);
		MeetingReceiptActivity receipt = Robolectric.buildActivity(MeetingReceiptActivity.class, receipts).setup().get();
		ListView rows = (ListView) receipt.findViewById(R.id.meeting_receipt_detail_listview);
		// lisi, zhangsan and wangwu are members, yet only two rows are expected: row 0 must show
		// the acceptance with its remark and row 1 the refusal.
		assertEquals(2, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("已确认", ((TextView) row.findViewById(R.id.meeting_receipt_detail_status)).getText().toString());
		assertEquals("备注：", ((TextView) row.findViewById(R.id.meeting_receipt_detail_remark)).getText().toString());
		assertEquals("准时参加", ((TextView) row.findViewById(R.id.meeting_receipt_detail_content)).getText().toString());
		View no = rows.getAdapter().getView(1, null, rows);
		assertEquals("已拒绝", ((TextView) no.findViewById(R.id.meeting_receipt_detail_status)).getText().toString());
	}

	@Test
	public void roomManagerApprovesOrRejects() throws Exception {
		// Both meetings use room 102, so book puts both in PENDING_AUDIT; the second starts two
		// hours later than the first.
		MeetingEndpoints.MeetingRec first = book("年度大会", "zhangsan", "102", inOneDay(), "lisi");
		MeetingEndpoints.MeetingRec second = book("部门联欢", "zhangsan", "102", inOneDay() + 2 * 3600 * 1000, "lisi");

		// 参会人不是会议室管理员，审批被拒绝
		MeetingDetialActivity member = openDetail(myMeetings("lisi"), "active", "年度大会");
		// On a meeting awaiting audit the receipt_yes control acts as approve; lisi is only a
		// member, so a refusal toast is expected.
		member.findViewById(R.id.meeting_detail_receipt_yes).performClick();
		Wait.until("refused", () -> "您不是该会议室的管理员，无权审批".equals(ShadowToast.getTextOfLatestToast()));

		// zhaoliu's approval is accepted where lisi's was refused.
		MeetingQueryActivity manager = myMeetings("zhaoliu");
		MeetingDetialActivity approve = openDetail(manager, "active", "年度大会");
		approve.findViewById(R.id.meeting_detail_receipt_yes).performClick();
		Wait.until("approved", () -> approve.getString(R.string.audit_meeting_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(MeetingEndpoints.APPROVED, first.state);

		MeetingDetialActivity reject = openDetail(myMeetings("zhaoliu"), "active", "部门联欢");
		((EditText) reject.findViewById(R.id.meeting_detail_receipt_et)).setText("与年度大会冲突");
		reject.findViewById(R.id.meeting_detail_receipt_no).performClick();
		Wait.until("rejected", () -> second.state == MeetingEndpoints.REJECTED);
		assertEquals("与年度大会冲突", second.auditReason);
	}

	@Test
	public void creatorCancelsAndTheInviteeSeesItCancelled() throws Exception {
		MeetingEndpoints.MeetingRec m = book("客户回访", "zhangsan", "501", inOneDay(), "lisi");
		MeetingDetialActivity detail = openDetail(myMeetings("zhangsan"), "active", "客户回访");
		// For the creator the cancel button cancels the meeting; the confirmation dialog follows.
		detail.findViewById(R.id.meeting_detail_cancel_button).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Wait.until("cancelled", () -> detail.getString(R.string.cancel_meeting_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(MeetingEndpoints.CANCELLED, m.state);

		MeetingQueryActivity lisi = myMeetings("lisi");
		// Waits for the active tab's first load before the history radio button is pressed.
		Wait.until("active list loaded", () -> list(lisi, "active").getAdapter() != null);
		lisi.findViewById(R.id.history_rb).performClick();
		MeetingDetialActivity cancelled = openDetail(lisi, "history", "客户回访");
		// Opening a cancelled meeting finishes the detail screen at once and shows the
		// meeting_had_cancel toast.
		assertTrue(cancelled.isFinishing());
		assertEquals(cancelled.getString(R.string.meeting_had_cancel), ShadowToast.getTextOfLatestToast());
		// The cancelled meeting must also be absent from lisi's active tab.
		assertFalse(titles(lisi, "active").contains("客户回访"));
	}

	@Test
	public void creatorEditsTheMeeting() throws Exception {
		MeetingEndpoints.MeetingRec m = book("架构讨论", "zhangsan", "501", inOneDay(), "lisi");
		MeetingDetialActivity detail = openDetail(myMeetings("zhangsan"), "active", "架构讨论");
		// For the creator the change button opens the edit form, prefilled from the meeting.
		detail.findViewById(R.id.meeting_detail_change_button).performClick();
		MeetingSubmitActivity edit = Robolectric.buildActivity(MeetingSubmitActivity.class,
				MeetingBookingTest.started(detail, MeetingSubmitActivity.class)).setup().get();
		EditText title = (EditText) edit.findViewById(R.id.meeting_submit_title_value);
		assertEquals("架构讨论", title.getText().toString());
		title.setText("架构讨论（第二轮）");
		// The form is submitted through the toolbar's right text button, which is reached as a
		// static field.
		ToolBar.right_text_btn.performClick();
		Wait.until("updated", () -> "架构讨论（第二轮）".equals(m.title));
		// Changing the title must leave the member list intact.
		assertTrue(m.members.contains("lisi"));
	}

	@Test
	public void webMeetingLinkAndAttachments() throws Exception {
		// Room 201, starting five minutes from now, is the meeting whose web meeting link the
		// detail offers.
		book("线上培训", "lisi", "201", System.currentTimeMillis() + 5 * 60 * 1000, "zhangsan");
		MeetingQueryActivity query = myMeetings("zhangsan");
		MeetingDetialActivity web = openDetail(query, "active", "线上培训");
		web.findViewById(R.id.meeting_detail_wbex_start_bt).performClick();
		Intent join = Shadows.shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, join.getAction());
		// The join URL is the server base URL plus the meeting's id, looked up by title in the
		// store.
		assertEquals(rule.server().getBaseUrl() + "/webmeeting/join?meetingId=" + meetingId("线上培训"), join.getDataString());

		// 研发周会（种子数据）带一份会议资料
		MeetingDetialActivity detail = openDetail(query, "active", "研发周会");
		// Opens the attachment list for the seeded weekly meeting.
		detail.findViewById(R.id.meeting_detail_annex_rl).performClick();
		MeetingAttachmentActivity docs = Robolectric.buildActivity(MeetingAttachmentActivity.class,
				MeetingBookingTest.started(detail, MeetingAttachmentActivity.class)).setup().get();
		ListView list = (ListView) docs.findViewById(R.id.attachment_lv);
		// No header here, so position 0 is the first document.
		list.performItemClick(null, 0, 0);
		Intent open = Shadows.shadowOf(docs).getNextStartedActivity();
		assertTrue(open.getDataString().endsWith("/helper/meeting/doc?docId=1"));
		// The long-click listener is called directly; item 0 of the dialog it shows copies the
		// document link.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ClipboardManager clipboard = (ClipboardManager) docs.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied text must equal the URL that the plain click opened.
		assertEquals(open.getDataString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	/**
	 * Scans every stored meeting and returns the first id whose title matches, in the map's
	 * iteration order; it returns 0 when no title matches.
	 */
	private long meetingId(String title) {
		for (MeetingEndpoints.MeetingRec m : rule.store().area(MeetingEndpoints.State.class).meetings.values()) {
			if (title.equals(m.title)) {
				return m.id;
			}
		}
		return 0;
	}
}
