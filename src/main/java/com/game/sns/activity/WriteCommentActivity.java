/*
 * Provides the screen for writing a comment, a repost or a reply on a feed item, with a character
 * counter, a mention picker and an emoji panel. onCreate injects the views and wires the send
 * button, then initView reads the mode flags and target items from the launching intent. The
 * chosen mode decides the title, the hint and which parameters requestCommentWeibo posts. The
 * emoji panel is a pager of six grids whose taps insert bracketed codes shown as 50x50 image
 * spans, or delete them whole. On a successful post the screen hands position, flags and reply
 * index back to the caller with RESULT_OK and finishes.
 */
package com.game.sns.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.game.sns.BaseActivity;
import com.game.sns.GameApplication;
import com.game.sns.R;
import com.game.sns.UIHelper;
import com.game.sns.adapter.FaceAdapter;
import com.game.sns.adapter.FacePageAdeapter;
import com.game.sns.bean.CommentBean;
import com.game.sns.bean.CommentItem;
import com.game.sns.bean.WeiboListItem;
import com.game.sns.utils.MyUtils;
import com.game.sns.utils.StringUtils;
import com.game.sns.view.CirclePageIndicator;
import com.game.sns.view.JazzyViewPager;
import com.game.sns.volley.IResponseListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Handles clicks from the edit box and the topic, mention and emotion buttons in one switch on the
 * view id.
 */
public class WriteCommentActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener
{
    @ViewInject(id = R.id.compose_mention)
    private ImageButton compose_mention;

    @ViewInject(id = R.id.compose_topic)
    private ImageButton compose_topic;

    @ViewInject(id = R.id.compose_emotion)
    private ImageButton compose_emotion;

    @ViewInject(id = R.id.layout_panel)
    private FrameLayout layout_panel;

    @ViewInject(id = R.id.cb)
    private CheckBox cb;

    @ViewInject(id = R.id.et_weibo)
    private EditText et_weibo;

    @ViewInject(id = R.id.face_pager)
    private JazzyViewPager faceViewPager;

    @ViewInject(id = R.id.layout_face)
    private LinearLayout layout_face;

    @ViewInject(id = R.id.tv_or)
    private TextView tv_or;

    @ViewInject(id = R.id.tv_num)
    private TextView tv_num;

    @ViewInject(id = R.id.gv_panel)
    private GridView gv_panel;

    /**
     * Mirrors the checkbox. In repost mode it chooses between a plain repost and a repost that
     * also comments; in the other modes it adds ifShareFeed "1". It is also returned to the
     * caller.
     */
    private boolean ifShareFeed;

    /**
     * When non-null, the request targets this comment's source feed and its row_id/app_uid instead
     * of weiboListItem.
     */
    private CommentItem commentItem;

    /**
     * Must be non-null in repost mode and whenever commentItem is null, since those paths
     * dereference it.
     */
    private WeiboListItem weiboListItem;

    /**
     * Emoji codes copied from the face map's key set, so a page-relative grid position can be
     * turned into a list index.
     */
    private List<String> keys;

    /**
     * Page last selected in the emoji pager, kept up to date by the indicator's listener and used
     * to compute the global emoji index.
     */
    private int currentPage = 0;

    /**
     * Echoed back unchanged in the result intent so the caller knows which item was acted on.
     */
    private int position;

    private boolean isZhuanfa;

    /**
     * Reply mode; initView and requestCommentWeibo check it before isZhuanfa, so it wins when both
     * flags are set.
     */
    private boolean Reply;

