package com.qq.wx.img.imgsearcher;

//调用方的回调：a(int) 收到错误码，a(ImgResult) 收到结果
public interface ImgListener {
	void a(int error);

	void a(ImgResult result);
}
