/*
 * Shows a pull-to-refresh list of one user's game characters, fetched from the server by uid, and
 * lets the user open a character's detail screen or start creating a new character. Both of those
 * screens are started with request code 1, and onActivityResult reloads the list when either
 * returns, so the rows reflect what was changed there. Every load goes through getData, whose
 * success callback replaces the adapter's rows and decides whether the create footer is shown.
 * That footer exists only when the fragment's page argument is 0, and the click handler treats the
 * row just past the items as the footer. LvAdapter binds each character's text fields and builds
 * class and talent icon addresses from server-relative paths.
 */
package com.game.sns.fragment;

import com.game.sns.GameApplication;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.sns.BaseFragment;
import com.game.sns.R;
import com.game.sns.UIHelper;
import com.game.sns.activity.CreatePlayerWowActivity;
import com.game.sns.activity.FriendInfoActivity;
import com.game.sns.activity.GameDetailWOWActivity;
import com.game.sns.bean.GetGameBean;
import com.game.sns.utils.ImageLoaderUtil;
import com.game.sns.utils.StringUtils;
import com.game.sns.view.SuperListView;
import com.game.sns.volley.IResponseListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Keeps its inflated view in mView across onCreateView calls, so the list, adapter, listeners and
 * footer are set up once and reused for as long as this fragment instance lives. uid and page are
 * read from the arguments only during that first build, so later changes to the arguments are not
 * picked up.
 */
public class GameWOWFragment extends BaseFragment {

    /**
     * Filled by FinalActivity.initInjectedView from the view with id R.id.listview; it stays null
     * until onCreateView has injected the views, so initView must not run before that.
     */
    @ViewInject(id = R.id.listview)
    private SuperListView listview;

    /**
     * Created once in initView and shared by the item click handler and the getData callbacks; it
     * holds the rows from the most recent successful load.
     */
    private LvAdapter adapter;

    /**
     * Read from the "uid" argument and sent as the only request parameter in getData, so the list
     * shows the characters belonging to that uid.
     */
    private String uid;
    /**
     * Read from the "page" argument. A value of 0 turns on the create footer, and the value is
     * also forwarded to the detail screen under the key "page".
     */
    private int page;

    /**
     * Inflated only when page is 0 and null otherwise, which is why every footer add or remove in
     * onSuccess first checks it for null.
     */
    private View footView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and kept across calls. When it already exists and is still
        // attached to the container it was last shown in, it is removed from that parent before
        // being returned, because a View that has a parent cannot be added to another container.
        // Once its view was destroyed the framework has already taken it out.
        if (mView == null) {
            // Inflated with a null parent so the layout is not attached here; the framework
            // attaches the returned view to the container itself.
            mView = mInflater.inflate(R.layout.fragment_game, null);
            // Injection has to happen after inflation, since it looks the views up inside mView,
            // and before initView, which dereferences listview.
            FinalActivity.initInjectedView(this, mView);
            // getArguments() returns null when the fragment was created without an arguments
            // Bundle, and the call would then throw. A Bundle without "uid" yields null here, and
            // one without "page" yields 0 on the next line, which turns the footer on.
            uid = getArguments().getString("uid");
            page = getArguments().getInt("page");
            // initView ends by calling listview.refresh(), so the first load is started from here
            // as part of building the view.
            initView();
        } else if (mView.getParent() != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
        return mView;
    }

    /**
     * Wires the list once per view build: the refresh listener, the adapter, the optional footer
     * and the click handler. It then starts the first refresh.
     */
    private void initView() {
        // Pull-to-refresh reloads the whole list through getData. The spinner is stopped later in
        // getData's onFinish callback, not here.
        listview.setOnRefreshListener(new SuperListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });

        // Starts empty; rows appear only after onSuccess fills it.
        adapter = new LvAdapter();

