package app.wallpaper;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public abstract class UrlOrigins {
    public static final Set ALLOWED_ORIGINS = h0.u_2.R(new String[]{"https://app-origin.example", "http://localhost:4174", "http://127.0.0.1:4174"});
    public static final List VIDEO_SEGMENTS = h0.g_2.M(new String[]{"", "", "", "", "", ""});
    public static final List IMAGE_SUFFIXES = h0.g_2.M(new String[]{"", ".jpg", ".jpeg", ".png"});
    public static final B0.g_2 pathMatcher = new B0.g_2("");

    // Drops the query of a content host URL when the query matches pathMatcher and there is no fragment.
    public static String stripTrackingQuery(String url) {
        String stripped;
        int queryIndex = url.indexOf('?', 0);
        if (queryIndex < 0 || url.indexOf('#', 0) >= 0 || !B0.p_2.T(url, "https://content-host.example/")) {
            stripped = url;
        } else {
            String query = url.substring(queryIndex + 1);
            if (pathMatcher.a(query)) {
                stripped = url.substring(0, queryIndex);
            } else {
                stripped = url;
            }
        }
        return stripped;
    }

    public static String mapOrigin(String url) throws URISyntaxException {
        String origin = fetchOrigin(url);
        return t0.h_2.a(origin, "https://content-host.example") ? "https://app-origin.example" : origin;
    }

    public static boolean isAllowedMediaUrl(String url, String allowedOrigin) {
        boolean allowed = false;
        Object result;
        try {
            URI uri = new URI(url);
            String rawPath = uri.getRawPath();
            if (rawPath == null) {
                rawPath = "";
            }
            boolean pathAllowed;
            if (!t0.h_2.a(fetchOrigin(url), allowedOrigin) || !B0.p_2.T(rawPath, "/media/")) {
                if (allowedOrigin.equals("https://app-origin.example") && t0.h_2.a(fetchOrigin(url), "https://content-host.example")) {
                    boolean videoPath;
                    Iterable iterable = VIDEO_SEGMENTS;
                    if ((iterable instanceof Collection) && ((Collection) iterable).isEmpty()) {
                        videoPath = false;
                    } else {
                        Iterator iterator = iterable.iterator();
                        do {
                            videoPath = true;
                            if (!iterator.hasNext()) {
                                videoPath = false;
                                break;
                            }
                        } while (!B0.p_2.T(rawPath, "/videos/" + ((String) iterator.next()) + "/"));
                    }
                    pathAllowed = videoPath || B0.p_2.T(rawPath, "/images/origin/");
                } else {
                    pathAllowed = false;
                }
            } else {
                pathAllowed = true;
            }
            if (ALLOWED_ORIGINS.contains(allowedOrigin) && pathAllowed && uri.getUserInfo() == null && uri.getFragment() == null && uri.getRawQuery() == null && url.length() <= 2048) {
                Pattern pattern = Pattern.compile("");
                if (pattern.matcher(rawPath).matches()) {
                    // Rejects paths with "." or ".." segments.
                    boolean dotSegment = false;
                    Iterable segments = (Iterable) B0.h_2.h0(new char[]{}, rawPath);
                    if (!(segments instanceof Collection) || !((Collection) segments).isEmpty()) {
                        Iterator segmentIterator = segments.iterator();
                        while (segmentIterator.hasNext()) {
                            String segment = (String) segmentIterator.next();
                            if (t0.h_2.a(segment, "..") || t0.h_2.a(segment, ".")) {
                                dotSegment = true;
                                break;
                            }
                        }
                    }
                    if (!dotSegment && B0.p_2.O(rawPath, "")) {
                        allowed = true;
                    }
                }
            }
            result = Boolean.valueOf(allowed);
        } catch (Throwable th) {
            result = a.a_2.q(th);
        }
        if (result instanceof g0.f_2) {
            result = false;
        }
        return ((Boolean) result).booleanValue();
    }

    public static boolean isAllowedOriginUrl(String url, String allowedOrigin) {
        boolean allowed = false;
        Object result;
        try {
            URI uri = new URI(url);
            String rawPath = uri.getRawPath();
            if (rawPath == null) {
                rawPath = "";
            }
            if (ALLOWED_ORIGINS.contains(allowedOrigin)
                    && ((t0.h_2.a(fetchOrigin(url), allowedOrigin) && B0.p_2.T(rawPath, "/media/")) || (allowedOrigin.equals("https://app-origin.example") && t0.h_2.a(fetchOrigin(url), "https://content-host.example") && B0.p_2.T(rawPath, "/images/origin/")))
                    && uri.getUserInfo() == null && uri.getFragment() == null && uri.getRawQuery() == null && url.length() <= 2048) {
                Pattern pattern = Pattern.compile("");
                if (pattern.matcher(rawPath).matches()) {
                    // Rejects paths with "." or ".." segments.
                    boolean dotSegment = false;
                    Iterable segments = (Iterable) B0.h_2.h0(new char[]{}, rawPath);
                    if (!(segments instanceof Collection) || !((Collection) segments).isEmpty()) {
                        Iterator segmentIterator = segments.iterator();
                        while (segmentIterator.hasNext()) {
                            String segment = (String) segmentIterator.next();
                            if (t0.h_2.a(segment, "..") || t0.h_2.a(segment, ".")) {
                                dotSegment = true;
                                break;
                            }
                        }
                    }
                    if (!dotSegment) {
                        Iterable iterable = IMAGE_SUFFIXES;
                        if (!(iterable instanceof Collection) || !((Collection) iterable).isEmpty()) {
                            Iterator iterator = iterable.iterator();
                            while (iterator.hasNext()) {
                                if (B0.p_2.O(rawPath, (String) iterator.next())) {
                                    allowed = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            result = Boolean.valueOf(allowed);
        } catch (Throwable th) {
            result = a.a_2.q(th);
        }
        if (result instanceof g0.f_2) {
            result = false;
        }
        return ((Boolean) result).booleanValue();
    }

    public static String fetchOrigin(String url) throws URISyntaxException {
        URI uri = new URI(url);
        return uri.getScheme() + "://" + uri.getRawAuthority();
    }
}
