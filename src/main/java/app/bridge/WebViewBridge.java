/*
 * Sends a method call with a JSON parameter into the page by running a JavaScript snippet that
 * passes an envelope of seq, method and param to window.C2JBridge. The constructor also keeps the
 * two feature-check suppliers (WEB_MESSAGE_LISTENER and DOCUMENT_START_SCRIPT) and a registrar that
 * adds the page's web message listener on the same WebView.
 */
package app.bridge;

import android.webkit.WebView;

import androidx.webkit.ScriptHandler;
import androidx.webkit.WebViewCompat;

import java.util.Collections;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class WebViewBridge {

    public final WebView webView;

    public final Function0<Boolean> webMessageListenerSupported;

    public final Function0<Boolean> documentStartScriptSupported;
    
    public final Function2<String, Function3<String, String, Boolean, Object>, Unit> listenerRegistrar;
    
    /**
     * Incremented before use, so the first call sends seq 1 and each later call one more.
     */
    public int seq;
    
    public ScriptHandler scriptHandler;
    
    public boolean injectFallback;
    
    public boolean installed;
    
    public WebViewBridge(final WebView webView) {
        final BridgeComponentFactory bridgeComponentFactory = new BridgeComponentFactory(0);
        final BridgeComponentFactory bridgeComponentFactory2 = new BridgeComponentFactory(1);
        // Registers the listener under the name the document-start script posts to, for the given
        // origin only, and hands each message to the receiver as (text, origin, main frame).
        final Function2<String, Function3<String, String, Boolean, Object>, Unit> listenerRegistrar = (origin, receiver) -> {
            WebViewCompat.addWebMessageListener(webView, "XiaoEDesktopBridge", Collections.singleton(origin),
                    (view, message, sourceOrigin, isMainFrame, reply) -> receiver.invoke(message.getData(), sourceOrigin.toString(), isMainFrame));
            return Unit.INSTANCE;
        };
        Intrinsics.checkNotNullParameter(webView, "web");
        this.webView = webView;
        this.webMessageListenerSupported = bridgeComponentFactory;
        this.documentStartScriptSupported = bridgeComponentFactory2;
        this.listenerRegistrar = listenerRegistrar;
    }

    public final void evaluate(String method, final JSONObject args) {
        try {
            Intrinsics.checkNotNullParameter(method, "method");
            Intrinsics.checkNotNullParameter(args, "param");
            // The leading window.C2JBridge&& check makes the snippet do nothing when the page has
            // not defined that function. A first call with method "VideoVisibilityChanged" and
            // {"visible":true} sends seq 1, that method and that param.
            String result = "window.C2JBridge&&window.C2JBridge(" + new JSONObject().put("seq", ++this.seq).put("method", method).put("param", args) + ");";
            Intrinsics.checkNotNullParameter("evaluate: " + result, "message");
            EvaluateCallback evaluateCallback = new EvaluateCallback(0);
            this.webView.evaluateJavascript(result, evaluateCallback);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // rethrows checked exceptions (JSONException) without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
