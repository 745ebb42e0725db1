/*
 * Drives the settings screen and the feedback screen against the test server `server`, seeding
 * state with server calls and checking both the widgets and the server's stored model. The
 * settings test works in four stages: it stores privacy flags with doSavePrivacy, waits for the
 * check boxes to mirror them in BOXES order, then toggles four boxes, saves and reads the stored
 * map back. It then opens the screen once more with the server address swapped out, so the
 * settings fetch fails, and checks that save leaves the stored map untouched. The helpers look
 * users and sessions up in the server's maps while holding its lock.
 */
package com.game.sns.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.view.ViewGroup;

import com.game.sns.AppTestCase;
import com.game.sns.GameApplication;
import com.game.sns.R;
import com.game.sns.activity.FeedbackActivity;
import com.game.sns.activity.MainActivity;
import com.game.sns.activity.SettingActivity;
import com.game.sns.server.Model;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;

public class SettingTest extends AppTestCase {

	/**
	 * The order is the one waitForBoxes reads its 0/1 string in: five push boxes, then one pair
	 * each for comment, private message and zone, which is why the state strings are written as
	 * five digits plus three pairs.
	 */
	private static final int[] BOXES = { R.id.cb_push_comment, R.id.cb_push_mention, R.id.cb_push_privatemsg, R.id.cb_push_newfans,
			R.id.cb_push_chat, R.id.cb_comment_all, R.id.cb_comment_mine, R.id.cb_private_all, R.id.cb_private_mine, R.id.cb_zone_all,
			R.id.cb_zone_mine };

	@Test
	public void theBoxesShowTheServersSettingsAndSaveKeepsTheChanges() throws Exception {
		String name = register(unique("set"));
		MainActivity main = login(name);
		// Eight server keys drive eleven boxes. The five push keys map one to one. comment_weibo,
		// message and space each drive a pair: value 1 checks the second box of the pair
		// (comment_weibo=1 gives 01) and value 0 checks the first (message=0 gives 10).
		call(cookieOf(name), "Index/doSavePrivacy", "comment", "0", "atme", "1", "new_message", "0", "new_follow", "1", "im_msg", "0",
				"comment_weibo", "1", "message", "0", "space", "1");
		SettingActivity setting = openSettings(main);
		waitForBoxes(setting, "01010" + "01" + "10" + "01");

		// Each push click flips one value: comment goes 0 to 1 and atme goes 1 to 0. Clicking
		// comment_all turns its pair from 01 into 10, and clicking private_mine turns 10 into 01,
		// so comment_weibo is saved as 0 and message as 1, as the assertion below expects.
		setting.findViewById(R.id.cb_push_comment).performClick();
		setting.findViewById(R.id.cb_push_mention).performClick();
		setting.findViewById(R.id.cb_comment_all).performClick();
		setting.findViewById(R.id.cb_private_mine).performClick();
		((ViewGroup) setting.findViewById(R.id.title_bar_right)).getChildAt(0).performClick();
		waitForToast("保存成功");
		// The stored map is read straight from the server's user model, so this checks what the
		// save request actually sent rather than what the screen shows.
		Map<String, Integer> saved = userOf(name).settings;
		assertEquals("1 0 0 1 0 / 0 1 1", saved.get("comment") + " " + saved.get("atme") + " " + saved.get("new_message") + " "
				+ saved.get("new_follow") + " " + saved.get("im_msg") + " / " + saved.get("comment_weibo") + " " + saved.get("message") + " "
				+ saved.get("space"));

		// A freshly opened screen must load the saved values back from the server.
		waitForBoxes(openSettings(main), "10010" + "10" + "01" + "01");

		// without the settings fetched, save does not post the layout's boxes over them
		String kept = saved.toString();
		// The address is swapped only while the activity is created, so its settings fetch fails
		// but the save request made afterwards reaches the real server. The refusal toast plus the
		// unchanged map show that nothing was posted.
		GameApplication.serverUrl = UNREACHABLE;
		SettingActivity unloaded = openSettings(main);
		GameApplication.serverUrl = server.url();
		((ViewGroup) unloaded.findViewById(R.id.title_bar_right)).getChildAt(0).performClick();
		waitForToast("设置尚未加载，请稍后再试");
		assertEquals(kept, userOf(name).settings.toString());
	}

