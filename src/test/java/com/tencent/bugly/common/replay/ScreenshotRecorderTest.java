/*
 * Replay: BuglyReplayManager, turned on by the config setting and started before the consent
 * screen opens, stores frames of that screen at the recorder's size while the app is in the
 * foreground, and stores none once the app goes to the background. Stopped, then started again
 * after another screen opened, it stores frames of that screen.
 */
package com.tencent.bugly.common.replay;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.deskgo.feature.privacy.PrivacyConsentActivity;

import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenshotRecorderTest {

	@Test
	public void managerStoresFramesOfTheForegroundScreenOnly() throws Exception {
		System.setProperty("bugly.replay.enabled", "true");
		BuglyReplayOptions options = new BuglyReplayOptions(2, 0.5f, true, true);
		BuglyReplayManager manager = BuglyReplayManager.Companion.getInstance(options);
		manager.start();
		ActivityController<PrivacyConsentActivity> consent = Robolectric.buildActivity(PrivacyConsentActivity.class).setup();
		List<ReplayFrame> frames = manager.replayCache.getFrames();
		for (int i = 0; i < 500 && size(frames) < 2; i++) {
			pass(20);
		}
		assertTrue(size(frames) >= 2);
		ReplayFrame frame = frames.get(0);
		assertEquals(PrivacyConsentActivity.class.getName(), frame.getScreen());
		byte[] jpeg = Files.readAllBytes(frame.getScreenshot().toPath());
		Bitmap stored = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		assertEquals(ScreenshotRecorderConfig.Companion.from(consent.get(), options).getRecordingWidth(), stored.getWidth());

		// In the background: a capture still under way may land, then nothing more is stored.
		consent.pause().stop();
		for (int i = 0; i < 3; i++) {
			Thread.sleep(200);
			ShadowLooper.idleMainLooper();
		}
		Thread.sleep(300);
		int stopped = size(frames);
		for (int i = 0; i < 75; i++) {
			pass(20);
		}
		assertEquals(stopped, size(frames));

		manager.stop();
		Robolectric.buildActivity(PrivacyConsentActivity.class).setup();
		manager.start();
		for (int i = 0; i < 500 && size(frames) == stopped; i++) {
			pass(20);
		}
		assertTrue(size(frames) > stopped);
		manager.close();
	}

	/** Lets the given time pass on the app's clock and the recorder's threads. */
	private static void pass(long millis) throws InterruptedException {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
		Thread.sleep(millis);
	}

	private static int size(List<ReplayFrame> frames) {
		synchronized (frames) {
			return frames.size();
		}
	}
}
