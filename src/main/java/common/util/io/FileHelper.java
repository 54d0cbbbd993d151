/*
 * Creates a directory with its missing parents; File.mkdirs returns false if nothing was created,
 * which includes the case where the directory already exists.
 */
package common.util.io;

import java.io.File;

/**
 * 文件操作
 */
public class FileHelper {

	/**
	 * 创建目录（含上级目录）
	 */
	public static boolean mkdirs(String path) {
		return new File(path).mkdirs();
	}
}
