/*
 * Drives one download. If the size is known, start resumes the stored thread segments. If it is
 * not, start submits a DownloadTask whose result returns through startDownload, which deletes any
 * old file and splits the file into ranged DownloadThreadTasks. Those tasks report through
 * onProgress, which publishes summed progress at most about once a second. They also report
 * through onComplete, which marks the download finished once summed progress equals the size.
 */
package com.gardavex.android.downloader.callback;

import com.gardavex.android.downloader.callback.task.DownloadTask;
import com.gardavex.android.downloader.callback.thread.DownloadThreadTask;
import com.gardavex.android.downloader.config.DownloadConfig;
import com.gardavex.android.downloader.domain.DownloadInfo;
import com.gardavex.android.downloader.domain.DownloadThreadInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 一个下载的总控制器 ，该控制器负责新建下载任务、分配各个线程的下载、控制下载完成的事件回调
 *
 */
public class DownloadController implements DownloadTask.TaskListener, DownloadThreadTask.ThreadListener{
	
	public interface CompletionListener{
		void onDownloadFinished(DownloadInfo info);
	}
	
	private final ExecutorService executor;
	private final DownloadResponse response;
	private final DownloadInfo info;
	private final DownloadConfig config;
	private long lastNotifyTime = System.currentTimeMillis();
	private volatile AtomicBoolean updating = new AtomicBoolean(false);
	private long totalDownloaded; 
	private final List<DownloadThreadTask> threads;
	private final CompletionListener listener;
	private boolean finished;

	
	public DownloadController(ExecutorService executor, 
			DownloadResponse response, DownloadInfo info, 
			DownloadConfig config, CompletionListener listener) {
		this.executor = executor;
		this.response = response;
		this.info = info;
		this.config = config;
		this.listener = listener;
		threads = new ArrayList<>();
	}

	/**
	 * 开始下载
	 */
	public void start() {
		if (info.getSize() <= 0) {
			// 文件大小未知时使用单个任务
			startSingle();
		} else {
			// 开启多个分段下载
			for (DownloadThreadInfo threadInfo : info.getDownloadThreadInfos()) {
				// Each task gets the DownloadThreadInfo already stored on the info for its
				// segment, instead of a newly computed range.
				DownloadThreadTask task = new DownloadThreadTask(threadInfo, response, config,
                        info, this);
				executor.submit(task);
				threads.add(task);
			}
			info.setStatus(2);
			response.onInfoUpdated(info);
		}
	}

	/**
	 * 使用一个线程下载
	 */
	private void startSingle() {
		DownloadTask task = new DownloadTask(response, info, this);
		executor.submit(task);
	}
	
	@Override
	public synchronized void startDownload(long fileSize, boolean multiThread){
		info.setSupportRanges(multiThread);
		info.setSize(fileSize);
		// The old file is removed because the segments below are built fresh from offset 0.
		deleteOldFile();
		List<DownloadThreadInfo> threadInfos = new ArrayList<>();
		if (multiThread) {
			long totalSize = info.getSize();
			int num = config.getThreadCount();
			// Example: 1000 bytes over 3 threads gives size 333 and the ranges 0-332, 333-665 and
			// 666-1000. The last segment ends at totalSize, so the division remainder is covered.
			long size = totalSize / num;
			for (int i = 0; i < num; i++) {
				long start = i * size;
				long end = (i == num - 1) ? totalSize : (((i + 1) * size) - 1);
				DownloadThreadInfo threadInfo = new DownloadThreadInfo(i, info.getId(),
						info.getUri(), start, end);
				threadInfos.add(threadInfo);
				DownloadThreadTask task = new DownloadThreadTask(threadInfo, response, config, info, this);
				executor.submit(task);
				threads.add(task);
			}
		}else {
			DownloadThreadInfo threadInfo = new DownloadThreadInfo(0, info.getId(), info.getUri(), 0, info.getSize());
			threadInfos.add(threadInfo);
			DownloadThreadTask task = new DownloadThreadTask(threadInfo, response, config, info, this);
			executor.submit(task);
			threads.add(task);
		}
		info.setDownloadThreadInfos(threadInfos);
		info.setStatus(2);
		response.onInfoUpdated(info);
	}

	private void deleteOldFile() {
		File file = new File(info.getPath());
		if (file.exists()) {
			file.delete();
		}
	}


	@Override
	public void onProgress() {
		// The unlocked check lets threads skip without blocking while another thread is
		// publishing. The second check under the lock stops two threads that both saw false from
		// publishing twice.
		if(!updating.get()) {
			synchronized (this) {
				if(!updating.get()) {
					updating.set(true);
					long currentTime = System.currentTimeMillis();
					// lastNotifyTime starts at construction. With calls 0.4 s and 1.3 s after it,
					// only the second one publishes and resets the clock.
					if (currentTime - lastNotifyTime > 1000L) {
						updateProgress();
						response.onInfoUpdated(info);
						lastNotifyTime = currentTime;
					}
					updating.set(false);
				}
				
			}
		}
		
	}

	@Override
	public synchronized void onComplete() {
		updateProgress();

		// finished limits the success callback to one firing, even when several segment threads
		// complete and call in.
		if (!finished && info.getProgress() == info.getSize()) {
			finished = true;
			info.setStatus(5);
			response.onInfoUpdated(info);
			//下载完成，回调通知
			if(listener!=null) {
				listener.onDownloadFinished(info);
			}
		}
	}
	
	private void updateProgress() {
		totalDownloaded = 0L;
		// Progress is recomputed from every segment rather than accumulated: segments at 100, 250
		// and 50 bytes give 400.
		for (DownloadThreadInfo threadInfo : info.getDownloadThreadInfos()) {
			totalDownloaded += threadInfo.getProgress();
		}
		info.setProgress(totalDownloaded);
	}

}
