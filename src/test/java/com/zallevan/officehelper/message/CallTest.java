/*
 * Tests Agora calls, with a second RtcEngine in OtherSide acting as the other phone. The peer
 * joins the channel name the app's call uses as uid 7 and records the uids its onUserJoined
 * receives; leaving the channel plays the peer hanging up. The voice test checks the encrypted
 * invitation stored for lisi and waits for the peer to see the app join. It then waits for the
 * call screen to finish when the peer leaves. The incoming-call test seeds a video message, which
 * makes CallEnterActivity start, and answering it starts the video call screen for lisi. The group
 * test waits for the peer's tile, then for it to be removed.
 */
package com.zallevan.officehelper.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.message.MessageActivity;
import com.zallevan.officehelper.cache.ServerConfigCache;
import com.zallevan.officehelper.message.agora.CallEnterActivity;
import com.zallevan.officehelper.message.agora.GroupVideoChannelActivity;
import com.zallevan.officehelper.message.agora.GroupViewLayout;
import com.zallevan.officehelper.message.agora.OneVoiceChannelActivity;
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

import java.util.ArrayList;
import java.util.List;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

/** A voice call with the other side joining and hanging up; answering an incoming call. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {

	@Rule
	public OfficeServerRule rule = new OfficeServerRule();

	@Rule
	public FreshMessages fresh = new FreshMessages();

	/** The other phone in the call: records whom it sees. */
	private static class OtherSide extends IRtcEngineEventHandler {
		/**
		 * Uids the peer's engine reports as joining; the field is declared before engine, so the
		 * list exists before the engine can call back.
		 */
		final List<Integer> joined = new ArrayList<Integer>();
		/**
		 * The engine is created with an empty app id and this object as its event handler.
		 */
		final RtcEngine engine = RtcEngine.create(RuntimeEnvironment.getApplication(), "", this);

		@Override
		public void onUserJoined(int uid, int elapsed) {
			joined.add(uid);
		}
	}

	@Test
	public void voiceCallWithTheOtherSide() throws Exception {
		rule.signIn("zhangsan");
		MessageActivity chat = ChatTest.openChat("lisi", "李四", false);
		chat.findViewById(R.id.message_voice_btn).performClick();
		MessageStore messages = rule.store().area(MessageStore.class);
		// One message for lisi means the voice button sent the call invitation.
		Wait.until("invitation sent", () -> messages.of("lisi").size() == 1);
		// The stored content is encrypted; decrypting it with the cached message key must give the
		// voice marker text.
		assertEquals(MessageActivity.VOICE_MESSAGE_CONTENT,
				MsgAESUtil.Decrypt(messages.of("lisi").get(0).content, ServerConfigCache.getMsgAesKey()));

		Intent callIntent = Shadows.shadowOf(chat).getNextStartedActivity();
		OneVoiceChannelActivity call = Robolectric.buildActivity(OneVoiceChannelActivity.class, callIntent).setup().get();
		OtherSide lisi = new OtherSide();
		// Token and extra info are empty; uid 7 is the peer's.
		lisi.engine.joinChannel("", "1v1_Audio_lisi_zhangsan", "", 7);
		// One joined uid means the app's own call has joined the same channel.
		Wait.until("both sides in the channel", () -> lisi.joined.size() == 1);
		lisi.engine.leaveChannel();
		// The peer leaving must close the app's call screen.
		Wait.until("call screen closed when the other side hung up", call::isFinishing);
	}

	@Test
	public void answerIncomingCall() throws Exception {
		MessageStore messages = rule.store().area(MessageStore.class);
		// lisi sends the video-call marker before zhangsan signs in, so the first message update
		// finds it.
		messages.chat(rule.store().users.get("lisi"), rule.store().users.get("zhangsan"),
				MessageActivity.VIDEO_MESSAGE_CONTENT);
		rule.signIn("zhangsan");
		MessageDataUpdate.getInstance().updateMessageData(true);
		// The incoming screen is started from the application context, not an activity, so the
		// application's shadow is polled.
		Wait.until("incoming call screen", () -> Shadows.shadowOf(RuntimeEnvironment.getApplication())
				.peekNextStartedActivity() != null);
		Intent incoming = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CallEnterActivity.class.getName(), incoming.getComponent().getClassName());

		CallEnterActivity enter = Robolectric.buildActivity(CallEnterActivity.class, incoming).setup().get();
		enter.findViewById(R.id.incoming_answer_btn).performClick();
		Intent call = Shadows.shadowOf(enter).getNextStartedActivity();
		// The answered call carries the caller's id as the user or group extra.
		assertEquals("lisi", call.getStringExtra("EXTRA_USER_OR_GROUP_ID"));
		assertTrue(call.getComponent().getClassName().endsWith("OneVideoChannelActivity"));
	}

	@Test
	public void groupVideoPeerHangsUpWhileShownAlone() throws Exception {
		rule.signIn("zhangsan");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupVideoChannelActivity.class)
				.putExtra("EXTRA_USER_OR_GROUP_ID", "g1");
		GroupViewLayout tiles = (GroupViewLayout) Robolectric.buildActivity(GroupVideoChannelActivity.class, intent)
				.setup().get().findViewById(R.id.video_container);
		OtherSide lisi = new OtherSide();
		lisi.engine.joinChannel("", "Group_Video_g1", "", 7);
		// The tile appears once the engine reports uid 7 joining.
		Wait.until("the other side's tile", () -> tiles.getViewByUid(7) != null);
		// Taps the peer's tile before the hang-up, the state the test name calls shown alone.
		tiles.getViewByUid(7).performClick();
		lisi.engine.leaveChannel();
		Wait.until("the other side's tile removed", () -> tiles.getCount() == 1);
		assertEquals(1, tiles.getChildCount());
	}
}
