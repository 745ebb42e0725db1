/*
 * Shows the user's friends grouped under the uppercase first letter of each name's pinyin, with a
 * side letter bar, a search list and a click action chosen by the "page" extra. Friends come from
 * the local FinalDb cache for the current uid and are decoded from JSON on a worker thread; an
 * empty cache triggers a server request instead. Either source ends in initContactValue on the
 * main thread, which sorts listFriend, fills groupList and childMap, expands every group and wires
 * up the listeners and search. A successful server reply also rewrites the cache for that uid.
 */
package com.game.sns.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.game.sns.BaseActivity;
import com.game.sns.R;
import com.game.sns.RequestHelper;
import com.game.sns.adapter.ContactExpandablelistAdapter2;
import com.game.sns.adapter.ContactSearchAdapter;
import com.game.sns.bean.FriendBeanNew;
import com.game.sns.dao.FriendDao;
import com.game.sns.utils.MyUtils;
import com.game.sns.utils.StringUtils;
import com.game.sns.utils.ToastUtil;
import com.game.sns.view.contacts.CustomExpandableListView;
import com.game.sns.view.contacts.CustomLetterView;
import com.game.sns.volley.IResponseListener;
import com.google.gson.Gson;
import com.pinyin4android.PinyinUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.annotation.view.ViewInject;

