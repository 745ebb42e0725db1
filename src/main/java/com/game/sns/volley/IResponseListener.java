package com.game.sns.volley;

/**
 * 请求结果监听 对于请求开始之前, 应该进行Dialog或者Toast之类的进行等等动作封装
 * 对于请求完成之后, 应当进行监听器取消, 包括进度框的还原之类动作封装
 */
public interface IResponseListener 
{
	/**
	 * 请求之前调用, 进行开始请求动作初始化
	 */
	void onReqStart();
	
	/**
	 * 请求完成后调用(包括成功和失败), 进行相关清理工作
	 */
	void onFinish();
	
	/**
	 * 请求成功后调用
	 * @param result 网络请求获取到的具体内容, 其具体类型实际与所请求的接口API有关.
	 */
	void onSuccess(final Object result);
	
	/**
	 * 请求失败后调用.
	 * @param error 请求出现的错误信息.
	 */
	void onFailure(final Object error);
}
