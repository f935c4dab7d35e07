/*
 * Sends one raw HTTP/1.0 request per call over a plain socket on a new thread and passes the
 * status code and body to the listener from that thread. setServerEx affects later requests only,
 * because request copies domain, host and port before starting the thread.
 */
package com.qq.wx.net;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

//发送 HTTP 请求（有请求体时为 POST），在另一线程回调 listener
public class HttpClient {
	private final HttpClientListener listener;
	private String domain = UrlInfo.Domain;
	private String host = UrlInfo.Host;
	private int port = UrlInfo.Port;

	public HttpClient(HttpClientListener listener) {
		this.listener = listener;
	}

	public synchronized void setServerEx(byte[] domain, byte[] host, int port) {
		this.domain = new String(domain);
		this.host = new String(host);
		this.port = port;
	}

	public synchronized void request(byte[] uri, byte[] body, int mode, int type) {
		String domain = this.domain, host = this.host;
		int port = this.port;
		new Thread(() -> {
			int status = 0, resCode = 0;
			byte[] data = null;
			try (Socket socket = new Socket()) {
				// Connecting waits at most 5 s and each read 10 s; a read time-out reports status
				// 10120 and any other failure -103, with resCode 0 and data null.
				socket.connect(new InetSocketAddress(domain, port), 5000);
				socket.setSoTimeout(10000);
				OutputStream out = socket.getOutputStream();
				out.write(((body == null ? "GET " : "POST ") + new String(uri, "UTF-8") + " HTTP/1.0\r\nHost: " + host
						+ "\r\nContent-Length: " + (body == null ? 0 : body.length) + "\r\n\r\n").getBytes("UTF-8"));
				if (body != null) {
					out.write(body);
				}
				out.flush();
				byte[] answer = socket.getInputStream().readAllBytes();
				String head = new String(answer, "ISO-8859-1");
				int end = head.indexOf("\r\n\r\n");
				// The code is the second space-separated token, e.g. "HTTP/1.0 200 OK" gives 200;
				// the body starts after the first blank line.
				resCode = Integer.parseInt(head.split(" ")[1]);
				data = Arrays.copyOfRange(answer, end + 4, answer.length);
			} catch (SocketTimeoutException e) {
				status = 10120;
			} catch (Exception e) {
				status = -103;
			}
			listener.onHttpResponse(type, status, resCode, data);
		}).start();
	}
}
