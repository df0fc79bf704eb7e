/*
 * Immutable value record for a wallpaper imported from a source id, with value equality over its
 * constructor fields; mediaPath is derived from sourceId, so it takes no separate part in equality
 * or hashing.
 */
package app.wallpaper;

import util.HashUtils;

import kotlin.jvm.internal.Intrinsics;

public final class ImportedWallpaper {
	public final int number;
	public final String sourceId;
	public final float focalX;
	public final float focalY;
	public final String mediaPath;
	public final String title;
	public final String videoFile;
	public final String posterFile;

	public ImportedWallpaper(int number, String sourceId, float focalX, float focalY, String title, String videoFile, String posterFile) {
		this.number = number;
		this.sourceId = sourceId;
		this.focalX = focalX;
		this.focalY = focalY;
		this.title = title;
		this.videoFile = videoFile;
		this.posterFile = posterFile;
		// mediaPath is derived here rather than passed in, built from the
		// imported/ prefix, sourceId and the .mp4 suffix.
		this.mediaPath = "imported/" + sourceId + ".mp4";
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ImportedWallpaper)) {
			return false;
		}
		ImportedWallpaper importedWallpaper = (ImportedWallpaper) obj;
		// Floats go through Float.compare, so NaN equals NaN and 0.0f differs from -0.0f, matching
		// Float.hashCode; sourceId is dereferenced and must be non-null, while the three strings
		// may be null.
		if (this.number != importedWallpaper.number || !this.sourceId.equals(importedWallpaper.sourceId) || Float.compare(this.focalX, importedWallpaper.focalX) != 0 || Float.compare(this.focalY, importedWallpaper.focalY) != 0 || !Intrinsics.areEqual(this.title, importedWallpaper.title) || !Intrinsics.areEqual(this.videoFile, importedWallpaper.videoFile) || !Intrinsics.areEqual(this.posterFile, importedWallpaper.posterFile)) {
			return false;
		}
		return true;
	}

	@Override
	public final int hashCode() {
		// Fields are mixed with the factor 31 in toString's field order, and null strings
		// contribute 0, so the fields equals compares are exactly the ones hashed here.
		int result = HashUtils.combineHash(this.sourceId, Integer.hashCode(this.number) * 31, 31) + 0;
		// titleRes and thumbnailRes are always 0
		result = result * 31 + 0;
		result = result * 31;
		result = Float.hashCode(this.focalY) + ((Float.hashCode(this.focalX) + result) * 31);
		result = ((result * 31) + (this.title == null ? 0 : this.title.hashCode())) * 31;
		result = (result + (this.videoFile == null ? 0 : this.videoFile.hashCode())) * 31;
		return result + (this.posterFile == null ? 0 : this.posterFile.hashCode());
	}

	@Override
	public final String toString() {
		return "ImportedWallpaper(number=" + this.number + ", sourceId=" + this.sourceId + ", titleRes=" + 0 + ", thumbnailRes=" + 0 + ", focalX=" + this.focalX + ", focalY=" + this.focalY + ", title=" + this.title + ", videoFile=" + this.videoFile + ", posterFile=" + this.posterFile + ")";
	}
}
