/*
 * Feeds a Baidu map overlay from a caller-supplied list: the base ItemizedOverlay asks size() for
 * the count and createItem(i) for each item, and both read straight from that list.
 */
package com.welvitor.app.ui.workform.revision.res.activity;

import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

/**
 * 用于显示地图覆盖物的类
 */
public class ItemOverlay extends ItemizedOverlay<OverlayItem> {

	private ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();

	public ItemOverlay(Drawable marker, MapView mapView, ArrayList<OverlayItem> items) {
		super(marker, mapView);
		// The caller's list reference is kept as is, so later changes to that list show up in
		// size() and createItem().
		this.items = items;
	}

	protected OverlayItem createItem(int i) {
		return items.get(i);
	}

	public int size() {
		return items.size();
	}

	@Override
	public boolean onTap(GeoPoint pt, MapView mapView) {
		return super.onTap(pt, mapView);
	}

}
