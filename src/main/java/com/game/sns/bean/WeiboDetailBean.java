/*
 * Holds the detail reply for a single entry: data bundles the entry itself as a WeiboListItem, its
 * comments as a linked list of CommentItem, and a headtitle string. status is a string here,
 * unlike the int status of the other beans.
 */
package com.game.sns.bean;

import com.game.sns.volley.GsonObj;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.LinkedList;

public class WeiboDetailBean implements GsonObj, Serializable{
	private static final long serialVersionUID = 2211675288183861458L;
	@Expose
	public String status;
	@Expose
	public String info;
	@Expose
	public WeiboDetailBeanData data;
	
	
	public class WeiboDetailBeanData implements Serializable{
		private static final long serialVersionUID = 9034512846632735351L;
		@Expose
		public WeiboListItem weibo;
		@Expose
		public LinkedList<CommentItem> comment;
		@Expose
		public String headtitle;
	}

	
	@Override
	public String getInterface() {
		return "index.php?app=mobile&mod=Index&act=detail&";
	}

	@Override
	public Type getTypeToken() {
		return new TypeToken<WeiboDetailBean>() {}.getType();
	}
}
