/*
 * Lists comments aimed at the user, page by page. It shows a locally cached copy first and then
 * refreshes from the server. init rebuilds the adapter from CommentDao rows saved as JSON for the
 * current uid, then calls listview.refresh, whose listener calls getComments(true). Load-more
 * calls getComments(false) while the adapter holds fewer items than the server's total. A
 * successful response either replaces or extends the adapter's list. On a background thread it
 * also rewrites the uid's cached rows with that response's comments. Each row shows the avatar,
 * name, time, comment text and the quoted source, and a tapped link span is highlighted.
 */
package com.game.sns.activity;

import android.os.Bundle;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.sns.BaseActivity;
import com.game.sns.R;
import com.game.sns.UIHelper;
import com.game.sns.bean.CommentItem;
import com.game.sns.bean.ReplyMeBean;
import com.game.sns.concurrency.ImageDownloader;
import com.game.sns.dao.CommentDao;
import com.game.sns.utils.LongClickableLinkMovementMethod;
import com.game.sns.utils.TextUtils;
import com.game.sns.utils.TimeUtils;
import com.game.sns.utils.Utilities;
import com.game.sns.utils.WeiboTextUrlSpan;
import com.game.sns.view.SuperListView;
import com.game.sns.volley.IResponseListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

///全部
public class ReplyMeActivity extends BaseActivity {

	/**
	 * Page size sent as "count"; a page shorter than this marks the list as fully loaded.
	 */
	private static final int COUNT = 10;
	@ViewInject(id = R.id.listview)
	private SuperListView listview;
	private LvAdapter adapter;

	/**
	 * One-based page number: reset to 1 on refresh and increased before each load-more request is
	 * sent.
	 */
	private int page = 1;
	/**
	 * Parsed from the server's count string; it stays 0 until the first success, so a load-more
	 * before then only finishes without a request.
	 */
	private int totalcount = 0;

