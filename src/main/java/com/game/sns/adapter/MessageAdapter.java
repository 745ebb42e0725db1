/*
 * Backs a chat conversation list. Each MessageItem becomes a left-hand row when isComMeg marks it
 * as received, and a right-hand row when the user sent it. Rows show the time, an avatar, and one
 * of three contents: text, a voice-clip icon or a picture. Sent rows also show a sending spinner
 * or a failure mark, taken from sentType. Callers change the list through add, addAll,
 * addAllFirst, the two update methods and clear, and each of these refreshes the view. Taps on the
 * avatar, bubble and picture go out by position to listeners the caller sets; with no listener
 * set, a tap does nothing.
 */
package com.game.sns.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.sns.GameApplication;
import com.game.sns.R;
import com.game.sns.bean.MessageItem;
import com.game.sns.utils.ImageLoaderUtil;
import com.game.sns.utils.TextUtils;
import com.game.sns.view.ScaleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {

	/** 发信人的头像 */
	private String sendIconPath;
	/** 我的头像 */
	private String myIconPath;

	private LayoutInflater mInflater;
	/**
	 * Positions in this list are the indices that the update methods and the click listeners use.
	 */
	private List<MessageItem> list = new ArrayList<MessageItem>();
	private WeiboListAdapter.OnAvatarClickListener mOnAvatarClickListener;
	private OnRLClickListener mOnRLClickListener;
	private OnImageClickListener mOnImageClickListener;

	public MessageAdapter(String myIconPath, String sendIconPath, ImageLoader imageLoader) {
		// The inflater belongs to whatever activity GameApplication reports when the adapter is
		// built.
		mInflater = GameApplication.getActivity().getLayoutInflater();
		this.myIconPath = myIconPath;
		this.sendIconPath = sendIconPath;
	}

	public void add(MessageItem item) {
		list.add(item);
		notifyDataSetChanged();
	}
	public void addAll(List<MessageItem> beans) {
		list.addAll(beans);
		notifyDataSetChanged();
	}
	/**
	 * Prepends items, which shifts every existing message by beans.size(). An index kept for
	 * updateUnsent or updateAudioPath before this call points at a different message afterwards.
	 */
	public void addAllFirst(List<MessageItem> beans) {
		list.addAll(0, beans);
		notifyDataSetChanged();
	}


	/**
	 * getView reads sentType as -1 failed, 0 sending and 1 sent. An index outside the list throws
	 * IndexOutOfBoundsException.
	 */
	public void updateUnsent(int index, int sentType) {
		list.get(index).sentType = sentType;
		notifyDataSetChanged();
	}

	public void updateAudioPath(int index, String audioPath) {
		list.get(index).audioPath = audioPath;
		notifyDataSetChanged();
	}

	public void clear() {
		list.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}
	@Override
	public MessageItem getItem(int position) {
		return list.get(position);
	}
	/**
	 * Returns true when the message at this position was received rather than sent.
	 */
	public boolean getIsComing(int position) {
		return list.get(position).isComMeg;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		public ImageView icon;
		public TextView time;
		public TextView msg;
		public RelativeLayout rl;
		public ImageView iv_fail;
		public ProgressBar progressBar;
		public TextView second;
		public ImageView ivContent;
		public ScaleImageView image;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		MessageItem entity = list.get(position);
		ViewHolder viewHolder;

		boolean isComMsg = entity.isComMeg;

		if (convertView == null || convertView.getTag(2130837771 + position) == null) {
			viewHolder = new ViewHolder();
			// The layout depends on the message direction: received messages use the left layout,
			// sent ones the right.
			if (isComMsg) { // from 左
				convertView = mInflater.inflate(R.layout.chat_item_left, null);
			} else {// to
				convertView = mInflater.inflate(R.layout.chat_item_right, null);
			}
			viewHolder.iv_fail = (ImageView) convertView.findViewById(R.id.iv_fail);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
			viewHolder.image = (ScaleImageView) convertView.findViewById(R.id.iv_pic);
			viewHolder.rl = (RelativeLayout) convertView.findViewById(R.id.rl);
			viewHolder.time = (TextView) convertView.findViewById(R.id.datetime);
			viewHolder.msg = (TextView) convertView.findViewById(R.id.textView2);
			viewHolder.second = (TextView) convertView.findViewById(R.id.tv_sec);
			viewHolder.ivContent = (ImageView) convertView.findViewById(R.id.iv_content);
			viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
			convertView.setTag(Integer.valueOf(2130837771 + position));
		} else {
			viewHolder = (ViewHolder) convertView.getTag(2130837771 + position);
		}

		// 聊天时间
		viewHolder.time.setText(entity.time);
		viewHolder.time.setVisibility(View.VISIBLE);

		// 头像
		if (isComMsg) {
			// An incoming avatar value that contains "http" is used as a full URL. Otherwise the
			// server base is put in front, so "/a.png" becomes serverUrl + "/a.png".
			if (sendIconPath.contains("http")) {
				ImageLoaderUtil.displayImageRound(sendIconPath, viewHolder.icon);
			} else {
				ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + sendIconPath, viewHolder.icon);
			}
		} else {
			ImageLoaderUtil.displayImageRound(myIconPath, viewHolder.icon);
		}

		// 头像点击事件
		viewHolder.icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnAvatarClickListener != null) {
					mOnAvatarClickListener.onAvatarClick(position);
				}
			}
		});

		// Only sent rows show status, and a sentType outside -1 to 1 leaves both status views as
		// they were.
		if (!isComMsg) {
			switch (entity.sentType) {
				case -1:
					viewHolder.iv_fail.setVisibility(View.VISIBLE);
					viewHolder.progressBar.setVisibility(View.GONE);
					break;
				case 0:
					viewHolder.progressBar.setVisibility(View.VISIBLE);
					viewHolder.iv_fail.setVisibility(View.GONE);
					break;
				case 1:
					viewHolder.progressBar.setVisibility(View.GONE);
					viewHolder.iv_fail.setVisibility(View.GONE);
					break;
			}
		}

		switch (entity.entityType) {
			case ET_TEXT:
				viewHolder.rl.setVisibility(View.VISIBLE);
				viewHolder.image.setVisibility(View.GONE);
				// Each inline emoticon tag becomes a bracketed name, so "<img
				// src='addons/x/miniblog/smile.gif'/>" becomes "[smile]". The result is stored
				// back into the entity, and a second render changes nothing because the patterns
				// no longer match.
				entity.txt = entity.txt.replaceAll("<img src='addons(.+?)miniblog/", "[").replace(".gif'/>", "]");
				viewHolder.msg.setText(TextUtils.addWeiboLinks(entity.txt));
				// Clears the voice icon and seconds, which a reused row may still show from a
				// voice message.
				viewHolder.ivContent.setImageBitmap(null);
				viewHolder.second.setText(null);
				break;
			case ET_AUDIO:
				viewHolder.rl.setVisibility(View.VISIBLE);
				viewHolder.image.setVisibility(View.GONE);
				if (isComMsg) {
					viewHolder.ivContent.setImageResource(R.drawable.chatfrom_voice_playing_f3);
				} else {
					viewHolder.ivContent.setImageResource(R.drawable.chatfrom_voice_playing_f3);
				}
				// Voice rows show no text, only the icon.
				viewHolder.msg.setText(null);
				break;
			case ET_IMAGE:
				// A picture message hides the bubble and shows the scalable image, which reports
				// its position when tapped.
				viewHolder.rl.setVisibility(View.GONE);
				viewHolder.image.setVisibility(View.VISIBLE);
				viewHolder.image.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mOnImageClickListener != null) {
							mOnImageClickListener.onImageClick(position);
						}
					}
				});
				ImageLoaderUtil.displayImage(entity.imageUrl, viewHolder.image);
				break;
		}
		// Removes any background from the content icon.
		viewHolder.ivContent.setBackgroundResource(0);
		AnimationDrawable ad = (AnimationDrawable) viewHolder.ivContent.getBackground();
		if (ad != null) {
			ad.stop();
		}
		// The text view carries its MessageItem as a tag, so code that holds only the view can
		// reach the message.
		viewHolder.msg.setTag(entity);
		// A bubble tap passes only the position; the listener looks up the message through
		// getItem.
		viewHolder.rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnRLClickListener != null) {
					mOnRLClickListener.onRLClick(position);
				}
			}
		});
		return convertView;
	}

	/**
	 * The avatar listener type is shared with WeiboListAdapter, so one handler can serve both
	 * lists.
	 */
	public void setOnAvatarClickListener(WeiboListAdapter.OnAvatarClickListener listener) {
		mOnAvatarClickListener = listener;
	}

	public void setOnRLClickListener(OnRLClickListener listener) {
		mOnRLClickListener = listener;
	}

	public void setOnImageClickListener(OnImageClickListener listener) {
		mOnImageClickListener = listener;
	}

	public interface OnRLClickListener {

		public void onRLClick(int position);
	}

	public interface OnImageClickListener {

		public void onImageClick(int position);
	}
}
