/*
 * Robolectric tests of the two screens that list what concerns me: mentions in WeiboListMeActivity
 * and comments to me in ReplyMineActivity. Both screens are a ViewPager of three list tabs,
 * switched through rb1 to rb3. Data is seeded by direct server calls, and feedId and commentOf
 * find server model objects by author and text. The tab helper polls until the pager has created a
 * tab's fragment view. The list helpers come from PrivateMsgTest, so row and rows skip the pull
 * header.
 */
package com.game.sns.message;

import static com.game.sns.message.PrivateMsgTest.confirm;
import static com.game.sns.message.PrivateMsgTest.row;
import static com.game.sns.message.PrivateMsgTest.rows;
import static com.game.sns.message.PrivateMsgTest.session;
import static com.game.sns.message.PrivateMsgTest.titleButton;
import static com.game.sns.message.PrivateMsgTest.uid;
import static com.game.sns.message.PrivateMsgTest.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.game.sns.AppTestCase;
import com.game.sns.R;
import com.game.sns.activity.MainActivity;
import com.game.sns.activity.ReplyMineActivity;
import com.game.sns.activity.WeiboDetailActivity;
import com.game.sns.activity.WeiboListMeActivity;
import com.game.sns.activity.WriteCommentActivity;
import com.game.sns.adapter.CustomFragmentPagerAdapter;
import com.game.sns.bean.WeiboListItem;
import com.game.sns.dao.CommentDao;
import com.game.sns.dao.WeiboDao;
import com.game.sns.server.Model;

import java.util.concurrent.Callable;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** @me and the comments to me, each a screen of three tabs. */
public class ToMeTest extends AppTestCase {

