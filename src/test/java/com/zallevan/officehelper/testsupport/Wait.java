package com.zallevan.officehelper.testsupport;

import android.os.Looper;

import org.robolectric.Shadows;

/**
 * The app's requests run on background threads and post their results to the main looper:
 * a test runs the looper until what it waits for has happened.
 */
public final class Wait {

	public interface Condition {
		boolean holds() throws Exception;
	}

	private Wait() {
	}

	public static void until(String what, Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (condition.holds()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}
}
