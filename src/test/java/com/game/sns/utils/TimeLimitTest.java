/*
 * Checks TimeLimit's expiry of a test build. testMonitor compares startTime with the current time:
 * when it is older than the allowed number of days, a dialog appears that back does not dismiss
 * and whose close button finishes the calling activity. A recent start time, or none at all, shows
 * nothing.
 */
package com.game.sns.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.game.sns.AppTestCase;
import com.game.sns.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class TimeLimitTest extends AppTestCase {

	/**
	 * The L keeps the arithmetic in long: 31 * 86,400,000 = 2,678,400,000, which is above the int
	 * maximum.
	 */
	private static final long DAY = 24 * 3600 * 1000L;

	@Test
	public void aBuildStartedMoreThanDateCountDaysAgoShowsADialogOnlyCloseEnds() {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		TimeLimit limit = new TimeLimit(caller);
		limit.startTime = daysAgo(31);
		limit.testMonitor();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("目前版本为测试版本，请安装正式版本继续使用！", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
		dialog.onBackPressed();
		assertTrue(dialog.isShowing());
		assertFalse(caller.isFinishing());
		dialog.findViewById(R.id.close).performClick();
		assertTrue(caller.isFinishing());
	}

	@Test
	public void aRecentOrEmptyStartTimeShowsNothing() {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		TimeLimit limit = new TimeLimit(caller);
		limit.startTime = daysAgo(2);
		limit.testMonitor();
		TimeLimit empty = new TimeLimit(caller);
		empty.testMonitor();
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(caller.isFinishing());
	}

	/** in TimeLimit's own format */
	private static String daysAgo(int days) {
		// Formats the time days ago in the yy/MM/dd hh:mm:ss pattern that testMonitor parses.
		return new SimpleDateFormat("yy/MM/dd hh:mm:ss").format(new Date(System.currentTimeMillis() - days * DAY));
	}
}
