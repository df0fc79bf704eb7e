/*
 * Runs one of three deferred steps of the download flow, chosen by kind. Kind 0 runs the
 * controller's downloader for a DownloadRequest, turns the downloader's return value into a
 * SlotHandle through acquireSlot, and always posts a kind 1 task carrying that result through the
 * controller's dispatcher. Kind 1 drops stale requests, pushes a final 100% progress, stores the
 * slot, and then either launches or fails depending on the wallpaper permission. Any other kind
 * finishes a PreDownloadRequest by pushing success with a local URL or failure, then removes it
 * from the pending map.
 */
package download;

import android.util.Log;

import app.wallpaper2.ElapsedRealtimeSupplier;

import java.util.concurrent.ConcurrentHashMap;

import app.wallpaper.RemoteMediaFiles;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

import org.json.JSONObject;

import util.GeneralUtils;
import util.StringConcat;

public final class DownloadTask implements Function0 {
    /**
     * Selects the branch in invoke: 0 runs the download, 1 handles its result, and any other value
     * completes a pre-download.
     */
    public final int kind;
    /**
     * A DownloadController for kinds 0 and 1, and a PreDownloader otherwise; invoke casts it to
     * match.
     */
    public final Object owner;
    public final Object request;
    /**
     * For kind 0 this is the video URL string; for kind 1 it is the result built by kind 0; for
     * other kinds it is the pre-download result, where a Result.Failure instance means failure.
     */
    public final Object payload;

    public DownloadTask(Object owner, Object request, Object payload, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.request = request;
        this.payload = payload;
    }

