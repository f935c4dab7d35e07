/*
 * Mutable static app state: local and server version numbers, and a download directory path.
 */
package com.oa.download;

public class Global {
	
	public static int localVersion=0;  //本地版本号
	public static int serverVersion=0; //服务器版本号
	
	public static String downloadDir = "app/download/";
}
