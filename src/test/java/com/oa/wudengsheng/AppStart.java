/*
 * Runs the app's start-up path in one Robolectric test: pointAt aims every WebJson URL at a local
 * ShopServer, then the splash, an optional WeChat login and Index run in turn, and the URL Index
 * loads and its HTML are printed.
 */
package com.oa.wudengsheng;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.oa.wudengsheng.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import shop.ShopServer;

//启动：Robolectric 代替 Android。启动商城替身服务器，WebJson 指向它，启动 MainActivity，3 秒后打印打开的界面。
//mvn -q test -Dtest=AppStart [-Dcode=C1：从微信登录返回该 code]
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	/**
	 * Every URL is ip plus a relative path, so ip must end with a slash, e.g. "S/" gives
	 * "S/banben.aspx".
	 */
	public static void pointAt(String ip) {
		WebJson.ip = ip;
		WebJson.tishiurl = ip + "ashx/tishi.ashx";
		WebJson.banbenurl = ip + "banben.aspx";
		WebJson.zhifubaourl = ip + "zfbzhifu/zhifubao.aspx";
		WebJson.dayinjiurl = ip + "ashx/dayinjiup.ashx";
	}

	@Test
	public void start() throws Exception {
		ShopServer shop = new ShopServer();
		pointAt(shop.url());
		MainActivity splash = Robolectric.setupActivity(MainActivity.class);
		System.out.println("MainActivity shows the splash");
		// Runs the main looper's tasks due within 3 s, after which the activity MainActivity
		// started is read.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		System.out.println("3 s later: MainActivity finished: " + splash.isFinishing() + "; opened " + next.getComponent().getClassName());
		String code = System.getProperty("code");
		if (code != null) {
			// With -Dcode set, a login answer of type 1 carrying the code goes to WXEntryActivity,
			// and the activity it starts replaces next, so Index is built from that intent.
			Intent login = new Intent().putExtra(WXAPIFactory.TYPE, 1).putExtra(WXAPIFactory.CODE, code);
			next = shadowOf(Robolectric.buildActivity(WXEntryActivity.class, login).setup().get()).getNextStartedActivity();
			System.out.println("WeChat login with code " + code + ": opened " + next.getComponent().getClassName());
		}
		Index index = Robolectric.buildActivity(Index.class, next).setup().get();
		String url = shadowOf((WebView) index.findViewById(R.id.webView)).getLastLoadedUrl();
		System.out.println("Index shows " + url + "\n" + WebJson.getHtml(url));
		shop.stop();
	}
}
