/*
 * Shows one game role's profile, either for a new role (page 0, built from roleInfo and names in
 * the intent) or for a saved one (page 1, built from a GameItem). onCreate reads the intent, then
 * initView fills the views from whichever source applies. The refresh button calls fresh; a
 * successful response replaces roleInfo, sets isRefresh and calls initView again, so the roleInfo
 * branch takes over even on page 1. The next button needs a non-empty summary, then create
 * forwards the role data to GameInfoLOLActivity2, and onActivityResult passes that screen's
 * outcome back to this screen's caller.
 */
package com.game.sns.activity;

import com.game.sns.GameApplication;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.sns.BaseActivity;
import com.game.sns.R;
import com.game.sns.UIHelper;
import com.game.sns.bean.GameLolCheckRole;
import com.game.sns.bean.GetGameBean;
import com.game.sns.utils.ImageLoaderUtil;
import com.game.sns.utils.StringUtils;
import com.game.sns.volley.IResponseListener;

import java.util.LinkedHashMap;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 我的游戏lol按钮（完善信息,查看信息）点击界面1
 */
public class GameInfoLOLActivity extends BaseActivity{
	@ViewInject(id = R.id.btn_refresh, click = "btnClick")private Button btn_refresh;
	@ViewInject(id = R.id.btn_next, click = "btnClick")private Button btn_next;
	@ViewInject(id = R.id.image)private ImageView image;
	@ViewInject(id = R.id.tv_serverName)private TextView tv_serverName;
	@ViewInject(id = R.id.tv_playerName)private TextView tv_playerName;
	@ViewInject(id = R.id.et_intro)private EditText et_intro;
	@ViewInject(id = R.id.tv_lv)private TextView tv_lv;
	@ViewInject(id = R.id.tv_zhanqu_lv)private TextView tv_zhanqu_lv;
	@ViewInject(id = R.id.tv_count_total1)private TextView tv_count_total1;
	@ViewInject(id = R.id.tv_count_win1)private TextView tv_count_win1;
	@ViewInject(id = R.id.tv_count_total2)private TextView tv_count_total2;
	@ViewInject(id = R.id.tv_count_win2)private TextView tv_count_win2;
	
	/**
	 * Comes from the intent on page 0 or from the latest successful refresh; together with
	 * isRefresh it takes display priority over item in initView.
	 */
	private GameLolCheckRole.LolCheckRoleItem roleInfo;
	private int typePage;//0:新增 1:修改
	private GetGameBean.GameItem item;//ID为1:修改
	/**
	 * Never reset, so once a refresh succeeds every later initView uses roleInfo instead of item.
	 */
	boolean isRefresh=false;//是否刷新过
	private String playerName,
				    serverName,
				    summary,
				    serverId;
	
	/**
	 * Avatar URL prefix; initView appends roleInfo.img_id and ".jpg", so an img_id of 7 gives a
	 * path ending in profileIcon7.jpg.
	 */
	private static final String AVATA=GameApplication.serverUrl + "addons/theme/stv1/_static/lol/portrait/profileIcon";//头像
	private static final String LEVEL=GameApplication.serverUrl + "addons/theme/stv1/_static/lol/theaterLevel/gold/";//等级
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		setAbContentView(R.layout.activity_game_playerinfo_lol);
		FinalActivity.initInjectedView(this);
		mTitleBar.setLogo(R.drawable.btn_back);
		mTitleBar.setTitleText("角色信息-英雄联盟");
		// Page 0 keeps this intent value; page 1 overwrites it with item.server below.
		serverId=getIntent().getStringExtra("serverId");
		
