/*
 * Exercises the gesture lock: SettingPatternActivity turns it on after the account password and
 * two matching drawings on PatternModifyActivity, and PatternLoginActivity unlocks at start and
 * again after time in the background. Five misses clear the pattern and the session, and "forgot"
 * accepts the account password instead. draw turns point numbers into touch events on
 * LocusPassWordView, and PatternUtil holds the saved pattern that the screens check.
 */
package com.zallevan.officehelper.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syveza.locus.LocusPassWordView;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.LoginActivity;
import com.zallevan.officehelper.activity.setting.SettingActivity;
import com.zallevan.officehelper.activity.setting.pattern.PatternLoginActivity;
import com.zallevan.officehelper.activity.setting.pattern.PatternModifyActivity;
import com.zallevan.officehelper.activity.setting.pattern.PatternUtil;
import com.zallevan.officehelper.activity.setting.pattern.SettingPatternActivity;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.base.MyApplication;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Setting up and turning off the gesture lock; unlocking, five misses, "forgot". */
@RunWith(RobolectricTestRunner.class)
public class PatternTest {

	/**
	 * The saved form of the pattern, as PatternUtil returns it: the points joined by commas, which
	 * draw(0, 1, 2, 5, 8) produces.
	 */
	private static final String PATTERN = "0,1,2,5,8";

	@Rule
	public OfficeServerRule rule = new OfficeServerRule();

