/*
 * Owns one ImgSearchClient and the HttpClient that reports to it, and holds the state
 * ImgSearchClient reads: appid, key, current image id, auth and statistics flags. search starts
 * each request, while the package-level methods let ImgSearchClient drive auth, counting and
 * statistics reporting.
 */
package com.qq.wx.img.imgsearcher;

import android.content.Context;

import com.qq.wx.net.HttpClient;

import java.util.UUID;

//识图管理：调用方以 appid、密钥和回调创建，search(图片, 13) 识图，search(图片, 14) 识别 logo
public class ImgSearcher {
	private final ImgSearchClient searchClient = new ImgSearchClient();
	private final HttpClient client = new HttpClient(searchClient);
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
		searchClient.setManager(this);
	}

	public void search(byte[] image, int type) {
		// Each search gets a new 32-character id that is sent in the query and must come back in
		// the answer; image must not be null, as its length is read first.
		imgId = UUID.randomUUID().toString().replace("-", "");
		try {
			searchClient.send(searchClient.buildBody(image, image.length, type), type);
		} catch (ImgSearchException e) {
			listener.onError(e.code);
		}
	}

	//鉴权
	void auth() {
		// Marks auth as in progress until endRequest or a successful auth answer sets it back to
		// 1.
		authState = 0;
		searchClient.send(null, 1);
	}

	HttpClient getClient() {
		return client;
	}

	String getAppId() {
		return appId;
	}

	byte[] getKey() {
		return key;
	}

	String getImgId() {
		return imgId;
	}

	DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	ServerTime getServerTime() {
		return timestamp;
	}

	NetStatistics getStatistics() {
		return statistics;
	}

	int getReport() {
		return report;
	}

	void setReport(int report) {
		this.report = report;
	}

	ImgListener getListener() {
		return listener;
	}

	//请求是否得到应答，按当前网络类型计入统计
	void count(boolean success) {
		// NET_TYPES is indexed directly, so getNetTypeNum must keep returning 0 to 4.
		statistics.add(success, DeviceInfo.NET_TYPES[deviceInfo.getNetTypeNum()]);
	}

	//无可取消的请求
	int getCancelState() {
		return 0;
	}

	int getAuthState() {
		return authState;
	}

	//鉴权结束
	void endAuth() {
		authState = 1;
	}

	//未知错误：本次统计不再清除
	void keepReport() {
		report = -1;
	}

	void onCancel() {
		endAuth();
	}
}
