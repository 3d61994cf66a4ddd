/*
 * Walks the app's screens without asserting anything. Starting from the manifest's launch intent,
 * it builds each activity, advances the main looper in 100 ms steps until that activity starts
 * another, then prints the screen's visible texts and image names. At most five screens are
 * visited, and a screen that starts nothing within 60 steps ends the walk.
 */
package com.ralleno.microaibum;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (README): Robolectric is the host here. Runs the launcher activity that the manifest
 * names, lets each screen run, prints its class and what it shows, and follows the activity it
 * starts. Run by name only: `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The limit of five screens stops a loop between screens from running forever.
		for (int screens = 0; next != null && screens < 5; screens++) {
			Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
			next = null;
			// 60 steps add up to 6 s of looper time and about 3 s of real sleep for background
			// threads.
			for (int step = 0; step < 60 && next == null; step++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(50);
				next = shadowOf(app).getNextStartedActivity();
			}
			System.out.println("== " + screen.getClass().getSimpleName());
			print(screen.getWindow().getDecorView());
		}
	}

	/**
	 * Skips views that are not shown, together with their subtrees. For an adapter view it prints
	 * the String items as image names instead of descending into its children.
	 */
	private static void print(View view) {
		if (!view.isShown()) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				if (list.getAdapter().getItem(i) instanceof String) System.out.println("  image: " + list.getAdapter().getItem(i));
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
		}
	}
}
