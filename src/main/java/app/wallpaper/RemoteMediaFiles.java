/*
 * Looks up cached remote media in the remote-media folder of the app cache directory, accepting
 * only names whose hash part matches hashPattern, and hashes text with SHA-256.
 */
package app.wallpaper;

import android.content.Context;

import app.sequence.ValueMapper;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.Regex;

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
		String fileName = B0.h_2.j0('/', path);
		if (!B0.p_2.O(fileName, ".mp4")) {
			return null;
		}
		String hash = B0.h_2.d0(fileName, ".mp4");
		if (!hashPattern.a(hash)) {
			return null;
		}
		File file = new File(new File(context.getCacheDir(), "remote-media"), fileName);
		if (!file.isFile() || file.length() <= 0) {
			return null;
		}
		return file;
	}

	public static File findPartialFile(Context context, String path) {
		String hash = B0.h_2.d0(B0.h_2.j0('/', path), ".mp4");
		if (!hashPattern.a(hash)) {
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
			if (B0.h_2.U(name, hash, false)) {
				String partName = file.getName();
				Intrinsics.checkNotNullExpressionValue(partName, "getName(...)");
				if (B0.p_2.O(partName, ".part") && file.isFile() && file.length() > 0) {
					return file;
				}
			}
		}
		return null;
	}

	public static String sha256Hex(String text) throws NoSuchAlgorithmException {
		MessageDigest instance = MessageDigest.getInstance("SHA-256");
		byte[] bytes = text.getBytes(Charsets.a);
		Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
		byte[] digest = instance.digest(bytes);
		Intrinsics.checkNotNullExpressionValue(digest, "digest(...)");
		return h0.g_2.Q(digest, new ValueMapper(11));
	}
}
