// Replacement for the app's web server: mod=Message (private message threads) and mod=ChatBar (instant chat).
package com.game.sns.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.game.sns.server.SnsServer.fail;
import static com.game.sns.server.SnsServer.map;
import static com.game.sns.server.SnsServer.now;
import static com.game.sns.server.SnsServer.ok;
import static com.game.sns.server.SnsServer.page;

class MessageApi {

	private static final int CHAT_PAGE = 10;

	private final SnsServer s;
	private final Shapes sh;

	MessageApi(SnsServer s) {
		this.s = s;
		this.sh = s.shapes;
	}

	Object call(String mod, String act, SnsServer.Req r) {
		Model.User me = s.users.get(r.uid);
		if (act == null) {
			return null;
		}
		if ("Message".equals(mod)) {
			switch (act) {
			case "index":
				return index(r, me);
			case "loadMessage":
				return loadMessage(r, me);
			case "doPost":
				return doPost(r, me);
			case "doReply":
				return doReply(r, me);
			case "doDelete":
				return doDelete(r, me);
			case "doDeleteSession":
				return deleteSession(r, me);
			default:
				return null;
			}
		}
		switch (act) {
		case "IMInit":
			me.im_init = true;
			return ok("");
		case "bindKey":
			me.push_userid = r.get("userid", me.push_userid);
			me.push_channel = r.get("channelid", me.push_channel);
			return ok("");
		case "getfriendlist":
			return friendList(r, me);
		case "initwin":
			return initWin(r, me);
		case "postnewmessage":
			return postMessage(r, me);
		case "gethistorymessage":
			return history(r, me, false);
		case "getmessagelist":
			return history(r, me, true);
		case "getmessagelist_new":
			return sessions(r, me);
		case "postfile":
			return postFile(r, me);
		default:
			return null;
		}
	}

	// ---- private messages

	/** why me may not write to the user, null = allowed */
	private String blocked(Model.User me, Model.User to) {
		if (to == null || to == me) {
			return "用户不存在";
		}
		if (to.blacklist.contains(me.uid)) {
			return "对方已将你加入黑名单";
		}
		Integer message = s.users.get(to.uid).settings.get("message");
		if (message != null && message == 1 && !sh.follows(to.uid, me.uid)) {
			return "对方只接收他关注的人的私信";
		}
		return null;
	}

	private Model.PmMessage append(Model.PmList list, Model.User me, String content) {
		Model.PmMessage m = new Model.PmMessage();
		m.message_id = s.nextId();
		m.list_id = list.list_id;
		m.from_uid = me.uid;
		m.content = content;
		m.mtime = now();
		s.pmMessages.put(m.message_id, m);
		list.mtime = m.mtime;
		list.deleted.clear();
		list.read.put(me.uid, m.message_id);
		return m;
	}

	private List<Model.PmMessage> messagesOf(Model.PmList list) {
		List<Model.PmMessage> msgs = new ArrayList<Model.PmMessage>();
		for (Model.PmMessage m : s.pmMessages.values()) {
			if (m.list_id == list.list_id) {
				msgs.add(m);
			}
		}
		return msgs;
	}

