/*
 * SSL pinning: the reporting channel's context and name check reach a server whose
 * certificate is pinned and refuse one with another certificate, or with a pinned certificate
 * issued for another host.
 */
package com.tencent.bugly.common.network.ssl;

import com.tencent.bugly.proguard.TrustManagerProvider;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * The test adds to TrustManagerProvider.pinnedCertificates, a static set that every other user of
 * the provider also sees, so it empties that set in the finally block whatever the outcome.
 */
public class DefaultSslContextBuilderTest {

	@Test
	public void pinnedCertificateAcceptedOtherRefused() throws Exception {
		// Both pinned and other name localhost, so only the pin can tell them apart; elsewhere is
		// pinned but names example.org, so only the host name check can refuse it.
		HeldCertificate pinned = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
		HeldCertificate other = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
		HeldCertificate elsewhere = new HeldCertificate.Builder().addSubjectAlternativeName("example.org").build();
		TrustManagerProvider.pinnedCertificates.add(pinned.certificate());
		TrustManagerProvider.pinnedCertificates.add(elsewhere.certificate());
		SSLContext context = new DefaultSslContextBuilder().build();
		// Both the socket factory and the trust manager come from the code under test, and
		// DefaultNameVerifier replaces OkHttp's own verifier, so each refusal below comes from
		// them.
		OkHttpClient client = new OkHttpClient.Builder()
				.sslSocketFactory(context.getSocketFactory(), TrustManagerProvider.getTrustManager())
				.hostnameVerifier(new DefaultNameVerifier()).build();

		// Each server holds one queued "ok" response, and try-with-resources shuts all three down
		// before the finally block runs.
		try (MockWebServer good = server(pinned); MockWebServer bad = server(other); MockWebServer named = server(elsewhere)) {
			assertEquals("ok", client.newCall(new Request.Builder().url("https://localhost:" + good.getPort() + "/").build()).execute().body().string());
			try {
				client.newCall(new Request.Builder().url("https://localhost:" + bad.getPort() + "/").build()).execute();
				fail("certificate not pinned was accepted");
			} catch (SSLHandshakeException expected) {
			}
			try {
				// The handshake passes because elsewhere is pinned; OkHttp then throws
				// SSLPeerUnverifiedException because the verifier rejects localhost for a
				// certificate naming example.org.
				client.newCall(new Request.Builder().url("https://localhost:" + named.getPort() + "/").build()).execute();
				fail("certificate for another host was accepted");
			} catch (SSLPeerUnverifiedException expected) {
			}
		} finally {
			TrustManagerProvider.pinnedCertificates.clear();
		}
	}

	/**
	 * Starts an HTTPS server on a free port that presents the given certificate and answers one
	 * request with "ok"; false means the server does not act as a tunnelling proxy.
	 */
	private static MockWebServer server(HeldCertificate certificate) throws Exception {
		MockWebServer server = new MockWebServer();
		server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
		server.enqueue(new okhttp3.mockwebserver.MockResponse().setBody("ok"));
		server.start();
		return server;
	}
}
