/*
 * Drives the voice notice screens under Robolectric against the stub server's call service. Each
 * test signs in through SmartPhoneFixture with the service activated. It fills in
 * NewVoiceNoticeActivity, picking a receiver through newNotice, and sends the notice. It then
 * checks the session the stub recorded in the shared CaasEndpoints.State, or the latest toast. The
 * history test follows the started-activity intents by hand into the list and the detail panel,
 * building each next activity from the intent the previous one asked to start.
 */
package com.zallevan.officehelper.smartphone;

import static com.zallevan.officehelper.smartphone.SmartPhoneFixture.contact;
import static com.zallevan.officehelper.smartphone.SmartPhoneFixture.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.smartphone.notice.NewVoiceNoticeActivity;
import com.zallevan.officehelper.activity.smartphone.notice.VoiceNoticeHistoryActivity;
import com.zallevan.officehelper.activity.smartphone.notice.VoiceNoticePanelActivity;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.protocol.send.StartMultiCall;
import com.zallevan.officehelper.stubserver.CaasEndpoints;
import com.zallevan.officehelper.testsupport.Microphone;
import com.zallevan.officehelper.testsupport.OfficeServerRule;
import com.zallevan.officehelper.testsupport.Wait;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/** Voice notices against stubs/server's call service. */
@RunWith(RobolectricTestRunner.class)
public class VoiceNoticeTest {

	/**
	 * Gives each test the stub server and store reached through rule.server() and rule.store().
	 */
	@Rule
	public OfficeServerRule rule = new OfficeServerRule();

	/** A voice notice by text to speech: the network reads the text to every receiver. */
	@Test
	public void sendTextToSpeechNotice() throws Exception {
		CaasEndpoints.State state = SmartPhoneFixture.signIn(rule, "zhangsan", true);
		NewVoiceNoticeActivity form = newNotice("lisi");
		((EditText) form.findViewById(R.id.content_value_et)).setText("下午三点开会");
		form.findViewById(R.id.send_notice_bt).performClick();

		// Nothing else is sent in this test, so once the confirmation toast shows, the first
		// recorded session is this notice.
		Wait.until("sent", () -> "语音通知已发送".equals(ShadowToast.getTextOfLatestToast()));
		CaasEndpoints.Session notice = state.sessions.get(0);
		assertEquals(StartMultiCall.CALL_TYPE_VOICE_NOTICE, notice.callType);
		assertEquals("下午三点开会", notice.content);
		// The receiver picked in newNotice is found in the session by user id.
		assertEquals("ANSWERED", notice.member("lisi").callState);
	}

	/** A voice notice by a recording: hold to record, release, send; the server keeps the recording. */
	@Test
	public void sendRecordedNotice() throws Exception {
		CaasEndpoints.State state = SmartPhoneFixture.signIn(rule, "zhangsan", true);
		// Seed 7 makes the same 4000 bytes each run, and Microphone.hears feeds them to the app as
		// captured audio.
		byte[] speech = new byte[4000];
		new Random(7).nextBytes(speech);
		Microphone.hears(speech);

		NewVoiceNoticeActivity form = newNotice("lisi");
		// Choosing the recording option comes before touching the record button, which the form
		// then treats as hold-to-record.
		form.findViewById(R.id.file_rb).performClick();
		View record = form.findViewById(R.id.option_iv);
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// The wait is in wall-clock time, so the recorder gets a real second of audio between
		// press and release.
		long until = System.currentTimeMillis() + 1000;
		Wait.until("a second of speech", () -> System.currentTimeMillis() > until);
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// Advances the main looper by a second so work posted on release runs before the send
		// click.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		form.findViewById(R.id.send_notice_bt).performClick();

		// Waits on the recorded session rather than a toast.
		Wait.until("sent", () -> !state.sessions.isEmpty());
		CaasEndpoints.Session notice = state.sessions.get(0);
		assertTrue(notice.voiceName, notice.voiceName.endsWith(".wav"));
		assertEquals("RIFF", new String(notice.voice, 0, 4, "US-ASCII"));
		// A WAV file with the standard 44-byte RIFF header keeps its samples from offset 44, so
		// voice[44..4043] must equal speech[0..3999].
		assertArrayEquals(speech, Arrays.copyOfRange(notice.voice, 44, 44 + speech.length));
	}

