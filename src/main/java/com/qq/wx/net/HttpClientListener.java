package com.qq.wx.net;

public interface HttpClientListener {
	//status: 0 when an answer came, else -103 (no connection) or 10120 (time-out)
	void onHttpResponse(int type, int status, int resCode, byte[] data);
}
