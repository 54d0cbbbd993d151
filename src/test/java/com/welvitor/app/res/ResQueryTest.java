/*
 * Drives the resource query screens end to end under Robolectric. Each test opens a screen from
 * the menu, acts on its views, then starts the screen that the click launched and waits for the
 * answer to fill it. lineDetail is the shared entry point: it queries one fixed number and returns
 * the detail screen once that screen is loaded, so the later tests start from a filled line. Each
 * launched screen is taken with nextStarted and brought up with start, so every step uses the
 * intent that the previous click produced, in order.
 */
package com.welvitor.app.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.welvitor.app.ui.workform.revision.res.activity.*;
import com.welvitor.app_hn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Resource queries: a line and its chain of detail screens (numbers, devices, terminals, light points, map). */
@RunWith(RobolectricTestRunner.class)
public class ResQueryTest extends ResTestSupport {

	/**
	 * Returns the detail only after codeText has text. The lookup answers later, and callers read
	 * the detail's other fields and click its rows straight away.
	 */
	LineQueryDetailActivity lineDetail() throws Exception {
		LineQueryActivity query = fromMenu(LineQueryActivity.class);
		((EditText) query.findViewById(R.id.number)).setText("073188880001");
		// The number button's short click opens the detail screen for the typed number. A long
		// click opens the map instead, as a later test shows.
		query.findViewById(R.id.numBtn).performClick();
		LineQueryDetailActivity detail = start(LineQueryDetailActivity.class, nextStarted());
		waitFor(() -> text(detail, R.id.codeText).length() > 0);
		return detail;
	}

	@Test
	public void lineQueryByNumberOpensItsDetail() throws Exception {
		LineQueryActivity query = fromMenu(LineQueryActivity.class);
		// The number field is still empty here, so the click must start nothing and nextStarted
		// returns null.
		query.findViewById(R.id.numBtn).performClick();
		assertNull("an empty number opens nothing", nextStarted());
		// Switches the query to its device mode, so the detail launched below carries searchType
		// elecDevice instead of a number search.
		query.findViewById(R.id.elecDeviceLayout).performClick();
		((EditText) query.findViewById(R.id.entity)).setText("JJX-YL-002");
		query.findViewById(R.id.entityBtn).performClick();
		LineQueryDetailActivity detail = start(LineQueryDetailActivity.class, nextStarted());
		assertEquals("elecDevice", detail.getIntent().getStringExtra("searchType"));
		// The device code is typed only after the mode switch, and the detail is read only once
		// its code text has arrived.
		waitFor(() -> text(detail, R.id.codeText).length() > 0);
		assertEquals("FX-0002", text(detail, R.id.codeText));
		assertEquals("李小红", text(detail, R.id.nameText));
	}

	@Test
	public void lineDetailShowsTheLineAndItsNumbersAndNodes() throws Exception {
		LineQueryDetailActivity detail = lineDetail();
		assertEquals("GJ-YL-001", text(detail, R.id.lightDeviceText));
		assertEquals("岳麓区麓山路1号", text(detail, R.id.addressText));
		// The expected value lists the layout's texts in order, each followed by a bar: the line's
		// phone number, then its broadband account.
		assertEquals("073188880001|ad88880001|", texts(detail.findViewById(R.id.relNumLayout)));
		assertEquals("GJ-YL-001|ODB-YL-011|", texts(detail.findViewById(R.id.linkNodeLayout)));
	}

	@Test
	public void longPressOnNumberShowsTheLinesPointsOnTheMap() throws Exception {
		LineQueryActivity query = fromMenu(LineQueryActivity.class);
		((EditText) query.findViewById(R.id.number)).setText("073188880001");
		// A long click on the same button opens the map screen for the typed number.
		query.findViewById(R.id.numBtn).performLongClick();
		ResLineBaiduMapActivity map = start(ResLineBaiduMapActivity.class, nextStarted());
		MapView mapView = (MapView) map.findViewById(R.id.bmapView);
		// The test waits for the map to get its single overlay, which holds both of the line's
		// points.
		waitFor(() -> mapView.getOverlays().size() == 1);
		assertEquals(2, ((ItemOverlay) mapView.getOverlays().get(0)).size());

		((EditText) query.findViewById(R.id.number)).setText("073188880002");
		query.findViewById(R.id.numBtn).performLongClick();
		ResLineBaiduMapActivity empty = start(ResLineBaiduMapActivity.class, nextStarted());
		// The toast is awaited before the overlays are counted, so the empty answer has been
		// handled when zero is asserted.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("未查询到线路的坐标信息", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((MapView) empty.findViewById(R.id.bmapView)).getOverlays().size());
	}

