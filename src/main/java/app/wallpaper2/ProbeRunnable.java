/*
 * Performs one step of the first-screen probe. It evaluates a script that returns true once any
 * image in a card or slide has loaded with a nonzero width, or any such video has readyState 2 or
 * more. The answer goes to a ProbeResultCallback, which reposts this same instance on a miss.
 */
package app.wallpaper2;

import android.webkit.WebView;

import com.tencent.deskgo.feature.catalog.WallpaperCenterActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class ProbeRunnable implements Runnable {

    public final WallpaperCenterActivity activity;

    public final int generation;

    public final Ref.IntRef attempts;

    public ProbeRunnable(WallpaperCenterActivity wallpaperCenterActivity, int generation, Ref.IntRef attemptCounter) {
        this.activity = wallpaperCenterActivity;
        this.generation = generation;
        this.attempts = attemptCounter;
    }

    // Polls the page until the first card image or video has rendered, while this generation is current.
    @Override
    public void run() {
        WebView web;
        int i = WallpaperCenterActivity.DEFAULT_MODE;
        WallpaperCenterActivity wallpaperCenterActivity = this.activity;
        // Polling goes on only while a WebView exists, the generation is current, the phase is
        // PLACEHOLDER and no reveal hold is set; failing any one of these ends the chain with a
        // log.
        if (wallpaperCenterActivity.hasWebView() && this.generation == wallpaperCenterActivity.failureCount && wallpaperCenterActivity.pageState.phase == PlaceholderState.PLACEHOLDER && !wallpaperCenterActivity.pageState.revealBlocked) {
            // Every step of the chain shares this IntRef, so the count spans the whole generation.
            this.attempts.element++;
            WebView web2 = wallpaperCenterActivity.webView;
            if (web2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("web");
                web = null;
            } else {
                web = web2;
            }
            web.evaluateJavascript("(function(){var m=document.querySelectorAll('.card img,.card video,.slide img,.slide video');for(var k=0;k<m.length;k++){var e=m[k];if(e.tagName==='IMG'?(e.complete&&e.naturalWidth>0):e.readyState>=2)return true;}return false;})()", new ProbeResultCallback(this.generation, wallpaperCenterActivity, this.attempts, this));
            return;
        }
        Intrinsics.checkNotNullParameter("probe stopped (generation " + this.generation + ", current " + wallpaperCenterActivity.failureCount + ") after " + this.attempts.element + " tries " + wallpaperCenterActivity.describeState(), "message");
    }
}
