/*
 * Chat settings for one conversation partner, whose id arrives as the "toUid" string extra, while
 * the user's own id comes from the application object. The checkbox rewrites that conversation's
 * position in the local MessageDao table. Four text rows open a remark dialog, the partner's
 * profile, a blacklist toggle and an unfollow confirmation. Network actions go through UIHelper
 * with a numeric selector and report their outcome by toast. isBackeList tracks blacklist state
 * locally; it starts false on every launch and flips only after a successful response.
 */
package com.game.sns.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.game.sns.BaseActivity;
import com.game.sns.R;
import com.game.sns.UIHelper;
import com.game.sns.bean.ChatBean;
import com.game.sns.bean.FollowState;
import com.game.sns.dao.MessageDao;
import com.game.sns.utils.StringUtils;
import com.game.sns.volley.IResponseListener;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天设置页面
 */
public class ChatSettingActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	@ViewInject(id = R.id.cb_chat)
	private CheckBox cb_chat;
	@ViewInject(id = R.id.tv_blacklist)
	private TextView tv_blacklist;
	@ViewInject(id = R.id.tv_beizhu)
	private TextView tv_beizhu;
	@ViewInject(id = R.id.tv_info)
	private TextView tv_info;
	@ViewInject(id = R.id.tv_cancle_guanzhu)
	private TextView tv_cancle_guanzhu;
	private int uid;
	private FinalDb db;
	private String toUid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		setAbContentView(R.layout.activity_chat_setting);
		FinalActivity.initInjectedView(this);
		// Local database handle read by onCheckedChanged; it is created before initView registers
		// any listener.
		db = FinalDb.create(this);
		toUid = getIntent().getStringExtra("toUid");
		uid = getMyApplication().uid;
		initView();
	}

	private void initView() {
		mTitleBar.setTitleText("聊天设置");
		mTitleBar.setLogo(R.drawable.selector_back_btn);
		tv_beizhu.setOnClickListener(this);
		tv_info.setOnClickListener(this);
		tv_blacklist.setOnClickListener(this);
		tv_cancle_guanzhu.setOnClickListener(this);
		cb_chat.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
			case R.id.cb_chat:
				try {
					// Rows are matched on both ids; toUid is embedded as a quoted SQL literal, so
					// it goes through escapeSqlString.
					List<MessageDao> listMy = db.findAllByWhere(MessageDao.class, "myId = " + uid + " and toId = '" + escapeSqlString(toUid) + "'");
					if (listMy != null) {
						// Only the first matching row is changed; an empty list makes get(0)
						// throw, which the catch below absorbs without updating anything.
						MessageDao dao = listMy.get(0);
						if (cb_chat.isChecked()) {
							// Sorted by position descending, so element 0 holds this user's
							// current highest position; e.g. a maximum of 4 gives this row 5,
							// above all others.
							List<MessageDao> listMax = db.findAllByWhere(MessageDao.class, "myId = " + uid, "position desc");
							int maxPos = listMax.get(0).getPosition();
							dao.setPosition(maxPos + 1);
						} else {
							// 0 moves the row back to the lowest position.
							dao.setPosition(0);
						}
						// The where clause is the same as in the lookup, so every row for this
						// pair receives dao's values.
						db.update(dao, "myId = " + uid + " and toId = '" + escapeSqlString(toUid) + "'");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
	}

	private static String escapeSqlString(String value) {
		// String.valueOf turns null into the text "null"; doubling each single quote keeps a value
		// such as a'b inside the literal as a''b.
		return String.valueOf(value).replace("'", "''");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_beizhu:
				View view = mInflater.inflate(R.layout.chat_beizhu_dialog, null);
				final EditText et_value = (EditText) view.findViewById(R.id.et_value);
				showDialog("设置", view, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String value = et_value.getEditableText().toString();
						// Empty input is rejected with a toast, and no request is sent.
						if (StringUtils.isEmpty(value)) {
							showToast("请输入备注名称");
						} else {
							setRemarkRequest(value);
						}
					}
				});
				break;
			case R.id.tv_info:
				Intent intent = new Intent(this, FriendInfoActivity.class);
				intent.putExtra("uid", toUid);
				startActivity(intent);
				break;
			case R.id.tv_blacklist:
				// The dialog text and the selector follow isBackeList, which stays false until an
				// add succeeds, so a freshly opened screen always offers adding.
				if (isBackeList) {
					showDialog("提示", "是否移除黑名单", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							addBlacklistRequest(3);//删除黑名单
						}
					});
				} else {
					showDialog("提示", "是否确认加入黑名单", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							addBlacklistRequest(2);//添加黑名单
						}
					});
				}
				break;
			case R.id.tv_cancle_guanzhu:
				showDialog("提示", "是否确认取消关注", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						guanzhuQequest();
					}
				});
				break;
		}

	}

	/**
	 * 添加备注
	 */
	private void setRemarkRequest(String value) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("fid", toUid);
		params.put("remark", value);
		// Selector 1; a false status toasts failure, and onFailure is empty, so transport errors
		// produce no message.
		UIHelper.reqPostData(this, ChatBean.class, params, 1, new IResponseListener() {

			@Override
			public void onSuccess(Object obj) {
				ChatBean bean = (ChatBean) obj;
				if (bean.status) {
					showToast("添加备注成功");
				} else {
					showToast("添加失败");
				}
			}

			@Override
			public void onReqStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(Object obj) {
			}
		});
	}

	boolean isBackeList = false;

	/**
	 * 添加或移除黑名单
	 */
	private void addBlacklistRequest(final int flag) {
		// Hidden again in onFinish, which pairs with this call.
		showProgressDialog();
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("fid", toUid);
		UIHelper.reqGetData(this, ChatBean.class, params, flag, new IResponseListener() {

			@Override
			public void onSuccess(Object obj) {
				ChatBean bean = (ChatBean) obj;
				if (bean.status) {
					// Flag 2 means an add just succeeded; any other flag (3 from onClick) is
					// treated as a removal.
					if (flag == 2) {
						showToast("添加成功");
						tv_blacklist.setText("移除黑名单");
						isBackeList = true;
					} else {
						showToast("删除成功");
						tv_blacklist.setText("加入黑名单");
						isBackeList = false;
					}
				} else {
					showToast("操作失败");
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
			public void onFailure(Object obj) {
			}
		});
	}

	/**
	 * 取消关注
	 */
	private void guanzhuQequest() {
		showProgressDialog();
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("fid", toUid);
		// Raw string response with selector 2; unlike the other requests, this one parses its JSON
		// here.
		UIHelper.reqStringData(this, FollowState.class, params, 2, new IResponseListener() {

			@Override
			public void onSuccess(Object obj) {
				String value = (String) obj;
				try {
					JSONObject allRresult = new JSONObject(value);
					// getInt and getString throw if a key is missing, which lands in the catch and
					// shows no toast.
					int status = allRresult.getInt("status");
					String data = allRresult.getString("data");
					if (status == 1) {
						showToast("操作成功");
					} else {
						// A non-empty data string is shown as the message; otherwise a generic
						// failure text is shown.
						showToast(StringUtils.isEmpty(data) ? "操作失败" : data);
					}
				} catch (JSONException e) {
					e.printStackTrace();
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
			public void onFailure(Object obj) {
			}
		});

	}
}
