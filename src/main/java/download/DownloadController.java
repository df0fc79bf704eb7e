/*
 * Owns the single current download and decides its outcome. The current field and the generation
 * counter together define which request is still current: cancelCurrent bumps generation, clears
 * current and cancels the job, so late DownloadTask results are dropped. launch opens the system
 * setter with the slot id only when the request is ready, not yet launched and the Activity is
 * resumed. fail releases any slot, pushes state 3 and clears current. Injected callbacks do the
 * actual slot, permission and setter work, and dispatcher runs the DownloadTask steps.
 */
package download;

import android.util.Log;

import app.bridge.DesktopResult;
import app.wallpaper2.TaskHandle;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import org.json.JSONObject;

public final class DownloadController {
    /**
     * Accepts 1 to 80 characters, each a letter, digit, underscore or hyphen.
     */
    public static final Regex ID_PATTERN = new Regex("[A-Za-z0-9_-]{1,80}");
    public final Function3 downloader;
    public final Function1 acquireSlot;
    public final Function1 releaseSlot;
    public final Function0 isWallpaperAllowed;
    public final Function1 openSystemSetter;
    public final Function0 isActivityResumed;
    public final Function2 pusher;
    public final Function1 workSubmitter;
    public final Function1 dispatcher;
    /**
     * Incremented by each cancelCurrent; requests created before the increment then fail
     * isCurrent.
     */
    public int generation;
    /**
     * The only request whose results are acted on; null when there is none.
     */
    public DownloadRequest current;

    public DownloadController(
            Function3 downloader,
            Function1 acquireSlot,
            Function1 releaseSlot,
            Function0 isWallpaperAllowed,
            Function1 openSystemSetter,
            Function0 isActivityResumed,
            Function2 pusher,
            Function1 workSubmitter,
            Function1 dispatcher
    ) {
        this.downloader = downloader;
        this.acquireSlot = acquireSlot;
        this.releaseSlot = releaseSlot;
        this.isWallpaperAllowed = isWallpaperAllowed;
        this.openSystemSetter = openSystemSetter;
        this.isActivityResumed = isActivityResumed;
        this.pusher = pusher;
        this.workSubmitter = workSubmitter;
        this.dispatcher = dispatcher;
    }

    /**
     * A missing or JSON-null field counts as valid. For the boolean type the value must be a
     * Boolean, for the int type it may be an Integer or a Long, and for any other type it must be
     * a String of at most 4096 chars. For example, 5L checked as int is valid, and a 5000-char
     * string is not.
     */
    public static boolean isValidField(JSONObject json, String name, KClass type) {
        boolean valid = true;
        if (json.has(name) && !json.isNull(name)) {
            Object value = json.opt(name);
            if (type.equals(Reflection.getOrCreateKotlinClass(Boolean.TYPE))) {
                valid = value instanceof Boolean;
            } else if (type.equals(Reflection.getOrCreateKotlinClass(Integer.TYPE))) {
                valid = (value instanceof Integer) || (value instanceof Long);
            } else {
                valid = value instanceof String && ((String) value).length() <= 4096;
            }
        }

        return valid;
    }

    public final void fail(DownloadRequest request, String reason) {
        try {
            String msg = "request FAILED: id=" + request.requestId + ": " + reason + " -> pushing state=3";
            try {
                Log.w("DeskGoBridge", StringsKt.take(msg, 600));
            } catch (Throwable e) {
                ResultKt.createFailure(e);
            }

            // The slot is only set once prepare succeeds, so earlier failures skip the release.
            SlotHandle slot = request.slot;
            if (slot != null) {
                int id = slot.slotId;
                Object releaseResult;
                try {
                    this.releaseSlot.invoke(id);
                    releaseResult = Unit.INSTANCE;
                } catch (Throwable e) {
                    releaseResult = ResultKt.createFailure(e);
                }
                // A failed release is only logged, so state 3 is still pushed.
                Throwable throwable = (releaseResult instanceof Result.Failure ? ((Result.Failure) releaseResult).exception : null);
                if (throwable != null) {
                    String releaseMsg = "release of slot " + id + " failed: " + throwable.getMessage();
                    try {
                        Log.w("DeskGoBridge", StringsKt.take(releaseMsg, 600));
                    } catch (Throwable e) {
                        ResultKt.createFailure(e);
                    }
                }
            }

            JSONObject body = (new JSONObject()).put("id", request.requestId).put("state", 3);
            this.pusher.invoke("PicDownloadStatus", body);
            // Current is cleared only if it is still this object, so failing an older request
            // leaves a newer one in place.
            if (this.current == request) {
                this.current = null;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final void launch(DownloadRequest request) {
        // All three conditions must hold; otherwise the call returns without doing anything.
        if (this.isCurrent(request) && request.readyToLaunch && !request.launched) {
            boolean resumed = (Boolean) this.isActivityResumed.invoke();
            String requestId = request.requestId;
            // Deferring leaves both flags unchanged, so a later call after resume can proceed.
            if (!resumed) {
                String msg = "launch deferred: Activity is not resumed, waiting for onResume (id=" + requestId + ")";
                try {
                    Log.w("DeskGoBridge", StringsKt.take(msg, 600));
                } catch (Throwable e) {
                    ResultKt.createFailure(e);
                }
            } else {
                // The flags are flipped before the setter is opened, so a repeat call never
                // reopens it, even after a failure.
                request.readyToLaunch = false;
                request.launched = true;
                SlotHandle slot = request.slot;
                if (slot == null) {
                    this.fail(request, "nothing prepared");
                } else {
                    // A false return from the setter callback fails the request, which releases
                    // the slot and pushes state 3.
                    boolean success = (Boolean) this.openSystemSetter.invoke(slot.slotId);
                    if (!success) {
                        this.fail(request, "system setter could not be opened");
                    }
                }
            }
        }
    }

    /**
     * The page's SetWallPaper call: an id and a media url. A bad param is answered with 1002;
     * otherwise the current request is dropped and a new one downloads url on the work executor.
     */
    public final DesktopResult handle(JSONObject param) {
        Object id = param.opt("id");
        Object url = param.opt("url");
        if (!(id instanceof String) || !ID_PATTERN.matches((String) id) || !(url instanceof String)
                || !isValidField(param, "url", Reflection.getOrCreateKotlinClass(String.class))) {
            return new DesktopResult(1002, "invalid SetWallPaper param", null, 4);
        }
        this.cancelCurrent();
        DownloadRequest request = new DownloadRequest((String) id, this.generation);
        this.current = request;
        request.job = (TaskHandle) this.workSubmitter.invoke(new DownloadTask(this, request, url, 0));
        return new DesktopResult(0, null, null, 6);
    }

    public final boolean isCurrent(DownloadRequest request) {
        return this.current == request && request.generation == this.generation;
    }

    public final void cancelCurrent() {
        DownloadRequest dropped = this.current;
        if (dropped != null) {
            String info = "in-flight request id=" + dropped.requestId + " dropped: page started or Activity destroyed";
            try {
                Log.w("DeskGoBridge", StringsKt.take(info, 600));
            } catch (Throwable e) {
                ResultKt.createFailure(e);
            }
        }

        // The generation is bumped even when there is no current request.
        ++this.generation;
        this.current = null;
        if (dropped != null) {
            TaskHandle job = dropped.job;
            if (job != null) {
                // The dropped request's job is cancelled with cancel(true); a request that has no
                // job yet is skipped.
                job.future.cancel(true);
            }
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        throw (E) thrown;
    }
}
