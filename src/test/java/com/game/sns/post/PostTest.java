/*
 * Drives the app's posting, location, picture-picking and album screens end to end under
 * Robolectric against the shared test server, then checks both the screens and the server's stored
 * feeds, users and files. Most tests register and log in a fresh user, walk screens by clicking
 * views, and hand each child screen's result back to its parent under the request code it was
 * started with. Helpers put pictures into MediaStore, fake a last-known GPS fix and geocoder
 * address, post multipart uploads straight to the server, and run the main looper until
 * asynchronous views settle. Shared state is the static server, the static PlaceShadow address
 * list and the per-test temporary folder.
 */
package com.game.sns.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.location.LocationClient;
import com.game.sns.AppTestCase;
import com.game.sns.GameApplication;
import com.game.sns.R;
import com.game.sns.activity.AlbumsActivity;
import com.game.sns.activity.ContactListActivity;
import com.game.sns.activity.FriendInfoActivity;
import com.game.sns.activity.ImageShowerActivity;
import com.game.sns.activity.ImageViewActivity;
import com.game.sns.activity.LocalPicActivity;
import com.game.sns.activity.LocalPicPathActivity;
import com.game.sns.activity.MainActivity;
import com.game.sns.activity.MyLocationActivity;
import com.game.sns.activity.RenWuActivity;
import com.game.sns.activity.SelectPicActivity;
import com.game.sns.activity.SendWeiboActivity;
import com.game.sns.bean.WeiboListItem;
import com.game.sns.server.Model;
import com.game.sns.server.SnsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Relies on the inherited helpers used throughout (register, login, unique, next, returnResult,
 * clickRow, text, waitUntil, waitForToast, lastStarted, lastRequestCode, server).
 */
public class PostTest extends AppTestCase {

	/**
	 * A fresh root is created for each test and removed afterwards; picture() writes its upload
	 * sources under it.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** a 4x4 PNG */
	private static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAADklEQVR4nGPoQAIMxHEAl1IZgUssDmYAAAAASUVORK5CYII=");

	@Test
	public void postATextWeiboWithAFaceFromTheWeiboTab() throws Exception {
		// A unique name gives each test its own account on the shared server, so its posts and
		// albums don't mix with other tests' posts and albums.
		final MainActivity main = login(register(unique("txt")));
		// quickMenu returns main, so next() looks for the screen that main started from the menu
		// entry.
		SendWeiboActivity send = next(quickMenu(main, R.id.tv_wenzi), SendWeiboActivity.class);
		type(send, "你好");
		send.findViewById(R.id.compose_emotion).performClick();
		// Lets the face panel lay out before its first page is read.
		idle(100);
		// The pager's first child is taken as the first page of faces; position 0 inserts its
		// token at the cursor, which type() left at the end of the text.
		GridView faces = (GridView) ((ViewGroup) send.findViewById(R.id.face_pager)).getChildAt(0);
		faces.performItemClick(null, 0, 0);
		assertEquals("你好[face_0]", text(send, R.id.et_weibo));
		post(send);
		assertTrue(ShadowToast.showedToast("发布成功"));
		// The server's stored post is checked first, then the same text must show up as the newest
		// row of the feed.
		assertEquals("你好[face_0]", lastFeed().content);
		inFeed(main, "你好[face_0]");
	}

