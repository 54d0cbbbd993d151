/*
 * Draws the scanning overlay on top of the camera preview. It dims everything outside
 * CameraManager's framing rectangle, marks the corners in green, animates a scan-line bitmap,
 * writes a hint line under the frame and plots candidate points. Points arrive through
 * addPossibleResultPoint, fed by ViewfinderResultCallback. Each onDraw swaps that set out, draws
 * the new points large and the previous frame's points small, then schedules another frame 10 ms
 * later. clearResult drops resultBitmap, which brings back the live overlay and its animation
 * loop.
 */
package com.welvitor.app.ui.base.zxing.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.welvitor.app.ui.base.zxing.image.CameraManager;
import com.welvitor.app_hn.R;

import java.util.Collection;
import java.util.HashSet;

public final class ViewfinderView extends View
{

    private static final int[] scannerAlpha =
    { 0, 64, 128, 192, 255, 192, 128, 64 };
    /**
     * Static, so every constructor call overwrites it for all instances; it scales the corner
     * length, the hint text size and the text's offset below the frame.
     */
    private static float density;

    private final Paint paint;
    private Bitmap resultBitmap;
    private final int maskColor;
    private final int resultColor;
    private final int frameColor;
    private final int laserColor;
    private final int resultPointColor;
    /**
     * Top edge of the moving scan line. It starts at frame.top on the first draw and moves down 5
     * px per frame.
     */
    private int scanLineY;
    private int frameBottom;
    private int counter;
    private Collection<ResultPoint> possibleResults;
    private Collection<ResultPoint> lastResults;
    /**
     * Set by the first onDraw that gets a framing rect, so the scan-line start is taken only once,
     * even if the frame changes later.
     */
    boolean initialized;
    private int cornerLength;

    public ViewfinderView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;

        // Corner marks are 20 dp long, so a density of 2.0 gives 40 px.
        cornerLength = (int) (20 * density);

        paint = new Paint();
        Resources resources = getResources();
        maskColor = resources.getColor(R.color.viewfinder_mask);
        resultColor = resources.getColor(R.color.result_view);
        frameColor = resources.getColor(R.color.viewfinder_frame);
        laserColor = resources.getColor(R.color.viewfinder_laser);
        resultPointColor = resources.getColor(R.color.possible_result_points);
        counter = 0;
        // Must be non-null before the first onDraw, which calls isEmpty on it without a check.
        possibleResults = new HashSet<ResultPoint>(5);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        Rect frame = CameraManager.get().getFramingRect();
        // With no framing rect nothing is drawn and no next frame is scheduled, so drawing resumes
        // only after some other invalidate.
        if (frame == null)
        {
            return;
        }
        if (!initialized)
        {
            initialized = true;
            scanLineY = frame.top;
            frameBottom = frame.bottom;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // Four bands cover the area outside the frame. The +1 offsets leave the frame's own right
        // column and bottom row unmasked.
        paint.setColor(resultBitmap != null ? resultColor : maskColor);
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1,
                paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);

        if (resultBitmap != null)
        {
            // Draws the bitmap fully opaque, whatever alpha resultColor carries.
            paint.setAlpha(255);
            canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
        }
        else
        {
            // Each corner is two bars, 10 px thick and cornerLength long, one horizontal and one
            // vertical, drawn just inside the frame.
            paint.setColor(Color.GREEN);
            canvas.drawRect(frame.left, frame.top, frame.left + cornerLength,
                    frame.top + 10, paint);
            canvas.drawRect(frame.left, frame.top, frame.left + 10, frame.top
                    + cornerLength, paint);
            canvas.drawRect(frame.right - cornerLength, frame.top, frame.right,
                    frame.top + 10, paint);
            canvas.drawRect(frame.right - 10, frame.top, frame.right, frame.top
                    + cornerLength, paint);
            canvas.drawRect(frame.left, frame.bottom - 10, frame.left
                    + cornerLength, frame.bottom, paint);
            canvas.drawRect(frame.left, frame.bottom - cornerLength,
                    frame.left + 10, frame.bottom, paint);
            canvas.drawRect(frame.right - cornerLength, frame.bottom - 10,
                    frame.right, frame.bottom, paint);
            canvas.drawRect(frame.right - 10, frame.bottom - cornerLength,
                    frame.right, frame.bottom, paint);

            // Wraps at the bottom. With top 100 and bottom 400 the line is drawn at 105, 110, …
            // 395, then 100 again.
            scanLineY += 5;
            if (scanLineY >= frame.bottom)
            {
                scanLineY = frame.top;
            }
            Rect scanLineRect = new Rect();
            scanLineRect.left = frame.left;
            scanLineRect.right = frame.right;
            scanLineRect.top = scanLineY;
            // The scan-line bitmap is stretched to the frame's width and 18 px of height. The cast
            // below requires the drawable to be a BitmapDrawable.
            scanLineRect.bottom = scanLineY + 18;
            canvas.drawBitmap(((BitmapDrawable) this.getResources()
                    .getDrawable(R.drawable.qrcode_scan_line)).getBitmap(), null,
                    scanLineRect,
                    paint);

            paint.setColor(Color.WHITE);
            paint.setTextSize(16 * density);
            // setAlpha comes after setColor because setColor replaces the alpha with the color's
            // own; 0x40 makes the text faint.
            paint.setAlpha(0x40);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            // The text is centred by its measured width, with its baseline 30 dp below the frame.
            canvas.drawText("方框对准即将扫描的图案.",
                    (width - paint
                            .measureText("方框对准即将扫描的图案.")) / 2,
                    frame.bottom + (30 * density), paint);

            // Both sets are read into locals so this frame draws from stable references while the
            // fields are replaced below.
            Collection<ResultPoint> currentPossible = possibleResults;
            Collection<ResultPoint> currentLast = lastResults;
            if (currentPossible.isEmpty())
            {
                // With no new points, the previous set is still drawn faintly through currentLast
                // this one time, then disappears on the next frame.
                lastResults = null;
            }
            else
            {
                // The decoder thread adds under the same lock, so no point goes into the set
                // after this swap, while it is drawn.
                synchronized (this)
                {
                    possibleResults = new HashSet<ResultPoint>(5);
                }
                // This frame's points become next frame's small, half-transparent dots.
                lastResults = currentPossible;
                paint.setAlpha(0xFF);
                paint.setColor(resultPointColor);
                for (ResultPoint point : currentPossible)
                {
                    // Point coordinates are taken as relative to the frame's top-left corner.
                    canvas.drawCircle(frame.left + point.getX(), frame.top
                            + point.getY(), 6.0f, paint);
                }
            }
            if (currentLast != null)
            {
                paint.setAlpha(0x7F);
                paint.setColor(resultPointColor);
                for (ResultPoint point : currentLast)
                {
                    canvas.drawCircle(frame.left + point.getX(), frame.top
                            + point.getY(), 3.0f, paint);
                }
            }

            // Keeps the animation running. The result-bitmap branch does not reschedule, so the
            // loop stops while a result is shown.
            postInvalidateDelayed(10L, frame.left, frame.top,
                    frame.right, frame.bottom);
        }
    }

    public void clearResult()
    {
        // Clearing the bitmap and invalidating restores the mask color and restarts the 10 ms
        // redraw loop from onDraw.
        resultBitmap = null;
        invalidate();
    }

    /**
     * Locks on this view, the same lock onDraw takes when it replaces the set.
     */
    public synchronized void addPossibleResultPoint(ResultPoint point)
    {
        possibleResults.add(point);
    }

}
