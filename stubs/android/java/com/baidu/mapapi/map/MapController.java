// Stand-in for the Baidu map SDK's map controller (not served by any registry): it keeps the centre and zoom
// level that the app sets; the stand-in map draws nothing with them.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {

	private GeoPoint center;
	private float zoom;

	public void setCenter(GeoPoint center) {
		this.center = center;
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
	}
}
