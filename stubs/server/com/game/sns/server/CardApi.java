// Replacement for the app's web server: mod=Card (WoW / LoL / DOTA2 role cards) and mod=Teamfind (team-mate search).
package com.game.sns.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static com.game.sns.server.SnsServer.fail;
import static com.game.sns.server.SnsServer.map;
import static com.game.sns.server.SnsServer.now;
import static com.game.sns.server.SnsServer.ok;

class CardApi {

	private final SnsServer s;

	CardApi(SnsServer s) {
		this.s = s;
	}

	Object call(String mod, String act, SnsServer.Req r) {
		Model.User me = s.users.get(r.uid);
		if (act == null) {
			return null;
		}
		if ("Teamfind".equals(mod)) {
			switch (act) {
			case "seachRole_Wow":
				return search(r, me, "wow");
			case "seachRole_Lol":
				return search(r, me, "lol");
			case "seachRole_Dota2":
				return search(r, me, "dota2");
			default:
				return null;
			}
		}
		switch (act) {
		case "getWowCard":
			return cardsOf(r, me, "wow");
		case "getLolCard":
			return cardsOf(r, me, "lol");
		case "getDota2Card":
			return cardsOf(r, me, "dota2");
		case "WowGetServer":
			return ok(list("wow_servers"));
		case "LolGetServer":
			return ok(list("lol_servers"));
		case "LolSetView":
			return ok(map("lol_hero_list", list("lol_heroes")));
		case "Dota2SetView":
			return ok(map("dota2_hero_list", list("dota2_heroes"), "bind", bind(me)));
		case "WowCheckRole":
			return wowCheck(r, me);
		case "LolCheckRole":
			return lolCheck(r, me);
		case "Dota2CheckRole":
			return dotaCheck(r, me);
		case "WowAddData":
		case "WowUpdateData":
			return wowSave(r, me, act.equals("WowUpdateData"));
		case "LolAddData":
		case "LolUpdateData":
			return lolSave(r, me, act.equals("LolUpdateData"));
		case "Dota2AddData":
		case "Dota2UpdateData":
			return dotaSave(r, me, act.equals("Dota2UpdateData"));
		case "WowDeleteCheck":
		case "LolDeleteCheck":
		case "Dota2DeleteCheck":
			return deleteCheck(r, me);
		case "WowDoDelete":
		case "LolDoDelete":
		case "Dota2DoDelete":
			return doDelete(r, me);
		default:
			return null;
		}
	}

	// ---- outside data (gamedata.json)

	private JsonArray list(String key) {
		return s.gameData.has(key) ? s.gameData.getAsJsonArray(key) : new JsonArray();
	}

	/** first entry of gamedata[key] whose fields equal the pairs */
	private JsonObject find(String key, String... pairs) {
		if (!s.gameData.has(key)) {
			return null;
		}
		for (JsonElement e : s.gameData.getAsJsonArray(key)) {
			JsonObject o = e.getAsJsonObject();
			boolean same = true;
			for (int i = 0; i < pairs.length; i += 2) {
				same &= o.has(pairs[i]) && o.get(pairs[i]).getAsString().equals(pairs[i + 1]);
			}
			if (same) {
				return o;
			}
		}
		return null;
	}

	private static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	private JsonObject wowRole(String realm, String name) {
		return find("wow_roles", "realm", realm, "name", name);
	}

	private JsonObject steam(Model.User me) {
		String id = s.steamBinds.get(me.uid);
		return id == null ? null : find("steam", "id", id);
	}

	private Map<String, Object> bind(Model.User me) {
		JsonObject st = steam(me);
		return map("isBind", st != null, "isSync", false, "canSync", false, "bind_user", st == null ? "" : str(st, "id"),
				"bind_time", st == null ? "" : str(st, "bind_time"), "name", st == null ? "" : str(st, "name"),
				"type", "steam", "bind_hook", "", "unbind_hook", "", "addon", "");
	}

	/** heroes of the game named by the "id|id|" list */
	private List<Object> heroes(String game, String ids) {
		List<Object> list = new ArrayList<Object>();
		for (String id : ids == null ? new String[0] : ids.split("\\|")) {
			JsonObject h = id.length() == 0 ? null : find(game + "_heroes", "id", id);
			if (h != null) {
				list.add(h);
			}
		}
		return list;
	}

