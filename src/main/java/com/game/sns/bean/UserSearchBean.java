/*
 * Holds a user search reply: status, info, and data, whose own data list holds one SearchUserInfo
 * per matching user with profile, avatar, interest and follow-state fields. The obj field has no
 * @Expose and picks the endpoint, because getInterface switches between plain and advanced search
 * on it. Gson fills the rest through the type token.
 */
package com.game.sns.bean;

import com.game.sns.volley.GsonObj;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class UserSearchBean implements GsonObj, Serializable{
	private static final long serialVersionUID = 2211675288183861458L;
	@Expose
	public int status;
	@Expose
	public String info;
	public int obj;
	@Expose
	public SearchData data;
	
	public class SearchData implements Serializable{
		private static final long serialVersionUID = 9034512846632735351L;
		/**
		 * The reply JSON nests this list as data.data. It is null if the reply lacks the list, and
		 * empty only if the server sends an empty array.
		 */
		@Expose
		public List<SearchUserInfo> data;
	}

	public class SearchUserInfo implements Serializable{
		private static final long serialVersionUID = 9034512846632735351L;
		@Expose
		public int uid;
		@Expose
		public String uname;
		@Expose
		public String sex;
		@Expose
		public String location;
		@Expose
		public String intro;
		@Expose
		public String last_login_time;

		@Expose
		public String avatar_big;//大头像
		@Expose
		public String avatar_middle;//中头像
		@Expose
		public String avatar_small;//小头像
		@Expose
		public String avatar_tiny;//普小头像
		@Expose
		public String avatar_original;
		@Expose
		public String avatar;
		@Expose
		public String avatar_url;

		@Expose
		public String space_link;// 旧微站点
		@Expose
		public String space_link_no;// 旧微站点id
		@Expose
		public String space_url;// 新微站点
		@Expose
		public String domain;// 个性域名
		@Expose
		public String blood_type;
		@Expose
		public String email;
		@Expose
		public String constellation;
		@Expose
		public String job;
		@Expose
		public String school;

		@Expose
		public String anime1;
		@Expose
		public String anime2;
		@Expose
		public String anime3;

		@Expose
		public String game_now1;
		@Expose
		public String game_now2;
		@Expose
		public String game_now3;
		
		@Expose
		public FollowState.FollowStateData follow_state;
	}
	
	@Override
	public String getInterface() {
		// For example, obj 1 gives searchUser_adv, while 0, 2 or any other value gives searchUser.
		return obj == 1 ? "index.php?app=mobile&mod=Index&act=searchUser_adv&" : "index.php?app=mobile&mod=Index&act=searchUser&";// 1 高级搜索
	}

	@Override
	public Type getTypeToken() {
		return new TypeToken<UserSearchBean>() {}.getType();
	}
}
