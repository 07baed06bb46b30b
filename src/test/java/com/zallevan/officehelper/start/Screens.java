package com.zallevan.officehelper.start;

import android.content.Intent;

import com.zallevan.officehelper.testsupport.Wait;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Waits for the app to start a screen (the start's screens start each other from timers and callbacks). */
final class Screens {

	private Screens() {
	}

	/** The intent of the next started activity of the class, skipping others started before it. */
	static Intent awaitStart(final Class<?> cls) throws Exception {
		final Intent[] found = new Intent[1];
		Wait.until("the start of " + cls.getSimpleName(), () -> {
			Intent next;
			while ((next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName())) {
					found[0] = next;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}
}
