// Stand-in for the WeChat SDK (a sign-in service, not rebuilt). handleIntent reads the intent that WeChat
// would send, with these extras of the stand-in's own: REQ (any value) for a request; else TYPE (int,
// 1 = login, 2 = share), ERR_CODE (int) and, for a login, CODE (String) for an answer.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public final class WXAPIFactory {
	public static final String REQ = "wx_req", TYPE = "wx_type", ERR_CODE = "wx_err_code", CODE = "wx_code";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return (intent, handler) -> {
			if (intent.hasExtra(REQ)) {
				handler.onReq(new BaseReq());
				return true;
			}
			if (!intent.hasExtra(TYPE)) {
				return false;
			}
			int type = intent.getIntExtra(TYPE, 0);
			BaseResp resp = type == 1 ? new SendAuth.Resp() : new BaseResp(type);
			if (type == 1) {
				((SendAuth.Resp) resp).code = intent.getStringExtra(CODE);
			}
			resp.errCode = intent.getIntExtra(ERR_CODE, 0);
			handler.onResp(resp);
			return true;
		};
	}
}
