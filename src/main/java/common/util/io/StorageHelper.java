/*
 * Returns the app's external files directory, or its internal files directory when
 * getExternalFilesDir returns null because external storage is unavailable.
 */
package common.util.io;

import android.content.Context;

import java.io.File;

/**
 * 存储路径
 */
public class StorageHelper {

	/**
	 * 应用在外部存储上的目录，外部存储不可用时用内部存储目录
	 */
	public static File getExternalDir(Context context) {
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		return dir;
	}
}
