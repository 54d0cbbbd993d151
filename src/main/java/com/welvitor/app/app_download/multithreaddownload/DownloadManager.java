/*
 * Runs multi-part downloads, keyed by tag, through one shared manager. download creates or reuses
 * a DownloadTask, whose own run is the first job on the pool: it connects, sizes the file, then
 * submits one DownloadPart for each unfinished segment. Every state change happens while holding
 * the DownloadManager lock. runningCount counts the jobs not yet ended, and when it reaches zero,
 * finish reports the outcome. Listener calls are posted to the main looper. init must run before
 * download, because it creates the executor and the handler.
 */
package com.welvitor.app.app_download.multithreaddownload;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.welvitor.app.common.AppConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 多线程下载管理器：支持断点续传的服务器按Range分段由多个线程同时下载，
 * 暂停或失败的下载保留在内存中，再次下载同一tag时从已下载的位置继续。
 */
public class DownloadManager {

	private static final int CONNECT_TIMEOUT = 10 * 1000;
	private static final int READ_TIMEOUT = 10 * 1000;
	private static final long PROGRESS_INTERVAL = 500;

	private static final int STATE_QUEUED = 1;
	private static final int STATE_RUNNING = 2;
	private static final int STATE_PAUSED = 3;
	private static final int STATE_CANCELED = 4;
	private static final int STATE_FAILED = 5;

	private static final int EVENT_PREPARE = 0;
	private static final int EVENT_QUEUED = 1;
	private static final int EVENT_START = 2;
	private static final int EVENT_PROGRESS = 3;
	private static final int EVENT_COMPLETE = 4;
	private static final int EVENT_PAUSE = 5;
	private static final int EVENT_CANCEL = 6;
	private static final int EVENT_ERROR = 7;

	private static DownloadManager instance;

	private DownloadConfiguration config;
	private ThreadPoolExecutor executor;
	private Handler handler;
	/**
	 * Guarded by the manager lock. Completed and canceled tasks leave the map; paused and failed
	 * tasks stay, so a later download with the same tag resumes from their parts.
	 */
	private final Map<String, DownloadTask> tasks = new HashMap<String, DownloadTask>();

	private DownloadManager() {
	}

	public static synchronized DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	public void init(Context context, DownloadConfiguration config) {
		this.config = config;
		// The pool has threadNum threads and an unbounded queue, so extra jobs wait instead of
		// being rejected. The pool size also caps how many parts run at once across all downloads.
		this.executor = new ThreadPoolExecutor(config.getThreadNum(), config.getThreadNum(), 0L,
				TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
		this.handler = new Handler(context.getMainLooper());
	}

	/**
	 * 开始或继续下载；该tag的下载仍在进行时只换用新的回调
	 */
	public synchronized void download(DownloadRequest request, String tag, DownloadListener listener) {
		DownloadTask task = tasks.get(tag);
		if (task == null) {
			task = new DownloadTask(tag, request);
			tasks.put(tag, task);
		}
		// The listener is replaced even when the task is busy, so events already posted are
		// delivered to the new one.
		task.listener = listener;
		if (task.runningCount > 0) {
			// 正在停止时，等线程结束后再重新开始
			if (task.state == STATE_PAUSED || task.state == STATE_FAILED) {
				task.restartPending = true;
			}
			return;
		}
		// Reached for new tasks, and for paused or failed tasks whose jobs have all ended. A
		// reused task keeps its parts, so it resumes.
		task.start();
	}

	/**
	 * 取消下载并删除已下载的文件
	 */
	public synchronized void cancel(String tag) {
		DownloadTask task = tasks.get(tag);
		if (task != null) {
			task.stop(STATE_CANCELED);
		}
	}

	public synchronized void pauseAll() {
		for (DownloadTask task : tasks.values()) {
			// Clearing restartPending first stops a task that is already stopping from starting
			// again.
			task.restartPending = false;
			if (task.state == STATE_QUEUED || task.state == STATE_RUNNING) {
				task.stop(STATE_PAUSED);
			}
		}
	}

	private HttpURLConnection openConnection(String url, String range) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(AppConfig.resolveUrl(url)).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setRequestMethod("GET");
		if (range != null) {
			conn.setRequestProperty("Range", range);
		}
		return conn;
	}

