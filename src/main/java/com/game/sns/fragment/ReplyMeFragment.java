/*
 * Shows a paged list of comments aimed at the current user, fetched from the server and kept as
 * JSON rows in a local FinalDb cache keyed by uid and type. The list view's refresh and load-more
 * callbacks both run getComments, which moves the shared page counter, fills LvAdapter and, on
 * page 1, rewrites the cache. LvAdapter renders each comment with its source post and pictures. A
 * tap on a row opens a popup that replies, opens the source post or deletes the comment through
 * delContent. Picture taps go through the two listener classes at the end, which open the image
 * viewer.
 */
package com.game.sns.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.game.sns.GameApplication;
import com.game.sns.R;
import com.game.sns.UIHelper;
import com.game.sns.activity.ImageViewActivity;
import com.game.sns.activity.WeiboDetailActivity;
import com.game.sns.activity.WriteCommentActivity;
import com.game.sns.adapter.WeiboListAdapter;
import com.game.sns.bean.AttachItem;
import com.game.sns.bean.BaseBean;
import com.game.sns.bean.CommentItem;
import com.game.sns.bean.ReplyMeBean;
import com.game.sns.concurrency.ImageDownloader;
import com.game.sns.dao.CommentDao;
import com.game.sns.utils.ImageLoaderUtil;
import com.game.sns.utils.LongClickableLinkMovementMethod;
import com.game.sns.utils.TextUtils;
import com.game.sns.utils.TimeUtils;
import com.game.sns.utils.Utilities;
import com.game.sns.utils.WeiboTextUrlSpan;
import com.game.sns.view.SuperListView;
import com.game.sns.view.TimelinePicImageView;
import com.game.sns.volley.IResponseListener;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

public class ReplyMeFragment extends WeiboFragment {
	/**
	 * Page size sent as "count", and also the test for the last page: a page with fewer items
	 * marks the list as fully loaded.
	 */
	private static final int COUNT = 10;

	@ViewInject(id = R.id.listview)
	private SuperListView listview;
	/**
	 * Compared with the fling state by isListViewFling, whose answer is passed to every picture
	 * download.
	 */
	private int mListScrollState;

