/*
 * Stand-in for the media chooser library's picker settings (the library is on no registry).
 */
package picker;

public class PickerSettings {

	public static void setSelectedCount(int count) {
	}

	public static void setMaxCount(int count) {
	}

	public static void prepare() {
	}
}
