/*
 * With ret 0 res stays null; a logo result holds one entry with only picDesc set.
 */
package com.qq.wx.img.imgsearcher;

import java.util.ArrayList;

//识别结果：ret 为 1 时有结果，0 时无结果
public class ImgResult {
	public int ret;
	public ArrayList<Result> res;

	public static class Result {
		public String md5;
		public String url;
		public String picDesc;
	}
}
