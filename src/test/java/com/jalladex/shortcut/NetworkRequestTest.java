/*
 * Checks NetworkRequest against a local HTTP server: a request is built from a Bundle of
 * parameters, a URL and a method constant, and send hands one result string to a callback. The
 * helper turns that callback into a blocking wait, so tests can assert on the body text, on the
 * literal "error" for a 500 status or a refused connection, and on which threads ran the
 * callbacks.
 */
package com.jalladex.shortcut;

import static org.junit.Assert.*;

import android.os.Bundle;
import java.util.Set;
import java.util.concurrent.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import support.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkRequestTest {
	static String send(String url, String key, String value, int method) throws Exception {
		Bundle b = new Bundle();
		b.putString(key, value);
		BlockingQueue<String> r = new LinkedBlockingQueue<>();
		new NetworkRequest(b, url, method).send(r::add);
		// Waits at most ten seconds, so a request that never calls back yields null instead of
		// hanging.
		return r.poll(10, TimeUnit.SECONDS);
	}

	@Test
	public void getAndPost() throws Exception {
		LocalServer s = new LocalServer(200, "ok ✓".getBytes("UTF-8"));
		assertEquals("ok ✓", send(s.url("/g"), "a", "x&y ü", NetworkRequest.METHOD_GET));
		LocalServer.Request q = s.requests.take();
		// Form encoding: "&" becomes %26, the space "+", and ü its UTF-8 bytes %C3%BC.
		assertEquals("GET /g?a=x%26y+%C3%BC", q.method + " " + q.uri);
		assertEquals("ok ✓", send(s.url("/p"), "b", "x y", NetworkRequest.METHOD_POST));
		q = s.requests.take();
		assertEquals("POST /p b=x+y", q.method + " " + q.uri + " " + q.body);
		s.stop();
	}

	@Test
	public void errorForBadStatusOrRefused() throws Exception {
		LocalServer s = new LocalServer(500, "no".getBytes());
		assertEquals("error", send(s.url("/"), "a", "1", NetworkRequest.METHOD_GET));
		s.stop();
		assertEquals("error", send(s.url("/"), "a", "1", NetworkRequest.METHOD_GET));
	}

	@Test
	public void requestsShareTwoThreads() throws Exception {
		Set<Thread> threads = ConcurrentHashMap.newKeySet();
		BlockingQueue<String> r = new LinkedBlockingQueue<>();
		for (int i = 0; i < 3; i++) {
			// Loopback port 1 refuses at once; waiting inside the loop keeps the three requests
			// one after another.
			new NetworkRequest(null, "http://127.0.0.1:1/", NetworkRequest.METHOD_GET).send(x -> {
				threads.add(Thread.currentThread());
				r.add(x);
			});
			assertEquals("error", r.poll(10, TimeUnit.SECONDS));
		}
		assertTrue(threads.size() <= 2);
	}
}
