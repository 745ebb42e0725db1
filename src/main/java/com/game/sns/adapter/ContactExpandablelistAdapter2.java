/*
 * Feeds grouped contacts to an expandable list. The groups are the strings in groupList, and each
 * is looked up in childMap for its friends. Both collections belong to the caller and are read on
 * every call, so the caller changes them and then notifies. configureHeader serves both ordinary
 * group rows and the list's pinned header by filling the first TextView of the given view with the
 * group key.
 */
package com.game.sns.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.sns.GameApplication;
import com.game.sns.R;
import com.game.sns.bean.FriendBeanNew.FriendBean;
import com.game.sns.utils.ImageLoaderUtil;
import com.game.sns.view.contacts.CustomExpandableListView;

import java.util.ArrayList;
import java.util.Map;

/**
 * 联系人分组列表：分组是首字母，子项是好友。
 * 用调用方的groupList和childMap，调用方改完后notifyDataSetChanged。子项的点击由Activity处理。
 */
public class ContactExpandablelistAdapter2 extends BaseExpandableListAdapter implements
		CustomExpandableListView.HeaderAdapter {

	private LayoutInflater inflater;
	private ArrayList<String> groupList;
	private Map<String, ArrayList<FriendBean>> childMap;

	/**
	 * listView取固定标题时会回调configureHeader，这里不用再保存它
	 */
	public ContactExpandablelistAdapter2(Context context, CustomExpandableListView listView, ArrayList<String> groupList,
			Map<String, ArrayList<FriendBean>> childMap) {
		this.inflater = LayoutInflater.from(context);
		this.groupList = groupList;
		this.childMap = childMap;
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every key in groupList must have a list in childMap; a missing key throws
		// NullPointerException here and in getChild.
		return childMap.get(groupList.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childMap.get(groupList.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, so they change whenever the lists are rebuilt.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.expandablelist_group_item, parent, false);
		}
		// Reusing configureHeader keeps the row and the pinned header showing the same text.
		configureHeader(convertView, groupPosition);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.expandablelist_child_item, parent, false);
			holder = new ViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.child_tv);
			holder.img_icon = (ImageView) convertView.findViewById(R.id.img_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FriendBean bean = (FriendBean) getChild(groupPosition, childPosition);
		holder.textView.setText(bean.pals_name);
		// pals_ico是相对服务器地址的路径
		ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + bean.pals_ico, holder.img_icon);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * 分组标题（和顶部固定的标题）显示字母：布局里的第一个TextView
	 */
	@Override
	public void configureHeader(View header, int groupPosition) {
		letterView(header).setText(groupList.get(groupPosition));
	}

	/**
	 * Returns the view itself if it is a TextView, otherwise its first direct TextView child;
	 * nested TextViews are not searched, and null comes back when there is none.
	 */
	private static TextView letterView(View view) {
		if (view instanceof TextView) {
			return (TextView) view;
		}
		ViewGroup group = (ViewGroup) view;
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i) instanceof TextView) {
				return (TextView) group.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * Keeps the child row's views in the row's tag for recycling.
	 */
	static class ViewHolder {
		TextView textView;
		ImageView img_icon;
	}
}
