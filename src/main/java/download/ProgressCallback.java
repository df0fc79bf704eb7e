/*
 * Turns byte-count progress reports into FetchTask work items. Kind 0 posts a kind 1 FetchTask for
 * a DownloadRequest through DownloadController.dispatcher; any other kind posts a kind 2 FetchTask
 * for a PreDownloadRequest through PreDownloader.mainRunner.
 */
package download;

import app.wallpaper.FetchTask;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ProgressCallback implements Function2 {
    public final int kind;
    public final Object owner;
    public final Object request;

    public ProgressCallback(int kind, Object owner, Object request) {
        this.kind = kind;
        this.owner = owner;
        this.request = request;
    }

    @Override
    public final Object invoke(Object downloaded, Object total) {
        Object unitValue;
        // The downloaded count is unboxed, so a null value would throw NullPointerException, while
        // the total stays boxed and is passed on as it is.
        long downloadedBytes = (Long) downloaded;
        Long totalBytes = (Long) total;
        switch (this.kind) {
            case 0: {
                DownloadController controller = (DownloadController) this.owner;
                controller.dispatcher.invoke(new FetchTask(controller, (DownloadRequest) this.request, downloadedBytes, totalBytes, 1));
                unitValue = Unit.INSTANCE;
                break;
            }
            default: {
                PreDownloader preDownloader = (PreDownloader) this.owner;
                preDownloader.mainRunner.invoke(new FetchTask(preDownloader, (PreDownloadRequest) this.request, downloadedBytes, totalBytes, 2));
                unitValue = Unit.INSTANCE;
                break;
            }
        }
        return unitValue;
    }
}
