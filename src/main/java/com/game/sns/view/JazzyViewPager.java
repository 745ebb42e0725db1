/*
 * A ViewPager with a settable transition effect. The enum has only Standard, and no other code
 * here reads the field, so paging behaves like a plain ViewPager.
 */
package com.game.sns.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 表情翻页用的ViewPager，只有普通的翻页效果
 */
public class JazzyViewPager extends ViewPager {

	private TransitionEffect mEffect = TransitionEffect.Standard;

	public JazzyViewPager(Context context) {
		super(context);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		mEffect = effect;
	}

	public enum TransitionEffect {
		Standard
	}
}
