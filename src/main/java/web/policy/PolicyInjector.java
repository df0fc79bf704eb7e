/*
 * Re-fetches same-origin main-frame HTML pages itself and serves them to the WebView with the
 * upstream security headers plus fixed Permissions-Policy, Content-Type and Cache-Control headers.
 * intercept checks the warned flag, then isHtmlRequest, then calls fetcher with headers from
 * buildFetchHeaders, and turns the FetchedDocument into a WebResourceResponse. Most failures call
 * disableInjection, which sets warned, so every later request on this instance gets null and is
 * left to the next handler. Statuses in the 5xx range and 429 are only logged.
 */
package web.policy;

import app.sequence.ValueMapper;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import java.io.ByteArrayInputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import util.GeneralUtils;

public final class PolicyInjector implements RequestInterceptor {
    public static final ResponseHelper responseHelper = new ResponseHelper();
    /**
     * The nine header names that ResponseHelper.extractSecurityHeaders copies from upstream
     * responses; their spelling here becomes the key in FetchedDocument.securityHeaders.
     */
    public static final List<String> policyHeaders = CollectionsKt.listOf(new String[]{"Content-Security-Policy", "Content-Security-Policy-Report-Only", "X-Frame-Options", "Strict-Transport-Security", "X-Content-Type-Options", "Referrer-Policy", "Cross-Origin-Opener-Policy", "Cross-Origin-Embedder-Policy", "Cross-Origin-Resource-Policy"});
    public final String origin = System.getProperty("deskgo.web.origin", "https://cdn.example");
    /**
     * Bound to the shared responseHelper receiver; it returns null for anything that is not a
     * qualifying 2xx HTML response.
     */
    public final Function2<Uri, Map<String, String>, FetchedDocument> fetcher = (Function2) new HttpFetcher(2, responseHelper, ResponseHelper.class, "fetchOverHttp", "fetchOverHttp(Landroid/net/Uri;Ljava/util/Map;)Lcom/example/app/core/web/FetchedDocument;", 0);
    /**
     * Asked for a Cookie value per URL; a null answer falls back to the Cookie header the WebView
     * sent.
     */
    public final Function1<Uri, String> cookieProvider = (Function1) new ValueMapper(8);
    public final Function1<String, Unit> infoLogger = (Function1) new ValueMapper(9);
    public final Function1<String, Unit> warnLogger = (Function1) new ValueMapper(10);
    public final AtomicBoolean warned = new AtomicBoolean(false);

