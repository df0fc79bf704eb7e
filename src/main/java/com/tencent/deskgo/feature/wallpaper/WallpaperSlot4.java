/*
 * Wallpaper service bound to slot 4; the base class loads that slot's wallpaper.
 */
package com.tencent.deskgo.feature.wallpaper;

public final class WallpaperSlot4 extends WallpaperSlotService {
    public WallpaperSlot4() {
        super(4);
    }
}