	@Test
	public void feedbackNeedsTextCountsWhatIsLeftAndReachesTheServer() throws Exception {
		String name = register(unique("fb"));
		SettingActivity setting = openSettings(login(name));
		setting.findViewById(R.id.tv_fankui).performClick();
		FeedbackActivity feedback = next(setting, FeedbackActivity.class);
		feedback.findViewById(R.id.btn_submit).performClick();
		waitForToast("反馈内容不可以为空");

		EditText et = (EditText) feedback.findViewById(R.id.et_feedback);
		// 255 copies of one character fill the box exactly, so the counter reads 0 remaining.
		et.setText(new String(new char[255]).replace('\0', '长'));
		assertEquals("剩余0个字", text(feedback, R.id.tv_opinion));
		// Appending one more character at the end raises the over-limit toast, and the length
		// stays 255, so the extra input is cut back.
		et.setSelection(255);
		et.getText().append("多");
		waitForToast("你输入的字数已经超过了限制！");
		assertEquals(255, et.length());

		et.setText("打开相册时闪退");
		// The text has 7 characters, leaving 255 - 7 = 248.
		assertEquals("剩余248个字", text(feedback, R.id.tv_opinion));
		// Checking cb_error leaves cb_feedback unchecked, so the two act as a one-of choice, and
		// the feedback is sent with type 1.
		feedback.findViewById(R.id.cb_error).performClick();
		assertTrue(!((CheckBox) feedback.findViewById(R.id.cb_feedback)).isChecked());
		feedback.findViewById(R.id.btn_submit).performClick();
		waitForToast("感谢您的支持");
		assertTrue(feedback.isFinishing());
		int uid = userOf(name).uid;
		// The return inside the loop ends the test once this user's entry is found, so reaching
		// the assertion after the lock means nothing was sent.
		synchronized (server) {
			for (Model.Feedback sent : server.feedback) {
				if (sent.uid == uid) {
					assertEquals("1 打开相册时闪退", sent.type + " " + sent.text);
					return;
				}
			}
		}
		assertTrue("no feedback", false);
	}

	/** 我 tab, row 设置 */
	private static SettingActivity openSettings(final MainActivity main) throws Exception {
		main.findViewById(R.id.img_icon5).performClick();
		// The list is polled because it may not exist yet right after the tab click.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return main.findViewById(R.id.listview) instanceof ListView;
			}
		});
		// Row 7 of the 我 list is the one the javadoc names.
		clickRow((ListView) main.findViewById(R.id.listview), 7);
		return next(main, SettingActivity.class);
	}

	/** Waits until the boxes of BOXES are checked as the 0/1 string says. */
	private static void waitForBoxes(final SettingActivity setting, final String states) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				StringBuilder sb = new StringBuilder();
				// One digit per box, 1 for checked, in BOXES order; the string is rebuilt on each
				// poll until it equals states.
				for (int id : BOXES) {
					sb.append(((CheckBox) setting.findViewById(id)).isChecked() ? 1 : 0);
				}
				return sb.toString().equals(states);
			}
		});
	}

	/**
	 * Returns null when no user has that name.
	 */
	private static Model.User userOf(String name) {
		synchronized (server) {
			for (Model.User u : server.users.values()) {
				if (u.uname.equals(name)) {
					return u;
				}
			}
		}
		return null;
	}

	private static String cookieOf(String name) {
		synchronized (server) {
			// Finds the session id whose mapped uid is this user's and formats it as a PHPSESSID
			// cookie; returns null when the user has no session.
			for (Map.Entry<String, Integer> e : server.sessions.entrySet()) {
				if (e.getValue() == userOf(name).uid) {
					return "PHPSESSID=" + e.getKey();
				}
			}
		}
		return null;
	}
}
