/*
 * Shows a list of friends, each with a name and an avatar, and lets a search box narrow the list
 * through the Filter that getFilter returns. Tapping the avatar opens the friend's profile.
 * Tapping the row does one of three things, chosen by type: it opens a chat, hands the picked name
 * back to the calling screen, or opens a private message screen. Each filtering swaps listFriend
 * for its result, so getCount, getItem and getView read whatever list was last published.
 * mOriginalValues keeps the full list taken on the first filtering.
 */
package com.game.sns.adapter;

import com.game.sns.GameApplication;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.sns.BaseActivity;
import com.game.sns.R;
import com.game.sns.activity.ChatActivity;
import com.game.sns.activity.FriendInfoActivity;
import com.game.sns.activity.PrivateMsgSendActivity;
import com.game.sns.bean.FriendBeanNew.FriendBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 新的联系人列表适配器
 * 
 */
public class ContactSearchAdapter extends BaseAdapter implements Filterable {

	/**
	 * The host screen starts the next screens and, for type 1, also sets its own result and
	 * finishes.
	 */
	private BaseActivity context;
	private List<FriendBean> listFriend;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mDefaultOptions;
	private final Object mLock = new Object();
	/**
	 * A full copy of the friend list is taken on the first filtering, and every later search runs
	 * against this copy rather than against listFriend, so one search never narrows the next.
	 * Changes the caller makes to its list after that first search are not seen.
	 */
	private ArrayList<FriendBean> mOriginalValues;
	private MyFilter myFilter;
	/**
	 * Row tap mode: 0 opens a chat, 1 returns the name to the caller, and any other value opens a
	 * private message.
	 */
	private int type = 0;

	public ContactSearchAdapter(BaseActivity context, List<FriendBean> listFriend, ImageLoader mImageLoader, DisplayImageOptions mDefaultOptions,
	/* 0，聊天 1，@ 其他，私信 */int type) {
		this.context = context;
		this.listFriend = listFriend;
		this.mImageLoader = mImageLoader;
		this.mDefaultOptions = mDefaultOptions;
		this.type = type;
	}

	@Override
	public int getCount() {
		return listFriend.size();
	}
	@Override
	public Object getItem(int position) {
		return listFriend.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The id is only the position within the current filtered list, so it does not identify a
		// friend across searches.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final FriendBean bean = listFriend.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.expandablelist_child_item, null);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.child_tv);
			holder.img_icon = (ImageView) convertView.findViewById(R.id.img_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textView.setText(bean.pals_name);

		// The avatar address is the server base followed by the friend's relative icon path.
		mImageLoader.displayImage(GameApplication.serverUrl + bean.pals_ico, holder.img_icon, mDefaultOptions);
		holder.img_icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, FriendInfoActivity.class);
				intent.putExtra("uid", bean.pals_id + "");
				context.startActivity(intent);
			}
		});
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (type == 0) {
					Intent intent = new Intent(context, ChatActivity.class);
					intent.putExtra("uid", bean.pals_id + "");
					intent.putExtra("name", bean.pals_name);
					intent.putExtra("image", bean.pals_ico);
					context.startActivity(intent);
				} else if (type == 1) {
					// The intent that started this screen is reused to carry the chosen name, so a
					// caller that started this screen for a result reads "name" after RESULT_OK.
					Intent intent = context.getIntent();
					intent.putExtra("name", bean.pals_name);
					context.setResult(Activity.RESULT_OK, intent);
					context.finish();
				} else {
					Intent intent = new Intent(context, PrivateMsgSendActivity.class);
					intent.putExtra("bean", bean);
					context.startActivity(intent);
					// The private message screen replaces this list, so pressing back does not
					// return to it.
					context.finish();
				}
			}
		});
		return convertView;
	}

	@Override
	public Filter getFilter() {
		// The filter is created once and then reused, so every search goes through the same
		// instance.
		if (myFilter == null) {
			myFilter = new MyFilter();
		}
		return myFilter;
	}

	static class ViewHolder {
		TextView textView;
		ImageView img_icon;
	}

	class MyFilter extends Filter {

		/**
		 * Android's Filter runs this on a worker thread. Matching is a case-insensitive substring
		 * test, not a prefix test: "an" keeps "Dana" and "ANNE" but drops "Bob". Null or empty
		 * input returns a copy of the whole snapshot.
		 */
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			// Initiate our results object
			FilterResults results = new FilterResults();

			// Keep a copy of the full list the first time we filter
			if (mOriginalValues == null) {
				synchronized (mLock) {
					mOriginalValues = new ArrayList<FriendBean>(listFriend);
				}
			}

			// No prefix is sent to filter by so we're going to send back the
			// original array
			if (prefix == null || prefix.length() == 0) {
				synchronized (mLock) {
					ArrayList<FriendBean> list = new ArrayList<FriendBean>(mOriginalValues);
					results.values = list;
					results.count = list.size();
				}
			} else {
				String prefixString = prefix.toString().toLowerCase();
				final ArrayList<FriendBean> values = mOriginalValues;
				final int count = values.size();
				final ArrayList<FriendBean> newValues = new ArrayList<FriendBean>(count);
				for (int i = 0; i < count; i++) {
					final FriendBean value = values.get(i);
					// First match against the whole, non-splitted value
					if (value.pals_name.toLowerCase().contains(prefixString)) {
						newValues.add(value);
					}
				}

				// Set and return
				results.values = newValues;
				results.count = newValues.size();
			}// end else

			return results;
		}// end performFiltering

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// This runs on the UI thread. With zero matches listFriend becomes an empty list and
			// the adapter is invalidated instead of just changed.
			listFriend = (List<FriendBean>) results.values;
			if (results.count > 0) {
				ContactSearchAdapter.this.notifyDataSetChanged();
			} else {
				ContactSearchAdapter.this.notifyDataSetInvalidated();
			}
		}
	}

}
