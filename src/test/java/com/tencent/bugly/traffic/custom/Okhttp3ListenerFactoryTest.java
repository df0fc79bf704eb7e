/*
 * Traffic: with the factory as OkHttp's listener factory, the byte totals grow by the headers
 * and bodies of each call sent and received.
 */
package com.tencent.bugly.traffic.custom;

import com.tencent.bugly.proguard.TrafficEventListener;

import okhttp3.EventListener;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * TrafficEventListener keeps static running totals shared by the whole process, so the test takes
 * them at the start and compares only the growth.
 */
public class Okhttp3ListenerFactoryTest {

	@Test
	public void twoCallsAddTheirBytes() throws Exception {
		// The factory wraps a delegate factory; EventListener.NONE keeps the delegate silent, so
		// only the traffic counting acts.
		OkHttpClient client = new OkHttpClient.Builder()
				.eventListenerFactory(new Okhttp3ListenerFactory(call -> EventListener.NONE)).build();
		long sent0 = TrafficEventListener.bytesSent.get();
		long received0 = TrafficEventListener.bytesReceived.get();
		long sent = 0;
		long received = 0;
		try (MockWebServer server = new MockWebServer()) {
			server.enqueue(new MockResponse().setBody("first body"));
			server.enqueue(new MockResponse().setBody("second, longer body"));
			// The empty payload makes a GET with no body; the second payload makes a POST with a
			// 7-byte JSON body.
			for (String payload : new String[]{"", "{\"k\":1}"}) {
				Request.Builder request = new Request.Builder().url(server.url("/r"));
				if (!payload.isEmpty()) {
					request.post(RequestBody.create(payload, MediaType.get("application/json")));
				}
				try (Response response = client.newCall(request.build()).execute()) {
					// The body is read inside the try, before the response is closed, so its full
					// length is counted along with the header bytes.
					received += response.headers().byteCount() + response.body().bytes().length;
				}
				// Sent bytes are measured from what the server recorded, which is the headers and
				// body as they actually went over the wire.
				RecordedRequest recorded = server.takeRequest();
				sent += recorded.getHeaders().byteCount() + recorded.getBodySize();
			}
		}
		// The comparison comes after the server has closed, so both calls have finished.
		assertEquals(sent, TrafficEventListener.bytesSent.get() - sent0);
		assertEquals(received, TrafficEventListener.bytesReceived.get() - received0);
	}
}
