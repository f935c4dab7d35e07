/*
 * Holds the server's timestamp in seconds from the latest successful auth answer.
 */
package com.qq.wx.img.imgsearcher;

//服务器时间戳
final class ServerTime {
	long value = 0;

	void set(long timestamp) {
		value = timestamp;
	}
}
