/*
 * Shows one game character's profile card, received through the launching Intent, and lets its
 * owner open two editors for it. onCreate reads the "page" flag and the serialized GameItem into
 * fields, then initView fills every view from that item: class and talent icons loaded by URL,
 * text fields, play-time markers, checkboxes, scores and two fixed-size icon grids. The inner grid
 * adapters size their cells from cHeight and hSpacing, which initView sets before it attaches any
 * adapter. Each editor answers through onActivityResult, which either passes a deletion on to this
 * screen's caller and closes, or stores the returned item and reruns initView.
 */
package com.game.sns.activity;

import com.game.sns.GameApplication;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.game.sns.BaseActivity;
import com.game.sns.R;
import com.game.sns.bean.GetGameBean;
import com.game.sns.utils.ImageLoaderUtil;
import com.game.sns.utils.MyUtils;
import com.game.sns.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Serves as its own listener for the edit and update buttons. Every field marked ViewInject is
 * looked up by id only when onCreate calls initInjectedView, so these fields are null before that
 * call.
 */
public class GameDetailWOWActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(id=R.id.btn_edit) private Button btn_edit;
    @ViewInject(id=R.id.btn_update) private Button btn_update;

    /**
     * The character being shown. It is set from the launching Intent, replaced by each editor
     * result, and read by initView, onClick and the avatar tap handler. When the extra is missing
     * it is null, and initView then leaves every view at its layout default.
     */
    private GetGameBean.GameItem item;
    /**
     * cb_target1 to cb_target6 receive item.favourite_model through MyUtils.setWowGameCheckBox in
     * initView.
     */
    @ViewInject(id=R.id.cb_target1) private CheckBox cb_target1;
    @ViewInject(id=R.id.cb_target2) private CheckBox cb_target2;
    @ViewInject(id=R.id.cb_target3) private CheckBox cb_target3;
    @ViewInject(id=R.id.cb_target4) private CheckBox cb_target4;
    @ViewInject(id=R.id.cb_target5) private CheckBox cb_target5;
    @ViewInject(id=R.id.cb_target6) private CheckBox cb_target6;
    @ViewInject(id=R.id.cb_type1) private CheckBox cb_type1;
    @ViewInject(id=R.id.cb_type2) private CheckBox cb_type2;
    @ViewInject(id=R.id.cb_type3) private CheckBox cb_type3;
    @ViewInject(id=R.id.cb_type4) private CheckBox cb_type4;
    /**
     * The achievement grid is laid out as one row and the equipment grid as nine columns. initView
     * sizes each one from its entry count.
     */
    @ViewInject(id=R.id.gridview_chengjiu) private GridView gridview_chengjiu;
    @ViewInject(id=R.id.gridview_zhuangbei) private GridView gridview_zhuangbei;
    /**
     * Pixel sizes of one grid cell and of the gap between cells, converted from 32 dp and 4 dp in
     * initView. Both adapters make each icon cHeight by cHeight, so the grid size arithmetic in
     * initView depends on the adapters using the same value.
     */
    private int cHeight,hSpacing;
    /**
     * icon1 gets the class icon, and icon2 and icon3 get the icons for telent_1 and telent_2.
     */
    @ViewInject(id=R.id.icon1) private ImageView icon1;
    @ViewInject(id=R.id.icon2) private ImageView icon2;
    @ViewInject(id=R.id.icon3) private ImageView icon3;
    /**
     * image shows the avatar and opens the player's profile when tapped; image1 shows the
     * thumbnail.
     */
    @ViewInject(id=R.id.image) private ImageView image;
    @ViewInject(id=R.id.image1) private ImageView image1;
    /**
     * img_position1 to img_position4 are passed to MyUtils.setGameTime together with
     * skilled_position, and img_time1 to img_time4 together with game_time.
     */
    @ViewInject(id=R.id.img_position1) private ImageView img_position1;
    @ViewInject(id=R.id.img_position2) private ImageView img_position2;
    @ViewInject(id=R.id.img_position3) private ImageView img_position3;
    @ViewInject(id=R.id.img_position4) private ImageView img_position4;
    @ViewInject(id=R.id.img_time1) private ImageView img_time1;
    @ViewInject(id=R.id.img_time2) private ImageView img_time2;
    @ViewInject(id=R.id.img_time3) private ImageView img_time3;
    @ViewInject(id=R.id.img_time4) private ImageView img_time4;
    /**
     * Launch flag read from the "page" extra. A value of 1 hides the edit and update buttons.
     */
    private int page;
    @ViewInject(id=R.id.tv_count) private TextView tv_count;
    @ViewInject(id=R.id.tv_descr) private TextView tv_descr;
    @ViewInject(id=R.id.tv_game_name) private TextView tv_game_name;
    @ViewInject(id=R.id.tv_lv) private TextView tv_lv;
    @ViewInject(id=R.id.tv_name) private TextView tv_name;
    @ViewInject(id=R.id.tv_servername) private TextView tv_servername;
    @ViewInject(id=R.id.tv_time) private TextView tv_time;
    @ViewInject(id=R.id.tv_value1) private TextView tv_value1;
    @ViewInject(id = R.id.tv_value2) private TextView tv_value2;
    @ViewInject(id = R.id.tv_value3) private TextView tv_value3;
    @ViewInject(id = R.id.tv_value4) private TextView tv_value4;
    /**
     * weekend is shown only when game_time contains "3" or "4", and wordDay only when it contains
     * "1" or "2".
     */
    @ViewInject(id=R.id.weekend) private ImageView weekend;
    @ViewInject(id=R.id.wordDay) private ImageView wordDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar();
        setAbContentView(R.layout.activity_game_wowdetail);
        mTitleBar.setLogo(R.drawable.selector_back_btn);
        mTitleBar.setTitleText("魔兽世界");
        // Must come after setAbContentView, because the injection finds each annotated field by id
        // in the inflated layout; moved earlier, every injected view would stay null.
        FinalActivity.initInjectedView(this);

        // When the extra is missing the value is 0, which keeps both buttons visible.
        page = getIntent().getIntExtra("page",0);
        // The cast is not checked at compile time, so an extra of another Serializable type throws
        // ClassCastException here.
        item = (GetGameBean.GameItem) getIntent().getSerializableExtra("GameItem");

        // Page 1 opens the card read-only. With both buttons gone, onClick can never start an
        // editor.
        if(page==1){
            btn_edit.setVisibility(View.GONE);
            btn_update.setVisibility(View.GONE);
        }

        // Runs only after item has been read, because every branch in initView depends on item.
        initView();
    }

    /**
     * Binds the listeners and fills every view from item. It runs once from onCreate and again
     * after each editor result that is not a deletion, so it replaces listeners and builds fresh
     * adapters instead of adding to the old ones.
     */
    private void initView() {

        // Both buttons go to this activity's onClick, which branches on the view id.
        btn_edit.setOnClickListener(this);
        btn_update.setOnClickListener(this);
        // The listener reads the item field at tap time, not at bind time, so it sees any item
        // stored later by onActivityResult.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // without a card there is no player to open
                if(item==null){
                    return;
                }
                Intent intent = new Intent(GameDetailWOWActivity.this,FriendInfoActivity.class);
                intent.putExtra("uid", item.uid);
                startActivity(intent);
            }
        });

          // If dpToPx scales by a density of 2, cHeight is 64 px and hSpacing 8 px, so each grid
          // cell takes a 72 px pitch including its gap.
          cHeight = MyUtils.dpToPx(getResources(),32);
          hSpacing = MyUtils.dpToPx(getResources(),4);

        if(item!=null){

            // The avatar path gets the server URL prefix, while the thumbnail value is passed on
            // as it is.
            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + item.avatar, image); //头像

            ImageLoaderUtil.displayImageRound(item.thumbnail, image1);

            // classtype picks one of eleven cases, 1 to 11. Each case loads the class icon into
            // icon1, then maps telent_1 to icon2 and telent_2 to icon3; any other value sets no
            // icons at all. Every URL is serverUrl, then the wow_class folder, then "class" plus
            // classtype, then a file name. For example, class 8 with telent_1 set to 火焰 loads
            // .../class8/fire.png into icon2.
            switch(item.classtype){
                case 10: //武僧
                    ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/monk.png", icon1);
                    // An empty talent is skipped. Each label's endsWith is called with the talent
                    // text, so a talent equal to a label matches it. A talent that matches no
                    // label leaves icon2 as it was.
                    if(!StringUtils.isEmpty(item.telent_1)){
                        if("酒仙".endsWith(item.telent_1)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/brewmaster.png", icon2);
                        }else if("织雾".endsWith(item.telent_1)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/mistweaver.png", icon2);
                        }else if("踏风".endsWith(item.telent_1)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/windwalker.png", icon2);
                        }

                    }

                    // The same label table as for the first talent, applied to telent_2 and drawn
                    // into icon3.
                    if(!StringUtils.isEmpty(item.telent_2)){
                        if("酒仙".endsWith(item.telent_2)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/brewmaster.png", icon3);
                        }else if("织雾".endsWith(item.telent_2)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/mistweaver.png", icon3);
                        }else if("踏风".endsWith(item.telent_2)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/windwalker.png", icon3);
                        }
                    }
                    // Every case ends with break. Without it, control would fall into the next
                    // case, which would overwrite icon1 and the talent icons with another class's
                    // images.
                    break;


                case 9: //术士
                    ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/warlock.png", icon1);
                    if(!StringUtils.isEmpty(item.telent_1)){
                        if("痛苦".endsWith(item.telent_1)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/affliction.png", icon2);
                        }else if("恶魔学识".endsWith(item.telent_1)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/demonology.png", icon2);
                        }else if("毁灭".endsWith(item.telent_1)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/destruction.png", icon2);
                        }

                    }

                    if(!StringUtils.isEmpty(item.telent_2)){
                        if("痛苦".endsWith(item.telent_2)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/affliction.png", icon3);
                        }else if("恶魔学识".endsWith(item.telent_2)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/demonology.png", icon3);
                        }else if("毁灭".endsWith(item.telent_2)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/destruction.png", icon3);
                        }
                    }
                    break;
                // Case 8 checks three labels and picks arcane.png, fire.png or frost.png for them.
                case 8: //法师
                    ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/mage.png", icon1);
                    if(!StringUtils.isEmpty(item.telent_1)){
                        if("奥术".endsWith(item.telent_1)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/arcane.png", icon2);
                        }else if("火焰".endsWith(item.telent_1)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/fire.png", icon2);
                        }else if("冰霜".endsWith(item.telent_1)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/frost.png", icon2);
                        }

                    }

                    if(!StringUtils.isEmpty(item.telent_2)){
                        if("奥术".endsWith(item.telent_2)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/arcane.png", icon3);
                        }else if("火焰".endsWith(item.telent_2)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/fire.png", icon3);
                        }else if("冰霜".endsWith(item.telent_2)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/frost.png", icon3);
                        }
                    }
                    break;
                case 7: //萨满祭祀
                    ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/shaman.png", icon1);
                    if(!StringUtils.isEmpty(item.telent_1)){
                        if("元素".endsWith(item.telent_1)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/elemental.png", icon2);
                        }else if("增强".endsWith(item.telent_1)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/enhancement.png", icon2);
                        }else if("恢复".endsWith(item.telent_1)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/restoration.png", icon2);
                        }

                    }

                    if(!StringUtils.isEmpty(item.telent_2)){
                        if("元素".endsWith(item.telent_2)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/elemental.png", icon3);
                        }else if("增强".endsWith(item.telent_2)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/enhancement.png", icon3);
                        }else if("恢复".endsWith(item.telent_2)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/restoration.png", icon3);
                        }
                    }
                    break;
                // frost.png also appears under case 8, but the class folder in the path keeps the
                // two images apart. The same is true for holy.png (cases 2 and 5), restoration.png
                // (cases 7 and 11) and protection.png (cases 1 and 2).
                case 6: //死亡骑士
                    ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/deathknight.png", icon1);
                    if(!StringUtils.isEmpty(item.telent_1)){
                        if("鲜血".endsWith(item.telent_1)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/blood.png", icon2);
                        }else if("冰霜".endsWith(item.telent_1)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/frost.png", icon2);
                        }else if("邪恶".endsWith(item.telent_1)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/unholy.png", icon2);
                        }

                    }

                    if(!StringUtils.isEmpty(item.telent_2)){
                        if("鲜血".endsWith(item.telent_2)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/blood.png", icon3);
                        }else if("冰霜".endsWith(item.telent_2)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/frost.png", icon3);
                        }else if("邪恶".endsWith(item.telent_2)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/unholy.png", icon3);
                        }
                    }
                    break;
                case 5: //牧师

                    ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/priest.png", icon1);
                    if(!StringUtils.isEmpty(item.telent_1)){
                        if("戒律".endsWith(item.telent_1)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/discipline.png", icon2);
                        }else if("神圣".endsWith(item.telent_1)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/holy.png", icon2);
                        }else if("暗影".endsWith(item.telent_1)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/shadow.png", icon2);
                        }

                    }

                    if(!StringUtils.isEmpty(item.telent_2)){
                        if("戒律".endsWith(item.telent_2)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/discipline.png", icon3);
                        }else if("神圣".endsWith(item.telent_2)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/holy.png", icon3);
                        }else if("暗影".endsWith(item.telent_2)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/shadow.png", icon3);
                        }
                    }
                    break;
                case 4: //盗贼
                    ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/rogue.png", icon1);
                    if(!StringUtils.isEmpty(item.telent_1)&&!StringUtils.isEmpty(item.telent_1)){
                        if("刺杀".endsWith(item.telent_1)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/assassination.png", icon2);
                        }else if("战斗".endsWith(item.telent_1)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/combat.png", icon2);
                        }else if("敏锐".endsWith(item.telent_1)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/subtlety.png", icon2);
                        }

                    }

                    if(!StringUtils.isEmpty(item.telent_2)){
                        if("刺杀".endsWith(item.telent_2)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/assassination.png", icon3);
                        }else if("战斗".endsWith(item.telent_2)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/combat.png", icon3);
                        }else if("敏锐".endsWith(item.telent_2)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/subtlety.png", icon3);
                        }
                    }
                    break;
                case 3: //猎人
                    ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/hunter.png", icon1);
                    if(!StringUtils.isEmpty(item.telent_1)){
                        if("野兽控制".endsWith(item.telent_1)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/beastmastery.png", icon2);
                        }else if("射击".endsWith(item.telent_1)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/marksmanship.png", icon2);
                        }else if("生存".endsWith(item.telent_1)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/survival.png", icon2);
                        }

                    }

                    if(!StringUtils.isEmpty(item.telent_2)){
                        if("野兽控制".endsWith(item.telent_2)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/beastmastery.png", icon3);
                        }else if("射击".endsWith(item.telent_2)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/marksmanship.png", icon3);
                        }else if("生存".endsWith(item.telent_2)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/survival.png", icon3);
                        }
                    }

                    break;
                case 2: //圣骑士
                    ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/paladin.png", icon1);
                    if(!StringUtils.isEmpty(item.telent_1)){
                        if("神圣".endsWith(item.telent_1)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/holy.png", icon2);
                        }else if("防护".endsWith(item.telent_1)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/protection.png", icon2);
                        }else if("惩戒".endsWith(item.telent_1)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/retribution.png", icon2);
                        }

                    }

                    if(!StringUtils.isEmpty(item.telent_2)){
                        if("神圣".endsWith(item.telent_2)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/holy.png", icon3);
                        }else if("防护".endsWith(item.telent_2)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/protection.png", icon3);
                        }else if("惩戒".endsWith(item.telent_2)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/retribution.png", icon3);
                        }
                    }

                    break;
                // Case 11 checks four labels instead of three. 野性 loads catform.png and 守护 loads
                // feral.png.
                case 11: //德鲁伊
                    ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/druid.png", icon1);
                    if(!StringUtils.isEmpty(item.telent_1)){
                        if("平衡".endsWith(item.telent_1)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/balance.png", icon2);
                        }else if("野性".endsWith(item.telent_1)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/catform.png", icon2);
                        }else if("守护".endsWith(item.telent_1)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/feral.png", icon2);
                        }else if("恢复".endsWith(item.telent_1)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/restoration.png", icon2);
                        }

                    }

                    if(!StringUtils.isEmpty(item.telent_2)){
                        if("平衡".endsWith(item.telent_2)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/balance.png", icon3);
                        }else if("野性".endsWith(item.telent_2)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/catform.png", icon3);
                        }else if("守护".endsWith(item.telent_2)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/feral.png", icon3);
                        }else if("恢复".endsWith(item.telent_2)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/restoration.png", icon3);
                        }
                    }
                    break;
                case 1: //战士
                    ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/warrior.png", icon1);
                    if(!StringUtils.isEmpty(item.telent_1)){
                        if("武器".endsWith(item.telent_1)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/arms.png", icon2);
                        }else if("狂怒".endsWith(item.telent_1)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/fury.png", icon2);
                        }else if("防护".endsWith(item.telent_1)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/protection.png", icon2);
                        }

                    }

                    if(!StringUtils.isEmpty(item.telent_2)){
                        if("武器".endsWith(item.telent_2)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/arms.png", icon3);
                        }else if("狂怒".endsWith(item.telent_2)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/fury.png", icon3);
                        }else if("防护".endsWith(item.telent_2)){
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/protection.png", icon3);
                        }
                    }
                    break;

            }

            // The text fields take the item's strings unchanged. Only the level gets a prefix, so
            // a level of 90 shows as LV90.
            tv_name.setText(item.uname);
            tv_game_name.setText(item.name);
            tv_lv.setText("LV" + item.level);
            tv_servername.setText(item.realm);
            tv_count.setText(item.averageItemLevelEquipped);
            tv_descr.setText(item.role_summary);
            tv_time.setText(item.lasttime);

            //工作日/周末
            if(!StringUtils.isEmpty(item.game_time)&&(item.game_time.contains("1")||item.game_time.contains("2"))) //工作日，周一到周五
                wordDay.setVisibility(View.VISIBLE);
            else
                wordDay.setVisibility(View.GONE);
            // This check and the one above it work independently. A game_time of "1,3" shows both
            // markers, "2" shows only wordDay, and an empty value hides both. contains matches
            // anywhere in the string, so "12" also counts as having 1 or 2.
            if(!StringUtils.isEmpty(item.game_time)&&(item.game_time.contains("3")||item.game_time.contains("4")))  //周六,周日
                weekend.setVisibility(View.VISIBLE);
            else
                weekend.setVisibility(View.GONE);

            //游戏位置
            MyUtils.setGameTime(item.skilled_position,img_position1,img_position2,img_position3,img_position4);
            //游戏时间段
            MyUtils.setGameTime(item.game_time, img_time1, img_time2, img_time3, img_time4);
            //喜欢打的副本
            MyUtils.setWowGameCheckBox(item.favourite_model, cb_target1, cb_target2, cb_target3, cb_target4, cb_target5, cb_target6);
            //评分
            tv_value1.setText(MyUtils.getWowScore(item.vtwo,1));
            // rbg is passed 2 as the second argument, while the other three scores pass 1.
            tv_value2.setText(MyUtils.getWowScore(item.vthree,1));
            // vtwo, vthree, vfive and rbg fill tv_value1 to tv_value4 in that order, and each one
            // goes through MyUtils.getWowScore first.
            tv_value3.setText(MyUtils.getWowScore(item.vfive,1));
            tv_value4.setText(MyUtils.getWowScore(item.rbg, 2));

            // 显示成就
            if(item.achievements==null)
                item.achievements = item.ic;
            // When achievements is null it has already been replaced by item.ic. If there are
            // still no entries, the grid is not configured and keeps its layout size.
            if(item.achievements!=null&&item.achievements.size()>0){
                // A new adapter on each run keeps a second initView call from adding the new icons
                // on top of the old ones.
                adapter1 = new GvAdapter();
                adapter1.addAll(item.achievements);
                int count = adapter1.getCount();
                // One row holds every icon: the width is count times the cell pitch and the height
                // is one pitch. With 5 achievements and a 72 px pitch (64 + 8), the grid is 360 by
                // 72 px. Setting the number of columns to count, with NO_STRETCH, keeps each
                // column at cHeight so the row never wraps.
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams((cHeight + hSpacing) * count, cHeight + hSpacing);
                gridview_chengjiu.setLayoutParams(param);
                gridview_chengjiu.setColumnWidth(cHeight);
                gridview_chengjiu.setHorizontalSpacing(hSpacing);
                gridview_chengjiu.setStretchMode(GridView.NO_STRETCH);
                gridview_chengjiu.setNumColumns(count);
                gridview_chengjiu.setAdapter(adapter1);
            }

            // 显示装备
            if(item.equipments==null)
                item.equipments = item.equ;
            // Uses the same null fallback as the achievements, here to item.equ.
            if(item.equipments!=null&&item.equipments.size()>0){
                adapter2 = new GvAdapter2();
                // 每９个放一行，字段:Icon,Name,Rank
                for (List<String>eq : item.equipments){
                    // Each inner list needs at least four entries: index 2 holds the icon URL,
                    // index 1 the name and index 3 the rank, and index 0 is never read. A shorter
                    // list throws IndexOutOfBoundsException.
                    Eeq ee = new Eeq();
                    ee.setIcon(eq.get(2));
                    ee.setName(eq.get(1));
                    // The rank is stored with a leading space, and the tap toast puts two more
                    // spaces after the name. So name A with rank 5 shows as "A   5".
                    ee.setRank(" "+eq.get(3));
                    adapter2.add(ee);
                }

                // add notifies the adapter on every call, but the count is read before the adapter
                // is attached to the grid, so those notifications have no views to refresh yet.
                int count = adapter2.getCount();
                // Rows hold nine cells, and the row count is count divided by 9 rounded up; the
                // 9.0 keeps the division from being cut to an integer first. With a 72 px pitch,
                // 16 items give ceil(1.78) = 2 rows, a 648 by 144 px grid. 18 items still give 2
                // rows, and 19 give 3.
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams((cHeight + hSpacing) * 9, (int)(Math.ceil(count/9.0))*(cHeight + hSpacing));
                gridview_zhuangbei.setLayoutParams(param);
                gridview_zhuangbei.setColumnWidth(cHeight);
                gridview_zhuangbei.setHorizontalSpacing(hSpacing);
                // Unlike the achievement grid, this one sets vertical spacing because it can wrap
                // onto several rows, and the height formula already counts one gap per row.
                gridview_zhuangbei.setVerticalSpacing(hSpacing);
                gridview_zhuangbei.setStretchMode(GridView.NO_STRETCH);
                gridview_zhuangbei.setNumColumns(9);
                gridview_zhuangbei.setAdapter(adapter2);
            }

        }
    }

    /**
     * Both buttons open an editor with request code 2 and pass page 1 and the current item, so
     * onActivityResult treats their results the same way.
     */
    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch(view.getId()){
            // btn_update opens GameInfoWowActivity and btn_edit opens GameInfoWowActivity2. Apart
            // from the target screen, the two branches are identical.
            case R.id.btn_update:
                intent = new Intent(GameDetailWOWActivity.this,GameInfoWowActivity.class);
                intent.putExtra("page", 1);
                intent.putExtra("item", item);
                // The request code 2 must match the case in onActivityResult; if one changes, the
                // other must change with it.
                startActivityForResult(intent, 2);
                break;
            case R.id.btn_edit:
                intent = new Intent(GameDetailWOWActivity.this,GameInfoWowActivity2.class);
                intent.putExtra("page", 1);
                intent.putExtra("item", item);
                startActivityForResult(intent, 2);
                break;
            default:
                break;
        }
    }


    /**
     * Only request code 2 with RESULT_OK and non-null data is handled. A cancelled editor leaves
     * item and the views untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==RESULT_OK&&data!=null){
            switch(requestCode){
                case 2:
                    // The returned item replaces the field before initView reads it. If the editor
                    // sends no "item" extra, item becomes null and the rerun of initView skips
                    // every view update.
                    item = (GetGameBean.GameItem) data.getSerializableExtra("item");
                    boolean isDel = data.getBooleanExtra("isDel",false);// 是否删除
                    if(isDel){
                        // A deletion is passed upward: this screen reports RESULT_OK with its own
                        // launching Intent, which still holds the original "page" and "GameItem"
                        // extras, and then closes.
                        setResult(RESULT_OK, getIntent());
                        finish();
                    }else
                        initView();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Adapter for the achievement row. Each cell is one icon that shows the achievement title in a
     * toast when tapped.
     */
    private class GvAdapter extends BaseAdapter {
        private List<GetGameBean.AchievementsItem> list = new ArrayList<GetGameBean.AchievementsItem>();

        /**
         * Adds to whatever the list already holds, so the adapter depends on initView creating a
         * fresh instance on each run.
         */
        public void addAll(List<GetGameBean.AchievementsItem> data){
            list.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        /**
         * getView reads the list directly and never calls getItem or getItemId.
         */
        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // A new cell is inflated and its holder tagged only when no recycled view is offered;
            // otherwise the tagged holder is reused. The image is forced to a cHeight square with
            // FIT_XY, so each icon fills exactly the cell the grid was sized for.
            if (view==null){
                holder = new ViewHolder();
                view = mInflater.inflate(R.layout.item_smallimage, null, false);
                holder.iv = (ImageView) view.findViewById(R.id.image);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(cHeight, cHeight);
                holder.iv.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.iv.setLayoutParams(param);
                view.setTag(holder);
            }else {
                holder = (ViewHolder) view.getTag();
            }
            // This local item hides the activity field. The title is copied into a final local so
            // that the listener set on this bind, which replaces any listener left from an earlier
            // position of a recycled view, shows the right title.
            final GetGameBean.AchievementsItem item = list.get(i);
            final String title = item.title;
            ImageLoaderUtil.displayImage(item.icon, holder.iv);
            holder.iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showToastMy(title);
                }
            });
            return view;
        }
    }

    /**
     * Uses the same cell layout and recycling as GvAdapter, but holds the Eeq records built in
     * initView. A tap shows the name and rank in a toast.
     */
    private class GvAdapter2 extends BaseAdapter {
        private List<Eeq> list = new ArrayList<Eeq>();

        public void addAll(List<Eeq> data){
            list.addAll(data);
            notifyDataSetChanged();
        }

        /**
         * initView calls this once per equipment entry, before the adapter is attached to the
         * grid.
         */
        public void add(Eeq data){
            list.add(data);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (view==null){
                holder = new ViewHolder();
                view = mInflater.inflate(R.layout.item_smallimage, null, false);
                holder.iv = (ImageView) view.findViewById(R.id.image);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(cHeight, cHeight);
                holder.iv.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.iv.setLayoutParams(param);
                view.setTag(holder);
            }else {
                holder = (ViewHolder) view.getTag();
            }
            // ee is final so that the click listener bound on this call keeps the entry for this
            // position.
            final Eeq ee = list.get(i);

            ImageLoaderUtil.displayImage(ee.icon, holder.iv);
            holder.iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showToastMy(ee.name + "  " + ee.rank);
                }
            });
            return view;
        }
    }

    /**
     * Holds one equipment entry's icon URL, name and rank as strings. getView reads the private
     * fields directly, which Java allows from the enclosing class.
     */
    public class Eeq{
        private String icon;
        private String name;
        private String rank;

        public String getRank() {
            return rank;
        }

        public void setRank(String rank) {
            this.rank = rank;
        }

        public String getName() {
            return name;
        }


        public void setName(String name) {
            this.name = name;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }
    }

    /**
     * Keeps the single ImageView of an item_smallimage cell, so recycled cells skip findViewById.
     */
    private static class ViewHolder{
        ImageView iv;
    }

    /**
     * Both adapters are recreated on every initView run and are only assigned and attached to the
     * two grids.
     */
    private GvAdapter adapter1;
    private GvAdapter2 adapter2;

}
