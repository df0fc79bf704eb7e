/*
 * Download callback given a target file: it clears the shared flag, then calls
 * WallpaperMediaLoader.downloadWithRetry for key through a ConnectionOpener.
 */
package app.wallpaper;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import java.io.File;

public final class CacheLoader implements Function1 {
	public final int kind;
	public final Ref.BooleanRef cacheHolder;
	public final Function2 callback;
	public final String key;

	public CacheLoader(Ref.BooleanRef cacheHolder, Function2 callback, String key, int kind) {
		this.kind = kind;
		this.cacheHolder = cacheHolder;
		this.callback = callback;
		this.key = key;
	}

	@Override
	public final Object invoke(Object obj) {
		File file = (File) obj;
		Unit unit = Unit.INSTANCE;
		String key = this.key;
		Ref.BooleanRef cacheHolder = this.cacheHolder;
		// Kind 0 passes false and 20971520 (20 MiB); any other kind passes true and 167772160 (160
		// MiB). The flag is cleared before downloading, so it stays false even if the download
		// throws.
		switch (this.kind) {
			case 0:
				Intrinsics.checkNotNullParameter(file, "target");
				cacheHolder.element = false;
				WallpaperMediaLoader.downloadWithRetry(file, false, 20971520L, this.callback, new ConnectionOpener(key, 0));
				return unit;
			default:
				Intrinsics.checkNotNullParameter(file, "target");
				cacheHolder.element = false;
				WallpaperMediaLoader.downloadWithRetry(file, true, 167772160L, this.callback, new ConnectionOpener(key, 1));
				return unit;
		}
	}
}
