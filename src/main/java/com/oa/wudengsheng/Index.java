/*
 * Shows the shop page in a WebView and lets its scripts call WebJson through an object named
 * android. When the activity is started with a code extra, the page opened is WebJson.banbenurl
 * with that code as query instead of WebJson.ip.
 */
package com.oa.wudengsheng;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

//主界面：网页商城，页面通过 android 接口调用 WebJson
public class Index extends ActionBarActivity {

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index);

		WebView webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		// Page scripts reach JsInterface as window.android; each method passes its arguments to
		// the WebJson method of the same name and returns that string to the script.
		webView.addJavascriptInterface(new JsInterface(), "android");

		String code = getIntent().getStringExtra("code");//微信登录返回的code
		webView.loadUrl(code == null ? WebJson.ip : WebJson.banbenurl + "?code=" + code);
	}

	public class JsInterface {
		@JavascriptInterface
		public String tishi(String user) {
			return WebJson.tishi(user);
		}

		@JavascriptInterface
		public String banben(String code) {
			return WebJson.banben(code);
		}

		@JavascriptInterface
		public String zhifubao(String orderh) {
			return WebJson.zhifubao(orderh);
		}

		@JavascriptInterface
		public String dayinji(String vipid, String dayinji) {
			return WebJson.dayinji(vipid, dayinji);
		}
	}
}
