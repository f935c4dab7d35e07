// Stand-in for the image-search service, which can't be had (image recognition would outgrow all its callers):
// an HTTP server on this machine at UrlInfo.Uri's path. cmd=1 authenticates the app; cmd=13 (image) and 14 (logo)
// decrypt the body with the app's key and answer with a result computed from the image: its md5, a url and a
// picdesc; 404 for another path. ret codes: 20102 unknown app id, 20103 not authenticated, 40002 a body it can't decrypt,
// 80107 an empty image, 80101 an image over maxImage. It names `dns` once, and asks for statistics while `report`.
package imgsearch;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

import shop.ShopServer;

public class ImgSearchServer {
	private final HttpServer server;
	private final String path, appId;
	private final byte[] key;
	private boolean authenticated;
	public boolean report;
	public String dns;
	public int maxImage = 1 << 20;
	public Map<String, String> params; // of the last search body

	public ImgSearchServer(String path, String appId, String key) throws IOException {
		this.path = path;
		this.appId = appId;
		this.key = Arrays.copyOf(key.getBytes(), 16);
		Arrays.fill(this.key, Math.min(16, key.length()), 16, (byte) 123);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> q = ShopServer.query(exchange.getRequestURI().getRawQuery());
		byte[] body = exchange.getRequestBody().readAllBytes();
		JSONObject answer = new JSONObject();
		if (!exchange.getRequestURI().getPath().equals(path)) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		try {
			int cmd = Integer.parseInt(q.get("cmd")), ret = 0;
			if (!appId.equals(q.get("appid"))) {
				ret = 20102;
			} else if (cmd == 1) {
				authenticated = true;
				answer.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			} else if (!authenticated) {
				ret = 20103;
			} else {
				ret = search(cmd == 13 ? "img" : "logo", q, body, answer);
			}
			answer.put("ret", ret);
			if (dns != null) {
				answer.put("dns", new JSONArray().put(dns));
				dns = null;
			}
			if (report) {
				answer.put("cr", 1);
			}
		} catch (Exception e) {
			throw new IOException(e);
		}
		byte[] data = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, data.length);
		exchange.getResponseBody().write(data);
		exchange.close();
	}

	private int search(String kind, Map<String, String> q, byte[] body, JSONObject answer) throws Exception {
		byte[] plain;
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
			plain = cipher.doFinal(body, 1, body.length - 1);
		} catch (Exception e) {
			return 40002;
		}
		int zero = 0;
		while (plain[zero] != 0) {
			zero++;
		}
		params = ShopServer.query(new String(plain, 0, zero, StandardCharsets.UTF_8));
		byte[] image = Arrays.copyOfRange(plain, zero + 1, plain.length);
		if (!appId.equals(params.get("appid"))) {
			return 40002;
		}
		if (image.length == 0) {
			return 80107;
		}
		if (image.length > maxImage) {
			return 80101;
		}
		StringBuilder md5 = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(image)) {
			md5.append(String.format("%02x", x));
		}
		String desc = kind + " of " + image.length + " bytes";
		answer.put(kind + "_id", q.get(kind + "_id"));
		if (kind.equals("img")) {
			answer.put("res", new JSONArray().put(new JSONObject().put("id", md5).put("md5", md5)
					.put("url", "http://localhost:" + port() + "/img/" + md5).put("picdesc", desc)));
		} else {
			answer.put("picdesc", desc);
		}
		return 0;
	}
}
