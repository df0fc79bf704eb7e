/*
 * Wraps the Future that WallpaperTaskFunction kind 5 gets from submitting a task.
 */
package app.wallpaper2;

import java.util.concurrent.Future;

// Handle to a task submitted to the I/O executor.
public final class TaskHandle {
    public final Future future;

    public TaskHandle(Future future) {
        this.future = future;
    }
}