	@Test
	public void postPicturesPickedFromTheDevicesFolders() throws Exception {
		// Camera holds the two newer pictures (modified 3 and 2) and Shots the older one (1); the
		// folder list is expected to show Camera first, counting 2, in a list of two rows.
		File a = devicePicture("DCIM/Camera", "a.png", 3), b = devicePicture("DCIM/Camera", "b.png", 2);
		devicePicture("Pictures/Shots", "c.png", 1);
		MainActivity main = login(register(unique("pic")));
		LocalPicPathActivity folders = next(quickMenu(main, R.id.tv_tupian), LocalPicPathActivity.class);
		// Saved because the folder screen's own start of the grid screen overwrites
		// lastRequestCode.
		int foldersCode = lastRequestCode;
		ListView list = (ListView) folders.findViewById(R.id.listview);
		// A row built with no recycled view can be read, and its thumbnail awaited, without laying
		// out the list.
		final View row = list.getAdapter().getView(0, null, list);
		assertEquals("Camera", text(row, R.id.tv_name));
		assertEquals("2张", text(row, R.id.tv_count));
		assertEquals(2, list.getAdapter().getCount());
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((ImageView) row.findViewById(R.id.img)).getDrawable() != null;
			}
		});
		clickRow(list, 0);
		LocalPicActivity pics = next(folders, LocalPicActivity.class);
		GridView grid = (GridView) pics.findViewById(R.id.gv_pic);
		// Cells 0 and 1 are taken; the attachment checks below expect a to come first.
		clickRow(grid, 0);
		clickRow(grid, 1);
		titleButton(pics).performClick();
		// Results go back one level at a time, grid to folders and then folders to main, each
		// under the code that its parent used.
		returnResult(folders, lastRequestCode, pics);
		returnResult(main, foldersCode, folders);
		SendWeiboActivity send = next(main, SendWeiboActivity.class);
		GridView chosen = (GridView) send.findViewById(R.id.gv_pic);
		// Two chosen pictures plus the trailing add tile.
		assertEquals(3, chosen.getAdapter().getCount());
		// the add tile opens the folders again with the choice
		clickRow(chosen, 2);
		LocalPicPathActivity again = next(send, LocalPicPathActivity.class);
		// Reopening the picker passes the current choice so it can show as already selected.
		assertEquals(Arrays.asList(a.getPath(), b.getPath()), lastStarted.getStringArrayListExtra("listSelectPath"));
		// Finished with no result, so the compose screen keeps its two pictures.
		again.finish();
		type(send, "两张图");
		post(send);
		Model.Feed feed = lastFeed();
		assertEquals("两张图", feed.content);
		assertEquals(2, feed.attach.size());
		assertEquals(a.getName(), feed.attach.get(0).name);
		// The stored bytes of the second attachment must equal what was written on the device, so
		// the file went up intact.
		assertTrue(Arrays.equals(PNG, server.files.get(feed.attach.get(1).path)));
		assertEquals(2, inFeed(main, "两张图").attach.size());
		NotificationManager nm = (NotificationManager) send.getSystemService(Context.NOTIFICATION_SERVICE);
		// The post's success is also reported as notification id 1.
		Notification n = shadowOf(nm).getNotification(1);
		assertEquals("成功发送微博", shadowOf(n).getContentText().toString());
	}

	@Test
	public void postACameraPicture() throws Exception {
		MainActivity main = login(register(unique("cam")));
		SelectPicActivity select = next(quickMenu(main, R.id.tv_paizhao), SelectPicActivity.class);
		// Saved before the camera screen's own start changes lastRequestCode.
		int selectCode = lastRequestCode;
		// The camera entry opens the picker with page 1.
		assertEquals(1, lastStarted.getIntExtra("page", 0));
		// Finishes the picker with a photo, so its result can be returned to main.
		File photo = takePicture(select);
		returnResult(main, selectCode, select);
		SendWeiboActivity send = next(main, SendWeiboActivity.class);
		type(send, "拍的");
		post(send);
		Model.Feed feed = lastFeed();
		assertEquals(1, feed.attach.size());
		assertEquals(photo.getName(), feed.attach.get(0).name);
	}

	@Test
	public void mentionAFriend() throws Exception {
		final String friend = register(unique("frd"));
		MainActivity main = login(register(unique("men")));
		// A follow made directly on the server puts the friend into the contact list.
		call(GameApplication.getInstance().normalCookie, "Index/doFollow", "fid", user(friend).uid + "");
		SendWeiboActivity send = next(quickMenu(main, R.id.tv_wenzi), SendWeiboActivity.class);
		type(send, "看");
		send.findViewById(R.id.compose_mention).performClick();
		ContactListActivity contacts = next(send, ContactListActivity.class);
		final ExpandableListView expandable = (ExpandableListView) contacts.findViewById(R.id.expandable);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// More than one flat row must exist before position 1 is clicked.
				return expandable.getAdapter() != null && expandable.getAdapter().getCount() > 1;
			}
		});
		expandable.performItemClick(null, 1, 0);
		// The contact pick comes back to the compose screen under request code 4.
		returnResult(send, 4, contacts);
		// The mention ends with a space in the editor, but the stored post below has no trailing
		// space.
		assertEquals("看 @" + friend + " ", text(send, R.id.et_weibo));
		post(send);
		assertEquals("看 @" + friend, lastFeed().content);
	}

	@Test
	@Config(shadows = PostTest.PlaceShadow.class)
	public void addTheLocationAndRemoveIt() throws Exception {
		// Set before the compose screen opens, so its first location lookup finds this fix.
		setLocation(31.23, 121.47, "上海市黄浦区人民广场");
		MainActivity main = login(register(unique("loc")));
		final SendWeiboActivity send = next(quickMenu(main, R.id.tv_wenzi), SendWeiboActivity.class);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "上海市黄浦区人民广场".equals(text(send, R.id.tv_location));
			}
		});
		// with a camera picture, taken from the compose screen
		send.findViewById(R.id.compose_camera).performClick();
		SelectPicActivity select = next(send, SelectPicActivity.class);
		takePicture(select);
		// The camera picker started from the compose screen returns under code 2.
		returnResult(send, 2, select);
		type(send, "到了");
		post(send);
		// The address is added to the text wrapped in # signs.
		assertEquals("到了#上海市黄浦区人民广场#", lastFeed().content);
		assertEquals(1, lastFeed().attach.size());

		final SendWeiboActivity second = next(quickMenu(main, R.id.tv_wenzi), SendWeiboActivity.class);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "上海市黄浦区人民广场".equals(text(second, R.id.tv_location));
			}
		});
		second.findViewById(R.id.tv_location).performClick();
		final MyLocationActivity map = next(second, MyLocationActivity.class);
		// The map screen gets the fix's coordinates as extras.
		assertEquals(31.23, lastStarted.getDoubleExtra("latitude", 0), 1e-9);
		assertEquals(121.47, lastStarted.getDoubleExtra("longitude", 0), 1e-9);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(map, R.id.tv_address).contains("人民广场");
			}
		});
		// Removing the place on the map comes back under code 3 and resets the label to its
		// placeholder, so the next post carries no address.
		map.findViewById(R.id.btn_remove).performClick();
		returnResult(second, 3, map);
		assertEquals("插入位置", text(second, R.id.tv_location));
		type(second, "不告诉你");
		post(second);
		assertEquals("不告诉你", lastFeed().content);
	}

	@Test
	public void theLocationClientsStopOnARetapAndWhenTheScreenCloses() throws Exception {
		// Built without setLocation or the geocoder shadow, so no position is known.
		ActivityController<SendWeiboActivity> controller = Robolectric.buildActivity(SendWeiboActivity.class).setup();
		final SendWeiboActivity send = controller.get();
		// no position known: the location fails, and a tap on it tries again
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "定位失败".equals(text(send, R.id.tv_location));
			}
		});
		// The retap replaces mLocationClient, so both client references are kept before and after
		// it.
		LocationClient first = send.mLocationClient;
		send.findViewById(R.id.tv_location).performClick();
		LocationClient second = send.mLocationClient;
		// Closing the screen must stop the replaced client as well as the current one; the private
		// started flag is read by reflection.
		controller.pause().stop().destroy();
		assertFalse((Boolean) ReflectionHelpers.getField(first, "started"));
		assertFalse((Boolean) ReflectionHelpers.getField(second, "started"));
	}

	@Test
	public void albumsHoldThePostedAndUploadedPicturesOfTheUser() throws Exception {
		String owner = register(unique("alb"));
		MainActivity main = login(owner);
		String cookie = GameApplication.getInstance().normalCookie;
		File p1 = picture(unique("p") + ".png"), p2 = picture(unique("p") + ".png");
		// Two posts with pictures fill the weibo album, and the avatar upload fills the avatar
		// album.
		upload(cookie, "Index/doPost", "pic[]", p1, "content", "一");
		upload(cookie, "Index/doPost", "pic[]", p2, "content", "二");
		upload(cookie, "Index/saveMobileAvatar", "Filedata", picture("me.png"));
		// my albums from the me tab: the weibo album and the avatar album
		main.findViewById(R.id.img_icon5).performClick();
		idle(0);
		clickRow((ListView) main.findViewById(R.id.listview), 2);
		AlbumsActivity mine = next(main, AlbumsActivity.class);
		// Waits for exactly the two albums, weibo then avatar.
		GridView grid = grid(mine, 2);
		final View weibo = grid.getAdapter().getView(0, null, grid);
		assertEquals("微博相册", text(weibo, R.id.tv_name));
		assertEquals("2张", text(weibo, R.id.tv_count));
		View avatars = grid.getAdapter().getView(1, null, grid);
		assertEquals("头像", text(avatars, R.id.tv_name));
		assertEquals("1张", text(avatars, R.id.tv_count));
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((ImageView) weibo.findViewById(R.id.img)).getDrawable() != null;
			}
		});
		clickRow(grid, 1);
		// The avatar album opens as another albums screen whose single item is the full URL of the
		// owner's avatar.
		GridView avatarPhotos = grid(next(mine, AlbumsActivity.class), 1);
		assertEquals(server.url() + user(owner).avatar, avatarPhotos.getAdapter().getItem(0));

		// another user's from his profile: the weibo album's pictures, one opened large
		login(register(unique("vis")));
		// A profile is opened by uid, passed as a string extra.
		FriendInfoActivity info = Robolectric.buildActivity(FriendInfoActivity.class,
				new Intent().putExtra("uid", user(owner).uid + "")).setup().get();
		clickRow((ListView) info.findViewById(R.id.listview), 2);
		AlbumsActivity his = next(info, AlbumsActivity.class);
		// Cell 0 is the owner's weibo album, and cell 1 of its photos is the older picture, p1.
		clickRow(grid(his, 2), 0);
		AlbumsActivity photos = next(his, AlbumsActivity.class);
		clickRow(grid(photos, 2), 1);
		ImageViewActivity viewer = next(photos, ImageViewActivity.class);
		// newest first
		assertEquals(Arrays.asList(pictureUrl(p2), pictureUrl(p1)), lastStarted.getStringArrayListExtra("urls"));
		// The viewer counts from 1: index 1 of two shows position 2 of 2.
		assertEquals("2", text(viewer, R.id.position));
		assertEquals("2", text(viewer, R.id.sum));
	}

	@Test
	public void theAvatarOpensLargeFromTheMeTabTasksAndAProfile() throws Exception {
		String name = register(unique("ava"));
		login(name);
		// The avatar is uploaded first; the second login then loads the main screen with it.
		upload(GameApplication.getInstance().normalCookie, "Index/saveMobileAvatar", "Filedata", picture("me.png"));
		String big = server.url() + user(name).avatar;
		MainActivity main = login(name);
		// the tasks screen from the start menu's 签到
		main.findViewById(R.id.tv_qiandao).performClick();
		// Gives the start menu time to open the tasks screen.
		idle(1000);
		RenWuActivity tasks = next(main, RenWuActivity.class);
		tasks.findViewById(R.id.img_icon).performClick();
		// The tasks screen's avatar opens the full-size picture by URL.
		next(tasks, ImageShowerActivity.class);
		assertEquals(big, lastStarted.getStringExtra("imageUrl"));

		main.findViewById(R.id.img_icon5).performClick();
		idle(0);
		main.findViewById(R.id.img_icon).performClick();
		final ImageShowerActivity shower = next(main, ImageShowerActivity.class);
		assertEquals(big, lastStarted.getStringExtra("imageUrl"));
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The full-size picture loads asynchronously.
				return ((ImageView) shower.findViewById(R.id.image)).getDrawable() != null;
			}
		});

		// This user never uploads an avatar, so the server's default one is expected.
		final String friend = register(unique("fav"));
		final FriendInfoActivity info = Robolectric.buildActivity(FriendInfoActivity.class,
				new Intent().putExtra("uid", user(friend).uid + "")).setup().get();
		// Waits until the profile data has loaded before its avatar is tapped.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return friend.equals(text(info, R.id.tv_name));
			}
		});
		info.findViewById(R.id.img_icon).performClick();
		next(info, ImageShowerActivity.class);
		assertEquals(server.url() + SnsServer.DEFAULT_AVATAR, lastStarted.getStringExtra("imageUrl"));
	}

	@Test
	public void emptyOrOverlongTextIsRefusedAndTheFaceKeyDeletesAWholeFace() throws Exception {
		// No login: only local checks, plus a post that the server refuses.
		SendWeiboActivity send = Robolectric.buildActivity(SendWeiboActivity.class).setup().get();
		// Empty text is refused before anything is sent.
		titleButton(send).performClick();
		waitForToast("请输入微博内容");
		StringBuilder text = new StringBuilder();
		// 140 characters fill the limit exactly, so the counter shows 140/140.
		for (int i = 0; i < 140; i++) {
			text.append('字');
		}
		type(send, text.toString());
		assertEquals("140/140", text(send, R.id.tv_num));
		EditText et = (EditText) send.findViewById(R.id.et_weibo);
		// Appending a 141st character through the editable triggers the refusal, and the text
		// falls back to the 140 characters.
		et.getText().append('多');
		waitForToast("你输入的字数已经超过了限制！");
		assertEquals(text.toString(), et.getText().toString());

		type(send, "好");
		send.findViewById(R.id.compose_emotion).performClick();
		idle(100);
		GridView faces = (GridView) ((ViewGroup) send.findViewById(R.id.face_pager)).getChildAt(0);
		// Position 3 inserts the token for face 3 at the end.
		faces.performItemClick(null, 3, 3);
		assertEquals("好[face_3]", et.getText().toString());
		// Position EmotionNum comes after the faces 0 to EmotionNum-1; it deletes the whole last
		// face token, not one character.
		faces.performItemClick(null, GameApplication.EmotionNum, GameApplication.EmotionNum);
		assertEquals("好", et.getText().toString());
		// without a session the server refuses: the screen stays with its text
		titleButton(send).performClick();
		waitForToast("发送失败");
		assertFalse(send.isFinishing());
	}

	@Test
	public void atMostNinePicturesAreChosen() throws Exception {
		// Ten pictures in one folder, with modified times 0 to 9.
		for (int i = 0; i < 10; i++) {
			devicePicture("DCIM/Camera", i + ".png", i);
		}
		SendWeiboActivity send = Robolectric.buildActivity(SendWeiboActivity.class).setup().get();
		send.findViewById(R.id.compose_photo).performClick();
		LocalPicPathActivity folders = next(send, LocalPicPathActivity.class);
		clickRow((ListView) folders.findViewById(R.id.listview), 0);
		LocalPicActivity pics = next(folders, LocalPicActivity.class);
		GridView grid = (GridView) pics.findViewById(R.id.gv_pic);
		for (int i = 0; i < 10; i++) {
			clickRow(grid, i);
		}
		// The tenth tap is refused, so nine stay chosen.
		waitForToast("最多选择9张照片");
		titleButton(pics).performClick();
		returnResult(folders, lastRequestCode, pics);
		// The photo picker started from the compose screen returns under code 1.
		returnResult(send, 1, folders);
		// nine pictures and the add tile
		assertEquals(10, ((GridView) send.findViewById(R.id.gv_pic)).getAdapter().getCount());
	}

	// ---- helpers

	/** The albums screen's grid once it holds count cells. */
	private static GridView grid(AlbumsActivity albums, final int count) throws Exception {
		final GridView grid = (GridView) albums.findViewById(R.id.gv_album);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits for an exact count, not at least count.
				return grid.getAdapter().getCount() == count;
			}
		});
		return grid;
	}

	/** Opens the weibo tab's quick-post menu and taps one of its entries; returns the screen that starts the next one. */
	private static MainActivity quickMenu(MainActivity main, int entry) {
		// Each tap is followed by looper time, so the menu's opening and each screen start run
		// before the next tap.
		main.findViewById(R.id.img_icon2).performClick();
		idle(0);
		main.findViewById(R.id.send_weibo).performClick();
		idle(1000);
		main.findViewById(entry).performClick();
		idle(1000);
		return main;
	}

	/** The camera app that SelectPicActivity started takes a picture and writes it where it was asked to. */
	private static File takePicture(SelectPicActivity select) throws Exception {
		// Takes the intent the picker started for a result; the camera intent is expected to be
		// the next one.
		Intent camera = shadowOf(select).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The photo is written where the picker asked the camera to put it.
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		write(photo);
		// Delivers RESULT_OK to the picker as the camera's answer to that intent.
		shadowOf(select).receiveResult(camera, Activity.RESULT_OK, new Intent());
		assertTrue(select.isFinishing());
		return photo;
	}

	private File picture(String path) throws Exception {
		// path is relative to the test's temporary root.
		File f = new File(tmp.getRoot(), path);
		write(f);
		return f;
	}

	private static void write(File f) throws Exception {
		// Parent folders are made first, since device and camera paths may not exist yet.
		f.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(f);
		out.write(PNG);
		out.close();
	}

	/** A picture on the device: its MediaStore row and the file that row names. */
	private static File devicePicture(String folder, String name, long modified) throws Exception {
		// Creates a MediaStore row with the folder, name and modified time, then writes PNG bytes
		// to the file path held in the row's DATA column, so the pickers can both list and decode
		// the picture.
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		v.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		v.put(MediaStore.Images.Media.RELATIVE_PATH, folder);
		// The modified time lets the tests order pictures: larger numbers are newer.
		v.put(MediaStore.Images.Media.DATE_MODIFIED, modified);
		Cursor c = cr.query(cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v), new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		c.moveToFirst();
		File f = new File(c.getString(0));
		c.close();
		write(f);
		return f;
	}

	private static void setLocation(double lat, double lng, String address) {
		// Location permissions are granted so the app's location request can read the fix.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		// Stored as the GPS provider's last known fix, with the current time.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		Address a = new Address(Locale.CHINA);
		a.setAddressLine(0, address);
		a.setLatitude(lat);
		a.setLongitude(lng);
		// The list is replaced for every Geocoder instance.
		PlaceShadow.places = Arrays.asList(a);
	}

	/** Geocoder of the test: the address of every point is the one set (ShadowGeocoder keeps one per instance). */
	@Implements(Geocoder.class)
	public static class PlaceShadow {
		/**
		 * Static so any Geocoder instance answers with it; it starts empty.
		 */
		static List<Address> places = new ArrayList<Address>();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return places;
		}
	}

	/** A multipart upload straight to the server. */
	private static String upload(String cookie, String modAct, String field, File file, String... keyValues) throws Exception {
		// modAct is module/action, so "Index/doPost" becomes mod=Index and act=doPost; a value
		// without a slash fails at ma[1].
		String[] ma = modAct.split("/");
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "index.php?app=mobile&mod=" + ma[0] + "&act=" + ma[1]).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Cookie", cookie);
		// The fixed boundary must not occur in any part's content.
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// keyValues alternates name and value; an odd count fails at keyValues[i + 1].
		for (int i = 0; i < keyValues.length; i += 2) {
			body.write(("--XyZ\r\nContent-Disposition: form-data; name=\"" + keyValues[i] + "\"\r\n\r\n" + keyValues[i + 1] + "\r\n").getBytes("UTF-8"));
		}
		// The file supplies only the part's filename; the part's bytes are always PNG.
		body.write(("--XyZ\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\"" + file.getName() + "\"\r\n\r\n").getBytes("UTF-8"));
		body.write(PNG);
		body.write("\r\n--XyZ--\r\n".getBytes("UTF-8"));
		// Writing the body sends the request as a POST, since doOutput is set.
		c.getOutputStream().write(body.toByteArray());
		InputStream in = c.getInputStream();
		// The \A delimiter reads the whole reply as one token; an empty reply gives "".
		java.util.Scanner s = new java.util.Scanner(in, "UTF-8").useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";
	}

	/** The newest row of the weibo tab's 动态 once it is the post with that text. */
	private static WeiboListItem inFeed(MainActivity main, final String content) throws Exception {
		// Switches the weibo tab to its 动态 list.
		main.findViewById(R.id.btn_dynamic).performClick();
		final ListView list = (ListView) main.findViewById(R.id.listview);
		// A one-cell array lets the polling callback keep what it found between calls.
		final WeiboListItem[] first = new WeiboListItem[1];
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Adapter a = list.getAdapter();
				// Stops at the first WeiboListItem, skipping rows of other types.
				for (int i = 0; first[0] == null && a != null && i < a.getCount(); i++) {
					if (a.getItem(i) instanceof WeiboListItem) {
						first[0] = (WeiboListItem) a.getItem(i);
					}
				}
				return first[0] != null && content.equals(first[0].content);
			}
		});
		return first[0];
	}

	/**
	 * Takes the last feed in the map's iteration order, which the tests treat as the newest post;
	 * null when there are none.
	 */
	private static Model.Feed lastFeed() {
		Model.Feed last = null;
		for (Model.Feed f : server.feeds.values()) {
			last = f;
		}
		return last;
	}

	/** Where the server serves a posted picture. */
	private static String pictureUrl(File picture) {
		// Matches by file name across all feeds; unique names make the first match the right one,
		// and null means no feed has it.
		for (Model.Feed f : server.feeds.values()) {
			for (Model.Attach a : f.attach) {
				if (a.name.equals(picture.getName())) {
					return server.url() + a.path;
				}
			}
		}
		return null;
	}

	private static Model.User user(String name) {
		// Linear search by user name; null when no user has that name.
		for (Model.User u : server.users.values()) {
			if (u.uname.equals(name)) {
				return u;
			}
		}
		return null;
	}

	/** Taps 发送 and waits for the server's reply to close the screen. */
	private static void post(final Activity send) throws Exception {
		// The send button is the title bar's right-hand button.
		titleButton(send).performClick();
		// The screen finishes only after the server accepts the post.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return send.isFinishing();
			}
		});
	}

	private static View titleButton(Activity a) {
		// The first child of the title bar's right side is the screen's action button.
		return ((ViewGroup) a.findViewById(R.id.title_bar_right)).getChildAt(0);
	}

	/** Text as typed: the cursor stays at its end. */
	private static void type(Activity a, String text) {
		EditText et = (EditText) a.findViewById(R.id.et_weibo);
		// Replaces the whole text.
		et.setText(text);
		// The cursor goes to the end, so faces and mentions are added after the typed text.
		et.setSelection(text.length());
	}

	private static void idle(long ms) {
		// Advances the paused main looper by ms and runs what falls due; idle(0) runs only what is
		// already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
