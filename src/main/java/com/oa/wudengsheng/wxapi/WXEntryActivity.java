/*
 * Receives WeChat SDK callbacks. onCreate hands the launching intent to the SDK, which calls onReq
 * or onResp on this activity. A share-type response toasts on success and finishes. A successful
 * login-type response opens Index with the auth code in the "code" extra. Any non-OK error code
 * finishes the activity.
 */
package com.oa.wudengsheng.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.oa.wudengsheng.Index;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private static final int RETURN_MSG_TYPE_LOGIN = 1;
	private static final int RETURN_MSG_TYPE_SHARE = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID"); 
		// Dispatches the launching intent to onReq or onResp on this handler.
		api.handleIntent(getIntent(), this);

	}
	//请求回调
	@Override
	public void onReq(BaseReq req) {
		// Shows the success toast for any incoming request without inspecting it.
		Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
	}

	@Override  
	public void onResp(BaseResp resp) {
		//分享成功后回调
		if(resp.getType()==RETURN_MSG_TYPE_SHARE){
			if(resp.errCode==BaseResp.ErrCode.ERR_OK)
				Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
			// Share responses finish here whatever the error code, then still fall into the switch
			// below, which finishes again on a non-OK code.
			finish();
		}

		switch (resp.errCode) {  
		case BaseResp.ErrCode.ERR_OK:  
			switch (resp.getType()) {
			case RETURN_MSG_TYPE_LOGIN:
				// finish() only schedules teardown, so the lines below still run and start Index.
				finish();
				// The cast relies on login-type responses being SendAuth.Resp.
				String code = ((SendAuth.Resp) resp).code;
				Intent i = new Intent(this, Index.class);
				Bundle b = new Bundle();
				b.putString("code", code) ;
				i.putExtras(b) ;
				startActivity(i);
				break;
			default:
				break;
			}
			break;  
		default:  
			finish();
			break;  
		}  
	}
	
	@Override
    public boolean  onKeyDown(int keyCode, KeyEvent event) {
        // A first back press is consumed, so back cannot close this screen; repeated key events go
        // to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
