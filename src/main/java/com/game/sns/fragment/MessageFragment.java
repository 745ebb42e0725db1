package com.game.sns.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.game.sns.BaseFragment;
import com.game.sns.GameApplication;
import com.game.sns.PushMessageReceiver;
import com.game.sns.R;
import com.game.sns.RequestHelper;
import com.game.sns.UIHelper;
import com.game.sns.activity.ChatActivity;
import com.game.sns.activity.ContactListActivity;
import com.game.sns.activity.MainActivity;
import com.game.sns.activity.PrivateMsgActivity;
import com.game.sns.activity.ReplyMineActivity;
import com.game.sns.activity.WeiboListMeActivity;
import com.game.sns.bean.MessageChatBean;
import com.game.sns.bean.MessageItem;
import com.game.sns.bean.MessageNewChatBean;
import com.game.sns.bean.MessagePushBean;
import com.game.sns.bean.UserBean;
import com.game.sns.dao.MessageDao;
import com.game.sns.utils.ImageLoaderUtil;
import com.game.sns.utils.StringUtils;
import com.game.sns.utils.TextUtils;
import com.game.sns.view.SuperListView;
import com.game.sns.volley.IResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 消息 (底部第1个标签): 私信 / @我 / 评论 入口和未读数, 下面是聊天会话列表
 */
public class MessageFragment extends BaseFragment implements PushMessageReceiver.EventHandler {

	public static final int NEW_MESSAGE = 1;

	@ViewInject(id = R.id.layout_sixin)
	private LinearLayout layout_sixin;
	@ViewInject(id = R.id.layout_atme)
	private LinearLayout layout_atme;
	@ViewInject(id = R.id.layout_pinglun)
	private LinearLayout layout_pinglun;
	@ViewInject(id = R.id.tv_sixin_num)
	private TextView tv_sixin_num;
	@ViewInject(id = R.id.tv_atme_num)
	private TextView tv_atme_num;
	@ViewInject(id = R.id.tv_pinglun_num)
	private TextView tv_pinglun_num;
	@ViewInject(id = R.id.listview)
	private SuperListView listview;

	private FinalDb db;
	private MsgAdapter adapter;
	/** 会话对方id, 最近有消息的在前 (服务器列表的顺序, 之后收发的消息排到最前) */
	private List<String> recentIds = new ArrayList<String>();
	/** 对方id -> 最新一条消息 (服务器列表或刚发出的), 没有时用缓存中的最后一条 */
	private Map<String, MessageItem> lastMsgMap = new HashMap<String, MessageItem>();

	@Override
	public void addChildView(ViewGroup contentLayout) {
		if (mView == null) {
			mView = mInflater.inflate(R.layout.fragment_message, null);
			contentLayout.addView(mView, layoutParamsFF);
			FinalActivity.initInjectedView(this, mView);
			initView();
		} else {
			if (mView.getParent() != null) {
				((ViewGroup) mView.getParent()).removeView(mView);
			}
			contentLayout.addView(mView, layoutParamsFF);
		}
	}

