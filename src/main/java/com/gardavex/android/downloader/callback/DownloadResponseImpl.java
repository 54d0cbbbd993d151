/*
 * Persists each updated download and its thread segments through the DAO, then forwards the
 * download to a main-looper handler. The handler turns the status number into the matching
 * DownloadListener callback, so listeners run on the main thread.
 */
package com.gardavex.android.downloader.callback;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.gardavex.android.downloader.db.DownloadDao;
import com.gardavex.android.downloader.domain.DownloadInfo;
import com.gardavex.android.downloader.domain.DownloadThreadInfo;
import com.gardavex.android.downloader.exception.DownloadException;

public class DownloadResponseImpl implements DownloadResponse {
	private final DownloadDao database;
	private final Handler handler;

	public DownloadResponseImpl(DownloadDao dao) {
		this.database = dao;

		// Status mapping: 1 start, 2 downloading with progress and size, 3 waited, 4 paused, 5
		// success, 6 failure with the stored exception, 7 removed. Other values and a null
		// listener do nothing.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);		
				DownloadInfo info = (DownloadInfo) msg.obj;
				switch (info.getStatus()) {
				case 1:
					if(info.getDownloadListener()!=null) {
						info.getDownloadListener().onStart();
					}
					break;
				case 2:
					if(info.getDownloadListener()!=null) {
						info.getDownloadListener().onDownloading(info.getProgress(), info.getSize());
					}
					
					break;
				case 3:
					if(info.getDownloadListener()!=null) {
						info.getDownloadListener().onWaited();
					}
					break;
				case 4:
					if(info.getDownloadListener()!=null) {
						info.getDownloadListener().onPaused();
					}
					
					break;
				case 5:
					if(info.getDownloadListener()!=null) {
						info.getDownloadListener().onDownloadSuccess(info);
					}
					
					break;
				case 6:
					if(info.getDownloadListener()!=null) {
						info.getDownloadListener().onDownloadFailed(info, info.getException());
					}
					break;
				case 7:
					if(info.getDownloadListener()!=null) {
						info.getDownloadListener().onRemoved();
					}
					break;
				
				default:
					break;						
				}

			}
		};
	}

	@Override
	public void onInfoUpdated(DownloadInfo info) {
		// 状态 7 表示已移除，不再保存
		if (info.getStatus() != 7) {
			database.add(info);
			// Segments are saved alongside the info only when the info has a segment list.
			if(info.getDownloadThreadInfos()!=null) {
				for (DownloadThreadInfo threadInfo : info.getDownloadThreadInfos()) {
					database.add(threadInfo);
				}
			}
			
		}
		// The message carries the same mutable info object, so the handler reads its status and
		// progress when it runs, not as they were at this call.
		Message msg = handler.obtainMessage(info.getId());
		msg.obj = info;
		msg.sendToTarget();
		Log.d("DownloadResponseImpl", "progress:" + info.getProgress() + ",size:" + info.getSize());
	}

	@Override
	public void onException(DownloadException e) {

	}
	
}
