/*
 * Hosts three ReplyMeFragment pages in a ViewPager, each given a "type" argument of 0, 1 or 2,
 * with a RadioGroup working as tabs. Checking rb1, rb2 or rb3 moves the pager to page 0, 1 or 2.
 * MyOnPageChangeListener checks the matching button when a page is selected, so tabs and pages
 * stay in step both ways. Tapping img_logo closes the activity.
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
import com.game.sns.fragment.ReplyMeFragment;

import java.util.ArrayList;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ReplyMineActivity extends BaseActivity {
	@ViewInject(id = R.id.rg)
	private RadioGroup rg;
	@ViewInject(id = R.id.viewpage)
	private ViewPager viewpage;
	@ViewInject(id = R.id.img_logo)
	private ImageView img_logo;
	private ArrayList<Fragment> pagerItemList = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_replymine);
		FinalActivity.initInjectedView(this);
		initView();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		img_logo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ReplyMineActivity.this.finish();
			}
		});
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				switch (arg1) {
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
		// Each fragment's type equals its page index, which the radio mapping above depends on.
		for (int i = 0; i < 3; ++i) {
			b = new Bundle();
			ReplyMeFragment fr = new ReplyMeFragment();
			b.putInt("type", i);
			fr.setArguments(b);
			pagerItemList.add(fr);
		}

		FragmentManager mFragmentManager = this.getSupportFragmentManager();
		CustomFragmentPagerAdapter mFragmentPagerAdapter = new CustomFragmentPagerAdapter(
				mFragmentManager, pagerItemList);
		viewpage.setAdapter(mFragmentPagerAdapter);
		// Keeps one page on each side alive, so while the middle page shows, all three fragments
		// stay created.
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
			// rg.check fires onCheckedChanged, which sets the pager to the page that is already
			// selected.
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
