/*
 * Stand-in for the Android host's part in a run: Robolectric plays the phone, and this starts the
 * app as its launcher would and lets the app's own threads run until the screen is ready.
 */
package com.belterex.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the launcher-intent activity under Robolectric, then idles the main looper in 100 ms
 * steps until a condition holds, failing after 10 s.
 */
public final class Host {

	private Host() {
	}

	/** Starts the activity that the launcher intent of this app names. */
	public static Activity launch() throws ClassNotFoundException {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	/** Runs the main looper, while the app's requests finish in the background, until the condition holds. */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("The screen did not get ready in 10 s");
			}
			Thread.sleep(10);
		}
	}
}
