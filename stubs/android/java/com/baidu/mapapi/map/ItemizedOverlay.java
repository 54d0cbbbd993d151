// Stand-in for the Baidu map SDK's marker overlay (not served by any registry): it keeps the marker and the map
// view; the items come from the subclass (createItem/size). The stand-in map draws no markers, so a tap on the
// map hits none.
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	protected Drawable marker;
	protected MapView mapView;

	public ItemizedOverlay(Drawable marker, MapView mapView) {
		this.marker = marker;
		this.mapView = mapView;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	public boolean onTap(GeoPoint pt, MapView mapView) {
		return false;
	}
}
