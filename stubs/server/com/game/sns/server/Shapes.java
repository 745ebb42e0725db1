// Replacement for the app's web server: the shared reply shapes (user, counts, feed, comment), computed from the state.
package com.game.sns.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.game.sns.server.SnsServer.map;

class Shapes {

	private final SnsServer s;

	Shapes(SnsServer s) {
		this.s = s;
	}

	// ---- relations

	Model.Follow follow(int uid, int fid) {
		for (Model.Follow f : s.follows) {
			if (f.uid == uid && f.fid == fid) {
				return f;
			}
		}
		return null;
	}

	boolean follows(int uid, int fid) {
		return follow(uid, fid) != null;
	}

	Model.Favorite favorite(int uid, int feedId) {
		for (Model.Favorite f : s.favorites) {
			if (f.uid == uid && f.feed_id == feedId) {
				return f;
			}
		}
		return null;
	}

	List<Model.Comment> commentsOf(int feedId) {
		List<Model.Comment> list = new ArrayList<Model.Comment>();
		for (Model.Comment c : s.comments.values()) {
			if (c.row_id == feedId) {
				list.add(c);
			}
		}
		return list;
	}

	int repostCount(int feedId) {
		int n = 0;
		for (Model.Feed f : s.feeds.values()) {
			if (f.transpond_id == feedId) {
				n++;
			}
		}
		return n;
	}

	/** comments addressed to uid: on his feeds or replying to him, written by others */
	boolean commentFor(Model.Comment c, int uid) {
		return c.uid != uid && (c.app_uid == uid || c.to_uid == uid);
	}

	boolean mentions(String text, Model.User u) {
		return text != null && text.contains("@" + u.uname);
	}

	String remark(int owner, int uid) {
		Model.User me = s.users.get(owner);
		String remark = me == null ? null : me.remarks.get(uid);
		return remark == null ? "" : remark;
	}

	// ---- user

	String avatarPath(Model.User u) {
		return u.avatar != null ? u.avatar : SnsServer.DEFAULT_AVATAR;
	}

	Map<String, Object> countInfo(Model.User u) {
		int followers = 0, following = 0, newFollowers = 0, favs = 0, feeds = 0, unreadComment = 0, unreadAtme = 0;
		for (Model.Follow f : s.follows) {
			if (f.fid == u.uid) {
				followers++;
				if (f.follow_id > u.seen_follower) {
					newFollowers++;
				}
			}
			if (f.uid == u.uid) {
				following++;
			}
		}
		for (Model.Favorite f : s.favorites) {
			if (f.uid == u.uid) {
				favs++;
			}
		}
		for (Model.Feed f : s.feeds.values()) {
			if (f.uid == u.uid) {
				feeds++;
			} else if (f.feed_id > u.seen_atme && mentions(f.content, u)) {
				unreadAtme++;
			}
		}
		for (Model.Comment c : s.comments.values()) {
			if (c.comment_id > u.seen_comment && commentFor(c, u.uid)) {
				unreadComment++;
			}
			if (c.uid != u.uid && c.comment_id > u.seen_atme && mentions(c.content, u)) {
				unreadAtme++;
			}
		}
		return map("follower_count", followers, "following_count", following, "favorite_count", favs,
				"weibo_count", feeds, "new_folower_count", newFollowers, "feed_count", feeds,
				"unread_comment", unreadComment, "unread_atme", unreadAtme, "unread_msg", unreadMsg(u.uid),
				"check_connum", 0, "check_totalnum", 0, "user_recentat", "", "view_follower_time", "");
	}

	/** unread private messages (the app counts unread chat messages itself, from pushes) */
	int unreadMsg(int uid) {
		int n = 0;
		for (Model.PmMessage m : s.pmMessages.values()) {
			Model.PmList list = s.pmLists.get(m.list_id);
			if (m.from_uid != uid && list.members.contains(uid) && !list.deleted.contains(uid)) {
				Integer read = list.read.get(uid);
				if (read == null || m.message_id > read) {
					n++;
				}
			}
		}
		return n;
	}

