/*
 * Receives search outcomes, on the HttpClient worker thread except build failures reported by
 * search.
 */
package com.qq.wx.img.imgsearcher;

//调用方的回调：onError 收到错误码，onResult 收到结果
public interface ImgListener {
	void onError(int error);

	void onResult(ImgResult result);
}
