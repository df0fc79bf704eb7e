/*
 * Holds the mutable state of one download that DownloadController and DownloadTask read and
 * update.
 */
package download;

import app.wallpaper2.TaskHandle;

public final class DownloadRequest {
    public final String requestId;
    /**
     * Compared with the controller's generation in isCurrent.
     */
    public final int generation;
    /**
     * -1 until progress is reported; DownloadTask pushes 100 if this is below 100.
     */
    public int progress;
    public long lastUpdateTime;
    public TaskHandle job;
    public SlotHandle slot;
    /**
     * Set once the slot is prepared and cleared when launch proceeds; together with launched, it
     * makes launch open the setter at most once.
     */
    public boolean readyToLaunch;
    public boolean launched;

    public DownloadRequest(String requestId, int generation) {
        this.requestId = requestId;
        this.generation = generation;
        this.progress = -1;
        this.lastUpdateTime = Long.MIN_VALUE;
    }
}
