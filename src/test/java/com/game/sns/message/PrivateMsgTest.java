/*
 * Robolectric tests that drive the private-message screens against the in-process test server.
 * Each test seeds its data through direct server calls made with a user's session cookie, logs in
 * through the UI, and then taps through the inbox, thread, send and delete screens. The assertions
 * check both the rendered rows and the server's own model, which uid and listOf read while holding
 * the server's monitor. The static helpers at the end are package-visible and ToMeTest imports
 * them, so their header and footer arithmetic is shared by both classes.
 */
package com.game.sns.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.game.sns.AppTestCase;
import com.game.sns.GameApplication;
import com.game.sns.R;
import com.game.sns.activity.ContactListActivity;
import com.game.sns.activity.FriendInfoActivity;
import com.game.sns.activity.MainActivity;
import com.game.sns.activity.PrivateMsgActivity;
import com.game.sns.activity.PrivateMsgInfoListActivity;
import com.game.sns.activity.PrivateMsgSendActivity;
import com.game.sns.dao.PrivateMsgDao;
import com.game.sns.server.Model;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Private messages: the inbox, a thread, replying, writing and deleting. */
public class PrivateMsgTest extends AppTestCase {

	@Test
	public void inboxListsThreadsNewestFirstPagesThemAndKeepsTheFirstPageInTheCache() throws Exception {
		// Final because the anonymous Callable below reads it.
		final String me = register(unique("inb"));
		// Eleven partners each send one message, which makes eleven threads. That is one more than
		// the ten rows of the first page, so page 2 holds exactly one thread.
		String[] partners = new String[11];
		for (int i = 0; i < partners.length; i++) {
			partners[i] = register(unique("pa"));
			call(session(partners[i]), "Message/doPost", "to", uid(me) + "", "content", "消息" + i);
		}
		PrivateMsgActivity inbox = openInbox(login(me));
		ListView list = (ListView) inbox.findViewById(R.id.mSwipeListView);
		waitForRows(list, 10);
		View row = row(list, 0);
		// partners[10] wrote last, so it is row 0 only if the inbox lists threads newest first.
		// "刚刚" holds because the message was posted moments earlier.
		assertEquals(partners[10], text(row, R.id.tv_name));
		assertEquals("消息10", text(row, R.id.tv_value));
		assertEquals("刚刚", text(row, R.id.tv_time));

		// the footer loads page 2, also after a try that found no network
		failedLoadMore(list).performClick();
		waitForRows(list, 11);
		// The oldest thread, from partners[0], is the single row of page 2 and lands at index 10.
		assertEquals(partners[0], text(row(list, 10), R.id.tv_name));

		// once the first page is cached, the next opening shows it even without the server
		final FinalDb db = FinalDb.create(inbox);
		// The cache is written in the background, so this polls. Exactly ten rows are expected
		// under my uid: the first page only, not the eleventh thread that came from page 2.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return db.findAllByWhere(PrivateMsgDao.class, "uid=" + uid(me)).size() == 10;
			}
		});
		// With the server unreachable, the next activity can only show rows it reads from the
		// cache.
		GameApplication.serverUrl = UNREACHABLE;
		PrivateMsgActivity again = Robolectric.buildActivity(PrivateMsgActivity.class).setup().get();
		// There is no wait here: the cached rows must already be in the adapter when setup()
		// returns.
		assertEquals(10, rows((ListView) again.findViewById(R.id.mSwipeListView)));
	}

	@Test
	public void aThreadShowsItsMessagesAndAReplyReachesBothUsers() throws Exception {
		String me = register(unique("thr"));
		String other = register(unique("oth"));
		String otherSession = session(other);
		call(otherSession, "Message/doPost", "to", uid(me) + "", "content", "在吗");
		MainActivity main = login(me);
		// Index 0 is the only thread in the inbox.
		PrivateMsgInfoListActivity thread = openThread(openInbox(main), 0);
		assertEquals(other, text(thread, R.id.title_bar_text));
		ListView messages = (ListView) thread.findViewById(R.id.listview);
		waitForRows(messages, 1);
		assertEquals(other, text(row(messages, 0), R.id.tv_name));
		assertEquals("在吗", text(row(messages, 0), R.id.tv_value));

		thread.findViewById(R.id.layout_reply).performClick();
		PrivateMsgSendActivity reply = next(thread, PrivateMsgSendActivity.class);
		// The reply screen is opened already addressed to the thread's partner.
		assertEquals(other, text(reply, R.id.tv_contact));
		((TextView) reply.findViewById(R.id.et_content)).setText("在的");
		titleButton(reply).performClick();
		waitForToast("发送成功");
		// A successful send closes the send screen.
		assertTrue(reply.isFinishing());

		// opened again from the inbox: the reply on top, the thread still named after the partner
		thread = openThread(openInbox(main), 0);
		assertEquals(other, text(thread, R.id.title_bar_text));
		messages = (ListView) thread.findViewById(R.id.listview);
		waitForRows(messages, 2);
		// The newest message is on top, and it is authored by me.
		assertEquals(me, text(row(messages, 0), R.id.tv_name));
		assertEquals("在的", text(row(messages, 0), R.id.tv_value));
		// listOf finds the server thread whose members include both uids. Its list_id lets the
		// partner's own session load the thread and see the reply.
		Model.PmList list = listOf(me, other);
		assertTrue(call(otherSession, "Message/loadMessage", "list_id", list.list_id + "").contains("在的"));
	}

	@Test
	public void aPageOfAThreadThatFailedToLoadIsAskedForAgain() throws Exception {
		String me = register(unique("pag"));
		String otherSession = session(register(unique("oth")));
		// Eleven messages: page 1 shows 第11条 down to 第2条, and page 2 adds only 第1条, which lands at
		// index 10.
		for (int i = 1; i <= 11; i++) {
			call(otherSession, "Message/doPost", "to", uid(me) + "", "content", "第" + i + "条");
		}
		PrivateMsgInfoListActivity thread = openThread(openInbox(login(me)), 0);
		ListView messages = (ListView) thread.findViewById(R.id.listview);
		waitForRows(messages, 10);

		// the footer's first try finds no network, the second loads page 2
		failedLoadMore(messages).performClick();
		waitForRows(messages, 11);
		assertEquals("第1条", text(row(messages, 10), R.id.tv_value));
	}

	@Test
	public void aNewMessageFromTheContactsOrAProfileOpensAThreadForBothUsers() throws Exception {
		String me = register(unique("new"));
		String friend = register(unique("fri"));
		String player = register(unique("ply"));
		call(session(me), "Index/doFollow", "fid", uid(friend) + "");
		MainActivity main = login(me);
		PrivateMsgActivity inbox = openInbox(main);

		// 写私信: the contacts, a friend, an empty text, then the message
		titleButton(inbox).performClick();
		ContactListActivity contacts = next(inbox, ContactListActivity.class);
		// The inbox's title button starts the contacts screen with a page extra of 1.
		assertEquals(1, lastStarted.getIntExtra("page", 0));
		final ExpandableListView groups = (ExpandableListView) contacts.findViewById(R.id.expandable);
		// Contacts load in the background, so this waits until at least one group exists.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return groups.getExpandableListAdapter().getGroupCount() > 0;
			}
		});
		// performItemClick on an ExpandableListView takes flat positions, so child 0 of group 0 is
		// converted first. A view freshly built by the adapter is passed as the clicked row.
		int flat = groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
		groups.performItemClick(groups.getAdapter().getView(flat, null, groups), flat, 0);
		PrivateMsgSendActivity send = next(contacts, PrivateMsgSendActivity.class);
		assertEquals(friend, text(send, R.id.tv_contact));
		titleButton(send).performClick();
		// Sending with empty text only shows this prompt, and the screen stays usable for the next
		// attempt.
		waitForToast("请输入私信内容");
		((TextView) send.findViewById(R.id.et_content)).setText("你好");
		titleButton(send).performClick();
		waitForToast("发送成功");

		// a profile's 私信
		ShadowToast.reset();
		// The profile screen takes the uid as a String extra.
		final FriendInfoActivity profile = Robolectric.buildActivity(FriendInfoActivity.class,
				new Intent().putExtra("uid", uid(player) + "")).setup().get();
		// The 私信 button is used only after the profile has loaded the player's name.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return player.equals(text(profile, R.id.tv_name));
			}
		});
		profile.findViewById(R.id.tv_sixin).performClick();
		send = next(profile, PrivateMsgSendActivity.class);
		assertEquals(player, text(send, R.id.tv_contact));
		((TextView) send.findViewById(R.id.et_content)).setText("组队吗");
		titleButton(send).performClick();
		waitForToast("发送成功");

		// Each recipient's own inbox response contains the text sent to them.
		assertTrue(call(session(friend), "Message/index").contains("你好"));
		assertTrue(call(session(player), "Message/index").contains("组队吗"));
		// The thread with the player was written last, so it is row 0 and the friend's thread is
		// row 1.
		ListView list = (ListView) openInbox(main).findViewById(R.id.mSwipeListView);
		waitForRows(list, 2);
		assertEquals(player, text(row(list, 0), R.id.tv_name));
		assertEquals(friend, text(row(list, 1), R.id.tv_name));
	}

	@Test
	public void aThreadDeletedFromTheInboxOrFromItselfIsGoneOnlyForThatUser() throws Exception {
		String me = register(unique("del"));
		String first = register(unique("one"));
		String second = register(unique("two"));
		call(session(first), "Message/doPost", "to", uid(me) + "", "content", "一");
		// The second user writes last, so that thread is row 0 of the inbox.
		call(session(second), "Message/doPost", "to", uid(me) + "", "content", "二");
		MainActivity main = login(me);
		PrivateMsgActivity inbox = openInbox(main);
		final ListView list = (ListView) inbox.findViewById(R.id.mSwipeListView);
		waitForRows(list, 2);

		// the delete button a swipe reveals, then the confirmation
		row(list, 0).findViewById(R.id.tv_delete).performClick();
		confirm();
		waitForToast("删除成功");
		waitForRows(list, 1);
		assertEquals(first, text(row(list, 0), R.id.tv_name));
		// Deleting marks the thread with my uid only, so the second user still has it.
		assertTrue(listOf(me, second).deleted.contains(uid(me)));
		assertFalse(listOf(me, second).deleted.contains(uid(second)));

		// Clearing the toasts keeps the first "删除成功" from satisfying the second wait.
		ShadowToast.reset();
		// After the first deletion the only row left is the thread with the first user.
		PrivateMsgInfoListActivity thread = openThread(inbox, 0);
		thread.findViewById(R.id.layout_delete).performClick();
		confirm();
		waitForToast("删除成功");
		assertTrue(thread.isFinishing());
		assertTrue(listOf(me, first).deleted.contains(uid(me)));
		// Once both threads are deleted for me, my inbox response carries no "list_id" key at all,
		// while the first user's inbox still has the message.
		assertFalse(call(session(me), "Message/index").contains("\"list_id\""));
		assertTrue(call(session(first), "Message/index").contains("一"));
	}

	@Test
	public void aMessageTheServerRefusesKeepsTheScreenOpen() throws Exception {
		String me = register(unique("blk"));
		String other = register(unique("ref"));
		// The other user blacklists me, so the server refuses my message.
		call(session(other), "Index/addBlacklist", "fid", uid(me) + "");
		login(me);
		final FriendInfoActivity profile = Robolectric.buildActivity(FriendInfoActivity.class,
				new Intent().putExtra("uid", uid(other) + "")).setup().get();
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return other.equals(text(profile, R.id.tv_name));
			}
		});
		profile.findViewById(R.id.tv_sixin).performClick();
		PrivateMsgSendActivity send = next(profile, PrivateMsgSendActivity.class);
		((TextView) send.findViewById(R.id.et_content)).setText("你好");
		titleButton(send).performClick();
		waitForToast("发送失败，请重试...");
		// On refusal the screen stays open with the typed text kept, and no thread exists on the
		// server.
		assertFalse(send.isFinishing());
		assertEquals("你好", text(send, R.id.et_content));
		assertNull(listOf(me, other));
	}

	// ---- helpers

	/** The messages tab's 私信 entry. */
	private static PrivateMsgActivity openInbox(MainActivity main) throws Exception {
		// layout_sixin is the 私信 entry on the main screen.
		main.findViewById(R.id.layout_sixin).performClick();
		return next(main, PrivateMsgActivity.class);
	}

	/** Taps a row's front, as a finger on the inbox does. */
	private static PrivateMsgInfoListActivity openThread(PrivateMsgActivity inbox, int index) throws Exception {
		ListView list = (ListView) inbox.findViewById(R.id.mSwipeListView);
		// Waits until the row at index exists before tapping it.
		waitForRows(list, index + 1);
		// The tap goes to the row's front view, the part a finger taps on a swipe row.
		row(list, index).findViewById(R.id.front).performClick();
		return next(inbox, PrivateMsgInfoListActivity.class);
	}

	static String session(String name) throws Exception {
		// Logs in over HTTP with the password name + "pw". getHeaderField makes the request, and
		// the first "name=value" pair of Set-Cookie, before ';', becomes the cookie passed to
		// call. If there is no Set-Cookie header, split throws a NullPointerException.
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "index.php?app=mobile&mod=Public&act=doLogin&login="
				+ name + "&password=" + name + "pw").openConnection();
		return c.getHeaderField("Set-Cookie").split(";")[0];
	}

	static int uid(String name) {
		// Holds the server's monitor while iterating its users map. The result is 0 when no user
		// has that name.
		synchronized (server) {
			for (Model.User u : server.users.values()) {
				if (u.uname.equals(name)) {
					return u.uid;
				}
			}
		}
		return 0;
	}

	private static Model.PmList listOf(String a, String b) {
		synchronized (server) {
			// Returns the first thread whose members include both uids, or null when there is
			// none, as the blacklist test expects. The nested uid calls lock the same monitor
			// again, which Java allows.
			for (Model.PmList l : server.pmLists.values()) {
				if (l.members.contains(uid(a)) && l.members.contains(uid(b))) {
					return l;
				}
			}
		}
		return null;
	}

	static View titleButton(Activity activity) {
		// The first child of title_bar_right is the title bar's action button.
		return ((ViewGroup) activity.findViewById(R.id.title_bar_right)).getChildAt(0);
	}

	/** Data rows of a list with the pull header (and maybe the load-more footer). */
	static int rows(ListView list) {
		// The adapter's count includes the header and footer views. For example, a count of 13
		// with one pull header and one load-more footer gives 11 data rows. A list with no adapter
		// yet counts as 0.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static View row(ListView list, int index) {
		// The index is shifted by the header count, so index 0 is the first data row. The adapter
		// builds a fresh view because convertView is null; it is not the view on screen.
		return list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list);
	}

	static void waitForRows(final ListView list, final int n) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits for exactly n rows. A count that goes past n does not satisfy it.
				return rows(list) == n;
			}
		});
	}

	static void confirm() {
		// Presses the positive button of the most recently shown AlertDialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}
}
