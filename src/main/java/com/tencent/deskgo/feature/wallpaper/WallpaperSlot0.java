/*
 * Wallpaper service bound to slot 0; the base class loads that slot's wallpaper.
 */
package com.tencent.deskgo.feature.wallpaper;

public final class WallpaperSlot0 extends WallpaperSlotService {
    public WallpaperSlot0() {
        super(0);
    }
}