    /**
     * Returned to the caller only after a successful reply.
     */
    private int Reply_postion;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initTitleBar();
        setAbContentView(R.layout.activity_writecomment);
        // Injection has to happen before initView, which dereferences the injected views.
        FinalActivity.initInjectedView(this);
        mTitleBar.setLogo(R.drawable.selector_back_btn);
        mTitleBar.addRightButtonView(R.drawable.ic_send_light).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // No client-side emptiness check here, because requestCommentWeibo replaces empty
                // content with a default text.
                requestCommentWeibo();
            }
        });
        initView();

    }

    // 要回复的人名
    private String name;

    private void initView()
    {
        // Missing extras default to 0 and false, which selects plain comment mode.
        position = getIntent().getIntExtra("position", 0);
        Reply_postion = getIntent().getIntExtra("Reply_postion", 0);
        weiboListItem = (WeiboListItem) getIntent().getSerializableExtra("weiboListItem");
        commentItem = (CommentItem) getIntent().getSerializableExtra("commentItem");
        name = getIntent().getStringExtra("uname");
        compose_topic.setOnClickListener(this);
        compose_mention.setOnClickListener(this);
        compose_emotion.setOnClickListener(this);
        isZhuanfa = getIntent().getBooleanExtra("isZhuanfa", false);
        Reply = getIntent().getBooleanExtra("Reply", false);
        System.out.println(Reply);
        if (Reply)
        {
            et_weibo.setHint("写回复...");
            mTitleBar.setTitleText("回复微博");
        }
        else if (isZhuanfa)
        {
            // The repost hint shows the original post's content in the edit box.
            et_weibo.setHint(weiboListItem.feed_content);
            tv_or.setText("同时评论给" + weiboListItem.uname);
            mTitleBar.setTitleText("转发微博");
        }
        else
        {
            mTitleBar.setTitleText("评论微博");
        }
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Keeps ifShareFeed equal to the checkbox state so requestCommentWeibo can read it
                // at send time.
                if (isChecked)
                {
                    ifShareFeed = true;
                }
                else
                {
                    ifShareFeed = false;
                }
            }
        });
        et_weibo.setOnClickListener(this);

        et_weibo.addTextChangedListener(new TextWatcher()
        {
            private CharSequence temp;

            private int editStart;

            private int editEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                temp = s;
                // Shows the whole text length against limitNum, e.g. "12/140". An emoji code
                // counts as all of its characters, not as one.
                tv_num.setText(et_weibo.getEditableText().length() + "/" + limitNum);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                editStart = et_weibo.getSelectionStart();
                editEnd = et_weibo.getSelectionEnd();
                // Over the limit, the selected text plus the character before the cursor are
                // deleted and the text is set again. setText runs this watcher again on the
                // shorter text.
                if (temp.length() > limitNum)
                {
                    showToast("你输入的字数已经超过了限制！");

                    s.delete(editStart - 1, editEnd);
                    int tempSelection = editStart;
                    et_weibo.setText(s);
                    et_weibo.setSelection(tempSelection);
                }
            }
        });
        // Built last, after the editor listeners are in place.
        initFacePage();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        MyUtils.hideKeyboard(WriteCommentActivity.this, et_weibo);
        // Returning false lets the touch go on to the view after the keyboard is hidden.
        return false;
    }

    private void requestCommentWeibo()
    {
        MyUtils.hideKeyboard(WriteCommentActivity.this, et_weibo);
        // LinkedHashMap keeps the parameters in insertion order for the request.
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        if (commentItem == null)
        {
            params.put("feed_id", weiboListItem.feed_id);
        }
        else
        {
            // When commenting from a comment item, the feed id comes from that comment's source
            // feed.
            params.put("feed_id", commentItem.sourceInfo.feed_id);
        }

        String content = et_weibo.getEditableText().toString();
        // 回复某人
        if (Reply)
        {
            System.out.println(weiboListItem == null ? null : weiboListItem.uname);
            // Prefixes the target name, e.g. name "Tom" and text "hi" become "@Tom: hi".
            content = "@" + name + ": " + content;
            System.out.println(content);
        }
        // Blank text is sent as the default repost text. In reply mode the content is never empty
        // because of the prefix.
        if (StringUtils.isEmpty(content))
            content = "转发微博";
        params.put("content", content);
        Integer requestType = null;

        // A repost without "also comment" is sent as request type 1 with comment "0". With the box
        // checked, it keeps the default null type and targets the item like a comment does. A
        // reply is sent as one even with isZhuanfa set.
        if (isZhuanfa && !Reply)
        {
            if (!ifShareFeed)
            {
                requestType = 1;
                params.put("comment", "0");
            }
            else
            {
                String appid;
                // For a repost that carries transpond_data, appid is the original author's uid;
                // otherwise it is the item's own uid.
                if ("1".equals(weiboListItem.is_repost) && weiboListItem.transpond_data != null)
                {
                    appid = weiboListItem.transpond_data.uid;
                }
                else
                {
                    appid = weiboListItem.uid;
                }
                params.put("rowid", weiboListItem.weibo_id);
                params.put("appid", appid);
                params.put("ifShareFeed", "1");
                params.put("comment", "1");
            }

        }
        else
        {
            if (commentItem == null)
            {
                String appid;
                if ("1".equals(weiboListItem.is_repost) && weiboListItem.transpond_data != null)
                {
                    appid = weiboListItem.transpond_data.uid;
                }
                else
                {
                    appid = weiboListItem.uid;
                }
                // rowid falls back to feed_id when the item has no weibo_id.
                params.put("rowid", weiboListItem.weibo_id == null ? weiboListItem.feed_id : weiboListItem.weibo_id);
                params.put("appid", appid);
            }
            else
            {
                // Comment targets use the comment's own row and author ids.
                params.put("rowid", commentItem.row_id);
                params.put("appid", commentItem.app_uid);
            }
            if (ifShareFeed)
            {
                params.put("ifShareFeed", "1");
            }
            if (Reply)
            {
                // Replies are flagged to the server with is_repost "10".
                params.put("is_repost", "10");
            }
        }
        UIHelper.reqPostData(this, CommentBean.class, params, requestType, new IResponseListener()
        {

            @Override
            public void onSuccess(Object response)
            {
                CommentBean bean = (CommentBean) response;

                Intent intent = new Intent();
                // Status 1 means success. Any other status shows the server's info text and leaves
                // the screen open so the user can retry.
                if (bean.status == 1)
                {

                    if (Reply)
                    {
                        showToast("回复成功");
                        intent.putExtra("Reply", Reply);
                        intent.putExtra("Reply_postion", Reply_postion);
                    }
                    else if (isZhuanfa)
                        showToast("转发成功");
                    else
                        showToast("评论成功");

                    // position and ifShareFeed are returned in every success mode; the reply
                    // fields were added above only for replies.
                    intent.putExtra("position", position);
                    intent.putExtra("ifShareFeed", ifShareFeed);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                else
                    showToast(bean.info);
                // The dialog is also removed in onFinish and onFailure, so every outcome clears
                // it.
                removeProgressDialog();
            }

            @Override
            public void onReqStart()
            {
                showProgressDialog();
            }

            @Override
            public void onFinish()
            {
                removeProgressDialog();
            }

            @Override
            public void onFailure(Object error)
            {
                showToast("请求失败，请稍后再试");
                removeProgressDialog();
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.et_weibo:
                // editClickCount counts taps on the edit box; every second tap hides the keyboard.
                editClickCount++;
                if (editClickCount % 2 == 0)
                    MyUtils.hideKeyboard(WriteCommentActivity.this, et_weibo);
                break;
            case R.id.compose_topic:
                // The topic button has no action.
                break;

            // 添加某人
            case R.id.compose_mention:
                Intent mentionIntent = new Intent(WriteCommentActivity.this, ContactListActivity.class);
                // Request code 4 is matched in onActivityResult to insert the picked name.
                startActivityForResult(mentionIntent, 4);
                break;
            // 表情
            case R.id.compose_emotion:
                // Opening the panel hides the keyboard and closing it shows the keyboard again, so
                // only one of them covers the editor at a time. isFaceShow records which one.
                if (!isFaceShow)
                {
                    MyUtils.hideKeyboard(WriteCommentActivity.this, v);
                    layout_face.setVisibility(View.VISIBLE);
                    isFaceShow = true;
                }
                else
                {
                    layout_face.setVisibility(View.GONE);
                    MyUtils.showKeyboard(WriteCommentActivity.this, et_weibo);
                    isFaceShow = false;
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only RESULT_OK results are handled, and super is called only in that case.
        if (resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
                case 4:
                    MyUtils.showKeyboard(WriteCommentActivity.this, et_weibo);
                    String name = data.getStringExtra("name");
                    // Appends " @name " at the end of the text, whatever the cursor position.
                    et_weibo.append(" @" + name + " ");
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shared by the emotion button toggle and the back key handler.
     */
    private boolean isFaceShow = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)// 监听到返回按钮点击事件
        {
            // The first back press while the panel is open only closes it and consumes the event.
            // The next one reaches super.
            if (isFaceShow)
            {
                layout_face.setVisibility(View.GONE);
                isFaceShow = false;
                return true; // 已处理
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initFacePage()
    {
        // 获取表情集合
        Set<String> keySet = GameApplication.getInstance().getFaceMap().keySet();
        // The key set is copied into a list so emoji codes can be fetched by index.
        keys = new ArrayList<String>();
        keys.addAll(keySet);
        List<View> lv = new ArrayList<View>();
        // 共6页
        for (int i = 0; i < 6; ++i)
            lv.add(getGridView(i));
        FacePageAdeapter adapter = new FacePageAdeapter(lv, faceViewPager);
        faceViewPager.setAdapter(adapter);
        faceViewPager.setCurrentItem(currentPage);
        faceViewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(faceViewPager);
        adapter.notifyDataSetChanged();
        // The panel starts hidden, matching isFaceShow's initial false.
        layout_face.setVisibility(View.GONE);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {

            @Override
            public void onPageSelected(int position)
            {
                // Keeps currentPage in step with swipes so a tap maps to the right emoji.
                currentPage = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });
    }

    private GridView getGridView(int i)
    {
        GridView gv = new GridView(this);
        // Seven columns per page; the item at position EmotionNum acts as the delete key.
        gv.setNumColumns(7);
        gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gv.setBackgroundColor(Color.TRANSPARENT);
        gv.setCacheColorHint(Color.TRANSPARENT);
        gv.setHorizontalSpacing(10);
        gv.setVerticalSpacing(10);
        gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
        gv.setGravity(Gravity.CENTER);
        // 设置表情
        gv.setAdapter(new FaceAdapter(WriteCommentActivity.this, i));
        // Stops the grid from scrolling on drag inside a pager page.
        gv.setOnTouchListener(forbidenScroll());
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // 每页最后一项为删除键
                if (position == GameApplication.EmotionNum)
                {
                    // 光标的位置
                    int selection = et_weibo.getSelectionStart();
                    // 全部内容
                    String text = et_weibo.getText().toString();
                    // With the cursor at 0 there is nothing before it, so nothing is deleted.
                    if (selection > 0)
                    {
                        // 截取的字符
                        String text2 = text.substring(selection - 1, selection);
                        // If the character before the cursor is "]" and a "[" exists before it,
                        // the whole code is removed; e.g. "ab[smile]" with the cursor at 9 gives
                        // start 2 and leaves "ab". Otherwise a single character is deleted.
                        int start = text.lastIndexOf("[", selection - 1);
                        if ("]".equals(text2) && start >= 0)
                        {
                            int end = selection;
                            et_weibo.getText().delete(start, end);
                        }
                        else
                        {
                            et_weibo.getText().delete(selection - 1, selection);
                        }
                    }
                }
                else
                {
                    // Global index is page times EmotionNum plus position; e.g. with EmotionNum
                    // 20, page 1 and position 3 it is 23. This relies on the map's values() and
                    // keySet() iterating in the same order.
                    int count = currentPage * GameApplication.EmotionNum + position;

                    // 生成Bitmap
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), (Integer) GameApplication
                        .getInstance().getFaceMap().values().toArray()[count]);
                    if (bitmap != null)
                    {
                        int rawHeigh = bitmap.getHeight();
                        int rawWidth = bitmap.getWidth();
                        // Scales to 50x50 pixels whatever the aspect ratio; e.g. a 100x80 bitmap
                        // gets factors 0.5 wide and 0.625 high.
                        int newHeight = 50;
                        int newWidth = 50;
                        // 计算缩放因子
                        float heightScale = ((float) newHeight) / rawHeigh;
                        float widthScale = ((float) newWidth) / rawWidth;
                        // 新建立矩阵
                        Matrix matrix = new Matrix();
                        matrix.postScale(widthScale, heightScale);
                        // 压缩后图片的宽和高以及kB大小均会变化
                        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, rawWidth, rawHeigh, matrix, true);
                        ImageSpan imageSpan = new ImageSpan(WriteCommentActivity.this, newBitmap);
                        String emojiStr = keys.get(count);
                        SpannableString spannableString = new SpannableString(emojiStr);
                        // The span covers the first "[" through the first "]", so the code is
                        // drawn as an image but stays in the text and is sent as text.
                        spannableString.setSpan(imageSpan, emojiStr.indexOf('['), emojiStr.indexOf(']') + 1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        int index = et_weibo.getSelectionStart();
                        Editable editable = et_weibo.getEditableText();
                        // No cursor, or a cursor at the end, appends; otherwise the code is
                        // inserted at the cursor.
                        if (index < 0 || index >= editable.length())
                        {
                            editable.append(spannableString);
                        }
                        else
                        {
                            editable.insert(index, spannableString);
                        }
                    }
                    else
                    {
                        // If decoding fails, the code is inserted as plain text and the cursor is
                        // placed just after it.
                        String ori = et_weibo.getText().toString();
                        int index = et_weibo.getSelectionStart();
                        StringBuilder stringBuilder = new StringBuilder(ori);
                        stringBuilder.insert(index, keys.get(count));
                        et_weibo.setText(stringBuilder.toString());
                        et_weibo.setSelection(index + keys.get(count).length());
                    }

                }

            }

        });
        return gv;
    }

    private View.OnTouchListener forbidenScroll()
    {
        return new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                // Consuming only ACTION_MOVE keeps taps reaching the item click listener while
                // blocking drags.
                if (event.getAction() == MotionEvent.ACTION_MOVE)
                {
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Shared by the counter text and the over-limit check in the watcher.
     */
    private int limitNum = 140;

    /**
     * Its parity decides when an edit box tap hides the keyboard.
     */
    int editClickCount = 0;

    @Override
    protected void onStop()
    {
        // Only delegates to the base class.
        super.onStop();
    }
}
