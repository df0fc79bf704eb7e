/*
 * Live wallpaper service bound to the SAKURA_TRAIN scene: the theme field holds it, and
 * createSceneId hands it to SceneWallpaperService.
 */
package com.tencent.deskgo.feature.vibedeskgo;

import app.scene.SceneType;
import app.scene.SceneWallpaperService;

/** Wallpaper shell for the {@link SceneType#SAKURA_TRAIN} scene. */
public final class SakuraWallpaperService extends SceneWallpaperService {
    public final SceneType theme = SceneType.SAKURA_TRAIN;

    @Override
    public final SceneType createSceneId() {
        return this.theme;
    }
}
