/*
 * Replay (#12): a capture of the consent dialog records its live view hierarchy, text views masked,
 * and the masked frame reaches the recorder's callback.
 */
package com.tencent.bugly.common.replay;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.tencent.bugly.common.replay.tool.MainLooperHandler;
import com.tencent.bugly.common.replay.viewhierarchy.ViewHierarchyNode;
import com.tencent.deskgo.feature.privacy.PrivacyConsentActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotRecorderTest {

	@Test
	public void captureRecordsDialogHierarchyAndMasksText() {
		PrivacyConsentActivity activity = Robolectric.buildActivity(PrivacyConsentActivity.class).setup().get();
		View decor = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		List<Runnable> queued = new ArrayList<>();
		List<Bitmap> frames = new ArrayList<>();
		BuglyReplayOptions options = new BuglyReplayOptions();
		ScreenshotRecorder recorder = new ScreenshotRecorder(ScreenshotRecorderConfig.Companion.from(activity, options), options,
				new MainLooperHandler(), new ScheduledThreadPoolExecutor(1) {
					@Override
					public Future<?> submit(Runnable task) {
						queued.add(task);
						return null;
					}
				}, new ScreenshotRecorderCallback() {
					@Override
					public void onScreenshotRecorded(Bitmap bitmap, boolean recycle) {
						frames.add(bitmap);
					}

					@Override
					public void onScreenshotRecorded(File screenshot, long startTimeStamp) {
					}
				});
		recorder.bind(decor);
		recorder.capture();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, queued.size());
		ViewHierarchyNode root = (ViewHierarchyNode) ((ReplayTaskRunnable) queued.get(0)).second;
		Button agree = find(decor);
		int[] at = new int[2];
		agree.getLocationInWindow(at);
		List<ViewHierarchyNode> masked = new ArrayList<>();
		root.traverse(node -> {
			if (node.getShouldMask() && node.getBounds().left == at[0] && node.getBounds().top == at[1]
					&& node.getBounds().width() == agree.getWidth() && agree.getWidth() > 0) {
				masked.add(node);
			}
			return true;
		});
		assertEquals(1, masked.size());
		queued.get(0).run();
		assertEquals(1, frames.size());
		assertTrue(recorder.lastCaptureSuccessful.get());
	}

	private static Button find(View view) {
		if (view instanceof Button) {
			return (Button) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button found = find(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
