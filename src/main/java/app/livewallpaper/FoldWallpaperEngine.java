/*
 * Plays an ImportedWallpaper through a VideoPlayback that is created lazily once the engine is
 * visible, the screen is interactive, the size is positive and the surface is valid. Visibility
 * changes, surface changes and the ReceiverRegistrar callback all rerun updateRendering.
 * updateRendering resumes the playback immediately, or, when the engine is only hidden, defers
 * deactivation by 450 ms through the FrameScheduler. releaseSurface cancels that delay and hands
 * the playback off for teardown. It runs on destroy, on surface destruction and whenever a
 * different Surface object arrives.
 */
package app.livewallpaper;

import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import app.bridge.BridgeComponentFactory;
import app.wallpaper.ImportedWallpaper;
import app.sequence.ActionCallable;
import task.PostedTask;
import callback.DelayedCallback;
import app.frame.ReceiverRegistrar;
import util.GeneralUtils;

public final class FoldWallpaperEngine extends WallpaperService.Engine {
  /**
   * Holds the pending delayed hide and whether playback was last made active; its handler runs on
   * the main looper.
   */
  public final FrameScheduler frameScheduler;
  public final ReceiverRegistrar interactiveMonitor;
  /**
   * Set in updateRendering, cleared by releaseSurface; a later updateRendering then builds a fresh
   * playback.
   */
  public VideoPlayback playback;
  public final FoldWallpaperService service;
  /**
   * The bound Surface, compared by identity in onSurfaceChanged and onSurfaceRedrawNeeded.
   */
  public Surface surface;
  public int width;
  public int height;
  public boolean visible;
  public final ImportedWallpaper wallpaper;

  public FoldWallpaperEngine(FoldWallpaperService foldWallpaperService, ImportedWallpaper wallpaper) {
    foldWallpaperService.super();
    this.service = foldWallpaperService;
    this.wallpaper = wallpaper;
    // The registrar's callback (ActivityCallbackAdapter kind 0) reruns updateRendering.
    this.interactiveMonitor = new ReceiverRegistrar(foldWallpaperService, () -> { updateRendering(); return kotlin.Unit.INSTANCE; }, false);
    this.frameScheduler = new FrameScheduler(new Handler(Looper.getMainLooper()));
  }

  /**
   * Cancels any delayed hide and clears the scheduler's active flag before releasing the playback,
   * so the delayed callback cannot act on a discarded playback.
   */
  public final void releaseSurface() {
    FrameScheduler scheduler = this.frameScheduler;
    DelayedCallback delayedCallback = scheduler.pending;
    if (delayedCallback != null) {
      scheduler.handler.removeCallbacks(delayedCallback);
    }
    scheduler.pending = null;
    scheduler.active = false;
    VideoPlayback videoPlayback = this.playback;
    if (videoPlayback != null) {
      kotlin.Lazy lazyValue = VideoPlayback.workerDispatcher;
      // Kind 2 does no work of its own once the player is released.
      BridgeComponentFactory bridgeComponentFactory = new BridgeComponentFactory(2);
      // released is set synchronously, so the player listeners' !released checks stop at once. A
      // playback that never became ready is torn down on its own handler; otherwise teardown goes
      // to the main thread through DispatchTask.
      videoPlayback.released = true;
      if (!videoPlayback.ready) {
        videoPlayback.handler.post(new PostedTask(bridgeComponentFactory, 2));
      } else {
        GeneralUtils.mainHandler().post(new DispatchTask(videoPlayback, bridgeComponentFactory, 1));
      }
    }
    this.playback = null;
    this.surface = null;
  }

  /**
   * Does nothing without a surface. hiddenButShowable means every condition of fullyShowable holds
   * except visibility.
   */
  public final void updateRendering() {
    Surface surface = this.surface;
    boolean hiddenButShowable = false;

    if (surface != null) {
      boolean fullyShowable = this.visible && this.interactiveMonitor.isInteractive() && this.width > 0 && this.height > 0 && surface.isValid();
      // A playback is created only when fully showable. A new instance that is already ready or
      // released fails the check. The surface and size then go to the worker in a SurfaceAction.
      if (fullyShowable && this.playback == null) {
        VideoPlayback videoPlayback = new VideoPlayback(this.service, this.wallpaper, new ActionCallable(1, this));
        this.playback = videoPlayback;
        int i = this.width;
        int i2 = this.height;
        if (videoPlayback.ready || videoPlayback.released) {
          throw new IllegalStateException("Check failed.");
        }
        videoPlayback.ready = true;
        videoPlayback.postToWorker(new SurfaceAction(videoPlayback, surface, i, i2));
      }
      VideoPlayback videoPlayback2 = this.playback;
      if (videoPlayback2 != null) {
        FrameScheduler frameScheduler = this.frameScheduler;
        if (!this.visible && this.interactiveMonitor.isInteractive() && this.width > 0 && this.height > 0 && surface.isValid()) {
          hiddenButShowable = true;
        }
        DeferredAction deferredAction = new DeferredAction(videoPlayback2, 0);
        frameScheduler.getClass();
        // Fully showable: cancel any pending hide, mark active, flip the playback to visible and
        // activate it.
        if (fullyShowable) {
          DelayedCallback delayedCallback = frameScheduler.pending;
          if (delayedCallback != null) {
            frameScheduler.handler.removeCallbacks(delayedCallback);
          }
          frameScheduler.pending = null;
          frameScheduler.active = true;
          if (!videoPlayback2.visible) {
            videoPlayback2.visible = true;
            videoPlayback2.postToWorker(new DeferredAction(videoPlayback2, 1));
          }
          videoPlayback2.setActive(true);
        } else if (!hiddenButShowable || !frameScheduler.active) {
          DelayedCallback delayedCallback2 = frameScheduler.pending;
          if (delayedCallback2 != null) {
            frameScheduler.handler.removeCallbacks(delayedCallback2);
          }
          frameScheduler.pending = null;
          frameScheduler.active = false;
          deferredAction.invoke();
        } else if (frameScheduler.pending == null) {
          if (videoPlayback2.visible) {
            videoPlayback2.visible = false;
            videoPlayback2.postToWorker(new DeferredAction(videoPlayback2, 1));
          }
          frameScheduler.pending = new DelayedCallback(1, frameScheduler, deferredAction);
          frameScheduler.handler.postDelayed(frameScheduler.pending, 450L);
        }
      }
    }
  }