	/** follow relation seen by me: following = I follow him, follower = he follows me */
	Map<String, Object> followState(int me, int uid) {
		int following = follows(me, uid) ? 1 : 0;
		int follower = follows(uid, me) ? 1 : 0;
		String value = following == 1 && follower == 1 ? "相互关注" : following == 1 ? "已关注" : "关注";
		return map("follower", follower, "following", following, "value", value);
	}

	Map<String, Object> profileItem(String name, String value) {
		return map("name", name, "value", value);
	}

	/** UserInfo with counts and the follow state towards the caller */
	Map<String, Object> userInfo(Model.User u, SnsServer.Req r) {
		String avatar = r.base + avatarPath(u);
		Map<String, Object> profile = map("email", profileItem("邮箱", u.email), "intro", profileItem("简介", u.intro),
				"mouse", profileItem("鼠标", u.mouse), "mouse_pad", profileItem("鼠标垫", u.mouse_pad),
				"keyboard", profileItem("键盘", u.keyboard), "headset", profileItem("耳机", u.headset),
				"monitor", profileItem("显示器", u.monitor));
		String lastPost = "", lastFeed = "";
		for (Model.Feed f : s.feeds.values()) {
			if (f.uid == u.uid) {
				lastPost = f.ctime + "";
				lastFeed = f.feed_id + "";
			}
		}
		return map("uid", u.uid, "uname", u.uname, "first_letter", u.uname.substring(0, 1).toUpperCase(),
				"sex", u.sex, "location", u.location, "identity", "1", "intro", u.intro, "ctime", u.ctime + "",
				"last_login_time", u.last_login_time + "", "reg_ip", "",
				"avatar_big", avatar, "avatar_middle", avatar, "avatar_small", avatar, "avatar_tiny", avatar,
				"avatar_original", avatar, "avatar", avatarPath(u), "avatar_url", avatar,
				"is_init", "1", "is_active", "1", "is_audit", "1", "is_del", "0",
				"area", u.area, "province", u.province, "city", u.city, "api_key", "", "login", u.email,
				"login_salt", "", "lang", "zh-cn", "space_link", "", "space_link_no", "", "space_url", "", "domain", "",
				"blood_type", u.blood_type, "email", u.email, "birthday", u.birthday, "constellation", u.constellation,
				"job", u.job, "school", u.school, "profile", profile, "anime1", "", "anime2", "", "anime3", "",
				"game_now1", u.game_now1, "game_now2", u.game_now2, "game_now3", u.game_now3,
				"game_like1", u.game_like1, "game_like2", u.game_like2, "game_like3", u.game_like3,
				"search_key", "", "invite_code", "", "count_info", countInfo(u), "last_post_time", lastPost,
				"send_email_time", "", "feed_email_time", "", "last_feed_id", lastFeed, "user_tag", "",
				"isMyContact", follows(r.uid, u.uid) ? "1" : "0", "timezone", "", "follow_state", followState(r.uid, u.uid));
	}

	// ---- feed

