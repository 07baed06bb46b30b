/*
 * Robolectric tests of the approval screens, run against the approval endpoints of a server
 * started by OfficeServerRule. Each test signs in a seed user, opens a form, list or detail
 * activity, works its views as a user would, and then checks the approvals held in the store's
 * ApprovalEndpoints.State, the toasts or the texts shown. Some tests put requests into that state
 * first with leaveOf and open a detail screen through detailIntent, as a list would. Contact
 * choice skips the picker screen: pickContact hands its result straight back to the activity.
 */
package com.zallevan.officehelper.approval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.examineapprove.BaoXiaoCaiGouActivity;
import com.zallevan.officehelper.activity.examineapprove.ChuChaiActivity;
import com.zallevan.officehelper.activity.examineapprove.DetailCaiBaoActivity;
import com.zallevan.officehelper.activity.examineapprove.DetailQingJiaWaiActivity;
import com.zallevan.officehelper.activity.examineapprove.ExamineAndApproveMainActivity;
import com.zallevan.officehelper.activity.examineapprove.NewLeaveActivity;
import com.zallevan.officehelper.activity.examineapprove.ZiDingYiActivity;
import com.zallevan.officehelper.activity.examineapprove.medol.MyDoObject;
import com.zallevan.officehelper.cache.ServerConfigCache;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.stubserver.ApprovalEndpoints;
import com.zallevan.officehelper.stubserver.Store;
import com.zallevan.officehelper.testsupport.OfficeServerRule;
import com.zallevan.officehelper.testsupport.Wait;
import com.zallevan.officehelper.widget.ToolBar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Approvals against stubs/server's approval server. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalTest {

	@Rule
	public OfficeServerRule rule = new OfficeServerRule();

	private ApprovalEndpoints.State state;

	@Before
	public void setUp() throws Exception {
		// The same list the server saves to; tests read new approvals from it and seed requests
		// into it.
		state = rule.store().area(ApprovalEndpoints.State.class);
		// the service addresses, as the login fetches them
		ServerConfigCache.getInstance().updateConfigs(null);
		// The forms send to ServerConfigCache's addresses, so each test starts only once they
		// point at this rule's server.
		Wait.until("service addresses", () -> rule.server().getBaseUrl().equals(ServerConfigCache.getFollowServerUrl()));
	}

	/** From the module's "+" grid: a leave request goes to the approver chosen. */
	@Test
	public void requestLeave() throws Exception {
		rule.signIn("zhangsan");
		ExamineAndApproveMainActivity main = Robolectric.buildActivity(ExamineAndApproveMainActivity.class).setup().get();
		// ToolBar.right_btn is a static field, so it is the button of the last toolbar set up,
		// here the main screen's; it opens the dialog with the form grid.
		ToolBar.right_btn.performClick();
		GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.more_apps_gv);
		// Grid item 0 opens the leave form, as the saved type 1 below shows.
		grid.performItemClick(null, 0, 0);
		// The form is built from the intent the grid started, so it gets the extras the grid set.
		Intent form = Shadows.shadowOf(main).getNextStartedActivity();

		NewLeaveActivity leave = Robolectric.buildActivity(NewLeaveActivity.class, form).setup().get();
		leave.findViewById(R.id.leavl_type).performClick();
		// Picks the leave type by its shown text anywhere in the type dialog.
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "病假");
		((EditText) leave.findViewById(R.id.day_count_value)).setText("1");
		((EditText) leave.findViewById(R.id.user_content_tv)).setText("看病");
		pickContact(leave, R.id.add_rl, "lisi");
		// The toolbar's text button sends the form.
		ToolBar.right_text_btn.performClick();

		// The form closing is taken as the sign that the save went through.
		Wait.until("the request saved", () -> leave.isFinishing());
		ApprovalEndpoints.Approval saved = state.approvals.get(0);
		assertEquals(1, saved.type);
		assertEquals("张三的请假申请", saved.name);
		// current() is the node whose turn it is; the chosen contact is first.
		assertEquals("lisi", saved.current().account);
		// The leave type is kept in the "name" field of the approval's JSON.
		assertEquals("病假", new ObjectMapper().readTree(saved.json).path("name").asText());
	}

	/** The start-date picker opens on the shown start, so confirming it keeps that day. */
	@Test
	public void leaveStartPickerKeepsTheShownDay() throws Exception {
		rule.signIn("zhangsan");
		NewLeaveActivity leave = Robolectric.buildActivity(NewLeaveActivity.class, form("请假", 1)).setup().get();
		// Only the first 11 characters of the shown start are compared, before and after the
		// picker.
		String day = text(leave, R.id.start_time_value_tv).substring(0, 11);
		leave.findViewById(R.id.start_time_value_tv).performClick();
		// the picker's confirming button is its negative one
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs the work the dialog posted, so the field shows the confirmed value.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(day, text(leave, R.id.start_time_value_tv).substring(0, 11));
	}

	/** A business trip with one destination. */
	@Test
	public void requestTrip() throws Exception {
		rule.signIn("zhangsan");
		ChuChaiActivity trip = Robolectric.buildActivity(ChuChaiActivity.class, form("出差", 4)).setup().get();
		((EditText) trip.findViewById(R.id.location_start_value)).setText("上海");
		((EditText) trip.findViewById(R.id.more_location_start_value)).setText("北京");
		((EditText) trip.findViewById(R.id.location_back_value)).setText("上海");
		pickContact(trip, R.id.add_rl, "lisi");
		ToolBar.right_text_btn.performClick();

		Wait.until("the trip saved", () -> trip.isFinishing());
		ApprovalEndpoints.Approval saved = state.approvals.get(0);
		assertEquals(4, saved.type);
		// The trip's "data" field begins with 1 and the destination; the JSON is the failure
		// message.
		assertTrue(saved.json, new ObjectMapper().readTree(saved.json).path("data").asText().startsWith("1&北京&"));
	}

	/** A purchase with an item and its sum; the detail shows the item's amount. */
	@Test
	public void requestPurchase() throws Exception {
		rule.signIn("zhangsan");
		BaoXiaoCaiGouActivity buy = Robolectric.buildActivity(BaoXiaoCaiGouActivity.class, form("采购", 6)).setup().get();
		((EditText) buy.findViewById(R.id.value_cai_name1)).setText("办公用品");
		((EditText) buy.findViewById(R.id.value_cai_name)).setText("打印纸");
		((EditText) buy.findViewById(R.id.money_value_item)).setText("12.50");
		((EditText) buy.findViewById(R.id.use_value_item)).setText("打印");
		pickContact(buy, R.id.add_rl, "lisi");
		ToolBar.right_text_btn.performClick();
		Wait.until("the purchase saved", () -> buy.isFinishing());

		ApprovalEndpoints.Approval saved = state.approvals.get(0);
		// The form sends the item sum in the JSON's "other" field.
		assertEquals("12.50", new ObjectMapper().readTree(saved.json).path("other").asText());
		DetailCaiBaoActivity detail = Robolectric.buildActivity(DetailCaiBaoActivity.class,
				detailIntent(saved, 1)).setup().get();
		// Waits for the item name to show, as a sign the detail has loaded.
		Wait.until("the detail", () -> texts(detail.getWindow().getDecorView()).contains("打印纸"));
		assertTrue(texts(detail.getWindow().getDecorView()).contains("12.50"));
	}

	/** An item deleted before sending no longer counts in the sum that is sent. */
	@Test
	public void purchaseSumLeavesOutADeletedItem() throws Exception {
		rule.signIn("zhangsan");
		BaoXiaoCaiGouActivity buy = Robolectric.buildActivity(BaoXiaoCaiGouActivity.class, form("采购", 6)).setup().get();
		((EditText) buy.findViewById(R.id.value_cai_name1)).setText("办公用品");
		// Adds a second item row; rows 0 and 1 of the container are filled below.
		buy.findViewById(R.id.add_value_use_tv).performClick();
		ViewGroup rows = (ViewGroup) buy.findViewById(R.id.show_more_baoxiao_or_caigou);
		String[][] items = { { "打印纸", "12.50" }, { "墨盒", "30" } };
		for (int i = 0; i < items.length; i++) {
			View row = rows.getChildAt(i);
			((EditText) row.findViewById(R.id.value_cai_name)).setText(items[i][0]);
			((EditText) row.findViewById(R.id.money_value_item)).setText(items[i][1]);
			((EditText) row.findViewById(R.id.use_value_item)).setText("打印");
		}
		// 12.50 plus 30 gives 42.50.
		assertEquals("42.50", text(buy, R.id.all_money_value));
		rows.getChildAt(1).findViewById(R.id.delete_more_iv).performClick();
		// The delete asks first; the positive button confirms it.
		confirm();
		pickContact(buy, R.id.add_rl, "lisi");
		ToolBar.right_text_btn.performClick();
		Wait.until("the purchase saved", () -> buy.isFinishing());

		assertEquals("12.50", new ObjectMapper().readTree(state.approvals.get(0).json).path("other").asText());
	}

	/** A custom approval; its title is required. */
	@Test
	public void submitCustomApproval() throws Exception {
		rule.signIn("zhangsan");
		ZiDingYiActivity custom = Robolectric.buildActivity(ZiDingYiActivity.class, form("自定义", 0)).setup().get();
		((EditText) custom.findViewById(R.id.user_content_tv)).setText("申请一台显示器");
		pickContact(custom, R.id.add_rl, "lisi");
		ToolBar.right_text_btn.performClick();
		// Checked right after the click with no wait, so the empty title is refused before
		// anything is sent.
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());

		((EditText) custom.findViewById(R.id.biao_ti_value_tv)).setText("显示器");
		ToolBar.right_text_btn.performClick();
		Wait.until("the approval saved", () -> custom.isFinishing());
		assertEquals("显示器", state.approvals.get(0).name);
	}

	/** The requests I submitted, with their outcome. */
	@Test
	public void listMySubmittedRequests() throws Exception {
		ApprovalEndpoints.Approval agreed = leaveOf("zhangsan", "lisi");
		// Status 1 on the first node marks it agreed, which the list should show as "同意".
		agreed.nodes.get(0).status = 1;
		rule.signIn("zhangsan");
		ExamineAndApproveMainActivity main = Robolectric.buildActivity(ExamineAndApproveMainActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(android.R.id.list);
		// With no request the adapter holds 2 rows (see listRequestsWaitingForMe), so more than 2
		// means the request has come, at position 1.
		Wait.until("my request listed", () -> list.getAdapter().getCount() > 2);
		String row = texts(list.getAdapter().getView(1, null, list));
		assertTrue(row, row.contains("张三的请假申请") && row.contains("同意"));
	}

	/** A request reaches the second approver only after the first has agreed. */
	@Test
	public void listRequestsWaitingForMe() throws Exception {
		// The first approver's turn comes first; the second must wait.
		leaveOf("zhangsan", "lisi", "wangwu");
		rule.signIn("lisi");
		ListView list = othersList();
		Wait.until("the waiting request", () -> list.getAdapter().getCount() > 2);
		assertTrue(texts(list.getAdapter().getView(1, null, list)).contains("待审批"));

		// Signs in as the second approver, whose list must stay empty until the first one agrees.
		rule.signIn("wangwu");
		ListView notYet = othersList();
		Wait.until("no request for wangwu", () -> ShadowToast.showedToast("没有需要审批的信息"));
		assertEquals(2, notYet.getAdapter().getCount());
	}

	/** The approver opens the detail with its chain and agrees; the next approver's turn comes. */
	@Test
	public void approveFromDetail() throws Exception {
		ApprovalEndpoints.Approval leave = leaveOf("zhangsan", "lisi", "wangwu");
		rule.signIn("lisi");
		DetailQingJiaWaiActivity detail = Robolectric.buildActivity(DetailQingJiaWaiActivity.class,
				detailIntent(leave, 2)).setup().get();
		Wait.until("the detail", () -> "张三的请假申请".equals(text(detail, R.id.biaoti_tv)));
		assertEquals("事假", text(detail, R.id.do_type_tv));
		// The chain shows the later approver as well.
		assertTrue(texts(detail.findViewById(R.id.all_examine)).contains("王五"));
		// The decision buttons are shown because it is the signed-in approver's turn.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.show_do_layout).getVisibility());

		((TextView) detail.findViewById(R.id.result_et)).setText("同意，注意休息");
		detail.findViewById(R.id.agree_bt).performClick();
		Wait.until("agreed", () -> detail.isFinishing());
		assertEquals(1, leave.nodes.get(0).status);
		assertEquals("同意，注意休息", leave.nodes.get(0).result);
		// Agreeing moves the turn to the next node.
		assertEquals("wangwu", leave.current().account);
	}

	/** Rejecting ends the request. */
	@Test
	public void rejectEndsTheRequest() throws Exception {
		ApprovalEndpoints.Approval leave = leaveOf("zhangsan", "lisi", "wangwu");
		rule.signIn("lisi");
		DetailQingJiaWaiActivity detail = Robolectric.buildActivity(DetailQingJiaWaiActivity.class,
				detailIntent(leave, 2)).setup().get();
		// The scroll view becoming visible is taken as the detail having loaded.
		Wait.until("the detail", () -> detail.findViewById(R.id.view_scroll).getVisibility() == View.VISIBLE);
		detail.findViewById(R.id.back_bt).performClick();
		Wait.until("rejected", () -> detail.isFinishing());
		// Status 2 marks the request rejected, and no node's turn is left.
		assertEquals(2, leave.status());
		assertNull(leave.current());
	}

	/** Handing on to a colleague puts him next in the chain; the creator can't be chosen. */
	@Test
	public void handOnToAnotherApprover() throws Exception {
		ApprovalEndpoints.Approval leave = leaveOf("zhangsan", "lisi");
		rule.signIn("lisi");
		DetailQingJiaWaiActivity detail = Robolectric.buildActivity(DetailQingJiaWaiActivity.class,
				detailIntent(leave, 2)).setup().get();
		Wait.until("the detail", () -> detail.findViewById(R.id.view_scroll).getVisibility() == View.VISIBLE);

		// The creator is refused with a toast before anything is sent.
		pickContact(detail, R.id.to_others_bt, "zhangsan");
		confirm();
		assertEquals("授权人不能是创建者", ShadowToast.getTextOfLatestToast());

		pickContact(detail, R.id.to_others_bt, "zhaoliu");
		confirm();
		Wait.until("handed on", () -> detail.isFinishing());
		// Status 3 marks the node handed on; the new approver's node follows it as number 2.
		assertEquals(3, leave.nodes.get(0).status);
		assertEquals("zhaoliu", leave.current().account);
		assertEquals(2, leave.current().number);
	}

	/** A harmless mistake: choosing oneself as approver is refused before anything is sent. */
	@Test
	public void selfAsApproverIsRefused() throws Exception {
		rule.signIn("zhangsan");
		// The overtime form is this activity opened with type 2; it has an hours field instead of
		// days.
		NewLeaveActivity overtime = Robolectric.buildActivity(NewLeaveActivity.class, form("加班", 2)).setup().get();
		((EditText) overtime.findViewById(R.id.time_count_value)).setText("3");
		pickContact(overtime, R.id.add_rl, "zhangsan");
		ToolBar.right_text_btn.performClick();
		assertEquals("审批人和创建者不能相同！", ShadowToast.getTextOfLatestToast());
		// Nothing was sent, so the store holds no approval.
		assertTrue(state.approvals.isEmpty());
	}

	/** The server refuses a decision from an approver whose turn has not come. */
	@Test
	public void laterApproverCannotDecideFirst() throws Exception {
		ApprovalEndpoints.Approval leave = leaveOf("zhangsan", "lisi", "wangwu");
		// The second approver, whose turn has not come.
		rule.signIn("wangwu");
		DetailQingJiaWaiActivity detail = Robolectric.buildActivity(DetailQingJiaWaiActivity.class,
				detailIntent(leave, 2)).setup().get();
		Wait.until("the detail", () -> detail.findViewById(R.id.view_scroll).getVisibility() == View.VISIBLE);
		detail.findViewById(R.id.agree_bt).performClick();
		Wait.until("refused", () -> "操作失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(detail.isFinishing());
		// The second node stays undecided, status 0.
		assertEquals(0, leave.nodes.get(1).status);
	}

	// ---- helpers

	private static Intent form(String name, int type) {
		// The extras a form activity is opened with: its title and type number.
		return new Intent().putExtra("name", name).putExtra("type", type);
	}

	/** A leave request as the form saves it, waiting on the approvers in order. */
	private ApprovalEndpoints.Approval leaveOf(String creator, String... approvers) {
		Store.User user = rule.store().users.get(creator);
		ApprovalEndpoints.Approval leave = new ApprovalEndpoints.Approval();
		// Ids from 100 up, one more for each approval already in the list, so seeded requests
		// differ.
		leave.id = state.approvals.size() + 100;
		leave.type = 1;
		leave.name = user.name + "的请假申请";
		leave.creator = user.id;
		leave.creatorName = user.name;
		leave.createTime = System.currentTimeMillis();
		// JSON as the leave form saves it; the detail shows its "name" as the leave type.
		leave.json = "{\"name\":\"事假\",\"other\":\"2\",\"startTime\":0,\"endTime\":0,\"type\":1}";
		for (String approver : approvers) {
			ApprovalEndpoints.Node node = new ApprovalEndpoints.Node();
			node.account = approver;
			node.name = rule.store().users.get(approver).name;
			// Nodes are numbered from 1 in approver order.
			node.number = leave.nodes.size() + 1;
			leave.nodes.add(node);
		}
		state.approvals.add(leave);
		return leave;
	}

	/** The row a list hands to a detail screen (extra "type": 1 my list, 2 approver's list). */
	private static Intent detailIntent(ApprovalEndpoints.Approval approval, int from) {
		// Only these fields of the row are filled; the detail screen loads the rest itself.
		MyDoObject obj = new MyDoObject();
		obj.setId(approval.id);
		obj.setType(approval.type);
		obj.setName(approval.name);
		obj.setCreator(approval.creator);
		obj.setCreatorName(approval.creatorName);
		return new Intent().putExtra("obj", obj).putExtra("type", from);
	}

	private ListView othersList() {
		ExamineAndApproveMainActivity main = Robolectric.buildActivity(ExamineAndApproveMainActivity.class).setup().get();
		// Switches to the tab of requests sent by others; idle lets the fragment with tag "lesson"
		// be attached and its view built.
		main.findViewById(R.id.others_sending_rb).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		ViewGroup others = (ViewGroup) main.getFragmentManager().findFragmentByTag("lesson").getView();
		return (ListView) others.findViewById(android.R.id.list);
	}

	/** Taps the view, which opens the contact picker, and picks the seed user there. */
	private void pickContact(Activity activity, int viewId, String userId) {
		activity.findViewById(viewId).performClick();
		// The started intent is handed back with receiveResult so the activity gets the result for
		// its own request.
		Intent picker = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
		Store.User user = rule.store().users.get(userId);
		Contacts contact = new Contacts();
		contact.setId(user.id);
		contact.setName(user.name);
		// The result carries a Contacts with only id and name set.
		Shadows.shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("selectContact", contact));
	}

	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the dialog's button posted before the test goes on.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Clicks every TextView in the tree whose text matches, not only the first.
	 */
	private static void click(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			root.performClick();
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				click(((ViewGroup) root).getChildAt(i), text);
			}
		}
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Every text shown under a view, for checking what the user sees. */
	static String texts(View view) {
		if (view instanceof TextView) {
			// Each text ends with "|" so neighbouring texts don't run together in contains checks.
			return ((TextView) view).getText() + "|";
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Rows come from the adapter rather than the list's children, so rows that are not
			// laid out are included too.
			if (group instanceof ListView) {
				ListView list = (ListView) group;
				for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
					sb.append(texts(list.getAdapter().getView(i, null, list)));
				}
				return sb.toString();
			}
			for (int i = 0; i < group.getChildCount(); i++) {
				sb.append(texts(group.getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