	private FinalDb db;
	private Gson gson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		setAbContentView(R.layout.activity_replyme);
		mTitleBar.setTitleText("全部评论");
		mTitleBar.setLogo(R.drawable.selector_back_btn);
		FinalActivity.initInjectedView(this);
		db = FinalDb.create(ReplyMeActivity.this);
		gson = new Gson();
		init();
	}

	private void init() {
		adapter = new LvAdapter();
		listview.setOnRefreshListener(new SuperListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				getComments(true);
			}
		});
		listview.setOnLoadMoreListener(new com.game.sns.view.SuperListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// With 20 items shown and a total of 35, the next page is fetched; once the
				// adapter reaches 35 or more, load-more just closes.
				if (adapter.getCount() < totalcount) {
					getComments(false);
				} else {
					listview.finishLoadMore();
				}
			}
		});
		listview.setAdapter(adapter);
		// Cached rows are filtered by uid built straight into the where clause, and each row's
		// JSON is turned back into a CommentItem.
		List<CommentDao> list = db.findAllByWhere(CommentDao.class, "uid=" + uid);
		if (list != null && list.size() > 0) {
			for (CommentDao item : list) {
				CommentItem data = gson.fromJson(item.getJson(), CommentItem.class);
				adapter.add(data);
			}
			// Seven cached rows with COUNT 10 mark the list as full, but the refresh below sets
			// the flag again from the server's page.
			if (list.size() < COUNT) {
				listview.setIsLoadFull(true);
			} else {
				listview.setIsLoadFull(false);
			}
			adapter.notifyDataSetChanged();
		}
		// Runs after the cache is shown, so the server's page 1 then replaces the cached items
		// through the refresh listener.
		listview.refresh();
	}

	private void getComments(final boolean isRefresh) {
		if (isRefresh) {
			page = 1;
		} else {
			page++;
		}
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("page", page + "");
		params.put("count", COUNT + "");
		UIHelper.reqGetData(this, ReplyMeBean.class, params, null, new IResponseListener() {

			@Override
			public void onReqStart() {

			}

			@Override
			public void onSuccess(Object o) {
				ReplyMeBean data = (ReplyMeBean) o;
				if (data.status == 1) {
					// parseInt throws NumberFormatException when count is not a number, and the
					// rest of this handler is then skipped.
					totalcount = Integer.parseInt(data.data.count);
					final LinkedList<CommentItem> commentlist = data.data.commentlist;
					if (commentlist != null && commentlist.size() > 0) {
						// A page of 4 with COUNT 10 marks the list as full. An empty or null list
						// leaves both the adapter and the full flag unchanged.
						if (commentlist.size() < COUNT) {
							listview.setIsLoadFull(true);
						} else {
							listview.setIsLoadFull(false);
						}
						// 加载更多时追加到已有列表
						if (isRefresh) {
							adapter.clear();
						}
						adapter.addAll(commentlist);
						// Database work runs off the UI thread. All rows for uid are deleted
						// first, so the cache then holds only the comments from this response.
						new Thread(new Runnable() {

							@Override
							public void run() {
								db.deleteByWhere(CommentDao.class, "uid=" + uid);
								for (CommentItem item : commentlist) {
									CommentDao dao = new CommentDao();
									dao.setJson(gson.toJson(item));
									dao.setUid(uid);
									db.save(dao);
								}
							}

						}).start();
					}
				} else {
					showToast(data.info);
				}
			}

			@Override
			public void onFinish() {
				// Both indicators are closed whatever action started the request, so one handler
				// serves refresh and load-more.
				listview.finishRefresh();
				listview.finishLoadMore();
			}

			@Override
			public void onFailure(Object o) {

			}
		});
	}

	/**
	 * Holds the displayed comments; every mutator calls notifyDataSetChanged, so callers need not.
	 */
	private class LvAdapter extends BaseAdapter {
		private List<CommentItem> list = new ArrayList<CommentItem>();

		public void add(CommentItem o) {
			list.add(o);
			notifyDataSetChanged();
		}

		public void clear() {
			list.clear();
			notifyDataSetChanged();
		}

		public void addAll(List<CommentItem> beans) {
			list.addAll(beans);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Standard holder pattern: a new row is inflated once, and a recycled row gets its
			// child views back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_replyme, null);
				holder.iv = (ImageView) convertView.findViewById(R.id.avatar);
				holder.tv_name = (TextView) convertView.findViewById(R.id.user_name);
				holder.tv_time = (TextView) convertView.findViewById(R.id.time);
				holder.tv_text = (TextView) convertView.findViewById(R.id.text);
				holder.tv_retweetText = (TextView) convertView.findViewById(R.id.retweet_text);
				holder.btn_reply = (Button) convertView.findViewById(R.id.btn_reply);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			CommentItem item = list.get(position);
			ImageDownloader.downloadImage(holder.iv, item.user_info.avatar_middle, false,
					ImageDownloader.ImageType.AVATAR_MEDIUM);
			holder.tv_name.setText(item.user_info.uname);
			holder.tv_time.setText(TimeUtils.getListTime(item.ctime, TimeUtils.sYearFormat24));
			// Spannables are built once and stored on the item, so a recycled row does not parse
			// the links again.
			if (TextUtils.isEmpty(item.textSpannable)) {
				item.textSpannable = TextUtils.addWeiboLinks(item.content);
			}
			holder.tv_text.setText(item.textSpannable);
			if (TextUtils.isEmpty(item.retweetTextSpannable)) {
				// to_comment_id "0" adds the prefix "commented on my post:", any other value
				// "replied to my comment:", in front of the source content.
				String hint = "0".equals(item.to_comment_id) ? "评论我的微博：" : "回复我的评论：";
				item.retweetTextSpannable = TextUtils.addWeiboLinks(hint
						+ item.sourceInfo.feed_content);
			}
			holder.tv_retweetText.setText(item.retweetTextSpannable);
			holder.tv_text.setOnTouchListener(mTextOnTouchListener);
			holder.tv_retweetText.setOnTouchListener(mTextOnTouchListener);
			return convertView;
		}

		/**
		 * Turns the touch position into a character offset through the text layout and passes the
		 * event to LongClickableLinkMovementMethod. On down, it looks for the first
		 * WeiboTextUrlSpan whose range contains that offset. If one is found, it highlights that
		 * range and returns true to consume the touch. On up or cancel it drops the pending
		 * long-click callback and removes every highlight; every other case returns false.
		 */
		View.OnTouchListener mTextOnTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				TextView widget = (TextView) v;
				Layout layout = widget.getLayout();

				// When the TextView has no layout yet, line and offset stay 0, so only a span
				// starting at index 0 can match.
				int line = 0;
				int offset = 0;
				if (null != layout) {
					int x = (int) event.getX();
					int y = (int) event.getY();
					line = layout.getLineForVertical(y);
					offset = layout.getOffsetForHorizontal(line, x);
				}

				// Spans are changed on this copy and then put back with setText so the widget
				// shows them.
				SpannableString ss = SpannableString.valueOf(widget.getText());

				LongClickableLinkMovementMethod.getInstance().onTouchEvent(widget, ss, event);
				boolean result = false;
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					WeiboTextUrlSpan[] links = ss.getSpans(0, ss.length(), WeiboTextUrlSpan.class);
					int touchStart = 0;
					int touchEnd = 0;
					boolean find = false;
					for (WeiboTextUrlSpan span : links) {
						touchStart = ss.getSpanStart(span);
						touchEnd = ss.getSpanEnd(span);
						// Both ends are inclusive: for a span covering 5 to 12, an offset of 12
						// still counts as a hit.
						if (touchStart <= offset && offset <= touchEnd) {
							find = true;
							break;
						}
					}
					result = false;
					if (find) {
						result = true;
					}
					if (find && !result) {
						clearBackgroundColorSpans(ss, widget);
					}
					if (result) {
						BackgroundColorSpan bgSpan = new BackgroundColorSpan(
								Utilities.getColor(R.color.holo_blue_light));
						// The highlight covers the matched span's start and end found in the loop
						// above.
						ss.setSpan(bgSpan, touchStart, touchEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
						widget.setText(ss);
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// The long-click callback is cancelled before the highlight is cleared, so
					// releasing or cancelling the touch never leaves a pending long press.
					LongClickableLinkMovementMethod.getInstance().removeLongClickCallback();
					clearBackgroundColorSpans(ss, widget);
					break;
				}
				return result;
			}

			// Removes every BackgroundColorSpan, not only the last highlight, and sets the text
			// again after each removal.
			private void clearBackgroundColorSpans(SpannableString ss, TextView widget) {
				BackgroundColorSpan[] bgSpans = ss.getSpans(0, ss.length(),
						BackgroundColorSpan.class);
				for (BackgroundColorSpan bgSpan : bgSpans) {
					ss.removeSpan(bgSpan);
					widget.setText(ss);
				}
			}
		};

		private class ViewHolder {
			ImageView iv;
			TextView tv_name;
			TextView tv_time;
			TextView tv_text;
			TextView tv_retweetText;
			Button btn_reply;
		}
	}
}