	@Test
	public void atMeListsThePostsAndCommentsThatMentionMeAndARowOpensThePost() throws Exception {
		String me = register(unique("at"));
		String other = register(unique("men"));
		String session = session(other);
		// One post mentions me, one plain post does not, and a comment on the plain post mentions
		// me. That gives two rows in the first tab and one row each in the post tab and the
		// comment tab.
		call(session, "Index/doPost", "content", "一起玩 @" + me);
		call(session, "Index/doPost", "content", "今晚开黑");
		call(session, "Index/doComment", "feed_id", feedId(other, "今晚开黑") + "", "content", "@" + me + " 来吗");
		MainActivity main = login(me);
		main.findViewById(R.id.layout_atme).performClick();
		WeiboListMeActivity at = next(main, WeiboListMeActivity.class);

		ListView all = tab(at, 0);
		waitForRows(all, 2);
		// The comment was made last, so it is row 0.
		assertTrue(text(row(all, 0), R.id.text).contains("来吗"));
		assertEquals(other, text(row(all, 0), R.id.user_name));
		assertTrue(text(row(all, 1), R.id.text).contains("一起玩"));

		at.findViewById(R.id.rb2).performClick();
		ListView posts = tab(at, 1);
		waitForRows(posts, 1);
		assertTrue(text(row(posts, 0), R.id.text).contains("一起玩"));

		at.findViewById(R.id.rb3).performClick();
		ListView comments = tab(at, 2);
		waitForRows(comments, 1);
		// clickRow takes an adapter position, so the header count is added to reach the first data
		// row.
		clickRow(comments, comments.getHeaderViewsCount());
		final WeiboDetailActivity detail = next(at, WeiboDetailActivity.class);
		// A row from the comment tab opens the detail screen with isComment set.
		assertTrue(lastStarted.getBooleanExtra("isComment", false));
		// The detail screen shows the post that was commented on, not the comment.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(detail, R.id.text).equals("今晚开黑");
			}
		});
	}

	@Test
	public void commentsToMeAreListedByKindAndARowsMenuRepliesOpensThePostOrDeletes() throws Exception {
		final String me = register(unique("cm"));
		String other = register(unique("cmo"));
		String third = register(unique("cmt"));
		String mine = session(me), others = session(other);
		call(mine, "Index/doPost", "content", "我的微博");
		call(others, "Index/doPost", "content", "别人的微博");
		call(others, "Index/doComment", "feed_id", feedId(me, "我的微博") + "", "content", "写得好");
		// My own comment on someone else's post is not expected in any tab of comments to me.
		call(mine, "Index/doComment", "feed_id", feedId(other, "别人的微博") + "", "content", "沙发");
		// The third user's comment addresses me with an "@name: " prefix, so it is listed as a
		// reply to my comment.
		call(session(third), "Index/doComment", "feed_id", feedId(other, "别人的微博") + "", "content", "@" + me + ": 同意", "is_repost", "10");
		MainActivity main = login(me);
		main.findViewById(R.id.layout_pinglun).performClick();
		ReplyMineActivity replies = next(main, ReplyMineActivity.class);

		ListView all = tab(replies, 0);
		waitForRows(all, 2);
		// The reply was made last and is row 0. The retweet line names its kind and the post it
		// belongs to.
		assertEquals(third, text(row(all, 0), R.id.user_name));
		assertEquals("回复我的评论：别人的微博", text(row(all, 0), R.id.retweet_text));
		assertEquals(other, text(row(all, 1), R.id.user_name));
		assertEquals("评论我的微博：我的微博", text(row(all, 1), R.id.retweet_text));
		// The third tab is visited before the second; each tab still loads its own rows.
		replies.findViewById(R.id.rb3).performClick();
		ListView toMine = tab(replies, 2);
		waitForRows(toMine, 1);
		assertEquals("@" + me + ": 同意", text(row(toMine, 0), R.id.text));
		replies.findViewById(R.id.rb2).performClick();
		final ListView onMine = tab(replies, 1);
		waitForRows(onMine, 1);
		assertEquals("写得好", text(row(onMine, 0), R.id.text));
		// each tab keeps its own rows in the cache
		final FinalDb db = FinalDb.create(replies);
		// The cache rows are told apart by a type column. The counts, one and two, match the
		// single-row tab and the two-row first tab loaded above.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return db.findAllByWhere(CommentDao.class, "uid=" + uid(me) + " and type=1").size() == 1
						&& db.findAllByWhere(CommentDao.class, "uid=" + uid(me) + " and type=0").size() == 2;
			}
		});

		// 回复评论
		menu(onMine, R.id.btn_reply);
		WriteCommentActivity write = next(replies, WriteCommentActivity.class);
		((TextView) write.findViewById(R.id.et_weibo)).setText("谢谢");
		titleButton(write).performClick();
		waitForToast("评论成功");
		// The reply is stored as my comment on my own post, whose feed id is its row_id.
		Model.Comment reply = commentOf(me, "谢谢");
		assertEquals(feedId(me, "我的微博"), reply.row_id);
		assertEquals(uid(me), reply.uid);

		// 查看微博
		menu(onMine, R.id.btn_detail);
		final WeiboDetailActivity detail = next(replies, WeiboDetailActivity.class);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(detail, R.id.text).equals("我的微博");
			}
		});

		// 删除评论, after the confirmation
		int id = commentOf(other, "写得好").comment_id;
		menu(onMine, R.id.btn_del);
		confirm();
		waitForToast("评论已删除");
		// The tab empties and the server's comments map no longer holds the id.
		waitForRows(onMine, 0);
		assertFalse(server.comments.containsKey(id));
	}

	@Test
	public void atMeShowsAKeptCommentRowWhosePostIsGone() throws Exception {
		String me = register(unique("ag"));
		// a row the list kept from an earlier visit: a comment whose post has since been deleted
		WeiboDao kept = new WeiboDao();
		kept.setJson("{\"feed_id\":\"1\",\"uid\":\"1\",\"source_type\":\"评论\",\"content\":\"原微博已删除\",\"repost_count\":\"1\","
				+ "\"comment_count\":\"2\",\"digg_count\":\"0\",\"comment_user_info\":{\"uname\":\"老朋友\",\"ctime\":\"1700000000000\"}}");
		// Saved with type 3 and my uid, the same fields the list reads this cached row back by.
		kept.setType(3);
		kept.setUid(uid(me));
		FinalDb.create(RuntimeEnvironment.getApplication()).save(kept);
		MainActivity main = login(me);
		main.findViewById(R.id.layout_atme).performClick();
		WeiboListMeActivity at = next(main, WeiboListMeActivity.class);
		ListView all = tab(at, 0);
		waitForRows(all, 1);
		View shown = row(all, 0);
		assertEquals("原微博已删除", text(shown, R.id.text));
		assertEquals("2", text(shown, R.id.tv_pingluncount));
		// The JSON has no quoted post, so the quoted block stays hidden while content and comment
		// count still show.
		assertEquals(View.GONE, shown.findViewById(R.id.rl_retweet).getVisibility());
	}

	@Test
	public void atMeOpensTheQuotedPostOfALaterRowWithThatRowAndItsFirstTabComesBack() throws Exception {
		String me = register(unique("aq"));
		String other = register(unique("aqo"));
		String session = session(other);
		call(session, "Index/doPost", "content", "今晚开黑");
		call(session, "Index/doComment", "feed_id", feedId(other, "今晚开黑") + "", "content", "@" + me + " 来吗");
		// The plain post, then a comment on it mentioning me, then a post mentioning me. The
		// comment is therefore row 1 and carries the plain post as its quoted block.
		call(session, "Index/doPost", "content", "@" + me + " 看这条");
		MainActivity main = login(me);
		main.findViewById(R.id.layout_atme).performClick();
		WeiboListMeActivity at = next(main, WeiboListMeActivity.class);
		ListView all = tab(at, 0);
		waitForRows(all, 2);
		row(all, 1).findViewById(R.id.rl_retweet).performClick();
		next(at, WeiboDetailActivity.class);
		// The detail screen receives that row's item, the comment containing "来吗", together with
		// its list position, 1.
		assertTrue(((WeiboListItem) lastStarted.getSerializableExtra("weiboListItem")).content.contains("来吗"));
		assertEquals(1, lastStarted.getIntExtra("position", -1));
		// After switching to tabs 2 and 3 and back, the first tab still holds both rows.
		assertEquals(2, rows(firstTabAgain(at)));
	}

	@Test
	public void commentsToMeLoadTheNextPageAfterAFailedLoadAndTheFirstTabComesBack() throws Exception {
		String me = register(unique("cp"));
		String others = session(register(unique("cpo")));
		call(session(me), "Index/doPost", "content", "我的微博");
		// Twenty-five comments on my post: page 1 shows 评论24 down to 评论15, and page 2 starts with
		// 评论14 at index 10.
		for (int i = 0; i < 25; i++) {
			call(others, "Index/doComment", "feed_id", feedId(me, "我的微博") + "", "content", "评论" + i);
		}
		MainActivity main = login(me);
		main.findViewById(R.id.layout_pinglun).performClick();
		ReplyMineActivity replies = next(main, ReplyMineActivity.class);
		final ListView all = tab(replies, 0);
		waitForRows(all, 10);
		// a load-more that cannot reach the server, then one that can: the second page
		failedLoadMore(all).performClick();
		// Waiting for more than ten rows and then asserting exactly 20 makes a page of any other
		// size fail at the assertion.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return rows(all) > 10;
			}
		});
		assertEquals(20, rows(all));
		assertEquals("评论14", text(row(all, 10), R.id.text));
		// Switching tabs and back keeps all twenty rows.
		assertEquals(20, rows(firstTabAgain(replies)));
	}

	// ---- helpers

	/** The list of the pager's tab i. */
	/** The first tab's list, shown again after the second and third tab. */
	private static ListView firstTabAgain(Activity activity) throws Exception {
		// Each tab() call waits for that fragment's view, so tabs 2 and 3 have really been created
		// before the first tab is shown again.
		activity.findViewById(R.id.rb2).performClick();
		tab(activity, 1);
		activity.findViewById(R.id.rb3).performClick();
		tab(activity, 2);
		activity.findViewById(R.id.rb1).performClick();
		return tab(activity, 0);
	}

	private static ListView tab(Activity activity, int i) throws Exception {
		final ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpage);
		final CustomFragmentPagerAdapter adapter = (CustomFragmentPagerAdapter) pager.getAdapter();
		// The final copy is for the anonymous Callable.
		final int index = i;
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A fragment's view stays null until the pager creates it, so this polls.
				return adapter.getItem(index).getView() != null;
			}
		});
		return (ListView) adapter.getItem(i).getView().findViewById(R.id.listview);
	}

	/** Taps the first row, then a button of the menu it opens. */
	private static void menu(ListView list, int button) throws Exception {
		// The tap goes to the first data row, after the header. Its menu is the newest popup
		// window of the application shadow.
		clickRow(list, list.getHeaderViewsCount());
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
	}

	/**
	 * Returns 0 when that author has no post with exactly this content.
	 */
	private static int feedId(String author, String content) {
		synchronized (server) {
			for (Model.Feed f : server.feeds.values()) {
				if (f.uid == uid(author) && f.content.equals(content)) {
					return f.feed_id;
				}
			}
		}
		return 0;
	}

	/**
	 * Returns null when no comment matches the author and the exact content.
	 */
	private static Model.Comment commentOf(String author, String content) {
		synchronized (server) {
			for (Model.Comment c : server.comments.values()) {
				if (c.uid == uid(author) && c.content.equals(content)) {
					return c;
				}
			}
		}
		return null;
	}
}
