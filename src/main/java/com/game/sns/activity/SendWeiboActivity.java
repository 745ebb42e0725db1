/*
 * Builds the screen for writing a post: a text box capped at 140 characters with a live counter, a
 * street address from the Baidu location client, thumbnails of chosen pictures and a paged
 * emoticon panel. The send button adds the address to the text as "#address#". It then posts the
 * text alone through UIHelper, or uploads it with the pictures through UploadUtil; a reply whose
 * status is 1 closes the screen. Picture, camera, map and contact screens are started for results,
 * and onActivityResult merges what they return into listSelectPath, the location fields or the
 * text. The emoticon grids share currentPage and keys to map a tapped cell to its face image and
 * its bracketed name.
 */
package com.game.sns.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.game.sns.BaseActivity;
import com.game.sns.GameApplication;
import com.game.sns.R;
import com.game.sns.UIHelper;
import com.game.sns.adapter.FaceAdapter;
import com.game.sns.adapter.FacePageAdeapter;
import com.game.sns.bean.SendWeiboBean;
import com.game.sns.utils.MyUtils;
import com.game.sns.utils.NotificationUtils;
import com.game.sns.utils.StringUtils;
import com.game.sns.utils.UploadUtil;
import com.game.sns.view.CirclePageIndicator;
import com.game.sns.view.JazzyViewPager;
import com.game.sns.view.MyGridView;
import com.game.sns.volley.GsonObj;
import com.game.sns.volley.IResponseListener;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 发送微博
 */
