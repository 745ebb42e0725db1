/*
 * Shows a paged, pull-to-refresh list of entries fetched from a server, using search parameters
 * passed in by the launching Intent. onCreate copies those parameters into a string map. Each
 * refresh or load-more then sends the map, with a page number under "p", through
 * UIHelper.reqStringData. The reply is parsed with the app's Gson into SearchGameBean, its items
 * are fed to the inner LvAdapter, and the SuperListView is told whether more pages remain. pageNum
 * is the shared cursor: it advances on every request and steps back on failure. Each row shows
 * text fields, a round thumbnail that opens FriendInfoActivity, and three icons chosen from
 * classtype and two talent strings; tapping a row opens GameDetailWOWActivity.
 */
package com.game.sns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.sns.BaseActivity;
import com.game.sns.GameApplication;
import com.game.sns.R;
import com.game.sns.UIHelper;
import com.game.sns.bean.GetGameBean;
import com.game.sns.bean.SearchGameBean;
import com.game.sns.utils.ImageLoaderUtil;
import com.game.sns.utils.StringUtils;
import com.game.sns.view.SuperListView;
import com.game.sns.volley.IResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class GameListWOWActivity extends BaseActivity {
	/**
	 * Single adapter instance created in initView. getData clears and appends to it, and
	 * onItemClick reads from it, so it must exist before the first reply arrives.
	 */
	private LvAdapter adapter;

	@ViewInject(id = R.id.listview)
	private SuperListView listview;
	/**
	 * Page cursor holding the page the next getData call will send, since the value is posted and
	 * then incremented. A refresh resets it to 1, and a failed or unparsable reply steps it back
	 * by one.
	 */
	private int pageNum = 1;
	/**
	 * Request parameters for every page load. They are built once in onCreate, and getData only
	 * ever changes the key "p", so every page reuses the same search criteria.
	 */
	private Map<String, String> params;
	private String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		setAbContentView(R.layout.fragment_game);
		mTitleBar.setTitleText("搜索结果");
		mTitleBar.setLogo(R.drawable.selector_back_btn);

		// Fills the @ViewInject listview field from the layout just set, so it has to run after
		// setAbContentView and before initView touches listview.
		FinalActivity.initInjectedView(this);
		// The launching Intent must carry a serializable Map under "map". With no such extra,
		// param is null and the loop below throws.
		Map<String, Object> param = (Map<String, Object>) getIntent()
				.getSerializableExtra("map");
		// A new map, so the "p" key that getData writes never reaches the map taken from the
		// Intent.
		params = new HashMap<String, String>();
		// Copies every entry as text via toString, so a number 5 becomes "5"; a null value would
		// throw here.
		for (Map.Entry<String, Object> entry : param.entrySet()) {
			String key = entry.getKey();
			String value = param.get(key).toString();
			params.put(key, value);
		}
		initView();
	}

	private void initView() {
		// Pull-to-refresh reloads from page 1 and replaces the rows, while load-more appends the
		// next page. Both go through getData and share its pageNum cursor.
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
			/**
			 * @param position
			 *            ListView下标(从1开始,index为0的是HeaderView)
			 * @param id
			 *            0
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(GameListWOWActivity.this,
						GameDetailWOWActivity.class);
				// Subtracting one turns the list position into the adapter index, e.g. position 3
				// picks the item at index 2. The item travels under the extra "GameItem",
				// alongside "page" set to 1.
				intent.putExtra("GameItem",
						adapter.getItem(position - 1));
				intent.putExtra("page", 1);
				startActivity(intent);
			}
		});
		// Called last, so both listeners and the adapter are in place before any load is
		// requested.
		listview.refresh();
	}

	/**
	 * Loads one page. With isRefresh true it restarts at page 1 and replaces the adapter's rows on
	 * success; otherwise it appends the page after the last one requested.
	 */
	private void getData(final boolean isRefresh) {
		if (isRefresh) {
			pageNum = 1;
		}
		// Post-increment: the request carries the current page and pageNum moves ahead at once.
		// For example, a refresh sends "p"=1 and leaves pageNum at 2 while the reply is pending.
		params.put("p", pageNum++ + "");
		UIHelper.reqStringData(this, SearchGameBean.class, params, null,
				new IResponseListener() {
					@Override
					public void onSuccess(Object response) {
						try {
							// The listener receives the body as a String; any other type makes
							// this cast throw, which lands in the catch block below.
							String value = (String) response;
							// rename the "achievements" key before parsing the response
							value = value.replace("achievements","achievements1");
							// The app-wide Gson maps the edited JSON onto SearchGameBean;
							// malformed JSON throws and is handled by the catch block.
							SearchGameBean data = GameApplication
									.getInstance()
									.getGson()
									.fromJson(
											value,
											SearchGameBean.class);
							// data.data.data is the item list nested in the reply. If data or its
							// inner object is null, the resulting NullPointerException also goes
							// to the catch block.
							List<GetGameBean.GameItem> list = data.data.data;
							if (list != null && list.size() > 0) {
								// pageNum already points one past the page just received, so the
								// list is full once pageNum exceeds totalPages. With totalPages 3,
								// loading page 3 leaves pageNum at 4 and stops further loads; page
								// 2 leaves it at 3 and keeps load-more on.
								if (pageNum > data.data.totalPages) {
									listview.setIsLoadFull(true);
								} else {
									listview.setIsLoadFull(false);
								}
								// Rows are cleared only here, after a non-empty page has parsed,
								// so a refresh that fails or comes back empty keeps the rows
								// already shown.
								if (isRefresh)
									adapter.clear();
								adapter.addAll(list);
							} else {
								// An empty or missing list marks the end without stepping pageNum
								// back, and on a refresh the old rows stay in place.
								listview.setIsLoadFull(true);
							}
						} catch (Exception e) {
							// the page was not loaded, so the next load asks for it again
							pageNum--;
							// Any exception while parsing or adding rows ends here with a toast;
							// the rows and the load-full flag keep their earlier state.
							showToast("没有搜索内容");
						}
					}

					@Override
					public void onReqStart() {
					}

					@Override
					public void onFinish() {
						// Ends both indicators, since this listener does not know whether a
						// refresh or a load-more started the request.
						listview.finishRefresh();
						listview.finishLoadMore();
					}

					@Override
					public void onFailure(Object error) {
						// A failed request steps the cursor back so the next load asks for the
						// same page again. For example, a failed request for page 2 returns
						// pageNum from 3 to 2.
						pageNum--;
					}
				});
	}

	/**
	 * Adapter over an in-memory item list. Every change goes through add, addAll or clear, and
	 * each of them notifies the list so it redraws.
	 */
	private class LvAdapter extends BaseAdapter {
		private List<GetGameBean.GameItem> list = new ArrayList<GetGameBean.GameItem>();

		public void add(GetGameBean.GameItem o) {
			list.add(o);
			notifyDataSetChanged();
		}

		public int getHeroSize() {
			return list.size();
		}

		public void clear() {
			list.clear();
			notifyDataSetChanged();
		}

		public void addAll(List<GetGameBean.GameItem> beans) {
			list.addAll(beans);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public GetGameBean.GameItem getItem(int i) {
			// i is the adapter index, not the ListView position, so callers that count the header
			// must subtract one first; an index outside the list throws.
			return list.get(i);
		}

		@Override
		public long getItemId(int i) {
			// Ids are not used; clicks are resolved by position through getItem.
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder vh;
			if (view == null) {
				vh = new ViewHolder();
				// Inflated with a null parent, so the list supplies no parent when the layout's
				// root is built.
				view = mInflater.inflate(R.layout.item_game_wow, null);
				vh.iv = (ImageView) view.findViewById(R.id.image);
				vh.icon1 = (ImageView) view.findViewById(R.id.icon1);
				vh.icon2 = (ImageView) view.findViewById(R.id.icon2);
				vh.icon3 = (ImageView) view.findViewById(R.id.icon3);
				vh.tv_name = (TextView) view.findViewById(R.id.tv_name);
				vh.tv_descr = (TextView) view.findViewById(R.id.tv_descr);
				vh.tv_lv = (TextView) view.findViewById(R.id.tv_lv);
				vh.tv_servername = (TextView) view
						.findViewById(R.id.tv_servername);
				vh.tv_time = (TextView) view.findViewById(R.id.tv_time);
				vh.tv_count = (TextView) view.findViewById(R.id.tv_count);

				// Stored as the tag so a recycled view skips the findViewById lookups and takes
				// the else branch.
				view.setTag(vh);
			} else {
				vh = (ViewHolder) view.getTag();
			}
			// Read from the backing list by the index the ListView passes, and final so the click
			// listener below can capture it.
			final GetGameBean.GameItem item = list.get(i);
			ImageLoaderUtil.displayImageRound(item.thumbnail, vh.iv);
			vh.tv_name.setText(item.name);
			vh.tv_lv.setText("LV" + item.level);

			vh.tv_servername.setText(item.realm);
			vh.tv_count.setText(item.averageItemLevelEquipped);
			vh.tv_descr.setText(item.role_summary);
			vh.tv_time.setText(item.lasttime);
			// A new listener on every bind, so a recycled row opens the uid of the item it now
			// shows rather than the one it showed before.
			vh.iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(GameListWOWActivity.this,
							FriendInfoActivity.class);
					intent.putExtra("uid", item.uid);
					startActivity(intent);
				}
			});
			// icon1: class icon; icon2/icon3: first and second talent specialisation icons. They
			// are cleared first, so an unknown class or talent shows none of the row's last icons.
			vh.icon1.setImageResource(R.color.transparent);
			vh.icon2.setImageResource(R.color.transparent);
			vh.icon3.setImageResource(R.color.transparent);
			// classtype picks the class image for icon1 and the set of talent names compared
			// against telent_1 (icon2) and telent_2 (icon3). Each URL is serverUrl, a fixed path,
			// then "class" plus the number and a file name; classtype 3 gives
			// .../wow_class/class3/hunter.png. Values outside 1 to 11 match no case and leave the
			// icons as reset above.
			switch (item.classtype) {
			// Class 1: warrior image, with talents mapped to arms, fury or protection.
			case 1:
				ImageLoaderUtil.displayImageRound(GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/warrior.png", vh.icon1);

				// Literals are tried in order, and the first one whose endsWith accepts telent_1
				// picks the image, so the exact talent name always matches its own literal.
				if (!StringUtils.isEmpty(item.telent_1)) {
					if ("武器".endsWith(item.telent_1)) {
						ImageLoaderUtil.displayImageRound(
								GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/arms.png", vh.icon2);
					} else if ("狂怒".endsWith(item.telent_1)) {
						ImageLoaderUtil.displayImageRound(
								GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/fury.png", vh.icon2);
					} else if ("防护".endsWith(item.telent_1)) {
						ImageLoaderUtil
								.displayImageRound(
										GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/protection.png",
										vh.icon2);
					}
				} else {
					vh.icon2.setImageResource(R.color.transparent);
				}

				// Same lookup for the second talent, drawn into icon3.
				if (!StringUtils.isEmpty(item.telent_2)) {
					if ("武器".endsWith(item.telent_2)) {
						ImageLoaderUtil.displayImageRound(
								GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/arms.png", vh.icon3);
					} else if ("狂怒".endsWith(item.telent_2)) {
						ImageLoaderUtil.displayImageRound(
								GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/fury.png", vh.icon3);
					} else if ("防护".endsWith(item.telent_2)) {
						ImageLoaderUtil
								.displayImageRound(
										GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/protection.png",
										vh.icon3);
					}
				} else {
					vh.icon3.setImageResource(R.color.transparent);
				}
				break;
			// Class 2: paladin image, with talents mapped to holy, protection or retribution. File
			// names repeat across classes but sit in each class's own folder, e.g.
			// class1/protection.png versus class2/protection.png.
			case 2:
				ImageLoaderUtil.displayImageRound(
						GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/paladin.png", vh.icon1);

				if (!StringUtils.isEmpty(item.telent_1)) {
					if ("神圣".endsWith(item.telent_1)) {
						ImageLoaderUtil.displayImageRound(
								GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/holy.png", vh.icon2);
					} else if ("防护".endsWith(item.telent_1)) {
						ImageLoaderUtil
								.displayImageRound(
										GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/protection.png",
										vh.icon2);
					} else if ("惩戒".endsWith(item.telent_1)) {
						ImageLoaderUtil.displayImageRound(
								GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/retribution.png",
								vh.icon2);
					}
				} else {
					vh.icon2.setImageResource(R.color.transparent);
				}

				if (!StringUtils.isEmpty(item.telent_2)) {
					if ("神圣".endsWith(item.telent_2)) {
						ImageLoaderUtil.displayImageRound(
								GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/holy.png", vh.icon3);
					} else if ("防护".endsWith(item.telent_2)) {
						ImageLoaderUtil
								.displayImageRound(
										GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/protection.png",
										vh.icon3);
					} else if ("惩戒".endsWith(item.telent_2)) {
						ImageLoaderUtil.displayImageRound(
								GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/retribution.png",
								vh.icon3);
					}
				} else {
					vh.icon3.setImageResource(R.color.transparent);
				}
				break;
			// Class 3: hunter image, with talents mapped to beastmastery, marksmanship or
			// survival.
			case 3:
				ImageLoaderUtil.displayImageRound(
						GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/hunter.png", vh.icon1);

				if (!StringUtils.isEmpty(item.telent_1)) {
					if ("野兽控制".endsWith(item.telent_1)) {
						ImageLoaderUtil
								.displayImageRound(
										GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/beastmastery.png",
										vh.icon2);
					} else if ("射击".endsWith(item.telent_1)) {
						ImageLoaderUtil
								.displayImageRound(
										GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/marksmanship.png",
										vh.icon2);
					} else if ("生存".endsWith(item.telent_1)) {
						ImageLoaderUtil
								.displayImageRound(
										GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/survival.png",
										vh.icon2);
					}
				} else {
					vh.icon2.setImageResource(R.color.transparent);
				}

				if (!StringUtils.isEmpty(item.telent_2)) {
					if ("野兽控制".endsWith(item.telent_2)) {
						ImageLoaderUtil
								.displayImageRound(
										GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/beastmastery.png",
										vh.icon3);
					} else if ("射击".endsWith(item.telent_2)) {
						ImageLoaderUtil
								.displayImageRound(
										GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/marksmanship.png",
										vh.icon3);
					} else if ("生存".endsWith(item.telent_2)) {
						ImageLoaderUtil
								.displayImageRound(
										GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/survival.png",
										vh.icon3);
					}
				} else {
					vh.icon3.setImageResource(R.color.transparent);
				}
				break;
			// Class 4: rogue image, with talents mapped to assassination, combat or subtlety.
			case 4:
				ImageLoaderUtil.displayImageRound(
						GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/rogue.png", vh.icon1);

				if (!StringUtils.isEmpty(item.telent_1)) {
					if (!StringUtils.isEmpty(item.telent_1)) {
						if ("刺杀".endsWith(item.telent_1)) {
							ImageLoaderUtil
									.displayImageRound(
											GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/assassination.png",
											vh.icon2);
						} else if ("战斗".endsWith(item.telent_1)) {
							ImageLoaderUtil
									.displayImageRound(
											GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/combat.png",
											vh.icon2);
						} else if ("敏锐".endsWith(item.telent_1)) {
							ImageLoaderUtil
									.displayImageRound(
											GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/subtlety.png",
											vh.icon2);
						}
					}
				} else {
					vh.icon2.setImageResource(R.color.transparent);
				}

				if (!StringUtils.isEmpty(item.telent_2)) {
					if ("刺杀".endsWith(item.telent_2)) {
						ImageLoaderUtil
								.displayImageRound(
										GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/assassination.png",
										vh.icon3);
					} else if ("战斗".endsWith(item.telent_2)) {
						ImageLoaderUtil
								.displayImageRound(
										GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/combat.png",
										vh.icon3);
					} else if ("敏锐".endsWith(item.telent_2)) {
						ImageLoaderUtil
								.displayImageRound(
										GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/subtlety.png",
										vh.icon3);
					}
				} else {
					vh.icon3.setImageResource(R.color.transparent);
				}
				break;
			// Class 5: priest image, with talents mapped to discipline, holy or shadow; holy.png
			// here loads from class5, not the class2 folder.
			case 5:
				ImageLoaderUtil.displayImageRound(
						GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/priest.png", vh.icon1);

				if (!StringUtils.isEmpty(item.telent_1)) {
					if ("戒律".endsWith(item.telent_1)) {
						ImageLoaderUtil
								.displayImageRound(
										GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/discipline.png",
										vh.icon2);
					} else if ("神圣".endsWith(item.telent_1)) {
						ImageLoaderUtil.displayImageRound(
								GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/holy.png", vh.icon2);
					} else if ("暗影".endsWith(item.telent_1)) {
						ImageLoaderUtil.displayImageRound(
								GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/shadow.png",
								vh.icon2);
					}
				} else {
					vh.icon2.setImageResource(R.color.transparent);
				}

				if (!StringUtils.isEmpty(item.telent_2)) {
					if ("戒律".endsWith(item.telent_2)) {
						ImageLoaderUtil
								.displayImageRound(
										GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/discipline.png",
										vh.icon3);
					} else if ("神圣".endsWith(item.telent_2)) {
						ImageLoaderUtil.displayImageRound(
								GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/holy.png", vh.icon3);
					} else if ("暗影".endsWith(item.telent_2)) {
						ImageLoaderUtil.displayImageRound(
								GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/shadow.png",
								vh.icon3);
					}
				} else {
					vh.icon3.setImageResource(R.color.transparent);
				}
				break;
			// Class 6: deathknight image, with talents mapped to blood, frost or unholy.
			case 6:
				ImageLoaderUtil
						.displayImageRound(
								GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/deathknight.png",
								vh.icon1);

				if (!StringUtils.isEmpty(item.telent_1)) {
					if ("鲜血".endsWith(item.telent_1)) {
						ImageLoaderUtil.displayImageRound(
								GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/blood.png", vh.icon2);
					} else if ("冰霜".endsWith(item.telent_1)) {
						ImageLoaderUtil.displayImageRound(
								GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/frost.png", vh.icon2);
					} else if ("邪恶".endsWith(item.telent_1)) {
						ImageLoaderUtil.displayImageRound(
								GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/unholy.png", vh.icon2);
					}
				} else {
					vh.icon2.setImageResource(R.color.transparent);
				}

				if (!StringUtils.isEmpty(item.telent_2)) {
					if ("鲜血".endsWith(item.telent_2)) {
						ImageLoaderUtil.displayImageRound(
								GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/blood.png", vh.icon3);
					} else if ("冰霜".endsWith(item.telent_2)) {
						ImageLoaderUtil.displayImageRound(
								GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/frost.png", vh.icon3);
					} else if ("邪恶".endsWith(item.telent_2)) {
						ImageLoaderUtil.displayImageRound(
								GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/unholy.png", vh.icon3);
					}
				} else {
					vh.icon3.setImageResource(R.color.transparent);
				}
				break;
			// Class 7: shaman image, with talents mapped to elemental, enhancement or restoration.
			case 7:
				ImageLoaderUtil.displayImageRound(
						GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/shaman.png", vh.icon1);

				if (!StringUtils.isEmpty(item.telent_1)) {
					if ("元素".endsWith(item.telent_1)) {
						ImageLoaderUtil
								.displayImageRound(
										GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/elemental.png",
										vh.icon2);
					} else if ("增强".endsWith(item.telent_1)) {
						ImageLoaderUtil
								.displayImageRound(
										GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/enhancement.png",
										vh.icon2);
					} else if ("恢复".endsWith(item.telent_1)) {
						ImageLoaderUtil
								.displayImageRound(
										GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/restoration.png",
										vh.icon2);
					}
				} else {
					vh.icon2.setImageResource(R.color.transparent);
				}

				if (!StringUtils.isEmpty(item.telent_2)) {
					if ("元素".endsWith(item.telent_2)) {
						ImageLoaderUtil
								.displayImageRound(
										GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/elemental.png",
										vh.icon3);
					} else if ("增强".endsWith(item.telent_2)) {
						ImageLoaderUtil
								.displayImageRound(
										GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/enhancement.png",
										vh.icon3);
					} else if ("恢复".endsWith(item.telent_2)) {
						ImageLoaderUtil
								.displayImageRound(
										GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/restoration.png",
										vh.icon3);
					}
				} else {
					vh.icon3.setImageResource(R.color.transparent);
				}
				break;
			// Class 8: mage image, with talents mapped to arcane, fire or frost; frost.png loads
			// from class8, not the class6 folder.
			case 8:
				ImageLoaderUtil.displayImageRound(
						GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/mage.png", vh.icon1);
				if (!StringUtils.isEmpty(item.telent_1)) {
					if ("奥术".endsWith(item.telent_1)) {
						ImageLoaderUtil.displayImageRound(
								GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/arcane.png", vh.icon2);
					} else if ("火焰".endsWith(item.telent_1)) {
						ImageLoaderUtil.displayImageRound(
								GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/fire.png", vh.icon2);
					} else if ("冰霜".endsWith(item.telent_1)) {
						ImageLoaderUtil.displayImageRound(
								GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/frost.png", vh.icon2);
					}
				} else {
					vh.icon2.setImageResource(R.color.transparent);
				}

				if (!StringUtils.isEmpty(item.telent_2)) {
					if ("奥术".endsWith(item.telent_2)) {
						ImageLoaderUtil.displayImageRound(
								GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/arcane.png", vh.icon3);
					} else if ("火焰".endsWith(item.telent_2)) {
						ImageLoaderUtil.displayImageRound(
								GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/fire.png", vh.icon3);
					} else if ("冰霜".endsWith(item.telent_2)) {
						ImageLoaderUtil.displayImageRound(
								GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/frost.png", vh.icon3);
					}
				} else {
					vh.icon3.setImageResource(R.color.transparent);
				}
				break;
			// Class 9: warlock image, with talents mapped to affliction, demonology or
			// destruction.
			case 9:
				ImageLoaderUtil.displayImageRound(
						GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/warlock.png", vh.icon1);
				if (!StringUtils.isEmpty(item.telent_1)) {
					if ("痛苦".endsWith(item.telent_1)) {
						ImageLoaderUtil
								.displayImageRound(
										GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/affliction.png",
										vh.icon2);
					} else if ("恶魔学识".endsWith(item.telent_1)) {
						ImageLoaderUtil
								.displayImageRound(
										GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/demonology.png",
										vh.icon2);
					} else if ("毁灭".endsWith(item.telent_1)) {
						ImageLoaderUtil
								.displayImageRound(
										GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/destruction.png",
										vh.icon2);
					}
				} else {
					vh.icon2.setImageResource(R.color.transparent);
				}

				if (!StringUtils.isEmpty(item.telent_2)) {
					if ("痛苦".endsWith(item.telent_2)) {
						ImageLoaderUtil
								.displayImageRound(
										GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/affliction.png",
										vh.icon3);
					} else if ("恶魔学识".endsWith(item.telent_2)) {
						ImageLoaderUtil
								.displayImageRound(
										GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/demonology.png",
										vh.icon3);
					} else if ("毁灭".endsWith(item.telent_2)) {
						ImageLoaderUtil
								.displayImageRound(
										GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/destruction.png",
										vh.icon3);
					}
				} else {
					vh.icon3.setImageResource(R.color.transparent);
				}
				break;
			// Class 10: monk image, with talents mapped to brewmaster, mistweaver or windwalker.
			case 10:
				ImageLoaderUtil.displayImageRound(
						GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/monk.png", vh.icon1);
				if (!StringUtils.isEmpty(item.telent_1)) {
					if ("酒仙".endsWith(item.telent_1)) {
						ImageLoaderUtil.displayImageRound(
								GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/brewmaster.png", vh.icon2);
					} else if ("织雾".endsWith(item.telent_1)) {
						ImageLoaderUtil.displayImageRound(
								GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/mistweaver.png", vh.icon2);
					} else if ("踏风".endsWith(item.telent_1)) {
						ImageLoaderUtil.displayImageRound(
								GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/windwalker.png", vh.icon2);
					}
				} else {
					vh.icon2.setImageResource(R.color.transparent);
				}

				if (!StringUtils.isEmpty(item.telent_2)) {
					if ("酒仙".endsWith(item.telent_2)) {
						ImageLoaderUtil.displayImageRound(
								GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/brewmaster.png", vh.icon3);
					} else if ("织雾".endsWith(item.telent_2)) {
						ImageLoaderUtil.displayImageRound(
								GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/mistweaver.png", vh.icon3);
					} else if ("踏风".endsWith(item.telent_2)) {
						ImageLoaderUtil.displayImageRound(
								GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/windwalker.png", vh.icon3);
					}
				} else {
					vh.icon3.setImageResource(R.color.transparent);
				}
				break;
			// Class 11: druid image. This is the only class with four talent literals, mapped to
			// balance, catform, feral or restoration, checked in that order.
			case 11:
				ImageLoaderUtil.displayImageRound(
						GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/druid.png", vh.icon1);
				if (!StringUtils.isEmpty(item.telent_1)) {
					if ("平衡".endsWith(item.telent_1)) {
						ImageLoaderUtil.displayImageRound(
								GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/balance.png", vh.icon2);
					} else if ("野性".endsWith(item.telent_1)) {
						ImageLoaderUtil.displayImageRound(
								GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/catform.png", vh.icon2);
					} else if ("守护".endsWith(item.telent_1)) {
						ImageLoaderUtil.displayImageRound(
								GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/feral.png", vh.icon2);
					} else if ("恢复".endsWith(item.telent_1)) {
						ImageLoaderUtil
								.displayImageRound(
										GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/restoration.png",
										vh.icon2);
					}
				} else {
					vh.icon2.setImageResource(R.color.transparent);
				}

				if (!StringUtils.isEmpty(item.telent_2)) {
					if ("平衡".endsWith(item.telent_2)) {
						ImageLoaderUtil.displayImageRound(
								GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/balance.png", vh.icon3);
					} else if ("野性".endsWith(item.telent_2)) {
						ImageLoaderUtil.displayImageRound(
								GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/catform.png", vh.icon3);
					} else if ("守护".endsWith(item.telent_2)) {
						ImageLoaderUtil.displayImageRound(
								GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/feral.png", vh.icon3);
					} else if ("恢复".endsWith(item.telent_2)) {
						ImageLoaderUtil
								.displayImageRound(
										GameApplication.serverUrl + "addons/theme/stv1/_static/image/wow_class/class"+item.classtype+"/restoration.png",
										vh.icon3);
					}
				} else {
					vh.icon3.setImageResource(R.color.transparent);
				}
				break;
			}
			// Returns the view it just bound, whether newly inflated or recycled.
			return view;
		}

		/**
		 * Per-row cache of the child views, found once at inflate time and kept as the row view's
		 * tag.
		 */
		private class ViewHolder {
			ImageView iv;
			ImageView icon1;
			ImageView icon2;
			ImageView icon3;
			TextView tv_name;
			TextView tv_lv;
			TextView tv_servername;
			TextView tv_time;
			TextView tv_count;
			TextView tv_descr;
		}

	}

}