	private void initView() {
		mTitleBar.setTitleText("消息");
		mTitleBar.addRightButtonView(R.drawable.selector_top_btn, "联系人").setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(act, ContactListActivity.class);
				// page + 1 is ContactSearchAdapter's type: 0 opens a chat with the tapped friend
				intent.putExtra("page", -1);
				startActivity(intent);
			}
		});
		db = FinalDb.create(act);
		// ChatActivity hands pushes from other partners to this fragment while it is open.
		ChatActivity.msgFragment = this;
		act.registerReceiver(mBroadcastReceiver, new IntentFilter("MessageUpdateAction"));

		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = null;
				UserBean.CountInfo countInfo = getMyApplication().getUserBean().data.profile.count_info;
				// Opening an entry counts its items as read.
				switch (v.getId()) {
				case R.id.layout_sixin:
					intent = new Intent(act, PrivateMsgActivity.class);
					if (countInfo != null)
						countInfo.unread_msg = 0;
					break;
				case R.id.layout_atme:
					intent = new Intent(act, WeiboListMeActivity.class);
					if (countInfo != null)
						countInfo.unread_atme = 0;
					break;
				case R.id.layout_pinglun:
					intent = new Intent(act, ReplyMineActivity.class);
					if (countInfo != null)
						countInfo.unread_comment = 0;
					break;
				}
				updateCount();
				startActivity(intent);
			}
		};
		layout_sixin.setOnClickListener(listener);
		layout_atme.setOnClickListener(listener);
		layout_pinglun.setOnClickListener(listener);

		listview.setOnRefreshListener(new SuperListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				loadLocal();
				getData();
			}
		});
		adapter = new MsgAdapter();
		listview.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		PushMessageReceiver.ehList.add(this);
		// Reloads on every return, so pins, read counts and messages changed in ChatActivity show.
		listview.refresh();
	}

	@Override
	public void onPause() {
		super.onPause();
		PushMessageReceiver.ehList.remove(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (ChatActivity.msgFragment == this) {
			ChatActivity.msgFragment = null;
		}
		act.unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * 本地缓存的会话: 置顶的在前 (position 大的在前), 其次是最新的
	 */
	private void loadLocal() {
		List<MessageDao> list = new ArrayList<MessageDao>(getDaoMap().values());
		Collections.sort(list, new Comparator<MessageDao>() {

			@Override
			public int compare(MessageDao lhs, MessageDao rhs) {
				if (lhs.getPosition() != rhs.getPosition()) {
					return rhs.getPosition() - lhs.getPosition();
				}
				int l = getRecentIndex(lhs.getToId());
				int r = getRecentIndex(rhs.getToId());
				if (l != r) {
					return l - r;
				}
				// ChatActivity saves a conversation again after each load or send, so a higher id is newer.
				return rhs.get_id() - lhs.get_id();
			}
		});
		adapter.setList(list);
		updateCount();
	}

	private int getRecentIndex(String toId) {
		int index = recentIds.indexOf(toId);
		return index < 0 ? Integer.MAX_VALUE : index;
	}

	/**
	 * 当前用户的缓存会话, 以对方id为键
	 */
	private Map<String, MessageDao> getDaoMap() {
		Map<String, MessageDao> map = new HashMap<String, MessageDao>();
		// Filtered here rather than in SQL, so no value is written into a query.
		for (MessageDao dao : db.findAll(MessageDao.class)) {
			if (dao.getMyId() == uid) {
				map.put(dao.getToId(), dao);
			}
		}
		return map;
	}

	/**
	 * 新会话的缓存行, json 为 ChatActivity 读取的 MessageBean
	 */
	private MessageDao newDao(String toId, String name, String icon, MessageItem item) {
		MessageChatBean chatBean = new MessageChatBean();
		if (item != null) {
			chatBean.data.message.add(item);
		}
		MessageDao dao = new MessageDao();
		dao.setMyId(uid);
		dao.setToId(toId);
		dao.setToName(name);
		dao.setToIcon(icon);
		dao.setJson(GameApplication.getInstance().getGson().toJson(chatBean.data));
		return dao;
	}

	/**
	 * 每个聊天对象的最新消息, 以及未读数 (私信 @我 评论)
	 */
	private void getData() {
		UIHelper.reqGetData(act, MessageNewChatBean.class, null, null, new IResponseListener() {

			@Override
			public void onSuccess(Object obj) {
				MessageNewChatBean bean = (MessageNewChatBean) obj;
				if (bean.status == 1 && bean.data != null) {
					Map<String, MessageDao> map = getDaoMap();
					List<String> ids = new ArrayList<String>();
					for (MessageNewChatBean.MessageNewBean item : bean.data) {
						ids.add(item.pals_id);
						lastMsgMap.put(item.pals_id, item.message);
						MessageDao dao = map.get(item.pals_id);
						if (dao == null) {
							db.save(newDao(item.pals_id, item.name, item.face, item.message));
						} else if (StringUtils.isEmpty(dao.getToName())) {
							// A row made by a push before the partner's name was known.
							dao.setToName(item.name);
							dao.setToIcon(item.face);
							db.update(dao);
						}
					}
					// The server lists the newest conversation first.
					recentIds = ids;
					loadLocal();
				}
			}

			@Override
			public void onReqStart() {
			}

			@Override
			public void onFinish() {
				listview.finishRefresh();
			}

			@Override
			public void onFailure(Object obj) {
			}
		});
		RequestHelper.requestUserinfo(act, new IResponseListener() {

			@Override
			public void onSuccess(Object obj) {
				UserBean userBean = (UserBean) obj;
				getMyApplication().setUserBean(userBean);
				getMyApplication().uid = userBean.data.profile.uid;
				updateCount();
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

	/**
	 * 显示 私信 @我 评论 的未读数, 聊天未读数记在 count_info.msg, 并更新底部标签的数字
	 */
	private void updateCount() {
		int msg = 0;
		for (MessageDao dao : adapter.listData) {
			msg += dao.getMissMsgNum();
		}
		UserBean.CountInfo countInfo = getMyApplication().getUserBean().data.profile.count_info;
		if (countInfo != null) {
			countInfo.msg = msg;
			setNum(tv_sixin_num, countInfo.unread_msg);
			setNum(tv_atme_num, countInfo.unread_atme);
			setNum(tv_pinglun_num, countInfo.unread_comment);
		}
		MainActivity.getInstance().updateBottomValue();
	}

	private void setNum(TextView tv, long num) {
		if (num > 0) {
			tv.setVisibility(View.VISIBLE);
			tv.setText(num + "");
		} else {
			tv.setVisibility(View.GONE);
		}
	}

	/**
	 * 打开聊天, 该会话的未读数清零
	 */
	private void openChat(MessageDao dao) {
		if (dao.getMissMsgNum() > 0) {
			dao.setMissMsgNum(0);
			db.update(dao);
			updateCount();
			adapter.notifyDataSetChanged();
		}
		Intent intent = new Intent(act, ChatActivity.class);
		intent.putExtra("uid", dao.getToId());
		intent.putExtra("name", dao.getToName());
		intent.putExtra("image", dao.getToIcon());
		startActivity(intent);
	}

	/**
	 * 收到推送: 发送者的会话未读数加一, 再取最新消息
	 */
	private void onNewMessage(MessagePushBean.MessagePushItem item) {
		String fromId = item.data.fromid + "";
		MessageDao dao = getDaoMap().get(fromId);
		if (dao == null) {
			// Name and avatar come with the next server list.
			dao = newDao(fromId, null, null, null);
			dao.setMissMsgNum(1);
			db.save(dao);
		} else {
			dao.setMissMsgNum(dao.getMissMsgNum() + 1);
			db.update(dao);
		}
		recentIds.remove(fromId);
		recentIds.add(0, fromId);
		loadLocal();
		getData();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == NEW_MESSAGE) {
				onNewMessage((MessagePushBean.MessagePushItem) msg.obj);
			}
		}
	};

	@Override
	public void onMessage(MessagePushBean.MessagePushItem message) {
		// Pushes may arrive off the main thread, so they are handled through the handler.
		Message msg = handler.obtainMessage(NEW_MESSAGE);
		msg.obj = message;
		handler.sendMessage(msg);
	}

	/**
	 * ChatActivity 发出消息后的广播: 该会话显示刚发的消息并排到最前
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String toUid = intent.getStringExtra("toUid");
			MessageItem item = new MessageItem();
			item.id = uid + "";
			item.txt = intent.getStringExtra("msg");
			item.time = intent.getStringExtra("time");
			lastMsgMap.put(toUid, item);
			recentIds.remove(toUid);
			recentIds.add(0, toUid);
			// ChatActivity saves the row right after sending this, so a first conversation is also in the cache now.
			MessageDao dao = getDaoMap().get(toUid);
			if (dao != null && StringUtils.isEmpty(dao.getToName())) {
				dao.setToName(intent.getStringExtra("name"));
				dao.setToIcon(intent.getStringExtra("image"));
				db.update(dao);
			}
			loadLocal();
		}
	};

	/**
	 * 会话的最新消息: 服务器或刚发出的, 否则为缓存中的最后一条
	 */
	private MessageItem getLastMessage(MessageDao dao) {
		MessageItem item = lastMsgMap.get(dao.getToId());
		if (item != null || dao.getJson() == null) {
			return item;
		}
		MessageChatBean.MessageBean data = GameApplication.getInstance().getGson().fromJson(dao.getJson(), MessageChatBean.MessageBean.class);
		if (data == null || data.message == null || data.message.size() == 0) {
			return null;
		}
		return data.message.get(data.message.size() - 1);
	}

	/**
	 * 图片和语音显示为 [图片] [语音], 文字中的表情转成 [名称] 后显示
	 */
	private CharSequence getMessageText(String txt) {
		if (txt == null) {
			return "";
		}
		txt = txt.trim();
		if (txt.startsWith("<img src=\"")) {
			return "[图片]";
		}
		if (txt.startsWith("<voice href=\"")) {
			return "[语音]";
		}
		return TextUtils.addWeiboLinks(txt.replaceAll("<img src='addons(.+?)miniblog/", "[").replace(".gif'/>", "]"));
	}

	private static class ViewHolder {
		ImageView img_icon;
		TextView tv_name;
		TextView tv_value;
		TextView tv_time;
		TextView tv_count;
	}

	private class MsgAdapter extends BaseAdapter {
		private List<MessageDao> listData = new ArrayList<MessageDao>();

		public void setList(List<MessageDao> list) {
			listData = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_message, null, false);
				holder.img_icon = (ImageView) convertView.findViewById(R.id.img_icon);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_value = (TextView) convertView.findViewById(R.id.tv_value);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final MessageDao dao = listData.get(position);
			// Without a name yet (row made by a push) the partner's id is shown.
			holder.tv_name.setText(StringUtils.isEmpty(dao.getToName()) ? dao.getToId() : dao.getToName());
			String icon = dao.getToIcon();
			// A relative icon path is joined to the server address, as in the chat screen.
			if (icon != null && !icon.contains("http")) {
				icon = GameApplication.serverUrl + icon;
			}
			ImageLoaderUtil.displayImageRound(icon, holder.img_icon);
			MessageItem item = getLastMessage(dao);
			if (item != null) {
				holder.tv_value.setText(getMessageText(item.txt));
				holder.tv_time.setText(item.time);
			} else {
				holder.tv_value.setText("");
				holder.tv_time.setText("");
			}
			setNum(holder.tv_count, dao.getMissMsgNum());
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openChat(dao);
				}
			});
			return convertView;
		}
	}
}
