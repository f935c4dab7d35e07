// Stand-in for the shop's server (WebJson.ip), which can't be had: an HTTP server on this machine that answers
// the home page, banben.aspx, ashx/tishi.ashx, ashx/dayinjiup.ashx and zfbzhifu/zhifubao.aspx from the request
// and from what earlier requests stored; 404 for any other path.
package shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class ShopServer {
	private final HttpServer server;
	private final Map<String, String> members = new HashMap<>(); // login code -> vipid
	private final Map<String, String> printers = new HashMap<>(); // vipid -> printer
	private final Map<String, Integer> payments = new HashMap<>(); // order -> times asked

	public ShopServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url() {
		return "http://localhost:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	public static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				q.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
		String vipid = q.get("vipid"), body;
		int status = 200;
		switch (exchange.getRequestURI().getPath()) {
		case "/":
			body = "<html><body><h1>Shop</h1>members: " + members.size() + "</body></html>";
			break;
		case "/banben.aspx":
			String code = q.get("code");
			body = "<html><body>code " + code + ", vipid "
					+ members.computeIfAbsent(code, c -> "vip" + (members.size() + 1)) + "</body></html>";
			break;
		case "/ashx/tishi.ashx":
			body = "{\"vipid\":\"" + vipid + "\",\"dayinji\":\"" + printers.getOrDefault(vipid, "") + "\"}";
			break;
		case "/ashx/dayinjiup.ashx":
			printers.put(vipid, q.get("dayinji"));
			body = "{\"vipid\":\"" + vipid + "\",\"dayinji\":\"" + q.get("dayinji") + "\",\"saved\":1}";
			break;
		case "/zfbzhifu/zhifubao.aspx":
			String order = q.get("orderh");
			body = "{\"orderh\":\"" + order + "\",\"times\":" + payments.merge(order, 1, Integer::sum) + "}";
			break;
		default:
			status = 404;
			body = "not found";
		}
		byte[] data = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, data.length);
		exchange.getResponseBody().write(data);
		exchange.close();
	}
}
