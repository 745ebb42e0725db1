/*
 * The fetched role record in data gates creation. It is set only when the request reports status
 * 1, so create() refuses to continue until a fetch has succeeded. The chosen server comes back
 * from GameServerDotaActivity under request code 11 and is shown in tv_servername, and create()
 * then reads it from there. The fetched record, the server name and the incoming DotaItem are all
 * passed to the next screen under request code 1.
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
import com.game.sns.bean.DotaSetView;
import com.game.sns.bean.GameDotaCheckRole;
import com.game.sns.bean.GetGameBean;
import com.game.sns.utils.StringUtils;
import com.game.sns.volley.IResponseListener;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Creates a Dota 2 role. It fetches the existing role, lets the user pick a server, then forwards
 * to GameInfoDotaActivity. An OK result from that screen closes this one with RESULT_OK as well.
 */
public class CreatePlayerDotaActivity extends BaseActivity {

	@ViewInject(id = R.id.et_name)
	private EditText et_name;

	@ViewInject(id = R.id.tv_servername)
	private TextView tv_servername;

	@ViewInject(id = R.id.ll_server, click = "btnClick")
	private LinearLayout ll_server;

	@ViewInject(id = R.id.btn_config, click = "btnClick")
	private Button btn_config;

	// 0=新增，1=更新
	private int typePage;

	private GameDotaCheckRole data;

	/**
	 * Taken from the launching intent and only passed on to GameInfoDotaActivity.
	 */
	private DotaSetView.DotaItem dotaItem;

	private GetGameBean.GameItem item;

	private String serverName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		this.setAbContentView(R.layout.activity_createplayer_lol);
		FinalActivity.initInjectedView(this);
		mTitleBar.setLogo(R.drawable.btn_back);
		// typePage is not read from the intent here, so it keeps its default of 0 and the create
		// title is shown.
		if (typePage == 0) {
			mTitleBar.setTitleText("创建角色-刀塔2");
		} else {
			mTitleBar.setTitleText("更新角色-刀塔2");
		}

		dotaItem = (DotaSetView.DotaItem) getIntent().getSerializableExtra("DotaItem");

		// The name is filled from the fetched profile rather than typed, so touch focus is turned
		// off.
		et_name.setFocusableInTouchMode(false);
		btn_config.setBackgroundResource(R.drawable.bg_dota_list);
		getDotaRole();
	}

	private void getDotaRole() {

		// The progress dialog is shown in onReqStart and removed in onFinish around this request.
		UIHelper.reqGetData(this, GameDotaCheckRole.class, null, null, new IResponseListener() {

			@Override
			public void onSuccess(Object object) {
				data = (GameDotaCheckRole) object;

				if (data != null && data.status == 1) {
					// The role name shown in the field comes from data.data.profile.
					et_name.setText(data.data.profile.name);

				} else if (data != null) {
					showToast(data.info);
					// a failed fetch gives no role to create from
					data = null;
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
			public void onFailure(Object object) {

			}
		});
	}

	public void btnClick(View v) {
		switch (v.getId()) {
		case R.id.ll_server:
			// Request code 11 marks the server picker, whose result onActivityResult shows in
			// tv_servername.
			startActivityForResult(new Intent(CreatePlayerDotaActivity.this, GameServerDotaActivity.class), 11);
			break;
		case R.id.btn_config:
			create();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent arg2) {
		super.onActivityResult(requestCode, resultCode, arg2);
		// Only an OK result that carries data is handled.
		if (resultCode == RESULT_OK && arg2 != null) {
			switch (requestCode) {
			// Request code 1 is the GameInfoDotaActivity screen, and its OK result closes this
			// screen with the caller's intent.
			case 1:
				setResult(RESULT_OK, getIntent());
				finish();
				break;
			case 11:
				serverName = arg2.getStringExtra("serverName");
				tv_servername.setText(serverName);

				break;
			}
		}
	}

	private void create() {

		// data is set only by a successful fetch, so until one arrives the user must retry.
		if (data == null) {

			showToast("请重新获取数据");

		} else {

			// The name is read from the view, so a server shown there counts as chosen, and empty
			// text means none has been picked yet.
			String serverName = tv_servername.getText().toString();

			if (StringUtils.isEmpty(serverName)) {
				showToast("请选择游戏服务器");
			} else {

				Intent intent = new Intent(this, GameInfoDotaActivity.class);
				intent.putExtra("serverName", serverName);
				intent.putExtra("DotaItem", dotaItem);
				// data.data is passed on as the role record that the next screen works from.
				intent.putExtra("DotaCheckRoleItem", data.data);
				startActivityForResult(intent, 1);
			}
		}
	}
}
