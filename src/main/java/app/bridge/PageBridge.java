/*
 * Delivers method calls with JSON parameters to the page through WebViewBridge.evaluate, but only
 * after onPageReady has run. Until then push appends each call to pushQueue, keeping at most 64
 * and dropping the oldest, and onPageReady drains the queue in arrival order. Once destroyed is
 * set, push discards calls with a warning. A visibility update marked pending before readiness is
 * sent by onPageReady after the flush.
 */
package app.bridge;

import android.util.Log;

import app.livewallpaper.ActivityCallbackAdapter;
import app.sequence.DiskLruCache;
import app.wallpaper2.PreDownloadHandler;
import app.wallpaper2.WallpaperTaskFunction;

import app.math.FloatClamp;

import org.json.JSONObject;

public final class PageBridge {

    public final WebViewBridge webViewBridge;

    public final DiskLruCache diskLruCache;

    public final ActivityCallbackAdapter ioExecutor;

    public final ActivityCallbackAdapter mainExecutor;

    public final PreDownloadHandler preDownloadHandler;

    public final PreDownloadHandler preDownloadHandler2;

    public final WallpaperTaskFunction wallpaperTaskFunction;

    /**
     * Double-ended queue of g0.e_2 pairs of method name and parameter; its c field is read as the
     * current count.
     */
    public final h0.f_2 pushQueue;

    /**
     * False until onPageReady runs, and decides whether push sends at once or buffers.
     */
    public boolean pageReady;

    /**
     * Null means no value is known yet, so pushVideoVisibility sends nothing.
     */
    public Boolean videoVisible;

    /**
     * When true at readiness, onPageReady calls pushVideoVisibility after the buffered pushes.
     */
    public boolean visibilityPending;

    /**
     * Checked first in push, so it overrides pageReady; onPageReady does not read it.
     */
    public boolean destroyed;
    public PageBridge(WebViewBridge webViewBridge, DiskLruCache diskLruCache, ActivityCallbackAdapter ioExecutor, ActivityCallbackAdapter mainExecutor, PreDownloadHandler preDownloadHandler, PreDownloadHandler preDownloadHandler2, WallpaperTaskFunction wallpaperTaskFunction) {
        this.webViewBridge = webViewBridge;
        this.diskLruCache = diskLruCache;
        this.ioExecutor = ioExecutor;
        this.mainExecutor = mainExecutor;
        this.preDownloadHandler = preDownloadHandler;
        this.preDownloadHandler2 = preDownloadHandler2;
        this.wallpaperTaskFunction = wallpaperTaskFunction;
        this.pushQueue = new h0.f_2();
    }

    public final void onPageReady() {
        // Set before draining so that any push made from here on goes straight to evaluate instead
        // of into the queue being emptied.
        this.pageReady = true;
        final h0.f_2 pushQueue = this.pushQueue;
        StringBuilder stringBuilder = new StringBuilder("page ready, flushing ");
        stringBuilder.append(pushQueue.c);
        stringBuilder.append(" buffered push(es)");
        String str = stringBuilder.toString();
        t0.h_2.f(str, "message");
        // Taking from the front replays calls in the order push received them: pushes A, B, C
        // reach the page as A, B, C.
        while (!pushQueue.isEmpty()) {
            final g0.e_2 pair = (g0.e_2) pushQueue.removeFirst();
            this.webViewBridge.evaluate((String) pair.a, (JSONObject) pair.b);
        }
        if (this.visibilityPending) {
            pushVideoVisibility();
        }
    }

    public final void push(final String str, final JSONObject jSONObject) {
        t0.h_2.f(str, "method");
        t0.h_2.f(jSONObject, "param");
        // A destroyed bridge drops the call even when the page is ready; the warning write is
        // wrapped so a failure inside it does not escape push.
        if (this.destroyed) {
            StringBuilder stringBuilder = new StringBuilder("push ");
            stringBuilder.append(str);
            stringBuilder.append(" dropped: bridge destroyed");
            String str2 = stringBuilder.toString();
            t0.h_2.f(str2, "message");
            try {
                Log.w("DeskGoBridge", B0.h_2.l0(600, str2));
                return;
            } catch (Throwable th) {
                FloatClamp.failure(th);
                return;
            }
        } else if (this.pageReady) {
            StringBuilder stringBuilder2 = new StringBuilder("-> push ");
            stringBuilder2.append(str);
            stringBuilder2.append(" ");
            stringBuilder2.append(jSONObject);
            String str3 = stringBuilder2.toString();
            t0.h_2.f(str3, "message");
            this.webViewBridge.evaluate(str, jSONObject);
        } else {
            h0.f_2 pushQueue = this.pushQueue;
            StringBuilder stringBuilder3 = new StringBuilder("push ");
            stringBuilder3.append(str);
            stringBuilder3.append(" BUFFERED: page has not sent onPageReady yet (");
            stringBuilder3.append(pushQueue.c + 1);
            stringBuilder3.append(" waiting)");
            String str4 = stringBuilder3.toString();
            t0.h_2.f(str4, "message");
            try {
                Log.w("DeskGoBridge", B0.h_2.l0(600, str4));
            } catch (Throwable th) {
                FloatClamp.failure(th);
            }
            // keep at most 64 buffered pushes, dropping the oldest
            if (pushQueue.c >= 64) {
                pushQueue.removeFirst();
            }
            // With 64 already waiting, a 65th push removes the oldest and appends the new one,
            // leaving 64.
            pushQueue.addLast(new g0.e_2(str, jSONObject));
        }
    }

    public final void pushVideoVisibility() {
        try {
            // Cleared before the null check, so a pending flag with no known value is consumed
            // without sending anything.
            this.visibilityPending = false;
            Boolean bool = this.videoVisible;
            if (bool != null) {
                boolean booleanValue = bool.booleanValue();
                // The page receives method VideoVisibilityChanged with parameter {"visible": true}
                // or {"visible": false}.
                JSONObject put = new JSONObject().put("visible", booleanValue);
                t0.h_2.e(put, "put(...)");
                this.webViewBridge.evaluate("VideoVisibilityChanged", put);
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // rethrows checked exceptions (JSONException) without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
