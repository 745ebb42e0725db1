// Replacement for the app's web server: mod=Public, mod=Index (users, feeds, comments, settings, tasks) and mod=Photo.
package com.game.sns.server;

import com.google.gson.JsonElement;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.game.sns.server.SnsServer.fail;
import static com.game.sns.server.SnsServer.map;
import static com.game.sns.server.SnsServer.now;
import static com.game.sns.server.SnsServer.ok;
import static com.game.sns.server.SnsServer.page;

class IndexApi {

	private static final String[] LEVEL_NAMES = { "新手", "学徒", "熟手", "高手", "大师", "宗师", "传说" };

	private final SnsServer s;
	private final Shapes sh;

	IndexApi(SnsServer s) {
		this.s = s;
		this.sh = s.shapes;
	}

	Object call(String mod, String act, SnsServer.Req r) {
		if (act == null) {
			return null;
		}
		if ("Public".equals(mod)) {
			switch (act) {
			case "doLogin":
				return doLogin(r);
			case "checkUser":
				return checkUser(r);
			case "doRegister":
				return doRegister(r);
			case "doFindPasswordByEmail":
				return findPassword(r);
			case "checkVersion":
				return checkVersion(r);
			default:
				return null;
			}
		}
		if ("Photo".equals(mod)) {
			switch (act) {
			case "albums":
				return albums(r);
			case "album":
				return album(r);
			case "weiboalbum":
				return weiboAlbum(r);
			default:
				return null;
			}
		}
		Model.User me = s.users.get(r.uid);
		switch (act) {
		case "weibo":
			return weibo(r, me);
		case "doSaveProfile":
			return saveProfile(r, me);
		case "saveMobileAvatar":
			return saveAvatar(r, me);
		case "doFollow":
			return doFollow(r, me);
		case "unFollow":
			return unFollow(r, me);
		case "followers":
			return fans(r, me, true);
		case "following":
			return fans(r, me, false);
		case "searchUser":
			return searchUser(r, me, false);
		case "searchUser_adv":
			return searchUser(r, me, true);
		case "setRemark":
			return setRemark(r, me);
		case "addBlacklist":
			return blacklist(r, me, true);
		case "removeBlacklist":
			return blacklist(r, me, false);
		case "privacy":
			return privacy(r, me);
		case "doSavePrivacy":
			return savePrivacy(r, me);
		case "feedback":
			return feedback(r, me);
		case "setOnlineCheck":
			return setOnline(me);
		case "startNearlyUser":
			return startNearly(r, me);
		case "getNearlyUser":
			return getNearly(r, me);
		case "resetScrollDownRefresh":
			return scrollFeeds(r, me, false);
		case "resetScrollDownRefresh_pub":
			return scrollFeeds(r, me, true);
		case "index_pub":
			return feedPage(r, new ArrayList<Model.Feed>(s.feeds.values()));
		case "favorite":
			return favoriteList(r, me);
		case "atMe":
			return atMe(r, me);
		case "detail":
			return detail(r);
		case "addDigg":
			return digg(r, me, true);
		case "delDigg":
			return digg(r, me, false);
		case "doFavorite":
			return doFavorite(r, me, true);
		case "doUnFavorite":
			return doFavorite(r, me, false);
		case "doComment":
			return doComment(r, me);
		case "doForward":
			return doForward(r, me);
		case "delComment":
			return delComment(r, me);
		case "replyMe":
			return replyMe(r, me);
		case "doPost":
			return doPost(r, me);
		case "task":
			return task(r, me);
		case "complete_checkin":
			return checkin(r, me);
		case "complete_task":
			return completeTask(r, me);
		default:
			return null;
		}
	}

	// ---- Public

	Model.User findUser(String name) {
		for (Model.User u : s.users.values()) {
			if (u.email.equalsIgnoreCase(name) || u.uname.equals(name)) {
				return u;
			}
		}
		return null;
	}

	private Object doLogin(SnsServer.Req r) {
		String login = r.get("login", r.get("email", r.get("uname", "")));
		Model.User u = findUser(login.trim());
		if (u == null) {
			return fail("用户不存在");
		}
		if (!u.password.equals(r.get("password"))) {
			return fail("密码错误");
		}
		r.newSession = s.newToken();
		s.sessions.put(r.newSession, u.uid);
		u.last_login_time = now();
		return ok("登录成功", u.uid + "");
	}

	private Object checkUser(SnsServer.Req r) {
		String data = "0";
		for (Model.User u : s.users.values()) {
			if (u.email.equalsIgnoreCase(r.get("email", ""))) {
				data = "1";
				break;
			}
			if (u.uname.equals(r.get("nick", ""))) {
				data = "2";
			}
		}
		return ok(data);
	}

