package com.game.sns.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushConstants;
import com.game.sns.AppTestCase;
import com.game.sns.PushMessageReceiver;
import com.game.sns.R;
import com.game.sns.activity.ChatActivity;
import com.game.sns.activity.ChatSettingActivity;
import com.game.sns.activity.FriendInfoActivity;
import com.game.sns.activity.MainActivity;
import com.game.sns.activity.PrivateMsgActivity;
import com.game.sns.activity.ReplyMineActivity;
import com.game.sns.activity.WeiboListMeActivity;
import com.game.sns.adapter.MessageAdapter;
import com.game.sns.bean.MessageItem;
import com.game.sns.dao.MessageDao;
import com.game.sns.fragment.MessageFragment;
import com.game.sns.server.Model;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ChatTest extends AppTestCase {

	@Before
	public void freshProcess() {
		// screens of earlier tests in this run are never paused; a new app process has none
		PushMessageReceiver.ehList.clear();
		ChatActivity.msgFragment = null;
	}

	// ---- jobs

	@Test
	public void messagesTabListsConversationsNewestFirstWithCountsAndOpensEntries() throws Exception {
		String a = register(unique("ma")), b = register(unique("mb")), c = register(unique("mc"));
		friends(a, b);
		friends(a, c);
		say(b, a, "早上好");
		say(c, a, "晚上好");
		call(cookie(b), "Message/doPost", "to", user(a).uid + "", "content", "私信一封");
		call(cookie(c), "Index/doPost", "content", "@" + a + " 一起玩");
		call(cookie(a), "Index/doPost", "content", "新微博");
		int feed = 0;
		for (Model.Feed f : server.feeds.values()) {
			feed = f.uid == user(a).uid ? f.feed_id : feed;
		}
		call(cookie(b), "Index/doComment", "feed_id", feed + "", "content", "好", "rowid", feed + "", "appid", "public");

		final MainActivity main = login(a);
		final MessageFragment tab = messages(main);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(conversations(tab)).getCount() == 2 && "3".equals(text(main, R.id.tv_value1));
			}
		});
		// c wrote last, so c comes first; each row shows the partner and the last message
		View first = row(tab, 0);
		assertEquals(c, text(first, R.id.tv_name));
		assertEquals("晚上好", text(first, R.id.tv_value));
		assertEquals(b, text(row(tab, 1), R.id.tv_name));
		assertEquals("早上好", text(row(tab, 1), R.id.tv_value));
		assertEquals("1", text(tab.getView(), R.id.tv_sixin_num));
		assertEquals("1", text(tab.getView(), R.id.tv_atme_num));
		assertEquals("1", text(tab.getView(), R.id.tv_pinglun_num));

		// a push from b counts on b's row and on the tab
		push(b);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "4".equals(text(main, R.id.tv_value1));
			}
		});
		assertEquals("1", text(row(tab, indexOf(tab, b)), R.id.tv_count));

		tab.getView().findViewById(R.id.layout_sixin).performClick();
		next(main, PrivateMsgActivity.class);
		tab.getView().findViewById(R.id.layout_atme).performClick();
		next(main, WeiboListMeActivity.class);
		tab.getView().findViewById(R.id.layout_pinglun).performClick();
		next(main, ReplyMineActivity.class);
		assertEquals(View.GONE, tab.getView().findViewById(R.id.tv_sixin_num).getVisibility());
		assertEquals("1", text(main, R.id.tv_value1));

		clickRow(conversations(tab), indexOf(tab, b) + 1);
		next(main, ChatActivity.class);
		assertEquals(user(b).uid + "", lastStarted.getStringExtra("uid"));
		assertEquals(b, lastStarted.getStringExtra("name"));
		assertEquals(View.GONE, row(tab, indexOf(tab, b)).findViewById(R.id.tv_count).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.tv_value1).getVisibility());
	}

	// ---- helpers

	private static Model.User user(String name) {
		for (Model.User u : server.users.values()) {
			if (u.uname.equals(name)) {
				return u;
			}
		}
		throw new AssertionError(name);
	}

	/** a session of the user for requests made straight to the server */
	private static String cookie(String name) {
		String id = unique("sid");
		synchronized (server) {
			server.sessions.put(id, user(name).uid);
		}
		return "PHPSESSID=" + id;
	}

	private static JsonObject json(String body) {
		return JsonParser.parseString(body).getAsJsonObject();
	}

	/** both follow each other */
	private static void friends(String a, String b) throws Exception {
		call(cookie(a), "Index/doFollow", "fid", user(b).uid + "");
		call(cookie(b), "Index/doFollow", "fid", user(a).uid + "");
	}

	/** a chat message sent from another phone; returns the reply's status */
	private static int say(String from, String to, String text) throws Exception {
		String cookie = cookie(from);
		String vc = json(call(cookie, "ChatBar/initwin", "id", user(to).uid + "")).get("data").getAsString();
		return json(call(cookie, "ChatBar/postnewmessage", "pals", user(to).uid + "", "v", text, "vc", vc)).get("status").getAsInt();
	}

	/** the push stand-in's broadcast of a chat message from the user */
	private static void push(String from) {
		Intent intent = new Intent(PushConstants.ACTION_MESSAGE);
		intent.putExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING, "{\"title\":\"\",\"description\":\"新消息\",\"custom_content\":"
				+ "{\"badge\":1,\"act_type\":\"chat\",\"data\":{\"fromid\":\"" + user(from).uid + "\"}}}");
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static MessageFragment messages(MainActivity main) {
		return (MessageFragment) main.getSupportFragmentManager().findFragmentByTag("0");
	}

	private static ListView conversations(MessageFragment tab) {
		return (ListView) tab.getView().findViewById(R.id.listview);
	}

	/** the rows of a list under its pull header */
	private static android.widget.ListAdapter rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** index of the conversation with the user */
	private static int indexOf(MessageFragment tab, String name) {
		for (int i = 0; i < rows(conversations(tab)).getCount(); i++) {
			if (((MessageDao) rows(conversations(tab)).getItem(i)).getToId().equals(user(name).uid + "")) {
				return i;
			}
		}
		return -1;
	}

	private static View row(MessageFragment tab, int index) {
		return rows(conversations(tab)).getView(index, null, conversations(tab));
	}
}
