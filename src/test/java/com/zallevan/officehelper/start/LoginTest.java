/*
 * Tests signing in from LoginActivity against the stub server. It covers a normal login, signing
 * out the other phone, wrong, empty and unreachable cases, guest login, automatic sign-in after an
 * update, the hidden server field, and replacing a default password. setUp stores the help as
 * shown and marks the pattern password as set before any screen is built. Most tests fill the form
 * through typeAndSignIn, then wait for MainActivity through Screens.awaitStart or for a toast, and
 * check preferences and the stub store.
 */
package com.zallevan.officehelper.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.LoginActivity;
import com.zallevan.officehelper.activity.MainActivity;
import com.zallevan.officehelper.activity.ModifyDefaultPasswordActivity;
import com.zallevan.officehelper.activity.setting.pattern.PatternUtil;
import com.zallevan.officehelper.testsupport.OfficeServerRule;
import com.zallevan.officehelper.testsupport.OtherPhone;
import com.zallevan.officehelper.testsupport.Wait;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Signing in on the login screen; the other phone is signed out. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Rule
	public OfficeServerRule rule = new OfficeServerRule();

	@Before
	public void setUp() {
		// Stored before each test builds the login screen, so every test starts with the help
		// already marked as shown.
		OfficeServerRule.prefs().edit().putBoolean("hasShowHelp", true).commit();
		PatternUtil.setPasswordHadInit();
	}

	/**
	 * Fills in the stub server's URL, the user and the password, then clicks sign in. It returns
	 * without waiting, so each caller waits for the outcome itself.
	 */
	private LoginActivity typeAndSignIn(String user, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_server_url)).setText(rule.server().getBaseUrl());
		((EditText) login.findViewById(R.id.user_id)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.sign_in_button).performClick();
		return login;
	}

	@Test
	public void signInLoadsTheSessionAndOpensMain() throws Exception {
		typeAndSignIn("zhangsan", "Zs2026pass");
		Screens.awaitStart(MainActivity.class);
		// The stored token must resolve to zhangsan in the stub store, and the department and push
		// port must come from the login answer.
		String token = OfficeServerRule.prefs().getString("currenttoken", "");
		assertEquals("zhangsan", rule.store().userByToken(token).id);
		assertEquals("示例科技 - 研发部", OfficeServerRule.prefs().getString("userdept", ""));
		assertEquals(rule.server().getPushPort(), OfficeServerRule.prefs().getInt("minaPort", 0));
	}

	/** Signing in here signs the account out on the other phone. */
	@Test
	public void signingInEndsTheSessionOnTheOtherPhone() throws Exception {
		// Opens an earlier session in the store, whose token this login should end.
		String older = rule.store().signIn(rule.store().users.get("zhangsan"));
		try (OtherPhone other = new OtherPhone(rule.server(), "zhangsan")) {
			typeAndSignIn("zhangsan", "Zs2026pass");
			Screens.awaitStart(MainActivity.class);
			// The other phone's IM control message must be type 2 with the sign-out text.
			JSONObject notice = other.control("IM");
			assertEquals(2, notice.getInt("type"));
			assertEquals("您的账号已在另一台设备登录", notice.getString("content"));
		}
		// After the new login the old token no longer resolves, while the token stored on this
		// phone does.
		assertNull(rule.store().userByToken(older));
		assertEquals("zhangsan", rule.store().userByToken(OfficeServerRule.prefs().getString("currenttoken", "")).id);
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		LoginActivity login = typeAndSignIn("zhangsan", "wrong");
		// The server answers apart from the click, so this waits for any toast before checking its
		// text.
		Wait.until("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(Shadows.shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void emptyPasswordIsRefusedBeforeSending() {
		// A lone space counts as an empty password: the toast shows at once, with no request made,
		// and no screen is started.
		LoginActivity login = typeAndSignIn("zhangsan", " ");
		assertEquals(login.getString(R.string.passwd_null_error), ShadowToast.getTextOfLatestToast());
		assertNull(Shadows.shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void guestLoginSignsInWithTheServersGuestAccount() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_guest_tv).performClick();
		// the progress dialog shown at the click is an AlertDialog too: wait for the offer itself
		String offer = login.getString(R.string.guest_login_alert);
		Wait.until("the guest account offer", () -> {
			AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
			return shown != null && shown.isShowing() && offer.equals(String.valueOf(Shadows.shadowOf(shown).getMessage()));
		});
		// Here the negative button is the one that accepts the guest account, as the start of
		// MainActivity afterwards shows.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Screens.awaitStart(MainActivity.class);
		assertTrue(OfficeServerRule.prefs().getBoolean("isGuestUser", false));
		// With true as the default, this passes only if the guest login stored false.
		assertFalse(OfficeServerRule.prefs().getBoolean("remmberloginstatus", true));
	}

	@Test
	public void afterAnUpdateTheStoredAccountSignsInAgain() throws Exception {
		rule.signIn("zhangsan");
		// With needAutoLogin set and an older lastVersion stored, building the login screen alone
		// signs in again, and the flag is cleared afterwards.
		OfficeServerRule.prefs().edit().putBoolean("needAutoLogin", true).putString("lastVersion", "0.9").commit();
		Robolectric.buildActivity(LoginActivity.class).setup();
		Screens.awaitStart(MainActivity.class);
		assertFalse(OfficeServerRule.prefs().getBoolean("needAutoLogin", true));
	}

	@Test
	public void anotherServerIsTypedInTheHiddenFieldAndKept() throws Exception {
		// A stored server URL that cannot be reached, which the typed one must replace.
		OfficeServerRule.prefs().edit().putString("serverURL", "http://127.0.0.1:1").commit();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View field = login.findViewById(R.id.login_server_url);
		assertEquals(View.GONE, field.getVisibility());
		// Three long presses on the logo reveal the hidden server field.
		for (int i = 0; i < 3; i++) {
			login.findViewById(R.id.home_logo_iv).performLongClick();
		}
		assertEquals(View.VISIBLE, field.getVisibility());
		((EditText) field).setText(rule.server().getBaseUrl());
		((EditText) login.findViewById(R.id.user_id)).setText("zhaoliu");
		((EditText) login.findViewById(R.id.password)).setText("Zl2026pass");
		login.findViewById(R.id.sign_in_button).performClick();
		Screens.awaitStart(MainActivity.class);
		assertEquals(rule.server().getBaseUrl(), OfficeServerRule.prefs().getString("serverURL", ""));
	}

	@Test
	public void unreachableServerFailsTheLogin() throws Exception {
		// The server field is filled here with loopback port 1, where no server is listening, so
		// the login fails with login_failed.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_server_url)).setText("http://127.0.0.1:1");
		((EditText) login.findViewById(R.id.user_id)).setText("zhangsan");
		((EditText) login.findViewById(R.id.password)).setText("Zs2026pass");
		login.findViewById(R.id.sign_in_button).performClick();
		Wait.until("the failure", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(login.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theDefaultPasswordMustBeReplaced() throws Exception {
		// A default password leads to ModifyDefaultPasswordActivity first; the intent from
		// awaitStart builds that screen.
		typeAndSignIn("wangwu", "Welcome1");
		ModifyDefaultPasswordActivity modify = Robolectric.buildActivity(ModifyDefaultPasswordActivity.class,
				Screens.awaitStart(ModifyDefaultPasswordActivity.class)).setup().get();
		((EditText) modify.findViewById(R.id.modify_default_passwd_current_passwd_value_et)).setText("Welcome1");
		((EditText) modify.findViewById(R.id.modify_default_passwd_new_passwd_value_et)).setText("Ww2026pass");
		((EditText) modify.findViewById(R.id.modify_default_passwd_repeat_passwd_value_et)).setText("Ww2026pass");
		modify.findViewById(R.id.modify_default_passwd_save_bt).performClick();
		Screens.awaitStart(MainActivity.class);
		// The new password reached the stub store, and the login went on to MainActivity.
		assertEquals("Ww2026pass", rule.store().users.get("wangwu").password);
	}
}
