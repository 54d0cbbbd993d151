/*
 * Runs a looper thread that decodes camera frames with one MultiFormatReader. The constructor
 * turns the format list, character set and viewfinder into decode hints. run installs the hints on
 * the reader, creates the thread's handler and releases the latch that getHandler waits on. Each
 * DECODE message carries a frame, with its bytes in obj and its width and height in arg1 and arg2;
 * the frame is cropped to the framing rectangle and decoded. The outcome goes back to the
 * CaptureActivityHandler as DECODE_SUCCEEDED with a thumbnail, or as DECODE_FAILED. QUIT stops the
 * looper, which ends run.
 */
package com.welvitor.app.zxing.decoding;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.welvitor.app.ui.base.zxing.image.CameraManager;
import com.welvitor.app.ui.base.zxing.view.ViewfinderResultCallback;
import com.welvitor.app.ui.base.zxing.view.ViewfinderView;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * 解码线程：用 ZXing 的 MultiFormatReader 识别预览帧中取景框内的条码
 */
final class DecodeThread extends Thread {

	static final String BARCODE_BITMAP = "barcode_bitmap";

	private final CaptureActivityHandler captureHandler;
	private final Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
	/**
	 * Counted down once run has created handler; the latch also makes that write visible to the
	 * threads that call getHandler.
	 */
	private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
	private Handler handler;

	DecodeThread(CaptureActivityHandler captureHandler, Vector<BarcodeFormat> decodeFormats,
			String characterSet, ViewfinderView viewfinderView) {
		this.captureHandler = captureHandler;
		// 未指定格式时由 MultiFormatReader 尝试全部格式
		if (decodeFormats != null && !decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		if (viewfinderView != null) {
			// ZXing calls this callback with candidate points while it decodes, so the viewfinder
			// can show them.
			hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK,
					new ViewfinderResultCallback(viewfinderView));
		}
	}

	Handler getHandler() {
		try {
			handlerInitLatch.await();
		} catch (InterruptedException e) {
			// 继续
		}
		return handler;
	}

	@Override
	public void run() {
		// prepare must come before the Handler is built, since the no-argument Handler binds to
		// the calling thread's looper.
		Looper.prepare();
		final MultiFormatReader reader = new MultiFormatReader();
		reader.setHints(hints);
		handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				if (message.what == CaptureActivityHandler.DECODE) {
					decode(reader, (byte[]) message.obj, message.arg1, message.arg2);
				} else if (message.what == CaptureActivityHandler.QUIT) {
					Looper.myLooper().quit();
				}
			}
		};
		handlerInitLatch.countDown();
		Looper.loop();
	}

	private void decode(MultiFormatReader reader, byte[] data, int width, int height) {
		Rect rect = CameraManager.get().getFramingRectInPreview();
		Result rawResult = null;
		// Only the framing rectangle, in preview coordinates, is decoded, and ZXing rejects a
		// rectangle that does not fit inside width by height. The last argument leaves the image
		// unflipped.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
				rect.left, rect.top, rect.width(), rect.height(), false);
		try {
			rawResult = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException re) {
			// 本帧未识别出条码
		} finally {
			// reset clears the reader's per-frame state after every attempt, whether a code was
			// found or not.
			reader.reset();
		}
		if (rawResult != null) {
			Message message = Message.obtain(captureHandler,
					CaptureActivityHandler.DECODE_SUCCEEDED, rawResult);
			Bundle bundle = new Bundle();
			// The thumbnail is rendered from the cropped region only, not from the full frame.
			int[] pixels = source.renderThumbnail();
			bundle.putParcelable(BARCODE_BITMAP, Bitmap.createBitmap(pixels,
					source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
			message.setData(bundle);
			message.sendToTarget();
		} else {
			Message.obtain(captureHandler, CaptureActivityHandler.DECODE_FAILED).sendToTarget();
		}
	}
}
