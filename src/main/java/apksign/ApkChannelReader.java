/*
 * Reads channel data from an APK file: the ID-value pairs of its APK Signing Block (scheme v2
 * channel entries) and, for older builds, the zip archive comment.
 */
package apksign;

import apkverify.SigningBlockNotFoundException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Works only with static methods over a RandomAccessFile opened and closed per call, so no file
 * handle outlives a public method.
 */
public final class ApkChannelReader {

	/**
	 * An end-of-central-directory record without its comment is 22 bytes, so shorter files cannot
	 * be zip archives.
	 */
	private static final int EOCD_MIN_SIZE = 22;
	private static final int EOCD_SIGNATURE = 0x06054b50;
	private static final long BLOCK_MAGIC_LO = 0x20676953204b5041L; // "APK Sig "
	private static final long BLOCK_MAGIC_HI = 0x3234206b636f6c42L; // "Block 42"

	private ApkChannelReader() {
	}

	/** Offset of the end-of-central-directory record, or -1 when the file is no zip archive. */
	private static long findEocd(RandomAccessFile file) throws IOException {
		final long length = file.length();
		if (length < EOCD_MIN_SIZE) return -1;
		// The comment length field is 16 bits, so the record starts at most 0xFFFF bytes before
		// its minimum-size position.
		final int maxComment = (int) Math.min(0xFFFF, length - EOCD_MIN_SIZE);
		final byte[] tail = new byte[maxComment + EOCD_MIN_SIZE];
		file.seek(length - tail.length);
		file.readFully(tail);
		final ByteBuffer buffer = ByteBuffer.wrap(tail).order(ByteOrder.LITTLE_ENDIAN);
		// Scanning from comment length 0 upward finds the record nearest the end; requiring the
		// stored comment length to match the distance keeps signature bytes inside a comment from
		// being taken as the record.
		for (int commentLength = 0; commentLength <= maxComment; commentLength++) {
			final int pos = tail.length - EOCD_MIN_SIZE - commentLength;
			if (buffer.getInt(pos) == EOCD_SIGNATURE
					&& (buffer.getShort(pos + 20) & 0xFFFF) == commentLength) {
				return length - tail.length + pos;
			}
		}
		return -1;
	}

	/** The whole APK Signing Block, little-endian, from its leading size field to its magic. */
	public static ByteBuffer readSigningBlock(File apk) throws IOException, SigningBlockNotFoundException {
		try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
			final long eocd = findEocd(file);
			if (eocd < 0) throw new SigningBlockNotFoundException("no end of central directory");
			final ByteBuffer record = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
			// The central directory offset is the 32-bit field 16 bytes into the record.
			file.seek(eocd + 16);
			file.readFully(record.array());
			final long centralDirOffset = record.getInt(0) & 0xFFFFFFFFL;
			// The block's 24-byte footer (size plus 16-byte magic) must fit before the central
			// directory.
			if (centralDirOffset < 32) throw new SigningBlockNotFoundException("archive too small");
			final ByteBuffer footer = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
			file.seek(centralDirOffset - 24);
			file.readFully(footer.array());
			if (footer.getLong(8) != BLOCK_MAGIC_LO || footer.getLong(16) != BLOCK_MAGIC_HI) {
				throw new SigningBlockNotFoundException("no APK Signing Block before the central directory");
			}
			final long blockSize = footer.getLong(0);
			// The size field excludes its own 8 bytes, so blockSize 100 spans 108 bytes ending at
			// the central directory.
			final long total = blockSize + 8;
			if (blockSize < 24 || total > Integer.MAX_VALUE || centralDirOffset - total < 0) {
				throw new SigningBlockNotFoundException("bad APK Signing Block size " + blockSize);
			}
			final ByteBuffer block = ByteBuffer.allocate((int) total).order(ByteOrder.LITTLE_ENDIAN);
			file.seek(centralDirOffset - total);
			file.readFully(block.array());
			// The leading size field must repeat the footer's size.
			if (block.getLong(0) != blockSize) {
				throw new SigningBlockNotFoundException("APK Signing Block sizes differ");
			}
			return block;
		}
	}

	/** The ID-value pairs of a signing block; each value is a slice over the block's array. */
	public static Map<Integer, ByteBuffer> readIdValues(ByteBuffer block) throws IOException {
		final Map<Integer, ByteBuffer> values = new LinkedHashMap<>();
		final ByteBuffer pairs = block.duplicate().order(ByteOrder.LITTLE_ENDIAN);
		// Pairs lie between the leading 8-byte size and the 24-byte footer.
		final int end = block.capacity() - 24;
		int pos = 8;
		while (pos < end) {
			if (end - pos < 12) throw new IOException("truncated pair at " + pos);
			final long length = pairs.getLong(pos);
			// A pair's length covers its 4-byte ID plus the value and must stay inside the pair
			// area; length 12 gives an 8-byte value, and pos then moves 20 bytes on.
			if (length < 4 || length > end - pos - 8) throw new IOException("bad pair length " + length);
			final int id = pairs.getInt(pos + 8);
			pairs.limit(pos + 8 + (int) length).position(pos + 12);
			// A repeated ID replaces the earlier value but keeps its first place in the map's
			// order.
			values.put(id, pairs.slice().order(ByteOrder.LITTLE_ENDIAN));
			// Absolute reads check against the limit, so it is widened again before the next
			// pair's length is read.
			pairs.limit(pairs.capacity());
			pos += 8 + (int) length;
		}
		return values;
	}

	/** The archive comment as trimmed UTF-8 text, or null when the archive has none. */
	public static String readZipCommentChannel(File apk) throws IOException {
		try (RandomAccessFile file = new RandomAccessFile(apk, "r")) {
			final long eocd = findEocd(file);
			if (eocd < 0) throw new IOException("not a zip archive: " + apk);
			final byte[] lengthBytes = new byte[2];
			file.seek(eocd + 20);
			file.readFully(lengthBytes);
			final int commentLength = (lengthBytes[0] & 0xFF) | ((lengthBytes[1] & 0xFF) << 8);
			if (commentLength == 0) return null;
			final byte[] comment = new byte[commentLength];
			// Reading the 2-byte length left the file pointer at eocd + 22, where the comment
			// starts.
			file.readFully(comment);
			return new String(comment, StandardCharsets.UTF_8).trim();
		}
	}
}
