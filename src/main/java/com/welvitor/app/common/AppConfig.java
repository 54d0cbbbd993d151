/*
 * Keeps process-wide settings and state in mutable static fields that any class can read or
 * change. init must run before appContext or currentActivity are read, since both stay null until
 * then. resolveUrl reads serverAddress on each call.
 */
package com.welvitor.app.common;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.baidu.mapapi.BMapManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AppConfig {
    public static int screenWidth = 480; //当前设备屏幕宽度
    public static int screenHeight = 800; //当前设备屏幕高度
    public static float designScale = 480; //界面设计时基于的屏幕宽度
    public static final String deviceModel = Build.DEVICE;  //当前设备型号

    public static String operatorCode = "0";  //运营商
    public static int retryCount = 6; //业务失败重试次数
    public static String serverAddress = ""; // 服务器地址
    public static final String picSavePath = File.separator + "sdcard" + File.separator
            + "pxpic"; //拍照图片保存目录
    public static final String tmpDirPath = File.separator + "data" + File.separator
            + "local" + File.separator + "tmp" + File.separator; //临时文件保存目录
    public static boolean debugMode = false; //是否测试环境
    public static int maxConnections = 5; // 最大http连接并发数
    
    public static Context appContext = null;  //全局context
    public static Activity currentActivity = null;  //当前Activity
    public static int networkType = 0;  //当前网络类型
    public static int loginState = 0;  //登陆状态（未登陆时为0）
    public static Map<String, String> extraParams = new HashMap<String, String>();  //其他需要使用保存的参数
    public static BMapManager mapManager = null;
    
    public static void init(Activity activity, Context appCtx) {
    	appContext = appCtx;
		currentActivity = activity;
    }

    /**
     * 服务器地址已设置时，以之替换请求地址中代码写定的服务器地址（203.0.113.x 的各个服务端口）
     */
    public static String resolveUrl(String url) {
    	// With no server address (null or empty), or a null url, the url comes back unchanged.
    	if (url == null || serverAddress == null || serverAddress.length() == 0) {
    		return url;
    	}
    	return url.replaceFirst("^http://203\\.0\\.113\\.\\d+:\\d+", serverAddress);
    }

}
