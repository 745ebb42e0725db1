/*
 * Lets the user type up to three game names and returns them to the caller. The "page" extra picks
 * the title: 0 for recent games, any other value for liked games. The name1 to name3 extras
 * prefill the fields, and the confirm button sends the trimmed texts back with RESULT_OK.
 */
package com.game.sns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.game.sns.BaseActivity;
import com.game.sns.R;
import com.game.sns.utils.StringUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 我爱玩的游戏-编辑
 * 　(一共最多3个)
 */
public class GameEditActivity extends BaseActivity {
	@ViewInject(id=R.id.et_game1) private EditText et_game1;
	@ViewInject(id=R.id.et_game2) private EditText et_game2;
	@ViewInject(id=R.id.et_game3) private EditText et_game3;
	
	private int page = 0;
	private String name1;
	private String name2;
	private String name3;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		setAbContentView(R.layout.activity_game_edit);
		FinalActivity.initInjectedView(this);
		page = getIntent().getIntExtra("page", 0);
		initView();
	}
	private void initView() {
		if(page == 0){
			mTitleBar.setTitleText("最近玩的游戏");
		}else{ 
			mTitleBar.setTitleText("喜欢的游戏");
		}
		mTitleBar.setLogo(R.drawable.selector_back_btn);
		mTitleBar.addRightButtonView(R.drawable.selector_top_btn, "确定")
			.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
						// Reusing the launching intent keeps any extras the caller sent and
						// overwrites the three names. A field the user empties comes back as an
						// empty string.
						Intent intent =  getIntent();
						name1 = et_game1.getEditableText().toString().trim();
						name2 = et_game2.getEditableText().toString().trim();
						name3 = et_game3.getEditableText().toString().trim();
						intent.putExtra("name1", name1);
						intent.putExtra("name2", name2);
						intent.putExtra("name3", name3);
						setResult(RESULT_OK, intent);
						finish();
				}
			});
		// A missing or empty name leaves its field blank.
		name1 = getIntent().getStringExtra("name1");
		name2 = getIntent().getStringExtra("name2");
		name3 = getIntent().getStringExtra("name3");
		if(!StringUtils.isEmpty(name1))et_game1.setText(name1);
		if(!StringUtils.isEmpty(name2))et_game2.setText(name2);
		if(!StringUtils.isEmpty(name3))et_game3.setText(name3);
	}
	
	
}
