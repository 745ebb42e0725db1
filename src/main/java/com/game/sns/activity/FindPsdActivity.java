/*
 * Password recovery screen. When the button is tapped, the email field is checked for being empty
 * and then for email format, and the keyboard is hidden. The address is then posted through
 * UIHelper.reqPostData. The listener shows a progress dialog while the request runs. Status 1
 * shows a confirmation and closes the screen; any other status shows the server's info text, and a
 * failure shows a retry message.
 */
package com.game.sns.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.game.sns.BaseActivity;
import com.game.sns.R;
import com.game.sns.UIHelper;
import com.game.sns.bean.BaseBean;
import com.game.sns.utils.MyUtils;
import com.game.sns.utils.StringUtils;
import com.game.sns.volley.IResponseListener;

import java.util.LinkedHashMap;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * @Title: FindPsdActivity.java
 * @Description: 找回密码
 */
public class FindPsdActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(id = R.id.et_email)
    private EditText et_email;
    @ViewInject(id = R.id.btn_findpsd)
    private Button btn_findpsd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar();
        setAbContentView(R.layout.activity_find_psd);
        FinalActivity.initInjectedView(this);
        initView();
    }

    private void initView() {
        mTitleBar.setTitleText("找回密码");
        mTitleBar.setLogo(R.drawable.selector_back_btn);
        // The activity itself is the click listener, so onClick must dispatch on the view id.
        btn_findpsd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_findpsd:
                requestFindPsd();
                break;

            default:
                break;
        }
    }

    private void requestFindPsd() {
        // Trimmed first, so surrounding spaces never reach the checks or the request.
        String email = et_email.getEditableText().toString().trim();
        if (StringUtils.isEmpty(email)) {
            showToast("请输入邮箱地址");
        } else if (!StringUtils.isEmail(email)) {
            showToast("请输入正确的邮箱地址");
        } else {
            MyUtils.hideKeyboard(this, et_email);

            // building template requests for data
            Map<String, Object> params = new LinkedHashMap<String, Object>();
            params.put("email", email);
            UIHelper.reqPostData(this, BaseBean.class, params, 9, new IResponseListener() {

                @Override
                public void onSuccess(Object Info) {
                    // The dialog is removed here before the toast or finish, and again in onFinish
                    // and onFailure. So dismissal does not depend on which callback comes last.
                    removeProgressDialog();
                    BaseBean bean = (BaseBean) Info;
                    if (bean.status == 1) {
                        showToast("密码已发送你的邮箱");
                        FindPsdActivity.this.finish();
                    } else {
                        // For any status other than 1, bean.info from the server is shown as-is
                        // and the screen stays open.
                        showToast(bean.info);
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
                public void onFailure(Object error) {
                    showToast("请求失败，请稍后再试");
                    removeProgressDialog();
                }
            });
        }
    }
}
