/*
 * The crash-report SDK's caller, run by README's example command (Launch with
 * -Dsession=start.SdkExample). Replay: turns replay on through the config setting
 * bugly.replay.enabled, starts BuglyReplayManager before the first activity opens, opens the
 * app's launcher, taps "Agree and continue" and prints the frames stored. Network: an OkHttp client
 * built from DefaultSslContextBuilder, DefaultNameVerifier and Okhttp3ListenerFactory makes two
 * calls to a local https server whose certificate is pinned, and one to a server with another
 * certificate, which is refused.
 */
package start;

import android.app.Activity;

import com.tencent.bugly.common.network.ssl.DefaultNameVerifier;
import com.tencent.bugly.common.network.ssl.DefaultSslContextBuilder;
import com.tencent.bugly.common.replay.BuglyReplayManager;
import com.tencent.bugly.common.replay.BuglyReplayOptions;
import com.tencent.bugly.common.replay.ReplayFrame;
import com.tencent.bugly.proguard.TrafficEventListener;
import com.tencent.bugly.proguard.TrustManagerProvider;
import com.tencent.bugly.traffic.custom.Okhttp3ListenerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.EventListener;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public final class SdkExample {

	@Test
	public void run() throws Exception {
		replay();
		network();
	}

	private static void replay() throws Exception {
		System.setProperty("bugly.replay.enabled", "true");
		BuglyReplayManager manager = BuglyReplayManager.Companion.getInstance(new BuglyReplayOptions(2, 0.5f, true, true));
		manager.start();
		ActivityController<? extends Activity> screen = Session.follow(null, Session.launcher());
		record(1500);
		Session.tap(screen, "Agree and continue");
		record(1500);
		manager.stop();
		List<ReplayFrame> frames;
		synchronized (manager.replayCache.getFrames()) {
			frames = new ArrayList<>(manager.replayCache.getFrames());
		}
		System.out.println("replay: " + frames.size() + " frames stored");
		for (ReplayFrame frame : frames) {
			System.out.println("  " + frame.getScreenshot().getName() + " " + frame.getScreenshot().length() + " bytes, "
					+ frame.getScreen());
		}
	}

	/** Lets the given time pass on the app's clock and the recorder's threads, running the main looper. */
	private static void record(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
	}

	private static void network() throws Exception {
		HeldCertificate pinned = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
		HeldCertificate other = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
		TrustManagerProvider.pinnedCertificates.add(pinned.certificate());
		OkHttpClient client = new OkHttpClient.Builder()
				.sslSocketFactory(new DefaultSslContextBuilder().build().getSocketFactory(), TrustManagerProvider.getTrustManager())
				.hostnameVerifier(new DefaultNameVerifier())
				.eventListenerFactory(new Okhttp3ListenerFactory(call -> EventListener.NONE))
				.build();
		try (MockWebServer good = server(pinned, 2); MockWebServer bad = server(other, 1)) {
			call(client, good);
			call(client, good);
			call(client, bad);
		}
	}

	private static MockWebServer server(HeldCertificate certificate, int responses) throws IOException {
		MockWebServer server = new MockWebServer();
		server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
		for (int i = 0; i < responses; i++) {
			server.enqueue(new MockResponse().setBody("report " + i + " received"));
		}
		server.start();
		return server;
	}

	private static void call(OkHttpClient client, MockWebServer server) {
		String url = "https://localhost:" + server.getPort() + "/report";
		try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
			response.body().string();
			System.out.println("GET " + url + ": " + response.code() + "; traffic so far: " + TrafficEventListener.bytesSent.get() + " bytes sent, "
					+ TrafficEventListener.bytesReceived.get() + " bytes received");
		} catch (IOException refused) {
			System.out.println("GET " + url + ": refused, " + refused);
		}
	}
}
