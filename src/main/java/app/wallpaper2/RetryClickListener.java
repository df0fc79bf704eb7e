/*
 * Handles clicks on the wallpaper center page, with kind selecting the action: 0 forwards the
 * click to the placeholder panel's host view, 1 opens settings, 2 starts setting the wallpaper
 * through a busy-guarded RetryGate, and any other kind retries loading the page. The retry path
 * checks connectivity and logs the page state. It then either shows the offline placeholder
 * feedback, or opens the retry window on pageState, restarts the load and arms a 5 second stall
 * check. The retry window opened here is the flag WallpaperLoadTask kind 2 later checks and
 * clears.
 */
package app.wallpaper2;

import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.tencent.deskgo.feature.catalog.WallpaperCenterActivity;

import app.scene.SceneView;
import kotlin.jvm.internal.Intrinsics;

import util.GeneralUtils;

/**
 * 壁纸中心页面的点击处理，kind 决定对应的按钮。
 */
public final class RetryClickListener implements View.OnClickListener {
    public final int kind;
    public final WallpaperCenterActivity activity;

    public RetryClickListener(WallpaperCenterActivity owner, int syntheticKind) {
        kind = syntheticKind;
        activity = owner;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        WallpaperCenterActivity owner = activity;
        switch (kind) {
            case 0: {
                WallpaperPreviewPanel panel = owner.placeholderView;
                if (panel != null) {
                    SceneView host = panel.player;
                    // A panel without a host view ignores the click rather than failing.
                    if (host != null) {
                        host.performClick();
                        return;
                    }
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("placeholder");
                throw null;
            }
            case 1: {
                int mode = WallpaperCenterActivity.DEFAULT_MODE;
                owner.openSettingsFromPage();
                return;
            }
            case 2: {
                int mode = WallpaperCenterActivity.DEFAULT_MODE;
                RetryGate gate = owner.getWallpaperSetterState();
                // busy is tested first, so with && a tap during a launch in progress never runs
                // the permission check or its dialog again.
                if (!gate.active && (Boolean) gate.permissionCheck.invoke()) {
                    gate.active = true;
                    WallpaperTaskFunction callback = gate.busyListener;
                    // Listeners hear TRUE before the launcher runs; after a successful launch busy
                    // stays true and nothing in this method clears it.
                    callback.invoke(Boolean.TRUE);
                    // 启动失败时复位忙碌状态
                    if (!(Boolean) gate.launcher.invoke()) {
                        gate.active = false;
                        callback.invoke(Boolean.FALSE);
                    }
                }
                return;
            }
            default: {
                int mode = WallpaperCenterActivity.DEFAULT_MODE;
                boolean hasNetwork = true;
                try {
                    ConnectivityManager manager = (ConnectivityManager) owner.getSystemService(ConnectivityManager.class);
                    // A missing ConnectivityManager counts as online; offline is reported only
                    // when the manager exists and has no active network.
                    hasNetwork = manager == null || manager.getActiveNetwork() != null;
                } catch (Throwable e) {
                    // 查询失败时按在线处理
                }
                boolean hasNetwork2 = hasNetwork;
                String describeState = owner.describeState();
                WebView webView = owner.webView;
                if (webView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("web");
                    throw null;
                }
                String webUrl = GeneralUtils.stripQuery(webView.getUrl());
                WebView webView2 = owner.webView;
                if (webView2 != null) {
                    GeneralUtils.acknowledge("retry clicked: online=" + hasNetwork2 + " " + describeState + " webUrl=" + webUrl + " progress=" + webView2.getProgress());
                    if (!hasNetwork2) {
                        GeneralUtils.logWarning("retry: no active network, not loading");
                        WallpaperPreviewPanel panel2 = owner.placeholderView;
                        if (panel2 != null) {
                            panel2.setErrorMode(true, false);
                            Toast.makeText(owner, 2131492881, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("placeholder");
                        throw null;
                    }
                    SystemClock.elapsedRealtime();
                    PageState pageState = owner.pageState;
                    // Gate: a retry is accepted only while the placeholder is showing and no retry
                    // window is open, so repeated taps during a retry are logged and dropped.
                    if (pageState.phase != PlaceholderState.PLACEHOLDER || pageState.retryWindowOpen) {
                        GeneralUtils.logWarning("retry: ignored by the gate (" + owner.describeState() + ")");
                        return;
                    }
                    pageState.retryPending = false;
                    pageState.retryWindowOpen = true;
                    // Any queued retryLoad is cancelled so a scheduled reload does not run on top
                    // of this manual one.
                    owner.mainHandler.removeCallbacks(owner.retryLoad);
                    WallpaperPreviewPanel panel3 = owner.placeholderView;
                    if (panel3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("placeholder");
                        throw null;
                    }
                    // The fallback paths pass (true, false); the retry that is about to start
                    // passes (true, true).
                    panel3.setErrorMode(true, true);
                    owner.startLoad();
                    // removeCallbacks before postDelayed keeps at most one stallRunnable pending,
                    // so its 5000 ms countdown restarts from this click.
                    owner.mainHandler.removeCallbacks(owner.stallRunnable);
                    owner.mainHandler.postDelayed(owner.stallRunnable, 5000L);
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("web");
                throw null;
            }
        }
    }
}
