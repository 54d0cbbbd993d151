/*
 * Copies one file byte for byte, creating missing parent directories. Problems with the source and
 * any exception during the copy are logged, not thrown.
 */
package com.welvitor.app.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 文件操作
 *
 */
public class FileUtil {

	/**
	 * 文件拷贝
	 * @param fileFrom 源文件
	 * @param fileTo 目标文件
	 * @param overWrite 如果存在，是否替换
	 */
	public static void copyFile(File fileFrom, File fileTo, Boolean overWrite) {
		// An unusable source logs the reason and returns without touching fileTo.
		if (!fileFrom.exists()) {
			Log.e("readfile", "file not exists");
		} else if (!fileFrom.isFile()) {
			Log.e("readfile", "file not isFile");
		} else if (!fileFrom.canRead()) {
			Log.e("readfile", "file not canRead");
		} else {
			if (!fileTo.getParentFile().exists()) {
				fileTo.getParentFile().mkdirs();
			}
			// With overWrite true an existing target is deleted before the copy.
			if (fileTo.exists() && overWrite)
				fileTo.delete();
			try {
				FileInputStream streamFrom = new FileInputStream(fileFrom);
				FileOutputStream streamTo = new FileOutputStream(fileTo);
				byte[] bytes = new byte[1024];
				int c;
				// read returns -1 at end of stream, which ends the loop; each chunk is at most
				// 1024 bytes.
				while ((c = streamFrom.read(bytes)) > 0) {
					streamTo.write(bytes, 0, c);
				}

				streamFrom.close();
				streamTo.close();

			} catch (Exception e) {
				Log.e("readfile", e.getMessage());
			}
		}
	}

}
