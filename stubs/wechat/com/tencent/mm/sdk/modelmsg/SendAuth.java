// Stand-in for the WeChat SDK (a sign-in service, not rebuilt): the login answer, type 1, with its code.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {
	public static class Resp extends BaseResp {
		public String code;

		public Resp() {
			super(1);
		}
	}
}
