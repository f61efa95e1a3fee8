/*
 * Stand-in for the media chooser library's picker settings (the library is on no registry):
 * how many images the next pick may tick.
 */
package picker;

public class PickerSettings {

	private static int selectedCount;
	private static int maxCount;
	private static int limit;

	public static void setSelectedCount(int count) {
		selectedCount = count;
	}

	public static void setMaxCount(int count) {
		maxCount = count;
	}

	/** Fixes the number the next pick may tick: the max count less those already selected. */
	public static void prepare() {
		limit = maxCount - selectedCount;
	}

	public static int getLimit() {
		return limit;
	}
}
