/*
 * Tracks pre-downloads in flight in a map keyed by request id. DownloadTask removes each entry on
 * completion and pushes status only while the map still holds that same object. cancelAll cancels
 * every job and empties the map, which makes any later completion stale. findCachedId looks an
 * entry up by a hash of its content URL, and mainRunner receives the progress FetchTask items
 * posted by ProgressCallback.
 */
package download;

import app.wallpaper2.PreDownloadHandle;

import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

import app.wallpaper.RemoteMediaFiles;
import app.wallpaper.UrlOrigins;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;

public final class PreDownloader {

    /**
     * Accepts 1 to 80 characters, each a letter, digit, underscore or hyphen.
     */
    public static final Regex ID_PATTERN = new Regex("[A-Za-z0-9_-]{1,80}");

    public int generation;
    public final Function3 videoLoader;
    public final Function3 imageLoader;
    public final Function2 pusher;
    public final Function1 ioSubmitter;
    /**
     * Receives the kind 2 FetchTask progress items posted by ProgressCallback.
     */
    public final Function1 mainRunner;

    /** Dispatched pre-downloads by id. */
    public final ConcurrentHashMap pending = new ConcurrentHashMap<>();

    public PreDownloader(Function3 videoLoader,
                         Function3 imageLoader,
                         Function2 pusher,
                         Function1 ioSubmitter,
                         Function1 mainRunner) {
        this.videoLoader = videoLoader;
        this.imageLoader = imageLoader;
        this.pusher = pusher;
        this.ioSubmitter = ioSubmitter;
        this.mainRunner = mainRunner;
    }

    public final void cancelAll(String reason) {
        ConcurrentHashMap pending = this.pending;
        if (pending.isEmpty()) {
            return;
        }

        // A request whose job is still null is skipped and is only removed by the clear below.
        Collection collection = pending.values();
        for (PreDownloadRequest request : (Collection<PreDownloadRequest>) collection) {
            PreDownloadHandle job = request.job;
            if (job != null) {
                job.future.cancel(true);
            }
        }

        // Clearing after the cancels means completions that still arrive find no entry and push
        // nothing.
        pending.clear();
    }

    /**
     * Returns the cached id of the pending request whose normalized content URL hashes to the given value.
     */
    public final Long findCachedId(String contentHash) throws NoSuchAlgorithmException {
        // The first match in iteration order wins, and ConcurrentHashMap gives no fixed order, so
        // with several matches the result is not fixed.
        for (Object entry : this.pending.values()) {
            PreDownloadRequest request = (PreDownloadRequest) entry;
            // The contentId is passed through UrlOrigins.stripTrackingQuery before hashing, unlike
            // the local URL built in DownloadTask, which hashes the raw contentId.
            if (Intrinsics.areEqual(RemoteMediaFiles.sha256Hex(UrlOrigins.stripTrackingQuery(request.contentId)), contentHash)) {
                return request.cachedId;
            }
        }

        // Null when the map is empty or no entry matches, and also when the matching entry's
        // cachedId is null.
        return null;
    }
}