	/** The notice history shows who got it; resending goes to those who didn't. */
	@Test
	public void historyAndResendToNonReceivers() throws Exception {
		CaasEndpoints.State state = SmartPhoneFixture.signIn(rule, "zhangsan", true);
		// The extra number is marked as switched off, so one receiver does not get the notice and
		// the history shows "1人未接收".
		state.switchedOff.add("13900000009");
		NewVoiceNoticeActivity form = newNotice("lisi");
		((EditText) form.findViewById(R.id.input_num_et)).setText("13900000009");
		// Typing a number and clicking input_num_tv adds it as a second receiver next to lisi.
		form.findViewById(R.id.input_num_tv).performClick();
		((EditText) form.findViewById(R.id.content_value_et)).setText("明天放假");
		form.findViewById(R.id.send_notice_bt).performClick();
		Wait.until("sent", () -> !state.sessions.isEmpty());

		VoiceNoticeHistoryActivity history = Robolectric.buildActivity(VoiceNoticeHistoryActivity.class).setup().get();
		ListView list = (ListView) history.findViewById(android.R.id.list);
		Wait.until("the notice listed", () -> texts(list).contains("1人未接收"));
		list.performItemClick(null, 1, 0);
		// The peek leaves the request in place; getNextStartedActivityForResult then takes it to
		// build the detail panel.
		Wait.until("the notice detail", () -> Shadows.shadowOf(history).peekNextStartedActivityForResult() != null);

		Intent detail = Shadows.shadowOf(history).getNextStartedActivityForResult().intent;
		// Built from the history's detail intent, so the panel shows that notice and offers a
		// resend.
		VoiceNoticePanelActivity panel = Robolectric.buildActivity(VoiceNoticePanelActivity.class, detail).setup().get();
		assertEquals("明天放假", ((TextView) panel.findViewById(R.id.content_value_tv)).getText().toString());
		assertEquals(View.VISIBLE, panel.findViewById(R.id.resend_bt).getVisibility());
		panel.findViewById(R.id.resend_bt).performClick();
		// The resend intent carries the number that did not receive the notice, under the extra
		// name "unknowNumber", together with the content.
		Intent resend = Shadows.shadowOf(panel).getNextStartedActivityForResult().intent;
		assertEquals("13900000009", resend.getStringExtra("unknowNumber"));
		assertEquals("明天放假", resend.getStringExtra("content"));
	}

	/** A harmless mistake: a notice without receivers is not sent. */
	@Test
	public void noticeNeedsReceivers() throws Exception {
		CaasEndpoints.State state = SmartPhoneFixture.signIn(rule, "zhangsan", true);
		// Built directly rather than through newNotice, so no receiver is picked.
		NewVoiceNoticeActivity form = Robolectric.buildActivity(NewVoiceNoticeActivity.class).setup().get();
		((EditText) form.findViewById(R.id.content_value_et)).setText("下午三点开会");
		form.findViewById(R.id.send_notice_bt).performClick();
		// The toast is read at once with no wait, so the check runs on the click itself, before
		// any request; no session is recorded.
		assertEquals("请选择接收人", ShadowToast.getTextOfLatestToast());
		assertTrue(state.sessions.isEmpty());
	}

	/** The notice form with a colleague picked as receiver. */
	private static NewVoiceNoticeActivity newNotice(String colleague) {
		NewVoiceNoticeActivity form = Robolectric.buildActivity(NewVoiceNoticeActivity.class).setup().get();
		form.findViewById(R.id.receiver_action).performClick();
		Intent picker = Shadows.shadowOf(form).getNextStartedActivityForResult().intent;
		ArrayList<Contacts> picked = new ArrayList<Contacts>(Arrays.asList(contact(colleague)));
		Shadows.shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("selectContactsList", picked));
		return form;
	}
}
