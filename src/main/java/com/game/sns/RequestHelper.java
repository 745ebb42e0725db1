// Shared requests over UIHelper: IM check, contacts, fans, user profile.
package com.game.sns;

import android.content.Context;

import com.game.sns.bean.BaseBean;
import com.game.sns.bean.FansBean;
import com.game.sns.bean.FriendBeanNew;
import com.game.sns.bean.UserBean;
import com.game.sns.volley.IResponseListener;

import java.util.LinkedHashMap;
import java.util.Map;

public class RequestHelper {

	// 初始化IM (ChatBar/IMInit)
	public static void checkIm(Context context, IResponseListener listener) {
		// The obj value is set on the bean and selects the interface path that getInterface
		// returns.
		UIHelper.reqGetData(context, BaseBean.class, null, 0, listener);
	}

	// 联系人, obj 0 = 好友列表
	public static void requestGetContact(Context context, int obj, IResponseListener listener) {
		// The obj value is written to the bean's obj field and so chooses the request path.
		UIHelper.reqGetData(context, FriendBeanNew.class, null, obj, listener);
	}

	// 粉丝 page 0, 关注 page 1
	public static void requestGetFans(Context context, Map<String, Object> params, int page, IResponseListener listener) {
		// The page value is also sent as obj, so it selects between the two lists rather than
		// paging.
		UIHelper.reqGetData(context, FansBean.class, params, page, listener);
	}

	// 其他用户的资料
	public static void requestUserinfo(Context context, String uid, IResponseListener listener) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("uid", uid);
		// The uid is sent as a query parameter.
		UIHelper.reqGetData(context, UserBean.class, params, null, listener);
	}

	// 当前用户的资料
	public static void requestUserinfo(Context context, IResponseListener listener) {
		// No parameters are sent, so the server answers with the user tied to the session cookie.
		UIHelper.reqGetData(context, UserBean.class, null, null, listener);
	}
}
