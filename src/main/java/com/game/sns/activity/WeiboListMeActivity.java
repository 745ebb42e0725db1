/*
 * Hosts three WeiboListMeFragment pages in a ViewPager and keeps it in step with a three-button
 * RadioGroup. Checking a button moves the pager, and swiping the pager checks the matching button.
 * Each fragment gets a "page" argument of 3, 4 or 5 and "hideTitle" set to true. The logo image
 * closes the screen.
 */
package com.game.sns.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.game.sns.BaseActivity;
import com.game.sns.R;
import com.game.sns.adapter.CustomFragmentPagerAdapter;
import com.game.sns.fragment.WeiboListMeFragment;

import java.util.ArrayList;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class WeiboListMeActivity extends BaseActivity {
	@ViewInject(id = R.id.img_logo)
	private ImageView img_logo;
	@ViewInject(id = R.id.viewpage)
	private ViewPager viewpage;
	@ViewInject(id = R.id.rg)
	private RadioGroup rg;

	/**
	 * Fragments in pager order; index i here matches radio button i+1.
	 */
	private ArrayList<Fragment> pagerItemList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weibo_me);
		FinalActivity.initInjectedView(this);
		initView();
	}

	private void initView() {
		img_logo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WeiboListMeActivity.this.finish();
			}
		});
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Buttons rb1 to rb3 map to pager items 0 to 2; any other id is ignored.
				switch (checkedId) {
				case R.id.rb1:
					viewpage.setCurrentItem(0);
					break;
				case R.id.rb2:
					viewpage.setCurrentItem(1);
					break;
				case R.id.rb3:
					viewpage.setCurrentItem(2);
					break;
				default:
					break;
				}
			}
		});
		pagerItemList = new ArrayList<Fragment>();
		Bundle b = new Bundle();
		for (int i = 0; i < 3; i++) {
			// A fresh Bundle for each fragment, so no two fragments share one arguments object.
			b = new Bundle();
			WeiboListMeFragment fragment = new WeiboListMeFragment();
			// Pager index 0 to 2 becomes page type 3 to 5, e.g. the second tab requests page 4.
			b.putInt("page", i + 3);
			b.putBoolean("hideTitle", true);
			fragment.setArguments(b);
			pagerItemList.add(fragment);
		}
		FragmentManager mFragmentManager = getSupportFragmentManager();
		CustomFragmentPagerAdapter mFragmentPagerAdapter = new CustomFragmentPagerAdapter(
				mFragmentManager, pagerItemList);
		viewpage.setAdapter(mFragmentPagerAdapter);
		// Keeps one page on each side of the current one alive, so all three fragments stay loaded
		// from the middle tab.
		viewpage.setOffscreenPageLimit(1);
		viewpage.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Checking the button fires onCheckedChanged, which selects the item that is already
			// current.
			switch (arg0) {
			case 0:
				rg.check(R.id.rb1);
				break;
			case 1:
				rg.check(R.id.rb2);
				break;
			case 2:
				rg.check(R.id.rb3);
				break;
			default:
				break;
			}
		}

	}
}
