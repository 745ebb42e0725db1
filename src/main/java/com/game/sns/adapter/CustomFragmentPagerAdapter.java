/*
 * Serves a ViewPager from a fixed list of prebuilt fragments, giving the fragment at each position
 * and the list size as the page count.
 */
package com.game.sns.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 每页一个Fragment
 */
public class CustomFragmentPagerAdapter extends FragmentPagerAdapter {

	/**
	 * The caller's list, kept as given; position i shows element i.
	 */
	private ArrayList<Fragment> fragmentList;

	public CustomFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList) {
		super(fm);
		this.fragmentList = fragmentList;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}
}
