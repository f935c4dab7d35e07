/*
 * Mutable defaults; HttpClient copies them when built, and checkStatus reads them again to fall
 * back.
 */
package com.qq.wx.net;

//默认服务器：连接地址、Host 头、端口、路径
public class UrlInfo {
	public static String Domain = "imgsearch.example";
	public static String Host = "imgsearch.example";
	public static int Port = 80;
	public static String Uri = "/imgsearch";
}
