/*
 * Tests ImgSearcher end to end against a fresh ImgSearchServer on a random loopback port, through
 * ImgSearchExample's queue and text format. Before each test, start() sets UrlInfo's static
 * domain, path and port and only then makes the searcher. A test that changes Uri or Port is
 * undone by the next start(). The cases cover results, the mapping of server ret codes to listener
 * errors, a dead DNS server, and statistics reporting.
 */
package com.qq.wx.img.imgsearcher;

import static org.junit.Assert.*;

import com.qq.wx.net.UrlInfo;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import imgsearch.ImgSearchServer;

@RunWith(RobolectricTestRunner.class)
public class ImgSearchTest {
	final ImgSearchExample example = new ImgSearchExample();
	ImgSearchServer server;
	ImgSearcher searcher;

	@Before
	public void start() throws Exception {
		server = new ImgSearchServer("/imgsearch", "app", "key");
		UrlInfo.Domain = "localhost";
		UrlInfo.Uri = "/imgsearch";
		UrlInfo.Port = server.port();
		searcher = example.searcher("app", "key");
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * Binds a free ephemeral port and closes it on return, so nothing listens there afterwards and
	 * connections to it are refused.
	 */
	static int closedPort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	//首次识图：服务器答 20103，ImgSearchClient 鉴权后重发
	@Test
	public void searchesImagesAndALogo() throws Exception {
		// The server builds result urls from its own port, and the expected md5 strings are its
		// MD5 hex of each image's bytes. Changing the bytes sent changes them.
		String url = ", url http://localhost:" + server.port() + "/img/";
		assertEquals("ret 1; md5 0cc175b9c0f1b6a831c399e269772661" + url + "0cc175b9c0f1b6a831c399e269772661, img of 1 bytes",
				example.search(searcher, "a", 13));
		assertEquals("ret 1; md5 187ef4436122d1cc2f40dc2b92f0eba0" + url + "187ef4436122d1cc2f40dc2b92f0eba0, img of 2 bytes",
				example.search(searcher, "ab", 13));
		// The server answers a logo with a top-level picdesc and no res array. The expected text
		// still shows one result with null md5 and url, so the searcher is expected to wrap it
		// into one result.
		assertEquals("ret 1; md5 null, url null, logo of 4 bytes", example.search(searcher, "logo", 14));
	}

	@Test
	public void errorsAreMapped() throws Exception {
		// The server rejects an empty image with ret 80107, yet the expected outcome is onResult
		// with ret 0 and no results, not onError.
		assertEquals("ret 0", example.search(searcher, "", 13));
		server.maxImage = 1;
		// "ab" is 2 bytes, over maxImage 1, so the server returns 80101, which is expected to
		// arrive as -503.
		assertEquals("error -503", example.search(searcher, "ab", 13));
		// With another key the server can't decrypt the body or read its appid, so it returns
		// 40002, expected as -203. An unknown app id gives 20102, expected as -204 on the next
		// line.
		assertEquals("error -203", example.search(example.searcher("app", "other key"), "a", 13));
		assertEquals("error -204", example.search(example.searcher("otherapp", "key"), "a", 13));
		UrlInfo.Uri = "/other";
		// The server's path stays "/imgsearch", so "/other" gets an HTTP 404, which is passed to
		// onError unchanged.
		assertEquals("error 404", example.search(searcher, "a", 13));
		UrlInfo.Port = closedPort();
		// A new searcher is made after the port change. The refused connection is expected as
		// -202.
		assertEquals("error -202", example.search(example.searcher("app", "key"), "a", 13));
	}

	@Test
	public void aDeadDnsServerFallsBackToTheDefault() throws Exception {
		// This first search authenticates. The dns set next is sent on the following answer only,
		// so both searches after it must succeed even though the named DNS server is dead.
		example.search(searcher, "a", 13);
		server.dns = "localhost:" + closedPort();
		assertTrue(example.search(searcher, "a", 13).startsWith("ret 1"));
		assertTrue(example.search(searcher, "ab", 13).startsWith("ret 1"));
	}

	@Test
	public void statisticsAreSentWhenAskedAndThenCleared() throws Exception {
		// The counter key is the current network type's name plus "_success".
		String counted = DeviceInfo.NET_TYPES[new DeviceInfo(RuntimeEnvironment.getApplication()).getNetTypeNum()] + "_success";
		example.search(searcher, "a", 13);
		// While report is true, each answer carries "cr":1. The counter is absent from the body of
		// the next search, then appears with 4 and then with 1, so sending the statistics clears
		// the counter.
		server.report = true;
		example.search(searcher, "a", 13);
		assertNull(server.params.get(counted));
		example.search(searcher, "a", 13);
		assertEquals("4", server.params.get(counted));
		example.search(searcher, "a", 13);
		assertEquals("1", server.params.get(counted));
	}
}
