/*
 * Runs six self-service actions from the install single's action menu, and then the IP property
 * change. Each completed action must add exactly one entry to the operations list stored on order
 * SA-1001, and the names of those entries must follow the order in which the actions were run.
 * operations and names read that list from the order map that was fetched once at the start of the
 * test.
 */
package com.welvitor.app.sa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.welvitor.app.ui.workform.revision.sa.SaInstallSingleActivity;
import com.welvitor.app_hn.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The install single's self-service actions and its IP property change, each stored on the install order. */
@RunWith(RobolectricTestRunner.class)
public class SaSelfServiceTest extends SaTestSupport {

	@Test
	public void selfServiceActionsAreStoredOnTheOrder() throws Exception {
		SaInstallSingleActivity single = installSingle(0);
		Map<String, Object> order = server.store().find("saOrders", "WorkOrderID", "SA-1001");
		// Menu item 1 is never picked, and the six items that are picked produce the first six
		// expected names in exactly this order.
		for (int item : new int[] { 0, 2, 3, 4, 5, 6 }) {
			// The size is taken before the click so that the wait demands one new entry, and a
			// list that is merely non-empty does not satisfy it.
			int done = operations(order).size();
			single.findViewById(R.id.btn_zhcs_fun).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
			ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
			waitFor(() -> operations(order).size() == done + 1 && dialogText().contains("操作成功"));
		}
		single.findViewById(R.id.btn_change_ip_property_sa).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		// Choosing the first option only shows a no-change message and must not add an operation,
		// because the expected list ends with a single 改IP属性 entry.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(dialogText().contains("不需要更改"));
		single.findViewById(R.id.btn_change_ip_property_sa).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// The second option stores Ip_Property "1", and that change is what adds the seventh
		// entry.
		waitFor(() -> "1".equals(order.get("Ip_Property")));

		assertEquals(Arrays.asList("modem恢复出厂设置", "端口的重启/激活", "用户账号解绑", "用户账号密码复位", "ITMS解绑",
				"删除在线用户", "改IP属性"), names(order));
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> operations(Map<String, Object> order) {
		List<Map<String, Object>> list = (List<Map<String, Object>>) order.get("operations");
		// Until the first action completes, an order has no operations key at all; returning an
		// empty list lets the size checks start from zero instead of failing on null.
		return list == null ? new ArrayList<Map<String, Object>>() : list;
	}

	private static List<Object> names(Map<String, Object> order) {
		List<Object> names = new ArrayList<Object>();
		for (Map<String, Object> operation : operations(order)) {
			names.add(operation.get("name"));
		}
		return names;
	}
}
