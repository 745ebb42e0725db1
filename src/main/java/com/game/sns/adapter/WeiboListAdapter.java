/*
 * Binds a list of feed items to ListView rows, inflating one row layout and caching its child
 * views in a ViewHolder so recycled rows skip the lookups. Each bind first decides whether the
 * item is a comment row (source_type "评论") or a regular post. Comment rows take their author and
 * time from comment_user_info and show the source post's pictures, or the source post itself in
 * the retweet box. Regular rows show their own attachments, or their reposted data. Taps are
 * passed by row position to optional listener interfaces registered through the setters. Picture
 * loading asks one of three hosts, chosen by the constructor's type, whether the list is flinging.
 */
package com.game.sns.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.GridLayout;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.sns.GameApplication;
import com.game.sns.R;
import com.game.sns.activity.WeiboListActivity;
import com.game.sns.bean.AttachItem;
import com.game.sns.bean.TranspondDataItem;
import com.game.sns.bean.WeiboListItem;
import com.game.sns.concurrency.ImageDownloader;
import com.game.sns.fragment.WeiboFragment;
import com.game.sns.fragment.WeiboListMeFragment;
import com.game.sns.utils.DateUtil;
import com.game.sns.utils.ImageLoaderUtil;
import com.game.sns.utils.LongClickableLinkMovementMethod;
import com.game.sns.utils.TextUtils;
import com.game.sns.utils.TimeUtils;
import com.game.sns.utils.Utilities;
import com.game.sns.utils.WeiboTextUrlSpan;
import com.game.sns.view.TimelinePicImageView;

import java.util.ArrayList;
import java.util.List;

public class WeiboListAdapter extends BaseAdapter {

    /**
     * Starts at 0, so the follow button stays hidden until setType is called with 5.
     */
    private int feedType = 0;
    /**
     * Only addAllFirst applies this cap; add and addAll let the list grow past it.
     */
    private static final int mMaxCount = 100;

        private Context context;
	/**
	 * The inflater comes from the application's current activity when the adapter is built, not
	 * from the constructor's context, so that activity must already exist at that point.
	 */
	private LayoutInflater mInflater = GameApplication.getActivity()
			.getLayoutInflater();

	private OnAvatarClickListener mOnAvatarClickListener;
	private OnMultiPictureClickListener mOnMultiPictureClickListener;
	private OnPictureClickListener mOnPictureClickListener;
	private OnPinglunClickListener mOnPinglunClickListener;
	private OnZhuanfaDataClickListener mOnZhuanfaDataClickListener;
        private OnGuanZhuClickListener mOnGuanZhuClickListener;

	private OnZhuanfaClickListener mOnZhuanfaClickListener;
	private OnZanClickListener mOnZanClickListener;
	private OnShoucangClickListener mOnShoucangClickListener;

	/**
	 * getList returns this same instance, so callers that change it must call notifyDataSetChanged
	 * themselves.
	 */
	private List<WeiboListItem> list = new ArrayList<WeiboListItem>();

	/**
	 * Only one of these three hosts is read, picked by type; the matching setter must run before
	 * any row with pictures is bound, or the picture builders dereference null.
	 */
	private WeiboFragment mFragment;
        private WeiboListMeFragment mMeFragment;
    private WeiboListActivity mAcitivity;
    /**
     * Selects the fling source for pictures: 1 uses the activity, 0 the WeiboFragment, and any
     * other value the WeiboListMeFragment.
     */
    private int type=0;

	/**
	 * Leaves type at 0, so pictures read their fling state from the WeiboFragment given to
	 * setmFragment.
	 */
	public WeiboListAdapter(Context context) {
            this.context=context;
	}
        
        public WeiboListAdapter(Context context,int type){
        this.context=context;
        this.type=type;
        }

