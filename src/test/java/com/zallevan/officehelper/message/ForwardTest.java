/*
 * Tests that text shared into MessageForwardActivity with ACTION_SEND reaches a chosen contact,
 * and that picking the signed-in user is refused with a toast. The contact picker is faked by
 * answering its start-for-result with a Contacts extra. After the confirm dialog, the started chat
 * intent is set up as MessageActivity and the stub store is polled for the message.
 */
package com.zallevan.officehelper.message;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.message.MessageActivity;
import com.zallevan.officehelper.activity.message.MessageForwardActivity;
import com.zallevan.officehelper.model.Contacts;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Forwarding a text (or sharing it in from another app) to a contact. */
@RunWith(RobolectricTestRunner.class)
public class ForwardTest {

	@Rule
	public OfficeServerRule rule = new OfficeServerRule();

	@Rule
	public FreshMessages fresh = new FreshMessages();

	/** Opens the forward screen for a shared text and picks the contact as the picker returns it. */
	private MessageForwardActivity forwardTo(String id, String name) {
		Intent share = new Intent(RuntimeEnvironment.getApplication(), MessageForwardActivity.class)
				.setAction(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "会议纪要已发邮箱");
		MessageForwardActivity forward = Robolectric.buildActivity(MessageForwardActivity.class, share).setup().get();
		forward.findViewById(R.id.message_forward_ly).performClick();
		ShadowActivity shadow = Shadows.shadowOf(forward);
		Contacts contact = new Contacts();
		contact.setId(id);
		contact.setName(name);
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("selectContact", contact));
		return forward;
	}

	@Test
	public void forwardTextToContact() throws Exception {
		rule.signIn("zhangsan");
		MessageForwardActivity forward = forwardTo("lisi", "李四");
		// The latest dialog is the confirm shown after a contact is picked.
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.message_forward_dialog_confirm).performClick();
		Intent chat = Shadows.shadowOf(forward).getNextStartedActivity();
		assertEquals("lisi", chat.getStringExtra("userId"));
		// The started chat intent is set up as a real MessageActivity before the store is polled
		// for the forwarded text.
		Robolectric.buildActivity(MessageActivity.class, chat).setup();
		MessageStore messages = rule.store().area(MessageStore.class);
		Wait.until("forwarded text stored", () -> messages.of("lisi").size() == 1);
		assertEquals("zhangsan", messages.of("lisi").get(0).senderId);
	}

	@Test
	public void cannotForwardToYourself() throws Exception {
		rule.signIn("zhangsan");
		MessageForwardActivity forward = forwardTo("zhangsan", "张三");
		// Picking the signed-in user's own id yields the meesgae_user_room_alert1 toast.
		assertEquals(forward.getString(R.string.meesgae_user_room_alert1), ShadowToast.getTextOfLatestToast());
	}
}
