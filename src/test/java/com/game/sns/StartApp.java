/*
 * Prints the visible texts of a screen by walking its view tree depth first from the window's
 * decor view, with empty edit fields shown by their hint in brackets. With a login given, it fills
 * the fields and clicks, then waits for the next started activity. It builds that activity from
 * its intent, gives it about a second of looper time, and prints it the same way.
 */
package com.game.sns;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start example: opens the manifest's launcher activity under Robolectric against a running server
 * (-Dserver, default the server_url setting) and prints what the screen shows; with -Dlogin=name:password it also
 * logs in and prints the screen that opens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Set before anything is built, so every request in the run uses this server.
		GameApplication.serverUrl = System.getProperty("server", GameApplication.serverUrl);
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.game.sns");
		// The activity class is loaded by name from the launch intent's component, so whichever
		// activity the manifest marks as launcher is the one started.
		Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		print(screen);
		String login = System.getProperty("login");
		// login has the form "name:password", for example "u1:u1pw". The name is the part before
		// the first ':', and the password runs up to any second ':'.
		if (login != null) {
			((TextView) screen.findViewById(R.id.et_user)).setText(login.split(":")[0]);
			((TextView) screen.findViewById(R.id.et_psd)).setText(login.split(":")[1]);
			screen.findViewById(R.id.btn_login).performClick();
			Intent next = null;
			// Polls up to 500 times, 20 ms apart (about 10 seconds), draining the main looper each
			// time until the screen has started another activity.
			for (int i = 0; i < 500 && next == null; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				next = shadowOf(screen).getNextStartedActivity();
				Thread.sleep(20);
			}
			if (next == null) {
				System.out.println("login failed");
				return;
			}
			Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			// Runs the looper for about one second (50 passes of 20 ms) before printing; it waits
			// on no condition.
			for (int i = 0; i < 50; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			print(main);
		}
	}

	private static void print(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
	}

	private static void print(View v) {
		// A hidden view hides its whole subtree, so its children are skipped too.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			// A plain TextView prints its text even when empty. An EditText with no text prints
			// its hint in brackets, or "[null]" when it has no hint, and texts that are blank
			// after trimming are dropped.
			String text = tv.getText().length() > 0 || !(v instanceof EditText) ? tv.getText().toString() : "[" + tv.getHint() + "]";
			if (text.trim().length() > 0) {
				System.out.println(text);
			}
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
