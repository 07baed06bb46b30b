/*
 * Tests of collecting messages with CollectDataUpdate, of the MessageCollectActivity list (delete,
 * search and send-from) and of how MessageSystemActivity opens system messages by type.
 * Collections are checked in MessageEndpoints.State.collections on the stub server. System
 * messages are put straight into the stub MessageStore and pulled into the phone with
 * ChatTest.fetchMessages. Lists load asynchronously, so tests poll until the rows excluding
 * headers and footers reach the expected count.
 */
package com.zallevan.officehelper.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.message.MessageActivity;
import com.zallevan.officehelper.activity.message.MessageCollectActivity;
import com.zallevan.officehelper.activity.message.MessageSystemActivity;
import com.zallevan.officehelper.activity.message.ViewMessageActivity;
import com.zallevan.officehelper.model.Message;
import com.zallevan.officehelper.model.MessageData;
import com.zallevan.officehelper.stubserver.MessageEndpoints;
import com.zallevan.officehelper.stubserver.MessageStore;
import com.zallevan.officehelper.testsupport.OfficeServerRule;
import com.zallevan.officehelper.testsupport.Wait;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Collecting a message, the collection list and deleting from it, sending from it, system messages by type. */
@RunWith(RobolectricTestRunner.class)
public class CollectAndSystemTest {

	@Rule
	public OfficeServerRule rule = new OfficeServerRule();

	@Rule
	public FreshMessages fresh = new FreshMessages();

	/**
	 * A user with nothing collected has no map entry, so an empty list is returned and size and
	 * isEmpty checks work before the first collect.
	 */
	private List<Map<String, Object>> collection(String userId) {
		List<Map<String, Object>> list = rule.store().area(MessageEndpoints.State.class).collections.get(userId);
		return list == null ? java.util.Collections.<Map<String, Object>>emptyList() : list;
	}

	/**
	 * A chat message from lisi with a fixed id. Only content and the ext JSON string vary, and the
	 * ext decides which kind of message it is.
	 */
	private static Message received(String content, String ext) {
		Message message = new Message();
		message.setId("7");
		message.setType(MessageStore.TYPE_CHAT);
		message.setSenderId("lisi");
		message.setSenderName("李四");
		message.setContent(content);
		message.setExt(ext);
		return message;
	}

	@Test
	public void collectTextThenDeleteFromTheList() throws Exception {
		rule.signIn("zhangsan");
		CollectDataUpdate collect = new CollectDataUpdate(RuntimeEnvironment.getApplication());
		collect.collectMsg(received("周五前提交方案", "{\"recipients\":\"zhangsan\",\"content\":\"周五前提交方案\"}"));
		Wait.until("collected", () -> collection("zhangsan").size() == 1);
		// The collection entry takes its fromName from the message's sender name.
		assertEquals("李四", collection("zhangsan").get(0).get("fromName"));

		MessageCollectActivity list = Robolectric.buildActivity(MessageCollectActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MessageCollectActivity.class)).setup().get();
		ListView listView = (ListView) list.findViewById(R.id.message_collect_list);
		// Adapter count minus header and footer rows leaves the data rows, here one.
		Wait.until("list loaded", () -> listView.getAdapter().getCount() - listView.getHeaderViewsCount()
				- listView.getFooterViewsCount() == 1);
		// The first data row sits after the header rows, so its position equals the header count.
		int row = listView.getHeaderViewsCount();
		listView.getOnItemLongClickListener().onItemLongClick(listView, null, row, row);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 of the long-click dialog is the one expected to delete the entry from the
		// server's collection.
		Shadows.shadowOf(dialog).clickOnItem(0);
		Wait.until("deleted", () -> collection("zhangsan").isEmpty());
		Wait.until("toast", () -> list.getString(R.string.delete_collect_success).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void collectPublicAccountText() throws Exception {
		rule.signIn("zhangsan");
		MessageData post = new MessageData();
		// A public account post as a MessageData is collected through the same collectMsg call.
		post.setFrom("EntNotice");
		post.setName("企业通知");
		post.setContent("元旦放假3天");
		new CollectDataUpdate(RuntimeEnvironment.getApplication()).collectMsg(post);
		Wait.until("collected", () -> collection("zhangsan").size() == 1);
	}

	@Test
	public void searchTheCollection() throws Exception {
		rule.signIn("zhangsan");
		new CollectDataUpdate(RuntimeEnvironment.getApplication())
				.collectMsg(received("周五前提交方案", "{\"recipients\":\"zhangsan\",\"content\":\"周五前提交方案\"}"));
		Wait.until("collected", () -> collection("zhangsan").size() == 1);
		MessageCollectActivity list = Robolectric.buildActivity(MessageCollectActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MessageCollectActivity.class)).setup().get();
		ListView listView = (ListView) list.findViewById(R.id.message_collect_list);
		Wait.until("list loaded", () -> listView.getAdapter().getCount() - listView.getHeaderViewsCount()
				- listView.getFooterViewsCount() == 1);

		// 点搜索栏输入“周五”，返回后再搜一次
		View search = list.findViewById(R.id.search_container);
		for (int i = 0; i < 2; i++) {
			// The click on position 0 stands for tapping the search bar. The wait then holds until
			// the search input exists inside search_container.
			listView.getAdapter().getView(0, null, listView).performClick();
			Wait.until("search shown", () -> search.findViewById(R.id.search_et) != null);
			((EditText) search.findViewById(R.id.search_et)).setText("周五");
			ListView results = (ListView) search.findViewById(R.id.contact_record_lv);
			// Excluding headers, exactly one collected item matches 周五.
			assertEquals(1, results.getAdapter().getCount() - results.getHeaderViewsCount());
			// 返回键退出搜索
			list.getFragmentManager().popBackStackImmediate();
		}
	}

