/*
 * Checks which page Index loads with and without a code extra, and that the android script object
 * reaches a fresh ShopServer started before each test.
 */
package com.oa.wudengsheng;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import shop.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class IndexTest {
	ShopServer shop;

	@Before
	public void startShop() throws Exception {
		shop = new ShopServer();
		AppStart.pointAt(shop.url());
	}

	@After
	public void stopShop() {
		shop.stop();
	}

	ShadowWebView open(Intent intent) {
		Index index = Robolectric.buildActivity(Index.class, intent).setup().get();
		return shadowOf((WebView) index.findViewById(R.id.webView));
	}

	@Test
	public void opensTheShopAndServesItsPageThroughTheInterface() {
		ShadowWebView web = open(new Intent());
		assertEquals(shop.url(), web.getLastLoadedUrl());
		Index.JsInterface page = (Index.JsInterface) web.getJavascriptInterface("android");
		// dayinji is called first because the assertion expects tishi for the same vipid to answer
		// with the values dayinji sent.
		page.dayinji("\"V1\"", "P1");
		assertEquals("{\"vipid\":\"V1\",\"dayinji\":\"P1\"}", page.tishi("\"V1\""));
	}

	@Test
	public void aLoginCodeOpensTheBanbenPage() {
		// The code extra is appended as a query to WebJson.banbenurl, which pointAt set to the
		// shop URL plus banben.aspx.
		assertEquals(shop.url() + "banben.aspx?code=C1", open(new Intent().putExtra("code", "C1")).getLastLoadedUrl());
	}
}
