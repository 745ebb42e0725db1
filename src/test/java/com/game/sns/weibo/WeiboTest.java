/*
 * Covers the weibo feed and the post screens against the test server. Data is seeded with server
 * calls under cookies from cookie(), which logs in over HTTP, and the UI is driven with clicks,
 * synthetic drags and returned results. Helpers read the server model directly (feeds, comments,
 * favorites, follows) to check what the app sent. They also read the feed adapter behind the
 * list's header wrapper to check what the app shows. Several tests swap GameApplication.serverUrl
 * to UNREACHABLE only while an activity is created, so its first load fails and later calls
 * succeed. Loads finish asynchronously, so every check waits through waitUntil.
 */
package com.game.sns.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.game.sns.AppTestCase;
import com.game.sns.GameApplication;
import com.game.sns.R;
import com.game.sns.activity.FriendInfoActivity;
import com.game.sns.activity.ImageViewActivity;
import com.game.sns.activity.MainActivity;
import com.game.sns.activity.WeiboDetailActivity;
import com.game.sns.activity.WeiboDetailZfActivity;
import com.game.sns.activity.WeiboListActivity;
import com.game.sns.activity.WriteCommentActivity;
import com.game.sns.adapter.WeiboListAdapter;
import com.game.sns.bean.CommentItem;
import com.game.sns.bean.WeiboListItem;
import com.game.sns.dao.WeiboDao;
import com.game.sns.server.Model;
import com.game.sns.server.SnsServer;
import com.game.sns.utils.WeiboTextUrlSpan;
import com.game.sns.view.pulltorefresh.PullToRefreshScrollView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The weibo tab and the post screens, from the main screen after login. */
public class WeiboTest extends AppTestCase {

