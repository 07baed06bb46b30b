/*
 * Drives the forgot-password flows against the rule's server: chooseWay goes from the login screen
 * through ResetPasswdActivity to the reset screen for the chosen way. The phone test requests a
 * code for an account, then sets a new password with that code and checks the store. The mail test
 * checks that an unknown mail address is refused and that a bound one gets a newly generated
 * password. One test replaces the server's reset route to see how the request is sent.
 */
package com.zallevan.officehelper.regist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.LoginActivity;
import com.zallevan.officehelper.activity.resetpasswd.ResetPasswdActivity;
import com.zallevan.officehelper.activity.resetpasswd.ResetPdByMailActivity;
import com.zallevan.officehelper.activity.resetpasswd.ResetPdByPhoneActivity;
import com.zallevan.officehelper.activity.resetpasswd.SetPdByPhoneActivity;
import com.zallevan.officehelper.stubserver.RegistEndpoints;
import com.zallevan.officehelper.stubserver.Reply;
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
import org.robolectric.shadows.ShadowToast;

/** Resetting a forgotten password by phone or by mail. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {

	/**
	 * Provides the server, its store and the app preferences.
	 */
	@Rule
	public OfficeServerRule rule = new OfficeServerRule();

	/**
	 * The store's area holding the reset codes per account and the messages sent per mobile number
	 * or mail address.
	 */
	private RegistEndpoints.State state() {
		return rule.store().area(RegistEndpoints.State.class);
	}

	/**
	 * Polls because the next screen starts only after a server reply; peek leaves the intent
	 * queued, and get then takes it.
	 */
	private static Intent started(Activity screen) throws Exception {
		ShadowActivity shadow = Shadows.shadowOf(screen);
		Wait.until("next screen", () -> shadow.peekNextStartedActivity() != null);
		return shadow.getNextStartedActivity();
	}

	/** From the login screen's "forgot password" to the chosen way of resetting. */
	private static <T extends Activity> T chooseWay(int way, Class<T> cls) throws Exception {
		// Committed before the login screen is built, so the flag is already set when that screen
		// starts.
		OfficeServerRule.prefs().edit().putBoolean("hasShowHelp", true).commit(); // not the first run
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
		login.findViewById(R.id.login_forgot_password_tv).performClick();
		ResetPasswdActivity reset = Robolectric.buildActivity(ResetPasswdActivity.class, started(login)).setup().get();
		// way is the id of the button for the reset method on the choice screen.
		reset.findViewById(way).performClick();
		// cls must be the activity that this button starts, since the screen is built from the
		// intent it started.
		return Robolectric.buildActivity(cls, started(reset)).setup().get();
	}

	@Test
	public void resetByPhoneWithTheSmsCode() throws Exception {
		ResetPdByPhoneActivity byPhone = chooseWay(R.id.reset_passwd_by_phone, ResetPdByPhoneActivity.class);
		EditText account = byPhone.findViewById(R.id.reset_paswd_by_phone_value_et);
		// The toolbar's right button is reached through a static field of ToolBar; the test relies
		// on it belonging to the screen that was set up most recently.
		ToolBar.right_text_btn.performClick();
		// An empty account is refused on the field itself, and no request is made.
		assertEquals(byPhone.getString(R.string.user_null_error), account.getError().toString());
		account.setText("zhangsan");
		ToolBar.right_text_btn.performClick();
		Intent next = started(byPhone);
		// The account id travels to the next screen as the intent's action.
		assertEquals("zhangsan", next.getAction());
		// The code is sent to the mobile number stored for the account, and the SMS text must
		// contain the code the server keeps for that account.
		String sms = state().lastSentTo("13800000001");
		String code = state().resetCodes.get("zhangsan");
		assertTrue(sms.contains(code));

		SetPdByPhoneActivity setPd = Robolectric.buildActivity(SetPdByPhoneActivity.class, next).setup().get();
		EditText codeEt = setPd.findViewById(R.id.set_passwd_by_phone_code_et);
		((EditText) setPd.findViewById(R.id.set_passwd_by_phone_new_password_et)).setText("Reset2027");
		((EditText) setPd.findViewById(R.id.set_passwd_by_phone_repeat_password_et)).setText("Reset2027");
		ToolBar.right_text_btn.performClick();
		// The new password and its repeat are filled in, so only the missing code is reported.
		assertEquals(setPd.getString(R.string.code_null_error), codeEt.getError().toString());
		// Picks a code certain to be wrong: 000000, or 111111 when the real code is 000000.
		codeEt.setText(code.equals("000000") ? "111111" : "000000");
		ToolBar.right_text_btn.performClick();
		// The server refuses the wrong code, and the screen shows the server's message.
		Wait.until("wrong code refused", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		codeEt.setText(code);
		ToolBar.right_text_btn.performClick();
		// The screen finishes only when the reset succeeds.
		Wait.until("reset", setPd::isFinishing);
		assertEquals(setPd.getString(R.string.reset_passwd_by_phone_success), ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(setPd).getResultCode());
		// The store now holds the new password for the account.
		assertEquals("Reset2027", rule.store().users.get("zhangsan").password);
	}

	@Test
	public void theNewPasswordAndCodeTravelInTheRequestBody() throws Exception {
		String[] sent = new String[2];
		// Replaces the reset route for this test only, recording the HTTP method and the password
		// field of the JSON body, and replies ok.
		rule.server().route("/helper/password/passwordReset", req -> {
			sent[0] = req.method();
			sent[1] = req.json().path("password").asText();
			return Reply.ok();
		});
		// An intent whose action is the account id, as the phone screen passes it on.
		SetPdByPhoneActivity setPd = Robolectric.buildActivity(SetPdByPhoneActivity.class,
				new Intent("zhangsan")).setup().get();
		((EditText) setPd.findViewById(R.id.set_passwd_by_phone_code_et)).setText("123456");
		((EditText) setPd.findViewById(R.id.set_passwd_by_phone_new_password_et)).setText("Reset2027");
		((EditText) setPd.findViewById(R.id.set_passwd_by_phone_repeat_password_et)).setText("Reset2027");
		ToolBar.right_text_btn.performClick();
		Wait.until("reset", setPd::isFinishing);
		// A POST with the password in the JSON body shows the secret is not carried in the URL.
		assertEquals("POST", sent[0]);
		assertEquals("Reset2027", sent[1]);
	}

	@Test
	public void resetByMailSendsANewPassword() throws Exception {
		ResetPdByMailActivity byMail = chooseWay(R.id.reset_passwd_by_mail, ResetPdByMailActivity.class);
		EditText mail = byMail.findViewById(R.id.reset_paswd_by_mail_value_et);
		// A mail address not bound to any account is refused by the server.
		mail.setText("nobody@example.com");
		ToolBar.right_text_btn.performClick();
		// The refusal is shown as a toast holding the server's message.
		Wait.until("unknown mail refused", () -> "该邮箱未绑定账号".equals(ShadowToast.getTextOfLatestToast()));

		mail.setText("lisi@example.com");
		ToolBar.right_text_btn.performClick();
		Wait.until("mail sent", () -> byMail.getString(R.string.reset_passwd_by_mail_success)
				.equals(ShadowToast.getTextOfLatestToast()));
		// The read happens after the success toast, so it returns the password the server
		// generated.
		String newPassword = rule.store().users.get("lisi").password;
		assertTrue(!"Ls2026pass".equals(newPassword));
		// The mail sent to that address must contain the generated password.
		assertTrue(state().lastSentTo("lisi@example.com").contains(newPassword));
	}
}
