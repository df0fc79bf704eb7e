/*
 * Wraps the Future from WallpaperTaskFunction kind 0; PreDownloadHandler cancels through it.
 */
package app.wallpaper2;

import java.util.concurrent.Future;

// Handle to a submitted pre-download, used to cancel it.
public final class PreDownloadHandle {
    public final Future future;

    public PreDownloadHandle(Future future) {
        this.future = future;
    }
}
