/*
 * Wallpaper service bound to slot 7; the base class loads that slot's wallpaper.
 */
package com.tencent.deskgo.feature.wallpaper;

public final class WallpaperSlot7 extends WallpaperSlotService {
    public WallpaperSlot7() {
        super(7);
    }
}
