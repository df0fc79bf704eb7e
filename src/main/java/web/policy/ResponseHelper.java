/*
 * Static helpers for HttpFetcher and PolicyInjector. One copies Set-Cookie values from a finished
 * HttpURLConnection into the WebView cookie store, one picks out the policy headers to pass on,
 * and one decides whether a Content-Type names an HTML document.
 */
package web.policy;

import android.net.Uri;
import android.webkit.CookieManager;

import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.collections.MapsKt;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

public final class ResponseHelper {

    public static void storeCookies(Uri uri, HttpURLConnection httpURLConnection) {
        Object found = null;
        List<String> value = null;
        // getHeaderFields keeps the status line under a null key, hence the null check before the
        // case-insensitive match; only the first Set-Cookie entry is used.
        Iterable iterableSet = httpURLConnection.getHeaderFields().entrySet();
        Iterator iterator = iterableSet.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            Object next = iterator.next();
            String key = (String) ((Map.Entry) next).getKey();
            if (key != null && key.equalsIgnoreCase("Set-Cookie")) {
                found = next;
                break;
            }
        }
        Map.Entry entry = (Map.Entry) found;
        if (entry != null) {
            List list = (List) entry.getValue();
            if (list != null) {
                value = list;
            }
            if (value == null) {
                return;
            }
            CookieManager cookieManager = CookieManager.getInstance();
            Iterator cookies = value.iterator();
            while (cookies.hasNext()) {
                // Each cookie string is set for the full URL, and flush then writes the store so
                // later requests see the cookies.
                cookieManager.setCookie(uri.toString(), (String) cookies.next());
            }
            cookieManager.flush();
        }
    }

    public static Map extractSecurityHeaders(HttpURLConnection httpURLConnection) {
        Map<String, List<String>> headerFields = httpURLConnection.getHeaderFields();
        if (headerFields == null) {
            return MapsKt.emptyMap();
        }
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        // One linear scan of the header map per policy name; the result uses the spelling from
        // policyHeaders, in its order, whatever case the server sent.
        for (String headerName : PolicyInjector.policyHeaders) {
            Object found = null;
            Iterator iterator = headerFields.entrySet().iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                Object next = iterator.next();
                String key = (String) ((Map.Entry) next).getKey();
                if (key != null && key.equalsIgnoreCase(headerName)) {
                    found = next;
                    break;
                }
            }
            Map.Entry entry = (Map.Entry) found;
            String firstValue = null;
            if (entry != null) {
                List list = (List) entry.getValue();
                if (list != null) {
                    if (!list.isEmpty()) {
                        // Only the first value of a repeated header is kept; an empty list or a
                        // null first value leaves the header out.
                        firstValue = (String) list.get(0);
                    }
                    if (firstValue != null) {
                        linkedHashMap.put(headerName, firstValue);
                    }
                }
            }
        }
        return linkedHashMap;
    }

    public static boolean isHtmlContentType(String contentType) {
        String mimeType = StringsKt.trim(StringsKt.substringBefore(contentType, ';', contentType)).toString();
        if (StringsKt.isBlank(mimeType)) {
            mimeType = "text/html";
        }
        // Lower-casing with Locale.ROOT keeps the match independent of the device locale, so
        // 'Text/HTML' passes while 'text/plain' and 'application/xml' do not.
        String lowerCase = mimeType.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
        return lowerCase.equals("text/html") || lowerCase.equals("application/xhtml+xml");
    }
}
