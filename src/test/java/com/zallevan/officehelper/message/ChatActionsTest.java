/*
 * Drives chat-side actions against the stub server. One test sends a meeting notice to a group
 * through the form result MessageActivity receives, and checks the APP_LINK message stored for the
 * other member. Another checks that the smart phone button only starts NewMultiCallActivity once
 * AppManager reports CAAS active. A further test stores a meeting notice and opens the meeting
 * detail from its card. The last two drive ViewMsgWebActivity's web view callbacks by hand, for a
 * file download and for page loading. Directory sync and message fetches run explicitly, so data
 * is present before the screens read it.
 */
package com.zallevan.officehelper.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.appstore.AppManager;
import com.zallevan.officehelper.activity.meeting.MeetingDetialActivity;
import com.zallevan.officehelper.activity.meeting.MeetingSubmitActivity;
import com.zallevan.officehelper.activity.message.MessageActivity;
import com.zallevan.officehelper.activity.message.ViewMsgWebActivity;
import com.zallevan.officehelper.activity.smartphone.phone.NewMultiCallActivity;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.message.group.GroupDataUpdate;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.stubserver.MeetingEndpoints;
import com.zallevan.officehelper.stubserver.MessageStore;
import com.zallevan.officehelper.testsupport.OfficeServerRule;
import com.zallevan.officehelper.testsupport.Wait;
import com.zallevan.officehelper.webapp.BaseWebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** A group meeting notice; the CAAS call from a chat; opening a meeting notice or a link from a message. */
@RunWith(RobolectricTestRunner.class)
public class ChatActionsTest {

	@Rule
	public OfficeServerRule rule = new OfficeServerRule();

	@Rule
	public FreshMessages fresh = new FreshMessages();

	/**
	 * The message area of this test's store, shared by the server and the assertions.
	 */
	private MessageStore messages() {
		return rule.store().area(MessageStore.class);
	}

	/** The directory sync that the start runs. */
	private static void syncDirectory() throws Exception {
		// The array lets the callback set a flag that a lambda can't reassign as a local variable.
		boolean[] done = {false};
		ContactDataUpdate.getInstance().checkContactsVersion(() -> done[0] = true);
		Wait.until("directory downloaded", () -> done[0]);
	}

