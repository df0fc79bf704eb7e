/*
 * Web policy: with the origin set to a local server, a same-origin main-frame GET of an HTML
 * page is fetched again and served with the policy headers; a page on another origin is left to
 * the WebView (null). An upstream 404 switches injection off for the rest of the session. The
 * centre's WebViewClient takes the first answer of any interceptor in its list.
 */
package web.policy;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.util.Map;

import kotlin.io.ByteStreamsKt;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import util.GeneralUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class PolicyInjectorTest {

	@Test
	public void sameOriginPageIsServedWithPolicyAndOtherOriginIsLeft() throws Exception {
		try (MockWebServer server = new MockWebServer()) {
			server.enqueue(new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
					.setHeader("X-Frame-Options", "DENY").setBody("<p>hi</p>"));
			PolicyInjector injector = injectorFor(server);
			// The host "localhost" and the server's port match the origin set in injectorFor, so
			// this page counts as same-origin; the test expects the status, the charset from
			// Content-Type, the body and the upstream X-Frame-Options to pass through, with
			// Permissions-Policy added.
			WebResourceResponse response = injector.intercept(page(server, "localhost", "/index.html"));
			assertEquals(200, response.getStatusCode());
			assertEquals("utf-8", response.getEncoding());
			assertEquals("<p>hi</p>", new String(ByteStreamsKt.readBytes(response.getData())));
			Map<String, String> headers = response.getResponseHeaders();
			assertEquals("accelerometer=(), gyroscope=(), magnetometer=()", headers.get("Permissions-Policy"));
			assertEquals("DENY", headers.get("X-Frame-Options"));
			// Same port but another host makes a different origin, so the request is expected to
			// be left to the WebView.
			assertNull(injector.intercept(page(server, "elsewhere.invalid", "/index.html")));
			// A count of one shows that the other-origin page caused no fetch of its own.
			assertEquals(1, server.getRequestCount());
		}
	}

	@Test
	public void upstream404DisablesInjection() throws Exception {
		try (MockWebServer server = new MockWebServer()) {
			// Only one response is queued, so any second fetch would find nothing to answer it.
			server.enqueue(new MockResponse().setResponseCode(404));
			PolicyInjector injector = injectorFor(server);
			assertNull(injector.intercept(page(server, "localhost", "/a.html")));
			// After the 404, the next same-origin page is also expected to be null, and the count
			// below shows it made no request, so injection stays off.
			assertNull(injector.intercept(page(server, "localhost", "/b.html")));
			assertEquals(true, injector.warned.get());
			assertEquals(1, server.getRequestCount());
		}
	}

	@Test
	public void clientTakesTheFirstAnswerOfAnyInterceptor() throws Exception {
		try (MockWebServer server = new MockWebServer()) {
			WebResourceResponse answer = new WebResourceResponse("text/plain", "utf-8", null);
			// The first interceptor answers null and the second answers a fixed response, so
			// assertSame shows the client passes over null and returns that exact object.
			InterceptingWebViewClient client = new InterceptingWebViewClient(
					GeneralUtils.ruleList(request -> null, request -> answer), null);
			assertSame(answer, client.shouldInterceptRequest(new WebView(RuntimeEnvironment.getApplication()),
					page(server, "localhost", "/index.html")));
		}
	}

	private static PolicyInjector injectorFor(MockWebServer server) {
		// The origin is a process-wide property, so each test sets it to its own server's port
		// before building the injector.
		System.setProperty("deskgo.web.origin", "http://localhost:" + server.getPort());
		return new PolicyInjector();
	}

	private static WebResourceRequest page(MockWebServer server, String host, String path) {
		Uri url = Uri.parse("http://" + host + ":" + server.getPort() + path);
		// Reports a main-frame GET accepting text/html, the kind of request the injector is
		// expected to fetch again.
		return new WebResourceRequest() {
			public Uri getUrl() { return url; }
			public boolean isForMainFrame() { return true; }
			public boolean isRedirect() { return false; }
			public boolean hasGesture() { return true; }
			public String getMethod() { return "GET"; }
			public Map<String, String> getRequestHeaders() { return Map.of("Accept", "text/html"); }
		};
	}
}
