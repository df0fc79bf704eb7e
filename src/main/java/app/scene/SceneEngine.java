/*
 * Runs one scene as a live wallpaper: each engine owns a renderer for its scene and feeds the
 * surface size, visibility and the registrar's interactive state to a frame loop through
 * updateState. Surface, visibility and lifecycle callbacks all end in updateState, which reports
 * ready only with a non-zero surface, a held surface holder and a ready renderer. frameDelay
 * clears the pending draw and returns 100 for up to three retries while visible and interactive,
 * otherwise it reports not ready to the loop and returns frameInterval. GOOSE_CLOUD differs from
 * other scenes in its registrar flag, its renderer flag and a shorter frame interval.
 */
package app.scene;

import android.app.WallpaperManager;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;
import android.view.SurfaceHolder;

import app.frame.FrameLoop;
import app.frame.ReceiverRegistrar;
import app.livewallpaper.ActivityCallbackAdapter;
import app.sequence.ActionCallable;
import app.text.PostAtTimeFunction;
import app.wallpaper.WallpaperComponentsFunction;

import kotlin.jvm.internal.Intrinsics;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public final class SceneEngine extends WallpaperService.Engine {
  public final SceneWallpaperService service;
  public final SceneType sceneId;
  public final Handler handler;
  public final ReceiverRegistrar receiverRegistrar;
  public final FrameLoop frameLoop;
  /**
   * 16 for GOOSE_CLOUD and 33 otherwise; frameDelay returns it when no retry applies.
   */
  public final long frameInterval;
  public LoadedScene renderer;
  public SurfaceHolder surfaceHolder;
  public boolean visible;
  public boolean drawPending;
  public int surfaceWidth;
  public int surfaceHeight;
  public long frameCount;
  public Long scheduledTime;
  /**
   * Retries counted by frameDelay; updateState sets it back to zero every time state is
   * re-evaluated.
   */
  public int surfaceRetries;
  public long elapsedMs;

  public SceneEngine(SceneWallpaperService sceneWallpaperService, SceneType sceneId) {
    sceneWallpaperService.super();
    Intrinsics.checkNotNullParameter(sceneId, "id");
    service = sceneWallpaperService;
    this.sceneId = sceneId;
    handler = new Handler(Looper.getMainLooper());
    receiverRegistrar = new ReceiverRegistrar(sceneWallpaperService, new ActivityCallbackAdapter(0, this, SceneEngine.class, "refresh", "refresh()V", 0, 8), sceneId == SceneType.GOOSE_CLOUD);
    PostAtTimeFunction postAt = new PostAtTimeFunction(4, this);
    WallpaperComponentsFunction wallpaperComponentsFunction = new WallpaperComponentsFunction(1, handler, Handler.class, "removeCallbacks", "removeCallbacks(Ljava/lang/Runnable;)V", 0, 1);
    ActivityCallbackAdapter activityCallbackAdapter = new ActivityCallbackAdapter(0, this, SceneEngine.class, "drawFrame", "drawFrame()J", 0, 7);
    ActionCallable actionCallable = new ActionCallable(4, this);
    UptimeClockFunction clock = UptimeClockFunction.uptimeClock;
    frameLoop = new FrameLoop(postAt, wallpaperComponentsFunction, activityCallbackAdapter, actionCallable, clock);
    frameInterval = sceneId == SceneType.GOOSE_CLOUD ? 16 : 33;
  }

  public final void updateState() {
    surfaceRetries = 0;
    boolean ready;
    if (surfaceWidth > 0 && surfaceHeight > 0) {
      LoadedScene renderer = this.renderer;
      if (renderer != null) {
        boolean rendererReady = renderer.isReady();
        ready = true;
        if (!rendererReady || surfaceHolder == null) {
          ready = false;
        }
      } else {
        ready = false;
      }
    } else {
      ready = false;
    }
    boolean interactive = receiverRegistrar.isInteractive();
    boolean visible = this.visible;
    if (!visible || !interactive || !ready) {
      // A pending draw is dropped as soon as any of the three conditions fails.
      drawPending = false;
    }
    frameLoop.update(visible, interactive, ready);
  }

  /**
   * Example: with retry set while visible and interactive, three calls return 100 and raise
   * surfaceRetries to 3; the fourth tells the frame loop the engine is not ready and returns
   * frameInterval.
   */
  public final long frameDelay(boolean retry) {
    scheduledTime = null;
    drawPending = false;
    // Retry a few times shortly before stopping the loop.
    if (retry && visible && receiverRegistrar.isInteractive()) {
      int retries = surfaceRetries;
      if (retries < 3) {
        surfaceRetries = retries + 1;
        return 100;
      }
    }
    frameLoop.update(visible, receiverRegistrar.isInteractive(), false);
    return frameInterval;
  }

  @Override
  public final void dump(String prefix, FileDescriptor fd, PrintWriter out, String[] args) {
    Intrinsics.checkNotNullParameter(prefix, "prefix");
    Intrinsics.checkNotNullParameter(fd, "fd");
    Intrinsics.checkNotNullParameter(out, "out");
    Intrinsics.checkNotNullParameter(args, "args");
    super.dump(prefix, fd, out, args);
    // Debuggable builds only.
    if ((service.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
      return;
    }
    boolean preview = isPreview();
    int surfaceWidth = this.surfaceWidth;
    int surfaceHeight = this.surfaceHeight;
    long frameCount = this.frameCount;
    boolean running = frameLoop.runningJob != null;
    long elapsedMs = this.elapsedMs;
    boolean visible = this.visible;
    boolean interactive = receiverRegistrar.isInteractive();
    SurfaceHolder holder = this.surfaceHolder;
    // surfaceValid is true only for a held holder whose Surface exists and is valid.
    boolean surfaceValid = false;
    if (holder != null) {
      Surface surface = holder.getSurface();
      if (surface != null && surface.isValid()) {
        surfaceValid = true;
      }
    }
    int surfaceRetries = this.surfaceRetries;
    out.println(prefix + "XiaoE " + "preview=" + preview + " scene=" + sceneId + " size=" + surfaceWidth + "x" + surfaceHeight + " frames=" + frameCount + " running=" + running + " elapsedMs=" + elapsedMs + " visible=" + visible + " interactive=" + interactive + " surfaceValid=" + surfaceValid + " surfaceRetries=" + surfaceRetries);
  }

  @Override
  public final Bundle onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
    Intrinsics.checkNotNullParameter(action, "action");
    // android.wallpaper.tap is the standard wallpaper tap command; it restarts the renderer's
    // session only while the frame loop is running.
    if (action.equals(WallpaperManager.COMMAND_TAP) && frameLoop.runningJob != null) {
      LoadedScene renderer = this.renderer;
      if (renderer != null) {
        renderer.startSession();
      }
    }
    return super.onCommand(action, x, y, z, extras, resultRequested);
  }

  @Override
  public final void onCreate(SurfaceHolder surfaceHolder) {
    Intrinsics.checkNotNullParameter(surfaceHolder, "surfaceHolder");
    super.onCreate(surfaceHolder);
    // With offset notifications off, home-screen scrolling is not reported to this engine.
    setOffsetNotificationsEnabled(false);
    AssetManager assets = service.getAssets();
    Intrinsics.checkNotNullExpressionValue(assets, "getAssets(...)");
    this.renderer = new LoadedScene(assets, sceneId, sceneId == SceneType.GOOSE_CLOUD);
    // The renderer exists before the receiver registers and updateState runs, so the first state
    // check can see it.
    receiverRegistrar.register();
    updateState();
  }

  @Override
  public final void onDestroy() {
    // visible and surfaceHolder are cleared and updateState run before the renderer is released,
    // so the loop is told to stop while the renderer still exists.
    visible = false;
    surfaceHolder = null;
    updateState();
    ReceiverRegistrar receiverRegistrar = this.receiverRegistrar;
    if (receiverRegistrar.registered) {
      receiverRegistrar.registered = false;
      receiverRegistrar.context.unregisterReceiver(receiverRegistrar.receiver);
    }
    LoadedScene sceneRenderer = renderer;
    if (sceneRenderer != null) {
      sceneRenderer.release();
    }
    this.renderer = null;
    super.onDestroy();
  }

  @Override
  public final void onSurfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    Intrinsics.checkNotNullParameter(surfaceHolder, "holder");
    // A pending draw from the old size is dropped before the new size is stored.
    drawPending = false;
    this.surfaceHolder = surfaceHolder;
    surfaceWidth = width;
    surfaceHeight = height;
    updateState();
  }

  @Override
  public final void onSurfaceDestroyed(SurfaceHolder surfaceHolder) {
    Intrinsics.checkNotNullParameter(surfaceHolder, "holder");
    // Only the holder in use is forgotten; a callback for any other holder changes nothing.
    if (this.surfaceHolder == surfaceHolder) {
      this.surfaceHolder = null;
      surfaceWidth = 0;
      surfaceHeight = 0;
      updateState();
    }
    super.onSurfaceDestroyed(surfaceHolder);
  }

  @Override
  public final void onVisibilityChanged(boolean visible) {
    this.visible = visible;
    updateState();
  }
}
