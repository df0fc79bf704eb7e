/*
 * Orders files for cache eviction: least recently modified first.
 */
package comparators;

import java.io.File;
import java.util.Comparator;

public final class FileComparator implements Comparator<File> {
	public final int kind;

	public FileComparator(int kind) {
		this.kind = kind;
	}

	@Override
	public final int compare(File a, File b) {
		return Long.compare(a.lastModified(), b.lastModified());
	}
}
