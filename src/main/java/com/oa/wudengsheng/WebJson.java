/*
 * Sends GET requests to fixed server endpoints and returns the response body as a string. Each
 * wrapper builds a query URL and calls getHtml, which opens an HttpURLConnection with a 5-second
 * connect timeout. getHtml reads the body through readStream only on HTTP 200 and returns null for
 * any other status. Wrappers catch every exception and return "", so callers may get "", null or
 * the body.
 */
package com.oa.wudengsheng;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class WebJson{
	/**
	 * The URLs below are built from this once, at class initialization, so changing ip afterwards
	 * does not change them.
	 */
	public static String ip = "https://www.shop.example/";
	public static String tishiurl = ip + "ashx/tishi.ashx";
	public static String banbenurl = ip + "banben.aspx";
	public static String zhifubaourl= ip + "zfbzhifu/zhifubao.aspx";
	public static String dayinjiurl= ip + "ashx/dayinjiup.ashx";
	
	public static String html="";
	
	//接收请求返回JSON
	public static String banben(String code){
	  String html="";
	  try {
		  // code is appended without URL encoding or quote stripping, unlike the other wrappers.
		  String url=banbenurl+"?code="+code;
		  html = getHtml(url);
	  } catch (Exception e) {
		  e.printStackTrace();}
	
	  return html;	
	}

	public static String dayinji(String vipid,String dayinji){
		String html="";
		try {  
			// Quotes are stripped before encoding, e.g. "V123" is sent as vipid=V123. A null vipid
			// throws here and the method returns "".
			vipid=vipid.replace("\"", "");
			String url=dayinjiurl+"?vipid="+URLEncoder.encode(vipid, "UTF-8")+"&dayinji="+URLEncoder.encode(dayinji, "UTF-8");
			html = getHtml(url);
		} catch (Exception e) {
		  e.printStackTrace();}

		return html;
	}

	public static String zhifubao(String orderh){
		String html="";
		try { 
		  orderh=orderh.replace("\"", "");
		  // orderh is appended as-is after quote stripping, without URL encoding.
		  String url=zhifubaourl+"?orderh="+orderh;
		  html = getHtml(url);
	  } catch (Exception e) {
		  e.printStackTrace();}
	
	  return html;
	}

	public static String tishi(String user){
		String html="";
		try { 
			user=user.replace("\"", "");
		  // ts=1 is sent unchanged on every call.
		  String url=tishiurl+"?vipid="+URLEncoder.encode(user, "UTF-8")+"&ts=1";
		  html = getHtml(url);
	  } catch (Exception e) {
		  e.printStackTrace();}
	
	  return html;	
	}


	public static String getHtml(String urlpath) throws Exception {
	  URL url = new URL(urlpath);
	  //获得连接
	  HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	  //超时响应时间为5秒
	  conn.setConnectTimeout(5 * 1000);
	  conn.setRequestMethod("GET");
	  // Stays null unless the status is exactly 200, so redirects and error pages give null rather
	  // than an exception.
	  String html = null;
	  if(conn.getResponseCode() == 200) {              
	      InputStream inputStream = conn.getInputStream();//获得输入流          
	      byte[] data = readStream(inputStream);//获得网页的byte[]数组     
	      // Decoded with the platform default charset.
	      html = new String(data);
	  }
	  conn.disconnect();
	  return html;
  }


	/********* 处理得到byte[]的方法 ************/
	  public static byte[] readStream(InputStream inputStream) throws Exception {
			  
	      // Each read returns at most 1024 bytes, e.g. a 2500-byte body may arrive as 1024, 1024
	      // and 452 before read returns -1.
	      byte[] buffer = new byte[1024];
	      int len = 0;
	      ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
	      while((len = inputStream.read(buffer)) != -1){
	          byteArrayOutputStream.write(buffer, 0, len);
	      }
	      // The caller's stream is closed here and cannot be reused.
	      inputStream.close();            
	      // Closing a ByteArrayOutputStream has no effect, so toByteArray below still returns
	      // everything written.
	      byteArrayOutputStream.close();
	      return byteArrayOutputStream.toByteArray();               
	  }
}
