/*
 * Checks the four themed PellevelDialog factories and how the two buttons reach the caller. Each
 * themed dialog must show its message in mgs_dlg_content, the theme's background fill on
 * mgs_dlg_ll and the theme's button fill on the cancel button. A Caller activity records every
 * OnDialog_ok and OnDialog_cancel call. Dialogs shown without a code only close; dialogs shown
 * with a code call the matching hook with that code, and only after they have closed.
 */
package com.pellevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import com.game.sns.AppTestCase;
import com.game.sns.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class PellevelDialogTest extends AppTestCase {

	/** a caller screen that records the hooks, and whether the dialog was still open then */
	public static class Caller extends BaseActivity {
		/**
		 * Each entry is the hook name plus the code, with " open" added when the latest dialog was
		 * still showing at the time; the test expects no entry to carry it.
		 */
		final List<String> calls = new ArrayList<String>();

		@Override
		public void OnDialog_ok(int dialogCode) {
			// The latest dialog is the clicked one, because each coded dialog is clicked right
			// after it is shown and before the next is created.
			calls.add("ok" + dialogCode + (ShadowDialog.getLatestDialog().isShowing() ? " open" : ""));
		}

		@Override
		public void OnDialog_cancel(int dialogCode) {
			calls.add("cancel" + dialogCode + (ShadowDialog.getLatestDialog().isShowing() ? " open" : ""));
		}
	}

	@Test
	public void eachThemeShowsTheMessageAndOnlyACodeReachesTheHooksAfterClosing() {
		Caller caller = Robolectric.buildActivity(Caller.class).setup().get();
		Dialog[] themed = { PellevelDialog.show(caller, "默认"), PellevelDialog.showDarkBlue(caller, "深蓝"),
				PellevelDialog.showLilac(caller, "淡紫"), PellevelDialog.showLightGreen(caller, "浅绿") };
		String[] texts = { "默认", "深蓝", "淡紫", "浅绿" };
		int[] bgs = { R.drawable.mgs_dlg_def_bg, R.drawable.mgs_dlg_darkblue_bg, R.drawable.mgs_dlg_lilac_bg, R.drawable.mgs_dlg_lightgreen_bg };
		int[] btns = { R.drawable.mgs_dlg_def_btns, R.drawable.mgs_dlg_darkblue_btns, R.drawable.mgs_dlg_lilac_btns, R.drawable.mgs_dlg_lightgreen_btns };
		for (int i = 0; i < themed.length; i++) {
			assertTrue(themed[i].isShowing());
			assertEquals(texts[i], ((TextView) themed[i].findViewById(R.id.mgs_dlg_content)).getText().toString());
			// Backgrounds are compared by fill colour, so each theme's resource must be a
			// GradientDrawable.
			assertEquals(color(caller.getResources().getDrawable(bgs[i])), color(themed[i].findViewById(R.id.mgs_dlg_ll).getBackground()));
			// The cancel button's background is a state list; getCurrent gives the drawable for
			// its idle state, which must match the theme's non-pressed button resource.
			assertEquals(color(caller.getResources().getDrawable(btns[i])),
					color(themed[i].findViewById(R.id.mgs_dlg_cancel_btn).getBackground().getCurrent()));
		}
		// without a code both buttons only close
		themed[0].findViewById(R.id.mgs_dlg_ok_btn).performClick();
		// Dialog 0 closes through OK and dialog 2 through cancel, so both buttons are covered for
		// the no-code case.
		themed[2].findViewById(R.id.mgs_dlg_cancel_btn).performClick();
		assertFalse(themed[0].isShowing());
		assertFalse(themed[2].isShowing());
		assertTrue(caller.calls.isEmpty());

		Dialog ask = PellevelDialog.showDarkBlue(caller, "确定删除?", 7);
		ask.findViewById(R.id.mgs_dlg_ok_btn).performClick();
		ask = PellevelDialog.showLilac(caller, "确定删除?", 8);
		ask.findViewById(R.id.mgs_dlg_cancel_btn).performClick();
		// Neither entry has the " open" suffix, so each hook ran once its dialog was no longer
		// showing, and the codes 7 and 8 arrived unchanged and in click order.
		assertEquals("[ok7, cancel8]", caller.calls.toString());
	}

	private static int color(Drawable d) {
		// Throws ClassCastException if a compared drawable is not a shape drawable.
		return ((GradientDrawable) d).getColor().getDefaultColor();
	}
}
