/*
 * Checks PellevelLoad's flow: load(caller, codes...) shows one ProgressDialog, runs doInBackground
 * for each code away from the main thread and passes each result to doInUI on the main thread. The
 * dialog must stay open until the last code's result is delivered, then close. A CountDownLatch
 * holds back code 3 so the test can see results 1 and 2 delivered while the dialog still shows.
 * The second test sets a static default layout resource and checks that the dialog shows that
 * layout until the load ends.
 */
package com.pellevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;

import com.game.sns.AppTestCase;
import com.game.sns.R;
import com.pellevel.listener.PellevelLoadListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class PellevelLoadTest extends AppTestCase {

	@Test
	public void eachCodeLoadsOffTheMainThreadBehindOneDialogThatClosesAfterTheLast() throws Exception {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		// The main looper's thread; each result and each delivery is labelled main or worker by
		// comparing against it.
		final Thread main = Looper.getMainLooper().getThread();
		final CountDownLatch last = new CountDownLatch(1);
		final List<String> shown = new ArrayList<String>();
		try {
			PellevelLoad.getAloneInstance(new PellevelLoadListener() {
				@Override
				public Object doInBackground(int loadCode) {
					// Only code 3 blocks on the latch, so results 1 and 2 can be checked while one
					// load is still pending; an interrupt returns null rather than leaving the
					// worker stuck.
					if (loadCode == 3) {
						try {
							last.await();
						} catch (InterruptedException e) {
							return null;
						}
					}
					return (Thread.currentThread() == main ? "main" : "worker") + loadCode;
				}

				@Override
				public void doInUI(Object result, int loadCode) {
					shown.add(result + (Thread.currentThread() == main ? "@main" : "@worker"));
				}
			}).load(caller, 1, 2, 3);
			final Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog instanceof ProgressDialog);
			waitUntil(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return shown.size() == 2;
				}
			});
			// The check uses contains, so it does not depend on the order in which codes 1 and 2
			// finish; "worker1@main" means computed on a worker and delivered on main.
			assertTrue(shown.contains("worker1@main") && shown.contains("worker2@main"));
			assertTrue(dialog.isShowing());
		} finally {
			// Releasing the latch in finally lets code 3's worker end even when an assertion above
			// fails.
			last.countDown();
		}
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shown.size() == 3;
			}
		});
		// Index 2 is code 3's result, the last one, since 1 and 2 were already delivered.
		assertEquals("worker3@main", shown.get(2));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// All three codes shared one dialog: only one was ever shown.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void aDefaultLoadResourceIsTheLayoutShownWhileLoading() throws Exception {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		final CountDownLatch done = new CountDownLatch(1);
		final List<Object> shown = new ArrayList<Object>();
		// The default load resource is static state, so it is set back to -1 in finally to keep it
		// from reaching later tests.
		PellevelLoad.setDefaultLoadResource(R.layout.tishi_dialog);
		Dialog dialog;
		try {
			PellevelLoad.getAloneInstance(new PellevelLoadListener() {
				@Override
				public Object doInBackground(int loadCode) {
					try {
						done.await();
					} catch (InterruptedException e) {
						return null;
					}
					return loadCode;
				}

				@Override
				public void doInUI(Object result, int loadCode) {
					shown.add(result);
				}
			}).load(caller, 1);
			dialog = ShadowDialog.getLatestDialog();
			// The main looper is idled first so that any work posted while showing the dialog has
			// run before its views are checked.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(dialog.isShowing());
			// R.id.close comes from tishi_dialog, so finding it proves the dialog shows the
			// default layout.
			assertTrue(dialog.findViewById(R.id.close) != null);
		} finally {
			PellevelLoad.setDefaultLoadResource(-1);
			done.countDown();
		}
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shown.size() == 1;
			}
		});
		// The same dialog closes once the only code's result has reached doInUI.
		assertFalse(dialog.isShowing());
	}
}
