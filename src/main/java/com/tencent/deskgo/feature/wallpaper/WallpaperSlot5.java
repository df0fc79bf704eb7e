/*
 * Wallpaper service bound to slot 5; the base class loads that slot's wallpaper.
 */
package com.tencent.deskgo.feature.wallpaper;

public final class WallpaperSlot5 extends WallpaperSlotService {
    public WallpaperSlot5() {
        super(5);
    }
}
