/*
 * Receives the string result of a WebView.evaluateJavascript call and builds a message from it,
 * prefixed "evaluate result: " for kind 0 or "page bridge snapshot: " for any other kind, then
 * passes it to Intrinsics.checkNotNullParameter; WebViewBridge.evaluate uses kind 0.
 */
package app.bridge;

import android.webkit.ValueCallback;

import kotlin.jvm.internal.Intrinsics;

public final class EvaluateCallback implements ValueCallback {

    public final int kind;
    
    public EvaluateCallback(int i) {
        this.kind = i;
    }
    
    @Override
    public final void onReceiveValue(final Object obj) {
        String result = (String) obj;
        switch (this.kind) {
            case 0:
                StringBuilder stringBuilder = new StringBuilder("evaluate result: ");
                stringBuilder.append(result);
                String message = stringBuilder.toString();
                Intrinsics.checkNotNullParameter(message, "message");
                break;
            default:
                StringBuilder stringBuilder2 = new StringBuilder("page bridge snapshot: ");
                stringBuilder2.append(result);
                String message2 = stringBuilder2.toString();
                Intrinsics.checkNotNullParameter(message2, "message");
                break;
        }
    }
}
