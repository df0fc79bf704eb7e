/*
 * Routes a zero-argument callback to a bound host object held in the superclass field b and
 * returns a unit value, a Boolean or a Long. The kind picks the host and the cast:
 * FoldWallpaperEngine for 0, WallpaperCenterActivity for 1 to 4, SceneView for 5 and 6, and
 * SceneEngine for 7 and above. Cases 5 and 7 are frame ticks that return a Long delay. Case 5
 * returns 16 or 33, about 60 or 30 frames per second.
 */
package app.livewallpaper;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import app.scene.Settle;
import app.scene.SceneEngine;
import app.scene.LoadedScene;
import app.scene.SceneView;
import app.wallpaper2.PageState;
import app.wallpaper2.PlaceholderState;
import com.tencent.deskgo.feature.catalog.WallpaperCenterActivity;
import com.tencent.deskgo.feature.vibedeskgo.legacy.GooseWallpaperService;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class ActivityCallbackAdapter extends FunctionReferenceImpl implements Function0 {
  public final int kind;

  public ActivityCallbackAdapter(int arity, Object receiver, Class owner, String name, String signature, int flags, int kind) {
    super(arity, receiver, owner, name, signature, flags);
    this.kind = kind;
  }

  @Override
  public final Object invoke() {
    boolean boolResult = true;
    // unitResult also serves as a success marker in case 7, where it is set to null if posting the
    // canvas fails.
    Unit unitResult = Unit.INSTANCE;
    Object self = this.receiver;
    switch (this.kind) {
      case 0:
        ((FoldWallpaperEngine) self).updateRendering();
        return unitResult;
      case 1:
        return ((WallpaperCenterActivity) self).openSettingsFromPage();
      case 2:
        ((WallpaperCenterActivity) self).onFirstScreenReady();
        return unitResult;
      case 3:
        WallpaperCenterActivity wallpaperCenterActivity = (WallpaperCenterActivity) self;
        String str = "";
        // The state description is built only when a WebView exists; otherwise the log message has
        // no state appended.
        if (wallpaperCenterActivity.hasWebView()) {
            str = wallpaperCenterActivity.describeState();
        }
        Intrinsics.checkNotNullParameter("network available " + str, "message");
        if (wallpaperCenterActivity.hasWebView()) {
            PageState pageState = wallpaperCenterActivity.pageState;
            // A reload starts only for a placeholder page that has no load in flight, has shown
            // its placeholder and has not failed. The scheduled retry is removed first, so it
            // cannot also fire after this load begins.
            if (pageState.phase == PlaceholderState.PLACEHOLDER && !pageState.loadInFlight && pageState.placeholderShown && !pageState.failed) {
                pageState.retryPending = false;
                wallpaperCenterActivity.mainHandler.removeCallbacks(wallpaperCenterActivity.retryLoad);
                wallpaperCenterActivity.startLoad();
            }
        }
        return unitResult;
      case 4:
        WallpaperCenterActivity wallpaperCenterActivity2 = (WallpaperCenterActivity) self;
        wallpaperCenterActivity2.getClass();
        try {
            ComponentName componentName = new ComponentName(wallpaperCenterActivity2, GooseWallpaperService.class);
            // These are recorded before the picker opens, so they reflect the state at request
            // time. baselineEngineCount snapshots PlayerIds.engineCount, which
            // FoldWallpaperEngine.onCreate bumps for each non-preview engine.
            wallpaperCenterActivity2.pendingComponent = componentName;
            wallpaperCenterActivity2.skipWallpaperCheck = wallpaperCenterActivity2.isActiveWallpaper(componentName);
            wallpaperCenterActivity2.baselineEngineCount = PlayerIds.engineCount.get();
            // Opens the system live-wallpaper picker preselected on the service component; 603 is
            // the request code for the result.
            wallpaperCenterActivity2.startActivityForResult(new Intent("android.service.wallpaper.CHANGE_LIVE_WALLPAPER").putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT", componentName), 603);
        } catch (ActivityNotFoundException unused) {
            boolResult = false;
        } catch (SecurityException unused2) {
            wallpaperCenterActivity2.getPermissionChecker().showDialog("\u8bf7\u5141\u8bb8\u8bbe\u7f6e\u58c1\u7eb8", "\u8bf7\u5728\u5c0f\u9e45\u684c\u9762\u7684\u201c\u6743\u9650\u7ba1\u7406\u201d\u6216\u201c\u5176\u4ed6\u6743\u9650\u201d\u4e2d\uff0c\u5c06\u201c\u8bbe\u7f6e\u58c1\u7eb8\u201d\u6539\u4e3a\u5141\u8bb8\uff0c\u518d\u8fd4\u56de\u70b9\u51fb\u201c\u8bbe\u7f6e\u58c1\u7eb8\u201d\u3002");
            boolResult = false;
        }
        return Boolean.valueOf(boolResult);
      case 5:
        SceneView sceneView = (SceneView) self;
        sceneView.getClass();
        long uptimeMillis = SystemClock.uptimeMillis();
        Settle settle = sceneView.settleAnimation;
        if (settle == null) {
            // Without a settle animation, scene time advances only while no pointer is down and no
            // swipe is pending. Example: frameTime 5000, last tick 1000, now 1033 gives 5033. The
            // first tick, with lastFrameTime null, adds 0.
            if (sceneView.activePointerId == -1 && sceneView.pendingSwipe == null) {
                long j = sceneView.frameTime;
                Number number = sceneView.lastFrameTime;
                sceneView.frameTime = j + (number != null ? uptimeMillis - number.longValue() : 0L);
            }
        } else {
            // Settle progress runs from 0 to 1 over 210 ms, and offset eases out cubically from
            // settle.from to 0. Example: 105 ms in, l is 0.5 and offset is from × 0.125.
            float l = RangesKt.coerceIn((((float) (uptimeMillis - settle.start)) * 1.0f) / 210.0f, 0.0f, 1.0f);
            float f = 1.0f - l;
            float f2 = settle.from;
            sceneView.offset = f2 * f * f * f;
            // At full progress the animation and its source scene are cleared, which lets the tick
            // drop to 33 ms unless preview mode or a vertical drag is active.
            if (l == 1.0f) {
                sceneView.settleAnimation = null;
                sceneView.transitionFromScene = null;
            }
        }
        sceneView.lastFrameTime = Long.valueOf(uptimeMillis);
        sceneView.invalidate();
        return Long.valueOf((sceneView.previewMode || sceneView.verticalDrag || sceneView.settleAnimation != null) ? 16L : 33L);
      case 6:
        ((SceneView) self).updateVisibility();
        return unitResult;
      case 7:
        SceneEngine sceneEngine = (SceneEngine) self;
        SurfaceHolder surfaceHolder = sceneEngine.surfaceHolder;
        // A missing holder or renderer, or a non-interactive screen, yields frameDelay(false). An
        // invalid surface, an unlockable canvas or a failed post yields frameDelay(true).
        if (surfaceHolder == null) {
            return Long.valueOf(sceneEngine.frameDelay(false));
        }
        LoadedScene sceneRenderer2 = sceneEngine.renderer;
        if (sceneRenderer2 == null) {
            return Long.valueOf(sceneEngine.frameDelay(false));
        }
        if (!sceneEngine.receiverRegistrar.isInteractive()) {
            return Long.valueOf(sceneEngine.frameDelay(false));
        } else if (!surfaceHolder.getSurface().isValid()) {
            return Long.valueOf(sceneEngine.frameDelay(true));
        } else {
            // lockHardwareCanvas exceptions are swallowed and leave lockCanvas null, which leads
            // to the frameDelay(true) path.
            Canvas lockCanvas = null;
            try {
                lockCanvas = surfaceHolder.lockHardwareCanvas();
            } catch (IllegalStateException | IllegalArgumentException unused3) {
            }
            if (lockCanvas == null) {
                return Long.valueOf(sceneEngine.frameDelay(true));
            }
            long uptimeMillis2 = SystemClock.uptimeMillis();
            long j2 = sceneEngine.elapsedMs;
            Number number2 = sceneEngine.scheduledTime;
            // Scene time grows by the time since the last successful frame, clamped at 0. Example:
            // elapsedMs 1000, scheduled at 5000, now 5016 gives j4 = 1016. The first frame adds
            // nothing.
            long j3 = 0L;
            if (number2 != null) {
                j3 = uptimeMillis2 - number2.longValue();
                if (j3 < 0) {
                    j3 = 0;
                } 
            }
            long j4 = j2 + j3;
            int width = lockCanvas.getWidth();
            int height = lockCanvas.getHeight();
            boolean z = width > 0 && height > 0;
            // A zero-size canvas skips drawing but is still unlocked, then returns
            // frameDelay(true).
            if (z) {
                try {
                    sceneRenderer2.draw(lockCanvas, j4, CollectionsKt.emptyList(), null);
                } catch (Throwable th) {
                    try {
                        surfaceHolder.unlockCanvasAndPost(lockCanvas);
                    } catch (IllegalStateException | IllegalArgumentException unused4) {
                    }
                    throw th;
                }
            }
            try {
                surfaceHolder.unlockCanvasAndPost(lockCanvas);
            } catch (IllegalStateException | IllegalArgumentException unused5) {
                unitResult = null;
            }
            if (unitResult == null || !z) {
                return Long.valueOf(sceneEngine.frameDelay(true));
            }
            // The size change is measured against the last successfully posted frame.
            boolean z2 = (sceneEngine.surfaceWidth == width && sceneEngine.surfaceHeight == height) ? false : true;
            sceneEngine.surfaceWidth = width;
            sceneEngine.surfaceHeight = height;
            if (!sceneEngine.drawPending || z2) {
                sceneEngine.drawPending = true;
            }
            // State is committed only after a successful post: elapsed time, its timestamp, the
            // frame count and a reset retry counter. Then the normal frameInterval is returned.
            sceneEngine.elapsedMs = j4;
            sceneEngine.scheduledTime = Long.valueOf(uptimeMillis2);
            sceneEngine.frameCount++;
            sceneEngine.surfaceRetries = 0;
            return Long.valueOf(sceneEngine.frameInterval);
        }
      default:
        ((SceneEngine) self).updateState();
        return unitResult;
    }
  }
}
