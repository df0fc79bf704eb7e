/*
 * Holds the slot count, 10, which equals the ten subclasses WallpaperSlot0 through WallpaperSlot9.
 */
package com.tencent.deskgo.feature.wallpaper;

public final class WallpaperSlotServicesKt {
    public static final int WALLPAPER_SLOT_COUNT = 10;
}
