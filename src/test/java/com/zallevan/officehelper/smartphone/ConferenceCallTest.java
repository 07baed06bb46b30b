/*
 * Tests the smart phone calling screens and call records against the call service state kept in
 * CaasEndpoints.State. SmartPhoneFixture.signIn signs in a user and returns that state, and the
 * tests either act through the screens or change the state directly. startCall walks the new-call
 * screen the way a user does and returns the panel intent it opens; other tests build
 * MultiCallPanelActivity or the rating screen from intents captured this way. The checks cover
 * both the server's session and member states and what the screens show, with row idling the main
 * looper before reading a list row.
 */
package com.zallevan.officehelper.smartphone;

import static com.zallevan.officehelper.smartphone.SmartPhoneFixture.contact;
import static com.zallevan.officehelper.smartphone.SmartPhoneFixture.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.personal.PersonalCallListActivity;
import com.zallevan.officehelper.activity.smartphone.SmartPhoneFeedbackActivity;
import com.zallevan.officehelper.activity.smartphone.SmartPhoneHelper;
import com.zallevan.officehelper.activity.smartphone.establish.SmartPhoneEstablishActivity;
import com.zallevan.officehelper.activity.smartphone.phone.MultiCallPanelActivity;
import com.zallevan.officehelper.activity.smartphone.phone.NewMultiCallActivity;
import com.zallevan.officehelper.message.push.CallViewService;
import com.zallevan.officehelper.model.CaasHistoryRecord;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.stubserver.CaasEndpoints;
import com.zallevan.officehelper.testsupport.OfficeServerRule;
import com.zallevan.officehelper.testsupport.Wait;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Smart phone calls and the call records against stubs/server's call service. */
@RunWith(RobolectricTestRunner.class)
public class ConferenceCallTest {

	/**
	 * A fresh rule for each test; SmartPhoneFixture.signIn uses it to sign in and to reach the
	 * call service state.
	 */
	@Rule
	public OfficeServerRule rule = new OfficeServerRule();

	/** A call to a colleague and a typed number; the network rings everyone, the panel opens. */
	@Test
	public void startMultiPartyCall() throws Exception {
		// The false form of this flag is the one the activation tests use, where calls are refused
		// until the state is changed.
		CaasEndpoints.State state = SmartPhoneFixture.signIn(rule, "zhangsan", true);
		Intent panel = startCall("lisi", "13900000009");

		// The first session the stub server kept, which the call just started.
		CaasEndpoints.Session call = state.sessions.get(0);
		assertEquals("zhangsan", call.caller);
		// Members are kept in call order with the caller first, then the picked colleague, then
		// the typed number.
		assertEquals(Arrays.asList("zhangsan", "lisi", "13900000009"), callees(call));
		assertEquals("ANSWERED", call.member("lisi").callState);
		// The panel intent carries the call as a serializable CaasHistoryRecord; its session id
		// links the panel to the server session.
		CaasHistoryRecord shown = (CaasHistoryRecord) panel.getSerializableExtra("callInfo");
		assertEquals(call.sessionId, shown.getSessionId());
	}

	/** Remove a member, see it by polling, call him again, hang up all, then rate the call. */
	@Test
	public void controlLiveCallThenRate() throws Exception {
		CaasEndpoints.State state = SmartPhoneFixture.signIn(rule, "zhangsan", true);
		// The panel is built from the intent the new-call screen produced, so it shows the session
		// just started.
		MultiCallPanelActivity panel = Robolectric.buildActivity(MultiCallPanelActivity.class,
				startCall("lisi", "13900000009")).setup().get();
		CaasEndpoints.Session call = state.sessions.get(0);
		ListView members = (ListView) panel.findViewById(R.id.caller_lv);

		// Row 1 is the row the test treats as lisi's; its remove button asks the server to
		// disconnect that member.
		row(members, 1).findViewById(R.id.remove_iv).performClick();
		Wait.until("lisi removed", () -> "DISCONNECTED".equals(call.member("lisi").callState));
		// A connectivity broadcast makes the panel refresh, so the hung-up label for lisi shows
		// without waiting for the next poll.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Wait.until("the polled state", () -> texts(row(members, 1)).contains("已挂断"));

		// On a disconnected member the same button calls him again, offering his numbers in a
		// dialog.
		row(members, 1).findViewById(R.id.remove_iv).performClick();
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // his mobile
		Wait.until("lisi called again", () -> "ANSWERED".equals(call.member("lisi").callState));

		// Stopping the call ends it for every member: the server sets a disconnect time and the
		// caller's state.
		panel.findViewById(R.id.stop_call_bt).performClick();
		Wait.until("hung up", () -> panel.isFinishing());
		assertTrue(call.disconnectTime > 0);
		assertEquals("DISCONNECTED", call.member("zhangsan").callState);

		// Ending the call opens the rating screen; its intent is passed on unchanged.
		Intent rate = Shadows.shadowOf(panel).getNextStartedActivity();
		SmartPhoneFeedbackActivity feedback = Robolectric.buildActivity(SmartPhoneFeedbackActivity.class, rate).setup().get();
		ListView unknown = (ListView) feedback.findViewById(R.id.nuknow_nums_lv);
		// The typed number is not a known contact, so it is listed as an unknown number that can
		// be saved.
		assertTrue(texts(unknown).contains("13900000009"));
		// Saving an unknown number starts the system insert-contact screen for a result.
		row(unknown, 0).findViewById(R.id.save_bt).performClick();
		assertEquals(ContactsContract.Intents.Insert.ACTION,
				Shadows.shadowOf(feedback).getNextStartedActivityForResult().intent.getAction());
		((RatingBar) feedback.findViewById(R.id.ratingBar)).setRating(4);
		((EditText) feedback.findViewById(R.id.comment_et)).setText("声音清楚");
		feedback.findViewById(R.id.submit_feedback_bt).performClick();
		// The rating and comment reach the server session once the submission completes.
		Wait.until("rated", () -> call.score == 4);
		assertEquals("声音清楚", call.comment);
	}

