/*
 * Game picker for team search. Tapping one of three labels opens FindTeamSearchActivity with an
 * int "page" extra: 0, 1 or 2.
 */
package com.game.sns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.game.sns.BaseActivity;
import com.game.sns.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * @Title: FindTeamActivity.java
 * @Description: 查找战队缺人的战队
 */
public class FindTeamActivity extends BaseActivity implements View.OnClickListener{

	@ViewInject(id = R.id.tv_lol)
	private TextView tv_lol;
	@ViewInject(id = R.id.tv_dota)
	private TextView tv_dota;
	@ViewInject(id = R.id.tv_wow)
	private TextView tv_wow;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		setAbContentView(R.layout.activity_findteam);
		FinalActivity.initInjectedView(this);
		mTitleBar.setTitleText("找队友");
		mTitleBar.setLogo(R.drawable.selector_back_btn);
		tv_dota.setOnClickListener(this);
		tv_wow.setOnClickListener(this);
		tv_lol.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// page starts at 0, so any view id other than the three labels still opens the search with
		// page 0. Example: tapping tv_wow sets page to 2.
		int page = 0;
		switch (v.getId()) {
		case R.id.tv_lol:
			page = 0;
			break;
		case R.id.tv_dota:
			page = 1;
			break;
		case R.id.tv_wow:
			page = 2;
			break;
		default:
			break;
		}
		Intent intent  = new Intent(FindTeamActivity.this,FindTeamSearchActivity.class);
		intent.putExtra("page", page);
		startActivity(intent);
	}
}
