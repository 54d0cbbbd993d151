/*
 * Keeps one process-wide camera manager for scanning: init creates it once and get returns it.
 * openDriver opens the camera, binds the preview surface and sets the preview size and focus.
 * startPreview and requestPreviewFrame then deliver single frames to a Handler, and stopPreview
 * ends the preview and releases the camera. The scan box is cached in screen and preview
 * coordinates until the next openDriver.
 */
package com.welvitor.app.ui.base.zxing.image;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;

/**
 * 管理扫码用的摄像头：打开、预览、按需取一帧预览数据，并给出取景框位置
 */
public final class CameraManager {

	private static final int MIN_FRAME_WIDTH = 240;
	private static final int MIN_FRAME_HEIGHT = 240;
	private static final int MAX_FRAME_WIDTH = 800;
	private static final int MAX_FRAME_HEIGHT = 600;

	private static CameraManager cameraManager;

	private final Context context;
	private Point screenResolution;
	private Camera camera;
	private Point previewSize;
	private Rect framingRect;
	private Rect framingRectInPreview;
	private boolean previewing;

	public static void init(Context context) {
		// Only the first call creates the instance; later contexts are ignored. get returns null
		// before any init.
		if (cameraManager == null) {
			cameraManager = new CameraManager(context);
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	private CameraManager(Context context) {
		this.context = context;
	}

	/**
	 * 打开摄像头并把预览显示到 holder 上；没有摄像头时抛出 IOException
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		// A call while the camera is already open does nothing and keeps the current surface and
		// settings.
		if (camera == null) {
			// Camera.open returns null when the device has no back-facing camera.
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("没有可用的摄像头");
			}
			camera.setPreviewDisplay(holder);
			setParameters();
		}
	}

	private void setParameters() {
		// 屏幕尺寸在每次打开时重取，横竖屏切换后取景框随之更新
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		screenResolution = new Point();
		manager.getDefaultDisplay().getSize(screenResolution);
		Camera.Parameters parameters = camera.getParameters();
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		if (sizes != null && !sizes.isEmpty()) {
			// 取与屏幕尺寸最接近的预览尺寸
			Camera.Size best = sizes.get(0);
			for (Camera.Size size : sizes) {
				// The distance is the sum of the width and height differences, and the strict
				// less-than keeps the earlier size on ties. Example: a 1080x1920 screen with sizes
				// 1920x1080 (distance 1680) and 1280x720 (distance 1400) picks 1280x720.
				if (Math.abs(size.width - screenResolution.x) + Math.abs(size.height - screenResolution.y)
						< Math.abs(best.width - screenResolution.x) + Math.abs(best.height - screenResolution.y)) {
					best = size;
				}
			}
			parameters.setPreviewSize(best.width, best.height);
		}
		List<String> focusModes = parameters.getSupportedFocusModes();
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		}
		camera.setParameters(parameters);
		// Read back so previewSize is what the camera accepted, including its default when no
		// sizes were listed. Clearing the cached boxes makes them follow the new sizes.
		Camera.Size size = camera.getParameters().getPreviewSize();
		previewSize = new Point(size.width, size.height);
		framingRect = null;
		framingRectInPreview = null;
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	/**
	 * 停止预览并释放摄像头，下次 openDriver 重新打开
	 */
	public void stopPreview() {
		if (camera != null) {
			if (previewing) {
				camera.setPreviewCallback(null);
				camera.stopPreview();
				previewing = false;
			}
			// Release runs even when preview never started. Clearing camera makes startPreview and
			// requestPreviewFrame do nothing until openDriver opens it again.
			camera.release();
			camera = null;
		}
	}

	/**
	 * 取下一帧预览数据，以 handler 的 message 消息发出：arg1 为宽，arg2 为高，obj 为 YUV 数据
	 */
	public void requestPreviewFrame(final Handler handler, final int message) {
		if (camera != null && previewing) {
			// This is one-shot: each call delivers at most one frame, so the receiver must call
			// again to get the next frame.
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera camera) {
					handler.obtainMessage(message, previewSize.x, previewSize.y, data).sendToTarget();
				}
			});
		}
	}

	/**
	 * 屏幕上的取景框，居中，宽高各为屏幕的 3/4（限定在最小与最大尺寸之间）；摄像头未打开时为 null
	 */
	public Rect getFramingRect() {
		if (camera == null) {
			return null;
		}
		if (framingRect == null) {
			// Example: a 1080x1920 screen gives width min(800, 810)=800 and height min(600,
			// 1440)=600. The offsets are 140 and 660, so the box is Rect(140, 660, 940, 1260).
			int width = Math.max(MIN_FRAME_WIDTH, Math.min(MAX_FRAME_WIDTH, screenResolution.x * 3 / 4));
			int height = Math.max(MIN_FRAME_HEIGHT, Math.min(MAX_FRAME_HEIGHT, screenResolution.y * 3 / 4));
			int leftOffset = (screenResolution.x - width) / 2;
			int topOffset = (screenResolution.y - height) / 2;
			framingRect = new Rect(leftOffset, topOffset, leftOffset + width, topOffset + height);
		}
		return framingRect;
	}

	/**
	 * 取景框换算到预览帧坐标中的位置
	 */
	public Rect getFramingRectInPreview() {
		if (framingRectInPreview == null) {
			// Needs the camera open, because getFramingRect returns null otherwise. Multiplying
			// before dividing keeps integer precision: with a 1280x720 preview, left 140 becomes
			// 140*1280/1080=165.
			Rect rect = new Rect(getFramingRect());
			rect.left = rect.left * previewSize.x / screenResolution.x;
			rect.right = rect.right * previewSize.x / screenResolution.x;
			rect.top = rect.top * previewSize.y / screenResolution.y;
			rect.bottom = rect.bottom * previewSize.y / screenResolution.y;
			framingRectInPreview = rect;
		}
		return framingRectInPreview;
	}
}
