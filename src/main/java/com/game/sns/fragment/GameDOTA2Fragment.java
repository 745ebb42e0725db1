/*
 * Shows a player's game cards in a pull-to-refresh list and links each card to its detail screen,
 * with a creation screen reached from a footer row. A refresh runs two requests in a chain:
 * getData loads the cards for uid into LvAdapter, and its onFinish starts getRoleData.
 * getRoleData's response sets isBind, stores a hero list in FinalDb on a worker thread and only
 * then ends the refresh. Taps on the list do nothing until isBind is true. On page 0 the footer
 * also carries the tv_tishi prompt; getData drops it when exactly one card is returned and puts it
 * back when none is.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.game.sns.BaseFragment;
import com.game.sns.R;
import com.game.sns.UIHelper;
import com.game.sns.activity.CreatePlayerDotaActivity;
import com.game.sns.activity.FriendInfoActivity;
import com.game.sns.activity.GameDetailDOTAActivity;
import com.game.sns.bean.DotaSetView;
import com.game.sns.bean.GameRoleInfoItem;
import com.game.sns.bean.GetGameBean;
import com.game.sns.utils.DateUtil;
import com.game.sns.utils.ImageLoaderUtil;
import com.game.sns.utils.StringUtils;
import com.game.sns.view.SuperListView;
import com.game.sns.volley.IResponseListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

public class GameDOTA2Fragment extends BaseFragment {
    @ViewInject(id = R.id.listview)
    private SuperListView listview;
    private LvAdapter adapter;
    private String uid;
    /**
     * page comes from the fragment arguments; only 0 gets the creation footer, so footView and
     * tv_tishi stay null on any other page.
     */
    private int page;
    /**
     * Holds the latest role response; the creation screen receives its data part, and the worker
     * thread in getRoleData reads its hero list.
     */
    private DotaSetView dotaData;
    private FinalDb db;
    private TextView tv_tishi;
    private View footView;
    /**
     * Stays false until a successful role response sets it; while false every list tap is ignored.
     */
    private boolean isBind;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached across onCreateView calls. When it is reused while still in
        // its old parent, it is first detached from it, because a view that has a parent cannot
        // be added to another.
        if (mView == null) {
            mView = mInflater.inflate(R.layout.fragment_game, null);
            FinalActivity.initInjectedView(this, mView);
            // getArguments() must be non-null and hold uid and page; they are read only when the
            // view is first built.
            uid = getArguments().getString("uid");
            page = getArguments().getInt("page");
            initView();
        } else if (mView.getParent() != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
        return mView;
    }

    private void initView() {
        db = FinalDb.create(act);
        // Every pull-to-refresh, and the refresh() call at the end of initView, runs getData and,
        // through it, getRoleData.
        listview.setOnRefreshListener(new SuperListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();

            }
        });
        adapter = new LvAdapter();
        if (page == 0) {
            footView = mInflater.inflate(R.layout.item_game_dota_foot, null);
            tv_tishi = (TextView) footView.findViewById(R.id.tv_tishi);
            listview.addFooterView(footView);
        }
        listview.setAdapter(adapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isBind) {
                    // Positions count one row ahead of the adapter, so card i sits at position i +
                    // 1 and the footer right after the last card; with one card, the card is at 1
                    // and the footer at 2.
                    if (position == adapter.getCount() + 1) {
                        Intent intent = new Intent(act, CreatePlayerDotaActivity.class);
                        // dotaData is non-null here because isBind only becomes true inside a
                        // successful role response.
                        intent.putExtra("DotaItem", dotaData.data);
                        startActivityForResult(intent, 1);
                    } else {
                        Intent intent = new Intent(act, GameDetailDOTAActivity.class);
                        intent.putExtra("GameItem", adapter.getItem(position - 1));
                        // Both screens use request code 1, which onActivityResult answers by
                        // reloading.
                        intent.putExtra("page", page);
                        startActivityForResult(intent, 1);
                    }
                }
            }
        });
        listview.refresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code reloads, so returning by the back button also refetches the cards.
        if (requestCode == 1) {
            getData();
        }
    }

    private void getData() {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("uid", uid);
        UIHelper.reqGetData(act, GetGameBean.class, params, 2, new IResponseListener() {
            @Override
            public void onSuccess(Object o) {
                GetGameBean data = (GetGameBean) o;
                List<GetGameBean.GameItem> list = data.data;
                // The adapter is cleared before the new list is added, so each reply replaces the
                // cards instead of appending to them.
                adapter.clear();
                if (list != null && list.size() > 0) {
                    adapter.addAll(list);
                    // One item is the limit, so the footer is dropped once it is reached.
                    if (list.size() == 1) {//最多显示1个
                        listview.removeFooterView(footView);
                    }
                } else if (footView != null && listview.getFooterViewsCount() < 1) {
                    // the card was deleted: the footer creates one again
                    listview.addFooterView(footView);
                }
            }

            @Override
            public void onReqStart() {
            }

            @Override
            public void onFinish() {
                // The role request is chained here rather than started alongside, so the refresh
                // indicator is ended only by the role request's own onFinish.
                getRoleData();
            }

            @Override
            public void onFailure(Object error) {
            }
        });
    }

    private void getRoleData() {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        UIHelper.reqGetData(act, DotaSetView.class, params, null, new IResponseListener() {
            @Override
            public void onSuccess(Object o) {
                dotaData = (DotaSetView) o;
                // status 1 is treated as success; any other status shows the server's info text as
                // a toast and leaves isBind unchanged.
                if (dotaData.status == 1) {
                    //存游戏角色表
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on a new thread so the saves do not block the UI thread. The
                            // hero list is written only when no rows of type 2 exist yet, so later
                            // refreshes skip the database; each item is given type 2 before saving
                            // so this query finds it next time.
                            List<GameRoleInfoItem> list = db.findAllByWhere(GameRoleInfoItem.class, "type=2");//dota2
                            if (list == null || list.size() == 0) {
                                db.deleteByWhere(GameRoleInfoItem.class, "type=2");
                                List<GameRoleInfoItem> listData = dotaData.data.dota2_hero_list;
                                for (GameRoleInfoItem item : listData) {
                                    item.type = 2;
                                    db.save(item);
                                }
                            }
                        }
                    }).start();

                    // For the signed-in user's own uid the server's bind flag decides; for anyone
                    // else's uid, taps are allowed. The profile uid is turned into a String with +
                    // "" so it can be compared with uid.
                    if (uid.equals(getMyApplication().getUserBean().data.profile.uid + "")) {
                        isBind = dotaData.data.bind.isBind;
                    } else {
                        isBind = true;
                    }

                    if (!isBind && uid.equals(getMyApplication().getUserBean().data.profile.uid + "")) {
                        // Only the owner of an unbound account sees this prompt, which includes
                        // GameApplication.serverUrl.
                        tv_tishi.setText("请登录" + GameApplication.serverUrl + "绑定steam账号");
                    }
                } else {
                    act.showToast(dotaData.info);
                }
            }

            @Override
            public void onReqStart() {
            }

            @Override
            public void onFinish() {
                // Both the refresh and the load-more indicators are stopped, whichever one started
                // the request.
                listview.finishRefresh();
                listview.finishLoadMore();
            }

            @Override
            public void onFailure(Object error) {
            }
        });
    }

    private class LvAdapter extends BaseAdapter {
        private List<GetGameBean.GameItem> list = new ArrayList<GetGameBean.GameItem>();

        public void add(GetGameBean.GameItem o) {
            list.add(o);
            notifyDataSetChanged();
        }

        public void clear() {
            list.clear();
            notifyDataSetChanged();
        }

        public void addAll(List<GetGameBean.GameItem> beans) {
            list.addAll(beans);
            notifyDataSetChanged();
        }

        public int getHeroSize() {
            return list.size();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public GetGameBean.GameItem getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; clicks are resolved by position, not by id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // Rows are inflated once and then recycled; the ViewHolder kept in the tag saves the
            // findViewById lookups on reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_game_dota2, null);
                holder.iv = (ImageView) convertView.findViewById(R.id.image);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_descr = (TextView) convertView.findViewById(R.id.tv_descr);
                holder.tv_servername = (TextView) convertView.findViewById(R.id.tv_servername);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);

                holder.tv_kda = (TextView) convertView.findViewById(R.id.tv_kda);
                holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
                holder.tv_percent = (TextView) convertView.findViewById(R.id.tv_percent);

                holder.pb1 = (ProgressBar) convertView.findViewById(R.id.progress);
                holder.pb2 = (ProgressBar) convertView.findViewById(R.id.progress2);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final GetGameBean.GameItem item = list.get(position);
            ImageLoaderUtil.displayImageRound(item.icon, holder.iv);
            holder.tv_name.setText(item.username);
            holder.tv_servername.setText(item.server);
            holder.tv_count.setText(item.match_num);
            holder.tv_percent.setText(item.rate);
            holder.tv_descr.setText(item.intro);
            holder.tv_kda.setText(item.kda);
            // rate is read as a number followed by one trailing character: "62.5%" loses its last
            // character, parses to 62.5 and sets progress 62.
            if (!StringUtils.isEmpty(item.rate)) {
                holder.pb2.setProgress((int) Double.parseDouble(item.rate.substring(0, item.rate.length() - 1)));
            }
            holder.tv_time.setText(DateUtil.getTimeFromTimestamp(item.activeTime, DateUtil.dateFormatMDHM));
            // The avatar has its own listener, so tapping it opens the card owner's profile
            // instead of the card detail; it is set again on every bind because a recycled row may
            // now show another item.
            holder.iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(act, FriendInfoActivity.class);
                    intent.putExtra("uid", item.uid);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        private class ViewHolder {
            ImageView iv;
            TextView tv_name;
            TextView tv_servername;
            ProgressBar pb1;
            ProgressBar pb2;
            TextView tv_time;

            TextView tv_kda;
            TextView tv_descr;
            TextView tv_count;
            TextView tv_percent;
        }
    }
}
