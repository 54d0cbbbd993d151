/*
 * Wraps a list adapter so that the image views in each row it builds are filled from URLs stored
 * in their tags. getView asks the cache to load each tagged view's URL with a request owned by
 * this adapter's key. The bus later hands finished requests to the receiver. On the UI thread, the
 * receiver takes the drawable from the cache, rounds its corners and sets it, provided the view's
 * tag still names that URL.
 */
package com.commonsware.cwac.thumbnail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.commonsware.cwac.adapter.AdapterWrapper;
import com.commonsware.cwac.bus.AbstractBus;
import com.commonsware.cwac.cache.DrawableCache;

public class ThumbnailAdapter extends AdapterWrapper {
  private DrawableCache<ThumbnailBus, ThumbnailRequest> cache = null;
  Bitmap roundedImage;
  private Activity activity = null;
  private AbstractBus.Receiver<ThumbnailRequest> receiver = new AbstractBus.Receiver() {
    @Override
    public void onReceive(Object message) {
      deliver((ThumbnailRequest) message);
    }

    public void deliver(final ThumbnailRequest request) {
      final ImageView imageView = request.getImageView();

      // Bus messages can be sent from background tasks, so the view update is posted to the
      // activity's UI thread.
      activity.runOnUiThread(new Runnable() {

        @Override
        public void run() {
          // only apply the image if the view still shows the requested url
          if (imageView.getTag() != null
              && imageView.getTag().toString().equals(request.getUrl())) {
            // A null drawable means the entry is not in the cache, for example after LRU eviction,
            // so the view is left unchanged.
            BitmapDrawable bd = (BitmapDrawable) cache.get(request.getUrl());
            if (bd == null)
              return;

            roundedImage = roundCorners(bd.getBitmap());
            // roundCorners returns null only for a null bitmap, and in that case the plain cached
            // drawable is set instead.
            if (roundedImage != null)
              imageView.setImageBitmap(roundedImage);
            else
              imageView.setImageDrawable(cache.get(request.getUrl()));

          }
        }
      });
    }
  };
  private int[] viewIds;

  @SuppressWarnings("unchecked")
  public ThumbnailAdapter(Activity activity, ListAdapter base,
      DrawableCache<ThumbnailBus, ThumbnailRequest> cache, int[] viewIds) {
    super(base);
    this.activity = activity;
    this.viewIds = viewIds;
    this.cache = cache;

    // Registers under the same key that loadImages gives each request as its owner, so the
    // key-match strategy pairs this adapter's requests with this receiver.
    cache.getBus().register(getCacheKey(), receiver);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View row = super.getView(position, convertView, parent);
    loadImages(row);

    return (row);
  }

  public void loadImages(View parent) {
    for (int id : viewIds) {
      final ImageView imageView = (ImageView) parent.findViewById(id);

      if (imageView != null) {
        // Views without a tag are skipped. The tag's string form is the URL, used both for loading
        // and for the later comparison in the receiver.
        if (imageView.getTag() != null) {
          ThumbnailRequest request = cache.getBus()
              .newRequest(getCacheKey());

          request.setImageView(imageView);
          request.setUrl(imageView.getTag().toString());

          try {
            cache.load(request.getUrl(), request);
          } catch (Throwable t) {
            android.util.Log.e("ThumbnailAdapter",
                "Exception trying to fetch image", t);
          }

        }
      }
    }
  }

  private String getCacheKey() {
    return (toString());
  }

  public static Bitmap roundCorners(Bitmap bitmap) {
    Bitmap output = null;
    if (bitmap != null) {
      // Draws an opaque rounded rectangle with a 4-pixel corner radius. It then draws the bitmap
      // with SRC_IN, so only the bitmap pixels inside that shape remain and the corners stay
      // transparent.
      output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
          Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(output);

      final int color = 0xff424242;
      final Paint paint = new Paint();
      final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
      final RectF rectF = new RectF(rect);
      final float roundPx = 4;

      paint.setAntiAlias(true);
      canvas.drawARGB(0, 0, 0, 0);
      paint.setColor(color);
      canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

      paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
      canvas.drawBitmap(bitmap, rect, rect, paint);
    }
    return output;
  }

}
