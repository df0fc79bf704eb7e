/*
 * Holds the state of one pre-download while it sits in PreDownloader.pending.
 */
package download;

import app.wallpaper2.PreDownloadHandle;

public final class PreDownloadRequest {
    public final String requestId;
    public final String contentId;
    public final boolean isImage;
    /**
     * -1 until progress is reported; on success DownloadTask pushes 100 if this is below 100.
     */
    public int progress;
    public long startedAt;
    public PreDownloadHandle job;
    /**
     * Returned by PreDownloader.findCachedId when this request's content hash matches.
     */
    public Long cachedId;

    public PreDownloadRequest(String requestId, String contentId, boolean isImage) {
        this.requestId = requestId;
        this.contentId = contentId;
        this.isImage = isImage;
        this.progress = -1;
        this.startedAt = Long.MIN_VALUE;
    }
}
