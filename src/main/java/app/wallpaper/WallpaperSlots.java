package app.wallpaper;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.io.FilesKt;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.text.CharsKt;
import kotlin.text.Charsets;

import android.content.ComponentName;
import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

import l.SlotNames;

public final class WallpaperSlots {
    public static final WallpaperSlots INSTANCE = new WallpaperSlots();
    public static final CurrentTimeSource clock = CurrentTimeSource.instance;
    public static final WallpaperComponentsFunction liveComponentsProvider = new WallpaperComponentsFunction(1, WallpaperSlots.INSTANCE, WallpaperSlots.class, "systemLiveComponents",
            "systemLiveComponents(Landroid/content/Context;)Ljava/util/Set;", 0, 0);

    // Picks the least recently modified slot that no current wallpaper uses and that is older than ten minutes.
    public static int findOldestEvictableSlot(Context context, File slotsDir) throws IOException {
        Object liveResult;
        try {
            liveResult = (Set) liveComponentsProvider.invoke(context);
        } catch (Throwable th) {
            liveResult = ResultKt.createFailure(th);
        }
        Set live = (Set) (liveResult instanceof Result.Failure ? null : liveResult);
        if (live == null) {
            throw new IOException("已达到本机壁纸保存上限");
        }
        long cutoff = ((Number) clock.invoke()).longValue() - 600000L;
        IntRange slots = RangesKt.until(0, 10);
        ArrayList candidates = new ArrayList<>();
        Iterator iterator = slots.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            Object slot = iterator.next();
            int slotIndex = ((Number) slot).intValue();
            if (!live.contains(slotComponent(context, slotIndex).getClassName())
                    && new File(slotsDir, String.valueOf(slotIndex)).lastModified() <= cutoff) {
                candidates.add(slot);
            }
        }
        Object oldest = null;
        Iterator candidateIterator = candidates.iterator();
        if (candidateIterator.hasNext()) {
            oldest = candidateIterator.next();
            if (candidateIterator.hasNext()) {
                long oldestModified = new File(slotsDir, String.valueOf(((Number) oldest).intValue())).lastModified();
                do {
                    Object candidate = candidateIterator.next();
                    long modified = new File(slotsDir, String.valueOf(((Number) candidate).intValue())).lastModified();
                    if (oldestModified > modified) {
                        oldest = candidate;
                        oldestModified = modified;
                    }
                } while (candidateIterator.hasNext());
            }
        }
        Integer oldestSlot = (Integer) oldest;
        if (oldestSlot == null) {
            throw new IOException("已达到本机壁纸保存上限");
        }
        return oldestSlot;
    }

    // Copies and syncs the file; an interrupted thread aborts with an IOException.
    public static void copyFile(File source, File destination) throws IOException {
        try (FileInputStream input = new FileInputStream(source)) {
            try (FileOutputStream output = new FileOutputStream(destination)) {
                byte[] buffer = new byte[65536];
                while (!Thread.currentThread().isInterrupted()) {
                    int read = input.read(buffer);
                    if (read < 0) {
                        output.getFD().sync();
                        return;
                    }
                    output.write(buffer, 0, read);
                }
                throw new IOException("");
            }
        }
    }

    public static void removeStaleFiles(File directory) {
        File[] files = directory.listFiles();
        if (files == null) {
            files = new File[0];
        }
        for (File file : files) {
            String name = file.getName();
            // Parses the name as a decimal int; slot stays null when it is not one.
            CharsKt.checkRadix(10);
            Integer slot = null;
            int length = name.length();
            if (length != 0) {
                char first = name.charAt(0);
                int index = 1;
                int limit = -Integer.MAX_VALUE;
                boolean negative = false;
                boolean signValid = true;
                if (first < '0') {
                    if (length == 1) {
                        signValid = false;
                    } else if (first == '-') {
                        limit = Integer.MIN_VALUE;
                        negative = true;
                    } else if (first != '+') {
                        signValid = false;
                    }
                } else {
                    index = 0;
                }
                if (signValid) {
                    int value = 0;
                    int limitBeforeMultiply = -59652323;
                    while (index < length) {
                        int digit = Character.digit((int) name.charAt(index), 10);
                        if (digit < 0) {
                            break;
                        }
                        if (value < limitBeforeMultiply) {
                            if (limitBeforeMultiply != -59652323) {
                                break;
                            }
                            limitBeforeMultiply = limit / 10;
                            if (value < limitBeforeMultiply) {
                                break;
                            }
                        }
                        int scaled = value * 10;
                        if (scaled < limit + digit) {
                            break;
                        }
                        value = scaled - digit;
                        index++;
                    }
                    if (index >= length) {
                        slot = negative ? value : -value;
                    }
                }
            }
            if (file.getName().startsWith("pending-") || file.getName().startsWith("trash-") || (slot != null && slot.intValue() >= 10)) {
                FilesKt.deleteRecursively(file);
            }
        }
    }

    public static ImportedWallpaper loadRemoteSlot(Context context, int slot) {
        ImportedWallpaper wallpaper = null;
        if (slot >= 0 && slot < 10) {
            File directory = new File(context.getFilesDir(), SlotNames.appendIndex(slot, "remote-wallpaper-slots/"));
            JSONObject metadata = readMetadata(directory);
            if (metadata != null) {
                File video = new File(directory, "video.mp4");
                if (!video.isFile() || video.length() <= 0L) {
                    video = null;
                }
                if (video != null) {
                    Object result;
                    try {
                        String sourceIdentity = metadata.getString("sourceId");
                        float focalX = (float) metadata.getDouble("focalX");
                        float focalY = (float) metadata.getDouble("focalY");
                        String title = metadata.getString("title");
                        String videoPath = video.getAbsolutePath();
                        File cover = new File(directory, "poster.image");
                        if (!cover.isFile()) {
                            cover = null;
                        }
                        String coverPath = cover != null ? cover.getAbsolutePath() : null;
                        result = new ImportedWallpaper(slot + 1, sourceIdentity, focalX, focalY, title, videoPath, coverPath);
                    } catch (Throwable th) {
                        result = ResultKt.createFailure(th);
                    }
                    if (!(result instanceof Result.Failure)) {
                        wallpaper = (ImportedWallpaper) result;
                    }
                }
            }
        }
        return wallpaper;
    }

    public static JSONObject readMetadata(File directory) {
        Object result;
        try {
            result = new JSONObject(FilesKt.readText(new File(directory, "metadata.json"), Charsets.UTF_8));
        } catch (Throwable th) {
            result = ResultKt.createFailure(th);
        }
        return (JSONObject) (result instanceof Result.Failure ? null : result);
    }

    public static ComponentName slotComponent(Context context, int slot) {
        if (slot < 0 || slot >= 10) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        return new ComponentName(context, SlotNames.appendIndex(slot, "com.tencent.deskgo.feature.wallpaper.WallpaperSlot"));
    }
}
