/*
 * Checks whether the time since a start timestamp is more than a day limit and, if so, shows a
 * full-width dialog that cannot be cancelled and whose button finishes the activity. Callers set
 * startTime and optionally dateCount, then call testMonitor, which parses, compares and may call
 * testDialog.
 */
package com.game.sns.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.game.sns.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeLimit {
	//起始时间
	public String startTime = "";
	//提示对话框
	private Dialog mdialog;
	private Activity cxt;
	//起始时间差异值
	public int dateCount = 30;
	private Date firstDate;
	private Date curDate;

	public TimeLimit(Activity cxt) {
		this.cxt = cxt;
	}

	// 测试
	private void testDialog() {
		View v = cxt.getLayoutInflater().inflate(R.layout.tishi_dialog, null);
		mdialog = new Dialog(cxt);
		mdialog.setCancelable(false);//设置点返回键时Dialog不消失
		((TextView) v.findViewById(R.id.content)).setText("目前版本为测试版本，请安装正式版本继续使用！");
		Button close = (Button) v.findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cxt.finish();
			}
		});
		mdialog.show();
		mdialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		mdialog.getWindow().setContentView(v);

		Display display = cxt.getWindowManager().getDefaultDisplay();
		int w = (int) (display.getWidth() * 1.0);
		// 设置dialog的宽高为屏幕的宽高
		WindowManager.LayoutParams lp = mdialog.getWindow().getAttributes();
		lp.width = w;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		mdialog.getWindow().setAttributes(lp);
	}

	public void testMonitor() {
		SimpleDateFormat format = new SimpleDateFormat("yy/MM/dd hh:mm:ss");
		System.out.println("testStartTime" + startTime);
		try {
			// On a parse failure firstDate keeps its earlier value, which is null only if no
			// earlier call succeeded.
			firstDate = format.parse(startTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// 起始时间无法解析时不做检查
		if (firstDate == null) {
			return;
		}
		curDate = new Date();
		// The absolute value makes a start time in the future count the same as one in the past.
		double test = Math.abs(curDate.getTime() - firstDate.getTime());
		// Divides by 86,400,000 ms per day; for example, 2,592,000,000 ms gives 30.0, which is not
		// above the default 30.
		double testDay = test / (3600 * 24 * 1000);
		System.out.println("已测试天数 = " + testDay);
		if (testDay > dateCount) {
			System.out.println("测试版本使用时间已到，请安装正式版本！");
			testDialog();
		}
		System.out.println("测试时间差test: " + test);
		System.out.println("firstDate = " + firstDate);
		System.out.println("curDate =" + curDate);
	}
}
