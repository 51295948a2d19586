/*
 * Sends StringRequests through the application's RequestQueueManager to a LocalServer and checks
 * what reaches the listener. /echo replies with the method, the raw query and the body, so a test
 * can see exactly what was sent; /broken always answers 500 with no body. Answer records one
 * success or failure and releases a latch, and each test waits on it with a timeout. The tests
 * cover a GET with public params appended, a POST body, an HTTP error, and cancelAll on a request
 * the server holds open.
 */
package com.dangdang.zframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dangdang.zframework.network.RequestConstant;
import com.dangdang.zframework.network.command.OnCommandListener;
import com.dangdang.zframework.network.command.RequestQueueManager;
import com.dangdang.zframework.network.command.StringRequest;
import com.dangdang.zframework.utils.DangDangParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class RequestQueueManagerTest {
	private LocalServer server;
	private RequestQueueManager queue;

	/** Collects one answer of a request. */
	static class Answer implements OnCommandListener<String> {
		/**
		 * The latch has a single count, so only the first callback can be waited for.
		 */
		final CountDownLatch done = new CountDownLatch(1);
		String data;
		NetResult result;
		boolean failed;

		@Override
		public void onSuccess(String data, NetResult result) {
			this.data = data;
			this.result = result;
			done.countDown();
		}

		@Override
		public void onFailed(NetResult result) {
			this.failed = true;
			this.result = result;
			done.countDown();
		}

		/**
		 * True only if a callback arrived within ms milliseconds; false otherwise.
		 */
		boolean await(long ms) throws InterruptedException {
			return done.await(ms, TimeUnit.MILLISECONDS);
		}
	}

	@Before
	public void setUp() throws Exception {
		server = new LocalServer();
		server.on("/echo", exchange -> {
			String query = exchange.getRequestURI().getRawQuery();
			byte[] body = exchange.getRequestBody().readAllBytes();
			// Each part is followed by one space. For example, a POST to /echo?action=post with
			// body a=1&b=two answers "POST", then the query, then "a=1&b=two".
			String text = exchange.getRequestMethod() + " " + query + " " + new String(body, StandardCharsets.UTF_8);
			LocalServer.answer(exchange, 200, text.getBytes(StandardCharsets.UTF_8));
		});
		server.on("/broken", exchange -> LocalServer.answer(exchange, 500, new byte[0]));
		// The queue is the application's own, not one made for this test.
		queue = BaseApplication.getInstance().getRequestQueueManager();
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
		com.dangdang.original.AppTestSupport.resetSingletons();
	}

	@Test
	public void getReachesListenerWithAnswerAndPublicParams() throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", "tok42");
		// Public params are set before the request is built, and the echo then shows token=tok42
		// in the query.
		DangDangParams.updatePublicParams(RuntimeEnvironment.getApplication(), params);
		Answer answer = new Answer();
		StringRequest request = new StringRequest(answer);
		request.setUrl(server.url("/echo?action=ping"));
		queue.addRequest(request, "t");
		assertTrue(answer.await(5000));
		// returnType=json must come right after the query written in the URL, while the public
		// params follow somewhere later. That is why one check uses startsWith and the other uses
		// contains with a leading &.
		assertTrue(answer.data, answer.data.startsWith("GET action=ping&returnType=json"));
		assertTrue(answer.data, answer.data.contains("&token=tok42"));
		assertEquals(200, answer.result.code);
	}

	@Test
	public void postCarriesItsBody() throws Exception {
		Answer answer = new Answer();
		// The getParams override supplies the body, which the echo must return as the last part of
		// its reply.
		StringRequest request = new StringRequest(answer) {
			@Override
			public String getParams() {
				return "a=1&b=two";
			}
		};
		// Switching to POST keeps the URL query, since the reply must still start with
		// action=post.
		request.setHttpMode(RequestConstant.HttpMode.POST);
		request.setUrl(server.url("/echo?action=post"));
		queue.addRequest(request, "t");
		assertTrue(answer.await(5000));
		assertTrue(answer.data, answer.data.startsWith("POST action=post"));
		assertTrue(answer.data, answer.data.endsWith(" a=1&b=two"));
	}

	@Test
	public void httpErrorReachesOnFailed() throws Exception {
		Answer answer = new Answer();
		StringRequest request = new StringRequest(answer);
		request.setUrl(server.url("/broken"));
		queue.addRequest(request, "t");
		assertTrue(answer.await(5000));
		assertTrue(answer.failed);
		// A 500 goes to onFailed, and its NetResult still carries the status code.
		assertEquals(500, answer.result.code);
	}

	@Test
	public void cancelAllStopsDelivery() throws Exception {
		CountDownLatch release = new CountDownLatch(1);
		CountDownLatch arrived = new CountDownLatch(1);
		// /slow is registered only in this test. Its handler signals that the request arrived,
		// then holds the answer for up to 5 s or until it is released.
		server.on("/slow", exchange -> {
			arrived.countDown();
			try {
				release.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				// Restores the interrupt flag so the interruption is not lost.
				Thread.currentThread().interrupt();
			}
			LocalServer.answer(exchange, 200, "late".getBytes(StandardCharsets.UTF_8));
		});
		Answer answer = new Answer();
		StringRequest request = new StringRequest(answer);
		request.setUrl(server.url("/slow"));
		queue.addRequest(request, "screen");
		// Cancelling only after the server has the request makes the cancel happen while the
		// request is in flight.
		assertTrue(arrived.await(5, TimeUnit.SECONDS));
		// cancelAll takes the same tag that was given to addRequest, and must return exactly one
		// entry here.
		ArrayList<String> cancelled = queue.cancelAll("screen");
		// The server is released only after cancelling, so its late answer comes after the cancel.
		release.countDown();
		assertEquals(1, cancelled.size());
		// A full second with neither success nor failure shows that the cancelled request delivers
		// nothing.
		assertTrue(!answer.await(1000));
		assertNull(answer.data);
	}
}
