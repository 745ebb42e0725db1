/*
 * Describes one feed entry as it appears inside WeiboBean lists and WeiboDetailBean data. It
 * implements no GsonObj, so it is parsed only as part of an enclosing reply. Nearly all values,
 * counts and flags included, arrive as strings; following is the only int field.
 */
package com.game.sns.bean;

import android.text.SpannableString;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.LinkedList;

public class WeiboListItem implements Serializable{
	private static final long serialVersionUID = 2211675288183861458L;
	
	@Expose
	public String feed_id;
	@Expose
	public String is_del;
	@Expose
	public String uname;
	@Expose
	public String avatar_big;
	@Expose
	public String avatar_middle;
	@Expose
	public String avatar_small;
	@Expose
	public TranspondDataItem source_user_info;
	@Expose
	public String ctime;
	@Expose
	public String friendlyDate;
	@Expose
	public String from;
	@Expose
	public String uid;
	@Expose
	public String feedType;
	@Expose
	public String content;
	@Expose
	public String type;
	@Expose
	public String publish_time;
	@Expose
	public String transpond_id;
	@Expose
	public String app;
	@Expose
	public String app_row_id;
	@Expose
	public String app_row_table;
	@Expose
	public String is_audit;
	@Expose
	public String client_ip;
	@Expose
	public String comment_count;
	/**
	 * Typed Object, so Gson builds a map, list, string, number or boolean to match whatever JSON
	 * shape arrives.
	 */
	@Expose
	public Object api_source;
	@Expose
	public String repost_count;
	@Expose
	public String digg_count;
	@Expose
	public TranspondDataItem transpond_data;
	@Expose
	public IsCollItem iscoll;
	@Expose
	public TranspondDataItem comment_user_info;
	@Expose
	public String is_repost;
	@Expose
	public String has_attach;
	@Expose
	public LinkedList<UserGroupItem> user_group;
	@Expose
	public LinkedList<AttachItem> attach;
	@Expose
	public String source_type;
	@Expose
	public String is_digg;
	@Expose
	public String source_body;
	@Expose
	public String feed_content;
	@Expose
	public TranspondDataItem sourceInfo;
	@Expose
	public String weibo_id;
	@Expose
	public String comment_all_count;
	@Expose
	public int following;
	@Expose
	public String favorited;// 是否已经收藏
	
	public transient SpannableString textSpannable;
}
