/*
 * Shows a role profile for a new role (page 0, from roleInfo and names in the intent) or a saved
 * one (page 1, from a GameItem), and lets the user refresh it from the server before moving on.
 * onCreate reads the intent and calls initView, which fills the text views, the faction icon and a
 * class icon picked by a numeric class id. fresh sends the server and role names; when the reply
 * has check_role true it replaces roleInfo, copies the new stats into item and redraws. create
 * needs a non-empty summary and opens GameInfoWowActivity2, and onActivityResult hands that
 * screen's outcome back to this screen's caller.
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
import com.game.sns.bean.GameWowCheckRole;
import com.game.sns.bean.GetGameBean;
import com.game.sns.utils.ImageLoaderUtil;
import com.game.sns.utils.StringUtils;
import com.game.sns.volley.IResponseListener;

import java.util.LinkedHashMap;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 我的游戏wow按钮（完善信息,查看信息）点击界面1
 */
public class GameInfoWowActivity extends BaseActivity {
	@ViewInject(id = R.id.btn_refresh, click = "btnClick")private Button btn_refresh;
	@ViewInject(id = R.id.btn_next, click = "btnClick")private Button btn_next;
	@ViewInject(id = R.id.image)private ImageView image;
	@ViewInject(id = R.id.image2)private ImageView image2;
	@ViewInject(id = R.id.tv_serverName)private TextView tv_serverName;
	@ViewInject(id = R.id.tv_playerName)private TextView tv_playerName;
	@ViewInject(id = R.id.tv_lv)private TextView tv_lv;
	@ViewInject(id = R.id.tv_location)private TextView tv_location;
	@ViewInject(id = R.id.tv_sex)private TextView tv_sex;
	@ViewInject(id = R.id.iv_job)private ImageView iv_job;
	@ViewInject(id = R.id.et_intro)private EditText et_intro;
	
	
	/**
	 * Set from the intent on page 0 or by a refresh; together with isRefresh it takes priority
	 * over item in initView.
	 */
	private GameWowCheckRole.WowCheckRoleItem roleInfo;
	private int typePage;//0:新增 1:修改
	private GetGameBean.GameItem item;//ID为1:修改
	/**
	 * Read from the intent and only forwarded to the next screen in create.
	 */
	private boolean checkRole;
	/**
	 * Never reset, so after one successful refresh initView shows roleInfo from then on.
	 */
	boolean isRefresh=false;//是否刷新过
	private String playerName,
			serverName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		setAbContentView(R.layout.activity_game_playerinfo_wow);
		FinalActivity.initInjectedView(this);
		mTitleBar.setLogo(R.drawable.btn_back);
		mTitleBar.setTitleText("角色信息-魔兽世界");
		typePage=getIntent().getIntExtra("page", 0);
		checkRole=getIntent().getBooleanExtra("checkRole", false);
		if(typePage==0){
			roleInfo=(GameWowCheckRole.WowCheckRoleItem) getIntent().getSerializableExtra("data");
			playerName=getIntent().getStringExtra("playerName");
			serverName = getIntent().getStringExtra("serverName");
		}else{
			item=(GetGameBean.GameItem) getIntent().getSerializableExtra("item");
			// Page 1 needs item in the intent; its name and realm become the role and server
			// values that fresh sends.
			playerName=item.name;
			serverName=item.realm;
		}
		initView();
	}
	private void initView(){
		// -1 means no class icon; it stays -1 when neither branch applies.
		int id=-1;
		if((typePage==0 || isRefresh)&& roleInfo!=null){
			ImageLoaderUtil.displayImageRound(roleInfo.thumbnail, image);
			// A force of 1 picks wow_icon_1; any other value, including 0, picks wow_icon_2.
			image2.setImageResource(roleInfo.force==1?R.drawable.wow_icon_1:R.drawable.wow_icon_2);
			tv_serverName.setText(serverName);
			tv_playerName.setText(playerName);
			tv_lv.setText(roleInfo.level);
			tv_sex.setText(roleInfo.gender);
			tv_location.setText(roleInfo.race);
			
			// A null classid becomes "-1" so no icon is drawn; "3" parses to 3 and selects the
			// class3 hunter image below.
			String str=roleInfo.classid==null?"-1":roleInfo.classid;
			id=Integer.valueOf(str);
		}else if(typePage==1 && item!=null){
			ImageLoaderUtil.displayImageRound(item.thumbnail, image);
			image2.setImageResource(item.force==1?R.drawable.wow_icon_1:R.drawable.wow_icon_2);
			tv_serverName.setText(item.realm);
			tv_playerName.setText(item.name);
			tv_lv.setText(item.level);
			tv_sex.setText(item.gender);
			tv_location.setText(item.race);
			// Only the item branch fills the summary, so after a refresh the typed summary is
			// kept.
			et_intro.setText(item.role_summary);
			id=item.classtype;
		}
		//图片
		if(id>=0){
			// Ids outside 1 to 11 match no case and leave iv_job unchanged; each path is the
			// server prefix plus class<id> and a file name, so id 8 gives a path ending in
			// class8/mage.png.
			switch (id) {
			case 1://1 战士
				ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+id+"/warrior.png", iv_job);
				break;
			case 2://2 圣骑士     
				ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+id+"/paladin.png", iv_job);
				break;
			case 3://3 猎人  
				ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+id+"/hunter.png", iv_job);
				break;
			case 4://4 盗贼  
				ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+id+"/rogue.png", iv_job);
				break;
			case 5://5 牧师  
				ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+id+"/priest.png", iv_job);
				break;
			case 6://6 死亡骑士 
				ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+id+"/deathknight.png", iv_job);
				break;
			case 7://7 萨满祭司 
				ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+id+"/shaman.png", iv_job);
				break;
			case 8://8 法师	
				ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+id+"/mage.png", iv_job);
				break;
			case 9://9 术士	
				ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+id+"/warlock.png", iv_job);
				break;
			case 10://10 武僧 
				ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+id+"/monk.png", iv_job);
				break;
			case 11://11 德鲁伊 
				ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+id+"/druid.png", iv_job);
				break;

			default:
				break;
			}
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
		// The untrimmed text is checked and forwarded as summary, while item.role_summary below is
		// stored trimmed.
		String summary=et_intro.getEditableText().toString();
		if(StringUtils.isEmpty(summary)){
			showToast("请输入游戏角色介绍");
		}else{
			Intent i=new Intent(this,GameInfoWowActivity2.class);
			if(typePage==0)
				i.putExtra("data", roleInfo);
			else{
				item.role_summary = et_intro.getEditableText().toString().trim();
				i.putExtra("item", item);
			}
			// Names come from the views, which hold serverName and playerName on page 0 and
			// item.realm and item.name on page 1.
			i.putExtra("playerName", tv_playerName.getText().toString().trim());
			i.putExtra("serverName", tv_serverName.getText().toString().trim());
			i.putExtra("summary", summary);
			i.putExtra("page", typePage);
			i.putExtra("checkRole", checkRole);
			// Request code 1 marks a new role and 2 an edit.
			startActivityForResult(i,typePage==0?1:2);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or empty results leave this screen open.
		if(resultCode == RESULT_OK&& data != null){
			switch (requestCode) {
			case 1://创建角色区别
				// A finished new role returns this screen's own intent unchanged.
				setResult(RESULT_OK,getIntent());
				finish();
				break;
			case 2:
				Intent i=getIntent();
				// For an edit, either isDel or the updated item from the next screen is added to
				// the original intent before it is returned.
				boolean isDel=data.getBooleanExtra("isDel", false);
				if(isDel)
					i.putExtra("isDel", isDel);
				else{
					item=(GetGameBean.GameItem) data.getSerializableExtra("item");
					i.putExtra("item", item);
				}
				setResult(RESULT_OK,getIntent());
				finish();
				break;
			}
		}
	}
	private void fresh(){
		Map<String, Object> params=new LinkedHashMap<String, Object>();
		// Sends serverName and playerName as server and role, with lid set to the item id on edit
		// or "0" for a new role.
		params.put("server", serverName);
		params.put("role", playerName);
		if(typePage==1)
			params.put("lid", item.id);
		else
			params.put("lid", "0");
		UIHelper.reqGetData(this, GameWowCheckRole.class, params, null, new IResponseListener() {
			@Override
			public void onReqStart() {
				showProgressDialog();
			}
			@Override
			public void onSuccess(Object response) {
				GameWowCheckRole data=(GameWowCheckRole)response;
				// A null data shows the info text; data with a false status shows nothing; a role
				// whose check_role is false gets a toast and the screen is left unchanged.
				if(data.data!=null){
					if(data.status){
						if(data.data.check_role){
							roleInfo=data.data;
							isRefresh=true;
							// Keeps item in step with the refresh so that create forwards the new
							// stats on page 1.
							if(item!=null){
								item.level=roleInfo.level;
								item.averageItemLevelEquipped=roleInfo.averageItemLevelEquipped;
								item.thumbnail=roleInfo.thumbnail;
								item.force=roleInfo.force;
								item.gender=roleInfo.gender;
								item.race=roleInfo.race;
							}
							initView();
						}else{
							showToast("该角色已经被其他人建立");
						}
					}
				}else{
					showToast( data.info);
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
