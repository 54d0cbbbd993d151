/*
 * Returns each line trimmed, so leading and trailing spaces in the asset never reach callers.
 */
package com.welvitor.app.treelist;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 读取 assets 下的树定义文件 name.txt，每行一个节点，空行跳过
 */
public class ConfigReader {

	public static List<String> read(String name, Context context) {
		List<String> rows = new ArrayList<String>();
		// On a missing asset or a read error, the error is logged and whatever lines were read so
		// far are returned. The result is never null, and an empty list means nothing was read.
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getAssets().open(name + ".txt"), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().length() > 0) {
					rows.add(line.trim());
				}
			}
			reader.close();
		} catch (IOException e) {
			android.util.Log.e("ConfigReader", "读取树定义出错: " + name, e);
		}
		return rows;
	}
}
