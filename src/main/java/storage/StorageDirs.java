/*
 * Returns the external files folder, or the internal one when that is null.
 */
package storage;

import android.content.Context;

import java.io.File;

public class StorageDirs {

	public static File getDir(Context context) {
		File dir = context.getExternalFilesDir(null);
		return dir != null ? dir : context.getFilesDir();
	}
}
