/*
 * Runs the app as a host under Robolectric: it starts the server, builds the package's launcher
 * activity, then builds each activity the previous one started, until a screen starts nothing.
 * Between screens the main looper is advanced in short steps, alternating with real sleeps, so
 * server replies can arrive and be handled. After that, the visible view tree is walked and every
 * text, hint and image is printed on one line.
 */
package com.valvadex.wedoli;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of the start command: starts the launcher activity with the stand-in server up,
 * follows each screen the app opens by itself and prints what the screen in front shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void run() {
		System.out.println("stand-in API server: " + TestServer.start().baseUrl());
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		while (intent != null) {
			Activity activity = Robolectric.buildActivity(intentClass(intent), intent).setup().get();
			System.out.println("== screen: " + activity.getClass().getSimpleName());
			// Twenty rounds give 5000 ms of looper time (20 × 250) and about 1000 ms of real time
			// (20 × 50) for replies to land.
			for (int i = 0; i < 20; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
				sleep();
			}
			StringBuilder texts = new StringBuilder();
			collect(activity.getWindow().getDecorView(), texts);
			System.out.println("   shows:" + texts);
			// Null when the screen started nothing; that ends the loop and leaves the last screen
			// as the one awaiting input.
			intent = shadowOf(activity).getNextStartedActivity();
		}
		System.out.println("== waiting for the user on the screen above");
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> intentClass(Intent intent) {
		try {
			// Loads the activity class by component name; a missing class turns into an
			// AssertionError so the run fails.
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static void collect(View view, StringBuilder texts) {
		// A view that is not VISIBLE is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			// Falls back to the hint for an empty field, so an empty input prints its placeholder
			// instead.
			CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
			if (text != null && text.length() > 0) {
				texts.append(" [").append(text).append(']');
			}
		}
		if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			texts.append(" [image]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	private static void sleep() {
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			// Restores the interrupt flag rather than swallowing it.
			Thread.currentThread().interrupt();
		}
	}
}
