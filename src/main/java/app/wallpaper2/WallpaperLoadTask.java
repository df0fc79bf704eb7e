/*
 * Runs one of the wallpaper center page's delayed steps on the activity it holds, chosen by kind:
 * 0 restarts loading, 1 ends the loading window, 2 ends the retry window, and 3 or any other value
 * finishes the reveal. The two window steps read and clear flags on the activity's shared
 * pageState. They log the page state with the web view URL (passed through
 * GeneralUtils.stripQuery) and its progress. When the page is still not ready, they fall back to
 * the placeholder, set its secondary button and show a short toast.
 */
package app.wallpaper2;

import android.webkit.WebView;
import android.widget.Toast;

import com.tencent.deskgo.feature.catalog.WallpaperCenterActivity;

import kotlin.jvm.internal.Intrinsics;

import util.GeneralUtils;

/**
 * 壁纸中心页面投递的延迟步骤，kind 决定执行哪一步。
 */
public final class WallpaperLoadTask implements Runnable {
    /**
     * Selects the step run() performs; it is fixed at construction, so each distinct step needs
     * its own instance.
     */
    public final int kind;
    public final WallpaperCenterActivity activity;

    public WallpaperLoadTask(WallpaperCenterActivity owner, int syntheticKind) {
        kind = syntheticKind;
        activity = owner;
    }

    @Override
    public final void run() {
        WallpaperCenterActivity owner = activity;
        switch (kind) {
            case 0: {
                // Clearing stallPending before startLoad marks the pending stall as handled, the
                // same flag the retry click clears before it reloads.
                owner.pageState.retryPending = false;
                owner.startLoad();
                return;
            }
            case 1: {
                int mode = WallpaperCenterActivity.DEFAULT_MODE;
                if (!owner.hasWebView()) {
                    return;
                }
                PageState pageState = owner.pageState;
                // The window flag makes this step one-shot: once it is cleared here, a second run
                // of the same task returns early without logging or touching the placeholder.
                if (!pageState.loadWindowOpen) {
                    return;
                }
                pageState.loadWindowOpen = false;
                String describeState = owner.describeState();
                boolean mainFrameErrored = owner.mainFrameFailed;
                WebView webView = owner.webView;
                if (webView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("web");
                    throw null;
                }
                String webUrl = GeneralUtils.stripQuery(webView.getUrl());
                WebView webView2 = owner.webView;
                if (webView2 != null) {
                    GeneralUtils.logWarning("loading window ended " + describeState + " mainFrameErrored=" + mainFrameErrored + " webUrl=" + webUrl + " progress=" + webView2.getProgress());
                    // A page that became ready during the window needs no fallback, so only the
                    // log line is kept.
                    if (pageState.ready) {
                        return;
                    }
                    owner.dumpPageState("loading window ended");
                    // Not-ready fallback: hide the splash and reveal the placeholder, both given
                    // 200 ms, then set the panel's secondary button and show a short toast.
                    owner.dismissSplash(200L);
                    owner.revealPlaceholder(200L);
                    WallpaperPreviewPanel panel = owner.placeholderView;
                    if (panel != null) {
                        panel.setErrorMode(true, false);
                        Toast.makeText(owner, 2131492881, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("placeholder");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("web");
                throw null;
            }
            case 2: {
                int mode = WallpaperCenterActivity.DEFAULT_MODE;
                if (!owner.hasWebView()) {
                    return;
                }
                PageState pageState2 = owner.pageState;
                boolean reloadedFromCache = false;
                // notReady is true only when the retry window was still open and the page is not
                // ready; if an earlier run already closed the window, this step only logs. Unlike
                // kind 1, the log line is written even when the window flag was already false.
                if (pageState2.retryWindowOpen) {
                    pageState2.retryWindowOpen = false;
                    if (!pageState2.ready) {
                        reloadedFromCache = true;
                    }
                }
                boolean notReady = reloadedFromCache;
                boolean mainFrameErrored2 = owner.mainFrameFailed;
                String describeState2 = owner.describeState();
                WebView webView3 = owner.webView;
                if (webView3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("web");
                    throw null;
                }
                String webUrl2 = GeneralUtils.stripQuery(webView3.getUrl());
                WebView webView4 = owner.webView;
                if (webView4 != null) {
                    GeneralUtils.logWarning("retry window ended: notReady=" + notReady + " mainFrameErrored=" + mainFrameErrored2 + " " + describeState2 + " webUrl=" + webUrl2 + " progress=" + webView4.getProgress());
                    // Unlike kind 1, the splash is not dismissed and the placeholder is not
                    // revealed again, because a retry window is only opened while the placeholder
                    // state is PLACEHOLDER (see RetryClickListener); only the button and toast are
                    // refreshed.
                    if (notReady) {
                        owner.dumpPageState("retry window ended");
                        WallpaperPreviewPanel panel2 = owner.placeholderView;
                        if (panel2 != null) {
                            panel2.setErrorMode(true, false);
                            Toast.makeText(owner, 2131492881, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("placeholder");
                        throw null;
                    }
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("web");
                throw null;
            }
            case 3: {
                int mode = WallpaperCenterActivity.DEFAULT_MODE;
                // Kind 3 and every other kind share this step, so an unknown kind finishes the
                // reveal instead of failing.
                owner.finishReveal();
                return;
            }
            default: {
                int mode = WallpaperCenterActivity.DEFAULT_MODE;
                owner.finishReveal();
                return;
            }
        }
    }
}
