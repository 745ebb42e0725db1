/*
 * Gives each Robolectric UI test a shared SnsServer and helpers for driving the app. Clicks run on
 * the main looper, and waitUntil keeps draining that looper while server replies arrive from
 * worker threads. next waits for the activity a screen started and builds it from the same intent;
 * returnResult carries a finished child's result back to the activity that started it. call and
 * register create server data over HTTP without going through the app. GameApplication.serverUrl
 * is shared static state, and pointAtServer resets it before every test.
 */
package com.game.sns;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.game.sns.activity.LoginActivity;
import com.game.sns.activity.MainActivity;
import com.game.sns.server.SnsServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Starts one replacement server for the run and points the app's server setting at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	/**
	 * Static, so every test in the JVM shares one server and the users it keeps; this is why test
	 * users get unique names.
	 */
	protected static SnsServer server;
	/** a local port nothing listens on: requests sent there fail as on a lost network */
	protected static final String UNREACHABLE = "http://127.0.0.1:1/";
	private static final AtomicInteger seq = new AtomicInteger();

	@Before
	public void pointAtServer() throws Exception {
		if (server == null) {
			server = SnsServer.start(0);
		}
		// Reset before each test, because a test may leave serverUrl at UNREACHABLE and that would
		// break the next test.
		GameApplication.serverUrl = server.url();
	}

	/** Runs the main looper until the condition holds (the server's replies arrive on worker threads). */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		// The deadline is 20 seconds. Each pass runs all due main-looper tasks, checks the
		// condition, then sleeps 20 ms so background threads can post more work.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	protected static void waitForToast(final String text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	/** The intent and request code of the last activity that next() opened. */
	protected static Intent lastStarted;
	protected static int lastRequestCode;

	/** The activity the given one started, once it has started one, built and shown. */
	protected static <T extends Activity> T next(final Activity from, Class<T> cls) throws Exception {
		final Intent[] started = new Intent[1];
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
				// The first queued start ends the wait. If it is not cls, the assertion below
				// fails and names the class that was started, instead of waiting for a later
				// start.
				if (next != null) {
					started[0] = next.intent;
					lastRequestCode = next.requestCode;
				}
				return started[0] != null;
			}
		});
		assertTrue(started[0].getComponent().getClassName(), started[0].getComponent().getClassName().equals(cls.getName()));
		lastStarted = started[0];
		// setup takes the new activity through create, start and resume with the starter's own
		// intent, so its extras are the ones that were sent.
		return Robolectric.buildActivity(cls, started[0]).setup().get();
	}

	/** Hands the result the child finished with back to the activity that started it with that request code. */
	protected static void returnResult(Activity parent, int requestCode, Activity child) {
		// onActivityResult is protected, so it is called by reflection. The child must already
		// have set its result, and requestCode must be the one next recorded when the child was
		// started.
		ReflectionHelpers.callInstanceMethod(Activity.class, parent, "onActivityResult", ClassParameter.from(int.class, requestCode),
				ClassParameter.from(int.class, shadowOf(child).getResultCode()), ClassParameter.from(Intent.class, shadowOf(child).getResultIntent()));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks a list row the way a tap does: its own listener, else the list's item listener. */
	protected static void clickRow(final AdapterView<?> list, final int position) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Rows often arrive with a server reply, so this waits until the given position
				// exists.
				return list.getAdapter() != null && list.getAdapter().getCount() > position;
			}
		});
		View row = list.getAdapter().getView(position, null, list);
		// performClick returns false when the row has no click listener of its own; only then does
		// the list's item listener get the tap, along with the adapter's item id.
		if (!row.performClick()) {
			list.performItemClick(row, position, list.getAdapter().getItemId(position));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the load-more footer with no network; returns it once it can be tapped again. */
	protected static View failedLoadMore(ListView list) throws Exception {
		// Every request the footer sends now fails. The footer's second child showing 点击加载更多 again
		// means the failure has been handled and the footer can be tapped again.
		GameApplication.serverUrl = UNREACHABLE;
		final ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		footer.performClick();
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "点击加载更多".equals(((TextView) footer.getChildAt(1)).getText().toString());
			}
		});
		// Restored so that later requests reach the server again.
		GameApplication.serverUrl = server.url();
		return footer;
	}

	protected static String unique(String prefix) {
		// For example, prefix "log", a nanoTime ending in 04213 and the seventh call give
		// "log42137"; the counter keeps calls made within the same tick apart.
		return prefix + System.nanoTime() % 100000 + seq.incrementAndGet();
	}

	/** A request made straight to the server, for what a test needs to exist first. */
	protected static String call(String cookie, String modAct, String... keyValues) throws Exception {
		// modAct is "Module/action", so "Public/doRegister" becomes mod=Public&act=doRegister.
		// keyValues alternate name and value, so ("fid", "7") becomes the form body fid=7& with a
		// trailing &.
		String[] ma = modAct.split("/");
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "index.php?app=mobile&mod=" + ma[0] + "&act=" + ma[1]).openConnection();
		// Writing a body makes HttpURLConnection send the request as a POST.
		c.setDoOutput(true);
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < keyValues.length; i += 2) {
			body.append(URLEncoder.encode(keyValues[i], "UTF-8")).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8")).append('&');
		}
		OutputStream out = c.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		// The \\A delimiter makes next() return the whole body as one token; an empty body has no
		// token, hence the "" fallback.
		java.util.Scanner s = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";
	}

	/** Registers a user on the server; returns the name (also the password prefix). */
	protected static String register(String name) throws Exception {
		call(null, "Public/doRegister", "email", name + "@mail.test", "uname", name, "password", name + "pw",
				"repassword", name + "pw", "sex", "1", "birthday", "1990-01-01");
		return name;
	}

	/** Logs in through the launcher screen and returns the main screen that opens. */
	protected static MainActivity login(String name) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.et_user)).setText(name);
		((TextView) login.findViewById(R.id.et_psd)).setText(name + "pw");
		login.findViewById(R.id.btn_login).performClick();
		// Waits until the login reply makes the login screen start MainActivity.
		return next(login, MainActivity.class);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
