/*
 * Runs the update check against the test server's version record and follows each reply to its
 * outcome. Each test sets server.version, and server.files where needed, before checking, then
 * clears the version in finally so later tests see no pending update. There are four outcomes: the
 * same version calls noUpdate; accepting a newer build downloads the apk, starts an install intent
 * and finishes the caller; a failed optional download still calls noUpdate; refusing a forced
 * upgrade ends the app.
 */
package com.pellevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;

import com.game.sns.AppTestCase;
import com.game.sns.server.Model;
import com.pellevel.service.CheckUpdate;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

public class CheckUpdateTest extends AppTestCase {

	@Test
	public void checkFindsNoUpdateAndCheckUrlOffersTheNewerBuildAndHandsItToTheInstaller() throws Exception {
		final Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		// A one-element array lets the anonymous subclass record the callback, because the
		// captured local itself must be effectively final.
		final boolean[] latest = new boolean[1];
		CheckUpdate update = new CheckUpdate(caller) {
			@Override
			public void noUpdate() {
				latest[0] = true;
			}
		};
		server.files.put("data/upload/pellevel.apk", "apk-bytes".getBytes("UTF-8"));
		// The reported version equals StaticFeild.ver at build 1, which the test expects to count
		// as current, so noUpdate should fire.
		server.version = new Model.Version(StaticFeild.ver, 1, "data/upload/pellevel.apk");
		try {
			update.check();
			waitUntil(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return latest[0];
				}
			});

			server.version = new Model.Version("1.1", 2, "data/upload/pellevel.apk");
			// The explicit URL says build=1, while the server now reports 1.1 at build 2, so an
			// offer dialog is expected.
			update.check(server.url() + "sysinfo.json?os=android&ver=" + StaticFeild.ver + "&build=1&project_id=1");
			AlertDialog offer = offer();
			assertEquals("发现新版本1.1，请更新！", shadowOf(offer).getMessage().toString());
			// Storage is marked mounted before accepting, so the download is expected to proceed.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			offer.getButton(Dialog.BUTTON_POSITIVE).performClick();
			waitUntil(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return shadowOf(caller).peekNextStartedActivity() != null;
				}
			});
			Intent install = shadowOf(caller).getNextStartedActivity();
			assertEquals("application/vnd.android.package-archive", install.getType());
			// The installed file must hold exactly the bytes served at the apk path, which proves
			// the intent points at the downloaded copy.
			assertEquals("apk-bytes", new String(Files.readAllBytes(Paths.get(install.getData().getPath())), "UTF-8"));
			assertTrue(caller.isFinishing());
		} finally {
			server.version = null;
		}
	}

	@Test
	public void anOptionalUpdateWhoseDownloadFailsLeavesTheAppRunning() throws Exception {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		final boolean[] goOn = new boolean[1];
		// The unique name has no entry in server.files, so the download fails.
		server.version = new Model.Version("1.2", 4, "data/upload/" + unique("missing") + ".apk");
		try {
			new CheckUpdate(caller) {
				@Override
				public void noUpdate() {
					goOn[0] = true;
				}
			}.check();
			offer().getButton(Dialog.BUTTON_POSITIVE).performClick();
			waitForToast("下载失败,请检查SD卡状态或网络连接！");
			assertTrue(goOn[0] && !ShadowDialog.getLatestDialog().isShowing());
			assertTrue(!caller.isFinishing() && !ShadowProcess.wasKilled(Process.myPid()));
		} finally {
			server.version = null;
		}
	}

	@Test
	public void refusingAForcedUpgradeEndsTheApp() throws Exception {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		server.version = new Model.Version("2.0", 3, "data/upload/pellevel.apk");
		// The force flag adds the warning line to the message and makes refusal end the app, so
		// noUpdate must never run.
		server.version.force = true;
		try {
			new CheckUpdate(caller) {
				@Override
				public void noUpdate() {
					fail("forced");
				}
			}.check();
			AlertDialog offer = offer();
			assertEquals("发现新版本2.0，请更新！\n若不更新将无法继续使用", shadowOf(offer).getMessage().toString());
			offer.getButton(Dialog.BUTTON_NEGATIVE).performClick();
			// Queued main-thread work runs before the checks for finishing and process kill.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(caller.isFinishing());
			assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		} finally {
			server.version = null;
		}
	}

	/** The update offer, once the check's reply has shown it. */
	private static AlertDialog offer() throws Exception {
		// The server reply arrives asynchronously, so this polls until the newest dialog is an
		// AlertDialog.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowDialog.getLatestDialog() instanceof AlertDialog;
			}
		});
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}
}
