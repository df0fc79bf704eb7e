/*
 * Handles pre-download bridge calls for a PreDownloader. Kind 0 checks the id, url and is_vedio
 * fields of a JSON request. Any failed check gives result 1002 and a warning log. Otherwise it
 * registers a PreDownloadRequest in inFlight and submits a BackgroundTask through submitTask,
 * keeping the returned handle. Any other kind removes the id from inFlight and cancels that
 * request's Future with interruption. Because both paths use inFlight, keyed by id, a repeated
 * start is ignored while the id is registered, and a cancel reaches only registered ids.
 */
package app.wallpaper2;

import android.util.Log;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import app.bridge.DesktopResult;
import app.livewallpaper.BackgroundTask;
import app.wallpaper.UrlOrigins;
import download.PreDownloadRequest;
import download.PreDownloader;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

// Starts (kind 0) or cancels (other kinds) a wallpaper pre-download.
public final class PreDownloadHandler implements Function1 {
    /**
     * 0 starts a pre-download; every other value cancels one.
     */
    public final int kind;
    /**
     * Owns the shared inFlight map, the accepted counter and the submitTask function.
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
                i0.c_2 problems = new i0.c_2(10);
                // Each failed check below adds one message to problems, so the reply can list
                // every fault at once.
                if (id == null) {
                    Object badId = params.opt("id");
                    problems.add("id is not a string (" + (badId == null ? null : badId.getClass().getSimpleName()) + ")");
                } else if (!PreDownloader.ID_PATTERN.a(id)) {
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
                                allowed = !video ? UrlOrigins.isAllowedImageUrl(url, origin) : UrlOrigins.isAllowedVideoUrl(url, origin);
                            } catch (Throwable e) {
                                allowed = a.a_2.q(e);
                            }
                            // A failed check counts as not allowed.
                            if ((Boolean) (allowed instanceof g0.f_2 ? Boolean.FALSE : allowed)) {
                                break policyCheck;
                            }
                        }
                        problems.add("url is outside the " + (isVideo.booleanValue() ? "video" : "image") + " media policy: " + url);
                    }
                }
                problems.f();
                problems.c = true;
                i0.c_2 errors = problems.b <= 0 ? i0.c_2.d : problems;
                DesktopResult result;
                if (!errors.isEmpty()) {
                    // Messages are joined with "; ". For example: "id is not a string (Integer);
                    // url is missing or not a string".
                    String message = "PreDownloadWallpaper REJECTED (1002): " + h0.h_2.b0(errors, "; ", null, null, null, 62);
                    Intrinsics.checkNotNullParameter(message, "message");
                    try {
                        Log.w("DeskGoBridge", B0.h_2.l0(600, message));
                    } catch (Throwable e) {
                        a.a_2.q(e);
                    }
                    result = new DesktopResult(1002, "invalid PreDownloadWallpaper param", null, 4);
                } else {
                    ConcurrentHashMap inFlight = preDownloader.inFlight;
                    // A repeated id while the first request is still registered returns success
                    // without starting a second task.
                    if (inFlight.containsKey(id)) {
                        Intrinsics.checkNotNullParameter("PreDownloadWallpaper already in flight: id=" + id + ", ignore", "message");
                        result = new DesktopResult(0, null, null, 6);
                    } else {
                        Intrinsics.checkNotNullParameter("PreDownloadWallpaper ACCEPTED: id=" + id + " kind=" + (isVideo.booleanValue() ? "video" : "image") + " t=" + elapsedRealtimeSupplier.invoke(), "message");
                        // The counter grows only when a new request is actually submitted.
                        preDownloader.acceptedCount++;
                        boolean isImage = !isVideo;
                        PreDownloadRequest request = new PreDownloadRequest(id, url, isImage);
                        // The request is registered before submitting. A cancel arriving in
                        // between finds it with a null handle, so it only removes the entry.
                        inFlight.put(id, request);
                        Intrinsics.checkNotNullParameter("preDownload submit to executor: id=" + id + " t=" + elapsedRealtimeSupplier.invoke(), "message");
                        BackgroundTask task = new BackgroundTask(2, request, preDownloader);
                        // The handle is attached after submission, and the cancel branch reads it
                        // from the request.
                        request.handle = (PreDownloadHandle) preDownloader.submitTask.invoke(task);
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
                PreDownloadRequest request = (PreDownloadRequest) preDownloader.inFlight.remove(id);
                if (request != null) {
                    Intrinsics.checkNotNullParameter("CancelPreDownload: id=" + id + " t=" + ElapsedRealtimeSupplier.INSTANCE.invoke(), "message");
                    PreDownloadHandle handle = request.handle;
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
