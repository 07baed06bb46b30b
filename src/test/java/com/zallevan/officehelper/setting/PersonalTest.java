/*
 * Exercises the personal settings screens against the rule's server, reading its
 * SettingEndpoints.State area: forwarding numbers per user, users with mail auto-receive on, and
 * uploaded photos. The tests turn call forwarding off and on, refuse a one-character forwarding
 * number, switch on mail auto-receive and see it on the profile, and take, crop and upload a
 * photo. Others change the password and sign in with the new one, check the password rules, and
 * log out. Two tests replace a server route to see how passwords are sent, and logIn signs in
 * through the real login screen.
 */
package com.zallevan.officehelper.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.EditText;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.LoginActivity;
import com.zallevan.officehelper.activity.mysign.CameraStandInActivity;
import com.zallevan.officehelper.activity.personal.CropStandInActivity;
import com.zallevan.officehelper.activity.personal.MailSettingActivity;
import com.zallevan.officehelper.activity.personal.ModifyPasswordActivity;
import com.zallevan.officehelper.activity.personal.PersonalActivity;
import com.zallevan.officehelper.stubserver.Reply;
import com.zallevan.officehelper.stubserver.SettingEndpoints;
import com.zallevan.officehelper.testsupport.OfficeServerRule;
import com.zallevan.officehelper.testsupport.Wait;
import com.zallevan.officehelper.widget.SlideSwitch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Profile, photo, call forwarding, mail auto-receive, password, logout. */
@RunWith(RobolectricTestRunner.class)
public class PersonalTest {

	/**
	 * Provides the server, its store and the app preferences.
	 */
	@Rule
	public OfficeServerRule rule = new OfficeServerRule();

	/**
	 * The store's area for forwarding numbers, mail auto-receive users and photos.
	 */
	private SettingEndpoints.State state() {
		return rule.store().area(SettingEndpoints.State.class);
	}

