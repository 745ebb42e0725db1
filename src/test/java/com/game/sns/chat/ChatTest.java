/*
 * Checks chat and the messages tab end to end: conversation order and counters, history pages,
 * text with faces, pictures, voice, chat settings, contacts, pushes and reading while offline.
 * Each test makes its users and their messages straight on the server. cookie opens a session for
 * a user, and say posts a chat as the other side; the test then logs in through the UI and drives
 * the screens. Assertions compare what the adapters hold with the server's in-memory lists such as
 * chats, files and users. settle and waitUntil keep the main looper turning until replies from
 * worker threads have landed.
 */
package com.game.sns.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.baidu.android.pushservice.PushConstants;
import com.game.sns.AppTestCase;
import com.game.sns.GameApplication;
import com.game.sns.PushMessageReceiver;
import com.game.sns.R;
import com.game.sns.activity.ChatActivity;
import com.game.sns.activity.ChatSettingActivity;
import com.game.sns.activity.ContactListActivity;
import com.game.sns.activity.FriendInfoActivity;
import com.game.sns.activity.MainActivity;
import com.game.sns.activity.PrivateMsgActivity;
import com.game.sns.activity.PrivateMsgSendActivity;
import com.game.sns.activity.ReplyMineActivity;
import com.game.sns.activity.SendWeiboActivity;
import com.game.sns.activity.SettingActivity;
import com.game.sns.activity.WeiboListMeActivity;
import com.game.sns.adapter.MessageAdapter;
import com.game.sns.bean.FriendBeanNew;
import com.game.sns.bean.MessageItem;
import com.game.sns.dao.FriendDao;
import com.game.sns.dao.MessageDao;
import com.game.sns.fragment.MessageFragment;
import com.game.sns.server.Model;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.concurrent.Callable;

