/*
 * Drives the start screens under Robolectric against the stub server. Screens.awaitStart reads
 * each next screen from the started-activity queue, because these screens start each other from
 * timers and callbacks. WelcomeActivity routes to login or home by whether a session exists.
 * HomeActivity refreshes contacts, messages and device info before opening MainActivity.
 * Preference flags make the help screens show only once. exitApp finishes Main and starts it again
 * with an exit action.
 */
package com.zallevan.officehelper.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.HomeActivity;
import com.zallevan.officehelper.activity.LoginActivity;
import com.zallevan.officehelper.activity.MainActivity;
import com.zallevan.officehelper.activity.WelcomeActivity;
import com.zallevan.officehelper.activity.helper.HelperActivity;
import com.zallevan.officehelper.activity.helper.SingleHelperActivity;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.message.MessageDataUpdate;
import com.zallevan.officehelper.stubserver.MessageStore;
import com.zallevan.officehelper.stubserver.StartEndpoints;
import com.zallevan.officehelper.testsupport.OfficeServerRule;
import com.zallevan.officehelper.testsupport.Wait;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The launcher route, the splash's refresh, the first-run help and exit. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Rule
	public OfficeServerRule rule = new OfficeServerRule();

	@Test
	public void theLauncherRoutesBySession() throws Exception {
		// With no one signed in, the launcher must go to login; after signIn, a second launcher
		// goes home.
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		Screens.awaitStart(LoginActivity.class);
		rule.signIn("zhangsan");
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		Screens.awaitStart(HomeActivity.class);
	}

	@Test
	public void theSplashRefreshesTheSessionThenOpensMain() throws Exception {
		rule.signIn("zhangsan");
		// One chat from lisi to zhangsan, so the refresh has exactly one message to load.
		rule.store().area(MessageStore.class).chat(rule.store().users.get("lisi"), rule.store().users.get("zhangsan"), "早上好");
		Robolectric.buildActivity(HomeActivity.class).setup();
		Screens.awaitStart(MainActivity.class);
		assertEquals(8, ContactDataUpdate.getInstance().getContactsCount()); // 4 departments, 4 staff
		assertEquals(1, MessageDataUpdate.getInstance().getMsgAllSize());
		StartEndpoints.Devices devices = rule.store().area(StartEndpoints.Devices.class);
		// The device info upload can finish after Main opens, so it is polled rather than
		// asserted.
		Wait.until("the device info", () -> devices.deviceInfo.containsKey("zhangsan"));
	}

	@Test
	public void theHelpShowsOnceOnFirstRun() throws Exception {
		Robolectric.buildActivity(LoginActivity.class).setup();
		// The help screen is built from the intent LoginActivity started, so its own code is what
		// sets hasShowHelp.
		Robolectric.buildActivity(HelperActivity.class, Screens.awaitStart(HelperActivity.class)).setup();
		assertTrue(OfficeServerRule.prefs().getBoolean("hasShowHelp", false));
		Robolectric.buildActivity(LoginActivity.class).setup();
		// A second login screen starts nothing now that the flag is set.
		assertNull(Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity());

		rule.signIn("zhangsan");
		Robolectric.buildActivity(MainActivity.class).setup();
		Intent help = Screens.awaitStart(SingleHelperActivity.class);
		// SingleHelperActivity gets the image to show as an int extra, with 0 as the value when it
		// is missing.
		assertEquals(R.drawable.main_helper, help.getIntExtra("helperImageId", 0));
		assertTrue(OfficeServerRule.prefs().getBoolean("hasShowMainHelper", false));
	}

	@Test
	public void exitEndsTheProcessFromMain() throws Exception {
		rule.signIn("zhangsan");
		// The main help flag is preset so Main opens without starting its help screen on the way
		// to the exit.
		OfficeServerRule.prefs().edit().putBoolean("hasShowMainHelper", true).commit();
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivity.exitApp(home);
		assertTrue(home.isFinishing());
		// exitApp starts MainActivity again with the exit action rather than ending the process
		// directly.
		Intent exit = Screens.awaitStart(MainActivity.class);
		assertEquals("action.exit.app", exit.getAction());
		// Main built for the exit shows nothing and queues the process kill (not run here: it would end the JVM)
		MainActivity exiting = Robolectric.buildActivity(MainActivity.class, exit).create().get();
		// The message list is never inflated on the exit path.
		assertNull(exiting.findViewById(R.id.main_meesage_list));
		assertFalse(Shadows.shadowOf(Looper.getMainLooper()).isIdle());
	}
}
