/*
 * Checks that HttpConnectService's GET callback delivers a successful reply and a failed one
 * exactly once each, always on the main looper, and that each reply carries the result code set
 * when that request was started, not the code set afterwards.
 */
package com.valvadex.wedoli.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.valvadex.wedoli.TestServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpConnectServiceTest {

	@After
	public void tearDown() {
		TestServer.start();
	}

	@Test
	public void repliesOnceOnMainThreadWithTheCodeSetAtRequestTimeOrEmptyOnFailure() {
		TestServer.start();
		final List<String> replies = new ArrayList<String>();
		// Records each reply as "code:response" and fails if the callback runs off the main
		// looper.
		GetCallBack callBack = (resultCode, response) -> {
			assertTrue(Looper.myLooper() == Looper.getMainLooper());
			replies.add(resultCode + ":" + response);
		};
		HttpConnectService service = new HttpConnectService();
		service.setResultCode(7);
		service.setUrl("http://api.any-host.example/v2/getGuideImg?type=2&width=1&height=1");
		service.connectGet(RuntimeEnvironment.getApplication(), callBack, "");
		// the caller reuses the instance at once; the first request keeps its own code
		service.setResultCode(8);
		TestServer.waitUntil(() -> replies.size() == 1);
		assertTrue(replies.get(0), replies.get(0).startsWith("7:{") && replies.get(0).contains("\"status\":\"200\""));

		// Sets wedoli.api to port 1 on loopback so that the second request fails; the expected
		// reply is then code 8 with an empty body, giving "8:".
		System.setProperty("wedoli.api", "http://127.0.0.1:1");
		service.connectGet(RuntimeEnvironment.getApplication(), callBack, "");
		TestServer.waitUntil(() -> replies.size() == 2);
		assertEquals("8:", replies.get(1));
	}
}
