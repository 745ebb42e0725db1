// Replacement for the app's web server: the records it keeps in memory.
package com.game.sns.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Model {

	public static class User {
		public int uid;
		public String uname, email, password;
		public String sex = "1", birthday = "", intro = "", location = "";
		public String province = "", city = "", area = "";
		public String school = "", job = "", constellation = "", blood_type = "";
		public String game_now1 = "", game_now2 = "", game_now3 = "";
		public String game_like1 = "", game_like2 = "", game_like3 = "";
		public String mouse = "", mouse_pad = "", keyboard = "", headset = "", monitor = "";
		/** relative path of the uploaded avatar, null = none yet */
		public String avatar;
		public long ctime, last_login_time, last_online;
		/** last position sent by startNearlyUser, null = none */
		public Double latitude, longitude;
		public long loc_time;
		/** mobile_config and user_privacy values of the settings screen */
		public Map<String, Integer> settings = new LinkedHashMap<String, Integer>();
		public long settings_time;
		public String push_userid, push_channel;
		public boolean im_init;
		public Map<Integer, String> remarks = new HashMap<Integer, String>();
		public Set<Integer> blacklist = new HashSet<Integer>();
		public int score, exp;
		/** check-in days, yyyy-MM-dd */
		public List<String> checkins = new ArrayList<String>();
		/** task rewards taken, "day:taskId" */
		public Set<String> received = new HashSet<String>();
		/** highest ids already shown to the user (unread counts) */
		public int seen_comment, seen_atme, seen_follower;
	}

	public static class Attach {
		public int attach_id;
		public String name, path, extension;
		public long size;
	}

	public static class Feed {
		public int feed_id, uid;
		public String content;
		public long ctime;
		/** original feed of a repost, 0 = own post */
		public int transpond_id;
		public List<Attach> attach = new ArrayList<Attach>();
		/** uids who liked it */
		public Set<Integer> diggs = new HashSet<Integer>();
	}

	public static class Comment {
		public int comment_id, row_id, app_uid, uid, to_uid, to_comment_id;
		public String content;
		public long ctime;
	}

	public static class Follow {
		public int follow_id, uid, fid;
		public long ctime;
	}

	public static class Favorite {
		public int collection_id, uid, feed_id;
		public long ctime;
	}

	/** private message thread */
	public static class PmList {
		public int list_id, from_uid;
		public String title = "";
		public List<Integer> members = new ArrayList<Integer>();
		public long ctime, mtime;
		/** members who deleted it */
		public Set<Integer> deleted = new HashSet<Integer>();
		/** last message id each member has read */
		public Map<Integer, Integer> read = new HashMap<Integer, Integer>();
	}

	public static class PmMessage {
		public int message_id, list_id, from_uid;
		public String content;
		public long mtime;
	}

	public static class ChatMessage {
		public int id, from, to;
		public String txt;
		public long time;
		public boolean read;
		/** users who deleted the session */
		public Set<Integer> hidden = new HashSet<Integer>();
	}

	/** role card; game is wow, lol or dota2, data holds the GameItem strings */
	public static class Card {
		public int id, uid;
		public String game;
		public Map<String, String> data = new LinkedHashMap<String, String>();
		public long ctime, mtime;
	}

	public static class Team {
		public int id;
		public String name = "";
		/** card id of the leader */
		public int leader;
		public List<Integer> members = new ArrayList<Integer>();
	}

	public static class Feedback {
		public int uid;
		public String type, text;
		public long time;
	}

	public static class Album {
		public int id, uid;
		public String name = "", info = "";
		/** relative paths of the photos */
		public List<String> photos = new ArrayList<String>();
		public long ctime;
	}

	/** newest app build; link is the relative path of the file served */
	public static class Version {
		public int id = 1, version_num, device = 1;
		public String version, link;
		public long ctime;
		/** sysinfo.json's force_upgrade */
		public boolean force;

		public Version(String version, int versionNum, String link) {
			this.version = version;
			this.version_num = versionNum;
			this.link = link;
		}
	}
}
