/*
 * Base wallpaper service whose subclasses pick the scene; each engine created renders the scene
 * createSceneId returns.
 */
package app.scene;

import android.service.wallpaper.WallpaperService;

public abstract class SceneWallpaperService extends WallpaperService {
  public abstract SceneType createSceneId();

  @Override
  public final Engine onCreateEngine() {
    return new SceneEngine(this, createSceneId());
  }
}
