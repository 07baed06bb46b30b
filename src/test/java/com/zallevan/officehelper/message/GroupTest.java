/*
 * Robolectric tests that drive the group-chat screens and the one-to-one chat-info screen through
 * their views, toolbar buttons and dialogs, then check the stub server's message store for the
 * outcome. Each test seeds the store, signs a user in through the server rule, and builds
 * activities from intents. Intents that a screen starts are read from its shadow and answered with
 * receiveResult or built into the next activity. The test waits for the server round trip before
 * asserting. The helper group(...) stores its group under the fixed id "9001", and rename,
 * openGroupInfo and the member-list intent all reuse that id, so a test that seeds a group must
 * call group(...) before any of them.
 */
package com.zallevan.officehelper.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.message.MessageActivity;
import com.zallevan.officehelper.activity.message.MessageGroupActivity;
import com.zallevan.officehelper.activity.message.MessageGroupMembersListActivity;
import com.zallevan.officehelper.activity.message.MessageGroupRoomActivity;
import com.zallevan.officehelper.activity.message.MessageGroupRoomEditNameActivity;
import com.zallevan.officehelper.activity.message.MessageUserRoomActivity;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.message.group.GroupDataUpdate;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.model.UserRoom;
import com.zallevan.officehelper.stubserver.MessageEndpoints;
import com.zallevan.officehelper.stubserver.MessageStore;
import com.zallevan.officehelper.testsupport.OfficeServerRule;
import com.zallevan.officehelper.testsupport.Wait;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Creating a group and talking in it; a one-to-one chat's info (add people, clear history); renaming it (admin only, not blank), removing and inviting members, quitting, dissolving. */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {

	/**
	 * The server rule supplies the stub store, signIn and store(); as a JUnit rule field it is
	 * created anew for each test method.
	 */
	@Rule
	public OfficeServerRule rule = new OfficeServerRule();

	@Rule
	public FreshMessages fresh = new FreshMessages();

	/**
	 * Every assertion on groups and messages reads this area of the rule's store, so it sees what
	 * the app's requests left on the stub server.
	 */
	private MessageStore messages() {
		return rule.store().area(MessageStore.class);
	}

	/**
	 * The admin is passed apart from the members, so a caller lists the admin again when the admin
	 * must count as a member; group("zhangsan", "zhangsan", "lisi") yields two members. The put
	 * replaces any group already stored under "9001".
	 */
	private MessageStore.Group group(String admin, String... members) {
		MessageStore.Group group = new MessageStore.Group();
		group.id = "9001";
		group.name = "研发群";
		group.adminId = admin;
		for (String member : members) {
			group.members.add(member);
		}
		messages().groups.put(group.id, group);
		return group;
	}

	/**
	 * Only id and name are set, which is what the picker result's selectContactsList carries in
	 * these tests.
	 */
	private static Contacts contact(String id, String name) {
		Contacts contact = new Contacts();
		contact.setId(id);
		contact.setName(name);
		return contact;
	}

	@Test
	public void createGroupAndTalkInIt() throws Exception {
		rule.signIn("zhangsan");
		MessageGroupActivity groups = Robolectric.buildActivity(MessageGroupActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MessageGroupActivity.class)).setup().get();
		// The right toolbar button starts the contact picker for a result; the test answers that
		// request itself below instead of running the picker.
		ToolBar.right_btn.performClick();
		ShadowActivity shadow = Shadows.shadowOf(groups);
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		ArrayList<Contacts> picked = new ArrayList<Contacts>();
		picked.add(contact("lisi", "李四"));
		picked.add(contact("wangwu", "王五"));
		// type false with a group name and two picked contacts asks for a new group; the creator
		// is added on top, which is why three members are expected below.
		Intent result = new Intent().putExtra("type", false).putExtra("groupName", "项目群")
				.putExtra("selectContactsList", picked);
		shadow.receiveResult(pick, Activity.RESULT_OK, result);
		// The group chat is started only after the server answers, so waiting for a started
		// activity also waits for the group to be stored.
		Wait.until("group chat opened", () -> shadow.peekNextStartedActivityForResult() != null);

		// Taking the first value relies on the store holding no other group at this point.
		MessageStore.Group created = messages().groups.values().iterator().next();
		assertEquals("项目群", created.name);
		assertEquals("zhangsan", created.adminId);
		assertEquals(3, created.members.size());
		Intent open = shadow.getNextStartedActivityForResult().intent;
		// The group id travels under the userId extra, the same key a one-to-one chat uses for its
		// partner.
		assertEquals(created.id, open.getStringExtra("userId"));

		MessageActivity chat = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
		ChatTest.type(chat, "大家好");
		// The message is looked up among another member's messages, filtered by the sender, so the
		// wait ends once the send has reached that member.
		Wait.until("group message stored", () -> messages().of("wangwu").stream().anyMatch(m -> m.senderId.equals("zhangsan")));
		MessageStore.Msg sent = messages().of("wangwu").stream().filter(m -> m.senderId.equals("zhangsan")).findFirst().get();
		assertEquals(MessageStore.TYPE_GROUP, sent.type);
		// A group message must carry the group type and the group id in its ext map.
		assertEquals(created.id, sent.ext.get("groupId"));
	}

	@Test
	public void adminRenamesGroup() throws Exception {
		group("zhangsan", "zhangsan", "lisi");
		rule.signIn("zhangsan");
		// rename returns without waiting; the screen finishes only once the server has accepted
		// the new name, so the store and the result intent are read after that.
		MessageGroupRoomEditNameActivity edit = rename("研发二组");
		Wait.until("renamed", edit::isFinishing);
		assertEquals("研发二组", messages().groups.get("9001").name);
		assertEquals("研发二组", Shadows.shadowOf(edit).getResultIntent()
				.getStringExtra(MessageGroupRoomEditNameActivity.EXT_NEW_NAME));
	}

	@Test
	public void blankNameIsRefusedAndOnlyTheAdminRenames() throws Exception {
		group("zhangsan", "zhangsan", "lisi");
		// A plain member is signed in, so the second attempt passes the local check and is turned
		// down by the admin check instead.
		rule.signIn("lisi");
		MessageGroupRoomEditNameActivity edit = rename("  ");
		// A whitespace-only name is refused at once, with no wait, before any request is made.
		assertEquals(edit.getString(R.string.group_title_error), ShadowToast.getTextOfLatestToast());

		((EditText) edit.findViewById(R.id.name_et)).setText("李四的群");
		ToolBar.right_text_btn.performClick();
		// The admin refusal arrives asynchronously, so its toast is polled for; String.valueOf
		// turns an absent toast into "null" instead of failing on null.
		Wait.until("refused", () -> "只有群主可以修改群名称".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// After the refusal the screen stays open and the stored name keeps its seeded value.
		assertFalse(edit.isFinishing());
		assertEquals("研发群", messages().groups.get("9001").name);
	}

	/**
	 * Opens the rename screen for group 9001 with the seeded current name, types the given text
	 * and presses the save button; callers choose what to wait for afterwards.
	 */
	private MessageGroupRoomEditNameActivity rename(String name) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageGroupRoomEditNameActivity.class)
				.putExtra(MessageGroupRoomEditNameActivity.EXT_GROUP_ID, "9001")
				.putExtra(MessageGroupRoomEditNameActivity.EXT_CURRENT_NAME, "研发群");
		MessageGroupRoomEditNameActivity edit = Robolectric.buildActivity(MessageGroupRoomEditNameActivity.class, intent)
				.setup().get();
		((EditText) edit.findViewById(R.id.name_et)).setText(name);
		ToolBar.right_text_btn.performClick();
		return edit;
	}

	/** Opens the group's chat (which fetches the group) and from its toolbar the group info screen. */
	private MessageGroupRoomActivity openGroupInfo() throws Exception {
		MessageActivity chat = ChatTest.openChat("9001", "研发群", true);
		GroupDataUpdate groups = new GroupDataUpdate(RuntimeEnvironment.getApplication());
		// Waits until the fetched group is in the local group data before pressing the info button
		// on the chat's toolbar.
		Wait.until("group fetched", () -> groups.getGroupById("9001") != null);
		ToolBar.right_btn.performClick();
		// The info screen is not launched by Robolectric; its intent is taken from the chat's
		// shadow and built into a real activity.
		Intent info = Shadows.shadowOf(chat).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(MessageGroupRoomActivity.class, info).setup().get();
	}

	/**
	 * The exit button and the confirm button are the same for a member and for the admin; the two
	 * tests below show that one quits and the other dissolves.
	 */
	private void leave(MessageGroupRoomActivity info) throws Exception {
		info.findViewById(R.id.room_user_exit_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// the screen closes on the server's answer, which comes after the group's notice is sent
		Wait.until("group info closed", info::isFinishing);
	}

	@Test
	public void memberQuitsGroup() throws Exception {
		MessageStore.Group group = group("zhangsan", "zhangsan", "lisi", "wangwu");
		// The signed-in user is a plain member among three, so leaving removes only that member
		// and notifies the admin.
		rule.signIn("lisi");
		leave(openGroupInfo());
		assertFalse(group.members.contains("lisi"));
		// The admin's messages must contain the quit notice text.
		assertTrue(messages().of("zhangsan").stream().anyMatch(m -> "李四退出了群聊".equals(m.content)));
	}

	@Test
	public void adminDissolvesGroup() throws Exception {
		MessageStore.Group group = group("zhangsan", "zhangsan", "lisi");
		// When the admin leaves, the group is not just left but dissolved.
		rule.signIn("zhangsan");
		leave(openGroupInfo());
		// The group's state drops to 0 and the other member's first message is the dissolve
		// notice.
		assertEquals(0, group.state);
		MessageStore.Msg notice = messages().of("lisi").get(0);
		assertEquals(MessageEndpoints.ACTION_DISSOLVED, notice.ext.get("action"));
	}

	/**
	 * Builds a member-list entry with id, display name and the user flag set, as the list screen
	 * receives them in its extra.
	 */
	private static UserRoom member(String id, String name) {
		UserRoom member = new UserRoom();
		member.setUserId(id);
		member.setUserName(name);
		member.setUser(true);
		return member;
	}

	@Test
	public void adminRemovesAndInvitesMembers() throws Exception {
		MessageStore.Group group = group("zhangsan", "zhangsan", "lisi", "wangwu");
		rule.signIn("zhangsan");
		ArrayList<UserRoom> members = new ArrayList<UserRoom>();
		members.add(member("zhangsan", "张三"));
		members.add(member("lisi", "李四"));
		members.add(member("wangwu", "王五"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageGroupMembersListActivity.class)
				.putExtra("groupId", "9001").putExtra("groupName", "研发群")
				.putExtra(MessageGroupMembersListActivity.EXT_MEMEBER_LIST, members);
		MessageGroupMembersListActivity list = Robolectric.buildActivity(MessageGroupMembersListActivity.class, intent)
				.setup().get();
		ListView listView = (ListView) list.findViewById(R.id.member_list_view);
		// Position 1 is the second member passed in the extra, the one the asserts expect removed.
		listView.getOnItemLongClickListener().onItemLongClick(listView, null, 1, 1);
		// The first item of the long-press menu is the remove action.
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The adapter drops from 3 to 2 rows once the removal is confirmed.
		Wait.until("removed", () -> listView.getAdapter().getCount() == 2);
		assertFalse(group.members.contains("lisi"));
		// The removed member's first stored message is the removal notice.
		assertEquals(MessageEndpoints.ACTION_REMOVED, messages().of("lisi").get(0).ext.get("action"));

		// The text button starts the picker for inviting. The picked list repeats a member still
		// in the group (members are now the admin and one other), yet the group ends with 3
		// members, so that member is not added twice.
		ToolBar.right_text_btn.performClick();
		ShadowActivity shadow = Shadows.shadowOf(list);
		ArrayList<Contacts> picked = new ArrayList<Contacts>();
		picked.add(contact("lisi", "李四"));
		picked.add(contact("wangwu", "王五"));
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("type", false).putExtra("selectContactsList", picked));
		Wait.until("invited", () -> group.members.contains("lisi"));
		assertEquals(3, group.members.size());
	}

	/**
	 * Opens a one-to-one chat, presses its info button and builds the chat-info screen from the
	 * intent the chat started for a result.
	 */
	private MessageUserRoomActivity openChatInfo(String userId, String name) {
		MessageActivity chat = ChatTest.openChat(userId, name, false);
		ToolBar.right_btn.performClick();
		Intent info = Shadows.shadowOf(chat).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(MessageUserRoomActivity.class, info).setup().get();
	}

	@Test
	public void addPeopleToAOneToOneChatCreatesAGroup() throws Exception {
		rule.signIn("zhangsan");
		MessageUserRoomActivity info = openChatInfo("lisi", "李四");
		// addImage is called directly and starts the contact picker for a result.
		info.addImage();
		ShadowActivity shadow = Shadows.shadowOf(info);
		ArrayList<Contacts> picked = new ArrayList<Contacts>();
		picked.add(contact("lisi", "李四"));
		picked.add(contact("zhaoliu", "赵六"));
		// The picked list repeats the chat partner; the new group must still hold the signed-in
		// user, the partner and the new contact.
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("type", false).putExtra("selectContactsList", picked));
		// The store had no groups before, so the first group to appear is the one just created.
		Wait.until("group created", () -> !messages().groups.isEmpty());
		MessageStore.Group created = messages().groups.values().iterator().next();
		assertTrue(created.members.containsAll(java.util.Arrays.asList("zhangsan", "lisi", "zhaoliu")));
	}

	@Test
	public void memberWithoutPhotoKeepsName() throws Exception {
		rule.signIn("zhangsan");
		// The one-element array lets the callback lambda set a flag that the wait can poll.
		boolean[] synced = {false};
		// The contact sync runs first and its callback is awaited, so the chat-info grid is built
		// after the contact data is in place.
		ContactDataUpdate.getInstance().updateContacts(() -> synced[0] = true);
		Wait.until("contacts synced", () -> synced[0]);
		MessageUserRoomActivity info = openChatInfo("lisi", "李四");
		GridView grid = (GridView) info.findViewById(R.id.room_user_gridview);
		// Running pending main-thread work lets the grid lay out its children before getChildAt(0)
		// is read.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		TextView name = (TextView) grid.getChildAt(0).findViewById(R.id.room_user_row_name);
		// The first cell's name label must stay visible and show the partner's name.
		assertEquals(View.VISIBLE, name.getVisibility());
		assertEquals("李四", name.getText().toString());
	}

	@Test
	public void clearOneToOneHistory() throws Exception {
		// Seeds an older message from the partner to the signed-in user before signing in, so the
		// chat has history to clear.
		MessageStore.Msg old = messages().chat(rule.store().users.get("lisi"), rule.store().users.get("zhangsan"), "旧消息");
		rule.signIn("zhangsan");
		MessageUserRoomActivity info = openChatInfo("lisi", "李四");
		// The clear entry asks for confirmation, and the screen finishes only after the server
		// answers.
		info.findViewById(R.id.room_user_empty_layout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Wait.until("history cleared", info::isFinishing);
		// Clearing is per user: only the signed-in user joins removedBy, and the message stays for
		// the partner.
		assertTrue(old.removedBy.contains("zhangsan"));
		assertFalse(old.removedBy.contains("lisi"));
	}
}
