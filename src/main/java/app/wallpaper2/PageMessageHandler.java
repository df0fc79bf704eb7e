/*
 * Handles one message posted by the web page, on behalf of the bound PageBridge, given the message
 * text, its source origin and whether it came from the main frame. The message must pass checks on
 * bridge state, frame, origin, size and the current page URL. It is then parsed into an envelope:
 * a page-ready signal, an ignored echo, a method call, or null when malformed. Method calls go to
 * callbacks held by the PageBridge. The resulting DesktopResult becomes JSON and is sent back by
 * evaluating a script that calls window.J2CBridgeCallback. Drops and malformed envelopes go to the
 * warning log, cut to 600 characters.
 */
package app.wallpaper2;

import android.util.Log;
import android.webkit.WebView;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bridge.BridgeSentinel;
import app.bridge.DesktopBridgeHost;
import app.bridge.DesktopResult;
import app.bridge.EvaluateCallback;
import app.bridge.PageBridge;
import envelope.Envelope;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Result;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import util.GeneralUtils;

public final class PageMessageHandler extends FunctionReferenceImpl implements Function3 {
    public PageMessageHandler(final int arity, final Object receiver, final Class owner, final String name, final String signature, final int flags) {
        super(arity, receiver, owner, name, signature, flags);
    }