	private FinalDb db;
	private Gson gson;
	/**
	 * One-based page last requested; getComments moves it before sending, and onFailure moves it
	 * back for a failed load-more.
	 */
	private int page = 1;
	/**
	 * Total from the server's last successful answer; load-more requests a page only while the
	 * adapter holds fewer items than this.
	 */
	private int totalcount = 0;
	/**
	 * Taken from the fragment arguments; it picks the request's type code and, together with uid,
	 * keys the cached rows.
	 */
	private int type;
	private LvAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cached view is reused across onCreateView calls. It must be detached from its old
		// parent first, if it still has one, because a view can have only one parent.
		if (mView == null) {
			mView = mInflater.inflate(R.layout.activity_replyme, null);
			// Fields marked with ViewInject, listview among them, are bound here, before init uses
			// them.
			FinalActivity.initInjectedView(this, mView);
			init();
		} else if (mView.getParent() != null) {
			((ViewGroup) mView.getParent()).removeView(mView);
		}
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void init() {
		db = FinalDb.create(act);
		gson = new Gson();
		// The fragment must be created with arguments, since getArguments is used without a null
		// check; a missing "type" key reads as 0.
		type = getArguments().getInt("type");
		adapter = new LvAdapter();
		adapter.setOnPictureClickListener(new OnPictureClickListener());
		adapter.setOnMultiPictureClickListener(new OnMultiPictureClickListener());

		listview.setOnRefreshListener(new SuperListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getComments(true);
			}
		});

		listview.setOnLoadMoreListener(new SuperListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// For example, with totalcount 25 and 20 items shown, page 3 is requested; once 25
				// are shown, loading just stops.
				if (adapter.getCount() < totalcount) {
					getComments(false);
				} else {
					listview.finishLoadMore();
				}
			}
		});

		listview.setAdapter(adapter);
		// Called after the listeners and adapter are set, so the first load lands in a ready list.
		listview.refresh();
	}
	/**
	 * A refresh restarts at page 1, and every load-more moves one page further (back again if it
	 * fails).
	 */
	private void getComments(final boolean isRefresh) {
		if (isRefresh) {
			page = 1;
		} else {
			page++;
		}
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("page", page + "");
		params.put("count", COUNT + "");
		// Maps the fragment's type to the server's code: 0 sends "3", 1 sends "1", 2 sends "2";
		// any other value sends no type parameter.
		switch (type) {
		case 0:
			params.put("type", "3");
			break;
		case 1:
			params.put("type", "1");
			break;
		case 2:
			params.put("type", "2");
			break;
		}
		// The answer is taken as a raw string so it can be edited before Gson parses it.
		UIHelper.reqStringData(act, ReplyMeBean.class, params, null,
				new IResponseListener() {
					@Override
					public void onReqStart() {
					}

					@Override
					public void onSuccess(Object data) {
						String result = (String) data;
						// Every field sent as false reaches Gson as null. Only a false that is a
						// field's value is replaced, so texts keep the word.
						result = result.replaceAll("\"\\s*:\\s*false(?=\\s*[,}])", "\":null");
						ReplyMeBean replymeMoodBean = null;
						try {
							replymeMoodBean = GameApplication.getInstance()
									.getGson()
									.fromJson(result, ReplyMeBean.class);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
						if (null != replymeMoodBean
								&& replymeMoodBean.status == 1) {
							// The count field arrives as text and is parsed into the load-more
							// ceiling on each successful answer.
							totalcount = Integer
									.parseInt(replymeMoodBean.data.count);
							final LinkedList<CommentItem> commentlist = replymeMoodBean.data.commentlist;
							// An empty page changes neither the list nor the cache, even on a
							// refresh.
							if (null != commentlist && commentlist.size() > 0) {
								// For example, 7 items against a page size of 10 means no further
								// page exists.
								if (commentlist.size() < COUNT) {
									listview.setIsLoadFull(true);
								} else {
									listview.setIsLoadFull(false);
								}
								// A first page replaces everything: the adapter is cleared at
								// once, and a background thread swaps the cached rows for this uid
								// and type for this page, each item saved as Gson JSON.
								if (page == 1) {
									adapter.clear();
									new Thread(new Runnable() {
										public void run() {
											db.deleteByWhere(
													CommentDao.class,
													"uid=" + uid + " and type ="
															+ type);
											for (CommentItem item : commentlist) {
												CommentDao dao = new CommentDao();
												dao.setJson(gson.toJson(item));
												dao.setUid(uid);
												dao.setType(type);
												db.save(dao);
											}
										}
									}).start();
								}
								adapter.addAll(commentlist);
							}
						} else {
							// A status other than 1 shows the server's info text; an answer that
							// could not be parsed shows a fixed failure message instead.
							act.showToast(null != replymeMoodBean ? (replymeMoodBean.info + "")
									: "获取数据失败");
						}
					}

					@Override
					public void onFailure(Object data) {
						// Only a load-more moved the counter forward, so only that is undone, and
						// the next attempt asks for the same page again.
						if (!isRefresh) {
							page--;
						}
					}

					@Override
					public void onFinish() {
						// Both indicators are stopped whichever one started the request, on
						// success and failure alike.
						listview.finishRefresh();
						listview.finishLoadMore();
					}
				});
	}
	@Override
	public boolean isListViewFling() {
		// The scroll state is read here so image loading can tell whether the list is flinging.
		return mListScrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING;
	}

	private PopupWindow popupWindow;
	/**
	 * 点击查看 回复评论 删除评论
	 */
	private void showPopWindow(final CommentItem item) {
		// The popup fills the screen and takes focus; with a background drawable set and outside
		// touch enabled, touching outside its content dismisses it.
		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_reply_me, null);
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		contentView.setFocusable(true);
		contentView.setFocusableInTouchMode(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		popupWindow.showAtLocation(listview, Gravity.CENTER, 0, 0);
		
		Button btn_repley = (Button) contentView.findViewById(R.id.btn_reply);
		Button btn_detail = (Button) contentView.findViewById(R.id.btn_detail);
		Button btn_del = (Button) contentView.findViewById(R.id.btn_del);
		Button btn_cancle = (Button) contentView.findViewById(R.id.btn_cancle);
		
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				// Every button closes the popup first, so the cancel button needs no case of its
				// own.
				closePopwindow();
				switch (v.getId()) {
				case R.id.btn_reply:
					Intent intentReply = new Intent(act,WriteCommentActivity.class);
					intentReply.putExtra("commentItem", item);
					// Started for a result with request code 1, unlike the row's own reply button,
					// which starts the same screen without one.
					startActivityForResult(intentReply, 1);
					break;
				case R.id.btn_detail:
					Intent intentDetail = new Intent(act,WeiboDetailActivity.class);
					intentDetail.putExtra("weiboListItem", item.sourceInfo);
					startActivity(intentDetail);
					break;

				case R.id.btn_del:
					// Deletion runs only from the dialog's click callback, so the request is sent
					// after the user confirms.
					act.showDialog("提示", "是否确认删除该评论",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							delContent(item);
						}
					});
					break;

				}
			}
		};
		btn_repley.setOnClickListener(listener);
		btn_detail.setOnClickListener(listener);
		btn_del.setOnClickListener(listener);
		btn_cancle.setOnClickListener(listener);
	}

	/**
	 * The field is cleared after dismissing, so a second call does nothing.
	 */
	private void closePopwindow() {
		if (null != popupWindow) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	/** 删除评论 */
	private void delContent(final CommentItem item) {
		// The progress dialog shown here is removed in onFinish, whatever the outcome.
		act.showProgressDialog();
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("comment_id", item.comment_id);
		UIHelper.reqGetData(act, BaseBean.class, params, 10,new IResponseListener() {
					@Override
					public void onReqStart() {
					}

					@Override
					public void onSuccess(Object data) {
						BaseBean bean = (BaseBean) data;
						// A status other than 1 leaves the list and cache as they are and shows no
						// message.
						if (bean.status == 1) {
							adapter.remove(item);
							// The cache for this uid and type is rebuilt from the adapter's whole
							// current list on the calling thread, so after a delete it may hold
							// more than the first page.
							db.deleteByWhere(CommentDao.class,"uid=" + uid + " and type =" + type);
							for (CommentItem item : adapter.list) {
								CommentDao dao = new CommentDao();
								dao.setJson(gson.toJson(item));
								dao.setUid(uid);
								dao.setType(type);
								db.save(dao);
							}
							act.showToast("评论已删除");
						} 
					}

					@Override
					public void onFailure(Object data) {
					}

					@Override
					public void onFinish() {
						act.removeProgressDialog();
					}
				});
	}

	/**
	 * Holds the loaded comments in order; every change calls notifyDataSetChanged so the list
	 * redraws.
	 */
	private class LvAdapter extends BaseAdapter {
		private List<CommentItem> list = new ArrayList<CommentItem>();
		private OnPictureClickListener mOnPictureClickListener;
		private OnMultiPictureClickListener mOnMultiPictureClickListener;

		public void add(CommentItem o) {
			list.add(o);
			notifyDataSetChanged();
		}
		public void remove(CommentItem o) {
			list.remove(o);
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
		public CommentItem getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			// Rows are recycled: a new row looks up its views once and keeps them in a ViewHolder
			// tag, and a reused row takes them back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_replyme, null);
				holder.iv = (ImageView) convertView.findViewById(R.id.avatar);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.user_name);
				holder.tv_time = (TextView) convertView.findViewById(R.id.time);
				holder.tv_text = (TextView) convertView.findViewById(R.id.text);
				holder.tv_retweetText = (TextView) convertView
						.findViewById(R.id.retweet_text);
				holder.btn_reply = (ImageButton) convertView
						.findViewById(R.id.btn_reply);
				holder.retweetPic = (TimelinePicImageView) convertView
						.findViewById(R.id.retweetPic);

				holder.retweetMultiPic = (GridLayout) convertView
						.findViewById(R.id.retweetMultiPic);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final CommentItem item = list.get(position);
			ImageLoaderUtil.displayImageRound(item.user_info.avatar_middle,
					holder.iv);
			holder.tv_name.setText(item.user_info.uname);
			holder.tv_time.setText(TimeUtils.getListTime(item.ctime,TimeUtils.sYearFormat24));
			// Anchor tags are stripped from the item itself, so later passes find nothing left to
			// remove; for example, <a href="u">@name</a> hi becomes @name hi.
			item.content = item.content.replaceAll("<a href(.+?)>", "");
			item.content = item.content.replace("</a>", "");

			// The linked text is built once per item and kept on it, so recycled rows reuse it
			// instead of rebuilding it on every bind.
			if (TextUtils.isEmpty(item.textSpannable )) {
				item.textSpannable = com.game.sns.utils.TextUtils.addWeiboLinks(item.content);
			}
			holder.tv_text.setText(item.textSpannable);

			if (TextUtils.isEmpty(item.retweetTextSpannable )) {
				String hint;
				// A to_comment_id of "0" marks a comment on the user's post, and anything else a
				// reply to one of the user's comments; the prefix is chosen from that and joined
				// to the source post's text.
				if("0".equals(item.to_comment_id)){
					hint="评论我的微博：";
				}else{
					hint="回复我的评论：";
				}
				item.retweetTextSpannable = com.game.sns.utils.TextUtils.addWeiboLinks(hint+item.sourceInfo.feed_content);
			}
			holder.tv_retweetText.setText(item.retweetTextSpannable);

			// Both texts take the same touch listener, so taps on links work while taps elsewhere
			// still reach the row.
			holder.tv_text.setOnTouchListener(mTextOnTouchListener);
			holder.tv_retweetText.setOnTouchListener(mTextOnTouchListener);

			// A single picture uses the one image view and more than one uses the grid; every
			// branch sets both views' visibility because a recycled row may still show the
			// previous item's pictures.
			if (("1").equals(item.sourceInfo.has_attach) && item.sourceInfo.attach != null) {
				if (item.sourceInfo.attach.size() == 1) {
					holder.retweetMultiPic.setVisibility(View.GONE);
					holder.retweetPic.setVisibility(View.VISIBLE);
					buildPicture(item.sourceInfo.attach.get(0), holder.retweetPic, position);
				} else {
					holder.retweetMultiPic.setVisibility(View.VISIBLE);
					holder.retweetPic.setVisibility(View.GONE);
					buildMultiPicture(item.sourceInfo.attach,holder.retweetMultiPic, position);
				}
			} else {
				holder.retweetMultiPic.setVisibility(View.GONE);
				holder.retweetPic.setVisibility(View.GONE);
			}
			// Replies from this button start the comment screen directly, without a request code.
			holder.btn_reply.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intentReply = new Intent(act,WriteCommentActivity.class);
					intentReply.putExtra("commentItem", item);
					startActivity(intentReply);
				}
			});

			// A tap anywhere else on the row opens the action popup for this comment.
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showPopWindow(item);
				}
			});

			return convertView;
		}

		private class ViewHolder {
			ImageView iv;
			TextView tv_name;
			TextView tv_time;
			TextView tv_text;
			TextView tv_retweetText;
			GridLayout retweetMultiPic;
			TimelinePicImageView retweetPic;
			ImageButton btn_reply;
		}

		/**
		 * 解决textView父控件的单击事件失效的问题
		 */
		View.OnTouchListener mTextOnTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Finds the character under the finger, forwards the event to the link movement
				// method, and on a press highlights the WeiboTextUrlSpan containing that
				// character. It returns true only for a press on a link, so other touches fall
				// through and the row still gets its click; without a layout the offset stays 0.
				TextView widget = (TextView) v;
				Layout layout = widget.getLayout();
				int x = (int) event.getX();
				int y = (int) event.getY();
				int off = 0;
				if (layout != null) {
					int line = layout.getLineForVertical(y);
					off = layout.getOffsetForHorizontal(line, x);
				}
				boolean action = false;
				SpannableString sp = SpannableString.valueOf(widget.getText());
				LongClickableLinkMovementMethod.getInstance().onTouchEvent(widget, sp, event);
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					WeiboTextUrlSpan[] traceUrlSpans = sp.getSpans(0,
							sp.length(), WeiboTextUrlSpan.class);
					boolean find = false;
					int start = 0;
					int end = 0;
					// find whether we have clicked an url
					for (WeiboTextUrlSpan urlSpan : traceUrlSpans) {
						start = sp.getSpanStart(urlSpan);
						end = sp.getSpanEnd(urlSpan);
						// Span ends count as inside: with a link spanning 5 to 12, a touch at
						// offset 8 or 12 selects it, and start and end keep that link's bounds for
						// the highlight.
						if (start <= off && off <= end) {
							find = true;
							break;
						}
					}
					action = find;
					if (find && !action) {
						clearBackgroundColorSpans(sp, widget);
					}
					// set the background
					if (action) {
						BackgroundColorSpan bgSpan = new BackgroundColorSpan(
								Utilities.getColor(R.color.holo_blue_light));
						sp.setSpan(bgSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
						widget.setText(sp);
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// On release or cancel the pending long press is dropped and every highlight
					// is removed, whether or not a link was pressed.
					LongClickableLinkMovementMethod.getInstance().removeLongClickCallback();
					clearBackgroundColorSpans(sp, widget);
					// clear the background
				}
				return action;
			}

			private void clearBackgroundColorSpans(SpannableString text,TextView widget) {
				// Removes every BackgroundColorSpan from the text, not only the one added on the
				// press.
				BackgroundColorSpan[] spans = text.getSpans(0, text.length(),BackgroundColorSpan.class);
				for (BackgroundColorSpan span : spans) {
					text.removeSpan(span);
					widget.setText(text);
				}
			}
		};

		/**
		 * The click reports only the row position; the download is told whether the list is
		 * flinging.
		 */
		private void buildPicture(AttachItem status,TimelinePicImageView timelinePicImageView, final int position) {
			timelinePicImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnPictureClickListener != null) {
						mOnPictureClickListener.onPictureClick(position);
					}
				}
			});
			ImageDownloader.downloadTimelinePicture(timelinePicImageView, status,isListViewFling(), ImageDownloader.ImageType.PICTURE_MEDIUM);
		}

		/**
		 * The grid needs at least nine image children; one child per attachment is shown, loaded
		 * and given its own index for clicks.
		 */
		private void buildMultiPicture(List<AttachItem> status,GridLayout timelineMultiImageView, final int position) {
			for (int i = 0; i < status.size(); i++) {
				final int picIndex = i;
				ImageView iv = (ImageView) timelineMultiImageView.getChildAt(i);
				iv.setVisibility(View.VISIBLE);
				ImageDownloader.downloadMultiPicture(iv, status.get(i),isListViewFling(), ImageDownloader.ImageType.PICTURE_MEDIUM, i);
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mOnMultiPictureClickListener != null) {
							mOnMultiPictureClickListener.onMultiPictureClick(position, picIndex);
						}
					}
				});
			}
			// For 2 to 8 pictures, the cells from the count up to the end of its group of three
			// turn INVISIBLE and keep their space, and later cells up to index 8 turn GONE; for
			// example, 4 pictures make cells 4 and 5 invisible and 6 to 8 gone. One or nine
			// pictures change nothing here.
			if (status.size() < 9) {
				switch (status.size()) {
				case 1:
					break;
				case 2:
					for (int i = 8; i > 2; i--) {
						ImageView iv = (ImageView) timelineMultiImageView.getChildAt(i);
						iv.setVisibility(View.GONE);
					}
					ImageView iv = (ImageView) timelineMultiImageView.getChildAt(2);
					iv.setVisibility(View.INVISIBLE);
					break;
				case 3:
					for (int i = 8; i > 2; i--) {
						iv = (ImageView) timelineMultiImageView.getChildAt(i);
						iv.setVisibility(View.GONE);
					}
					break;
				case 4:
					for (int i = 8; i > 5; i--) {
						iv = (ImageView) timelineMultiImageView.getChildAt(i);
						iv.setVisibility(View.GONE);
					}
					for (int i = 5; i > 3; i--) {
						iv = (ImageView) timelineMultiImageView.getChildAt(i);
						iv.setVisibility(View.INVISIBLE);
					}
					break;
				case 5:
					for (int i = 8; i > 5; i--) {
						ImageView iv1 = (ImageView) timelineMultiImageView.getChildAt(i);
						iv1.setVisibility(View.GONE);
					}
					iv = (ImageView) timelineMultiImageView.getChildAt(5);
					iv.setVisibility(View.INVISIBLE);
					break;
				case 6:
					for (int i = 8; i > 5; i--) {
						iv = (ImageView) timelineMultiImageView.getChildAt(i);
						iv.setVisibility(View.GONE);
					}
					break;
				case 7:
					for (int i = 8; i > 6; i--) {
						iv = (ImageView) timelineMultiImageView.getChildAt(i);
						iv.setVisibility(View.INVISIBLE);
					}
					break;
				case 8:
					iv = (ImageView) timelineMultiImageView.getChildAt(8);
					iv.setVisibility(View.INVISIBLE);
					break;
				}
			}
		}

		/**
		 * The stored listeners are called from picture clicks; while unset, those clicks do
		 * nothing.
		 */
		public void setOnPictureClickListener(
				ReplyMeFragment.OnPictureClickListener l) {
			mOnPictureClickListener = l;
		}

		public void setOnMultiPictureClickListener(
				ReplyMeFragment.OnMultiPictureClickListener l) {
			mOnMultiPictureClickListener = l;
		}
	}

	protected class OnMultiPictureClickListener implements WeiboListAdapter.OnMultiPictureClickListener {
		@Override
		public void onMultiPictureClick(final int position,final int picIndex) {
			// Builds the viewer's list from all attachments of the source post, each preferring
			// attach_middle and falling back to attach_url, and opens the viewer at the tapped
			// picture's index.
			CommentItem item = adapter.getItem(position);
			LinkedList<AttachItem> attach = item.sourceInfo.attach;
			ArrayList<String> urls = new ArrayList<String>();
			if (attach != null) {
				for (AttachItem aitem : attach) {
					String url = aitem.attach_middle;
					if (url == null) {
						url = aitem.attach_url;
					}
					urls.add(url);
				}
			}
			Intent intent = new Intent(act, ImageViewActivity.class);
			intent.putStringArrayListExtra("urls", urls);
			intent.putExtra("position", picIndex);
			startDefaultActivity(intent);
			act.overridePendingTransition(R.anim.zoom_enter, 0);
		}
	}

	protected class OnPictureClickListener implements WeiboListAdapter.OnPictureClickListener {
		@Override
		public void onPictureClick(final int position) {
			// Only the first attachment is passed to the viewer, with the same preference for
			// attach_middle over attach_url.
			CommentItem item = adapter.getItem(position);
			LinkedList<AttachItem> attach = item.sourceInfo.attach;
			String url= null;
			if(attach != null){
				url = attach.get(0).attach_middle;
				if (url == null) {
					url = attach.get(0).attach_url;
				}
			}
			ArrayList<String> urls = new ArrayList<String>();
			urls.add(url);
			Intent intent = new Intent(act, ImageViewActivity.class);
			intent.putStringArrayListExtra("urls", urls);
			startDefaultActivity(intent);
			act.overridePendingTransition(R.anim.zoom_enter, 0);
		}
	}
}
