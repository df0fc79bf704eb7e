/*
 * Sends a method call with a JSON parameter into the page by running a JavaScript snippet that
 * passes an envelope of seq, method and param to window.C2JBridge. The constructor also keeps the
 * two feature-check suppliers, BridgeComponentFactory kinds 0 and 1, and a q_2 built on the same
 * WebView.
 */
package app.bridge;

import android.webkit.WebView;

import B0.q_2;

import org.json.JSONObject;

import s0.p_2;

public final class WebViewBridge {

    public final WebView webView;

    public final s0.a_2 messageListenerName;

    public final s0.a_2 documentStartScriptName;
    
    public final p_2 jsEvaluator;
    
    /**
     * Incremented before use, so the first call sends seq 1 and each later call one more.
     */
    public int seq;
    
    public q.i_2 seqSource;
    
    public boolean pageReady;
    
    public boolean destroyed;
    
    public WebViewBridge(final WebView webView) {
        final BridgeComponentFactory bridgeComponentFactory = new BridgeComponentFactory(0);
        final BridgeComponentFactory bridgeComponentFactory2 = new BridgeComponentFactory(1);
        final q_2 boundSceneIdFunction = new q_2(2, webView);
        t0.h_2.f(webView, "web");
        this.webView = webView;
        this.messageListenerName = bridgeComponentFactory;
        this.documentStartScriptName = bridgeComponentFactory2;
        this.jsEvaluator = boundSceneIdFunction;
    }

    public final void evaluate(String method, final JSONObject args) {
        try {
            t0.h_2.f(method, "method");
            t0.h_2.f(args, "param");
            // The leading window.C2JBridge&& check makes the snippet do nothing when the page has
            // not defined that function. A first call with method "VideoVisibilityChanged" and
            // {"visible":true} sends seq 1, that method and that param.
            String result = "window.C2JBridge&&window.C2JBridge(" + new JSONObject().put("seq", ++this.seq).put("method", method).put("param", args) + ");";
            t0.h_2.f("evaluate: " + result, "message");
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
