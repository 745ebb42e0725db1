/*
 * Holds one comment as parsed from JSON. It includes the source post it belongs to, the author's
 * user info, untyped group and medal data, and two rendered texts that are built on the device.
 */
package com.game.sns.bean;

import android.text.SpannableString;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class CommentItem implements Serializable{

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 9034512846632735351L;

	@Expose
	public String comment_id;

	@Expose
	public String row_id;

	@Expose
	public String app;

	@Expose
	public String table;

	@Expose
	public String uid;

	@Expose
	public String to_uid;

	@Expose
	public String content;

	@Expose
	public String ctime;

	@Expose
	public String storey;

	@Expose
	public String to_comment_id;

	@Expose
	public String group_icon;

	@Expose
	public String app_uid;

	@Expose
	public WeiboListItem sourceInfo;

	@Expose
	public String app_detail_url;

	@Expose
	public String app_detail_summary;

	@Expose
	public String is_del;

	@Expose
	public String client_type;

	@Expose
	public String is_audit;

	@Expose
	public UserBean.UserInfo user_info;

	/**
	 * These fields are declared as Object, so Gson fills them with whatever JSON shape arrives,
	 * such as a map, a list or a string. Callers must check the runtime type before casting.
	 */
	@Expose
	public Object user_group;

	@Expose
	public Object api_user_group;

	@Expose
	public Object medals;

	@Expose
	public String data;

	@Expose
	public String space_link_no;

	/**
	 * Both spannables are transient. Java serialization skips them, and so does Gson by default,
	 * so they are null after either kind of read until they are rebuilt.
	 */
	public transient SpannableString textSpannable;//代表经过富文本转义过后的内容
	public transient SpannableString retweetTextSpannable;//如果为转发，转发部分
}
