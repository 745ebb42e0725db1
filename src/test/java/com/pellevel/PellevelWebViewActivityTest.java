/*
 * Checks PellevelWebViewActivity through Page, a subclass whose whole screen is one WebView. The
 * activity must load the URL passed in the "path" extra. getData(url, useCache) fetches a text
 * file from the test server and loads it into the page as a javascript:setData call with the text
 * as an escaped JS string; with useCache true a cached answer is given at once. Links are checked
 * through the WebViewClient: URLs on the page's own server load in place, others go to an
 * ACTION_VIEW intent.
 */
package com.pellevel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.game.sns.AppTestCase;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

public class PellevelWebViewActivityTest extends AppTestCase {

	/** a caller's page screen: the whole screen is its WebView */
	public static class Page extends PellevelWebViewActivity {
		@Override
		public WebView getWebView() {
			WebView view = new WebView(this);
			setContentView(view);
			return view;
		}

		@Override
		public void handleUrl(WebView view, String url) {
		}

		@Override
		public void setTitleText(String text) {
			setTitle(text);
		}
	}

	@Test
	public void aPageLoadsItsPathAndGetDataHandsTheServersTextToSetDataOrTheCachedOne() throws Exception {
		String path = server.url() + "data/upload/" + unique("page") + ".html";
		String name = "data/upload/" + unique("data") + ".txt";
		String url = server.url() + name;
		// Example of the escaping: the text it's "v1"\ plus a newline must arrive as setData("it's
		// \"v1\"\\\n"), with quotes, the backslash and the newline escaped and the apostrophe left
		// as it is.
		server.files.put(name, "it's \"v1\"\\\n".getBytes("UTF-8"));
		Page page = Robolectric.buildActivity(Page.class, new Intent().putExtra("path", path)).setup().get();
		final ShadowWebView web = shadowOf(page.web);
		assertEquals(path, web.getLastLoadedUrl());

		page.getData(url, true);
		// Nothing is cached yet, so even with the cache allowed the first answer comes from the
		// server and must be waited for.
		waitForUrl(web, "javascript:setData(\"it's \\\"v1\\\"\\\\\\n\")");
		server.files.put(name, "v2".getBytes("UTF-8"));
		// Loading about:blank replaces the last loaded URL, so the next assertion only passes if
		// getData loads setData again.
		page.web.loadUrl("about:blank");
		// from the cache, at once
		page.getData(url, true);
		// No wait here: the cached answer is loaded synchronously and still holds v1, though the
		// server now serves v2.
		assertEquals("javascript:setData(\"it's \\\"v1\\\"\\\\\\n\")", web.getLastLoadedUrl());
		page.getData(url, false);
		// With false the cache is skipped, so the new server text v2 arrives.
		waitForUrl(web, "javascript:setData(\"v2\")");
	}

	@Test
	public void linksOfThePagesSiteLoadInPlaceOthersOpenInTheBrowser() throws Exception {
		String path = server.url() + "data/upload/" + unique("page") + ".html";
		Page page = Robolectric.buildActivity(Page.class, new Intent().putExtra("path", path)).setup().get();
		ShadowWebView web = shadowOf(page.web);
		web.getWebViewClient().shouldOverrideUrlLoading(page.web, server.url() + "data/upload/next.html");
		// A link under the page's server is loaded in the same WebView.
		assertEquals(server.url() + "data/upload/next.html", web.getLastLoadedUrl());
		web.getWebViewClient().shouldOverrideUrlLoading(page.web, "http://other.test/page.html");
		// A foreign host is not loaded: the last loaded URL stays the same-site one.
		assertEquals(server.url() + "data/upload/next.html", web.getLastLoadedUrl());
		Intent browser = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " http://other.test/page.html", browser.getAction() + " " + browser.getDataString());
	}

	private static void waitForUrl(final ShadowWebView web, final String url) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return url.equals(web.getLastLoadedUrl());
			}
		});
	}
}
