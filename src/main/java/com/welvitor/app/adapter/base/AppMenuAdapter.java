/*
 * Binds a grid of app menu entries to item views, drawing each icon from a local drawable, from a
 * remote URL, or from a drawable with a red count badge. The constructor copies the given menus
 * through addMenus and registers a receiver on the shared DrawableCache bus. When the bus reports
 * a loaded image, the receiver moves to the UI thread, checks that the ImageView's tag still
 * matches the image label, and sets a round-cornered copy.
 */
package com.welvitor.app.adapter.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.commonsware.cwac.bus.AbstractBus;
import com.commonsware.cwac.cache.DrawableCache;
import com.welvitor.common.util.StringUtils;
import com.welvitor.app.AppContext;
import com.welvitor.app.bean.base.AppMenu;
import com.welvitor.app.common.ResourceUtils;
import com.welvitor.app.ui.base.callbacks.CallbackBus;
import com.welvitor.app.ui.base.callbacks.ImageTag;
import com.welvitor.app_hn.R;

import java.util.ArrayList;
import java.util.List;

public class AppMenuAdapter extends BaseAdapter {

	/**
	 * Holds copies made by addMenus, never the caller's AppMenu objects; getMenus hands out this
	 * list itself.
	 */
	private List<AppMenu> menus = new ArrayList<AppMenu>();

	private LayoutInflater inflater;

	private Activity activity;

	private DrawableCache<CallbackBus, ImageTag> imageCache = null;

	/**
	 * Shared by every receiver callback; each loaded image overwrites it, so it holds only the
	 * most recent rounded icon.
	 */
	Bitmap roundedIcon;

	public class AppMenuViewHolder {
		FrameLayout itemLayout;
		ImageView icon;
		TextView name;
	}

	public AppMenuAdapter(Activity activity, List<AppMenu> menus,
			DrawableCache<CallbackBus, ImageTag> imageCache) {
		this.activity = activity;
		this.inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		addMenus(menus);
		this.imageCache = imageCache;
		// Must come after imageCache is assigned, since the bus is read from it; the registration
		// key is this adapter's toString, so each adapter instance registers under its own key.
		this.imageCache.getBus().register(describe(), receiver);
	}

	@Override
	public int getCount() {
		return menus.size();
	}

	@Override
	public Object getItem(int position) {
		return menus.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppMenu appMenu = menus.get(position);
		AppMenuViewHolder holder;

		// Recycled rows keep their holder in the view tag, but the child lookups below still run
		// on every call.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.app_list_item, null);
			holder = new AppMenuViewHolder();
			convertView.setTag(holder);
		} else {
			holder = (AppMenuViewHolder) convertView.getTag();
		}
		holder.itemLayout = (FrameLayout) convertView
				.findViewById(R.id.item_layout);
		holder.icon = (ImageView) convertView
				.findViewById(R.id.app_list_item_icon);
		holder.name = (TextView) convertView
				.findViewById(R.id.app_list_item_name);

		// menuName=spaceHold 是占位符号，用于类别中的图标不足时占位
		if (!appMenu.getMenuName().equals("spaceHold")) {
			// 不是占位符号
			holder.icon.setVisibility(View.VISIBLE);
			holder.name.setVisibility(View.VISIBLE);

			// Real entries leave the item layout non-clickable so touches reach the grid's own
			// item handling; placeholders below make the layout clickable and focusable, so it
			// takes the touch itself and the empty cell does not act as a grid item.
			holder.itemLayout.setClickable(false);
			holder.itemLayout.setFocusable(false);
			holder.itemLayout.setFocusableInTouchMode(false);

			holder.name.setText(appMenu.getMenuName());

		} else {
			holder.itemLayout.setClickable(true);
			holder.itemLayout.setFocusable(true);
			holder.itemLayout.setFocusableInTouchMode(true);

			// 占位的空间，不显示数据
			holder.icon.setVisibility(View.GONE);
			holder.name.setVisibility(View.GONE);
		}

