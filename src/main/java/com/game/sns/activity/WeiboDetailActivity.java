/*
 * Shows one post in detail with its author, text, attached or reposted pictures and a paged list
 * of comments, and lets the user like, favourite, repost, comment or reply. initView reads the
 * post and options from the launching intent, wires the list and pull-to-refresh, and calls
 * getData, whose response replaces weiboListItem and drives buildLayout and the comment adapter.
 * Like and favourite actions send a request and, on status 1, flip the flag in weiboListItem,
 * restyle the button and, when a WeiboDao came with the intent, write the item back as JSON
 * through FinalDb. The back key and the title bar both return the current item and its list
 * position to the caller.
 */
package com.game.sns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.game.sns.BaseActivity;
import com.game.sns.R;
import com.game.sns.UIHelper;
import com.game.sns.bean.AddDiggBean;
import com.game.sns.bean.AttachItem;
import com.game.sns.bean.CommentItem;
import com.game.sns.bean.DelDiggBean;
import com.game.sns.bean.DoFavoriteBean;
import com.game.sns.bean.DoUnFavoriteBean;
import com.game.sns.bean.IsCollItem;
import com.game.sns.bean.WeiboDetailBean;
import com.game.sns.bean.WeiboListItem;
import com.game.sns.concurrency.ImageDownloader;
import com.game.sns.concurrency.WeiboDetailPictureReadTask;
import com.game.sns.dao.WeiboDao;
import com.game.sns.utils.LongClickableLinkMovementMethod;
import com.game.sns.utils.TextUtils;
import com.game.sns.utils.TimeUtils;
import com.game.sns.utils.Utilities;
import com.game.sns.utils.WeiboTextUrlSpan;
import com.game.sns.view.WeiboDetailPicView;
import com.game.sns.view.pulltorefresh.PullToRefreshBase;
import com.game.sns.view.pulltorefresh.PullToRefreshScrollView;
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

/**
 * weiboListItem is the single copy of the post that every handler reads; each successful getData
 * replaces it wholesale with the server's version.
 */
public class WeiboDetailActivity extends BaseActivity {
	
	/**
	 * Request codes for WriteCommentActivity; onActivityResult does not tell them apart and
	 * reloads on any RESULT_OK that carries data.
	 */
	private static final int	REQUEST_ZHUANFA = 0;
	private static final int	REQUEST_PINGLUN	= 1;

	/**
	 * FinalActivity.initInjectedView binds each annotated field to its id and routes clicks of
	 * those naming btnClick to btnClick, which switches on the view id.
	 */
	@ViewInject(click = "btnClick", id = R.id.avatar)
	private ImageView			mAvatar;

	@ViewInject(id = R.id.user_name)
	private TextView			mUserName;

	@ViewInject(id = R.id.time)
	private TextView			mTime;

	@ViewInject(id = R.id.text)
	private TextView			mText;

	/**
	 * Single-picture view, used when a post has exactly one attachment; the pic_multi grid takes
	 * every other count.
	 */
	@ViewInject(id = R.id.pic)
	private WeiboDetailPicView			mPicture;

	@ViewInject(id = R.id.pic_multi)
	private GridLayout			mPictureMulti;

	@ViewInject(click = "btnClick", id = R.id.retweet)
	private RelativeLayout		mRetweetLayout;

	/**
	 * Same single-or-grid split, applied to the reposted post inside the retweet box.
	 */
	@ViewInject(id = R.id.retweet_pic)
	private WeiboDetailPicView			mRetweetPicture;

	@ViewInject(id = R.id.retweet_pic_multi)
	private GridLayout			mRetweetPictureMulti;

	@ViewInject(click = "btnClick", id = R.id.retweet_text)
	private TextView			mRetweetText;

	@ViewInject(click = "btnClick", id = R.id.btn_pinglun)
	private ImageView			btn_pinglun;

	@ViewInject(click = "btnClick", id = R.id.btn_zhuanfa)
	private ImageView			btn_zhuanfa;

	@ViewInject(click = "btnClick", id = R.id.btn_zan)
	private ImageView			btn_zan;

	@ViewInject(click = "btnClick", id = R.id.btn_shoucang)
	private ImageView			btn_shoucang;
	
	/**
	 * Like count beside the like button; a like change writes an empty string here when the count
	 * becomes "0".
	 */
	@ViewInject(id = R.id.tv_zancount)
	private TextView			tv_zancount;
	
