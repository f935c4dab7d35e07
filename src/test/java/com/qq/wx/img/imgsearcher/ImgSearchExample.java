/*
 * Example that runs ImgSearcher against the local ImgSearchServer and prints what its listener
 * receives for two images and a logo. The listener puts each error code or result into one
 * blocking queue. search() starts one recognition and waits for the next queue item, so searches
 * must run one after another. ImgSearchTest reuses searcher() and search().
 */
package com.qq.wx.img.imgsearcher;

import com.qq.wx.net.UrlInfo;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import imgsearch.ImgSearchServer;

//示例：调用方在 Robolectric 下（ImgSearcher 需要 Context）对本机的替身服务器识别两张图片和一个 logo
//mvn -q test -Dtest=ImgSearchExample
@RunWith(RobolectricTestRunner.class)
public class ImgSearchExample {
	/**
	 * The queue is shared by every searcher this instance makes. A search that answers late would
	 * therefore be read by the next call to search().
	 */
	final BlockingQueue<Object> answers = new LinkedBlockingQueue<>();

	ImgSearcher searcher(String appId, String key) {
		return new ImgSearcher(RuntimeEnvironment.getApplication(), appId, key, new ImgListener() {
			public void onError(int error) {
				answers.add(error);
			}

			public void onResult(ImgResult result) {
				answers.add(result);
			}
		});
	}

	//一次识别，返回回调收到的内容：错误码，或 ret 与各结果
	String search(ImgSearcher searcher, String image, int type) throws InterruptedException {
		searcher.search(image.getBytes(), type);
		// poll gives null after 20 seconds without an answer, and that turns into "error null"
		// below.
		Object answer = answers.poll(20, TimeUnit.SECONDS);
		// Anything other than a result, an Integer error code or a null timeout, is reported as
		// "error <value>", for example "error -503".
		if (!(answer instanceof ImgResult)) {
			return "error " + answer;
		}
		ImgResult result = (ImgResult) answer;
		// The text is "ret N" followed by "; md5 …, url …, desc" for each result. When res is null
		// only "ret N" remains, as for the empty image in ImgSearchTest, which gives "ret 0".
		StringBuilder text = new StringBuilder("ret " + result.ret);
		if (result.res != null) {
			for (ImgResult.Result res : result.res) {
				text.append("; md5 ").append(res.md5).append(", url ").append(res.url).append(", ").append(res.picDesc);
			}
		}
		return text.toString();
	}

	@Test
	public void run() throws Exception {
		// The server listens on UrlInfo.Uri's current path, and Domain and Port point the searcher
		// at it. Domain and Port are static, so they stay set for anything that runs later in the
		// same process.
		ImgSearchServer server = new ImgSearchServer(UrlInfo.Uri, "demo", "demo-key");
		UrlInfo.Domain = "localhost";
		UrlInfo.Port = server.port();
		ImgSearcher searcher = searcher("demo", "demo-key");
		// Type 13 asks for an image search and type 14 for a logo, as the server's picdesc ("img
		// of …" versus "logo of …") shows.
		System.out.println("image 1: " + search(searcher, "first image", 13));
		System.out.println("image 2: " + search(searcher, "second image", 13));
		System.out.println("logo:    " + search(searcher, "a logo", 14));
		server.stop();
	}
}
