/*
 * Runs a one-to-one chat screen for the partner whose uid, name and avatar arrive in the launching
 * Intent. It first shows the conversation cached in the local FinalDb table under this user's id
 * and the partner's id, then asks the server for the current page; a newest page replaces the
 * shown rows and rewrites that cache row. Text is sent in two posts: sendMessage obtains a value
 * from the server, and sendMsg posts the message with it. Images and voice recordings are uploaded
 * first, and the upload's returned data is sent as the message. Push messages go through a
 * Handler: those from this partner trigger a reload, others go to msgFragment. A proximity sensor
 * switches playback between speakerphone and earpiece.
 */
package com.game.sns.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.game.sns.BaseActivity;
import com.game.sns.GameApplication;
import com.game.sns.PushMessageReceiver;
import com.game.sns.R;
import com.game.sns.UIHelper;
import com.game.sns.adapter.FaceAdapter;
import com.game.sns.adapter.FacePageAdeapter;
import com.game.sns.adapter.MessageAdapter;
import com.game.sns.adapter.WeiboListAdapter;
import com.game.sns.bean.BaseBean;
import com.game.sns.bean.MessageChatBean;
import com.game.sns.bean.MessageItem;
import com.game.sns.bean.MessagePushBean;
import com.game.sns.dao.MessageDao;
import com.game.sns.fragment.AddPictureDialogFragment;
import com.game.sns.fragment.MessageFragment;
import com.game.sns.speex.SpeexPlayer;
import com.game.sns.speex.SpeexRecorder;
import com.game.sns.utils.DateUtil;
import com.game.sns.utils.MyUtils;
import com.game.sns.utils.StringUtils;
import com.game.sns.utils.UploadUtil;
import com.game.sns.view.CirclePageIndicator;
import com.game.sns.view.JazzyViewPager;
import com.game.sns.view.SuperListView;
import com.game.sns.volley.GsonObj;
import com.game.sns.volley.IResponseListener;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 聊天界面
 */
public class ChatActivity extends BaseActivity implements View.OnTouchListener,PushMessageReceiver.EventHandler{
	
    /**
     * Audio manager used by setSpeakerphoneOn to route playback; onPause puts its mode back to
     * normal.
     */
    private AudioManager am;
    private SensorManager sm;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it listens for the whole life of
     * the screen.
     */
    private SensorEventListener mProximityListener;
	/**
	 * Directory for recorded and downloaded voice files. onCreate creates it if it is missing;
	 * recordings are written here as a random UUID plus ".spx".
	 */
	public static final String PATH = Environment.getExternalStorageDirectory().getPath()+"/GameSns/";
	@ViewInject(id = R.id.msg_et) private EditText et_msg;
	@ViewInject(id = R.id.msg_listView) private SuperListView listView;
	@ViewInject(click="btnClick" ,id = R.id.btn_add) private TextView btn_add;
	@ViewInject(click="btnClick" ,id = R.id.face_btn) private ImageView btn_face;
	@ViewInject(click="btnClick" ,id = R.id.send_btn) private TextView btn_send;
	@ViewInject(click="btnClick",id=R.id.pushsay_btn) private Button btn_pushsay;// 按住说话按钮
	@ViewInject(id=R.id.fl_text) private FrameLayout fl_text;
	@ViewInject(id = R.id.face_ll) private LinearLayout faceLinearLayout;
	@ViewInject(id=R.id.face_pager) private JazzyViewPager faceViewPager;
	/**
	 * Face keys in map iteration order. getGridView uses the same index into the map's values, so
	 * keys and images pair up only because both walk the same map.
	 */
	private List<String> keys;
	private boolean isFaceShow = false;// 是否显示表情栏
	private boolean isSayShow = false;// 记录是否在显示说话按钮
	/**
	 * Face page shown in the pager, updated by the indicator listener. getGridView turns a grid
	 * position into an index as currentPage * EmotionNum + position.
	 */
	private int currentPage = 0;
	
	/**
	 * 录音相关
	 */
	private static final int RECORD_NO = 0;	// 不在录音
	/**
	 * The timer thread in startRecording loops while the state equals this value, so moving the
	 * state away ends that thread.
	 */
	private static final int RECORD_ING = 1;	// 正在录音
	private static final int RECORD_ED = 2;	// 完成录音
	// 最大录音时长 单位：秒
	private static final int MAX_TIME = 60;
	// 最短录音时长 单位：秒
	private static final int MIN_TIME = 1;
	private Dialog recDialog; // 录音图标对话框
	private ImageView recImg; // 麦克风振幅大小图标
	private View recView;
	// 录音时的音量大小
	private int mRecord_Volume;
	// 录音时间 单位：秒
	private float mRecord_Time;
	
	/**
	 * Server page currently loaded. Page 1 is the oldest and totalPgae the newest; pull-to-refresh
	 * lowers it by one for each older page.
	 */
	private int page;
	/**
	 * Page count reported by the server; page == totalPgae marks the newest page, the only one
	 * that is cached and scrolled to the bottom.
	 */
	private int totalPgae;
	
	/**
	 * MessageFragment
	 */
	public static final int NEW_MESSAGE = 1;
	/**
	 * Static receiver of pushes from other senders while this screen is open; when it is null,
	 * those pushes are not passed on.
	 */
	public static MessageFragment msgFragment = null;
	
	/**
	 * 数据库
	 */
	private FinalDb db;
	
