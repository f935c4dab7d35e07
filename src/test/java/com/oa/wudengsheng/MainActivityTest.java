/*
 * Checks that the splash activity, started under Robolectric, leaves the StrictMode VM policy as
 * it found it and opens Index after three seconds of main-looper time, not before.
 */
package com.oa.wudengsheng;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.StrictMode;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void splashOpensIndexAfterThreeSeconds() {
		// The policy's string form is taken before setup so that it can be compared with the form
		// after setup; any policy that setup installs would change it and fail the test.
		String policy = StrictMode.getVmPolicy().toString();
		MainActivity splash = Robolectric.setupActivity(MainActivity.class);
		assertEquals("not debuggable: no VM policy that kills the app", policy, StrictMode.getVmPolicy().toString());
		// The paused main-looper clock is moved in two steps, 2900 ms and then 100 ms, for 3000 ms
		// in all. Nothing must start by 2900 ms, and Index must start by 3000 ms, which pins the
		// delay to between 2901 and 3000 ms.
		ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
		assertFalse(splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertTrue(splash.isFinishing());
		assertEquals(Index.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}
}
