/*
 * Shows a user's profile and, for the current user, lets it be edited and saved. onCreate reads
 * the "page" extra and calls initView, which takes the profile from a "userBean" intent extra or,
 * when that is absent, from the application's user bean and adds a save button. Taps open picker
 * screens for a result, and onActivityResult writes their answers into fields and widgets.
 * saveInfo later posts all values in one request and copies the sent values back into the profile
 * on success. Avatar changes go separately through updateImage, which uploads the picked file at
 * once.
 */
package com.game.sns.activity;

import com.game.sns.GameApplication;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.game.sns.BaseActivity;
import com.game.sns.R;
import com.game.sns.UIHelper;
import com.game.sns.bean.BaseBean;
import com.game.sns.bean.CityInfo;
import com.game.sns.bean.UploadIconBean;
import com.game.sns.bean.UserBean;
import com.game.sns.utils.ImageLoaderUtil;
import com.game.sns.utils.StringUtils;
import com.game.sns.utils.UploadUtil;
import com.game.sns.volley.GsonObj;
import com.game.sns.volley.IResponseListener;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener{

	@ViewInject(id = R.id.img_icon) private ImageView img_icon;
	@ViewInject(id = R.id.tv_game) private TextView tv_game;
	@ViewInject(id = R.id.et_info) private EditText et_info;
	@ViewInject(id = R.id.layout_icon) private LinearLayout layout_icon;
	@ViewInject(id = R.id.tv_sex) private TextView tv_sex;
	@ViewInject(id = R.id.et_name) private EditText et_name;
	@ViewInject(id = R.id.et_school) private EditText et_school;
	@ViewInject(id = R.id.et_job) private EditText et_job;
	@ViewInject(id = R.id.tv_location) private TextView tv_location;
	@ViewInject(id = R.id.et_screen) private EditText et_screen;
	@ViewInject(id = R.id.et_keyboard) private EditText et_keyboard;
	@ViewInject(id = R.id.et_mouse) private EditText et_mouse;
	@ViewInject(id = R.id.et_mouse_pad) private EditText et_mouse_pad;
	@ViewInject(id = R.id.et_headset) private EditText et_headset;
	@ViewInject(id = R.id.tv_birth) private TextView tv_birth;
	@ViewInject(id = R.id.tv_hobby) private TextView tv_hobby;
	/**
	 * Read from the intent extra and defaults to 0. 0 shows the avatar; any other value hides the
	 * avatar row and locks the birthday field.
	 */
	private int page;
	/**
	 * The "1"/"2" code that saveInfo sends. It starts from the loaded profile and is replaced by
	 * the sex picker result.
	 */
	private String sex_type;
	private TextView rightBtn;
	/**
	 * Set only by the city picker result (request code 3). While provinceInfo is null, saveInfo
	 * falls back to the stored profile's ids.
	 */
	private CityInfo provinceInfo,cityInfo,areaInfo;
	/**
	 * The profile being shown. For the current user it is the object initView read from the
	 * application's user bean, so the save success handler updates that object in place.
	 */
	private UserBean.UserBeanData userBeanData;
	//最近在玩的和最喜欢的游戏
	private String nameNear1,nameNear2,nameNear3,nameLike1,nameLike2,nameLike3,sex;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		setAbContentView(R.layout.activity_userinfo);
		// Binds the @ViewInject fields. It must run after the layout is set and before initView
		// touches any of them.
		FinalActivity.initInjectedView(this);

		// page must be set before initView, which reads it.
		this.page = getIntent().getIntExtra("page", 0);
		initView();
		
	}
	
	private void initEditTextStatus(){
	}
	
	private void initView() {
		// A non-null extra means another user's profile: no save button is added and userBeanData
		// comes from the extra.
		UserBean user = (UserBean) getIntent().getSerializableExtra("userBean");
		
		//判断是“我”还是“其他人”
		if(user == null){
			userBeanData = getMyApplication().getUserBean().data;
			//右上角按钮设置
			rightBtn = mTitleBar.addRightButtonView(R.drawable.selector_top_btn, "保存");
			rightBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					saveInfo();
				}
			});
		}else
			userBeanData = user.data;
		
		mTitleBar.setTitleText("个人信息");
		mTitleBar.setLogo(R.drawable.selector_back_btn);
		
		//初始化信息
		et_name.setText(userBeanData.profile.uname);
		// Normalises the stored sex, which may be "1" or "男", to the code "1". Any other value
		// becomes "2", and tv_sex shows the matching label.
		sex = userBeanData.profile.sex.equals("1")||userBeanData.profile.sex.equals("男")?"1":"2";
		sex_type = sex;
		tv_sex.setText(userBeanData.profile.sex.equals("1")||userBeanData.profile.sex.equals("男")?"男":"女");
		tv_birth.setText(userBeanData.profile.birthday);
		tv_location.setText(userBeanData.profile.location);
		et_info.setText(userBeanData.profile.intro);
		et_school.setText(userBeanData.profile.school);
		et_job.setText(userBeanData.profile.job);
		UserBean.ProfileData proData = userBeanData.profile.profile;
		// Everything below, including the game lists, the avatar and all click listeners, runs
		// only when the nested hardware profile exists. Without it, no picker can be opened.
		if(proData != null){
			// Each box is filled from the entry in this pairing, and saveInfo sends each box back
			// under the same entry name. For example, et_screen holds headset in both directions,
			// so both sides must change together.
			et_screen.setText(proData.headset!=null?proData.headset.value:"");
			et_keyboard.setText(proData.keyboard!=null?proData.keyboard.value:"");
			et_mouse.setText(proData.monitor!=null?proData.monitor.value:"");
			et_mouse_pad.setText(proData.mouse!=null?proData.mouse.value:"");
			et_headset.setText(proData.mouse_pad!=null?proData.mouse_pad.value:"");
		
			//初始化游戏等
			initGameTv();
			
			
			//是否可编辑设置
			if(page == 0){
				ImageLoaderUtil.displayImageRound(userBeanData.profile.avatar_small, img_icon);
			}else{
				layout_icon.setVisibility(View.GONE);
				tv_birth.setEnabled(false);
				tv_birth.setClickable(false);
				
				
			}
			//点击事件
			
			layout_icon.setOnClickListener(this);
			tv_birth.setOnClickListener(this);
			tv_location.setOnClickListener(this);
			tv_game.setOnClickListener(this);
			tv_hobby.setOnClickListener(this);
			tv_sex.setOnClickListener(this);
		}

	}
	
	/**
	 * Copies the six game names into fields so the editors and saveInfo use them. Each list is
	 * shown joined by getGameValue, or a hint is shown when it is empty.
	 */
	private void initGameTv(){
		nameNear1 = userBeanData.profile.game_now1;
		nameNear2 = userBeanData.profile.game_now2;
		nameNear3 = userBeanData.profile.game_now3;
		String game_now = getGameValue(nameNear1, nameNear2, nameNear3);
		nameLike1 = userBeanData.profile.game_like1;
		nameLike2 = userBeanData.profile.game_like2;
		nameLike3 = userBeanData.profile.game_like3;
		String game_like = getGameValue(nameLike1, nameLike2, nameLike3);
		if(!StringUtils.isEmpty(game_like.toString()))
			tv_hobby.setText(game_like.toString());
		else
			tv_hobby.setHint("点击添加我喜欢的游戏");
		if(!StringUtils.isEmpty(game_now.toString()))
			tv_game.setText(game_now.toString());
		else
			tv_game.setHint("最近没有玩的游戏，点击添加");
	}
	
	//保存信息
	private void saveInfo() {
		showProgressDialog();
		// LinkedHashMap keeps the keys in insertion order for the post. The map is final because
		// the success callback reads the sent values back from it.
		final Map<String, Object> params = new LinkedHashMap<String, Object>();

		params.put("uname", et_name.getEditableText().toString().trim());
		// old_name comes from the application's user bean, not from the edit box.
		params.put("old_name", getMyApplication().getUserBean().data.profile.uname);
		System.out.println("sex:"+sex_type);
		params.put("sex", sex_type+"");
		params.put("dateSelect", tv_birth.getText().toString().trim());
		params.put("intro", et_info.getText().toString().trim());
		// A city picked this session wins: city_ids lists the returned ids joined by commas. For
		// example, province 11 and city 1101 with no area give "11,1101". Otherwise the stored
		// province, city and area ids are sent as they are.
		if(provinceInfo != null){
			StringBuilder sb = new StringBuilder();
			if(provinceInfo != null){
				params.put("province",provinceInfo.id);
				sb.append(provinceInfo.id);
			}
			if(cityInfo != null){
				params.put("city",cityInfo.id);
				sb.append(","+cityInfo.id);
			}
			if(areaInfo != null){
				params.put("area",areaInfo.id);
				sb.append(","+areaInfo.id);
			}
			params.put("city_ids", sb.toString());//省份ID，城市ID，地区Id
		}else{
			params.put("city_ids", userBeanData.profile.province+","+userBeanData.profile.city+","+userBeanData.profile.area);
		}
		
		// The label built by the picker result, or the stored location if nothing was picked.
		params.put("city_names", tv_location.getText().toString().trim());//省份城市名称	
		// Null game names, such as a slot the editor returned without, are sent as empty strings.
		params.put("game_now1", nameNear1!=null?nameNear1:"");
		params.put("game_now2", nameNear2!=null?nameNear2:"");
		params.put("game_now3", nameNear3!=null?nameNear3:"");
		params.put("game_like1", nameLike1!=null?nameLike1:"");
		params.put("game_like2", nameLike2!=null?nameLike2:"");
		params.put("game_like3", nameLike3!=null?nameLike3:"");
		params.put("cid", "5");
		params.put("school", et_school.getText().toString().trim());
		params.put("job", et_job.getText().toString().trim());
		// Keys here mirror the box pairing used in initView.
		params.put("mouse", et_mouse_pad.getText().toString().trim());
		params.put("mouse_pad", et_headset.getText().toString().trim());
		params.put("keyboard", et_keyboard.getText().toString().trim());
		params.put("headset", et_screen.getText().toString().trim());
		params.put("monitor", et_mouse.getText().toString().trim());
		params.put("savetype", "3");
		// The response is parsed as BaseBean. onFinish dismisses the dialog opened at the start of
		// this method.
		UIHelper.reqPostData(this, BaseBean.class, params, 3, new IResponseListener() {
			
			@Override
			public void onSuccess(Object obj) {
				BaseBean bb = (BaseBean) obj;
				// On status 1 the sent values are copied into userBeanData so later reads of this
				// profile see them without a reload. The hardware entries are taken from a freshly
				// built UserBean and then given the sent values.
				if(bb.status == 1){
					showToast("用户资料保存成功");
					userBeanData.profile.uname = (String) params.get("uname");
					System.out.println("uname:"+(String) params.get("uname"));
					userBeanData.profile.sex = (String) params.get("sex");
					System.out.println("sex:"+(String) params.get("sex"));
					userBeanData.profile.birthday = (String) params.get("dateSelect");
					System.out.println("birthday:"+(String) params.get("dateSelect"));
					userBeanData.profile.intro = (String) params.get("intro");
					System.out.println("intro:"+(String) params.get("intro"));
					userBeanData.profile.location = (String) params.get("city_names");
					System.out.println("location:"+(String) params.get("location"));
					userBeanData.profile.game_now1 = (String) params.get("game_now1");
					System.out.println("game_now1:"+(String) params.get("game_now1"));
					userBeanData.profile.game_now2 = (String) params.get("game_now2");
					System.out.println("birthday:"+(String) params.get("game_now2"));
					userBeanData.profile.game_now3 = (String) params.get("game_now3");
					System.out.println("birthday:"+(String) params.get("game_now3"));
					userBeanData.profile.game_like1 = (String) params.get("game_like1");
					System.out.println("game_like1:"+(String) params.get("game_like1"));
					userBeanData.profile.game_like2 = (String) params.get("game_like2");
					System.out.println("game_like2:"+(String) params.get("game_like2"));
					userBeanData.profile.game_like3 = (String) params.get("game_like3");
					System.out.println("game_like3:"+(String) params.get("game_like3"));
					userBeanData.profile.school = (String) params.get("school");
					System.out.println("school:"+(String) params.get("school"));
					userBeanData.profile.job = (String) params.get("job");
					System.out.println("job:"+(String) params.get("job"));
					UserBean item = new UserBean();
					userBeanData.profile.profile.mouse = item.data.profile.profile.mouse;
					userBeanData.profile.profile.headset = item.data.profile.profile.headset;
					userBeanData.profile.profile.mouse_pad = item.data.profile.profile.mouse_pad;
					userBeanData.profile.profile.keyboard = item.data.profile.profile.keyboard;
					userBeanData.profile.profile.monitor = item.data.profile.profile.monitor;
					userBeanData.profile.profile.mouse.value = (String) params.get("mouse");
					
					userBeanData.profile.profile.mouse_pad.value = (String) params.get("mouse_pad");
					userBeanData.profile.profile.keyboard.value = (String) params.get("keyboard");
					userBeanData.profile.profile.headset.value = (String) params.get("headset");
					userBeanData.profile.profile.monitor.value = (String) params.get("monitor");
				}else{
					// The server's info text is shown when present.
					showToast(bb.info==null?"用户资料保存失败":bb.info);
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
			public void onFailure(Object obj) {
				showToast("用户资料保存失败");
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each picker is started with its own request code, 1 to 5, which onActivityResult
		// switches on. The birthday field instead opens a wheel dialog that writes into tv_birth.
		Intent intent;
		switch (v.getId()) {
		case R.id.tv_location:
			intent = new Intent(this ,CityListActivity.class);
			startDefaultActivityForResult(intent, 3);
			break;
		case R.id.tv_sex:
			intent = new Intent(this ,ArrayListActivity.class);
			startDefaultActivityForResult(intent, 5);
			break;
		case R.id.tv_birth:
			View mTimeView1 = mInflater.inflate(R.layout.wheel_choose_three, null);
			initWheelDate(mTimeView1, tv_birth);
			showDialog(1, mTimeView1, 40);
			break;
		case R.id.layout_icon:
			intent = new Intent(this, SelectPicActivity.class);
			startDefaultActivityForResult(intent, 4);
			break;
		case R.id.tv_game:

			intent = new Intent(this , GameEditActivity.class);
			// The two game lists share one editor, told apart by the page extra (0 recent, 1
			// liked) and by request codes 1 and 2. The current names go along as name1 to name3.
			intent.putExtra("page", 0);
			intent.putExtra("name1", nameNear1);
			intent.putExtra("name2", nameNear2);
			intent.putExtra("name3", nameNear3);
			startDefaultActivityForResult(intent, 1);
			break;
		case R.id.tv_hobby:
			intent = new Intent(this , GameEditActivity.class);
			intent.putExtra("page", 1);
			intent.putExtra("name1", nameLike1);
			intent.putExtra("name2", nameLike2);
			intent.putExtra("name3", nameLike3);
			startDefaultActivityForResult(intent, 2);
			break;

		}
	}
	
	/**
	 * Joins the non-empty names with ";". The separator is added before name2 and name3 whether or
	 * not name1 was present, so ("", "B", "C") gives ";B;C" while ("A", null, "C") gives "A;C".
	 * All empty gives "".
	 */
	public String getGameValue(String name1,String name2,String name3){
		StringBuffer sb = new StringBuffer();
		if(!StringUtils.isEmpty(name1)){
			sb.append(name1);
		}
		if(!StringUtils.isEmpty(name2)){
			sb.append(";").append(name2);
		}
		if(!StringUtils.isEmpty(name3)){
			sb.append(";").append(name3);
		}
		return sb.toString();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A picker closed without returning data leaves all state unchanged. resultCode is not
		// checked, so any returned intent is applied.
		if(data == null){
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		switch (requestCode) {
		case 1://游戏1

			// All three names are replaced, so a slot missing from the result becomes null.
			nameNear1 = data.getStringExtra("name1");
			nameNear2 = data.getStringExtra("name2");
			nameNear3 = data.getStringExtra("name3");
			tv_game.setText(getGameValue(nameNear1, nameNear2, nameNear3));
			
			break;
		case 2://游戏2

			nameLike1 = data.getStringExtra("name1");
			nameLike2 = data.getStringExtra("name2");
			nameLike3 = data.getStringExtra("name3");
			tv_hobby.setText(getGameValue(nameLike1, nameLike2, nameLike3));
			break;
		case 3://城市

			// The label is built from whichever parts came back, each province and city title
			// followed by a space. For example, a province and city with no area leave a trailing
			// space.
			provinceInfo = (CityInfo) data.getSerializableExtra("provinceInfo");
			cityInfo = (CityInfo) data.getSerializableExtra("cityInfo");
			areaInfo = (CityInfo) data.getSerializableExtra("areaInfo");
			StringBuilder sb = new StringBuilder();
			if(provinceInfo != null){
				sb.append(provinceInfo.title+" ");
			}
			if(cityInfo != null){
				sb.append(cityInfo.title+" ");
			}
			if(areaInfo != null){
				sb.append(areaInfo.title);
			}
			tv_location.setText(sb.toString());
			
			break;
		case 4://上传图片
			updateImage(data);
			break;
		case 5://性别

			// Picker positions are 0-based, and adding 1 turns them into sex codes. Position 0
			// gives code "1" and label 男. A missing extra defaults to 1, which gives code "2".
			int sexPosition = data.getIntExtra("position", 1)+1;
			if(sexPosition == 1)
				sex="男";
			else
				sex="女";
			tv_sex.setText(sex);
			sex_type=sexPosition+"";
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	
	
	
	//更新图像
	private void updateImage(Intent data) {
		showProgressDialog();
		// The picker result must supply both filePath and bitmap. The bitmap is shown at once as a
		// preview, before the upload result is known.
		File file = new File(data.getStringExtra("filePath"));
		Bitmap bitmap = data.getParcelableExtra("bitmap");
		img_icon.setImageBitmap(bitmap);

        UploadUtil uploadUtil = UploadUtil.getInstance();
        // The listener is set on the instance from getInstance before uploadFile starts.
        uploadUtil.setOnUploadProcessListener(new UploadUtil.OnUploadProcessListener() {
            
            @Override
            public void onUploadProcess(int uploadSize) {
                
            }
            
            @Override
            public void onUploadDone(int responseCode, final String obj) {
                // The dialog is removed on the callback's thread, while parsing and toasts are
                // posted to the UI thread.
                removeProgressDialog();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UploadIconBean ui = null;
                        GsonObj gsonObj = null;
                        try {
                            // A fresh UploadIconBean serves only to supply the Gson type token for
                            // parsing.
                            gsonObj = UploadIconBean.class.newInstance();
                        } catch (Fragment.InstantiationException e1) {
                            e1.printStackTrace();
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                        GsonBuilder builder = new GsonBuilder(); 
                        //不转换没有 @Expose 注解的字段 
                        builder.excludeFieldsWithoutExposeAnnotation();

                        Type type = gsonObj.getTypeToken();

                        try{
                            // Malformed JSON is logged and leaves ui null, which is reported as a
                            // failed upload.
                            ui = builder.create().fromJson(obj, type);
                        }catch(Exception e){
                            Log.e("JsonReqUtil", "得到数据异常");
                        }
                        if(ui != null && ui.status == 1){
                            // On success, the four avatar values from the response replace those
                            // in the application's user bean. img_icon keeps the local preview.
                            getMyApplication().getUserBean().data.profile.avatar_big = ui.data.big;
                            getMyApplication().getUserBean().data.profile.avatar_middle = ui.data.middle;
                            getMyApplication().getUserBean().data.profile.avatar_small = ui.data.small;
                            getMyApplication().getUserBean().data.profile.avatar_tiny = ui.data.tiny;
                            showToast("头像上传成功");
                        }else
                            showToast("头像上传失败");
                        
                    }
                });
                
            }

			@Override
			public void initUpload(int fileSize) {
				
			}
        });
        // Posts the file as form field "Filedata" to the avatar path under the application's
        // server URL, sending the application's normalCookie.
        uploadUtil.uploadFile(file, "Filedata", GameApplication.serverUrl + "index.php?app=mobile&mod=Index&act=saveMobileAvatar&", null, getMyApplication().normalCookie);
	}
	
	
}
