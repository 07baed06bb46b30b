/*
 * Exercises the settings screen and the screens it opens: theme and language choice, notification
 * switches, iDoc and portal prefix fields, sharing the app link, the update check, feedback and
 * the hidden diagnostics. Choices made in child screens reach SettingActivity through
 * throughChild, which replays the child's result code into it the way the framework would. After a
 * change, the tests build fresh screens to check that the change applies to screens opened later,
 * and read SharedPreferences or the stub server state to check what was stored.
 */
package com.zallevan.officehelper.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.MainActivity;
import com.zallevan.officehelper.activity.meeting.MeetingQueryActivity;
import com.zallevan.officehelper.activity.message.MessageAllPicActivty;
import com.zallevan.officehelper.activity.personal.PersonalActivity;
import com.zallevan.officehelper.activity.setting.IdeaFeedBackActivity;
import com.zallevan.officehelper.activity.setting.LanguageSettingActivity;
import com.zallevan.officehelper.activity.setting.LogActivity;
import com.zallevan.officehelper.activity.setting.SettingActivity;
import com.zallevan.officehelper.activity.setting.SettingIdocActivity;
import com.zallevan.officehelper.activity.setting.SettingPortalActivity;
import com.zallevan.officehelper.activity.setting.ThemeSettingActivity;
import com.zallevan.officehelper.contact.ContactTest;
import com.zallevan.officehelper.stubserver.SettingEndpoints;
import com.zallevan.officehelper.testsupport.OfficeServerRule;
import com.zallevan.officehelper.testsupport.Wait;
import com.zallevan.officehelper.widget.SlideSwitch;
import com.zallevan.officehelper.widget.ToolBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;
import java.util.Map;

