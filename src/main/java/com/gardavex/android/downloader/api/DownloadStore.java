/*
 * Persistence contract for DownloadInfo records, which are read back singly by integer id or all
 * at once.
 */
package com.gardavex.android.downloader.api;

import com.gardavex.android.downloader.domain.DownloadInfo;

import java.util.List;

public interface DownloadStore {
	void add(DownloadInfo info);
	void remove(DownloadInfo info);
	void update(DownloadInfo info);
	DownloadInfo get(int id);
	List<DownloadInfo> getAll();
	void clear();
}
