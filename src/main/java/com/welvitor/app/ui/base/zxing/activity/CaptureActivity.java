package com.welvitor.app.ui.base.zxing.activity;

import com.welvitor.app.ui.base.MyCaptureActivity;

/**
 * 扫描条码/二维码（设备串号等）：打开摄像头预览，用 ZXing 识别取景框内的条码，
 * 以 "result" 返回识别出的文字（RESULT_OK）
 */
public class CaptureActivity extends MyCaptureActivity {
}
