/*
 * Fetches a page with GET and returns it as a FetchedDocument only when it is a small,
 * uncompressed HTML response. Each loop pass opens a fresh connection with fixed timeouts, copies
 * the caller's headers, forces identity encoding and adds the CookieManager cookie for the URL. A
 * 3xx answer is resolved and followed only within the same scheme, host and port. Any other
 * response that does not qualify yields null, and thrown exceptions escape unchanged through
 * rethrow. Cookies from the final response are stored before the document is built.
 */
package web.policy;

import android.net.Uri;
import android.webkit.CookieManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import util.GeneralUtils;

public final class HttpFetcher extends FunctionReferenceImpl implements Function2 {
    /**
     * Arguments go straight to FunctionReferenceImpl; PolicyInjector passes arity 2, a
     * ResponseHelper receiver and the name fetchOverHttp.
     */
    public HttpFetcher(int arity, Object receiver, Class owner, String name, String signature, int flags) {
        super(arity, receiver, owner, name, signature, flags);
    }

    @Override
    public final FetchedDocument invoke(Object p0, Object p1) {
        Uri uri = (Uri) p0;
        Map<String, String> map = (Map<String, String>) p1;
        try {
            Intrinsics.checkNotNullParameter(uri, "p0");
            Intrinsics.checkNotNullParameter(map, "p1");
            // follows at most 4 redirects, and only within the same scheme, host and port
            for (int redirects = 0; redirects < 4; redirects++) {
                // Four requests at most: values 0 to 3 each make one, and a redirect on the fourth
                // ends the loop, so the method returns null after it.
                URLConnection urlConnection = new URL(uri.toString()).openConnection();
                HttpURLConnection connection;
                if (urlConnection instanceof HttpURLConnection) {
                    connection = (HttpURLConnection) urlConnection;
                } else {
                    connection = null;
                }
                if (connection == null) {
                    return null;
                }
                try {
                    connection.setInstanceFollowRedirects(false);
                    connection.setConnectTimeout(1500);
                    connection.setReadTimeout(2000);
                    connection.setRequestMethod("GET");
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        if (!StringsKt.equals(key, "Host", true) && !StringsKt.equals(key, "Connection", true)) {
                            connection.setRequestProperty(key, value);
                        }
                    }
                    // Set after the copied headers, so it replaces any caller value and the body
                    // arrives uncompressed, which the Content-Encoding check below relies on.
                    connection.setRequestProperty("Accept-Encoding", "identity");
                    String cookie = CookieManager.getInstance().getCookie(uri.toString());
                    if (cookie != null) {
                        // Setting Cookie here replaces a Cookie header copied from the caller, so
                        // a CookieManager value wins; when getCookie returns null the caller's
                        // header stays.
                        connection.setRequestProperty("Cookie", cookie);
                    }
                    int responseCode = connection.getResponseCode();
                    if (300 <= responseCode && responseCode < 400) {
                        String location = connection.getHeaderField("Location");
                        if (location == null) {
                            return null;
                        }
                        Uri target = null;
                        try {
                            target = Uri.parse(new URI(uri.toString()).resolve(location).toString());
                        } catch (Throwable ignored) {
                        }
                        if (target == null) {
                            return null;
                        }
                        if (Intrinsics.areEqual(uri.getScheme(), target.getScheme()) && Intrinsics.areEqual(uri.getHost(), target.getHost())
                                && uri.getPort() == target.getPort()) {
                            uri = target;
                            continue;
                        }
                        return null;
                    }
                    if (200 > responseCode || responseCode >= 300) {
                        return null;
                    }
                    String contentEncoding = connection.getHeaderField("Content-Encoding");
                    // A missing header or identity passes; any other encoding is refused because
                    // the bytes are later served to the WebView unchanged.
                    if (contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity")) {
                        return null;
                    }
                    String contentType = connection.getContentType();
                    if (contentType == null) {
                        return null;
                    }
                    if (!ResponseHelper.isHtmlContentType(contentType)) {
                        return null;
                    }
                    InputStream inputStream = connection.getInputStream();
                    byte[] body;
                    try {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        byte[] buffer = new byte[8192];
                        int total = 0;
                        while (true) {
                            int read = inputStream.read(buffer);
                            if (read < 0) {
                                body = stream.toByteArray();
                                break;
                            }
                            // total counts bytes before the check, so a body of exactly 2097152
                            // bytes is accepted and the chunk that crosses the limit is never
                            // written.
                            total += read;
                            // bodies larger than 2 MiB are not used
                            if (total > 2097152) {
                                body = null;
                                break;
                            }
                            stream.write(buffer, 0, read);
                        }
                    } catch (Throwable error) {
                        GeneralUtils.closeFinally(inputStream, error);
                        throw error;
                    }
                    inputStream.close();
                    if (body == null) {
                        return null;
                    }
                    ResponseHelper.storeCookies(uri, connection);
                    return new FetchedDocument(responseCode, connection.getResponseMessage(), contentType, body,
                            ResponseHelper.extractSecurityHeaders(connection));
                } finally {
                    // Runs on every exit from the try, including the continue after a redirect, so
                    // no connection is left open between hops.
                    connection.disconnect();
                }
            }
            return null;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // rethrows checked exceptions unchanged without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
