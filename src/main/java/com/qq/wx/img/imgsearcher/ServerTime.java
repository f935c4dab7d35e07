package com.qq.wx.img.imgsearcher;

//服务器时间戳
final class ServerTime {
	long a = 0;

	void a(long timestamp) {
		a = timestamp;
	}
}
