// The activity PellevelDialog and PellevelWebViewActivity work with.
package com.pellevel;

import android.app.Activity;

/**
 * Both callbacks are empty by default, so a subclass overrides only those for the dialogCode
 * values it uses.
 */
public class BaseActivity extends Activity {

	/**
	 * PellevelDialog带dialogCode时, 点确定关闭后调用
	 */
	public void OnDialog_ok(int dialogCode) {
	}

	/**
	 * PellevelDialog带dialogCode时, 点取消关闭后调用
	 */
	public void OnDialog_cancel(int dialogCode) {
	}
}