	@Test
	public void sendAnItemFromTheCollection() throws Exception {
		rule.signIn("zhangsan");
		new CollectDataUpdate(RuntimeEnvironment.getApplication())
				.collectMsg(received("项目周会改到周四", "{\"recipients\":\"zhangsan\",\"content\":\"项目周会改到周四\"}"));
		Wait.until("collected", () -> collection("zhangsan").size() == 1);
		MessageActivity chat = ChatTest.openChat("wangwu", "王五", false);
		// The collect button starts a picker for a result. Building MessageCollectActivity from
		// that same intent runs the list as that picker.
		chat.findViewById(R.id.message_send_collect_btn).performClick();
		Intent pick = Shadows.shadowOf(chat).getNextStartedActivityForResult().intent;
		MessageCollectActivity list = Robolectric.buildActivity(MessageCollectActivity.class, pick).setup().get();
		ListView listView = (ListView) list.findViewById(R.id.message_collect_list);
		Wait.until("list loaded", () -> listView.getAdapter().getCount() - listView.getHeaderViewsCount()
				- listView.getFooterViewsCount() == 1);
		int row = listView.getHeaderViewsCount();
		listView.getOnItemClickListener().onItemClick(listView, null, row, row);
		MessageStore messages = rule.store().area(MessageStore.class);
		Wait.until("sent to wangwu", () -> messages.of("wangwu").size() == 1);
		// After the pick, the message to wangwu reaches the store and the list activity finishes.
		assertTrue(list.isFinishing());
	}

	@Test
	public void voiceMessageCannotBeCollected() throws Exception {
		rule.signIn("zhangsan");
		new CollectDataUpdate(RuntimeEnvironment.getApplication())
				.collectMsg(received(" ", "{\"wavUrl\":\"/helper/upload/1/a.wav\",\"wavDuration\":3}"));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.message_collect_not_support),
				ShadowToast.getTextOfLatestToast());
		assertTrue(collection("zhangsan").isEmpty());
	}

	/**
	 * The returned Msg is what the store's add gives back, and its id is later compared with the
	 * opened message's msgId.
	 */
	private MessageStore.Msg systemMessage(int type, String content) {
		MessageStore.Msg msg = new MessageStore.Msg();
		msg.type = type;
		msg.senderId = "system";
		msg.senderName = "系统消息";
		msg.content = content;
		msg.audience.add("zhangsan");
		return rule.store().area(MessageStore.class).add(msg);
	}

	/** Fetches the new messages as a push does, then opens the system message list. */
	private MessageSystemActivity openSystemMessages() throws Exception {
		// Fetching comes first so the local database already holds the system messages when the
		// list screen is built.
		ChatTest.fetchMessages();
		return Robolectric.buildActivity(MessageSystemActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MessageSystemActivity.class)).setup().get();
	}

	@Test
	public void systemMessagesOpenByType() throws Exception {
		rule.signIn("zhangsan");
		MessageStore.Msg notice = systemMessage(23, "系统维护通知");
		systemMessage(72, "任务已撤销");
		MessageSystemActivity system = openSystemMessages();
		ListView listView = (ListView) system.findViewById(R.id.message_system_listview);
		// Every row is clicked. The type 72 row leaves the task_cancel_already toast, and the type
		// 23 row starts ViewMessageActivity with msgId set to that message's id as a string.
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			listView.getOnItemClickListener().onItemClick(listView, null, i, i);
		}
		assertEquals(system.getString(R.string.task_cancel_already), ShadowToast.getTextOfLatestToast());
		Intent view = Shadows.shadowOf(system).getNextStartedActivity();
		assertEquals(ViewMessageActivity.class.getName(), view.getComponent().getClassName());
		assertEquals(String.valueOf(notice.id), view.getStringExtra("msgId"));
	}
}
