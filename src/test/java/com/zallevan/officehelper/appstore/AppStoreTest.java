/*
 * Exercises the app-store screens under Robolectric against the server that OfficeServerRule
 * provides, and every test signs a user in before building any screen. Each test builds a screen,
 * then uses Wait.until to wait for the server's data to fill a grid or list, since that data
 * arrives asynchronously. It then acts as the user would, by calling item listeners, clicking
 * views or dispatching touch events. Finally it checks the intents started, the latest toast, the
 * home apps that AppManager keeps, or the state the server recorded. The helpers at the end find
 * cells by the text their rendered views contain, so the tests depend on the app names the server
 * seeds rather than on fixed positions.
 */
package com.zallevan.officehelper.appstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.appstore.AppListActivity;
import com.zallevan.officehelper.activity.appstore.AppManager;
import com.zallevan.officehelper.activity.appstore.AppStoreFragmentActivity;
import com.zallevan.officehelper.activity.appstore.NewAppStoreActivity;
import com.zallevan.officehelper.activity.appstore.appdetail.AppDetailActivity;
import com.zallevan.officehelper.activity.appstore.appdetail.CreateCommentActivity;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.model.App;
import com.zallevan.officehelper.stubserver.AppStoreEndpoints;
import com.zallevan.officehelper.testsupport.OfficeServerRule;
import com.zallevan.officehelper.testsupport.Wait;
import com.zallevan.officehelper.webapp.WebAppActivity;
import com.zallevan.officehelper.widget.ToolBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app centre (an unauthorised app refused), the home grid, detail with download and
 * install, comments, categories and installed apps, a web app.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStoreTest {

	/**
	 * The rule supplies the server whose base URL and recorded state the assertions compare
	 * against.
	 */
	@Rule
	public OfficeServerRule rule = new OfficeServerRule();

	@Test
	public void appCentreOpensDetailAndRefusesUnauthorisedApp() throws Exception {
		rule.signIn("zhangsan");
		NewAppStoreActivity store = Robolectric.buildActivity(NewAppStoreActivity.class).setup().get();
		AdapterView<?> integrate = store.findViewById(R.id.integrate_gv);
		// The grid fills only after the server answers, so clicking before the count reaches six
		// would find no cell and fail in position().
		Wait.until("integrated apps", () -> integrate.getAdapter().getCount() == 6);

		// This app is expected to be unauthorised, so the click must raise the not-authorised
		// toast instead of opening the detail screen.
		click(integrate, "客户管理");
		assertEquals(store.getString(R.string.app_not_auth_alert), ShadowToast.getTextOfLatestToast());

		Intent detail = openDetail(store, integrate, "移动报销");
		App app = (App) detail.getSerializableExtra("appInfo");
		// The install URL must be built from the server address the app is configured with, plus
		// the download path, so it is compared against the rule's base URL.
		assertEquals(rule.server().getBaseUrl() + "/helper/appMgr/download/APV.apk", app.getInstallUrl());
	}

	@Test
	public void addToHomeAndRemove() throws Exception {
		rule.signIn("zhangsan");
		NewAppStoreActivity store = Robolectric.buildActivity(NewAppStoreActivity.class).setup().get();
		AdapterView<?> base = store.findViewById(R.id.base_gv);
		AdapterView<?> home = store.findViewById(R.id.main_apps_gv);
		Wait.until("basic apps", () -> base.getAdapter().getCount() == 5);
		// The home grid's starting size depends on the defaults, so the later check is relative to
		// it rather than an absolute count.
		int defaults = home.getAdapter().getCount();

		int pos = position(base, "智能座位");
		// The view argument is null, so the listener has to work from the position alone; the
		// dialog it opens offers "add to home" as item 0.
		base.getOnItemLongClickListener().onItemLongClick(base, null, pos, pos);
		Shadows.shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		// The App passed to isShow carries only a uid, so AppManager has to match shown apps by
		// uid.
		assertTrue(AppManager.isShow(appWithUid("SWS")));
		assertEquals(defaults + 1, home.getAdapter().getCount());

		int added = position(home, "智能座位");
		home.getOnItemLongClickListener().onItemLongClick(home, null, added, added);
		// The long press has put the grid in edit mode, so a freshly rendered cell carries the
		// delete icon, and clicking it removes the app from home.
		home.getAdapter().getView(added, null, (android.view.ViewGroup) home).findViewById(R.id.delete_iv).performClick();
		assertFalse(AppManager.isShow(appWithUid("SWS")));
	}

	@Test
	public void dragToReorderHome() throws Exception {
		rule.signIn("zhangsan");
		NewAppStoreActivity store = Robolectric.buildActivity(NewAppStoreActivity.class).setup().get();
		AdapterView<?> base = store.findViewById(R.id.base_gv);
		AdapterView<?> home = store.findViewById(R.id.main_apps_gv);
		// Two laid-out children are needed because touch() takes its coordinates from the cells'
		// bounds, which are zero before layout.
		Wait.until("basic apps", () -> base.getAdapter().getCount() == 5 && home.getChildCount() >= 2);
		String first = ((App) home.getAdapter().getItem(0)).getUid();
		String second = ((App) home.getAdapter().getItem(1)).getUid();

		// press on the first icon, hold (the long press starts edit mode) and move onto the second
		View from = home.getChildAt(0);
		View to = home.getChildAt(1);
		// The down event has to come before the long press so that the drag starts from the first
		// cell; the move and up events then drop it onto the second.
		touch(home, MotionEvent.ACTION_DOWN, from);
		home.getOnItemLongClickListener().onItemLongClick(home, from, 0, 0);
		touch(home, MotionEvent.ACTION_MOVE, to);
		touch(home, MotionEvent.ACTION_UP, to);
		store.onBackPressed(); // leaves edit mode, which saves the order

		// While in edit mode, back must only leave edit mode and not finish the screen.
		assertFalse(store.isFinishing());
		// Both the stored order and the adapter's order are checked, so the swap must reach
		// AppManager as well as the grid.
		assertEquals(second, AppManager.getShowApps().get(0).getUid());
		assertEquals(first, AppManager.getShowApps().get(1).getUid());
		assertEquals(second, ((App) home.getAdapter().getItem(0)).getUid());
	}

	@Test
	public void downloadAndInstallApk() throws Exception {
		rule.signIn("zhangsan");
		NewAppStoreActivity store = Robolectric.buildActivity(NewAppStoreActivity.class).setup().get();
		AdapterView<?> integrate = store.findViewById(R.id.integrate_gv);
		Wait.until("integrated apps", () -> integrate.getAdapter().getCount() == 6);
		AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class,
				openDetail(store, integrate, "移动报销")).setup().get();

		detail.findViewById(R.id.instal_bt).performClick();
		// The one-element array lets the lambda hand the found intent out, since a lambda cannot
		// assign a local variable.
		Intent[] install = new Intent[1];
		Wait.until("install screen", () -> {
			// getNextStartedActivity removes each intent it returns, so any non-VIEW intents
			// started before the installer are dropped while polling.
			install[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			return install[0] != null && Intent.ACTION_VIEW.equals(install[0].getAction());
		});
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The data URI must point to a downloaded APK file that is not empty.
		assertTrue(new File(install[0].getData().getPath()).length() > 0);
		AppStoreEndpoints.State state = rule.store().area(AppStoreEndpoints.State.class);
		// The download count can reach the server after the install screen opens, so the test
		// waits for the per-user entry before checking that the APV app's downloadTimes is 1.
		Wait.until("download counted", () -> state.downloaded.containsKey("zhangsan"));
		assertEquals(1, state.apps.get("APV").get("downloadTimes"));
	}

	@Test
	public void readAndPostComments() throws Exception {
		rule.signIn("zhangsan");
		boolean[] contacts = {false};
		// The contacts are loaded and awaited first, because the check further down looks for the
		// author's display name in the comment rows.
		ContactDataUpdate.getInstance().updateContacts(() -> contacts[0] = true); // as at the start
		Wait.until("contacts", () -> contacts[0]);
		// The detail screen is given a hand-built App carrying only the uid, name, authorisation
		// and source type.
		App app = new App();
		app.setUid("APV");
		app.setName("移动报销");
		app.setIsAuth(App.AUTH_YES);
		app.setSourceType(App.SOURCE_TYPE_APP);
		AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AppDetailActivity.class).putExtra("appInfo", app)).setup().get();
		detail.findViewById(R.id.comment_rb).performClick();
		// The comment list may not be inflated until the comment tab's content shows, hence the
		// null check before reading its rows.
		Wait.until("seed comment", () -> detail.findViewById(R.id.comment_lv) != null
				&& text((ListView) detail.findViewById(R.id.comment_lv)).contains("报销进度一目了然"));
		ListView comments = detail.findViewById(R.id.comment_lv);
		assertTrue("the author's name", text(comments).contains("\"李四\""));

		// Header rows come first in the adapter, so getView(i) for i below the header count
		// renders exactly those rows.
		for (int i = 0; i < comments.getHeaderViewsCount(); i++) { // the "write a comment" row
			View row = comments.getAdapter().getView(i, null, comments);
			if (row.hasOnClickListeners()) {
				row.performClick();
			}
		}
		Intent write = Shadows.shadowOf(detail).getNextStartedActivity();
		assertEquals("APV", ((App) write.getSerializableExtra(CreateCommentActivity.EXT_APP)).getUid());
		CreateCommentActivity create = Robolectric.buildActivity(CreateCommentActivity.class, write).setup().get();
		ToolBar.right_text_btn.performClick();
		// Posting with empty content must be refused with the content-null toast and must not
		// finish the screen.
		assertEquals(create.getString(R.string.content_null_error), ShadowToast.getTextOfLatestToast());

		((EditText) create.findViewById(R.id.content_et)).setText("能用 100% 好评");
		ToolBar.right_text_btn.performClick();
		Wait.until("comment saved", create::isFinishing);
		// Index 1 is the new comment, because the server's seed comment occupies index 0.
		AppStoreEndpoints.Comment saved = rule.store().area(AppStoreEndpoints.State.class).comments.get(1);
		assertEquals("能用 100% 好评", saved.contents);
		// The author is stored as the account's user name, which is not the id passed to signIn.
		assertEquals("zhangsan@example", saved.userName);
	}

	@Test
	public void swipeThroughManySnapshots() throws Exception {
		rule.signIn("zhangsan");
		App app = new App();
		app.setUid("APV");
		app.setName("移动报销");
		app.setIsAuth(App.AUTH_YES);
		app.setSourceType(App.SOURCE_TYPE_APP);
		List<String> snaps = new ArrayList<String>();
		// Eight snapshot paths give a pager with pages 0 to 7.
		for (int i = 1; i <= 8; i++) {
			snaps.add("/helper/appMgr/snap/APV-" + i + ".png");
		}
		app.setSnapShots(snaps);
		AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AppDetailActivity.class).putExtra("appInfo", app)).setup().get();
		ViewPager pager = detail.findViewById(R.id.viewpager);
		// Pages are stepped one at a time, as a swipe would, so each adjacent page is created on
		// the way to the last one.
		for (int page = 1; page < snaps.size(); page++) { // the user swipes to the last snapshot
			pager.setCurrentItem(page);
		}
		// Reaching index 7 without the activity finishing shows that every snapshot page could be
		// built.
		assertEquals(snaps.size() - 1, pager.getCurrentItem());
		assertFalse(detail.isFinishing());
	}

	@Test
	public void appsByCategoryAndInstalledApps() throws Exception {
		rule.signIn("zhangsan");
		AppStoreFragmentActivity centre = Robolectric.buildActivity(AppStoreFragmentActivity.class).setup().get();
		// The pull-to-refresh wrapper holds the real ListView, whose adapter positions include the
		// pull header at 0.
		ListView groups = ((com.handmark.pulltorefresh.library.PullToRefreshListView) centre.findViewById(R.id.app_group_gv)).getRefreshableView();
		Wait.until("categories", () -> text(groups).contains("行政服务"));
		groups.performItemClick(null, 2, 2); // the second category, after the pull header
		Intent list = Shadows.shadowOf(centre).getNextStartedActivity();
		AppListActivity apps = Robolectric.buildActivity(AppListActivity.class, list).setup().get();
		ListView appList = ((com.handmark.pulltorefresh.library.PullToRefreshListView) apps.findViewById(R.id.app_lv)).getRefreshableView();
		// Both apps must appear in the chosen category before the test moves on.
		Wait.until("the category's apps", () -> text(appList).contains("差旅预订") && text(appList).contains("智能座位"));

		centre.findViewById(R.id.custom_app_rb).performClick();
		ListView installed = ((com.handmark.pulltorefresh.library.PullToRefreshListView) centre.findViewById(R.id.apps_lv)).getRefreshableView();
		// The installed tab must list the attendance app and must leave out the app the first test
		// expects to be refused.
		Wait.until("my apps", () -> text(installed).contains("考勤签到") && !text(installed).contains("客户管理"));
	}

	@Test
	public void webAppLoadsWithToken() throws Exception {
		String token = rule.signIn("zhangsan");
		NewAppStoreActivity store = Robolectric.buildActivity(NewAppStoreActivity.class).setup().get();
		AdapterView<?> integrate = store.findViewById(R.id.integrate_gv);
		Wait.until("integrated apps", () -> integrate.getAdapter().getCount() == 6);
		click(integrate, "差旅预订");
		Intent start = Shadows.shadowOf(store).getNextStartedActivity();
		WebAppActivity web = Robolectric.buildActivity(WebAppActivity.class, start).setup().get();
		String loaded = Shadows.shadowOf(((com.zallevan.officehelper.webapp.BaseWebView) web.findViewById(R.id.webview)).getWebView()).getLastLoadedUrl();
		// The page URL must be followed by the sign-in token and then a lang parameter; the
		// language value itself is not checked.
		assertTrue(loaded, loaded.startsWith("https://travel.example.com/h5/index.html?token=" + token + "&lang="));
	}

	@Test
	public void webAppScriptConfigLoginAndScan() throws Exception {
		rule.signIn("zhangsan");
		WebAppActivity web = Robolectric.buildActivity(WebAppActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebAppActivity.class)
				.putExtra("ext.web.app.url", "https://travel.example.com/h5/index.html")).setup().get();
		android.webkit.WebView view = ((com.zallevan.officehelper.webapp.BaseWebView) web.findViewById(R.id.webview)).getWebView();
		org.robolectric.shadows.ShadowWebView page = Shadows.shadowOf(view);
		// The page registers two script bridges, named "control" and "captureqr", which stand in
		// for the page script's calls.
		com.zallevan.officehelper.webapp.webinterface.BaseInterface control =
				(com.zallevan.officehelper.webapp.webinterface.BaseInterface) page.getJavascriptInterface("control");
		WebAppActivity.QRCaptureInterface qr = (WebAppActivity.QRCaptureInterface) page.getJavascriptInterface("captureqr");

		qr.scan(); // the page asks for a scan before config
		// Scanning before config only raises this toast and starts no activity.
		assertEquals("Not call config", ShadowToast.getTextOfLatestToast());

		// the page's script: control.config(debug, clientId, secret), then control.login()
		((com.zallevan.officehelper.webapp.webinterface.ControlInterface) control).config(false, "com.example.partner", "Pt2026secret");
		// The bridge answers by loading a javascript: URL, which the WebView shadow records as the
		// last loaded URL.
		Wait.until("configReady", () -> "javascript:configReady()".equals(page.getLastLoadedUrl()));
		((com.zallevan.officehelper.webapp.webinterface.ControlInterface) control).login();
		// The loginResult call must begin with result code '0' and must include the signed-in
		// account.
		Wait.until("loginResult", () -> page.getLastLoadedUrl().startsWith("javascript:loginResult('0'")
				&& page.getLastLoadedUrl().contains("zhangsan"));

		// Once config and login have both run, scan starts the QR scanner activity instead of
		// raising the toast.
		qr.scan();
		assertEquals(com.lib.qrcode.QrcodeScanActivity.class.getName(),
				Shadows.shadowOf(web).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void webAppProgressBeforeItsFirstPageDoesNotCrash() throws Exception {
		rule.signIn("zhangsan");
		// This is a second WebAppActivity class, from the activity.appstore package, and its
		// WebView uses a different id.
		Activity web = Robolectric.buildActivity(com.zallevan.officehelper.activity.appstore.WebAppActivity.class).setup().get();
		android.webkit.WebView view = web.findViewById(R.id.regist_web_view);
		// a load has begun; the WebView has no current page, so its URL is still null
		Shadows.shadowOf(view).getWebChromeClient().onProgressChanged(view, 10);
		// The progress handler has to cope with the null URL; a crash would fail the test.
		assertFalse(web.isFinishing());
	}

	@Test
	public void webAppStopsAPageWithAnInvalidCertificate() throws Exception {
		rule.signIn("zhangsan");
		Activity web = Robolectric.buildActivity(com.zallevan.officehelper.activity.appstore.WebAppActivity.class).setup().get();
		android.webkit.WebView view = web.findViewById(R.id.regist_web_view);
		StringBuilder answer = new StringBuilder();
		// The handler records which of its methods the client calls, so the assertion can tell
		// cancel from proceed.
		Shadows.shadowOf(view).getWebViewClient().onReceivedSslError(view, new android.webkit.SslErrorHandler() {
			@Override
			public void proceed() {
				answer.append("proceed");
			}

			@Override
			public void cancel() {
				answer.append("cancel");
			}
		}, null);
		// Exactly "cancel" means cancel was called once and proceed was never called.
		assertEquals("cancel", answer.toString());
	}

	/**
	 * Clicks a named cell and returns the AppDetailActivity intent the click starts; any other
	 * target fails the test.
	 */
	private Intent openDetail(Activity store, AdapterView<?> grid, String name) throws Exception {
		click(grid, name);
		// peekNextStartedActivity leaves the intent in the queue, so the following get returns the
		// very intent that was waited for.
		Wait.until("detail screen", () -> Shadows.shadowOf(store).peekNextStartedActivity() != null);
		Intent detail = Shadows.shadowOf(store).getNextStartedActivity();
		assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
		return detail;
	}

	/**
	 * Dispatches one touch event at the centre of a cell, in the grid's own coordinates; for
	 * example, a cell spanning 0–100 by 0–120 is touched at (50, 60).
	 */
	private static void touch(View grid, int action, View cell) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, (cell.getLeft() + cell.getRight()) / 2f, (cell.getTop() + cell.getBottom()) / 2f, 0);
		grid.dispatchTouchEvent(event);
		// The event comes from MotionEvent's pool, so it is returned to the pool once the grid has
		// handled it.
		event.recycle();
	}

	/**
	 * Builds an App with only the uid set, which is enough for lookups that match on uid.
	 */
	private static App appWithUid(String uid) {
		App app = new App();
		app.setUid(uid);
		return app;
	}

	private static void click(AdapterView<?> grid, String name) {
		int pos = position(grid, name);
		// A null view is passed, and the position doubles as the item id.
		grid.performItemClick(null, pos, pos);
	}

	/**
	 * Renders every cell afresh and returns the first one whose text contains the name as a
	 * substring, so a name contained in another cell's text can match that cell instead.
	 */
	private static int position(AdapterView<?> grid, String name) {
		ListAdapter adapter = (ListAdapter) grid.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (texts(adapter.getView(i, null, grid)).contains(name)) {
				return i;
			}
		}
		// Throwing AssertionError fails the test with the missing name, instead of returning -1
		// and clicking a wrong cell.
		throw new AssertionError(name + " not in the grid");
	}

	private static String text(ListView list) {
		StringBuilder all = new StringBuilder();
		// A missing adapter yields "", so Wait predicates keep polling until the list is
		// populated; header rows are included in the text.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			all.append(texts(list.getAdapter().getView(i, null, list))).append('\n');
		}
		return all.toString();
	}

	/**
	 * Collects text depth-first: a TextView, which includes buttons and edit fields, gives its own
	 * text, and a ViewGroup joins its children's text with spaces.
	 */
	private static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder all = new StringBuilder();
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				all.append(texts(((android.view.ViewGroup) view).getChildAt(i))).append(' ');
			}
		}
		// A view that is neither a TextView nor a ViewGroup, such as an image, contributes "".
		return all.toString();
	}
}
