/*
 * Loads wallpaper media for the wallpaper center from an id, a URL and a progress callback, always
 * using the application context. Kind 1 handles images: it checks the URL's origin, fetches the
 * file through an image cache chosen by the path's extension and pins the URL in that cache. It
 * then logs cache hit, size and elapsed time, or logs the failing stage and rethrows. Kind 0 and
 * every other kind hand off to WallpaperMediaLoader.loadWallpaper.
 */
package app.wallpaper2;

import android.content.Context;
import android.util.Log;

import com.tencent.deskgo.feature.catalog.WallpaperCenterActivity;

import app.wallpaper.CacheLoader;
import app.wallpaper.MediaCache;
import app.wallpaper.MediaCacheException;
import app.wallpaper.UrlOrigins;
import app.wallpaper.WallpaperMediaLoader;
import util.GeneralUtils;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

/**
 * 壁纸媒体加载入口；kind 1 加载图片并记录缓存命中与耗时，其余加载壁纸。
 */
public final class MediaLoader implements Function3 {
    public final int kind;
    public final WallpaperCenterActivity activity;

    public MediaLoader(WallpaperCenterActivity owner, int syntheticKind) {
        kind = syntheticKind;
        activity = owner;
    }

    @Override
    public final Object invoke(Object idValue, Object urlValue, Object progressValue) {
        try {
            return load(idValue, urlValue, progressValue);
        } catch (Exception e) {
            // Checked exceptions leave unchanged, as from the Kotlin caller's view.
            throw rethrowUnchecked(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public final Object load(Object idValue, Object urlValue, Object progressValue) throws InterruptedException, URISyntaxException, NoSuchAlgorithmException {
        Context appContext = activity;
        String id = (String) idValue;
        String url = (String) urlValue;
        Function2 progress = (Function2) progressValue;
        switch (kind) {
            case 0: {
                int mode = WallpaperCenterActivity.DEFAULT_MODE;
                Context applicationContext = appContext.getApplicationContext();
                Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
                return WallpaperMediaLoader.loadWallpaper(applicationContext, id, url, progress);
            }
            case 1: {
                int mode = WallpaperCenterActivity.DEFAULT_MODE;
                Context applicationContext2 = appContext.getApplicationContext();
                Intrinsics.checkNotNullExpressionValue(applicationContext2, "getApplicationContext(...)");
                // The URL must pass the allowed-origin check against the server URL resolved for
                // it; otherwise the load fails with IllegalArgumentException before any cache
                // access.
                if (!UrlOrigins.isAllowedOriginUrl(url, WallpaperMediaLoader.resolveServerUrl(applicationContext2, url))) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                String rawPath = new URI(url).getRawPath();
                Intrinsics.checkNotNullExpressionValue(rawPath, "getRawPath(...)");
                // The text taken from the raw path is lowercased with Locale.ROOT, prefixed with a
                // dot, and selects the image cache entry.
                String suffix = StringsKt.substringAfterLast(rawPath, '.', rawPath).toLowerCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(suffix, "toLowerCase(...)");
                String extension = ".".concat(suffix);
                long startTime = System.nanoTime();
                Ref.BooleanRef cacheHit = new Ref.BooleanRef();
                // The hit flag starts true and is handed to the CacheLoader, so the logged
                // cacheHit is whatever the loader leaves in it.
                cacheHit.element = true;
                MediaCache cache = WallpaperMediaLoader.getImageCacheEntry(applicationContext2, extension);
                try {
                    File file = cache.fetch(url, 20971520L, new CacheLoader(cacheHit, progress, url, 0));
                    // Pinning happens only after a successful fetch; a failed fetch pins nothing.
                    cache.pinKeys(GeneralUtils.singletonSet(url));
                    // Elapsed time is nanoseconds divided by 1,000,000 with truncation, so for
                    // example 12,700,000 ns logs elapsedMs=12.
                    Log.i("WallpaperMedia", "id=" + id + " kind=image cacheHit=" + cacheHit.element + " bytes=" + file.length() + " elapsedMs=" + (System.nanoTime() - startTime) / 1000000);
                    return file;
                } catch (Exception e) {
                    // Stage prefers the reason carried by a MediaCacheException; without one it is
                    // "cache" when the message passes the "cache:" check and "network" otherwise,
                    // including for a null message. The original exception is rethrown after
                    // logging.
                    String reason = e instanceof MediaCacheException ? ((MediaCacheException) e).reason : null;
                    String stage = reason;
                    if (stage == null) {
                        reason = e.getMessage();
                        stage = reason != null && StringsKt.startsWith(reason, "cache:", false) ? "cache" : "network";
                    }
                    Log.w("WallpaperMedia", "id=" + id + " kind=image stage=" + stage + " error=" + e.getClass().getSimpleName() + " detail=" + e.getMessage());
                    throw e;
                }
            }
            default: {
                int mode = WallpaperCenterActivity.DEFAULT_MODE;
                Context applicationContext3 = appContext.getApplicationContext();
                Intrinsics.checkNotNullExpressionValue(applicationContext3, "getApplicationContext(...)");
                return WallpaperMediaLoader.loadWallpaper(applicationContext3, id, url, progress);
            }
        }
    }
}
