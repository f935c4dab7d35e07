/*
 * Carries the error code that ImgSearcher.search passes to onError; the message-only form uses -1.
 */
package com.qq.wx.img.imgsearcher;

//请求体构造失败：code 为错误码
final class ImgSearchException extends Exception {
	final int code;

	ImgSearchException(int code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	ImgSearchException(String message) {
		this(-1, message, null);
	}
}