		// Only URIs containing "MOBILE" set an icon. Any other URI leaves the icon empty.
		holder.icon.setImageDrawable(null);
		if (StringUtils.isNotEmpty(appMenu.getMenuIconUri()) && appMenu.getMenuIconUri().contains("MOBILE")
				&& holder.icon != null) {
			int menuIconResId = ResourceUtils
					.getResIdByName(appMenu.getMenuIconUri());

			// getResIdByName returns -1 when no drawable matches the URI; the icon is then fetched
			// over the network by prefixing a fixed host to the URI.
			if (-1 == menuIconResId) {

				String uriWithHost = "http://203.0.113.10:8080"
						+ appMenu.getMenuIconUri();
				AppContext.imageLoader.displayImage(uriWithHost, holder.icon);

			} else {
				Bitmap bitmap = null;
				// A positive showNum gets the badged copy; null or zero shows the plain drawable.
				// For example, showNum 3 draws "3" in a red circle, and showNum 0 draws no badge.
				if (appMenu.getShowNum() != null && appMenu.getShowNum() > 0) {
					bitmap = badgeIcon(convertView, menuIconResId,
							appMenu.getShowNum().intValue());
				} else {
					bitmap = loadBitmap(convertView.getContext()
							.getResources(), menuIconResId);
				}

				holder.icon.setImageBitmap(bitmap);
			}
		}

