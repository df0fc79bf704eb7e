/*
 * Looks up cached remote media in the remote-media folder of the app cache directory, accepting
 * only names whose hash part matches hashPattern, and hashes text with SHA-256.
 */
package app.wallpaper;

import android.content.Context;

import app.sequence.ValueMapper;

import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class RemoteMediaFiles {
	/**
	 * Exactly 64 lowercase hex characters.
	 */
	public static final Regex hashPattern = new Regex("[0-9a-f]{64}");

	/**
	 * Returns the file only when the name taken from the path passes the .mp4 check, its hash part
	 * matches hashPattern, and the file is a regular file of non-zero length; otherwise null.
	 */
	public static File findCompleteFile(Context context, String path) {
		String fileName = StringsKt.substringAfterLast(path, '/', path);
		if (!StringsKt.endsWith(fileName, ".mp4", false)) {
			return null;
		}
		String hash = StringsKt.removeSuffix(fileName, ".mp4");
		if (!hashPattern.matches(hash)) {
			return null;
		}
		File file = new File(new File(context.getCacheDir(), "remote-media"), fileName);
		if (!file.isFile() || file.length() <= 0) {
			return null;
		}
		return file;
	}

	public static File findPartialFile(Context context, String path) {
		String hash = StringsKt.removeSuffix(StringsKt.substringAfterLast(path, '/', path), ".mp4");
		if (!hashPattern.matches(hash)) {
			return null;
		}
		// listFiles gives null when the folder is missing or unreadable, treated as no partial
		// file; with several matches the first in listing order wins, and that order is not
		// specified.
		File[] files = new File(context.getCacheDir(), "remote-media").listFiles();
		if (files == null) {
			return null;
		}
		for (File file : files) {
			String name = file.getName();
			Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
			if (StringsKt.contains(name, hash, false)) {
				String partName = file.getName();
				Intrinsics.checkNotNullExpressionValue(partName, "getName(...)");
				if (StringsKt.endsWith(partName, ".part", false) && file.isFile() && file.length() > 0) {
					return file;
				}
			}
		}
		return null;
	}

	public static String sha256Hex(String text) throws NoSuchAlgorithmException {
		MessageDigest instance = MessageDigest.getInstance("SHA-256");
		byte[] bytes = text.getBytes(Charsets.UTF_8);
		Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
		byte[] digest = instance.digest(bytes);
		Intrinsics.checkNotNullExpressionValue(digest, "digest(...)");
		return ArraysKt.joinToString(digest, "", "", "", -1, "...", (Function1) new ValueMapper(11));
	}
}
