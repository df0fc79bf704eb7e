/*
 * Downloads wallpaper images and videos into the app cache directory and keeps one shared cache
 * object per cache path. loadWallpaper checks and maps the URL, then asks the media cache to fetch
 * it with a 160 MiB limit. The cache's fetch path leads to downloadWithRetry, which calls
 * downloadOnce up to three times. Each attempt streams the response into a hidden temporary file
 * next to the target, checks the length and the file signature, and only then renames it into
 * place. A shared two-thread scheduler runs a watchdog for each attempt, and cancellation is
 * tracked by a per-attempt flag together with the thread's interrupt status.
 */
package app.wallpaper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import app.math.FloatClamp;
import app.sequence.SharedMediaCacheFactory;
import app.sequence.ValueMapper;
import kotlin.collections.SetsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class WallpaperMediaLoader {
    /**
     * Nothing else in this class reads this field.
     */
    public static final ValueMapper openConnection = new ValueMapper(15);
    /**
     * The pool is shared by every download, so at most two watchdog tasks run at any one moment.
     */
    public static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(2, new CancelThreadFactory());
    /**
     * Cache objects keyed by absolute directory path, so every caller asking for the same path
     * gets the same instance.
     */
    public static final ConcurrentHashMap cacheEntries = new ConcurrentHashMap<>();

    /**
     * Returns the one shared cache for the "remote-media" directory.
     */
    public static MediaCache getMediaCache(Context context) {
        File file = context.getCacheDir();
        String path = new File(file, "remote-media").getAbsolutePath();
        ConcurrentHashMap c = cacheEntries;
        // A new creator is built on every call, but computeIfAbsent only uses it when no instance
        // is stored under the path yet.
        SharedMediaCacheFactory creator = new SharedMediaCacheFactory(2, path);
        Object cache = c.computeIfAbsent(path, new DispatchFunction(creator, 1));
        return (MediaCache) cache;
    }

    /**
     * Returns the shared cache for one image directory under "remote-images", keyed by the
     * absolute path of that directory.
     */
    public static MediaCache getImageCacheEntry(Context context, String key) {
        File file = context.getCacheDir();
        File imagesDir = new File(file, "remote-images");
        // A leading dot is dropped only to form the directory name: ".abc" and "abc" both map to
        // the directory "abc". The key itself goes to MediaCacheFactory unchanged, dot included.
        String name = key.startsWith(".") ? key.substring(1) : key;
        String path = new File(imagesDir, name).getAbsolutePath();
        ConcurrentHashMap c = cacheEntries;
        MediaCacheFactory entry = new MediaCacheFactory(path, key);
        Object cache = c.computeIfAbsent(path, new DispatchFunction(entry, 2));
        return (MediaCache) cache;
    }

    /**
     * Builds one cache entry for each subdirectory that already exists under "remote-images";
     * plain files are skipped.
     */
    public static ArrayList<MediaCache> listCacheEntries(Context context) {
        File file = context.getCacheDir();
        File[] files = new File(file, "remote-images").listFiles();
        // listFiles returns null when the directory is missing or unreadable, which is treated as
        // having no entries.
        if (files == null) {
            files = new File[0];
        }
        ArrayList<File> directories = new ArrayList<>();
        for (File candidate : files) {
            if (candidate.isDirectory()) {
                directories.add(candidate);
            }
        }
        ArrayList<MediaCache> entries = new ArrayList<>(directories.size());
        Iterator<File> it = directories.iterator();
        while (it.hasNext()) {
            // Adding "." to the directory name forms a key that getImageCacheEntry strips back to
            // the same path, so entries already in the shared map are reused.
            entries.add(getImageCacheEntry(context, "." + it.next().getName()));
        }
        return entries;
    }

    /**
     * Sums the current size of the media cache and the size of every existing image cache
     * directory.
     */
    public static long measureCache(Context context) throws NoSuchAlgorithmException {
        ArrayList<MediaCache> imageEntries = listCacheEntries(context);
        Iterator<MediaCache> it = imageEntries.iterator();
        while (it.hasNext()) {
            // Each image entry is passed an empty key set before any size is read.
            it.next().pinKeys(SetsKt.emptySet());
        }
        MediaCache mediaCache = getMediaCache(context);
        long size = mediaCache.currentSize();
        Iterator<MediaCache> it2 = imageEntries.iterator();
        long imagesSize = 0;
        while (it2.hasNext()) {
            imagesSize += it2.next().currentSize();
        }
        return size + imagesSize;
    }

    /**
     * Loads one wallpaper through the media cache and wraps the resulting file path in a
     * WallpaperMedia, logging either the outcome or the failing stage.
     */
    public static ImportedWallpaper loadWallpaper(Context context, String wallpaperId, String url, Function2 onProgress) throws InterruptedException, URISyntaxException {
        String resolvedUrl = resolveServerUrl(context, url);
        // The original URL and the resolved one must both pass the origin check, or the call stops
        // here.
        if (!UrlOrigins.isAllowedMediaUrl(url, resolvedUrl)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        long startedAt = System.nanoTime();
        Ref.BooleanRef cacheHit = new Ref.BooleanRef();
        // Starts as true and is handed to the fetch callback by reference, so the logged value is
        // whatever the callback leaves in it.
        cacheHit.element = true;
        File file;
        try {
            // 160 MiB download limit
            file = getMediaCache(context).fetch(url, 167772160L, new CacheLoader(cacheHit, onProgress, url, 1));
        } catch (Exception e) {
            // Picks the stage to log: a MediaCacheException supplies its own reason; otherwise a
            // message starting with "cache:" counts as "cache" and anything else as "network".
            MediaCacheException failure = e instanceof MediaCacheException ? (MediaCacheException) e : null;
            String stage = failure != null ? failure.reason : null;
            if (stage == null) {
                String message = e.getMessage();
                stage = message != null && message.startsWith("cache:") ? "cache" : "network";
            }
            Log.w("WallpaperMedia", "id=" + wallpaperId + " stage=" + stage + " error=" + e.getClass().getSimpleName() + " detail=" + e.getMessage());
            // The same exception is rethrown after logging, so callers still see the original
            // type.
            throw e;
        }
        Log.i("WallpaperMedia", "id=" + wallpaperId + " cacheHit=" + cacheHit.element + " bytes=" + file.length() + " elapsedMs=" + ((System.nanoTime() - startedAt) / 1000000));
        return new ImportedWallpaper(0, wallpaperId, 0.5F, 0.5F, null, file.getAbsolutePath(), null);
    }

    /**
     * Runs up to three attempts and rethrows the last failure. After attempt 1 it waits 250 ms,
     * after attempt 2 it waits 750 ms, and a failure on attempt 3 (i == 2) is thrown.
     */
    public static void downloadWithRetry(File target, boolean isVideo, long maxBytes, Function2 onProgress, Function0<? extends HttpURLConnection> connector) {
        try {
            int i = 0;
            while (true) {
                int attempt = i + 1;
                if (i < 3) {
                    // Checked before each attempt so that an interrupt during the sleep or before
                    // the first attempt stops the loop without opening a connection.
                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedException("Download cancelled");
                    }
                    logDownload("download begin: video=" + isVideo + " attempt=" + attempt);
                    // Progress is reset to zero with an unknown total at the start of every
                    // attempt, so a retry restarts the reported progress.
                    onProgress.invoke(0L, null);
                    try {
                        downloadOnce(target, isVideo, maxBytes, onProgress, connector);
                        break;
                    } catch (IOException e) {
                        // An I/O failure caused by cancellation is turned into
                        // InterruptedException, so it is never retried.
                        if (Thread.currentThread().isInterrupted()) {
                            throw new InterruptedException("Download cancelled");
                        }
                        MediaCacheException cause = e instanceof MediaCacheException ? (MediaCacheException) e : null;
                        String reason = cause != null ? cause.reason : null;
                        if (reason == null) {
                            reason = "network";
                        }
                        logDownload("download attempt=" + attempt + " stage=" + reason + " detail=" + e.getMessage());
                        // A MediaCacheException marked not retryable, such as HTTP 404, a bad
                        // content type or the size limit, ends the loop on the first attempt.
                        if (i == 2 || ((e instanceof MediaCacheException) && !((MediaCacheException) e).retryable)) {
                            throw e;
                        }
                        Thread.sleep(i == 0 ? 250L : 750L);
                        i = attempt;
                    }
                } else {
                    return;
                }
            }
        } catch (Throwable t) {
            // Lets the checked IOException and InterruptedException leave this method even though
            // it declares neither.
            throw sneakyThrow(t);
        }
    }

    /**
     * Performs one HTTP GET into a temporary file and moves it to target only after every check
     * passes. Any failure deletes the temporary file and disconnects.
     */
    public static void downloadOnce(File target, boolean isVideo, long maxBytes, Function2 onProgress, Function0<? extends HttpURLConnection> connector) throws IOException, InterruptedException {
        AtomicBoolean cancelled = new AtomicBoolean(false);
        Thread thread = Thread.currentThread();
        HttpURLConnection httpURLConnection = connector.invoke();
        File file = target.getParentFile();
        // The temporary file sits in the target's directory and is named with a leading dot, the
        // target name, a random UUID and ".part". Concurrent attempts therefore never share a
        // file, and the final renameTo stays within one directory.
        File temporaryFile = new File(file, '.' + target.getName() + '-' + UUID.randomUUID() + ".part");
        long startedAt = System.nanoTime();
        // The watchdog is given this thread, the cancel flag and the connection, and runs every
        // 100 ms until it is cancelled on either exit path.
        Future watchdog = scheduler.scheduleWithFixedDelay(new TaskRunnable(thread, cancelled, httpURLConnection, 0), 100L, 100L, TimeUnit.MILLISECONDS);
        // Stays true until the success path finishes, so the finally block tears everything down
        // on any exception.
        boolean disconnect = true;
        try {
            // With redirects disabled, a 3xx reply reaches the non-200 branch and fails as a
            // non-retryable "http" error.
            httpURLConnection.setInstanceFollowRedirects(false);
            httpURLConnection.setConnectTimeout(10000);
            httpURLConnection.setReadTimeout(15000);
            // Asks the server not to compress the body, so the byte count can be compared with
            // Content-Length.
            httpURLConnection.setRequestProperty("Accept-Encoding", "identity");
            logDownload("download connect start: video=" + isVideo + " elapsedMs=" + ((System.nanoTime() - startedAt) / 1000000));
            long requestStartedAt = System.nanoTime();
            httpURLConnection.connect();
            long connectMs = (System.nanoTime() - requestStartedAt) / 1000000;
            int status = httpURLConnection.getResponseCode();
            String path = httpURLConnection.getURL().getPath();
            String serverConnection = httpURLConnection.getHeaderField("Connection");
            long elapsedMs = (System.nanoTime() - startedAt) / 1000000;
            logDownload("download http=" + status + " path=" + path + " connectMs=" + connectMs + " serverConn=" + serverConnection + " elapsedMs=" + elapsedMs);
            if (status == 200) {
                String contentType = httpURLConnection.getContentType();
                // Keeps only the media type: "Image/JPEG; charset=x" becomes "image/jpeg". Without
                // a ';' the whole header is used, and a missing header gives null, which no
                // allowed set contains.
                String mediaType = contentType == null ? null : StringsKt.trim(StringsKt.substringBefore(contentType, ';', contentType)).toString();
                String lowerCase = mediaType != null ? mediaType.toLowerCase(Locale.ROOT) : null;
                Set<String> allowedTypes = isVideo ? SetsKt.setOf("video/mp4", "application/octet-stream") : SetsKt.setOf("image/webp", "image/jpeg", "image/png", "application/octet-stream");
                if (!allowedTypes.contains(lowerCase)) {
                    throw new MediaCacheException("validation", "Unexpected content type: " + lowerCase, false);
                }
                long total = httpURLConnection.getContentLengthLong();
                boolean hasKnownLength = total >= 0;
                // A length of -1 means unknown and is accepted here; in that case the size limit
                // is enforced while reading. A declared length of 0 fails as a limit error.
                if (total == 0 || total > maxBytes) {
                    throw new MediaCacheException("limit", "Wallpaper exceeds download limit", false);
                }
                Long knownTotal = hasKnownLength ? Long.valueOf(total) : null;
                logDownload("download stream open: total=" + knownTotal + " video=" + isVideo);
                long lastProgressAt = System.nanoTime();
                InputStream input = httpURLConnection.getInputStream();
                long reportedBytes = -1L;
                long downloaded = 0L;
                try {
                    FileOutputStream output;
                    try {
                        output = new FileOutputStream(temporaryFile);
                    } catch (IOException e) {
                        String message = e.getMessage();
                        throw new MediaCacheException("cache", message == null ? "Cannot create temporary file" : message, false);
                    }
                    try {
                        byte[] buffer = new byte[32768];
                        while (true) {
                            // Checked on every chunk so that a cancel or interrupt stops the copy
                            // within one read.
                            checkCancelled(cancelled, thread);
                            // A fixed 90-second budget for the whole attempt, measured from before
                            // connecting, regardless of the read timeout.
                            if (System.nanoTime() - startedAt > 90000000000L) {
                                throw new IOException("Wallpaper download timed out");
                            }
                            int byteCount = input.read(buffer);
                            if (byteCount < 0) {
                                break;
                            }
                            downloaded += byteCount;
                            if (downloaded > maxBytes) {
                                throw new MediaCacheException("limit", "Wallpaper exceeds download limit", false);
                            }
                            try {
                                output.write(buffer, 0, byteCount);
                            } catch (IOException e) {
                                String message = e.getMessage();
                                throw new MediaCacheException("cache", message == null ? "Cannot write temporary file" : message, false);
                            }
                            long at = System.nanoTime();
                            // Progress callbacks are limited to one per 100 ms. reportedBytes
                            // records the last value sent so that a final report is made only if
                            // it is stale.
                            if ((at - lastProgressAt) / 1000000 >= 100) {
                                checkCancelled(cancelled, thread);
                                onProgress.invoke(downloaded, knownTotal);
                                lastProgressAt = at;
                                reportedBytes = downloaded;
                            }
                        }
                        try {
                            // Forces the written bytes to storage before the file can be renamed
                            // to the target.
                            output.getFD().sync();
                        } catch (IOException e) {
                            String message = e.getMessage();
                            throw new MediaCacheException("cache", message == null ? "Cannot sync temporary file" : message, false);
                        }
                    } catch (Throwable th) {
                        CloseableKt.closeFinally(output, th);
                        throw th;
                    }
                    output.close();
                } catch (Throwable th) {
                    CloseableKt.closeFinally(input, th);
                    throw th;
                }
                input.close();
                checkCancelled(cancelled, thread);
                // A short body is retryable: a declared 1000 bytes with only 900 received fails
                // here with retryable set, as does an empty body of unknown length.
                if (downloaded == 0 || (hasKnownLength && downloaded != total)) {
                    throw new MediaCacheException("download", "Incomplete wallpaper download", true);
                }
                // Reads up to the first 12 bytes of the saved file to check its signature against
                // the requested kind of media.
                byte[] header = new byte[12];
                FileInputStream headerInput = new FileInputStream(temporaryFile);
                int headerRead;
                try {
                    headerRead = headerInput.read(header);
                } catch (Throwable th) {
                    CloseableKt.closeFinally(headerInput, th);
                    throw th;
                }
                headerInput.close();
                // Signature check: MP4 "ftyp" box for videos, JPEG, PNG or RIFF/WEBP for images
                boolean validHeader;
                if (isVideo) {
                    // For video, bytes 4 to 7 must read "ftyp".
                    validHeader = headerRead >= 12 && new String(header, 4, 4, Charsets.UTF_8).equals("ftyp");
                } else if (headerRead < 12) {
                    validHeader = false;
                } else if (header[0] == -1 && header[1] == -40) {
                    validHeader = true;
                } else {
                    FloatClamp.check(8, 12);
                    byte[] signature = Arrays.copyOfRange(header, 0, 8);
                    validHeader = Arrays.equals(signature, new byte[]{-119, 80, 78, 71, 13, 10, 26, 10})
                            || (new String(header, 0, 4, Charsets.UTF_8).equals("RIFF")
                            && new String(header, 8, 4, Charsets.UTF_8).equals("WEBP"));
                }
                if (!validHeader) {
                    throw new MediaCacheException("validation", "Invalid wallpaper media", false);
                }
                checkCancelled(cancelled, thread);
                // renameTo returns false instead of throwing, so a failed move is reported as a
                // non-retryable "cache" error.
                if (!temporaryFile.renameTo(target)) {
                    throw new MediaCacheException("cache", "Unable to cache wallpaper", false);
                }
                if (reportedBytes != downloaded) {
                    onProgress.invoke(downloaded, knownTotal);
                }
                // On success the connection is not disconnected; only the watchdog is cancelled
                // and the leftover temporary path is removed.
                disconnect = false;
                watchdog.cancel(false);
                temporaryFile.delete();
                logDownload("download teardown: video=" + isVideo + " completed=true cancelled=" + cancelled.get() + " disconnect=false");
                return;
            } else {
                // Only timeouts, rate limiting and the listed server errors are marked retryable;
                // any other status fails without a retry.
                Set<Integer> retryableHttpStatuses = SetsKt.setOf(408, 429, 500, 502, 503, 504);
                throw new MediaCacheException("http", "status=" + status, retryableHttpStatuses.contains(Integer.valueOf(status)));
            }
        } catch (IOException e) {
            // If the flag or the interrupt is set, the I/O error is reported as cancellation
            // instead.
            checkCancelled(cancelled, thread);
            throw e;
        } finally {
            if (disconnect) {
                watchdog.cancel(false);
                temporaryFile.delete();
                logDownload("download teardown: video=" + isVideo + " completed=false cancelled=" + cancelled.get() + " disconnect=true");
                httpURLConnection.disconnect();
            }
        }
    }

    /**
     * Sets the flag as well as throwing, so later checks and the teardown log see the attempt as
     * cancelled even if only the interrupt was set.
     */
    public static final void checkCancelled(AtomicBoolean cancelled, Thread thread) throws InterruptedException {
        if (cancelled.get() || thread.isInterrupted()) {
            cancelled.set(true);
            throw new InterruptedException("Wallpaper download cancelled");
        }
    }

    /**
     * Maps the URL's origin and allows any origin other than the production one only when the
     * app's debuggable flag (bit 2 of ApplicationInfo.flags) is set.
     */
    public static String resolveServerUrl(Context context, String url) throws URISyntaxException {
        String mapped = UrlOrigins.mapOrigin(url);
        // Other servers are only allowed in debuggable builds
        if (!"https://media.example".equals(mapped) && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
            throw new IllegalStateException("Development wallpaper server is only available in debug builds");
        }
        return mapped;
    }

    /**
     * Logging failures are caught and passed to FloatClamp.failure, so they never interrupt a
     * download.
     */
    public static void logDownload(String details) {
        try {
            Log.i("WallpaperMedia", details);
        } catch (Throwable th) {
            FloatClamp.failure(th);
        }
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