	private class DownloadTask implements Runnable {
		private final String tag;
		private final String url;
		private final File file;
		private volatile DownloadListener listener;
		/**
		 * Volatile because part loops poll it without the lock to notice a stop.
		 */
		private volatile int state;
		private long length = -1;
		private boolean supportRange;
		/**
		 * Null until the first successful connect. Kept across pauses and failures, so a restart
		 * resumes from each part's finished count.
		 */
		private List<DownloadPart> parts;
		// 尚未结束的连接任务和分段线程数
		private int runningCount;
		/**
		 * Every job handed to the executor since the last start; stop uses this list to pull jobs
		 * still waiting in the queue.
		 */
		private final List<Runnable> submitted = new ArrayList<Runnable>();
		// 停止过程中又请求了下载，线程全部结束后重新开始
		private boolean restartPending;
		private DownloadException error;
		private long lastNotifyTime;

		DownloadTask(String tag, DownloadRequest request) {
			this.tag = tag;
			this.url = request.getUrl();
			this.file = new File(request.getDestination(), request.getFileName());
		}

		// 以下方法均在持有DownloadManager锁时调用
		void start() {
			state = STATE_QUEUED;
			error = null;
			submitted.clear();
			post(EVENT_PREPARE);
			// Counts this task's own run as the first outstanding job; run calls threadEnded for
			// it on every path.
			runningCount = 1;
			submit(this);
			post(EVENT_QUEUED);
		}

		void stop(int newState) {
			// Nothing is running, so the new state is reported at once. For example, canceling a
			// paused task deletes its file and posts onCanceled right away.
			if (runningCount == 0) {
				state = newState;
				finish();
				return;
			}
			if (state != STATE_QUEUED && state != STATE_RUNNING) {
				// 正在停止，取消优先于暂停
				if (newState == STATE_CANCELED) {
					state = newState;
				}
				return;
			}
			state = newState;
			// 还在排队的线程不再执行
			for (Runnable r : submitted) {
				if (executor.remove(r)) {
					// A job removed from the queue will never run to call threadEnded, so it is
					// uncounted here. Example: two parts copying and one queued leave runningCount
					// at 2, and finish follows when both of those end.
					runningCount--;
				}
			}
			submitted.clear();
			if (runningCount == 0) {
				finish();
			}
		}

		void fail(Exception e) {
			// Only the first failure of an active task is kept. Parts that fail later see a
			// stopped state and are ignored, so error holds the original cause.
			if (state == STATE_RUNNING || state == STATE_QUEUED) {
				error = new DownloadException("下载失败: " + e.getMessage(), e);
				stop(STATE_FAILED);
			}
		}

		private void submit(Runnable r) {
			submitted.add(r);
			executor.execute(r);
		}

		void threadEnded() {
			runningCount--;
			if (runningCount == 0) {
				finish();
			}
		}

		private void finish() {
			// A download requested while this task was stopping restarts it here, reusing its
			// parts, instead of reporting the pause or failure.
			if (restartPending && (state == STATE_PAUSED || state == STATE_FAILED)) {
				restartPending = false;
				start();
				return;
			}
			restartPending = false;
			switch (state) {
			// Still RUNNING with no jobs left means every part ended without a stop, including
			// when all parts were already complete.
			case STATE_RUNNING:
				if (tasks.get(tag) == this) {
					tasks.remove(tag);
				}
				if (length < 0) {
					// With an unknown length, the bytes actually written become the total, so the
					// last progress event reads 100 percent.
					length = downloadedSize();
				}
				post(EVENT_PROGRESS);
				post(EVENT_COMPLETE);
				break;
			case STATE_PAUSED:
				post(EVENT_PAUSE);
				break;
			case STATE_CANCELED:
				if (tasks.get(tag) == this) {
					tasks.remove(tag);
				}
				file.delete();
				post(EVENT_CANCEL);
				break;
			case STATE_FAILED:
				post(EVENT_ERROR);
				break;
			default:
				break;
			}
		}

