/*
 * Drives WXEntryActivity with intents that the stub WXAPIFactory turns into WeChat requests or
 * answers, and checks the reaction to each. A successful login passes its code to Index, a share
 * shows a toast and finishes, a failed login finishes without starting anything, and a request
 * shows a toast.
 */
package com.oa.wudengsheng.wxapi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.oa.wudengsheng.Index;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

	/**
	 * Builds an answer with the stub's own extras: type 1 is a login and 2 is a share. The code
	 * "C1" is attached to every answer, but the stub reads it only for type 1.
	 */
	WXEntryActivity answer(int type, int errCode) {
		Intent intent = new Intent().putExtra(WXAPIFactory.TYPE, type).putExtra(WXAPIFactory.ERR_CODE, errCode)
				.putExtra(WXAPIFactory.CODE, "C1");
		return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
	}

	@Test
	public void loginOpensIndexWithTheCode() {
		WXEntryActivity entry = answer(1, 0);
		assertTrue(entry.isFinishing());
		Intent index = shadowOf(entry).getNextStartedActivity();
		assertEquals(Index.class.getName(), index.getComponent().getClassName());
		assertEquals("C1", index.getStringExtra("code"));
	}

	@Test
	public void shareFailedLoginRequestAndBackKey() {
		WXEntryActivity share = answer(2, 0);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(share.isFinishing());
		// Any errCode other than 0 (ERR_OK) is expected to finish the activity without opening
		// Index.
		WXEntryActivity failed = answer(1, -4);
		assertTrue(failed.isFinishing());
		assertNull(shadowOf(failed).getNextStartedActivity());
		// The REQ extra alone makes the stub call onReq instead of onResp.
		WXEntryActivity request = Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtra(WXAPIFactory.REQ, true)).setup().get();
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// A true return means the activity consumes the back key itself.
		assertTrue(request.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
	}
}
