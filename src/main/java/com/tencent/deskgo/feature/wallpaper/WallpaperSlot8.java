/*
 * Wallpaper service bound to slot 8; the base class loads that slot's wallpaper.
 */
package com.tencent.deskgo.feature.wallpaper;

public final class WallpaperSlot8 extends WallpaperSlotService {
    public WallpaperSlot8() {
        super(8);
    }
}
