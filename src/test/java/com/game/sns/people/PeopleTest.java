/*
 * Robolectric tests of the people features: another user's profile and following, editing my
 * profile and avatar, the follower lists, simple and advanced search, and nearby players. Data is
 * seeded with server calls. Unlike PrivateMsgTest, the session helper here puts a fresh id
 * straight into server.sessions instead of logging in over HTTP. rowText and clickRow use raw
 * adapter positions, so in the fans, search and nearby lists position 0 is the pull header and
 * position 1 is the first data row. Pickers return through returnResult, with the request code
 * captured right after each screen starts.
 */
package com.game.sns.people;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.game.sns.AppTestCase;
import com.game.sns.GameApplication;
import com.game.sns.R;
import com.game.sns.activity.AlbumsActivity;
import com.game.sns.activity.ArrayListActivity;
import com.game.sns.activity.CityListActivity;
import com.game.sns.activity.FansListActivity;
import com.game.sns.activity.FriendInfoActivity;
import com.game.sns.activity.GameActivity;
import com.game.sns.activity.GameEditActivity;
import com.game.sns.activity.MainActivity;
import com.game.sns.activity.NearPlayerActivity;
import com.game.sns.activity.PrivateMsgSendActivity;
import com.game.sns.activity.SearchAdvanceActivity;
import com.game.sns.activity.SearchFansActivity;
import com.game.sns.activity.SelectPicActivity;
import com.game.sns.activity.UserInfoActivity;
import com.game.sns.activity.WeiboListActivity;
import com.game.sns.server.Model;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class PeopleTest extends AppTestCase {

	@Test
	public void profileShowsTheUserAndFollowingChangesItsStateAndCounts() throws Exception {
		final String me = register(unique("pme"));
		final String other = register(unique("pot"));
		// Sets the other user's intro through the server before the profile is opened.
		call(session(other), "Index/doSaveProfile", "intro", "只玩辅助");
		login(me);
		final FriendInfoActivity info = Robolectric.buildActivity(FriendInfoActivity.class,
				new Intent().putExtra("uid", user(other).uid + "")).setup().get();
		final ListView rows = (ListView) info.findViewById(R.id.listview);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The rows below the header load with the profile, so the wait covers both the
				// name and the adapter.
				return other.equals(text(info, R.id.tv_name)) && rows.getAdapter() != null;
			}
		});
		assertEquals("只玩辅助", text(info, R.id.tv_info));
		assertEquals("0", rowText(rows, 5, R.id.tv_value));
		assertEquals(R.drawable.info_attention, followIcon(info));

		info.findViewById(R.id.tv_guanzhu).performClick();
		waitForToast("操作成功");
		assertTrue(follows(me, other));
		assertEquals(R.drawable.info_had_attention, followIcon(info));
		// The follow icon changes at once, but the count only changes after a pull-to-refresh
		// reloads the profile.
		pull(info.findViewById(R.id.ptrsv));
		waitForRowText(rows, 5, "1");
		info.findViewById(R.id.tv_guanzhu).performClick();
		// Unfollowing is checked on the server, because no toast is waited for.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !follows(me, other);
			}
		});
		pull(info.findViewById(R.id.ptrsv));
		waitForRowText(rows, 5, "0");
		assertEquals(R.drawable.info_attention, followIcon(info));

		info.findViewById(R.id.tv_sixin).performClick();
		next(info, PrivateMsgSendActivity.class);
		// The send screen gets the uid as an int and the name.
		assertEquals(user(other).uid, lastStarted.getIntExtra("uid", 0));
		assertEquals(other, lastStarted.getStringExtra("name"));
		// 个人信息, 游戏, 相册, 我的记录, 关注, 粉丝
		Class<?>[] opens = { UserInfoActivity.class, GameActivity.class, AlbumsActivity.class, WeiboListActivity.class,
				FansListActivity.class, FansListActivity.class };
		// -1 means the albums intent carries no page extra. Row 0 carries no uid, and every other
		// row carries the user's uid as a String.
		int[] pages = { 1, 1, -1, 2, 1, 0 };
		for (int i = 0; i < opens.length; i++) {
			clickRow(rows, i);
			Intent row = shadowOf(info).getNextStartedActivity();
			assertEquals(opens[i].getName(), row.getComponent().getClassName());
			assertEquals(pages[i], row.getIntExtra("page", -1));
			assertEquals(i == 0 ? null : user(other).uid + "", row.getStringExtra("uid"));
		}
	}

	@Test
	public void editMyProfileSavesEveryFieldAndTheMeTabShowsThem() throws Exception {
		String name = register(unique("edt"));
		final String renamed = unique("new");
		MainActivity main = login(name);
		// Tag "4" is the me tab's fragment, and its row 0 opens the profile editor.
		final View me = tab(main, R.id.img_icon5, "4");
		clickRow((AdapterView<?>) me.findViewById(R.id.listview), 0);
		UserInfoActivity edit = next(main, UserInfoActivity.class);

		((TextView) edit.findViewById(R.id.et_name)).setText(renamed);
		edit.findViewById(R.id.tv_sex).performClick();
		ArrayListActivity sex = next(edit, ArrayListActivity.class);
		// The request code must be read now, before another started screen replaces
		// lastRequestCode.
		int sexCode = lastRequestCode;
		// Row 1 shows "女", which the server stores as sex "2".
		clickRow((ListView) sex.findViewById(R.id.listview), 1);
		returnResult(edit, sexCode, sex);
		assertEquals("女", text(edit, R.id.tv_sex));

		edit.findViewById(R.id.tv_birth).performClick();
		Dialog wheel = ShadowDialog.getLatestDialog();
		((NumberPicker) wheel.findViewById(R.id.core_wheel_year)).setValue(1995);
		((NumberPicker) wheel.findViewById(R.id.core_wheel_month)).setValue(6);
		wheel.findViewById(R.id.core_wheel_ok).performClick();

		edit.findViewById(R.id.tv_location).performClick();
		CityListActivity provinces = next(edit, CityListActivity.class);
		int regionCode = lastRequestCode;
		clickRow((ListView) provinces.findViewById(R.id.listview), 0);
		CityListActivity cities = next(provinces, CityListActivity.class);
		int citiesCode = lastRequestCode;
		clickRow((ListView) cities.findViewById(R.id.listview), 0);
		CityListActivity areas = next(cities, CityListActivity.class);
		int areasCode = lastRequestCode;
		clickRow((ListView) areas.findViewById(R.id.listview), 0);
		// Results go back innermost first (areas to cities, cities to provinces, provinces to the
		// editor), each under the code recorded when that screen was started.
		returnResult(cities, areasCode, areas);
		returnResult(provinces, citiesCode, cities);
		returnResult(edit, regionCode, provinces);

		((TextView) edit.findViewById(R.id.et_info)).setText("周末开黑");
		((TextView) edit.findViewById(R.id.et_school)).setText("北京大学");
		((TextView) edit.findViewById(R.id.et_job)).setText("学生");
		((TextView) edit.findViewById(R.id.et_keyboard)).setText("樱桃");
		// Two games fill boxes 1 and 2 and leave game_now3 empty, hence the "||" expected below.
		editGames(edit, R.id.tv_game, "最近玩的游戏", "魔兽世界", "英雄联盟");
		editGames(edit, R.id.tv_hobby, "喜欢的游戏", "DOTA2");

		titleButton(edit).performClick();
		waitForToast("用户资料保存成功");
		Model.User saved = user(renamed);
		assertEquals("2", saved.sex);
		assertEquals("1995-06-01", saved.birthday);
		assertEquals(3, saved.location.split(" ").length);
		assertTrue(saved.area.length() > 0);
		assertEquals("周末开黑|北京大学|学生|樱桃", saved.intro + "|" + saved.school + "|" + saved.job + "|" + saved.keyboard);
		assertEquals("魔兽世界|英雄联盟||DOTA2", saved.game_now1 + "|" + saved.game_now2 + "|" + saved.game_now3 + "|" + saved.game_like1);

		// the me tab reloads from the server on a pull, and the editor then opens with the new values
		pull(me.findViewById(R.id.ptrsv));
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return renamed.equals(text(me, R.id.tv_name));
			}
		});
		assertEquals("周末开黑", text(me, R.id.tv_info));
		clickRow((AdapterView<?>) me.findViewById(R.id.listview), 0);
		UserInfoActivity again = next(main, UserInfoActivity.class);
		assertEquals(renamed, text(again, R.id.et_name));
		assertEquals("女", text(again, R.id.tv_sex));
		assertEquals("1995-06-01", text(again, R.id.tv_birth));
		// The editor shows the saved games joined by ";".
		assertEquals("魔兽世界;英雄联盟", text(again, R.id.tv_game));
		assertEquals("DOTA2", text(again, R.id.tv_hobby));
		assertEquals("樱桃", text(again, R.id.et_keyboard));
	}

	@Test
	public void savingTheProfileKeepsAnUntouchedSexAndCityAndRefusesATakenOrEmptyName() throws Exception {
		String name = register(unique("rul"));
		String taken = register(unique("tkn"));
		// The city is set through the server, so the editor opens with a location already stored.
		call(session(name), "Index/doSaveProfile", "city_ids", "11,1101,110105", "city_names", "北京 北京市 朝阳区");
		MainActivity main = login(name);
		clickRow((AdapterView<?>) tab(main, R.id.img_icon5, "4").findViewById(R.id.listview), 0);
		UserInfoActivity edit = next(main, UserInfoActivity.class);
		// A sex that was never chosen is shown as "男" and saved as "1".
		assertEquals("男", text(edit, R.id.tv_sex));
		((TextView) edit.findViewById(R.id.et_name)).setText(taken);
		titleButton(edit).performClick();
		waitForToast("昵称已被使用");
		((TextView) edit.findViewById(R.id.et_name)).setText(" ");
		titleButton(edit).performClick();
		waitForToast("昵称不能为空");
		((TextView) edit.findViewById(R.id.et_name)).setText(name);
		titleButton(edit).performClick();
		waitForToast("用户资料保存成功");
		assertEquals("1", user(name).sex);
		// The untouched location keeps its three ids.
		assertEquals("11,1101,110105", user(name).province + "," + user(name).city + "," + user(name).area);

		// my own profile, reached from my own avatar, cannot be followed
		FriendInfoActivity self = Robolectric.buildActivity(FriendInfoActivity.class,
				new Intent().putExtra("uid", user(name).uid + "")).setup().get();
		// Row 5, the follower count, being "0" shows that the profile has loaded.
		waitForRowText((ListView) self.findViewById(R.id.listview), 5, "0");
		self.findViewById(R.id.tv_guanzhu).performClick();
		waitForToast("不能关注自己");
	}

	@Test
	public void changeMyAvatarUploadsTheSquareCropOfAnAlbumPicture() throws Exception {
		String name = register(unique("ava"));
		MainActivity main = login(name);
		clickRow((AdapterView<?>) tab(main, R.id.img_icon5, "4").findViewById(R.id.listview), 0);
		UserInfoActivity edit = next(main, UserInfoActivity.class);
		edit.findViewById(R.id.layout_icon).performClick();
		SelectPicActivity select = next(edit, SelectPicActivity.class);
		int code = lastRequestCode;

		select.findViewById(R.id.btn_pick_photo).performClick();
		Intent album = shadowOf(select).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, album.getAction());
		// The album returns an image URI, and the screen answers by starting a crop.
		shadowOf(select).receiveResult(album, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
		Intent crop = shadowOf(select).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// Equal aspect extras ask for a square crop.
		assertEquals(crop.getIntExtra("aspectX", 0), crop.getIntExtra("aspectY", -1));
		shadowOf(select).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
		assertTrue(select.isFinishing());
		String path = shadowOf(select).getResultIntent().getStringExtra("filePath");
		returnResult(edit, code, select);

		waitForToast("头像上传成功");
		Model.User saved = user(name);
		// The server's stored avatar bytes equal that file. The app's user bean and the server's
		// weibo response both carry the new URL.
		assertArrayEquals(Files.readAllBytes(new File(path).toPath()), server.files.get(saved.avatar));
		assertEquals(server.url() + saved.avatar, GameApplication.getInstance().getUserBean().data.profile.avatar_big);
		assertTrue(call(session(name), "Index/weibo").contains("\"avatar_big\":\"" + server.url() + saved.avatar + "\""));
	}

	@Test
	public void followersAndFollowingArePagedAndEachRowFollowsBackOrOpensTheProfile() throws Exception {
		String name = register(unique("fan"));
		String newest = null;
		// Eleven users follow me, one page of ten plus one. The last one registered is newest.
		for (int i = 0; i < 11; i++) {
			newest = register(unique("fol"));
			call(session(newest), "Index/doFollow", "fid", user(name).uid + "");
		}
		MainActivity main = login(name);
		// Row 6 of the me tab opens the follower list.
		clickRow((AdapterView<?>) tab(main, R.id.img_icon5, "4").findViewById(R.id.listview), 6);
		FansListActivity fans = next(main, FansListActivity.class);
		ListView list = (ListView) fans.findViewById(R.id.listview);
		waitForRows(list, 10);
		// the footer loads the next page; one that fails on the network leaves its page to the next one
		failedLoadMore(list).performClick();
		waitForRows(list, 11);
		// Position 1 is the first data row, and it holds the newest follower.
		assertEquals(newest, rowText(list, 1, R.id.tv_name));

		// Tapping the status icon follows back. A second tap, on a freshly built row view,
		// unfollows again.
		list.getAdapter().getView(1, null, list).findViewById(R.id.img_status).performClick();
		waitForToast("关注成功");
		assertTrue(follows(name, newest));
		list.getAdapter().getView(1, null, list).findViewById(R.id.img_status).performClick();
		waitForToast("取消关注");
		assertFalse(follows(name, newest));

		clickRow(list, 1);
		FriendInfoActivity profile = next(fans, FriendInfoActivity.class);
		assertEquals(user(newest).uid + "", lastStarted.getStringExtra("uid"));
		// Row 4 of that follower's profile lists whom they follow: only me.
		clickRow((ListView) profile.findViewById(R.id.listview), 4);
		FansListActivity following = next(profile, FansListActivity.class);
		ListView theirs = (ListView) following.findViewById(R.id.listview);
		waitForRows(theirs, 1);
		assertEquals(name, rowText(theirs, 1, R.id.tv_name));
	}

	@Test
	public void searchFindsUsersByNameAndSaysWhenThereIsNothingToFind() throws Exception {
		String key = unique("sch");
		// Both names start with the key, and the "a" user is expected first.
		String first = register(key + "a");
		register(key + "b");
		MainActivity main = login(register(unique("sme")));
		// Tag "3" is the discover tab, and its row 1 opens search.
		clickRow((AdapterView<?>) tab(main, R.id.img_icon4, "3").findViewById(R.id.listview), 1);
		SearchFansActivity search = next(main, SearchFansActivity.class);
		search.findViewById(R.id.btn_search).performClick();
		waitForToast("请输入搜索内容");
		((TextView) search.findViewById(R.id.et_search)).setText(unique("nobody"));
		search.findViewById(R.id.btn_search).performClick();
		waitForToast("搜索不到内容");
		((TextView) search.findViewById(R.id.et_search)).setText(key);
		search.findViewById(R.id.btn_search).performClick();
		ListView list = (ListView) search.findViewById(R.id.listview);
		waitForRows(list, 2);
		assertEquals(first, rowText(list, 1, R.id.tv_name));
		clickRow(list, 1);
		next(search, FriendInfoActivity.class);
		assertEquals(user(first).uid + "", lastStarted.getStringExtra("uid"));
	}

	@Test
	public void advancedSearchListsOnlyTheUsersMatchingEveryGivenField() throws Exception {
		String school = unique("校");
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// A birthday on 5 January, 25 years ago, makes the age 24 or 25 depending on today's date,
		// both within 23-26岁, and falls in 摩羯座. The 40-year-old and the user with sex "1" each
		// miss one field.
		String match = profile(unique("adm"), school, "2", (year - 25) + "-01-05");
		profile(unique("old"), school, "2", (year - 40) + "-01-05");
		profile(unique("man"), school, "1", (year - 25) + "-01-05");
		MainActivity main = login(register(unique("ame")));
		clickRow((AdapterView<?>) tab(main, R.id.img_icon4, "3").findViewById(R.id.listview), 1);
		SearchFansActivity search = next(main, SearchFansActivity.class);
		titleButton(search).performClick();
		SearchAdvanceActivity adv = next(search, SearchAdvanceActivity.class);

		// leaving the region picker with Back (its finish) picks nothing
		adv.findViewById(R.id.tv_location).performClick();
		CityListActivity region = next(adv, CityListActivity.class);
		int regionCode = lastRequestCode;
		// finish() without a result imitates Back, so the location stays "".
		region.finish();
		returnResult(adv, regionCode, region);
		assertEquals("", text(adv, R.id.tv_location));

		((TextView) adv.findViewById(R.id.et_school)).setText(school);
		// Rows 1, 2 and 9 of the three pickers give the texts asserted below.
		pick(adv, R.id.tv_sex, 1);
		pick(adv, R.id.tv_age, 2);
		pick(adv, R.id.tv_xingzuo, 9);
		assertEquals("女|23-26岁|摩羯座", text(adv, R.id.tv_sex) + "|" + text(adv, R.id.tv_age) + "|" + text(adv, R.id.tv_xingzuo));
		adv.findViewById(R.id.btn_search).performClick();
		SearchFansActivity found = next(adv, SearchFansActivity.class);
		ListView list = (ListView) found.findViewById(R.id.listview);
		waitForRows(list, 1);
		assertEquals(match, rowText(list, 1, R.id.tv_name));
	}

	@Test
	public void nearbyPlayersNeedAPositionAndAreListedByDistance() throws Exception {
		String near = register(unique("nnr"));
		String far = register(unique("nfr"));
		call(session(far), "Index/startNearlyUser", "latitude", "-45.5", "longitude", "-140");
		call(session(near), "Index/startNearlyUser", "latitude", "-45.01", "longitude", "-140");
		String name = register(unique("nme"));
		MainActivity main = login(name);
		ListView players = (ListView) tab(main, R.id.img_icon4, "3").findViewById(R.id.listview);
		clickRow(players, 0);
		NearPlayerActivity nowhere = next(main, NearPlayerActivity.class);
		// With no last known location the app shows a failure toast and sends no position, so my
		// latitude stays null.
		waitForToast("定位失败,请稍后重试!");
		assertNull(user(name).latitude);
		// the list's pull header closes again
		final ListView none = (ListView) nowhere.findViewById(R.id.listview);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Row 0 is the pull header, and its height returns to 0 when the refresh ends.
				return none.getAdapter().getView(0, null, none).getLayoutParams().height == 0;
			}
		});

		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(-45);
		here.setLongitude(-140);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The location is set on the shadow LocationManager, and the nearby screen is then opened
		// again.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		clickRow(players, 0);
		NearPlayerActivity nearby = next(main, NearPlayerActivity.class);
		ListView list = (ListView) nearby.findViewById(R.id.listview);
		waitForRows(list, 2);
		assertEquals("正在定位...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
		// Once located, my position reaches the server.
		assertEquals(-45.0, user(name).latitude, 0);
		assertEquals(near, rowText(list, 1, R.id.tv_name));
		assertEquals("1.11km", rowText(list, 1, R.id.tv_distance));
		// The expected age assumes a birth year of 1990 for a user who never set a birthday.
		assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 1990 + "", rowText(list, 1, R.id.tv_age));
		assertEquals(far, rowText(list, 2, R.id.tv_name));
		assertEquals("55.60km", rowText(list, 2, R.id.tv_distance));
		clickRow(list, 1);
		next(nearby, FriendInfoActivity.class);
		assertEquals(user(near).uid + "", lastStarted.getStringExtra("uid"));
	}

	// ---- helpers

	/** a user registered and then given school, sex and birthday through the profile endpoint */
	private static String profile(String name, String school, String sex, String birthday) throws Exception {
		register(name);
		// Sex and birthday use the endpoint's codes: "2" as saved for 女, and dateSelect as
		// year-month-day.
		call(session(name), "Index/doSaveProfile", "school", school, "sex", sex, "dateSelect", birthday);
		return name;
	}

	/** picks a row of the ArrayListActivity that the field opens */
	private static void pick(Activity from, int field, int row) throws Exception {
		from.findViewById(field).performClick();
		ArrayListActivity list = next(from, ArrayListActivity.class);
		// The code is read before the row tap returns to the caller.
		int code = lastRequestCode;
		clickRow((ListView) list.findViewById(R.id.listview), row);
		returnResult(from, code, list);
	}

	private static void editGames(UserInfoActivity edit, int field, String title, String... games) throws Exception {
		edit.findViewById(field).performClick();
		GameEditActivity editor = next(edit, GameEditActivity.class);
		int code = lastRequestCode;
		assertEquals(title, text(editor, R.id.title_bar_text));
		int[] boxes = { R.id.et_game1, R.id.et_game2, R.id.et_game3 };
		// Boxes beyond the given games are left untouched. More than three games would run past
		// boxes.
		for (int i = 0; i < games.length; i++) {
			((TextView) editor.findViewById(boxes[i])).setText(games[i]);
		}
		titleButton(editor).performClick();
		returnResult(edit, code, editor);
	}

	private static int followIcon(Activity profile) {
		// The resource id the button's drawable was created from, which tells the follow icon from
		// the followed icon.
		return shadowOf(((ImageView) profile.findViewById(R.id.tv_guanzhu)).getDrawable()).getCreatedFromResId();
	}

	private static View titleButton(Activity activity) {
		return ((ViewGroup) activity.findViewById(R.id.title_bar_right)).getChildAt(0);
	}

	/** shows a tab of the main screen and returns its fragment's view */
	private static View tab(MainActivity main, int icon, String tag) {
		main.findViewById(icon).performClick();
		// Idling the main looper lets the tab's fragment transaction run before the fragment is
		// looked up by its tag.
		shadowOf(Looper.getMainLooper()).idle();
		return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	/** a pull-down gesture on a pull-to-refresh view */
	private static void pull(View view) {
		// A press at the top, a drag 1000 pixels down 10 ms later, and a release: far enough to
		// trigger the pull-to-refresh.
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 0, 1000, 0));
		view.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 0, 1000, 0));
	}

	private static String rowText(ListView list, int position, int id) {
		// The position counts header rows; the view is freshly built with no convertView.
		return text(list.getAdapter().getView(position, null, list), id);
	}

	private static void waitForRowText(final ListView list, final int position, final String value) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Also waits for the adapter, which is null while the profile is still loading.
				return list.getAdapter() != null && value.equals(rowText(list, position, R.id.tv_value));
			}
		});
	}

	/** waits for that many rows besides the list's header and footer */
	private static void waitForRows(final ListView list, final int rows) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The same arithmetic as PrivateMsgTest.rows, but the wait does not end while the
				// adapter is null.
				return list.getAdapter() != null
						&& list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == rows;
			}
		});
	}

	private static Model.User user(String name) {
		// Returns null when no user has that name. follows dereferences the result, so it needs
		// both users to exist.
		synchronized (server) {
			for (Model.User u : server.users.values()) {
				if (u.uname.equals(name)) {
					return u;
				}
			}
		}
		return null;
	}

	private static boolean follows(String name, String other) {
		synchronized (server) {
			// Each follow is directed: uid follows fid.
			for (Model.Follow f : server.follows) {
				if (f.uid == user(name).uid && f.fid == user(other).uid) {
					return true;
				}
			}
		}
		return false;
	}

	/** a session cookie of that user, for requests made straight to the server */
	private static String session(String name) {
		// A new id is mapped straight to the user's uid in server.sessions, so requests sent with
		// this PHPSESSID cookie act as that user without an HTTP login.
		String id = unique("sid");
		synchronized (server) {
			server.sessions.put(id, user(name).uid);
		}
		return "PHPSESSID=" + id;
	}
}
