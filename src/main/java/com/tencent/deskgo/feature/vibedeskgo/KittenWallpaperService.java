/*
 * Live wallpaper service bound to the KITTEN_YARN scene: the theme field holds it, and
 * createSceneId hands it to SceneWallpaperService.
 */
package com.tencent.deskgo.feature.vibedeskgo;

import app.scene.SceneType;
import app.scene.SceneWallpaperService;

/** Wallpaper shell for the {@link SceneType#KITTEN_YARN} scene. */
public final class KittenWallpaperService extends SceneWallpaperService {
    public final SceneType theme = SceneType.KITTEN_YARN;

    @Override
    public final SceneType createSceneId() {
        return this.theme;
    }
}
