// Receiver of Baidu push: keeps the push user id, hands messages to the open screens.
package com.game.sns;

import android.content.Context;

import com.game.sns.bean.BaseBean;
import com.game.sns.bean.MessagePushBean;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Received payloads are parsed into MessagePushBean and fanned out to the handlers that screens
 * add to ehList.
 */
public class PushMessageReceiver extends com.baidu.android.pushservice.PushMessageReceiver {

	// 百度推送的 userId, 绑定后才有
	public static String baidu_userid;

	// 接收推送消息的界面
	public static ArrayList<EventHandler> ehList = new ArrayList<EventHandler>();

	public interface EventHandler {
		void onMessage(MessagePushBean.MessagePushItem message);
	}

	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
		// A non-zero errorCode means binding failed, and neither the user id nor the server
		// registration is updated.
		if (errorCode == 0) {
			baidu_userid = userId;
			// 绑定推送 (ChatBar/bindKey)
			Map<String, Object> params = new LinkedHashMap<String, Object>();
			params.put("userid", userId);
			params.put("channelid", channelId);
			// The listener is null, so the server's reply and any failure are ignored.
			UIHelper.reqPostData(context, BaseBean.class, params, 4, null);
		}
	}

	@Override
	public void onMessage(Context context, String message, String customContentString) {
		MessagePushBean bean;
		try {
			// Gson returns null for empty input and throws JsonParseException for malformed JSON;
			// both cases drop the message.
			bean = GameApplication.getInstance().getGson().fromJson(message, MessagePushBean.class);
		} catch (JsonParseException e) {
			return;
		}
		if (bean == null) {
			return;
		}
		// 复制一份, 处理时界面可能移除自己
		for (EventHandler handler : new ArrayList<EventHandler>(ehList)) {
			// custom_content is passed as parsed and may be null if the payload lacks it.
			handler.onMessage(bean.custom_content);
		}
	}
}
