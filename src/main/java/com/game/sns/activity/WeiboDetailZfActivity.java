/*
 * Shows one weibo and its paged comments, fetched by the id in the launching intent, and lets the
 * user open the author, comment, repost, like or favourite it. onCreate injects the annotated
 * views and calls initView, which wires pull-to-refresh and link touch handling and then makes the
 * first getData request. Each successful response replaces weiboListItem, redraws the header
 * through buildLayout, and resets or appends comments in CommentAdapter. Like and favourite
 * requests change weiboListItem and the button images in place without a reload. A result from the
 * comment or repost screen triggers a full refresh.
 */
package com.game.sns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.game.sns.utils.LongClickableLinkMovementMethod;
import com.game.sns.utils.TextUtils;
import com.game.sns.utils.TimeUtils;
import com.game.sns.utils.Utilities;
import com.game.sns.utils.WeiboTextUrlSpan;
import com.game.sns.view.WeiboDetailPicView;
import com.game.sns.view.pulltorefresh.PullToRefreshBase;
import com.game.sns.view.pulltorefresh.PullToRefreshScrollView;
import com.game.sns.volley.IResponseListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * @Description 微博详情
 */
public class WeiboDetailZfActivity extends BaseActivity {

    /**
     * Request codes for the repost and comment screens; onActivityResult never compares them, so a
     * RESULT_OK from either screen refreshes the page.
     */
    private final static int REQUEST_ZHUANFA = 0;
    private final static int REQUEST_PINGLUN = 1;

    /**
     * Each annotated button sends its clicks to btnClick, and FinalActivity.initInjectedView fills
     * these fields in onCreate, so they are null before that call.
     */
    @ViewInject(click = "btnClick", id = R.id.btn_pinglun)
    private ImageView btn_pinglun;
    @ViewInject(click = "btnClick", id = R.id.btn_zhuanfa)
    private ImageView btn_zhuanfa;
    @ViewInject(click = "btnClick", id = R.id.btn_zan)
    private ImageView btn_zan;
    @ViewInject(click = "btnClick", id = R.id.btn_shoucang)
    private ImageView btn_shoucang;

    @ViewInject(click = "btnClick", id = R.id.avatar)
    private ImageView mAvatar;
    @ViewInject(id = R.id.user_name)
    private TextView mUserName;
    @ViewInject(id = R.id.time)
    private TextView mTime;
    @ViewInject(id = R.id.text)
    private TextView mText;

    /**
     * buildLayout makes either the single picture view or the grid visible, based on how many
     * attachments the weibo or its reposted weibo has.
     */
    @ViewInject(id = R.id.pic)
    private WeiboDetailPicView mPicture;
    @ViewInject(id = R.id.retweet)
    private RelativeLayout mRetweetLayout;
    @ViewInject(id = R.id.retweet_text)
    private TextView mRetweetText;
    @ViewInject(id = R.id.retweet_pic)
    private WeiboDetailPicView mRetweetPicture;
    @ViewInject(id = R.id.pic_multi)
    private GridLayout mPictureMulti;
    @ViewInject(id = R.id.retweet_pic_multi)
    private GridLayout mRetweetPictureMulti;
    @ViewInject(id = R.id.lv_comment)
    private ListView lv_comment;
    @ViewInject(id = R.id.ptrsv)
    private PullToRefreshScrollView ptrsv;
    /**
     * Tab labels that show the comment total and the like count as text after the label.
     */
    @ViewInject(id = R.id.rb_1)
    private RadioButton rb_1;
    @ViewInject(id = R.id.rb_2)
    private RadioButton rb_2;
    /**
     * Shows the like count alone; buildLayout skips writing it when the count is "0", and the like
     * callbacks clear it when the count drops to "0".
     */
    @ViewInject(id = R.id.tv_zancount)
    private TextView tv_zancount;

    /**
     * Weibo id taken from the launching intent's "id" extra in initView and sent as weibo_id with
     * every page request.
     */
    private String feed_id;

