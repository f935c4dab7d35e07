/*
 * Sends WebJson's calls to a local ShopServer and checks the replies. Ids wrapped in quotes are
 * expected to reach the server without them, a missing page gives null, and a stopped server gives
 * an empty string.
 */
package com.oa.wudengsheng;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import shop.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class WebJsonTest {

	@Test
	public void callsReachTheServerWithoutQuotes() throws Exception {
		ShopServer shop = new ShopServer();
		// Every later WebJson call is expected to reach the local server, as the echoed replies
		// show.
		AppStart.pointAt(shop.url());
		assertEquals("<html><body>code C1, vipid vip1</body></html>", WebJson.banben("C1"));
		assertEquals("<html><body>code C2, vipid vip2</body></html>", WebJson.banben("C2"));
		// The quoted and the bare order land on one counter (times 1, then 2), so the quotes are
		// removed before sending.
		assertEquals("{\"orderh\":\"O1\",\"times\":1}", WebJson.zhifubao("\"O1\""));
		assertEquals("{\"orderh\":\"O1\",\"times\":2}", WebJson.zhifubao("O1"));
		// The printer saved here for V1 is read back by tishi on the next line. V2 was never
		// saved, so its printer is empty.
		assertEquals("{\"vipid\":\"V1\",\"dayinji\":\"P1\",\"saved\":1}", WebJson.dayinji("\"V1\"", "P1"));
		assertEquals("{\"vipid\":\"V1\",\"dayinji\":\"P1\"}", WebJson.tishi("\"V1\""));
		assertEquals("{\"vipid\":\"V2\",\"dayinji\":\"\"}", WebJson.tishi("V2"));
		assertNull(WebJson.getHtml(shop.url() + "missing.aspx"));
		shop.stop();
		// With nothing listening, the expected result is an empty string, unlike the null for a
		// 404 above.
		assertEquals("", WebJson.tishi("V1"));
	}
}
