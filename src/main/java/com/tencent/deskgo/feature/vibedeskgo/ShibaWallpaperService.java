/*
 * Live wallpaper service bound to the SHIBA_SURF scene: the theme field holds it, and
 * createSceneId hands it to SceneWallpaperService.
 */
package com.tencent.deskgo.feature.vibedeskgo;

import app.scene.SceneType;
import app.scene.SceneWallpaperService;

/** Wallpaper shell for the {@link SceneType#SHIBA_SURF} scene. */
public final class ShibaWallpaperService extends SceneWallpaperService {
    public final SceneType theme = SceneType.SHIBA_SURF;

    @Override
    public final SceneType createSceneId() {
        return this.theme;
    }
}
