/*
 * Runs the first step of account sign-up: it collects email, nickname, password and confirmation,
 * validates them locally, then asks the server whether the email or nickname is already taken.
 * requestRegister runs verifyFormat and calls checkUser only if that passes. The server reply
 * becomes a Message for the handler, which either opens RegisterActivity2 with the four values or
 * clears the field that clashed. The second step is started for a result with request code 1,
 * which onActivityResult reads back.
 */
package com.game.sns.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sns.BaseActivity;
import com.game.sns.R;
import com.game.sns.UIHelper;
import com.game.sns.bean.BaseBean;
import com.game.sns.utils.MyUtils;
import com.game.sns.utils.StringUtils;
import com.game.sns.volley.IResponseListener;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(id = R.id.et_email)
    private EditText et_email;
    @ViewInject(id = R.id.et_name)
    private EditText et_name;
    @ViewInject(id = R.id.et_psd)
    private EditText et_psd;
    @ViewInject(id = R.id.et_psd_config)
    private EditText et_psd_config;
    @ViewInject(id = R.id.tv_register)
    private TextView tv_register;
    @ViewInject(id = R.id.tv_findpsd)
    private TextView tv_findpsd;
    @ViewInject(id = R.id.btn_register)
    private Button btn_register;
    private int sexPosition = -1;
    /**
     * Receives checkUser outcomes by what code: 0 carries the four input strings in msg.obj and
     * moves on to the next step, while 1 and 2 send the user back to the field that clashed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:

                    MyUtils.hideKeyboard(RegisterActivity.this, et_email);

                    HashMap<String, Object> params = new HashMap<>();
                    // Array order is fixed by checkUser as email, name, password, confirmation; a
                    // change there must be mirrored in these indexes.
                    String[] data = (String[]) msg.obj;
                    params.put("email", data[0]);
                    // The nickname is checked under the key "nick" but handed on as "uname", the
                    // key the second step posts.
                    params.put("uname", data[1]);
                    params.put("password", data[2]);
                    params.put("repassword", data[3]);
                    Intent intent = new Intent(RegisterActivity.this, RegisterActivity2.class);
                    // A HashMap is Serializable, so the whole map travels as one extra, and
                    // RegisterActivity2 reads it back under the same "params" key.
                    intent.putExtra("params", params);
                    startActivityForResult(intent, 1);
                    break;
                case 1:
                    Toast.makeText(getApplicationContext(), "该邮件已经被注册", Toast.LENGTH_SHORT)
                            .show();
                    // Only the clashing field is cleared, so the nickname and passwords stay typed
                    // and the user corrects just the taken value.
                    setEditFocuable(et_email);
                    break;
                case 2:
                    Toast.makeText(getApplicationContext(), "该昵称已经被注册", Toast.LENGTH_SHORT)
                            .show();
                    setEditFocuable(et_name);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar();
        setAbContentView(R.layout.activity_register);
        FinalActivity.initInjectedView(this);
        initView();
    }

    private void initView() {
        mTitleBar.setTitleText("注册账号");
        mTitleBar.setLogo(R.drawable.selector_back_btn);
        btn_register.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register:
                requestRegister();
                break;
            default:
                break;
        }
    }

    /**
     * All four inputs are trimmed first, so leading or trailing spaces in a password are dropped
     * before the match check and before sending.
     */
    private void requestRegister() {
        String email = et_email.getEditableText().toString().trim();
        String name = et_name.getEditableText().toString().trim();
        String psd = et_psd.getEditableText().toString().trim();
        String psd_config = et_psd_config.getEditableText().toString().trim();

        if (verifyFormat(email, name, psd, psd_config)) {
            checkUser(email, name, psd, psd_config);
        }
    }

    // "0": available, "1": email taken, "2": nickname taken
    private void checkUser(final String email, final String name, final String psd, final String psd_config) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("email", email);
        params.put("nick", name);
        // Sends only email and nickname with request type 19; the passwords stay in the closure
        // and go into the handler message only when both values are free.
        UIHelper.reqGetData(getApplicationContext(), BaseBean.class, params, 19,
                new IResponseListener() {

                    @Override
                    public void onReqStart() {

                    }

                    @Override
                    public void onSuccess(Object object) {
                        BaseBean bs = (BaseBean) object;
                        System.out.println(bs.data);
                        // Any data string other than "0", "1" or "2" ends with a maintenance toast
                        // and no handler message, so the form stays as it is.
                        if (bs.data.equals("0")) {
                            Message msg = new Message();
                            msg.obj = new String[]{email, name, psd, psd_config};
                            msg.what = 0;
                            handler.sendMessage(msg);
                        } else if (bs.data.equals("1")) {
                            handler.sendEmptyMessage(1);
                        } else if (bs.data.equals("2")) {
                            handler.sendEmptyMessage(2);
                        } else {
                            Toast.makeText(getApplicationContext(), "系统正在维护", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onFailure(Object error) {
                        showToast("注册失败，请稍后再试");
                    }
                });
    }

    /**
     * Used after the server reports a taken value: it empties the given field, makes it focusable
     * again and toggles the soft keyboard.
     */
    private void setEditFocuable(EditText view) {
        view.setText("");
        view.setFocusable(true);
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one toast appears; for
     * example, an empty nickname combined with a bad email reports the email. Returns true only
     * when every check passes.
     */
    private boolean verifyFormat(String email, String name, String psd, String psd_config) {
        if (StringUtils.isEmpty(email)) {
            showToast("请输入邮箱地址");
            return false;
        }
        if (!StringUtils.isEmail(email)) {
            showToast("请输入正确的邮箱地址");
            return false;
        }

        if (StringUtils.isEmpty(name)) {
            showToast("请输入用户名");
            return false;
        }

        if (StringUtils.isEmpty(psd)) {
            showToast("请输入密码");
            return false;
        }

        if (StringUtils.isEmpty(psd_config)) {
            showToast("请输入确认密码");
            return false;
        }
        // Compared before the strength check, so mismatched passwords are reported even when both
        // are also too short.
        if (!psd.equals(psd_config)) {
            showToast("两次密码输入不一致");
            return false;
        }

        // checkPwd is called once for each code: a result of 1 is reported as a length outside 6
        // to 16, 2 as special characters, and any other result lets the form through.
        if (StringUtils.checkPwd(psd) == 1) {
            showToast("密码长度必须在6-16位之间");
            return false;
        }

        if (StringUtils.checkPwd(psd) == 2) {
            showToast("密码含有特殊字符");
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null data intent, as when the second step finishes without setting a result, skips the
        // switch entirely.
        if (data != null) {
            switch (requestCode) {
                case 1://注册第二步
                    String email = data.getStringExtra("email");
                    String psd = data.getStringExtra("psd");
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
