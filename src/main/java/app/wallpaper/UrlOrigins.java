package app.wallpaper;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public abstract class UrlOrigins {
    public static final Set ALLOWED_ORIGINS = SetsKt.setOf(new String[]{"https://app-origin.example", "http://localhost:4174", "http://127.0.0.1:4174"});
    public static final List VIDEO_SEGMENTS = ArraysKt.asList(new String[]{"", "", "", "", "", ""});
    public static final List IMAGE_SUFFIXES = ArraysKt.asList(new String[]{"", ".jpg", ".jpeg", ".png"});
    public static final Regex pathMatcher = new Regex("");

    // Drops the query of a content host URL when the query matches pathMatcher and there is no fragment.
    public static String stripTrackingQuery(String url) {
        String stripped;
        int queryIndex = url.indexOf('?', 0);
        if (queryIndex < 0 || url.indexOf('#', 0) >= 0 || !StringsKt.startsWith(url, "https://content-host.example/", false)) {
            stripped = url;
        } else {
            String query = url.substring(queryIndex + 1);
            if (pathMatcher.matches(query)) {
                stripped = url.substring(0, queryIndex);
            } else {
                stripped = url;
            }
        }
        return stripped;
    }

    public static String mapOrigin(String url) throws URISyntaxException {
        String origin = fetchOrigin(url);
        return Intrinsics.areEqual(origin, "https://content-host.example") ? "https://app-origin.example" : origin;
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
            if (!Intrinsics.areEqual(fetchOrigin(url), allowedOrigin) || !StringsKt.startsWith(rawPath, "/media/", false)) {
                if (allowedOrigin.equals("https://app-origin.example") && Intrinsics.areEqual(fetchOrigin(url), "https://content-host.example")) {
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
                        } while (!StringsKt.startsWith(rawPath, "/videos/" + ((String) iterator.next()) + "/", false));
                    }
                    pathAllowed = videoPath || StringsKt.startsWith(rawPath, "/images/origin/", false);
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
                    Iterable segments = (Iterable) StringsKt.split(rawPath, new char[]{}, false, 0);
                    if (!(segments instanceof Collection) || !((Collection) segments).isEmpty()) {
                        Iterator segmentIterator = segments.iterator();
                        while (segmentIterator.hasNext()) {
                            String segment = (String) segmentIterator.next();
                            if (Intrinsics.areEqual(segment, "..") || Intrinsics.areEqual(segment, ".")) {
                                dotSegment = true;
                                break;
                            }
                        }
                    }
                    if (!dotSegment && StringsKt.endsWith(rawPath, "", false)) {
                        allowed = true;
                    }
                }
            }
            result = Boolean.valueOf(allowed);
        } catch (Throwable th) {
            result = ResultKt.createFailure(th);
        }
        if (result instanceof Result.Failure) {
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
                    && ((Intrinsics.areEqual(fetchOrigin(url), allowedOrigin) && StringsKt.startsWith(rawPath, "/media/", false)) || (allowedOrigin.equals("https://app-origin.example") && Intrinsics.areEqual(fetchOrigin(url), "https://content-host.example") && StringsKt.startsWith(rawPath, "/images/origin/", false)))
                    && uri.getUserInfo() == null && uri.getFragment() == null && uri.getRawQuery() == null && url.length() <= 2048) {
                Pattern pattern = Pattern.compile("");
                if (pattern.matcher(rawPath).matches()) {
                    // Rejects paths with "." or ".." segments.
                    boolean dotSegment = false;
                    Iterable segments = (Iterable) StringsKt.split(rawPath, new char[]{}, false, 0);
                    if (!(segments instanceof Collection) || !((Collection) segments).isEmpty()) {
                        Iterator segmentIterator = segments.iterator();
                        while (segmentIterator.hasNext()) {
                            String segment = (String) segmentIterator.next();
                            if (Intrinsics.areEqual(segment, "..") || Intrinsics.areEqual(segment, ".")) {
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
                                if (StringsKt.endsWith(rawPath, (String) iterator.next(), false)) {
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
            result = ResultKt.createFailure(th);
        }
        if (result instanceof Result.Failure) {
            result = false;
        }
        return ((Boolean) result).booleanValue();
    }

    public static String fetchOrigin(String url) throws URISyntaxException {
        URI uri = new URI(url);
        return uri.getScheme() + "://" + uri.getRawAuthority();
    }
}
