/*
 * Drives the game-card screens end to end under Robolectric against the in-process test server.
 * Each test registers fresh users and seeds cards in one of two ways: by posting straight to the
 * server (addWow, addLol, addDota, with a session from cookie), or by walking the create screens
 * by hand. It then checks both the views and the cards recorded in server.cards. Screens are
 * chained by clicking, taking each started screen with next and its request code from
 * lastRequestCode, and later handing results back with returnResult, innermost first. Game-data
 * roles copied under unique names keep tests apart, and heroes added to the shared game data are
 * removed after each test.
 */
package com.game.sns.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.game.sns.AppTestCase;
import com.game.sns.R;
import com.game.sns.activity.CreatePlayerDotaActivity;
import com.game.sns.activity.CreatePlayerLOLActivity;
import com.game.sns.activity.CreatePlayerWowActivity;
import com.game.sns.activity.FriendInfoActivity;
import com.game.sns.activity.GameActivity;
import com.game.sns.activity.GameDetailDOTAActivity;
import com.game.sns.activity.GameDetailLOLActivity;
import com.game.sns.activity.GameDetailWOWActivity;
import com.game.sns.activity.GameInfoDotaActivity;
import com.game.sns.activity.GameInfoDotaActivity2;
import com.game.sns.activity.GameInfoLOLActivity;
import com.game.sns.activity.GameInfoLOLActivity2;
import com.game.sns.activity.GameInfoWowActivity;
import com.game.sns.activity.GameInfoWowActivity2;
import com.game.sns.activity.GameServerActivity;
import com.game.sns.activity.GameServerDotaActivity;
import com.game.sns.activity.MainActivity;
import com.game.sns.bean.GameRoleInfoItem;
import com.game.sns.bean.GetGameBean.GameItem;
import com.game.sns.fragment.GameDOTA2Fragment;
import com.game.sns.fragment.GameLOLFragment;
import com.game.sns.fragment.GameWOWFragment;
import com.game.sns.server.Model;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import net.tsz.afinal.FinalDb;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class RoleCardTest extends AppTestCase {

	/**
	 * A Steam id bound to users through server.steamBinds; the tests that bind it only read the
	 * account, while the test that changes match numbers binds a private copy instead.
	 */
	private static final String STEAM = "76561198000000001";

	/**
	 * Three WOW cards fill the list so the create footer goes, while a single LOL card still
	 * leaves it; a card of another user, reached from their profile, opens a detail screen with
	 * edit and update hidden.
	 */
	@Test
	public void listsOwnCardsUpToTheLimitAndAnotherUsersCardsViewOnly() throws Exception {
		String name = register(unique("ls"));
		String other = register(unique("lo"));
		String ck = cookie(name);
		// Three is the count at which the WOW list drops its create footer, as asserted after the
		// rows load.
		for (int i = 0; i < 3; i++) {
			addWow(ck, wowRole("白银之手"));
		}
		addLol(ck, lolRole(), "");
		// Held by the other user only, so the profile view below must show exactly this one card.
		String otherRole = wowRole("死亡之翼");
		addWow(cookie(other), otherRole);

		GameActivity game = openGames(login(name));
		ListView wow = list(game, GameWOWFragment.class);
		waitForRows(wow, 3);
		// No footer: with three cards nothing more can be created.
		assertEquals(0, wow.getFooterViewsCount());
		game.findViewById(R.id.rb2).performClick();
		ListView lol = list(game, GameLOLFragment.class);
		waitForRows(lol, 1);
		// One LOL card leaves the footer, so creating stays offered below the limit.
		assertEquals(1, lol.getFooterViewsCount());
		// DOTA2 without a bound Steam account: the footer tells how to bind, taps do nothing
		game.findViewById(R.id.rb3).performClick();
		final ListView dota = list(game, GameDOTA2Fragment.class);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(dota, R.id.tv_tishi).endsWith("绑定steam账号");
			}
		});
		// Row 1 is the footer here, because the DOTA2 list has no card after its pull header at
		// row 0.
		clickRow(dota, 1);
		assertNull(shadowOf(game).getNextStartedActivityForResult());

		// The uid extra is passed as a String, built with + "".
		FriendInfoActivity profile = Robolectric.buildActivity(FriendInfoActivity.class,
				new Intent().putExtra("uid", user(other).uid + "")).setup().get();
		// Row 1 of the profile's list opens the owner's game cards.
		clickRow((ListView) profile.findViewById(R.id.listview), 1);
		GameActivity theirs = next(profile, GameActivity.class);
		ListView theirWow = list(theirs, GameWOWFragment.class);
		waitForRows(theirWow, 1);
		// Viewing someone else's cards shows no create footer even though they hold only one.
		assertEquals(0, theirWow.getFooterViewsCount());
		clickRow(theirWow, 1);
		GameDetailWOWActivity detail = next(theirs, GameDetailWOWActivity.class);
		assertEquals(otherRole, text(detail, R.id.tv_game_name));
		assertEquals(View.GONE, detail.findViewById(R.id.btn_edit).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.btn_update).getVisibility());
	}

	/**
	 * Walks the whole WOW creation: the empty list's footer, the server and name checks in that
	 * order, the role's stats read from game data, the intro check, the preferences, and then back
	 * to the list.
	 */
	@Test
	public void createAWowCardFromTheRealmAndRoleName() throws Exception {
		String name = register(unique("wc"));
		String role = wowRole("燃烧之刃");
		// from the quick menu the main screen opens with
		MainActivity main = login(name);
		main.findViewById(R.id.tv_create_role).performClick();
		// idleFor runs every task scheduled within that second, not only those due now, so posts
		// delayed by the quick-menu click also run before GameActivity is looked for.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		GameActivity game = next(main, GameActivity.class);
		ListView list = list(game, GameWOWFragment.class);
		// With no cards, row 1 is the create footer.
		clickRow(list, 1);
		CreatePlayerWowActivity create = next(game, CreatePlayerWowActivity.class);
		// Read right after each screen opens and before the next one starts, so each saved code
		// stays paired with its screen for returnResult.
		int createCode = lastRequestCode;
		create.findViewById(R.id.btn_config).performClick();
		// The server is checked before the name: with neither set, only the server prompt appears.
		waitForToast("请选择服务器");
		// Row 0 of the server picker is the 燃烧之刃 realm the role was copied under, as the next
		// assertion checks.
		pickServer(create, 0);
		assertEquals("燃烧之刃", text(create, R.id.tv_servername));
		create.findViewById(R.id.btn_config).performClick();
		waitForToast("请输入角色名");
		((TextView) create.findViewById(R.id.et_name)).setText(role);
		create.findViewById(R.id.btn_config).performClick();

		GameInfoWowActivity info = next(create, GameInfoWowActivity.class);
		int infoCode = lastRequestCode;
		// Level and race come from the copied game-data record, not from anything typed.
		assertEquals("90", text(info, R.id.tv_lv));
		assertEquals("人类", text(info, R.id.tv_location));
		info.findViewById(R.id.btn_next).performClick();
		waitForToast("请输入游戏角色介绍");
		((TextView) info.findViewById(R.id.et_intro)).setText("主坦");
		info.findViewById(R.id.btn_next).performClick();
		GameInfoWowActivity2 prefs = next(info, GameInfoWowActivity2.class);
		int prefsCode = lastRequestCode;
		// cb_position1 and cb_time3 are saved as skilled_position "1" and game_time "3", checked
		// at the end.
		check(prefs, R.id.cb_position1, R.id.cb_time3);
		prefs.findViewById(R.id.btn_save).performClick();
		waitForToast("创建成功");
		// Results go back innermost first, the order the screens close in; the list is checked
		// only once the last result reaches the games screen.
		returnResult(info, prefsCode, prefs);
		returnResult(create, infoCode, info);
		returnResult(game, createCode, create);

		waitForRows(list, 1);
		assertEquals(role, text(row(list, 1), R.id.tv_name));
		Model.Card card = cardsOf(name, "wow").get(0);
		assertEquals("主坦", card.data.get("role_summary"));
		assertEquals("1", card.data.get("skilled_position"));
		assertEquals("3", card.data.get("game_time"));
		// A role no one else holds is stored with freeze "0"; compare freeze "1" in the next test.
		assertEquals("0", card.data.get("freeze"));
	}

	/**
	 * A name missing from the game data is refused, while a role already carded by another user is
	 * still accepted but stored frozen.
	 */
	@Test
	public void aWowRoleThatIsUnknownOrHeldByAnotherUserIsTold() throws Exception {
		// The role is carded by the other user before this user tries it, which is what makes the
		// second attempt hit the held case.
		String role = wowRole("燃烧之刃");
		String other = register(unique("wh"));
		addWow(cookie(other), role);
		String name = register(unique("wt"));
		login(name);
		CreatePlayerWowActivity create = Robolectric.buildActivity(CreatePlayerWowActivity.class).setup().get();
		pickServer(create, 0);
		((TextView) create.findViewById(R.id.et_name)).setText("无此角色");
		create.findViewById(R.id.btn_config).performClick();
		// After the unknown name no screen is taken with next, and the same create screen is
		// reused with the real name.
		waitForToast("角色不存在");
		((TextView) create.findViewById(R.id.et_name)).setText(role);
		create.findViewById(R.id.btn_config).performClick();
		// The held case only warns: the flow still goes on to the intro screen below.
		waitForToast("该角色已经被其他人建立,请到网站去验证");
		GameInfoWowActivity info = next(create, GameInfoWowActivity.class);
		((TextView) info.findViewById(R.id.et_intro)).setText("小号");
		info.findViewById(R.id.btn_next).performClick();
		next(info, GameInfoWowActivity2.class).findViewById(R.id.btn_save).performClick();
		waitForToast("创建成功");
		// freeze is "1" here, against "0" for a role held by no one.
		assertEquals("1", cardsOf(name, "wow").get(0).data.get("freeze"));
	}

	/**
	 * LOL creation with one extra hero in the game data, so the hero grid has 11 entries and the
	 * five-hero cap can be reached with six taps.
	 */
	@Test
	public void createALolCardWithUpToFiveHeroes() throws Exception {
		String name = register(unique("lc"));
		String role = lolRole();
		// Adds an 11th hero to the 10 the game data lists; removeAddedHeroes takes it out after
		// the test.
		addHero("lol_heroes", "11", "卡莎", "虚空之女");
		GameActivity game = openGames(login(name));
		game.findViewById(R.id.rb2).performClick();
		ListView list = list(game, GameLOLFragment.class);
		clickRow(list, 1);
		CreatePlayerLOLActivity create = next(game, CreatePlayerLOLActivity.class);
		int createCode = lastRequestCode;
		pickServer(create, 0);
		((TextView) create.findViewById(R.id.et_name)).setText(role);
		create.findViewById(R.id.btn_config).performClick();

		GameInfoLOLActivity info = next(create, GameInfoLOLActivity.class);
		int infoCode = lastRequestCode;
		// level_duo "黄金|3" of the copied record is shown with the bar turned into a space.
		assertEquals("黄金 3", text(info, R.id.tv_zhanqu_lv));
		assertEquals("320", text(info, R.id.tv_count_total1));
		((TextView) info.findViewById(R.id.et_intro)).setText("打野");
		info.findViewById(R.id.btn_next).performClick();
		GameInfoLOLActivity2 prefs = next(info, GameInfoLOLActivity2.class);
		int prefsCode = lastRequestCode;
		final GridView heroes = (GridView) prefs.findViewById(R.id.gridview_hero);
		// Polled, because the grid's adapter may still be null or short until the hero list
		// arrives.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return heroes.getAdapter() != null && heroes.getAdapter().getCount() == 11;
			}
		});
		// eleven heroes in two rows of six
		assertEquals(6, heroes.getNumColumns());
		// Six taps on positions 0 to 5 against a cap of five: the sixth is refused with a toast,
		// leaving the first five picked.
		for (int i = 0; i < 6; i++) {
			heroes.getAdapter().getView(i, null, heroes).findViewById(R.id.img_icon).performClick();
		}
		waitForToast("最多选择5个英雄");
		// a search after ticking 近战 looks among the melee heroes only
		waitForHeroes(1, 11);
		((TextView) prefs.findViewById(R.id.et_search)).setText("奥");
		waitForGrid(heroes, 2);
		// The grid goes from 2 results to 4, so ticking cb_hero1 does not narrow the "奥" results
		// but shows the ticked set, which the next search then filters.
		check(prefs, R.id.cb_hero1);
		waitForGrid(heroes, 4);
		((TextView) prefs.findViewById(R.id.et_search)).setText("拉");
		waitForGrid(heroes, 1);
		check(prefs, R.id.cb_purpose2, R.id.cb_position3);
		prefs.findViewById(R.id.btn_save).performClick();
		waitForToast("创建成功");
		returnResult(info, prefsCode, prefs);
		returnResult(create, infoCode, info);
		returnResult(game, createCode, create);

		waitForRows(list, 1);
		assertEquals(role, text(row(list, 1), R.id.tv_name));
		Model.Card card = cardsOf(name, "lol").get(0);
		// The first five taps are what is kept: the searches and the filter change only what the
		// grid shows, not the picks.
		assertEquals("1|2|3|4|5|", card.data.get("favourite_hero"));
		assertEquals("2", card.data.get("purpose"));
		assertEquals("艾欧尼亚", card.data.get("servername"));
	}

	/**
	 * DOTA2 creation reads name and stats from the bound Steam account, so the only thing typed is
	 * the intro.
	 */
	@Test
	public void createADota2CardFromTheBoundSteamAccount() throws Exception {
		String name = register(unique("dc"));
		// Binding the shared STEAM id lets the create screen fill the role name and stats from
		// that account.
		server.steamBinds.put(user(name).uid, STEAM);
		addHero("dota2_heroes", "111", "先知", "Prophet");
		GameActivity game = openGames(login(name));
		game.findViewById(R.id.rb3).performClick();
		ListView list = list(game, GameDOTA2Fragment.class);
		// Waits for all 11 DOTA2 heroes, the 10 of the game data plus the one just added, to be
		// cached before the flow starts.
		waitForHeroes(2, 11);
		clickRow(list, 1);
		CreatePlayerDotaActivity create = next(game, CreatePlayerDotaActivity.class);
		int createCode = lastRequestCode;
		// The name is filled from the bound account, so it is polled for instead of typed.
		waitUntil(textIs(create, R.id.et_name, "刀塔老兵"));
		create.findViewById(R.id.btn_config).performClick();
		// With the name already filled, the missing server is what stops the first press.
		waitForToast("请选择游戏服务器");
		create.findViewById(R.id.ll_server).performClick();
		// This picker is GameServerDotaActivity rather than the GameServerActivity that pickServer
		// drives, so it is walked by hand.
		GameServerDotaActivity servers = next(create, GameServerDotaActivity.class);
		int serverCode = lastRequestCode;
		clickRow((ListView) servers.findViewById(R.id.listview), 1);
		returnResult(create, serverCode, servers);
		create.findViewById(R.id.btn_config).performClick();

		GameInfoDotaActivity info = next(create, GameInfoDotaActivity.class);
		int infoCode = lastRequestCode;
		assertEquals("320", text(info, R.id.tv_count));
		((TextView) info.findViewById(R.id.et_intro)).setText("大哥位");
		info.findViewById(R.id.btn_next).performClick();
		GameInfoDotaActivity2 prefs = next(info, GameInfoDotaActivity2.class);
		int prefsCode = lastRequestCode;
		// eleven heroes in two rows of six; a search after ticking 敏捷 looks among those only
		GridView heroes = (GridView) prefs.findViewById(R.id.gridview_hero);
		// 11 heroes in 6 columns fill one row and leave five in the second.
		waitForGrid(heroes, 11);
		assertEquals(6, heroes.getNumColumns());
		((TextView) prefs.findViewById(R.id.et_search)).setText("斧");
		waitForGrid(heroes, 1);
		check(prefs, R.id.cb_hero2);
		waitForGrid(heroes, 3);
		((TextView) prefs.findViewById(R.id.et_search)).setText("i");
		waitForGrid(heroes, 2);
		check(prefs, R.id.cb_position1);
		prefs.findViewById(R.id.btn_save).performClick();
		waitForToast("创建成功");
		returnResult(info, prefsCode, prefs);
		returnResult(create, infoCode, info);
		returnResult(game, createCode, create);

		waitForRows(list, 1);
		// A single DOTA2 card already hides the footer, unlike a single LOL card.
		assertEquals(0, list.getFooterViewsCount());
		Model.Card card = cardsOf(name, "dota2").get(0);
		assertEquals("中国电信(上海)", card.data.get("server"));
		assertEquals("101|104|107|", card.data.get("favourite_hero"));
		assertEquals("171", card.data.get("victory_num"));
	}

	@Test
	public void viewingCardsShowsStatsEquipmentAndFavouriteHeroes() throws Exception {
		String name = register(unique("vw"));
		server.steamBinds.put(user(name).uid, STEAM);
		String ck = cookie(name);
		String wowRole = wowRole("燃烧之刃");
		addWow(ck, wowRole);
		String lolRole = lolRole();
		// Two favourite heroes, so the LOL detail grid is expected to hold 2.
		addLol(ck, lolRole, "2|7|");
		addDota(ck);
		GameActivity game = openGames(login(name));

		tapCard(list(game, GameWOWFragment.class));
		GameDetailWOWActivity wowDetail = next(game, GameDetailWOWActivity.class);
		// The game-data level is shown with an LV prefix.
		assertEquals("LV90", text(wowDetail, R.id.tv_lv));
		assertEquals("540", text(wowDetail, R.id.tv_count));
		assertEquals("1500-1800", text(wowDetail, R.id.tv_value1));
		assertEquals(2, ((GridView) wowDetail.findViewById(R.id.gridview_chengjiu)).getAdapter().getCount());
		assertEquals(2, ((GridView) wowDetail.findViewById(R.id.gridview_zhuangbei)).getAdapter().getCount());

		game.findViewById(R.id.rb2).performClick();
		tapCard(list(game, GameLOLFragment.class));
		GameDetailLOLActivity lolDetail = next(game, GameDetailLOLActivity.class);
		assertEquals(lolRole, text(lolDetail, R.id.tv_name2));
		// The "黄金|3" that addLol sends is shown as "黄金 3".
		assertEquals("黄金 3", text(lolDetail, R.id.tv_level));
		assertEquals("320", text(lolDetail, R.id.tv_mod2));
		waitForGrid((GridView) lolDetail.findViewById(R.id.gridview_hero), 2);

		game.findViewById(R.id.rb3).performClick();
		ListView dota = list(game, GameDOTA2Fragment.class);
		// 10 cached DOTA2 heroes is the unchanged game data, since nothing is added in this test.
		waitForHeroes(2, 10);
		clickRow(dota, 1);
		GameDetailDOTAActivity dotaDetail = next(game, GameDetailDOTAActivity.class);
		assertEquals("刀塔老兵", text(dotaDetail, R.id.tv_game_name));
		assertEquals("80", text(dotaDetail, R.id.tv_tianti_count));
		// Three heroes, one for each id in addDota's "101|104|107|".
		waitForGrid((GridView) dotaDetail.findViewById(R.id.gridview_hero), 3);
	}

	@Test
	public void updatingALolCardTakesTheGamesNewRecord() throws Exception {
		String name = register(unique("up"));
		String role = lolRole();
		addLol(cookie(name), role, "");
		// Changed after addLol, so the stored card keeps 320 and 黄金|3 until the refresh reads the
		// record again.
		JsonObject record = find("lol_roles", role);
		// Per the final assertions, match1[0] ends up as match_num1 and tv_mod2, and match1[1] as
		// tv_mod1.
		record.getAsJsonArray("match1").set(0, new JsonPrimitive("333"));
		record.getAsJsonArray("match1").set(1, new JsonPrimitive("180"));
		record.addProperty("rank", "钻石|2");

		GameActivity game = openGames(login(name));
		game.findViewById(R.id.rb2).performClick();
		tapCard(list(game, GameLOLFragment.class));
		GameDetailLOLActivity detail = next(game, GameDetailLOLActivity.class);
		waitForHeroes(1, 10);
		detail.findViewById(R.id.btn_update).performClick();
		GameInfoLOLActivity info = next(detail, GameInfoLOLActivity.class);
		int infoCode = lastRequestCode;
		// Before the refresh the screen shows the card's stored 320, not the changed record.
		assertEquals("320", text(info, R.id.tv_count_total1));
		info.findViewById(R.id.btn_refresh).performClick();
		waitUntil(textIs(info, R.id.tv_count_total1, "333"));
		info.findViewById(R.id.btn_next).performClick();
		GameInfoLOLActivity2 prefs = next(info, GameInfoLOLActivity2.class);
		int prefsCode = lastRequestCode;
		prefs.findViewById(R.id.btn_save).performClick();
		waitForToast("更新成功");
		returnResult(info, prefsCode, prefs);
		returnResult(detail, infoCode, info);

		assertEquals("333", text(detail, R.id.tv_mod2));
		assertEquals("180", text(detail, R.id.tv_mod1));
		// The card keeps level_duo in the bar form "钻石|2" while the screen shows "钻石 2".
		assertEquals("钻石 2", text(detail, R.id.tv_level));
		Model.Card card = cardsOf(name, "lol").get(0);
		assertEquals("333", card.data.get("match_num1"));
		assertEquals("钻石|2", card.data.get("level_duo"));
		// the role's heroes of the game data
		assertEquals("3|5|", card.data.get("favourite_hero"));
	}

	/**
	 * WOW update for a role of classid "8": the refresh brings the new level, item level and race,
	 * and the preferences offer one position only.
	 */
	@Test
	public void updatingAWowMageCardTakesTheNewLevelAndOffersRangedDamage() throws Exception {
		String name = register(unique("uw"));
		String role = wowRole("燃烧之刃");
		JsonObject record = find("wow_roles", role);
		// The class is set before the card is added; level, item level and race change only
		// afterwards, so only the refresh brings them in.
		record.addProperty("classid", "8");
		addWow(cookie(name), role);
		record.addProperty("level", "91");
		record.addProperty("averageItemLevelEquipped", "560");
		record.addProperty("race", "侏儒");

		GameActivity game = openGames(login(name));
		tapCard(list(game, GameWOWFragment.class));
		GameDetailWOWActivity detail = next(game, GameDetailWOWActivity.class);
		detail.findViewById(R.id.btn_update).performClick();
		GameInfoWowActivity info = next(detail, GameInfoWowActivity.class);
		int infoCode = lastRequestCode;
		info.findViewById(R.id.btn_refresh).performClick();
		waitUntil(textIs(info, R.id.tv_lv, "91"));
		assertEquals("侏儒", text(info, R.id.tv_location));
		info.findViewById(R.id.btn_next).performClick();
		GameInfoWowActivity2 prefs = next(info, GameInfoWowActivity2.class);
		int prefsCode = lastRequestCode;
		// The refreshed race travels to the preferences screen inside the GameItem extra "item".
		assertEquals("侏儒", ((GameItem) lastStarted.getSerializableExtra("item")).race);
		// a mage deals ranged damage only
		assertEquals("远程输出", text(prefs, R.id.cb_position2));
		// Positions 1, 3 and 4 are hidden for this class, leaving cb_position2 the only choice.
		for (int id : new int[] { R.id.cb_position1, R.id.cb_position3, R.id.cb_position4 }) {
			assertEquals(View.GONE, prefs.findViewById(id).getVisibility());
		}
		check(prefs, R.id.cb_position2);
		prefs.findViewById(R.id.btn_save).performClick();
		waitForToast("更新成功");
		returnResult(info, prefsCode, prefs);
		returnResult(detail, infoCode, info);

		assertEquals("LV91", text(detail, R.id.tv_lv));
		assertEquals("560", text(detail, R.id.tv_count));
		View ranged = detail.findViewById(R.id.img_position2);
		assertEquals(View.VISIBLE, ranged.getVisibility());
		assertEquals("远程输出", ranged.getContentDescription());
		Model.Card card = cardsOf(name, "wow").get(0);
		assertEquals("91", card.data.get("level"));
		// contains rather than equals, since position 1 sent by addWow may still be part of the
		// saved value.
		assertTrue(card.data.get("skilled_position").contains("2"));
	}

	/**
	 * DOTA2 update: new match numbers on the bound account reach the card only through the
	 * refresh.
	 */
	@Test
	public void updatingADota2CardTakesTheNewMatchNumbers() throws Exception {
		String name = register(unique("ud"));
		// A private copy of the first steam account under a unique id, so its match numbers can
		// change without touching the account other tests bind through STEAM.
		JsonObject steam = server.gameData.getAsJsonArray("steam").get(0).getAsJsonObject().deepCopy();
		steam.addProperty("id", unique("steam"));
		server.gameData.getAsJsonArray("steam").add(steam);
		server.steamBinds.put(user(name).uid, steam.get("id").getAsString());
		addDota(cookie(name));
		// Changed after addDota, so the card keeps 320 and 80 until the refresh fetches 400 and
		// 90.
		steam.getAsJsonObject("match").addProperty("match_num", 400);
		steam.getAsJsonObject("match").addProperty("rate", "60.0%");
		steam.getAsJsonObject("match").addProperty("ladder_num", 90);

		GameActivity game = openGames(login(name));
		game.findViewById(R.id.rb3).performClick();
		ListView list = list(game, GameDOTA2Fragment.class);
		waitForHeroes(2, 10);
		tapCard(list);
		GameDetailDOTAActivity detail = next(game, GameDetailDOTAActivity.class);
		detail.findViewById(R.id.btn_update).performClick();
		GameInfoDotaActivity info = next(detail, GameInfoDotaActivity.class);
		int infoCode = lastRequestCode;
		info.findViewById(R.id.btn_refresh).performClick();
		waitUntil(textIs(info, R.id.tv_count, "400"));
		info.findViewById(R.id.btn_next).performClick();
		GameInfoDotaActivity2 prefs = next(info, GameInfoDotaActivity2.class);
		int prefsCode = lastRequestCode;
		prefs.findViewById(R.id.btn_save).performClick();
		waitForToast("更新成功");
		returnResult(info, prefsCode, prefs);
		returnResult(detail, infoCode, info);

		assertEquals("400", text(detail, R.id.tv_all_count));
		assertEquals("90", text(detail, R.id.tv_tianti_count));
		Model.Card card = cardsOf(name, "dota2").get(0);
		assertEquals("400", card.data.get("match_num"));
		// victory_num follows from the new numbers: 400 matches at 60.0% gives 400 × 0.6 = 240.
		assertEquals("240", card.data.get("victory_num"));
	}

	/**
	 * Editing preferences alone, from the detail screen's edit button, without the info screen in
	 * between.
	 */
	@Test
	public void editingAWowCardsPreferencesShowsThemOnTheCard() throws Exception {
		String name = register(unique("ed"));
		addWow(cookie(name), wowRole("燃烧之刃"));
		GameActivity game = openGames(login(name));
		tapCard(list(game, GameWOWFragment.class));
		GameDetailWOWActivity detail = next(game, GameDetailWOWActivity.class);
		detail.findViewById(R.id.btn_edit).performClick();
		GameInfoWowActivity2 prefs = next(detail, GameInfoWowActivity2.class);
		int prefsCode = lastRequestCode;
		// These ticks come from the card that addWow stored, so the screen starts from the
		// existing preferences.
		assertTrue(((CheckBox) prefs.findViewById(R.id.cb_target1)).isChecked());
		assertTrue(((CheckBox) prefs.findViewById(R.id.cb_type1)).isChecked());
		((TextView) prefs.findViewById(R.id.et_intro)).setText("周末开荒");
		check(prefs, R.id.cb_target3);
		prefs.findViewById(R.id.tv_type4_value).performClick();
		// The value picker opens as a popup window; row 2 of its list is "1600-1900", as the next
		// assertion checks.
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		clickRow((ListView) pop.findViewById(R.id.listview), 2);
		assertEquals("1600-1900", text(prefs, R.id.tv_type4_value));
		prefs.findViewById(R.id.btn_save).performClick();
		waitForToast("更新成功");
		returnResult(detail, prefsCode, prefs);

		assertEquals("周末开荒", text(detail, R.id.tv_descr));
		assertEquals("1600-1900", text(detail, R.id.tv_value4));
		assertTrue(((CheckBox) detail.findViewById(R.id.cb_target3)).isChecked());
		Model.Card card = cardsOf(name, "wow").get(0);
		// cb_target3 is saved as rbg "3", and the new value choice is appended to addWow's "4|A"
		// as "4|A,C".
		assertEquals("3", card.data.get("rbg"));
		assertEquals("4|A,C", card.data.get("favourite_model"));
	}

	/**
	 * A card that leads a team needs two confirmations, and deleting it removes the team as well
	 * as the card.
	 */
	@Test
	public void deletingATeamLeadersCardAsksTwiceDissolvesTheTeamAndEmptiesTheList() throws Exception {
		String name = register(unique("dl"));
		addWow(cookie(name), wowRole("燃烧之刃"));
		Model.Card leader = cardsOf(name, "wow").get(0);
		// The team reuses the card's id and names the card its leader, which is what brings up the
		// second confirmation.
		Model.Team team = new Model.Team();
		team.id = leader.id;
		team.leader = leader.id;
		server.teams.put(team.id, team);

		GameActivity game = openGames(login(name));
		ListView list = list(game, GameWOWFragment.class);
		tapCard(list);
		GameDetailWOWActivity detail = next(game, GameDetailWOWActivity.class);
		int detailCode = lastRequestCode;
		detail.findViewById(R.id.btn_edit).performClick();
		GameInfoWowActivity2 prefs = next(detail, GameInfoWowActivity2.class);
		int prefsCode = lastRequestCode;
		prefs.findViewById(R.id.btn_del).performClick();
		confirm("是否确认删除角色");
		// confirm waits on the latest dialog, so this second prompt is found once it replaces the
		// first.
		confirm("该角色为队长，删除将会自动进行解散战队，是否确认删除");
		waitForToast("刪除成功");
		returnResult(detail, prefsCode, prefs);
		// The detail screen finishes once it gets the preferences screen's result, so its own
		// result can go back to the list.
		assertTrue(detail.isFinishing());
		returnResult(game, detailCode, detail);

		waitForRows(list, 0);
		// Both the card and its team are gone from the server.
		assertFalse(server.cards.containsKey(leader.id));
		assertFalse(server.teams.containsKey(team.id));
	}

	/**
	 * Deleting the only DOTA2 card empties the list and brings back the create footer.
	 */
	@Test
	public void deletingTheOnlyDota2CardEmptiesTheListAndOffersCreationAgain() throws Exception {
		final String name = register(unique("dd"));
		server.steamBinds.put(user(name).uid, STEAM);
		addDota(cookie(name));
		GameActivity game = openGames(login(name));
		game.findViewById(R.id.rb3).performClick();
		ListView list = list(game, GameDOTA2Fragment.class);
		waitForRows(list, 1);
		assertEquals(0, list.getFooterViewsCount());
		waitForHeroes(2, 10);
		clickRow(list, 1);
		GameDetailDOTAActivity detail = next(game, GameDetailDOTAActivity.class);
		int detailCode = lastRequestCode;
		detail.findViewById(R.id.btn_edit).performClick();
		GameInfoDotaActivity2 prefs = next(detail, GameInfoDotaActivity2.class);
		int prefsCode = lastRequestCode;
		prefs.findViewById(R.id.btn_del).performClick();
		confirm("是否确认删除角色");
		// No toast is waited for here; the server's card list is polled instead.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return cardsOf(name, "dota2").isEmpty();
			}
		});
		returnResult(detail, prefsCode, prefs);
		returnResult(game, detailCode, detail);

		waitForRows(list, 0);
		// Zero cards brings the footer back, and row 1 is then that footer.
		assertEquals(1, list.getFooterViewsCount());
		clickRow(list, 1);
		next(game, CreatePlayerDotaActivity.class);
	}

	/**
	 * Deleting one of three LOL cards drops below the limit, so the create footer comes back.
	 */
	@Test
	public void deletingOneOfThreeLolCardsOffersCreationAgain() throws Exception {
		final String name = register(unique("d3"));
		String ck = cookie(name);
		for (int i = 0; i < 3; i++) {
			addLol(ck, lolRole(), "");
		}
		GameActivity game = openGames(login(name));
		game.findViewById(R.id.rb2).performClick();
		ListView list = list(game, GameLOLFragment.class);
		waitForRows(list, 3);
		assertEquals(0, list.getFooterViewsCount());
		clickRow(list, 1);
		GameDetailLOLActivity detail = next(game, GameDetailLOLActivity.class);
		int detailCode = lastRequestCode;
		detail.findViewById(R.id.btn_edit).performClick();
		GameInfoLOLActivity2 prefs = next(detail, GameInfoLOLActivity2.class);
		int prefsCode = lastRequestCode;
		prefs.findViewById(R.id.btn_del).performClick();
		confirm("是否确认删除角色");
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return cardsOf(name, "lol").size() == 2;
			}
		});
		returnResult(detail, prefsCode, prefs);
		returnResult(game, detailCode, detail);

		waitForRows(list, 2);
		assertEquals(1, list.getFooterViewsCount());
		// Header at 0 and the two remaining cards at 1 and 2, so row 3 is the restored footer.
		clickRow(list, 3);
		next(game, CreatePlayerLOLActivity.class);
	}

	/**
	 * A WOW card must show again after every tab's view is destroyed and rebuilt.
	 */
	@Test
	public void gameTabsWhoseViewsWereDroppedShowTheirCardsAgain() throws Exception {
		String name = register(unique("pg"));
		addWow(cookie(name), wowRole("燃烧之刃"));
		GameActivity game = openGames(login(name));
		game.findViewById(R.id.rb2).performClick();
		// Selecting LOL has the DOTA2 tab built as its neighbour; list waits for that view to
		// exist.
		list(game, GameDOTA2Fragment.class);
		// as the pager does with a page two pages away from the shown one, and back
		FragmentManager fm = game.getSupportFragmentManager();
		// commitNow runs each transaction at once, so detach and attach finish before the WOW list
		// is looked up again; the old ListView is gone by then.
		for (Fragment tab : fm.getFragments()) {
			fm.beginTransaction().detach(tab).commitNow();
			fm.beginTransaction().attach(tab).commitNow();
		}
		waitForRows(list(game, GameWOWFragment.class), 1);
	}

	/**
	 * Creating a DOTA2 card without a Steam binding must start no next screen.
	 */
	@Test
	public void aDota2CardIsNotCreatedFromAFailedRoleFetch() throws Exception {
		login(register(unique("df")));
		CreatePlayerDotaActivity create = Robolectric.buildActivity(CreatePlayerDotaActivity.class).setup().get();
		// With no Steam binding the screen warns as soon as it opens.
		waitForToast("请先绑定steam账号");
		create.findViewById(R.id.ll_server).performClick();
		GameServerDotaActivity servers = next(create, GameServerDotaActivity.class);
		int serverCode = lastRequestCode;
		clickRow((ListView) servers.findViewById(R.id.listview), 1);
		returnResult(create, serverCode, servers);
		create.findViewById(R.id.btn_config).performClick();
		// Pressing create with a server but no fetched role asks to fetch again and starts no
		// screen.
		waitForToast("请重新获取数据");
		assertNull(shadowOf(create).getNextStartedActivityForResult());
	}

	/**
	 * Detail screens opened without a card must not open a player from the avatar.
	 */
	@Test
	public void aCardScreenOpenedWithoutACardOpensNoPlayerFromTheAvatar() throws Exception {
		login(register(unique("nc")));
		for (Class<? extends Activity> screen : Arrays.<Class<? extends Activity>>asList(GameDetailWOWActivity.class,
				GameDetailLOLActivity.class, GameDetailDOTAActivity.class)) {
			// Built with no extras, so no card is loaded before the avatar is tapped.
			Activity detail = Robolectric.buildActivity(screen).setup().get();
			detail.findViewById(R.id.image).performClick();
			assertNull(shadowOf(detail).getNextStartedActivityForResult());
		}
	}

	// ---- helpers

	/** heroes that a test adds to the game data, taken out again after it */
	private final List<JsonObject> addedHeroes = new ArrayList<JsonObject>();

	/**
	 * Each hero is removed from both hero arrays, since addedHeroes does not record which one it
	 * went to; removing an element that is not in the array changes nothing.
	 */
	@After
	public void removeAddedHeroes() {
		for (JsonObject hero : addedHeroes) {
			server.gameData.getAsJsonArray("lol_heroes").remove(hero);
			server.gameData.getAsJsonArray("dota2_heroes").remove(hero);
		}
	}

	/** one more hero of the game (a copy of its first under another id and name), for this test only */
	private void addHero(String key, String id, String name, String title) {
		// deepCopy, so the new id, name and title leave the original first hero untouched.
		JsonObject hero = server.gameData.getAsJsonArray(key).get(0).getAsJsonObject().deepCopy();
		hero.addProperty("id", id);
		hero.addProperty("name", name);
		hero.addProperty("title", title);
		server.gameData.getAsJsonArray(key).add(hero);
		addedHeroes.add(hero);
	}

	/** the games screen, from the me tab's second row */
	private static GameActivity openGames(final MainActivity main) throws Exception {
		// img_icon5 opens the me tab, whose fragment has tag "4"; its view may not exist yet,
		// hence the wait.
		main.findViewById(R.id.img_icon5).performClick();
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Fragment me = main.getSupportFragmentManager().findFragmentByTag("4");
				return me != null && me.getView() != null;
			}
		});
		clickRow((ListView) main.getSupportFragmentManager().findFragmentByTag("4").getView().findViewById(R.id.listview), 1);
		return next(main, GameActivity.class);
	}

	/** the list of the game's tab, once the tab has been built */
	private static ListView list(final GameActivity game, final Class<? extends Fragment> tab) throws Exception {
		// A one-element array lets the anonymous Callable hand out the fragment it finds.
		final Fragment[] found = new Fragment[1];
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (Fragment f : game.getSupportFragmentManager().getFragments()) {
					// Fragments without a view are skipped, because only a built tab has a list;
					// if several match, the last one listed wins.
					if (tab.isInstance(f) && f.getView() != null) {
						found[0] = f;
					}
				}
				return found[0] != null;
			}
		});
		// The ListView belongs to the tab's current view, so it must be looked up again after that
		// view is rebuilt.
		return (ListView) found[0].getView().findViewById(R.id.listview);
	}

	/** waits until the list shows that many cards (besides its pull header and create footer) */
	private static void waitForRows(final ListView list, final int cards) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Adapter count minus header and footer views: for example, 5 entries with one
				// pull header and one create footer are 3 cards.
				return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == cards;
			}
		});
	}

	/** taps the list's one card, once it is listed */
	private static void tapCard(ListView list) throws Exception {
		// Row 1, because row 0 is the pull header.
		waitForRows(list, 1);
		clickRow(list, 1);
	}

	private static View row(ListView list, int position) {
		// Builds a fresh row view from the adapter instead of reading an on-screen child, so it
		// works before layout.
		return list.getAdapter().getView(position, null, list);
	}

	private static void waitForGrid(final GridView grid, final int count) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A null adapter counts as not ready yet.
				return grid.getAdapter() != null && grid.getAdapter().getCount() == count;
			}
		});
	}

	/** waits until the app has cached the game's heroes (type 1 LOL, 2 DOTA2) */
	private static void waitForHeroes(final int type, final int count) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Reads the app's FinalDb cache directly: 10 rows for the unchanged game data, 11
				// after addHero.
				return FinalDb.create(RuntimeEnvironment.getApplication()).findAllByWhere(GameRoleInfoItem.class, "type=" + type).size() == count;
			}
		});
	}

	private static Callable<Boolean> textIs(final Activity activity, final int id, final String value) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// equals is called on the expected value, so a text that is not there yet reads as
				// false.
				return value.equals(text(activity, id));
			}
		};
	}

	private static void check(Activity activity, int... ids) {
		for (int id : ids) {
			((CheckBox) activity.findViewById(id)).setChecked(true);
		}
	}

	/** picks the server list's row in the game server picker */
	private static void pickServer(Activity create, int row) throws Exception {
		// Opens GameServerActivity, taps the given row and hands the result back to create, the
		// chain the DOTA2 tests walk by hand for their own picker.
		create.findViewById(R.id.ll_server).performClick();
		GameServerActivity servers = next(create, GameServerActivity.class);
		int code = lastRequestCode;
		clickRow((ListView) servers.findViewById(R.id.listview), row);
		returnResult(create, code, servers);
	}

	/** presses 确定 on the confirmation showing the message */
	private static void confirm(final String message) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Only the latest dialog is checked, and only while it shows; the message must
				// match exactly.
				Dialog d = ShadowDialog.getLatestDialog();
				return d instanceof AlertDialog && d.isShowing()
						&& message.equals(shadowOf((AlertDialog) d).getMessage().toString());
			}
		});
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
	}

	// ---- game data and cards on the server

	/** a WOW role of the game data under a new name, so no other test holds it */
	private static String wowRole(String realm) {
		return copyRole("wow_roles", "realm", realm);
	}

	/** a LOL role of server 1 (黄金|3, 320 matches) under a new name */
	private static String lolRole() {
		return copyRole("lol_roles", "server", "1");
	}

	private static String copyRole(String key, String serverKey, String serverValue) {
		// The copy gets a unique name and the given server field. Copies are not removed after the
		// test, and the unique name means only the test that made one finds it.
		JsonObject role = server.gameData.getAsJsonArray(key).get(0).getAsJsonObject().deepCopy();
		String name = unique("角色");
		role.addProperty("name", name);
		role.addProperty(serverKey, serverValue);
		server.gameData.getAsJsonArray(key).add(role);
		return name;
	}

	private static JsonObject find(String key, String name) {
		for (JsonElement e : server.gameData.getAsJsonArray(key)) {
			// Returns the first record with that name, or null when none matches.
			if (name.equals(e.getAsJsonObject().get("name").getAsString())) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static void addWow(String ck, String role) throws Exception {
		JsonObject o = find("wow_roles", role);
		// The realm is read from the role's game-data record and sent as the server field; the
		// preferences are fixed, for example freeze "0" and favourite_model "4|A".
		call(ck, "Card/WowAddData", "server", o.get("realm").getAsString(), "role", role, "inputInfo[freeze]", "0",
				"inputInfo[role_summary]", "团本", "inputInfo[skilled_position]", "1", "inputInfo[favourite_model]", "4|A",
				"inputInfo[2s]", "2", "inputInfo[3s]", "", "inputInfo[5s]", "", "inputInfo[rbg]", "", "inputInfo[game_time]", "1");
	}

	private static void addLol(String ck, String role, String heroes) throws Exception {
		// The LOL stats are posted as given rather than read from the game data, so the card holds
		// 320 matches and 黄金|3 whatever the record says later.
		call(ck, "Card/LolAddData", "role[freeze]", "0", "role[icon]", "profileIcon12.jpg", "role[server]", "1",
				"role[username]", role, "role[role_summary]", "上单", "role[match_num1]", "320", "role[victory_num1]", "170",
				"role[match_num2]", "120", "role[victory_num2]", "66", "role[lv]", "30", "role[level_duo]", "黄金|3",
				"role[purpose]", "1", "role[skilled_position]", "1", "role[favourite_model]", "1", "role[game_time]", "1",
				"role[favourite_hero]", heroes);
	}

	private static void addDota(String ck) throws Exception {
		// The icon address is built from the test server's own url.
		call(ck, "Card/Dota2AddData", "role[icon]", server.url() + "gamedata/dota2/steam1.jpg", "role[server]", "中国电信",
				"role[username]", "刀塔老兵", "role[match_num]", "320", "role[rate]", "53.5%", "role[kda]", "3.2",
				"role[ladder_num]", "80", "role[ladder_rate]", "51.2%", "role[ladder_kda]", "2.9", "role[role_summary]", "辅助",
				"role[purpose]", "1", "role[skilled_position]", "1", "role[favourite_model]", "1", "role[game_time]", "3",
				"role[favourite_hero]", "101|104|107|");
	}

	private static Model.User user(String name) {
		// Linear scan of server.users; returns null when no user has that name.
		for (Model.User u : server.users.values()) {
			if (u.uname.equals(name)) {
				return u;
			}
		}
		return null;
	}

	private static List<Model.Card> cardsOf(String name, String game) {
		List<Model.Card> list = new ArrayList<Model.Card>();
		for (Model.Card c : server.cards.values()) {
			// Matches both the owner's uid and the game key: "wow", "lol" or "dota2".
			if (c.uid == user(name).uid && c.game.equals(game)) {
				list.add(c);
			}
		}
		return list;
	}

	/** a session of the user, for requests made straight to the server */
	private static String cookie(String name) throws Exception {
		// Logs in straight to the server with name + "pw", then takes a session that maps to the
		// user's uid; any of the user's sessions serves, and the last one found is used.
		call(null, "Public/doLogin", "login", name, "password", name + "pw");
		String id = null;
		for (Map.Entry<String, Integer> e : server.sessions.entrySet()) {
			if (e.getValue() == user(name).uid) {
				id = e.getKey();
			}
		}
		return "PHPSESSID=" + id;
	}
}