	/**
	 * rb_1 carries the total comment count and rb_2 the like count; both labels are rewritten from
	 * server and action results.
	 */
	@ViewInject(id = R.id.rb_1)
	private RadioButton rb_1;
	
	@ViewInject(id = R.id.rb_2)
	private RadioButton rb_2;

	/**
	 * 下拉刷新控件
	 */
	@ViewInject(id = R.id.ptrsv)
	private PullToRefreshScrollView ptrsv;
	
	@ViewInject(id = R.id.lv_comment)
	private ListView lv_comment;

	/**
	 * Read from the intent in initView; when isComment is true, getData loads the post by
	 * transpond_id instead of feed_id.
	 */
	private boolean				isZhuanfaData;
	private boolean isComment;
	private int	feed_commentId;

	/**
	 * Index of this post in the caller's list, handed back with the result so the caller can tell
	 * which entry the returned item belongs to.
	 */
	private int								position;
	private WeiboListItem weiboListItem;
	/**
	 * Cached record of the post from the caller; when none is passed it stays null and like or
	 * favourite changes are not written to the database.
	 */
	private WeiboDao weiboDao;
	
	private CommentAdapter commentAdapter;
	
	private boolean Reply;//是否回复此评论
	/**
	 * Comment index chosen for a reply; set in onActivityResult only when Reply is true, otherwise
	 * it keeps its previous value.
	 */
	private int Reply_postion;
	/**
	 * db and gson together write weiboListItem back into weiboDao after a like or favourite
	 * change.
	 */
	private FinalDb db;
	private Gson gson;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		setAbContentView(R.layout.activity_weibodetail);
		// Must follow setAbContentView, because injection looks the ids up in the inflated layout;
		// called earlier, the fields would stay null.
		FinalActivity.initInjectedView(this);

		mTitleBar.setTitleText("微博正文");
		mTitleBar.setLogo(R.drawable.selector_back_btn);
		// A title bar tap acts like back: the item, possibly changed since launch, and its
		// position go back as RESULT_OK on the same intent.
		mTitleBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = getIntent();
				intent.putExtra("weiboListItem", weiboListItem);
				intent.putExtra("position", position);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		// Created before initView so the like and favourite callbacks can persist through them.
		db = FinalDb.create(this);
		gson = new Gson();

