/*
 * Hosts a WebView supplied by a subclass, loads the page named by the "path" extra, and exposes
 * this activity to its scripts as "android". A chrome client shows a progress dialog until loading
 * reaches 100, passes page titles to setTitleText and shows alerts natively. A view client keeps
 * same-host http links in place, sends other http links to an outside viewer and passes every
 * other URL to handleUrl. getData fetches text for a path, or reuses it from a static cache, and
 * hands it to the page's setData function.
 */
package com.pellevel;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pellevel.listener.PellevelLoadListener;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class PellevelWebViewActivity extends BaseActivity {

	protected WebView web;// 页面wb控件
	private ProgressDialog dialog;// 进度控件哦
	/**
	 * Static, so entries are shared by every instance of every subclass for the life of the
	 * process; keys are request paths, values are the fetched text, and nothing is ever removed.
	 */
	private static HashMap<String, String> cacheMap = 
			new HashMap<String, String>();// 用来系统级别缓存数据的

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = this.getIntent();
		String path = i.getStringExtra("path");// 接收传传递过来的path用来显示相关页面
		this.web = getWebView();
		if (this.web != null) { // 子类未提供WebView时不做任何设置
			this.web.addJavascriptInterface(this, "android");// 添加android和js的通信
			this.web.getSettings().setJavaScriptEnabled(true); // 启用js功能
			this.web.setBackgroundColor(Color.TRANSPARENT);// 背景色透明色
			this.web.setWebChromeClient(new WebChromeClient() {
				public void onProgressChanged(WebView view, int newProgress) {
					// Only exactly 100 dismisses; any other value creates the dialog once and
					// afterwards reuses it by showing it again.
					if (newProgress == 100) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();// 关闭
						}
					} else {
						if (dialog == null) {
							dialog = ProgressDialog.show(
									PellevelWebViewActivity.this, "提示",
									"数据正在加载中,请稍后...");// 显示
							// 判断是不是存在defaultLoadResource和defaultLoadStyle
							if (PellevelLoad.defaultLoadResource != -1) {
								dialog.setContentView(PellevelLoad.defaultLoadResource);
							}
							if (PellevelLoad.defaultLoadStyle != -1) {
								dialog.setIndeterminateDrawable(getResources()
										.getDrawable(PellevelLoad.defaultLoadStyle));
							}
						} else {
							if (!dialog.isShowing()) {
								dialog.show();
							}
						}
					}
				}

				@Override
				public void onReceivedTitle(WebView view, String title) {// 重写该function用来从页面改变当前的标题
					setTitleText(title);
				}

				@Override
				public boolean onJsAlert(WebView view, String url,
						String message, JsResult result) {// 因为是内嵌js的webview，所以某些函数可能不能显示，如alert
					PellevelDialog.show(PellevelWebViewActivity.this, message);
					// Cancelling settles the script's pending alert, and returning true stops
					// WebView from showing its own dialog.
					result.cancel();
					return true;
				}

			});
			this.web.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view,
						String url) {
					if (url.startsWith("http") && Uri.parse(url).getHost().equals(Uri.parse(view.getUrl()).getHost())) {// 同一站点的页面在当前页面中加载
						view.loadUrl(url);
					} else if (url.startsWith("http")) {// 其他站点的页面交给浏览器，不能调用android接口
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} else {// 启动相关的具体的功能
						handleUrl(view, url);
					}
					// Always true, so WebView never navigates on its own; every URL goes through
					// one of the three branches above.
					return true;
				}

				public void onReceivedSslError(WebView view,
						SslErrorHandler handler, SslError error) {
					handler.cancel();// 证书有误时不继续加载
				}
			});
			if (path != null) {
				this.web.loadUrl(path);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.web != null) {
			this.web.requestFocus();// 获取焦点
		}
	}

	public abstract WebView getWebView();

	public abstract void handleUrl(WebView view, String url);

	public abstract void setTitleText(String text);

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 添加后退键^_^
		boolean flag = false;
		// History is used only while there is a page to return to; otherwise the key goes to
		// BaseActivity.
		if (keyCode == KeyEvent.KEYCODE_BACK && this.web != null
				&& this.web.canGoBack()) {
			this.web.goBack();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * 获取页面的系统缓存
	 * @param path 请求的路径
	 * @param iscache 是否需要使用该缓存
	 */
	@SuppressWarnings("unchecked")
	public void getData(final String path, boolean iscache) {
		// A fetch runs when the path has no entry or the caller declines the cache; a fresh result
		// overwrites the old entry.
		if (cacheMap.get(path) == null || !iscache) {// 缓存没有或者不需要缓存
			PellevelLoad.getInstance(new PellevelLoadListener() {

				@Override
				public void doInUI(Object obj, int id) {
					// A null result, for example after a logged exception, leaves both the cache
					// and the page unchanged.
					if (obj != null) {
						cacheMap.put(path, (String) obj);
						// quote wraps the text in double quotes and escapes quotes, backslashes
						// and line breaks, so it arrives as one JS string literal.
						String url = "javascript:setData(" + JSONObject.quote((String) obj) + ")";// js中支持该函数，数据转为js字符串
						web.loadUrl(url);// 执行该js函数
					}
				}

				@Override
				public Object doInBackground(int id) {
					String data = null;
					try {
						data = PellevelUrlConnection.getConnectionStr(PellevelWebViewActivity.this,path,"GET");
					} catch (Exception e) {
						PellevelTools.writeLog(e);
					}
					return data;
				}

			}).load(this, 0);// 执行加载
		} else {// 缓存存在且需要使用缓存
			String cs = cacheMap.get(path);//取得缓存
			String url = "javascript:setData(" + JSONObject.quote(cs) + ")";// js中支持该函数
			this.web.loadUrl(url);// 执行该js函数
		}
	}

	/**
	 * 设置当前界面的缓存模式
	 *
	 * @param model WebSettings的缓存模式
	 */
	protected void setCache(int model) {
		if (this.web != null) {
			// model is one of WebSettings' LOAD_ cache constants; the call is ignored when the
			// subclass gave no WebView.
			this.web.getSettings().setCacheMode(model);
		}
	}
}