/**
 * Settings overview, switches, theme, language, portal prefix, iDoc, sharing,
 * update check, feedback, diagnostics.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Each test uses its own rule instance and signs in through it before any screen is built.
	 */
	@Rule
	public OfficeServerRule rule = new OfficeServerRule();

	private static <T extends Activity> T start(Class<T> cls) {
		// setup() runs create, start and resume on an activity built for an explicit Intent to
		// cls, so its layout is ready when returned.
		return Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)).setup().get();
	}

	/** Opens a settings row, lets the user act on the screen it starts, and hands its result back. */
	private static <T extends Activity> void throughChild(SettingActivity settings, int row, Class<T> cls, int choice) {
		// The click only records the started intent; the child is then built from that same intent
		// so it sees the extras the settings screen put in.
		settings.findViewById(row).performClick();
		Intent opened = Shadows.shadowOf(settings).getNextStartedActivity();
		assertEquals(cls.getName(), opened.getComponent().getClassName());
		T child = Robolectric.buildActivity(cls, opened).setup().get();
		child.findViewById(choice).performClick();
		// ToolBar.left_btn is a static field, and the child's toolbar was set up last; the
		// isFinishing check that follows proves this click closed the child.
		ToolBar.left_btn.performClick();
		assertTrue(child.isFinishing());
		// The result code is read after the back click so it reflects the choice; data is null, so
		// the settings screen must rely on the code and what the child stored.
		Shadows.shadowOf(settings).receiveResult(opened, Shadows.shadowOf(child).getResultCode(), null);
	}

	@Test
	public void themeChangeShowsOnTheScreens() throws Exception {
		rule.signIn("zhangsan");
		SettingActivity settings = start(SettingActivity.class);
		throughChild(settings, R.id.theme_rl, ThemeSettingActivity.class, R.id.blue_rl);
		assertEquals(settings.getString(R.string.theme_blue),
				((TextView) settings.findViewById(R.id.theme_name_tv)).getText().toString());
		// The status bar colour set for the blue theme; the same value is expected on a screen
		// built afterwards, so the theme is stored and not only applied to the settings screen.
		assertEquals(Color.parseColor("#1565C0"), settings.getWindow().getStatusBarColor());
		// a screen opened afterwards has the theme too
		PersonalActivity personal = start(PersonalActivity.class);
		assertEquals(Color.parseColor("#1565C0"), personal.getWindow().getStatusBarColor());
		// leaving the settings tells the main screen to rebuild
		settings.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(settings).getResultCode());
	}

	@Test
	public void languageChangeShowsOnTheScreens() throws Exception {
		rule.signIn("zhangsan");
		SettingActivity settings = start(SettingActivity.class);
		// Before any choice the language row shows the follow-the-system label.
		assertEquals(settings.getString(R.string.setting_language_by_system),
				((TextView) settings.findViewById(R.id.language_tv)).getText().toString());
		throughChild(settings, R.id.language_rl, LanguageSettingActivity.class, R.id.en_rl);
		assertEquals("English", ((TextView) settings.findViewById(R.id.language_tv)).getText().toString());
		PersonalActivity personal = start(PersonalActivity.class);
		// A screen built after the change runs with an English locale in its configuration.
		assertEquals(Locale.ENGLISH.getLanguage(), personal.getResources().getConfiguration().locale.getLanguage());
		// the labels the layouts hold follow: settings, home and a meeting screen; and back to Chinese
		// with the home list's pull row and the album's camera cell
		assertLabels(settings, "Check for Updates", "Messages", "History", "Pull to refresh", "Take Photo");
		throughChild(settings, R.id.language_rl, LanguageSettingActivity.class, R.id.zh_rl);
		assertLabels(settings, "检查更新", "消息", "历史", "下拉刷新", "拍照");
	}

	/**
	 * Checks labels on four screens built fresh after a language change: the settings update
	 * action, the main screen's message title and its list's pull label, the album's first cell
	 * and the meeting query history tab.
	 */
	private static void assertLabels(SettingActivity settings, String update, String messages, String history,
			String pull, String camera) {
		assertEquals(update, ((TextView) settings.findViewById(R.id.version_action_tv)).getText().toString());
		MainActivity main = start(MainActivity.class);
		assertEquals(messages, ((TextView) main.findViewById(R.id.main_message_list_title)).getText().toString());
		// ContactTest.texts gathers text from the view tree, so the pull label is found inside the
		// list's header.
		assertTrue(ContactTest.texts(main.findViewById(R.id.main_meesage_list)).contains(pull));
		GridView album = (GridView) start(MessageAllPicActivty.class).findViewById(R.id.work_moment_pic_gridview);
		// Position 0 of the album grid is the camera cell, built fresh with a null convertView.
		assertEquals(camera, ((TextView) album.getAdapter().getView(0, null, album).findViewById(R.id.album_name))
				.getText().toString());
		assertEquals(history, ((TextView) start(MeetingQueryActivity.class).findViewById(R.id.history_rb))
				.getText().toString());
	}

	@Test
	public void notificationSwitchesIdocAndPortalPrefixAreKept() throws Exception {
		rule.signIn("zhangsan");
		SettingActivity settings = start(SettingActivity.class);
		SlideSwitch sound = settings.findViewById(R.id.msg_sound_switch);
		// The sound switch starts on; clicking it writes false under "msgSound".
		assertTrue(sound.getStatus());
		sound.performClick();
		// The default passed is true, so reading false proves the key was written; the "msgNotify"
		// check also passes if that key was never written.
		assertFalse(OfficeServerRule.prefs().getBoolean("msgSound", true));
		assertTrue(OfficeServerRule.prefs().getBoolean("msgNotify", true));

		SettingIdocActivity idoc = start(SettingIdocActivity.class);
		// The iDoc user field is filled from the signed-in user's mail address.
		assertEquals("zhangsan@example.com", ((EditText) idoc.findViewById(R.id.user_et)).getText().toString());
		((EditText) idoc.findViewById(R.id.server_et)).setText("http://idoc.example.com:8099");
		// Nothing else runs between setText and this read, so the iDoc screen stores the server
		// URL as its text changes.
		assertEquals("http://idoc.example.com:8099", OfficeServerRule.prefs().getString("idocserverurl", null));

		SettingPortalActivity portal = start(SettingPortalActivity.class);
		((EditText) portal.findViewById(R.id.prefix_et)).setText("9");
		// the forwarding dialog takes the prefix
		PersonalActivity personal = start(PersonalActivity.class);
		// The forwarding switch becomes visible only once the forwarding state has loaded, hence
		// the wait before clicking.
		SlideSwitch cfw = personal.findViewById(R.id.personal_cfw_switch);
		Wait.until("forwarding state", () -> cfw.getVisibility() == android.view.View.VISIBLE);
		cfw.performClick();
		// The dialog's number is the portal prefix "9" typed above in front of "13800000001",
		// giving "913800000001".
		assertEquals("913800000001", ((EditText) ShadowAlertDialog.getLatestAlertDialog()
				.findViewById(R.id.cfw_number)).getText().toString());
	}

	@Test
	public void recommendLinkIsCopied() throws Exception {
		rule.signIn("zhangsan");
		SettingActivity settings = start(SettingActivity.class);
		settings.findViewById(R.id.to_friend_rl).performClick();
		// The share dialog opened by the recommend row; connection_rl is its copy-link item.
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.connection_rl).performClick();
		Wait.until("copied", () -> settings.getString(R.string.copy_doc_url_success).equals(ShadowToast.getTextOfLatestToast()));
		ClipboardManager clip = (ClipboardManager) settings.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied link is expected to start with the stub server's base URL followed by "/".
		assertTrue(clip.getText().toString().startsWith(rule.server().getBaseUrl() + "/"));
	}

	@Test
	public void manualUpdateCheckSaysThereIsNoNewVersion() throws Exception {
		rule.signIn("zhangsan");
		SettingActivity settings = start(SettingActivity.class);
		// A click on the version action asks the server; the stub reports no newer version, which
		// the toast shows.
		settings.findViewById(R.id.version_action_tv).performClick();
		Wait.until("answer", () -> settings.getString(R.string.setting_about_update_no_new_version)
				.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void feedbackReachesTheServer() throws Exception {
		rule.signIn("lisi");
		IdeaFeedBackActivity feedback = start(IdeaFeedBackActivity.class);
		// Submitting with no content stops at a local check, so nothing reaches the server.
		ToolBar.right_text_btn.performClick();
		assertEquals(feedback.getString(R.string.content_can_not_be_null), ShadowToast.getTextOfLatestToast());

		feedback.findViewById(R.id.select_feedback_type).performClick();
		// Picking item 0 of the type dialog; the saved record shows it maps to type id "1".
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		((EditText) feedback.findViewById(R.id.user_detial_feedback_message_tv)).setText("日程提醒希望能提前一天");
		ToolBar.right_text_btn.performClick();
		SettingEndpoints.State state = rule.store().area(SettingEndpoints.State.class);
		// The stub server appends each feedback as a map of its form fields; the first one is read
		// once the list is non-empty.
		Wait.until("saved", () -> !state.feedbacks.isEmpty());
		Map<String, String> saved = state.feedbacks.get(0);
		assertEquals("lisi", saved.get("userId"));
		assertEquals("1", saved.get("typeId"));
		assertEquals("日程提醒希望能提前一天", saved.get("content"));
		// After the server accepts, the screen empties the message field.
		Wait.until("form cleared", () -> ((EditText) feedback.findViewById(R.id.user_detial_feedback_message_tv))
				.getText().length() == 0);
	}

	@Test
	public void hiddenDiagnostics() throws Exception {
		rule.signIn("zhangsan");
		SettingActivity settings = start(SettingActivity.class);
		// Three long presses on the version value show a toast that starts with the version code.
		for (int i = 0; i < 3; i++) {
			settings.findViewById(R.id.version_value_tv).performLongClick();
		}
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Version Code: "));
		// Four long presses on the toolbar's right button open LogActivity.
		for (int i = 0; i < 4; i++) {
			ToolBar.right_btn.performLongClick();
		}
		assertEquals(LogActivity.class.getName(),
				Shadows.shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}
}
