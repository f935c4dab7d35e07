package com.qq.wx.img.imgsearcher;

//请求体构造失败：code 为错误码
final class g extends Exception {
	final int a;

	g(int code, String message, Throwable cause) {
		super(message, cause);
		a = code;
	}

	g(String message) {
		this(-1, message, null);
	}
}
