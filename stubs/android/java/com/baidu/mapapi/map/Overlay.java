// Stand-in for the Baidu map SDK's overlay base type (not served by any registry): what MapView.getOverlays() holds.
package com.baidu.mapapi.map;

public class Overlay {
}