    /**
     * Highlights a pressed link inside a text view. The touch point is turned into a character
     * offset and every event is passed to LongClickableLinkMovementMethod. On ACTION_DOWN, the
     * first WeiboTextUrlSpan covering that offset gets a light blue background. The listener
     * returns true only when the press lands on a link, so other presses fall through to the
     * view's own touch handling.
     */
    private View.OnTouchListener mTextOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            TextView widget = (TextView) v;

            Layout layout = widget.getLayout();
            // With no layout yet, ix stays 0 and the press is matched against offset 0. Example: a
            // tap on the second line at x=40 calls getOffsetForHorizontal(1, 40), which gives the
            // character nearest that point.
            int x = (int) event.getX();
            int y = (int) event.getY();
            int ix = 0;
            if (layout != null) {
                int line = layout.getLineForVertical(y);
                ix = layout.getOffsetForHorizontal(line, x);
            }

            boolean consume = false;
            // SpannableString.valueOf reuses the text if it is already a SpannableString and wraps
            // it otherwise; span changes show on screen only after setText is called with ss.
            SpannableString ss = SpannableString.valueOf(widget.getText());
            LongClickableLinkMovementMethod.getInstance().onTouchEvent(widget, ss, event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    boolean is_url = false;
                    int mStart = 0, mEnd = 0;
                    WeiboTextUrlSpan[] spans = ss.getSpans(0, ss.length(), WeiboTextUrlSpan.class);
                    for (WeiboTextUrlSpan span : spans) {
                        int start = ss.getSpanStart(span);
                        int end = ss.getSpanEnd(span);
                        // Both bounds are inclusive, so a press on the character right after a
                        // link still counts; the loop stops at the first match.
                        if (ix >= start && ix <= end) {
                            is_url = true;
                            mStart = start;
                            mEnd = end;
                            break;
                        }
                    }
                    consume = is_url;

                    if (is_url && !consume) {
                        clearBackgroundColorSpans(ss, widget);
                    }
                    if (consume) {
                        BackgroundColorSpan bgColorSpan = new BackgroundColorSpan(Utilities
                                .getColor(R.color.holo_blue_light));
                        // The highlight covers exactly the matched link's start-to-end range.
                        ss.setSpan(bgColorSpan, mStart, mEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        widget.setText(ss);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                // On release or cancel, the pending long-click is dropped and every background
                // highlight is removed, so a link stays highlighted only while it is pressed.
                case MotionEvent.ACTION_UP:
                    LongClickableLinkMovementMethod.getInstance().removeLongClickCallback();
                    clearBackgroundColorSpans(ss, widget);
                default:
                    break;
            }
            return consume;
        }

        // Removes every BackgroundColorSpan and resets the text after each removal; with no such
        // spans it does nothing.
        private void clearBackgroundColorSpans(SpannableString ss, TextView widget) {
            BackgroundColorSpan[] spans = ss.getSpans(0, ss.length(), BackgroundColorSpan.class);
            for (BackgroundColorSpan span : spans) {
                ss.removeSpan(span);
                widget.setText(ss);
            }
        }
    };

    private View.OnClickListener mTextOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    /**
     * Weibo currently shown. It is null until the first load succeeds, replaced on every
     * successful page load, and edited in place by the like and favourite callbacks.
     */
    private WeiboListItem weiboListItem;


