/*
 * Checks that a PellevelButton built from attribute-set values shows its default drawable at rest.
 * On a touch down it must switch to its press drawable and lay a zero-saturation colour filter
 * over it. After the touch up, and once the main looper has run, it must show the default drawable
 * again with an identity filter. Drawables are told apart by their GradientDrawable fill colour,
 * read back from fresh resource drawables with the same ids.
 */
package com.pellevel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.game.sns.AppTestCase;
import com.game.sns.R;
import com.pellevel.view.PellevelButton;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PellevelButtonTest extends AppTestCase {

	@Test
	public void theButtonShowsItsDrawablesByStateAndGreysWhilePressed() {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		// the attributes of a <com.pellevel.view.PellevelButton app:defaultDrawable=.. app:pressDrawable=..> tag
		AttributeSet attrs = Robolectric.buildAttributeSet()
				.addAttribute(R.attr.defaultDrawable, "@drawable/mgs_dlg_lilac_btns")
				.addAttribute(R.attr.pressDrawable, "@drawable/mgs_dlg_lilac_btnp").build();
		// The constructor gets only the attribute set, so it must resolve both drawable references
		// itself; the button's background is expected to be a state list whose current drawable
		// follows the pressed state.
		PellevelButton button = new PellevelButton(caller, attrs);
		caller.setContentView(button);
		int normal = color(caller, R.drawable.mgs_dlg_lilac_btns);
		int pressed = color(caller, R.drawable.mgs_dlg_lilac_btnp);
		assertEquals(normal, ((GradientDrawable) button.getBackground().getCurrent()).getColor().getDefaultColor());

		button.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
		assertEquals(pressed, ((GradientDrawable) button.getBackground().getCurrent()).getColor().getDefaultColor());
		ColorMatrix grey = new ColorMatrix();
		grey.setSaturation(0);
		// setSaturation(0) gives the greyscale matrix; the tolerance of 0.001 absorbs float
		// rounding in its luminance weights.
		assertArrayEquals(grey.getArray(), filter(button), 0.001f);

		button.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
		// The looper is idled before the checks so that any restore the button posts on release
		// has run.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(normal, ((GradientDrawable) button.getBackground().getCurrent()).getColor().getDefaultColor());
		// filter() casts the current drawable's filter without a null check, so this also asserts
		// that a filter is still set after release, holding the identity matrix, rather than
		// removed.
		assertArrayEquals(new ColorMatrix().getArray(), filter(button), 0.001f);
	}

	private static MotionEvent touch(int action) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same moment, at x = 5, y = 5 with metaState 0.
		return MotionEvent.obtain(now, now, action, 5, 5, 0);
	}

	private static float[] filter(PellevelButton button) {
		ColorMatrix m = new ColorMatrix();
		((ColorMatrixColorFilter) button.getBackground().getCurrent().getColorFilter()).getColorMatrix(m);
		return m.getArray();
	}

	private static int color(Activity activity, int id) {
		// The cast assumes each referenced drawable resource inflates to a GradientDrawable.
		return ((GradientDrawable) activity.getResources().getDrawable(id)).getColor().getDefaultColor();
	}
}
