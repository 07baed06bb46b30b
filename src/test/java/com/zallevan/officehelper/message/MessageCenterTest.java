/*
 * Robolectric tests for the message-centre list. Each test seeds the stub store, signs a user in,
 * runs a message fetch and builds the list screen, then finds a session row by its text. It drives
 * that row's click or long-press menu, or the toolbar's "+" dialog. Results are read back from the
 * store's removedBy and readBy sets or from intents the screens start, which shadow activities
 * record instead of launching. row() is the shared lookup: it polls the adapter until a row shows
 * the text and returns that adapter position, which longPress and the click tests pass straight to
 * the list's listeners.
 */
package com.zallevan.officehelper.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.message.MessageActivity;
import com.zallevan.officehelper.activity.message.MessageListActivity;
import com.zallevan.officehelper.activity.message.OutAppMessageListActivity;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.stubserver.MessageStore;
import com.zallevan.officehelper.stubserver.PubAccountStore;
import com.zallevan.officehelper.stubserver.Store;
import com.zallevan.officehelper.testsupport.OfficeServerRule;
import com.zallevan.officehelper.testsupport.Wait;
import com.zallevan.officehelper.webapp.WebAppActivity;
import com.zallevan.officehelper.widget.ToolBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The message centre: the enterprise notice row, deleting a session, marking system messages read; starting a chat; a message from an outside app. */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {

	@Rule
	public OfficeServerRule rule = new OfficeServerRule();

	@Rule
	public FreshMessages fresh = new FreshMessages();

	private MessageStore messages() {
		return rule.store().area(MessageStore.class);
	}

	/**
	 * Builds a message of the given type addressed only to the signed-in test user, reuses the
	 * sender id as the sender name, and returns the message that the store's add gives back.
	 */
	private MessageStore.Msg toZhangsan(int type, String senderId, String content) {
		MessageStore.Msg msg = new MessageStore.Msg();
		msg.type = type;
		msg.senderId = senderId;
		msg.senderName = senderId;
		msg.content = content;
		msg.audience.add("zhangsan");
		return messages().add(msg);
	}

	private MessageListActivity openCentre() throws Exception {
		return openCentre("zhangsan");
	}

	/** Signs the user in, fetches the user's messages as a push does, and opens the message centre. */
	private MessageListActivity openCentre(String userId) throws Exception {
		rule.signIn(userId);
		final boolean[] fetched = {false};
		// The completion callback sets a flag, so the list screen is built only after the fetch
		// has finished.
		MessageDataUpdate.getInstance().setOnUpdateComplete(status -> fetched[0] = true);
		MessageDataUpdate.getInstance().updateMessageData(false);
		Wait.until("messages fetched", () -> fetched[0]);
		return Robolectric.buildActivity(MessageListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MessageListActivity.class)).setup().get();
	}

	private static ListView list(MessageListActivity centre) {
		// The centre's list is wrapped by the pull-to-refresh widget; the inner ListView holds the
		// adapter and the click and long-press listeners.
		return ((PullToRefreshListView) centre.findViewById(R.id.message_list_view)).getRefreshableView();
	}

	/** The list position of the session showing the text, once the list shows it. */
	private static int row(ListView list, String content) throws Exception {
		final int[] row = {-1};
		Wait.until("session showing " + content, () -> {
			// Only positions between header and footer views are scanned. Each row is rendered
			// fresh with no convertView, so the check sees current data. The returned value is an
			// adapter position that counts headers, as the listeners expect.
			for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
				if (ChatTest.findText(list.getAdapter().getView(i, null, list), content) != null) {
					row[0] = i;
					return true;
				}
			}
			return false;
		});
		return row[0];
	}

	/**
	 * Long-presses the row showing the text and picks the menu item at the given index; the tests
	 * use 1 to delete a session and 2 to mark system messages read.
	 */
	private static void longPress(ListView list, String content, int option) throws Exception {
		int row = row(list, content);
		list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
	}

	@Test
	public void theEnterpriseNoticeRowShowsTheLatestNotice() throws Exception {
		PubAccountStore accounts = rule.store().area(PubAccountStore.class);
		accounts.post("EntNotice", "年会报名开始", "请于周五前报名");
		rule.signIn("lisi");
		MessageListActivity centre;
		// Holding this area's lock while the screen is built and the main looper idled keeps any
		// server handling that synchronizes on the same object blocked until the block ends.
		synchronized (accounts) { // the notice's detail comes back only after the list has loaded
			centre = Robolectric.buildActivity(MessageListActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), MessageListActivity.class)).setup().get();
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
		// The only check is that row() finds the notice title within its wait.
		row(list(centre), "年会报名开始");
	}

	@Test
	public void deleteSession() throws Exception {
		Store.User lisi = rule.store().users.get("lisi");
		// Seeds a one-to-one message from another user to the signed-in user.
		MessageStore.Msg msg = messages().chat(lisi, rule.store().users.get("zhangsan"), "周报收到了吗");
		longPress(list(openCentre()), "周报收到了吗", 1);
		// Deleting a session marks the message removed for the signed-in user only.
		Wait.until("removed on the server", () -> msg.removedBy.contains("zhangsan"));
		// The message is still among the sender's messages.
		assertTrue(messages().of("lisi").contains(msg));
	}

	@Test
	public void markSystemMessagesRead() throws Exception {
		MessageStore.Msg notice = toZhangsan(23, "system", "系统维护通知");
		// Menu item 2 marks the system messages read, which the server records in readBy.
		longPress(list(openCentre()), "系统维护通知", 2);
		Wait.until("read on the server", () -> notice.readBy.contains("zhangsan"));
	}

	@Test
	public void outsideAppMessageOpensItsWebApp() throws Exception {
		// the seed's message of the partner app to 赵六
		MessageListActivity centre = openCentre("zhaoliu");
		ListView list = list(centre);
		int row = row(list, "您有一张报销单待确认");
		list.getOnItemClickListener().onItemClick(list, null, row, row);
		// Clicking the session opens the outside-app list with the app's client id as an extra.
		Intent next = Shadows.shadowOf(centre).getNextStartedActivity();
		assertEquals(OutAppMessageListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("com.example.partner", next.getStringExtra("clientId"));

		OutAppMessageListActivity apps = Robolectric.buildActivity(OutAppMessageListActivity.class, next).setup().get();
		ListView appList = (ListView) apps.findViewById(R.id.message_system_listview);
		// The first entry of the app list opens the web app, and the message's link is checked
		// through the extras' string form.
		appList.getOnItemClickListener().onItemClick(appList, null, 0, 0);
		Intent web = Shadows.shadowOf(apps).getNextStartedActivity();
		assertEquals(WebAppActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getExtras().toString().contains("https://partner.example.com/h5/expense.html?backkey=expense-1"));
	}

	@Test
	public void outsideAppMessageHandsTheTokenOnlyToItsOwnApp() throws Exception {
		// The first seeded message is changed in place before the fetch: an empty web link plus an
		// activity name makes the click start the outside app instead of the web app.
		MessageStore.Msg expense = messages().messages.get(0);
		expense.ext.put("webreiURL", "");
		expense.ext.put("activityName", "partner://expense");
		MessageListActivity centre = openCentre("zhaoliu");
		ListView list = list(centre);
		int row = row(list, "您有一张报销单待确认");
		list.getOnItemClickListener().onItemClick(list, null, row, row);
		OutAppMessageListActivity apps = Robolectric.buildActivity(OutAppMessageListActivity.class,
				Shadows.shadowOf(centre).getNextStartedActivity()).setup().get();
		ListView appList = (ListView) apps.findViewById(R.id.message_system_listview);
		appList.getOnItemClickListener().onItemClick(appList, null, 0, 0);
		Intent app = Shadows.shadowOf(apps).getNextStartedActivity();
		// The started intent's data carries a token parameter, and setPackage limits delivery to
		// the outside app's package.
		assertTrue(app.getDataString().contains("&token="));
		assertEquals("com.example.partner", app.getPackage());
	}

	/** The "+" dialog's "send message" and the contact picker's answer. */
	private static void pickChatPartner(MessageListActivity centre, String id, String name) {
		// The "+" dialog's send entry starts the contact picker for a result, which is then
		// answered with a single selectContact.
		ToolBar.right_btn.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.msg_list_send).performClick();
		ShadowActivity shadow = Shadows.shadowOf(centre);
		Contacts contact = new Contacts();
		contact.setId(id);
		contact.setName(name);
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("selectContact", contact));
	}

	@Test
	public void startAChatWithAContact() throws Exception {
		MessageListActivity centre = openCentre();
		pickChatPartner(centre, "wangwu", "王五");
		// A valid pick starts the chat screen for a result with the partner's id under userId.
		Intent chat = Shadows.shadowOf(centre).getNextStartedActivityForResult().intent;
		assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("wangwu", chat.getStringExtra("userId"));
	}

	@Test
	public void cannotStartAChatWithYourself() throws Exception {
		MessageListActivity centre = openCentre();
		pickChatPartner(centre, "zhangsan", "张三");
		// Picking oneself shows the toast, and nothing is started after the picker.
		assertEquals(centre.getString(R.string.phone_number_yourself), ShadowToast.getTextOfLatestToast());
		// The first call drains the picker's intent, so the next one must be null.
		Shadows.shadowOf(centre).getNextStartedActivity(); // the contact picker
		assertNull("no chat opened", Shadows.shadowOf(centre).getNextStartedActivity());
	}
}
