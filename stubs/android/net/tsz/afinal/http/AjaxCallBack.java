// Stand-in for afinal's http callback: the four callbacks the app overrides, all no-ops here.
package net.tsz.afinal.http;

/**
 * afinal's progress(boolean, int) rate switch is absent here.
 */
public abstract class AjaxCallBack<T> {

	public void onStart() {
	}

	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