	private Object index(SnsServer.Req r, Model.User me) {
		List<Model.PmList> lists = new ArrayList<Model.PmList>();
		for (Model.PmList l : s.pmLists.values()) {
			if (l.members.contains(me.uid) && !l.deleted.contains(me.uid)) {
				lists.add(l);
			}
		}
		// newest conversation first
		Collections.sort(lists, new Comparator<Model.PmList>() {
			@Override
			public int compare(Model.PmList a, Model.PmList b) {
				return Long.compare(b.mtime, a.mtime) != 0 ? Long.compare(b.mtime, a.mtime) : b.list_id - a.list_id;
			}
		});
		int count = r.num("count", 10), page = r.num("page", 1);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Model.PmList l : page(lists, page, count)) {
			List<Model.PmMessage> msgs = messagesOf(l);
			Model.PmMessage last = msgs.get(msgs.size() - 1);
			int other = l.members.get(0) == me.uid ? l.members.get(1) : l.members.get(0);
			List<String> to = new ArrayList<String>();
			for (Integer uid : l.members) {
				if (uid != last.from_uid) {
					to.add(uid + "");
				}
			}
			rows.add(map("list_id", l.list_id, "type", 1, "title", l.title, "member_num", l.members.size(),
					"from_uid", l.from_uid, "member_uid", me.uid, "message_num", msgs.size(), "ctime", l.ctime + "",
					"list_ctime", l.ctime + "", "mtime", l.mtime + "", "friendlyDate", SnsServer.friendly(l.mtime),
					"min_max", Math.min(me.uid, other) + "_" + Math.max(me.uid, other), "is_del", 0,
					"to_user_info", sh.userInfo(s.users.get(other), r),
					"last_message", map("content", last.content, "from_uid", last.from_uid, "to_uid", to,
							"user_info", sh.userInfo(s.users.get(last.from_uid), r))));
		}
		return ok(map("list", map("totalPages", SnsServer.totalPages(lists.size(), count), "nowPage", page,
				"totalRows", lists.size(), "count", rows.size(), "html", "", "data", rows)));
	}

	private Object loadMessage(SnsServer.Req r, Model.User me) {
		Model.PmList l = s.pmLists.get(r.num("list_id", 0));
		if (l == null || !l.members.contains(me.uid)) {
			return fail("会话不存在");
		}
		List<Model.PmMessage> msgs = SnsServer.newestFirst(messagesOf(l));
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Model.PmMessage m : page(msgs, r.num("page", 1), r.num("count", 10))) {
			rows.add(map("message_id", m.message_id, "list_id", m.list_id, "from_uid", m.from_uid, "is_del", 0,
					"content", m.content, "mtime", m.mtime + "", "friendlyDate", SnsServer.friendly(m.mtime),
					"attach_type", "", "attach_ids", "", "attach_infos", new ArrayList<Object>(),
					"user_info", sh.userInfo(s.users.get(m.from_uid), r)));
		}
		if (!msgs.isEmpty()) {
			l.read.put(me.uid, msgs.get(0).message_id);
		}
		return ok(map("message", map("data", rows)));
	}

	private Object doPost(SnsServer.Req r, Model.User me) {
		Model.User to = s.users.get(r.num("to", 0));
		String why = blocked(me, to);
		if (why != null) {
			return fail(why);
		}
		if (!r.has("content")) {
			return fail("内容不能为空");
		}
		Model.PmList list = null;
		for (Model.PmList l : s.pmLists.values()) {
			if (l.members.size() == 2 && l.members.contains(me.uid) && l.members.contains(to.uid)) {
				list = l;
			}
		}
		if (list == null) {
			list = new Model.PmList();
			list.list_id = s.nextId();
			list.from_uid = me.uid;
			list.members.add(me.uid);
			list.members.add(to.uid);
			list.ctime = now();
			s.pmLists.put(list.list_id, list);
		}
		append(list, me, r.get("content"));
		return map("status", 1, "info", "发送成功", "data", list.list_id + "");
	}

	private Object doReply(SnsServer.Req r, Model.User me) {
		Model.PmList l = s.pmLists.get(r.num("id", 0));
		if (l == null || !l.members.contains(me.uid)) {
			return fail("会话不存在");
		}
		for (Integer uid : l.members) {
			String why = uid == me.uid ? null : blocked(me, s.users.get(uid));
			if (why != null) {
				return fail(why);
			}
		}
		if (!r.has("reply_content")) {
			return fail("内容不能为空");
		}
		append(l, me, r.get("reply_content"));
		return map("status", 1, "info", "发送成功", "data", "");
	}

	private Object doDelete(SnsServer.Req r, Model.User me) {
		for (String id : r.get("ids", "").split(",")) {
			Model.PmList l = s.pmLists.get(Integer.valueOf(id.trim().length() == 0 ? "0" : id.trim()));
			if (l != null && l.members.contains(me.uid)) {
				l.deleted.add(me.uid);
			}
		}
		return map("status", 1, "info", "删除成功", "data", "");
	}

	/** hides the chat with the partner pals (or ids, comma list) for me */
	private Object deleteSession(SnsServer.Req r, Model.User me) {
		for (String id : r.get("pals", r.get("ids", "")).split(",")) {
			for (Model.ChatMessage m : s.chats) {
				if (isBetween(m, me.uid, id.trim())) {
					m.hidden.add(me.uid);
				}
			}
		}
		return map("status", 1, "info", "删除成功", "data", "");
	}

	// ---- chat

	private boolean isBetween(Model.ChatMessage m, int me, String pals) {
		return (m.from == me && (m.to + "").equals(pals)) || (m.to == me && (m.from + "").equals(pals));
	}

	private String name(Model.User me, Model.User u) {
		String remark = sh.remark(me.uid, u.uid);
		return remark.length() > 0 ? remark : u.uname;
	}

	private int unreadFrom(int me, int from) {
		int n = 0;
		for (Model.ChatMessage m : s.chats) {
			if (m.from == from && m.to == me && !m.read && !m.hidden.contains(me)) {
				n++;
			}
		}
		return n;
	}

	/** contacts: the users I follow, my remark as name */
	private Object friendList(SnsServer.Req r, Model.User me) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Model.Follow f : s.follows) {
			if (f.uid != me.uid) {
				continue;
			}
			Model.User u = s.users.get(f.fid);
			rows.add(map("pals_id", u.uid, "pals_name", name(me, u), "pals_ico", sh.avatarPath(u), "pals_intro", u.intro,
					"group_name", "我的关注", "groupId", 0, "group_mid", 0, "host_id", me.uid, "is_team", 0,
					"line_status", now() - u.last_online < 300 ? 1 : 0, "num", unreadFrom(me.uid, u.uid)));
		}
		// no friends: success without data
		return ok(rows.isEmpty() ? null : rows);
	}

	private Object initWin(SnsServer.Req r, Model.User me) {
		if (!s.users.containsKey(r.num("id", 0))) {
			return fail("用户不存在");
		}
		String vc = s.newToken().substring(0, 8);
		s.chatTokens.put(me.uid + ":" + r.num("id", 0), vc);
		return ok(vc);
	}

	private Object postMessage(SnsServer.Req r, Model.User me) {
		Model.User to = s.users.get(r.num("pals", 0));
		if (to == null || !r.get("vc", "").equals(s.chatTokens.get(me.uid + ":" + to.uid))) {
			return fail("会话已失效");
		}
		if (to.blacklist.contains(me.uid)) {
			return fail("对方已将你加入黑名单");
		}
		if (!r.has("v")) {
			return fail("内容不能为空");
		}
		Model.ChatMessage m = new Model.ChatMessage();
		m.id = s.nextId();
		m.from = me.uid;
		m.to = to.uid;
		m.txt = r.get("v");
		m.time = now();
		s.chats.add(m);
		return ok("发送成功", m.id + "");
	}

	private Map<String, Object> messageItem(Model.ChatMessage m) {
		return map("id", m.from + "", "rid", m.to + "", "time", SnsServer.time(m.time), "txt", m.txt);
	}

	/** pages of CHAT_PAGE counted from the newest end; page 0 or past the end = the newest page */
	private Object history(SnsServer.Req r, Model.User me, boolean markRead) {
		String pals = r.get("pals", "");
		List<Model.ChatMessage> all = new ArrayList<Model.ChatMessage>();
		for (Model.ChatMessage m : s.chats) {
			if (isBetween(m, me.uid, pals) && !m.hidden.contains(me.uid)) {
				all.add(m);
				if (markRead && m.to == me.uid) {
					m.read = true;
				}
			}
		}
		int countpage = Math.max(1, SnsServer.totalPages(all.size(), CHAT_PAGE));
		int page = r.num("page", 0);
		if (page <= 0 || page > countpage) {
			page = countpage;
		}
		int end = all.size() - (countpage - page) * CHAT_PAGE;
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Model.ChatMessage m : all.subList(Math.max(0, end - CHAT_PAGE), Math.max(0, end))) {
			rows.add(messageItem(m));
		}
		return ok(map("message", rows, "tid", me.uid + "_" + pals, "countpage", countpage, "page", page));
	}

	/** latest message per chat partner, newest first */
	private Object sessions(SnsServer.Req r, Model.User me) {
		Map<Integer, Model.ChatMessage> last = new LinkedHashMap<Integer, Model.ChatMessage>();
		for (Model.ChatMessage m : SnsServer.newestFirst(s.chats)) {
			int partner = m.from == me.uid ? m.to : m.from;
			if ((m.from == me.uid || m.to == me.uid) && !m.hidden.contains(me.uid) && !last.containsKey(partner)) {
				last.put(partner, m);
			}
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map.Entry<Integer, Model.ChatMessage> e : last.entrySet()) {
			Model.User u = s.users.get(e.getKey());
			rows.add(map("message", messageItem(e.getValue()), "pals_id", u.uid + "", "face", sh.avatarPath(u),
					"name", name(me, u), "num", unreadFrom(me.uid, u.uid)));
		}
		return ok(rows);
	}

	/** a chat picture (upfile 2) or Speex voice (upfile 3); data is the text to send */
	private Object postFile(SnsServer.Req r, Model.User me) {
		List<SnsServer.Part> parts = r.files("impostfile");
		if (parts.isEmpty()) {
			return fail("请选择文件");
		}
		String path = s.store("chat", parts.get(0));
		if ("3".equals(r.get("upfile"))) {
			return ok("上传成功", "<voice href=\"" + path + "\" {oldname:" + parts.get(0).filename + "}");
		}
		return ok("上传成功", "<img src=\"" + path + "\" />");
	}
}
