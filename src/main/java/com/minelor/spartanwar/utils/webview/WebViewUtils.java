/*
 * Keeps the one web view the game may show over its GL view. Every method runs on the UI thread
 * (CommonUtils posts them there). A link the player follows is not opened in the view but handed
 * to Lua on the GL thread.
 */
package com.minelor.spartanwar.utils.webview;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.utils.common.CommonUtils;

public class WebViewUtils {
	private static WebView webView = null;

	public static void createWebView(String html, int x, int y, int w, int h) {
		destroyWebView();
		webView = new WebView(GameActivity.gameActivity);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				CommonUtils.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						CommonUtils.callLuaHandleWebViewURL(url);
					}
				});
				return true;
			}
		});
		webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
		params.leftMargin = x;
		params.topMargin = y;
		GameActivity.gameActivity.addContentView(webView, params);
	}

	public static void hideWebView(boolean hide) {
		if (webView != null) {
			webView.setVisibility(hide ? View.GONE : View.VISIBLE);
		}
	}

	public static void moveWebView(int x, int y) {
		if (webView != null) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) webView.getLayoutParams();
			params.leftMargin = x;
			params.topMargin = y;
			webView.setLayoutParams(params);
		}
	}

	public static void destroyWebView() {
		if (webView != null) {
			((ViewGroup) webView.getParent()).removeView(webView);
			webView.destroy();
			webView = null;
		}
	}
}