		initView();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns the same result as the title bar, so the caller sees the refreshed item
		// whichever way the user leaves.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			Intent intent = getIntent();
			intent.putExtra("weiboListItem", weiboListItem);
			intent.putExtra("position", position);
			setResult(RESULT_OK, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void btnClick(View v) {
		switch(v.getId()) {
			case R.id.avatar:
				Intent intent=new Intent(this, FriendInfoActivity.class);
				// The avatar opens the author's profile by uid.
				intent.putExtra("uid", weiboListItem.uid);
				startActivity(intent);
				break;
				
			// The repost box and its text both open the reposted post by transpond_id.
			case R.id.retweet:
			case R.id.retweet_text:
				Intent intent1 = new Intent(this, WeiboDetailZfActivity.class);
				intent1.putExtra("id", weiboListItem.transpond_id);
				startActivity(intent1);
				break;
				
			case R.id.btn_pinglun:
				// Comment and repost share WriteCommentActivity; the isZhuanfa extra is what marks
				// the repost request.
				Intent intent2 = new Intent(this, WriteCommentActivity.class);
				intent2.putExtra("weiboListItem", weiboListItem);
				startActivityForResult(intent2, REQUEST_PINGLUN);
				break;
				
			case R.id.btn_zhuanfa:
				Intent intent3 = new Intent(this, WriteCommentActivity.class);
				intent3.putExtra("weiboListItem", weiboListItem);
				intent3.putExtra("isZhuanfa", true);
				startActivityForResult(intent3, REQUEST_ZHUANFA);
				break;
				
			case R.id.btn_zan:
				// is_digg "1" means already liked, so the button removes the like; any other
				// value, null included, adds one.
				if ("1".equals(weiboListItem.is_digg)) {
					delDigg();
				}else {
					addDigg();
				}
				break;
				
			case R.id.btn_shoucang:
				// colled "1" means already favourited, so the button removes the favourite. An item
				// without favourite info counts as not favourited.
				if (weiboListItem.iscoll != null && "1".equals(weiboListItem.iscoll.colled)) {
					doUnFavorite();
				}else {
					doFavorite();
				}
				break;

			default:
				break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A canceled or data-less result leaves the page as it is; otherwise comments reload from
		// page 1 so the new comment or repost appears.
		if (resultCode == RESULT_OK && data != null) {
			// Reply defaults to false when the result does not carry it.
			Reply = data.getBooleanExtra("Reply",false);
			if (Reply) {
				Reply_postion = data.getIntExtra("Reply_postion",0);
			}
			System.out.println("Reply"+Reply+" , Reply_postion"+Reply_postion);
			getData(true);
		}
	}

	/**
	 * 初始化视图
	 */
	private void initView() {

		// The intent must carry weiboListItem: it is dereferenced just below and again in every
		// click path and in getData.
		isZhuanfaData=getIntent().getBooleanExtra("isZhuanfaData", false);
		position=getIntent().getIntExtra("position", 0);
		weiboListItem = (WeiboListItem) getIntent().getSerializableExtra("weiboListItem");
		weiboDao = (WeiboDao) getIntent().getSerializableExtra("dao");

		isComment=getIntent().getBooleanExtra("isComment", false);
		feed_commentId=getIntent().getIntExtra("feed_commentId", 0);
		commentAdapter = new CommentAdapter();
		lv_comment.setAdapter(commentAdapter);
		// Tapping a comment opens WriteCommentActivity in reply mode with the row index and, when
		// the row has an item, the commenter's name; the result returns under REQUEST_PINGLUN.
		lv_comment.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
            	Intent intent=new Intent(WeiboDetailActivity.this, WriteCommentActivity.class);
        		intent.putExtra("weiboListItem", weiboListItem);
        		intent.putExtra("Reply", true);
        		intent.putExtra("Reply_postion", position);
        		if (commentAdapter.getItem(position)!=null) {
        			intent.putExtra("uname", ((CommentItem) commentAdapter.getItem(position)).user_info.uname);
				}
				startActivityForResult(intent, REQUEST_PINGLUN);
            }
        });
		
		
		// Pulling down reloads from page 1 and replaces the comments; pulling up fetches the next
		// page and appends it.
		ptrsv.setPullRefreshEnable(true);
		ptrsv.setPullLoadEnable(true);
		ptrsv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				getData(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				getData(false);
			}
		});

		// Post text and retweet text share the link-highlighting touch listener; comment rows use
		// the adapter's own copy.
		mText.setOnTouchListener(mTextOnTouchListener);
		mRetweetText.setOnTouchListener(mTextOnTouchListener);
		mRetweetText.setOnClickListener(mTextOnClickListener);
		
		// Button states come from the passed item only; buildLayout, run after each load, does not
		// restyle these buttons.
		if ("1".equals(weiboListItem.is_digg)) {
			btn_zan.setBackgroundResource(R.drawable.zan_btn02);
		}else {
			btn_zan.setBackgroundResource(R.drawable.zan_btn01);
		}

		// With no iscoll on the item, the favourite button keeps the image from the layout.
		if (weiboListItem.iscoll != null) {
			if ("1".equals(weiboListItem.iscoll.colled)) {
				btn_shoucang.setImageResource(R.drawable.shoucang_red);
			}else {
				btn_shoucang.setImageResource(R.drawable.shoucang_btn01);
			}
		}

		// First load; the scroll reset is queued with post so it runs after the pending layout
		// pass.
		getData(true);
		ptrsv.post(new Runnable() {
			@Override
			public void run() {
				ptrsv.scrollTo(0, 0);
			}
		});
	}

	/**
	 * 构建视图瞬间
	 */
	private void buildLayout() {
		// Fills header, text and pictures from weiboListItem; getData calls it after each
		// successful load.
		if (weiboListItem != null) {

			mUserName.setText(weiboListItem.uname);
			String time = TimeUtils.getListTime(weiboListItem.ctime, TimeUtils.sYearFormat24);
			mTime.setText(time);

			// textSpannable is cached on the item, so link spans are built once and reused across
			// rebuilds.
			if (TextUtils.isEmpty(weiboListItem.textSpannable)) {// 在原数据中添加标签
				weiboListItem.textSpannable = TextUtils.addWeiboLinks(weiboListItem.feed_content);
			}
			mText.setText(weiboListItem.textSpannable);
			rb_2.setText("赞 "+weiboListItem.digg_count);
			// The count label is written only for a non-"0" count; a zero count leaves whatever
			// the label already shows.
			if (!"0".equals(weiboListItem.digg_count)) {
				tv_zancount.setText(weiboListItem.digg_count + "");
			}

			ImageDownloader.downloadAvatar(mAvatar, weiboListItem, false, ImageDownloader.ImageType.AVATAR_MEDIUM);

			// 原创的微博
			if ("1".equals(weiboListItem.has_attach) && weiboListItem.attach != null) {
				// 设置图片可见
				mRetweetLayout.setVisibility(View.GONE);
				// Exactly one attachment uses the single view; an empty list goes to the grid
				// path, where nothing is made visible.
				if (weiboListItem.attach.size() == 1) {
					mPicture.setVisibility(View.VISIBLE);
					buildPicture(mPicture, weiboListItem.attach.get(0));
				} else {
					mPictureMulti.setVisibility(View.VISIBLE);
					buildMultiPicture(mPictureMulti, weiboListItem.attach);
				}

			} else {
				// Without own pictures the post may be a repost, whose text and pictures fill the
				// retweet box instead.
				mPicture.setVisibility(View.GONE);
				mPictureMulti.setVisibility(View.GONE);
				// 转发
				if ("1".equals(weiboListItem.is_repost) && weiboListItem.transpond_data != null) {
					mRetweetLayout.setVisibility(View.VISIBLE);
					if (TextUtils.isEmpty(weiboListItem.transpond_data.textSpannable)) {
						// 在原数据中添加标签
						String text = weiboListItem.transpond_data.feed_content;
						if (weiboListItem.transpond_data!=null) {
							if (!TextUtils.isEmpty(weiboListItem.transpond_data.uname)) {
								// Prefixes the original author before links are added, e.g. uname
								// "abc" and content "hi" give "@abc : hi".
								text = "@"+weiboListItem.transpond_data.uname+" : "+text;
							}
						}
						weiboListItem.transpond_data.textSpannable = TextUtils.addWeiboLinks(text);
					}
					mRetweetText.setText(weiboListItem.transpond_data.textSpannable);
					if ("1".equals(weiboListItem.transpond_data.has_attach) && weiboListItem.transpond_data.attach != null) {
						if (weiboListItem.transpond_data.attach.size() == 1) {
							mRetweetPicture.setVisibility(View.VISIBLE);
							buildPicture(mRetweetPicture, weiboListItem.transpond_data.attach.get(0));
						} else {
							mRetweetPictureMulti.setVisibility(View.VISIBLE);
							buildMultiPicture(mRetweetPictureMulti, weiboListItem.transpond_data.attach);
						}
					}

				} else {
					mRetweetLayout.setVisibility(View.GONE);
				}
			}
		}
	}

	// 如果mPicture只包含一个图片则调用此方法
	private void buildPicture(WeiboDetailPicView view, final AttachItem status) {
		String attach_url;
		// Prefers the medium-size attach_middle and falls back to attach_url when it is null.
		if (status.attach_middle == null) {
			attach_url = status.attach_url;
		} else {
			attach_url = status.attach_middle;
		}
		
		// The picture is loaded asynchronously into the view.
		new WeiboDetailPictureReadTask(attach_url,ImageDownloader.ImageType.PICTURE_MEDIUM, view).execute();
		
		// Copied into a final local so the listener can capture it; a tap opens the viewer with a
		// one-element URL list.
		final String url = attach_url;
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			
				ArrayList<String> urls = new ArrayList<String>();
				urls.add(url);
				
				Intent intent = new Intent(WeiboDetailActivity.this, ImageViewActivity.class);
				intent.putStringArrayListExtra("urls", urls);
				
				startDefaultActivity(intent);
				overridePendingTransition(R.anim.zoom_enter, 0);
			}
		});
	}

	// 当有多个图片的时候调用此方法
	private void buildMultiPicture(GridLayout grid, final List<AttachItem> items) {

		// The grid is expected to hold ImageView children at indexes 0 to 8; item i fills child i,
		// and its tap opens the viewer on all pictures starting at i.
		for (int i = 0; i < items.size(); i++) {
			ImageView view = (ImageView) grid.getChildAt(i);
			view.setVisibility(View.VISIBLE);
			ImageDownloader.downloadMultiPicture(view, items.get(i), false,ImageDownloader.ImageType.PICTURE_MEDIUM, i);
			final int position = i;
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// URLs are collected at tap time with the same middle-then-original fallback
					// as buildPicture.
					ArrayList<String> urls = new ArrayList<String>();
					for (AttachItem mediaPic : items) {
						String url = mediaPic.attach_middle;
						if (url == null) {
							url = mediaPic.attach_url;
						}
						urls.add(url);
					}
					Intent intent = new Intent(WeiboDetailActivity.this, ImageViewActivity.class);
					intent.putStringArrayListExtra("urls", urls);
					intent.putExtra("position", position);
					startDefaultActivity(intent);
					overridePendingTransition(R.anim.zoom_enter, 0);
				}
			});
		}

		// Hides unused cells: GONE drops a cell from layout while INVISIBLE keeps its space. For 4
		// items, cells 0 to 3 show, 4 and 5 are INVISIBLE and 6 to 8 GONE; for 7 items, 7 and 8
		// are INVISIBLE; nine items or a count of 0 or 1 change nothing here.
		if (items.size() < 9) {
			switch(items.size()) {
				case 2: {
					for (int k = 8; k > 2; k--) {
						ImageView view = (ImageView) grid.getChildAt(k);
						view.setVisibility(View.GONE);
					}
					ImageView view = (ImageView) grid.getChildAt(2);
					view.setVisibility(View.INVISIBLE);
					break;
				}
				case 3:
					for (int k = 8; k > 2; k--) {
						ImageView views = (ImageView) grid.getChildAt(k);
						views.setVisibility(View.GONE);
					}
					break;
				case 4:
					for (int k = 8; k > 5; k--) {
						ImageView views = (ImageView) grid.getChildAt(k);
						views.setVisibility(View.GONE);
					}
					for (int k = 5; k > 3; k--) {
						ImageView views = (ImageView) grid.getChildAt(k);
						views.setVisibility(View.INVISIBLE);
					}
					break;
				case 5: {
					for (int k = 8; k > 5; k--) {
						ImageView view_1 = (ImageView) grid.getChildAt(k);
						view_1.setVisibility(View.GONE);
					}
					ImageView view_1 = (ImageView) grid.getChildAt(5);
					view_1.setVisibility(View.INVISIBLE);
					break;
				}
				case 6:
					for (int k = 8; k > 5; k--) {
						ImageView view_1 = (ImageView) grid.getChildAt(k);
						view_1.setVisibility(View.GONE);
					}
					break;
				case 7:
					for (int k = 8; k > 6; k--) {
						ImageView view_1 = (ImageView) grid.getChildAt(k);
						view_1.setVisibility(View.INVISIBLE);
					}
					break;
				case 8: {
					ImageView view_1 = (ImageView) grid.getChildAt(8);
					view_1.setVisibility(View.INVISIBLE);
					break;
				}
				default:
					break;
			}
		}
	}

	/**
	 * Highlights a link span while a finger rests on it and clears the highlight when the gesture
	 * ends.
	 */
	private View.OnTouchListener mTextOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			TextView textView = (TextView) v;
			Layout layout = textView.getLayout();

			// Converts the touch point to a character offset; before the text has a layout the
			// offset stays 0.
			int x = (int) event.getX();
			int y = (int) event.getY();
			int offset = 0;

			if (layout != null) {
				int line = layout.getLineForVertical(y);
				offset = layout.getOffsetForHorizontal(line, x);
			}

			// Changes are made on a SpannableString and shown through setText.
			final SpannableString text = SpannableString.valueOf(textView.getText());
			// Every event goes to LongClickableLinkMovementMethod first, whichever branch runs
			// below.
			LongClickableLinkMovementMethod.getInstance().onTouchEvent(textView, text, event);

			boolean consumeEvent = false;
			switch(event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					// Takes the first WeiboTextUrlSpan whose range holds the offset, both ends
					// included: a span from 5 to 10 matches offsets 5 through 10.
					WeiboTextUrlSpan[] spans = text.getSpans(0, text.length(), WeiboTextUrlSpan.class);
					boolean find = false;
					int foundStart = 0;
					int foundEnd = 0;
					for (WeiboTextUrlSpan span : spans) {
						int start = text.getSpanStart(span);
						int end = text.getSpanEnd(span);
						if (start <= offset && offset <= end) {
							find = true;
							foundStart = start;
							foundEnd = end;
							break;
						}
					}

					if (find) {
						consumeEvent = true;
					}

					if (find && !consumeEvent) {
						clearBackgroundColorSpans(text, textView);
					}

					// Marks the found span with a blue background; returning true on ACTION_DOWN
					// keeps the rest of the gesture coming to this listener.
					if (consumeEvent) {
						BackgroundColorSpan span = new BackgroundColorSpan(Utilities.getColor(R.color.holo_blue_light));
						text.setSpan(span, foundStart, foundEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						textView.setText(text);
					}
					break;
				// On release or cancel the pending long click is dropped and every highlight
				// cleared; the return value stays false.
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					LongClickableLinkMovementMethod.getInstance().removeLongClickCallback();
					clearBackgroundColorSpans(text, textView);
					break;
			}

			return consumeEvent;
		}

		// Removes each background span, re-setting the text after every removal.
		private void clearBackgroundColorSpans(SpannableString text, TextView textView) {
			BackgroundColorSpan[] spans = text.getSpans(0, text.length(), BackgroundColorSpan.class);
			for (BackgroundColorSpan span : spans) {
				text.removeSpan(span);
				textView.setText(text);
			}
		}
	};
	
	private View.OnClickListener mTextOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};
	
	/**
	 * 分页参数
	 */
	private int pageNum = 1;
	/**
	 * Page size sent with every comment request.
	 */
	private int count = 10;
	private void getData(final boolean isRefresh) {
		// A refresh restarts at page 1; a pull-up keeps the counter where the last request left
		// it.
		if (isRefresh) {
			pageNum = 1;
		}
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		System.out.println("id:"+weiboListItem.transpond_id);
		// isComment selects which id identifies the post to load.
		params.put("weibo_id",isComment?weiboListItem.transpond_id:weiboListItem.feed_id);
		// Post-increment sends the current page and advances: a refresh sends page 1 and leaves 2,
		// the next pull-up sends 2 and leaves 3.
		params.put("page", pageNum++ + "");
		params.put("count", count + "");
		
		// The response is delivered as a WeiboDetailBean to the listener below.
		UIHelper.reqGetData(this, WeiboDetailBean.class, params, null, new IResponseListener() {

			@Override
			public void onSuccess(Object response) {
				WeiboDetailBean result = (WeiboDetailBean) response;
				// The server copy replaces weiboListItem, so flags and counts set earlier come
				// from the server from here on.
				weiboListItem = result.data.weibo;
				buildLayout();//构建布局瞬间
				List<CommentItem> list = result.data.comment;
				// A missing or empty comment list leaves the adapter untouched, even on refresh,
				// so old rows stay and rb_1 keeps its old text.
				if (list!=null&&list.size()>0) {
					if (isRefresh) {
						commentAdapter.clear();
						rb_1.setText("评论 "+weiboListItem.comment_all_count);
					}
				// New rows are appended in server order.
				commentAdapter.addAll(list);
				commentAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onReqStart() {
				
			}

			@Override
			public void onFinish() {
				// Ends the pull animation whether the request succeeded or failed.
				ptrsv.onRefreshComplete();
			}

			@Override
			public void onFailure(Object arg0) {
			}
		});
	}
	
	
	/**
	 * 点赞
	 */
	private void addDigg() {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		// feed_id is the only parameter.
		params.put("feed_id",weiboListItem.feed_id);
		
		UIHelper.reqGetData(this, AddDiggBean.class, params, null,
				new IResponseListener() {

					@Override
					public void onSuccess(Object response) {
						AddDiggBean mAddDiggBean = (AddDiggBean) response;
						// Only status 1 changes state; any other status or a failure leaves the
						// flag, button and count as they were.
						if (mAddDiggBean.status == 1) {
							showToast("点赞成功");
							
							weiboListItem.is_digg = "1";
							btn_zan.setBackgroundResource(R.drawable.zan_btn02);
							// digg_count is kept as a decimal string, so "5" becomes "6"; a
							// non-numeric value makes parseInt throw NumberFormatException.
							weiboListItem.digg_count = (Integer.parseInt(weiboListItem.digg_count)+1)+"";
							if (!"0".equals(weiboListItem.digg_count)) {
								tv_zancount.setText(weiboListItem.digg_count+"");
							}else {
								tv_zancount.setText("");
							}
							rb_2.setText("赞 "+weiboListItem.digg_count);
							// With a cached record, the updated item replaces its stored JSON so
							// the list shows the new state.
							if (weiboDao!=null) {
								weiboDao.setJson(gson.toJson(weiboListItem));
								db.update(weiboDao);
							}
						}
					}

					@Override
					public void onReqStart() {
						// A progress dialog covers the request and is removed in onFinish.
						showProgressDialog();
					}

					@Override
					public void onFinish() {
						removeProgressDialog();
					}

					@Override
					public void onFailure(Object arg0) {
					}
				});
	}
	
	
	
	/**
	 * 取消点赞
	 */
	private void delDigg() {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("feed_id",weiboListItem.feed_id);
		
		UIHelper.reqGetData(this, DelDiggBean.class, params, null,
				new IResponseListener() {

					@Override
					public void onSuccess(Object response) {
						DelDiggBean mDelDiggBean = (DelDiggBean) response;
						if (mDelDiggBean.status == 1) {
							showToast("取消点赞");
							
							weiboListItem.is_digg = "0";
							btn_zan.setBackgroundResource(R.drawable.zan_btn01);
							// "5" becomes "4"; when the result is "0", the count label is emptied
							// below.
							weiboListItem.digg_count = (Integer.parseInt(weiboListItem.digg_count)-1)+"";
							
							if (!"0".equals(weiboListItem.digg_count)) {
								tv_zancount.setText(weiboListItem.digg_count+"");
							}else {
								tv_zancount.setText("");
							}
							rb_2.setText("赞 "+weiboListItem.digg_count);
							if (weiboDao!=null) {
								weiboDao.setJson(gson.toJson(weiboListItem));
								db.update(weiboDao);
							}
						}
					}

					@Override
					public void onReqStart() {
						showProgressDialog();
					}

					@Override
					public void onFinish() {
						removeProgressDialog();
					}

					@Override
					public void onFailure(Object arg0) {
					}
				});
	}
	
	
	/**
	 * 收藏
	 */
	private void doFavorite() {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("feed_id",weiboListItem.feed_id);
		
		UIHelper.reqGetData(this, DoFavoriteBean.class, params, null,
				new IResponseListener() {

					@Override
					public void onSuccess(Object response) {
						DoFavoriteBean mDoFavoriteBean = (DoFavoriteBean) response;
						if (mDoFavoriteBean.status == 1) {
							showToast("收藏成功");
							
							// Creates IsCollItem when missing so the flag has somewhere to live.
							if (weiboListItem.iscoll == null) {
								weiboListItem.iscoll = new IsCollItem();
							}
							weiboListItem.iscoll.colled = "1";
							btn_shoucang.setImageResource(R.drawable.shoucang_red);
							
							if (weiboDao!=null) {
								weiboDao.setJson(gson.toJson(weiboListItem));
								db.update(weiboDao);
							}
						}
					}

					@Override
					public void onReqStart() {
						showProgressDialog();
					}

					@Override
					public void onFinish() {
						removeProgressDialog();
					}

					@Override
					public void onFailure(Object arg0) {
					}
				});
	}
	
	/**
	 * 取消收藏
	 */
	private void doUnFavorite() {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("feed_id",weiboListItem.feed_id);
		
		UIHelper.reqGetData(this, DoUnFavoriteBean.class, params, null,
				new IResponseListener() {

					@Override
					public void onSuccess(Object response) {
						DoUnFavoriteBean mDoUnFavoriteBean = (DoUnFavoriteBean) response;
						if (mDoUnFavoriteBean.status == 1) {
							showToast("取消收藏成功");
							
							// iscoll is non-null here, because btnClick calls doUnFavorite only
							// when iscoll.colled is "1".
							weiboListItem.iscoll.colled = "0";
							btn_shoucang.setImageResource(R.drawable.shoucang_btn01);
							
							if (weiboDao!=null) {
								weiboDao.setJson(gson.toJson(weiboListItem));
								db.update(weiboDao);
							}
						}
					}

					@Override
					public void onReqStart() {
						showProgressDialog();
					}

					@Override
					public void onFinish() {
						removeProgressDialog();
					}

					@Override
					public void onFailure(Object arg0) {
					}
				});
	}
	
	/**
	 * Comment rows in the order they were added; getData clears it on refresh and appends each
	 * page.
	 */
	private class CommentAdapter extends BaseAdapter {

		private List<CommentItem> list = new LinkedList<CommentItem>();

		public void add(CommentItem object) {
			this.list.add(object);
		}

		/**
		 * list适配器添加数据
		 * 
		 * @param tempList
		 *            ：加载的数据
		 */
		public void addAll(List<CommentItem> tempList) {
			this.list.addAll(tempList);
		}

		public void clear() {
			this.list.clear();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			// An index outside the list throws IndexOutOfBoundsException.
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// A row id is simply its position.
			return arg0;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			// A new row inflates its layout and caches the child views in a ViewHolder tag; a
			// recycled row reads them back.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_weibo_comment, null, false);
				holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
				holder.user_name = (TextView) convertView.findViewById(R.id.user_name);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.text = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(holder);//绑定ViewHolder对象   
			}else{
				holder=(ViewHolder)convertView.getTag();//取出ViewHolder对象   
			}
			final CommentItem item = list.get(position);
			holder.user_name.setText(item.user_info.uname);
			String time = TimeUtils.getListTime(item.ctime, TimeUtils.sYearFormat24);
			// The time is rewritten only when it differs from what the recycled row already shows.
			if (!time.equals(holder.time.getText().toString())) {
				holder.time.setText(time);
			}
			
			holder.text.setOnTouchListener(mTextOnTouchListener);
			
			// Strips anchor tags but keeps their text: an opening tag up to its first ">" and each
			// closing tag are removed. The item is changed in place, so later calls find nothing
			// left to strip.
			item.content = item.content.replaceAll("<a href(.+?)>", "");
			item.content = item.content.replace("</a>", "");
			
			// Link spans are built once per comment and cached on the item.
			if (TextUtils.isEmpty(item.textSpannable)) {
				item.textSpannable = TextUtils.addWeiboLinks(item.content);
			}
			
			holder.text.setText(item.textSpannable);
			
			// The avatar loads from the commenter's avatar_middle URL.
			ImageDownloader.downloadImage(holder.avatar, item.user_info.avatar_middle, false, ImageDownloader.ImageType.AVATAR_MEDIUM);

			holder.avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(WeiboDetailActivity.this, FriendInfoActivity.class);
					// uid is passed as a string.
					intent.putExtra("uid", item.user_info.uid+"");
					startActivity(intent);
				}
			});
			
			return convertView;
		}

		private class ViewHolder {
			private TextView	user_name;
			private TextView	time;
			private TextView	text;
			private ImageView	avatar;
		}

		/**
		 * Same link-highlighting logic as the activity's listener, as a separate instance shared
		 * by every comment row.
		 */
		View.OnTouchListener mTextOnTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				TextView textView = (TextView) v;
				Layout layout = textView.getLayout();

				int x = (int) event.getX();
				int y = (int) event.getY();
				int offset = 0;

				if (layout != null) {
					int line = layout.getLineForVertical(y);
					offset = layout.getOffsetForHorizontal(line, x);
				}

				final SpannableString text = SpannableString.valueOf(textView.getText());
				LongClickableLinkMovementMethod.getInstance().onTouchEvent(textView, text, event);

				boolean consumeEvent = false;
				switch(event.getActionMasked()) {
					case MotionEvent.ACTION_DOWN:
						WeiboTextUrlSpan[] spans = text.getSpans(0, text.length(), WeiboTextUrlSpan.class);
						boolean find = false;
						int foundStart = 0;
						int foundEnd = 0;
						for (WeiboTextUrlSpan span : spans) {
							int start = text.getSpanStart(span);
							int end = text.getSpanEnd(span);
							if (start <= offset && offset <= end) {
								find = true;
								foundStart = start;
								foundEnd = end;
								break;
							}
						}

						if (find) {
							consumeEvent = true;
						}

						if (find && !consumeEvent) {
							clearBackgroundColorSpans(text, textView);
						}

						if (consumeEvent) {
							BackgroundColorSpan span = new BackgroundColorSpan(Utilities.getColor(R.color.holo_blue_light));
							text.setSpan(span, foundStart, foundEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
							textView.setText(text);
						}
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						LongClickableLinkMovementMethod.getInstance().removeLongClickCallback();
						clearBackgroundColorSpans(text, textView);
						break;
				}

				return consumeEvent;
			}

			private void clearBackgroundColorSpans(SpannableString text, TextView textView) {
				BackgroundColorSpan[] spans = text.getSpans(0, text.length(), BackgroundColorSpan.class);
				for (BackgroundColorSpan span : spans) {
					text.removeSpan(span);
					textView.setText(text);
				}
			}
		};
	}

}
