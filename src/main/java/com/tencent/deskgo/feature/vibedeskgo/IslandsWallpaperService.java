/*
 * Live wallpaper service bound to the FLOATING_ISLANDS scene: the theme field holds it, and
 * createSceneId hands it to SceneWallpaperService.
 */
package com.tencent.deskgo.feature.vibedeskgo;

import app.scene.SceneType;
import app.scene.SceneWallpaperService;

/** Wallpaper shell for the {@link SceneType#FLOATING_ISLANDS} scene. */
public final class IslandsWallpaperService extends SceneWallpaperService {
    public final SceneType theme = SceneType.FLOATING_ISLANDS;

    @Override
    public final SceneType createSceneId() {
        return this.theme;
    }
}
