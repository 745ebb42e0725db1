/*
 * Checks the account screens end to end against the shared server: login and its stored
 * credentials, two-step registration with a chained region picker, password recovery, logout, the
 * version check and the online report. Each test registers its own unique user through call and
 * drives the screens by clicks. It then asserts on toasts, started activities and the server's
 * in-memory state such as users, sessions, passwordResets and files. The one test that changes
 * server.version puts it back in finally.
 */
package com.game.sns.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.game.sns.AppTestCase;
import com.game.sns.R;
import com.game.sns.server.Model;

import java.util.concurrent.Callable;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class AccountTest extends AppTestCase {

	@Test
	public void logInOpensTheMainScreenWithTheUserAndFillsTheLoginNextTime() throws Exception {
		final String name = register(unique("log"));
		final MainActivity main = login(name);
		// The wait allows tv_name to be absent at first and passes once it shows the registered
		// name.
		main.findViewById(R.id.img_icon5).performClick();
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				TextView tv = (TextView) main.findViewById(R.id.tv_name);
				return tv != null && name.equals(tv.getText().toString());
			}
		});
		// A fresh LoginActivity with no extras must find both the name and the password of the
		// last successful login already filled in.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(name, text(again, R.id.et_user));
		assertEquals(name + "pw", text(again, R.id.et_psd));
	}

	@Test
	public void loginAsksForBothFieldsAndShowsTheServersRefusal() throws Exception {
		String name = register(unique("ref"));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("page", 2)).setup().get();
		// Order matters: an empty name is refused first, then a missing password, and only a
		// complete pair reaches the server, whose refusal then shows as a toast.
		login.findViewById(R.id.btn_login).performClick();
		waitForToast("请输入用户名");
		((TextView) login.findViewById(R.id.et_user)).setText(name);
		login.findViewById(R.id.btn_login).performClick();
		waitForToast("请输入密码");
		((TextView) login.findViewById(R.id.et_psd)).setText("wrong-pw");
		login.findViewById(R.id.btn_login).performClick();
		waitForToast("密码错误");
	}

	@Test
	public void registerInTwoStepsLogsTheNewUserIn() throws Exception {
		final String name = unique("reg");
		RegisterActivity step1 = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((TextView) step1.findViewById(R.id.et_email)).setText(name + "@mail.test");
		((TextView) step1.findViewById(R.id.et_name)).setText(name);
		((TextView) step1.findViewById(R.id.et_psd)).setText("secret1");
		((TextView) step1.findViewById(R.id.et_psd_config)).setText("secret2");
		// secret1 and secret2 differ, so this click must only produce the mismatch toast and open
		// no second step.
		step1.findViewById(R.id.btn_register).performClick();
		waitForToast("两次密码输入不一致");
		((TextView) step1.findViewById(R.id.et_psd_config)).setText("secret1");
		step1.findViewById(R.id.btn_register).performClick();
		RegisterActivity2 step2 = next(step1, RegisterActivity2.class);

		// region: province, city, area, each level a new picker
		step2.findViewById(R.id.tv_city).performClick();
		CityListActivity provinces = next(step2, CityListActivity.class);
		// Each picker level is a new CityListActivity started for a result. Its request code is
		// kept because returnResult has to hand each result back with the code its parent used.
		int provincesCode = lastRequestCode;
		clickRow((ListView) provinces.findViewById(R.id.listview), 0);
		CityListActivity cities = next(provinces, CityListActivity.class);
		int citiesCode = lastRequestCode;
		clickRow((ListView) cities.findViewById(R.id.listview), 0);
		CityListActivity areas = next(cities, CityListActivity.class);
		int areasCode = lastRequestCode;
		clickRow((ListView) areas.findViewById(R.id.listview), 0);
		assertTrue(areas.isFinishing());
		// Results go back innermost first: area to city, city to province, province to step2. Each
		// pass mirrors a finished picker returning to its starter, and step2 then shows three
		// space-separated parts.
		returnResult(cities, areasCode, areas);
		returnResult(provinces, citiesCode, cities);
		returnResult(step2, provincesCode, provinces);
		assertEquals(3, text(step2, R.id.tv_city).trim().split(" ").length);

		step2.findViewById(R.id.btn_register).performClick();
		// A region alone is not enough; registering without a birth date is refused.
		waitForToast("请输入年龄");
		step2.findViewById(R.id.tv_birth).performClick();
		// The birth field opens a wheel dialog; confirming without turning the wheel gives
		// 1990-01-01.
		Dialog wheel = ShadowDialog.getLatestDialog();
		wheel.findViewById(R.id.core_wheel_ok).performClick();
		assertEquals("1990-01-01", text(step2, R.id.tv_birth));

		step2.findViewById(R.id.btn_register).performClick();
		// Reaching MainActivity is not enough: the server must also hold the birthday and a
		// session for the new uid.
		next(step2, MainActivity.class);
		Model.User user = findUser(name);
		assertEquals("1990-01-01", user.birthday);
		assertTrue(server.sessions.containsValue(user.uid));
	}

	@Test
	public void registerRefusesAnEmailThatIsTaken() throws Exception {
		String name = register(unique("tak"));
		RegisterActivity step1 = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((TextView) step1.findViewById(R.id.et_email)).setText(name + "@mail.test");
		((TextView) step1.findViewById(R.id.et_name)).setText(unique("other"));
		((TextView) step1.findViewById(R.id.et_psd)).setText("secret1");
		((TextView) step1.findViewById(R.id.et_psd_config)).setText("secret1");
		step1.findViewById(R.id.btn_register).performClick();
		// The email is already held by a user registered straight on the server; only the name on
		// the form differs.
		waitForToast("该邮件已经被注册");
	}

	@Test
	public void recoverPasswordSendsTheEmailOfARegisteredUser() throws Exception {
		String name = register(unique("fnd"));
		FindPsdActivity find = Robolectric.buildActivity(FindPsdActivity.class).setup().get();
		((TextView) find.findViewById(R.id.et_email)).setText("not-an-email");
		// Text without an email's shape is refused with a toast; a registered address must then
		// appear in the server's passwordResets.
		find.findViewById(R.id.btn_findpsd).performClick();
		waitForToast("请输入正确的邮箱地址");
		((TextView) find.findViewById(R.id.et_email)).setText(name + "@mail.test");
		find.findViewById(R.id.btn_findpsd).performClick();
		waitForToast("密码已发送你的邮箱");
		assertTrue(server.passwordResets.contains(name + "@mail.test"));
	}

	@Test
	public void logOutReturnsToAnEmptyLoginAndClosesTheMainScreen() throws Exception {
		String name = register(unique("out"));
		MainActivity main = login(name);
		// SettingActivity is built while main is still open, so the test can check that logging
		// out finishes the main screen too.
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.btn_exit).performClick();
		LoginActivity login = next(setting, LoginActivity.class);
		assertEquals("", text(login, R.id.et_user));
		assertEquals("", text(login, R.id.et_psd));
		assertTrue(main.isFinishing());
	}

	@Test
	public void versionCheckOffersTheNewerVersionAndDownloadsIt() throws Exception {
		// The server offers version 1.1 with its apk stored under data/upload/app.apk. After login
		// the app must show an AlertDialog, and accepting it must download the file and start an
		// install.
		server.files.put("data/upload/app.apk", "apk-bytes".getBytes("UTF-8"));
		server.version = new Model.Version("1.1", 2, "data/upload/app.apk");
		try {
			login(register(unique("ver")));
			waitUntil(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog;
				}
			});
			android.app.AlertDialog update = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
			update.getButton(Dialog.BUTTON_POSITIVE).performClick();
			final android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
			waitUntil(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					Intent install = shadowOf(app).getNextStartedActivity();
					// The install shows up as an activity started from the application with the
					// apk MIME type.
					return install != null && "application/vnd.android.package-archive".equals(install.getType());
				}
			});
		} finally {
			// Cleared so later logins in the same JVM get no update offer.
			server.version = null;
		}
	}

	@Test
	public void eachResumeOfTheMainScreenReportsTheUserOnlineAndNoNewerVersionIsSaid() throws Exception {
		String name = register(unique("onl"));
		MainActivity main = login(name);
		// With server.version null, the version check after login must end in the up-to-date
		// toast.
		waitForToast("已经是最新版本");
		final Model.User user = findUser(name);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return user.last_online > 0;
			}
		});
		// last_online is zeroed here, then a pause and a resume alone must make it positive again;
		// this shows the report runs on every resume and not only at start.
		user.last_online = 0;
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return user.last_online > 0;
			}
		});
	}

	/**
	 * Searches the shared server's users by name and returns null when none matches.
	 */
	private static Model.User findUser(String name) {
		for (Model.User u : server.users.values()) {
			if (u.uname.equals(name)) {
				return u;
			}
		}
		return null;
	}
}