public class SendWeiboActivity extends BaseActivity implements View.OnClickListener,
		android.view.View.OnTouchListener
{
	@ViewInject(id = R.id.gv_panel)
	private GridView gv_panel;// 下面的图库
	@ViewInject(id = R.id.gv_pic)
	private MyGridView gv_pic;// 要发送的
	@ViewInject(id = R.id.compose_topic)
	private ImageButton compose_topic;// 加"#"
	@ViewInject(id = R.id.compose_photo)
	private ImageButton compose_photo;// 图片
	@ViewInject(id = R.id.compose_camera)
	private ImageButton compose_camera;// 相机
	@ViewInject(id = R.id.compose_mention)
	private ImageButton compose_mention;// <@>
	@ViewInject(id = R.id.compose_emotion)
	private ImageButton compose_emotion;// 表情
	@ViewInject(id = R.id.et_weibo)
	private EditText et_weibo;// 发送框
	@ViewInject(id = R.id.tv_num)
	private TextView tv_num;// 显示字数
	@ViewInject(id = R.id.tv_location)
	private TextView tv_location;// 显示位置
	/**
	 * GridAdapter reads listSelectPath directly, so every change to that list must be followed by
	 * notifyDataSetChanged.
	 */
	private GridAdapter imageAdapter;
	/**
	 * Side length in pixels of each square thumbnail, set in initView so that four fit across the
	 * screen with gaps.
	 */
	private int width;
	/**
	 * Index of the visible emoticon page. The indicator's page listener keeps it current, and the
	 * click handler uses it to turn a cell position into a face index.
	 */
	private int currentPage = 0;
	@ViewInject(id = R.id.face_pager)
	private JazzyViewPager faceViewPager;// 表情框
	@ViewInject(id = R.id.layout_face)
	private LinearLayout layout_face;// 表情父框
	@ViewInject(id = R.id.layout_panel)
	private FrameLayout layout_panel;// 下面的页面板
	/**
	 * True while the emoticon panel is shown in place of the soft keyboard; the emotion button
	 * toggles it.
	 */
	private boolean isFaceShow = false;
	/**
	 * Paths of pictures to send. It is replaced by the intent extra in initView and by picker
	 * results, so it can be null when no list was passed.
	 */
	private ArrayList<String> listSelectPath = new ArrayList<String>();
	private int limitNum = 140;// 限制长度
	/**
	 * Face names in the face map's key order; one face index picks both its name here and its
	 * image from the map's values.
	 */
	private List<String> keys;
	/** 定位客户端 */
	public LocationClient mLocationClient = null;
	/**
	 * Shared by every client that initLocation creates; it fills in the address and coordinates
	 * below.
	 */
	public BDLocationListener myListener = new MyLocationListener();
	/**
	 * Street address from the last successful fix. When it is non-empty, it is added to the post,
	 * and a tap on the location view opens the map instead of retrying.
	 */
	private String myLocation;
	private double latitude;// 纬度
	private double longitude;// 经度
	private int et_weibo_state = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initTitleBar();
		setAbContentView(R.layout.activity_sendweibo);
		// Fills the @ViewInject fields from the layout, so it must come after setAbContentView and
		// before initView, which uses those fields.
		FinalActivity.initInjectedView(this);
		initView();
	}
	
	private void initView()
	{
		// The caller may preselect pictures. Without the extra this returns null, which getCount
		// and the send path both treat as no pictures.
		listSelectPath = getIntent().getStringArrayListExtra("listSelectPath");
		mTitleBar.setTitleText(R.string.send_weibo);
		mTitleBar.setLogo(R.drawable.selector_back_btn);
		// The send button in the title bar starts requestSendWeibo.
		mTitleBar.addRightButtonView(R.drawable.selector_top_btn, "发送")
				.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						requestSendWeibo();
					}
				});
		DisplayMetrics dm = MyUtils.getScreenSize(this);
		int space = MyUtils.dip2px(this, 5);
		// Four thumbnails per row with four 5 dp gaps. On a 1080 px screen where 5 dp is 15 px,
		// (1080 - 60) / 4 gives 255 px.
		width = (int) ((dm.widthPixels - space * 4) / 4.0);
		tv_location.setOnClickListener(this);
		// Starts a location request as soon as the screen opens; the result arrives in
		// MyLocationListener.
		initLocation();
		compose_topic.setOnClickListener(this);
		compose_photo.setOnClickListener(this);
		compose_camera.setOnClickListener(this);
		compose_mention.setOnClickListener(this);
		compose_emotion.setOnClickListener(this);
		imageAdapter = new GridAdapter();
		gv_pic.setAdapter(imageAdapter);
		// Keeps the counter in step with the text and trims input that goes past limitNum.
		et_weibo.addTextChangedListener(new TextWatcher()
		{
			private CharSequence temp;// 监听前的文本
			private int editStart; // 光标开始位置
			private int editEnd; // 光标结束位置
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				temp = s;
				// Shows the length over the limit, for example 12/140.
				tv_num.setText(et_weibo.getEditableText().length() + "/"
						+ limitNum);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
				
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				editStart = et_weibo.getSelectionStart();
				editEnd = et_weibo.getSelectionEnd();
				// temp holds the text as onTextChanged last saw it, so this compares the new
				// length with limitNum.
				if (temp.length() > limitNum)
				{
					showToast("你输入的字数已经超过了限制！");
					// Removes from one character before the selection start up to the selection
					// end. It then writes the text back and puts the cursor at the old start.
					s.delete(editStart - 1, editEnd);
					int tempSelection = editStart;
					et_weibo.setText(s);
					et_weibo.setSelection(tempSelection);
				}
			}
		});
		et_weibo_state = 0;
		// Builds the emoticon pages and leaves the panel hidden until the emotion button is
		// pressed.
		initFacePage();
	}
	
	/*********************** 发送微博 *************************/
	private void requestSendWeibo()
	{
		// 隐藏软键盘
		MyUtils.hideKeyboard(SendWeiboActivity.this, et_weibo);
		String tmpContent = et_weibo.getEditableText().toString();
		
		// The address is added before the empty check, so a post with only a location still
		// passes. Text "hi" with address "A" becomes "hi#A#".
		if (!StringUtils.isEmpty(myLocation))
		{
			tmpContent += "#" + myLocation + "#";
		}
		final String content = tmpContent;
		if (StringUtils.isEmpty(content))
		{
			showToast("请输入微博内容");
			return;
		}
		// The request callbacks remove this dialog on the text-only path, and onUploadDone removes
		// it on the picture path.
		showProgressDialog();
		// Only the text-only request uses this map; the picture path builds its own in
		// updateImage.
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("content", content);
		
		// With pictures the same content, "#location#" included, goes with the upload.
		if (listSelectPath != null && listSelectPath.size() > 0)
		{
			updateImage(content);
		} else
		{
			// Posts the content and parses the reply as SendWeiboBean. Status 1 shows the server's
			// message and closes the screen; anything else shows a failure toast and keeps the
			// draft.
			UIHelper.reqPostData(SendWeiboActivity.this, SendWeiboBean.class,
					params, null, new IResponseListener()
					{
						@Override
						public void onSuccess(Object t)
						{
							SendWeiboBean sendWeiboBean = (SendWeiboBean) t;
							if (sendWeiboBean.status == 1)
							{
								showToast(sendWeiboBean.info);
								finish();
							} else
							{
								showToast("发送失败");
							}
							removeProgressDialog();
						}
						@Override
						public void onReqStart()
						{
							showProgressDialog();
						}
						@Override
						public void onFinish()
						{
							removeProgressDialog();
						}
						@Override
						public void onFailure(Object t)
						{
							removeProgressDialog();
						}
					});
		}
	}

	/**
	 * Uploads every path in listSelectPath under the multipart field pic[] together with the
	 * content, passing the application's normalCookie. The reply is handled in onUploadDone.
	 */
	private void updateImage(String content)
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("content", content);
		UploadUtil uploadUtil = UploadUtil.getInstance();
		uploadUtil.setOnUploadProcessListener(new UploadUtil.OnUploadProcessListener()
		{		    		    
			// Progress callbacks are left empty; only the final result is used.
			@Override
			public void onUploadProcess(int uploadSize)
			{				
			}		    
			@Override
			public void initUpload(int fileSize)
			{				
			}		    
			@Override
			public void onUploadDone(int responseCode, final String response)
			{
				removeProgressDialog();
				// Parsing, the toast and finish go through runOnUiThread, so they run on the main
				// thread whichever thread reports the upload.
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						SendWeiboBean perfectBean = null;
						GsonObj gsonObj = null;
						try
						{
							gsonObj = SendWeiboBean.class.newInstance();
						} catch (InstantiationException e1)
						{
							e1.printStackTrace();
						} catch (IllegalAccessException e1)
						{
							e1.printStackTrace();
						}
						// Reads only fields marked with Gson's @Expose, using the type token that
						// SendWeiboBean supplies. A malformed reply is logged and leaves
						// perfectBean null, which leads to the failure toast.
						GsonBuilder builder = new GsonBuilder();
						builder.excludeFieldsWithoutExposeAnnotation();
						Type type = gsonObj.getTypeToken();
						try
						{
							perfectBean = builder.create()
							        .fromJson(response, type);
						} catch (Exception e)
						{
							Log.e("JsonReqUtil", "得到数据异常");
						}
						if (perfectBean != null && perfectBean.status == 1)
						{
							// On success, posts a notification with id 1 whose intent opens this
							// screen with the extra id set to 1, then closes the screen.
							Intent intent = new Intent(SendWeiboActivity.this,
									SendWeiboActivity.class);
							intent.putExtra("id", 1);
							NotificationUtils.addNotification(1,
									R.drawable.icon, "微社区", "微社区 ", "成功发送微博",
									intent, SendWeiboActivity.this);
							showToast(perfectBean.info);
							finish();
						} else
						{
							showToast("发送失败");
						}
					}
				});
			}
		});
		uploadUtil.uploadFileList(listSelectPath, "pic[]",
				GameApplication.serverUrl + "index.php?app=mobile&mod=Index&act=doPost&",
				map, getMyApplication().normalCookie);
	}
	
	/*********************** 发送微博 *************************/
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.tv_location:
				// With an address, the map screen opens on the saved coordinates as request 3.
				// Without one, for example after a failed fix, the tap retries location.
				if (!StringUtils.isEmpty(myLocation))
				{
					Intent mapIntent = new Intent(this,
							MyLocationActivity.class);
					mapIntent.putExtra("latitude", latitude);
					mapIntent.putExtra("longitude", longitude);
					startActivityForResult(mapIntent, 3);
				} else
				{
					initLocation();
				}
				break;
			case R.id.compose_photo:
				// Passes the current selection so the picker starts from it; the full list comes
				// back as request 1.
				Intent photoIntent = new Intent(this,
						LocalPicPathActivity.class);
				photoIntent.putStringArrayListExtra("listSelectPath",
						listSelectPath);
				startActivityForResult(photoIntent, 1);
				break;
			case R.id.compose_camera:
				// Request 2 returns one new file path, which is added to the selection.
				Intent cameraIntent = new Intent(this,
						SelectPicActivity.class);
				cameraIntent.putExtra("page", 1);
				startActivityForResult(cameraIntent, 2);
				break;
			case R.id.compose_mention:
				// Request 4 returns a contact name, which is added to the text as a mention.
				Intent mentionIntent = new Intent(this,
						ContactListActivity.class);
				startActivityForResult(mentionIntent, 4);
				break;
			case R.id.compose_emotion:
				// Switches between the emoticon panel and the soft keyboard so that only one of
				// them is shown.
				if (!isFaceShow)
				{
					MyUtils.hideKeyboard(this, v);
					layout_face.setVisibility(View.VISIBLE);
					isFaceShow = true;
				} else
				{
					layout_face.setVisibility(View.GONE);
					MyUtils.showKeyboard(this, et_weibo);
					isFaceShow = false;
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled results are ignored, and super is called only inside this branch.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
				case 1:
					// The picker returns the whole selection, which replaces the old list instead
					// of merging with it.
					listSelectPath = data
							.getStringArrayListExtra("listSelectPath");
					imageAdapter.notifyDataSetChanged();
					break;
				case 2:
					String path = data.getStringExtra("filePath");
					if (path != null)
					{
						// 未传入已选图片时列表可能为空
						if (listSelectPath == null)
						{
							listSelectPath = new ArrayList<String>();
						}
						listSelectPath.add(path);
					} else
					{
						// A camera result without a path clears every picture already selected.
						listSelectPath = new ArrayList<String>();
					}
					imageAdapter.notifyDataSetChanged();
					break;
				case 3:
					// An OK result from the map screen removes the location: the post gets no
					// #address#, and the next tap on the view retries location.
					myLocation = null;
					tv_location.setText("插入位置");
					break;
				case 4:
					MyUtils.showKeyboard(this, et_weibo);
					String name = data.getStringExtra("name");
					// Adds the name with a space on each side at the end of the text, as " @name
					// ".
					et_weibo.append(" @" + name + " ");
					break;
				default:
					break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/** 图片显示 */
	private class GridAdapter extends BaseAdapter
	{
		
		/**
		 * Each newly inflated cell gets a fresh width-by-width square stored here.
		 */
		LinearLayout.LayoutParams param = null;
		
		@Override
		public int getCount()
		{
			// One extra cell holds the add tile. Three paths give four cells: positions 0 to 2
			// show pictures and position 3 shows the add tile. An empty or null list shows no
			// cells.
			if (listSelectPath != null && listSelectPath.size() > 0)
			{
				return listSelectPath.size() + 1;
			} else
			{
				return 0;
			}
		}
		
		@Override
		public Object getItem(int position)
		{
			return position;
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent)
		{
			ViewHolder holder = null;
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_image, null,
						false);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.img_icon);
				holder.label = convertView.findViewById(R.id.img_icon_label);
				param = new LinearLayout.LayoutParams(width, width);
				holder.icon.setLayoutParams(param);
				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			// Positions inside the list show the picture from local storage with the label hidden.
			// The position after the last picture shows the add tile with its label.
			if (position < listSelectPath.size())
			{
				if (position == listSelectPath.size())
				{
				} else
				{
					mImageLoader.displayImage(
							"file://" + listSelectPath.get(position),
							holder.icon);
					holder.label.setVisibility(View.GONE);
				}
			} else
			{
				holder.icon.setImageResource(R.drawable.selector_add_pic);
				holder.label.setVisibility(View.VISIBLE);
			}
			// Only the add tile reacts to taps. It opens the picker as request 1, just as the
			// photo button does.
			convertView.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					if (position >= listSelectPath.size())
					{
						Intent photoIntent = new Intent(SendWeiboActivity.this,
								LocalPicPathActivity.class);
						photoIntent.putStringArrayListExtra("listSelectPath",
								listSelectPath);
						startActivityForResult(photoIntent, 1);
					}
				}
			});
			return convertView;
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Returns false so the touched view still handles the event after the keyboard is shown.
		MyUtils.showKeyboard(SendWeiboActivity.this, et_weibo);
		return false;
	}
	
	/** 初始化定位 */
	private void initLocation()
	{
		// Every call builds and starts a new client. A retap on the location view after a failure
		// stops the previous one and starts another.
		if (mLocationClient != null)
		{
			mLocationClient.stop();
		}
		mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
		mLocationClient.registerLocationListener(myListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setCoorType("bd09ll");// 设置坐标类型
		option.setScanSpan(60000);// 设置发起定位请求的间隔时间为60000ms
		option.disableCache(true);// 禁止启用缓存定位
		option.setPriority(1);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}
	
	/***
	 * 初始化表情
	 */
	private void initFacePage()
	{
		// keys copies the face map's key order. The same index later reads the image from
		// values(), which follows that order while the map is unchanged.
		Set<String> set = GameApplication.getInstance().getFaceMap().keySet();
		keys = new ArrayList<String>();
		keys.addAll(set);
		List<View> lv = new ArrayList<View>();
		// Always builds six pages; FaceAdapter(this, i) fills page i.
		for (int i = 0; i < 6; i++)
		{
			lv.add(getGridView(i));
		}
		
		FacePageAdeapter adapter = new FacePageAdeapter(lv, faceViewPager);
		faceViewPager.setAdapter(adapter);
		faceViewPager.setCurrentItem(currentPage);
		faceViewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(faceViewPager);
		adapter.notifyDataSetChanged();
		layout_face.setVisibility(View.GONE);
		// The indicator's listener tracks the page so that getGridView's click handler knows which
		// page a cell is on.
		indicator
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
				{
					@Override
					public void onPageSelected(int position)
					{
						currentPage = position;
					}
					
					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2)
					{
						
					}
					
					@Override
					public void onPageScrollStateChanged(int arg0)
					{
						
					}
				});
	}
	
	/***
	 * 生成一页表情的GridView
	 * 
	 * @param i 表情页序号
	 */
	private GridView getGridView(int i)
	{
		GridView gv = new GridView(this);
		// Seven columns per page. The transparent selector and cache hint keep pressed cells and
		// scrolling from tinting the panel.
		gv.setNumColumns(7);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(Color.TRANSPARENT);
		gv.setHorizontalSpacing(10);
		gv.setVerticalSpacing(10);
		gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		gv.setGravity(Gravity.CENTER);
		gv.setAdapter(new FaceAdapter(this, i));
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// The cell at position EmotionNum acts as delete; every other cell is a face.
				if (position == GameApplication.EmotionNum)
				{
					int selection = et_weibo.getSelectionStart();
					String text = et_weibo.getText().toString();
					// Nothing is deleted when the cursor is at the start.
					if (selection > 0)
					{
						String text2 = text.substring(selection - 1, selection);
						// 光标前是表情时整段删除
						if ("]".equals(text2) && text.lastIndexOf("[", selection - 1) >= 0)
						{
							// A face name is removed whole. In "hi[ab]" with the cursor at 6, the
							// character before is "]" and "[" is at 2, so characters 2 to 6 are
							// deleted, leaving "hi".
							int start = text.lastIndexOf("[", selection - 1);
							int end = selection;
							et_weibo.getText().delete(start, end);
						} else
						{
							// Otherwise one character before the cursor is removed.
							et_weibo.getText().delete(selection - 1, selection);
						}
					}
				} else
				{
					// Face index across pages: page 2, cell 5 gives 2 * EmotionNum + 5. The same
					// index reads both the map's values and keys.
					int count = currentPage * GameApplication.EmotionNum + position;// 计算在第几页的第几个表情
						Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
								(Integer) GameApplication.getInstance().getFaceMap().values()
										.toArray()[count]);
						if (bitmap != null)
						{
							int rawHeigh = bitmap.getHeight();
							int rawWidth = bitmap.getWidth();
							// Faces are scaled to 50 by 50 px; a 100 by 80 bitmap gets factors 0.5
							// and 0.625.
							int newHeight = 50;
							int newWidth = 50;
							// 计算缩放因子
							float heightScale = ((float) newHeight) / rawHeigh;
							float widthScale = ((float) newWidth) / rawWidth;
							// 新建立矩阵
							Matrix matrix = new Matrix();
							matrix.postScale(widthScale, heightScale);
							// 对图片进行缩放
							Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0,
									rawWidth, rawHeigh, matrix, true);
							
							ImageSpan imageSpan = new ImageSpan(SendWeiboActivity.this, newBitmap);
							String emojiStr = keys.get(count);
							SpannableString spannableString = new SpannableString(
									emojiStr);
							// The image covers the bracketed part of the name. The text still
							// holds the name that is sent, while the box shows the picture.
							spannableString.setSpan(imageSpan,
									emojiStr.indexOf('['),
									emojiStr.indexOf(']') + 1,
									SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
							int index = et_weibo.getSelectionStart();// 获取光标所在位置
							Editable edit_text = et_weibo.getEditableText();
							// A cursor at the end, or no cursor (-1), appends the face; otherwise
							// it goes in at the cursor.
							if (index < 0 || index >= edit_text.length())
							{
								edit_text.append(spannableString);
							} else
							{
								edit_text.insert(index, spannableString);
							}
						} else
						{
							// Without a bitmap, the plain name is inserted and the cursor is moved
							// past it. A cursor at 3 and a six-character name leave the cursor at
							// 9.
							String ori = et_weibo.getText().toString();
							int index = et_weibo.getSelectionStart();
							StringBuilder stringBuilder = new StringBuilder(ori);
							stringBuilder.insert(index, keys.get(count));
							et_weibo.setText(stringBuilder.toString());
							et_weibo.setSelection(index
									+ keys.get(count).length());
						}
				}
			}
		});
		return gv;
	}
	
	/**
	 * 禁止VIewPager滑动
	 */
	private View.OnTouchListener forbidenScroll()
	{
		return new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				// Consuming ACTION_MOVE stops the grid from acting on drags. Down and up events
				// still reach it, so taps still select cells.
				if (event.getAction() == MotionEvent.ACTION_MOVE)
				{
					return true;
				}
				return false;
			}
		};
	}
	
	/**
	 * Keeps the thumbnail and its label so that recycled cells skip findViewById.
	 */
	private static class ViewHolder
	{
		ImageView icon;
		View label;
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	@Override
	protected void onDestroy()
	{
		// A client that has not found the location yet would keep running after the screen.
		if (mLocationClient != null)
		{
			mLocationClient.stop();
		}
		super.onDestroy();
	}
	
	/**
	 * Receives fixes from the clients built in initLocation and updates the location view.
	 */
	public class MyLocationListener implements BDLocationListener
	{
		@Override
		public void onReceiveLocation(BDLocation location)
		{
			if (location == null)// 定位失败
			{				
				tv_location
						.setBackgroundResource(R.drawable.selector_compose_location_failed);
				tv_location.setText("定位失败");
			} else
			{				
				longitude = location.getLongitude();
				latitude = location.getLatitude();
				// Storing the address puts it into the post and makes the next tap on the view
				// open the map.
				myLocation = location.getAddrStr();
				tv_location
						.setBackgroundResource(R.drawable.selector_compose_location_success);
				tv_location.setText(location.getAddrStr());
				if (mLocationClient != null)
				{
					// Stops the client after the first fix delivered here, so later scans do not
					// replace the address.
					mLocationClient.stop();
				}
			}
		}
		
		/**
		 * Left empty; place results are not used.
		 */
		public void onReceivePoi(BDLocation poiLocation)
		{
		}
	}
}
