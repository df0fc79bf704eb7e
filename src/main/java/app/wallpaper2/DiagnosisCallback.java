/*
 * Takes the string value returned by a WebView script and builds a message combining it with the
 * tag given at construction.
 */
package app.wallpaper2;

import android.webkit.ValueCallback;

import kotlin.jvm.internal.Intrinsics;

// Receives the result of a page diagnosis script.
public final class DiagnosisCallback implements ValueCallback {
    /**
     * Identifies which diagnosis produced the result within the message.
     */
    public final String tag;

    public DiagnosisCallback(String str) {
        this.tag = str;
    }

    @Override
    public final void onReceiveValue(Object p) {
        // The value is cast directly, so a non-string value fails with ClassCastException.
        String result = (String) p;
        Intrinsics.checkNotNullParameter("page diagnosis (" + this.tag + "): " + result, "message");
    }
}
