package com.game.sns.bean;

import android.text.SpannableString;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * A reposted post, or the user shown with a comment or a source post.
 */
public class TranspondDataItem implements Serializable {

	private static final long serialVersionUID = 6474436950212350713L;

	@Expose
	public String feed_id;
	@Expose
	public String uid;
	@Expose
	public String uname;
	@Expose
	public String avatar_middle;
	@Expose
	public String ctime;
	@Expose
	public String feed_content;
	@Expose
	public String has_attach;
	@Expose
	public LinkedList<AttachItem> attach;
	@Expose
	public String comment_count;
	@Expose
	public String repost_count;

	/**
	 * transient like WeiboListItem's: rebuilt from feed_content after Gson or Java serialization.
	 */
	public transient SpannableString textSpannable;
}
