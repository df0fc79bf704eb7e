/*
 * Keeps a size-capped directory of cached files, each normally paired with a .meta sidecar whose
 * text isValid compares with the file's length and checksum. Entry names come from fileNameFor
 * hashing a key. fetch runs a download task under a per-key lock, while reserve deletes unpinned,
 * unreserved files until a new reservation fits and then records it in protectedSizes. Names in
 * pinnedKeys or protectedSizes are never treated as evictable, and names caught by the .part check
 * are left out of every size and eviction pass.
 */
package app.wallpaper;

import app.sequence.ValueMapper;

import comparators.FileComparator;

import util.GeneralUtils;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptySet;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public final class MediaCache {
	/**
	 * Byte limit that reserve keeps totalSize plus the new reservation within.
	 */
	public final long capacity;
	public final File directory;
	public final String extension;
	/**
	 * One ReentrantLock per fetch key, created on first use by computeIfAbsent; no code here
	 * removes entries.
	 */
	public final ConcurrentHashMap locks;
	/**
	 * Held by clear, currentSize and pinKeys.
	 */
	public final Object monitor;
	/**
	 * Reserved sizes recorded by reserve, keyed by name; these names are excluded from eviction
	 * and totalSize adds every reserved figure.
	 */
	public final LinkedHashMap protectedSizes;
	/**
	 * File names as produced by fileNameFor, not raw keys; starts empty and is replaced as a whole
	 * by pinKeys.
	 */
	public Set pinnedKeys;

	public MediaCache(File directory, long capacity, String extension) {
		Intrinsics.checkNotNullParameter(extension, "extension");
		this.directory = directory;
		this.capacity = capacity;
		this.extension = extension;
		this.locks = new ConcurrentHashMap();
		this.monitor = new Object();
		this.protectedSizes = new LinkedHashMap();
		this.pinnedKeys = EmptySet.INSTANCE;
		// The directory is created before listing, and a null listing is skipped; files caught by
		// the .part check are deleted at construction, so each new instance over this directory
		// discards them.
		directory.mkdirs();
		File[] listFiles = directory.listFiles();
		if (listFiles != null) {
			ArrayList arrayList = new ArrayList();
			int length = listFiles.length;
			for (int i = 0; i < length; i++) {
				File child = listFiles[i];
				String name = child.getName();
				Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
				if (name.endsWith(".part")) {
					arrayList.add(child);
				}
			}
			Iterator it = arrayList.iterator();
			while (it.hasNext()) {
				((File) it.next()).delete();
			}
		}
	}

	/**
	 * Sums lengths of files not caught by the .part check and lacking a non-zero protectedSizes
	 * entry for their looked-up name, then adds every reserved size. Sidecars count too. Example:
	 * one 30-byte unreserved file plus a 100-byte reservation gives 130.
	 */
	public static final long totalSize(MediaCache mediaCache) {
		File[] listFiles = mediaCache.directory.listFiles();
		if (listFiles == null) {
			listFiles = new File[0];
		}
		ArrayList arrayList = new ArrayList();
		int length = listFiles.length;
		int i = 0;
		while (true) {
			LinkedHashMap linkedHashMap = mediaCache.protectedSizes;
			if (i >= length) {
				long fileBytes = 0;
				for (File counted : (ArrayList<File>) arrayList) {
					fileBytes += counted.length();
				}
				Intrinsics.checkNotNullParameter(linkedHashMap.values(), "<this>");
				Iterator it = linkedHashMap.values().iterator();
				long protectedBytes = 0;
				while (it.hasNext()) {
					protectedBytes += ((Number) it.next()).longValue();
				}
				return fileBytes + protectedBytes;
			}
			File file = listFiles[i];
			String name = file.getName();
			Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
			if (!name.endsWith(".part")) {
				String baseName = file.getName();
				Intrinsics.checkNotNullExpressionValue(baseName, "getName(...)");
				Long reserved = (Long) linkedHashMap.get(StringsKt.removeSuffix(baseName, ".meta"));
				if ((reserved != null ? reserved.longValue() : 0L) == 0) {
					arrayList.add(file);
				}
			}
			i++;
		}
	}

	/**
	 * Hashes the file with SHA-256 in 64 KiB reads, checking for interruption before each read;
	 * the digest is formatted with ValueMapper(14).
	 */
	public static String checksum(File file) {
		try {
			IOException failure;
			readFile:
			{
				MessageDigest instance;
				FileInputStream fileInputStream;
				try {
					instance = MessageDigest.getInstance("SHA-256");
					fileInputStream = new FileInputStream(file);
				} catch (IOException e) {
					failure = e;
					break readFile;
				}
				try {
					byte[] buffer = new byte[65536];
					while (true) {
						// InterruptedException is not an IOException, so it escapes the wrapping
						// below and sneakyThrow rethrows it unchanged, letting a cancelled thread
						// stop a long hash.
						if (Thread.currentThread().isInterrupted()) {
							throw new InterruptedException("Cache check cancelled");
						}
						int read = fileInputStream.read(buffer);
						if (read < 0) {
							break;
						}
						instance.update(buffer, 0, read);
					}
				} catch (Throwable th) {
					try {
						GeneralUtils.closeFinally(fileInputStream, th);
						throw th;
					} catch (IOException e) {
						failure = e;
						break readFile;
					}
				}
				try {
					fileInputStream.close();
					byte[] digest = instance.digest();
					Intrinsics.checkNotNullExpressionValue(digest, "digest(...)");
					return ArraysKt.joinToString(digest, "", "", "", -1, "...", (Function1) new ValueMapper(14));
				} catch (IOException e) {
					failure = e;
				}
			}
			String message = failure.getMessage();
			// Open, read and close failures all surface here as an IOException with the "cache: "
			// prefix and the original attached as cause.
			throw new IOException("cache: ".concat(message == null ? "local IO failed" : message), failure);
		} catch (Throwable th) {
			throw sneakyThrow(th);
		}
	}

	/**
	 * Deletes every evictable file with its sidecar, then every orphaned sidecar, returning bytes
	 * freed as lengths measured before each delete; pinned and reserved files remain. Each list is
	 * copied before deleting.
	 */
	public final long clear() {
		long total;
		synchronized (this.monitor) {
			Iterator it = new ArrayList(evictableFiles()).iterator();
			long freed = 0;
			while (it.hasNext()) {
				File file = (File) it.next();
				freed += file.length() + metaFileFor(file).length();
				file.delete();
				metaFileFor(file).delete();
			}
			Iterator it2 = new ArrayList(orphanedMetaFiles()).iterator();
			while (it2.hasNext()) {
				File metaFile = (File) it2.next();
				freed += metaFile.length();
				metaFile.delete();
			}
			total = freed;
		}
		return total;
	}

	/**
	 * Candidates for deletion: names passing neither the .meta nor the .part check, not pinned and
	 * not a protectedSizes key. The directory is read fresh on each call.
	 */
	public final ArrayList evictableFiles() {
		File[] listFiles = this.directory.listFiles();
		if (listFiles == null) {
			listFiles = new File[0];
		}
		ArrayList arrayList = new ArrayList();
		int length = listFiles.length;
		for (int i = 0; i < length; i++) {
			File file = listFiles[i];
			String name = file.getName();
			Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
			if (!name.endsWith(".meta")) {
				String fileName = file.getName();
				Intrinsics.checkNotNullExpressionValue(fileName, "getName(...)");
				if (!fileName.endsWith(".part") && !this.pinnedKeys.contains(file.getName()) && !this.protectedSizes.containsKey(file.getName())) {
					arrayList.add(file);
				}
			}
		}
		return arrayList;
	}

	/**
	 * Sidecar path in the same directory, built from the file's name and .meta.
	 */
	public final File metaFileFor(File file) {
		return new File(this.directory, file.getName() + ".meta");
	}

	/**
	 * Entry name for a key: its SHA-256 digest formatted by ValueMapper(12) followed by extension,
	 * so equal keys map to the same file.
	 */
	public final String fileNameFor(String key) throws NoSuchAlgorithmException {
		MessageDigest instance = MessageDigest.getInstance("SHA-256");
		byte[] bytes = key.getBytes(Charsets.UTF_8);
		Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
		byte[] digest = instance.digest(bytes);
		Intrinsics.checkNotNullExpressionValue(digest, "digest(...)");
		return ArraysKt.joinToString(digest, "", "", "", -1, "...", (Function1) new ValueMapper(12)) + this.extension;
	}

	/**
	 * Runs the FetchTask while holding this key's lock, so fetches of one key run one after
	 * another while different keys proceed in parallel. lockInterruptibly throws
	 * InterruptedException if the wait is interrupted, before the task runs. The lock is
	 * reentrant, so a nested fetch of the same key on the same thread does not block.
	 */
	public final File fetch(String key, long size, Function1 download) throws InterruptedException {
		FetchTask fetchTask = new FetchTask(this, key, download, size);
		ConcurrentHashMap concurrentHashMap = this.locks;
		ValueMapper valueMapper = new ValueMapper(13);
		Object computeIfAbsent = concurrentHashMap.computeIfAbsent(key, new DispatchFunction(valueMapper, 0));
		Intrinsics.checkNotNullExpressionValue(computeIfAbsent, "computeIfAbsent(...)");
		ReentrantLock reentrantLock = (ReentrantLock) computeIfAbsent;
		reentrantLock.lockInterruptibly();
		try {
			return (File) fetchTask.invoke();
		} finally {
			reentrantLock.unlock();
		}
	}

	/**
	 * Replaces the pin set with the file names of keys, dropping earlier pins; an empty set unpins
	 * everything. Names are mapped under monitor before the field is swapped.
	 */
	public final void pinKeys(Set keys) throws NoSuchAlgorithmException {
		synchronized (this.monitor) {
			ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(keys, 10));
			Iterator it = keys.iterator();
			while (it.hasNext()) {
				arrayList.add(fileNameFor((String) it.next()));
			}
			this.pinnedKeys = CollectionsKt.toSet(arrayList);
		}
	}

	/**
	 * Makes room for size more bytes, then records size under key. Candidates are filtered as in
	 * evictableFiles and visited in the order CollectionsKt.sortedWith gives with FileComparator(1). totalSize is
	 * recomputed before each deletion, and the loop stops once the total plus size fits capacity;
	 * a size of 0 evicts only when already over.
	 */
	public final void reserve(String key, long size) throws IOException {
		File[] listFiles = this.directory.listFiles();
		if (listFiles == null) {
			listFiles = new File[0];
		}
		ArrayList arrayList = new ArrayList();
		int length = listFiles.length;
		int i = 0;
		while (true) {
			LinkedHashMap linkedHashMap = this.protectedSizes;
			if (i < length) {
				File file = listFiles[i];
				String name = file.getName();
				Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
				if (!name.endsWith(".meta")) {
					String fileName = file.getName();
					Intrinsics.checkNotNullExpressionValue(fileName, "getName(...)");
					if (!fileName.endsWith(".part") && !this.pinnedKeys.contains(file.getName()) && !linkedHashMap.containsKey(file.getName())) {
						arrayList.add(file);
					}
				}
				i++;
			} else {
				Iterator it = CollectionsKt.sortedWith(arrayList, new FileComparator(1)).iterator();
				long capacity;
				while (true) {
					boolean hasNext = it.hasNext();
					capacity = this.capacity;
					if (!hasNext) {
						break;
					}
					File candidate = (File) it.next();
					// Example: capacity 100, total 90, size 30. Since 120 exceeds 100, the first
					// candidate (say 25 bytes) and its sidecar go. The new total is 65, and 95
					// fits, so deletion stops.
					if (totalSize(this) + size <= capacity) {
						break;
					}
					Intrinsics.checkNotNull(candidate);
					candidate.delete();
					metaFileFor(candidate).delete();
				}
				// If the candidates run out and it still does not fit, the IOException leaves
				// protectedSizes unchanged, but deletions already made stay.
				if (totalSize(this) + size > capacity) {
					throw new IOException("cache: protected media fills capacity");
				}
				// A repeated key overwrites its earlier reserved size.
				linkedHashMap.put(key, size);
				return;
			}
		}
	}

	/**
	 * Bytes of evictable files and their sidecars plus orphaned sidecars; pinned and reserved
	 * files are not counted, so this differs from totalSize.
	 */
	public final long currentSize() {
		long total;
		synchronized (this.monitor) {
			long bytes = 0;
			for (File file : (ArrayList<File>) evictableFiles()) {
				bytes += file.length() + metaFileFor(file).length();
			}
			for (File metaFile : (ArrayList<File>) orphanedMetaFiles()) {
				bytes += metaFile.length();
			}
			total = bytes;
		}
		return total;
	}

	/**
	 * Sidecars whose matching data file does not exist and whose derived name is not a
	 * protectedSizes key.
	 */
	public final ArrayList orphanedMetaFiles() {
		File directory = this.directory;
		File[] listFiles = directory.listFiles();
		if (listFiles == null) {
			listFiles = new File[0];
		}
		ArrayList arrayList = new ArrayList();
		int length = listFiles.length;
		for (int i = 0; i < length; i++) {
			File metaFile = listFiles[i];
			String name = metaFile.getName();
			Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
			if (name.endsWith(".meta")) {
				String metaName = metaFile.getName();
				Intrinsics.checkNotNullExpressionValue(metaName, "getName(...)");
				if (!new File(directory, StringsKt.removeSuffix(metaName, ".meta")).exists()) {
					LinkedHashMap linkedHashMap = this.protectedSizes;
					String protectedName = metaFile.getName();
					Intrinsics.checkNotNullExpressionValue(protectedName, "getName(...)");
					if (!linkedHashMap.containsKey(StringsKt.removeSuffix(protectedName, ".meta"))) {
						arrayList.add(metaFile);
					}
				}
			}
		}
		return arrayList;
	}

	/**
	 * Valid only for a non-empty regular file with a sidecar whose parsed list has three entries:
	 * "1", a number equal to the file's current length (a null from toLongOrNull fails), and a value
	 * equal to checksum(file). The checksum reads the whole file, so it runs only after the
	 * cheaper checks pass.
	 */
	public final boolean isValid(File file) {
		try {
			if (file.isFile() && file.length() > 0 && metaFileFor(file).isFile()) {
				List list;
				try {
					// reading the meta file may throw IOException without declaring it
					if (false) {
						throw (IOException) null;
					}
					String meta = FilesKt.readText(metaFileFor(file), Charsets.UTF_8);
					list = StringsKt.split(meta, new char[]{':'}, false, 0);
				} catch (IOException e) {
					String message = e.getMessage();
					throw new IOException("cache: ".concat(message == null ? "local IO failed" : message), e);
				}
				if (list.size() == 3 && Intrinsics.areEqual(list.get(0), "1")) {
					Long longOrNull = StringsKt.toLongOrNull((String) list.get(1));
					long length = file.length();
					if (longOrNull != null && longOrNull.longValue() == length) {
						return Intrinsics.areEqual(list.get(2), checksum(file));
					}
				}
			}
			return false;
		} catch (Throwable th) {
			throw sneakyThrow(th);
		}
	}

	// Rethrows any throwable, checked or not, without declaring it.
	@SuppressWarnings("unchecked")
	static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
