package com.game.sns.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.game.sns.AppTestCase;
import com.game.sns.R;
import com.game.sns.activity.CreatePlayerWowActivity;
import com.game.sns.activity.GameActivity;
import com.game.sns.activity.GameInfoWowActivity;
import com.game.sns.activity.GameInfoWowActivity2;
import com.game.sns.activity.GameServerActivity;
import com.game.sns.activity.MainActivity;
import com.game.sns.fragment.GameWOWFragment;
import com.game.sns.server.Model;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;

public class RoleCardTest extends AppTestCase {

	@Test
	public void createAWowCardFromTheRealmAndRoleName() throws Exception {
		String name = register(unique("wc"));
		String role = wowRole("燃烧之刃");
		GameActivity game = openGames(login(name));
		final ListView list = list(game, GameWOWFragment.class);
		clickRow(list, 1);
		CreatePlayerWowActivity create = next(game, CreatePlayerWowActivity.class);
		int createCode = lastRequestCode;
		create.findViewById(R.id.ll_server).performClick();
		GameServerActivity servers = next(create, GameServerActivity.class);
		int serverCode = lastRequestCode;
		clickRow((ListView) servers.findViewById(R.id.listview), 0);
		returnResult(create, serverCode, servers);
		assertEquals("燃烧之刃", text(create, R.id.tv_servername));
		((TextView) create.findViewById(R.id.et_name)).setText(role);
		create.findViewById(R.id.btn_config).performClick();

		GameInfoWowActivity info = next(create, GameInfoWowActivity.class);
		int infoCode = lastRequestCode;
		assertEquals("90", text(info, R.id.tv_lv));
		assertEquals("人类", text(info, R.id.tv_location));
		((TextView) info.findViewById(R.id.et_intro)).setText("主坦");
		info.findViewById(R.id.btn_next).performClick();
		GameInfoWowActivity2 prefs = next(info, GameInfoWowActivity2.class);
		int prefsCode = lastRequestCode;
		((CheckBox) prefs.findViewById(R.id.cb_position1)).setChecked(true);
		((CheckBox) prefs.findViewById(R.id.cb_time3)).setChecked(true);
		prefs.findViewById(R.id.btn_save).performClick();
		waitForToast("创建成功");
		returnResult(info, prefsCode, prefs);
		returnResult(create, infoCode, info);
		returnResult(game, createCode, create);

		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() == 3;
			}
		});
		assertEquals(role, text(list.getAdapter().getView(1, null, list), R.id.tv_name));
		Model.Card card = cardsOf(name, "wow").get(0);
		assertEquals("主坦", card.data.get("role_summary"));
		assertEquals("1", card.data.get("skilled_position"));
		assertEquals("3", card.data.get("game_time"));
	}

	// ---- helpers

	/** the games screen, from the me tab's second row */
	private static GameActivity openGames(final MainActivity main) throws Exception {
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
		final Fragment[] found = new Fragment[1];
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (Fragment f : game.getSupportFragmentManager().getFragments()) {
					if (tab.isInstance(f) && f.getView() != null) {
						found[0] = f;
					}
				}
				return found[0] != null;
			}
		});
		return (ListView) found[0].getView().findViewById(R.id.listview);
	}

	/** a WOW role of the game data under a new name, so no other test holds it */
	private static String wowRole(String realm) {
		JsonObject role = server.gameData.getAsJsonArray("wow_roles").get(0).getAsJsonObject().deepCopy();
		String name = unique("铁壁");
		role.addProperty("name", name);
		role.addProperty("realm", realm);
		server.gameData.getAsJsonArray("wow_roles").add(role);
		return name;
	}

	private static Model.User user(String name) {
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
			if (c.uid == user(name).uid && c.game.equals(game)) {
				list.add(c);
			}
		}
		return list;
	}

	/** a session of the user, for requests made straight to the server */
	private static String cookie(String name) throws Exception {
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