    /**
     * All of these must hold: main frame, GET in any case, http or https scheme, same origin as
     * origin per GeneralUtils.isSameOrigin, and a path ending in '.html' or '/'.
     */
    public final boolean isHtmlRequest(Uri uri, boolean isMainFrame, String method) {
        if (isMainFrame && method != null && method.equalsIgnoreCase("GET")) {
            String scheme = uri.getScheme();
            if (scheme != null) {
                String lowerCase = scheme.toLowerCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                if (lowerCase.equals("https") || lowerCase.equals("http")) {
                    String string = uri.toString();
                    Intrinsics.checkNotNullExpressionValue(string, "toString(...)");
                    if (GeneralUtils.isSameOrigin(this.origin, string)) {
                        String path = uri.getPath();
                        if (path != null && (StringsKt.endsWith(path, ".html", false) || StringsKt.endsWith(path, "/", false))) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public final void disableInjection(String reason) {
        // compareAndSet lets only the first caller log, so concurrent failures produce a single
        // warning.
        if (this.warned.compareAndSet(false, true)) {
            this.warnLogger.invoke("policy injection disabled for this session: " + reason);
        }
    }

    public final WebResourceResponse intercept(WebResourceRequest webResourceRequest) {
        if (this.warned.get()) {
            return null;
        }
        Uri url = webResourceRequest.getUrl();
        boolean isHtml;
        try {
            Intrinsics.checkNotNull(url);
            isHtml = isHtmlRequest(url, webResourceRequest.isForMainFrame(), webResourceRequest.getMethod());
        } catch (Throwable error) {
            this.warnLogger.invoke("policy html match failed: " + error);
            // A matching error only skips this request; it does not disable injection.
            isHtml = false;
        }
        if (!isHtml) {
            return null;
        }
        FetchedDocument document;
        try {
            Intrinsics.checkNotNull(url);
            document = this.fetcher.invoke(url, buildFetchHeaders(webResourceRequest));
        } catch (Throwable error) {
            // Exceptions from the fetch, such as timeouts or unknown hosts, switch injection off
            // for every later page.
            disableInjection("fetch failed " + GeneralUtils.stripQuery(url.toString()) + ": " + error);
            return null;
        }
        // HttpFetcher returns null for non-2xx codes, off-origin or too many redirects, compressed
        // or non-HTML bodies and bodies over 2 MiB, so all of these end up here.
        if (document == null) {
            disableInjection("fetch produced nothing " + GeneralUtils.stripQuery(url.toString()));
            return null;
        }
        if (!(200 <= document.statusCode && document.statusCode < 300)) {
            String message = "upstream status " + document.statusCode + " " + GeneralUtils.stripQuery(url.toString());
            // server errors and rate limiting are only logged, other statuses disable injection
            if ((500 <= document.statusCode && document.statusCode < 600) || document.statusCode == 429) {
                this.warnLogger.invoke(message);
                return null;
            }
            disableInjection(message);
            return null;
        }
        String contentType = document.contentType;
        if (!ResponseHelper.isHtmlContentType(contentType)) {
            disableInjection("non-html " + contentType + " " + GeneralUtils.stripQuery(url.toString()));
            return null;
        }
        this.infoLogger.invoke("policy html injected: " + GeneralUtils.stripQuery(url.toString()));
        String mimeType = StringsKt.trim(StringsKt.substringBefore(contentType, ';', contentType)).toString();
        if (StringsKt.isBlank(mimeType)) {
            mimeType = "text/html";
        }
        int charsetIndex = StringsKt.indexOf(contentType, "charset=", 0, true);
        String charset = null;
        if (charsetIndex >= 0) {
            // Adding 8, the length of 'charset=', starts the substring at the value, e.g. at
            // 'utf-8' in 'text/html; charset=utf-8'.
            String afterCharset = contentType.substring(charsetIndex + 8);
            Intrinsics.checkNotNullExpressionValue(afterCharset, "substring(...)");
            String charsetValue = StringsKt.trim(StringsKt.substringBefore(afterCharset, ';', afterCharset)).toString();
            // strip surrounding quotes
            charset = StringsKt.trim(charsetValue, new char[]{'"', '\''});
            if (charset.length() == 0) {
                charset = null;
            }
        }
        String reasonPhrase = document.reasonPhrase;
        if (reasonPhrase == null) {
            // A null reason phrase is replaced with OK before it reaches the WebResourceResponse
            // constructor.
            reasonPhrase = "OK";
        }
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        // Upstream headers go in first so the three fixed entries below replace any same-named
        // key; Content-Type repeats the full upstream value, parameters included.
        linkedHashMap.putAll(document.securityHeaders);
        linkedHashMap.put("Permissions-Policy", "accelerometer=(), gyroscope=(), magnetometer=()");
        linkedHashMap.put("Content-Type", contentType);
        linkedHashMap.put("Cache-Control", "no-store");
        // The WebView reads the already downloaded body from this stream instead of loading the
        // URL itself.
        return new WebResourceResponse(mimeType, charset, document.statusCode, reasonPhrase, linkedHashMap, new ByteArrayInputStream(document.body));
    }

    /**
     * Copies the WebView request headers, skipping keys that equal, ignoring case, Host,
     * Connection, Cookie or Accept-Encoding as well as conditional and Range headers. It then
     * forces identity encoding, adds a default Accept and sets Cookie from cookieProvider or the
     * original header.
     */
    public final LinkedHashMap<String, String> buildFetchHeaders(WebResourceRequest webResourceRequest) {
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();
        String cookie = null;
        Map<String, String> requestHeaders = webResourceRequest.getRequestHeaders();
        if (requestHeaders != null) {
            Iterable<Map.Entry<String, String>> iterableEntrySet = requestHeaders.entrySet();
            if (iterableEntrySet != null) {
                Map.Entry<String, String> cookieEntry = null;
                Iterator<Map.Entry<String, String>> iterator = iterableEntrySet.iterator();
                while (true) {
                    if (!iterator.hasNext()) {
                        break;
                    }
                    Map.Entry<String, String> next = iterator.next();
                    // The first Cookie entry is remembered only as a fallback for when
                    // cookieProvider returns null.
                    if (StringsKt.equals(next.getKey(), "Cookie", true)) {
                        cookieEntry = next;
                        break;
                    }
                }
                if (cookieEntry != null) {
                    cookie = cookieEntry.getValue();
                }
            }
        }
        Map<String, String> requestHeaders1 = webResourceRequest.getRequestHeaders();
        if (requestHeaders1 != null) {
            for (Map.Entry<String, String> entry : requestHeaders1.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (!StringsKt.equals(key, "Host", true)) {
                    if (!StringsKt.equals(key, "Connection", true)) {
                        if (!StringsKt.equals(key, "Cookie", true)) {
                            if (!StringsKt.equals(key, "Accept-Encoding", true)) {
                                Intrinsics.checkNotNull(key);
                                // conditional and range requests are not forwarded
                                if (!StringsKt.regionMatches(key, 0, "If-", 0, 3, true) && !key.equalsIgnoreCase("Range")) {
                                    // Dropping these asks upstream for the complete page rather
                                    // than a partial or not-modified reply.
                                    linkedHashMap.put(key, value);
                                }
                            }
                        }
                    }
                }
            }
        }
        linkedHashMap.put("Accept-Encoding", "identity");
        linkedHashMap.putIfAbsent("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
        Uri url = webResourceRequest.getUrl();
        Intrinsics.checkNotNullExpressionValue(url, "getUrl(...)");
        String providedCookie = this.cookieProvider.invoke(url);
        if (providedCookie == null) {
            providedCookie = cookie;
        }
        if (providedCookie != null) {
            // HttpFetcher later replaces this value whenever CookieManager has a cookie for the
            // URL.
            linkedHashMap.put("Cookie", providedCookie);
        }
        return linkedHashMap;
    }
}
