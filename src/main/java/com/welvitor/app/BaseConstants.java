/*
 * Holds shared constants as nested interfaces, whose fields are implicitly public, static and
 * final. Callers compare these numeric codes with server and database values; for example,
 * RequestCodes.startCode is checked against an init response's resultCode, and
 * OptionFlags.OPTION_ON is passed as a flag to a package-record lookup. StoragePaths builds every
 * directory from the external storage root when it is first used. Two static maps, keyed by
 * string, hold download tasks and their progress handlers for the whole process.
 */
package com.welvitor.app;

import android.os.Environment;

import com.welvitor.app.download.DownLoadActivity;
import com.welvitor.app.download.task.DownloadTask;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BaseConstants implements Serializable{

	private static final long serialVersionUID = -7258692665757150449L;

	public interface OptionFlags {
		Integer OPTION_OFF = 0;
		Integer OPTION_ON = 1;
	}

	public interface DefaultValue {
		Integer NONE = 0;
	}

	public interface ToggleState {
		Integer DISABLED = 0;
		Integer ENABLED = 1;
	}

	public interface Priority {
		Integer PRIORITY_LOW = 1;
		Integer PRIORITY_MEDIUM = 2;
		Integer PRIORITY_HIGH = 3;
	}
	
	public interface PhotoMgrStatus {
		Integer PICKED = 2;
		Integer CAPTURED = 3;
	}

	public interface PhotoOwnerType {
		Integer STAFF = 0;
	}
	
	public interface PageMode {
		Integer PAGE_HOME = 0;
		Integer PAGE_DETAIL = 1;
		Integer PAGE_EDIT = 2;
		Integer PAGE_LIST = 3;
	}
	
	public interface ListMode {
		Integer LIST_ALL = 0;
		Integer LIST_PENDING = 1;
		Integer LIST_DONE = 2;
		Integer LIST_CLOSED = 3;
	}
	
	/**
	 * The values do not follow declaration order: WARN is 1 and ERROR is 2, so compare by value,
	 * not by position.
	 */
	public interface LogLevel {
		Integer LEVEL_NONE = 0;
		Integer LEVEL_ERROR = 2;
		Integer LEVEL_VERBOSE = 5;
		Integer LEVEL_WARN = 1;
		@Deprecated
		Integer LEVEL_LEGACY = 3;
	}

	public interface RequestCodes {
		//请求码
		//请求初始化流程码
		static final Integer startCode       = 1000;
		//登录
		static final Integer loginCode       = 1001;
	    //同步数据
		static final Integer syncCode        = 2001;
	    //更新数据
		static final Integer updateCode      = 2002;
	    //上传数据（文件）
		static final Integer uploadCode      = 2003;
	    //下载数据（文件）
		static final Integer downloadCode    = 2004;
	    //安装应用程序
		static final Integer installCode     = 2005;
	    //移除应用程序
		static final Integer removeCode      = 2006;
	    //检索数据
		static final Integer searchCode      = 2007;
	    //查询列表
		static final Integer listCode        = 2008;	
	    //查询详情
		static final Integer detailCode      = 2009;
	    //上报统计信息
		static final Integer reportCode      = 2010;
	}

	public interface StoragePaths {
		/**
		 * Evaluated once, when StoragePaths is initialized. Every directory ends in "/", so a file
		 * name can be appended directly.
		 */
		static final String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ebiz/";
		static final String apksDir = rootDir + "apks/";
		static final String thumbnailsDir = rootDir + "thumbnails/";
		static final String imagesDir = rootDir + "images/";
		static final String logsDir = rootDir + "logs/";
		static final String cachesDir = rootDir + "caches/";
		static final String photosDir = rootDir + "photos/";
		
		//文件上传临时目录
		static final String uploadsTmpDir = rootDir + "uploads/tmp/";
		static final String archivedDir = rootDir + "archived/";
	}

	/**
	 * Static, so every part of the process sees the same task and handler entries.
	 */
	public static Map<String,DownloadTask> downloadTasks = new HashMap<String,DownloadTask>();
	public static Map<String,DownLoadActivity.DownloadProgressHandler> downloadProgressHandlers = new HashMap<String,DownLoadActivity.DownloadProgressHandler>();
	
}
