/*
 * Feedback screen where the user types up to MAX_OPINION characters and marks the entry as general
 * feedback or a malfunction with two checkboxes that are kept opposite. The text is checked and
 * then sent through UIHelper.reqGetData. A response with status 1 is passed to the handler, which
 * thanks the user and closes the screen. initView wires every listener once, after injection has
 * filled the annotated fields.
 */
package com.game.sns.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;

import com.game.sns.BaseActivity;
import com.game.sns.R;
import com.game.sns.UIHelper;
import com.game.sns.bean.BaseBean;
import com.game.sns.utils.MyUtils;
import com.game.sns.utils.StringUtils;
import com.game.sns.volley.IResponseListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class FeedbackActivity extends BaseActivity {
	@ViewInject(id=R.id.et_feedback)
	private EditText et_feedback;//输入意见
	@ViewInject(id=R.id.tv_opinion)
	private TextView tv_opinion;//您还可以输入的字符个数
	@ViewInject(id=R.id.btn_submit)
	private Button btn_submit;//提交
	@ViewInject(id=R.id.cb_feedback)
	private CheckBox eb_feedback;//意见反馈
	@ViewInject(id=R.id.cb_error)
	private CheckBox eb_error;//功能异常
	/**
	 * Counts taps on the input box; on every even count (2nd, 4th, ...) the soft keyboard is
	 * hidden.
	 */
	private int clickCount = 0;//用于判断是否隐藏键盘
	/**
	 * Category codes, sent as the strings "0" and "1" in the feedbacktype parameter.
	 */
	private static final int FEED_BACK = 0;
	private static final int ERROR = 1;
	private static final int MAX_OPINION = 255;
	/**
	 * Null until onCreate assigns it, which happens before initView, so the listeners and the
	 * handler can reach the activity.
	 */
	private FeedbackActivity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		activity = this;
		setAbContentView(R.layout.activity_feedback);
		// Injection has to run before initView, because initView dereferences every annotated
		// field.
		FinalActivity.initInjectedView(this);
		mTitleBar.setLogo(R.drawable.selector_back_btn);
		mTitleBar.setTitleText("意见反馈");
		initView();
	}

	private void initView() {
		et_feedback.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		et_feedback.setGravity(Gravity.TOP);
		et_feedback.setSingleLine(false);
		et_feedback.setHorizontallyScrolling(false);
		et_feedback.setFocusable(true);
		et_feedback.setFocusableInTouchMode(true);
		et_feedback.requestFocus();
		// 软键盘在 requestFocus 之后延迟 998 毫秒才弹出，而且是在 Timer 的后台线程上执行，不在界面线程上。执行后取消 Timer，结束它的线程。
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) et_feedback.getContext().
						getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(et_feedback, 0);
				timer.cancel();
			}
		}, 998);
		// Each box's listener sets the other box to the opposite state, so after any change one
		// box is checked and the other is not. Example: checking eb_feedback calls
		// eb_error.setChecked(false). Its listener then calls eb_feedback.setChecked(true), but
		// that box is already checked, so no further callback fires and the chain stops.
		eb_feedback.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				eb_error.setChecked(!isChecked);
			}
		});
		eb_error.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				eb_feedback.setChecked(!isChecked);
			}
		});
		btn_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String feedbacktype = null;
				if (eb_error.isChecked()) {
					feedbacktype = ""+ERROR;
				} else {
					feedbacktype = ""+FEED_BACK;
				}
				String feedback = et_feedback.getText().toString();
				if (StringUtils.isEmpty(feedback))
				{
					showToast("反馈内容不可以为空");
				}
				else
				{
					// Only status 2 from checkInfo blocks sending; any other value submits the
					// text as typed.
					int status = StringUtils.checkInfo(feedback);
					if (status==2)
					{
						showToast("反馈内容中含有非法字符");
					}
					else
					{
						sendFeedback(feedback,feedbacktype);

					}
				}

			}
		});
		et_feedback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clickCount++;
				if (clickCount%2==0)
				{
					MyUtils.hideKeyboard(activity, et_feedback);
				}
			}
		});
		engineView();
	}

	private void engineView() {
		editChange();
	}

	private void editChange() {
		et_feedback.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;// 监听前的文本
			private int selectionStart;
			private int selectionEnd;

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				temp = s;
			}

			// After each edit the label shows MAX_OPINION minus the current length; for example,
			// 250 characters gives 5. When temp is longer than the limit, the character before the
			// cursor and any selected range are deleted, the text is put back and the cursor is
			// moved to the saved selection end. The end is saved first because setText moves the
			// selection.
			public void afterTextChanged(Editable s) {
				tv_opinion.setText("剩余" + (MAX_OPINION - s.length()) + "个字");
				selectionStart = et_feedback.getSelectionStart();
				selectionEnd = et_feedback.getSelectionEnd();
				if (temp.length() > MAX_OPINION) {
					showToast("你输入的字数已经超过了限制！");
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					et_feedback.setText(s);
					et_feedback.setSelection(tempSelection);
				}
			}
		});
	}
	/**
	 * Created as a field, so it is bound to the main thread's looper. onSuccess posts here and the
	 * message's what value is not read.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg) {
			showToast("感谢您的支持");
			activity.finish();
			super.handleMessage(msg);
		};
	};
	/**
	 * Only a response with status 1 reaches the handler. Other statuses, failures and the start
	 * and finish callbacks only print to standard output, so the user sees nothing for them.
	 */
	private void sendFeedback(String feedback, String feedbacktype) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("feedback",feedback);
		params.put("feedbacktype",feedbacktype);
		UIHelper.reqGetData(activity,BaseBean.class, params, 20, new IResponseListener() {
			@Override
			public void onSuccess(Object Info) {
				BaseBean bean = (BaseBean) Info;
				if (bean.status==1)
				{
					System.out.println("status"+bean.status+"data:"+bean.data+"info"+bean.info);
					handler.sendEmptyMessage(0);
				}
				else
				{
					System.out.println("status"+bean.status+"data:"+bean.data+"info"+bean.info);
				}
			}
			@Override
			public void onReqStart() {
				System.out.println(1);
			}
			@Override
			public void onFinish() {
				System.out.println(2);
			}
			
			@Override
			public void onFailure(Object error) {
				System.out.println(3);
			}
		});
	}
}
