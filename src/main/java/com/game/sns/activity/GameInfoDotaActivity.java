/*
 * Shows a Dota 2 role's profile and match statistics, lets the user enter a role introduction, and
 * passes everything on to GameInfoDotaActivity2. The intent's "page" extra picks the data source:
 * page 0 reads a freshly checked role (serverName, DotaItem, DotaCheckRoleItem), and any other
 * value reads a saved GameItem. initView fills the widgets from whichever source applies. Refresh
 * refetches GameDotaCheckRole, copies its numbers into the GameItem when one exists, and redraws.
 * An OK result from the next screen is handed back to this activity's caller, and this screen then
 * finishes.
 */
package com.game.sns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.game.sns.BaseActivity;
import com.game.sns.R;
import com.game.sns.UIHelper;
import com.game.sns.bean.DotaSetView;
import com.game.sns.bean.GameDotaCheckRole;
import com.game.sns.bean.GetGameBean;
import com.game.sns.utils.ImageLoaderUtil;
import com.game.sns.utils.StringUtils;
import com.game.sns.volley.IResponseListener;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class GameInfoDotaActivity extends BaseActivity {
	
	/**
	 * FinalActivity.initInjectedView binds these views in onCreate, and the two buttons send their
	 * clicks to btnClick by method name.
	 */
	@ViewInject(id = R.id.image)private ImageView image;
	@ViewInject(id = R.id.tv_serverName)private TextView tv_serverName;
	@ViewInject(id = R.id.tv_playerName)private TextView tv_playerName;
	@ViewInject(click = "btnClick", id = R.id.btn_refresh)private Button btn_refresh;
	@ViewInject(id = R.id.tv_percent)private TextView tv_percent;
	@ViewInject(id = R.id.tv_count)private TextView tv_count;
	@ViewInject(id = R.id.progress)private ProgressBar bar_all;
	@ViewInject(id = R.id.progress2)private ProgressBar bar_win;
	@ViewInject(id = R.id.et_intro)private EditText et_intro;
	@ViewInject(click = "btnClick", id = R.id.btn_next)private Button btn_next;
	@ViewInject(id=R.id.tv_kda)private TextView tv_kda;
	@ViewInject(id=R.id.tv_kda2)private TextView tv_kda2;
	@ViewInject(id=R.id.tv_rate1)private TextView tv_rate1;
	@ViewInject(id=R.id.tv_rate2)private TextView tv_rate2;

	/**
	 * Page 0 means a newly checked role and page 1 a saved item; with any other value initView
	 * draws nothing until a refresh sets isRefresh.
	 */
	private int typePage;
	private GetGameBean.GameItem item;
	private String serverName;
	private DotaSetView.DotaItem dotaItem;
	private GameDotaCheckRole.DotaCheckRoleItem checkRoleItem;
	
	/**
	 * A successful refresh sets this, so initView uses checkRoleItem even on page 1, where the
	 * item branch would otherwise be taken.
	 */
	boolean isRefresh = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		setAbContentView(R.layout.activity_game_playerinfo_dota);
		// Runs after setAbContentView because injection looks the ids up in the layout that was
		// just set.
		FinalActivity.initInjectedView(this);
		mTitleBar.setLogo(R.drawable.btn_back);
		mTitleBar.setTitleText("角色信息-刀塔2");
		this.typePage = this.getIntent().getIntExtra("page",0);
		if(typePage == 0){
			serverName = this.getIntent().getStringExtra("serverName");
			this.dotaItem = (DotaSetView.DotaItem) this.getIntent().getSerializableExtra("DotaItem");
			this.checkRoleItem = (GameDotaCheckRole.DotaCheckRoleItem) this.getIntent().getSerializableExtra("DotaCheckRoleItem");
		}else{
			this.item = (GetGameBean.GameItem) this.getIntent().getSerializableExtra("item");
		}
		initView();
	}
	
	private void initView() {
		if((typePage == 0 || isRefresh) && checkRoleItem != null){
			tv_serverName.setText(serverName);
			ImageLoaderUtil.displayImageRound(checkRoleItem.profile.img, image);
			tv_playerName.setText(checkRoleItem.profile.name);
			tv_count.setText(checkRoleItem.match.match_num+"");
			String match_rate1 = checkRoleItem.match.rate;
			String match_rate2 = checkRoleItem.match.ladder_rate;
			Double win1 = 0.0;
			if(StringUtils.isEmpty(match_rate1)){
			}else{
				// The last character of the rate, such as a trailing percent sign, is dropped
				// before parsing, so "52.3%" becomes 52.3 and rounds to a progress of 52. An empty
				// rate leaves the bar at 0, and text that is still not numeric after trimming
				// makes parseDouble throw.
				win1 = Double.parseDouble(match_rate1.subSequence(0, match_rate1.length()-1).toString());
			}
			bar_all.setProgress((int)Math.round(win1));
			// tv_percent receives the ladder match count, not a percentage.
			tv_percent.setText(checkRoleItem.match.ladder_num+"");
			Double win2 = 0.0;
			if(StringUtils.isEmpty(match_rate2)){
				
			}else{
				win2 = Double.parseDouble(match_rate2.subSequence(0, match_rate2.length()-1).toString());
			}
			bar_win.setProgress((int)Math.round(win2));
			tv_kda.setText(checkRoleItem.match.kda);
			tv_kda2.setText(checkRoleItem.match.ladder_kda);
			tv_rate1.setText("胜率：  "+match_rate1);
			tv_rate2.setText("胜率：  "+match_rate2);
		}else if(typePage == 1 && this.item != null){
			tv_serverName.setText(this.item.server);
			ImageLoaderUtil.displayImageRound(this.item.icon, image);
			tv_playerName.setText(this.item.username);
			tv_count.setText(this.item.match_num+"");
			et_intro.setText(this.item.role_summary);
			String match_rate1 = this.item.rate;
			String match_rate2 = this.item.ladder_rate;
			Double win1 = 0.0;
			if(StringUtils.isEmpty(match_rate1)){
			}else{
				win1 = Double.parseDouble(match_rate1.subSequence(0, match_rate1.length()-1).toString());
			}
			bar_all.setProgress((int)Math.round(win1));
			tv_percent.setText(this.item.ladder_num+"");
			Double win2 = 0.0;
			if(StringUtils.isEmpty(match_rate2)){
				
			}else{
				win2 = Double.parseDouble(match_rate2.subSequence(0, match_rate2.length()-1).toString());
			}
			bar_win.setProgress((int)Math.round(win2));
			tv_kda.setText(this.item.kda);
			tv_kda2.setText(this.item.ladder_kda);
			tv_rate1.setText("胜率：  "+match_rate1);
			tv_rate2.setText("胜率：  "+match_rate2);
		}
	}
	
	public void btnClick(View v){
		switch (v.getId()) {
		case R.id.btn_refresh:
			this.fresh();
			break;
		case R.id.btn_next:
			// The typed introduction is copied into the saved item so it travels with the item to
			// the next screen.
			if(item != null){
				item.role_summary = et_intro.getEditableText().toString();
			}
			create();
			break;
		}
	}
	/**
	 * 页面跳转
	 */
	private void create() {
		String summary = et_intro.getEditableText().toString();
			// An empty introduction blocks navigation and shows a prompt instead.
			if(StringUtils.isEmpty(summary)){
				showToast("请输入游戏角色介绍");
			}else{
				Intent intent = new Intent(this,GameInfoDotaActivity2.class);
				intent.putExtra("serverName", serverName);
				intent.putExtra("DotaItem", dotaItem);
				intent.putExtra("page", typePage);
				intent.putExtra("DotaCheckRoleItem",checkRoleItem);
				intent.putExtra("summary", summary);
				if(item != null){
					intent.putExtra("item", item);
				}
				// Request code 1 for page 0 and 2 otherwise, which selects the matching case in
				// onActivityResult.
				startActivityForResult(intent, (typePage==0? 1 : 2));
			}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result or missing data is ignored, and this screen stays open.
		if(resultCode == RESULT_OK && data != null){
			switch (requestCode) {
			case 1:			//从GameInfoDotaActivity2修改返回
				// The caller gets back its own launch intent, unchanged.
				setResult(RESULT_OK,this.getIntent());
				this.finish();
				break;
			case 2:			//	从GameInfoDotaActivity2修改返回
				Intent intent = this.getIntent();
				// A delete flag takes priority. Otherwise the returned item replaces the local
				// one. Both are written onto getIntent(), the same object that setResult returns
				// to the caller.
				boolean isDel = data.getBooleanExtra("isDel", false);
				if(isDel){
					intent.putExtra("isDel", isDel);
				}else{
					item = (GetGameBean.GameItem) data.getSerializableExtra("item");
					intent.putExtra("item", item);
				}
				setResult(RESULT_OK,this.getIntent());
				this.finish();
				break;
			}
		}
	}

	private void fresh() {
		showProgressDialog();
		// onReqStart shows the dialog again, and onFinish closes it whether the request succeeds
		// or fails.
		UIHelper.reqGetData(this, GameDotaCheckRole.class,null, null, new IResponseListener() {
			
			@Override
			public void onSuccess(Object response) {
				GameDotaCheckRole data = (GameDotaCheckRole)response;
				if(data != null && data.status == 1){
					checkRoleItem = data.data;
					isRefresh = true;
					// Hero ids are joined with "|": [3, 17, 42] builds "3|17|42|", and the
					// substring removes the trailing bar. A null or empty array leaves an empty
					// string.
					Integer[] heroIds = checkRoleItem.hero_id;
					String heros = "";
					if(heroIds != null && heroIds.length > 0){
						for(Integer heroId : heroIds){
							heros = heros + heroId.toString()+"|";
						}
						heros = heros.substring(0, heros.length()-1);
					}
					if(item != null){
						item.favourite_hero = heros;
						item.match_num = checkRoleItem.match.match_num + "";
						item.rate = checkRoleItem.match.rate;
						item.kda = checkRoleItem.match.kda;
						item.ladder_num = checkRoleItem.match.ladder_num + "";
						item.ladder_rate = checkRoleItem.match.ladder_rate;
						item.ladder_kda = checkRoleItem.match.ladder_kda;
					}
					// serverName is read back from the label so that initView's first branch, now
					// taken because isRefresh is true, keeps showing the server already on screen.
					serverName = tv_serverName.getText().toString();
					initView();
				}else if(data != null){
					// A status other than 1 shows the server's info message, while onFailure shows
					// nothing.
					showToast(data.info);
				}
			}
			
			@Override
			public void onReqStart() {
				showProgressDialog();
			}
			@Override
			public void onFinish() {
				removeProgressDialog();
			}
			@Override
			public void onFailure(Object response) {
			}
		});
	}

	
}