import net.tsz.afinal.FinalDb;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class ChatTest extends AppTestCase {

	@Before
	public void freshProcess() {
		// screens of earlier tests in this run are never paused; a new app process has none
		PushMessageReceiver.ehList.clear();
		// msgFragment is a static field of ChatActivity; clearing it keeps a fragment from an
		// earlier test's main screen out of this one.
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
		// Besides the two chats, a private message, a mention of a and a comment on a's post each
		// add one to its own counter on the tab; together these three give the 3 on tv_value1.
		call(cookie(b), "Message/doPost", "to", user(a).uid + "", "content", "私信一封");
		call(cookie(c), "Index/doPost", "content", "@" + a + " 一起玩");
		call(cookie(a), "Index/doPost", "content", "新微博");
		// Scans every feed for one posted by a; the last match wins, and a has posted once.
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
				// Both conditions must hold: two conversation rows, and the total of 3 from the
				// three notice counters.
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
		// settle waits for any reload the push started, so the row read next shows the new count
		// rather than a stale list.
		settle();
		assertEquals("1", text(row(tab, indexOf(tab, b)), R.id.tv_count));

		// Opening the private, mention and comment lists clears their counters. After all three,
		// only the push's 1 remains on the tab total, and the private count is hidden.
		tab.getView().findViewById(R.id.layout_sixin).performClick();
		next(main, PrivateMsgActivity.class);
		tab.getView().findViewById(R.id.layout_atme).performClick();
		next(main, WeiboListMeActivity.class);
		tab.getView().findViewById(R.id.layout_pinglun).performClick();
		next(main, ReplyMineActivity.class);
		assertEquals(View.GONE, tab.getView().findViewById(R.id.tv_sixin_num).getVisibility());
		assertEquals("1", text(main, R.id.tv_value1));

		// The row position is one past the conversation index because the list's own adapter puts
		// the pull header first. Opening b's chat must clear both b's row count and the tab total.
		clickRow(conversations(tab), indexOf(tab, b) + 1);
		next(main, ChatActivity.class);
		assertEquals(user(b).uid + "", lastStarted.getStringExtra("uid"));
		assertEquals(b, lastStarted.getStringExtra("name"));
		assertEquals(View.GONE, row(tab, indexOf(tab, b)).findViewById(R.id.tv_count).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.tv_value1).getVisibility());
	}

	@Test
	public void chatLoadsHistoryAndOlderPagesAndSendsTextWithFacesToBothSides() throws Exception {
		final String a = register(unique("ta")), b = register(unique("tb"));
		friends(a, b);
		for (int i = 1; i <= 12; i++) {
			say(b, a, "第" + i + "条");
		}
		final ChatActivity chat = openChat(login(a), b);
		// the newest page holds the last ten of twelve; pulling down adds the two before them
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return bubbles(chat).getCount() == 10;
			}
		});
		assertEquals("第3条", bubbles(chat).getItem(0).txt);
		// isComMeg true marks a message received from the partner, which is what all twelve are.
		assertTrue(bubbles(chat).getItem(9).isComMeg);
		((com.game.sns.view.SuperListView) chat.findViewById(R.id.msg_listView)).refresh();
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return bubbles(chat).getCount() == 12;
			}
		});
		assertEquals("第1条", bubbles(chat).getItem(0).txt);

		// an empty text switches to voice input and back
		chat.findViewById(R.id.send_btn).performClick();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.pushsay_btn).getVisibility());
		assertEquals(View.GONE, chat.findViewById(R.id.fl_text).getVisibility());
		chat.findViewById(R.id.send_btn).performClick();
		assertEquals(View.GONE, chat.findViewById(R.id.pushsay_btn).getVisibility());

		chat.findViewById(R.id.face_btn).performClick();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.face_ll).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); // a frame lays the face pages out
		EditText et = (EditText) chat.findViewById(R.id.msg_et);
		// the delete key takes one character off a text that ends in a ] of no face
		et.setText("好]");
		et.setSelection(2);
		// Position GameApplication.EmotionNum is the cell right after the faces, which acts as the
		// delete key. With the caret at 2, after the "]", "好]" becomes "好".
		clickRow(firstGrid((ViewGroup) chat.findViewById(R.id.face_pager)), GameApplication.EmotionNum);
		assertEquals("好", et.getText().toString());
		et.setText("");
		// Cell 0 puts the first face's code into the empty field; only its brackets are fixed, not
		// its text.
		clickRow(firstGrid((ViewGroup) chat.findViewById(R.id.face_pager)), 0);
		String face = et.getText().toString();
		assertTrue(face, face.startsWith("[") && face.endsWith("]"));
		et.append("你好");
		chat.findViewById(R.id.send_btn).performClick();
		final String sent = face + "你好";
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// sentType 1 marks a send the server accepted. Index 12 is the new message after
				// the twelve loaded.
				return bubbles(chat).getItem(12).sentType == 1;
			}
		});
		assertEquals(sent, bubbles(chat).getItem(12).txt);
		assertEquals("", et.getText().toString());
		// The server's last chat must run from a to b and carry the text exactly as typed, face
		// code included.
		Model.ChatMessage last = server.chats.get(server.chats.size() - 1);
		assertEquals(user(a).uid, last.from);
		assertEquals(user(b).uid, last.to);
		assertEquals(sent, last.txt);
		// b's side of the conversation ends with it too
		JsonObject history = json(call(cookie(b), "ChatBar/gethistorymessage", "pals", user(a).uid + "", "page", "0"));
		// Page 0 of b's history with a, requested as b, must end with the same text.
		com.google.gson.JsonArray msgs = history.getAsJsonObject("data").getAsJsonArray("message");
		assertEquals(sent, msgs.get(msgs.size() - 1).getAsJsonObject().get("txt").getAsString());

		// the phone keeps the newest page with the sent message, not the older page pulled in
		GameApplication.serverUrl = UNREACHABLE;
		// Rebuilt from the same intent with no server, so all 11 items, from 第3条 through the sent
		// text, come from what the phone stored.
		ChatActivity again = Robolectric.buildActivity(ChatActivity.class, chat.getIntent()).setup().get();
		assertEquals(11, bubbles(again).getCount());
		assertEquals("第3条", bubbles(again).getItem(0).txt);
		assertEquals(sent, bubbles(again).getItem(10).txt);
	}

	@Test
	public void aPictureFromTheGalleryIsUploadedAndShowsForBothUsers() throws Exception {
		String a = register(unique("pa")), b = register(unique("pb"));
		friends(a, b);
		say(b, a, "发张图");
		final ChatActivity chat = openChat(login(a), b);
		// The gallery pick returns this file's Uri; its bytes are what the server must end up
		// holding.
		java.io.File picture = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
		java.nio.file.Files.write(picture.toPath(), "jpeg-bytes".getBytes("UTF-8"));

		chat.findViewById(R.id.btn_add).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 1 of the chooser is the gallery, which must ask for ACTION_PICK.
		clickRow(choose.getListView(), 1);
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Delivers the gallery's answer as the result for the very intent the chat started, with
		// the file Uri as its data.
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

		// The bubble must already be there as an image before the upload finishes.
		final MessageItem shown = bubbles(chat).getItem(bubbles(chat).getCount() - 1);
		assertEquals(MessageItem.EntityType.ET_IMAGE, shown.entityType);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shown.sentType == 1;
			}
		});
		String txt = server.chats.get(server.chats.size() - 1).txt;
		// The chat text is an img tag, so removing the fixed prefix <img src=" and the suffix " />
		// leaves the upload path; for example, <img src="data/a.jpg" /> gives data/a.jpg.
		String path = txt.substring("<img src=\"".length(), txt.length() - "\" />".length());
		assertEquals("jpeg-bytes", new String(server.files.get(path), "UTF-8"));

		final ChatActivity other = openChat(login(b), a);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return bubbles(other).getCount() == 2;
			}
		});
		assertEquals(MessageItem.EntityType.ET_IMAGE, bubbles(other).getItem(1).entityType);
		// On b's side the bubble is at index 1, after b's own message, and its URL is the server
		// address followed by that path.
		assertEquals(server.url() + path, bubbles(other).getItem(1).imageUrl);
	}

	@Test
	public void aVoiceMessageIsRecordedSentAndPlayedAfterDownloading() throws Exception {
		String a = register(unique("va")), b = register(unique("vb"));
		friends(a, b);
		say(b, a, "说句话");
		// a microphone that gives a tone in real time
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++) {
					// Each read fills the buffer with a sine of amplitude 8000 and then sleeps
					// size/8 ms (1600 samples take 200 ms), so recording time follows real time.
					data[offset + i] = (short) (8000 * Math.sin(i * 0.3));
				}
				try {
					Thread.sleep(size / 8);
				} catch (InterruptedException e) {
					return 0;
				}
				return size;
			}
		});
		final ChatActivity chat = openChat(login(a), b);
		// With the text box empty, send switches to voice input.
		chat.findViewById(R.id.send_btn).performClick();
		View talk = chat.findViewById(R.id.pushsay_btn);
		touch(talk, MotionEvent.ACTION_DOWN);
		// External storage is not yet mounted here, so a press gives only the sd卡不可用 toast, and
		// the release below ends that gesture.
		waitForToast("sd卡不可用");
		touch(talk, MotionEvent.ACTION_UP);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		touch(talk, MotionEvent.ACTION_DOWN);
		// A press and release with no time between them is too short; no bubble is added, so only
		// b's message remains.
		touch(talk, MotionEvent.ACTION_UP);
		waitForToast("录音时间过短");
		assertEquals(1, bubbles(chat).getCount());

		touch(talk, MotionEvent.ACTION_DOWN);
		// Holds the button for 2.5 seconds while turning the looper, long enough for a valid
		// recording from the tone source.
		long end = System.currentTimeMillis() + 2500;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		touch(talk, MotionEvent.ACTION_UP);
		final MessageItem shown = bubbles(chat).getItem(1);
		assertEquals(MessageItem.EntityType.ET_AUDIO, shown.entityType);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shown.sentType == 1;
			}
		});
		String txt = server.chats.get(server.chats.size() - 1).txt;
		assertTrue(txt, txt.startsWith("<voice href=\""));
		// The text starts with <voice href=" (13 characters); the part up to two characters before
		// the first { is the upload path.
		byte[] voice = server.files.get(txt.substring(13, txt.indexOf('{') - 2));
		// The uploaded bytes must begin with the Ogg page marker OggS.
		assertEquals("OggS", new String(voice, 0, 4, "US-ASCII"));

		final ChatActivity other = openChat(login(b), a);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return bubbles(other).getCount() == 2;
			}
		});
		final MessageItem heard = bubbles(other).getItem(1);
		assertEquals(MessageItem.EntityType.ET_AUDIO, heard.entityType);
		// b's phone has no copy of a's recording yet
		final java.io.File local = new java.io.File(heard.audioPath);
		// Deleting b's local file makes the tap below fetch the recording from the server before
		// playing.
		local.delete();
		ListView list = (ListView) other.findViewById(R.id.msg_listView);
		bubbles(other).getView(1, null, list).findViewById(R.id.rl).performClick();
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// mPlayState is read by reflection. Its turning true shows that playback started,
				// and by then the file must equal the uploaded bytes; its turning false again
				// shows that playback ended.
				return (Boolean) ReflectionHelpers.getField(other, "mPlayState");
			}
		});
		assertTrue(java.util.Arrays.equals(voice, java.nio.file.Files.readAllBytes(local.toPath())));
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !(Boolean) ReflectionHelpers.getField(other, "mPlayState");
			}
		});
	}

	@Test
	public void chatSettingsPinRemarkBlacklistUnfollowAndProfile() throws Exception {
		final String a = register(unique("sa")), b = register(unique("sb")), c = register(unique("sc"));
		friends(a, b);
		friends(a, c);
		say(b, a, "嗨");
		say(c, a, "哈");
		final MainActivity main = login(a);
		ChatActivity chat = openChat(main, b);
		((ViewGroup) chat.findViewById(R.id.title_bar_right)).getChildAt(0).performClick();
		// The click on the title bar's first right child must open the chat's settings.
		ChatSettingActivity setting = next(chat, ChatSettingActivity.class);

		// pinned, b's older conversation comes before c's
		final MessageFragment tab = messages(main);
		// Before pinning, b sits at index 1, after c's newer conversation.
		assertEquals(1, indexOf(tab, b));
		((CheckBox) setting.findViewById(R.id.cb_chat)).performClick();
		((com.game.sns.view.SuperListView) conversations(tab)).refresh();
		// After the pin checkbox and a manual refresh of the tab, b must move to the top.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return indexOf(tab, b) == 0;
			}
		});

		setting.findViewById(R.id.tv_beizhu).performClick();
		AlertDialog remark = (AlertDialog) ShadowDialog.getLatestDialog();
		// Confirming an empty remark is refused with a toast.
		remark.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("请输入备注名称");
		setting.findViewById(R.id.tv_beizhu).performClick();
		remark = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) remark.findViewById(R.id.et_value)).setText("老同学");
		remark.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("添加备注成功");
		// The remark is kept on the server in a's remarks map under b's uid.
		assertEquals("老同学", user(a).remarks.get(user(b).uid));

		// blacklisted, b's messages no longer arrive; removed, they do again
		confirm(setting, R.id.tv_blacklist);
		waitForToast("添加成功");
		// The same view now offers removal, so the next confirm on it takes b off the blacklist.
		assertEquals("移除黑名单", text(setting, R.id.tv_blacklist));
		assertTrue(user(a).blacklist.contains(user(b).uid));
		// say's status is 0 while a blocks b, meaning the server refused the message; after
		// removal it is 1.
		assertEquals(0, say(b, a, "还在吗"));
		confirm(setting, R.id.tv_blacklist);
		waitForToast("删除成功");
		assertFalse(user(a).blacklist.contains(user(b).uid));
		assertEquals(1, say(b, a, "还在吗"));

		// Unfollowing removes a's follow of b, which following looks for in the server's follow
		// list.
		confirm(setting, R.id.tv_cancle_guanzhu);
		waitForToast("操作成功");
		assertFalse(following(a, b));

		setting.findViewById(R.id.tv_info).performClick();
		next(setting, FriendInfoActivity.class);
		// The profile opens with b's uid as a string extra.
		assertEquals(user(b).uid + "", lastStarted.getStringExtra("uid"));
	}

	@Test
	public void contactsAreGroupedByPinyinSearchableAndPickedForAMessageOrAMention() throws Exception {
		String a = register(unique("ca"));
		// The names start with 李, 刘 and 王, which group under L and W, with 李 (li) sorting before 刘
		// (liu). a follows them one way only, in reverse of the expected order.
		final String li = register(unique("李")), liu = register(unique("刘")), wang = register(unique("王"));
		for (String f : new String[] { wang, liu, li }) {
			call(cookie(a), "Index/doFollow", "fid", user(f).uid + "");
		}
		MainActivity main = login(a);
		messages(main).getView().findViewById(R.id.layout_sixin).performClick();
		PrivateMsgActivity inbox = next(main, PrivateMsgActivity.class);
		((ViewGroup) inbox.findViewById(R.id.title_bar_right)).getChildAt(0).performClick();
		// The inbox title bar's first right child opens the contacts.
		final ContactListActivity contacts = next(inbox, ContactListActivity.class);
		final ExpandableListView groups = (ExpandableListView) contacts.findViewById(R.id.expandable);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return groups.getExpandableListAdapter().getGroupCount() == 2;
			}
		});
		// Loading the contacts must set im_init for a on the server.
		assertTrue(user(a).im_init);
		ExpandableListAdapter adapter = groups.getExpandableListAdapter();
		assertEquals("L", adapter.getGroup(0));
		assertEquals(li, ((FriendBeanNew.FriendBean) adapter.getChild(0, 0)).pals_name);
		assertEquals(liu, ((FriendBeanNew.FriendBean) adapter.getChild(0, 1)).pals_name);
		assertEquals("W", adapter.getGroup(1));

		// the letter bar jumps to W
		View letters = contacts.findViewById(R.id.letter_view);
		long t = SystemClock.uptimeMillis();
		// A press three quarters of the way down the letter bar must land on W: the bar shows W as
		// a toast and selects group 1.
		letters.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, letters.getHeight() * 3 / 4f, 0));
		assertEquals("W", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ExpandableListView.getPackedPositionGroup(groups.getSelectedPosition()));

		EditText search = (EditText) contacts.findViewById(R.id.et_search);
		// Typing 王 must show a separate result list holding only that friend.
		search.setText("王");
		shadowOf(Looper.getMainLooper()).idle();
		ListView found = (ListView) contacts.findViewById(R.id.listview);
		assertEquals(View.VISIBLE, found.getVisibility());
		assertEquals(1, found.getAdapter().getCount());
		// Clearing the search brings the grouped list back before a friend is picked.
		search.setText("");

		// page 1: a private message to the friend
		groups.performItemClick(null, groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
		// Group 1 child 0, turned into a flat list position by getFlatListPosition, is wang;
		// picking it opens PrivateMsgSendActivity with wang's bean.
		next(contacts, PrivateMsgSendActivity.class);
		assertEquals(wang, ((FriendBeanNew.FriendBean) lastStarted.getSerializableExtra("bean")).pals_name);

		// page 0 (a mention in a new weibo) reads the friends the phone keeps
		final FinalDb db = FinalDb.create(RuntimeEnvironment.getApplication());
		// The friends the phone keeps in FinalDb arrive asynchronously, so all three must be
		// stored before the mention picker reads them.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return db.findAll(FriendDao.class).size() == 3;
			}
		});
		SendWeiboActivity send = Robolectric.buildActivity(SendWeiboActivity.class).setup().get();
		send.findViewById(R.id.compose_mention).performClick();
		ContactListActivity mention = next(send, ContactListActivity.class);
		int code = lastRequestCode;
		final ExpandableListView cached = (ExpandableListView) mention.findViewById(R.id.expandable);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return cached.getExpandableListAdapter().getGroupCount() == 2;
			}
		});
		// Group 0 child 1 is liu. Picking it finishes the picker, and its result inserts " @name "
		// with a space on each side.
		cached.performItemClick(null, cached.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 0);
		assertTrue(mention.isFinishing());
		returnResult(send, code, mention);
		assertEquals(" @" + liu + " ", text(send, R.id.et_weibo));
	}

	@Test
	public void aFirstChatWithAFriendStartsFromTheContactsOfTheMessagesTab() throws Exception {
		final String a = register(unique("fa")), b = register(unique("fb"));
		friends(a, b);
		MainActivity main = login(a);
		((ViewGroup) messages(main).getView().findViewById(R.id.title_bar_right)).getChildAt(0).performClick();
		// Here the contacts open from the messages tab's title bar rather than from the inbox.
		ContactListActivity contacts = next(main, ContactListActivity.class);
		final ExpandableListView groups = (ExpandableListView) contacts.findViewById(R.id.expandable);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// b is a's only friend, so there is one group.
				return groups.getExpandableListAdapter().getGroupCount() == 1;
			}
		});
		// a search result opens the chat too
		((EditText) contacts.findViewById(R.id.et_search)).setText(b);
		shadowOf(Looper.getMainLooper()).idle();
		// Searching b's full name leaves one result, and its row 0 opens the chat with b's uid.
		clickRow((ListView) contacts.findViewById(R.id.listview), 0);
		next(contacts, ChatActivity.class);
		assertEquals(user(b).uid + "", lastStarted.getStringExtra("uid"));

		groups.performItemClick(null, groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		final ChatActivity chat = next(contacts, ChatActivity.class);
		assertEquals(b, lastStarted.getStringExtra("name"));
		// settle lets the new chat finish its startup requests before any text is typed.
		settle();
		((EditText) chat.findViewById(R.id.msg_et)).setText("第一句");
		chat.findViewById(R.id.send_btn).performClick();
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// With no earlier history the first message is bubble 0, checked once the server
				// has accepted it.
				return bubbles(chat).getCount() == 1 && bubbles(chat).getItem(0).sentType == 1;
			}
		});

		// b sees it on the messages tab and answers
		final MessageFragment tab = messages(login(b));
		// The new conversation must appear on b's tab, with the sent text as its preview.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return indexOf(tab, a) >= 0;
			}
		});
		assertEquals("第一句", text(row(tab, indexOf(tab, a)), R.id.tv_value));
		// tab.getActivity() is b's main screen, from which b opens the chat with a.
		final ChatActivity reply = openChat((MainActivity) tab.getActivity(), a);
		((EditText) reply.findViewById(R.id.msg_et)).setText("收到");
		reply.findViewById(R.id.send_btn).performClick();
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return bubbles(reply).getCount() == 2 && bubbles(reply).getItem(1).sentType == 1;
			}
		});
		Model.ChatMessage last = server.chats.get(server.chats.size() - 1);
		assertEquals(user(b).uid, last.from);
		assertEquals("收到", last.txt);
	}

	@Test
	public void pushesReloadTheOpenChatOrCountOnTheMessagesTabAndTheBindingIsSent() throws Exception {
		final String a = register(unique("ua")), b = register(unique("ub")), c = register(unique("uc"));
		friends(a, b);
		friends(a, c);
		say(b, a, "一");
		say(c, a, "二");
		final MainActivity main = login(a);
		// the push stand-in bound at start; the binding reached the server
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// PushMessageReceiver's push user id must equal the push_userid the server stored
				// for a.
				return PushMessageReceiver.baidu_userid != null && PushMessageReceiver.baidu_userid.equals(user(a).push_userid);
			}
		});
		// After push_userid is cleared on the server, building SettingActivity must send the
		// binding again.
		user(a).push_userid = null;
		Robolectric.buildActivity(SettingActivity.class).setup();
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return PushMessageReceiver.baidu_userid.equals(user(a).push_userid);
			}
		});

		// Building the chat leaves main resumed, so main is paused explicitly just below.
		final ChatActivity chat = openChat(main, b);
		// the main screen is behind the chat now
		ReflectionHelpers.callInstanceMethod(Activity.class, main, "performPause");
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return bubbles(chat).getCount() == 1;
			}
		});
		// The message is stored on the server first; the push carries only the sender's uid, and
		// the open chat must reload to show it.
		say(b, a, "三");
		push(b);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return bubbles(chat).getCount() == 2;
			}
		});
		assertEquals("三", bubbles(chat).getItem(1).txt);

		// A push from c, whose chat is not open, must only count on c's row of the tab, while the
		// chat with b keeps its two bubbles.
		say(c, a, "四");
		push(c);
		final MessageFragment tab = messages(main);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "1".equals(text(row(tab, indexOf(tab, c)), R.id.tv_count));
			}
		});
		settle();
		assertEquals("四", text(row(tab, indexOf(tab, c)), R.id.tv_value));
		assertEquals(2, bubbles(chat).getCount());
	}

	@Test
	public void aPhotoTakenWhileTheChatIsRecreatedIsSentAndALeftChatStopsListeningToTheSensor() throws Exception {
		String a = register(unique("ka")), b = register(unique("kb"));
		friends(a, b);
		login(a);
		// Pictures answers for MediaStore's authority, so the camera flow's insert and query reach
		// the provider below.
		Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
		ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class,
				new Intent().putExtra("uid", user(b).uid + "").putExtra("name", b)).setup();
		// settle before clicking lets the chat's startup requests finish.
		settle();
		ChatActivity chat = controller.get();
		chat.findViewById(R.id.btn_add).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Item 0 of the chooser is the camera.
		clickRow(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(chat).getNextStartedActivityForResult().intent.getAction());

		// the chat is recreated while the camera is in front, then the camera's photo comes back
		controller.recreate();
		settle();
		ChatActivity again = controller.get();
		// The photo is written only after the recreate, at the path Pictures.query reports, and
		// the new instance must show exactly that file.
		java.io.File photo = new java.io.File(again.getCacheDir(), "camera.jpg");
		java.nio.file.Files.write(photo.toPath(), "camera-bytes".getBytes("UTF-8"));
		// onActivityResult is called directly with a null intent, the way a camera that wrote to a
		// given Uri returns.
		ReflectionHelpers.callInstanceMethod(Activity.class, again, "onActivityResult", ClassParameter.from(int.class, ChatActivity.CAMERA_REQUEST_CODE),
				ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, null));
		final MessageItem shown = bubbles(again).getItem(bubbles(again).getCount() - 1);
		assertEquals("file://" + photo.getPath(), shown.imageUrl);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shown.sentType == 1;
			}
		});

		// neither the first screen nor the left one still listens to the proximity sensor
		controller.pause().stop().destroy();
		// An empty listener list after destroy covers both instances: the one recreate replaced
		// and the one just destroyed.
		assertTrue(shadowOf((SensorManager) again.getSystemService(Context.SENSOR_SERVICE)).getListeners().isEmpty());
	}

	// ---- rules and error paths

	@Test
	public void aNewAccountWithoutFriendsOpensAnEmptyContactList() throws Exception {
		final String a = register(unique("na"));
		MainActivity main = login(a);
		((ViewGroup) messages(main).getView().findViewById(R.id.title_bar_right)).getChildAt(0).performClick();
		ContactListActivity contacts = next(main, ContactListActivity.class);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// im_init turns true once the empty contact list has been loaded from the server.
				return user(a).im_init;
			}
		});
		// settle first so that no late reply can add groups after the check.
		settle();
		assertEquals(0, ((ExpandableListView) contacts.findViewById(R.id.expandable)).getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void aMessageTheServerRefusesIsMarkedFailed() throws Exception {
		String a = register(unique("fa")), b = register(unique("fb"));
		friends(a, b);
		say(b, a, "别回了");
		// b blacklists a, so a's message must be refused, and the server's last chat stays b's
		// 别回了.
		call(cookie(b), "Index/addBlacklist", "fid", user(a).uid + "");
		final ChatActivity chat = openChat(login(a), b);
		((EditText) chat.findViewById(R.id.msg_et)).setText("在吗");
		chat.findViewById(R.id.send_btn).performClick();
		final MessageItem sent = bubbles(chat).getItem(bubbles(chat).getCount() - 1);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// sentType -1 marks the refused send, and the bubble must then show its fail icon.
				return sent.sentType == -1;
			}
		});
		ListView list = (ListView) chat.findViewById(R.id.msg_listView);
		assertEquals(View.VISIBLE, bubbles(chat).getView(bubbles(chat).getCount() - 1, null, list).findViewById(R.id.iv_fail).getVisibility());
		assertEquals("别回了", server.chats.get(server.chats.size() - 1).txt);
	}

	@Test
	public void withoutTheServerTheConversationsAndTheChatComeFromThePhone() throws Exception {
		String a = register(unique("oa")), b = register(unique("ob"));
		friends(a, b);
		say(b, a, "你好");
		final ChatActivity chat = openChat(login(a), b);
		((EditText) chat.findViewById(R.id.msg_et)).setText("收到");
		chat.findViewById(R.id.send_btn).performClick();
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return bubbles(chat).getCount() == 2 && bubbles(chat).getItem(1).sentType == 1;
			}
		});

		// With the server unreachable, a new main screen and chat must come from the phone's
		// store: b's message first as incoming, then a's reply.
		GameApplication.serverUrl = UNREACHABLE;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MessageFragment tab = messages(main);
		assertEquals(b, text(row(tab, indexOf(tab, b)), R.id.tv_name));
		assertEquals("收到", text(row(tab, indexOf(tab, b)), R.id.tv_value));
		ChatActivity again = openChat(main, b);
		assertEquals(2, bubbles(again).getCount());
		assertTrue(bubbles(again).getItem(0).isComMeg);
		assertEquals("收到", bubbles(again).getItem(1).txt);
		assertFalse(bubbles(again).getItem(1).isComMeg);
	}

	// ---- helpers

	private static Model.User user(String name) {
		for (Model.User u : server.users.values()) {
			if (u.uname.equals(name)) {
				return u;
			}
		}
		// Throws instead of returning null, so a wrong name fails with that name as the message.
		throw new AssertionError(name);
	}

	/** a session of the user for requests made straight to the server */
	private static String cookie(String name) {
		// Puts a new id straight into the server's sessions under the user's uid, so requests
		// carrying PHPSESSID=<id> act as that user without a login.
		String id = unique("sid");
		// Locks on server while writing sessions, since its request threads also use that map.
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
		// initwin returns the value that postnewmessage needs as vc, so every message opens the
		// window first. The status returned is what tests compare: 1 when delivered, 0 when
		// refused.
		String vc = json(call(cookie, "ChatBar/initwin", "id", user(to).uid + "")).get("data").getAsString();
		return json(call(cookie, "ChatBar/postnewmessage", "pals", user(to).uid + "", "v", text, "vc", vc)).get("status").getAsInt();
	}

	private static boolean following(String a, String b) {
		for (Model.Follow f : server.follows) {
			if (f.uid == user(a).uid && f.fid == user(b).uid) {
				return true;
			}
		}
		return false;
	}

	/** clicks the view and agrees to the question it asks */
	private static void confirm(Activity activity, int id) {
		activity.findViewById(id).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** the push stand-in's broadcast of a chat message from the user */
	private static void push(String from) {
		Intent intent = new Intent(PushConstants.ACTION_MESSAGE);
		// The JSON's custom_content carries act_type chat, badge 1 and the sender's uid as fromid.
		// It is sent as a broadcast, and the looper is run so receivers handle it at once.
		intent.putExtra(PushConstants.EXTRA_PUSH_MESSAGE_STRING, "{\"title\":\"\",\"description\":\"新消息\",\"custom_content\":"
				+ "{\"badge\":1,\"act_type\":\"chat\",\"data\":{\"fromid\":\"" + user(from).uid + "\"}}}");
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static MessageFragment messages(MainActivity main) {
		// The messages tab is the fragment added under tag "0".
		return (MessageFragment) main.getSupportFragmentManager().findFragmentByTag("0");
	}

	private static ListView conversations(MessageFragment tab) {
		return (ListView) tab.getView().findViewById(R.id.listview);
	}

	/** the rows of a list under its pull header */
	private static android.widget.ListAdapter rows(ListView list) {
		// Positions in the unwrapped adapter count data rows only; clicking through the ListView
		// itself needs one more.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** index of the conversation with the user */
	private static int indexOf(MessageFragment tab, String name) {
		for (int i = 0; i < rows(conversations(tab)).getCount(); i++) {
			// Rows are MessageDao entries keyed by the partner's uid as a string; -1 when no
			// conversation with that user is shown.
			if (((MessageDao) rows(conversations(tab)).getItem(i)).getToId().equals(user(name).uid + "")) {
				return i;
			}
		}
		return -1;
	}

	/** lets the main looper run until every request sent so far has had its reply */
	private static void settle() throws Exception {
		// Reads, by reflection, the set of unfinished requests in GameApplication's mRequestQueue,
		// and locks on the set while reading because other threads change it.
		final java.util.Set<?> open = ReflectionHelpers.getField(ReflectionHelpers.getField(GameApplication.getInstance(), "mRequestQueue"), "mCurrentRequests");
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				synchronized (open) {
					return open.isEmpty();
				}
			}
		});
	}

	/** clicks the conversation with the user on the messages tab once it shows */
	private static ChatActivity openChat(final MainActivity main, final String partner) throws Exception {
		final MessageFragment tab = messages(main);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return indexOf(tab, partner) >= 0;
			}
		});
		// The +1 steps over the pull header; settle then lets the chat load its history before the
		// test goes on.
		clickRow(conversations(tab), indexOf(tab, partner) + 1);
		ChatActivity chat = next(main, ChatActivity.class);
		settle();
		return chat;
	}

	/** the phone's picture store as the camera uses it: a new row, and the file the camera writes for it */
	public static class Pictures extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Every insert answers with row 1 appended to the Uri.
			return Uri.withAppendedPath(uri, "1");
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor row = new MatrixCursor(projection);
			// The single row holds one value, the path of camera.jpg in the app's cache dir, which
			// is where the test writes the photo.
			row.addRow(new Object[] { new java.io.File(getContext().getCacheDir(), "camera.jpg").getPath() });
			return row;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	private static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		// A touch at 0,0 with equal down and event times; the looper then runs whatever the touch
		// posted.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static MessageAdapter bubbles(ChatActivity chat) {
		return (MessageAdapter) rows((ListView) chat.findViewById(R.id.msg_listView));
	}

	private static GridView firstGrid(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			// Searches depth first and returns the first GridView anywhere under group, or null.
			GridView grid = v instanceof GridView ? (GridView) v : v instanceof ViewGroup ? firstGrid((ViewGroup) v) : null;
			if (grid != null) {
				return grid;
			}
		}
		return null;
	}

	private static View row(MessageFragment tab, int index) {
		return rows(conversations(tab)).getView(index, null, conversations(tab));
	}
}
