/*
 * Splash screen that ticks once a second on a main-thread Handler, then finishes itself and opens
 * Index. onCreate sets the layout, turns on StrictMode and posts the first tick. Each tick reposts
 * itself until the counter reaches zero. onDestroy drops any pending tick.
 */
package com.oa.wudengsheng;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v7.app.ActionBarActivity;
import android.view.Window;

public class MainActivity extends ActionBarActivity {
	/**
	 * Decremented once per tick, so 3 gives 3→2→1→0 at 1s, 2s and 3s, and Index opens about three
	 * seconds after onCreate.
	 */
	private int recLen = 3;//启动页倒计时3秒 

	Handler handler = new Handler();
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			recLen--;
			if (recLen == 0) {
				// Finishing before starting Index keeps the splash off the back stack, so back
				// from Index does not return here.
				closeSplash();
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, Index.class);
				startActivity(intent);
	        	
			} else {
				handler.postDelayed(this, 1000);
			}
		}
	};
	
	
    @SuppressLint({ "NewApi", "JavascriptInterface", "SetJavaScriptEnabled" })
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, otherwise the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        // The thread policy only logs main-thread disk and network access; it never kills the app.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads()
                .detectDiskWrites()
                .detectNetwork()
                .penaltyLog()
                .build());
        // Only in debuggable builds do leaked SQLite or closeable objects crash the process,
        // through penaltyDeath.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectLeakedSqlLiteObjects()
                    .detectLeakedClosableObjects()
                    .penaltyLog()
                    .penaltyDeath()
                    .build());
        }

        handler.postDelayed(runnable, 1000);
    }

    @Override
    protected void onDestroy() {
        // Without this, a tick still queued after the user leaves early would start Index anyway.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }
    
    public void closeSplash(){
		finish();
	}


    
}