public class ContactListActivity extends BaseActivity implements ExpandableListView.OnChildClickListener,
		ExpandableListView.OnGroupCollapseListener, CustomLetterView.OnTouchingLetterChangedListener {

	@ViewInject(id = R.id.expandable)
	private CustomExpandableListView expandable;

	@ViewInject(id = R.id.letter_view)
	private CustomLetterView letter_view;

	private DisplayMetrics dm;

	/**
	 * Holds references to groupList and childMap, so changes made to those reach the list through
	 * notifyDataSetChanged.
	 */
	private ContactExpandablelistAdapter2 testExpandablelistAdapter;

	/**
	 * Holds the group letters in the order they first appear in the sorted list. childMap maps
	 * each letter to its friends, and both must be cleared together before a rebuild, otherwise
	 * letters would be added to groupList twice.
	 */
	private ArrayList<String> groupList = new ArrayList<String>();
	private Map<String, ArrayList<FriendBeanNew.FriendBean>> childMap = new HashMap<String, ArrayList<FriendBeanNew.FriendBean>>();

	private List<FriendBeanNew.FriendBean> listFriend = new ArrayList<FriendBeanNew.FriendBean>();

	// 查询本地数据库好友
	private FinalDb db;
	private Gson gson;

	@ViewInject(id = R.id.et_search)
	private EditText et_search;

	@ViewInject(id = R.id.listview)
	private ListView listview;

	private ContactSearchAdapter adapter;

	@ViewInject(id = R.id.layout_contact)
	private RelativeLayout layout_contact;

	// -1=聊天，0=返回所选联系人名字，1=私信
	private int page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		this.setAbContentView(R.layout.activity_contact_list);
		FinalActivity.initInjectedView(this);

		// Defaults to 0, which returns the picked name to the caller.
		page = getIntent().getIntExtra("page", 0);
		db = FinalDb.create(this);
		gson = new Gson();
		initView();
	}

	private void initView() {
		mTitleBar.setTitleText("联系人");
		mTitleBar.setLogo(R.drawable.selector_back_btn);
		initContactView();
	}

	private void initContactView() {
		dm = MyUtils.getScreenSize(this);
		testExpandablelistAdapter = new ContactExpandablelistAdapter2(this, expandable, groupList, childMap);
		expandable.setAdapter(testExpandablelistAdapter);

		showProgressDialog();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs off the main thread, and the where clause selects only the rows saved for
				// the current uid.
				List<FriendDao> listFriendDao = db.findAllByWhere(FriendDao.class, "uid=" + uid);
				if (listFriendDao != null && listFriendDao.size() > 0) {
					for (FriendDao item : listFriendDao) {
						FriendBeanNew.FriendBean data = gson.fromJson(item.getJson(), FriendBeanNew.FriendBean.class);
						listFriend.add(data);
					}

					// The message content is ignored; any message makes the handler build the
					// groups on the main thread.
					handler.sendEmptyMessage(0);
				} else {

					// With no cached rows, the contacts come from the server, and that request's
					// onFinish removes the progress dialog.
					requestGetContact();
				}
			}
		}).start();
	}

	/**
	 * Bound to the main thread's looper because it is created there, so initContactValue can
	 * update views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			initContactValue();
			removeProgressDialog();
		}

	};

	private static final String ALL = "#";

	private void initContactValue() {

		// Sorting by pinyin first keeps both the groups and the members of each group in
		// alphabetical order, because each group is created when its first member appears.
		Collections.sort(listFriend, new ComparatorFriend());

		for (int i = 0; i < listFriend.size(); i++) {

			FriendBeanNew.FriendBean bean = listFriend.get(i);

			// A name whose pinyin starts with "l" lands in group "L"; a name with empty pinyin
			// goes to "#".
			String name = PinyinUtil.toPinyin(this, bean.pals_name);

			if (StringUtils.isEmpty(name)) {
				name = ALL;
			} else {
				name = name.substring(0, 1).toUpperCase();
			}

			if (childMap.containsKey(name)) {
				ArrayList<FriendBeanNew.FriendBean> listChildFriend = childMap.get(name);
				listChildFriend.add(bean);
			} else {
				ArrayList<FriendBeanNew.FriendBean> listChildFriend = new ArrayList<FriendBeanNew.FriendBean>();
				groupList.add(name);
				listChildFriend.add(bean);
				childMap.put(name, listChildFriend);
			}
		}

		expandable.setHeaderView(getLayoutInflater().inflate(R.layout.expandablelist_group_item, expandable, false));
		// 展开所有group

		int groupSize = groupList.size();
		// Every group starts expanded, and onGroupCollapse reopens any group that collapses.
		for (int i = 0; i < groupSize; i++) {
			expandable.expandGroup(i);
		}
		// The letter bar gets the same list, so the index of a touched letter is a valid group
		// position.
		letter_view.setList(groupList, dm);
		letter_view.invalidate();

		setListener();
		initSearch();

		testExpandablelistAdapter.notifyDataSetChanged();
	}

	private void initSearch() {

		// The search adapter filters the full listFriend, and its mode is page shifted up by one.
		adapter = new ContactSearchAdapter(this, listFriend, mImageLoader, mDefaultOptions, page + 1);
		listview.setAdapter(adapter);

		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				adapter.getFilter().filter(et_search.getText().toString());
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable value) {

				// An empty or blank query shows the grouped list again; any other text swaps in
				// the filtered list.
				if (StringUtils.isEmpty(et_search.getText().toString().trim())) {
					layout_contact.setVisibility(View.VISIBLE);
					listview.setVisibility(View.GONE);

				} else {
					layout_contact.setVisibility(View.GONE);
					listview.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void setListener() {
		letter_view.setOnTouchingLetterChangedListener(this);
		expandable.setOnChildClickListener(this);
		expandable.setOnGroupCollapseListener(this);
		expandable.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning false keeps the default handling of a group click.
				return false;
			}
		});
	}

	// 联系人
	private void requestGetContact() {

		// 是否检查IM
		if (getMyApplication().isCheckIm) {
			// Once the application-wide flag is set, later fetches skip the IM check.
			requestContact();
		} else {
			RequestHelper.checkIm(this, new IResponseListener() {

				@Override
				public void onSuccess(Object object) {

				}

				@Override
				public void onReqStart() {

				}

				@Override
				public void onFinish() {
					// The flag is set and the fetch starts in onFinish; onSuccess and onFailure do
					// nothing here.
					getMyApplication().isCheckIm = true;
					requestContact();
				}

				@Override
				public void onFailure(Object object) {
				}
			});
		}
	}

	// 请求联系人
	private void requestContact() {
		RequestHelper.requestGetContact(this, 0, new IResponseListener() {

			@Override
			public void onSuccess(Object object) {
				FriendBeanNew newFriendBean = (FriendBeanNew) object;
				if (newFriendBean != null && newFriendBean.status == 1) {
					// The server list replaces the old one (no list, as for an account without
					// friends, leaves it cleared), and the groups are cleared so initContactValue
					// rebuilds them from scratch.
					listFriend.clear();
					if (newFriendBean.data != null) {
						listFriend = newFriendBean.data;
					}

					childMap.clear();
					groupList.clear();

					initContactValue();
					testExpandablelistAdapter.notifyDataSetChanged();

					// The cache is rewritten only when the reply has friends. On a worker thread,
					// the uid's old rows are deleted and then each friend is saved as JSON.
					if (listFriend != null && listFriend.size() > 0) {
						new Thread(new Runnable() {

							@Override
							public void run() {
								db.deleteByWhere(FriendDao.class, "uid=" + uid);
								for (FriendBeanNew.FriendBean item : listFriend) {
									FriendDao dao = new FriendDao();
									dao.setJson(gson.toJson(item));
									dao.setUid(uid);
									db.save(dao);
								}
							}
						}).start();
					}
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
			public void onFailure(Object object) {
			}
		});
	}

	public class ComparatorFriend implements Comparator {
		public int compare(Object arg0, Object arg1) {
			FriendBeanNew.FriendBean user0 = (FriendBeanNew.FriendBean) arg0;
			FriendBeanNew.FriendBean user1 = (FriendBeanNew.FriendBean) arg1;

			// Names are compared by their pinyin, ignoring case, which is the same form used to
			// pick the group letters.
			String name1 = PinyinUtil.toPinyin(ContactListActivity.this, user0.pals_name);
			String name2 = PinyinUtil.toPinyin(ContactListActivity.this, user1.pals_name);

			int flag = name1.compareToIgnoreCase(name2);
			return flag;
		}
	}

	@Override
	public void onTouchingLetterChanged(int groupPosition) {
		// Shows the touched letter and scrolls to its group.
		ToastUtil.showToast(this, groupList.get(groupPosition));
		expandable.setSelectedGroup(groupPosition);
	}

	@Override
	public void onGroupCollapse(int groupPosition) {
		// Reopens a group as soon as it collapses, so groups stay open.
		if (!expandable.isGroupExpanded(groupPosition)) {
			expandable.expandGroup(groupPosition);
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView arg0, View arg1, int groupPosition, int childPosition, long arg4) {
		// The group index selects a letter in groupList, and that letter selects the child list in
		// childMap.
		FriendBeanNew.FriendBean bean = childMap.get(groupList.get(groupPosition)).get(childPosition);
		// Page -1 opens a chat. Page 0 returns the picked name with RESULT_OK on the caller's
		// intent. Page 1 opens a private message and closes this list.
		if (page == -1) {
			Intent intent = new Intent(ContactListActivity.this, ChatActivity.class);
			intent.putExtra("uid", bean.pals_id + "");
			intent.putExtra("name", bean.pals_name);
			intent.putExtra("image", bean.pals_ico);
			startActivity(intent);
		} else if (page == 0) {
			Intent intent = getIntent();
			intent.putExtra("name", bean.pals_name);
			setResult(RESULT_OK, intent);
			finish();
		} else if (page == 1) {// 聊天
			Intent intent = new Intent(ContactListActivity.this, PrivateMsgSendActivity.class);
			intent.putExtra("bean", bean);
			startActivity(intent);
			finish();
		}

		return false;
	}

}
