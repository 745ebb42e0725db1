package com.pellevel.listener;

import android.view.View;

import java.util.Map;

/**
 * 在特殊视图处理中使用
 *
 */

public interface AdapterPeculiarListener {
	
	/**
	 * 处理自定义view及view中的数据
	 * @param view
	 * @param data
	 * @param peculiarView
	 * @param peculiarData
	 */
	void handlePeculiarView(View view,Object data,View peculiarView,Map<String, ?> peculiarData,int position);
}
