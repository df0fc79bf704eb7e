/*
 * Builds slot names: the prefix with the slot number appended, as in "remote-wallpaper-slots/3".
 */
package l;

public final class SlotNames {
	private SlotNames() {
	}

	public static String appendIndex(int index, String prefix) {
		return prefix + index;
	}
}
