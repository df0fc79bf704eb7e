/*
 * Serves the wallpaper center activity as one callable whose kind picks one of seven behaviours.
 * Kinds 0 and 5 submit a task to the work or I/O executor and return a handle wrapping its Future.
 * Kind 1 reports whether a remote video is already cached. Kind 2 stores an imported wallpaper in
 * one of ten numbered slot directories, and kind 3 resets a slot's modification time. Kind 4
 * launches the system live wallpaper picker, and any other kind sets the page loading flag. Kinds
 * 2 and 3 both lock WallpaperSlots.INSTANCE, and any throwable, checked ones included, leaves
 * invoke unchanged through rethrow.
 */
package app.wallpaper2;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.deskgo.feature.catalog.WallpaperCenterActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.json.JSONObject;

import app.bridge.DesktopResult;
import app.livewallpaper.PlayerIds;
import app.wallpaper.TaskRunnable;
import app.sequence.ValueMapper;
import app.wallpaper.ImportedWallpaper;
import app.wallpaper.RemoteMediaFiles;
import app.wallpaper.UrlOrigins;
import app.wallpaper.WallpaperSlots;
import kotlin.Unit;
import kotlin.io.CloseableKt;
import kotlin.io.FileWalkDirection;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.Charsets;

// Function targets used by the wallpaper center; `kind` selects which one runs.
public final class WallpaperTaskFunction implements Function1 {
    /**
     * Values 0 to 5 select a branch; every other value falls to the default loading-flag branch.
     */
    public final int kind;
    /**
     * Supplies the executors, the context and the page state fields that the branches read and
     * write.
     */
    public final WallpaperCenterActivity activity;

