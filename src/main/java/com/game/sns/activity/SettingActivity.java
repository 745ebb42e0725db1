/*
 * Shows and edits the user's push-notification and privacy settings. On creation it injects the
 * views, wires the listeners and requests the current settings for
 * PushMessageReceiver.baidu_userid. A successful response fills mobileConfig and userPrivacy, and
 * the boxes are ticked from them. The title-bar save button posts the box states back to the
 * server. onCheckedChanged keeps the two boxes of each privacy pair (all/mine) opposite to each
 * other. The exit button clears the stored credentials and sends the user to the login screen.
 */
package com.game.sns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.game.sns.BaseActivity;
import com.game.sns.PushMessageReceiver;
import com.game.sns.R;
import com.game.sns.UIHelper;
import com.game.sns.bean.BaseBean;
import com.game.sns.bean.SettingInfoBean;
import com.game.sns.utils.PreferenceOperateUtils;
import com.game.sns.volley.IResponseListener;

import java.util.LinkedHashMap;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class SettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
	@ViewInject(id = R.id.cb_push_msg)
	private CheckBox cb_push_msg;
	@ViewInject(id = R.id.cb_push_privatemsg)
	private CheckBox cb_push_privatemsg;
	@ViewInject(id = R.id.cb_push_comment)
	private CheckBox cb_push_comment;
	@ViewInject(id = R.id.cb_push_mention)
	private CheckBox cb_push_mention;
	@ViewInject(id = R.id.cb_push_newfans)
	private CheckBox cb_push_newfans;
	@ViewInject(id = R.id.cb_push_chat)
	private CheckBox cb_push_chat;

	@ViewInject(id = R.id.cb_comment_all)
	private CheckBox cb_comment_all;
	@ViewInject(id = R.id.cb_comment_mine)
	private CheckBox cb_comment_mine;
	@ViewInject(id = R.id.cb_private_all)
	private CheckBox cb_private_all;
	@ViewInject(id = R.id.cb_private_mine)
	private CheckBox cb_private_mine;
	@ViewInject(id = R.id.cb_zone_all)
	private CheckBox cb_zone_all;
	@ViewInject(id = R.id.cb_zone_mine)
	private CheckBox cb_zone_mine;

	@ViewInject(id = R.id.tv_fankui)
	private TextView tv_fankui;

	@ViewInject(id = R.id.btn_exit)
	private Button btn_exit;

	/**
	 * Both stay null until a settings request returns status 1; saveSettingData refuses to post
	 * while mobileConfig is null.
	 */
	private SettingInfoBean.UserPrivacy userPrivacy = null;
	private SettingInfoBean.MobileConfig mobileConfig = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		setAbContentView(R.layout.activity_setting);
		// Fills the @ViewInject fields. It must run before initView, which dereferences them and
		// would otherwise fail on null.
		FinalActivity.initInjectedView(this);
		initView();
		btn_exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 退出登录时，清空用户名和密码
				PreferenceOperateUtils preferenceUtils = new PreferenceOperateUtils(SettingActivity.this, "login");
				preferenceUtils.setString("name", "");
				preferenceUtils.setString("psd", "");
				Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
				intent.putExtra("page", LoginActivity.pageRelogin);
				startActivity(intent);

				// Broadcasts an intent whose action string is MainActivity's simple class name,
				// reaching any receiver registered for that action. This activity then finishes,
				// so Back does not return to the settings screen after logout.
				Intent mIntent = new Intent(MainActivity.class.getSimpleName());
				sendBroadcast(mIntent);
				finish();
			}
		});
	}

	private void initView() {
		mTitleBar.setTitleText(R.string.title_setting);
		mTitleBar.setLogo(R.drawable.selector_back_btn);
		// The right-hand title button is the only caller of saveSettingData, so changes reach the
		// server only when it is pressed.
		mTitleBar.addRightButtonView(R.drawable.selector_top_btn, "保存").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveSettingData();
			}
		});

		cb_push_msg.setOnCheckedChangeListener(this);
		cb_push_privatemsg.setOnCheckedChangeListener(this);
		cb_push_comment.setOnCheckedChangeListener(this);
		cb_push_mention.setOnCheckedChangeListener(this);
		cb_push_newfans.setOnCheckedChangeListener(this);
		cb_push_chat.setOnCheckedChangeListener(this);
		// Only the six privacy boxes have cases in onCheckedChanged; the push boxes fall to the
		// default branch and change no other box.
		cb_comment_all.setOnCheckedChangeListener(this);
		cb_comment_mine.setOnCheckedChangeListener(this);
		cb_private_all.setOnCheckedChangeListener(this);
		cb_private_mine.setOnCheckedChangeListener(this);
		cb_zone_all.setOnCheckedChangeListener(this);
		cb_zone_mine.setOnCheckedChangeListener(this);

		tv_fankui.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, FeedbackActivity.class);
				startActivity(intent);
			}
		});

		// The fetch runs last, after every listener is set, so boxes ticked from the response pass
		// through onCheckedChanged.
		getSettingData();
	}

	private void initConfigView() {
		if (mobileConfig != null) {
			// Push flags map 1 to ticked and any other value to unticked.
			cb_push_comment.setChecked(mobileConfig.comment == 1 ? true : false);
			cb_push_mention.setChecked(mobileConfig.atme == 1 ? true : false);
			cb_push_newfans.setChecked(mobileConfig.new_follow == 1 ? true : false);
			cb_push_chat.setChecked(mobileConfig.im_msg == 1 ? true : false);
			cb_push_privatemsg.setChecked(mobileConfig.new_message == 1 ? true : false);
			// Privacy fields use the opposite sense: 0 ticks the "all" box and anything else ticks
			// "mine". For example, message == 2 ticks cb_private_mine. Both boxes of a pair are
			// set explicitly, so the pair ends consistent even though each setChecked also fires
			// onCheckedChanged.
			cb_comment_all.setChecked(userPrivacy.comment_weibo == 0 ? true : false);
			cb_comment_mine.setChecked(userPrivacy.comment_weibo != 0 ? true : false);
			cb_private_all.setChecked(userPrivacy.message == 0 ? true : false);
			cb_private_mine.setChecked(userPrivacy.message != 0 ? true : false);
			cb_zone_all.setChecked(userPrivacy.space == 0 ? true : false);
			cb_zone_mine.setChecked(userPrivacy.space != 0 ? true : false);
		}
	}

	private void getSettingData() {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("userid", PushMessageReceiver.baidu_userid);
		UIHelper.reqGetData(this, SettingInfoBean.class, params, null, new IResponseListener() {

			@Override
			public void onSuccess(Object response) {
				SettingInfoBean resBean = (SettingInfoBean) response;
				// Only status 1 updates the fields. Other statuses and failures leave the boxes at
				// their layout defaults and mobileConfig null, which blocks saving.
				if (resBean.status == 1) {
					mobileConfig = resBean.data.mobile_config;
					userPrivacy = resBean.data.user_privacy;
					initConfigView();
				}
			}

			@Override
			public void onReqStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(Object response) {
			}
		});
	}

	private void saveSettingData() {
		// Until the settings have arrived the boxes show the layout's defaults, which must not
		// replace them on the server.
		if (mobileConfig == null) {
			showToast("设置尚未加载，请稍后再试");
			return;
		}
		showProgressDialog();
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		// Each privacy value is read from the "all" box alone, sent as "0" when ticked and "1"
		// otherwise, which matches the decoding in initConfigView. The "mine" boxes are never read
		// here.
		params.put("comment_weibo", cb_comment_all.isChecked() ? "0" : "1");
		params.put("message", cb_private_all.isChecked() ? "0" : "1");
		params.put("space", cb_zone_all.isChecked() ? "0" : "1");

		// Push values are sent the other way round, "1" when ticked.
		params.put("comment", cb_push_comment.isChecked() ? "1" : "0");
		params.put("atme", cb_push_mention.isChecked() ? "1" : "0");
		params.put("new_message", cb_push_privatemsg.isChecked() ? "1" : "0");
		params.put("new_follow", cb_push_newfans.isChecked() ? "1" : "0");
		params.put("im_msg", cb_push_chat.isChecked() ? "1" : "0");
		params.put("userid", PushMessageReceiver.baidu_userid);
		// The progress dialog opened above is dismissed only in this listener's onFinish.
		UIHelper.reqPostData(this, BaseBean.class, params, 7, new IResponseListener() {

			@Override
			public void onSuccess(Object response) {
				BaseBean resb = (BaseBean) response;
				// A response with any status other than 1 shows no toast.
				if (resb.status == 1) {
					showToast("保存成功");
				}
			}

			@Override
			public void onReqStart() {
			}

			@Override
			public void onFinish() {
				removeProgressDialog();
			}

			@Override
			public void onFailure(Object response) {
				showToast("保存失败");
			}
		});
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each case forces the partner box to the opposite of the new state. The partner's own
		// callback then tries to set this box to the state it already has, which CompoundButton
		// does not report, so the chain stops after one step. For example, ticking cb_comment_all
		// unticks cb_comment_mine, and mine's callback sets cb_comment_all true again with no
		// change.
		switch (buttonView.getId()) {
			case R.id.cb_comment_all:
				if (isChecked) {
					cb_comment_mine.setChecked(false);
				} else {
					cb_comment_mine.setChecked(true);
				}
				break;
			case R.id.cb_comment_mine:
				if (isChecked) {
					cb_comment_all.setChecked(false);
				} else {
					cb_comment_all.setChecked(true);
				}
				break;
			case R.id.cb_private_all:
				if (isChecked) {
					cb_private_mine.setChecked(false);
				} else {
					cb_private_mine.setChecked(true);
				}
				break;
			case R.id.cb_private_mine:
				if (isChecked) {
					cb_private_all.setChecked(false);
				} else {
					cb_private_all.setChecked(true);
				}
				break;
			case R.id.cb_zone_all:
				if (isChecked) {
					cb_zone_mine.setChecked(false);
				} else {
					cb_zone_mine.setChecked(true);
				}
				break;
			case R.id.cb_zone_mine:
				if (isChecked) {
					cb_zone_all.setChecked(false);
				} else {
					cb_zone_all.setChecked(true);
				}
				break;
			default:
				break;
		}
	}

}
