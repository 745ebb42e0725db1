/*
 * Lets the user create or edit a World of Warcraft role card. The "page" extra picks the mode: 0
 * builds a new card from a checked role passed as "data", while any other value edits the GameItem
 * passed as "item". Both modes hide the position boxes the role's class cannot take. createRole
 * turns the check boxes, the four score texts and the introduction into one POST and hands the
 * result back through setResult. Deleting is a two-step request chain (delCheckRole then delRole),
 * reachable only in edit mode. Each score is picked from a popup list built by showPopWindow.
 */
package com.game.sns.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.game.sns.BaseActivity;
import com.game.sns.R;
import com.game.sns.UIHelper;
import com.game.sns.bean.BaseBean;
import com.game.sns.bean.GameAddData;
import com.game.sns.bean.GameWowCheckRole;
import com.game.sns.bean.GetGameBean;
import com.game.sns.utils.MyUtils;
import com.game.sns.utils.StringUtils;
import com.game.sns.volley.IResponseListener;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class GameInfoWowActivity2 extends BaseActivity {
    @ViewInject(id = R.id.et_intro)
    private EditText et_intro;
    @ViewInject(id = R.id.cb_position1)
    private CheckBox cb_position1;
    @ViewInject(id = R.id.cb_position2)
    private CheckBox cb_position2;
    @ViewInject(id = R.id.cb_position3)
    private CheckBox cb_position3;
    @ViewInject(id = R.id.cb_position4)
    private CheckBox cb_position4;
    @ViewInject(id = R.id.cb_target1)
    private CheckBox cb_target1;
    @ViewInject(id = R.id.cb_target2)
    private CheckBox cb_target2;
    @ViewInject(id = R.id.cb_target3)
    private CheckBox cb_target3;
    @ViewInject(id = R.id.cb_target4)
    private CheckBox cb_target4;
    @ViewInject(id = R.id.cb_target5)
    private CheckBox cb_target5;
    @ViewInject(id = R.id.cb_target6)
    private CheckBox cb_target6;
    @ViewInject(id = R.id.tv_type1_value, click = "btnClick")
    private TextView tv_type1_value;
    @ViewInject(id = R.id.tv_type2_value, click = "btnClick")
    private TextView tv_type2_value;
    @ViewInject(id = R.id.tv_type3_value, click = "btnClick")
    private TextView tv_type3_value;
    @ViewInject(id = R.id.tv_type4_value, click = "btnClick")
    private TextView tv_type4_value;
    @ViewInject(id = R.id.cb_time1)
    private CheckBox cb_time1;
    @ViewInject(id = R.id.cb_time2)
    private CheckBox cb_time2;
    @ViewInject(id = R.id.cb_time3)
    private CheckBox cb_time3;
    @ViewInject(id = R.id.cb_time4)
    private CheckBox cb_time4;
    @ViewInject(id = R.id.btn_save, click = "btnClick")
    private Button btn_save;
    @ViewInject(id = R.id.btn_del, click = "btnClick")
    private Button btn_del;
    @ViewInject(id = R.id.cb_type1)
    private CheckBox cb_type1;
    @ViewInject(id = R.id.cb_type2)
    private CheckBox cb_type2;
    @ViewInject(id = R.id.cb_type3)
    private CheckBox cb_type3;
    @ViewInject(id = R.id.cb_type4)
    private CheckBox cb_type4;
    /**
     * Holds the popup currently shown for a score choice; closePopwindow dismisses it and resets
     * the field to null.
     */
    private PopupWindow popupWindow;
    private String serverName;
    private String playerName;
    /**
     * Set only in edit mode; delCheckRole, delRole and the edit branch of createRole all read it.
     */
    private GetGameBean.GameItem item;
    /**
     * Set only in create mode; updatePostion reads its classid and createRole reads its check_role
     * flag.
     */
    private GameWowCheckRole.WowCheckRoleItem roleInfo;
    private String summary;
    /**
     * Read from the intent and kept here.
     */
    private boolean checkRole;
    /**
     * 0 means create mode, and any other value means edit mode; this is chosen once from the
     * "page" extra and never changes afterwards.
     */
    private int typePage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar();
        // The layout must be set before the injection on the next line, because injection looks up
        // each view id in this content.
        setAbContentView(R.layout.activity_game_playerinfo_wow2);
        FinalActivity.initInjectedView(this);
        mTitleBar.setLogo(R.drawable.btn_back);
        mTitleBar.setTitleText("角色信息-魔兽世界");
        // A missing "page" extra defaults to 0, so the screen falls back to create mode.
        typePage = getIntent().getIntExtra("page",0);
        serverName = getIntent().getStringExtra("serverName");
        playerName = getIntent().getStringExtra("playerName");
        summary = getIntent().getStringExtra("summary");
        checkRole = getIntent().getBooleanExtra("checkRole",false);
        if(typePage == 0){
            roleInfo = (GameWowCheckRole.WowCheckRoleItem) getIntent().getSerializableExtra("data");
            et_intro.setText(summary);
            // Create mode has no saved card to delete; hiding the button also keeps delCheckRole
            // from running while item is null.
            btn_del.setVisibility(View.GONE);
            // Called after roleInfo or item is assigned, because updatePostion reads the class
            // from whichever one the mode uses.
            updatePostion();
        }else {
            item = (GetGameBean.GameItem) getIntent().getSerializableExtra("item");
            // initView fills the boxes before updatePostion hides some of them, so a hidden box
            // keeps whatever checked state the saved card gave it.
            initView();
            updatePostion();
        }
    }

    private void initView() {
        et_intro.setText(item.role_summary);
        MyUtils.setGameCheckBox(item.skilled_position,cb_position1,cb_position2,cb_position3,cb_position4);
        MyUtils.setWowGameCheckBox(item.favourite_model,cb_target1,cb_target2,cb_target3,cb_target4
                ,cb_target5,cb_target6);
        // the types before the "|", in the codes MyUtils.getWowType gives the four boxes
        List<String> types = Arrays.asList((item.favourite_model == null ? "" : item.favourite_model.replaceAll("[|].*", "")).split(","));
        // The part before the first "|" is split on commas. For example, favourite_model
        // "4,10|..." gives ["4","10"], which checks cb_type1 and cb_type3. A null value becomes ""
        // and then [""], so no type box is checked.
        cb_type1.setChecked(types.contains("4"));
        cb_type2.setChecked(types.contains("6"));
        cb_type3.setChecked(types.contains("10"));
        cb_type4.setChecked(types.contains("12"));
        MyUtils.setGameCheckBox(item.game_time,cb_time1,cb_time2,cb_time3,cb_time4);
        // The three bracket scores are formatted with mode 1, and the rbg score on the last line
        // uses mode 2.
        tv_type1_value.setText(MyUtils.getWowScore(item.vtwo,1));
        tv_type2_value.setText(MyUtils.getWowScore(item.vthree,1));
        tv_type3_value.setText(MyUtils.getWowScore(item.vfive,1));
        tv_type4_value.setText(MyUtils.getWowScore(item.rbg, 2));
    }

    /**
     * 按职业隐藏不可选的位置
     */
    private void updatePostion() {
        int type;
        // Create mode takes the class from roleInfo.classid as a string parsed to int; edit mode
        // uses the int item.classtype directly.
        if(typePage == 0){
            type = Integer.valueOf(roleInfo.classid);
        }else {
            type = item.classtype;
        }
        // Each case hides the positions that class cannot fill. For example, type 3, 8 or 9 leaves
        // only cb_position2 visible. A class with no case keeps all four boxes.
        switch (type){
            case 5:
                cb_position1.setVisibility(View.GONE);
                cb_position4.setVisibility(View.GONE);
                break;
            case 3:
            case 8:
            case 9:
                cb_position1.setVisibility(View.GONE);
                cb_position3.setVisibility(View.GONE);
                cb_position4.setVisibility(View.GONE);
                break;
            case 4:
                cb_position2.setVisibility(View.GONE);
                cb_position3.setVisibility(View.GONE);
                cb_position4.setVisibility(View.GONE);
                break;
            case 1:
            case 6:
                cb_position2.setVisibility(View.GONE);
                cb_position3.setVisibility(View.GONE);
                break;
            case 7:
                cb_position4.setVisibility(View.GONE);
                break;
            case 2:
            case 10:
                cb_position2.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * The click attribute in the field injections names this method, so its name and its single
     * View parameter must stay as they are. Each score text opens the popup with its own index,
     * and that index picks the label array.
     */
    public void btnClick(View v){
        switch (v.getId()){
            case R.id.btn_save:
                createRole();
                break;
            case R.id.btn_del:
                // Deletion starts only after the user confirms this dialog.
                showDialog("提示", "是否确认删除角色", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delCheckRole();
                    }
                });

                break;
            case R.id.tv_type1_value:
                showPopWindow(1, tv_type1_value);
                break;
            case R.id.tv_type2_value:
                showPopWindow(2, tv_type2_value);
                break;
            case R.id.tv_type3_value:
                showPopWindow(3, tv_type3_value);
                break;
            case R.id.tv_type4_value:
                showPopWindow(4, tv_type4_value);
                break;
        }
    }

    /**
     * 保存或创建角色信息
     */
    private void createRole() {
        //校验用户是否输入资料卡信息
        summary = et_intro.getEditableText().toString();
        // An empty introduction stops the save with a prompt, and no request is sent.
        if(StringUtils.isEmpty(summary)) {
            showToast("请输入游戏角色介绍");
        }else {
            // LinkedHashMap sends the parameters in the order they are put here. The success
            // callback later reads this same map back to update item.
            Map<String,Object> params = new LinkedHashMap<String, Object>();
            // Create mode names the role by the server and player names from the intent. The
            // freeze flag is "0" when the checked role passed the check and "1" otherwise.
            if(typePage == 0){
                params.put("server",serverName);
                params.put("role",playerName);
                if(roleInfo.check_role){
                    params.put("inputInfo[freeze]","0");
                }else {
                    params.put("inputInfo[freeze]", "1");
                }
            }else {
                // Edit mode names the role by the item's realm and name and adds its id, so the
                // server updates the existing card.
                params.put("server",item.realm);
                params.put("role",item.name);
                params.put("inputInfo[id]",item.id);
            }
            params.put("inputInfo[role_summary]",summary);
            params.put("inputInfo[skilled_position]", MyUtils.getStringForCheckbox(cb_position1,
                    cb_position2, cb_position3, cb_position4));
            // Joins the type codes and the target codes with "|". initView relies on this layout
            // when it takes the part before "|" as the type list.
            params.put("inputInfo[favourite_model]", MyUtils.getWowType(
                            cb_type1, cb_type2, cb_type3, cb_type4) + "|"
                    + MyUtils.getWowTarget(cb_target1, cb_target2
                            , cb_target3, cb_target4, cb_target5, cb_target6));
            // Each score is sent as the value getWowScorePosition derives from the label now
            // shown, which is either the label loaded by initView or the one picked in the popup.
            params.put("inputInfo[2s]",MyUtils.getWowScorePosition(tv_type1_value.getText().toString()));
            params.put("inputInfo[3s]",MyUtils.getWowScorePosition(tv_type2_value.getText().toString()));
            params.put("inputInfo[5s]",MyUtils.getWowScorePosition(tv_type3_value.getText().toString()));
            params.put("inputInfo[rbg]",MyUtils.getWowScorePosition(tv_type4_value.getText().toString()));
            params.put("inputInfo[game_time]",MyUtils.getStringForCheckbox(cb_time1,cb_time2,cb_time3,cb_time4));
            // Request type 1 is used to create a card and 4 to update one.
            int reqType = 1;
            if(typePage!=0){
                reqType = 4;
            }
            UIHelper.reqPostData(this, GameAddData.class,params,reqType,new IResponseListener(){

                @Override
                public void onSuccess(Object response) {
                    GameAddData data = (GameAddData) response;
                    if(data != null){
                        String status = data.status.toString();
                        // status is an object, so its text is compared against "1", "1.0" and
                        // "true". This counts success whether the value arrives as an integer, a
                        // decimal or a boolean. Any other status shows the server's info message.
                        if("1.0".equals(status)||"1".equals(status)||"true".equals(status)){
                            if(typePage == 0){
                                showToast("创建成功");
                                // The caller gets its own intent back.
                                setResult(RESULT_OK, getIntent());
                                finish();
                            }else {
                                showToast("更新成功");
                                // Copies the values just sent into item, so the caller receives
                                // the edited card without another request. The scores are stored
                                // in the form sent to the server, not as the labels shown on
                                // screen.
                                item.game_time = params.get("inputInfo[game_time]").toString();
                                item.role_summary = params.get("inputInfo[role_summary]").toString();
                                item.skilled_position = params.get("inputInfo[skilled_position]").toString();
                                item.favourite_model = params.get("inputInfo[favourite_model]").toString();
                                item.vtwo = params.get("inputInfo[2s]").toString();
                                item.vthree = params.get("inputInfo[3s]").toString();
                                item.vfive = params.get("inputInfo[5s]").toString();
                                item.rbg = params.get("inputInfo[rbg]").toString();
                                item.favourite_model = params.get("inputInfo[favourite_model]").toString();
                                // The edited item goes back to the caller.
                                Intent intent = getIntent();
                                intent.putExtra("item", item);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }else {
                            showToast(data.info);
                        }
                    }else {
                        showToast("请求失败");
                    }
                }

                @Override
                public void onReqStart() {
                    // The progress dialog spans the request and is removed in onFinish.
                    showProgressDialog();
                }

                @Override
                public void onFinish() {
                    removeProgressDialog();
                }

                @Override
                public void onFailure(Object error) {

                }
            });
        }
    }

    /**
     * 删除角色资料卡信息
     */
    private void delCheckRole() {
        // The dialog is shown here directly because this listener's onReqStart does nothing.
        showProgressDialog();
        Map<String,Object> params = new LinkedHashMap<String, Object>();
        // Needs item, which exists only in edit mode; the delete button is hidden in create mode.
        params.put("role",item.id);
        UIHelper.reqPostData(this, BaseBean.class,params,13,new IResponseListener(){

            @Override
            public void onSuccess(Object response) {
                BaseBean bean = (BaseBean) response;
                // Status 0 from request 13 means the role leads a team. The user must confirm
                // again, since deleting it also disbands the team, and the call then passes true
                // as check_leader.
                if(bean.status == 0){
                    showDialog("提示", "该角色为队长，删除将会自动进行解散战队，是否确认删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            delRole(item.id, true);
                        }
                    });
                }else {
                    // Any other status deletes the role straight away, passing false as
                    // check_leader.
                    delRole(item.id, false);
                }
            }

            @Override
            public void onReqStart() {

            }

            @Override
            public void onFinish() {
                removeProgressDialog();
            }

            @Override
            public void onFailure(Object error) {

            }
        });
    }

    /**
     * Sends the final delete as request 16. isDuizhang becomes the text "true" or "false" in
     * check_leader.
     */
    private void delRole(String id, boolean isDuizhang) {
        showProgressDialog();
        Map<String,Object> params = new LinkedHashMap<String, Object>();
        params.put("role",id);
        params.put("check_leader",String.valueOf(isDuizhang));
        UIHelper.reqPostData(this, BaseBean.class,params,16,new IResponseListener(){

            @Override
            public void onSuccess(Object response) {
                BaseBean bean = (BaseBean) response;
                // Only status 1 counts as deleted. The "isDel" flag is written onto the activity's
                // own intent, and that intent goes back as the result, so the caller can tell a
                // deletion from an edit.
                if(bean.status == 1){
                    showToast("刪除成功");
                    getIntent().putExtra("isDel",true);
                    setResult(RESULT_OK, getIntent());
                    finish();
                }else {
                    showToast("刪除失败");
                }
            }

            @Override
            public void onReqStart() {

            }

            @Override
            public void onFinish() {
                removeProgressDialog();
            }

            @Override
            public void onFailure(Object error) {

            }
        });
    }

    /**
     * Builds a new popup each time it is called and replaces any earlier one in popupWindow.
     * position picks the label array, and a picked label is written straight into tv.
     */
    private void showPopWindow(int position, final TextView tv) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_wow_pve, null);
        // The popup fills the whole window and can take focus, so the list inside it receives
        // touches and key events.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, true);
        // On PopupWindow, a background drawable is what lets an outside touch or the back key
        // dismiss the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        // btn_save serves only as the anchor that gives the popup a window. Gravity.CENTER with
        // zero offsets places it in the middle of that window.
        popupWindow.showAtLocation(btn_save, Gravity.CENTER, 0, 0);
        ListView listView = (ListView) contentView.findViewById(R.id.listview);
        final String[] labels;
        // The rbg score (4) uses the wow array and the 3-player and 5-player scores (2 and 3)
        // share wow3. Index 1 and any other value fall back to wow2.
        switch (position){
            case 4:
                labels = getResources().getStringArray(R.array.wow);
                break;
            case 2:
            case 3:
                labels = getResources().getStringArray(R.array.wow3);
                break;
            case 1:
                labels = getResources().getStringArray(R.array.wow2);
                break;
            default:
                labels = getResources().getStringArray(R.array.wow2);
                break;
        }
        TextView btn_cancle = (TextView) contentView.findViewById(R.id.btn_cancle);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopwindow();
                switch (v.getId()) {
                    case R.id.btn_cancle:
                        closePopwindow();
                        break;
                }
            }
        };
        // The adapter shares the same labels array that the item click reads, so a row's index
        // maps straight to its label.
        PopAdapter adapter = new PopAdapter(labels);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                closePopwindow();
                // Writes the chosen label into the score text; createRole converts it only when
                // the card is saved.
                tv.setText(labels[position]);
            }
        });
        btn_cancle.setOnClickListener(listener);
    }
    /**
     * Safe to call when nothing is shown. Resetting the field stops a later call from dismissing
     * the same window twice.
     */
    private void closePopwindow() {
        if(popupWindow!=null){
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Shows one text row per label. The item click reads the labels array directly, which is why
     * getItem and getItemId return placeholders.
     */
    private class PopAdapter extends BaseAdapter{

        private String[] value;
        public PopAdapter(String[] value){
            this.value = value;
        }

        @Override
        public int getCount() {
            // A null array shows an empty list rather than throwing.
            return value == null? 0:value.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A fresh row is inflated only when there is no view to recycle. A recycled row keeps
            // its ViewHolder in its tag, so findViewById runs once per row view.
            if(convertView == null){
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_wow_pve, null,false);
                holder.tv = (TextView) convertView.findViewById(R.id.tv_value);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv.setText(value[position]);
            return convertView;
        }

        private class ViewHolder{
            TextView tv;
        }
    }
}
