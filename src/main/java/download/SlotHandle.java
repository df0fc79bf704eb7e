/*
 * The wallpaper slot that DownloadTask got from acquireSlot for one DownloadRequest; launch opens
 * the system setter with its id and fail releases it.
 */
package download;

public final class SlotHandle {
	public final int slotId;

	public SlotHandle(int slotId) {
		this.slotId = slotId;
	}
}
