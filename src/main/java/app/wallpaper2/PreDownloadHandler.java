/*
 * Handles pre-download bridge calls for a PreDownloader. Kind 0 checks the id, url and is_vedio
 * fields of a JSON request. Any failed check gives result 1002 and a warning log. Otherwise it
 * registers a PreDownloadRequest in pending and submits a BackgroundTask through ioSubmitter,
 * keeping the returned handle. Any other kind removes the id from pending and cancels that
 * request's Future with interruption. Because both paths use pending, keyed by id, a repeated
 * start is ignored while the id is registered, and a cancel reaches only registered ids.
 */
package app.wallpaper2;

import android.util.Log;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import app.bridge.DesktopResult;
import app.livewallpaper.BackgroundTask;
import app.wallpaper.UrlOrigins;
import download.PreDownloadRequest;
import download.PreDownloader;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

// Starts (kind 0) or cancels (other kinds) a wallpaper pre-download.
public final class PreDownloadHandler implements Function1 {
    /**
     * 0 starts a pre-download; every other value cancels one.
     */
    public final int kind;
    /**
     * Owns the shared pending map, the accepted counter (generation) and the submit function.
     */
    public final PreDownloader owner;

    public PreDownloadHandler(PreDownloader preDownloader, int kind) {
        this.kind = kind;
        this.owner = preDownloader;
    }

    @Override
    public final Object invoke(Object p) {
        PreDownloader preDownloader = this.owner;
        switch (this.kind) {
            case 0: {
                JSONObject params = (JSONObject) p;
                Intrinsics.checkNotNullParameter(params, "it");
                Object rawId = params.opt("id");
                // The key is read with this exact spelling, here and in the checks below.
                Object rawIsVideo = params.opt("is_vedio");
                Object rawUrl = params.opt("url");
                ElapsedRealtimeSupplier elapsedRealtimeSupplier = ElapsedRealtimeSupplier.INSTANCE;
                Intrinsics.checkNotNullParameter("PreDownloadWallpaper: id=" + rawId + " is_vedio=" + rawIsVideo + " url=" + rawUrl + " t=" + elapsedRealtimeSupplier.invoke(), "message");

                Object idValue = params.opt("id");
                String id = idValue instanceof String ? (String) idValue : null;
                Object urlValue = params.opt("url");
                // A string url is passed through stripTrackingQuery before use; a non-string url
                // becomes null.
                String url = (urlValue instanceof String ? (String) urlValue : null) != null ? UrlOrigins.stripTrackingQuery((String) urlValue) : null;
                Object isVideoValue = params.opt("is_vedio");
                Boolean isVideo = isVideoValue instanceof Boolean ? (Boolean) isVideoValue : null;
                List problems = CollectionsKt.createListBuilder(10);
                // Each failed check below adds one message to problems, so the reply can list
                // every fault at once.
                if (id == null) {
                    Object badId = params.opt("id");
                    problems.add("id is not a string (" + (badId == null ? null : badId.getClass().getSimpleName()) + ")");
                } else if (!PreDownloader.ID_PATTERN.matches(id)) {
                    problems.add("id '" + id + "' does not match [A-Za-z0-9_-]{1,80}");
                }
                // The media policy check needs isVideo, so a missing flag skips it and adds only
                // this message.
                if (isVideo == null) {
                    problems.add("is_vedio is missing or not a boolean (" + params.opt("is_vedio") + ")");
                }
                policyCheck: {
                    if (url == null) {
                        problems.add("url is missing or not a string");
                    } else if (isVideo != null) {
                        boolean video = isVideo.booleanValue();
                        // An empty url never reaches the policy call and falls to the "outside the
                        // policy" message. For example, an empty url with is_vedio true gives "url
                        // is outside the video media policy: ".
                        if (url.length() > 0) {
                            Object allowed;
                            try {
                                String origin = UrlOrigins.mapOrigin(url);
                                // The url's mapped origin decides between the image check and the
                                // video check.
                                allowed = !video ? UrlOrigins.isAllowedOriginUrl(url, origin) : UrlOrigins.isAllowedMediaUrl(url, origin);
                            } catch (Throwable e) {
                                allowed = ResultKt.createFailure(e);
                            }
                            // A failed check counts as not allowed.
                            if ((Boolean) (allowed instanceof Result.Failure ? Boolean.FALSE : allowed)) {
                                break policyCheck;
                            }
                        }
                        problems.add("url is outside the " + (isVideo.booleanValue() ? "video" : "image") + " media policy: " + url);
                    }
                }
                List errors = CollectionsKt.build(problems);
                DesktopResult result;
                if (!errors.isEmpty()) {
                    // Messages are joined with "; ". For example: "id is not a string (Integer);
                    // url is missing or not a string".
                    String message = "PreDownloadWallpaper REJECTED (1002): " + CollectionsKt.joinToString(errors, "; ", "", "", -1, "...", null);
                    Intrinsics.checkNotNullParameter(message, "message");
                    try {
                        Log.w("DeskGoBridge", StringsKt.take(message, 600));
                    } catch (Throwable e) {
                        ResultKt.createFailure(e);
                    }
                    result = new DesktopResult(1002, "invalid PreDownloadWallpaper param", null, 4);
                } else {
                    ConcurrentHashMap inFlight = preDownloader.pending;
                    // A repeated id while the first request is still registered returns success
                    // without starting a second task.
                    if (inFlight.containsKey(id)) {
                        Intrinsics.checkNotNullParameter("PreDownloadWallpaper already in flight: id=" + id + ", ignore", "message");
                        result = new DesktopResult(0, null, null, 6);
                    } else {
                        Intrinsics.checkNotNullParameter("PreDownloadWallpaper ACCEPTED: id=" + id + " kind=" + (isVideo.booleanValue() ? "video" : "image") + " t=" + elapsedRealtimeSupplier.invoke(), "message");
                        // The counter grows only when a new request is actually submitted.
                        preDownloader.generation++;
                        boolean isImage = !isVideo;
                        PreDownloadRequest request = new PreDownloadRequest(id, url, isImage);
                        // The request is registered before submitting. A cancel arriving in
                        // between finds it with a null handle, so it only removes the entry.
                        inFlight.put(id, request);
                        Intrinsics.checkNotNullParameter("preDownload submit to executor: id=" + id + " t=" + elapsedRealtimeSupplier.invoke(), "message");
                        BackgroundTask task = new BackgroundTask(2, request, preDownloader);
                        // The handle is attached after submission, and the cancel branch reads it
                        // from the request.
                        request.job = (PreDownloadHandle) preDownloader.ioSubmitter.invoke(task);
                        Intrinsics.checkNotNullParameter("PreDownloadWallpaper ACCEPTED reply: id=" + id + " t=" + elapsedRealtimeSupplier.invoke(), "message");
                        result = new DesktopResult(0, null, null, 6);
                    }
                }
                return result;
            }
            default: {
                String id = (String) p;
                Intrinsics.checkNotNullParameter(id, "it");
                // An unknown or already removed id gives null, and the cancel does nothing.
                PreDownloadRequest request = (PreDownloadRequest) preDownloader.pending.remove(id);
                if (request != null) {
                    Intrinsics.checkNotNullParameter("CancelPreDownload: id=" + id + " t=" + ElapsedRealtimeSupplier.INSTANCE.invoke(), "message");
                    PreDownloadHandle handle = request.job;
                    if (handle != null) {
                        // cancel(true) also interrupts the task if it is already running.
                        handle.future.cancel(true);
                    }
                }
                return Unit.INSTANCE;
            }
        }
    }
}
