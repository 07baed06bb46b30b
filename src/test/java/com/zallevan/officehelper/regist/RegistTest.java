/*
 * Drives the registration screens under Robolectric against the server and store that
 * OfficeServerRule provides, reading the picture codes, SMS codes and join requests the server
 * keeps in its RegistEndpoints.State area. The helpers form a chain: pictureShown waits for the
 * downloaded picture, verifiedMobile enters the mobile number and both codes, filledIn opens the
 * password screen, and started collects each intent a screen fires. Because of that chain, every
 * screen is built from the intent its predecessor actually started. The tests cover creating a new
 * enterprise through to sign-in, a join request that the administrator approves or rejects, and
 * the checks each screen makes on its own.
 */
package com.zallevan.officehelper.regist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.LoginActivity;
import com.zallevan.officehelper.activity.message.MessageSystemActivity;
import com.zallevan.officehelper.activity.message.RegistAuthMessageActivity;
import com.zallevan.officehelper.activity.regist.RegistActivity;
import com.zallevan.officehelper.activity.regist.RegistPasswordActivity;
import com.zallevan.officehelper.activity.regist.RegistSuccessActivity;
import com.zallevan.officehelper.message.MessageDataUpdate;
import com.zallevan.officehelper.stubserver.MessageStore;
import com.zallevan.officehelper.stubserver.RegistEndpoints;
import com.zallevan.officehelper.stubserver.Store;
import com.zallevan.officehelper.testsupport.OfficeServerRule;
import com.zallevan.officehelper.testsupport.OtherPhone;
import com.zallevan.officehelper.testsupport.Wait;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Registering an enterprise trial account with the picture and SMS codes, then signing in;
 * the administrator approving a request to join the enterprise.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistTest {

	/**
	 * Every flow here registers this number, and the server uses it as the account id, so signedIn
	 * and the join assertions compare user ids against it.
	 */
	public static final String MOBILE = "13912345678";

	/**
	 * Provides the server, its store and the app preferences that every test reads from and signs
	 * in with.
	 */
	@Rule
	public OfficeServerRule rule = new OfficeServerRule();

	/**
	 * The store's registration area: the picture codes it issued, the SMS codes and sent messages
	 * per mobile, and the join requests.
	 */
	private RegistEndpoints.State state() {
		return rule.store().area(RegistEndpoints.State.class);
	}

	/**
	 * Sets the text directly, as a completed entry, so text-change listeners on the field still
	 * fire.
	 */
	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** The activity a screen has started, once it has. */
	private static Intent started(Activity screen) throws Exception {
		// The next screen is often started from a server reply, so the helper polls first; peek
		// leaves the intent queued and get then removes it, so a second call waits for a later
		// start.
		ShadowActivity shadow = Shadows.shadowOf(screen);
		Wait.until("next screen", () -> shadow.peekNextStartedActivity() != null);
		return shadow.getNextStartedActivity();
	}

	/**
	 * Waits, as the user does, until the picture of the code is shown (a downloaded picture, not
	 * the app's own loading or failure image): only then does the screen hold the temp token that
	 * the code belongs to. The server issues the code a moment before the app has the token.
	 */
	private static void pictureShown(RegistEndpoints.State state, RegistActivity regist) throws Exception {
		// The screen must hold the token for the code before the code can be accepted, so the test
		// waits for the picture rather than for the server.
		ImageView picture = regist.findViewById(R.id.number_iv);
		// A drawable created from a resource has a resource id, and a downloaded one has -1, so
		// the last condition rules out the app's placeholder and failure images.
		Wait.until("picture code", () -> state.pictureCodes.size() == 1 && picture.getDrawable() != null
				&& Shadows.shadowOf(picture.getDrawable()).getCreatedFromResId() == -1);
	}

	/** Step one: the picture code read from the server, then the SMS code it sent. */
	private static RegistActivity verifiedMobile(RegistEndpoints.State state, RegistActivity regist) throws Exception {
		// Waiting here means exactly one picture code exists, so the first value read below is the
		// one the picture shows.
		pictureShown(state, regist);
		type(regist, R.id.mobile_et, MOBILE);
		// With a single issued code, the first value of pictureCodes is the code for this screen's
		// token.
		type(regist, R.id.img_number_et, state.pictureCodes.values().iterator().next());
		regist.findViewById(R.id.send_code_bt).performClick();
		// lastSentTo turns non-null only after the server has sent the SMS, so smsCodes already
		// holds the code read on the next line.
		Wait.until("SMS sent", () -> state.lastSentTo(MOBILE) != null);
		type(regist, R.id.sms_code_et, state.smsCodes.get(MOBILE));
		// The next button enables only once the mobile number and both codes are filled in.
		assertTrue(regist.findViewById(R.id.regist_next_button).isEnabled());
		// Starts the password screen; callers collect its intent with started.
		regist.findViewById(R.id.regist_next_button).performClick();
		return regist;
	}

	/**
	 * Stops short of pressing finish, so callers can still change the name or passwords before
	 * submitting.
	 */
	private static RegistPasswordActivity filledIn(Intent opened, String entName) {
		// Built from the intent the registration screen started, so the verified data it carried
		// reaches this screen.
		RegistPasswordActivity password = Robolectric.buildActivity(RegistPasswordActivity.class, opened).setup().get();
		type(password, R.id.title_et, entName);
		type(password, R.id.name_et, "陈七");
		type(password, R.id.passwd_et, "Cq2026pass");
		type(password, R.id.re_passwd_et, "Cq2026pass");
		// With every field filled, finish is still disabled until the service-terms box below is
		// ticked.
		assertFalse(password.findViewById(R.id.regist_finish_bt).isEnabled());
		((CheckBox) password.findViewById(R.id.service_cb)).setChecked(true);
		// The screen is returned with the box ticked, so finish is now enabled.
		return password;
	}

	/** A new enterprise registered on the registration screens, up to the success screen (whose intent is returned). */
	public static Intent registerNewEnterprise(OfficeServerRule rule, String entName) throws Exception {
		// Static and given the rule explicitly, so it needs no instance of this test class.
		RegistActivity regist = verifiedMobile(rule.store().area(RegistEndpoints.State.class), Robolectric.buildActivity(
				RegistActivity.class, new Intent(RuntimeEnvironment.getApplication(), RegistActivity.class)).setup().get());
		RegistPasswordActivity password = filledIn(started(regist), entName);
		password.findViewById(R.id.regist_finish_bt).performClick();
		// The intent of the success screen, whose isNewDomain extra tells a new enterprise apart
		// from a join.
		return started(password);
	}

	@Test
	public void registerNewEnterpriseAndSignIn() throws Exception {
		// Committed before the login screen is built, so the flag is already set when that screen
		// starts.
		OfficeServerRule.prefs().edit().putBoolean("hasShowHelp", true).commit(); // not the first run
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
		// The intent this starts is kept as toRegist, because the registration result must later
		// be delivered against it.
		login.findViewById(R.id.login_register_tv).performClick();
		Intent toRegist = started(login);
		RegistActivity regist = verifiedMobile(state(), Robolectric.buildActivity(RegistActivity.class, toRegist).setup().get());
		Intent toPassword = started(regist);

		RegistPasswordActivity password = filledIn(toPassword, "星河科技有限公司");
		password.findViewById(R.id.regist_finish_bt).performClick();
		Intent toSuccess = started(password);
		// True means a new enterprise was created; requestToJoin checks for false when the name
		// already exists.
		assertTrue(toSuccess.getBooleanExtra("isNewDomain", false));
		RegistSuccessActivity success = Robolectric.buildActivity(RegistSuccessActivity.class, toSuccess).setup().get();
		// Finishing sets the result intent that is carried back through the chain of screens
		// below.
		success.findViewById(R.id.finish_button).performClick();

		// the results travel back to the login screen, which signs the new user in
		Shadows.shadowOf(password).receiveResult(toSuccess, Activity.RESULT_OK, Shadows.shadowOf(success).getResultIntent());
		// Robolectric does not hand a finished screen's result to the screen that started it, so
		// each step is delivered by hand from the innermost screen outwards: password first, then
		// registration, then login.
		Shadows.shadowOf(regist).receiveResult(toPassword, Activity.RESULT_OK, Shadows.shadowOf(password).getResultIntent());
		Shadows.shadowOf(login).receiveResult(toRegist, Activity.RESULT_OK, Shadows.shadowOf(regist).getResultIntent());
		// Login signs in asynchronously; a non-empty currenttoken preference marks success, and
		// the store maps that token back to its user.
		Wait.until("signed in", () -> !OfficeServerRule.prefs().getString("currenttoken", "").isEmpty());
		Store.User user = rule.store().userByToken(OfficeServerRule.prefs().getString("currenttoken", ""));
		// The account id is the mobile number, and the user's department carries the name of the
		// enterprise that was registered.
		assertEquals(MOBILE, user.id);
		assertEquals("陈七", user.name);
		assertEquals("星河科技有限公司", rule.store().depts.get(user.deptId).name);
	}

	/** The user signed in with the app's token, if it is the one who asked to join. */
	private Store.User signedIn() {
		// Also null when the token belongs to someone else, such as the administrator signed in by
		// openedByAdmin, so a wait on it ends only when this person signs in.
		Store.User user = rule.store().userByToken(OfficeServerRule.prefs().getString("currenttoken", ""));
		return user != null && MOBILE.equals(user.id) ? user : null;
	}

	/** A request to join the seed enterprise, made on the registration screens. */
	private void requestToJoin() throws Exception {
		// Builds the registration screen with its own intent instead of starting from login; the
		// result chain does not matter for a join.
		RegistActivity regist = verifiedMobile(state(), Robolectric.buildActivity(RegistActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RegistActivity.class)).setup().get());
		// The partial name makes the password screen look up matching enterprises.
		RegistPasswordActivity password = filledIn(started(regist), "示例");
		// Waits for the autocomplete adapter to hold exactly one match, which must be the seed
		// enterprise's name.
		Wait.until("name suggested", () -> password.findViewById(R.id.title_et) != null
				&& ((android.widget.AutoCompleteTextView) password.findViewById(R.id.title_et)).getAdapter().getCount() == 1);
		assertEquals(rule.store().entName, ((android.widget.AutoCompleteTextView) password.findViewById(R.id.title_et))
				.getAdapter().getItem(0));
		// Entering the exact name of an existing enterprise turns finish into a join request
		// instead of creating a new enterprise.
		type(password, R.id.title_et, rule.store().entName);
		password.findViewById(R.id.regist_finish_bt).performClick();
		Intent toSuccess = started(password);
		// Defaults to true so that a missing extra fails the check.
		assertFalse(toSuccess.getBooleanExtra("isNewDomain", true));
		assertEquals(MOBILE, state().joinRequests.get(0).get("mobile"));
		// No account exists until an administrator approves the request.
		assertFalse(rule.store().users.containsKey(MOBILE));
	}

	/** The administrator's screen for the request, opened from the system messages. */
	private RegistAuthMessageActivity openedByAdmin() throws Exception {
		// Replaces the app's token with the administrator's, so the message fetch returns the
		// administrator's messages.
		rule.signIn(rule.store().admin);
		// A one-element array, so the lambda can set a flag that the wait then reads.
		boolean[] fetched = {false};
		MessageDataUpdate.getInstance().setOnUpdateComplete(status -> fetched[0] = true);
		MessageDataUpdate.getInstance().updateMessageData(false);
		// The system message list is built only after the fetch has completed, so it contains the
		// join request.
		Wait.until("messages fetched", () -> fetched[0]);
		MessageSystemActivity system = Robolectric.buildActivity(MessageSystemActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MessageSystemActivity.class)).setup().get();
		ListView listView = (ListView) system.findViewById(R.id.message_system_listview);
		// Calls the listener directly for row 0, where the join request is expected; the assertion
		// below confirms it opens the approval screen.
		listView.getOnItemClickListener().onItemClick(listView, null, 0, 0);
		Intent next = Shadows.shadowOf(system).getNextStartedActivity();
		assertEquals(RegistAuthMessageActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(RegistAuthMessageActivity.class, next).setup().get();
	}

	@Test
	public void joiningAnExistingEnterpriseWaitsForApproval() throws Exception {
		// The administrator's second phone is open before the request is made, so it can receive
		// the notification, and it closes when the block ends.
		try (OtherPhone admin = new OtherPhone(rule.server(), rule.store().admin)) {
			requestToJoin();
			// the administrator's phone is told of the request at once
			assertEquals("陈七（" + MOBILE + "）申请加入" + rule.store().entName, admin.message().getString("mc"));
		}
		// the enterprise's administrator approves it from the system messages
		RegistAuthMessageActivity auth = openedByAdmin();
		// The title combines the applicant's name, mobile number and the enterprise name, the same
		// text the other phone received.
		assertEquals("陈七（" + MOBILE + "）申请加入" + rule.store().entName,
				((TextView) auth.findViewById(R.id.auth_title)).getText().toString());
		// The typed text is stored on the server as the suggestion, as the checks below show.
		type(auth, R.id.auth_content_et, "同意");
		auth.findViewById(R.id.auth_yes).performClick();
		// The screen finishes only after the server accepts the decision.
		Wait.until("audited", auth::isFinishing);
		// Takes the first message of the join-request type among the administrator's messages; a
		// state of 1 marks approval.
		MessageStore.Msg request = rule.store().area(MessageStore.class).of(rule.store().admin).stream()
				.filter(m -> m.type == MessageStore.TYPE_REGIST_AUTH).findFirst().get();
		assertEquals("1", request.ext.get("state"));
		assertEquals("同意", request.ext.get("suggestion"));
		assertEquals(auth.getString(R.string.regist_message_send_successful), ShadowToast.getTextOfLatestToast());

		// the approved person signs in with the mobile number and password of the registration
		OfficeServerRule.prefs().edit().putBoolean("hasShowHelp", true).commit();
		// Built without an intent, which Robolectric supplies by default.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.user_id, MOBILE);
		type(login, R.id.password, "Cq2026pass");
		login.findViewById(R.id.sign_in_button).performClick();
		// Waits for either outcome, so a refused password fails the assertion below instead of
		// timing out.
		Wait.until("the answer", () -> ShadowToast.showedToast("用户名或密码错误") || signedIn() != null);
		assertTrue("the approved person is signed in", signedIn() != null);
		assertEquals("陈七", signedIn().name);
		// The approved account is placed in the seed enterprise's department.
		assertEquals("示例科技", rule.store().depts.get(signedIn().deptId).name);
	}

	@Test
	public void aRejectedRequestMakesNoAccount() throws Exception {
		// Rejects without typing a suggestion; the rejection alone must leave no account behind.
		requestToJoin();
		RegistAuthMessageActivity auth = openedByAdmin();
		auth.findViewById(R.id.auth_no).performClick();
		Wait.until("audited", auth::isFinishing);
		assertFalse(rule.store().users.containsKey(MOBILE));
	}

	@Test
	public void inputMistakesAreCaught() throws Exception {
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RegistActivity.class)).setup().get();
		// Ten digits starting with 2 are refused; the toast is checked without waiting, so the
		// check happens on the screen and not on the server.
		type(regist, R.id.mobile_et, "2391234567");
		regist.findViewById(R.id.send_code_bt).performClick();
		assertEquals(regist.getString(R.string.regist_mobile_not_valid), ShadowToast.getTextOfLatestToast());

		// a wrong picture code is refused and a new picture is fetched
		pictureShown(state(), regist);
		// The key of the first code is remembered so the test can check it is replaced.
		String first = state().pictureCodes.keySet().iterator().next();
		type(regist, R.id.mobile_et, MOBILE);
		String code = state().pictureCodes.get(first);
		// Chooses a code certain to differ from the real one: 0000, or 1111 when the real code is
		// 0000.
		type(regist, R.id.img_number_et, code.equals("0000") ? "1111" : "0000");
		regist.findViewById(R.id.send_code_bt).performClick();
		Wait.until("refusal", () -> "图片验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal the server holds exactly one code, and it is not the first one, so a
		// new picture was requested.
		Wait.until("new picture", () -> state().pictureCodes.size() == 1 && !state().pictureCodes.containsKey(first));
		// A wrong picture code must not lead to any SMS.
		assertTrue(state().smsCodes.isEmpty());

		// A four-character code containing letters and a one-character picture code are refused on
		// the screen, without waiting, with the verify-code message.
		type(regist, R.id.sms_code_et, "12ab");
		type(regist, R.id.img_number_et, "1");
		regist.findViewById(R.id.regist_next_button).performClick();
		assertEquals(regist.getString(R.string.regist_verify_code_not_valid), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void passwordAndEnterpriseNameChecks() throws Exception {
		// Opens the password screen directly with an empty RegistUser, skipping the earlier
		// screens; none of the checks below reach the server.
		Intent opened = new Intent(RuntimeEnvironment.getApplication(), RegistPasswordActivity.class)
				.putExtra("registUser", new com.zallevan.officehelper.activity.regist.dto.send.RegistUser());
		// A two-letter enterprise name with matching, valid passwords fails only on the name
		// length.
		RegistPasswordActivity password = filledIn(opened, "AB");
		password.findViewById(R.id.regist_finish_bt).performClick();
		assertEquals(password.getString(R.string.regist_ent_name_too_short), ShadowToast.getTextOfLatestToast());
		// The repeat now differs only in the case of its last letter, and the password-mismatch
		// message takes precedence over the short name.
		type(password, R.id.re_passwd_et, "Cq2026pasS");
		password.findViewById(R.id.regist_finish_bt).performClick();
		assertEquals(password.getString(R.string.regist_password_different), ShadowToast.getTextOfLatestToast());
		// An invalid password outranks the mismatch, so the order of checks is password rule, then
		// matching, then name length.
		type(password, R.id.passwd_et, "short");
		password.findViewById(R.id.regist_finish_bt).performClick();
		assertEquals(password.getString(R.string.regist_password_invalid), ShadowToast.getTextOfLatestToast());
		// No failed check may start the next screen.
		assertTrue(Shadows.shadowOf(password).peekNextStartedActivity() == null);
	}
}
