/*
 * Holds a page of feed entries. data carries the weibolist plus favorite and count strings, and
 * iscomplete and receive sit beside it. obj has no @Expose and decides which list endpoint
 * getInterface returns.
 */
package com.game.sns.bean;

import com.game.sns.volley.GsonObj;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.LinkedList;

public class WeiboBean implements GsonObj, Serializable{

	private static final long serialVersionUID = 2211675288183861458L;
	
	public int obj;// 0 全局.  1 我的收藏. 2 话题广场. 3 @我的
	@Expose
	public WeiboBeanData data;
	@Expose
	public String iscomplete;
	@Expose
	public String receive;
	
	public class WeiboBeanData implements Serializable{
		private static final long serialVersionUID = 9034512846632735351L;
		@Expose
		public LinkedList<WeiboListItem> weibolist;
		@Expose
		public String favorite;
		@Expose
		public String count;
	}
	
	@Override
	public String getInterface() {
		// Checks obj against 1 to 5 in order, so obj 4 gives index_pub and obj 5 gives the _pub
		// refresh variant. Any other value, including 0, negative numbers and numbers above 5,
		// falls through to resetScrollDownRefresh.
		if(obj == 1){
			return "index.php?app=mobile&mod=Index&act=favorite&";
		}else if(obj == 2){
			
			return "index.php?app=mobile&mod=Index&act=weibo&";
		}else if(obj == 3){
			
			return "index.php?app=mobile&mod=Index&act=atMe&";
		}else if(obj == 4){
			return "index.php?app=mobile&mod=Index&act=index_pub&";
		}else if(obj == 5){
			
			return "index.php?app=mobile&mod=Index&act=resetScrollDownRefresh_pub&";
		}else{
			return "index.php?app=mobile&mod=Index&act=resetScrollDownRefresh&";
		}
	}

	@Override
	public Type getTypeToken() {
		return new TypeToken<WeiboBean>() {}.getType();
	}
}
