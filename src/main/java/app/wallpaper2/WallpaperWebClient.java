/*
 * Runs the wallpaper center's WebView through each page load. At page start it clears per-page
 * flags on the activity, may install a nativeCall shim, cancels downloads and resets the page
 * bridge. At page finish it runs a diagnostic script, restores a saved scroll offset and starts a
 * ProbeRunnable that polls for the first rendered card. The activity's failureCount is the probe
 * generation: it is bumped at both start and finish, so only the newest probe chain keeps running.
 * mainFrameFailed is cleared at start and decides at finish whether a probe starts at all.
 * Navigation is confined to one origin, main-frame errors go to handleMainFrameFailure, and
 * local-asset-host requests that pass the /wallpaper/ check are answered from on-device files,
 * including files still being downloaded, with single byte ranges honoured.
 */
package app.wallpaper2;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.deskgo.feature.catalog.WallpaperCenterActivity;

import app.bridge.EvaluateCallback;
import app.bridge.PageBridge;
import app.bridge.WebViewBridge;
import app.wallpaper.RemoteMediaFiles;
import app.wallpaper.UrlOrigins;
import download.DownloadController;
import download.PreDownloadRequest;
import download.PreDownloader;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.RangesKt;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;
import util.GeneralUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class WallpaperWebClient extends WebViewClient {

    /**
     * Owning activity; all page, probe, download and bridge state that this client reads or resets
     * lives on it.
     */
    public final WallpaperCenterActivity activity;

    public WallpaperWebClient(WallpaperCenterActivity wallpaperCenterActivity) {
        this.activity = wallpaperCenterActivity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Intrinsics.checkNotNullParameter(view, "view");
        String printable = GeneralUtils.stripQuery(url);
        boolean bridgeInstalled = this.activity.bridge != null;
        GeneralUtils.acknowledge("page started: " + printable + " bridgeInstalled=" + bridgeInstalled);
        // Cleared so that a failure flagged during the previous load does not stop onPageFinished
        // from starting this page's probe.
        this.activity.mainFrameFailed = false;
        WallpaperCenterActivity wallpaperCenterActivity = this.activity;
        // A new generation stops any probe still running for the previous page.
        wallpaperCenterActivity.failureCount++;
        SystemClock.elapsedRealtime();
        WallpaperCenterActivity wallpaperCenterActivity2 = this.activity;
        PageState pageState = wallpaperCenterActivity2.pageState;
        // ProbeRunnable stops while holdReveal is true, so clearing it lets this page's probe
        // poll.
        pageState.revealBlocked = false;
        WebViewBridge webMessenger = wallpaperCenterActivity2.webMessenger;
        // The script defines window.external.nativeCall, which posts {name, args} as a JSON string
        // to the page-side bridge object's postMessage. If that definition throws, it replaces
        // window.external with an object holding only nativeCall, and any further error is
        // swallowed.
        if (webMessenger != null && webMessenger.injectFallback && webMessenger.installed) {
            webMessenger.webView.evaluateJavascript("(function () {\n  function nativeCall(name, args) {\n    var bridge = window.XiaoEDesktopBridge;\n    if (!bridge || typeof bridge.postMessage !== \"function\") return;\n    try {\n      bridge.postMessage(JSON.stringify({ name: String(name), args: args === undefined ? [] : args }));\n    } catch (error) {}\n  }\n  try {\n    Object.defineProperty(window.external, \"nativeCall\", { value: nativeCall, configurable: true, writable: true });\n  } catch (error) {\n    try {\n      Object.defineProperty(window, \"external\", { value: { nativeCall: nativeCall }, configurable: true });\n    } catch (inner) {}\n  }\n})();", new EvaluateCallback(0));
        }
        // Downloads begun for the old page are stopped: the current one, then every pre-download,
        // tagged with the reason "page started".
        DownloadController downloadController = this.activity.downloadController;
        if (downloadController != null) {
            downloadController.cancelCurrent();
        }
        PreDownloader preDownloader = this.activity.preDownloader;
        if (preDownloader != null) {
            preDownloader.cancelAll("page started");
        }
        // Bridge readiness is reset and queued pushes are dropped. visibilityPending becomes true
        // only when videoVisible is exactly Boolean.FALSE, so null and TRUE both give false.
        PageBridge pageBridge = this.activity.bridge;
        if (pageBridge != null) {
            pageBridge.pageReady = false;
            pageBridge.pushQueue.clear();
            pageBridge.visibilityPending = Intrinsics.areEqual(pageBridge.videoVisible, Boolean.FALSE);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Intrinsics.checkNotNullParameter(view, "view");
        GeneralUtils.acknowledge("page finished: " + GeneralUtils.stripQuery(url));
        WallpaperCenterActivity wallpaperCenterActivity = this.activity;
        WebView web = wallpaperCenterActivity.webView;
        if (web == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            web = null;
        }
        // Diagnostic script that returns one JSON string with several reports. It lists which
        // bridge globals exist, the user agent's tail, URL search and hash, pixel ratio, viewport
        // and accelerometer policy. It also includes safe-area insets, measured with a temporary
        // fixed div, and the rounded rectangles of the round and apply buttons.
        web.evaluateJavascript("(function(){return JSON.stringify({nativeCall:typeof (window.external&&window.external.nativeCall),J2CBridgeCallback:typeof window.J2CBridgeCallback,C2JBridge:typeof window.C2JBridge,ua:navigator.userAgent.slice(-90),search:location.search,hash:location.hash,dpr:window.devicePixelRatio,viewport:[window.innerWidth,window.innerHeight],sensorPolicy:(function(){try{return document.featurePolicy?document.featurePolicy.allowsFeature('accelerometer'):'n/a'}catch(e){return 'err'}})(),safe:(function(){var d=document.createElement('div');d.style.cssText='position:fixed;top:0;left:0;padding:env(safe-area-inset-top) env(safe-area-inset-right) env(safe-area-inset-bottom) env(safe-area-inset-left)';document.body.appendChild(d);var s=getComputedStyle(d);var r=[s.paddingTop,s.paddingRight,s.paddingBottom,s.paddingLeft];document.body.removeChild(d);return r;})(),buttons:Array.prototype.map.call(document.querySelectorAll('.round-btn,.apply-btn'),function(e){var r=e.getBoundingClientRect();return [Math.round(r.left),Math.round(r.top),Math.round(r.width),Math.round(r.height)];})});})()", new EvaluateCallback(1));
        // A saved offset above zero is restored once; zero or a negative value skips restoring.
        int scrollY = this.activity.restoredScrollY;
        if (scrollY > 0) {
            // The injected script gives up after 120 tries spaced 100 ms apart, about 12 s,
            // leaving the page where it is.
            WebView web2 = this.activity.webView;
            if (web2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("web");
                web2 = null;
            }
            // Retries the scroll until the cards are laid out tall enough to reach the saved offset.
            web2.evaluateJavascript(StringsKt.trimIndent("\n                        (() => { const y = " + scrollY + "; let attempts = 0;\n                          const restore = () => {\n                            if (document.querySelector('.card,.wallpaper-card') && document.documentElement.scrollHeight >= y + innerHeight) {\n                              window.scrollTo(0, y);\n                            } else if (++attempts < 120) setTimeout(restore, 100);\n                          }; restore(); })();\n                    "), null);
            // Zeroed so that a later onPageFinished in this activity does not scroll again.
            this.activity.restoredScrollY = 0;
        }
        WallpaperCenterActivity wallpaperCenterActivity2 = this.activity;
        // No probe starts after a main-frame failure. The increment makes a new generation, so a
        // chain from an earlier load sees a mismatch and stops. The new ProbeRunnable, run at once
        // with a fresh attempt counter, matches.
        if (!wallpaperCenterActivity2.mainFrameFailed) {
            wallpaperCenterActivity2.failureCount++;
            Intrinsics.checkNotNullParameter("probe started (generation " + wallpaperCenterActivity2.failureCount + ") " + wallpaperCenterActivity2.describeState(), "message");
            new ProbeRunnable(wallpaperCenterActivity2, wallpaperCenterActivity2.failureCount, new Ref.IntRef()).run();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(request, "request");
        String targetUrl = request.getUrl().toString();
        Intrinsics.checkNotNullExpressionValue(targetUrl, "toString(...)");
        // Only URLs with the same origin as the wallpaper page (setting deskgo.origin) are allowed.
        boolean allowed = GeneralUtils.isSameOrigin(GeneralUtils.pageOrigin(), targetUrl);
        GeneralUtils.acknowledge("navigate " + GeneralUtils.stripQuery(request.getUrl().toString()) + " mainFrame=" + request.isForMainFrame() + " trusted=" + allowed + (allowed ? "" : " -> BLOCKED as an external link"));
        // Returning true cancels the navigation in the WebView, so any other origin is only logged
        // and never loaded here.
        return !allowed;
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(request, "request");
        Intrinsics.checkNotNullParameter(errorResponse, "response");
        GeneralUtils.logWarning("http error: " + GeneralUtils.stripQuery(request.getUrl().toString()) + " mainFrame=" + request.isForMainFrame() + " status=" + errorResponse.getStatusCode());
        // Only main-frame HTTP errors are handed to the activity; failed subresources are just
        // logged.
        if (request.isForMainFrame()) {
            int i = WallpaperCenterActivity.DEFAULT_MODE;
            this.activity.handleMainFrameFailure();
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(request, "request");
        Intrinsics.checkNotNullParameter(error, "problem");
        GeneralUtils.logWarning("load error: " + GeneralUtils.stripQuery(request.getUrl().toString()) + " mainFrame=" + request.isForMainFrame() + " code=" + error.getErrorCode() + " " + error.getDescription());
        // Same split as onReceivedHttpError: network-level failures of the main document go to
        // handleMainFrameFailure, and the rest are only logged.
        if (request.isForMainFrame()) {
            int i = WallpaperCenterActivity.DEFAULT_MODE;
            this.activity.handleMainFrameFailure();
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // WebView calls this off the UI thread, so the sleeps below block only the loader thread.
        try {
            InputStream fileInputStream;
            Long fl;
            Intrinsics.checkNotNullParameter(view, "view");
            Intrinsics.checkNotNullParameter(request, "request");
            Uri requestUri = request.getUrl();
            // Only wallpaper videos on the local asset host are served from the on-device cache.
            if (!Intrinsics.areEqual(requestUri.getHost(), "appassets.androidplatform.net") || requestUri.getPath() == null || !StringsKt.startsWith(requestUri.getPath(), "/wallpaper/", false)) {
                return super.shouldInterceptRequest(view, request);
            }
            String cleanUrl = GeneralUtils.stripQuery(requestUri.toString());
            Map map = request.getRequestHeaders();
            GeneralUtils.acknowledge("intercept wallpaper: " + cleanUrl + " range=" + (map != null ? (String) map.get("Range") : null));
            int i = WallpaperCenterActivity.DEFAULT_MODE;
            WallpaperCenterActivity owner = this.activity;
            String path = request.getUrl().getPath();
            if (path == null) {
                // A null return lets WebView fetch the resource itself.
                return null;
            }
            // Base headers for every video reply. Accept-Ranges tells the player that byte ranges
            // may be requested. no-store keeps WebView from caching a file that may still be
            // growing.
            Map mapOf = MapsKt.mapOf(new Pair("Accept-Ranges", "bytes"), new Pair("Cache-Control", "no-store"));
            // hashToken is derived from the request path and is the key shared with the download
            // layer below.
            String hashToken = StringsKt.removeSuffix(StringsKt.substringAfterLast(path, '/', path), ".mp4");
            PreDownloader preDownloader = owner.preDownloader;
            // The file is still being downloaded when a pending request hashes to the same name.
            boolean isActiveDownload = false;
            if (preDownloader != null) {
                // A match means this exact video is still queued or downloading, even if no file
                // exists for it yet.
                for (Object pending : preDownloader.pending.values()) {
                    PreDownloadRequest pendingRequest = (PreDownloadRequest) pending;
                    if (Intrinsics.areEqual(RemoteMediaFiles.sha256Hex(UrlOrigins.stripTrackingQuery(pendingRequest.contentId)), hashToken)) {
                        isActiveDownload = true;
                        break;
                    }
                }
            }
            PreDownloader preDownloader2 = owner.preDownloader;
            // findCachedId's result is used as the video's full size in bytes; null means that
            // size is not known yet.
            Long knownTotalBytes = preDownloader2 != null ? preDownloader2.findCachedId(hashToken) : null;
            // A complete file is preferred, with a partial file as the fallback.
            File findCompleteFile = RemoteMediaFiles.findCompleteFile(owner.getApplicationContext(), path);
            File localFile = findCompleteFile;
            if (findCompleteFile == null) {
                localFile = RemoteMediaFiles.findPartialFile(owner.getApplicationContext(), path);
            }
            // Give a running download up to 2 s to create its file.
            if (localFile == null && isActiveDownload) {
                Intrinsics.checkNotNullParameter("serveLocalWallpaper waiting for file: hash=" + hashToken + " total=" + knownTotalBytes, "message");
                int i2 = 0;
                while (i2 < 40) {
                    localFile = RemoteMediaFiles.findCompleteFile(owner.getApplicationContext(), path);
                    if (localFile == null) {
                        localFile = RemoteMediaFiles.findPartialFile(owner.getApplicationContext(), path);
                    }
                    if (localFile != null) {
                        break;
                    }
                    Thread.sleep(50L);
                    i2++;
                }
            }
            File serveFile = localFile;
            if (serveFile == null) {
                GeneralUtils.logWarning("local wallpaper miss: " + GeneralUtils.stripQuery(request.getUrl().toString()));
                // The file is neither cached nor created in time, so the page gets an empty-bodied
                // 404.
                return new WebResourceResponse("text/plain", null, 404, "Not Found", MapsKt.emptyMap(), new ByteArrayInputStream(new byte[0]));
            }
            // Give a running download up to 1 s to report the full size.
            if (isActiveDownload && knownTotalBytes == null) {
                int i3 = 0;
                while (true) {
                    if (i3 >= 20) {
                        break;
                    }
                    Thread.sleep(50L);
                    PreDownloader preDownloader3 = owner.preDownloader;
                    if (preDownloader3 != null) {
                        fl = preDownloader3.findCachedId(hashToken);
                    } else {
                        fl = null;
                    }
                    knownTotalBytes = fl;
                    if (knownTotalBytes == null) {
                        i3++;
                    } else {
                        break;
                    }
                }
            }
            // Without a known total, the file's current length is used as the total. isPartial
            // needs all three: an active download, a known total, and a file still shorter than
            // that total, e.g. 300000 of 1000000 bytes.
            long fileSize = serveFile.length();
            long totalBytes = knownTotalBytes != null ? knownTotalBytes.longValue() : fileSize;
            boolean isPartial = isActiveDownload && knownTotalBytes != null && fileSize < totalBytes;
            String fileName = serveFile.getName();
            Map map2 = request.getRequestHeaders();
            Intrinsics.checkNotNullParameter("serveLocalWallpaper hit: name=" + fileName + " local=" + fileSize + " total=" + totalBytes + " downloading=" + isActiveDownload + " partial=" + isPartial + " range=" + (map2 != null ? (String) map2.get("Range") : null), "message");
            Map<String, String> map3 = request.getRequestHeaders();
            String rangeHeader = map3 != null ? map3.get("Range") : null;
            // Last valid byte index; Math.max keeps it at 0 for an empty file instead of -1.
            long maxEnd = Math.max(0L, totalBytes - 1);
            Pair pair = new Pair(0L, Long.valueOf(maxEnd));
            // Only "bytes=start-" or "bytes=start-end" is parsed, and an empty end group gives
            // maxEnd. Suffix ranges such as "bytes=-500", range lists or a missing header keep the
            // default full range 0..maxEnd.
            if (rangeHeader != null) {
                String rangeText = StringsKt.trim((CharSequence) rangeHeader).toString();
                MatchResult result = new Regex("bytes=(\\d+)-(\\d*)").matchEntire(rangeText);
                if (result != null) {
                    long start = RangesKt.coerceIn(Long.parseLong(result.getGroupValues().get(1)), 0L, maxEnd);
                    long end = result.getGroupValues().get(2).length() > 0 ? RangesKt.coerceIn(Long.parseLong(result.getGroupValues().get(2)), start, maxEnd) : maxEnd;
                    pair = new Pair(start, end);
                }
            }
            long start2 = ((Number) pair.getFirst()).longValue();
            long end2 = ((Number) pair.getSecond()).longValue();
            // While downloading, stream the requested range from the growing file.
            if (isPartial) {
                // Content-Range advertises the full total, while the stream reads from start2 up
                // to the exclusive end2 + 1 as the file grows.
                long responseLength = Math.max(1L, (end2 - start2) + 1);
                Map headers = new LinkedHashMap(mapOf);
                headers.putAll(MapsKt.mapOf(new Pair("Content-Range", "bytes " + start2 + "-" + end2 + "/" + totalBytes), new Pair("Content-Length", String.valueOf(responseLength))));
                WebResourceResponse growingResponse = new WebResourceResponse("video/mp4", null, 206, "Partial Content", headers, new GrowingFileStream(serveFile, start2, end2 + 1));
                return growingResponse;
            }
            // A request that covers the whole file gets a plain 200. While a download is active,
            // the stream is wrapped in BoundedFileStream with the length measured above.
            if (start2 == 0 && end2 >= maxEnd) {
                if (isActiveDownload) {
                    fileInputStream = new BoundedFileStream(fileSize, new FileInputStream(serveFile));
                } else {
                    fileInputStream = new FileInputStream(serveFile);
                }
                String contentLength = String.valueOf(totalBytes);
                Map fullHeaders;
                if (mapOf.isEmpty()) {
                    fullHeaders = Collections.singletonMap("Content-Length", contentLength);
                } else {
                    Map headers = new LinkedHashMap(mapOf);
                    headers.put("Content-Length", contentLength);
                    fullHeaders = headers;
                }
                return new WebResourceResponse("video/mp4", null, 200, "OK", fullHeaders, fileInputStream);
            }
            // Any other range is a slice of a file that is not growing. The channel moves to
            // start2, and BoundedFileStream gets the range length. For start 200 and end 999 of a
            // 1000-byte file, the headers read Content-Range bytes 200-999/1000 and Content-Length
            // 800.
            long responseLength2 = Math.max(1L, (end2 - start2) + 1);
            FileInputStream sliceStream = new FileInputStream(serveFile);
            sliceStream.getChannel().position(start2);
            Map headers2 = new LinkedHashMap(mapOf);
            headers2.putAll(MapsKt.mapOf(new Pair("Content-Range", "bytes " + start2 + "-" + end2 + "/" + totalBytes), new Pair("Content-Length", String.valueOf(responseLength2))));
            WebResourceResponse sliceResponse = new WebResourceResponse("video/mp4", null, 206, "Partial Content", headers2, new BoundedFileStream(responseLength2, sliceStream));
            return sliceResponse;
        } catch (Throwable undeclared) {
            // sneakyRethrow never returns; writing throw here only tells the compiler that this
            // path ends.
            throw sneakyRethrow(undeclared);
        }
    }

    // Rethrows checked exceptions (I/O, interruption) unchanged without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