	// ---- cards

	private List<Model.Card> cards(int uid, String game) {
		List<Model.Card> list = new ArrayList<Model.Card>();
		for (Model.Card c : s.cards.values()) {
			if (c.uid == uid && c.game.equals(game)) {
				list.add(c);
			}
		}
		return list;
	}

	/** another user's card of the same role, the one being edited (lid) left out */
	private boolean claimed(Model.User me, String game, String serverKey, String server, String nameKey, String name, int lid) {
		for (Model.Card c : s.cards.values()) {
			if (c.id != lid && c.uid != me.uid && c.game.equals(game)
					&& server.equals(c.data.get(serverKey)) && name.equals(c.data.get(nameKey))) {
				return true;
			}
		}
		return false;
	}

	/** one GameItem: the card's strings plus owner, times, and the game extras */
	private Map<String, Object> cardItem(Model.Card c, SnsServer.Req r) {
		Model.User owner = s.users.get(c.uid);
		Map<String, Object> m = map("id", c.id + "", "uid", c.uid + "", "uname", owner.uname, "avatar", s.shapes.avatarPath(owner),
				"sex", owner.sex, "province", owner.province, "city", owner.city, "area", owner.area, "location", owner.location,
				"purpose", "", "skilled_position", "", "game_time", "", "favourite_model", "", "role_summary", "");
		m.putAll(c.data);
		m.put("lasttime", SnsServer.friendly(c.mtime));
		m.put("activeTime", owner.last_online + "");
		m.put("ctime", c.ctime + "");
		if (c.game.equals("wow")) {
			JsonObject role = wowRole(c.data.get("realm"), c.data.get("name"));
			m.put("classtype", Integer.valueOf(c.data.get("classtype")));
			m.put("force", Integer.valueOf(c.data.get("force")));
			m.put("thumbnail", r.base + c.data.get("thumbnail"));
			List<Object> ach = new ArrayList<Object>();
			List<Object> equ = new ArrayList<Object>();
			if (role != null && role.has("achievements")) {
				for (JsonElement e : role.getAsJsonArray("achievements")) {
					JsonObject a = e.getAsJsonObject().deepCopy();
					a.addProperty("icon", r.base + str(a, "icon"));
					ach.add(a);
				}
			}
			if (role != null && role.has("equipments")) {
				for (JsonElement e : role.getAsJsonArray("equipments")) {
					JsonArray q = e.getAsJsonArray().deepCopy();
					q.set(2, new JsonPrimitive(r.base + q.get(2).getAsString()));
					equ.add(q);
				}
			}
			m.put("achievements", ach);
			m.put("equipments", equ);
		} else {
			m.put("herolist", heroes(c.game, c.data.get("favourite_hero")));
		}
		return m;
	}