	/**
	 * newMsg holds the text of the latest outgoing message, or the "图片" / "语音" placeholder for
	 * images and voice; sendMsg broadcasts and caches it. It is shared by every send, so a later
	 * send overwrites it.
	 */
	private String toUid, toName,toImage,newMsg;
	/**
	 * Newest page received from the server. sendMsg appends each sent item to it and writes it to
	 * the cache; it is created empty if no newest page has loaded yet.
	 */
	private MessageChatBean chatBean;
	
	/** 照相 **/
	public static final String ADD_PIC_DIALOG = "add_pic_dialog";
	/**
	 * Request codes that let onActivityResult tell camera results from gallery results.
	 */
	public static final int CAMERA_REQUEST_CODE = 0;
	public static final int GALLERY_REQUEST_CODE = 1;
	private OnAddPicDialogClickListener mOnAddPicDialogClickListener = new OnAddPicDialogClickListener();
	/**
	 * MediaStore row the camera writes its picture into. It is kept across recreation through
	 * onSaveInstanceState.
	 */
	private Uri mImageFileUri;
	/** pic url */
	private String mPicPath;
	
	/**
	 * Rows on screen. onMessageSendSuccessed and onMessageSendFailed update its last row.
	 */
	private MessageAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		setAbContentView(R.layout.activity_chat);
		mTitleBar.setLogo(R.drawable.selector_back_btn);
		// Binds the @ViewInject fields and their btnClick handlers, so it has to follow
		// setAbContentView, which supplies the views those ids are looked up in.
		FinalActivity.initInjectedView(this);
		toUid = getIntent().getStringExtra("uid");
		toName = getIntent().getStringExtra("name");
		toImage = getIntent().getStringExtra("image");
		if (savedInstanceState != null) {
			// the camera's output row, when the screen was recreated while the camera was in front
			mImageFileUri = savedInstanceState.getParcelable("imageFileUri");
		}
		mTitleBar.addRightButtonView(R.drawable.btnmy_bianji).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ChatActivity.this,ChatSettingActivity.class);
				 intent.putExtra("toUid", toUid);
				startActivity(intent);
			}
		});
		am = (AudioManager) getSystemService(AUDIO_SERVICE);
		sm = (SensorManager) getSystemService(SENSOR_SERVICE);
		// Proximity readings: a first value of 3.0 or less, such as 0, selects the earpiece; a
		// larger one, such as 5, selects the speaker.
		mProximityListener = new SensorEventListener() {
			@Override
			public void onSensorChanged(SensorEvent event) {
				float[] its = event.values;
				if (its != null && event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
					// 贴近距离感应器时使用听筒，否则使用扬声器
					if (its[0] <= 3.0) {
						setSpeakerphoneOn(false);
					} else {
						setSpeakerphoneOn(true);
					}
				}
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
		};
		// Sampled at UI rate until onDestroy unregisters it.
		sm.registerListener(mProximityListener, sm.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_UI);
		mTitleBar.setTitleText(toName);
		db = FinalDb.create(this);
		// init creates the adapter, so it must run before the cached rows below are added to it.
		init();
		initFacePage();
		initVoiceDialog();
		initRecVoice();
		// Makes sure PATH exists before anything records into it or downloads to it.
		File file = new File(PATH);
		if (!file.exists()) {
			file.mkdirs();
		}
		// Reads the cache row for this pair. The partner id is quoted after escapeSql doubles its
		// single quotes; the own uid is inserted unquoted.
		List<MessageDao> list = db.findAllByWhere(MessageDao.class, "myId = "+mApplication.uid+" and toId = '"+escapeSql(toUid)+"'");
		if (list != null && list.size() > 0) {
			MessageDao items = list.get(0);
			// The cached JSON is the MessageBean that getData or sendMsg last saved, including
			// page and countpage.
			MessageChatBean.MessageBean data = GameApplication.getInstance().getGson().fromJson(items.getJson(), MessageChatBean.MessageBean.class);
			totalPgae = data.countpage;
			page = data.page;
			for (MessageItem item : data.message) {
				// A message whose id equals the partner's uid is incoming; every other message is
				// shown as sent by this user.
				if (item.id.equals(toUid)) {
					item.isComMeg = true;
				}
				item.txt = item.txt.trim();
				// For `<img src="a/b.jpg" />`, substring(10, length-4) drops the 10-character
				// prefix and the 4-character `" />` tail, leaving "a/b.jpg", which is appended to
				// the server URL.
				if(item.txt.trim().startsWith("<img src=\"")&&item.txt.trim().endsWith(" />")){
					item.entityType = MessageItem.EntityType.ET_IMAGE;
					item.imageUrl = GameApplication.serverUrl+item.txt.trim().substring(10, item.txt.trim().length()-4);
					System.out.println("IMAGE ========"+item.imageUrl);
				}
				// For a text shaped like `<voice href="x.spx">{oldname:y.spx}`, the URL runs from
				// index 13 to two characters before '{' ("x.spx"). The local name runs from after
				// "oldname:" to before the final '}' ("y.spx"), then passes through audioPathFor.
				if(item.txt.trim().startsWith("<voice href=\"")&&item.txt.trim().endsWith("}")){
					item.entityType = MessageItem.EntityType.ET_AUDIO;
					item.audioUrl =  GameApplication.serverUrl+item.txt.substring(13, item.txt.indexOf('{')-2);
					item.audioPath = audioPathFor(item.txt.substring(item.txt.indexOf("oldname:")+8, item.txt.length()-1));
					Log.d("CHEN", item.audioUrl);
					Log.d("CHEN", item.audioPath);
				}
			}
			// Same call getData uses to put older pages above the rows already shown.
			adapter.addAllFirst(data.message);
			// Page 1 is the oldest, so pull-to-load is turned off.
			if (page == 1) {
				listView.setNomoreLoad(true);
			}
			if (page == totalPgae) {
				listView.setSelection(adapter.getCount() - 1);
			}
		}
		// Always asks the server afterwards; a newest-page answer replaces the cached rows shown
		// above.
		getData();
	}
	
	/**
	 * 转义SQL字符串中的单引号
	 */
	private static String escapeSql(String value) {
		// Lets the id sit inside a quoted SQL literal: O'x becomes O''x. Null is returned
		// unchanged.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * 语音文件在本地目录中的保存路径
	 */
	private static String audioPathFor(String name) {
		// File.getName keeps only the last path part, so "../a/x.spx" becomes PATH + "x.spx". An
		// empty name, "." or ".." gets a random UUID name with ".spx" instead.
		String fileName = new File(name).getName();
		if (fileName.length() == 0 || ".".equals(fileName) || "..".equals(fileName)) {
			fileName = UUID.randomUUID().toString() + ".spx";
		}
		return PATH + fileName;
	}
	
	/**
	 * true only turns the speakerphone on. false routes to the earpiece, makes the volume keys
	 * control the voice-call stream and sets in-call mode; onPause restores normal mode.
	 */
	private void setSpeakerphoneOn(boolean on) {
		if (on) {
			am.setSpeakerphoneOn(true);
		} else {
			am.setSpeakerphoneOn(false);
			am.setRouting(AudioManager.MODE_NORMAL, AudioManager.ROUTE_EARPIECE, AudioManager.ROUTE_ALL);
			setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
			am.setMode(AudioManager.MODE_IN_CALL);
		}
	}

	private void init() {
		// The adapter receives this user's avatar, the partner's avatar and the image loader used
		// to draw rows.
		adapter = new MessageAdapter(getMyApplication().getUserBean().data.profile.avatar_middle, toImage, mImageLoader);
		adapter.setOnAvatarClickListener(new WeiboListAdapter.OnAvatarClickListener() {
			@Override
			public void onAvatarClick(int position) {
				// Incoming rows open the partner's profile; own rows open this user's profile.
				boolean isComMsg = adapter.getIsComing(position);
				if (isComMsg) {
					Intent intent = new Intent(ChatActivity.this, FriendInfoActivity.class);
					intent.putExtra("uid", toUid);
					startActivity(intent);
				} else {
					startActivity(UserInfoActivity.class);
				}
			}
		});
		adapter.setOnRLClickListener(new MessageAdapter.OnRLClickListener() {
			@Override
			public void onRLClick(int position) {
				// Row clicks go to doRlClick, which acts only on voice rows.
				doRlClick(position);
			}
		});
		adapter.setOnImageClickListener(new MessageAdapter.OnImageClickListener() {// 图片的点击事件
			@Override
			public void onImageClick(int position) {
				ArrayList<String> urls = new ArrayList<String>();
				urls.add(adapter.getItem(position).imageUrl);
				Intent intent = new Intent(ChatActivity.this, ImageViewActivity.class);
				intent.putExtra("urls", urls);
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_enter, 0);
			}
		});
		// Touching the list runs onTouch, which hides the keyboard and the face panel.
		listView.setOnTouchListener(this);
		listView.setRes_loading(R.string.superlistview_header_hint_loadmore);
		// Pulling down loads the next older page by lowering page; at page 1 it only ends the
		// refresh.
		listView.setOnRefreshListener(new SuperListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (page > 1) {
					page--;
					getData();
				}else{
					listView.finishRefresh();
				}
			}
		});
		listView.setAdapter(adapter);
		listView.setSelection(adapter.getCount() - 1);
		et_msg.setOnTouchListener(this);
		// The send button doubles as the voice toggle: it shows "发送" while there is text and the
		// talk icon when the text is empty, which matches btnClick's choice of action.
		et_msg.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					btn_send.setText("发送");
					btn_send.setBackgroundResource(R.drawable.selector_chat_send);
				} else {
					btn_send.setText("");
					btn_send.setBackgroundResource(R.drawable.chat_talk);
					btn_send.setHint(R.string.label_chat_talk);
				}
			}
		});
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Shared by the list and the edit box. It returns false, so their own scrolling and cursor
		// handling still run.
		switch (v.getId()) {
		case R.id.msg_listView:
			MyUtils.hideKeyboard(this, et_msg);
			faceLinearLayout.setVisibility(View.GONE);
			isFaceShow = false;
			break;
		case R.id.msg_et:
			MyUtils.showKeyboard(this, et_msg);
			faceLinearLayout.setVisibility(View.GONE);
			isFaceShow = false;
			break;
		}
		return false;
	}
	
	/**
	 * 弹出添加图片的对话框
	 */
	private void addPicture() {
		// The dialog's button 0 takes a photo and button 1 picks from the gallery;
		// OnAddPicDialogClickListener handles both.
		AddPictureDialogFragment dialog = new AddPictureDialogFragment();
		dialog.setOnClickListener(mOnAddPicDialogClickListener);
		dialog.show(getSupportFragmentManager(), ADD_PIC_DIALOG);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("imageFileUri", mImageFileUri);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled; a cancelled camera or gallery screen adds nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CAMERA_REQUEST_CODE:
				mPicPath = getPath(mImageFileUri);
				break;
			case GALLERY_REQUEST_CODE:
				mPicPath = getPath(data.getData());
				break;
			}
			// Adds a local row showing the file, scrolls to it, uploads the file with type "2" and
			// records the image placeholder for the cache and broadcast.
			if (!StringUtils.isEmpty(mPicPath)) {
				MessageItem item = new MessageItem();
				item.isComMeg = false;
				item.unread = false;
				item.sentType = 0;
				item.entityType = MessageItem.EntityType.ET_IMAGE;
				item.imageUrl = "file://" + mPicPath;
				adapter.add(item);
				listView.setSelection(adapter.getCount() - 1);
				upload("2", mPicPath);
				newMsg = "图片";
			}
		}
	}

	/**
	 * Posts the file as "impostfile" with the partner id and type ("2" image, "3" voice). On
	 * completion the reply is parsed on the UI thread; status 1 sends the returned data as the
	 * message, and anything else marks the last row failed.
	 */
	private void upload(final String type, String path) {
		File file = new File(path);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pals_id", toUid);
		params.put("upfile", type);
		UploadUtil uploadUtil = UploadUtil.getInstance();
		uploadUtil.setOnUploadProcessListener(new UploadUtil.OnUploadProcessListener() {
			@Override
			public void onUploadProcess(int uploadSize) {
			}

			@Override
			public void onUploadDone(int responseCode, final String obj) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						BaseBean o = null;
						GsonObj gsonObj = null;
						try {
							// The instance only supplies the Gson type token used below.
							gsonObj = BaseBean.class.newInstance();
						} catch (InstantiationException e1) {
							e1.printStackTrace();
						} catch (IllegalAccessException e1) {
							e1.printStackTrace();
						}
						GsonBuilder builder = new GsonBuilder();
						// Only fields marked @Expose are read from the reply.
						builder.excludeFieldsWithoutExposeAnnotation();
						Type type = gsonObj.getTypeToken();
						// A reply that cannot be parsed leaves o null.
						try {
							o = builder.create().fromJson(obj, type);
						} catch (Exception e) {
							Log.e("Json", "得到数据异常");
							onMessageSendFailed();
						}
						if (o != null) {
							int status = o.status;
							if (status != 1) {
								onMessageSendFailed();
							} else {
								sendMessage(o.data);
							}
						} else {
							onMessageSendFailed();
						}
					}
				});
			}

			@Override
			public void initUpload(int fileSize) {
			}
		});
		// Sends the application's normal cookie with the upload.
		uploadUtil.uploadFile(file, "impostfile", GameApplication.serverUrl + "index.php?app=mobile&mod=ChatBar&act=postfile&", params, getMyApplication().normalCookie);
	}

	private String getPath(Uri uri) {
		String path = uri.getPath();
		if (path.startsWith("/external")) {
			String[] proj = { MediaStore.Images.Media.DATA };
			// loadInBackground runs the query directly on the calling thread.
			Cursor cursor = new CursorLoader(this, uri, proj, null, null, null).loadInBackground();
			int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			path = cursor.getString(column_index);
		}
		return path;
	}
	
	public void btnClick(View v){
		switch (v.getId()) {
		case R.id.btn_add:
			addPicture();
			break;
		case R.id.face_btn:
			// The face button only opens the panel; touching the list or the edit box, sending, or
			// pressing Back closes it.
			if (!isFaceShow) { // 没显示就显示
				MyUtils.hideKeyboard(this, et_msg);
				faceLinearLayout.setVisibility(View.VISIBLE);
				isFaceShow = true;
				// 由说话变为录音按钮
				if (isSayShow) {
					btn_pushsay.setVisibility(View.GONE);
					btn_send.setVisibility(View.VISIBLE);
					fl_text.setVisibility(View.VISIBLE);
					et_msg.requestFocus();
					btn_send.setBackgroundResource(R.drawable.chat_talk);
					btn_send.setHint(R.string.label_chat_talk);
					isSayShow = false;
				}
			}
			break;
		case R.id.send_btn:// 发送
			// Keeps the list pinned to the bottom as rows are added; getData sets it back to
			// normal when a page arrives.
			listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			String msg = et_msg.getText().toString();
			// Non-empty text is sent. Empty text switches to voice mode if the mode is off,
			// otherwise back to the keyboard.
			if (!StringUtils.isEmpty(msg)) {
				MessageItem item = new MessageItem();
				item.entityType = MessageItem.EntityType.ET_TEXT;
				item.isComMeg = false;
				item.unread = false;
				item.sentType = 0;
				item.txt = msg;
				item.name = "";
				item.time = DateUtil.getCurrentDate(DateUtil.dateFormatYMDHMS);
				adapter.add(item);
				listView.setSelection(adapter.getCount() - 1);
				et_msg.setText("");
				if (isFaceShow) {
					faceLinearLayout.setVisibility(View.GONE);
					isFaceShow = false;
				} else {
					MyUtils.hideKeyboard(this, et_msg);
				}
				// newMsg is set before sendMessage so that sendMsg's success broadcast and cache
				// entry carry this text.
				newMsg = msg;
				sendMessage(msg);
			}else if (!isSayShow) {
				MyUtils.hideKeyboard(this, et_msg);
				faceLinearLayout.setVisibility(View.GONE);
				isSayShow = true;
				isFaceShow = false;
				btn_pushsay.setVisibility(View.VISIBLE);
				btn_send.setBackgroundResource(R.drawable.jianpan_btn01);
				btn_send.setHint(R.string.label_jianpan_btn01);
				fl_text.setVisibility(View.GONE);
			} else {
				MyUtils.showKeyboard(this, et_msg);
				btn_pushsay.setVisibility(View.GONE);
				btn_send.setBackgroundResource(R.drawable.chat_talk);
				btn_send.setHint(R.string.label_chat_talk);
				fl_text.setVisibility(View.VISIBLE);
				et_msg.requestFocus();
				isFaceShow = false;
				isSayShow = false;
			}
			break;
		}
	}
	
	/**
	 * Builds six face grids, each filled by a FaceAdapter for its page index, puts them in the
	 * pager with a dot indicator, and starts with the panel hidden.
	 */
	private void initFacePage() {
		Set<String> keySet = GameApplication.getInstance().getFaceMap().keySet();
		keys = new ArrayList<String>();
		keys.addAll(keySet);
		List<View> lv = new ArrayList<View>();
		for (int i = 0; i < 6; i++) {
			lv.add(getGridView(i));
		}
		FacePageAdeapter adapter = new FacePageAdeapter(lv,faceViewPager);
		faceViewPager.setAdapter(adapter);
		faceViewPager.setCurrentItem(currentPage);
		faceViewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
        // 显示图标
        CirclePageIndicator  indicator = (CirclePageIndicator)findViewById(R.id.indicator);
        indicator.setViewPager(faceViewPager);
        adapter.notifyDataSetChanged();
		faceLinearLayout.setVisibility(View.GONE);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// Keeps the page index that getGridView uses to map a tapped cell to a face.
				currentPage = arg0;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * 获取表情的gridview的子view
	 * 
	 * @param i
	 * @return
	 */
	@SuppressWarnings("deprecation")
	private GridView getGridView(final int i) {
		GridView gv = new GridView(this);
		// Each face page is a 7-column grid.
		gv.setNumColumns(7);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(Color.TRANSPARENT);
		gv.setHorizontalSpacing(10);
		gv.setVerticalSpacing(10);
		gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		gv.setGravity(Gravity.CENTER);
		gv.setAdapter(new FaceAdapter(ChatActivity.this, i));
		// forbidenScroll consumes move events, so a drag does not scroll the grid inside the
		// pager.
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Position EmotionNum is the delete cell that follows each page's EmotionNum
				// faces. With the cursor at 0 nothing is deleted.
				if (arg2 == GameApplication.EmotionNum) {// 删除图标
					int selection = et_msg.getSelectionStart();
					String text = et_msg.getText().toString();
					if (selection > 0) {
						// This substring runs to the end of the text, so it equals "]" only when
						// the cursor is at the end. In that case the whole key back to the last
						// '[' is removed; otherwise, or with no '[', one character is removed.
						String text2 = text.substring(selection - 1);
						if ("]".equals(text2) && text.lastIndexOf("[") >= 0) {
							int start = text.lastIndexOf("[");
							int end = selection;
							et_msg.getText().delete(start, end);
						} else {
							et_msg.getText().delete(selection - 1, selection);
						}
					}
				} else {
					// Page 2, position 3 gives index 2 * EmotionNum + 3 into both keys and the
					// map's values.
					int count = currentPage * GameApplication.EmotionNum + arg2;
					// The drawable id comes from the same position of the map's values as
					// keys.get(count).
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(), (Integer) GameApplication.getInstance().getFaceMap().values().toArray()[count]);
					if (bitmap != null) {
						int rawHeigh = bitmap.getHeight();
						int rawWidth = bitmap.getWidth();
						// Every face is scaled to 50×50 px; a 100×80 bitmap gets width scale 0.5
						// and height scale 0.625.
						int newHeight = 50;
						int newWidth = 50;
						// 计算缩放因子
						float heightScale = ((float) newHeight) / rawHeigh;
						float widthScale = ((float) newWidth) / rawWidth;
						// 新建立矩阵
						Matrix matrix = new Matrix();
						matrix.postScale(widthScale, heightScale);
						// 压缩后图片的宽和高以及kB大小均会变化
						Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, rawWidth, rawHeigh, matrix, true);
						ImageSpan imageSpan = new ImageSpan(ChatActivity.this, newBitmap);
						String emojiStr = keys.get(count);
						SpannableString spannableString = new SpannableString(emojiStr);
						// The image covers the key from its first '[' to its first ']' inclusive.
						// The text stays the key, so getText().toString() at send time yields the
						// key and not the picture.
						spannableString.setSpan(imageSpan, emojiStr.indexOf('['), emojiStr.indexOf(']') + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						// 编辑框设置数据
						int index = et_msg.getSelectionStart(); // 获取光标所在位置
						Editable editable = et_msg.getEditableText();
						// With no cursor, or the cursor at the end, the face is appended;
						// otherwise it is inserted at the cursor.
						if (index < 0 || index >= editable.length()) {
							editable.append(spannableString);
						} else {
							editable.insert(index, spannableString);
						}
					} else {
						String ori = et_msg.getText().toString();
						int index = et_msg.getSelectionStart();
						StringBuilder stringBuilder = new StringBuilder(ori);
						stringBuilder.insert(index, keys.get(count));
						et_msg.setText(stringBuilder.toString());
						et_msg.setSelection(index + keys.get(count).length());
					}
				}
			}
		});
		return gv;
	}

	/**
	 * 防止乱七八糟的操作
	 * 
	 * @return
	 */
	private View.OnTouchListener forbidenScroll() {
		// Returning true for ACTION_MOVE consumes drags; every other action passes through.
		return new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		};
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 点击手机返回按钮
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open face panel and is consumed; otherwise normal Back handling
			// runs.
			if (isFaceShow) {
				faceLinearLayout.setVisibility(View.GONE);
				isFaceShow = false;
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * Asks the server for the page in page for this partner; the second request's listener handles
	 * the result.
	 */
	private void getData(){
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("pals", toUid);
		params.put("page", page+"");
		UIHelper.reqGetData(this, MessageChatBean.class, params, 1, new IResponseListener() {
			@Override
			public void onSuccess(Object o) {
			}
			@Override
			public void onReqStart() {
			}
			@Override
			public void onFinish() {
			}
			@Override
			public void onFailure(Object o) {
			}
		});
		UIHelper.reqGetData(this,MessageChatBean.class, params, null, new IResponseListener() {
			@Override
			public void onReqStart() {
			}

			@Override
			public void onSuccess(Object o) {
				 // Normal transcript mode stops an older page loaded above from pulling the list
				 // to the bottom.
				 listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
				 MessageChatBean chatBean = (MessageChatBean) o;
				 totalPgae = chatBean.data.countpage;
				 page = chatBean.data.page;
				 // Only the newest page becomes the field that a sent message is cached with; an
				 // older page leaves it as it is.
				 if (page == totalPgae) {
					 // ChatActivity.this.chatBean is the field sendMsg caches into, unlike the
					 // local chatBean.
					 ChatActivity.this.chatBean = chatBean;
				 }
				 // With no messages only the page counters change; rows and cache stay as they
				 // are.
				 if (chatBean.data.message != null && chatBean.data.message.size() > 0) {
					 for (MessageItem item : chatBean.data.message) {
							if (item.id.equals(toUid)) {
								item.isComMeg = true;
							}
							item.txt = item.txt.trim();
							if(item.txt.trim().startsWith("<img src=\"")&&item.txt.trim().endsWith(" />")){
								item.entityType = MessageItem.EntityType.ET_IMAGE;
								item.imageUrl = GameApplication.serverUrl+item.txt.trim().substring(10, item.txt.trim().length()-4);
								System.out.println("IMAGE ========"+item.imageUrl);
							}
							if(item.txt.trim().startsWith("<voice href=\"")&&item.txt.trim().endsWith("}")){
								item.entityType = MessageItem.EntityType.ET_AUDIO;
								item.audioUrl =  GameApplication.serverUrl+item.txt.substring(13, item.txt.indexOf('{')-2);
								item.audioPath = audioPathFor(item.txt.substring(item.txt.indexOf("oldname:")+8, item.txt.length()-1));
								Log.d("CHEN", item.audioUrl);
								Log.d("CHEN", item.audioPath);
							}
						}
						// On the newest page the shown rows, including any cached ones from
						// onCreate, are cleared. The cache row is rewritten with this page.
						if (page == totalPgae) {
							adapter.clear();
							MessageDao dao = new MessageDao();
							dao.setMyId(mApplication.uid);
							dao.setToId(toUid);
							dao.setToName(toName);
							dao.setToIcon(toImage);
							dao.setJson(GameApplication.getInstance().getGson().toJson(chatBean.data));
							List<MessageDao> list = db.findAllByWhere(MessageDao.class, "myId = "+mApplication.uid+" and toId = '"+escapeSql(toUid)+"'");
							if (list != null && list.size() > 0) {
								// The old row's position is carried over, then the old row is
								// deleted before saving, so each user/partner pair keeps one row.
								dao.setPosition(list.get(0).getPosition());
								db.deleteByWhere(MessageDao.class, "myId = "+mApplication.uid+" and toId = '"+escapeSql(toUid)+"'");
							}
							db.save(dao);
							list.clear();
						}
						// Older pages go above the rows already shown.
						adapter.addAllFirst(chatBean.data.message);
						if (page == 1) {
							listView.setNomoreLoad(true);
						}
						if (page == totalPgae) {
							listView.setSelection(adapter.getCount() - 1);
						}else{
							// After adding an older batch of 20 above, selecting index 20 keeps
							// the row that was previously at the top in view.
							listView.setSelection(chatBean.data.message.size());
						}
				 }
			}

			@Override
			public void onFailure(Object o) {
			}

			@Override
			public void onFinish() {
				// Runs after success or failure, so the progress dialog and the refresh header
				// always close.
				removeProgressDialog();
				listView.finishRefresh();
			}
		});
	}
	
	/**
	 * First step of a send: posts the partner id and, on status 1, passes the returned data to
	 * sendMsg as the "vc" value. Any other outcome marks the last row failed.
	 */
	private void sendMessage(final String message) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("id", toUid);
		UIHelper.reqPostData(this, BaseBean.class, params, 5, new IResponseListener() {
			@Override
			public void onSuccess(Object o) {
				BaseBean bean = (BaseBean) o;
				if (bean.status == 1) {
					 sendMsg(message,bean.data);
				}else{
					onMessageSendFailed();
				}
			}
			@Override
			public void onReqStart() {
			}
			@Override
			public void onFinish() {
			}
			@Override
			public void onFailure(Object o) {
				onMessageSendFailed();
			}
		});
	}

	/**
	 * Second step: posts the partner id, the message and the value from sendMessage.
	 */
	private void sendMsg(String message, String yzm) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("pals", toUid);
		params.put("v", message);
		params.put("vc", yzm);
		UIHelper.reqPostData(this, BaseBean.class, params, 6, new IResponseListener() {
			@Override
			public void onSuccess(Object o) {
				BaseBean bean = (BaseBean) o;
				if (bean.status == 1) {
					// On success the last row is marked sent, a "MessageUpdateAction" broadcast
					// carries the partner and newMsg with an hour:minute time, and the item is
					// appended to chatBean and cached.
					onMessageSendSuccessed();
					Intent mIntent = new Intent("MessageUpdateAction");
					mIntent.putExtra("toUid", toUid);
					mIntent.putExtra("name", toName);
					mIntent.putExtra("msg", newMsg);
					mIntent.putExtra("image", toImage);
					mIntent.putExtra("time", DateUtil.getCurrentDate(DateUtil.dateFormatHM));
					sendBroadcast(mIntent);
					MessageDao dao = new MessageDao();
					dao.setMyId(mApplication.uid);
					dao.setToId(toUid);
					dao.setToName(toName);
					dao.setToIcon(toImage);
					MessageItem item = new MessageItem();
					// Using this user's uid keeps the item marked as outgoing when the cache is
					// reloaded.
					item.id = mApplication.uid + "";
					item.time = DateUtil.getCurrentDate(DateUtil.dateFormatHM);
					// For images and voice this caches the placeholder, not the uploaded data,
					// until a newest-page load replaces the cache.
					item.txt = newMsg;
					if (chatBean == null) {
						chatBean = new MessageChatBean();
					}
					chatBean.data.message.add(item);
					dao.setJson(GameApplication.getInstance().getGson().toJson(chatBean.data));
					List<MessageDao> list = db.findAllByWhere(MessageDao.class, "myId = "+mApplication.uid+" and toId = '"+escapeSql(toUid)+"'");
					if (list != null && list.size() > 0) {
						dao.setPosition(list.get(0).getPosition());
						db.deleteByWhere(MessageDao.class, "myId = "+mApplication.uid+" and toId = '"+escapeSql(toUid)+"'");
					}
					db.save(dao);
				}else{
					onMessageSendFailed();
				}
			}
			
			@Override
			public void onReqStart() {
			}
			
			@Override
			public void onFinish() {
			}
			
			@Override
			public void onFailure(Object o) {
				onMessageSendFailed();
			}
		});
	}
	
	/**
	 * 初始化录音对话框
	 */
	private void initVoiceDialog() {
		// The recording dialog shows a microphone image running the yuyin_luzhi alpha animation.
		recDialog = new Dialog(ChatActivity.this, R.style.bubble_dialog);
		recView = getLayoutInflater().inflate(R.layout.yuyin_input_dialog, null);
		recImg = (ImageView) recView.findViewById(R.id.imageView1);
		AlphaAnimation alphaAnimation = (AlphaAnimation) AnimationUtils.loadAnimation(this, R.anim.yuyin_luzhi);
		recImg.startAnimation(alphaAnimation);
		recDialog.setContentView(recView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * File name only; it is always joined to PATH.
	 */
	private String mRecordPath;
	private SpeexRecorder recorderInstance = null;
	private SpeexPlayer splayer = null;
	/**
	 * Written on the UI thread and read by the timer thread in startRecording.
	 */
	private int mRecord_State = RECORD_NO;
	
	/**
	 * 开始录音，使用录音组件
	 */
	public void startRecording() {
		// A new file name is chosen only when not already recording.
		if (mRecord_State != RECORD_ING) {
			mRecord_State = RECORD_ING;
			mRecordPath = UUID.randomUUID().toString() + ".spx";
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				btn_pushsay.setText("松开结束");
				recImg.setBackgroundResource(R.drawable.luyin1);
				recDialog.show();
			}
		});
		// The recorder runs on its own thread and writes to PATH + mRecordPath once
		// setRecording(true) is called.
		recorderInstance = new SpeexRecorder(PATH + mRecordPath);
		Thread th = new Thread(recorderInstance);
		th.start();
		recorderInstance.setRecording(true);
		// Timer thread: every 200 ms it adds 0.2 s and samples the volume while recording. At
		// MAX_TIME (60 s) it messages mRecordHandler with what 0, which calls stopRecording on the
		// main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				mRecord_Time = 0.0f;
				while (mRecord_State == ChatActivity.RECORD_ING) {
					if (mRecord_Time >= ChatActivity.MAX_TIME) {
						mRecordHandler.sendEmptyMessage(0);
					} else {
						try {
							Thread.sleep(200);
							mRecord_Time += 0.2;
							if (mRecord_State == ChatActivity.RECORD_ING) {
								mRecord_Volume = recorderInstance.getVolum();
								mRecordHandler.sendEmptyMessage(1);
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}).start();
	}
	
	/**
	 * Acts only while recording, so a release after a refused press changes nothing.
	 */
	public void stopRecording() {
		if (mRecord_State == ChatActivity.RECORD_ING) {
			mRecord_State = ChatActivity.RECORD_ED;
			recorderInstance.setRecording(false);
			mRecord_Volume = 0;
			// A press of about a second or less is discarded and its file deleted.
			if (mRecord_Time <= ChatActivity.MIN_TIME) {
				showToast("录音时间过短");
				new File(PATH + mRecordPath).delete();
				mRecord_State = ChatActivity.RECORD_NO;
				mRecord_Time = 0;
			} else {
				MessageItem item = new MessageItem();
				item.entityType = MessageItem.EntityType.ET_AUDIO;
				item.isComMeg = false;
				item.unread = false;
				item.sentType = 0;
				item.time = DateUtil.getStringByFormat(System.currentTimeMillis(),DateUtil.dateFormatYMDHMS);
				// The row keeps the local file path, so playing it needs no download. The file is
				// uploaded with type "3".
				item.audioPath = PATH + mRecordPath;
				adapter.add(item);
				listView.setSelection(adapter.getCount() - 1);
				upload("3", PATH + mRecordPath);
				newMsg = "语音";
			}
			btn_pushsay.setText("按住说话");
			if (recDialog != null)
				recDialog.dismiss();
		}
	}
	
		// 录音超时后停止录音
		Handler mRecordHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:// 录音时间超时
					stopRecording();
					break;
				}
			}
		};

		@SuppressLint("ClickableViewAccessibility")
		private void initRecVoice() {
			// Pressing starts recording and releasing stops it. Returning false lets the button
			// still handle the touch itself.
			btn_pushsay.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch(event.getAction()){
						case MotionEvent.ACTION_DOWN:
							// With no usable SD card recording does not start, and the later
							// release finds no recording to stop.
							if (!MyUtils.checkSDCard()) {
								showToast("sd卡不可用");
							} else {
								startRecording();
							}
							break;
						case MotionEvent.ACTION_UP:
							stopRecording();
							break;
						default:
							break;	
					}
					return false;
				}
			});
		}
		
	public void onMessageSendSuccessed() {
		// Updates the last row, so it matches the message being confirmed only when no row was
		// added after it.
		adapter.updateUnsent(adapter.getCount() - 1, 1);
	}

	public void onMessageSendFailed() {
		adapter.updateUnsent(adapter.getCount() - 1, -1);
	}
	
	/**
	 * Runs push handling on the thread that created the activity.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == NEW_MESSAGE) {
				MessagePushBean.MessagePushItem msgItem = (MessagePushBean.MessagePushItem) msg.obj;
				String userId = msgItem.data.fromid + "";
				// A push from the open partner sets page to 0 and requests data again; pushes from
				// anyone else go to msgFragment if it is set.
				if (userId.equals(toUid)) {
					page = 0;
					getData();
				} else {
					if (msgFragment != null)
						msgFragment.onMessage(msgItem);
				}
			}
		};
	};
	
	@Override
	public void onMessage(MessagePushBean.MessagePushItem message) {
		// Hands the pushed item to handler instead of handling it on the caller's thread.
		Message msg = handler.obtainMessage(NEW_MESSAGE);
		msg.obj = message;
		handler.sendMessage(msg);
	};

	protected void onResume() {
		super.onResume();
		// Listens for pushes only while visible; onPause removes this screen again.
		PushMessageReceiver.ehList.add(this);
	};

	protected void onPause() {
		super.onPause();
		PushMessageReceiver.ehList.remove(this);
		// Undoes the in-call mode that earpiece routing sets.
		am.setMode(AudioManager.MODE_NORMAL);
	};
	
	/**
	 * 播放录音
	 * @param position
	 */
	public void doRlClick(final int position) {
		// Only voice rows react. A local file plays at once; otherwise the audio is downloaded to
		// audioPath, the row gets the path and it plays. A failed download only refreshes the
		// list.
		MessageItem messageEntity = adapter.getItem(position);
		if (messageEntity.entityType == MessageItem.EntityType.ET_AUDIO) {
			if (!MyUtils.checkSDCard()) {
				showToast("sd卡不可用");
			} else {
				// 本地必须要有录音文件，如果没有，去下载
				String savePAth = messageEntity.audioPath;
				// An empty path, or a path whose file is not on disk, starts the download.
				if (StringUtils.isEmpty(savePAth) || (!StringUtils.isEmpty(savePAth) && !new File(savePAth).exists())) {
					final String sdpath = getSDPath(savePAth);
					FinalHttp fh = new FinalHttp();
					fh.download(messageEntity.audioUrl, sdpath,false,new AjaxCallBack<File>() {
	
						@Override
						public void onLoading(long count, long current) {
						}

						@Override
						public void onSuccess(File t) {
							adapter.updateAudioPath(position, sdpath);
							playAudio(sdpath);
						}

						public void onStart() {
							super.onStart();
						};

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							adapter.notifyDataSetChanged();
						}
					});
				}else {
					playAudio(messageEntity.audioPath);
				}
			}
		}
	}
	
	/**
	 * Creates the parent directory if needed and returns the same path.
	 */
	public String getSDPath(String savePAth) {
		File sdDir = new File(savePAth).getParentFile();
		if (!sdDir.exists() && !sdDir.mkdirs()) {
			try {
				throw new IOException("Path to file could not be created");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return savePAth;
	}

	private void playAudioAnimation(View view, boolean isComMsg) {
		if (!mPlayState) {
			ImageView imageView = (ImageView) view;
			if (isComMsg) {
				imageView.setBackgroundResource(R.anim.charfrom_anim);
			} else {
				imageView.setBackgroundResource(R.anim.charfrom_anim);
			}
			AnimationDrawable anim = (AnimationDrawable) imageView.getBackground();
			anim.setOneShot(false);
			if (anim.isRunning()) {
				anim.stop();
			}
			imageView.setImageBitmap(null);
			anim.start();
		}
	}
	
	/**
	 * True from the start of playback until the player reports onFinish; while it is set,
	 * playAudio ignores new requests.
	 */
	private boolean mPlayState;// 是否正在播放
	private void playAudio(String path){
		if (!mPlayState) {// 如果没在播放
			splayer = new SpeexPlayer(path);
			splayer.startPlay(new IResponseListener() {
				@Override
				public void onSuccess(Object o) {
				}

				@Override
				public void onReqStart() {
					mPlayState = true;
				}

				@Override
				public void onFinish() {
					mPlayState = false;
				}

				@Override
				public void onFailure(Object o) {
				}
			});
			// Set at once so that a second tap before onReqStart does not start another player.
			mPlayState = true;
		}
	}
	
	private class OnAddPicDialogClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0:
				// Inserting an empty MediaStore row yields the URI the camera writes to. If that
				// fails, the user gets a toast.
				mImageFileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
				if (mImageFileUri != null) {
					Intent intent = new Intent();
					intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageFileUri);
					startActivityForResult(intent, CAMERA_REQUEST_CODE);
				} else {
					showToast(R.string.cannot_add_picture);
				}
				break;

			case 1:
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_PICK);
				intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, GALLERY_REQUEST_CODE);
				break;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate.
		sm.unregisterListener(mProximityListener);
	}
}
