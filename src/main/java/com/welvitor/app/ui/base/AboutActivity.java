/*
 * Builds the about screen: onCreate inflates the layout, sets up the action bar and caches
 * Resources, then showAppInfo fills the version line and loads two QR-code images into the Android
 * and iOS image views through the shared AppContext.imageLoader. resources must be assigned before
 * showAppInfo runs, because the version text is read through it.
 */
package com.welvitor.app.ui.base;

import android.content.res.Resources;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvitor.app.AppContext;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app_hn.R;

public class AboutActivity extends BaseActivity {

    private Resources resources;

    /** 当前页面加载时初始化并且显示一些数据 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        setupActionBar("关于我们", true, false);

        /* 获取资源 */
        resources = getResources();

        /* 加载页面内容 */
        this.showAppInfo();
    }

    /** 显示应用信息 */
    private void showAppInfo() {
        this.setTitle(R.string.aboutus);
        /* 获取当前版本号 */
        String currentVer = AppContext.appVersionName; // 获取版本信息

        TextView appVerInfo = (TextView) findViewById(R.id.app_name_ver_info_tv);
        // The current_ver_info string resource takes the version name from AppContext as its
        // format argument.
        appVerInfo.setText(resources.getString(R.string.current_ver_info,
                currentVer));
        
        ImageView imgAndroid = (ImageView) findViewById(R.id.imgeAndroid);
        ImageView imgIos = (ImageView) findViewById(R.id.imgeIos);
        
        // Both images come from fixed remote paths through the shared loader, so they appear only
        // when that server is reachable.
        AppContext.imageLoader.displayImage("http://203.0.113.10:8080/MOBILE/Uploads/qrImg/QRaz.jpg", imgAndroid);
        AppContext.imageLoader.displayImage("http://203.0.113.10:8080/MOBILE/Uploads/qrImg/QRios.jpg", imgIos);
        
    }

}
