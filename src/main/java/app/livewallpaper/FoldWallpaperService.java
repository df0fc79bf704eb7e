/*
 * Subclasses supply the wallpaper to play. When resolveWallpaper$Prototype_release returns null, a
 * plain Engine with no drawing of its own replaces FoldWallpaperEngine.
 */
package app.livewallpaper;

import android.service.wallpaper.WallpaperService;

import app.wallpaper.ImportedWallpaper;

public abstract class FoldWallpaperService extends WallpaperService {
  //fields
  private final ImportedWallpaper wallpaper = null;

  // methods
  @Override // android.service.wallpaper.WallpaperService
  public final WallpaperService.Engine onCreateEngine() {
    ImportedWallpaper wallpaper = resolveWallpaper$Prototype_release();
    if (wallpaper != null) {
      return new FoldWallpaperEngine(this, wallpaper);
    }
    return new WallpaperService.Engine();
  }

  public abstract ImportedWallpaper resolveWallpaper$Prototype_release();
}
