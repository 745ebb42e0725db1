package com.game.sns.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.game.sns.GameApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 一页表情：EmotionNum个表情，最后一格（下标EmotionNum）是删除键
 */
public class FaceAdapter extends BaseAdapter {

	private Context context;
	private List<Integer> faceIds = new ArrayList<Integer>();
	private int cellHeight;

	public FaceAdapter(Context context, int currentPage) {
		this.context = context;
		// 与表情的key同样的顺序，第currentPage页从currentPage * EmotionNum开始
		List<Integer> all = new ArrayList<Integer>(GameApplication.getInstance().getFaceMap().values());
		int start = currentPage * GameApplication.EmotionNum;
		faceIds.addAll(all.subList(start, start + GameApplication.EmotionNum));
		cellHeight = (int) (32 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	public int getCount() {
		return GameApplication.EmotionNum + 1;
	}

	@Override
	public Object getItem(int position) {
		return position == GameApplication.EmotionNum ? null : faceIds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv = (ImageView) convertView;
		if (iv == null) {
			iv = new ImageView(context);
			iv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, cellHeight));
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		if (position == GameApplication.EmotionNum) {
			iv.setImageResource(android.R.drawable.ic_input_delete);
		} else {
			iv.setImageResource(faceIds.get(position));
		}
		return iv;
	}
}