    @Override
    public final Object invoke() {
        try {
            // Every branch returns this same value.
            Unit unit = Unit.INSTANCE;
            switch (this.kind) {
                // Starts the download and acquires a slot, then hands the result back to the dispatcher.
                case 0: {
                    DownloadController controller = (DownloadController) this.owner;
                    DownloadRequest request = (DownloadRequest) this.request;
                    String requestId = request.requestId;
                    String videoUrl = (String) this.payload;
                    Object result;

                    try {
                        // Download progress is routed through the controller's dispatcher as
                        // FetchTask items of kind 1.
                        ProgressCallback onProgress = new ProgressCallback(0, controller, request);
                        // Whatever download returns is passed to acquireSlot, and its integer
                        // result becomes the slot id, so a throw from either call lands in the
                        // catch below.
                        result = new SlotHandle(((Number) controller.acquireSlot.invoke(
                                controller.downloader.invoke(requestId, videoUrl, onProgress))).intValue());
                    } catch (Throwable e) {
                        result = ResultKt.createFailure(e);
                    }

                    // When an error is found, only a log line with the error's class and message
                    // is written; the result still goes on to the kind 1 step.
                    Throwable error = (result instanceof Result.Failure ? ((Result.Failure) result).exception : null);
                    if (error != null) {
                        String msg = "download/prepare FAILED: id=" + requestId + ": " + error.getClass().getSimpleName() + ": " + error.getMessage();
                        try {
                            Log.e("DeskGoBridge", StringsKt.take(msg, 600), error);
                        } catch (Throwable logError) {
                            ResultKt.createFailure(logError);
                        }
                    }

                    // The hand-off happens on success and on failure alike, so kind 1 always sees
                    // the outcome and can push state 3 for a failure.
                    controller.dispatcher.invoke(new DownloadTask(controller, request, result, 1));
                    return unit;
                }
                // Handles the prepared slot of a download request.
                case 1: {
                    DownloadController controller = (DownloadController) this.owner;
                    DownloadRequest request = (DownloadRequest) this.request;
                    // A request counts as current only if it is the controller's current object
                    // and its generation is unchanged, so results that arrive after cancelCurrent
                    // are ignored here.
                    boolean isCurrent = controller.isCurrent(request);
                    String requestId = request.requestId;
                    // Stale results are only logged: no status is pushed and the slot is not
                    // stored.
                    if (!isCurrent) {
                        String msg = "prepare finished for a stale request id=" + requestId + "; nothing is pushed";
                        try {
                            Log.w("DeskGoBridge", StringsKt.take(msg, 600));
                        } catch (Throwable e) {
                            ResultKt.createFailure(e);
                        }
                    } else {
                        // A Result.Failure payload becomes null and takes the failure path; any other
                        // payload is cast to SlotHandle.
                        SlotHandle slot = (SlotHandle) (this.payload instanceof Result.Failure ? null : this.payload);
                        if (slot == null) {
                            controller.fail(request, "download/prepare failed");
                        } else {
                            int lastProgress = request.progress;
                            // Progress starts at -1, so unless a progress update already reached
                            // 100, one final state 1 update with progress 100 is pushed. For
                            // example, a last reported 73 leads to a push of 100.
                            if (lastProgress < 100) {
                                JSONObject body0 = (new JSONObject()).put("id", requestId).put("state", 1).put("progress", 100);
                                controller.pusher.invoke("PicDownloadStatus", body0);
                                request.progress = 100;
                            }

                            // The slot is stored before the permission check so that fail can
                            // release it if permission is missing.
                            request.slot = slot;
                            if (!(Boolean) controller.isWallpaperAllowed.invoke()) {
                                controller.fail(request, "overlay permission not granted");
                            } else {
                                // With readyToLaunch set, launch either opens the setter now or
                                // defers until the Activity is resumed and launch is called again.
                                request.readyToLaunch = true;
                                controller.launch(request);
                            }
                        }
                    }
                    return unit;
                }
                // Completion of a pre-download; stale requests push nothing.
                default: {
                    PreDownloader preDownloader = (PreDownloader) this.owner;
                    PreDownloadRequest request = (PreDownloadRequest) this.request;
                    ConcurrentHashMap pending = preDownloader.pending;
                    String requestId = request.requestId;
                    // The completion is acted on only if the pending map still holds this exact
                    // object under its id, so after cancelAll or a newer request with the same id
                    // nothing is pushed.
                    if (pending.get(requestId) == request) {
                        boolean failed = this.payload instanceof Result.Failure;
                        Function2 pusher = preDownloader.pusher;
                        if (!failed) {
                            // This is the same top-up to 100 as in kind 1, but progress is not
                            // updated afterwards because the entry is removed below.
                            if (request.progress < 100) {
                                JSONObject body0 = (new JSONObject()).put("id", requestId).put("state", 1).put("progress", 100);
                                pusher.invoke("PreDownloadStatus", body0);
                            }

                            // The local URL is built from RemoteMediaFiles.sha256Hex of the raw
                            // contentId plus an ".mp4" suffix.
                            String path = StringConcat.concat("https://appassets.androidplatform.net/wallpaper/",
                                    RemoteMediaFiles.sha256Hex(request.contentId), ".mp4");
                            GeneralUtils.log("preDownload SUCCESS pushed: id=" + requestId + " local_url=" + GeneralUtils.mask(path)
                                    + " t=" + ElapsedRealtimeSupplier.INSTANCE.invoke());
                            // State 2 is the success push and carries local_url; state 3 below
                            // carries only the id.
                            JSONObject body0 = (new JSONObject()).put("id", requestId).put("state", 2).put("local_url", path);
                            pusher.invoke("PreDownloadStatus", body0);
                            GeneralUtils.log("preDownload SUCCESS: id=".concat(requestId));
                        } else {
                            JSONObject body0 = (new JSONObject()).put("id", requestId).put("state", 3);
                            pusher.invoke("PreDownloadStatus", body0);
                        }

                        // The entry is removed after either outcome, so cancelAll and findCachedId
                        // no longer see it.
                        pending.remove(requestId);
                    }
                    return unit;
                }
            }
        } catch (Throwable thrown) {
            // Checked exceptions from JSONObject.put are rethrown unchanged.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
