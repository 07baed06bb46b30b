package com.zallevan.officehelper.stubserver;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.zallevan.officehelper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/**
 * The app's start, with Robolectric as its host: starts the office server replacement, points
 * the app at it, launches the manifest's launcher activity and follows every activity the app
 * starts, as Android would, writing each screen it reaches to target/screens/NAME.png. Where a
 * user has to act it acts as one: it pages through the first-run help, skips setting a gesture
 * pattern, taps the main help away, and, given a user and a password, signs in on the login screen
 * (the server field appears after three long presses on the logo). Not a test (surefire does not pick it up by name); run it with
 *   mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 *       [-Dstart.user=zhangsan -Dstart.password=Zs2026pass] [-Dstart.port=9333] [-Dstart.screens=DIR]
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN-w360dp-h640dp-xhdpi")
public class AppStart {

	/** How long the app may stay quiet before the start counts as arrived. */
	private static final long SETTLE_MILLIS = 4000;

	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<ActivityController<? extends Activity>>();
	private final File screens = new File(System.getProperty("start.screens", "target/screens"));
	private OfficeServer server;
	private boolean signedIn;

	@Test
	public void start() throws Exception {
		// The app's CrashHandler ends the process on an uncaught exception: here that would end the JVM.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
			System.out.println("uncaught in " + thread.getName() + ": " + e);
			e.printStackTrace(System.out);
		});
		server = OfficeServer.start(Integer.getInteger("start.port", OfficeServer.DEFAULT_PORT));
		System.out.println("office server at " + server.getBaseUrl());
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("smartofficepreferences", Context.MODE_PRIVATE).edit()
				.putString("serverURL", server.getBaseUrl()).commit();
		screens.mkdirs();
		try {
			launch(launcherIntent(app));
			follow(app);
		} finally {
			server.stop();
		}
	}

	/** The manifest's MAIN/LAUNCHER activity, resolved as the launcher does. */
	private static Intent launcherIntent(Application app) {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
		if (found.isEmpty()) {
			throw new IllegalStateException("the manifest has no launcher activity");
		}
		return intent.setClassName(app, found.get(0).activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	/** Runs the app until it stays quiet with nothing left for the user to do. */
	private void follow(Application app) throws Exception {
		long quietSince = System.currentTimeMillis();
		while (!stack.isEmpty()) {
			// the app's clock moves on as the real one does
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Intent next = Shadows.shadowOf(app).getNextStartedActivity();
			if (next != null) {
				snap(stack.peek().get());
				launch(next);
				quietSince = System.currentTimeMillis();
			} else if (dropFinished()) {
				quietSince = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - quietSince > SETTLE_MILLIS) {
				snap(stack.peek().get());
				if (!actAsUser(stack.peek().get())) {
					break;
				}
				quietSince = System.currentTimeMillis();
			}
			Thread.sleep(50);
		}
		CharSequence toast = ShadowToast.getTextOfLatestToast();
		System.out.println("arrived at " + (stack.isEmpty() ? "nothing" : stack.peek().get().getClass().getSimpleName())
				+ (toast == null ? "" : "; last toast: " + toast));
	}

	private void launch(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		System.out.println("starting " + cls.getSimpleName());
		if (!stack.isEmpty() && !stack.peek().get().isFinishing()) {
			stack.peek().pause().stop();
		}
		stack.push(Robolectric.buildActivity(cls, intent).setup());
	}

	/** Destroys finished activities; the one below the top comes back. */
	private boolean dropFinished() {
		boolean dropped = false;
		for (ActivityController<? extends Activity> controller : stack.toArray(new ActivityController<?>[0])) {
			if (controller.get().isFinishing()) {
				controller.pause().stop().destroy();
				stack.remove(controller);
				dropped = true;
				if (!stack.isEmpty() && stack.peek() != controller) {
					stack.peek().restart().resume();
				}
			}
		}
		return dropped;
	}

	/** What a user does on a screen that waits for one; false when nothing is left to do. */
	private boolean actAsUser(Activity activity) {
		String screen = activity.getClass().getSimpleName();
		if ("HelperActivity".equals(screen)) {
			ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
			pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			for (int i = 0; i < pager.getChildCount(); i++) {
				View end = pager.getChildAt(i).findViewById(R.id.helper_fragment_end_bt);
				if (end != null && end.getVisibility() == View.VISIBLE) {
					return end.performClick();
				}
			}
			return false;
		}
		if ("PatternInitActivity".equals(screen)) {
			return activity.findViewById(R.id.pattern_skip).performClick();
		}
		if ("SingleHelperActivity".equals(screen)) {
			return activity.findViewById(R.id.helper_iv).performClick();
		}
		String user = System.getProperty("start.user", "");
		if ("LoginActivity".equals(screen) && !user.isEmpty() && !signedIn) {
			signedIn = true;
			View logo = activity.findViewById(R.id.home_logo_iv);
			for (int i = 0; i < 3; i++) {
				logo.performLongClick();
			}
			((EditText) activity.findViewById(R.id.login_server_url)).setText(server.getBaseUrl());
			((EditText) activity.findViewById(R.id.user_id)).setText(user);
			((EditText) activity.findViewById(R.id.password)).setText(System.getProperty("start.password", ""));
			snap(activity);
			return activity.findViewById(R.id.sign_in_button).performClick();
		}
		return false;
	}

	/** Draws the activity's window into target/screens/NAME.png. */
	private void snap(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		if (decor.getWidth() == 0 || decor.getHeight() == 0) {
			return;
		}
		decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, decor.getWidth(), decor.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File(screens, activity.getClass().getSimpleName() + ".png");
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		System.out.println("screen " + file);
	}
}
