/*
 * Scene wallpapers: two scene services' engines, on a surface and visible, run their frame loop and
 * draw their artwork into the canvas the holder hands out; each frame differs from the last, a tap
 * restarts the artwork's session, and turning visibility off stops the loop.
 */
package com.tencent.deskgo.feature.vibedeskgo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;

import app.scene.SceneEngine;
import com.tencent.deskgo.feature.vibedeskgo.legacy.GooseWallpaperService;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * LEGACY graphics mode makes the shadow bitmaps record drawing as a text description, and the
 * frame checks compare those descriptions, not pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class SceneWallpaperTest {

	@Test
	public void sceneEnginesDrawChangingFramesUntilHidden() {
		List<String> first = new ArrayList<>();
		// Both services run the same checks; each one's first frame description goes into the list
		// first, for the comparison after the loop.
		for (Class<? extends WallpaperService> type : List.of(WhaleWallpaperService.class, GooseWallpaperService.class)) {
			SceneEngine engine = (SceneEngine) Robolectric.buildService(type).create().get().onCreateEngine();
			List<Bitmap> frames = new ArrayList<>();
			// A surface on texture 0 gives the holder a real Surface object to return.
			Surface surface = new Surface(new SurfaceTexture(0));
			ShadowSurfaceView.FakeSurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
				@Override
				public Surface getSurface() {
					return surface;
				}

				// Each lock makes a fresh 120×200 bitmap, so every frame is kept apart and the
				// number of bitmaps equals the number of locks.
				@Override
				public Canvas lockHardwareCanvas() {
					frames.add(Bitmap.createBitmap(120, 200, Bitmap.Config.ARGB_8888));
					return new Canvas(frames.get(frames.size() - 1));
				}
			};
			engine.onCreate(holder);
			engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 120, 200);
			engine.onVisibilityChanged(true);
			// The first idle runs the work that visibility posted; the next 100 ms of clock time
			// then drives several frames.
			ShadowLooper.idleMainLooper();
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			// Equal counts show that the engine locks one canvas per frame it counts.
			assertEquals(frames.size(), engine.frameCount);
			String a = shadowOf(frames.get(0)).getDescription();
			String b = shadowOf(frames.get(frames.size() - 1)).getDescription();
			assertFalse(a.isEmpty());
			assertNotEquals(a, b);
			first.add(a);

			// sessionStart is 0 before any tap; the tap clears it to null, and the next frame,
			// within 40 ms, sets a new value above 0.
			assertEquals(0L, (long) engine.renderer.sessionStart);
			engine.onCommand("android.wallpaper.tap", 10, 10, 0, null, false);
			assertNull(engine.renderer.sessionStart);
			ShadowLooper.idleMainLooper(40, TimeUnit.MILLISECONDS);
			assertTrue(engine.renderer.sessionStart > 0);

			// Once hidden, a whole second of clock time must draw nothing, and the loop must have
			// no running job left.
			engine.onVisibilityChanged(false);
			long drawn = engine.frameCount;
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			assertEquals(drawn, engine.frameCount);
			assertNull(engine.frameLoop.runningJob);
		}
		// The two services must draw different artwork, so their first frames differ.
		assertNotEquals(first.get(0), first.get(1));
	}
}
