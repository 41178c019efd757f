package com.jalladex.shortcut;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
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
		return r.poll(10, TimeUnit.SECONDS);
	}

	@Test
	public void getAndPost() throws Exception {
		LocalServer s = new LocalServer(200, "ok ✓".getBytes("UTF-8"));
		assertEquals("ok ✓", send(s.url("/g"), "a", "1", NetworkRequest.METHOD_GET));
		LocalServer.Request q = s.requests.take();
		assertEquals("GET /g?a=1", q.method + " " + q.uri);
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
}
