/*
 * Delivers method calls with JSON parameters to the page through WebViewBridge.evaluate, but only
 * after onPageReady has run. Until then push appends each call to pushQueue, keeping at most 64
 * and dropping the oldest, and onPageReady drains the queue in arrival order. Once destroyed is
 * set, push discards calls with a warning. A visibility update marked pending before readiness is
 * sent by onPageReady after the flush.
 */
package app.bridge;

import android.util.Log;

import app.math.FloatClamp;
import app.wallpaper2.PageMessageHandler;

import kotlin.Pair;
import kotlin.collections.ArrayDeque;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.json.JSONObject;

public final class PageBridge {

    public final WebViewBridge webViewBridge;

    /** SetWallPaper. */
    public final Function1<JSONObject, DesktopResult> setWallpaper;

    /** OpenSettingPage. */
    public final Function0<DesktopResult> openSettingPage;

    /** FirstScreenReady. */
    public final Function0<?> firstScreenReady;

    /** PreDownloadWallpaper. */
    public final Function1<JSONObject, DesktopResult> preDownloadWallpaper;

    /** CancelPreDownload, given the id. */
    public final Function1<String, ?> cancelPreDownload;

    /** QueryLocalWallpaper. */
    public final Function1<JSONObject, DesktopResult> queryLocalWallpaper;

    /**
     * Double-ended queue of pairs of method name and parameter.
     */
    public final ArrayDeque<Pair<String, JSONObject>> pushQueue;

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
    public PageBridge(WebViewBridge webViewBridge, Function1<JSONObject, DesktopResult> setWallpaper, Function0<DesktopResult> openSettingPage, Function0<?> firstScreenReady, Function1<JSONObject, DesktopResult> preDownloadWallpaper, Function1<String, ?> cancelPreDownload, Function1<JSONObject, DesktopResult> queryLocalWallpaper) {
        this.webViewBridge = webViewBridge;
        this.setWallpaper = setWallpaper;
        this.openSettingPage = openSettingPage;
        this.firstScreenReady = firstScreenReady;
        this.preDownloadWallpaper = preDownloadWallpaper;
        this.cancelPreDownload = cancelPreDownload;
        this.queryLocalWallpaper = queryLocalWallpaper;
        this.pushQueue = new ArrayDeque<>();
    }

    /** One message posted by the page: its text, source origin and whether the main frame sent it. */
    public final Object receive(final String message, final String origin, final boolean mainFrame) {
        return new PageMessageHandler(3, this, PageBridge.class, "receive", "receive(Ljava/lang/String;Ljava/lang/String;Z)V", 0).invoke(message, origin, mainFrame);
    }

    public final void onPageReady() {
        // Set before draining so that any push made from here on goes straight to evaluate instead
        // of into the queue being emptied.
        this.pageReady = true;
        final ArrayDeque<Pair<String, JSONObject>> pushQueue = this.pushQueue;
        StringBuilder stringBuilder = new StringBuilder("page ready, flushing ");
        stringBuilder.append(pushQueue.size());
        stringBuilder.append(" buffered push(es)");
        String str = stringBuilder.toString();
        Intrinsics.checkNotNullParameter(str, "message");
        // Taking from the front replays calls in the order push received them: pushes A, B, C
        // reach the page as A, B, C.
        while (!pushQueue.isEmpty()) {
            final Pair<String, JSONObject> pair = pushQueue.removeFirst();
            this.webViewBridge.evaluate(pair.getFirst(), pair.getSecond());
        }
        if (this.visibilityPending) {
            pushVideoVisibility();
        }
    }

    public final void push(final String method, final JSONObject param) {
        Intrinsics.checkNotNullParameter(method, "method");
        Intrinsics.checkNotNullParameter(param, "param");
        // A destroyed bridge drops the call even when the page is ready; the warning write is
        // wrapped so a failure inside it does not escape push.
        if (this.destroyed) {
            StringBuilder stringBuilder = new StringBuilder("push ");
            stringBuilder.append(method);
            stringBuilder.append(" dropped: bridge destroyed");
            String dropped = stringBuilder.toString();
            Intrinsics.checkNotNullParameter(dropped, "message");
            try {
                Log.w("DeskGoBridge", StringsKt.take(dropped, 600));
                return;
            } catch (Throwable th) {
                FloatClamp.failure(th);
                return;
            }
        } else if (this.pageReady) {
            StringBuilder stringBuilder2 = new StringBuilder("-> push ");
            stringBuilder2.append(method);
            stringBuilder2.append(" ");
            stringBuilder2.append(param);
            String sent = stringBuilder2.toString();
            Intrinsics.checkNotNullParameter(sent, "message");
            this.webViewBridge.evaluate(method, param);
        } else {
            ArrayDeque<Pair<String, JSONObject>> pushQueue = this.pushQueue;
            StringBuilder stringBuilder3 = new StringBuilder("push ");
            stringBuilder3.append(method);
            stringBuilder3.append(" BUFFERED: page has not sent onPageReady yet (");
            stringBuilder3.append(pushQueue.size() + 1);
            stringBuilder3.append(" waiting)");
            String buffered = stringBuilder3.toString();
            Intrinsics.checkNotNullParameter(buffered, "message");
            try {
                Log.w("DeskGoBridge", StringsKt.take(buffered, 600));
            } catch (Throwable th) {
                FloatClamp.failure(th);
            }
            // keep at most 64 buffered pushes, dropping the oldest
            if (pushQueue.size() >= 64) {
                pushQueue.removeFirst();
            }
            // With 64 already waiting, a 65th push removes the oldest and appends the new one,
            // leaving 64.
            pushQueue.addLast(new Pair<>(method, param));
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
                Intrinsics.checkNotNullExpressionValue(put, "put(...)");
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
