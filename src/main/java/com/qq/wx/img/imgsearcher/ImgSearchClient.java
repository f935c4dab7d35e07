package com.qq.wx.img.imgsearcher;

import com.qq.wx.net.HttpClientListener;
import com.qq.wx.net.UrlInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ImgSearchClient implements HttpClientListener {

	private long a = 0;
	private long b = 0;

	private String c = null;
	private ImgSearcher d = null;
	private byte[] e = null;

	private String f = null;
	private int g = 0;
	private boolean h = false;

	private int i = 0;
	private byte[] j = null;
	private int k = 13;

	private int l = 0;

	private int a(int resultCode) {
		int ret = 1;
		if(resultCode != 0) {
			boolean isHandled = false;
			if(-104 == resultCode) {
				d.p();
			} else {
				if(h && (-103 == resultCode || (resultCode < 100 && resultCode > 0))) {
					h = false;
					d.a().setServerEx(UrlInfo.Domain.getBytes(), UrlInfo.Host.getBytes(), UrlInfo.Port);
					isHandled = true;
				}
				if(isHandled) {
					try {
						if(c == null) {
							d.k().a(10123);
							a(false);
							ret = -1;
						} else {
							d.a().request(c.getBytes("UTF-8"), e, 1, k);
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						d.k().a(10126);
						a(true);
						ret = -1;
					}
				} else {
					if(-103 == resultCode) {
						d.k().a(-202);
					} else if (10120 == resultCode) {
						d.k().a(-201);
					} else {
						d.k().a(resultCode);
					}
					a(true);
					ret = -1;
				}
			}
		} else {
			ret = 0;
		}
		return ret;
	}

	private int a(int respType, byte[] result) throws JSONException {
		int ret = -1;
		if(result == null) {
			d.k().a(10125);
			a(true);
		} else {
			if(1 == respType) {
				String ratJson = null;
				try {
					ratJson = new String(result, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					d.k().a(10101);
					a(false);
					return ret;
				}

				JSONObject ratObj = new JSONObject(ratJson);
				int rc = 0;
				if(ratObj.has("ret")) {
					rc = ratObj.getInt("ret");
				}
				if(rc != 0) {
					if(20103 == rc && l == 0) {
						l = 1;
						d.b();
						return 1;
					} else {
						d.k().a(rc);
					}
					a(false);
					return ret;
				}

				if(0 != a(ratObj)) {
					return ret;
				}

				if(0 != b(ratObj)) {
					return ret;
				}

				if(!ratObj.has("timestamp")) {
					d.k().a(10121);
					a(false);
					return ret;
				}

				a = Long.parseLong((String) ratObj.get("timestamp"));
				d.g().a(a);

				long curTime = System.currentTimeMillis()/1000;
				b = curTime - a;

				d.m();

				if(i != 0) {
					k = i;
					i = 0;
					d.a(j, k);
				}

				d.a(true);

				ret =0 ;
			} else if (13 == respType) {

				String ratJson = null;
				try {
					ratJson = new String(result, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					d.k().a(10101);
					a(false);
					return ret;
				}

				JSONObject ratObj = new JSONObject(ratJson);
				int rc = 0;
				if(ratObj.has("ret")) {
					rc = ratObj.getInt("ret");
				}
				if(rc == 0) {
					if(0 != a(ratObj)) {
						return ret;
					}
					if(0 != b(ratObj)) {
						return ret;
					}

					if(d.i() == 0) {
						d.h().c();
						d.a(-1);
					}

					if(!ratObj.has("img_id")) {
						d.k().a(10122);
						a(true);
						return ret;
					}

					String imgId = d.e();
					String respImgId = ratObj.getString("img_id");
					if(!imgId.equals(respImgId) || !ratObj.has("res")) {
						d.k().a(10122);
						a(true);
						return ret;
					}

					JSONArray arrRes = ratObj.getJSONArray("res");

					int cnt = arrRes.length();
					ImgResult imgRes = new ImgResult();
					imgRes.res = new ArrayList<ImgResult.Result>();
					imgRes.ret = 1;
					for(int i = 0; i < cnt; i++) {
						JSONObject result1 = arrRes.getJSONObject(i);
						if(!result1.has("id") || !result1.has("md5") || !result1.has("url")) {
							d.k().a(10122);
							a(true);
							return ret;
						}
						ImgResult.Result res = new ImgResult.Result();
						res.md5 = result1.getString("md5");
						res.url = result1.getString("url");
						res.picDesc = result1.getString("picdesc");
						imgRes.res.add(res);
					}

					d.a(true);
					d.k().a(imgRes);

					ret = 0;
				} else {
					d.a(true);
					if(80107 == rc) {
						ImgResult imgRes = new ImgResult();
						imgRes.ret = 0;
						d.k().a(imgRes);
					} else {
						if(80101 == rc) {
							d.k().a(-503);
						} else if(80100 == rc) {
							d.k().a(-504);
						} else if(80104 == rc) {
							d.k().a(-505);
						} else {
							return b(result);
						}

						a(false);

						return ret;
					}
				}
			} else if (14 == respType){

				String ratJson = null;
				try {
					ratJson = new String(result, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					d.k().a(10101);
					a(false);
					return ret;
				}

				JSONObject ratObj = new JSONObject(ratJson);
				int rc = 0;
				if(ratObj.has("ret")) {
					rc = ratObj.getInt("ret");
				}
				if(rc == 0) {
					if(0 != a(ratObj)) {
						return ret;
					}
					if(0 != b(ratObj)) {
						return ret;
					}

					if(d.i() == 0) {
						d.h().c();
						d.a(-1);
					}

					if(!ratObj.has("logo_id")) {
						d.k().a(10122);
						a(true);
						return ret;
					}

					String logoId = d.e();
					String respLogoId = ratObj.getString("logo_id");
					if(!logoId.equals(respLogoId) || !ratObj.has("picdesc")) {
						d.k().a(10122);
						a(true);
						return ret;
					}

					ImgResult logoRes = new ImgResult();
					logoRes.res = new ArrayList<ImgResult.Result>();
					logoRes.ret = 1;

					ImgResult.Result res = new ImgResult.Result();
					res.picDesc = ratObj.getString("picdesc");

					logoRes.res.add(res);
					d.a(true);
					d.k().a(logoRes);

					ret = 0;
				} else {
					d.a(true);
					if(80107 == rc) {
						ImgResult logoRes = new ImgResult();
						logoRes.ret = 0;
						d.k().a(logoRes);
					} else {
						if(80101 == rc) {
							d.k().a(-503);
						} else if(80100 == rc) {
							d.k().a(-504);
						} else if(80104 == rc) {
							d.k().a(-505);
						} else {
							return b(result);
						}

						a(false);

						return ret;
					}
				}
			}

			l = 0;

			ret = 0;
		}

		return ret;
	}

	public ImgSearchClient() {
	}

	public final int a(ImgSearcher manager) {
		d = manager;
		return 0;
	}

	public final int a(byte[] data, int type) {
		this.k = type;
		if(1 == type) {
			String params = "?cmd=1&appid=" + d.c();
			c = UrlInfo.Uri + params;
		} else if(13 == type || 14 == type) {
			StringBuilder params = new StringBuilder(500);
			params.append("version=1.0").append("&")
					.append("cmd").append("=").append(type)
					.append("&").append("appid").append("=").append(d.c())
					.append("&").append("os").append("=").append(d.f().getOs())
					.append("&").append("sdk_src").append("=").append("0")
					.append("&").append("osver").append("=").append(d.f().getOsver())
					.append("&").append("net").append("=").append(d.f().getNetTypeNum())
					.append("&").append("sdk_ver").append("=").append("2.0.2");
			if(13 == type) {
				params.append("&").append("img_id").append("=").append(d.e());
			} else if (14 == type) {
				params.append("&").append("logo_id").append("=").append(d.e());
			}
			c = UrlInfo.Uri + "?" + params.toString();
			e = data;
		}

		if(c != null) {
			try {
				d.a().request(c.getBytes("UTF-8"), e, 1, k);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				d.k().a(10126);
				a(true);
				return -1;
			}
		}

		return 0;
	}

	public final byte[] a(byte[] data, int dataLen, int reqType) throws ImgSearchException {
		byte[] body = null;
		// 鉴权请求不带请求体
		if(1 == reqType) {
		} else if(13 == reqType) {
			StringBuilder params = new StringBuilder(500);
			long curTime = System.currentTimeMillis()/1000;
			curTime = curTime - b;
			j = data;
			int len = 0;
			if(data != null) {
				len = data.length;
			}
			params.append("&").append("appid").append("=").append(d.c())
					.append("&").append("timestamp").append("=").append(curTime)
					.append("&").append("device_info").append("=").append(d.f().getDeviceInfo())
					.append("&").append("guid").append("=").append(d.f().getGuid())
					.append("&").append("android_signature").append("=").append(d.f().getAndroid_signature())
					.append("&").append("android_package_name").append("=").append(d.f().getAndroid_package_name())
					.append("&").append("ios_bundle_id").append("=").append("xxoo")
					.append("&").append("siginfo").append("=").append(d.f().getSigInfo())
					.append("&").append("img_format").append("=").append("0")
					.append("&").append("img_length").append("=").append(dataLen);
			if(d.h().a() && d.h().b()) {
				NetStatistics statSys = d.h();
				StringBuilder statSysString = new StringBuilder(500);
				statSysString.append("&").append("2g_fail").append("=").append(statSys.b(false, "2g"))
						.append("&").append("2g_success").append("=").append(statSys.b(true, "2g"))
						.append("&").append("ct3g_fail").append("=").append(statSys.b(false, "ct3g"))
						.append("&").append("ct3g_success").append("=").append(statSys.b(true, "ct3g"))
						.append("&").append("cu3g_fail").append("=").append(statSys.b(false, "cu3g"))
						.append("&").append("cu3g_success").append("=").append(statSys.b(true, "cu3g"))
						.append("&").append("other_fail").append("=").append(statSys.b(false, "other"))
						.append("&").append("other_success").append("=").append(statSys.b(true, "other"))
						.append("&").append("wifi_fail").append("=").append(statSys.b(false, "wifi"))
						.append("&").append("wifi_success").append("=").append(statSys.b(true, "wifi"));
				params.append(statSysString.toString());
				d.a(0);
			}
			String httpRequestParams = params.toString();
			body = a(httpRequestParams, data, len);
		} else if (14 == reqType) {
			StringBuilder params = new StringBuilder(500);
			long curTime = System.currentTimeMillis()/1000;
			curTime = curTime - b;
			j = data;
			int len = 0;
			if(data != null) {
				len = data.length;
			}
			params.append("&").append("appid").append("=").append(d.c())
					.append("&").append("timestamp").append("=").append(curTime)
					.append("&").append("device_info").append("=").append(d.f().getDeviceInfo())
					.append("&").append("guid").append("=").append(d.f().getGuid())
					.append("&").append("android_signature").append("=").append(d.f().getAndroid_signature())
					.append("&").append("android_package_name").append("=").append(d.f().getAndroid_package_name())
					.append("&").append("ios_bundle_id").append("=").append("xxoo")
					.append("&").append("siginfo").append("=").append(d.f().getSigInfo())
					.append("&").append("logo_format").append("=").append("0")
					.append("&").append("logo_length").append("=").append(dataLen);
			if(d.h().a() && d.h().b()) {
				NetStatistics statSys = d.h();
				StringBuilder statSysString = new StringBuilder(500);
				statSysString.append("&").append("2g_fail").append("=").append(statSys.b(false, "2g"))
						.append("&").append("2g_success").append("=").append(statSys.b(true, "2g"))
						.append("&").append("ct3g_fail").append("=").append(statSys.b(false, "ct3g"))
						.append("&").append("ct3g_success").append("=").append(statSys.b(true, "ct3g"))
						.append("&").append("cu3g_fail").append("=").append(statSys.b(false, "cu3g"))
						.append("&").append("cu3g_success").append("=").append(statSys.b(true, "cu3g"))
						.append("&").append("other_fail").append("=").append(statSys.b(false, "other"))
						.append("&").append("other_success").append("=").append(statSys.b(true, "other"))
						.append("&").append("wifi_fail").append("=").append(statSys.b(false, "wifi"))
						.append("&").append("wifi_success").append("=").append(statSys.b(true, "wifi"));
				params.append(statSysString.toString());
				d.a(0);
			}
			String httpRequestParams = params.toString();
			body = a(httpRequestParams, data, len);
		}
		return body;
	}

	@Override
	public final void onHttpResponse(int type, int status, int resCode, byte[] data) {
		boolean isHandled = false;
		if(d.j() == 1) {
			d.p();
			isHandled = true;
		}
		if(isHandled) {
			return;
		}

		if(a(status) != 0) {
			return;
		}

		boolean hasError = false;
		if(200 != resCode) {
			d.k().a(resCode);
			a(true);
			hasError = true;
		}

		if(!hasError) {
			try {
				a(type, data);
			} catch (JSONException e) {
				e.printStackTrace();
				d.k().a(10101);
				a(false);
			}
		}
	}

	private int a(JSONObject resultJson) {
		int ret = 0;
		try {
			if(resultJson.has("dns")) {
				JSONArray arrDns = resultJson.getJSONArray("dns");
				if(arrDns.length() > 0) {
					String domainStr = arrDns.getString(0);
					String[] params = domainStr.split(":");
					if(params.length == 2) {
						f = params[0];
						g = Integer.parseInt(params[1]);
						d.a().setServerEx(f.getBytes(), UrlInfo.Host.getBytes(), g);
						h = true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			d.k().a(10101);
			a(false);
			ret = -1;
		}
		return ret;
	}

	private int a(boolean isRsping) {
		if(d.l() == 0) {
			d.m();
		}
		if(isRsping) {
			d.a(false);
		}
		return 0;
	}

	private byte[] a(String httpRequestParams, byte[] data, int dataLen) throws ImgSearchException {
		byte[] payload = null;
		ByteArrayOutputStream encryBuff = null;
		try {
			encryBuff = new ByteArrayOutputStream();
			encryBuff.write(httpRequestParams.getBytes());
			encryBuff.write(0);
			if(data != null && dataLen > 0) {
				if(data.length > 0 && data.length >= dataLen) {
					encryBuff.write(data, 0, dataLen);
				}
			}
			encryBuff.flush();

			//加密验证
			byte[] encryTxt = a(encryBuff.toByteArray());
			encryBuff.reset();
			if(encryTxt != null) {
				encryBuff.write(1);
				encryBuff.write(encryTxt);
			}
			encryBuff.flush();
			payload = encryBuff.toByteArray();

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new ImgSearchException(10118, e.getMessage(), e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new ImgSearchException(10117, e.getMessage(), e);
		} finally {
			if(encryBuff != null) {
				try {
					encryBuff.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return payload;
	}

	private byte[] a(byte[] data) throws ImgSearchException {
		try {
			byte[] key = new byte[16];
			//加密验证
			byte[] secKey = d.d();
			int secLen = 0;
			if(secKey != null) {
				secLen = secKey.length;
			}
			for(int i = 0; i < 16; i++) {
				if(i < secLen) {
					key[i] = secKey[i];
				} else {
					key[i] = 123;
				}
			}

			SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

			return cipher.doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
			throw new ImgSearchException(e.getMessage());
		}
	}

	private int b(JSONObject resultJson) {
		int ret = 0;
		try {
			if(resultJson.has("cr")) {
				int cr = resultJson.getInt("cr");
				if(cr == 1) {
					d.h().a(true);
				} else {
					d.h().a(false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			d.k().a(10101);
			a(false);
			ret = -1;
		}

		return ret;
	}

	private int b(byte[] data) {
		String msgJson = null;
		try {
			msgJson = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			d.k().a(10101);
			a(false);
			return -1;
		}

		int rc = 0;
		try {
			JSONObject ratObj = new JSONObject(msgJson);
			if(ratObj.has("ret")) {
				rc = ratObj.getInt("ret");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			d.k().a(10101);
			a(false);
			return -1;
		}

		if(20103 == rc) {
			l = 1;
			i = k;
			d.b();
			return 1;
		} else if(20102 == rc
				|| 20205 == rc
				|| 20605 == rc
				|| 20206 == rc) {
			d.k().a(-204);
		} else if(40002 == rc) {
			d.k().a(-203);
		} else if(30302 == rc) {
			d.k().a(-302);
		} else {
			d.n();
			d.k().a(rc);
		}

		a(false);
		return -1;
	}
	
}