	private Object cardsOf(SnsServer.Req r, Model.User me, String game) {
		int uid = r.has("uid") ? r.num("uid", 0) : me.uid;
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Model.Card c : cards(uid, game)) {
			rows.add(cardItem(c, r));
		}
		return map("status", 1, "info", "", "totalPages", 1, "data", rows);
	}

	/** the fields sent as prefix[key], stored under key */
	private void copyFields(SnsServer.Req r, String prefix, Model.Card c) {
		for (Map.Entry<String, String> e : r.p.entrySet()) {
			String k = e.getKey();
			if (k.startsWith(prefix + "[") && k.endsWith("]") && !k.equals(prefix + "[id]")) {
				c.data.put(k.substring(prefix.length() + 1, k.length() - 1), e.getValue());
			}
		}
	}

	/** the card being edited (own) or a new one, limit cards of the game per user */
	private Model.Card target(SnsServer.Req r, Model.User me, String game, boolean update, String idKey, int limit) {
		if (update) {
			Model.Card c = s.cards.get(r.num(idKey, 0));
			return c != null && c.uid == me.uid && c.game.equals(game) ? c : null;
		}
		if (cards(me.uid, game).size() >= limit) {
			return null;
		}
		Model.Card c = new Model.Card();
		c.id = s.nextId();
		c.uid = me.uid;
		c.game = game;
		c.ctime = now();
		return c;
	}

	private Object saved(Model.Card c) {
		c.mtime = now();
		s.cards.put(c.id, c);
		return map("status", true, "info", "保存成功", "data", c.id + "");
	}

	private static Map<String, Object> failBool(String info) {
		return map("status", false, "info", info, "data", "");
	}

	// ---- WoW

	private Map<String, Object> wowData(JsonObject o, SnsServer.Req r) {
		return map("name", str(o, "name"), "realm", str(o, "realm"), "level", str(o, "level"), "classid", str(o, "classid"),
				"classname", str(o, "classname"), "class_icon", "", "thumbnail", r.base + str(o, "thumbnail"),
				"force", o.get("force").getAsInt(), "gender", str(o, "gender"), "race", str(o, "race"),
				"battlegroup", str(o, "battlegroup"), "achievementPoints", str(o, "achievementPoints"),
				"totalHonorableKills", str(o, "totalHonorableKills"), "averageItemLevelEquipped", str(o, "averageItemLevelEquipped"),
				"match2", "", "calcClass", "");
	}

	private Object wowCheck(SnsServer.Req r, Model.User me) {
		JsonObject o = wowRole(r.get("server", ""), r.get("role", ""));
		if (o == null) {
			return map("status", false, "info", "角色不存在", "data", null);
		}
		Map<String, Object> data = wowData(o, r);
		data.put("check_role", !claimed(me, "wow", "realm", str(o, "realm"), "name", str(o, "name"), r.num("lid", 0)));
		return map("status", true, "info", "", "data", data);
	}

	private Object wowSave(SnsServer.Req r, Model.User me, boolean update) {
		JsonObject o = wowRole(r.get("server", ""), r.get("role", ""));
		if (o == null) {
			return failBool("角色不存在");
		}
		if (!update) {
			for (Model.Card c : cards(me.uid, "wow")) {
				if (str(o, "realm").equals(c.data.get("realm")) && str(o, "name").equals(c.data.get("name"))) {
					return failBool("已经添加过该角色");
				}
			}
		}
		Model.Card c = target(r, me, "wow", update, "inputInfo[id]", 3);
		if (c == null) {
			return failBool(update ? "角色不存在" : "最多添加3个魔兽世界角色");
		}
		for (String k : Arrays.asList("name", "realm", "level", "classname", "telent_1", "telent_2", "thumbnail", "gender",
				"race", "averageItemLevelEquipped", "achievementPoints")) {
			c.data.put(k, str(o, k));
		}
		c.data.put("classtype", str(o, "classid"));
		c.data.put("force", str(o, "force"));
		copyFields(r, "inputInfo", c);
		// the arena ratings are kept under the GameItem names
		String[][] names = { { "2s", "vtwo" }, { "3s", "vthree" }, { "5s", "vfive" } };
		for (String[] n : names) {
			if (c.data.containsKey(n[0])) {
				c.data.put(n[1], c.data.remove(n[0]));
			}
		}
		return saved(c);
	}

	// ---- LoL

	private Object lolCheck(SnsServer.Req r, Model.User me) {
		JsonObject o = find("lol_roles", "server", r.get("serverName", ""), "name", r.get("playerName", ""));
		if (o == null) {
			return map("status", 0, "info", "角色不存在", "data", null);
		}
		boolean free = !claimed(me, "lol", "server", str(o, "server"), "username", str(o, "name"), r.num("lid", 0));
		return ok(map("check_role", free, "match1", o.get("match1"), "match2", o.get("match2"), "rank", str(o, "rank"), "img_id", str(o, "img_id"),
				"lv", str(o, "lv"), "hero_id", o.get("hero_id")));
	}

	private Object lolSave(SnsServer.Req r, Model.User me, boolean update) {
		JsonObject o = find("lol_roles", "server", r.get("role[server]", ""), "name", r.get("role[username]", ""));
		if (o == null) {
			return failBool("角色不存在");
		}
		Model.Card c = target(r, me, "lol", update, "role[id]", 3);
		if (c == null) {
			return failBool(update ? "角色不存在" : "最多添加3个英雄联盟角色");
		}
		copyFields(r, "role", c);
		JsonObject server = find("lol_servers", "id", str(o, "server"));
		c.data.put("servername", server == null ? "" : str(server, "name"));
		return saved(c);
	}

	// ---- DOTA2 (data of the bound Steam account)

	private Object dotaCheck(SnsServer.Req r, Model.User me) {
		JsonObject st = steam(me);
		if (st == null) {
			return map("status", 0, "info", "请先绑定steam账号", "data", null);
		}
		List<String> names = new ArrayList<String>();
		List<Integer> ids = new ArrayList<Integer>();
		for (JsonElement e : st.getAsJsonArray("hero_id")) {
			JsonObject h = find("dota2_heroes", "id", e.getAsString());
			ids.add(e.getAsInt());
			names.add(h == null ? "" : str(h, "name"));
		}
		return ok(map("profile", map("img", r.base + str(st, "img"), "name", str(st, "name")),
				"match", st.get("match"), "hero", names, "hero_id", ids));
	}

	private Object dotaSave(SnsServer.Req r, Model.User me, boolean update) {
		if (steam(me) == null) {
			return failBool("请先绑定steam账号");
		}
		Model.Card c = target(r, me, "dota2", update, "role[id]", 1);
		if (c == null) {
			return failBool(update ? "角色不存在" : "只能添加1个DOTA2角色");
		}
		copyFields(r, "role", c);
		try {
			// victories from the matches and the win rate ("53.5%")
			String rate = c.data.get("rate");
			double won = Integer.parseInt(c.data.get("match_num")) * Double.parseDouble(rate.substring(0, rate.length() - 1)) / 100;
			c.data.put("victory_num", Math.round(won) + "");
		} catch (Exception e) {
			c.data.put("victory_num", "0");
		}
		c.data.put("intro", c.data.containsKey("role_summary") ? c.data.get("role_summary") : "");
		return saved(c);
	}

	// ---- delete

	private Object deleteCheck(SnsServer.Req r, Model.User me) {
		for (Model.Team t : s.teams.values()) {
			if (t.leader == r.num("role", 0)) {
				return map("status", 0, "info", "该角色是队长，删除后队伍将解散", "data", "");
			}
		}
		return map("status", 1, "info", "", "data", "");
	}

	private Object doDelete(SnsServer.Req r, Model.User me) {
		Model.Card c = s.cards.get(r.num("role", 0));
		if (c == null || c.uid != me.uid) {
			return fail("角色不存在");
		}
		s.cards.remove(c.id);
		// a leader's team is dissolved, a member leaves it
		for (Iterator<Model.Team> it = s.teams.values().iterator(); it.hasNext();) {
			Model.Team t = it.next();
			if (t.leader == c.id) {
				it.remove();
			} else {
				t.members.remove(Integer.valueOf(c.id));
			}
		}
		return map("status", 1, "info", "删除成功", "data", "");
	}

	// ---- Teamfind

	private static List<String> tokens(String s) {
		List<String> list = new ArrayList<String>();
		for (String t : (s == null ? "" : s).split("[|,]")) {
			if (t.trim().length() > 0) {
				list.add(t.trim().replace("'", ""));
			}
		}
		return list;
	}

	/** the card field holds one of the values sent as key[0], key[1]... (or "a|b|" in key) */
	private static boolean anyOf(SnsServer.Req r, String key, String field) {
		List<String> wanted = new ArrayList<String>();
		for (Map.Entry<String, String> e : r.p.entrySet()) {
			if (e.getKey().equals(key) || e.getKey().startsWith(key + "[")) {
				wanted.addAll(tokens(e.getValue()));
			}
		}
		if (wanted.isEmpty()) {
			return true;
		}
		List<String> have = tokens(field);
		for (String w : wanted) {
			if (have.contains(w)) {
				return true;
			}
		}
		return false;
	}

	/** LoL tiers of the search's 战区等级 list after 不限: arr[rank] is the index here */
	private static final String[] TIERS = { "黄铜", "白银", "黄金", "白金", "钻石", "最强王者" };
	/** lower bounds of the wins / games list (arr[victory_num] - 1) */
	private static final int[] COUNTS = { 0, 100, 500, 1000, Integer.MAX_VALUE };

	private static int num(String v) {
		try {
			return Integer.parseInt(v.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** value in [bounds[i], bounds[i + 1]) */
	private static boolean inRange(int value, int[] bounds, int i) {
		return i >= 0 && i + 1 < bounds.length && value >= bounds[i] && value < bounds[i + 1];
	}

	/** LoL: normal + ranked; DOTA2: the stored victory_num */
	private static int wins(Model.Card c) {
		return c.game.equals("lol") ? num(c.data.get("victory_num1")) + num(c.data.get("victory_num2")) : num(c.data.get("victory_num"));
	}

	private static int games(Model.Card c) {
		return c.game.equals("lol") ? num(c.data.get("match_num1")) + num(c.data.get("match_num2")) : num(c.data.get("match_num"));
	}

	private boolean matches(Model.Card c, Model.User owner, SnsServer.Req r, String game) {
		Map<String, String> d = c.data;
		if (r.has("arrBasic[sex]") && !owner.sex.equals(r.get("arrBasic[sex]"))) return false;
		if (r.has("arrBasic[age]") && IndexApi.ageIndex(owner.birthday) != r.num("arrBasic[age]", -1)) return false;
		if (r.has("arrBasic[area]")) {
			// "p", "p,c" or "p,c,a": each part given must be the owner's
			String[] want = r.get("arrBasic[area]").split(",", -1);
			String[] have = { owner.province, owner.city, owner.area };
			for (int i = 0; i < want.length; i++) {
				if (i > 2 || !want[i].equals(have[i])) return false;
			}
		}
		String nameKey = game.equals("wow") ? "name" : "username";
		if (r.has("arr[" + nameKey + "]") && (d.get(nameKey) == null || !d.get(nameKey).contains(r.get("arr[" + nameKey + "]")))) return false;
		String serverKey = game.equals("wow") ? "realm" : "server";
		if (r.has("arr[" + serverKey + "]") && !r.get("arr[" + serverKey + "]").equals(d.get(serverKey))) return false;
		if (r.has("arr[force]") && !r.get("arr[force]").equals(d.get("force"))) return false;
		if (r.has("arr[class]") && !r.get("arr[class]").equals(d.get("classtype"))) return false;
		// level_duo is "tier|division", e.g. "黄金|3"; arr[level] 0-4 is division Ⅰ-Ⅴ
		String[] duo = (d.get("level_duo") == null ? "" : d.get("level_duo")).split("\\|");
		int rank = r.num("arr[rank]", -1);
		if (r.has("arr[rank]") && (rank < 0 || rank >= TIERS.length || !TIERS[rank].equals(duo[0]))) return false;
		if (r.has("arr[level]") && (duo.length < 2 || num(duo[1]) != r.num("arr[level]", -1) + 1)) return false;
		if (r.has("arr[victory_num]")) {
			// DOTA2's row reads 游戏场数
			int count = game.equals("dota2") ? games(c) : wins(c);
			if (!inRange(count, COUNTS, r.num("arr[victory_num]", 0) - 1)) return false;
		}
		return anyOf(r, "arr[skilled_position]", d.get("skilled_position")) && anyOf(r, "arr[purpose]", d.get("purpose"))
				&& anyOf(r, "arr[game_time]", d.get("game_time")) && anyOf(r, "arr[favourite_model]", d.get("favourite_model"));
	}

	/** arr[order]: 1 active time, 2 wins, 3 games, highest first */
	private long orderKey(Model.Card c, int order) {
		return order == 1 ? s.users.get(c.uid).last_online : order == 2 ? wins(c) : order == 3 ? games(c) : 0;
	}

	/** other users' cards of the game, newest first or in the order of arr[order], 10 a page (p) */
	private Object search(SnsServer.Req r, Model.User me, String game) {
		List<Model.Card> found = new ArrayList<Model.Card>();
		for (Model.Card c : SnsServer.newestFirst(s.cards.values())) {
			if (c.game.equals(game) && c.uid != me.uid && matches(c, s.users.get(c.uid), r, game)) {
				found.add(c);
			}
		}
		if (found.isEmpty()) {
			// no data: the WOW list then says 没有搜索内容
			return fail("没有搜索内容");
		}
		final int order = r.num("arr[order]", 0);
		Collections.sort(found, new Comparator<Model.Card>() {
			@Override
			public int compare(Model.Card a, Model.Card b) {
				return Long.compare(orderKey(b, order), orderKey(a, order));
			}
		});
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Model.Card c : SnsServer.page(found, r.num("p", 1), 10)) {
			rows.add(cardItem(c, r));
		}
		return ok(map("status", 1, "info", "", "totalPages", SnsServer.totalPages(found.size(), 10), "data", rows));
	}
}