    /** Validates a message posted by the page, parses its envelope and answers J2C calls. */
    @Override
    public final Object invoke(final Object messageValue, final Object originValue, final Object mainFrameValue) {
        // JSON building below declares JSONException; it is rethrown unchecked so that invoke
        // keeps the Function3 signature.
        try {
            final String message = (String)messageValue;
            final String origin = (String)originValue;
            // The third argument is the main-frame flag; messages from subframes are dropped.
            final boolean mainFrame = (Boolean)mainFrameValue;
            final PageBridge bridge = (PageBridge)this.receiver;
            final WebView webView = bridge.webViewBridge.webView;
            final String url = webView.getUrl();
            String dropReason;
            // The checks run in order and only the first failing reason is kept, so a destroyed
            // bridge is reported as such even when the origin is also wrong.
            if (bridge.destroyed) {
                dropReason = "bridge destroyed";
            } else if (!mainFrame) {
                dropReason = "not the main frame";
            } else if (!origin.equals(GeneralUtils.pageOrigin())) {
                dropReason = "source origin '" + origin + "' != trusted '" + GeneralUtils.pageOrigin() + "'";
            } else if (message.length() > 512000) {
                dropReason = "message too long (" + message.length() + ')';
            } else if (!GeneralUtils.isSameOrigin(GeneralUtils.pageOrigin(), (url != null) ? url : "")) {
                dropReason = "current page '" + GeneralUtils.stripQuery(url) + "' is not the trusted origin";
            } else {
                dropReason = null;
            }
            // Any drop reason ends handling here, and nothing is sent back to the page.
            if (dropReason != null) {
                final String dropMessage = "DROP message: " + dropReason;
                Intrinsics.checkNotNullParameter(dropMessage, "message");
                try {
                    Log.w("DeskGoBridge", StringsKt.take(dropMessage, 600));
                } catch (Throwable e) {
                    Envelope.failure(e);
                }
            } else {
                final int length = message.length();
                // envelope ends up holding one of these two sentinels, which need no reply, a
                // DesktopBridgeHost for a call, or null when the envelope is malformed.
                final BridgeSentinel callbackEchoIgnored = BridgeSentinel.failure;
                final BridgeSentinel onPageReady = BridgeSentinel.success;
                // Parse the envelope; null means it is malformed.
                Envelope envelope;
                if (length <= 512000) {
                    Object parsed;
                    try {
                        parsed = new JSONObject(message);
                    } catch (Throwable e) {
                        parsed = Envelope.failure(e);
                    }
                    // A parse failure becomes null, so invalid JSON falls through to the
                    // unparsable-envelope log.
                    final JSONObject envelopeJson = (JSONObject)(parsed instanceof Result.Failure ? null : parsed);
                    if (envelopeJson != null) {
                        final Object argsValue = envelopeJson.opt("args");
                        // Wrong types count as absent: an args value that is not an array, or a
                        // name that is not a string, becomes null.
                        final JSONArray args = (argsValue instanceof JSONArray) ? (JSONArray)argsValue : null;
                        final Object nameValue = envelopeJson.opt("name");
                        final String name = (nameValue instanceof String) ? (String)nameValue : null;
                        // Only the name selects the kind: onPageReady, J2CBridge for a call, while
                        // any other or missing name is ignored as an echo.
                        if (Intrinsics.areEqual(name, "onPageReady")) {
                            envelope = onPageReady;
                        } else if (!Intrinsics.areEqual(name, "J2CBridge")) {
                            envelope = callbackEchoIgnored;
                        } else {
                            final Object firstArg = (args != null) ? args.opt(0) : null;
                            // The call is the first element of args and must be a JSON object, for
                            // example
                            // {"name":"J2CBridge","args":[{"method":"X","seq":1,"param":{}}]}.
                            final JSONObject call = (firstArg instanceof JSONObject) ? (JSONObject)firstArg : null;
                            if (call != null) {
                                final Object methodValue = call.opt("method");
                                final String method = (methodValue instanceof String) ? (String)methodValue : null;
                                // The method must be non-blank and at most 128 characters; a
                                // C2JBridgeCallback method is the page echoing a callback and is
                                // ignored.
                                if (method != null && !StringsKt.isBlank(method) && method.length() <= 128) {
                                    if (method.equals("C2JBridgeCallback")) {
                                        envelope = callbackEchoIgnored;
                                    } else {
                                        // seq must be a number or a short non-blank string
                                        Object seqValue = call.opt("seq");
                                        // Integer and Long values pass as they are; a non-integer
                                        // number such as 1.5, a boolean, JSON null or a missing
                                        // seq becomes null, and the whole envelope is rejected.
                                        if (!(seqValue instanceof Integer) && !(seqValue instanceof Long)) {
                                            if (seqValue instanceof String) {
                                                final String seqString = (String)seqValue;
                                                if (StringsKt.isBlank(seqString) || seqString.length() > 64) {
                                                    seqValue = null;
                                                }
                                            } else {
                                                seqValue = null;
                                            }
                                        }
                                        if (seqValue != null) {
                                            final Object paramValue = call.opt("param");
                                            JSONObject param;
                                            // A missing or JSON-null param means an empty object.
                                            if (paramValue != null && !paramValue.equals(JSONObject.NULL)) {
                                                if (paramValue instanceof JSONObject) {
                                                    param = (JSONObject)paramValue;
                                                } else {
                                                    // Arrays are unwrapped: [] gives an empty object and
                                                    // [{...}] gives its only object; any other shape
                                                    // leaves param null, which is answered later with
                                                    // code 1002.
                                                    final boolean isArray = paramValue instanceof JSONArray;
                                                    if (isArray && ((JSONArray)paramValue).length() == 0) {
                                                        param = new JSONObject();
                                                    } else if (isArray) {
                                                        final JSONArray paramArray = (JSONArray)paramValue;
                                                        if (paramArray.length() == 1) {
                                                            final Object onlyItem = paramArray.opt(0);
                                                            param = (onlyItem instanceof JSONObject) ? (JSONObject)onlyItem : null;
                                                        } else {
                                                            param = null;
                                                        }
                                                    } else {
                                                        param = null;
                                                    }
                                                }
                                            } else {
                                                param = new JSONObject();
                                            }
                                            envelope = new DesktopBridgeHost(method, param, seqValue);
                                        } else {
                                            envelope = null;
                                        }
                                    }
                                } else {
                                    envelope = null;
                                }
                            } else {
                                envelope = null;
                            }
                        }
                    } else {
                        envelope = null;
                    }
                } else {
                    envelope = null;
                }
                if (envelope == null) {
                    // Only the first 200 characters of the raw message are logged.
                    final String unparsable = "DROP message: unparsable envelope (" + message.length() + " chars): " + StringsKt.take(message, 200);
                    Intrinsics.checkNotNullParameter(unparsable, "message");
                    try {
                        Log.w("DeskGoBridge", StringsKt.take(unparsable, 600));
                    } catch (Throwable e) {
                        Envelope.failure(e);
                    }
                } else if (envelope.equals(onPageReady)) {
                    bridge.onPageReady();
                } else if (envelope.equals(callbackEchoIgnored)) {
                    // Ignored echoes are only built into a debug message and get no reply.
                    Intrinsics.checkNotNullParameter("<- ignored: " + StringsKt.take(message, 200), "message");
                } else {
                    if (!(envelope instanceof DesktopBridgeHost)) {
                        throw new NoWhenBranchMatchedException();
                    }
                    final DesktopBridgeHost desktopBridgeHost = (DesktopBridgeHost)envelope;
                    final String method = desktopBridgeHost.method;
                    final Object seq = desktopBridgeHost.seq;
                    Intrinsics.checkNotNullParameter("<- J2C " + method + " seq=" + seq, "message");
                    DesktopResult desktopResult;
                    // If a wallpaper call arrives before the page-ready signal, the page is first
                    // marked ready so that the call can proceed.
                    if ((method.equals("SetWallPaper") || method.equals("PreDownloadWallpaper")) && !bridge.pageReady) {
                        final String warning = method + " before onPageReady: treating the page as ready";
                        Intrinsics.checkNotNullParameter(warning, "message");
                        try {
                            Log.w("DeskGoBridge", StringsKt.take(warning, 600));
                        } catch (Throwable e1) {
                            Envelope.failure(e1);
                        }
                        bridge.onPageReady();
                    }

                    final JSONObject extra = desktopBridgeHost.param;
                    // A param that could not be turned into an object is answered with 1002
                    // without calling any handler.
                    if (extra == null) {
                        desktopResult = new DesktopResult(1002, "invalid param for " + method, null, 4);
                    } else {
                        switch (method) {
                            case "SetWallPaper": {
                                Object result;
                                // An exception from a handler is caught and answered as 1005
                                // internal error, so the page still gets its callback; the other
                                // handler cases below follow the same rule.
                                try {
                                    result = (DesktopResult)bridge.setWallpaper.invoke(extra);
                                } catch (Throwable e1) {
                                    result = Envelope.failure(e1);
                                }
                                desktopResult = (DesktopResult)(result instanceof Result.Failure ? new DesktopResult(1005, "internal error", null, 4) : result);
                                break;
                            }
                            case "CancelPreDownload": {
                                // A missing or non-string id skips the cancel, and errors from the
                                // cancel are swallowed; the page gets code 0 either way.
                                Object idValue = extra.opt("id");
                                if (!(idValue instanceof String)) {
                                    idValue = null;
                                }
                                final String id = (String)idValue;
                                if (id != null) {
                                    try {
                                        bridge.cancelPreDownload.invoke(id);
                                    } catch (Throwable e1) {
                                        Envelope.failure(e1);
                                    }
                                }
                                desktopResult = new DesktopResult(0, null, null, 6);
                                break;
                            }
                            case "FirstScreenReady": {
                                Object result;
                                try {
                                    // The handler returns nothing here, so success is answered
                                    // with a fixed code 0.
                                    bridge.firstScreenReady.invoke();
                                    result = new DesktopResult(0, null, null, 6);
                                } catch (Throwable e1) {
                                    result = Envelope.failure(e1);
                                }
                                desktopResult = (DesktopResult)(result instanceof Result.Failure ? new DesktopResult(1005, "internal error", null, 4) : result);
                                break;
                            }
                            case "PreDownloadWallpaper": {
                                Object result;
                                try {
                                    result = (DesktopResult)bridge.preDownloadWallpaper.invoke(extra);
                                } catch (Throwable e1) {
                                    result = Envelope.failure(e1);
                                }
                                desktopResult = (DesktopResult)(result instanceof Result.Failure ? new DesktopResult(1005, "internal error", null, 4) : result);
                                break;
                            }
                            case "OpenSettingPage": {
                                Object result;
                                try {
                                    result = (DesktopResult)bridge.openSettingPage.invoke();
                                } catch (Throwable e1) {
                                    result = Envelope.failure(e1);
                                }
                                desktopResult = (DesktopResult)(result instanceof Result.Failure ? new DesktopResult(1005, "internal error", null, 4) : result);
                                break;
                            }
                            case "QuerySupportFunc": {
                                // Replies through a separate push carrying an empty supports list,
                                // then acknowledges the call itself with code 0.
                                final JSONObject supports = new JSONObject().put("supports", new JSONArray());
                                Intrinsics.checkNotNullExpressionValue(supports, "put(...)");
                                bridge.push("ReplySupportFunc", supports);
                                desktopResult = new DesktopResult(0, null, null, 6);
                                break;
                            }
                            case "QueryLocalWallpaper": {
                                Object result;
                                try {
                                    result = (DesktopResult)bridge.queryLocalWallpaper.invoke(extra);
                                } catch (Throwable e1) {
                                    result = Envelope.failure(e1);
                                }
                                desktopResult = (DesktopResult)(result instanceof Result.Failure ? new DesktopResult(1005, "internal error", null, 4) : result);
                                break;
                            }
                            default:
                                // Unknown method names get 1001, with the name echoed in the
                                // message.
                                desktopResult = new DesktopResult(1001, "method not supported: " + method, null, 4);
                                break;
                        }
                    }

                    final String callback = "-> callback seq=" + seq + " code=" + desktopResult.code + " message=" + desktopResult.message;
                    Intrinsics.checkNotNullParameter(callback, "message");
                    // The reply holds code and message, then every data key except those two, so
                    // data cannot override them; org.json leaves out message when it is null.
                    final JSONObject reply = new JSONObject().put("code", desktopResult.code).put("message", desktopResult.message);
                    final JSONObject data = desktopResult.data;
                    if (data != null) {
                        final Iterator<String> keys = data.keys();
                        if (keys != null) {
                            while (keys.hasNext()) {
                                final String key = keys.next();
                                if (!Intrinsics.areEqual(key, "code") && !Intrinsics.areEqual(key, "message")) {
                                    reply.put(key, data.get(key));
                                }
                            }
                        }
                    }
                    Intrinsics.checkNotNull(reply);
                    // A numeric seq is written as a JavaScript number and anything else as a
                    // quoted string: seq 7 gives s=7, seq "a1" gives s="a1".
                    final String quote = (seq instanceof Number) ? seq.toString() : JSONObject.quote(seq.toString());
                    // The callback is called positionally when it declares two or more parameters,
                    // and otherwise with one {seq,data} object; the returned string says which
                    // form ran, or that no callback exists.
                    final String script = "(function(){var f=window.J2CBridgeCallback;if(typeof f!=='function')return 'no J2CBridgeCallback';var s=" + quote + ";var d=" + reply + ";if(f.length>=2){f(s,d);return 'positional';}f({seq:s,data:d});return 'object';})();";
                    Intrinsics.checkNotNullParameter("evaluate: " + script, "message");
                    webView.evaluateJavascript(script, new EvaluateCallback(0));
                }
            }
            // Every path that does not throw returns Unit, including dropped and ignored messages.
            return Unit.INSTANCE;
        } catch (JSONException jsonException) {
            throw rethrow(jsonException);
        }
    }

    /** Throws any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