		typePage=getIntent().getIntExtra("page", 0);
		if(typePage==0 ){
			roleInfo=(GameLolCheckRole.LolCheckRoleItem) getIntent().getSerializableExtra("data");
			playerName=getIntent().getStringExtra("playerName");
			serverName=getIntent().getStringExtra("serverName");
		}else{
			// Page 1 needs item in the intent because its fields are read at once; serverName
			// stays unset here and is taken from the screen only after a refresh.
			item=(GetGameBean.GameItem) getIntent().getSerializableExtra("item");
			serverId=item.server;
			playerName=item.username;
		}
		initView();
	}
	private void initView(){
		// This branch wins whenever roleInfo exists on page 0 or after a refresh; it never touches
		// et_intro, so a summary the user has typed is kept.
		if((typePage==0||isRefresh) && roleInfo!=null){
			ImageLoaderUtil.displayImageRound(AVATA+roleInfo.img_id+".jpg", image);
			tv_serverName.setText(serverName);
			tv_playerName.setText(playerName);
			tv_lv.setText(roleInfo.lv);
			// match1 and match2 hold a total at index 0 and a win count at index 1; a null array
			// shows empty text.
			tv_count_total1.setText(roleInfo.match1==null?"":roleInfo.match1[0]);
			tv_count_win1.setText(roleInfo.match1==null?"":roleInfo.match1[1]);
			tv_count_total2.setText(roleInfo.match2==null?"":roleInfo.match2[0]);
			tv_count_win2.setText(roleInfo.match2==null?"":roleInfo.match2[1]);
			if(roleInfo.rank==null){
				tv_zhanqu_lv.setText("");
			}else{
				// Turns the pipe-separated rank into spaced text, so "A|B" becomes "A B".
				tv_zhanqu_lv.setText(roleInfo.rank.replace("|", " "));
			}
		}
		else if(typePage==1 && item!=null){
			// Page 1 loads the icon from an external image host with item.icon, not from the AVATA
			// prefix.
			ImageLoaderUtil.displayImageRound("http://img.lolbox.duowan.com/profileIcon/"+item.icon, image);
			tv_serverName.setText(item.servername);
			tv_playerName.setText(item.username);
			tv_count_total1.setText(item.match_num1);
			tv_count_win1.setText(item.victory_num1);
			tv_count_total2.setText(item.match_num2);
			tv_count_win2.setText(item.victory_num2);
			tv_lv.setText(item.lv);
			et_intro.setText(item.role_summary);
			if(item.level_duo==null){
				 tv_zhanqu_lv.setText("");
			}else
				tv_zhanqu_lv.setText(item.level_duo.replace("|", " "));
		   }	
	}
	public void btnClick(View v){
		switch (v.getId()) {
		case R.id.btn_refresh://刷新
		fresh();
			break;
		case R.id.btn_next://下一步
			create();
			break;
		}
	}
	/**下一步-创建角色*/
	private void create(){
		 // Read on each press so the empty check and the forwarded extras use the current text.
		 summary=et_intro.getEditableText().toString();
		
		if(StringUtils.isEmpty(summary)){
			showToast("请输入游戏角色介绍");
		}else{
			Intent i=new Intent(this,GameInfoLOLActivity2.class);
			if(typePage==0)
				i.putExtra("data", roleInfo);
			else{
				// On edit, copies the displayed counts back into item so the next screen receives
				// any refreshed values.
				item.match_num1=(String) tv_count_total1.getText();
				item.victory_num1=(String) tv_count_win1.getText();
				item.match_num2=(String) tv_count_total2.getText();
				item.victory_num2=(String) tv_count_win2.getText();
				item.role_summary=summary;
				i.putExtra("item", item);
			}
			i.putExtra("serverId", serverId);
			i.putExtra("playerName", playerName);
			i.putExtra("serverName", serverName);
			i.putExtra("summary", summary);
			i.putExtra("page", typePage);
			// Request code 1 marks a new role and 2 an edit; onActivityResult branches on these
			// codes.
			startActivityForResult(i,typePage==0?1:2);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results, or results with no data, are ignored and this screen stays open.
		if(resultCode == RESULT_OK&& data != null){
			switch (requestCode) {
			case 1://创建角色区别
				// After finish, break only leaves the switch, so the isDel or item handling below
				// also runs for request code 1.
				setResult(RESULT_OK,getIntent());
				finish();
				break;
			case 2:
				break;
			default:
				// Any other request code returns without setting a result.
				return;
			}
			Intent i=getIntent();
			// A deletion reported by the next screen is passed up as isDel; otherwise that
			// screen's item replaces this one and is passed up.
			boolean isDel=data.getBooleanExtra("isDel", false);
			if(isDel)
				i.putExtra("isDel", isDel);
			else{
				item=(GetGameBean.GameItem) data.getSerializableExtra("item");
				i.putExtra("item", item);
			}
			setResult(RESULT_OK,getIntent());
			finish();
		}
	}
	private void fresh(){
		Map<String, Object> params=new LinkedHashMap<String, Object>();
		// The server id is sent under the key serverName.
		params.put("serverName", serverId);
		params.put("playerName", playerName);
		// lid is the saved item's id on edit and "0" for a new role.
		if(typePage==1)
			params.put("lid", item.id);
		else
			params.put("lid", "0");
		UIHelper.reqGetData(this, GameLolCheckRole.class, params, 5, new IResponseListener() {
			@Override
			public void onReqStart() {
				showProgressDialog();
			}
			@Override
			public void onSuccess(Object response) {
				GameLolCheckRole data=(GameLolCheckRole)response;
				// Only status 1 counts as success; any other value shows the response's info text.
				if(data.status==1){
					roleInfo=data.data;
					isRefresh=true;
					
					//更新item
					String[] heroId=roleInfo.hero_id;
					// Joins hero ids with "|" and drops the trailing separator: ["12","34"] gives
					// "12|34|" and then "12|34"; a null or empty array leaves an empty string.
					String s="";
					if(heroId!=null && heroId.length>0){
						for (String id : heroId) {
							s+=id.toString()+"|";
						}
						s=s.substring(0, s.length()-1);
					}
					// item exists only on page 1, so a new role updates roleInfo alone.
					if(item!=null){
						item.favourite_hero=s;
						item.level_duo=roleInfo.rank;
						item.lv=roleInfo.lv;
					}
					
					// Keeps serverName equal to the displayed text (item.servername on page 1),
					// because the roleInfo branch of initView writes serverName back to the view.
					serverName=tv_serverName.getText().toString();
					initView();
					
				}else{
					showToast(data.info);
				}
				
			}
			
			@Override
			public void onFinish() {
				// Closes the dialog opened in onReqStart.
				removeProgressDialog();
			}
			
			@Override
			public void onFailure(Object volleyError) {
				
			}
		});
	}
}