	@Test
	public void feedsListPostsAndFetchNewerOnPullOlderOnLoadMoreAndFollowedOnlyUnderGuanzhu() throws Exception {
		// c posts first, so its post is the oldest of the twelve.
		String a = register(unique("fa")), c = register(unique("fc")), b = register(unique("fb"));
		String ca = cookie(a), cc = cookie(c);
		post(cc, "路人的微博");
		for (int i = 0; i < 10; i++) {
			post(ca, "旧微博" + i);
		}
		// The face tag must become one image span and the link one URL span, while the text stays
		// as typed.
		Model.Feed top = post(ca, "看这里[face_1] http://www.example.com/a");
		call(cc, "Index/addDigg", "feed_id", top.feed_id + "");
		call(cc, "Index/doComment", "feed_id", top.feed_id + "", "content", "沙发");
		MainActivity main = login(b);
		final ListView list = weiboTab(main);
		final View tab = fragment(main, "1").getView();
		// Twelve posts exist, and the first page holds ten: the top post plus 旧微博9 down to 旧微博1,
		// so index 9 is 旧微博1.
		waitRows(list, 10);
		View row = row(list, 0);
		assertEquals(a, text(row, R.id.user_name));
		Spanned t = (Spanned) ((TextView) row.findViewById(R.id.text)).getText();
		assertEquals("看这里[face_1] http://www.example.com/a", t.toString());
		assertEquals(1, t.getSpans(0, t.length(), ImageSpan.class).length);
		assertEquals(1, t.getSpans(0, t.length(), WeiboTextUrlSpan.class).length);
		assertEquals("1", text(row, R.id.tv_zancount));
		assertEquals("1", text(row, R.id.tv_pingluncount));
		// With no reposts, the repost count view is hidden rather than showing 0.
		assertEquals(View.GONE, row.findViewById(R.id.tv_zhuanfacount).getVisibility());
		assertEquals("旧微博1", items(list).getItem(9).feed_content);

		// the footer loads what is older than the last row
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		waitRows(list, 12);
		assertEquals("旧微博0", items(list).getItem(10).feed_content);
		assertEquals("路人的微博", items(list).getItem(11).feed_content);

		// pulling down fetches what is newer than the first row
		post(ca, "新微博1");
		post(ca, "新微博2");
		// A 400-pixel downward drag triggers the pull refresh. The tip reports the two posts made
		// after the first load.
		drag(list, 400);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return tab.findViewById(R.id.tv_tip).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("2条新微博", text(tab, R.id.tv_tip));
		assertEquals("新微博2", items(list).getItem(0).feed_content);
		assertEquals("新微博1", items(list).getItem(1).feed_content);
		final int uid = user(b).uid;
		// The type 0 cache for this user must match the rows one to one, with the newest post
		// first.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				List<WeiboDao> cached = FinalDb.create(RuntimeEnvironment.getApplication()).findAllByWhere(WeiboDao.class,
						"type=0 and uid=" + uid);
				return cached.size() == items(list).getCount() && cached.get(0).getJson().contains("新微博2");
			}
		});

		// After the follow, the 关注 tab shows only a's posts: a full first page of ten out of a's
		// thirteen.
		call(cookie(b), "Index/doFollow", "fid", user(a).uid + "");
		tab.findViewById(R.id.btn_attention).performClick();
		waitRows(list, 10);
		for (WeiboListItem item : items(list).getList()) {
			assertEquals(a, item.uname);
		}
	}

	@Test
	public void likeAndUnlikeFromAFeedRowAndFromTheDetailScreen() throws Exception {
		String a = register(unique("la"));
		Model.Feed p = post(cookie(a), "点个赞吧");
		String b = register(unique("lb"));
		int uid = user(b).uid;
		MainActivity main = login(b);
		ListView list = weiboTab(main);
		waitRows(list, 1);
		// A like shows its count, and unliking hides the count view once it is back at zero.
		row(list, 0).findViewById(R.id.btn_zan).performClick();
		waitForToast("点赞成功");
		assertEquals("1", text(row(list, 0), R.id.tv_zancount));
		assertTrue(p.diggs.contains(uid));
		row(list, 0).findViewById(R.id.btn_zan).performClick();
		waitForToast("取消点赞");
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.tv_zancount).getVisibility());
		assertTrue(p.diggs.isEmpty());

		// Outer position 1 is the first post, because position 0 is the header.
		clickRow(list, 1);
		WeiboDetailActivity detail = next(main, WeiboDetailActivity.class);
		waitForText(detail, R.id.user_name, a);
		detail.findViewById(R.id.btn_zan).performClick();
		// The like tab's label carries the count, and the count view is empty at zero.
		waitForText(detail, R.id.rb_2, "赞 1");
		assertEquals("1", text(detail, R.id.tv_zancount));
		assertTrue(p.diggs.contains(uid));
		detail.findViewById(R.id.btn_zan).performClick();
		waitForText(detail, R.id.rb_2, "赞 0");
		assertEquals("", text(detail, R.id.tv_zancount));
		assertTrue(p.diggs.isEmpty());
	}

	@Test
	public void theDetailOfARowWithoutFavouriteInfoFavouritesItAndItsLikeButtonFollowsTheLike() throws Exception {
		String a = register(unique("ea"));
		Model.Feed p = post(cookie(a), "没有收藏信息");
		String b = register(unique("eb"));
		login(b);
		// The item is built by hand without iscoll, and the detail opens while the server cannot
		// be reached. The favourite button must still work on a row that carries no favourite
		// info.
		WeiboListItem item = new WeiboListItem();
		item.feed_id = p.feed_id + "";
		item.uid = p.uid + "";
		item.uname = a;
		item.is_digg = "0";
		item.digg_count = "0";
		// opened while the server cannot be reached: the row stays as it came, without iscoll
		GameApplication.serverUrl = UNREACHABLE;
		WeiboDetailActivity detail = Robolectric.buildActivity(WeiboDetailActivity.class,
				new Intent().putExtra("weiboListItem", item)).setup().get();
		GameApplication.serverUrl = server.url();
		detail.findViewById(R.id.btn_shoucang).performClick();
		waitForToast("收藏成功");
		assertEquals(R.drawable.shoucang_red, shadowOf(((ImageView) detail.findViewById(R.id.btn_shoucang)).getDrawable()).getCreatedFromResId());
		boolean favourited = false;
		for (Model.Favorite f : server.favorites) {
			favourited |= f.uid == user(b).uid && f.feed_id == p.feed_id;
		}
		assertTrue(favourited);
		detail.findViewById(R.id.btn_zan).performClick();
		waitForToast("点赞成功");
		// The like button's background switches between zan_btn02 and zan_btn01 with each like and
		// unlike.
		assertEquals(R.drawable.zan_btn02, shadowOf(detail.findViewById(R.id.btn_zan).getBackground()).getCreatedFromResId());
		detail.findViewById(R.id.btn_zan).performClick();
		waitForToast("取消点赞");
		assertEquals(R.drawable.zan_btn01, shadowOf(detail.findViewById(R.id.btn_zan).getBackground()).getCreatedFromResId());
	}

	@Test
	public void theOriginalsButtonsWaitForItsLoadAndItsLikeButtonFollowsTheLike() throws Exception {
		String a = register(unique("ga"));
		Model.Feed p = post(cookie(a), "原文");
		login(register(unique("gb")));
		// the first load fails: the taps find nothing to act on
		GameApplication.serverUrl = UNREACHABLE;
		WeiboDetailZfActivity original = Robolectric.buildActivity(WeiboDetailZfActivity.class,
				new Intent().putExtra("id", p.feed_id + "")).setup().get();
		GameApplication.serverUrl = server.url();
		// Activities started during setup are cleared, so the null below reflects only the three
		// taps.
		shadowOf(original).clearNextStartedActivities();
		original.findViewById(R.id.btn_zan).performClick();
		original.findViewById(R.id.btn_shoucang).performClick();
		original.findViewById(R.id.avatar).performClick();
		assertNull(shadowOf(original).getNextStartedActivity());
		// pulled down, it loads
		drag(original.findViewById(R.id.ptrsv), 400);
		waitForText(original, R.id.user_name, a);
		original.findViewById(R.id.btn_zan).performClick();
		waitForToast("点赞成功");
		assertEquals(R.drawable.zan_btn02, shadowOf(original.findViewById(R.id.btn_zan).getBackground()).getCreatedFromResId());
		original.findViewById(R.id.btn_zan).performClick();
		waitForToast("取消点赞");
		assertEquals(R.drawable.zan_btn01, shadowOf(original.findViewById(R.id.btn_zan).getBackground()).getCreatedFromResId());
	}

	@Test
	public void favouriteAndUnfavouriteAndTheFavouritesListHoldsExactlyTheFavourited() throws Exception {
		String ca = cookie(register(unique("va")));
		post(ca, "一");
		final Model.Feed p2 = post(ca, "二");
		post(ca, "三");
		String b = register(unique("vb"));
		final MainActivity main = login(b);
		final ListView list = weiboTab(main);
		// Rows come newest first: row 0 is 三 and row 1 is 二 (p2).
		waitRows(list, 3);
		row(list, 0).findViewById(R.id.btn_shoucang).performClick();
		waitForToast("收藏成功");
		assertEquals(R.drawable.shoucang_red, shadowOf(((android.widget.ImageView) row(list, 0).findViewById(R.id.btn_shoucang)).getDrawable())
				.getCreatedFromResId());
		row(list, 1).findViewById(R.id.btn_shoucang).performClick();
		// The wait is on the row's iscoll model, not on a toast, so that the later toast wait
		// cannot match this one.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "1".equals(items(list).getItem(1).iscoll.colled);
			}
		});
		row(list, 0).findViewById(R.id.btn_shoucang).performClick();
		waitForToast("取消收藏成功");
		assertEquals("0", items(list).getItem(0).iscoll.colled);
		List<Integer> favs = new ArrayList<Integer>();
		for (Model.Favorite f : server.favorites) {
			if (f.uid == user(b).uid) {
				favs.add(f.feed_id);
			}
		}
		// After un-favouriting row 0, only p2 is left among b's favourites.
		assertEquals(1, favs.size());
		assertEquals(p2.feed_id, (int) favs.get(0));

		main.findViewById(R.id.img_icon5).performClick();
		// Row 3 of the 我 list opens the favourites list.
		clickRow((ListView) fragment(main, "4").getView().findViewById(R.id.listview), 3);
		WeiboListActivity favourites = next(main, WeiboListActivity.class);
		final ListView favList = (ListView) favourites.findViewById(R.id.listview);
		waitRows(favList, 1);
		assertEquals(1, items(favList).getCount());
		assertEquals(p2.feed_id + "", items(favList).getItem(0).feed_id);
	}

	@Test
	public void followAnAuthorFromTheDynamicFeedMarksEveryRowOfThatAuthor() throws Exception {
		String a = register(unique("oa"));
		String ca = cookie(a);
		post(ca, "第一条");
		post(cookie(register(unique("oc"))), "别人的");
		post(ca, "第二条");
		String b = register(unique("ob"));
		ListView list = weiboTab(login(b));
		waitRows(list, 3);
		// The rows are 第二条 (a), 别人的 (c) and 第一条 (a). Following from row 0 must hide the button on
		// both of a's rows but keep it on the other author's row.
		View follow = row(list, 0).findViewById(R.id.ll_guanzhu);
		assertEquals(View.VISIBLE, follow.getVisibility());
		follow.performClick();
		waitForToast("关注成功");
		assertEquals("第二条", items(list).getItem(0).feed_content);
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.ll_guanzhu).getVisibility());
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.ll_guanzhu).getVisibility());
		assertEquals(View.GONE, row(list, 2).findViewById(R.id.ll_guanzhu).getVisibility());
		boolean follows = false;
		for (Model.Follow f : server.follows) {
			follows |= f.uid == user(b).uid && f.fid == user(a).uid;
		}
		assertTrue(follows);
	}

	@Test
	public void readAPostPageItsCommentsOpenItsOriginalAndAuthorAndReturnItUpdated() throws Exception {
		String a = register(unique("ra")), c = register(unique("rc"));
		String ca = cookie(a), cc = cookie(c);
		Model.Feed p = post(ca, "原微博");
		call(cc, "Index/doForward", "feed_id", p.feed_id + "", "content", "转一下");
		// r is the repost's feed id, taken as the newest feed.
		int r = newest().feed_id;
		// Eleven comments are put on the repost, which is more than one page of ten.
		for (int i = 0; i < 11; i++) {
			call(ca, "Index/doComment", "feed_id", r + "", "content", "评论" + i);
		}
		MainActivity main = login(register(unique("rb")));
		ListView list = weiboTab(main);
		waitRows(list, 1);
		// The reposted original is shown as "@author : text".
		assertEquals("@" + a + " : 原微博", text(row(list, 0), R.id.retweet_text));
		assertEquals("11", text(row(list, 0), R.id.tv_pingluncount));
		// The twelfth comment comes after the list has loaded, so the row still says 11 until the
		// detail returns.
		call(cc, "Index/doComment", "feed_id", r + "", "content", "评论11");

		clickRow(list, 1);
		final WeiboDetailActivity detail = next(main, WeiboDetailActivity.class);
		int code = lastRequestCode;
		final ListView comments = (ListView) detail.findViewById(R.id.lv_comment);
		// The tab shows the full count of 12 while the first page lists 10 comments.
		waitForText(detail, R.id.rb_1, "评论 12");
		assertEquals(c, text(detail, R.id.user_name));
		assertEquals("转一下", text(detail, R.id.text));
		assertEquals(10, comments.getAdapter().getCount());
		// pulled up at the bottom: the next page of comments
		PullToRefreshScrollView ptrsv = (PullToRefreshScrollView) detail.findViewById(R.id.ptrsv);
		ScrollView sv = ptrsv.getRefreshableView();
		// The scroll view is moved to its bottom first so that an upward drag counts as pull-up
		// and loads the next page.
		sv.scrollTo(0, sv.getChildAt(0).getHeight());
		drag(ptrsv, -400);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return comments.getAdapter().getCount() == 12;
			}
		});
		// Comments are listed newest first, so the last of the twelve is the first one written,
		// 评论0.
		assertEquals("评论0", text(comments.getAdapter().getView(11, null, comments), R.id.text));

		detail.findViewById(R.id.avatar).performClick();
		next(detail, FriendInfoActivity.class);
		assertEquals(user(c).uid + "", lastStarted.getStringExtra("uid"));
		detail.findViewById(R.id.retweet).performClick();
		WeiboDetailZfActivity original = next(detail, WeiboDetailZfActivity.class);
		assertEquals(p.feed_id + "", lastStarted.getStringExtra("id"));
		waitForText(original, R.id.text, "原微博");
		assertEquals(a, text(original, R.id.user_name));

		// Back makes the detail finish with its updated post. Handing that result to main under
		// the saved code updates the row's count to 12.
		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		returnResult(main, code, detail);
		assertEquals("12", text(row(list, 0), R.id.tv_pingluncount));
	}

	@Test
	public void commentOnAPostFromTheDetailAndFromARowWithRepost() throws Exception {
		String a = register(unique("ca"));
		Model.Feed p = post(cookie(a), "求评论");
		String b = register(unique("cb"));
		MainActivity main = login(b);
		ListView list = weiboTab(main);
		waitRows(list, 1);
		clickRow(list, 1);
		WeiboDetailActivity detail = next(main, WeiboDetailActivity.class);
		int detailCode = lastRequestCode;
		waitForText(detail, R.id.user_name, a);
		detail.findViewById(R.id.btn_pinglun).performClick();
		WriteCommentActivity write = next(detail, WriteCommentActivity.class);
		int code = lastRequestCode;
		EditText et = (EditText) write.findViewById(R.id.et_weibo);
		StringBuilder longText = new StringBuilder();
		for (int i = 0; i < 140; i++) {
			longText.append('字');
		}
		et.setText(longText);
		et.setSelection(140);
		// The limit is 140 characters. A 141st, inserted at the end, triggers the toast and is
		// removed again.
		et.getText().insert(140, "多");
		waitForToast("你输入的字数已经超过了限制！");
		assertEquals(longText.toString(), et.getText().toString());
		et.setText("写得好");
		send(write);
		waitForToast("评论成功");
		// Handing the writer's result back makes the detail reload its comments.
		returnResult(detail, code, write);
		final ListView comments = (ListView) detail.findViewById(R.id.lv_comment);
		waitForText(detail, R.id.rb_1, "评论 1");
		assertEquals("写得好", text(comments.getAdapter().getView(0, null, comments), R.id.text));
		assertEquals(1, commentsOn(p).size());
		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		returnResult(main, detailCode, detail);
		assertEquals("1", text(row(list, 0), R.id.tv_pingluncount));

		// 同时转发: also posted as a repost, which the refreshed feed shows on top
		row(list, 0).findViewById(R.id.btn_pinglun).performClick();
		write = next(main, WriteCommentActivity.class);
		((CheckBox) write.findViewById(R.id.cb)).setChecked(true);
		((EditText) write.findViewById(R.id.et_weibo)).setText("转给大家");
		send(write);
		waitUntil(finished(write));
		returnResult(main, lastRequestCode, write);
		waitFirst(list, "转给大家");
		assertEquals("2", text(row(list, 1), R.id.tv_pingluncount));
		assertEquals(b, items(list).getItem(0).uname);
		assertEquals(p.feed_id + "", items(list).getItem(0).transpond_id);
		assertEquals(2, commentsOn(p).size());
	}

	@Test
	public void repostAPostWithAndWithoutAComment() throws Exception {
		String a = register(unique("za"));
		Model.Feed p = post(cookie(a), "值得转发");
		String b = register(unique("zb"));
		MainActivity main = login(b);
		ListView list = weiboTab(main);
		waitRows(list, 1);
		row(list, 0).findViewById(R.id.btn_zhuanfa).performClick();
		WriteCommentActivity write = next(main, WriteCommentActivity.class);
		// The checkbox label names the post's author.
		assertEquals("同时评论给" + a, text(write, R.id.tv_or));
		// Sent with an empty text, the repost carries the default 转发微博 and creates no comment.
		send(write);
		waitForToast("转发成功");
		returnResult(main, lastRequestCode, write);
		waitFirst(list, "转发微博");
		View repost = row(list, 0);
		assertEquals(b, text(repost, R.id.user_name));
		assertEquals("转发微博", text(repost, R.id.text));
		assertEquals(View.VISIBLE, repost.findViewById(R.id.rl_retweet).getVisibility());
		assertEquals("@" + a + " : 值得转发", text(repost, R.id.retweet_text));
		assertEquals("1", text(row(list, 1), R.id.tv_zhuanfacount));
		assertEquals(p.feed_id, newest().transpond_id);
		assertEquals(0, commentsOn(p).size());

		// After the first repost, the original is at row 1. This time the checkbox adds a comment,
		// and the original moves to row 2 with two reposts.
		row(list, 1).findViewById(R.id.btn_zhuanfa).performClick();
		write = next(main, WriteCommentActivity.class);
		((CheckBox) write.findViewById(R.id.cb)).setChecked(true);
		((EditText) write.findViewById(R.id.et_weibo)).setText("转发并评论");
		send(write);
		waitUntil(finished(write));
		returnResult(main, lastRequestCode, write);
		waitFirst(list, "转发并评论");
		assertEquals("2", text(row(list, 2), R.id.tv_zhuanfacount));
		assertEquals(p.feed_id, newest().transpond_id);
		assertEquals("转发并评论", commentsOn(p).get(0).content);
	}

	@Test
	public void replyToACommentPostsItAsAReplyToItsAuthor() throws Exception {
		String c = register(unique("yc"));
		Model.Feed p = post(cookie(register(unique("ya"))), "讨论一下");
		call(cookie(c), "Index/doComment", "feed_id", p.feed_id + "", "content", "我先说");
		MainActivity main = login(register(unique("yb")));
		ListView list = weiboTab(main);
		waitRows(list, 1);
		clickRow(list, 1);
		WeiboDetailActivity detail = next(main, WeiboDetailActivity.class);
		final ListView comments = (ListView) detail.findViewById(R.id.lv_comment);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return comments.getAdapter().getCount() == 1;
			}
		});
		// Tapping a comment opens the writer as a reply to that comment's author.
		comments.performItemClick(comments.getAdapter().getView(0, null, comments), 0, 0);
		WriteCommentActivity write = next(detail, WriteCommentActivity.class);
		int code = lastRequestCode;
		((EditText) write.findViewById(R.id.et_weibo)).setText("同意");
		send(write);
		waitForToast("回复成功");
		Model.Comment reply = commentsOn(p).get(0);
		// A reply is stored with "@author: " before the text and with to_uid set to the author
		// being answered.
		assertEquals("@" + c + ": 同意", reply.content);
		assertEquals(user(c).uid, reply.to_uid);
		returnResult(detail, code, write);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return comments.getAdapter().getCount() == 2;
			}
		});
		// The reply comes first because comments are listed newest first.
		assertEquals("@" + c + ": 同意", text(comments.getAdapter().getView(0, null, comments), R.id.text));
	}

	@Test
	public void aReplyGoesOutAsOneFromACommentAloneAndWithTheRepostFlagSet() throws Exception {
		String c = register(unique("hc"));
		Model.Feed p = post(cookie(register(unique("ha"))), "怎么看");
		call(cookie(c), "Index/doComment", "feed_id", p.feed_id + "", "content", "这么看");
		login(register(unique("hb")));
		// The feed count is kept to show afterwards that the reply did not also post a repost.
		int feeds = server.feeds.size();
		// the comment alone, with no row of the list
		CommentItem comment = new CommentItem();
		comment.row_id = p.feed_id + "";
		comment.app_uid = p.uid + "";
		comment.sourceInfo = new WeiboListItem();
		comment.sourceInfo.feed_id = p.feed_id + "";
		WriteCommentActivity write = Robolectric.buildActivity(WriteCommentActivity.class, new Intent()
				.putExtra("commentItem", comment).putExtra("Reply", true).putExtra("uname", c)).setup().get();
		((EditText) write.findViewById(R.id.et_weibo)).setText("同意");
		send(write);
		waitForToast("回复成功");
		assertEquals("@" + c + ": 同意", commentsOn(p).get(0).content);
		assertEquals(user(c).uid, commentsOn(p).get(0).to_uid);

		// the row with both the reply and the repost extras: the reply wins
		WeiboListItem item = new WeiboListItem();
		item.feed_id = p.feed_id + "";
		item.uid = p.uid + "";
		write = Robolectric.buildActivity(WriteCommentActivity.class, new Intent().putExtra("weiboListItem", item)
				.putExtra("Reply", true).putExtra("isZhuanfa", true).putExtra("uname", c)).setup().get();
		((EditText) write.findViewById(R.id.et_weibo)).setText("还是同意");
		send(write);
		waitUntil(finished(write));
		assertEquals("@" + c + ": 还是同意", commentsOn(p).get(0).content);
		assertEquals(user(c).uid, commentsOn(p).get(0).to_uid);
		// No feed was added, so the repost flag was ignored once the reply flag was set.
		assertEquals(feeds, server.feeds.size());
	}

	@Test
	public void myRecordsAndAnotherUsersPostsFromTheMeTabAndTheProfile() throws Exception {
		String a = register(unique("ma")), b = register(unique("mb"));
		post(cookie(a), "别人的记录");
		String cb = cookie(b);
		post(cb, "我的记录一");
		post(cb, "我的记录二");
		MainActivity main = login(b);
		main.findViewById(R.id.img_icon5).performClick();
		ListView me = (ListView) fragment(main, "4").getView().findViewById(R.id.listview);
		// Row 4 of the 我 list opens the user's own posts.
		clickRow(me, 4);
		WeiboListActivity records = next(main, WeiboListActivity.class);
		ListView list = (ListView) records.findViewById(R.id.listview);
		waitRows(list, 2);
		assertEquals(2, items(list).getCount());
		assertEquals("我的记录二", items(list).getItem(0).feed_content);
		final int uid = user(b).uid;
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				List<WeiboDao> cached = FinalDb.create(RuntimeEnvironment.getApplication()).findAllByWhere(WeiboDao.class,
						"type=2 and uid=" + uid);
				// Records are cached under type 2, newest first, so index 1 holds the older post.
				return cached.size() == 2 && cached.get(1).getJson().contains("我的记录一");
			}
		});
		// opened again while the server cannot be reached: the cached rows
		GameApplication.serverUrl = UNREACHABLE;
		// Reopened while the server cannot be reached, the list shows the two cached rows.
		clickRow(me, 4);
		ListView cachedList = (ListView) next(main, WeiboListActivity.class).findViewById(R.id.listview);
		GameApplication.serverUrl = server.url();
		assertEquals(2, items(cachedList).getCount());
		assertEquals("我的记录二", items(cachedList).getItem(0).feed_content);

		// another user's posts: from a feed row's avatar to the profile's 我的记录 row
		ListView feed = weiboTab(main);
		waitRows(feed, 3);
		// a posted before b's two posts, so a's post is row 2 of the feed.
		row(feed, 2).findViewById(R.id.avatar).performClick();
		FriendInfoActivity profile = next(main, FriendInfoActivity.class);
		// Row 3 of the profile list opens that user's posts.
		clickRow((ListView) profile.findViewById(R.id.listview), 3);
		WeiboListActivity others = next(profile, WeiboListActivity.class);
		ListView otherList = (ListView) others.findViewById(R.id.listview);
		waitRows(otherList, 1);
		assertEquals(1, items(otherList).getCount());
		assertEquals(a, items(otherList).getItem(0).uname);
		// the avatar of a row opens the author's profile
		row(otherList, 0).findViewById(R.id.avatar).performClick();
		next(others, FriendInfoActivity.class);
		assertEquals(user(a).uid + "", lastStarted.getStringExtra("uid"));
	}

	@Test
	public void aPostsPicturesShowInTheRowAndTheDetailAndOpenTheViewer() throws Exception {
		String ca = cookie(register(unique("pa")));
		Model.Feed one = pictures(post(ca, "一张图"), 1);
		Model.Feed three = pictures(post(ca, "三张图"), 3);
		MainActivity main = login(register(unique("pb")));
		ListView list = weiboTab(main);
		waitRows(list, 2);
		View row = row(list, 0);
		ViewGroup grid = (ViewGroup) row.findViewById(R.id.pic_multi);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.pic).getVisibility());
		// A post with three pictures uses the grid instead of the single view. Cells 0 to 2 are
		// shown and cell 3 is hidden.
		assertEquals(View.VISIBLE, grid.getChildAt(2).getVisibility());
		assertEquals(View.GONE, grid.getChildAt(3).getVisibility());
		// Tapping cell 1 opens the viewer with all three URLs at page 1, whose label counts from
		// one and reads 2.
		grid.getChildAt(1).performClick();
		ImageViewActivity viewer = next(main, ImageViewActivity.class);
		assertEquals(urls(three), lastStarted.getStringArrayListExtra("urls"));
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2", text(viewer, R.id.position));
		pager.setCurrentItem(2);
		assertEquals("3", text(viewer, R.id.position));

		View single = row(list, 1).findViewById(R.id.pic);
		assertEquals(View.VISIBLE, single.getVisibility());
		single.performClick();
		next(main, ImageViewActivity.class);
		assertEquals(urls(one), lastStarted.getStringArrayListExtra("urls"));

		// Outer position 1 is the three-picture post. The grid is waited for because the detail
		// fills it after loading.
		clickRow(list, 1);
		WeiboDetailActivity detail = next(main, WeiboDetailActivity.class);
		ViewGroup detailGrid = (ViewGroup) detail.findViewById(R.id.pic_multi);
		waitShown(detailGrid);
		detailGrid.getChildAt(2).performClick();
		viewer = next(detail, ImageViewActivity.class);
		assertEquals(urls(three), lastStarted.getStringArrayListExtra("urls"));
		assertEquals(2, ((ViewPager) viewer.findViewById(R.id.pager)).getCurrentItem());

		// Outer position 2 is the one-picture post, which the detail shows in the single view.
		clickRow(list, 2);
		detail = next(main, WeiboDetailActivity.class);
		waitShown(detail.findViewById(R.id.pic));
		assertEquals(View.GONE, detail.findViewById(R.id.pic_multi).getVisibility());
		detail.findViewById(R.id.pic).performClick();
		next(detail, ImageViewActivity.class);
		assertEquals(urls(one), lastStarted.getStringArrayListExtra("urls"));
	}

	@Test
	public void theServersRefusalOfAFollowAndOfACommentIsShown() throws Exception {
		String ca = cookie(register(unique("na")));
		// a restricts comments to people a follows, and b is not one of them.
		call(ca, "Index/doSavePrivacy", "comment_weibo", "1");
		Model.Feed p = post(ca, "只许我关注的人评论");
		String b = register(unique("nb"));
		String cd = cookie(register(unique("nd")));
		post(cd, "拉黑了你");
		// d blacklists b, so b's follow is refused and the button stays visible.
		call(cd, "Index/addBlacklist", "fid", user(b).uid + "");
		MainActivity main = login(b);
		ListView list = weiboTab(main);
		waitFirst(list, "拉黑了你");
		row(list, 0).findViewById(R.id.ll_guanzhu).performClick();
		waitForToast("对方已将你加入黑名单");
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.ll_guanzhu).getVisibility());
		row(list, 1).findViewById(R.id.btn_pinglun).performClick();
		WriteCommentActivity write = next(main, WriteCommentActivity.class);
		((EditText) write.findViewById(R.id.et_weibo)).setText("我来评论");
		send(write);
		waitForToast("对方只允许他关注的人评论");
		// After a refusal the writer stays open with its text, and no comment is stored.
		assertFalse(write.isFinishing());
		assertEquals(0, commentsOn(p).size());
	}

	@Test
	public void aFeedWhoseFirstLoadFailedLoadsMoreLikesWithTheCacheKeptOnceAndComesBackAfterAnotherTab() throws Exception {
		post(cookie(register(unique("ga"))), "有人吗");
		String b = register(unique("gb"));
		final int uid = user(b).uid;
		MainActivity main = login(b);
		// the first load fails: its progress dialog still goes
		GameApplication.serverUrl = UNREACHABLE;
		final ListView list = weiboTab(main);
		GameApplication.serverUrl = server.url();
		final Dialog dialog = ShadowDialog.getLatestDialog();
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !dialog.isShowing();
			}
		});
		// the footer loads the newest posts, and a like on one of them is kept
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		waitFirst(list, "有人吗");
		row(list, 0).findViewById(R.id.btn_zan).performClick();
		waitForToast("点赞成功");
		assertEquals("1", text(row(list, 0), R.id.tv_zancount));
		// the cache then holds each row once, the liked one first
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				List<WeiboDao> cached = FinalDb.create(RuntimeEnvironment.getApplication()).findAllByWhere(WeiboDao.class,
						"type=0 and uid=" + uid);
				return cached.size() == items(list).getCount() && cached.get(0).getJson().contains("\"is_digg\":\"1\"");
			}
		});
		// the feed comes back after another tab
		main.findViewById(R.id.img_icon5).performClick();
		fragment(main, "4");
		assertEquals(items(list).getCount(), items(weiboTab(main)).getCount());
	}

	// ---- helpers

	/** logs in on the server directly and returns the session cookie */
	private static String cookie(String name) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "index.php?app=mobile&mod=Public&act=doLogin&login=" + name
				+ "&password=" + name + "pw").openConnection();
		// Takes the name=value pair before the first ';' of the login response's cookie.
		return c.getHeaderField("Set-Cookie").split(";")[0];
	}

	private static Model.Feed post(String cookie, String text) throws Exception {
		call(cookie, "Index/doPost", "content", text);
		return newest();
	}

	private static Model.Feed newest() {
		// The last value the map yields, which these tests treat as the newest feed.
		Model.Feed last = null;
		for (Model.Feed f : server.feeds.values()) {
			last = f;
		}
		return last;
	}

	/** gives the feed n pictures, stored on the server */
	private static Model.Feed pictures(Model.Feed f, int n) {
		for (int i = 0; i < n; i++) {
			Model.Attach a = new Model.Attach();
			// Ids are feed_id * 10 + i, so feed 7 gets 70, 71 and 72. They stay distinct across
			// feeds while n is at most 10.
			a.attach_id = f.feed_id * 10 + i;
			a.path = "data/upload/feed/" + a.attach_id + ".png";
			a.name = a.attach_id + ".png";
			a.extension = "png";
			// Every picture is served with the bytes of the default avatar.
			server.files.put(a.path, server.files.get(SnsServer.DEFAULT_AVATAR));
			f.attach.add(a);
		}
		return f;
	}

	private static ArrayList<String> urls(Model.Feed f) {
		ArrayList<String> urls = new ArrayList<String>();
		for (Model.Attach a : f.attach) {
			urls.add(server.url() + a.path);
		}
		return urls;
	}

	/** comments on the feed, newest first */
	private static List<Model.Comment> commentsOn(Model.Feed f) {
		List<Model.Comment> list = new ArrayList<Model.Comment>();
		for (Model.Comment c : server.comments.values()) {
			if (c.row_id == f.feed_id) {
				// Inserting at index 0 reverses the map's order, so the newest comment comes
				// first.
				list.add(0, c);
			}
		}
		return list;
	}

	private static Model.User user(String name) {
		for (Model.User u : server.users.values()) {
			if (u.uname.equals(name)) {
				return u;
			}
		}
		return null;
	}

	private static Fragment fragment(final MainActivity main, final String tag) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
				return f != null && f.getView() != null;
			}
		});
		return main.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** the feed list of the weibo tab */
	private static ListView weiboTab(MainActivity main) throws Exception {
		main.findViewById(R.id.img_icon2).performClick();
		return (ListView) fragment(main, "1").getView().findViewById(R.id.listview);
	}

	private static WeiboListAdapter items(ListView list) {
		// Unwraps the header adapter; indexes below then count posts only, without the header.
		return (WeiboListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** the row the list shows for adapter index i */
	private static View row(ListView list, int i) {
		// Uses the wrapped index, so row(list, 0) is the post that clickRow reaches at position 1.
		return items(list).getView(i, null, list);
	}

	private static void waitRows(final ListView list, final int n) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits for at least n rows, unlike QuickMenuTest's rows, which needs an exact
				// count.
				return items(list).getCount() >= n;
			}
		});
	}

	private static void waitFirst(final ListView list, final String text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return items(list).getCount() > 0 && text.equals(items(list).getItem(0).feed_content);
			}
		});
	}

	private static void waitShown(final View v) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return v.getVisibility() == View.VISIBLE;
			}
		});
	}

	private static void waitForText(final android.app.Activity activity, final int id, final String text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(text(activity, id));
			}
		});
	}

	private static Callable<Boolean> finished(final android.app.Activity activity) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.isFinishing();
			}
		};
	}

	/** the send button in the title bar */
	private static void send(WriteCommentActivity write) {
		((ViewGroup) write.findViewById(R.id.title_bar_right)).getChildAt(0).performClick();
	}

	/** a finger drag by dy pixels (down when positive) */
	private static void drag(View v, float dy) {
		long t = SystemClock.uptimeMillis();
		// For an upward drag the finger starts at 10 - dy, so it ends at 10. For example, dy =
		// -400 goes from 410 to 10 and never reaches a negative y.
		float y = dy > 0 ? 10 : 10 - dy;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves, spaced evenly and one millisecond apart, cover dy.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 10, y + dy * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, 10, y + dy, 0));
		// Runs what the drag posted to the main looper before the caller checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