  @Override // android.service.wallpaper.WallpaperService.Engine
  public final void onCreate(SurfaceHolder surfaceHolder) {
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(surfaceHolder, "surfaceHolder");
    super.onCreate(surfaceHolder);
    // Only non-preview engines bump PlayerIds.engineCount, the counter WallpaperCenterActivity
    // snapshots before opening the picker.
    if (!isPreview()) {
        PlayerIds.engineCount.incrementAndGet();
    }
    this.interactiveMonitor.register();
  }

  @Override // android.service.wallpaper.WallpaperService.Engine
  public final void onDestroy() {
    ReceiverRegistrar monitor = this.interactiveMonitor;
    // The registered flag prevents unregistering a receiver that is not currently registered.
    if (monitor.registered) {
      monitor.registered = false;
      monitor.context.unregisterReceiver(monitor.receiver);
    }
    releaseSurface();
    super.onDestroy();
  }

  @Override // android.service.wallpaper.WallpaperService.Engine
  public final void onSurfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(surfaceHolder, "holder");
    if (Log.isLoggable("WallpaperFold", Log.DEBUG)) {
        Log.d("WallpaperFold", "surfaceChanged source=" + this.wallpaper.sourceId + " size=" + width + "x" + height + " surface=" + System.identityHashCode(surfaceHolder.getSurface()) + " valid=" + surfaceHolder.getSurface().isValid());
    }
    super.onSurfaceChanged(surfaceHolder, format, width, height);
    // A new Surface object releases the playback bound to the old one. Same-surface size changes
    // keep the playback and only post a ResizeAction.
    if (this.surface != surfaceHolder.getSurface()) {
        releaseSurface();
        this.surface = surfaceHolder.getSurface();
    }
    this.width = width;
    this.height = height;
    // Zero or negative sizes are stored, which keeps updateRendering from showing, but they are
    // not forwarded to the worker.
    if (width > 0 && height > 0) {
      VideoPlayback videoPlayback = this.playback;
      if (videoPlayback != null) {
        videoPlayback.postToWorker(new ResizeAction(videoPlayback, width, height));
      }
    }
    updateRendering();
  }

  @Override // android.service.wallpaper.WallpaperService.Engine
  public final void onSurfaceDestroyed(SurfaceHolder surfaceHolder) {
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(surfaceHolder, "holder");
    if (Log.isLoggable("WallpaperFold", Log.DEBUG)) {
        Log.d("WallpaperFold", "surfaceDestroyed source=" + this.wallpaper.sourceId + " surface=" + System.identityHashCode(surfaceHolder.getSurface()));
    }
    releaseSurface();
    super.onSurfaceDestroyed(surfaceHolder);
  }

  @Override // android.service.wallpaper.WallpaperService.Engine
  public final void onSurfaceRedrawNeeded(SurfaceHolder surfaceHolder) {
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(surfaceHolder, "holder");
    if (Log.isLoggable("WallpaperFold", Log.DEBUG)) {
        Log.d("WallpaperFold", "redrawNeeded source=" + this.wallpaper.sourceId + " size=" + this.width + "x" + this.height + " surface=" + System.identityHashCode(surfaceHolder.getSurface()));
    }
    // Redraws are forwarded only for the bound, valid surface on an interactive screen; kind 2
    // runs drawFrame(false).
    if (this.surface == surfaceHolder.getSurface() && surfaceHolder.getSurface().isValid() && this.interactiveMonitor.isInteractive()) {
      VideoPlayback videoPlayback = this.playback;
      if (videoPlayback != null) {
        videoPlayback.postToWorker(new DeferredAction(videoPlayback, 2));
      }
    }
    super.onSurfaceRedrawNeeded(surfaceHolder);
  }

  @Override // android.service.wallpaper.WallpaperService.Engine
  public final void onVisibilityChanged(boolean visible) {
    if (Log.isLoggable("WallpaperFold", Log.DEBUG)) {
        Log.d("WallpaperFold", "visibility source=" + this.wallpaper.sourceId + " visible=" + visible + " interactive=" + this.interactiveMonitor.isInteractive());
    }
    this.visible = visible;
    updateRendering();
  }
}
