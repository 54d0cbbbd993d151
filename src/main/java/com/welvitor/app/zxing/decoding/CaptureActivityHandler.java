/*
 * Drives a request-one-frame, decode, answer loop between the camera and a DecodeThread. The
 * constructor starts the thread and the preview, then asks for one frame addressed to the thread's
 * handler as a DECODE message. The thread replies to this handler with DECODE_SUCCEEDED or
 * DECODE_FAILED. A failure asks for the next frame while the decoding flag is set, and a success
 * clears the flag, so frame requests stop until a new handler is built. quitSynchronously ends the
 * loop by posting QUIT and waiting up to 500 ms for the thread.
 */
package com.welvitor.app.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.welvitor.app.ui.base.MyCaptureActivity;
import com.welvitor.app.ui.base.zxing.image.CameraManager;

import java.util.Vector;

/**
 * 扫码界面的消息处理：开启预览，把预览帧交给解码线程，解码成功后交给界面处理结果
 */
public final class CaptureActivityHandler extends Handler {

	static final int DECODE = 1;
	static final int DECODE_SUCCEEDED = 2;
	static final int DECODE_FAILED = 3;
	static final int QUIT = 4;

	private final MyCaptureActivity activity;
	private final DecodeThread decodeThread;
	private boolean decoding;

	public CaptureActivityHandler(MyCaptureActivity activity, Vector<BarcodeFormat> decodeFormats,
			String characterSet) {
		this.activity = activity;
		decodeThread = new DecodeThread(this, decodeFormats, characterSet,
				activity.getViewfinderView());
		// The thread must be started before getHandler is called, because getHandler waits until
		// run has created the thread's handler.
		decodeThread.start();
		CameraManager.get().startPreview();
		decoding = true;
		activity.drawViewfinder();
		CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), DECODE);
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case DECODE_SUCCEEDED:
			decoding = false;
			activity.handleDecode((Result) message.obj, (Bitmap) message.getData().getParcelable(
					DecodeThread.BARCODE_BITMAP));
			break;
		case DECODE_FAILED:
			// 未识别出条码，继续取下一帧
			if (decoding) {
				CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), DECODE);
			}
			break;
		}
	}

	/**
	 * 停止解码线程并等待其结束，丢弃尚未处理的结果
	 */
	public void quitSynchronously() {
		decoding = false;
		Message.obtain(decodeThread.getHandler(), QUIT).sendToTarget();
		try {
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// 继续退出
		}
		// Drops answers the thread posted before it quit, so none of them reaches the activity
		// after shutdown.
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
	}
}
