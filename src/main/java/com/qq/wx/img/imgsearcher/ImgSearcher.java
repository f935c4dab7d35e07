package com.qq.wx.img.imgsearcher;

import android.content.Context;

import com.qq.wx.net.HttpClient;

import java.util.UUID;

//识图管理：调用方以 appid、密钥和回调创建，a(图片, 13) 识图，a(图片, 14) 识别 logo
public class ImgSearcher {
	private final ImgSearchClient b = new ImgSearchClient();
	private final HttpClient client = new HttpClient(b);
	private final String appId;
	private final byte[] key;
	private final ImgListener listener;
	private final DeviceInfo deviceInfo;
	private final ServerTime timestamp = new ServerTime();
	private final NetStatistics statistics = new NetStatistics();
	private String imgId;
	private int report = -1; //0：本次请求带了统计
	private int authState = 1; //0：鉴权进行中

	public ImgSearcher(Context context, String appId, String key, ImgListener listener) {
		this.appId = appId;
		this.key = key.getBytes();
		this.listener = listener;
		deviceInfo = new DeviceInfo(context);
		b.a(this);
	}

	public void a(byte[] image, int type) {
		imgId = UUID.randomUUID().toString().replace("-", "");
		try {
			b.a(b.a(image, image.length, type), type);
		} catch (ImgSearchException e) {
			listener.a(e.a);
		}
	}

	//鉴权
	void b() {
		authState = 0;
		b.a(null, 1);
	}

	HttpClient a() {
		return client;
	}

	String c() {
		return appId;
	}

	byte[] d() {
		return key;
	}

	String e() {
		return imgId;
	}

	DeviceInfo f() {
		return deviceInfo;
	}

	ServerTime g() {
		return timestamp;
	}

	NetStatistics h() {
		return statistics;
	}

	int i() {
		return report;
	}

	void a(int report) {
		this.report = report;
	}

	ImgListener k() {
		return listener;
	}

	//请求是否得到应答，按当前网络类型计入统计
	void a(boolean success) {
		statistics.a(success, DeviceInfo.NET_TYPES[deviceInfo.getNetTypeNum()]);
	}

	//无可取消的请求
	int j() {
		return 0;
	}

	int l() {
		return authState;
	}

	//鉴权结束
	void m() {
		authState = 1;
	}

	//未知错误：本次统计不再清除
	void n() {
		report = -1;
	}

	void p() {
		m();
	}
}
