package com.pellevel.listener;

/**
 * 对异步加载进行统一处理
 * 
 */

public interface PellevelLoadListener {
	/**
	 * 1、耗时长的加载，在子线程中执行<b>不要在这里对UI界面进行操作！</b>
	 * @param loadCode	加载码
	 */
	public Object doInBackground(int loadCode);
	
	/**
	 * 2、耗时加载结束后，对UI界面进行操作
	 * @param result	子线程加载返回的对象
	 * @param loadCode	加载码
	 */
	public void doInUI(Object result,int loadCode);
}
