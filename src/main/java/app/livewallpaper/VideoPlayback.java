/*
 * Plays one ImportedWallpaper on a wallpaper Surface with android.media.MediaPlayer. Every player
 * call runs on the shared WallpaperVideo worker thread. Until the video is prepared, and after it
 * has failed for good, the poster image is drawn on the surface, cropped around the focal point.
 * activeGeneration counts setActive changes; generation is the one the current player started
 * under, so callbacks of an outdated start can tell.
 */
package app.livewallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;

import app.wallpaper.ImportedWallpaper;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

import util.GeneralUtils;

public final class VideoPlayback {
	/**
	 * Handler of the one WallpaperVideo thread all playbacks share.
	 */
	public static final Lazy workerDispatcher = LazyKt.lazy(() -> {
		HandlerThread thread = new HandlerThread("WallpaperVideo");
		thread.start();
		return new Handler(thread.getLooper());
	});
	public final Context context;
	public final ImportedWallpaper wallpaper;
	/**
	 * Called on the worker once the video has failed twice for the current generation.
	 */
	public final Function0 onFailure;
	public final Handler handler;
	/**
	 * Posted on the main thread 300 ms after a first decoder failure; starts the player again.
	 */
	public final Runnable retryTask;
	public volatile boolean ready;
	public volatile boolean released;
	public volatile boolean visible;
	public volatile int activeGeneration;
	public boolean active;
	public boolean prepared;
	public boolean surfaceActive;
	public int generation;
	public int retryCount;
	public int width;
	public int height;
	public int viewWidth;
	public int viewHeight;
	public long lastPosition;
	public Surface surface;
	public VideoRenderer renderer;
	public MediaPlayer mediaPlayer;
	public Bitmap poster;

	public VideoPlayback(Context context, ImportedWallpaper wallpaper, Function0 onFailure) {
		this.context = context;
		this.wallpaper = wallpaper;
		this.onFailure = onFailure;
		this.handler = (Handler) workerDispatcher.getValue();
		this.retryTask = () -> {
			int gen = activeGeneration;
			handler.post(() -> startDecoder(gen));
		};
	}

	public final void postToWorker(Function0 action) {
		handler.post(() -> {
			if (!released) {
				action.invoke();
			}
		});
	}

	/**
	 * Main thread: an active playback starts its player on the worker, an inactive one releases
	 * it and keeps the position for the next start.
	 */
	public final void setActive(boolean active) {
		if (this.active == active) {
			return;
		}
		this.active = active;
		int gen = ++activeGeneration;
		handler.post(() -> {
			if (active) {
				startDecoder(gen);
			} else {
				releaseDecoder(false);
			}
		});
	}

	public final void startDecoder(int gen) {
		if (released || gen != activeGeneration || mediaPlayer != null || surface == null || !surface.isValid()) {
			return;
		}
		generation = gen;
		drawFrame(false);
		MediaPlayer player = new MediaPlayer();
		mediaPlayer = player;
		try {
			player.setOnPreparedListener(new PreparedListener(this, player));
			player.setOnErrorListener(new ErrorListener(this, player));
			player.setOnVideoSizeChangedListener(new VideoSizeListener(this, player));
			player.setOnSeekCompleteListener(new SeekCompleteListener(this, player));
			player.setLooping(true);
			player.setVolume(0f, 0f);
			player.setSurface(surface);
			player.setDataSource(wallpaper.videoFile);
			player.prepareAsync();
		} catch (Exception e) {
			Log.w("VideoPlayback", "decoderFailure id=" + wallpaper.sourceId + " attempt=" + (retryCount + 1) + " reason=" + e.getMessage(), e);
			releaseDecoder(true);
			if (surfaceActive && activeGeneration == generation && surface.isValid()) {
				if (++retryCount == 1) {
					GeneralUtils.mainHandler().postDelayed(retryTask, 300L);
				} else {
					handler.post(new GenerationGuard(this, activeGeneration));
				}
			}
		}
	}

	/**
	 * Worker: releases the player. After a failure the saved position stays as it was and the
	 * poster is drawn again.
	 */
	public final void releaseDecoder(boolean failed) {
		MediaPlayer player = mediaPlayer;
		if (player == null) {
			return;
		}
		mediaPlayer = null;
		if (!failed && prepared) {
			lastPosition = player.getCurrentPosition();
		}
		prepared = false;
		player.release();
		if (failed) {
			drawFrame(false);
		}
	}

	/**
	 * Worker: a prepared player plays while visible and pauses while hidden.
	 */
	public final void updatePlayback() {
		MediaPlayer player = mediaPlayer;
		if (player == null || !prepared) {
			return;
		}
		if (visible && !player.isPlaying()) {
			player.start();
		} else if (!visible && player.isPlaying()) {
			player.pause();
		}
	}

	/**
	 * Worker: draws the poster while no prepared video covers the surface; MediaPlayer puts its
	 * own frames on the surface, so a waiting frame (frameAvailable) needs nothing more here.
	 */
	public final void drawFrame(boolean frameAvailable) {
		Surface surface = this.surface;
		if (prepared || surface == null || !surface.isValid() || width <= 0 || height <= 0) {
			return;
		}
		if (poster == null && wallpaper.posterFile != null) {
			poster = BitmapFactory.decodeFile(wallpaper.posterFile);
		}
		Canvas canvas = surface.lockCanvas(null);
		try {
			canvas.drawColor(Color.BLACK);
			if (poster != null) {
				VideoFraming f = framing(poster.getWidth(), poster.getHeight());
				Rect source = new Rect((int) f.left, (int) f.top, (int) (f.left + f.visibleWidth), (int) (f.top + f.visibleHeight));
				canvas.drawBitmap(poster, source, new RectF(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
			}
		} finally {
			surface.unlockCanvasAndPost(canvas);
		}
	}

	/**
	 * The part of a contentWidth x contentHeight picture that fills the surface, centred on the
	 * wallpaper's focal point as far as the picture's edges allow.
	 */
	public final VideoFraming framing(int contentWidth, int contentHeight) {
		float scale = Math.max(width / (float) contentWidth, height / (float) contentHeight);
		float visibleWidth = width / scale;
		float visibleHeight = height / scale;
		float left = GeneralUtils.clamp(wallpaper.focalX * contentWidth - visibleWidth / 2, 0, contentWidth - visibleWidth);
		float top = GeneralUtils.clamp(wallpaper.focalY * contentHeight - visibleHeight / 2, 0, contentHeight - visibleHeight);
		return new VideoFraming(left, top, visibleWidth, visibleHeight, contentWidth, contentHeight);
	}
}
