/*
 * Shows search results for game roles as a paged list with pull-to-refresh and load-more. The
 * search parameters arrive in the "map" extra, and getData reuses that map for every page request,
 * adding only the page number. Results pile up in the adapter until a refresh clears it. Tapping a
 * row opens the role detail in page mode 1, and tapping the avatar opens the owner's profile by
 * uid.
 */
package com.game.sns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.game.sns.BaseActivity;
import com.game.sns.R;
import com.game.sns.UIHelper;
import com.game.sns.bean.GetGameBean;
import com.game.sns.bean.GetGameBean.GameItem;
import com.game.sns.bean.SearchGameBean;
import com.game.sns.utils.ImageLoaderUtil;
import com.game.sns.utils.StringUtils;
import com.game.sns.view.SuperListView;
import com.game.sns.volley.IResponseListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class GameListDOTA2Activity extends BaseActivity{

    @ViewInject(id = R.id.listview)
    private SuperListView listview;
    private LvAdapter adapter;
    /**
     * The intent's search map, mutated in place: each request overwrites its "p" entry with the
     * page being asked for.
     */
    private Map<String, Object> params;
    /**
     * The next page to request. It always runs one ahead of the last page requested.
     */
    private int pageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar();
        setAbContentView(R.layout.fragment_game);
        mTitleBar.setTitleText("搜索结果");
        mTitleBar.setLogo(R.drawable.selector_back_btn);
        FinalActivity.initInjectedView(this);
        // The extra is cast unchecked to a map, so the caller must pass a Map<String, Object>
        // under "map".
        params = (Map<String, Object>) getIntent().getSerializableExtra("map");
        initView();
    }

    /**
     * Both list callbacks feed getData. A refresh restarts from page 1, and a load-more continues
     * from pageNum.
     */
    private void initView() {
        listview.setOnRefreshListener(new SuperListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData(true);
            }
        });
        listview.setOnLoadMoreListener(new SuperListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getData(false);
            }
        });
        adapter = new LvAdapter();
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(GameListDOTA2Activity.this, GameDetailDOTAActivity.class);
                // The click position is lowered by one before the adapter lookup, so list position
                // 1 maps to the adapter's first item.
                intent.putExtra("GameItem", adapter.getItem(position - 1));
                intent.putExtra("page",1);
                startActivity(intent);
            }
        });
        // Called last, once the listeners and adapter are in place.
        listview.refresh();
    }

    /**
     * 分页加载搜索结果
     */
    private void getData(final boolean isRefresh) {
        // A refresh restarts paging. The old rows stay until the first page arrives and the
        // success callback clears them.
        if(isRefresh){
            pageNum = 1;
        }
        // Sends the current page, then moves on one. For example, after a refresh "p" is "1" and
        // pageNum becomes 2.
        params.put("p",pageNum++ +"");
        UIHelper.reqGetData(this,SearchGameBean.class, params,2,new IResponseListener(){

            @Override
            public void onSuccess(Object response) {
                SearchGameBean data = (SearchGameBean) response;
                List<GameItem> list = data.data.data;
                if(list != null && list.size()>0){
                    // Because pageNum already points past the page just loaded, a value above
                    // totalPages means the last page has arrived. For example, with 3 pages,
                    // loading page 3 leaves pageNum at 4, and 4 > 3 marks the list as full.
                    if(pageNum > data.data.totalPages){
                        listview.setIsLoadFull(true);
                    }else {
                        listview.setIsLoadFull(false);
                    }
                    // The clear waits until the new data is in hand, so a refresh that returns
                    // nothing leaves the earlier rows in place.
                    if(isRefresh){
                        adapter.clear();
                    }
                    adapter.addAll(list);
                }else {
                    // An empty or missing page also marks the list full, which stops further
                    // load-more calls.
                    listview.setIsLoadFull(true);
                }
            }

            @Override
            public void onReqStart() {

            }

            @Override
            public void onFinish() {
                // Both indicators are finished because this callback cannot tell whether a refresh
                // or a load-more started the request.
                listview.finishRefresh();
                listview.finishLoadMore();
            }

            @Override
            public void onFailure(Object error) {
                // the page was not loaded, so the next load asks for it again
                pageNum--;
                showToast("获取数据失败，请稍后再试");
            }
        });
    }

    /**
     * Holds every row loaded since the last refresh. Each mutator calls notifyDataSetChanged so
     * the list redraws straight away.
     */
    private class LvAdapter extends BaseAdapter {

        /**
         * Owned by the adapter; rows enter only through add and addAll and leave only through
         * clear.
         */
        private List<GameItem> list = new ArrayList<GetGameBean.GameItem>();
        public void add(GameItem item) {
            list.add(item);
            notifyDataSetChanged();
        }

        public void clear() {
            list.clear();
            notifyDataSetChanged();
        }

        public void addAll(List<GameItem> beans) {
            list.addAll(beans);
            notifyDataSetChanged();
        }

        public int getHeroSize(){
            return list.size();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public GameItem getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView == null){
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_game_dota2, null);
                holder.iv = (ImageView) convertView.findViewById(R.id.image);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_descr = (TextView) convertView.findViewById(R.id.tv_descr);
                holder.tv_servername = (TextView) convertView.findViewById(R.id.tv_servername);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
                holder.tv_kda = (TextView) convertView.findViewById(R.id.tv_kda);
                holder.tv_percent = (TextView) convertView.findViewById(R.id.tv_percent);
                holder.pb1 = (ProgressBar) convertView.findViewById(R.id.progress);
                holder.pb2 = (ProgressBar) convertView.findViewById(R.id.progress2);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            final GameItem item = list.get(position);
            ImageLoaderUtil.displayImageRound(item.icon, holder.iv);
            holder.tv_name.setText(item.username);
            holder.tv_servername.setText(item.server);
            holder.tv_count.setText(item.match_num);
            holder.tv_percent.setText(item.rate);
            holder.tv_descr.setText(item.intro);
            holder.tv_kda.setText(item.kda);
            if(!StringUtils.isEmpty(item.rate)){
                // The rate text minus its last character is parsed and truncated for the progress
                // bar. For example, "53.5%" becomes 53.5 and then 53.
                holder.pb2.setProgress((int) Double.parseDouble(item.rate.substring(0, item.rate.length() - 1)));
            }
            holder.tv_time.setText(item.lasttime);
            // A new listener is bound on each getView, so a recycled row's avatar always opens the
            // profile of the item now shown.
            holder.iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(GameListDOTA2Activity.this, FriendInfoActivity.class);
                    intent.putExtra("uid",item.uid);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        private class ViewHolder{
            ImageView iv;
            TextView tv_name;
            TextView tv_count;
            TextView tv_percent;
            TextView tv_descr;
            TextView tv_servername;
            TextView tv_time;
            TextView tv_kda;
            ProgressBar pb1;
            ProgressBar pb2;
        }
    }

}
