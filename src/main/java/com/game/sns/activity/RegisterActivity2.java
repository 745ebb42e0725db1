/*
 * Runs the second sign-up step: it takes the map built by the first step, adds city, birthday and
 * sex, and posts the whole map to register the account. Picking a city opens CityListActivity with
 * request code 3, and onActivityResult writes the readable names into tv_city and the ids into the
 * map. requestRegister checks that the birthday and city text are present before posting. On
 * status 1 the handler logs in with the email and password carried over from step one. The radio
 * group only updates sexPosition, which is read at submit time.
 */
package com.game.sns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.game.sns.BaseActivity;
import com.game.sns.R;
import com.game.sns.UIHelper;
import com.game.sns.bean.BaseBean;
import com.game.sns.bean.CityInfo;
import com.game.sns.utils.PreferenceOperateUtils;
import com.game.sns.utils.StringUtils;
import com.game.sns.volley.IResponseListener;
import com.google.gson.Gson;

import java.util.HashMap;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

public class RegisterActivity2 extends BaseActivity implements View.OnClickListener {

    @ViewInject(id = R.id.tv_city)
    private TextView tv_city;
    @ViewInject(id = R.id.tv_birth)
    private TextView tv_birth;

    @ViewInject(id = R.id.rg)
    private RadioGroup rg;


    @ViewInject(id = R.id.tv_register)
    private TextView tv_register;
    @ViewInject(id = R.id.tv_findpsd)
    private TextView tv_findpsd;
    @ViewInject(id = R.id.btn_register)
    private Button btn_register;



    /**
     * Starts at 1, so "1" is sent if the radio group never reports a change; rb_nan sets 1 and
     * rb_nv sets 2.
     */
    private int sexPosition = 1;

    /**
     * Holds email, uname, password and repassword from RegisterActivity; it is changed in place
     * and sent whole by requestRegister.
     */
    private HashMap<String, Object> params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar();
        setAbContentView(R.layout.activity_register2);
        FinalActivity.initInjectedView(this);
        // Must arrive in the intent, because onActivityResult and requestRegister both write into
        // this map directly.
        params = (HashMap<String, Object>) getIntent().getSerializableExtra("params");
        initView();
    }

    private void initView() {
        mTitleBar.setTitleText("注册账号");
        mTitleBar.setLogo(R.drawable.selector_back_btn);
        btn_register.setOnClickListener(this);
        tv_city.setOnClickListener(this);
        tv_birth.setOnClickListener(this);


        // These assign fields of the base class, which are not declared here.
        db = FinalDb.create(this);
        gson = new Gson();
        preferenceUtils = new PreferenceOperateUtils(this, "login");


        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.rb_nan:
                        sexPosition = 1;
                        break;
                    case R.id.rb_nv:
                        sexPosition = 2;
                        break;
                    default:
                        break;
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_city:
                Intent cityIntent = new Intent(this, CityListActivity.class);
                startDefaultActivityForResult(cityIntent, 3);
                break;
            case R.id.btn_register:
                requestRegister();
                break;
            case R.id.tv_birth:
                // The wheel layout is inflated fresh on every tap, and initWheelDate writes the
                // chosen date into tv_birth, which requestRegister later reads as the birthday.
                View mTimeView1 = mInflater.inflate(R.layout.wheel_choose_three, null);
                initWheelDate(mTimeView1, tv_birth);
                showDialog(1, mTimeView1, 40);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            switch (requestCode) {
                case 3:
                    CityInfo provinceInfo = (CityInfo) data.getSerializableExtra("provinceInfo");
                    CityInfo cityInfo = (CityInfo) data.getSerializableExtra("cityInfo");
                    CityInfo areaInfo = (CityInfo) data.getSerializableExtra("areaInfo");
                    // Builds the display text with a space after province and city, for example "P
                    // C A"; a pick with no area leaves a trailing space, which the trim in
                    // requestRegister removes before the text is sent as city_names.
                    StringBuilder sb = new StringBuilder();
                    if (provinceInfo != null) {
                        sb.append(provinceInfo.title + " ");
                    }
                    if (cityInfo != null) {
                        sb.append(cityInfo.title + " ");
                    }
                    if (areaInfo != null) {
                        sb.append(areaInfo.title);
                    }
                    tv_city.setText(sb.toString());
                    sb = new StringBuilder();
                    // Ids of an earlier pick are dropped, so a level missing from this pick is not sent.
                    params.remove("province");
                    params.remove("city");
                    params.remove("area");
                    if (provinceInfo != null) {
                        params.put("province", provinceInfo.id);
                        sb.append(provinceInfo.id);
                    }
                    if (cityInfo != null) {
                        params.put("city", cityInfo.id);
                        sb.append("," + cityInfo.id);
                    }
                    if (areaInfo != null) {
                        params.put("area", areaInfo.id);
                        sb.append("," + areaInfo.id);
                    }
                    // Ids are joined by commas in province, city, area order: with province id 5,
                    // city id 12 and no area, the value is "5,12". A pick without a province
                    // starts with a comma.
                    params.put("city_ids", sb.toString());
                    break;

                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void requestRegister() {
        // Read from the label text, so a city counts as chosen once onActivityResult has filled
        // tv_city.
        String city = tv_city.getText().toString();
        String age = tv_birth.getText().toString();

        // Birthday is checked before city, so an empty form reports the age message first.
        if (StringUtils.isEmpty(age)) {
            showToast("请输入年龄");
            return;
        }

        if (StringUtils.isEmpty(city)) {
            showToast("请选择城市");
            return;
        }
        params.put("birthday", age);
        params.put("sex", sexPosition + "");
        params.put("city_names", tv_city.getText().toString().trim());
        // Request type 8 posts the step-one fields together with birthday, sex, city_names and any
        // city ids; the progress dialog opens in onReqStart, not before the call.
        UIHelper.reqPostData(this, BaseBean.class, params, 8, new IResponseListener() {

            @Override
            public void onReqStart() {
                showProgressDialog();
            }

            @Override
            public void onSuccess(Object object) {
                removeProgressDialog();
                BaseBean bseBean = (BaseBean) object;
                if (bseBean.status == 1) {
                    // page and pageRelogin are base-class fields; page is set here before the
                    // handler runs LoginHall.
                    page = pageRelogin;
                    handler.sendEmptyMessage(0);
                } else {
                    // Any other status shows the server's info text and closes this step without a
                    // result, which returns the user to the first form.
                    showToast(bseBean.info);
                    finish();
                }

            }

            @Override
            public void onFinish() {
                removeProgressDialog();
            }


            @Override
            public void onFailure(Object error) {
                showToast("注册失败，请稍后再试");
                removeProgressDialog();
            }
        });

    }

    // logs in with the freshly registered account
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Logs in with the step-one email and password, so both keys must be present
                    // in params or toString throws; the value 2 and this activity are passed to
                    // the base-class LoginHall.
                    LoginHall(params.get("email").toString(), params.get("password").toString(), 2, RegisterActivity2.this);
                    break;
                default:
                    break;
            }
        }
    };


}