		return convertView;
	}

	/**
	 * Returns the drawable's own bitmap only when the resource is a BitmapDrawable; other drawable
	 * types, or a lookup that throws, yield null, which leaves the icon empty.
	 */
	private Bitmap loadBitmap(Resources resources, int id) {
		Bitmap bitmap = null;
		try {
			Drawable bd = resources.getDrawable(id);
			if (bd instanceof BitmapDrawable) {
				bitmap = ((BitmapDrawable) bd).getBitmap();
			}
		} catch (Exception ex) {
			bitmap = null;
		}
		return bitmap;
	}
	
	/**
	 * Returns null when the resource gives no bitmap, so the caller's setImageBitmap clears the
	 * icon instead of drawing a badge on nothing.
	 */
	private Bitmap badgeIcon(View convertView, int menuIconResId, int num) {
		Bitmap bitmap = loadBitmap(convertView.getContext()
				.getResources(), menuIconResId);
		if (null != bitmap) {
			return drawBadge(bitmap, num);
		}
		return null;
	}

	/**
	 * Copies the icon into a new ARGB bitmap and paints a red circle with white bold digits at the
	 * top right, sized by one of three screen-width tiers: up to 480 px, above 720 px, and
	 * everything between. Example: a 96 px wide icon on a 720 px screen gets a radius 15 circle
	 * centred at (81, 19) and, for num 12, text starting at x 71, y 25.
	 */
	private Bitmap drawBadge(Bitmap src, int num) {
		int srcWidth = src.getWidth();
		int srcHeight = src.getHeight();
		Bitmap dest = Bitmap.createBitmap(srcWidth, srcHeight,
				Bitmap.Config.ARGB_8888 /* 这里要注意一下，不能用Bitmap.Config.RGB_565 */
		);
		Canvas canvas = new Canvas(dest);// create a canvas with the specified
											// bitmap to draw into>>画布

		Paint paint = new Paint();

		paint.setDither(true);
		paint.setFilterBitmap(true);

		Rect srcRect = new Rect(0, 0, src.getWidth(), src.getHeight());
		Rect dst = new Rect(0, 0, src.getWidth(), src.getHeight());
		canvas.drawBitmap(src, srcRect, dst, paint);
		// 根据屏幕的大小，在右上角添加徽标数字
		DisplayMetrics dm = new DisplayMetrics();
		// Width comes from the activity's default display, so the tier depends on the screen, not
		// on the icon size.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		Paint redPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
		redPaint.setColor(Color.RED);
		if (screenWidth <= 480) {
			canvas.drawCircle(src.getWidth() - 10, 10, 10, redPaint);
		} else if (screenWidth > 720) {
			canvas.drawCircle(src.getWidth() - 18, 20, 18, redPaint);
		} else {
			canvas.drawCircle(src.getWidth() - 15, 19, 15, redPaint);
		}

		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
		textPaint.setColor(Color.WHITE);
		if (screenWidth <= 480) {
			textPaint.setTextSize(14);
		} else if (screenWidth > 720) {
			textPaint.setTextSize(22);
		} else {
			textPaint.setTextSize(18);
		}
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		if (screenWidth <= 480) {
			// Two-digit counts start further left than single digits, so the wider text is shifted
			// left to fit the same circle.
			if(num > 9) {
				canvas.drawText(String.valueOf(num), src.getWidth() - 17, 15, textPaint);
			} else {
				canvas.drawText(String.valueOf(num), src.getWidth() - 14, 15, textPaint);
			}
		} else if (screenWidth > 720) {
			if(num > 9) {
				canvas.drawText(String.valueOf(num), src.getWidth() - 30, 27, textPaint);
			} else {
				canvas.drawText(String.valueOf(num), src.getWidth() - 23, 26, textPaint);
			}
		} else {
			if(num > 9) {
				canvas.drawText(String.valueOf(num), src.getWidth() - 25, 25, textPaint);
			} else {
				canvas.drawText(String.valueOf(num), src.getWidth() - 20, 25, textPaint);
			}
		}
		
		return dest;
	}

	/**
	 * Masks the bitmap to a rectangle with a 4 px corner radius: the rounded rectangle is painted
	 * first, then SRC_IN keeps only the bitmap pixels that fall inside it. A null input is
	 * returned as is.
	 */
	public static Bitmap roundCorners(Bitmap bitmap) {
		if (bitmap != null) {
			Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
					bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);
			Paint paint = new Paint();
			Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			RectF rectF = new RectF(rect);

			paint.setAntiAlias(true);

			// Starts from a fully transparent canvas so the area outside the rounded corners stays
			// see-through.
			canvas.drawARGB(0, 0, 0, 0);

			paint.setColor(0xff424242);

			float corner = 4;
			canvas.drawRoundRect(rectF, corner, corner, paint);

			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

			canvas.drawBitmap(bitmap, rect, rect, paint);

			bitmap = output;
		}
		return bitmap;
	}

	private String describe() {
		return toString();
	}

	/**
	 * All view work is posted through runOnUiThread, so it runs on the UI thread whatever thread
	 * delivers the bus event.
	 */
	private AbstractBus.Receiver<ImageTag> receiver = new AbstractBus.Receiver<ImageTag>() {

		@Override
		public void onReceive(ImageTag data) {
			onImageLoaded(data);
		}

		public void onImageLoaded(final ImageTag tag) {
			final ImageView image = tag.getImage();

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The ImageView's tag must equal the label of the loaded image; a recycled
					// view that now shows another entry, or one with no tag, is left untouched.
					boolean match = (image.getTag() == null) ? false : image
							.getTag().toString().equals(tag.getLabel());
					if (match) {
						// The cached drawable is cast to BitmapDrawable; when rounding yields
						// null, the unrounded cached drawable is shown instead.
						BitmapDrawable bitmapDrawable = (BitmapDrawable) imageCache
								.get(tag.getLabel());
						roundedIcon = roundCorners(bitmapDrawable.getBitmap());
						if (roundedIcon != null) {
							image.setImageBitmap(roundedIcon);
						} else {
							image.setImageDrawable(imageCache.get(tag
									.getLabel()));
						}
					}
				}
			});

		}
	};

	/**
	 * Appends rather than replaces: each incoming AppMenu is rebuilt field by field, so later
	 * changes to the caller's objects do not reach the adapter. To replace the list, clearMenus
	 * must run first. Both methods are synchronized on the adapter, so an append and a clear never
	 * interleave.
	 */
	public synchronized void addMenus(List<AppMenu> menus) {
		for (int i = 0; i < menus.size(); i++) {
			AppMenu appMenu = new AppMenu();

			appMenu.setJobId(menus.get(i).getJobId());
			appMenu.setLatestSyncTime(menus.get(i).getLatestSyncTime());
			appMenu.setMenuCatalogId(menus.get(i).getMenuCatalogId());
			appMenu.setMenuIconUri(menus.get(i).getMenuIconUri());
			appMenu.setMenuId(menus.get(i).getMenuId());
			appMenu.setStaffId(menus.get(i).getStaffId());
			appMenu.setMenuIndex(menus.get(i).getMenuIndex());
			appMenu.setMenuName(menus.get(i).getMenuName());
			appMenu.setMenuType(menus.get(i).getMenuType());
			appMenu.setShowNum(menus.get(i).getShowNum());
			this.menus.add(appMenu);
		}
		notifyDataSetChanged();
	}

	/**
	 * Remove all menus.
	 *
	 * @param notifyDataSetChanged
	 *            Whether or not to call notifyDataSetChanged()
	 */
	public synchronized void clearMenus(boolean notifyDataSetChanged) {
		// Passing false lets a caller clear and then refill through addMenus with only the single
		// notification that addMenus sends.
		this.menus.clear();
		if (notifyDataSetChanged) {
			notifyDataSetChanged();
		}
	}

	/**
	 * Returns the live internal list; changes made through it are not followed by
	 * notifyDataSetChanged.
	 */
	public List<AppMenu> getMenus() {
		return this.menus;
	}
}
