/*
 * Collects a World of Warcraft realm and role name, checks them with the server, and opens
 * GameInfoWowActivity with the answer. It reuses the League of Legends layout and only restyles
 * the confirm button. Unlike the LOL screen it keeps no server id. The realm name shown in
 * tv_servername is what createRole sends, whether it came from the picker or, in update mode, from
 * the passed item. The info screen's result comes back through onActivityResult, which then
 * finishes this screen.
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
import com.game.sns.bean.GameWowCheckRole;
import com.game.sns.bean.GetGameBean;
import com.game.sns.utils.StringUtils;
import com.game.sns.volley.IResponseListener;

import java.util.LinkedHashMap;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class CreatePlayerWowActivity extends BaseActivity {

	@ViewInject(id = R.id.tv_servername)
	private TextView tv_servername;
	@ViewInject(id = R.id.et_name)
	private EditText et_name;
	@ViewInject(id = R.id.btn_config, click = "btnClick")
	private Button btn_config;
	@ViewInject(id = R.id.ll_server, click = "btnClick")
	private LinearLayout ll_server;

	private int typePage = 0;// 0-创建; 1修改
	/**
	 * Realm name. createRole overwrites it from the label on every call, so the label is the value
	 * that gets sent.
	 */
	private String serverName;
	private GetGameBean.GameItem item;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		setAbContentView(R.layout.activity_createplayer_lol);
		FinalActivity.initInjectedView(this);
		mTitleBar.setLogo(R.drawable.btn_back);
		typePage = getIntent().getIntExtra("page", 0);
		if (typePage == 0) {
			mTitleBar.setTitleText("创建角色-魔兽世界");
		} else {
			mTitleBar.setTitleText("更新角色-魔兽世界");
			// Update mode needs the item extra. Realm and name are prefilled and the name field is
			// locked against touch focus, so the request resends the same realm and role with the
			// item's id.
			item = (GetGameBean.GameItem) getIntent().getSerializableExtra("item");
			tv_servername.setText(item.realm);
			et_name.setText(item.name);
			tv_servername.setClickable(false);
			tv_servername.setEnabled(false);
			tv_servername.setFocusableInTouchMode(false);
			et_name.setFocusableInTouchMode(false);
		}
		initView();
	}

	private void initView() {
		btn_config.setBackgroundResource(R.drawable.bg_wow_list);
	}

	public void btnClick(View v) {
		switch (v.getId()) {
		case R.id.btn_config:
			createRole();
			break;
		case R.id.ll_server:
			Intent intent = new Intent(this, GameServerActivity.class);
			// type 1 is passed to the picker for this game; the LOL screen opens it without that
			// extra.
			intent.putExtra("type", 1);
			startActivityForResult(intent, 11);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
			case 11:
				// The picked name is trimmed before display, and createRole later reads it back
				// from the label.
				serverName = data.getStringExtra("serverName").trim();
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

	private void createRole() {
		serverName = tv_servername.getText().toString();
		final Map<String, Object> params = new LinkedHashMap<String, Object>();
		if (StringUtils.isEmpty(serverName)) {
			showToast("请选择服务器");
			return;
		}
		final String playerName = et_name.getEditableText().toString();
		if (StringUtils.isEmpty(playerName)) {
			showToast("请输入角色名");
			return;
		}
		// These keys differ from the LOL request: server carries the realm name and role carries
		// the player name. lid is the item's id when updating and "0" when creating.
		params.put("server", serverName);
		params.put("role", playerName);
		if (typePage == 1) {
			params.put("lid", item.id);
		} else {
			params.put("lid", "0");
		}
		UIHelper.reqGetData(this, GameWowCheckRole.class, params, null, new IResponseListener() {

			@Override
			public void onSuccess(Object t) {
				GameWowCheckRole data = (GameWowCheckRole) t;
				// Here status is a boolean, and a null data payload is rejected before status is
				// looked at. Both failure branches show the server's info text.
				if (data.data != null) {
					if (data.status) {
						if (!data.data.check_role) {
							showToast("该角色已经被其他人建立,请到网站去验证");
						}
						Intent intent = new Intent(CreatePlayerWowActivity.this, GameInfoWowActivity.class);
						intent.putExtra("data", data.data);
						intent.putExtra("playerName", playerName);
						intent.putExtra("serverName", CreatePlayerWowActivity.this.tv_servername.getText().toString());
						intent.putExtra("checkRole", data.data.check_role);
						intent.putExtra("page", typePage);
						intent.putExtra("item", item);
						// As in the LOL screen, request code 1 marks create and 2 marks update. A
						// claimed role only adds a warning before the info screen opens.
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