	/** The service answers "not active" until the enterprise enters the SMS code sent to its phone. */
	@Test
	public void activateBySmsCode() throws Exception {
		CaasEndpoints.State state = SmartPhoneFixture.signIn(rule, "zhangsan", false);
		// Built without an intent; because the user's service is not active, the screen starts
		// activation for a result.
		NewMultiCallActivity newCall = Robolectric.buildActivity(NewMultiCallActivity.class).setup().get();
		// peek leaves the started intent in place; the next line takes it.
		Wait.until("the activation screen", () -> Shadows.shadowOf(newCall).peekNextStartedActivityForResult() != null);
		Intent activation = Shadows.shadowOf(newCall).getNextStartedActivityForResult().intent;
		assertEquals(SmartPhoneEstablishActivity.class.getName(), activation.getComponent().getClassName());

		SmartPhoneEstablishActivity screen = Robolectric.buildActivity(SmartPhoneEstablishActivity.class, activation).setup().get();
		// The confirm box is ticked before the code is requested.
		screen.findViewById(R.id.confirm_cb).performClick();
		((EditText) screen.findViewById(R.id.phone_number_et)).setText("13800000001");
		screen.findViewById(R.id.send_verify_bt).performClick();
		// The stub server keeps sent codes by phone number, which lets the test read the real code
		// later.
		Wait.until("the SMS", () -> state.smsCodes.containsKey("13800000001"));
		// the screen's answer to the request comes after the server has kept the code
		Wait.until("code sent shown", () -> screen.getString(R.string.caas_establish_send_verify_code_success)
				.equals(ShadowToast.getTextOfLatestToast()));

		((EditText) screen.findViewById(R.id.verify_number_et)).setText("12345");
		screen.findViewById(R.id.establish_bt).performClick();
		// A wrong code is turned down with a toast and the screen stays open.
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

		((EditText) screen.findViewById(R.id.verify_number_et)).setText(state.smsCodes.get("13800000001"));
		screen.findViewById(R.id.establish_bt).performClick();
		Wait.until("activated", () -> screen.isFinishing());
		assertEquals("开通成功", ShadowToast.getTextOfLatestToast());
		// The server's established set now holds "example", the same entry the one-to-one test
		// adds by hand.
		assertTrue(state.established.contains("example"));
		assertTrue(SmartPhoneEstablishActivity.getEstablishStatus());
	}

	/** A one-to-one call, refused until activation, then listed in both users' records. */
	@Test
	public void oneToOneCallAndCallRecords() throws Exception {
		CaasEndpoints.State state = SmartPhoneFixture.signIn(rule, "zhangsan", false);
		// A plain activity used as the context the call helper starts from.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> outcome = new ArrayList<String>();
		// Records one entry per answer: "ok" and the count of caller statuses on success, or the
		// error message, so the size of outcome counts answers.
		SmartPhoneHelper.OnCallStatusChange callback = new SmartPhoneHelper.OnCallStatusChange() {
			@Override
			public void onCallSuccess(CaasHistoryRecord history) {
				outcome.add("ok " + history.getCallerStatus().size());
			}

			@Override
			public void onCallFailed(String errorMessage) {
				outcome.add(errorMessage);
			}
		};
		SmartPhoneHelper.callPersonal(from, "lisi", callback);
		Wait.until("refused", () -> outcome.size() == 1);
		// With the service not active, the call fails with the service's message and nothing is
		// placed.
		assertEquals("该功能暂未开放", outcome.get(0));

		state.established.add("example");
		// Marks that number as switched off at the server for the two calls that follow.
		state.switchedOff.add("13800000003");
		SmartPhoneHelper.callPersonal(from, "lisi", callback);
		SmartPhoneHelper.callPersonal(from, "wangwu", callback);
		Wait.until("called", () -> outcome.size() == 3);
		// The call to lisi succeeds with two caller statuses; the result of the call to wangwu,
		// the third entry, is counted but not checked.
		assertEquals("ok 2", outcome.get(1));

		// Signs in as wangwu so the call records screen loads his records, where the call from
		// zhangsan is expected.
		SmartPhoneFixture.signIn(rule, "wangwu", true);
		PersonalCallListActivity records = Robolectric.buildActivity(PersonalCallListActivity.class).setup().get();
		ListView list = (ListView) records.findViewById(android.R.id.list);
		Wait.until("wangwu's missed call", () -> texts(list).contains("张三"));
		assertTrue(texts(list).contains("13800000001"));
	}