		/**
		 * 连接服务器取得文件大小和是否支持Range，再把各分段交给线程池
		 */
		@Override
		public void run() {
			// Claims the step from QUEUED to RUNNING under the lock. If stop ran first but could
			// not pull this job from the queue, the job only ends itself here, which lets finish
			// report the stop.
			synchronized (DownloadManager.this) {
				if (state != STATE_QUEUED) {
					threadEnded();
					return;
				}
				state = STATE_RUNNING;
			}
			try {
				// Connects on the first run, or again if the file has vanished, which rebuilds the
				// parts. Connecting happens outside the lock, so pause and cancel are not blocked
				// meanwhile.
				if (parts == null || !file.exists()) {
					connect();
				} else if (!supportRange) {
					// 不支持断点续传时从头下载
					parts.get(0).finished = 0;
				}
				post(EVENT_START);
				synchronized (DownloadManager.this) {
					if (state == STATE_RUNNING) {
						for (DownloadPart part : parts) {
							if (!part.isFinished()) {
								// Counted before this job's own threadEnded, so the count cannot
								// reach zero early. Example: three parts with one complete give 1
								// + 2 = 3, then 2 after threadEnded. If all parts are complete,
								// the count drops to 0 and finish reports completion.
								runningCount++;
								submit(part);
							}
						}
					}
					threadEnded();
				}
			} catch (IOException e) {
				synchronized (DownloadManager.this) {
					fail(e);
					threadEnded();
				}
			}
		}

		private void connect() throws IOException {
			HttpURLConnection conn = null;
			int retry = 0;
			// With retryCount 3, the loop tries four times: retry passes 0, 1 and 2 without
			// throwing, and the fourth failure finds 3 >= 3. There is no delay between attempts.
			while (true) {
				try {
					conn = openConnection(url, "bytes=0-");
					int code = conn.getResponseCode();
					if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
						throw new IOException("服务器返回 " + code);
					}
					supportRange = (code == HttpURLConnection.HTTP_PARTIAL);
					length = conn.getContentLength();
					break;
				} catch (IOException e) {
					if (retry++ >= config.getRetryCount()) {
						throw e;
					}
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}

			List<DownloadPart> newParts = new ArrayList<DownloadPart>();
			if (supportRange && length > 0) {
				// Example: length 10 and threadNum 3 give block 3 and parts 0-2, 3-5 and 6-9, with
				// the last part taking the remainder. min keeps every part at least one byte long.
				int num = (int) Math.min(config.getThreadNum(), length);
				long block = length / num;
				for (int i = 0; i < num; i++) {
					long start = i * block;
					long end = (i == num - 1) ? length - 1 : (i + 1) * block - 1;
					newParts.add(new DownloadPart(start, end));
				}
			} else {
				newParts.add(new DownloadPart(0, -1));
			}

			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			// Sizing the file first lets parts write at their offsets in any order; an unknown
			// length truncates the file to empty.
			raf.setLength(length > 0 ? length : 0);
			raf.close();
			parts = newParts;
		}

		long downloadedSize() {
			long size = 0;
			for (DownloadPart part : parts) {
				size += part.finished;
			}
			return size;
		}

		/**
		 * Every part calls this for every chunk, and the task's own monitor lets only one event
		 * through per 500 ms across all parts. Example: chunks 100, 300 and 600 ms after the last
		 * event post only at 600.
		 */
		void notifyProgress() {
			long now = SystemClock.uptimeMillis();
			synchronized (this) {
				if (now - lastNotifyTime < PROGRESS_INTERVAL) {
					return;
				}
				lastNotifyTime = now;
			}
			post(EVENT_PROGRESS);
		}

