/*
 * Lets the user write a private message to one contact and posts it to the server. onCreate reads
 * the "page" extra to pick the mode and the source of the recipient: page 1 takes a serialized
 * friend bean, page 3 takes plain uid and name extras, and any other value is treated as a reply
 * that also needs a list_id. The title-bar send button trims and checks the text, then sendMsg
 * builds the request from the same page value. The activity closes only when the server returns
 * status 1.
 */
package com.game.sns.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.game.sns.BaseActivity;
import com.game.sns.R;
import com.game.sns.UIHelper;
import com.game.sns.bean.BaseBean;
import com.game.sns.bean.FriendBeanNew;
import com.game.sns.utils.StringUtils;
import com.game.sns.volley.IResponseListener;

import java.util.LinkedHashMap;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 内容：发送私信
 */
public class PrivateMsgSendActivity extends BaseActivity {

    @ViewInject(id = R.id.et_content)
    private EditText et_content;

    @ViewInject(id = R.id.tv_contact)
    private TextView tv_contact;
    private String name;
    private int uid;
    private int list_id;
    /**
     * Defaults to 1, which is also the value used when the intent has no "page" extra.
     */
    private int page = 1;
    private FriendBeanNew.FriendBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar();
        setAbContentView(R.layout.activity_private_msg_send);
        FinalActivity.initInjectedView(this);
        page = getIntent().getIntExtra("page", 1);
        if (page == 1) {
            mTitleBar.setTitleText("发送私信");
            // Page 1 requires the "bean" extra, since its pals_id and pals_name are read straight
            // away.
            bean = (FriendBeanNew.FriendBean) getIntent().getSerializableExtra("bean");
            uid = bean.pals_id;
            name = bean.pals_name;
        } else if (page == 3) {
            mTitleBar.setTitleText("发送私信");
            // uid falls back to 0 when the extra is absent.
            uid = getIntent().getIntExtra("uid", 0);
            name = getIntent().getStringExtra("name");
        } else {
            mTitleBar.setTitleText("回复私信");
            uid = getIntent().getIntExtra("uid", 0);
            name = getIntent().getStringExtra("name");
            list_id = getIntent().getIntExtra("list_id", 0);
        }
        mTitleBar.setLogo(R.drawable.selector_back_btn);
        mTitleBar.addRightButtonView(R.drawable.selector_top_btn, "发送").setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Trimming means a message of only spaces counts as empty and is never sent.
                String content = et_content.getEditableText().toString().trim();
                if (StringUtils.isEmpty(content)) {
                    showToast("请输入私信内容");
                    return;
                }
                sendMsg(content);
            }
        });
        tv_contact.setText(name);
    }


    private void sendMsg(String value) {
        showProgressDialog();
        // LinkedHashMap keeps keys in insertion order, so "to" is always the first parameter.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("to", uid + "");
        if (page == 1||page == 3) {
            params.put("content", value);
        }
        // A reply sends its text under reply_content instead of content, together with the id of
        // the conversation being answered.
        if (page == 2) {

            params.put("reply_content", value);
            params.put("id", list_id + "");
        }
        // page 3 sends a new message through the same request as page 1
        int reqType = page;
        if (page == 3) {
            reqType = 1;
        }
        UIHelper.reqPostData(this, BaseBean.class, params, reqType, new IResponseListener() {
            @Override
            public void onReqStart() {
            }

            @Override
            public void onSuccess(Object object) {
                BaseBean bean = (BaseBean) object;
                // Only status 1 counts as delivered; any other status keeps the screen open with
                // the typed text so the user can try again.
                if (bean.status == 1) {
                    showToast("发送成功");
                    finish();
                } else {
                    showToast("发送失败，请重试...");
                }
            }

            @Override
            public void onFinish() {
                // Closes the dialog opened at the top of sendMsg.
                removeProgressDialog();
            }


            @Override
            public void onFailure(Object error) {
                showToast("发送失败，请重试...");
            }
        });
    }


}
