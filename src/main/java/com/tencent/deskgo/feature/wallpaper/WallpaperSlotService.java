/*
 * Base wallpaper service that holds one slot number and gets its wallpaper by passing itself and
 * that slot to WallpaperSlots.loadRemoteSlot.
 */
package com.tencent.deskgo.feature.wallpaper;

import app.livewallpaper.FoldWallpaperService;

import app.wallpaper.ImportedWallpaper;
import app.wallpaper.WallpaperSlots;

public abstract class WallpaperSlotService extends FoldWallpaperService {
    /**
     * Set once in the constructor; the subclasses here pass 0 through 9.
     */
    private final int slot;

    public WallpaperSlotService(int slot) {
        this.slot = slot;
    }

    @Override
    public ImportedWallpaper resolveWallpaper$Prototype_release() {
        return WallpaperSlots.loadRemoteSlot(this, slot);
    }
}
