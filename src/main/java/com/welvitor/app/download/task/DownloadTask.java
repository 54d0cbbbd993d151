/*
 * Downloads one URL into a local file by splitting it into byte ranges fetched on parallel
 * threads, with progress saved through DownloadDao so a later run can resume. Callers first call
 * prepareLoadInfo, which either sizes the file and stores fresh segment records or reloads saved
 * ones, then startThreads, which launches one MyThread per segment. Each thread writes its range
 * in place in a presized file, saves its completed count after every chunk and posts a message to
 * the handler. The shared state field lets pause stop all threads after their current chunk and
 * makes startThreads ignore calls while threads run.
 */
package com.welvitor.app.download.task;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.welvitor.app.common.AppConfig;
import com.welvitor.app.download.dao.DownloadDao;
import com.welvitor.app.download.model.ApkLoadInfo;
import com.welvitor.app.download.model.DownloadInfo2;
import com.welvitor.app.download.model.LoadInfo;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载任务类
 * */
public class DownloadTask {
	
	private String url;
	private Handler handler;
	private String filePath;
	private int threadCount;
	/**
	 * Set only by initFile from the server's content length; stays 0 until then and can be -1 when
	 * the server reports no length.
	 */
	private int fileLength;
	private Context context;
	/**
	 * Segment records; null until prepareLoadInfo fills them, and startThreads does nothing while
	 * null.
	 */
	private List<DownloadInfo2> downloadInfos;
	private String apkName;//下载apk名称
	/**
	 * Shared by all segment threads: 1 after creation or resume, 2 while threads run, 3 paused.
	 */
	private int state = 1;
	
	public DownloadTask(String url ,int  threadCount ,Context context){
		this.url = url;
		this.threadCount =threadCount;
		this.context =context;
	}
	