	private Object doRegister(SnsServer.Req r) {
		String email = r.get("email", "").trim();
		String uname = r.get("uname", "").trim();
		if (email.length() == 0 || uname.length() == 0 || !r.has("password")) {
			return fail("请填写邮箱、昵称和密码");
		}
		if (!r.get("password").equals(r.get("repassword", r.get("password")))) {
			return fail("两次密码不一致");
		}
		for (Model.User u : s.users.values()) {
			if (u.email.equalsIgnoreCase(email)) {
				return fail("邮箱已被注册");
			}
			if (u.uname.equals(uname)) {
				return fail("昵称已被使用");
			}
		}
		Model.User u = new Model.User();
		u.uid = s.nextId();
		u.email = email;
		u.uname = uname;
		u.password = r.get("password");
		u.sex = r.get("sex", "1");
		u.birthday = r.get("birthday", "");
		u.constellation = constellation(u.birthday);
		u.location = r.get("city_names", "");
		setArea(u, r);
		u.ctime = now();
		s.users.put(u.uid, u);
		// Steam binding of the outside data, by email
		if (s.gameData.has("steam")) {
			for (JsonElement e : s.gameData.getAsJsonArray("steam")) {
				if (email.equalsIgnoreCase(e.getAsJsonObject().get("email").getAsString())) {
					s.steamBinds.put(u.uid, e.getAsJsonObject().get("id").getAsString());
				}
			}
		}
		return ok("注册成功", u.uid + "");
	}

	/** province / city / area ids from city_ids "p,c,a" or the single fields */
	private void setArea(Model.User u, SnsServer.Req r) {
		String[] ids = r.get("city_ids", "").split(",", -1);
		boolean given = r.has("city_ids");
		if (r.has("province") || given) {
			u.province = r.get("province", given ? ids[0] : "");
			u.city = r.get("city", given && ids.length > 1 ? ids[1] : "");
			u.area = r.get("area", given && ids.length > 2 ? ids[2] : "");
		}
	}

	private Object findPassword(SnsServer.Req r) {
		String email = r.get("email", "").trim();
		for (Model.User u : s.users.values()) {
			if (u.email.equalsIgnoreCase(email)) {
				// The reply tells the app that the password was sent to this email, but this stub
				// only adds the address to s.passwordResets and sends no mail.
				s.passwordResets.add(email);
				return map("status", 1, "info", "密码已发送你的邮箱", "data", "");
			}
		}
		return fail("该邮箱未注册");
	}

	private Object checkVersion(SnsServer.Req r) {
		Model.Version v = s.version;
		// the app sends its versionCode under "device"
		if (v == null || v.version_num <= r.num("device", 0)) {
			return map("status", 0, "info", "已经是最新版本", "data", null);
		}
		return ok(map("id", v.id, "version", v.version, "version_num", v.version_num, "link", r.base + v.link,
				"ctime", (int) v.ctime, "device", v.device));
	}

	// ---- profile and follows

	private Model.User target(SnsServer.Req r, Model.User me) {
		return r.has("uid") ? s.users.get(r.num("uid", 0)) : me;
	}

	private List<Model.Feed> feedsOf(int uid) {
		List<Model.Feed> list = new ArrayList<Model.Feed>();
		for (Model.Feed f : SnsServer.newestFirst(s.feeds.values())) {
			if (f.uid == uid) {
				list.add(f);
			}
		}
		return list;
	}

