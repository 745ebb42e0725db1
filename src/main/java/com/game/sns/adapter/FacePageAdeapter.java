package com.game.sns.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.game.sns.view.JazzyViewPager;

import java.util.List;

/**
 * 表情翻页：每页是调用方做好的一个GridView
 */
public class FacePageAdeapter extends PagerAdapter {

	private List<View> lv;

	/**
	 * 普通翻页效果不需要把页面登记给viewPager，所以只收下不用
	 */
	public FacePageAdeapter(List<View> lv, JazzyViewPager viewPager) {
		this.lv = lv;
	}

	@Override
	public int getCount() {
		return lv.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = lv.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