	public void setmFragment(WeiboFragment mFragment) {
		this.mFragment = mFragment;
	}
        /**
         * An overload that is distinguished only by its parameter type; it fills mMeFragment,
         * which is used when type is neither 0 nor 1.
         */
        public void setmFragment(WeiboListMeFragment mFragment){
        this.mMeFragment=mFragment;
        }
        public void setmActivity(WeiboListActivity mFragment) {
		this.mAcitivity = mFragment;
	}

	/**
	 * Neither add nor addAll nor clear calls notifyDataSetChanged; the caller has to do it.
	 */
	public void add(WeiboListItem object) {
		list.add(object);
	}

	public void addAll(List<WeiboListItem> beans) {
		list.addAll(beans);
	}

	/**
	 * Prepends newer items, then trims the tail back to mMaxCount. For example, 90 items plus 20
	 * new ones gives 110, and the subList clear drops the last 10 older items.
	 */
	public void addAllFirst(List<WeiboListItem> beans) {
		
		list.addAll(0, beans);
		int count = list.size();
		if (count > mMaxCount) {
			list.subList(mMaxCount, count).clear();
		}
	}

	public void clear() {
		list.clear();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	public List<WeiboListItem> getList() {
		return list;
	}

	@Override
	public WeiboListItem getItem(int position) {
		return list.get(position);
	}

	/**
	 * Unlike the bulk methods, this refreshes the list itself.
	 */
	public void setItem(int position, WeiboListItem item) {
		list.set(position, item);
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no recycled row, so the layout is inflated and every
		// child looked up once.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater
					.inflate(R.layout.weibo_list_item, null, false);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.userName = (TextView) convertView
					.findViewById(R.id.user_name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.text = (TextView) convertView.findViewById(R.id.text);

			holder.pic = (TimelinePicImageView) convertView
					.findViewById(R.id.pic);
			holder.multiPic = (GridLayout) convertView
					.findViewById(R.id.pic_multi);

			holder.retweet = (RelativeLayout) convertView
					.findViewById(R.id.rl_retweet);
			holder.retweetText = (TextView) convertView
					.findViewById(R.id.retweet_text);
			holder.retweetPic = (TimelinePicImageView) convertView
					.findViewById(R.id.retweet_pic);
			holder.retweetMultiPic = (GridLayout) convertView
					.findViewById(R.id.retweet_pic_multi);
                        holder.ll_guanzhu=(LinearLayout) convertView.findViewById(R.id.ll_guanzhu);
                            
			holder.repostCount = (TextView) convertView
					.findViewById(R.id.repost_count);
			holder.commentCount = (TextView) convertView
					.findViewById(R.id.comment_count);
                        holder.tv_guanzhu=(TextView) convertView.findViewById(R.id.tv_guanzhu1);
			holder.gpsIcon = (ImageView) convertView.findViewById(R.id.ic_gps);
			holder.picIcon = (ImageView) convertView.findViewById(R.id.ic_pic);
			holder.countLayout = (LinearLayout) convertView
					.findViewById(R.id.count_layout);
			holder.btn_pinglun = (ImageView) convertView
					.findViewById(R.id.btn_pinglun);
			holder.btn_zhuanfa = (ImageView) convertView
					.findViewById(R.id.btn_zhuanfa);
			holder.btn_zan = (ImageView) convertView.findViewById(R.id.btn_zan);
			holder.btn_shoucang = (ImageView) convertView
					.findViewById(R.id.btn_shoucang);
			holder.btn_zan_label = convertView.findViewById(R.id.btn_zan_label);
			holder.btn_shoucang_label = convertView.findViewById(R.id.btn_shoucang_label);

			holder.tv_pingluncount = (TextView) convertView
					.findViewById(R.id.tv_pingluncount);
			holder.tv_zhuanfacount = (TextView) convertView
					.findViewById(R.id.tv_zhuanfacount);
			holder.tv_zancount = (TextView) convertView
					.findViewById(R.id.tv_zancount);

			// Storing the holder on the row lets the else branch below reuse the cached views.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The captured item and position are used by the listeners created below, so those
		// listeners are rebuilt on each bind to match the row's current item.
		final WeiboListItem item = list.get(position);
        // The follow button shows only when feedType is 5, the author is not followed (following !=
        // 1), and the author's uid is not the current user's uid compared as text.
        if(feedType==5){
            if(item.following!=1&&!item.uid.equals(GameApplication.getInstance().uid+"")){
                   holder.ll_guanzhu.setVisibility(View.VISIBLE);
                   holder.tv_guanzhu.setText("关注");
            }else{
                   holder.ll_guanzhu.setVisibility(View.GONE); 
            }
        }else{
                   holder.ll_guanzhu.setVisibility(View.GONE);
        }
		// Comment rows need a non-null comment_user_info whose ctime parses as a long; otherwise
		// parseLong throws.
		if ("评论".equals(item.source_type)) {

			holder.userName.setText(item.comment_user_info.uname);
			String formatTimes = DateUtil.getStringByFormat(Long
					.parseLong(item.comment_user_info.ctime),
					DateUtil.dateFormatYMDHM);
			// Skips setText when the shown time is already correct, sparing a redundant text
			// update on recycled rows.
			if (!formatTimes.equals(holder.time.getText().toString())) {
				holder.time.setText(formatTimes);
			}

			// Strips opening anchor tags of the form <a class...> and the closing tags, then
			// writes the result back into the item. Later binds run the regex again on text that
			// is already stripped.
			item.content = item.content.replaceAll("<a class(.+?)>", "").replace("</a>", "");
			// The spannable is cached on the item, so the links are built once, from the stripped
			// content.
			if (TextUtils.isEmpty(item.textSpannable)) {
				item.textSpannable = TextUtils.addWeiboLinks(item.content);
			}
			holder.text.setText(item.textSpannable);

			ImageLoaderUtil.displayImageRound(
					item.comment_user_info.avatar_middle, holder.avatar);

		} else {

			holder.userName.setText(item.uname);
			
			// Regular rows format ctime through TimeUtils, while comment rows use DateUtil on the
			// comment's own timestamp.
			String formatTime = TimeUtils.getListTime(item.ctime,
					TimeUtils.sYearFormat24);
			if (!formatTime.equals(holder.time.getText().toString())) {
				holder.time.setText(formatTime);
			}
			
			if (TextUtils.isEmpty(item.textSpannable)) {
				item.textSpannable = TextUtils.addWeiboLinks(item.feed_content);
			}
			holder.text.setText(item.textSpannable);

			ImageLoaderUtil.displayImageRound(item.avatar_middle, holder.avatar);
		}

		// A single shared listener serves the main text and the retweet text, so its state lives
		// only in the touched TextView's spans.
		holder.text.setOnTouchListener(mTextOnTouchListener);
		holder.retweetText.setOnTouchListener(mTextOnTouchListener);
		holder.avatar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnAvatarClickListener != null) {
					mOnAvatarClickListener.onAvatarClick(position);
				}
			}
		});

		holder.retweet.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnZhuanfaDataClickListener != null) {
					mOnZhuanfaDataClickListener.OnZhuanfaDataClick(position);
				}
			}
		});
		holder.btn_pinglun.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The comment and repost buttons ignore taps on comment rows. The like and collect
				// buttons have no such check, but they are made INVISIBLE for comment rows further
				// down.
				if (mOnPinglunClickListener != null
						&& !"评论".equals(item.source_type)) {
					mOnPinglunClickListener.OnPinglunClick(position);
				}
			}
		});
		holder.btn_zhuanfa.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnZhuanfaClickListener != null
						&& !"评论".equals(item.source_type)) {
					mOnZhuanfaClickListener.OnZhuanfaClick(position);
				}

			}
		});
		holder.btn_zan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnZanClickListener != null) {
					mOnZanClickListener.OnZanClick(position);
				}

			}
		});
                holder.ll_guanzhu.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
				if (mOnGuanZhuClickListener != null) {
					mOnGuanZhuClickListener.onGuanZhuClick(position);
				}

            }
        });
		holder.btn_shoucang.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnShoucangClickListener != null) {
					mOnShoucangClickListener.OnShoucangClick(position);
				}

			}
		});
		// The counts are strings. A null count is not "0", so it counts as shown.
		final boolean checkRepostsCount = !"0".equals(item.repost_count);
		final boolean checkCommentsCount = !"0".equals(item.comment_count);
		final boolean checkdiggCount = !"0".equals(item.digg_count);

		// Visibility follows the row's own count, but comment rows display the source's count
		// (their own when the source is missing). Counts are compared as strings, so only the
		// exact text "0" hides the label.
		if (checkRepostsCount) {
			if ("评论".equals(item.source_type) && item.sourceInfo != null) {
				holder.tv_zhuanfacount.setText(item.sourceInfo.repost_count);
				holder.tv_zhuanfacount.setVisibility(View.VISIBLE);
			} else {
				holder.tv_zhuanfacount.setText(item.repost_count);
				holder.tv_zhuanfacount.setVisibility(View.VISIBLE);

			}
		} else {
			holder.tv_zhuanfacount.setVisibility(View.GONE);
		}
		if (checkCommentsCount) {
			if ("评论".equals(item.source_type) && item.sourceInfo != null) {
				holder.tv_pingluncount.setText(item.sourceInfo.comment_count);
				holder.tv_pingluncount.setVisibility(View.VISIBLE);
			} else {
				holder.tv_pingluncount.setText(item.comment_count);
				holder.tv_pingluncount.setVisibility(View.VISIBLE);
			}
		} else {
			holder.tv_pingluncount.setVisibility(View.GONE);
		}

		if (checkdiggCount) {
			// INVISIBLE, not GONE, keeps the like count's space in the action bar of comment rows.
			if ("评论".equals(item.source_type)) {
				holder.tv_zancount.setVisibility(View.INVISIBLE);
			} else {
				holder.tv_zancount.setText(item.digg_count);
				holder.tv_zancount.setVisibility(View.VISIBLE);

			}
		} else {
			holder.tv_zancount.setVisibility(View.GONE);

		}

		if ("评论".equals(item.source_type)) {
			holder.btn_shoucang.setVisibility(View.INVISIBLE);
			holder.btn_shoucang_label.setVisibility(View.INVISIBLE);
		} else {
			holder.btn_shoucang.setVisibility(View.VISIBLE);
			holder.btn_shoucang_label.setVisibility(View.VISIBLE);
			// The collected icon needs both a non-null iscoll and colled equal to "1"; any other
			// value uses the normal selector.
			if (item.iscoll != null && "1".equals(item.iscoll.colled)) {
				holder.btn_shoucang.setImageResource(R.drawable.shoucang_red);
			} else {
				holder.btn_shoucang
						.setImageResource(R.drawable.selector_shoucang_btn);
			}
		}
		if ("评论".equals(item.source_type)) {
			holder.btn_zan.setVisibility(View.INVISIBLE);
			holder.btn_zan_label.setVisibility(View.INVISIBLE);
		} else {
			holder.btn_zan.setVisibility(View.VISIBLE);
			holder.btn_zan_label.setVisibility(View.VISIBLE);
			// As with the collect button, the icon is reset on both branches, because a recycled
			// row may still hold the previous item's icon.
			if ("1".equals(item.is_digg)) {
				holder.btn_zan.setImageResource(R.drawable.zan_btn02);

			} else {
				holder.btn_zan.setImageResource(R.drawable.selector_zan_btn);

			}
		}

		// For comment rows, the source post's pictures replace the retweet box. Only a source
		// without attachments is shown as retweet content.
		if ("评论".equals(item.source_type)) {
			if (item.sourceInfo != null && "1".equals(item.sourceInfo.has_attach)
					&& item.sourceInfo.attach != null) {
				holder.retweet.setVisibility(View.GONE);
				// Exactly one attachment uses the single picture view; any other size goes to the
				// grid.
				if (item.sourceInfo.attach.size() == 1) {
					holder.multiPic.setVisibility(View.GONE);
					holder.pic.setVisibility(View.VISIBLE);
					buildPicture(item.sourceInfo.attach.get(0), holder.pic, position);

				} else {
					holder.multiPic.setVisibility(View.VISIBLE);
					holder.pic.setVisibility(View.GONE);
					buildMultiPicture(item.sourceInfo.attach, holder.multiPic, position);
				}

			} else {
				holder.multiPic.setVisibility(View.GONE);
				holder.pic.setVisibility(View.GONE);
				if (item.sourceInfo != null) {
					holder.retweet.setVisibility(View.VISIBLE);
					buildRetweetContent(item.sourceInfo, holder, position);
				} else {
					holder.retweet.setVisibility(View.GONE);
				}

			}
		} else {
			if ("1".equals(item.has_attach) && item.attach != null) {
				holder.retweet.setVisibility(View.GONE);
				if (item.attach.size() == 1) {
					holder.multiPic.setVisibility(View.GONE);
					holder.pic.setVisibility(View.VISIBLE);
					buildPicture(item.attach.get(0), holder.pic, position);

				} else {
					holder.multiPic.setVisibility(View.VISIBLE);
					holder.pic.setVisibility(View.GONE);
					buildMultiPicture(item.attach, holder.multiPic, position);
				}
			} else {
				holder.multiPic.setVisibility(View.GONE);
				holder.pic.setVisibility(View.GONE);

				// Only regular rows with no attachments of their own can show reposted content,
				// and only when is_repost is "1" and transpond_data is present.
				if ("1".equals(item.is_repost) && item.transpond_data != null) {
					holder.retweet.setVisibility(View.VISIBLE);
					buildRetweetContent(item.transpond_data, holder, position);
				} else {
					holder.retweet.setVisibility(View.GONE);
				}

			}
		}

		return convertView;
	}

	/**
	 * Holds the row's child views. It is created once per inflated row and reused through the
	 * row's tag.
	 */
	private static class ViewHolder {
		public ImageView avatar;
		public TextView userName;
		public TextView time;
		public TextView text;
		public ImageView gpsIcon;
		public ImageView picIcon;
		public TimelinePicImageView pic;
		public GridLayout multiPic;
		public RelativeLayout retweet;
		public TextView retweetText;
                public LinearLayout ll_guanzhu;
		public TimelinePicImageView retweetPic;
		public GridLayout retweetMultiPic;
		public TextView repostCount;
		public TextView commentCount;
		public TextView tv_zhuanfacount;
		public TextView tv_pingluncount;
		public TextView tv_zancount;
                public TextView tv_guanzhu;
		public ImageView btn_pinglun;
		public ImageView btn_zhuanfa;
		public ImageView btn_zan;
		public ImageView btn_shoucang;
		public View btn_zan_label;
		public View btn_shoucang_label;
		public LinearLayout countLayout;
	}

	public void setOnAvatarClickListener(OnAvatarClickListener l) {
		mOnAvatarClickListener = l;
	}

	/**
	 * Each callback below receives the row index in the adapter's list at the time that row was
	 * last bound.
	 */
	public static interface OnAvatarClickListener {
		void onAvatarClick(int position);
	}

        public void setOnGuanZhuClickListener(OnGuanZhuClickListener l) {
		mOnGuanZhuClickListener = l;
	}

	public static interface OnGuanZhuClickListener {
		void onGuanZhuClick(int position);
	}
	public void setOnMultiPictureClickListener(OnMultiPictureClickListener l) {
		mOnMultiPictureClickListener = l;
	}

	/**
	 * pictureIndex is the attachment's index within the list that was passed to buildMultiPicture,
	 * counted from 0.
	 */
	public static interface OnMultiPictureClickListener {
		void onMultiPictureClick(int position, int pictureIndex);
	}

	public void setOnPictureClickListener(OnPictureClickListener l) {
		mOnPictureClickListener = l;
	}

	public static interface OnPictureClickListener {
		void onPictureClick(int position);
	}

	public void setOnPinglunClickListener(OnPinglunClickListener l) {
		mOnPinglunClickListener = l;
	}

	public static interface OnPinglunClickListener {
		void OnPinglunClick(int position);
	}

	public void setOnZhuanfaClickListener(OnZhuanfaClickListener l) {
		mOnZhuanfaClickListener = l;
	}

	public static interface OnZhuanfaClickListener {
		void OnZhuanfaClick(int position);
	}

	public void setOnZanClickListener(OnZanClickListener l) {
		mOnZanClickListener = l;
	}

	public static interface OnZanClickListener {
		void OnZanClick(int position);
	}

	public void setOnShoucangClickListener(OnShoucangClickListener l) {
		mOnShoucangClickListener = l;
	}

	public static interface OnShoucangClickListener {
		void OnShoucangClick(int position);
	}

	public void setOnZhuanfaDataClickListener(OnZhuanfaDataClickListener l) {
		mOnZhuanfaDataClickListener = l;
	}

	public static interface OnZhuanfaDataClickListener {
		void OnZhuanfaDataClick(int position);
	}

	/**
	 * Used for both the main and the retweet single picture. Taps on either report only the row
	 * position to mOnPictureClickListener.
	 */
	private void buildPicture(AttachItem status,
			TimelinePicImageView pictureContainer, final int position) {
		pictureContainer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnPictureClickListener != null) {
					mOnPictureClickListener.onPictureClick(position);
				}
			}
		});
                // The same type branching as in the constructor. The chosen host's isListViewFling
                // result is passed to the downloader with the attachment and the medium picture
                // size.
                if(type==1){
            ImageDownloader.downloadTimelinePicture(pictureContainer, status,
				mAcitivity.isListViewFling(),
				ImageDownloader.ImageType.PICTURE_MEDIUM);  
                }else if(type==0){
            ImageDownloader.downloadTimelinePicture(pictureContainer, status,
				mFragment.isListViewFling(),
				ImageDownloader.ImageType.PICTURE_MEDIUM);        
                }else{
            ImageDownloader.downloadTimelinePicture(pictureContainer, status,
				mMeFragment.isListViewFling(),
				ImageDownloader.ImageType.PICTURE_MEDIUM);         
                }
		
	}

	/**
	 * Fills the first objs.size() grid cells in order. The grid needs at least nine children and
	 * at least as many as there are attachments, because each cell is cast from getChildAt.
	 */
	private void buildMultiPicture(List<AttachItem> objs, GridLayout layout,
			final int position) {
		int i;
		for (i = 0; i < objs.size(); i++) {
			ImageView pictureContainer = (ImageView) layout.getChildAt(i);
			// Used cells are made visible again, since a recycled row may have hidden them for a
			// shorter list.
			pictureContainer.setVisibility(View.VISIBLE);
                        if(type==1){
            ImageDownloader.downloadMultiPicture(pictureContainer,objs.get(i),
				mAcitivity.isListViewFling(),
				ImageDownloader.ImageType.PICTURE_MEDIUM, i);  
                }else if(type==0){
				ImageDownloader.downloadMultiPicture(pictureContainer,objs.get(i),
						mFragment.isListViewFling(),
						ImageDownloader.ImageType.PICTURE_MEDIUM, i);
                   
           
                }else{
            ImageDownloader.downloadMultiPicture(pictureContainer,objs.get(i),
				mMeFragment.isListViewFling(),
				ImageDownloader.ImageType.PICTURE_MEDIUM, i);                   
                }
			
			// The loop variable is copied into a final local so that each cell's anonymous
			// listener keeps its own index.
			final int picIndex = i;
			pictureContainer.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mOnMultiPictureClickListener != null) {
						mOnMultiPictureClickListener.onMultiPictureClick(
								position, picIndex);
					}
				}
			});
		}
		// Hide or blank out the unused cells of the 3x3 grid
		if (objs.size() < 9) {
			// Cells 3 to 5 and 6 to 8 form the second and third rows. A fully empty row is made
			// GONE so it takes no height, while empty cells in a partly filled row are made
			// INVISIBLE to keep the column widths. For example, 5 pictures make cells 6 to 8 GONE
			// and cell 5 INVISIBLE.
			switch (objs.size()) {
			// Eight pictures leave only the last cell of the third row empty.
			case 8:
				ImageView pictureContainer = (ImageView) layout.getChildAt(8);
				pictureContainer
						.setVisibility(View.INVISIBLE);
				break;
			case 7:
				for (i = 8; i > 6; i--) {
					pictureContainer = (ImageView) layout.getChildAt(i);

					pictureContainer.setVisibility(View.INVISIBLE);

				}
				break;
			// Six pictures fill two rows exactly, so the whole third row is made GONE.
			case 6:
				for (i = 8; i > 5; i--) {
					pictureContainer = (ImageView) layout.getChildAt(i);
					pictureContainer.setVisibility(View.GONE);
				}
				break;
			case 5:
				for (i = 8; i > 5; i--) {
					pictureContainer = (ImageView) layout.getChildAt(i);
					pictureContainer.setVisibility(View.GONE);
				}
				pictureContainer = (ImageView) layout.getChildAt(5);
				pictureContainer.setVisibility(View.INVISIBLE);
				break;
			// Four pictures leave one picture in the second row, so cells 4 and 5 keep their space
			// as INVISIBLE.
			case 4:
				for (i = 8; i > 5; i--) {
					pictureContainer = (ImageView) layout.getChildAt(i);
					pictureContainer.setVisibility(View.GONE);
				}
				for (i = 5; i > 3; i--) {
					pictureContainer = (ImageView) layout.getChildAt(i);
					pictureContainer.setVisibility(View.INVISIBLE);
				}

				break;
			// Three pictures fill the first row, so both later rows are made GONE.
			case 3:
				for (i = 8; i > 2; i--) {
					pictureContainer = (ImageView) layout.getChildAt(i);
					pictureContainer.setVisibility(View.GONE);
				}

				break;
			// Two pictures leave cell 2 INVISIBLE to hold the first row's width, and the other two
			// rows are made GONE.
			case 2:
				for (i = 8; i > 2; i--) {
					pictureContainer = (ImageView) layout.getChildAt(i);
					pictureContainer.setVisibility(View.GONE);
				}

				pictureContainer = (ImageView) layout.getChildAt(2);
				pictureContainer.setVisibility(View.INVISIBLE);
				break;
			}

		}
	}

	/**
	 * Maps the touch point to a character offset and passes every event to
	 * LongClickableLinkMovementMethod. On DOWN it highlights the WeiboTextUrlSpan under the
	 * finger, and on UP or CANCEL it removes all highlights. It returns true only for a DOWN that
	 * lands on a link span, so touches elsewhere are left to the view's normal handling.
	 */
	OnTouchListener mTextOnTouchListener = new OnTouchListener() {

		@SuppressLint("ClickableViewAccessibility")
		@SuppressWarnings("deprecation")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean consumeEvent = false;
			TextView textView = (TextView) v;
			Layout layout = textView.getLayout();
			int x = (int) event.getX();
			int y = (int) event.getY();
			int offset = 0;
			// Before the TextView is laid out there is no Layout, so the offset stays 0 and a link
			// that starts at the first character can still match.
			if (layout != null) {
				int line = layout.getLineForVertical(y);
				offset = layout.getOffsetForHorizontal(line, x);
			}
			// The event is forwarded on this spannable wrapper of the shown text, and any
			// highlight change is pushed back through setText.
			SpannableString text = SpannableString.valueOf(textView.getText());
			LongClickableLinkMovementMethod.getInstance().onTouchEvent(
					textView, text, event);
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// On UP or CANCEL the pending long-click callback is removed, so a long press does
				// not fire after the finger lifts.
				LongClickableLinkMovementMethod.getInstance()
						.removeLongClickCallback();
				clearBackgroundColorSpans(text, textView);

				break;
			case MotionEvent.ACTION_DOWN:
				WeiboTextUrlSpan[] spans = text.getSpans(0, text.length(),
						WeiboTextUrlSpan.class);
				int tappedSpanStart = 0;
				int tappedSpanEnd = 0;
				boolean isTappedSpan = false;
				for (WeiboTextUrlSpan span : spans) {
					int spanStart = text.getSpanStart(span);
					int spanEnd = text.getSpanEnd(span);
					// Both ends are inclusive, so an offset just after a link's last character
					// still counts as that link, and the first matching span wins.
					if (spanStart <= offset && offset <= spanEnd) {
						isTappedSpan = true;
						tappedSpanStart = spanStart;
						tappedSpanEnd = spanEnd;
						break;
					}
				}
				if (isTappedSpan) {
					consumeEvent = true;
				}
				if (isTappedSpan && !consumeEvent) {

					clearBackgroundColorSpans(text, textView);
				}
				if (consumeEvent) {
					// The highlight spans the tapped link's exact range and is drawn by setting
					// the text again.
					BackgroundColorSpan backgroundColorSpan = new BackgroundColorSpan(
							Utilities.getColor(R.color.holo_blue_light));
					text.setSpan(backgroundColorSpan, tappedSpanStart,
							tappedSpanEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					textView.setText(text);
				}
				break;
			}
			return consumeEvent;
		}

		// Removes every BackgroundColorSpan in the text, not only the link highlights, and resets
		// the text after each removal.
		private void clearBackgroundColorSpans(SpannableString text,
				TextView textView) {
			BackgroundColorSpan[] backgroundColorSpans = text.getSpans(0,
					text.length(), BackgroundColorSpan.class);
			for (BackgroundColorSpan span : backgroundColorSpans) {
				text.removeSpan(span);
				textView.setText(text);
			}
		}

	};

	private void buildRetweetContent(TranspondDataItem retweetedStatus,
			ViewHolder holder, int position) {

		// The result is cached in textSpannable, so the prefix and links are built only when
		// TextUtils.isEmpty reports nothing cached.
		if (TextUtils.isEmpty(retweetedStatus.textSpannable)) {
			String text = retweetedStatus.feed_content;

			if (retweetedStatus != null) {
				if (!TextUtils.isEmpty(retweetedStatus.uname)) {
					text = "@" + retweetedStatus.uname + " : " + text;
				}
			}
			retweetedStatus.textSpannable = TextUtils.addWeiboLinks(text);
		}
		holder.retweetText.setText(retweetedStatus.textSpannable);
		if ("1".equals(retweetedStatus.has_attach)
				&& retweetedStatus.attach != null) {
			if (retweetedStatus.attach.size() == 1) {
				holder.retweetMultiPic.setVisibility(View.GONE);
				holder.retweetPic.setVisibility(View.VISIBLE);
				buildPicture(retweetedStatus.attach.get(0), holder.retweetPic,
						position);

			} else {
				holder.retweetMultiPic.setVisibility(View.VISIBLE);
				holder.retweetPic.setVisibility(View.GONE);
				buildMultiPicture(retweetedStatus.attach, holder.retweetMultiPic,
						position);
			}

		} else {
			// Without attachments both retweet picture views are hidden, so a recycled row does
			// not show the previous item's pictures.
			holder.retweetPic.setVisibility(View.GONE);
			holder.retweetMultiPic.setVisibility(View.GONE);
		}
	}
        
        /**
         * This sets feedType, which only controls the follow button (shown when it is 5). It leaves
         * the constructor's type, which picks the fling source, unchanged.
         */
        public void setType(int type){
        // Takes effect on rows bound after the call; rows already shown keep their follow-button
        // state until notifyDataSetChanged runs or they are rebound.
        this.feedType=type;
        }
}
