/*
 * Holds the reply to the privacy request: a status code, an info message, and a data object that
 * splits into mobile notification settings and user privacy flags. Gson parses the JSON into this
 * shape through the type token, and each nested JSON object becomes one of the inner classes.
 */
package com.game.sns.bean;

import com.game.sns.volley.GsonObj;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;

public class SettingInfoBean implements GsonObj, Serializable{

	private static final long serialVersionUID = 2211675288183861458L;
	@Expose
	public int status;
	@Expose
	public String info;
	@Expose
	public SettingInfo data;
	

	public class SettingInfo implements Serializable{

		private static final long serialVersionUID = 1L;
		@Expose
		public MobileConfig mobile_config;
		@Expose
		public UserPrivacy user_privacy;
	}
	public class UserPrivacy implements Serializable{

		private static final long serialVersionUID = 1L;
		@Expose
		public int atme_email;
		@Expose 
		public int comment_email;
		@Expose
		public int comment_weibo;
		@Expose
		public int message;
		@Expose
		public int message_email;
		@Expose
		public int space;
	}
	public class MobileConfig implements Serializable{

		private static final long serialVersionUID = 1L;

		@Expose
		public long ctime;
		@Expose
		public int uid;
		@Expose
		public int comment;
		@Expose
		public int atme;
		@Expose
		public int im_msg;
		@Expose
		public int new_message;
		@Expose
		public int new_follow;
	}

	@Override
	public String getInterface() {
		// Relative path only; the trailing & means any text appended after it starts a new query
		// parameter.
		return "index.php?app=mobile&mod=Index&act=privacy&";
	}

	@Override
	public Type getTypeToken() {
		return new TypeToken<SettingInfoBean>() {}.getType();
	}
}