    public WallpaperTaskFunction(WallpaperCenterActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    /**
     * The argument's type depends on kind. Kinds 0 and 5 take a Function0, 1 takes a JSONObject, 2
     * takes an ImportedWallpaper, 3 and 4 take an Integer, and the rest take a Boolean. A
     * mismatched argument fails with ClassCastException.
     */
    @Override
    public final Object invoke(Object p) {
        try {
            switch (this.kind) {
                case 0: {
                    Function0 task = (Function0) p;
                    Intrinsics.checkNotNullParameter(task, "task");
                    ExecutorService executorService = this.activity.getWorkExecutor();
                    TaskRunnable runnable = new TaskRunnable(task, 4);
                    // The returned PreDownloadHandle keeps this Future, so PreDownloadHandler can
                    // later cancel the task through it.
                    Future future = executorService.submit(runnable);
                    return new PreDownloadHandle(future);
                }
                case 1: {
                    JSONObject param = (JSONObject) p;
                    Intrinsics.checkNotNullParameter(param, "param");
                    Object urlValue = param.opt("url");
                    // Reading url with opt and an instanceof test means a missing or non-string
                    // url gives an empty local_url instead of an exception.
                    String url = urlValue instanceof String ? (String) urlValue : null;
                    String localUrl;
                    if (url != null) {
                        Context applicationContext = this.activity.getApplicationContext();
                        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
                        // The cache name is the hash of the URL after stripTrackingQuery, plus
                        // ".mp4". URLs that are equal after that call therefore share one cached
                        // file.
                        String fileName = RemoteMediaFiles.sha256Hex(UrlOrigins.stripTrackingQuery(url)) + ".mp4";
                        File cachedFile = new File(new File(applicationContext.getCacheDir(), "remote-media"), fileName);
                        // Only a regular file with at least one byte counts as cached. A missing
                        // or zero-length file gives "".
                        if (cachedFile.isFile() && cachedFile.length() > 0L) {
                            // The hash is computed again here, so the asset path and the cache
                            // file name always match.
                            localUrl = "https://appassets.androidplatform.net/wallpaper/"
                                    + RemoteMediaFiles.sha256Hex(UrlOrigins.stripTrackingQuery(url)) + ".mp4";
                        } else {
                            localUrl = "";
                        }
                    } else {
                        localUrl = "";
                    }
                    // Result code 0 is returned in every case; only the local_url value tells a
                    // hit from a miss.
                    return new DesktopResult(0, null, new JSONObject().put("local_url", localUrl), 2);
                }
                case 2: {
                    Context context = this.activity;
                    ImportedWallpaper importedWallpaper = (ImportedWallpaper) p;
                    Intrinsics.checkNotNullParameter(importedWallpaper, "it");
                    WallpaperSlots wallpaperSlots = WallpaperSlots.INSTANCE;
                    Context applicationContext = context.getApplicationContext();
                    Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
                    // Kind 3 takes the same lock, so slot reuse, eviction and the directory swap
                    // below cannot interleave with a slot reset.
                    synchronized (wallpaperSlots) {
                        File slotsDir = new File(applicationContext.getFilesDir(), "remote-wallpaper-slots");
                        slotsDir.mkdirs();
                        WallpaperSlots.removeStaleFiles(slotsDir);
                        // Reuse the slot that already holds this wallpaper version.
                        for (int slot = 0; slot < 10; slot++) {
                            // Slot directories are named "0" to "9". An empty slot's metadata can
                            // be null, and the null-safe comparison simply skips it.
                            JSONObject metadata = WallpaperSlots.readMetadata(new File(slotsDir, String.valueOf(slot)));
                            if (Intrinsics.areEqual(metadata != null ? metadata.optString("sourceId") : null,
                                    importedWallpaper.sourceId)) {
                                String mediaVersion = metadata.optString("mediaVersion");
                                String currentVideo = importedWallpaper.videoFile;
                                // A slot is reused only when both sourceId and mediaVersion match.
                                // For example, the same sourceId with a new video file name falls
                                // through and writes a fresh slot.
                                if (Intrinsics.areEqual(mediaVersion,
                                        currentVideo != null ? new File(currentVideo).getName() : null)) {
                                    // Matching metadata whose slot no longer loads is reported as
                                    // an error rather than silently rewritten.
                                    if (WallpaperSlots.loadRemoteSlot(applicationContext, slot) == null) {
                                        throw new IOException("已保存的壁纸文件缺失");
                                    }
                                    new File(slotsDir, String.valueOf(slot))
                                            .setLastModified(((Number) WallpaperSlots.clock.invoke()).longValue());
                                    return slot;
                                }
                            }
                        }
                        // First unused slot, otherwise the oldest evictable one.
                        Iterator iterator = RangesKt.until(0, 10).iterator();
                        Object freeSlot;
                        // The loop stops at the first slot number with no directory; freeSlot
                        // becomes null only when the numbers run out first.
                        do {
                            if (!iterator.hasNext()) {
                                freeSlot = null;
                                break;
                            }
                            freeSlot = iterator.next();
                        } while (new File(slotsDir, String.valueOf(((Number) freeSlot).intValue())).exists());
                        Integer free = (Integer) freeSlot;
                        int targetSlot = free != null
                                ? free.intValue()
                                : WallpaperSlots.findOldestEvictableSlot(applicationContext, slotsDir);
                        File targetDir = new File(slotsDir, String.valueOf(targetSlot));
                        String videoPath = importedWallpaper.videoFile;
                        if (videoPath != null) {
                            File videoFile = new File(videoPath);
                            // A missing or empty video file is treated the same as a null path and
                            // ends at the "not downloaded" exception below.
                            if (!videoFile.isFile() || videoFile.length() <= 0L) {
                                videoFile = null;
                            }
                            if (videoFile != null) {
                                File posterFile = null;
                                String posterPath = importedWallpaper.posterFile;
                                if (posterPath != null) {
                                    File candidate = new File(posterPath);
                                    if (candidate.isFile() && candidate.length() > 0L) {
                                        posterFile = candidate;
                                    }
                                }
                                File[] listFiles = slotsDir.listFiles();
                                // A null listing is treated as an empty directory, so the size
                                // check then counts zero bytes.
                                if (listFiles == null) {
                                    listFiles = new File[0];
                                }
                                ArrayList<File> otherFiles = new ArrayList<>();
                                for (File entry : listFiles) {
                                    // The target slot is excluded because its contents are about
                                    // to be replaced, so its bytes do not count against the limit.
                                    if (!Intrinsics.areEqual(entry, targetDir)) {
                                        otherFiles.add(entry);
                                    }
                                }
                                // Bytes already used by every slot except the one being replaced.
                                long usedBytes = 0L;
                                for (File entry : otherFiles) {
                                    // Each entry's size is the sum of the lengths of everything
                                    // this walk yields from it.
                                    Sequence walk = SequencesKt.filter(FilesKt.walk(entry, FileWalkDirection.TOP_DOWN), (Function1) new ValueMapper(16));
                                    Iterator walkIterator = walk.iterator();
                                    long entryBytes = 0L;
                                    while (walkIterator.hasNext()) {
                                        entryBytes += ((File) walkIterator.next()).length();
                                    }
                                    usedBytes += entryBytes;
                                }
                                // The limit is 2147483648 bytes (2 GiB) for the other slots plus
                                // the new video and poster. For example, 2,000,000,000 used plus a
                                // 150,000,000-byte video gives 2,150,000,000, which throws.
                                if (usedBytes + videoFile.length() + (posterFile != null ? posterFile.length() : 0L) > 2147483648L) {
                                    throw new IOException("本机壁纸存储空间已达上限");
                                }
                                // The new slot is built in a uniquely named pending directory, so
                                // the live slot stays untouched until the rename. The trash name
                                // is only reserved here and is created by the rename.
                                File pendingDir = new File(slotsDir, "pending-" + UUID.randomUUID());
                                pendingDir.mkdirs();
                                File trashDir = new File(slotsDir, "trash-" + UUID.randomUUID());
                                try {
                                    WallpaperSlots.copyFile(videoFile, new File(pendingDir, "video.mp4"));
                                    if (posterFile != null) {
                                        WallpaperSlots.copyFile(posterFile, new File(pendingDir, "poster.image"));
                                    }
                                    String title = importedWallpaper.title;
                                    // mediaVersion stores the source video's file name, which the
                                    // reuse check above compares. A null title gets a default.
                                    JSONObject metadata = new JSONObject().put("sourceId", importedWallpaper.sourceId)
                                            .put("title", title == null ? "动态壁纸" : title)
                                            .put("focalX", importedWallpaper.focalX)
                                            .put("focalY", importedWallpaper.focalY)
                                            .put("poster", posterFile != null)
                                            .put("mediaVersion", videoFile.getName());
                                    FileOutputStream fileOutputStream = new FileOutputStream(new File(pendingDir, "metadata.json"));
                                    try {
                                        String json = metadata.toString();
                                        Intrinsics.checkNotNullExpressionValue(json, "toString(...)");
                                        byte[] bytes = json.getBytes(Charsets.UTF_8);
                                        Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                                        fileOutputStream.write(bytes);
                                        // Syncing forces the metadata to storage before the
                                        // directory is renamed into place.
                                        fileOutputStream.getFD().sync();
                                    } catch (Throwable e) {
                                        // Close the stream while keeping the original failure.
                                        CloseableKt.closeFinally(fileOutputStream, e);
                                        throw e;
                                    }
                                    fileOutputStream.close();
                                    // An interrupt seen here aborts before the swap, so the
                                    // existing slot is left as it was.
                                    if (Thread.currentThread().isInterrupted()) {
                                        throw new IOException("操作已取消");
                                    }
                                    // Move the old slot aside, then swap the pending one in.
                                    boolean exists = targetDir.exists();
                                    // The old slot is moved aside first. If that rename fails,
                                    // nothing has changed yet, and the finally block handles the
                                    // pending copy.
                                    if (exists && !targetDir.renameTo(trashDir)) {
                                        throw new IOException("无法保存壁纸");
                                    }
                                    // If the new slot cannot be moved in, the old one is moved
                                    // back from trash before the failure is thrown.
                                    if (!pendingDir.renameTo(targetDir)) {
                                        if (exists) {
                                            trashDir.renameTo(targetDir);
                                        }
                                        throw new IOException("无法保存壁纸");
                                    }
                                    // Stamping the time marks the newly written slot with the
                                    // clock's current value.
                                    targetDir.setLastModified(((Number) WallpaperSlots.clock.invoke()).longValue());
                                } finally {
                                    // pendingDir still exists only when the swap did not happen.
                                    // trashDir is handled only while a target directory is in
                                    // place, so a failed restore never reaches the old slot kept
                                    // in trash.
                                    if (pendingDir.exists()) {
                                        FilesKt.deleteRecursively(pendingDir);
                                    }
                                    if (trashDir.exists() && targetDir.exists()) {
                                        FilesKt.deleteRecursively(trashDir);
                                    }
                                }
                                return targetSlot;
                            }
                        }
                        // Reached when the video path is null or the file is missing or empty.
                        throw new IOException("壁纸尚未下载完成");
                    }
                }
                case 3: {
                    Context context = this.activity;
                    int slot = (Integer) p;
                    WallpaperSlots wallpaperSlots = WallpaperSlots.INSTANCE;
                    Context applicationContext = context.getApplicationContext();
                    Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
                    synchronized (wallpaperSlots) {
                        // Slot numbers outside 0 to 9 are ignored without error.
                        if (slot >= 0 && slot < 10) {
                            File slotDir = new File(new File(applicationContext.getFilesDir(), "remote-wallpaper-slots"), String.valueOf(slot));
                            if (slotDir.exists()) {
                                // The slot is kept, but its modification time drops to 0, below
                                // any time stamped from the clock.
                                slotDir.setLastModified(0L);
                            }
                        }
                    }
                    return Unit.INSTANCE;
                }
                case 4: {
                    WallpaperCenterActivity activity = this.activity;
                    int slot = (Integer) p;
                    boolean started = false;
                    try {
                        ComponentName componentName = WallpaperSlots.slotComponent(activity, slot);
                        // The pending component, whether it is already the active wallpaper, and
                        // the current engine id counter are all stored on the activity before the
                        // picker opens.
                        activity.pendingComponent = componentName;
                        activity.skipWallpaperCheck = activity.isActiveWallpaper(componentName);
                        activity.baselineEngineCount = PlayerIds.engineCount.get();
                        // The picker is asked to preselect this slot's component, and its result
                        // returns under request code 602.
                        activity.startActivityForResult(new Intent("android.service.wallpaper.CHANGE_LIVE_WALLPAPER").putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT", componentName), 602);
                        // This is set only when startActivityForResult returned normally. A
                        // missing picker or a SecurityException leaves it false.
                        started = true;
                    } catch (ActivityNotFoundException e) {
                        // No live wallpaper picker available.
                    } catch (SecurityException e) {
                        activity.getPermissionChecker().showDialog("请允许设置壁纸", "请在小鹅桌面的“权限管理”或“其他权限”中，将“设置壁纸”改为允许，再返回点击“设置壁纸”。");
                    }
                    return started;
                }
                case 5: {
                    Function0 task = (Function0) p;
                    Intrinsics.checkNotNullParameter(task, "task");
                    ExecutorService executorService = this.activity.getIoExecutor();
                    TaskRunnable runnable = new TaskRunnable(task, 3);
                    Future future = executorService.submit(runnable);
                    return new TaskHandle(future);
                }
                default: {
                    // A null argument fails here while unboxing.
                    boolean loading = (Boolean) p;
                    WallpaperCenterActivity activity = this.activity;
                    activity.pageState.loading = loading;
                    // maybeReveal is called only when loading turns off. Setting it on just
                    // records the flag.
                    if (!loading) {
                        activity.maybeReveal();
                    }
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable th) {
            // The throwable leaves unchanged; rethrow never actually returns a value.
            throw rethrow(th);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased, so a checked exception passes through without a
        // throws clause.
        throw (T) thrown;
    }
}
