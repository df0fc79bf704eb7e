/*
 * Wallpaper service bound to slot 2; the base class loads that slot's wallpaper.
 */
package com.tencent.deskgo.feature.wallpaper;

public final class WallpaperSlot2 extends WallpaperSlotService {
    public WallpaperSlot2() {
        super(2);
    }
}
