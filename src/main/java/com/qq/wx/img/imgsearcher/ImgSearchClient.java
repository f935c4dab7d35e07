/*
 * Builds, sends and answers the requests of an ImgSearcher. buildBody packs the parameters and
 * image into an AES-encrypted body, send builds the request path and hands both to the manager's
 * HttpClient, and onHttpResponse takes the answer on the client's worker thread. Type 1 is auth,
 * 13 an image search and 14 a logo search; the type comes back as respType so parseResult picks
 * the matching branch. State kept between calls (last request, server time offset, DNS server in
 * use, pending resend) lets a failed connection retry on the default server and a search repeat
 * after a new auth.
 */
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

	private long serverTime = 0;
	/**
	 * Local seconds minus server seconds from the last auth answer; buildBody subtracts it so the
	 * timestamp sent follows the server clock.
	 */
	private long timeOffset = 0;

	/**
	 * Path and query of the last request built by send; checkStatus resends it with requestBody
	 * and requestType to the default server.
	 */
	private String requestUri = null;
	private ImgSearcher manager = null;
	private byte[] requestBody = null;

	private String dnsDomain = null;
	private int dnsPort = 0;
	/**
	 * True while the client is aimed at a server taken from a dns entry; a connection failure then
	 * falls back to UrlInfo once, since the flag is cleared first.
	 */
	private boolean usingDns = false;

	/**
	 * Search type to repeat after a reauth succeeds; 0 means nothing pending.
	 */
	private int resendType = 0;
	/**
	 * Image bytes of the latest buildBody, resent with resendType after reauth.
	 */
	private byte[] lastData = null;
	private int requestType = 13;

	/**
	 * Set to 1 once a reauth has been asked for, so a further 20103 becomes an error instead of
	 * another auth; cleared when parseResult reaches its end.
	 */
	private int reauth = 0;

	/**
	 * Returns 0 when status is 0 so the answer is parsed; any other value stops onHttpResponse. A
	 * failure while on a DNS server (-103 or 1 to 99) retries the same request on the default
	 * server and returns 1; otherwise the status is reported, -103 as -202 and 10120 as -201,
	 * counted as a failure, and -1 returned.
	 */
	private int checkStatus(int resultCode) {
		int ret = 1;
		if(resultCode != 0) {
			boolean isHandled = false;
			if(-104 == resultCode) {
				manager.onCancel();
			} else {
				if(usingDns && (-103 == resultCode || (resultCode < 100 && resultCode > 0))) {
					usingDns = false;
					manager.getClient().setServerEx(UrlInfo.Domain.getBytes(), UrlInfo.Host.getBytes(), UrlInfo.Port);
					isHandled = true;
				}
				if(isHandled) {
					try {
						if(requestUri == null) {
							manager.getListener().onError(10123);
							endRequest(false);
							ret = -1;
						} else {
							manager.getClient().request(requestUri.getBytes("UTF-8"), requestBody, 1, requestType);
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						manager.getListener().onError(10126);
						endRequest(true);
						ret = -1;
					}
				} else {
					if(-103 == resultCode) {
						manager.getListener().onError(-202);
					} else if (10120 == resultCode) {
						manager.getListener().onError(-201);
					} else {
						manager.getListener().onError(resultCode);
					}
					endRequest(true);
					ret = -1;
				}
			}
		} else {
			ret = 0;
		}
		return ret;
	}

	/**
	 * Handles a 200 answer by the type it was sent as. Returns 0 when handled, 1 when a new auth
	 * was started, and -1 after an error was reported.
	 */
	private int parseResult(int respType, byte[] result) throws JSONException {
		int ret = -1;
		if(result == null) {
			manager.getListener().onError(10125);
			endRequest(true);
		} else {
			if(1 == respType) {
				String ratJson = null;
				try {
					ratJson = new String(result, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					manager.getListener().onError(10101);
					endRequest(false);
					return ret;
				}

				JSONObject ratObj = new JSONObject(ratJson);
				int rc = 0;
				if(ratObj.has("ret")) {
					rc = ratObj.getInt("ret");
				}
				if(rc != 0) {
					// An auth answer of 20103 starts one more auth only while no reauth is
					// pending.
					if(20103 == rc && reauth == 0) {
						reauth = 1;
						manager.auth();
						return 1;
					} else {
						manager.getListener().onError(rc);
					}
					endRequest(false);
					return ret;
				}

				// dns and cr are applied before timestamp is checked, so they take effect even if
				// the answer is then rejected.
				if(0 != parseDns(ratObj)) {
					return ret;
				}

				if(0 != parseReport(ratObj)) {
					return ret;
				}

				if(!ratObj.has("timestamp")) {
					manager.getListener().onError(10121);
					endRequest(false);
					return ret;
				}

				// timestamp is read as a JSON string holding seconds.
				serverTime = Long.parseLong((String) ratObj.get("timestamp"));
				manager.getServerTime().set(serverTime);

				long curTime = System.currentTimeMillis()/1000;
				// E.g. a local clock of 1000 s and a server time of 990 s give an offset of 10, so
				// a request built at local 1005 s sends 995.
				timeOffset = curTime - serverTime;

				manager.endAuth();

				// A search interrupted by 20103 in parseError is sent again with the saved image;
				// search gives it a new image id.
				if(resendType != 0) {
					requestType = resendType;
					resendType = 0;
					manager.search(lastData, requestType);
				}

				manager.count(true);

				ret =0 ;
			} else if (13 == respType) {

				String ratJson = null;
				try {
					ratJson = new String(result, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					manager.getListener().onError(10101);
					endRequest(false);
					return ret;
				}

				JSONObject ratObj = new JSONObject(ratJson);
				int rc = 0;
				if(ratObj.has("ret")) {
					rc = ratObj.getInt("ret");
				}
				if(rc == 0) {
					if(0 != parseDns(ratObj)) {
						return ret;
					}
					if(0 != parseReport(ratObj)) {
						return ret;
					}

					// report 0 means the last request carried the statistics; a successful answer
					// clears them so they are not sent twice.
					if(manager.getReport() == 0) {
						manager.getStatistics().clear();
						manager.setReport(-1);
					}

					if(!ratObj.has("img_id")) {
						manager.getListener().onError(10122);
						endRequest(true);
						return ret;
					}

					// The answer must echo the id of the latest search, so an answer to an earlier
					// search is rejected with 10122.
					String imgId = manager.getImgId();
					String respImgId = ratObj.getString("img_id");
					if(!imgId.equals(respImgId) || !ratObj.has("res")) {
						manager.getListener().onError(10122);
						endRequest(true);
						return ret;
					}

					JSONArray arrRes = ratObj.getJSONArray("res");

					int cnt = arrRes.length();
					ImgResult imgRes = new ImgResult();
					imgRes.res = new ArrayList<ImgResult.Result>();
					imgRes.ret = 1;
					for(int i = 0; i < cnt; i++) {
						JSONObject result1 = arrRes.getJSONObject(i);
						// Every entry needs id, md5 and url, or the whole result is rejected;
						// picdesc is read without a check, and a missing one throws JSONException,
						// which onHttpResponse reports as 10101.
						if(!result1.has("id") || !result1.has("md5") || !result1.has("url")) {
							manager.getListener().onError(10122);
							endRequest(true);
							return ret;
						}
						ImgResult.Result res = new ImgResult.Result();
						res.md5 = result1.getString("md5");
						res.url = result1.getString("url");
						res.picDesc = result1.getString("picdesc");
						imgRes.res.add(res);
					}

					manager.count(true);
					manager.getListener().onResult(imgRes);

					ret = 0;
				} else {
					manager.count(true);
					// 80107 reaches onResult with ret 0 and res null instead of onError.
					if(80107 == rc) {
						ImgResult imgRes = new ImgResult();
						imgRes.ret = 0;
						manager.getListener().onResult(imgRes);
					} else {
						if(80101 == rc) {
							manager.getListener().onError(-503);
						} else if(80100 == rc) {
							manager.getListener().onError(-504);
						} else if(80104 == rc) {
							manager.getListener().onError(-505);
						} else {
							// Other codes go to parseError, which may start a reauth and resend
							// this search.
							return parseError(result);
						}

						endRequest(false);

						return ret;
					}
				}
			} else if (14 == respType){

				String ratJson = null;
				try {
					ratJson = new String(result, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					manager.getListener().onError(10101);
					endRequest(false);
					return ret;
				}

				JSONObject ratObj = new JSONObject(ratJson);
				int rc = 0;
				if(ratObj.has("ret")) {
					rc = ratObj.getInt("ret");
				}
				if(rc == 0) {
					if(0 != parseDns(ratObj)) {
						return ret;
					}
					if(0 != parseReport(ratObj)) {
						return ret;
					}

					if(manager.getReport() == 0) {
						manager.getStatistics().clear();
						manager.setReport(-1);
					}

					// Same flow as type 13, with logo_id in place of img_id and one result
					// carrying only picdesc.
					if(!ratObj.has("logo_id")) {
						manager.getListener().onError(10122);
						endRequest(true);
						return ret;
					}

					String logoId = manager.getImgId();
					String respLogoId = ratObj.getString("logo_id");
					if(!logoId.equals(respLogoId) || !ratObj.has("picdesc")) {
						manager.getListener().onError(10122);
						endRequest(true);
						return ret;
					}

					ImgResult logoRes = new ImgResult();
					logoRes.res = new ArrayList<ImgResult.Result>();
					logoRes.ret = 1;

					ImgResult.Result res = new ImgResult.Result();
					res.picDesc = ratObj.getString("picdesc");

					logoRes.res.add(res);
					manager.count(true);
					manager.getListener().onResult(logoRes);

					ret = 0;
				} else {
					manager.count(true);
					if(80107 == rc) {
						ImgResult logoRes = new ImgResult();
						logoRes.ret = 0;
						manager.getListener().onResult(logoRes);
					} else {
						if(80101 == rc) {
							manager.getListener().onError(-503);
						} else if(80100 == rc) {
							manager.getListener().onError(-504);
						} else if(80104 == rc) {
							manager.getListener().onError(-505);
						} else {
							return parseError(result);
						}

						endRequest(false);

						return ret;
					}
				}
			}

			reauth = 0;

			ret = 0;
		}

		return ret;
	}

	public ImgSearchClient() {
	}

	public final int setManager(ImgSearcher manager) {
		this.manager = manager;
		return 0;
	}

	/**
	 * Builds the request path for the type and hands it to HttpClient along with requestBody. Type
	 * 1 carries only cmd and appid; 13 and 14 add version, OS, network and SDK fields plus the
	 * current image id as img_id or logo_id. For any other type requestUri keeps its earlier
	 * value, so the previous path is sent again, or nothing when none exists.
	 */
	public final int send(byte[] data, int type) {
		this.requestType = type;
		if(1 == type) {
			String params = "?cmd=1&appid=" + manager.getAppId();
			requestUri = UrlInfo.Uri + params;
		} else if(13 == type || 14 == type) {
			StringBuilder params = new StringBuilder(500);
			params.append("version=1.0").append("&")
					.append("cmd").append("=").append(type)
					.append("&").append("appid").append("=").append(manager.getAppId())
					.append("&").append("os").append("=").append(manager.getDeviceInfo().getOs())
					.append("&").append("sdk_src").append("=").append("0")
					.append("&").append("osver").append("=").append(manager.getDeviceInfo().getOsver())
					.append("&").append("net").append("=").append(manager.getDeviceInfo().getNetTypeNum())
					.append("&").append("sdk_ver").append("=").append("2.0.2");
			if(13 == type) {
				params.append("&").append("img_id").append("=").append(manager.getImgId());
			} else if (14 == type) {
				params.append("&").append("logo_id").append("=").append(manager.getImgId());
			}
			requestUri = UrlInfo.Uri + "?" + params.toString();
			requestBody = data;
		}

		if(requestUri != null) {
			try {
				manager.getClient().request(requestUri.getBytes("UTF-8"), requestBody, 1, requestType);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				manager.getListener().onError(10126);
				endRequest(true);
				return -1;
			}
		}

		return 0;
	}

	/**
	 * Returns null for type 1 and unknown types; for 13 and 14 it builds a parameter string
	 * starting with "&" and lets pack encrypt it with the image. search passes image.length as
	 * dataLen.
	 */
	public final byte[] buildBody(byte[] data, int dataLen, int reqType) throws ImgSearchException {
		byte[] body = null;
		// 鉴权请求不带请求体
		if(1 == reqType) {
		} else if(13 == reqType) {
			StringBuilder params = new StringBuilder(500);
			long curTime = System.currentTimeMillis()/1000;
			curTime = curTime - timeOffset;
			// Saved so a 20103 answer can resend this image after reauth.
			lastData = data;
			int len = 0;
			if(data != null) {
				len = data.length;
			}
			params.append("&").append("appid").append("=").append(manager.getAppId())
					.append("&").append("timestamp").append("=").append(curTime)
					.append("&").append("device_info").append("=").append(manager.getDeviceInfo().getDeviceInfo())
					.append("&").append("guid").append("=").append(manager.getDeviceInfo().getGuid())
					.append("&").append("android_signature").append("=").append(manager.getDeviceInfo().getAndroidSignature())
					.append("&").append("android_package_name").append("=").append(manager.getDeviceInfo().getAndroidPackageName())
					.append("&").append("ios_bundle_id").append("=").append("xxoo")
					.append("&").append("siginfo").append("=").append(manager.getDeviceInfo().getSigInfo())
					.append("&").append("img_format").append("=").append("0")
					.append("&").append("img_length").append("=").append(dataLen);
			// Statistics are added only when the server asked with cr 1 and something was counted;
			// report 0 then marks this request as carrying them.
			if(manager.getStatistics().isReport() && manager.getStatistics().hasCounts()) {
				NetStatistics statSys = manager.getStatistics();
				StringBuilder statSysString = new StringBuilder(500);
				statSysString.append("&").append("2g_fail").append("=").append(statSys.get(false, "2g"))
						.append("&").append("2g_success").append("=").append(statSys.get(true, "2g"))
						.append("&").append("ct3g_fail").append("=").append(statSys.get(false, "ct3g"))
						.append("&").append("ct3g_success").append("=").append(statSys.get(true, "ct3g"))
						.append("&").append("cu3g_fail").append("=").append(statSys.get(false, "cu3g"))
						.append("&").append("cu3g_success").append("=").append(statSys.get(true, "cu3g"))
						.append("&").append("other_fail").append("=").append(statSys.get(false, "other"))
						.append("&").append("other_success").append("=").append(statSys.get(true, "other"))
						.append("&").append("wifi_fail").append("=").append(statSys.get(false, "wifi"))
						.append("&").append("wifi_success").append("=").append(statSys.get(true, "wifi"));
				params.append(statSysString.toString());
				manager.setReport(0);
			}
			String httpRequestParams = params.toString();
			body = pack(httpRequestParams, data, len);
		} else if (14 == reqType) {
			StringBuilder params = new StringBuilder(500);
			long curTime = System.currentTimeMillis()/1000;
			curTime = curTime - timeOffset;
			lastData = data;
			int len = 0;
			if(data != null) {
				len = data.length;
			}
			params.append("&").append("appid").append("=").append(manager.getAppId())
					.append("&").append("timestamp").append("=").append(curTime)
					.append("&").append("device_info").append("=").append(manager.getDeviceInfo().getDeviceInfo())
					.append("&").append("guid").append("=").append(manager.getDeviceInfo().getGuid())
					.append("&").append("android_signature").append("=").append(manager.getDeviceInfo().getAndroidSignature())
					.append("&").append("android_package_name").append("=").append(manager.getDeviceInfo().getAndroidPackageName())
					.append("&").append("ios_bundle_id").append("=").append("xxoo")
					.append("&").append("siginfo").append("=").append(manager.getDeviceInfo().getSigInfo())
					.append("&").append("logo_format").append("=").append("0")
					.append("&").append("logo_length").append("=").append(dataLen);
			if(manager.getStatistics().isReport() && manager.getStatistics().hasCounts()) {
				NetStatistics statSys = manager.getStatistics();
				StringBuilder statSysString = new StringBuilder(500);
				statSysString.append("&").append("2g_fail").append("=").append(statSys.get(false, "2g"))
						.append("&").append("2g_success").append("=").append(statSys.get(true, "2g"))
						.append("&").append("ct3g_fail").append("=").append(statSys.get(false, "ct3g"))
						.append("&").append("ct3g_success").append("=").append(statSys.get(true, "ct3g"))
						.append("&").append("cu3g_fail").append("=").append(statSys.get(false, "cu3g"))
						.append("&").append("cu3g_success").append("=").append(statSys.get(true, "cu3g"))
						.append("&").append("other_fail").append("=").append(statSys.get(false, "other"))
						.append("&").append("other_success").append("=").append(statSys.get(true, "other"))
						.append("&").append("wifi_fail").append("=").append(statSys.get(false, "wifi"))
						.append("&").append("wifi_success").append("=").append(statSys.get(true, "wifi"));
				params.append(statSysString.toString());
				manager.setReport(0);
			}
			String httpRequestParams = params.toString();
			body = pack(httpRequestParams, data, len);
		}
		return body;
	}

	/**
	 * Runs on the HttpClient worker thread. The transport status is checked before the HTTP code,
	 * and only a 200 answer is parsed; any other code goes to onError unchanged and counts as a
	 * failure.
	 */
	@Override
	public final void onHttpResponse(int type, int status, int resCode, byte[] data) {
		boolean isHandled = false;
		if(manager.getCancelState() == 1) {
			manager.onCancel();
			isHandled = true;
		}
		if(isHandled) {
			return;
		}

		if(checkStatus(status) != 0) {
			return;
		}

		boolean hasError = false;
		if(200 != resCode) {
			manager.getListener().onError(resCode);
			endRequest(true);
			hasError = true;
		}

		if(!hasError) {
			try {
				// JSON that cannot be parsed is reported as 10101 and not counted.
				parseResult(type, data);
			} catch (JSONException e) {
				e.printStackTrace();
				manager.getListener().onError(10101);
				endRequest(false);
			}
		}
	}

	/**
	 * Uses only the first dns entry and only when it splits into exactly two parts at ':', e.g.
	 * "s:8080" aims the client at s, port 8080, keeping the default Host header. A port that is
	 * not a number reports 10101 and returns -1.
	 */
	private int parseDns(JSONObject resultJson) {
		int ret = 0;
		try {
			if(resultJson.has("dns")) {
				JSONArray arrDns = resultJson.getJSONArray("dns");
				if(arrDns.length() > 0) {
					String domainStr = arrDns.getString(0);
					String[] params = domainStr.split(":");
					if(params.length == 2) {
						dnsDomain = params[0];
						dnsPort = Integer.parseInt(params[1]);
						manager.getClient().setServerEx(dnsDomain.getBytes(), UrlInfo.Host.getBytes(), dnsPort);
						usingDns = true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			manager.getListener().onError(10101);
			endRequest(false);
			ret = -1;
		}
		return ret;
	}

	/**
	 * Ends an auth still in progress and, when isRsping is true, counts a failed request; always
	 * returns 0.
	 */
	private int endRequest(boolean isRsping) {
		if(manager.getAuthState() == 0) {
			manager.endAuth();
		}
		if(isRsping) {
			manager.count(false);
		}
		return 0;
	}

	/**
	 * Plain text is the parameter bytes, one 0 byte, then the first dataLen image bytes (left out
	 * when data is shorter); the body is the byte 1 followed by its AES ciphertext. E.g. 300
	 * parameter bytes and a 1000-byte image make 1301 bytes, padded to 1312, so the body is 1313
	 * bytes.
	 */
	private byte[] pack(String httpRequestParams, byte[] data, int dataLen) throws ImgSearchException {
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
			byte[] encryTxt = encrypt(encryBuff.toByteArray());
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

	/**
	 * The key is the first 16 bytes of the manager's key, padded with the byte 123 when shorter,
	 * e.g. a 3-byte key keeps those 3 and adds 13 bytes of 123. Any failure becomes an
	 * ImgSearchException with code -1.
	 */
	private byte[] encrypt(byte[] data) throws ImgSearchException {
		try {
			byte[] key = new byte[16];
			//加密验证
			byte[] secKey = manager.getKey();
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

	/**
	 * cr 1 turns statistics reporting on and any other number turns it off; without cr the setting
	 * is unchanged. Returns -1 after reporting 10101 when cr is not a number.
	 */
	private int parseReport(JSONObject resultJson) {
		int ret = 0;
		try {
			if(resultJson.has("cr")) {
				int cr = resultJson.getInt("cr");
				if(cr == 1) {
					manager.getStatistics().setReport(true);
				} else {
					manager.getStatistics().setReport(false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			manager.getListener().onError(10101);
			endRequest(false);
			ret = -1;
		}

		return ret;
	}

	/**
	 * Maps an error ret from a search answer to a listener code. 20103 saves the search type,
	 * starts a reauth and returns 1; other codes are reported and -1 returned. For unknown codes
	 * keepReport leaves report at -1, so the counts are not cleared and are sent again.
	 */
	private int parseError(byte[] data) {
		String msgJson = null;
		try {
			msgJson = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			manager.getListener().onError(10101);
			endRequest(false);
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
			manager.getListener().onError(10101);
			endRequest(false);
			return -1;
		}

		if(20103 == rc) {
			reauth = 1;
			resendType = requestType;
			manager.auth();
			return 1;
		} else if(20102 == rc
				|| 20205 == rc
				|| 20605 == rc
				|| 20206 == rc) {
			manager.getListener().onError(-204);
		} else if(40002 == rc) {
			manager.getListener().onError(-203);
		} else if(30302 == rc) {
			manager.getListener().onError(-302);
		} else {
			manager.keepReport();
			manager.getListener().onError(rc);
		}

		endRequest(false);
		return -1;
	}
	
}