	/** A harmless mistake: a typed number the service can't call is refused and not added. */
	@Test
	public void unsupportedNumberIsRefused() throws Exception {
		SmartPhoneFixture.signIn(rule, "zhangsan", true);
		NewMultiCallActivity newCall = Robolectric.buildActivity(NewMultiCallActivity.class).setup().get();
		((EditText) newCall.findViewById(R.id.input_num_et)).setText("12345");
		newCall.findViewById(R.id.input_num_tv).performClick();
		assertEquals("暂不支持呼叫该号码", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) newCall.findViewById(R.id.called_lv)).getAdapter().getCount());
	}

	/** Only the caller controls the call: a member sees it without stop and add controls. */
	@Test
	public void memberCannotControlTheCall() throws Exception {
		SmartPhoneFixture.signIn(rule, "zhangsan", true);
		// A null number skips the typed-number step, so only lisi is called.
		Intent call = startCall("lisi", null);
		// Signing in as a member and opening the same panel intent shows the call as lisi sees it.
		SmartPhoneFixture.signIn(rule, "lisi", true);
		MultiCallPanelActivity panel = Robolectric.buildActivity(MultiCallPanelActivity.class, call).setup().get();
		assertEquals(View.INVISIBLE, panel.findViewById(R.id.stop_call_bt).getVisibility());
		ListView members = (ListView) panel.findViewById(R.id.caller_lv);
		assertEquals(View.INVISIBLE, row(members, 1).findViewById(R.id.remove_iv).getVisibility());
	}

	/** The call information service stops hearing calls and call messages once it is destroyed. */
	@Test
	public void callViewServiceLetsGoWhenDestroyed() throws Exception {
		// buildService creates the controller without calling onCreate, so the call state can be
		// set first.
		ServiceController<CallViewService> service = Robolectric.buildService(CallViewService.class);
		TelephonyManager phone = (TelephonyManager) service.get().getSystemService(Context.TELEPHONY_SERVICE);
		// The service is created while a call is already off hook, then destroyed right away.
		Shadows.shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK); // a call is on when it starts
		service.create().destroy();
		// Clears the log so only output after the destroy is checked.
		ShadowLog.clear();
		Shadows.shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800000001");
		// A ringing call after destroy logs nothing under the call message tag, and no receiver is
		// left for the call message broadcast.
		assertTrue(ShadowLog.getLogsForTag("CallMessageManager").isEmpty());
		assertTrue(Shadows.shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent(CallViewService.CALL_MSG_REC_BROADCAST)).isEmpty());
	}

	// ---- helpers

	/** Starts a call as the user does it; returns the intent of the call panel it opens. */
	private Intent startCall(String colleague, String number) throws Exception {
		// Built without an intent, as the new-call screen is opened from the app.
		NewMultiCallActivity newCall = Robolectric.buildActivity(NewMultiCallActivity.class).setup().get();
		newCall.findViewById(R.id.called_action).performClick();
		// The pick-colleagues screen is started for a result; the test answers it with one contact
		// under the "selectContactsList" extra.
		Intent picker = Shadows.shadowOf(newCall).getNextStartedActivityForResult().intent;
		ArrayList<Contacts> picked = new ArrayList<Contacts>(Arrays.asList(contact(colleague)));
		Shadows.shadowOf(newCall).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra("selectContactsList", picked));
		// A typed number is added only when one is given; the same add button is used as in the
		// refused-number test.
		if (number != null) {
			((EditText) newCall.findViewById(R.id.input_num_et)).setText(number);
			newCall.findViewById(R.id.input_num_tv).performClick();
		}
		newCall.findViewById(R.id.start_call_bt).performClick();
		// The call panel is started once the server answers the call request, so the wait peeks
		// before taking the intent.
		Wait.until("the call panel", () -> Shadows.shadowOf(newCall).peekNextStartedActivityForResult() != null);
		Intent panel = Shadows.shadowOf(newCall).getNextStartedActivityForResult().intent;
		assertNotNull(panel.getSerializableExtra("callInfo"));
		return panel;
	}

	/**
	 * Lists the callee of each member in the session's member order.
	 */
	private static List<String> callees(CaasEndpoints.Session call) {
		List<String> callees = new ArrayList<String>();
		for (CaasEndpoints.Member member : call.members) {
			callees.add(member.callee);
		}
		return callees;
	}

	private static View row(ListView list, int position) {
		// Runs any work posted to the main looper, such as list updates after a server answer,
		// before building the row view with a null convertView.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return list.getAdapter().getView(position, null, list);
	}
}