	List<Map<String, Object>> attach(Model.Feed f, SnsServer.Req r) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Model.Attach a : f.attach) {
			String url = r.base + a.path;
			list.add(map("attach_id", a.attach_id + "", "attach_name", a.name, "attach_url", url, "attach_small", url,
					"attach_middle", url, "extension", a.extension, "size", a.size + ""));
		}
		return list;
	}

	/** the reposted feed inside a row (TranspondDataItem) */
	Map<String, Object> transpond(Model.Feed f, SnsServer.Req r) {
		Model.User u = s.users.get(f.uid);
		String avatar = r.base + avatarPath(u);
		int comments = commentsOf(f.feed_id).size();
		return map("feed_id", f.feed_id + "", "weibo_id", f.feed_id + "", "uid", f.uid + "", "uname", u.uname,
				"avatar_big", avatar, "avatar_middle", avatar, "avatar_small", avatar, "content", f.content,
				"feed_content", f.content, "has_attach", f.attach.isEmpty() ? "0" : "1", "attach", attach(f, r),
				"comment_count", comments + "", "comment_all_count", comments + "", "repost_count", repostCount(f.feed_id) + "",
				"digg_count", f.diggs.size() + "", "ctime", f.ctime + "", "publish_time", f.ctime + "",
				"friendlyDate", SnsServer.friendly(f.ctime), "is_del", "0");
	}

	Map<String, Object> isColl(Model.Feed f, SnsServer.Req r) {
		Model.Favorite fav = favorite(r.uid, f.feed_id);
		return map("collection_id", fav == null ? "" : fav.collection_id + "", "uid", fav == null ? "" : r.uid + "",
				"colled", fav == null ? "0" : "1", "source_table_name", "feed", "source_id", f.feed_id + "",
				"source_app", "public", "ctime", fav == null ? "" : fav.ctime + "");
	}

	/** one WeiboListItem with the caller's digg / favourite / follow flags */
	Map<String, Object> feedItem(Model.Feed f, SnsServer.Req r) {
		Map<String, Object> m = transpond(f, r);
		boolean repost = f.transpond_id != 0;
		Model.Feed original = s.feeds.get(f.transpond_id);
		m.put("type", repost ? "repost" : "post");
		m.put("feedType", repost ? "repost" : "post");
		m.put("from", "来自Android");
		m.put("is_audit", "1");
		m.put("client_ip", "");
		m.put("app", "public");
		m.put("app_row_id", "0");
		m.put("app_row_table", "feed");
		m.put("is_digg", f.diggs.contains(r.uid) ? "1" : "0");
		m.put("favorited", favorite(r.uid, f.feed_id) != null ? "1" : "0");
		m.put("iscoll", isColl(f, r));
		m.put("is_repost", repost ? "1" : "0");
		m.put("transpond_id", f.transpond_id + "");
		m.put("transpond_data", original == null ? null : transpond(original, r));
		m.put("source_type", "");
		m.put("source_body", "");
		m.put("user_group", new ArrayList<Object>());
		m.put("following", follows(r.uid, f.uid) ? 1 : 0);
		return m;
	}

	/** an @-mention in a comment, shown as a row of the atMe list */
	Map<String, Object> commentRow(Model.Comment c, SnsServer.Req r) {
		Model.Feed f = s.feeds.get(c.row_id);
		Map<String, Object> m = feedItem(f, r);
		Model.User u = s.users.get(c.uid);
		m.put("uid", c.uid + "");
		m.put("uname", u.uname);
		m.put("content", c.content);
		m.put("feed_content", c.content);
		m.put("ctime", c.ctime + "");
		m.put("publish_time", c.ctime + "");
		m.put("friendlyDate", SnsServer.friendly(c.ctime));
		m.put("transpond_id", f.feed_id + "");
		m.put("source_type", "评论");
		m.put("comment_user_info", map("uid", c.uid + "", "uname", u.uname, "ctime", c.ctime * 1000 + "",
				"avatar_middle", r.base + avatarPath(u)));
		m.put("sourceInfo", transpond(f, r));
		return m;
	}

	// ---- comment

	Map<String, Object> commentItem(Model.Comment c, SnsServer.Req r) {
		List<Model.Comment> all = commentsOf(c.row_id);
		Model.Feed f = s.feeds.get(c.row_id);
		return map("comment_id", c.comment_id + "", "row_id", c.row_id + "", "app", "public", "table", "feed",
				"uid", c.uid + "", "to_uid", c.to_uid + "", "content", c.content, "ctime", c.ctime + "",
				"storey", all.indexOf(c) + 1 + "", "to_comment_id", c.to_comment_id + "", "group_icon", "",
				"app_uid", c.app_uid + "", "sourceInfo", feedItem(f, r), "app_detail_url", "", "app_detail_summary", "",
				"is_del", "0", "client_type", "", "is_audit", "1", "user_info", userInfo(s.users.get(c.uid), r),
				"data", "", "space_link_no", "");
	}

	private static final Pattern REPLY_TO = Pattern.compile("^(?:回复)?@([^:：\\s]+)\\s*[:：]");

	/** the user a comment answers, from its "@name:" prefix */
	Model.User replyTo(String content) {
		Matcher m = REPLY_TO.matcher(content);
		if (m.find()) {
			for (Model.User u : s.users.values()) {
				if (u.uname.equals(m.group(1))) {
					return u;
				}
			}
		}
		return null;
	}
}
