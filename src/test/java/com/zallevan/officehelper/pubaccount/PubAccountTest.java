/*
 * Drives the public-account screens under Robolectric against a stub office server provided by the
 * rule. Each test signs a user in, starts an activity with an optional account extra, then polls
 * with Wait.until until the screen or the server's state shows the expected outcome. texts, rowOf
 * and collect read a list by building every adapter row and gathering the text of visible
 * TextViews depth-first, so checks match what a user sees rather than adapter data. Server-side
 * state is read through state(), and where a server thread writes it, reads lock on that object.
 * pull and longPress stand in for the gestures the message screen reacts to.
 */
package com.zallevan.officehelper.pubaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.EntNoticeActivity;
import com.zallevan.officehelper.activity.PublicAccountActivity;
import com.zallevan.officehelper.activity.PublicAccountDetailActivity;
import com.zallevan.officehelper.activity.PublicAccountHistoryActivity;
import com.zallevan.officehelper.activity.PublicAccountListActivity;
import com.zallevan.officehelper.activity.PublicAccountMessageActivity;
import com.zallevan.officehelper.activity.PublicWebActivity;
import com.zallevan.officehelper.model.MessageData;
import com.zallevan.officehelper.model.PublicAccount;
import com.zallevan.officehelper.stubserver.PubAccountEndpoints;
import com.zallevan.officehelper.stubserver.PubAccountStore;
import com.zallevan.officehelper.testsupport.OfficeServerRule;
import com.zallevan.officehelper.testsupport.Wait;
import com.zallevan.officehelper.widget.SendMessage;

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
import java.util.Collections;
import java.util.List;

/** Accounts, follow (with review), receive, messages with paging, reply, delete, list, web page, notice. */
@RunWith(RobolectricTestRunner.class)
public class PubAccountTest {

	/**
	 * JUnit builds a new instance of this class, and so of this rule, for each test method.
	 */
	@Rule
	public OfficeServerRule rule = new OfficeServerRule();

	private PubAccountEndpoints.State state() {
		// The reply and delete checks lock on the object returned here, so they rely on each call
		// within a test handing back the same instance.
		return rule.store().area(PubAccountEndpoints.State.class);
	}

	private static <T extends Activity> T start(Class<T> cls, PublicAccount account) {
		// With a null account no extra is added, for screens that take none.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		if (account != null) {
			intent.putExtra("account", account);
		}
		// setup() runs the activity through create, start and resume, so it is resumed and laid
		// out when returned.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** An account as the account list hands it on (a type 0 one would hide the follow button). */
	private static PublicAccount account(String name) {
		PublicAccount account = new PublicAccount();
		account.setAccount(name);
		account.setType(1);
		// Starting as not followed makes the detail screen offer to follow.
		account.setFocus(PubAccountEndpoints.NOT_FOLLOWED);
		return account;
	}

