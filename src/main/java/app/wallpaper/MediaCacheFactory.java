/*
 * Function1 that ignores its non-null String argument and builds a fresh MediaCache over directory
 * with a 104857600-byte (100 MiB) capacity; each build deletes that directory's files caught by
 * the .part check.
 */
package app.wallpaper;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;

public final class MediaCacheFactory implements Function1 {
	public final String directory;
	public final String extension;

	public MediaCacheFactory(String directory, String extension) {
		this.directory = directory;
		this.extension = extension;
	}

	@Override
	public final Object invoke(Object obj) {
		Intrinsics.checkNotNullParameter((String) obj, "it");
		return new MediaCache(new File(this.directory), 104857600L, this.extension);
	}
}