	@Test
	public void lightPointsOfTheLinesDeviceOpenTheirDetail() throws Exception {
		LineQueryDetailActivity detail = lineDetail();
		// Clicking the line's device code opens the list of light points under that device.
		detail.findViewById(R.id.lightDeviceText).performClick();
		LightPointQueryActivity points = start(LightPointQueryActivity.class, nextStarted());
		ListView list = (ListView) points.findViewById(R.id.lightPointListView);
		waitFor(() -> rows(list) == 2);
		assertEquals("ODB-YL-012", row(list, 1).get("code"));
	}

	@Test
	public void lightPointDetailShowsTheDevicesTerminalCounts() throws Exception {
		LineQueryDetailActivity detail = lineDetail();
		detail.findViewById(R.id.lightDeviceText).performClick();
		LightPointQueryActivity points = start(LightPointQueryActivity.class, nextStarted());
		ListView list = (ListView) points.findViewById(R.id.lightPointListView);
		waitFor(() -> rows(list) == 2);
		// The first data row sits after any header views. Both its child index and its adapter
		// position are therefore offset by getHeaderViewsCount, and id 0 is passed through as is.
		View first = list.getChildAt(list.getHeaderViewsCount());
		list.performItemClick(first, list.getHeaderViewsCount(), 0);
		LightPointDetailActivity device = start(LightPointDetailActivity.class, nextStarted());
		// The chosen row's code travels in the intent. Row 1 was ODB-YL-012 in the previous test,
		// so row 0 here is ODB-YL-011.
		assertEquals("ODB-YL-011", device.getIntent().getStringExtra("code"));
		waitFor(() -> text(device, R.id.deviceCodeText).length() > 0);
		assertEquals("麓山路3号分纤箱", text(device, R.id.deviceNameText));
		assertEquals("1", text(device, R.id.freeText));
	}

	@Test
	public void relatedNumberDetail() throws Exception {
		LineQueryDetailActivity detail = lineDetail();
		// clickText finds the related number by its text, not its position, so the order of the
		// layout's children does not matter.
		clickText((ViewGroup) detail.findViewById(R.id.relNumLayout), "ad88880001");
		RelNumDetailActitvity rel = start(RelNumDetailActitvity.class, nextStarted());
		waitFor(() -> text(rel, R.id.deviceType_tv).length() > 0);
		assertEquals("ONU", text(rel, R.id.deviceType_tv));
		assertEquals("100M", text(rel, R.id.downSpeed_tv));
	}

	@Test
	public void linkNodeDeviceOpensItsUsedAndFreeTerminalsAndTheirLine() throws Exception {
		LineQueryDetailActivity detail = lineDetail();
		clickText((ViewGroup) detail.findViewById(R.id.linkNodeLayout), "GJ-YL-001");
		DeviceDetailActivity device = start(DeviceDetailActivity.class, nextStarted());
		waitFor(() -> text(device, R.id.totalText).length() > 0);
		// The device has 3 terminals in all, and 2 of them are in use.
		assertEquals("3", text(device, R.id.totalText));
		assertEquals("2", text(device, R.id.useText));
		assertEquals("ODB-YL-011|ODB-YL-012|", texts(device.findViewById(R.id.OBDLayout)));

		// Opening the used terminals passes type use, and the title below names the device with
		// the used terminals.
		device.findViewById(R.id.useLayout).performClick();
		TerminalActivity terminals = start(TerminalActivity.class, nextStarted());
		assertEquals("use", terminals.getIntent().getStringExtra("type"));
		// The title is awaited before the grid is counted, so the test relies on both being filled
		// by the same answer.
		waitFor(() -> text(terminals, R.id.titleName).length() > 0);
		AdapterView<?> grid = (AdapterView<?>) terminals.findViewById(R.id.gridView1);
		assertEquals(2, grid.getCount());
		assertEquals("GJ-YL-001占用端子", text(terminals, R.id.titleName));

		// Clicks the second used terminal (position 1). Its code, GJ-YL-001-T02, goes in the
		// intent, and its detail shows FX-0002, the same line code the device search found.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		TerminalDetaiActivity terminal = start(TerminalDetaiActivity.class, nextStarted());
		assertEquals("GJ-YL-001-T02", terminal.getIntent().getStringExtra("terminal"));
		waitFor(() -> text(terminal, R.id.codeText).length() > 0);
		assertEquals("FX-0002", text(terminal, R.id.codeText));
	}
}