	/** Draws through the given points (0-8, row by row) as a finger would, then lifts it. */
	private static void draw(Activity screen, int... points) {
		// Robolectric does not lay views out, so an unmeasured view reports a width of 0 and is
		// given 900 by 900 pixels.
		LocusPassWordView view = screen.findViewById(R.id.pattern_view);
		if (view.getWidth() == 0) {
			view.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
			view.layout(0, 0, 900, 900);
		}
		float width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
		float height = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
		// Divides the smaller padded side into a three-by-three grid and centres it; with 900
		// pixels and no padding, each cell is 300 pixels and left and top are 0.
		float cell = Math.min(width, height) / 3f;
		float left = view.getPaddingLeft() + (width - cell * 3) / 2f;
		float top = view.getPaddingTop() + (height - cell * 3) / 2f;
		// Every event shares this down time, so the events form one gesture.
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i < points.length; i++) {
			// Column is the point modulo 3 and row is the point divided by 3, each at the cell
			// centre; point 5 gives column 2 and row 1, so x is 750 and y is 450.
			float x = left + cell * (points[i] % 3 + 0.5f);
			float y = top + cell * (points[i] / 3 + 0.5f);
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			// Events are 50 ms apart: a down on the first point, then a move for each further
			// point.
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 50, action, x, y, 0));
			if (i == points.length - 1) {
				// The finger lifts 20 ms after the last move, which ends the drawing.
				view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 50 + 20, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
	}

	/**
	 * The tip line is where the screens report short, mismatched or wrong drawings.
	 */
	private static String tip(Activity screen) {
		return ((TextView) screen.findViewById(R.id.pattern_tip)).getText().toString();
	}

	/** Types into the account password prompt and confirms. */
	private static void answerPasswordPrompt(String password) {
		// The latest dialog is the account-password prompt the screen just opened; after a wrong
		// answer, that same dialog is still the latest.
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) prompt.findViewById(R.id.passwd_et)).setText(password);
		prompt.findViewById(R.id.confirm).performClick();
	}

	@Test
	public void setUpWithTheAccountPasswordAndTwoDrawingsThenTurnOff() throws Exception {
		rule.signIn("zhangsan");
		SettingPatternActivity setting = Robolectric.buildActivity(SettingPatternActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SettingPatternActivity.class)).setup().get();
		SlideSwitch enable = setting.findViewById(R.id.enabel_switch);
		// Turning the lock on first asks for the account password.
		enable.performClick();
		answerPasswordPrompt("not-my-password");
		assertEquals(setting.getString(R.string.pattern_input_passwd_error), ShadowToast.getTextOfLatestToast());
		// A wrong password clears the field and keeps the prompt open for another try.
		assertEquals("", ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.passwd_et)).getText().toString());
		answerPasswordPrompt("Zs2026pass");

		// Only the correct password opens the drawing screen.
		Intent opened = Shadows.shadowOf(setting).getNextStartedActivity();
		PatternModifyActivity modify = Robolectric.buildActivity(PatternModifyActivity.class, opened).setup().get();
		// Three points are refused as too short, while five points are accepted.
		draw(modify, 0, 1, 2);
		assertEquals(modify.getString(R.string.pattern_password_lenth_error), tip(modify));
		draw(modify, 0, 1, 2, 5, 8);
		assertEquals(modify.getString(R.string.pattern_re_input_tip), tip(modify));
		// A second drawing that does not match is refused.
		draw(modify, 6, 7, 8, 5, 2);
		assertEquals(modify.getString(R.string.pattern_password_re_input_error), tip(modify));
		// After a mismatch, both drawings are needed again before the pattern is saved.
		draw(modify, 0, 1, 2, 5, 8);
		draw(modify, 0, 1, 2, 5, 8);
		assertTrue(modify.isFinishing());
		assertEquals(PATTERN, PatternUtil.getPassword());

		// The drawing screen's result is handed back by hand, which is what turns the switch on.
		Shadows.shadowOf(setting).receiveResult(opened, Shadows.shadowOf(modify).getResultCode(), null);
		assertTrue(enable.getStatus());
		assertTrue(PatternUtil.needShowPattern());

		// Turning the lock off asks for the account password again, and then the saved pattern is
		// removed.
		enable.performClick();
		answerPasswordPrompt("Zs2026pass");
		assertFalse(enable.getStatus());
		assertNull(PatternUtil.getPassword());
	}

	/** Starts the settings screen with the lock set; returns the unlock screen it opens. */
	private ActivityController<SettingActivity> startLocked() {
		// The pattern is saved directly, so the settings screen starts out locked.
		rule.signIn("zhangsan");
		PatternUtil.savePassword(PATTERN);
		return Robolectric.buildActivity(SettingActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)).setup();
	}

	private static PatternLoginActivity unlockScreen(Activity under) {
		Intent opened = Shadows.shadowOf(under).getNextStartedActivity();
		assertEquals(PatternLoginActivity.class.getName(), opened.getComponent().getClassName());
		return Robolectric.buildActivity(PatternLoginActivity.class, opened).setup().get();
	}

	@Test
	public void unlockOnStartAndAgainOnReturnFromTheBackground() throws Exception {
		MyApplication.setForceShowPattern(); // as at app start
		// With the lock forced at start and a pattern saved, setting up the screen starts the
		// unlock screen.
		ActivityController<SettingActivity> settings = startLocked();
		PatternLoginActivity unlock = unlockScreen(settings.get());
		draw(unlock, 0, 1, 2, 5, 8);
		assertTrue(unlock.isFinishing());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(unlock).getResultCode());

		// back after three minutes in the background
		settings.pause().stop();
		// Records the time the app went to the background as three minutes ago, before the screen
		// comes back.
		OfficeServerRule.prefs().edit().putLong(BaseActivityWithPattern.PREF_LONG_RUN_BACKGROUD_TIME,
				System.currentTimeMillis() - 3 * 60 * 1000).commit();
		// Returning to the foreground starts the unlock screen again.
		settings.restart().resume();
		unlock = unlockScreen(settings.get());
		draw(unlock, 0, 1, 2, 5, 8);
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(unlock).getResultCode());
	}

	@Test
	public void fiveWrongDrawingsLogOff() throws Exception {
		MyApplication.setForceShowPattern();
		PatternLoginActivity unlock = unlockScreen(startLocked().get());
		String token = OfficeServerRule.prefs().getString("currenttoken", "");
		// Each of the first four misses reports how many tries remain, counting down from 4 to 1.
		for (int left = 4; left >= 1; left--) {
			draw(unlock, 6, 7, 8, 5, 2);
			assertEquals(unlock.getString(R.string.pattern_password_error, left), tip(unlock));
		}
		// The fifth miss ends the attempts.
		draw(unlock, 0, 1); // too short counts as a miss too
		assertTrue(unlock.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(unlock).getResultCode());
		assertNull(PatternUtil.getPassword());
		// The token is emptied, the pattern is removed, the login screen is started, and the
		// server ends the session.
		assertEquals("", OfficeServerRule.prefs().getString("currenttoken", null));
		assertEquals(LoginActivity.class.getName(),
				Shadows.shadowOf(unlock).getNextStartedActivity().getComponent().getClassName());
		Wait.until("server session ended", () -> rule.store().userByToken(token) == null);
	}

	@Test
	public void forgotPatternAsksForTheAccountPassword() throws Exception {
		MyApplication.setForceShowPattern();
		PatternLoginActivity unlock = unlockScreen(startLocked().get());
		// "Forgot" opens the account-password prompt instead of asking for another drawing.
		unlock.findViewById(R.id.pattern_forgot_tv).performClick();
		answerPasswordPrompt("Wrong1");
		// A wrong password shows an error and keeps the unlock screen open.
		assertEquals(unlock.getString(R.string.pattern_input_passwd_error), ShadowToast.getTextOfLatestToast());
		assertFalse(unlock.isFinishing());
		answerPasswordPrompt("Zs2026pass");
		// The correct password unlocks and also removes the saved pattern.
		assertTrue(unlock.isFinishing());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(unlock).getResultCode());
		assertNull(PatternUtil.getPassword());
	}
}
