/*
 * Collects a League of Legends server and role name, checks them with the server, and passes the
 * answer to GameInfoLOLActivity. The page extra sets the mode. In create mode (0) the user picks a
 * server through GameServerActivity, and in update mode the server comes from the passed item.
 * onCreate fixes the mode, btnClick either opens the picker or calls create, and onActivityResult
 * takes the picker choice or the info screen's result. serverId and typePage are shared by these
 * steps, and create sends nothing until serverId is set.
 */
package com.game.sns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.game.sns.BaseActivity;
import com.game.sns.R;
import com.game.sns.UIHelper;
import com.game.sns.bean.GameLolCheckRole;
import com.game.sns.bean.GetGameBean;
import com.game.sns.utils.StringUtils;
import com.game.sns.volley.IResponseListener;

import java.util.LinkedHashMap;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class CreatePlayerLOLActivity extends BaseActivity {

	@ViewInject(id = R.id.tv_servername)
	private TextView tv_servername;
	@ViewInject(id = R.id.et_name)
	private EditText et_name;
	@ViewInject(id = R.id.btn_config, click = "btnClick")
	private Button btn_config;
	@ViewInject(id = R.id.ll_server, click = "btnClick")
	private LinearLayout ll_server;

	private int typePage = 0;// 0-创建; 1修改
	private GetGameBean.GameItem item;
	/**
	 * Server id from the picker (request 11) or, in update mode, from the passed item. create
	 * checks that it is non-empty before sending.
	 */
	private String serverId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		setAbContentView(R.layout.activity_createplayer_lol);
		FinalActivity.initInjectedView(this);
		mTitleBar.setLogo(R.drawable.btn_back);
		typePage = getIntent().getIntExtra("page", 0);
		if (typePage == 0) {
			mTitleBar.setTitleText("创建角色-英雄联盟");
		} else {
			mTitleBar.setTitleText("更新角色-英雄联盟");
			// Update mode needs the "item" extra. The server comes from it and the server row and
			// label are locked, so only the name can change.
			item = (GetGameBean.GameItem) getIntent().getSerializableExtra("item");
			tv_servername.setText(item.servername);
			serverId = item.server;
			tv_servername.setClickable(false);
			tv_servername.setEnabled(false);
			tv_servername.setFocusableInTouchMode(false);
			ll_server.setEnabled(false);
		}
		initView();
	}

	private void initView() {

	}

	/**
	 * Click handler named by the ViewInject annotations on btn_config and ll_server. Request code
	 * 11 marks the server picker's result in onActivityResult.
	 */
	public void btnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_config:
			create();
			break;
		case R.id.ll_server:
			Intent intent = new Intent(this, GameServerActivity.class);
			startActivityForResult(intent, 11);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results without RESULT_OK or without data are ignored. Codes 1 (create) and 2 (update)
		// come from the info screen that create opens. Either way this screen then finishes with
		// RESULT_OK, and code 2 also copies the returned item into this screen's intent for the
		// caller.
		if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
			case 11:
				String serverName = data.getStringExtra("serverName");
				serverId = data.getStringExtra("serverId");
				tv_servername.setText(serverName);
				break;
			case 1:
				setResult(RESULT_OK, getIntent());
				finish();
				break;
			case 2:
				item = (GetGameBean.GameItem) data.getSerializableExtra("item");
				Intent intent = getIntent();
				intent.putExtra("item", item);
				setResult(RESULT_OK, getIntent());
				finish();
				break;

			default:
				break;
			}
		}
	}

	private void create() {
		final Map<String, Object> params = new LinkedHashMap<String, Object>();
		if (StringUtils.isEmpty(serverId)) {
			showToast("请选择服务器");
			return;
		}
		final String playerName = et_name.getEditableText().toString();
		if (StringUtils.isEmpty(playerName)) {
			showToast("请输入角色名");
			return;
		}
		// The server id goes out under the serverName key. lid is the item's id in update mode and
		// "0" when creating.
		params.put("serverName", serverId);
		params.put("playerName", playerName);
		if (typePage == 1) {
			params.put("lid", item.id);
		} else {
			params.put("lid", "0");
		}
		UIHelper.reqGetData(this, GameLolCheckRole.class, params, null, new IResponseListener() {

			@Override
			public void onSuccess(Object t) {
				GameLolCheckRole data = (GameLolCheckRole) t;
				if (data.status == 1) {
					if (data.data != null) {
						// A role already claimed by someone else only adds a warning toast. The
						// info screen still opens and gets checkRole false.
						if (!data.data.check_role) {
							showToast("该角色已经被其他人建立,请到网站去验证");
						}
						Intent intent = new Intent(CreatePlayerLOLActivity.this, GameInfoLOLActivity.class);
						intent.putExtra("data", data.data);
						intent.putExtra("serverId", CreatePlayerLOLActivity.this.serverId);
						intent.putExtra("playerName", playerName);
						intent.putExtra("serverName", CreatePlayerLOLActivity.this.tv_servername.getText().toString());
						intent.putExtra("checkRole", data.data.check_role);
						intent.putExtra("item", item);
						intent.putExtra("page", typePage);
						// The request code follows the mode: create (typePage 0) uses 1 and update
						// uses 2, matching the cases in onActivityResult.
						startActivityForResult(intent, typePage == 0 ? 1 : 2);
					} else {
						showToast(data.info);
					}
				} else {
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
			public void onFailure(Object t) {
			}
		});

	}

}