	/**
	 * @param:url 下载的地址
	 * @param:filePath文件路径
	 * @param:threadCount 线程数
	 * @param:apkName apk名称
	 * @param:handler 事件处理 
	 */
	public DownloadTask(String url, String filePath, int threadCount, String apkName,Context context ,Handler handler){
		this.url =url;
		this.filePath =filePath;
		this.threadCount =threadCount;
		this.apkName = apkName;
		this.handler = handler;
		this.context =context;
	}
	/**
	 * 下载任务是否正在下载
	 */
	public boolean isDownloading(){
		if(state ==2){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 打开网络连接
	 * @param: url 下载apk的路径
	 * */
	public HttpURLConnection openConnection(URL url) throws Exception{
		// Connect and read timeouts of one second each mean a stall longer than that raises
		// SocketTimeoutException, which MyThread.run treats as a reason to reconnect.
		HttpURLConnection conn = (HttpURLConnection) new URL(AppConfig.resolveUrl(url.toString())).openConnection();
		conn.setConnectTimeout(1000);
		conn.setReadTimeout(1000);
		conn.setRequestMethod("GET");
		return conn;
	}
	
	/**
	 * 检查网络的连接情况
	 * */
	public void checkNetwork(){
		//连接管理者类  
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		//获得当前网络的信息
		NetworkInfo info = manager.getActiveNetworkInfo();
		
		// Only prints the result; nothing is returned and downloading goes on either way.
		if(info != null && info.isAvailable()){
			
			System.out.println("已经联网");
			
		}else{
			System.out.println("未联网");
		}
		
	}
	
	/**
	 * 获取文件总大小和完成度
	 * */
	public LoadInfo prepareLoadInfo(){
		
		LoadInfo loadInfo = null;		
		//如果是第一次下载 则初始化loadInfo信息
		if(isFirstDownload(url)){
			Log.i("TAG", "第一次下载或者初始化加载->" + url);
			// With no threads or no positive length, downloadInfos stays null, so startThreads
			// starts nothing and the LoadInfo reports fileLength as it is.
			if(threadCount >0 ){
				initFile(); // 创建文件
				
				if(fileLength > 0 ){
					// Equal blocks with the remainder going to the last segment: 10 bytes on 3
					// threads gives block 3 and ranges 0-2, 3-5 and 6-9.
					int block = fileLength / threadCount ;
					downloadInfos = new ArrayList<DownloadInfo2>();
					for (int i = 0; i < threadCount-1; i++) {
						int startPos = i *block;
						int endPos = (i+1)*block-1;
						DownloadInfo2 info = new DownloadInfo2(i ,startPos ,endPos ,0 ,url);
						downloadInfos.add(info);
					}
					int startPos = (threadCount -1) * block;
					int endPos = fileLength -1;
					DownloadInfo2 info = new DownloadInfo2(threadCount -1 ,startPos ,endPos,0 , url);
					downloadInfos.add(info);	
					//保存信息						
					DownloadDao.getInstance(context).saveDownloadInfos(downloadInfos);
				
				}
			}
			loadInfo = new LoadInfo(fileLength, 0, url);
		}else{
			//如果有下载记录 取出已经下载的数据
			downloadInfos = DownloadDao.getInstance(context).queryDownloadInfos(url);
			
			Log.v("TAG", "not isFirst size="+downloadInfos.size());
			
			// Rebuilds totals from saved segments: ranges 0-2 with 3 done and 3-5 with 1 done give
			// size 6 and completeSize 4.
			int size =0 ;
			int completeSize = 0;
			
			for (DownloadInfo2 info : downloadInfos) {
				completeSize += info.getCompleteSize();
				size += info.getEndPos() - info.getStartPos() + 1;
			}
			loadInfo = new LoadInfo(size, completeSize, url);
		}
		return loadInfo;
	}
	
	/**
	 * 新建文件
	 * */
	private void initFile() {
		//新建文件下载
		HttpURLConnection connection = null ;
		// Any failure is printed and swallowed; fileLength keeps whatever value it had, and
		// prepareLoadInfo then builds segments only if it is positive.
		try {
			URL url = new URL(this.url);
			connection = openConnection(url);
			fileLength = connection.getContentLength();
			System.out.println("_初始获取文件大小:" + fileLength);
			if(fileLength > 0){
				//封装ApkLoadInfo
				ApkLoadInfo loadInfo = new ApkLoadInfo();
				loadInfo.setApkName(apkName);
				loadInfo.setVersion("1.0");
				loadInfo.setFileSize(fileLength);
				//保存ApkLoadInfo
				DownloadDao.getInstance(context).saveApkInfo(loadInfo);
				
				//附本地创建一个大小和服务器资源大小一模一样的空文件
				File file = new File(filePath);
				if(!file.exists()){
					file.createNewFile();
				}
				//随机访问文件RandomAccessFile
				RandomAccessFile accessFile = new RandomAccessFile(file, "rwd");
				// setLength makes the file full size up front so each segment thread can seek to
				// its own offset; rwd mode writes content through to storage on each write.
				accessFile.setLength(fileLength);
				//关闭流
				accessFile.close();
			}
		}catch (SocketTimeoutException e) {
			System.out.println("连接超时异常");
			e.printStackTrace();
		} 
		catch (Exception e) {
			System.out.println("init 文件创建异常");
			e.printStackTrace();
		} 
		finally {
			if(connection != null){
				connection.disconnect();
			}
		}
			
	}

	private boolean isFirstDownload(String url) {
		return DownloadDao.getInstance(context).isNewUrl(url);
	}
	
	/**
	 * 开启下载线程
	 * */
	public void startThreads(){

			MyThread myThread = null;
			// Setting state to 2 before launching makes repeat calls no-ops until pause or resume
			// changes it; each thread starts from the completed count held in its record.
			if(downloadInfos != null && state != 2){
				state =2;
				for(DownloadInfo2 info:downloadInfos){
					myThread = new MyThread(info.getThreadId(), info.getStartPos(), info.getEndPos(), info.getCompleteSize(), info.getUrl());
					myThread.start();
				}
				
			}
	}
	
	/**
	 * 删除下载记录
	 * @param url 
	 */
	public void deleteRecord(String url){
		DownloadDao.getInstance(context).deleteByUrl(url);
	}
	
	/**
	 * 暂停下载
	 * */
	public void pause(){
		// Running threads see this after their next chunk is written and return; their finally
		// blocks close the streams.
		state =3;
	}
	/**
	 * 重启下载
	 * */
	public void resume(){
		// Only resets state so startThreads can launch threads again; it starts nothing itself.
		state =1;
	}
	/**
	 * 当前下载状态
	 * */
	public int getState(){
		return state;
	}
	public class MyThread extends Thread{
		private int threadId;
		private int startPos;
		private int endPos;
		private int completeSize;
		private String url;
		
	
		/**
		 * @param:threadId 线程id
		 * @param:startpos 开始点
		 * @param:endpos 结束点
		 * @param:completeSize 完成度
		 * @param:url 路径
		 */
	
		public MyThread(int threadId ,int startPos ,int endPos ,int completeSize ,String url){

			super();
			this.threadId = threadId;
			this.startPos = startPos;
			this.endPos = endPos;
			this.completeSize = completeSize;
			this.url = url;			
		}

		@Override
		public void run() {
			// A timeout loops back and reconnects this segment from its saved progress; the
			// loop ends when this segment's range is done, on pause, or on any other error.
			while(startPos + completeSize <= endPos){
				HttpURLConnection conn  = null;
				RandomAccessFile accessFile = null;
				InputStream inputStream = null;
				try {
					System.out.println("MyThread run---------------------------------------->threadId==="+threadId+",state==="+state);
					Log.e("apk下载地址--》", url+"");
					URL url2 = new URL(url);
					conn = openConnection(url2);
					// Requests only the bytes still missing and seeks the file to the same offset:
					// range 3-5 with 1 done sends bytes=4-5 and writes from byte 4.
					conn.setRequestProperty("Range", "bytes="+(startPos + completeSize)+"-"+endPos );
					accessFile = new RandomAccessFile(filePath, "rwd");
					accessFile.seek(startPos + completeSize);
					inputStream = conn.getInputStream();
					byte[] buffer = new byte[1024*4];
					int length =0;
					while((length = inputStream.read(buffer)) != -1){
						System.out.println("threadId===" + threadId + ";length========"+length);
						
						checkNetwork();
						
						accessFile.write(buffer ,0 ,length);
						completeSize += length;
						// Progress is saved after every chunk, so a resume restarts at the last
						// written byte.
						DownloadDao.getInstance(context).updateCompleteSize(threadId, completeSize, url);
						
						//通知主界面下载进度
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = url;
						// arg1 is this chunk's size; the receiver shows the saved progress.
						msg.arg1 = length;
						handler.sendMessage(msg);
						System.out.println("state====="+state);
						//已暂停则结束当前线程
						if(state == 3){
							return;
						}
					}
					conn.disconnect();
				}
				catch (SocketTimeoutException e){
					System.out.println("线程连接超时异常");
					//已暂停则结束当前线程，不再重连
					if(state == 3){
						return;
					}
					// startThreads launches threads only when state is not 2, so while running
					// this returns at once and this thread reconnects on the next loop pass.
					startThreads();
					e.printStackTrace();
				}
				
				catch (Exception e) {
					// Any other error ends only this thread, leaving its saved progress for a
					// later resume.
					e.printStackTrace();
					return;
				} finally{
					System.out.println("结束线程state--"+state);
					if(inputStream != null){
						try {
							inputStream.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if(accessFile != null){
						try {
							accessFile.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if(conn != null){
						conn.disconnect();
					}
				}
				
			}
			
		}
	}

	

}