		private void post(final int event) {
			// Values are copied on the calling thread, so the event reports the state at posting
			// time. The listener is read only at delivery, and a null listener drops the event.
			final long current = parts == null ? 0 : downloadedSize();
			final long total = length;
			final boolean rangeSupported = supportRange;
			final DownloadException exception = error;
			handler.post(new Runnable() {
				@Override
				public void run() {
					DownloadListener l = listener;
					if (l == null) {
						return;
					}
					switch (event) {
					case EVENT_PREPARE:
						l.onPrepare();
						break;
					case EVENT_QUEUED:
						l.onQueued();
						break;
					case EVENT_START:
						l.onStart(total, rangeSupported);
						break;
					case EVENT_PROGRESS:
						// Multiplies before dividing, in long arithmetic: 512 of 2048 bytes gives
						// 25, and an unknown total of -1 gives 0.
						l.onProgress(current, total, total > 0 ? (int) (current * 100 / total) : 0);
						break;
					case EVENT_COMPLETE:
						l.onComplete();
						break;
					case EVENT_PAUSE:
						l.onPaused();
						break;
					case EVENT_CANCEL:
						l.onCanceled();
						break;
					case EVENT_ERROR:
						l.onError(exception);
						break;
					default:
						break;
					}
				}
			});
		}

		/**
		 * 文件的一段，end为-1时表示长度未知，读到流结束为止
		 */
		private class DownloadPart implements Runnable {
			private final long start;
			private final long end;
			private volatile long finished;

			DownloadPart(long start, long end) {
				this.start = start;
				this.end = end;
			}

			boolean isFinished() {
				// An open-ended part is never finished by its count. Example: start 3 and end 5
				// need 3 bytes.
				return end >= 0 && finished >= end - start + 1;
			}

			@Override
			public void run() {
				int retry = 0;
				// Each attempt resumes from start plus finished, so a retry continues where the
				// last one stopped. The retry count is not reset after progress.
				while (state == STATE_RUNNING && !isFinished()) {
					try {
						download();
						if (end < 0) {
							break;
						}
					} catch (IOException e) {
						if (retry++ >= config.getRetryCount()) {
							synchronized (DownloadManager.this) {
								fail(e);
							}
							break;
						}
					}
				}
				synchronized (DownloadManager.this) {
					threadEnded();
				}
			}

			private void download() throws IOException {
				String range = null;
				if (supportRange) {
					range = "bytes=" + (start + finished) + "-" + (end >= 0 ? String.valueOf(end) : "");
				} else {
					finished = 0;
				}
				HttpURLConnection conn = openConnection(url, range);
				RandomAccessFile raf = null;
				try {
					int code = conn.getResponseCode();
					// A Range request must get 206; a 200 reply would carry the file from byte 0
					// and be written at the wrong offset.
					if (code != (range != null ? HttpURLConnection.HTTP_PARTIAL : HttpURLConnection.HTTP_OK)) {
						throw new IOException("服务器返回 " + code);
					}
					raf = new RandomAccessFile(file, "rw");
					raf.seek(start + finished);
					InputStream in = conn.getInputStream();
					byte[] buffer = new byte[8 * 1024];
					int len;
					while (state == STATE_RUNNING && (len = in.read(buffer)) != -1) {
						raf.write(buffer, 0, len);
						finished += len;
						notifyProgress();
					}
					in.close();
				} finally {
					if (raf != null) {
						raf.close();
					}
					conn.disconnect();
				}
				// A stream that ends short while the task is still running throws, so run retries
				// from the new offset; after a stop it returns quietly.
				if (state == STATE_RUNNING && end >= 0 && !isFinished()) {
					throw new IOException("连接中断");
				}
			}
		}
	}
}
