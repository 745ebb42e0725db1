/*
 * Exercises the quick menu over the main screen, the team search behind it for the LOL, WOW and
 * DOTA2 games, and the check-in and task screen, all against the test server. Each test seeds
 * cards with server calls made under cookies of throwaway players from player(), then walks the
 * UI. quickMenu finds the QuickSendMsgFragment's view. pick opens a picker activity, taps its rows
 * and hands the result back with the request code captured right after the picker opened. rows
 * waits until a result list's wrapped adapter holds an exact count. The search tests seed one card
 * per filter, each failing exactly one criterion, so any stray row shows which filter let it
 * through.
 */
package com.game.sns.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.game.sns.AppTestCase;
import com.game.sns.GameApplication;
import com.game.sns.R;
import com.game.sns.activity.ArrayListActivity;
import com.game.sns.activity.CityListActivity;
import com.game.sns.activity.FindTeamActivity;
import com.game.sns.activity.FindTeamSearchActivity;
import com.game.sns.activity.FriendInfoActivity;
import com.game.sns.activity.GameActivity;
import com.game.sns.activity.GameDetailDOTAActivity;
import com.game.sns.activity.GameDetailLOLActivity;
import com.game.sns.activity.GameListDOTA2Activity;
import com.game.sns.activity.GameListLOLActivity;
import com.game.sns.activity.GameListWOWActivity;
import com.game.sns.activity.GameServerActivity;
import com.game.sns.activity.GameServerDotaActivity;
import com.game.sns.activity.MainActivity;
import com.game.sns.activity.RenWuActivity;
import com.game.sns.activity.TeamSearchArrayListActivity;
import com.game.sns.bean.GetGameBean.GameItem;
import com.game.sns.fragment.QuickSendMsgFragment;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class QuickMenuTest extends AppTestCase {

	@Test
	public void quickMenuOpensRoleCardsTeamSearchAndCheckInAndClosesOnATapOutside() throws Exception {
		MainActivity main = login(register(unique("qm")));
		// shown over the messages tab at start, also once its view is made anew
		FragmentManager fm = main.getSupportFragmentManager();
		// Detaching and re-attaching the fragment in the content container makes its view be built
		// again; the menu must still be found over it afterwards.
		Fragment shown = fm.findFragmentById(android.R.id.content);
		fm.beginTransaction().detach(shown).commitNow();
		fm.beginTransaction().attach(shown).commitNow();
		// With false, no icon is clicked: the menu that is already shown is looked up.
		View menu = quickMenu(main, false);
		menu.findViewById(R.id.tv_create_role).performClick();
		next(main, GameActivity.class);

		// all three entries slide in from hidden
		menu = quickMenu(main, true);
		// Right after opening, the entries are still invisible because they have not slid in yet,
		// yet the clicks below still reach them.
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.tv_create_role).getVisibility());
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.tv_find_team).getVisibility());
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.tv_qiandao).getVisibility());
		menu.findViewById(R.id.tv_find_team).performClick();
		next(main, FindTeamActivity.class);

		quickMenu(main, true).findViewById(R.id.tv_qiandao).performClick();
		next(main, RenWuActivity.class);

		// A tap on the menu's root view, not on an entry, closes it. After a second of main-looper
		// time, no back-stack entry is left and no activity has been started.
		quickMenu(main, true).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
		assertEquals(null, shadowOf(main).getNextStartedActivityForResult());
	}

	@Test
	public void lolSearchListsOnlyOtherPlayersCardsThatPassEveryFilterInTheChosenOrder() throws Exception {
		// A birthday twenty years back passes the age picked below. The card of the player born
		// thirty years back fails it.
		String young = LocalDate.now().minusYears(20).toString();
		// a, c and d share a district. b is in another city of the same province, and the region
		// filter picks that province with 不限 for its cities, so b's cards still pass.
		String a = player("2", young, "44,4401,440103"), b = player("2", young, "44,4403,440303");
		String c = player("2", young, "44,4401,440103"), d = player("2", young, "44,4401,440103");
		// all filters pass: 黄金Ⅲ, 100-500 wins, position 1 or 3, purpose 2, mode 1 or 2, time 4
		lol(b, "b1", "1", "逆风翻盘", "黄金|3", "300", "3", "2", "2", "4");
		lol(a, "a1", "1", "逆风翻盘", "黄金|3", "200", "1|3", "2", "1|2", "4");
		// each fails one filter
		lol(a, "division", "1", "逆风翻盘", "黄金|2", "200", "1", "2", "1", "4");
		lol(a, "wins", "1", "逆风翻盘", "黄金|3", "600", "1", "2", "1", "4");
		// The summary labels each card by the one filter it fails, so a stray row in the results
		// names the filter that let it through.
		lol(b, "tier", "1", "逆风翻盘", "白银|3", "200", "1", "2", "1", "4");
		lol(b, "server", "2", "野区霸主", "黄金|3", "200", "1", "2", "1", "4");
		lol(c, "position", "1", "逆风翻盘", "黄金|3", "200", "2|4", "2", "1", "4");
		lol(c, "purpose", "1", "逆风翻盘", "黄金|3", "200", "1", "1", "1", "4");
		lol(c, "mode", "1", "逆风翻盘", "黄金|3", "200", "1", "2", "3", "4");
		lol(d, "time", "1", "逆风翻盘", "黄金|3", "200", "1", "2", "1", "1|2");
		lol(d, "name", "1", "稳住能赢", "黄金|3", "200", "1", "2", "1", "4");
		lol(player("1", young, "44,4401,440103"), "sex", "1", "逆风翻盘", "黄金|3", "200", "1", "2", "1", "4");
		lol(player("2", LocalDate.now().minusYears(30).toString(), "44,4401,440103"), "age", "1", "逆风翻盘", "黄金|3", "200", "1", "2", "1", "4");
		lol(player("2", young, "31,3101,310101"), "region", "1", "逆风翻盘", "黄金|3", "200", "1", "2", "1", "4");

		MainActivity main = login(register(unique("lol")));
		quickMenu(main, true).findViewById(R.id.tv_find_team).performClick();
		FindTeamActivity find = next(main, FindTeamActivity.class);
		find.findViewById(R.id.tv_lol).performClick();
		FindTeamSearchActivity search = next(find, FindTeamSearchActivity.class);
		((CheckBox) search.findViewById(R.id.rb_nan)).setChecked(true);
		((CheckBox) search.findViewById(R.id.rb_nv)).setChecked(true);
		assertFalse(((CheckBox) search.findViewById(R.id.rb_nan)).isChecked());
		((TextView) search.findViewById(R.id.et_name)).setText("逆风");
		pick(search, R.id.layout_age, ArrayListActivity.class, 1);
		// 广东, then 不限 for its cities
		search.findViewById(R.id.layout_city).performClick();
		CityListActivity provinces = next(search, CityListActivity.class);
		// The code must be read right after each next(...), because lastRequestCode changes with
		// every activity started. Nested pickers are then answered innermost first, each with its
		// own code.
		int code = lastRequestCode;
		clickRow((ListView) provinces.findViewById(R.id.listview), 5);
		CityListActivity cities = next(provinces, CityListActivity.class);
		clickRow((ListView) cities.findViewById(R.id.listview), 0);
		// cities answer provinces under the most recent code, then provinces answer search under
		// the code saved before.
		returnResult(provinces, lastRequestCode, cities);
		returnResult(search, code, provinces);
		assertEquals("广东", text(search, R.id.tv_city).trim());
		// Server row 1 is shown as 艾欧尼亚, and it is the server id 1 the passing cards carry.
		pick(search, R.id.layout_server, GameServerActivity.class, 1);
		assertEquals("艾欧尼亚", text(search, R.id.tv_server));
		// 黄金, then division Ⅲ in the popup
		search.findViewById(R.id.layout_level).performClick();
		ArrayListActivity levels = next(search, ArrayListActivity.class);
		code = lastRequestCode;
		clickRow((ListView) levels.findViewById(R.id.listview), 3);
		// The division is chosen in a popup window, which is reached through the shadow
		// application's latest popup rather than through the activity's views.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_level_3).performClick();
		returnResult(search, code, levels);
		assertEquals("黄金Ⅲ", text(search, R.id.tv_level));
		pick(search, R.id.layout_win, ArrayListActivity.class, 2);
		// Rows are zero-based, so picks 0 and 2 line up with the position values 1 and 3 the
		// seeded cards use. The same holds for purpose row 1 (value 2), modes 0 and 1 (1|2) and
		// time row 3 (value 4).
		pick(search, R.id.layout_position, TeamSearchArrayListActivity.class, 0, 2);
		pick(search, R.id.layout_purpose, TeamSearchArrayListActivity.class, 1);
		pick(search, R.id.layout_type, TeamSearchArrayListActivity.class, 0, 1);
		pick(search, R.id.layout_time, TeamSearchArrayListActivity.class, 3);
		pick(search, R.id.layout_range, ArrayListActivity.class, 1);
		// Range row 1 sorts by number of wins, which the assertion on the first row depends on.
		assertEquals("按胜利次数排列", text(search, R.id.tv_range));

		titleButton(search).performClick();
		GameListLOLActivity list = next(search, GameListLOLActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.listview);
		// Waits for exactly two cards: a count of three or more would mean a card that fails a
		// filter got through.
		List<GameItem> shown = rows(rows, 2);
		// most wins first, though b1 is the older card
		assertEquals("b1", shown.get(0).role_summary);
		assertEquals("a1", shown.get(1).role_summary);

		// Position 2 of the header-wrapped list is the second card, a1, because position 0 is the
		// header.
		clickRow(rows, 2);
		Intent card = shadowOf(list).getNextStartedActivity();
		assertEquals(GameDetailLOLActivity.class.getName(), card.getComponent().getClassName());
		assertEquals(shown.get(1).id, ((GameItem) card.getSerializableExtra("GameItem")).id);
		// The page extra is checked as 1.
		assertEquals(1, card.getIntExtra("page", 0));
		// On the outer adapter, position 1 is the first card, b1, so its avatar must open b's
		// profile.
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.image).performClick();
		Intent profile = shadowOf(list).getNextStartedActivity();
		assertEquals(FriendInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(uidOf(b), profile.getStringExtra("uid"));
	}

	@Test
	public void wowSearchMatchesRealmClassFactionRaidAndAreaAndSaysSoWhenNothingMatches() throws Exception {
		String young = LocalDate.now().minusYears(20).toString();
		// The mode strings are stored as given. Only the "match" card passes every filter: "raid"
		// differs in mode, "realm" in server, and "area" in its district code.
		wow(player("1", young, "51,5101,510106"), "match", "死亡之翼", "月影", "4|B,C");
		wow(player("1", young, "51,5101,510106"), "raid", "死亡之翼", "月影", "6|A,C");
		wow(player("1", young, "51,5101,510106"), "realm", "白银之手", "霜语", "4|B");
		wow(player("1", young, "51,5101,510104"), "area", "死亡之翼", "月影", "4|B");

		MainActivity main = login(register(unique("wow")));
		quickMenu(main, true).findViewById(R.id.tv_find_team).performClick();
		FindTeamActivity find = next(main, FindTeamActivity.class);
		find.findViewById(R.id.tv_wow).performClick();
		FindTeamSearchActivity search = next(find, FindTeamSearchActivity.class);
		// The WOW form hides the level row.
		assertEquals(View.GONE, search.findViewById(R.id.layout_level).getVisibility());
		((CheckBox) search.findViewById(R.id.rb_nan)).setChecked(true);
		pick(search, R.id.layout_age, ArrayListActivity.class, 1);
		// 四川 成都市 and its third area
		search.findViewById(R.id.layout_city).performClick();
		CityListActivity provinces = next(search, CityListActivity.class);
		int code1 = lastRequestCode;
		// Province row 6, city row 1 and area row 3 give 四川 成都市 金牛区, the district of every card
		// except "area".
		clickRow((ListView) provinces.findViewById(R.id.listview), 6);
		CityListActivity cities = next(provinces, CityListActivity.class);
		int code2 = lastRequestCode;
		clickRow((ListView) cities.findViewById(R.id.listview), 1);
		CityListActivity areas = next(cities, CityListActivity.class);
		clickRow((ListView) areas.findViewById(R.id.listview), 3);
		// The three pickers are answered innermost first: areas under the latest code, cities
		// under code2, provinces under code1.
		returnResult(cities, lastRequestCode, areas);
		returnResult(provinces, code2, cities);
		returnResult(search, code1, provinces);
		pick(search, R.id.layout_server, GameServerActivity.class, 2);
		pick(search, R.id.layout_job, ArrayListActivity.class, 10);
		pick(search, R.id.layout_zhenying, ArrayListActivity.class, 1);
		pick(search, R.id.layout_type, TeamSearchArrayListActivity.class, 5);
		assertEquals("四川 成都市 金牛区 死亡之翼 德鲁伊 部落", text(search, R.id.tv_city) + " " + text(search, R.id.tv_server) + " "
				+ text(search, R.id.tv_job) + " " + text(search, R.id.tv_zhenying));

		titleButton(search).performClick();
		GameListWOWActivity list = next(search, GameListWOWActivity.class);
		// Exactly one row is expected, the "match" card.
		assertEquals("match", rows((ListView) list.findViewById(R.id.listview), 1).get(0).role_summary);

		((TextView) search.findViewById(R.id.et_name)).setText("霜");
		titleButton(search).performClick();
		next(search, GameListWOWActivity.class);
		waitForToast("没有搜索内容");
	}

	@Test
	public void dotaSearchMatchesTheServerAndTheNumberOfGamesWithAnyRegion() throws Exception {
		String young = LocalDate.now().minusYears(20).toString();
		dota(player("1", young, "32,3201,320102"), "match", "中国电信(广东)", "320");
		// The "games" card is in another province but still matches the region, because no region
		// is chosen. It fails only on its 800 games.
		dota(player("1", young, "33,3301,330102"), "games", "中国电信(广东)", "800");
		dota(player("1", young, "32,3201,320102"), "server", "日本", "320");

		MainActivity main = login(register(unique("dota")));
		quickMenu(main, true).findViewById(R.id.tv_find_team).performClick();
		FindTeamActivity find = next(main, FindTeamActivity.class);
		find.findViewById(R.id.tv_dota).performClick();
		FindTeamSearchActivity search = next(find, FindTeamSearchActivity.class);
		// For DOTA2, the wins row is relabelled as the number of games.
		assertEquals("游戏场数", text(search, R.id.tv_num));
		((CheckBox) search.findViewById(R.id.rb_nan)).setChecked(true);
		pick(search, R.id.layout_age, ArrayListActivity.class, 1);
		// City row 0 leaves the city text empty, which means any region.
		pick(search, R.id.layout_city, CityListActivity.class, 0);
		assertEquals("", text(search, R.id.tv_city));
		pick(search, R.id.layout_server, GameServerDotaActivity.class, 3);
		pick(search, R.id.layout_win, ArrayListActivity.class, 2);

		titleButton(search).performClick();
		GameListDOTA2Activity list = next(search, GameListDOTA2Activity.class);
		ListView rows = (ListView) list.findViewById(R.id.listview);
		GameItem card = rows(rows, 1).get(0);
		assertEquals("match", card.role_summary);
		clickRow(rows, 1);
		assertEquals(GameDetailDOTAActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		// a card that comes without play times shows none
		card.game_time = null;
		GameDetailDOTAActivity detail = Robolectric.buildActivity(GameDetailDOTAActivity.class,
				new Intent().putExtra("GameItem", card).putExtra("page", 1)).setup().get();
		assertEquals(View.GONE, detail.findViewById(R.id.workDay).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.weekend).getVisibility());
	}

	@Test
	public void aResultPageThatFailedToLoadIsLoadedNextAndATopTierRankIsShown() throws Exception {
		String young = LocalDate.now().minusYears(20).toString();
		String name = unique("翻页");
		// A copy of the first LOL role is registered under a unique name on server 1, so the name
		// search finds only this test's cards.
		JsonObject role = server.gameData.getAsJsonArray("lol_roles").get(0).getAsJsonObject().deepCopy();
		role.addProperty("name", name);
		role.addProperty("server", "1");
		server.gameData.getAsJsonArray("lol_roles").add(role);
		// eleven cards of each game: two pages; the oldest, on the second, of the top tier
		for (int i = 0; i < 11; i++) {
			String player = player("1", young, "44,4401,440103");
			lol(player, "l" + i, "1", name, i == 0 ? "最强王者" : "黄金|3", "200", "1", "2", "1", "4");
			dota(player, name + i, "中国电信(广东)", "320");
		}
		MainActivity main = login(register(unique("pg")));
		ListView lol = (ListView) results(main, R.id.tv_lol, name, GameListLOLActivity.class).findViewById(R.id.listview);
		loadMoreAfterAFailure(lol);
		assertEquals("最强王者", text(lol.getAdapter().getView(11, null, lol), R.id.tv_level));
		ListView dota = (ListView) results(main, R.id.tv_dota, name, GameListDOTA2Activity.class).findViewById(R.id.listview);
		loadMoreAfterAFailure(dota);
	}

	@Test
	public void checkInOnceADayAndClaimTheRewardOfAFinishedTaskOnce() throws Exception {
		String name = register(unique("task"));
		MainActivity main = login(name);
		final String cookie = cookieOf(name);
		call(cookie, "Index/doPost", "content", "今天的第一条");
		quickMenu(main, true).findViewById(R.id.tv_qiandao).performClick();
		final RenWuActivity task = next(main, RenWuActivity.class);
		// The score text is polled because it arrives with the task data.
		waitForText(task, R.id.tv_score, "0");
		assertEquals("LV1 新手 0 0", text(task, R.id.tv_level) + " " + text(task, R.id.tv_nick) + " " + text(task, R.id.tv_exp) + " " + text(task, R.id.tv_day));
		assertEquals(View.VISIBLE, task.findViewById(R.id.renwu_logo_click).getVisibility());
		// posted today: ready to claim; no comment yet
		assertEquals(R.drawable.renwu_select, imageOf(task, R.id.renwu_img1));
		assertEquals(R.drawable.renwu_un, imageOf(task, R.id.renwu_img2));

		// Checking in raises the score from 0 to 5 and the day count to 1.
		task.findViewById(R.id.checkin).performClick();
		waitForToast("签到成功");
		waitForText(task, R.id.tv_score, "5");
		assertEquals("1", text(task, R.id.tv_day));
		assertEquals(View.VISIBLE, task.findViewById(R.id.renwu_logo_unclick).getVisibility());
		task.findViewById(R.id.checkin).performClick();
		waitForToast("今天已经签过");

		// Claiming task 1 adds 5, taking the score from 5 to 10, and marks the task as claimed.
		task.findViewById(R.id.renwu1).performClick();
		waitForToast("领取成功");
		waitForText(task, R.id.tv_score, "10");
		assertEquals(R.drawable.renwu_our, imageOf(task, R.id.renwu_img1));
		// once only, and only when done
		assertTrue(call(cookie, "Index/complete_task", "id", "1").contains("\"status\":0"));
		assertTrue(call(cookie, "Index/complete_task", "id", "2").contains("\"status\":0"));
		synchronized (server) {
			// substring(10) removes the ten characters of "PHPSESSID=", leaving the session id.
			assertEquals(10, server.users.get(server.sessions.get(cookie.substring(10))).score);
		}
	}

	/** The quick menu on top of the main screen; a new one from the middle icon if asked. Its entries not yet slid in. */
	private static View quickMenu(MainActivity main, boolean open) {
		// When opening, pending transactions are run at once so the menu fragment is in place
		// before the lookup.
		if (open) {
			main.findViewById(R.id.img_icon3).performClick();
			main.getSupportFragmentManager().executePendingTransactions();
		}
		View menu = null;
		// If several QuickSendMsgFragment instances are present, the last one listed wins; the
		// result is null when there is none.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof QuickSendMsgFragment) {
				menu = f.getView();
			}
		}
		return menu;
	}

	/** Opens the picker behind a row of the search form, taps the rows and hands its result back. */
	private static void pick(Activity search, int row, Class<? extends Activity> picker, int... positions) throws Exception {
		search.findViewById(row).performClick();
		Activity list = next(search, picker);
		// The code is read before the taps, because a tap can start another activity and overwrite
		// lastRequestCode.
		int code = lastRequestCode;
		for (int position : positions) {
			clickRow((ListView) list.findViewById(R.id.listview), position);
		}
		// Only the multi-choice picker needs its title button to confirm. The others finish on a
		// row tap, which the assertion below checks.
		if (picker == TeamSearchArrayListActivity.class) {
			titleButton(list).performClick();
		}
		assertTrue(list.isFinishing());
		returnResult(search, code, list);
	}

	/** The result list of the game's search for the role name. */
	private static <T extends Activity> T results(MainActivity main, int game, String name, Class<T> list) throws Exception {
		quickMenu(main, true).findViewById(R.id.tv_find_team).performClick();
		FindTeamActivity find = next(main, FindTeamActivity.class);
		find.findViewById(game).performClick();
		FindTeamSearchActivity search = next(find, FindTeamSearchActivity.class);
		((TextView) search.findViewById(R.id.et_name)).setText(name);
		titleButton(search).performClick();
		return next(search, list);
	}

	/** With the first page of eleven rows shown, taps 加载更多 while the server can't be reached, then again. */
	private static void loadMoreAfterAFailure(ListView rows) throws Exception {
		// Waits for the first page of ten cards.
		rows(rows, 10);
		// The toast history is cleared so that the failure toast can only come from this attempt.
		ShadowToast.reset();
		// the address is read when the request is made, so only this one goes unanswered
		GameApplication.serverUrl = UNREACHABLE;
		// The last outer position is the load-more footer.
		clickRow(rows, rows.getAdapter().getCount() - 1);
		GameApplication.serverUrl = server.url();
		waitForToast("获取数据失败，请稍后再试");
		// The second tap uses the restored address and must bring the total to eleven.
		clickRow(rows, rows.getAdapter().getCount() - 1);
		rows(rows, 11);
	}

	private static View titleButton(Activity activity) {
		return ((ViewGroup) activity.findViewById(R.id.title_bar_right)).getChildAt(0);
	}

	/** The cards a result list shows, once it shows count of them. */
	private static List<GameItem> rows(final ListView list, final int count) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The wrapped adapter holds the cards only, without header or footer. The count
				// must match exactly.
				return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == count;
			}
		});
		List<GameItem> items = new ArrayList<GameItem>();
		for (int i = 0; i < count; i++) {
			items.add((GameItem) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(i));
		}
		return items;
	}

	private static void waitForText(final Activity activity, final int id, final String value) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return value.equals(text(activity, id));
			}
		});
	}

	private static int imageOf(Activity activity, int id) {
		// Reports the resource id the drawable was created from, so the test can tell which icon
		// is shown.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String cookieOf(String name) {
		synchronized (server) {
			// Unlike SettingTest's version, this one matches on the name of each session's user.
			for (Map.Entry<String, Integer> e : server.sessions.entrySet()) {
				if (server.users.get(e.getValue()).uname.equals(name)) {
					return "PHPSESSID=" + e.getKey();
				}
			}
		}
		return null;
	}

	/** Registers and logs in another player on the server; returns its session cookie. */
	private static String player(String sex, String birthday, String cityIds) throws Exception {
		String name = unique("tm");
		// Every player gets the password "pw" and a unique name; logging in right after
		// registering creates the session that cookieOf then finds.
		call(null, "Public/doRegister", "email", name + "@mail.test", "uname", name, "password", "pw", "repassword", "pw",
				"sex", sex, "birthday", birthday, "city_ids", cityIds);
		call(null, "Public/doLogin", "login", name, "password", "pw");
		return cookieOf(name);
	}

	private static String uidOf(String cookie) {
		synchronized (server) {
			// The uid as a string, read from the session the cookie names.
			return server.sessions.get(cookie.substring("PHPSESSID=".length())) + "";
		}
	}

	private static void lol(String cookie, String summary, String serverId, String name, String duo, String wins, String position,
			String purpose, String mode, String time) throws Exception {
		// The wins and match counts in the second fields are the same for every card; only the
		// values passed in vary between cards.
		call(cookie, "Card/LolAddData", "role[server]", serverId, "role[username]", name, "role[role_summary]", summary, "role[level_duo]", duo,
				"role[victory_num1]", wins, "role[victory_num2]", "30", "role[match_num1]", "900", "role[match_num2]", "60",
				"role[skilled_position]", position, "role[purpose]", purpose, "role[favourite_model]", mode, "role[game_time]", time);
	}

	private static void wow(String cookie, String summary, String realm, String name, String mode) throws Exception {
		call(cookie, "Card/WowAddData", "server", realm, "role", name, "inputInfo[role_summary]", summary, "inputInfo[favourite_model]", mode);
	}

	/** DOTA2 cards come from a bound Steam account; the binding is outside data. */
	private static void dota(String cookie, String summary, String serverName, String games) throws Exception {
		synchronized (server) {
			// The uid is bound before the card is added, for every player, including those given
			// several cards.
			server.steamBinds.put(Integer.valueOf(uidOf(cookie)), "76561198000000001");
		}
		call(cookie, "Card/Dota2AddData", "role[server]", serverName, "role[username]", summary, "role[role_summary]", summary,
				"role[match_num]", games, "role[rate]", "50%");
	}
}
