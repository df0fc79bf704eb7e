/*
 * Handles WebView console output. The level, text, source file name and line number of each
 * message are formatted into a debug string. The method then returns true so that the WebView
 * treats the message as consumed.
 */
package app.wallpaper2;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ConsoleLogChromeClient extends WebChromeClient {
    @Override
    public boolean onConsoleMessage(final ConsoleMessage consoleMessage) {
        Intrinsics.checkNotNullParameter(consoleMessage, "message");
        final ConsoleMessage.MessageLevel messageLevel = consoleMessage.messageLevel();
        final String message = consoleMessage.message();
        final String sourceId = consoleMessage.sourceId();
        String substringAfterLast;
        if (sourceId != null) {
            // Keeps only the part after the last slash, so a/b/app.js gives app.js; an id with no
            // slash is kept whole.
            substringAfterLast = StringsKt.substringAfterLast(sourceId, '/', sourceId);
        } else {
            substringAfterLast = null;
        }
        final int lineNumber = consoleMessage.lineNumber();
        // Debug log: the message is built but not written.
        Intrinsics.checkNotNullParameter("[web " + messageLevel + "] " + message + " (" + substringAfterLast + ':' + lineNumber + ')', "message");
        // Returning true marks the message as handled, so the WebView does not log it itself.
        return true;
    }
}