	private List<Map<String, Object>> feedItems(List<Model.Feed> feeds, SnsServer.Req r) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Model.Feed f : feeds) {
			list.add(sh.feedItem(f, r));
		}
		return list;
	}

	private Object weibo(SnsServer.Req r, Model.User me) {
		Model.User u = target(r, me);
		if (u == null) {
			return fail("用户不存在");
		}
		List<Model.Feed> all = feedsOf(u.uid);
		Map<String, Object> profile = sh.userInfo(u, r);
		Map<String, Object> data = map("profile", profile,
				"weibolist", feedItems(page(all, r.num("page", 1), r.num("count", 10)), r),
				"count", all.size() + "", "favorite", ((Map<?, ?>) profile.get("count_info")).get("favorite_count") + "");
		return map("status", 1, "info", "", "data", data, "iscomplete", "", "receive", "");
	}

	private Object saveProfile(SnsServer.Req r, Model.User me) {
		String uname = r.get("uname", me.uname).trim();
		if (uname.length() == 0) {
			return fail("昵称不能为空");
		}
		Model.User other = findUser(uname);
		if (other != null && other != me && other.uname.equals(uname)) {
			return fail("昵称已被使用");
		}
		me.uname = uname;
		me.sex = r.get("sex", me.sex);
		me.birthday = r.get("dateSelect", me.birthday);
		me.constellation = constellation(me.birthday);
		me.intro = r.get("intro", me.intro);
		setArea(me, r);
		me.location = r.get("city_names", me.location);
		me.game_now1 = r.get("game_now1", me.game_now1);
		me.game_now2 = r.get("game_now2", me.game_now2);
		me.game_now3 = r.get("game_now3", me.game_now3);
		me.game_like1 = r.get("game_like1", me.game_like1);
		me.game_like2 = r.get("game_like2", me.game_like2);
		me.game_like3 = r.get("game_like3", me.game_like3);
		me.school = r.get("school", me.school);
		me.job = r.get("job", me.job);
		me.mouse = r.get("mouse", me.mouse);
		me.mouse_pad = r.get("mouse_pad", me.mouse_pad);
		me.keyboard = r.get("keyboard", me.keyboard);
		me.headset = r.get("headset", me.headset);
		me.monitor = r.get("monitor", me.monitor);
		return map("status", 1, "info", "保存成功", "data", "");
	}

	private Object saveAvatar(SnsServer.Req r, Model.User me) {
		List<SnsServer.Part> parts = r.files("Filedata");
		if (parts.isEmpty()) {
			return fail("请选择图片");
		}
		// One stored file is returned under all four size keys (big, middle, small, tiny); this
		// stub makes no resized copies.
		me.avatar = s.store("avatar", parts.get(0));
		userAlbum(me, "头像").photos.add(0, me.avatar);
		String url = r.base + me.avatar;
		return map("status", 1, "info", "上传成功", "data", map("big", url, "middle", url, "small", url, "tiny", url));
	}

	private Object doFollow(SnsServer.Req r, Model.User me) {
		Model.User u = s.users.get(r.num("fid", 0));
		if (u == null) {
			return followFail(r, me, "用户不存在");
		}
		if (u == me) {
			return followFail(r, me, "不能关注自己");
		}
		if (u.blacklist.contains(me.uid)) {
			return followFail(r, me, "对方已将你加入黑名单");
		}
		if (!sh.follows(me.uid, u.uid)) {
			Model.Follow f = new Model.Follow();
			f.follow_id = s.nextId();
			f.uid = me.uid;
			f.fid = u.uid;
			f.ctime = now();
			s.follows.add(f);
		}
		return ok("关注成功", sh.followState(me.uid, u.uid));
	}

	private Object followFail(SnsServer.Req r, Model.User me, String info) {
		return map("status", 0, "info", info, "data", sh.followState(me.uid, r.num("fid", 0)));
	}

	private Object unFollow(SnsServer.Req r, Model.User me) {
		int fid = r.num("fid", 0);
		Model.Follow f = sh.follow(me.uid, fid);
		if (f == null) {
			return followFail(r, me, "尚未关注");
		}
		s.follows.remove(f);
		return ok("取消关注成功", sh.followState(me.uid, fid));
	}

	/** followers (true) or following of a user, newest first */
	private Object fans(SnsServer.Req r, Model.User me, boolean followers) {
		Model.User u = target(r, me);
		if (u == null) {
			return map("data", map("status", 0, "count", 0, "bcount", 0, "info", 0, "headtitle", "", "userlist", new ArrayList<Object>()));
		}
		List<Model.Follow> edges = new ArrayList<Model.Follow>();
		for (Model.Follow f : SnsServer.newestFirst(s.follows)) {
			if (followers ? f.fid == u.uid : f.uid == u.uid) {
				edges.add(f);
			}
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Model.Follow f : page(edges, r.num("page", 1), r.num("count", 10))) {
			Model.User o = s.users.get(followers ? f.uid : f.fid);
			String avatar = r.base + sh.avatarPath(o);
			rows.add(map("user", map("uid", o.uid, "uname", o.uname, "intro", o.intro, "sex", o.sex, "ctime", f.ctime + "",
					"follow_id", f.follow_id, "remark", sh.remark(me.uid, o.uid), "avatar_big", avatar, "avatar_middle", avatar,
					"avatar_small", avatar, "space_url", "", "count_info", sh.countInfo(o), "follow_state", sh.followState(me.uid, o.uid))));
		}
		if (followers && u == me) {
			for (Model.Follow f : edges) {
				me.seen_follower = Math.max(me.seen_follower, f.follow_id);
			}
		}
		return map("data", map("status", 1, "count", edges.size(), "bcount", 0, "info", 0,
				"headtitle", followers ? "粉丝" : "关注", "userlist", rows));
	}

	private Object searchUser(SnsServer.Req r, Model.User me, boolean adv) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Model.User u : s.users.values()) {
			if (u == me || !matches(u, r, adv)) {
				continue;
			}
			String avatar = r.base + sh.avatarPath(u);
			rows.add(map("uid", u.uid, "uname", u.uname, "sex", u.sex, "location", u.location, "intro", u.intro,
					"last_login_time", u.last_login_time + "", "avatar_big", avatar, "avatar_middle", avatar, "avatar_small", avatar,
					"avatar_tiny", avatar, "avatar_original", avatar, "avatar", sh.avatarPath(u), "avatar_url", avatar,
					"space_link", "", "space_link_no", "", "space_url", "", "domain", "", "blood_type", u.blood_type,
					"email", u.email, "constellation", u.constellation, "job", u.job, "school", u.school,
					"anime1", "", "anime2", "", "anime3", "", "game_now1", u.game_now1, "game_now2", u.game_now2,
					"game_now3", u.game_now3, "follow_state", sh.followState(me.uid, u.uid)));
		}
		return ok(map("data", rows));
	}

	private boolean matches(Model.User u, SnsServer.Req r, boolean adv) {
		if (!adv) {
			return u.uname.contains(r.get("key", ""));
		}
		if (r.has("uname") && !u.uname.contains(r.get("uname"))) return false;
		if (r.has("school") && !u.school.contains(r.get("school"))) return false;
		if (r.has("game")) {
			String games = u.game_now1 + "|" + u.game_now2 + "|" + u.game_now3 + "|" + u.game_like1 + "|" + u.game_like2 + "|" + u.game_like3;
			if (!games.contains(r.get("game"))) return false;
		}
		if (r.has("main_game")) {
			boolean has = false;
			for (Model.Card c : s.cards.values()) {
				has |= c.uid == u.uid && c.game.equals(r.get("main_game"));
			}
			if (!has) return false;
		}
		if (r.has("area") && !(u.province + "," + u.city + "," + u.area).equals(r.get("area"))) return false;
		if (r.has("sex") && !u.sex.equals(r.get("sex"))) return false;
		if (r.has("age") && ageIndex(u.birthday) != r.num("age", -1)) return false;
		if (r.has("constellation") && !u.constellation.equals(r.get("constellation"))) return false;
		if (r.has("blood_type") && !u.blood_type.equals(r.get("blood_type"))) return false;
		return true;
	}

	private static final String[] CONSTELLATIONS = { "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座",
			"狮子座", "处女座", "天秤座", "天蝎座", "射手座" };
	/** day of each month on which the next sign starts */
	private static final int[] SIGN_START = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };

	/** the sign of a yyyy-MM-dd birthday, "" without one */
	static String constellation(String birthday) {
		try {
			LocalDate d = LocalDate.parse(birthday);
			int m = d.getMonthValue() - 1;
			return CONSTELLATIONS[d.getDayOfMonth() < SIGN_START[m] ? m : (m + 1) % 12];
		} catch (RuntimeException e) {
			return "";
		}
	}

	/** row of the age picker (18岁以下, 18-22岁, 23-26岁, 27-30岁, 31-35岁, 35岁以上), -1 without a birthday */
	static int ageIndex(String birthday) {
		int[] upTo = { 17, 22, 26, 30, 35 };
		try {
			int age = Period.between(LocalDate.parse(birthday), LocalDate.now()).getYears();
			int i = 0;
			while (i < upTo.length && age > upTo[i]) {
				i++;
			}
			return i;
		} catch (RuntimeException e) {
			return -1;
		}
	}

	private Object setRemark(SnsServer.Req r, Model.User me) {
		if (!s.users.containsKey(r.num("fid", 0))) {
			return map("status", false, "info", "用户不存在", "data", "");
		}
		me.remarks.put(r.num("fid", 0), r.get("remark", ""));
		return map("status", true, "info", "备注成功", "data", "");
	}

	private Object blacklist(SnsServer.Req r, Model.User me, boolean add) {
		int fid = r.num("fid", 0);
		if (!s.users.containsKey(fid) || fid == me.uid) {
			return map("status", false, "info", "用户不存在", "data", "");
		}
		if (add) {
			me.blacklist.add(fid);
			// a blocked user no longer follows me
			Model.Follow f = sh.follow(fid, me.uid);
			if (f != null) {
				s.follows.remove(f);
			}
		} else {
			me.blacklist.remove(fid);
		}
		return map("status", true, "info", add ? "已加入黑名单" : "已移出黑名单", "data", "");
	}

	// ---- settings

	private static final String[] MOBILE_CONFIG = { "comment", "atme", "im_msg", "new_message", "new_follow" };
	private static final String[] USER_PRIVACY = { "atme_email", "comment_email", "comment_weibo", "message", "message_email", "space" };

	Map<String, Integer> settings(Model.User u) {
		if (u.settings.isEmpty()) {
			for (String k : MOBILE_CONFIG) {
				u.settings.put(k, 1);
			}
			for (String k : USER_PRIVACY) {
				u.settings.put(k, 0);
			}
			u.settings_time = now();
		}
		return u.settings;
	}

	private Object privacy(SnsServer.Req r, Model.User me) {
		if (r.has("userid")) {
			me.push_userid = r.get("userid");
		}
		Map<String, Integer> set = settings(me);
		Map<String, Object> config = map("ctime", me.settings_time, "uid", me.uid);
		for (String k : MOBILE_CONFIG) {
			config.put(k, set.get(k));
		}
		Map<String, Object> privacy = map();
		for (String k : USER_PRIVACY) {
			privacy.put(k, set.get(k));
		}
		return ok(map("mobile_config", config, "user_privacy", privacy));
	}

	private Object savePrivacy(SnsServer.Req r, Model.User me) {
		Map<String, Integer> set = settings(me);
		for (String k : set.keySet()) {
			set.put(k, r.num(k, set.get(k)));
		}
		me.settings_time = now();
		if (r.has("userid")) {
			me.push_userid = r.get("userid");
		}
		return map("status", 1, "info", "保存成功", "data", "");
	}

	private Object feedback(SnsServer.Req r, Model.User me) {
		if (!r.has("feedback") || r.get("feedback").length() > 255) {
			return fail("请输入255个字以内的反馈内容");
		}
		Model.Feedback f = new Model.Feedback();
		f.uid = me.uid;
		f.type = r.get("feedbacktype", "0");
		f.text = r.get("feedback");
		f.time = now();
		s.feedback.add(f);
		return map("status", 1, "info", "感谢您的反馈", "data", "");
	}

	private Object setOnline(Model.User me) {
		me.last_online = now();
		return ok("");
	}

	private Object startNearly(SnsServer.Req r, Model.User me) {
		try {
			me.latitude = Double.valueOf(r.get("latitude"));
			me.longitude = Double.valueOf(r.get("longitude"));
		} catch (Exception e) {
			return map("status", 0, "info", "位置无效", "data", 0);
		}
		me.loc_time = now();
		return map("status", 1, "info", "", "data", 1);
	}

	private static double distance(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private Object getNearly(SnsServer.Req r, final Model.User me) {
		if (me.latitude == null) {
			return fail("请先定位");
		}
		List<Model.User> near = new ArrayList<Model.User>();
		for (Model.User u : s.users.values()) {
			if (u != me && u.latitude != null) {
				near.add(u);
			}
		}
		Collections.sort(near, new Comparator<Model.User>() {
			@Override
			public int compare(Model.User a, Model.User b) {
				return Double.compare(distance(me.latitude, me.longitude, a.latitude, a.longitude),
						distance(me.latitude, me.longitude, b.latitude, b.longitude));
			}
		});
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Model.User u : page(near, r.num("page", 1), 10)) {
			rows.add(map("uid", u.uid + "", "distance", String.format(Locale.US, "%.2f", distance(me.latitude, me.longitude, u.latitude, u.longitude)),
					"latitude", u.latitude + "", "longitude", u.longitude + "", "friendlyData", SnsServer.friendly(u.loc_time),
					"userInfo", sh.userInfo(u, r)));
		}
		return ok(rows);
	}

	// ---- feed lists

	private Object feedList(List<Model.Feed> feeds, int count, SnsServer.Req r) {
		return map("status", 1, "info", "", "data", map("weibolist", feedItems(feeds, r), "count", count + "", "favorite", ""));
	}

	private Object feedPage(SnsServer.Req r, List<Model.Feed> all) {
		Collections.reverse(all);
		return feedList(page(all, r.num("page", 1), r.num("count", 10)), all.size(), r);
	}

	/** 关注 (mine + followed users) or 动态 (all): firstId = newer than, lastId = older than */
	private Object scrollFeeds(SnsServer.Req r, Model.User me, boolean pub) {
		int firstId = r.num("firstId", 0), lastId = r.num("lastId", 0), count = r.num("count", 10);
		List<Model.Feed> list = new ArrayList<Model.Feed>();
		int total = 0;
		for (Model.Feed f : SnsServer.newestFirst(s.feeds.values())) {
			if (!pub && f.uid != me.uid && !sh.follows(me.uid, f.uid)) {
				continue;
			}
			total++;
			if ((firstId > 0 && f.feed_id <= firstId) || (lastId > 0 && f.feed_id >= lastId) || list.size() >= count) {
				continue;
			}
			list.add(f);
		}
		return feedList(list, total, r);
	}

	private Object favoriteList(SnsServer.Req r, Model.User me) {
		List<Model.Feed> list = new ArrayList<Model.Feed>();
		for (Model.Favorite f : SnsServer.newestFirst(s.favorites)) {
			if (f.uid == me.uid && s.feeds.containsKey(f.feed_id)) {
				list.add(s.feeds.get(f.feed_id));
			}
		}
		return feedList(page(list, r.num("page", 1), r.num("count", 10)), list.size(), r);
	}

	/** feeds (t=feed) and comments (t=comment) that mention the user, newest first */
	private Object atMe(SnsServer.Req r, Model.User me) {
		Model.User u = target(r, me);
		String t = r.get("t", "");
		List<Integer> ids = new ArrayList<Integer>();
		if (!"comment".equals(t)) {
			for (Model.Feed f : s.feeds.values()) {
				if (f.uid != u.uid && sh.mentions(f.content, u)) {
					ids.add(f.feed_id);
				}
			}
		}
		if (!"feed".equals(t)) {
			for (Model.Comment c : s.comments.values()) {
				if (c.uid != u.uid && sh.mentions(c.content, u)) {
					ids.add(c.comment_id);
				}
			}
		}
		Collections.sort(ids, Collections.reverseOrder());
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Integer id : page(ids, r.num("page", 1), r.num("count", 10))) {
			rows.add(s.feeds.containsKey(id) ? sh.feedItem(s.feeds.get(id), r) : sh.commentRow(s.comments.get(id), r));
		}
		if (u == me && !ids.isEmpty()) {
			me.seen_atme = Math.max(me.seen_atme, ids.get(0));
		}
		return map("status", 1, "info", "", "data", map("weibolist", rows, "count", ids.size() + "", "favorite", ""));
	}

	private Object detail(SnsServer.Req r) {
		Model.Feed f = s.feeds.get(r.num("weibo_id", 0));
		if (f == null) {
			return map("status", "0", "info", "微博不存在");
		}
		List<Model.Comment> all = sh.commentsOf(f.feed_id);
		Collections.reverse(all);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Model.Comment c : page(all, r.num("page", 1), r.num("count", 10))) {
			rows.add(sh.commentItem(c, r));
		}
		return map("status", "1", "info", "", "data", map("weibo", sh.feedItem(f, r), "comment", rows, "headtitle", "微博详情"));
	}

	private Object digg(SnsServer.Req r, Model.User me, boolean add) {
		Model.Feed f = s.feeds.get(r.num("feed_id", 0));
		if (f == null) {
			return fail("微博不存在");
		}
		if (add ? !f.diggs.add(me.uid) : !f.diggs.remove(me.uid)) {
			return fail(add ? "已经赞过了" : "还没有赞过");
		}
		return map("status", 1, "info", add ? "赞成功" : "取消赞成功");
	}

	private Object doFavorite(SnsServer.Req r, Model.User me, boolean add) {
		int feedId = r.num("feed_id", 0);
		Model.Favorite fav = sh.favorite(me.uid, feedId);
		if (!s.feeds.containsKey(feedId)) {
			return fail("微博不存在");
		}
		if (add) {
			if (fav != null) {
				return fail("已经收藏过了");
			}
			fav = new Model.Favorite();
			fav.collection_id = s.nextId();
			fav.uid = me.uid;
			fav.feed_id = feedId;
			fav.ctime = now();
			s.favorites.add(fav);
			return map("status", 1, "info", "收藏成功");
		}
		if (fav == null) {
			return fail("还没有收藏");
		}
		s.favorites.remove(fav);
		return map("status", 1, "info", "取消收藏成功");
	}

	// ---- comments, forwards, posts

	private Model.Comment addComment(Model.User me, Model.Feed f, String content) {
		Model.Comment c = new Model.Comment();
		c.comment_id = s.nextId();
		c.row_id = f.feed_id;
		c.app_uid = f.uid;
		c.uid = me.uid;
		c.content = content;
		c.ctime = now();
		Model.User to = sh.replyTo(content);
		if (to != null) {
			c.to_uid = to.uid;
			for (Model.Comment old : sh.commentsOf(f.feed_id)) {
				if (old.uid == to.uid) {
					c.to_comment_id = old.comment_id;
				}
			}
		}
		s.comments.put(c.comment_id, c);
		return c;
	}

	private Model.Feed addFeed(Model.User me, String content, int transpondId) {
		Model.Feed f = new Model.Feed();
		f.feed_id = s.nextId();
		f.uid = me.uid;
		f.content = content;
		f.ctime = now();
		f.transpond_id = transpondId;
		s.feeds.put(f.feed_id, f);
		return f;
	}

	/** a repost points at the first post of a repost chain */
	private int originalOf(Model.Feed f) {
		return f.transpond_id != 0 ? f.transpond_id : f.feed_id;
	}

	private Object doComment(SnsServer.Req r, Model.User me) {
		Model.Feed f = s.feeds.get(r.num("rowid", r.num("feed_id", 0)));
		if (f == null) {
			return fail("微博不存在");
		}
		String content = r.get("content", "").trim();
		if (content.length() == 0) {
			return fail("评论内容不能为空");
		}
		Model.User author = s.users.get(f.uid);
		if (author.blacklist.contains(me.uid)) {
			return fail("对方已将你加入黑名单");
		}
		if (author != me && settings(author).get("comment_weibo") == 1 && !sh.follows(author.uid, me.uid)) {
			return fail("对方只允许他关注的人评论");
		}
		addComment(me, f, content);
		if ("1".equals(r.get("ifShareFeed"))) {
			addFeed(me, content, originalOf(f));
		}
		return map("status", 1, "info", "评论成功");
	}

	private Object doForward(SnsServer.Req r, Model.User me) {
		Model.Feed f = s.feeds.get(r.num("feed_id", 0));
		if (f == null) {
			return fail("微博不存在");
		}
		String content = r.get("content", "").trim();
		if (content.length() == 0) {
			content = "转发微博";
		}
		addFeed(me, content, originalOf(f));
		if ("1".equals(r.get("comment"))) {
			addComment(me, f, content);
		}
		return map("status", 1, "info", "转发成功");
	}

	private Object delComment(SnsServer.Req r, Model.User me) {
		Model.Comment c = s.comments.get(r.num("comment_id", 0));
		if (c == null) {
			return fail("评论不存在");
		}
		if (c.uid != me.uid && c.app_uid != me.uid) {
			return fail("没有权限删除");
		}
		s.comments.remove(c.comment_id);
		return map("status", 1, "info", "删除成功", "data", "");
	}

	/** type 1 comments on my feeds, 2 replies to my comments, else both */
	private Object replyMe(SnsServer.Req r, Model.User me) {
		int type = r.num("type", 3);
		List<Model.Comment> list = new ArrayList<Model.Comment>();
		for (Model.Comment c : SnsServer.newestFirst(s.comments.values())) {
			if (c.uid == me.uid) {
				continue;
			}
			boolean onMine = c.app_uid == me.uid, toMe = c.to_uid == me.uid;
			if (type == 1 ? onMine : type == 2 ? toMe : onMine || toMe) {
				list.add(c);
			}
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Model.Comment c : page(list, r.num("page", 1), r.num("count", 10))) {
			rows.add(sh.commentItem(c, r));
		}
		if (!list.isEmpty()) {
			me.seen_comment = Math.max(me.seen_comment, list.get(0).comment_id);
		}
		return ok(map("count", list.size() + "", "commentlist", rows, "headtitle", "评论"));
	}

	private Object doPost(SnsServer.Req r, Model.User me) {
		String content = r.get("content", "").trim();
		List<SnsServer.Part> pics = r.files("pic[]");
		if (content.length() == 0 && pics.isEmpty()) {
			return fail("内容不能为空");
		}
		Model.Feed f = addFeed(me, content, 0);
		for (SnsServer.Part p : pics) {
			Model.Attach a = new Model.Attach();
			a.attach_id = s.nextId();
			a.path = s.store("feed", p);
			a.name = p.filename;
			a.extension = a.path.substring(a.path.lastIndexOf('.') + 1);
			a.size = p.bytes.length;
			f.attach.add(a);
		}
		return map("status", 1, "info", "发布成功");
	}

	// ---- daily tasks and credit

	private int done(Model.User me, String task) {
		String today = SnsServer.day(now());
		int n = 0;
		if ("2".equals(task)) {
			for (Model.Comment c : s.comments.values()) {
				if (c.uid == me.uid && SnsServer.day(c.ctime).equals(today)) n++;
			}
			return n;
		}
		for (Model.Feed f : s.feeds.values()) {
			if (f.uid == me.uid && SnsServer.day(f.ctime).equals(today) && ("3".equals(task) == (f.transpond_id != 0))) n++;
		}
		return n;
	}

	/** task ids: 1 post, 2 comment, 3 repost; each asks once a day and gives 5 score and 5 exp */
	private Map<String, Object> taskItem(Model.User me, String id, String name) {
		String today = SnsServer.day(now());
		int n = Math.min(done(me, id), 1);
		return map("id", id, "tid", id, "uid", me.uid + "", "desc", "每天" + name + "一次", "status", n + "",
				"receive", me.received.contains(today + ":" + id) ? "1" : "0", "iscomplete", n >= 1,
				"progress_rate", n + "/1", "task_level", "1", "step_name", name, "step_desc", "每天" + name + "一次",
				"ctime", "", "reward", map("score", 5, "exp", 5));
	}

	private int conNum(Model.User me) {
		long day = now();
		if (!me.checkins.contains(SnsServer.day(day))) {
			day -= 86400;
		}
		int n = 0;
		while (me.checkins.contains(SnsServer.day(day))) {
			n++;
			day -= 86400;
		}
		return n;
	}

	private Object task(SnsServer.Req r, Model.User me) {
		int level = me.exp / 50 + 1;
		boolean checked = me.checkins.contains(SnsServer.day(now()));
		return ok(map("userCredit", map("level", level, "score", me.score, "exp", me.exp,
				"level_name", LEVEL_NAMES[Math.min(level, LEVEL_NAMES.length) - 1]),
				"checkin", map("receive", checked ? 1 : 0, "con_num", conNum(me) + "", "iscomplete", checked),
				"post", taskItem(me, "1", "发微博"), "commemt", taskItem(me, "2", "评论"), "repost", taskItem(me, "3", "转发")));
	}

	// refusals carry no data: RenWuBean.data is an object
	private Object checkin(SnsServer.Req r, Model.User me) {
		String today = SnsServer.day(now());
		if (me.checkins.contains(today)) {
			return map("status", 0, "info", "今天已经签过", "data", null);
		}
		me.checkins.add(today);
		me.score += 5;
		me.exp += 5;
		return map("status", 1, "info", "签到成功", "data", null);
	}

	private Object completeTask(SnsServer.Req r, Model.User me) {
		String id = r.get("id", "");
		String key = SnsServer.day(now()) + ":" + id;
		if (!"1".equals(id) && !"2".equals(id) && !"3".equals(id)) {
			return map("status", 0, "info", "任务不存在", "data", null);
		}
		if (done(me, id) < 1) {
			return map("status", 0, "info", "任务未完成", "data", null);
		}
		if (!me.received.add(key)) {
			return map("status", 0, "info", "奖励已领取", "data", null);
		}
		me.score += 5;
		me.exp += 5;
		return map("status", 1, "info", "领取成功", "data", null);
	}

	// ---- Photo: the "weibo" album holds the pictures of the user's feeds

	private List<Model.Attach> feedPictures(int uid, List<Model.Feed> feedOfEach) {
		List<Model.Attach> list = new ArrayList<Model.Attach>();
		for (Model.Feed f : feedsOf(uid)) {
			for (Model.Attach a : f.attach) {
				list.add(a);
				if (feedOfEach != null) feedOfEach.add(f);
			}
		}
		return list;
	}

	/** the user's album of that name, made on first use; avatar uploads go to "头像" */
	private Model.Album userAlbum(Model.User u, String name) {
		for (Model.Album a : s.albums.values()) {
			if (a.uid == u.uid && a.name.equals(name)) {
				return a;
			}
		}
		Model.Album a = new Model.Album();
		a.id = s.nextId();
		a.uid = u.uid;
		a.name = name;
		a.ctime = now();
		s.albums.put(a.id, a);
		return a;
	}

	private Map<String, Object> albumShape(int id, int uid, String name, String info, String cover, int count, long ctime, SnsServer.Req r) {
		return map("id", id + "", "userId", uid + "", "name", name, "info", info, "coverImageId", "",
				"coverImagePath", cover == null ? "" : r.base + cover, "photoCount", count + "", "readCount", "0",
				"privacy", "1", "privacy_data", "", "share", "0", "status", "1", "isHot", "0", "isDel", "0",
				"cTime", ctime + "", "mTime", ctime + "", "rTime", ctime + "");
	}

	private Object albums(SnsServer.Req r) {
		Model.User u = target(r, s.users.get(r.uid));
		if (u == null) {
			return fail("用户不存在");
		}
		List<Model.Feed> owners = new ArrayList<Model.Feed>();
		List<Model.Attach> pics = feedPictures(u.uid, owners);
		List<Map<String, Object>> feedImages = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < pics.size(); i++) {
			Model.Feed f = owners.get(i);
			feedImages.add(map("publish_time", f.ctime + "", "feed_id", f.feed_id + "", "savepath", r.base + pics.get(i).path,
					"feed_data", f.content, "body", f.content, "name", pics.get(i).name));
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Model.Album a : s.albums.values()) {
			if (a.uid == u.uid) {
				list.add(albumShape(a.id, a.uid, a.name, a.info, a.photos.isEmpty() ? null : a.photos.get(0), a.photos.size(), a.ctime, r));
			}
		}
		Map<String, Object> weibo = albumShape(0, u.uid, "微博配图", "", pics.isEmpty() ? null : pics.get(0).path, pics.size(), u.ctime, r);
		return ok(map("feedImages", feedImages, "data", map("totalRows", list.size() + "", "count", list.size() + "", "html", "",
				"totalPages", "1", "data", list), "weibo", weibo));
	}

	private Object photos(List<String> paths, SnsServer.Req r) {
		int count = r.num("count", 20), page = r.num("page", 1);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (String p : page(paths, page, count)) {
			rows.add(map("savepath", r.base + p));
		}
		return ok(map("photos", map("comment_email", "", "count", rows.size() + "", "totalPages", Math.max(1, SnsServer.totalPages(paths.size(), count)) + "",
				"nowPage", page + "", "totalRows", paths.size() + "", "data", rows)));
	}

	private Object album(SnsServer.Req r) {
		Model.Album a = s.albums.get(r.num("id", 0));
		if (a == null) {
			return fail("相册不存在");
		}
		return photos(a.photos, r);
	}

	private Object weiboAlbum(SnsServer.Req r) {
		Model.User u = target(r, s.users.get(r.uid));
		if (u == null) {
			return fail("用户不存在");
		}
		List<String> paths = new ArrayList<String>();
		for (Model.Attach a : feedPictures(u.uid, null)) {
			paths.add(a.path);
		}
		return photos(paths, r);
	}
}