        // Only page 0 gets the create footer. For any other page footView stays null, and
        // onSuccess then leaves the footer alone.
        if (page == 0) {
            footView = mInflater.inflate(R.layout.item_game_wow_foot, null);
            listview.addFooterView(footView);
        }
        // The footer was added just above, before the adapter is attached, so it is already part
        // of the list when the adapter is set.
        listview.setAdapter(adapter);
        // Each click either goes to character creation (the footer row) or to the detail screen
        // for the tapped row. Both targets are started with request code 1.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Positions are shifted by one for the list header; the row after the items is the footer
                if (position == adapter.getCount() + 1) {
                    // getHeroSize is the number of loaded character rows, without the header or
                    // footer. More than 2 means 3 or more, so the limit toast is shown instead of
                    // opening creation. For example, with exactly 3 rows loaded this branch shows
                    // the toast.
                    if (adapter.getHeroSize() > 2) {
                        act.showToast("最多只能创建三个角色");
                    } else {
                        // Request code 1 makes onActivityResult reload the list when creation
                        // returns, whatever its result code.
                        startActivityForResult(new Intent(act, CreatePlayerWowActivity.class), 1);
                    }
                } else {
                    // The adapter index is position minus one for the header. For example, tapping
                    // position 1 opens the item at index 0.
                    Intent intent = new Intent(act, GameDetailWOWActivity.class);
                    intent.putExtra("GameItem", adapter.getItem(position - 1));
                    // page is forwarded so the detail screen receives the same value this fragment
                    // was created with.
                    intent.putExtra("page", page);
                    // Uses the same request code 1 as creation, so returning from the detail
                    // screen also triggers a reload.
                    startActivityForResult(intent, 1);
                }
            }
        });

        // In this file getData is called only from the refresh listener and from onActivityResult,
        // so the first load depends on this refresh reaching the onRefresh listener set above.
        listview.refresh();
    }

    /**
     * Called when the creation or detail screen started from this fragment finishes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked, so a cancelled result still reloads the list. Any
        // other request code is passed to super only.
        if (requestCode == 1) {
            getData();
        }
    }


    /**
     * Requests the character list for uid and replaces the adapter's rows on success. The map
     * carries a single entry, "uid"; a LinkedHashMap keeps entries in insertion order. The
     * response is expected to arrive as a GetGameBean, because GetGameBean.class is what is passed
     * to reqGetData and onSuccess casts to that type.
     */
    private void getData() {
        LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("uid", uid);
        UIHelper.reqGetData(act, GetGameBean.class, map, null, new IResponseListener() {
            @Override
            public void onReqStart() {

            }

            @Override
            public void onFinish() {
                listview.finishRefresh();
                listview.finishLoadMore();
            }

            @Override
            public void onSuccess(Object obj) {
                // Assumes reqGetData delivered the response as the GetGameBean class passed in
                // above; any other type would make this cast throw ClassCastException.
                GetGameBean bean = (GetGameBean) obj;
                // data may be null or empty. In both cases the clear below still runs and no rows
                // are added.
                List<GetGameBean.GameItem> data = bean.data;
                // Clear before addAll so a reload replaces the rows rather than appending to
                // them; an empty list leaves no rows.
                adapter.clear();
                if (data != null && data.size() > 0) {
                    adapter.addAll(data);
                    // Footer rule: 3 or more rows hide the footer, fewer rows bring it back. For
                    // example, after a reload goes from 3 rows to 2, the footer count is 0, so the
                    // footer is added again. The count check stops the same view from being added
                    // twice when the list already had fewer than 3 rows. An empty or null result
                    // takes neither branch, so the footer keeps whatever state it had.
                    if (data.size() >= 3 && footView != null) {
                        listview.removeFooterView(footView);
                    } else if (footView != null && listview.getFooterViewsCount() < 1) {
                        listview.addFooterView(footView);
                    }
                }
            }

            @Override
            public void onFailure(Object fail) {
            }
        });
    }

    /**
     * Backs the list with an in-memory ArrayList. Every mutator calls notifyDataSetChanged right
     * after changing the list, so the view redraws with the new contents.
     */
    private class LvAdapter extends BaseAdapter {

        /**
         * Holds the rows in display order: index 0 is the first row after the list header.
         */
        private List<GetGameBean.GameItem> list = new ArrayList<GetGameBean.GameItem>();

        /**
         * Appends one character and redraws the list.
         */
        public void add(GetGameBean.GameItem bean) {
            list.add(bean);
            notifyDataSetChanged();
        }

        /**
         * Same value as getCount. The click handler uses it to enforce the three-character limit,
         * and it counts only loaded rows, never the header or footer.
         */
        public int getHeroSize() {
            return list.size();
        }

        /**
         * Empties the rows before a reload so onSuccess replaces them rather than appending. The
         * redraw happens at once, so the list is briefly empty until addAll runs.
         */
        public void clear() {
            list.clear();
            notifyDataSetChanged();
        }

        /**
         * Appends all given rows in order. A null list would throw here, which is why onSuccess
         * checks data for null before calling this.
         */
        public void addAll(List<GetGameBean.GameItem> data) {
            list.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public GetGameBean.GameItem getItem(int position) {
            // position must already be an adapter index, not a list position that includes the
            // header. An index outside 0 to size-1 throws IndexOutOfBoundsException.
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0. Nothing in this file reads item ids; the click handler
            // identifies rows by position only.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // convertView is null only when the list has no spare row to recycle, so inflation and
            // findViewById run only for those new rows.
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated with a null parent; the list attaches the returned row itself.
                convertView = mInflater.inflate(R.layout.item_game_wow, null);
                holder.iv = (ImageView) convertView.findViewById(R.id.image);
                holder.icon1 = (ImageView) convertView.findViewById(R.id.icon1);
                holder.icon2 = (ImageView) convertView.findViewById(R.id.icon2);
                holder.icon3 = (ImageView) convertView.findViewById(R.id.icon3);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_descr = (TextView) convertView.findViewById(R.id.tv_descr);
                holder.tv_lv = (TextView) convertView.findViewById(R.id.tv_lv);
                holder.tv_servername = (TextView) convertView.findViewById(R.id.tv_servername);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
                // Storing the holder as the tag is what lets the recycled branch below skip the
                // findViewById calls.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Binds against the row at this position; the click listener below captures it as a
            // final variable.
            final GetGameBean.GameItem item = list.get(position);
            // The character's thumbnail is shown through displayImageRound in the row's main
            // image.
            ImageLoaderUtil.displayImageRound(item.thumbnail, holder.iv);
            holder.tv_name.setText(item.name);
            // The level is shown with a "LV" prefix; for example, level 90 displays as "LV90".
            holder.tv_lv.setText("LV" + item.level);
            holder.tv_servername.setText(item.realm);
            holder.tv_count.setText(item.averageItemLevelEquipped);
            holder.tv_descr.setText(item.role_summary);
            holder.tv_time.setText(item.lasttime);
            // A new listener is set on every bind, replacing the one from the row's previous use,
            // so tapping the image opens the uid of the character bound now. It is started without
            // a request code, so returning from that screen does not reload the list.
            holder.iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(act, FriendInfoActivity.class);
                    intent.putExtra("uid", item.uid);
                    startActivity(intent);
                }
            });

            // classtype picks the class icon and the set of talent labels. Each case builds an
            // image path from the class number plus a fixed file name; for example, classtype 1
            // gives "class1/warrior.png". The icons are cleared first, so a classtype outside 1
            // to 11, or a talent that matches no label, shows none of the row's last icons.
            holder.icon1.setImageResource(R.color.transparent);
            // icon1 is cleared on the line above and icon2 and icon3 here, all before the switch,
            // so a recycled row never keeps the previous character's class or talent icons.
            holder.icon2.setImageResource(R.color.transparent);
            holder.icon3.setImageResource(R.color.transparent);
            // Talent matching calls endsWith on the fixed label with the talent as its argument.
            // It is true when the talent equals the label or is a trailing part of it, and the
            // first matching branch wins. telent_1 fills icon2 and telent_2 fills icon3. For
            // example, classtype 8 whose telent_1 equals the label before fire.png puts
            // class8/fire.png in icon2.
            switch (item.classtype) {
                // icon1 gets warrior.png. The three talent labels map to arms.png, fury.png and
                // protection.png in the class1 folder.
                case 1://战士
                    ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/warrior.png", holder.icon1);
                    // An empty telent_1 skips matching and leaves icon2 transparent. A non-empty
                    // talent that matches none of the labels also leaves icon2 as the transparent
                    // color set before the switch.
                    if (!StringUtils.isEmpty(item.telent_1)) {
                        if ("武器".endsWith(item.telent_1)) {
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/arms.png", holder.icon2);
                        } else if ("狂怒".endsWith(item.telent_1)) {
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/fury.png", holder.icon2);
                        } else if ("防护".endsWith(item.telent_1)) {
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/protection.png", holder.icon2);
                        }
                    } else {
                        holder.icon2.setImageResource(R.color.transparent);
                    }
                    // Same three labels as telent_1, checked in the same order, but the result
                    // goes to icon3.
                    if (!StringUtils.isEmpty(item.telent_2)) {
                        if ("武器".endsWith(item.telent_2)) {
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/arms.png", holder.icon3);
                        } else if ("狂怒".endsWith(item.telent_2)) {
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/fury.png", holder.icon3);
                        } else if ("防护".endsWith(item.telent_2)) {
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/protection.png", holder.icon3);
                        }
                    } else {
                        holder.icon3.setImageResource(R.color.transparent);
                    }
                    break;
                // icon1 gets paladin.png. The labels map to holy.png, protection.png and
                // retribution.png. The file name protection.png also appears in case 1, but here
                // the path uses the class2 folder.
                case 2://圣骑士
                    ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/paladin.png", holder.icon1);
                    if (!StringUtils.isEmpty(item.telent_1)) {
                        if ("神圣".endsWith(item.telent_1)) {
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/holy.png", holder.icon2);
                        } else if ("防护".endsWith(item.telent_1)) {
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/protection.png", holder.icon2);
                        } else if ("惩戒".endsWith(item.telent_1)) {
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/retribution.png", holder.icon2);
                        }
                    } else {
                        holder.icon2.setImageResource(R.color.transparent);
                    }
                    // Second talent, same labels and order, drawn into icon3.
                    if (!StringUtils.isEmpty(item.telent_2)) {
                        if ("神圣".endsWith(item.telent_2)) {
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/holy.png", holder.icon3);
                        } else if ("防护".endsWith(item.telent_2)) {
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/protection.png", holder.icon3);
                        } else if ("惩戒".endsWith(item.telent_2)) {
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/retribution.png", holder.icon3);
                        }
                    } else {
                        holder.icon3.setImageResource(R.color.transparent);
                    }
                    break;
                // icon1 gets hunter.png. The labels map to beastmastery.png, marksmanship.png and
                // survival.png in the class3 folder.
                case 3://猎人
                    ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/hunter.png", holder.icon1);
                    if (!StringUtils.isEmpty(item.telent_1)) {
                        if ("野兽控制".endsWith(item.telent_1)) {
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/beastmastery.png", holder.icon2);
                        } else if ("射击".endsWith(item.telent_1)) {
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/marksmanship.png", holder.icon2);
                        } else if ("生存".endsWith(item.telent_1)) {
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/survival.png", holder.icon2);
                        }
                    } else {
                        holder.icon2.setImageResource(R.color.transparent);
                    }
                    // Second talent for this class, drawn into icon3 with the same three labels.
                    if (!StringUtils.isEmpty(item.telent_2)) {
                        if ("野兽控制".endsWith(item.telent_2)) {
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/beastmastery.png", holder.icon3);
                        } else if ("射击".endsWith(item.telent_2)) {
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/marksmanship.png", holder.icon3);
                        } else if ("生存".endsWith(item.telent_2)) {
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/survival.png", holder.icon3);
                        }
                    } else {
                        holder.icon3.setImageResource(R.color.transparent);
                    }
                    break;
                // icon1 gets rogue.png. The labels map to assassination.png, combat.png and
                // subtlety.png in the class4 folder.
                case 4://盗贼
                    ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/rogue.png", holder.icon1);
                    if (!StringUtils.isEmpty(item.telent_1)) {
                        if (!StringUtils.isEmpty(item.telent_1)) {
                            if ("刺杀".endsWith(item.telent_1)) {
                                ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/assassination.png", holder.icon2);
                            } else if ("战斗".endsWith(item.telent_1)) {
                                ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/combat.png", holder.icon2);
                            } else if ("敏锐".endsWith(item.telent_1)) {
                                ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/subtlety.png", holder.icon2);
                            }
                        }
                    } else {
                        holder.icon2.setImageResource(R.color.transparent);
                    }
                    // Second talent, same labels, drawn into icon3.
                    if (!StringUtils.isEmpty(item.telent_2)) {
                        if ("刺杀".endsWith(item.telent_2)) {
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/assassination.png", holder.icon3);
                        } else if ("战斗".endsWith(item.telent_2)) {
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/combat.png", holder.icon3);
                        } else if ("敏锐".endsWith(item.telent_2)) {
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/subtlety.png", holder.icon3);
                        }
                    } else {
                        holder.icon3.setImageResource(R.color.transparent);
                    }
                    break;
                // icon1 gets priest.png. The labels map to discipline.png, holy.png and
                // shadow.png. holy.png is also used in case 2, but here it is loaded from the
                // class5 folder.
                case 5://牧师
                    ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/priest.png", holder.icon1);
                    if (!StringUtils.isEmpty(item.telent_1)) {
                        if ("戒律".endsWith(item.telent_1)) {
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/discipline.png", holder.icon2);
                        } else if ("神圣".endsWith(item.telent_1)) {
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/holy.png", holder.icon2);
                        } else if ("暗影".endsWith(item.telent_1)) {
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/shadow.png", holder.icon2);
                        }
                    } else {
                        holder.icon2.setImageResource(R.color.transparent);
                    }
                    // Second talent, same labels and order, drawn into icon3.
                    if (!StringUtils.isEmpty(item.telent_2)) {
                        if ("戒律".endsWith(item.telent_2)) {
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/discipline.png", holder.icon3);
                        } else if ("神圣".endsWith(item.telent_2)) {
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/holy.png", holder.icon3);
                        } else if ("暗影".endsWith(item.telent_2)) {
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/shadow.png", holder.icon3);
                        }
                    } else {
                        holder.icon3.setImageResource(R.color.transparent);
                    }
                    break;
                // icon1 gets deathknight.png. The labels map to blood.png, frost.png and
                // unholy.png in the class6 folder.
                case 6://死亡骑士
                    ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/deathknight.png", holder.icon1);
                    if (!StringUtils.isEmpty(item.telent_1)) {
                        if ("鲜血".endsWith(item.telent_1)) {
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/blood.png", holder.icon2);
                        } else if ("冰霜".endsWith(item.telent_1)) {
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/frost.png", holder.icon2);
                        } else if ("邪恶".endsWith(item.telent_1)) {
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/unholy.png", holder.icon2);
                        }
                    } else {
                        holder.icon2.setImageResource(R.color.transparent);
                    }
                    // Second talent for this class, drawn into icon3.
                    if (!StringUtils.isEmpty(item.telent_2)) {
                        if ("鲜血".endsWith(item.telent_2)) {
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/blood.png", holder.icon3);
                        } else if ("冰霜".endsWith(item.telent_2)) {
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/frost.png", holder.icon3);
                        } else if ("邪恶".endsWith(item.telent_2)) {
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/unholy.png", holder.icon3);
                        }
                    } else {
                        holder.icon3.setImageResource(R.color.transparent);
                    }
                    break;
                // icon1 gets shaman.png. The labels map to elemental.png, enhancement.png and
                // restoration.png in the class7 folder.
                case 7://萨满
                    ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/shaman.png", holder.icon1);
                    if (!StringUtils.isEmpty(item.telent_1)) {
                        if ("元素".endsWith(item.telent_1)) {
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/elemental.png", holder.icon2);
                        } else if ("增强".endsWith(item.telent_1)) {
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/enhancement.png", holder.icon2);
                        } else if ("恢复".endsWith(item.telent_1)) {
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/restoration.png", holder.icon2);
                        }
                    } else {
                        holder.icon2.setImageResource(R.color.transparent);
                    }
                    // Second talent, same labels, drawn into icon3.
                    if (!StringUtils.isEmpty(item.telent_2)) {
                        if ("元素".endsWith(item.telent_2)) {
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/elemental.png", holder.icon3);
                        } else if ("增强".endsWith(item.telent_2)) {
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/enhancement.png", holder.icon3);
                        } else if ("恢复".endsWith(item.telent_2)) {
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/restoration.png", holder.icon3);
                        }
                    } else {
                        holder.icon3.setImageResource(R.color.transparent);
                    }
                    break;
                // icon1 gets mage.png. The labels map to arcane.png, fire.png and frost.png.
                // frost.png is also used in case 6, but the class8 folder keeps the two paths
                // apart.
                case 8://法师
                    ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/mage.png", holder.icon1);
                    if (!StringUtils.isEmpty(item.telent_1)) {
                        if ("奥术".endsWith(item.telent_1)) {
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/arcane.png", holder.icon2);
                        } else if ("火焰".endsWith(item.telent_1)) {
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/fire.png", holder.icon2);
                        } else if ("冰霜".endsWith(item.telent_1)) {
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/frost.png", holder.icon2);
                        }
                    } else {
                        holder.icon2.setImageResource(R.color.transparent);
                    }
                    // Second talent, same labels and order, drawn into icon3.
                    if (!StringUtils.isEmpty(item.telent_2)) {
                        if ("奥术".endsWith(item.telent_2)) {
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/arcane.png", holder.icon3);
                        } else if ("火焰".endsWith(item.telent_2)) {
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/fire.png", holder.icon3);
                        } else if ("冰霜".endsWith(item.telent_2)) {
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/frost.png", holder.icon3);
                        }
                    } else {
                        holder.icon3.setImageResource(R.color.transparent);
                    }
                    break;
                // icon1 gets warlock.png. The labels map to affliction.png, demonology.png and
                // destruction.png in the class9 folder.
                case 9://术士
                    ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/warlock.png", holder.icon1);
                    if (!StringUtils.isEmpty(item.telent_1)) {
                        if ("痛苦".endsWith(item.telent_1)) {
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/affliction.png", holder.icon2);
                        } else if ("恶魔学识".endsWith(item.telent_1)) {
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/demonology.png", holder.icon2);
                        } else if ("毁灭".endsWith(item.telent_1)) {
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/destruction.png", holder.icon2);
                        }
                    } else {
                        holder.icon2.setImageResource(R.color.transparent);
                    }
                    // Second talent for this class, drawn into icon3.
                    if (!StringUtils.isEmpty(item.telent_2)) {
                        if ("痛苦".endsWith(item.telent_2)) {
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/affliction.png", holder.icon3);
                        } else if ("恶魔学识".endsWith(item.telent_2)) {
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/demonology.png", holder.icon3);
                        } else if ("毁灭".endsWith(item.telent_2)) {
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/destruction.png", holder.icon3);
                        }
                    } else {
                        holder.icon3.setImageResource(R.color.transparent);
                    }
                    break;
                // icon1 gets monk.png. The labels map to brewmaster.png, mistweaver.png and
                // windwalker.png in the class10 folder.
                case 10://武僧
                    ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/monk.png", holder.icon1);
                    if (!StringUtils.isEmpty(item.telent_1)) {
                        if ("酒仙".endsWith(item.telent_1)) {
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/brewmaster.png", holder.icon2);
                        } else if ("织雾".endsWith(item.telent_1)) {
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/mistweaver.png", holder.icon2);
                        } else if ("踏风".endsWith(item.telent_1)) {
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/windwalker.png", holder.icon2);
                        }
                    } else {
                        holder.icon2.setImageResource(R.color.transparent);
                    }
                    // Second talent, same labels, drawn into icon3.
                    if (!StringUtils.isEmpty(item.telent_2)) {
                        if ("酒仙".endsWith(item.telent_2)) {
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/brewmaster.png", holder.icon3);
                        } else if ("织雾".endsWith(item.telent_2)) {
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/mistweaver.png", holder.icon3);
                        } else if ("踏风".endsWith(item.telent_2)) {
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/windwalker.png", holder.icon3);
                        }
                    } else {
                        holder.icon3.setImageResource(R.color.transparent);
                    }
                    break;
                // icon1 gets druid.png. This is the one class with four talent labels, mapping to
                // balance.png, catform.png, feral.png and restoration.png in the class11 folder.
                // They are tried in that order, and the first label that ends with the talent text
                // wins.
                case 11://德鲁伊
                    ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/druid.png", holder.icon1);
                    if (!StringUtils.isEmpty(item.telent_1)) {
                        if ("平衡".endsWith(item.telent_1)) {
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/balance.png", holder.icon2);
                        } else if ("野性".endsWith(item.telent_1)) {
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/catform.png", holder.icon2);
                        } else if ("守护".endsWith(item.telent_1)) {
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/feral.png", holder.icon2);
                        } else if ("恢复".endsWith(item.telent_1)) {
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/restoration.png", holder.icon2);
                        }
                    } else {
                        holder.icon2.setImageResource(R.color.transparent);
                    }
                    // Second talent, checked against the same four labels in the same order, drawn
                    // into icon3.
                    if (!StringUtils.isEmpty(item.telent_2)) {
                        if ("平衡".endsWith(item.telent_2)) {
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/balance.png", holder.icon3);
                        } else if ("野性".endsWith(item.telent_2)) {
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/catform.png", holder.icon3);
                        } else if ("守护".endsWith(item.telent_2)) {
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/feral.png", holder.icon3);
                        } else if ("恢复".endsWith(item.telent_2)) {
                            ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class" + item.classtype + "/restoration.png", holder.icon3);
                        }
                    } else {
                        holder.icon3.setImageResource(R.color.transparent);
                    }
                    break;
            }
            // The returned row is either the newly inflated view or the recycled one, now bound to
            // this position's character.
            return convertView;
        }

        /**
         * Caches the row's child views. The fields are filled once when the row is inflated and
         * reused on every later bind of that row.
         */
        private class ViewHolder {
            ImageView iv;
            TextView tv_name;
            TextView tv_lv;
            ImageView icon1;
            ImageView icon2;
            ImageView icon3;
            TextView tv_descr;
            TextView tv_count;
            TextView tv_servername;
            TextView tv_time;
        }
    }
}