	/** The chat row showing the text, or null. */
	private static View row(MessageActivity chat, String text) {
		// Each row is built fresh with ChatTest.findText searching it; the first matching row is
		// returned, or null once every row fails.
		ListView list = ((PullToRefreshListView) chat.findViewById(R.id.message_session_listview)).getRefreshableView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (ChatTest.findText(row, text) != null) {
				return row;
			}
		}
		return null;
	}

	@Test
	public void meetingNoticeIsSentToTheGroup() throws Exception {
		// A two-member group administered by zhangsan, stored before sign-in so the server can
		// return it.
		MessageStore.Group group = new MessageStore.Group();
		group.id = "9001";
		group.name = "研发群";
		group.adminId = "zhangsan";
		group.members.add("zhangsan");
		group.members.add("lisi");
		messages().groups.put(group.id, group);
		rule.signIn("zhangsan");
		syncDirectory();
		// The first open triggers the group fetch that the wait below polls the local group store
		// for.
		ChatTest.openChat("9001", "研发群", true);
		Wait.until("group fetched", () -> new GroupDataUpdate(RuntimeEnvironment.getApplication()).getGroupById("9001") != null);
		// the meeting button needs the group's members, which the chat reads when it opens
		MessageActivity chat = ChatTest.openChat("9001", "研发群", true);
		chat.findViewById(R.id.message_meeting_btn).performClick();
		ShadowActivity shadow = Shadows.shadowOf(chat);
		// The meeting form is started for a result, so the reply can be fed back with
		// receiveResult.
		ShadowActivity.IntentForResult form = shadow.getNextStartedActivityForResult();
		assertEquals(MeetingSubmitActivity.class.getName(), form.intent.getComponent().getClassName());
		// Both group members are handed to the form.
		assertEquals(2, ((List<?>) form.intent.getSerializableExtra("allMembers")).size());
		// the booked meeting, as the meeting form hands it back
		shadow.receiveResult(form.intent, Activity.RESULT_OK, new Intent().putExtra("id", "42")
				.putExtra("theme", "周例会").putExtra("location", "301会议室")
				.putExtra("startTime", "1797901200000").putExtra("endTime", "1797904800000"));
		// The notice is stored per recipient, so lisi's box receives a message whose sender is
		// zhangsan.
		Wait.until("notice stored", () -> messages().of("lisi").stream().anyMatch(m -> "zhangsan".equals(m.senderId)));
		MessageStore.Msg sent = messages().of("lisi").stream().filter(m -> "zhangsan".equals(m.senderId)).findFirst().get();
		assertEquals("APP_LINK", sent.contentType);
		// Content is a prefix followed by theme, location, start, end and id, joined with ",,".
		assertEquals("(群会议通知)周例会,,301会议室,,1797901200000,,1797904800000,,42", sent.content);
		Wait.until("meeting card shown", () -> row(chat, "周例会") != null);
	}

	@Test
	public void smartPhoneCallOnlyWhenCaasIsActive() throws Exception {
		rule.signIn("zhangsan");
		syncDirectory();
		MessageActivity chat = ChatTest.openChat("lisi", "李四", false);
		chat.findViewById(R.id.message_smart_phone_btn).performClick();
		// Before the app list is fetched, CAAS counts as inactive and the button only shows this
		// toast.
		assertEquals(chat.getString(R.string.function_not_active), ShadowToast.getTextOfLatestToast());

		// the app list, as the main screen fetches it
		AppManager.getAppsData(false, null);
		Wait.until("apps fetched", () -> AppManager.isCaasActive());
		chat.findViewById(R.id.message_smart_phone_btn).performClick();
		Wait.until("call screen", () -> Shadows.shadowOf(chat).peekNextStartedActivity() != null);
		Intent call = Shadows.shadowOf(chat).getNextStartedActivity();
		assertEquals(NewMultiCallActivity.class.getName(), call.getComponent().getClassName());
		// The callee list starts with the chat partner, lisi.
		List<?> callees = (List<?>) call.getSerializableExtra("callerContacts");
		assertEquals("lisi", ((Contacts) callees.get(0)).getId());
	}

	@Test
	public void meetingNoticeOpensTheMeeting() throws Exception {
		// Picks the seeded weekly meeting so the notice can carry a real id.
		MeetingEndpoints.MeetingRec meeting = rule.store().area(MeetingEndpoints.State.class).meetings.values().stream()
				.filter(m -> "研发周会".equals(m.title)).findFirst().get();
		MessageStore.Msg notice = messages().chat(rule.store().users.get("lisi"), rule.store().users.get("zhangsan"),
				"(群会议通知)研发周会,,301会议室,,1797901200000,,1797904800000,," + meeting.id);
		// The type is set on the stored message after chat returns, so the fetch delivers it as an
		// app link card.
		notice.contentType = "APP_LINK";
		rule.signIn("zhangsan");
		// Messages are fetched before the chat opens, so the card row exists when row searches.
		ChatTest.fetchMessages();
		MessageActivity chat = ChatTest.openChat("lisi", "李四", false);
		View card = row(chat, "研发周会");
		assertNotNull(card);
		// The click goes to lay_1111 inside the card, the area that opens the meeting.
		card.findViewById(R.id.lay_1111).performClick();
		Wait.until("meeting detail", () -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent detail = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MeetingDetialActivity.class.getName(), detail.getComponent().getClassName());
		// The started detail gets the meeting as JSON that must contain its title.
		assertTrue(detail.getStringExtra("meetinginfojson").contains("研发周会"));
	}

	@Test
	public void fileOnALinkedPageThatNoAppViewsKeepsThePage() throws Exception {
		rule.signIn("zhangsan");
		String link = rule.server().getBaseUrl() + "/files/report.pdf";
		// the screen a tapped link in a message opens, the URL as its action
		ViewMsgWebActivity page = Robolectric.buildActivity(ViewMsgWebActivity.class, new Intent(link)).setup().get();
		// With checkActivities on, Robolectric throws ActivityNotFoundException when no activity
		// resolves a started intent, as for viewing a PDF here.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		WebView web = ((BaseWebView) page.findViewById(R.id.view_msg_web_view)).getWebView();
		// The download listener is called directly with a PDF attachment of 1024 bytes.
		Shadows.shadowOf(web).getDownloadListener().onDownloadStart(link, "", "attachment; filename=report.pdf",
				"application/pdf", 1024);
		// A file that no app can view must leave the page open.
		assertFalse(page.isFinishing());
	}

	@Test
	public void aLinkedPageShowsItsLoadingAndItsTitle() throws Exception {
		rule.signIn("zhangsan");
		ViewMsgWebActivity page = Robolectric.buildActivity(ViewMsgWebActivity.class, new Intent(rule.server().getBaseUrl() + "/files/report.pdf")).setup().get();
		WebView web = ((BaseWebView) page.findViewById(R.id.view_msg_web_view)).getWebView();
		// a loaded page puts the refresh icon in the progress bar's place and its title in the toolbar
		Shadows.shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		Shadows.shadowOf(web).getWebChromeClient().onReceivedTitle(web, "季度报告");
		assertEquals(View.GONE, page.findViewById(R.id.view_msg_web_progress).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.view_msg_web_fresh).getVisibility());
		assertEquals("季度报告", ((TextView) page.findViewById(R.id.toolbar_title_text)).getText().toString());
	}
}
