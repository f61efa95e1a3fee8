package storage;

import android.content.Context;

import java.io.File;

/**
 * 应用自己的文件目录
 */
public class StorageDirs {

	public static File getDir(Context context) {
		File dir = context.getExternalFilesDir(null);
		return dir != null ? dir : context.getFilesDir();
	}
}