	/**
	 * Builds and sets up the screen with a plain intent for its class.
	 */
	private static <T extends Activity> T start(Class<T> cls) {
		return Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)).setup().get();
	}

	@Test
	public void profileShowsForwardingAndTurnsItOnWithTheTypedNumber() throws Exception {
		rule.signIn("zhangsan");
		// Seeded before the profile opens, so the profile loads forwarding as already on.
		state().cfw.put("zhangsan", "8001");
		PersonalActivity personal = start(PersonalActivity.class);
		TextView cfw = personal.findViewById(R.id.personal_cfw_value);
		// The profile fills in the forwarding number after a server reply, so the test polls.
		Wait.until("forwarding state", () -> "8001".equals(cfw.getText().toString()));
		SlideSwitch cfwSwitch = personal.findViewById(R.id.personal_cfw_switch);
		assertTrue(cfwSwitch.getStatus());

		cfwSwitch.performClick(); // off
		// The switch is disabled while its request runs, so the test waits until it is enabled
		// again before the next click.
		Wait.until("forwarding off", () -> !state().cfw.containsKey("zhangsan") && cfwSwitch.isEnabled());
		cfwSwitch.performClick(); // on: asks for the number, prefilled with prefix + mobile
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText number = dialog.findViewById(R.id.cfw_number);
		// Prefilled with a leading 0 followed by the account's mobile number.
		assertEquals("013800000001", number.getText().toString());
		number.setText("02188886666");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The typed number, not the prefilled one, reaches the server.
		Wait.until("forwarding on", () -> "02188886666".equals(state().cfw.get("zhangsan")));
		// The profile then shows the new number.
		Wait.until("number shown", () -> "02188886666".equals(cfw.getText().toString()));
	}

	@Test
	public void forwardingNumberOfOneCharacterIsRefused() throws Exception {
		rule.signIn("zhangsan");
		PersonalActivity personal = start(PersonalActivity.class);
		SlideSwitch cfwSwitch = personal.findViewById(R.id.personal_cfw_switch);
		// The switch becomes visible once the forwarding state has loaded.
		Wait.until("forwarding state", () -> cfwSwitch.getVisibility() == android.view.View.VISIBLE);
		cfwSwitch.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.cfw_number)).setText("0");
		// A one-character number is refused with a toast, and nothing is stored.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Wait.until("refusal", () -> personal.getString(R.string.personal_cfw_dailog_alert).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(state().cfw.containsKey("zhangsan"));
	}

	@Test
	public void mailAutoReceiveIsSwitchedOnAndShownOnTheProfile() throws Exception {
		rule.signIn("lisi");
		MailSettingActivity setting = start(MailSettingActivity.class);
		SlideSwitch rec = setting.findViewById(R.id.rec_switch);
		// The switch appears only once the current state is known.
		Wait.until("state known", () -> rec.getVisibility() == android.view.View.VISIBLE);
		assertFalse(rec.getStatus());
		rec.performClick();
		// Turning it on adds the user to the server's auto-receive set.
		Wait.until("auto-receive on", () -> state().mailAutoReceive.contains("lisi"));

		PersonalActivity personal = start(PersonalActivity.class);
		SlideSwitch recSwitch = personal.findViewById(R.id.personal_receive_switch);
		// A freshly opened profile shows the setting as on once its data arrives.
		Wait.until("shown on", recSwitch::getStatus);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void newPhotoFromTheCameraIsCroppedAndUploaded() throws Exception {
		rule.signIn("zhangsan");
		// A 480 by 360 JPEG written to the cache directory acts as the camera's picture.
		File shot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.jpg");
		try (FileOutputStream out = new FileOutputStream(shot)) {
			Bitmap.createBitmap(480, 360, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// This preference tells the camera activity which file to return as the shot.
		RuntimeEnvironment.getApplication().getSharedPreferences(CameraStandInActivity.PREF_NAME, Context.MODE_PRIVATE).edit()
				.putString(CameraStandInActivity.KEY_PHOTO, shot.getPath()).commit();
		PersonalActivity personal = start(PersonalActivity.class);
		personal.findViewById(R.id.personal_photo_action).performClick();
		// Item 0 of the photo dialog is the camera option.
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 拍照
		Intent camera = Shadows.shadowOf(personal).getNextStartedActivity();
		// The camera activity is built from a copy of the intent; the profile then gets RESULT_OK
		// with no data, as a camera that saved to a file would give.
		Robolectric.buildActivity(CameraStandInActivity.class, new Intent(camera)).setup();
		Shadows.shadowOf(personal).receiveResult(camera, Activity.RESULT_OK, null);
		// After the camera result, the profile starts the crop activity.
		Intent crop = Shadows.shadowOf(personal).getNextStartedActivity();
		Activity cropper = Robolectric.buildActivity(CropStandInActivity.class, new Intent(crop)).setup().get();
		// The crop activity's own result code and data are delivered back to the profile.
		Shadows.shadowOf(personal).receiveResult(crop, Shadows.shadowOf(cropper).getResultCode(), Shadows.shadowOf(cropper).getResultIntent());
		Wait.until("photo stored", () -> state().photos.containsKey("zhangsan"));
		byte[] stored = state().photos.get("zhangsan");
		Bitmap avatar = BitmapFactory.decodeByteArray(stored, 0, stored.length);
		// The upload is 300 by 300, so the 480 by 360 shot was cropped and scaled before it was
		// sent.
		assertEquals(300, avatar.getWidth());
		assertEquals(300, avatar.getHeight());
		Wait.until("toast", () -> personal.getString(R.string.upload_photo_success).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void changedPasswordWorksAtLogin() throws Exception {
		rule.signIn("zhangsan");
		ModifyPasswordActivity modify = start(ModifyPasswordActivity.class);
		((EditText) modify.findViewById(R.id.modify_default_passwd_current_passwd_value_et)).setText("Zs2026pass");
		((EditText) modify.findViewById(R.id.modify_default_passwd_new_passwd_value_et)).setText("New2027pass");
		((EditText) modify.findViewById(R.id.modify_default_passwd_repeat_passwd_value_et)).setText("New2027pass");
		modify.findViewById(R.id.modify_default_passwd_save_bt).performClick();
		// After a successful change the screen finishes, the token is emptied, and the user must
		// sign in again.
		Wait.until("relogin", modify::isFinishing);
		assertEquals("New2027pass", rule.store().users.get("zhangsan").password);
		assertEquals("", OfficeServerRule.prefs().getString("currenttoken", null));

		// Signing in with the new password must succeed.
		assertTrue(logIn("zhangsan", "New2027pass"));
	}

	@Test
	public void passwordsTravelInTheRequestBodyNotInTheAddress() throws Exception {
		rule.signIn("zhangsan");
		String[] sent = new String[2];
		// Replaces the update route for this test only, recording the method and the newPassword
		// field of the JSON body, and replies ok.
		rule.server().route("/helper/client/updatePwd", req -> {
			sent[0] = req.method();
			sent[1] = req.json().path("newPassword").asText();
			return Reply.ok();
		});
		ModifyPasswordActivity modify = start(ModifyPasswordActivity.class);
		((EditText) modify.findViewById(R.id.modify_default_passwd_current_passwd_value_et)).setText("Zs2026pass");
		((EditText) modify.findViewById(R.id.modify_default_passwd_new_passwd_value_et)).setText("New2027pass");
		((EditText) modify.findViewById(R.id.modify_default_passwd_repeat_passwd_value_et)).setText("New2027pass");
		modify.findViewById(R.id.modify_default_passwd_save_bt).performClick();
		Wait.until("changed", modify::isFinishing);
		// A POST with the new password in the JSON body shows the password is not carried in the
		// URL.
		assertEquals("POST", sent[0]);
		assertEquals("New2027pass", sent[1]);
	}

	@Test
	public void passwordChecksOnTheScreenAndOnTheServer() throws Exception {
		rule.signIn("zhangsan");
		ModifyPasswordActivity modify = start(ModifyPasswordActivity.class);
		EditText old = modify.findViewById(R.id.modify_default_passwd_current_passwd_value_et);
		EditText newer = modify.findViewById(R.id.modify_default_passwd_new_passwd_value_et);
		EditText repeat = modify.findViewById(R.id.modify_default_passwd_repeat_passwd_value_et);
		newer.setText("abc");
		modify.findViewById(R.id.modify_default_passwd_save_bt).performClick();
		// A three-letter password fails the length check, shown on the new-password field.
		assertEquals(modify.getString(R.string.personal_password_shorter), newer.getError().toString());
		newer.setText("abcdef1");
		repeat.setText("abcdef2");
		modify.findViewById(R.id.modify_default_passwd_save_bt).performClick();
		// Passwords of valid length that differ fail the match check, shown on the repeat field.
		assertEquals(modify.getString(R.string.personal_diffrence_password), repeat.getError().toString());

		old.setText("wrong-old");
		repeat.setText("abcdef1");
		// The fields now pass the checks on the screen, so the request goes to the server, which
		// refuses the wrong current password.
		modify.findViewById(R.id.modify_default_passwd_save_bt).performClick();
		Wait.until("server refusal", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// The stored password is unchanged after the refusal.
		assertEquals("Zs2026pass", rule.store().users.get("zhangsan").password);
	}

	@Test
	public void logoutEndsTheSessionOnTheServer() throws Exception {
		// Keeps the token, so the test can check that the server revokes it.
		String token = rule.signIn("zhangsan");
		PersonalActivity personal = start(PersonalActivity.class);
		personal.findViewById(R.id.logout_bt).performClick();
		// Logout asks for confirmation, and the positive button confirms it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Wait.until("logged off", personal::isFinishing);
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(personal).getResultCode());
		assertEquals("", OfficeServerRule.prefs().getString("currenttoken", null));
		// The server drops the session asynchronously, after the app has emptied its own token.
		Wait.until("token revoked", () -> rule.store().userByToken(token) == null);
	}

	/** Signs in on the login screen as a user types it; true when the server took the password. */
	private boolean logIn(String userId, String password) throws Exception {
		// Clears earlier toasts, so that one of them cannot end the wait below.
		ShadowToast.reset();
		LoginActivity login = start(LoginActivity.class);
		((EditText) login.findViewById(R.id.user_id)).setText(userId);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.sign_in_button).performClick();
		// Ends on either outcome: a stored token, or a toast such as the refusal message.
		Wait.until("login answer", () -> !OfficeServerRule.prefs().getString("currenttoken", "").isEmpty()
				|| ShadowToast.getTextOfLatestToast() != null);
		String token = OfficeServerRule.prefs().getString("currenttoken", "");
		// True only when a token is stored and the server maps it to the user being signed in.
		return !token.isEmpty() && rule.store().userByToken(token) != null
				&& userId.equals(rule.store().userByToken(token).id);
	}
}
