/*
 * Slot live wallpapers: the picked media goes through the media cache (and is found there again)
 * into two slots; each slot service's engine, attached to a surface, draws its own poster image
 * and starts its video.
 * A slot with nothing set gets the plain engine.
 */
package com.tencent.deskgo.feature.wallpaper;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;

import app.livewallpaper.FoldWallpaperEngine;
import app.livewallpaper.VideoPlayback;
import app.wallpaper.MediaCache;
import app.wallpaper.WallpaperSlots;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * LEGACY graphics mode makes the shadow canvas record drawing as text, in which a drawn bitmap's
 * file path appears; the checks tell the slots apart by that path.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class WallpaperSlotTest {

	@Test
	public void slotsDrawTheirPickedImagesAndAnEmptySlotFallsBack() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The cache keeps its files under remote-media with a limit of 1 << 20 = 1,048,576 bytes,
		// and names them with the ".mp4" suffix.
		MediaCache cache = new MediaCache(new File(app.getCacheDir(), "remote-media"), 1 << 20, ".mp4");
		List<Class<? extends WallpaperSlotService>> services = List.of(WallpaperSlot0.class, WallpaperSlot1.class);
		String[] posters = new String[2];
		File[] dirs = new File[2];
		for (int slot = 0; slot < 2; slot++) {
			// Both slots get the same 4×8 blank PNG, so their posters differ only in their paths,
			// which is what the drawing checks look for.
			File picked = new File(app.getCacheDir(), "picked" + slot + ".png");
			try (FileOutputStream out = new FileOutputStream(picked)) {
				Bitmap.createBitmap(4, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			String key = "http://localhost/media/" + slot + ".png";
			// On a miss, fetch hands the lambda a target file; copyTo fills it from the picked
			// file, overwriting it with an 8192-byte buffer.
			File cached = cache.fetch(key, picked.length(), target -> FilesKt.copyTo(picked, (File) target, true, 8192));
			// The same key must now be a hit; if the loader were called, it would throw and fail
			// the test.
			File again = cache.fetch(key, picked.length(), target -> { throw new AssertionError("fetched twice"); });
			assertEquals(cached, again);

			File dir = dirs[slot] = new File(app.getFilesDir(), "remote-wallpaper-slots/" + slot);
			dir.mkdirs();
			// The cached PNG serves as both poster and video, because ShadowMediaPlayer plays from
			// the registered info below and never reads the video file.
			WallpaperSlots.copyFile(cached, new File(dir, "poster.image"));
			WallpaperSlots.copyFile(cached, new File(dir, "video.mp4"));
			FilesKt.writeText(new File(dir, "metadata.json"), "{\"sourceId\":\"s" + slot + "\",\"focalX\":0.5,\"focalY\":0.5,\"title\":\"t\"}", Charsets.UTF_8);
			// The absolute path is the text expected in that slot's canvas description.
			posters[slot] = new File(dir, "poster.image").getAbsolutePath();
		}

		for (int slot = 0; slot < 2; slot++) {
			WallpaperService service = Robolectric.buildService(services.get(slot)).create().get();
			FoldWallpaperEngine engine = (FoldWallpaperEngine) service.onCreateEngine();
			// Texture name slot gives each slot a surface of its own.
			Surface surface = new Surface(new SurfaceTexture(slot));
			ShadowSurfaceView.FakeSurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
				@Override
				public Surface getSurface() {
					return surface;
				}
			};
			// Registers a duration of 1000 ms and no preparation delay for the slot's video path,
			// so the shadow player can open it.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(dirs[slot] + "/video.mp4"), new ShadowMediaPlayer.MediaInfo(1000, 0));
			// Unlike the scene test, the engine only gets a surface size and then visibility, with
			// no onCreate call.
			engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 40, 80);
			engine.onVisibilityChanged(true);
			// Runs the work that VideoPlayback posted on its worker looper, such as preparing and
			// starting the player, before the checks.
			shadowOf(((Handler) VideoPlayback.workerDispatcher.getValue()).getLooper()).idle();

			// Locking the same surface gives back the canvas the engine drew on; it is unlocked
			// again after its description is read.
			Canvas canvas = surface.lockCanvas(null);
			String drawn = shadowOf(canvas).getDescription();
			surface.unlockCanvasAndPost(canvas);
			assertTrue(drawn, drawn.contains(posters[slot]));
			// 1 - slot is the other slot (0 gives 1, 1 gives 0), so the test also checks that
			// neither slot draws the other's poster.
			assertFalse(drawn, drawn.contains(posters[1 - slot]));
			assertTrue(engine.playback.mediaPlayer.isPlaying());
		}

		// Slot 2 was given no files, so its service must return the plain WallpaperService.Engine,
		// not a subclass.
		WallpaperService empty = Robolectric.buildService(WallpaperSlot2.class).create().get();
		assertEquals(WallpaperService.Engine.class, empty.onCreateEngine().getClass());
	}
}
