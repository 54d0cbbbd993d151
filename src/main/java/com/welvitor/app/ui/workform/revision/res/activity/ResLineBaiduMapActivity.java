/*
 * Shows on a Baidu map the resource points of the line identified by the "searchValue" extra.
 * onCreate binds the map and calls loadPoints, which shows a cancellable wait dialog and posts the
 * request. The response goes through LoginCheckCallback to pointsHandler, which turns each point
 * into a map item. showPoints replaces the map's overlays with those items and centres the map on
 * the first one.
 */
package com.welvitor.app.ui.workform.revision.res.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.welvitor.app.common.RequestBuilder;
import com.welvitor.app.net.JsonAjaxCallback;
import com.welvitor.app.net.LoginCheckCallback;
import com.welvitor.app.net.ResultHandler;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app_hn.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 百度地图查看线路：按号码查询线路经过的资源点，在地图上标出
 */
public class ResLineBaiduMapActivity extends BaseActivity {
	private static final String TAG = ResLineBaiduMapActivity.class.getSimpleName();

	private MapView mapView;
	private Dialog loadingDialog;
	// 号码
	private String searchValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.res_line_baidu_map);
		setupActionBar("线路地图", true, false);
		mapView = (MapView) findViewById(R.id.bmapView);
		searchValue = getIntent().getStringExtra("searchValue");
		loadPoints();
	}

	/**
	 * 查询线路的资源点坐标
	 */
	private void loadPoints() {
		// Cancelling the wait dialog also cancels the pending request, so no response arrives for
		// a screen the user has given up on.
		loadingDialog = new DialogFactory().createWaitDialog(this,
				getResources().getString(R.string.loading_and_wait));
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				query.ajaxCancel();
				dialog.dismiss();
			}
		});
		loadingDialog.show();

		JSONObject jsonRequest = new JSONObject();
		// If building the JSON fails, params stays the empty map and the request is still sent
		// without parameters.
		Map<String, Object> params = Collections.emptyMap();
		try {
			jsonRequest.put("searchType", "number");
			jsonRequest.put("searchValue", searchValue);
			params = RequestBuilder.createParams(jsonRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e(TAG, "请求参数json:" + jsonRequest.toString());
		query.ajax("http://203.0.113.10:8080/MOBILE/api/client/res/query/line/map", params,
				JSONObject.class, new JsonAjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject json, AjaxStatus status) {
						// The dialog is dismissed before the response is checked, so it closes on
						// both success and failure.
						loadingDialog.dismiss();
						new LoginCheckCallback(ResLineBaiduMapActivity.this).handleResponse(
								url, json, status, pointsHandler);
					}
				});
	}

	/**
	 * This is created when the activity instance is constructed, so it already exists when
	 * loadPoints runs from onCreate.
	 */
	private ResultHandler pointsHandler = new ResultHandler(this) {
		@Override
		protected void onSuccess(JSONObject result) throws Exception {
			Log.e("returnJson", result.toString());
			JSONArray pointList = result.optJSONArray("PointList");
			// A missing "PointList" is treated as an empty list, which ends in the "no
			// coordinates" toast in showPoints.
			int size = pointList == null ? 0 : pointList.length();
			ArrayList<OverlayItem> items = new ArrayList<OverlayItem>(size);
			for (int i = 0; i < size; i++) {
				JSONObject point = pointList.getJSONObject(i);
				// 经纬度（度）换算为百万分之一度
				GeoPoint geoPoint = new GeoPoint(
						(int) (point.optDouble("Latitude", 0) * 1E6),
						(int) (point.optDouble("Longitude", 0) * 1E6));
				// A point with no Latitude or Longitude falls back to 0 for that value. For
				// example, 28.123456 degrees becomes 28123456.
				items.add(new OverlayItem(geoPoint, point.optString("Code", ""),
						point.optString("Address", "")));
			}
			showPoints(items);
		}
	};

	/**
	 * 在地图上标出资源点，并以第一个点为中心
	 */
	private void showPoints(ArrayList<OverlayItem> items) {
		// With nothing to show, the existing overlays and map position are left as they were.
		if (items.isEmpty()) {
			Toast.makeText(this, "未查询到线路的坐标信息", Toast.LENGTH_SHORT).show();
			return;
		}
		ItemOverlay overlay = new ItemOverlay(getResources().getDrawable(
				R.drawable.map_marker), mapView, items);
		// Old overlays are cleared first so repeated results do not stack markers.
		mapView.getOverlays().clear();
		mapView.getOverlays().add(overlay);
		mapView.getController().setCenter(items.get(0).getPoint());
		mapView.getController().setZoom(16);
		mapView.refresh();
	}
}