	/** The texts the rows of a list show. */
	static List<String> texts(AdapterView<?> list) {
		List<String> texts = new ArrayList<String>();
		Adapter adapter = list.getAdapter();
		// A null adapter yields an empty list instead of an exception, so Wait.until can poll
		// before the screen has set one; passing null as the recycled view builds a fresh row each
		// time.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			collect(adapter.getView(i, null, list), texts);
		}
		return texts;
	}

	/** The first row that shows the text. */
	static int rowOf(AdapterView<?> list, String text) {
		// The index counts rows of list.getAdapter(), which in a ListView includes header rows, so
		// it can be passed straight to performItemClick.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			List<String> texts = new ArrayList<String>();
			collect(list.getAdapter().getView(i, null, list), texts);
			if (texts.contains(text)) {
				return i;
			}
		}
		// Failing here stops the test at once instead of returning an index that would click
		// nothing.
		throw new AssertionError("no row shows " + text);
	}

	private static void collect(View view, List<String> texts) {
		// Only a leaf's visibility is checked: a hidden ViewGroup is still searched, so texts
		// inside a gone container still count.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** Pulls the list down and lets go, as a user asks for older messages. */
	public static void pull(View view) {
		// All three events share the down time t; y runs from 0 to 2000, a long drag downward, and
		// the UP at the same point lets go.
		long t = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 2000, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 2000, 0));
	}

	private static boolean longPress(View view) {
		// Searches depth-first and stops at the first view that handles the long click; false
		// means none did, which the delete test does not check.
		if (view.isLongClickable() && view.performLongClick()) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (longPress(((ViewGroup) view).getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void browseAccountsAndOpenOne() throws Exception {
		rule.signIn("zhangsan");
		PublicAccountActivity activity = start(PublicAccountActivity.class, null);
		ListView list = (ListView) activity.findViewById(R.id.public_account_listview);
		// The accounts arrive from the server on another thread, so the list is polled.
		Wait.until("accounts listed", () -> texts(list).contains("人力资源服务"));
		List<String> texts = texts(list);
		// the notice is followed, the others are under "not followed"
		assertTrue(texts.indexOf("企业通知") < texts.indexOf(activity.getString(R.string.public_acount_unfollow)));
		assertTrue(texts.indexOf("IT服务台") > texts.indexOf(activity.getString(R.string.public_acount_unfollow)));
		int row = rowOf(list, "人力资源服务");
		// No row view is passed; the row index serves as both position and id.
		list.performItemClick(null, row, row);
		// Robolectric records the intent instead of launching the next screen, and this takes it.
		Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(PublicAccountDetailActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void searchResultsStayWhenTheScreenComesBack() throws Exception {
		rule.signIn("zhangsan");
		// The controller is kept so the activity can be paused and resumed later.
		org.robolectric.android.controller.ActivityController<PublicAccountActivity> controller =
				Robolectric.buildActivity(PublicAccountActivity.class).setup();
		PublicAccountActivity activity = controller.get();
		ListView list = (ListView) activity.findViewById(R.id.public_account_listview);
		Wait.until("accounts listed", () -> texts(list).contains("人力资源服务"));
		((android.widget.EditText) activity.findViewById(R.id.public_account_edit)).setText("人力");
		// Checked with no wait: typing has to filter the rows already shown.
		assertFalse(texts(list).contains("企业通知"));
		// back from an account's detail the list is loaded again
		Adapter shown = list.getAdapter();
		// Pausing and resuming stands in for coming back from a detail screen; a new adapter
		// instance replacing the kept one marks the reload, after which the filter text must still
		// apply.
		controller.pause().resume();
		Wait.until("reloaded", () -> list.getAdapter() != shown);
		assertTrue(texts(list).contains("人力资源服务"));
		assertFalse(texts(list).contains("企业通知"));
	}

	@Test
	public void followSwitchReceivingAndUnfollow() throws Exception {
		rule.signIn("zhangsan");
		PublicAccountDetailActivity detail = start(PublicAccountDetailActivity.class, account("HRService"));
		Wait.until("detail shown", () -> "人力资源服务".equals(((TextView) detail.findViewById(R.id.public_account_detail_name)).getText().toString()));
		detail.findViewById(R.id.public_account_detail_follow).performClick();
		// Success is read from the server's stored focus, not from the button.
		Wait.until("followed", () -> state().focus("zhangsan", "HRService") == PubAccountEndpoints.FOLLOWED);
		Wait.until("toast", () -> detail.getString(R.string.public_account_add_ok).equals(ShadowToast.getTextOfLatestToast()));

		// receiving off
		detail.findViewById(R.id.public_account_detail_slideSwitch).performClick();
		// The server records 1 for this user and account once receiving is switched off.
		Wait.until("receiving off", () -> state().receive("zhangsan", "HRService") == 1);

		// unfollow asks first
		detail.findViewById(R.id.public_account_detail_follow).performClick();
		// Unfollowing opens a confirmation dialog; only its positive button sends the request.
		android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		Wait.until("unfollowed", () -> state().focus("zhangsan", "HRService") == PubAccountEndpoints.NOT_FOLLOWED);
		// A confirmed unfollow closes the detail screen.
		Wait.until("detail closed", detail::isFinishing);
	}

	@Test
	public void followAnAccountUnderReview() throws Exception {
		rule.signIn("lisi");
		PublicAccountDetailActivity detail = start(PublicAccountDetailActivity.class, account("ITHelpdesk"));
		Wait.until("detail shown", () -> "IT服务台".equals(((TextView) detail.findViewById(R.id.public_account_detail_name)).getText().toString()));
		detail.findViewById(R.id.public_account_detail_follow).performClick();
		// For this account the server stores REVIEW instead of FOLLOWED.
		Wait.until("waiting for review", () -> state().focus("lisi", "ITHelpdesk") == PubAccountEndpoints.REVIEW);
		Wait.until("toast", () -> detail.getString(R.string.public_acount_review).equals(ShadowToast.getTextOfLatestToast()));

		// opened again while under review: the button only tells so
		ShadowToast.reset();
		PublicAccount pending = account("ITHelpdesk");
		pending.setFocus(PubAccountEndpoints.REVIEW);
		PublicAccountDetailActivity again = start(PublicAccountDetailActivity.class, pending);
		Wait.until("detail shown again", () -> "IT服务台".equals(((TextView) again.findViewById(R.id.public_account_detail_name)).getText().toString()));
		again.findViewById(R.id.public_account_detail_follow).performClick();
		// Checked straight after the click with no wait: the toast comes without a server call,
		// and the stored focus stays REVIEW.
		assertEquals(again.getString(R.string.public_acount_review), ShadowToast.getTextOfLatestToast());
		assertEquals(PubAccountEndpoints.REVIEW, state().focus("lisi", "ITHelpdesk"));
	}

	@Test
	public void readMessagesWithPagingReplyAndDelete() throws Exception {
		rule.signIn("zhangsan");
		PubAccountStore accounts = rule.store().area(PubAccountStore.class);
		// Twelve posts are more than the first page holds: with them the newest page shows post 12
		// but not post 2.
		for (int i = 1; i <= 12; i++) {
			accounts.post("EntNotice", "通知" + i, "内容" + i);
		}
		PublicAccountMessageActivity activity = start(PublicAccountMessageActivity.class, account("EntNotice"));
		PullToRefreshListView pullList = (PullToRefreshListView) activity.findViewById(R.id.public_account_message_listview);
		ListView list = pullList.getRefreshableView();
		Wait.until("newest page", () -> texts(list).contains("通知12"));
		assertFalse(texts(list).contains("通知2"));
		// the screen shows the newest at the bottom (once laid out, which a slow answer finds): a user
		// scrolls up to the list's top, and only there does pulling down ask for older messages
		Wait.until("the list's top", () -> {
			// Each poll scrolls up one list height until the first row is at position 0 and its
			// top has reached the padding, the only place a pull asks for more.
			list.scrollListBy(-list.getHeight());
			return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
		});
		pull(pullList);
		// The older page brings both the remaining posts and the article the stub server already
		// had.
		Wait.until("older page", () -> texts(list).contains("通知2") && texts(list).contains("关于2027年元旦放假安排的通知"));

		// a text reply reaches the server
		SendMessage.msgEditText.setText("收到，谢谢");
		activity.findViewById(R.id.message_send_msg_btn).performClick();
		// the server thread writes its state under its lock: read it so too
		Wait.until("reply kept", () -> {
			synchronized (state()) {
				return state().msgs.stream().anyMatch(m -> "收到，谢谢".equals(m.title) && "zhangsan".equals(m.senderId));
			}
		});
		// the server's copy takes the place of the one shown while sending: the reply is listed once
		Wait.until("the server's copy listed", () -> {
			// the last row before the list's footer is a placeholder with no message behind it
			for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount() - 1; i++) {
				Object row = list.getAdapter().getItem(i);
				if (row instanceof MessageData && ((MessageData) row).getId() != null && "收到，谢谢".equals(((MessageData) row).getContent())) {
					return true;
				}
			}
			return false;
		});
		// One row only: the copy shown while sending must have been replaced, not joined.
		assertEquals(1, Collections.frequency(texts(list), "收到，谢谢"));
		// an emoji is refused: text only
		AdapterView<?> smileys = (AdapterView<?>) activity.findViewById(R.id.message_send_viewflow);
		// The first page of the smiley pager holds a grid; clicking its first item tries to send
		// an emoji.
		AdapterView<?> page = (AdapterView<?>) smileys.getAdapter().getView(0, null, smileys).findViewById(R.id.gridview);
		page.performItemClick(null, 0, 0);
		assertEquals(activity.getString(R.string.public_send_sop_msg_error), ShadowToast.getTextOfLatestToast());

		// delete: long-press the article, then the menu's delete
		long id = state().msgs.stream().filter(m -> "通知12".equals(m.title)).findFirst().get().id;
		longPress(list.getAdapter().getView(rowOf(list, "通知12"), null, list));
		// Item 0 of the long-press menu is delete.
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Wait.until("deleted", () -> {
			synchronized (state()) {
				// Deletions are kept per user, as ids in a collection under that user's key.
				return state().deleted.containsKey("zhangsan") && state().deleted.get("zhangsan").contains(id);
			}
		});
		// Checked without waiting, as the server has already recorded the delete.
		assertFalse(texts(list).contains("通知12"));
	}

	@Test
	public void aVoiceMessageWithoutItsLengthIsListed() throws Exception {
		rule.signIn("zhangsan");
		PubAccountEndpoints.Msg voice = new PubAccountEndpoints.Msg();
		voice.id = rule.store().nextId() + 100;
		// Type 2 makes it a voice message; no length is set, and the title holds the file path.
		voice.type = 2;
		voice.account = "EntNotice";
		voice.title = "/voice/notice.amr";
		voice.senderId = "EntNotice";
		voice.sendTime = System.currentTimeMillis();
		// Added straight to the server's list, so it is there before the screen asks.
		state().msgs.add(voice);
		PublicAccountMessageActivity activity = start(PublicAccountMessageActivity.class, account("EntNotice"));
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.public_account_message_listview)).getRefreshableView();
		// the server sends no length with it: the row shows 0 seconds
		Wait.until("the voice message", () -> texts(list).contains("0''"));
	}

	@Test
	public void subscriptionListShowsUnreadAndOpensMessages() throws Exception {
		rule.signIn("wangwu");
		PublicAccountListActivity activity = start(PublicAccountListActivity.class, null);
		ListView list = (ListView) activity.findViewById(R.id.public_account_listview);
		Wait.until("followed accounts", () -> texts(list).contains("企业通知"));
		assertFalse(texts(list).contains("人力资源服务"));
		// Row 0 is the only followed account this user has, the notice account.
		list.performItemClick(null, 0, 0);
		Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(PublicAccountMessageActivity.class.getName(), next.getComponent().getClassName());
		// The unread count travels as an extra; the default -1 would show it missing.
		assertEquals(1, next.getIntExtra("not.read.count", -1));
	}

	@Test
	public void noticeOpensTheNoticeAccountAndAnArticleIsShared() throws Exception {
		rule.signIn("zhangsan");
		EntNoticeActivity notice = start(EntNoticeActivity.class, null);
		// The notice screen only forwards to the message screen, which the test then builds from
		// that intent itself.
		Intent next = Shadows.shadowOf(notice).getNextStartedActivity();
		assertEquals(PublicAccountMessageActivity.class.getName(), next.getComponent().getClassName());
		PublicAccountMessageActivity messages = Robolectric.buildActivity(PublicAccountMessageActivity.class, next).setup().get();
		ListView list = ((PullToRefreshListView) messages.findViewById(R.id.public_account_message_listview)).getRefreshableView();
		// the title shows the account's name once its detail has arrived (it rebuilds the toolbar)
		Wait.until("the notice", () -> texts(list).contains("关于2027年元旦放假安排的通知")
				&& "企业通知".equals(((TextView) messages.findViewById(R.id.toolbar_title_text)).getText().toString()));

		// the article page opens in the web view and its address is shared
		PubAccountEndpoints.Msg article = state().msgs.get(0);
		Intent web = new Intent(RuntimeEnvironment.getApplication(), PublicWebActivity.class);
		web.putExtra("url", rule.server().getBaseUrl() + article.detailUrl);
		PublicWebActivity page = Robolectric.buildActivity(PublicWebActivity.class, web).setup().get();
		page.findViewById(R.id.toolbar_right_btn).performClick();
		Intent share = Shadows.shadowOf(page).getNextStartedActivity();
		// A share chooser wraps the real intent in EXTRA_INTENT; either form is accepted.
		Intent sent = share.hasExtra(Intent.EXTRA_INTENT) ? (Intent) share.getParcelableExtra(Intent.EXTRA_INTENT) : share;
		assertEquals(rule.server().getBaseUrl() + article.detailUrl, sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void historyListsTheArticlesOnly() throws Exception {
		rule.signIn("zhangsan");
		PubAccountEndpoints.Msg reply = new PubAccountEndpoints.Msg();
		reply.id = rule.store().nextId() + 100;
		reply.type = 1;
		reply.account = "EntNotice";
		reply.title = "我的回复";
		reply.senderId = "zhangsan";
		reply.audience = "zhangsan";
		// A type 1 reply from the user to this account, which the history must leave out.
		state().msgs.add(reply);
		PublicAccount notice = account("EntNotice");
		// The name is set here since no detail answer is awaited before the click.
		notice.setName("企业通知");
		PublicAccountDetailActivity detail = start(PublicAccountDetailActivity.class, notice);
		// Tapping the history row records a start of the history screen, built next from that
		// intent.
		detail.findViewById(R.id.public_account_detail_history_layout).performClick();
		Intent next = Shadows.shadowOf(detail).getNextStartedActivity();
		assertEquals(PublicAccountHistoryActivity.class.getName(), next.getComponent().getClassName());
		PublicAccountHistoryActivity history = Robolectric.buildActivity(PublicAccountHistoryActivity.class, next).setup().get();
		ListView list = (ListView) history.findViewById(R.id.public_account_message_listview);
		Wait.until("articles", () -> texts(list).contains("关于2027年元旦放假安排的通知"));
		assertFalse(texts(list).contains("我的回复"));
	}
}
