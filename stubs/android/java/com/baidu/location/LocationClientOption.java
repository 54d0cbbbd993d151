// Stand-in for the Baidu location SDK's request options (not served by any registry): only whether GPS is used.
package com.baidu.location;

public class LocationClientOption {

	private boolean openGps = false;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public boolean isOpenGps() {
		return openGps;
	}
}
