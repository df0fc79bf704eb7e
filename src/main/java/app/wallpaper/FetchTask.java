/*
 * One fetch through a MediaCache, run under the key's lock: a valid cached file is returned as it
 * is; otherwise room is reserved, the download writes the file, and its .meta sidecar records
 * "1:length:checksum" so that a later fetch finds it again.
 */
package app.wallpaper;

import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.Charsets;

import java.io.File;

public final class FetchTask {
	public final MediaCache cache;
	public final String key;
	public final Function1 download;
	public final long size;

	public FetchTask(MediaCache cache, String key, Function1 download, long size) {
		this.cache = cache;
		this.key = key;
		this.download = download;
		this.size = size;
	}

	public final Object invoke() {
		try {
			return fetch();
		} catch (Exception e) {
			throw MediaCache.<RuntimeException>sneakyThrow(e);
		}
	}

	private File fetch() throws Exception {
		MediaCache cache = this.cache;
		String name = cache.fileNameFor(this.key);
		File file = new File(cache.directory, name);
		if (cache.isValid(file)) {
			return file;
		}
		file.delete();
		cache.metaFileFor(file).delete();
		cache.reserve(name, this.size);
		try {
			this.download.invoke(file);
			FilesKt.writeText(cache.metaFileFor(file), "1:" + file.length() + ":" + MediaCache.checksum(file), Charsets.UTF_8);
		} finally {
			cache.protectedSizes.remove(name);
		}
		return file;
	}
}