    /**
     * Next page number to request and the page size; getData sets pageNum back to 1 on refresh and
     * advances it once per request.
     */
    private int pageNum = 1;
    private int count = 10;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The title bar is set up before the content view, and views are injected only after
        // setAbContentView, because the injection looks them up in the inflated layout.
        super.onCreate(savedInstanceState);
        initTitleBar();
        setAbContentView(R.layout.activity_weibodetail);
        FinalActivity.initInjectedView(this);
        mTitleBar.setTitleText("微博正文");
        mTitleBar.setLogo(R.drawable.selector_back_btn);
        // A tap anywhere on the title bar closes the screen.
        mTitleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initView();
    }

    /**
     * Shared click target for the annotated buttons. Comment and repost both open
     * WriteCommentActivity with the current weibo, and repost also passes isZhuanfa=true. The like
     * button toggles on is_digg, where "1" means the weibo is already liked.
     */
    public void btnClick(View v) {
        // Before the first load succeeds there is no weibo for the buttons to act on.
        if (weiboListItem == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.avatar:
                Intent intent = new Intent(WeiboDetailZfActivity.this, FriendInfoActivity.class);
                intent.putExtra("uid", weiboListItem.uid);
                startActivity(intent);
                break;
            case R.id.btn_pinglun:
                Intent intent1 = new Intent(WeiboDetailZfActivity.this, WriteCommentActivity.class);
                intent1.putExtra("weiboListItem", weiboListItem);
                startActivityForResult(intent1, REQUEST_PINGLUN);
                break;
            case R.id.btn_zhuanfa:
                Intent intent2 = new Intent(this, WriteCommentActivity.class);
                intent2.putExtra("weiboListItem", weiboListItem);
                intent2.putExtra("isZhuanfa", true);
                startActivityForResult(intent2, REQUEST_ZHUANFA);
                break;
            case R.id.btn_zan:
                if("1".equals(weiboListItem.is_digg)){
                    delDigg();
                }else {
                    addDigg();
                }
                break;
            case R.id.btn_shoucang:
                // Favourite state uses iscoll.colled, where "1" means already favourited. A weibo
                // without iscoll counts as not favourited.
                if(weiboListItem.iscoll != null && "1".equals(weiboListItem.iscoll.colled)){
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
        // Any RESULT_OK carrying data reloads from page 1 so a new comment or repost shows up; a
        // cancelled screen or a null intent changes nothing.
        if (RESULT_OK == resultCode && data != null) {
            getData(true);
        }
    }

    /**
     * Must run after view injection. Pull-down reloads from page 1 and pull-up fetches the next
     * comment page.
     */
    private void initView(){
        ptrsv.setPullRefreshEnable(true);
        ptrsv.setPullLoadEnable(true);
        ptrsv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
                getData(true);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
                getData(false);
            }

        });
        // mText gets only the link touch handling; mRetweetText also has a click listener, which
        // the view can fire when the touch listener does not consume the press.
        mText.setOnTouchListener(mTextOnTouchListener);
        mRetweetText.setOnTouchListener(mTextOnTouchListener);
        mRetweetText.setOnClickListener(mTextOnClickListener);

        // The adapter must exist before getData, because the success callback writes into it.
        commentAdapter = new CommentAdapter();
        lv_comment.setAdapter(commentAdapter);
        feed_id = getIntent().getStringExtra("id");
        getData(true);
    }

    /**
     * Redraws the header from weiboListItem and does nothing when it is null. The like icon
     * follows is_digg; the favourite icon follows iscoll.colled and stays unchanged when iscoll is
     * missing.
     */
    private void buildLayout() {
        if(weiboListItem != null)
        {
            if("1".equals(weiboListItem.is_digg)){
                btn_zan.setBackgroundResource(R.drawable.zan_btn02);
            }else {
                btn_zan.setBackgroundResource(R.drawable.zan_btn01);
            }

            if(weiboListItem.iscoll != null){
                if("1".equals(weiboListItem.iscoll.colled)){
                    btn_shoucang.setImageResource(R.drawable.shoucang_red);
                }else {
                    btn_shoucang.setImageResource(R.drawable.shoucang_btn01);
                }
            }

            mUserName.setText(weiboListItem.uname);
            String time = TimeUtils.getListTime(weiboListItem.ctime,
                    TimeUtils.sYearFormat24);
            mTime.setText(time);
            // Link spans are built once and cached on the item, so later redraws reuse them.
            if (TextUtils.isEmpty(weiboListItem.textSpannable)) {
                weiboListItem.textSpannable = TextUtils
                        .addWeiboLinks(weiboListItem.feed_content);
            }
            mText.setText(weiboListItem.textSpannable);
            rb_2.setText("赞 "+weiboListItem.digg_count);
            if(!"0".equals(weiboListItem.digg_count))
            {
                tv_zancount.setText(weiboListItem.digg_count+"");
            }

            ImageDownloader.downloadAvatar(mAvatar, weiboListItem, false,
                    ImageDownloader.ImageType.AVATAR_MEDIUM);
            // The weibo's own pictures take priority: when it has attachments, the repost block is
            // hidden even if is_repost is "1". One attachment uses the single picture view; any
            // other count uses the grid.
            if ("1".equals(weiboListItem.has_attach) && weiboListItem.attach != null) {
                mRetweetLayout.setVisibility(View.GONE);
                if (weiboListItem.attach.size() == 1) {
                    mPicture.setVisibility(View.VISIBLE);
                    buildPicture(mPicture, weiboListItem.attach.get(0));
                } else {
                    mPictureMulti.setVisibility(View.VISIBLE);
                    buildMultiPicture(mPictureMulti, weiboListItem.attach);
                }
            } else {
                mPicture.setVisibility(View.GONE);
                mPictureMulti.setVisibility(View.GONE);
                if ("1".equals(weiboListItem.is_repost)) {
                    if (weiboListItem.transpond_data != null) {
                        mRetweetLayout.setVisibility(View.VISIBLE);
                        if (TextUtils.isEmpty(weiboListItem.transpond_data.textSpannable)) {
                            String text = weiboListItem.transpond_data.feed_content;
                            // The reposted text gets the original author in front before link
                            // spans are added; for example, uname "a" and content "hi" become "@a
                            // : hi".
                            if (weiboListItem.transpond_data != null && !TextUtils.isEmpty(weiboListItem.transpond_data.uname)) {
                                text = "@" + weiboListItem.transpond_data.uname + " : " + text;
                            }
                            weiboListItem.transpond_data.textSpannable = TextUtils.addWeiboLinks(text);
                        }
                        mRetweetText.setText(weiboListItem.transpond_data.textSpannable);
                        // Pictures of the reposted weibo follow the same one-versus-many split as
                        // the weibo's own pictures.
                        if ("1".equals(weiboListItem.transpond_data.has_attach)) {
                            if (weiboListItem.transpond_data.attach != null) {
                                if (weiboListItem.transpond_data.attach.size() == 1) {
                                    mRetweetPicture.setVisibility(View.VISIBLE);
                                    buildPicture(mRetweetPicture, weiboListItem.transpond_data.attach.get(0));
                                } else {
                                    mRetweetPictureMulti.setVisibility(View.VISIBLE);
                                    buildMultiPicture(mRetweetPictureMulti, weiboListItem.transpond_data.attach);
                                }
                            }
                        }
                    } else {
                        mRetweetLayout.setVisibility(View.GONE);
                    }
                } else {
                    mRetweetLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Uses the middle-size URL when present and attach_url otherwise. The same URL is loaded
     * asynchronously into the view and, on tap, sent as a one-item list to ImageViewActivity.
     */
    private void buildPicture(WeiboDetailPicView view, AttachItem status) {
        String attach_url;
        if (status.attach_middle == null) {
            attach_url = status.attach_url;
        }else {
            attach_url = status.attach_middle;
        }
        new WeiboDetailPictureReadTask(attach_url, ImageDownloader.ImageType.PICTURE_MEDIUM, view).execute();
        final String url = attach_url;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> urls = new ArrayList<String>();
                urls.add(url);
                Intent intent = new Intent(WeiboDetailZfActivity.this, ImageViewActivity.class);
                intent.putStringArrayListExtra("urls", urls);
                startDefaultActivity(intent);
                overridePendingTransition(R.anim.zoom_enter, 0);
            }
        });
    }

    /**
     * Fills the first items.size() cells of a grid whose children are read as ImageViews up to
     * index 8. Each cell loads its picture with its index. A tap opens ImageViewActivity with the
     * full URL list and that cell's position.
     */
    private void buildMultiPicture(GridLayout grid, final List<AttachItem> items) {
        for (int i=0; i < items.size(); i++) {
            ImageView view = (ImageView) grid.getChildAt(i);
            view.setVisibility(View.VISIBLE);
            ImageDownloader.downloadMultiPicture(view, items.get(i),
                    false, ImageDownloader.ImageType.PICTURE_MEDIUM, i);
            final int position = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> urls = new ArrayList<String>();
                    // The URL list is built at click time and keeps the order of items, preferring
                    // attach_middle over attach_url as buildPicture does.
                    for (AttachItem item : items) {
                        String url;
                        url = item.attach_middle;
                        if (url == null) {
                            url = item.attach_url;
                        }
                        urls.add(url);
                    }
                    Intent intent = new Intent(WeiboDetailZfActivity.this, ImageViewActivity.class);
                    intent.putStringArrayListExtra("urls", urls);
                    intent.putExtra("position", position);
                    startDefaultActivity(intent);
                    overridePendingTransition(R.anim.zoom_enter, 0);
                }
            });
        }
        // Cells after the last picture are hidden in rows of three. GONE drops rows that hold no
        // picture, while INVISIBLE keeps the width of a partly filled row. Example: with 4
        // pictures, cells 0-3 are shown, 4 and 5 are invisible and 6-8 are gone. Nine or more
        // pictures skip this step.
        if (items.size() < 9) {
            switch (items.size()) {
                case 2: {
                    for (int i = 8; i > 2; i--) {
                        ImageView view = (ImageView) grid.getChildAt(i);
                        view.setVisibility(View.GONE);
                    }
                    ImageView view = (ImageView) grid.getChildAt(2);
                    view.setVisibility(View.INVISIBLE);
                    break;
                }
                case 3:
                    for (int i = 8; i > 2; i--) {
                        ImageView view1 = (ImageView) grid.getChildAt(i);
                        view1.setVisibility(View.GONE);
                    }
                    break;
                case 4:
                    for (int i = 8; i > 5; i--) {
                        ImageView view = (ImageView) grid.getChildAt(i);
                        view.setVisibility(View.GONE);
                    }
                    for (int i = 5; i > 3; i--) {
                        ImageView view = (ImageView) grid.getChildAt(i);
                        view.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 5: {
                    for (int i = 8; i > 5; i--) {
                        ImageView view = (ImageView) grid.getChildAt(i);
                        view.setVisibility(View.GONE);
                    }
                    ImageView view = (ImageView) grid.getChildAt(5);
                    view.setVisibility(View.INVISIBLE);
                    break;
                }
                case 6:
                    for (int i = 8; i > 5; i--) {
                        ImageView view1 = (ImageView) grid.getChildAt(i);
                        view1.setVisibility(View.GONE);
                    }
                    break;
                case 7:
                    for (int i = 8; i > 6; i--) {
                        ImageView view1 = (ImageView) grid.getChildAt(i);
                        view1.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 8: {
                    ImageView view1 = (ImageView) grid.getChildAt(8);
                    view1.setVisibility(View.INVISIBLE);
                    break;
                }
                default:
                    break;
            }
        }
    }


    /**
     * Requests one page of the weibo and its comments. pageNum is read and incremented in the same
     * step, so a refresh sends page 1 and leaves pageNum at 2 for the next pull-up. The header is
     * redrawn on every success, but comments change only when the page has at least one. On an
     * empty page the adapter, and on refresh the comment tab, keep their old contents.
     */
    private void getData(final boolean isRefresh){
        if(isRefresh) pageNum = 1;
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("weibo_id", feed_id);
        map.put("page", pageNum++ + "");
        map.put("count", count + "");
        UIHelper.reqGetData(WeiboDetailZfActivity.this, WeiboDetailBean.class, map, null, new IResponseListener() {

            @Override
            public void onSuccess(Object data) {
                WeiboDetailBean bean = (WeiboDetailBean) data;
                List<CommentItem> list = bean.data.comment;
                weiboListItem = bean.data.weibo;
                buildLayout();
                if(list != null && list.size() > 0){
                    if(isRefresh){
                        commentAdapter.clear();
                        // The comment tab total is updated only on a refresh that returns
                        // comments.
                        rb_1.setText("评论 "+weiboListItem.comment_all_count);
                    }
                    commentAdapter.addAll(list);
                    commentAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onReqStart() {

            }

            @Override
            public void onFinish() {
                // Ends the pull-to-refresh indicator once the request finishes.
                ptrsv.onRefreshComplete();
            }

            @Override
            public void onFailure(Object data) {

            }
        });
    }

    private CommentAdapter commentAdapter;

    /**
     * Holds, in order, the comments from every page loaded so far; getData clears it on refresh
     * and appends each page. Row views are reused through ViewHolder tags.
     */
    private class CommentAdapter extends BaseAdapter {
        private List<CommentItem> list = new ArrayList<CommentItem>();

        /**
         * Same link-highlight touch handling as the activity's listener; one instance per adapter
         * is shared by every comment row.
         */
        View.OnTouchListener mTextOnTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                TextView widget = (TextView) v;

                Layout layout = widget.getLayout();
                int x = (int) event.getX();
                int y = (int) event.getY();
                int ix = 0;
                if (layout != null) {
                    int line = layout.getLineForVertical(y);
                    ix = layout.getOffsetForHorizontal(line, x);
                }

                boolean consume = false;
                SpannableString ss = SpannableString.valueOf(widget.getText());
                LongClickableLinkMovementMethod.getInstance().onTouchEvent(widget, ss, event);
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        boolean is_url = false;
                        int mStart = 0, mEnd = 0;
                        WeiboTextUrlSpan[] spans = ss.getSpans(0, ss.length(), WeiboTextUrlSpan.class);
                        for (WeiboTextUrlSpan span : spans) {
                            int start = ss.getSpanStart(span);
                            int end = ss.getSpanEnd(span);
                            if (start <= ix && ix <= end) {
                                is_url = true;
                                mStart = start;
                                mEnd = end;
                                break;
                            }
                        }
                        consume = is_url;

                        if (is_url && !consume) {
                            clearBackgroundColorSpans(ss, widget);
                        }
                        if (consume) {
                            BackgroundColorSpan bgColorSpan = new BackgroundColorSpan(Utilities
                                    .getColor(R.color.holo_blue_light));
                            ss.setSpan(bgColorSpan, mStart, mEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            widget.setText(ss);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        LongClickableLinkMovementMethod.getInstance().removeLongClickCallback();
                        clearBackgroundColorSpans(ss, widget);
                    default:
                        break;
                }
                return consume;
            }

            private void clearBackgroundColorSpans(SpannableString ss, TextView widget) {
                BackgroundColorSpan[] spans = ss.getSpans(0, ss.length(), BackgroundColorSpan.class);
                for (BackgroundColorSpan span : spans) {
                    ss.removeSpan(span);
                    widget.setText(ss);
                }
            }
        };

        public void add(CommentItem o) {
            list.add(o);
        }

        public void addAll(List<CommentItem> tempList) {
            list.addAll(tempList);
        }
        public void clear() {
            list.clear();
        }
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // A new row is inflated only when there is no view to reuse; its child views are
                // looked up once and stored in the tag.
                convertView = mInflater.inflate(R.layout.item_weibo_comment, null, false);
                holder.avatar = (ImageView)convertView.findViewById(R.id.avatar);
                holder.user_name = (TextView)convertView.findViewById(R.id.user_name);
                holder.time = (TextView)convertView.findViewById(R.id.time);
                holder.text = (TextView)convertView.findViewById(R.id.text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            // Each comment is read through user_info for name, avatar and uid, so every comment
            // needs one.
            final CommentItem item = list.get(position);
            holder.user_name.setText(item.user_info.uname);
            String time = TimeUtils.getListTime(item.ctime,TimeUtils.sYearFormat24);
            // The time is set only when it differs from what the reused row already shows.
            if (!time.equals(holder.time.getText().toString()))
                holder.time.setText(time);

            // The touch listener and avatar click are attached on every bind, so a reused row acts
            // on its current comment.
            holder.text.setOnTouchListener(mTextOnTouchListener);
            // Comment link spans are cached on the item, like the weibo text.
            if (TextUtils.isEmpty(item.textSpannable)) {
                item.textSpannable = TextUtils.addWeiboLinks(item.content);
            }
            holder.text.setText(item.textSpannable);
            ImageDownloader.downloadImage(holder.avatar, item.user_info.avatar_middle, false, ImageDownloader.ImageType.AVATAR_MEDIUM);
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(WeiboDetailZfActivity.this, FriendInfoActivity.class);
                    intent.putExtra("uid", item.user_info.uid+"");
                    startActivity(intent);
                }
            });
            return convertView;
        }
        private class ViewHolder {
            TextView user_name;
            ImageView avatar;
            TextView time;
            TextView text;
        }
    }


    /**
     * 赞
     */
    private void addDigg(){
        // Sends feed_id to the like endpoint. On status 1 it marks the weibo liked and parses
        // digg_count, which is kept as a string, adds one (for example "4" becomes "5") and
        // updates both count labels. Any other status changes nothing.
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("feed_id", weiboListItem.feed_id);
        UIHelper.reqGetData(WeiboDetailZfActivity.this, AddDiggBean.class, map, null, new IResponseListener() {
            @Override
            public void onSuccess(Object data) {
                AddDiggBean bean = (AddDiggBean)data;
                if(bean.status == 1){
                    showToast("点赞成功");
                    weiboListItem.is_digg = "1";
                    btn_zan.setBackgroundResource(R.drawable.zan_btn02);
                    weiboListItem.digg_count = Integer.parseInt(weiboListItem.digg_count) + 1 + "";
                    if(!"0".equals(weiboListItem.digg_count))
                    {
                        tv_zancount.setText(weiboListItem.digg_count+"");

                    }else {
                        tv_zancount.setText("");
                    }
                    rb_2.setText("赞 "+weiboListItem.digg_count);


                }
            }

            @Override
            public void onReqStart() {
                // The progress dialog covers the request from start to finish.
                showProgressDialog();
            }

            @Override
            public void onFinish() {
                removeProgressDialog();
            }

            @Override
            public void onFailure(Object data) {

            }
        });
    }

    /**
     * 删除赞
     */
    private void delDigg(){
        // Mirror of addDigg: on status 1 it clears is_digg and subtracts one. For example, "1"
        // becomes "0", which blanks tv_zancount while rb_2 shows "0".
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("feed_id", weiboListItem.feed_id);
        UIHelper.reqGetData(WeiboDetailZfActivity.this, DelDiggBean.class, map, null, new IResponseListener() {
            @Override
            public void onSuccess(Object data) {
                DelDiggBean bean = (DelDiggBean)data;
                if(bean.status == 1){
                    showToast("取消点赞");
                    weiboListItem.is_digg = "0";
                    btn_zan.setBackgroundResource(R.drawable.zan_btn01);
                    weiboListItem.digg_count = Integer.parseInt(weiboListItem.digg_count) - 1 + "";
                    if(!"0".equals(weiboListItem.digg_count))
                    {
                        tv_zancount.setText(weiboListItem.digg_count+"");

                    }else {
                        tv_zancount.setText("");
                    }
                    rb_2.setText("赞 "+weiboListItem.digg_count);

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
            public void onFailure(Object data) {

            }
        });
    }

    /**
     * 收藏
     */
    private void doFavorite(){
        // Sends feed_id to the favourite endpoint; the screen shows the new state only when the
        // response status is 1.
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("feed_id", weiboListItem.feed_id);
        UIHelper.reqGetData(WeiboDetailZfActivity.this, DoFavoriteBean.class, map, null, new IResponseListener() {
            @Override
            public void onSuccess(Object data) {
                DoFavoriteBean bean = (DoFavoriteBean)data;
                if(bean.status == 1){
                    showToast("收藏成功");
                    // Only the local flag and the icon change, with no reload. A weibo without
                    // iscoll gets one here.
                    if(weiboListItem.iscoll == null){
                        weiboListItem.iscoll = new IsCollItem();
                    }
                    weiboListItem.iscoll.colled = "1";
                    btn_shoucang.setImageResource(R.drawable.shoucang_red);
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
            public void onFailure(Object data) {

            }
        });
    }

    /**
     * 取消收藏
     */
    private void doUnFavorite(){
        // btnClick calls this when iscoll is present with colled "1"; on status 1 the callback
        // sets colled back to "0" and restores the plain icon.
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("feed_id", weiboListItem.feed_id);
        UIHelper.reqGetData(WeiboDetailZfActivity.this, DoUnFavoriteBean.class, map, null, new IResponseListener() {
            @Override
            public void onSuccess(Object data) {
                DoUnFavoriteBean bean = (DoUnFavoriteBean)data;
                if(bean.status == 1){
                    showToast("取消收藏成功");
                    weiboListItem.iscoll.colled = "0";
                    btn_shoucang.setImageResource(R.drawable.shoucang_btn01);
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
            public void onFailure(Object data) {

            }
        });

    }




}
