// Title bar of BaseActivity/BaseFragment: back logo, title, right buttons.
package com.game.sns;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TitleBar extends RelativeLayout {

	private ImageView logoView;
	private TextView logoLabel;
	private TextView titleView;
	private LinearLayout rightLayout;

	public TitleBar(Context context) {
		super(context);
		// The layout is inflated into this RelativeLayout, so the found views are direct
		// descendants of the bar.
		LayoutInflater.from(context).inflate(R.layout.title_bar, this, true);
		setBackgroundResource(R.color.core_title_bar_bg);
		// A minimum rather than a fixed height, so taller content can still grow the bar.
		setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.core_title_bar_height));
		logoView = (ImageView) findViewById(R.id.title_bar_logo);
		logoLabel = (TextView) findViewById(R.id.title_bar_logo_label);
		titleView = (TextView) findViewById(R.id.title_bar_text);
		rightLayout = (LinearLayout) findViewById(R.id.title_bar_right);
	}

	public void setTitleText(String text) {
		titleView.setText(text);
	}

	public void setTitleText(int resId) {
		titleView.setText(resId);
	}

	/**
	 * 左侧返回按钮. A tap does what a tap on the bar does if the screen set a listener on it,
	 * else it closes the screen.
	 */
	public void setLogo(int resId) {
		logoView.setImageResource(resId);
		logoView.setVisibility(View.VISIBLE);
		logoLabel.setText(label(resId));
		logoLabel.setVisibility(View.VISIBLE);
		logoView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If the screen set a click listener on the bar itself, the logo forwards the tap
				// to it; otherwise, when the bar was built with an Activity context, that activity
				// is finished.
				if (hasOnClickListeners()) {
					performClick();
				} else if (getContext() instanceof Activity) {
					((Activity) getContext()).finish();
				}
			}
		});
	}

	// 右侧文字按钮
	public TextView addRightButtonView(int bgResId, String text) {
		TextView button = new TextView(getContext());
		button.setBackgroundResource(bgResId);
		button.setText(text);
		button.setTextColor(getResources().getColor(R.color.core_title_text));
		button.setGravity(Gravity.CENTER);
		// At density 2.0, padding is 16 px, which gives 32 px on the left and right and 16 px on
		// the top and bottom.
		int padding = (int) (8 * getResources().getDisplayMetrics().density);
		button.setPadding(padding * 2, padding, padding * 2, padding);
		addRightView(button);
		return button;
	}

	// 右侧图标按钮, 图旁一个字, 点字同点图
	public ImageView addRightButtonView(int resId) {
		// The image and its text label are added as two separate children of the right layout; the
		// caller sets the click listener on the returned ImageView.
		final ImageView button = new ImageView(getContext());
		button.setImageResource(resId);
		int padding = (int) (8 * getResources().getDisplayMetrics().density);
		button.setPadding(padding, padding, padding, padding);
		addRightView(button);
		TextView label = new TextView(getContext());
		label.setText(label(resId));
		label.setTextColor(getResources().getColor(R.color.core_title_text));
		label.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Forwarding to performClick makes the listener set on the returned ImageView
				// handle taps on the label as well.
				button.performClick();
			}
		});
		addRightView(label);
		return button;
	}

	// 占位图的字: 按图名找 label_图名, 像 MainActivity.changeBg 按名找图
	private String label(int resId) {
		// The text is found by the image's entry name: a drawable named ic_more looks for the
		// string label_ic_more.
		int id = getResources().getIdentifier("label_" + getResources().getResourceEntryName(resId), "string",
				getContext().getPackageName());
		// A missing string yields an empty label instead of an exception.
		return id == 0 ? "" : getResources().getString(id);
	}

	private void addRightView(View view) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Each right-hand view, including icon labels, gets an 8 dp right margin.
		params.rightMargin = (int) (8 * getResources().getDisplayMetrics().density);
		rightLayout.addView(view, params);
	}
}
