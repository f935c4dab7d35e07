/*
 * Gathers the device and app facts that ImgSearchClient puts into search requests: OS and version,
 * network class, maker and model, a per-install id, and digests of the app's signing certificate.
 */
package com.qq.wx.img.imgsearcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;
import java.util.UUID;

//设备信息，随请求上报
public class DeviceInfo {
	//getNetTypeNum() 的各值对应的统计名
	static final String[] NET_TYPES = { "other", "wifi", "2g", "ct3g", "cu3g" };

	private final Context context;
	private final String guid;

	/**
	 * The guid is read from the imgsearcher preferences and created only when absent, so it stays
	 * the same across runs until the app's data is cleared; a new one is a random UUID without
	 * dashes, 32 hex characters.
	 */
	public DeviceInfo(Context context) {
		this.context = context;
		SharedPreferences sp = context.getSharedPreferences("imgsearcher", Context.MODE_PRIVATE);
		String id = sp.getString("guid", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("guid", id).apply();
		}
		guid = id;
	}

	public String getOs() {
		return "android";
	}

	public String getOsver() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Returns an index into NET_TYPES, so it must stay within 0 to 4: 0 with no active network or
	 * an unlisted mobile subtype (LTE included), 1 on Wi-Fi, then 2, 3 or 4 for the listed mobile
	 * subtypes.
	 */
	public int getNetTypeNum() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null) {
			return 0;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return 1;
		}
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			return 2;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			return 3;
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
			return 4;
		default:
			return 0;
		}
	}

	public String getDeviceInfo() {
		return Build.MANUFACTURER + "_" + Build.MODEL;
	}

	public String getGuid() {
		return guid;
	}

	public String getAndroidSignature() {
		return digest("MD5");
	}

	public String getAndroidPackageName() {
		return context.getPackageName();
	}

	public String getSigInfo() {
		return digest("SHA-1");
	}

	//应用签名证书的摘要（十六进制），无签名时为空
	private String digest(String algorithm) {
		// Only the first signature is hashed; each byte becomes two lowercase hex digits, so MD5
		// gives 32 characters and SHA-1 gives 40, and a failure normally leaves an empty string.
		StringBuilder hex = new StringBuilder();
		try {
			Signature[] signatures = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			if (signatures != null && signatures.length > 0) {
				for (byte x : MessageDigest.getInstance(algorithm).digest(signatures[0].toByteArray())) {
					hex.append(String.format("%02x", x));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hex.toString();
	}
}
