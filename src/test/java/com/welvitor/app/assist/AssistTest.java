/*
 * Drives the assist screens under Robolectric. Each test opens a screen with fromMenu, fills its
 * EditText or Spinner fields and clicks confirm, then waits until either the result panel turns
 * visible or a toast appears before comparing the shown text. Some tests also check records read
 * back through server.store(), so the assertions cover both the screen and what the request
 * changed on the server side. Empty-input checks are asserted straight after the click with no
 * wait, so those toasts must already be there when performClick returns. Screens that hand on to
 * another screen are followed by taking the next started Intent from the application shadow and
 * building the target activity with that Intent.
 */
package com.welvitor.app.assist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.welvitor.app.AppTestSupport;
import com.welvitor.app.ui.workform.revision.assist.AssistantActivity;
import com.welvitor.app.ui.workform.revision.assist.BroadbandSearchActivity;
import com.welvitor.app.ui.workform.revision.assist.IPv6CheckQryActivity;
import com.welvitor.app.ui.workform.revision.assist.LoidWriteInActivity;
import com.welvitor.app.ui.workform.revision.assist.ModemSNSearchActivity;
import com.welvitor.app.ui.workform.revision.assist.ModemSuperPwdSearchActivity;
import com.welvitor.app.ui.workform.revision.assist.OBSSearchActivity;
import com.welvitor.app.ui.workform.revision.assist.PONAccTestQryActivity;
import com.welvitor.app.ui.workform.revision.assist.PONCheckQryActivity;
import com.welvitor.app.ui.workform.revision.assist.PONIPTestQryActivity;
import com.welvitor.app.ui.workform.revision.assist.SetTopBoxMacSearchActivity;
import com.welvitor.app.ui.workform.revision.assist.TerminalSearchActivity;
import com.welvitor.app.ui.workform.revision.assist.TerminalVersionDetailActivity;
import com.welvitor.app.ui.workform.revision.assist.TerminalVersionSearchActivity;
import com.welvitor.app.ui.workform.revision.assist.UserErrorInfoSearchActivity;
import com.welvitor.app.ui.workform.revision.assist.WorkOrderTrackActivity;
import com.welvitor.app.ui.workform.revision.transparency.WorkOrderQueryTpActivity;
import com.welvitor.app_hn.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The assistants: user, terminal, modem, set-top box and network checks, OBS logs, LOID write-in, order track. */
@RunWith(RobolectricTestRunner.class)
public class AssistTest extends AppTestSupport {

	/**
	 * Casts the found view to EditText, so the id must name an EditText in the current layout; a
	 * wrong id fails the test with a ClassCastException or a NullPointerException rather than
	 * typing nothing.
	 */
	private static void type(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	/**
	 * Clicks a search button and returns once the request has answered, whether it succeeded or
	 * failed; the caller then asserts which of the two outcomes happened.
	 */
	private void search(Activity a, int button, int shown) throws Exception {
		// Without this reset, a toast left over from an earlier click would satisfy the count
		// check at once and the caller would assert before the reply had arrived.
		ShadowToast.reset();
		a.findViewById(button).performClick();
		// Either condition ends the wait: the result panel becoming visible for a hit, or any
		// toast for an error reply. This is why the same helper also serves the failing port
		// lookup further down.
		waitFor(() -> a.findViewById(shown).getVisibility() == View.VISIBLE || ShadowToast.shownToastCount() > 0);
	}

	@Test
	public void assistantQueriesAnAccountAndUnbindsIt() throws Exception {
		AssistantActivity a = fromMenu(AssistantActivity.class);
		// Confirming with the value field still empty is rejected on the spot with the empty-value
		// toast, before any request is sent.
		a.findViewById(R.id.confirm).performClick();
		assertEquals(a.getString(R.string.search_value_null), ShadowToast.getTextOfLatestToast());

		// Spinner position 1 runs the unbind action, as the result text and the store's BindState
		// both show below.
		type(a, R.id.value_et, "07310001001");
		((Spinner) a.findViewById(R.id.input_type)).setSelection(1);
		a.findViewById(R.id.confirm).performClick();
		waitFor(() -> text(a, R.id.result_tv).length() > 0);
		assertEquals("清除绑定成功", text(a, R.id.result_tv));
		// Checks the side effect in the store as well, so a screen that only printed the success
		// text without sending the request would fail here.
		assertEquals("未绑定", server.store().find("assistUsers", "AccNbr", "07310001001").get("BindState"));

		((Spinner) a.findViewById(R.id.input_type)).setSelection(0);
		a.findViewById(R.id.confirm).performClick();
		// The result view still holds the unbind message from the previous step, so waiting for
		// any non-empty text would end at once; waiting for the query's prefix waits for the new
		// reply instead.
		waitFor(() -> text(a, R.id.result_tv).startsWith("账号"));
		// The query run after the unbind must report the account as no longer bound, which ties
		// the two actions to the same stored account.
		assertTrue(text(a, R.id.result_tv).contains("\n绑定：未绑定"));
	}

	@Test
	public void networkChecksShowTheCheckedItems() throws Exception {
		BroadbandSearchActivity broadband = fromMenu(BroadbandSearchActivity.class);
		type(broadband, R.id.value_et, "07310001001");
		search(broadband, R.id.confirm, R.id.search_result_pn);
		// The three lines of the expected text must arrive in this exact order, separated by
		// newlines.
		assertEquals("账号：07310001001\n速率：100M\n在线：是", text(broadband, R.id.broadband_info_tv));

		IPv6CheckQryActivity ipv6 = fromMenu(IPv6CheckQryActivity.class);
		type(ipv6, R.id.value_et, "240e:1::1");
		((Spinner) ipv6.findViewById(R.id.check_type)).setSelection(12);
		// The selected check type limits the reply to the single item asserted below.
		search(ipv6, R.id.confirm, R.id.search_result_pn);
		assertEquals("CPU利用率：12%", text(ipv6, R.id.ip_info_tv));

		PONCheckQryActivity pon = fromMenu(PONCheckQryActivity.class);
		type(pon, R.id.value_et, "10.1.1.1");
		search(pon, R.id.confirm, R.id.search_result_pn);
		assertEquals("OLT型号：MA5800\nPON口状态：正常", text(pon, R.id.pon_info_tv));

		PONAccTestQryActivity acc = fromMenu(PONAccTestQryActivity.class);
		type(acc, R.id.value_et, "07310001001");
		((Spinner) acc.findViewById(R.id.check_type)).setSelection(14);
		search(acc, R.id.confirm, R.id.search_result_pn);
		assertEquals("接收光功率：-18dBm", text(acc, R.id.broadband_info_tv));

		PONIPTestQryActivity ip = fromMenu(PONIPTestQryActivity.class);
		type(ip, R.id.value_et, "10.1.1.1");
		// A value without a port is rejected synchronously with the same empty-value toast, so
		// this screen needs both fields filled before it sends anything.
		ip.findViewById(R.id.confirm).performClick();
		assertEquals(ip.getString(R.string.search_value_null), ShadowToast.getTextOfLatestToast());
		type(ip, R.id.port_value_et, "1/1/2");
		// An unknown port makes the server answer with an error; search returns on that toast, and
		// the next line checks its text.
		search(ip, R.id.confirm, R.id.search_result_pn);
		assertEquals("请求失败：未查到检测对象", ShadowToast.getTextOfLatestToast());
		type(ip, R.id.port_value_et, "1/1/1");
		// A known port fills the panel instead, with three lines in the order asserted below.
		search(ip, R.id.confirm, R.id.search_result_pn);
		assertEquals("当前速率：95M\nONU温度：45℃\n光纤长度：1.2km", text(ip, R.id.ip_info_tv));
	}

	@Test
	public void terminalAndUserErrorInfoShowTheAccountsState() throws Exception {
		TerminalSearchActivity terminal = fromMenu(TerminalSearchActivity.class);
		type(terminal, R.id.value_et, "07310001002");
		search(terminal, R.id.confirm, R.id.search_result_pn);
		assertEquals("欠费停机", text(terminal, R.id.account_state_tv));
		assertEquals("欠费", text(terminal, R.id.outline_reason_tv));

		UserErrorInfoSearchActivity error = fromMenu(UserErrorInfoSearchActivity.class);
		((Spinner) error.findViewById(R.id.input_type)).setSelection(1);
		type(error, R.id.value_et, "13807311001");
		search(error, R.id.confirm, R.id.search_result_pn);
		assertEquals("在线", text(error, R.id.online_state_tv));
		assertEquals("100M", text(error, R.id.limit_template_tv));

		// The wait below looks only at the toast count, so the record is cleared first to make
		// sure the count reflects this click alone.
		ShadowToast.reset();
		type(error, R.id.value_et, "13900000000");
		error.findViewById(R.id.confirm).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		// An unknown value ends in an error toast rather than an empty panel.
		assertEquals("请求失败：未查到该用户", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void terminalVersionSearchOpensTheVersionDetail() throws Exception {
		TerminalVersionSearchActivity search = fromMenu(TerminalVersionSearchActivity.class);
		type(search, R.id.value_et, "07310001001");
		// This screen answers by starting a detail screen rather than filling a panel, so the test
		// waits on a started activity instead of calling search.
		search.findViewById(R.id.confirm).performClick();
		Application app = (Application) context;
		// A one-element array lets the lambda keep the Intent it polled. Locals captured by a
		// lambda must be effectively final, and getNextStartedActivity removes the Intent it
		// returns, so the value has to be saved on the very call that returned it.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(TerminalVersionDetailActivity.class.getName(), next[0].getComponent().getClassName());

		// The detail screen is built from that exact Intent, so the data the search put into its
		// extras is what the detail shows.
		TerminalVersionDetailActivity detail = Robolectric.buildActivity(TerminalVersionDetailActivity.class, next[0]).setup().get();
		assertEquals("终端版本较旧", text(detail, R.id.return_tips_tv));
		assertEquals("LOID0001", text(detail, R.id.loid_tv));
		assertEquals("是", text(detail, R.id.is_updated_tv));
		// The confirm button on the detail only shows the not-available toast, synchronously.
		detail.findViewById(R.id.terminal_confirm_btn).performClick();
		assertEquals(detail.getString(R.string.function_is_not_available), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void modemAndSetTopBoxSearchesShowWhatTheSerialNames() throws Exception {
		ModemSNSearchActivity sn = fromMenu(ModemSNSearchActivity.class);
		// An empty serial is refused at once with the empty-value toast.
		sn.findViewById(R.id.confirm).performClick();
		assertEquals(sn.getString(R.string.search_value_null), ShadowToast.getTextOfLatestToast());
		type(sn, R.id.sn_et, "HWTC0002B2");
		search(sn, R.id.confirm, R.id.search_result_pn);
		assertEquals("长沙天心分局", text(sn, R.id.attribution_tv));
		assertEquals("库存", text(sn, R.id.status_tv));

		ModemSuperPwdSearchActivity pwd = fromMenu(ModemSuperPwdSearchActivity.class);
		type(pwd, R.id.value_et, "07318001002");
		search(pwd, R.id.confirm, R.id.search_result_pn);
		assertEquals("LOID0002", text(pwd, R.id.loid_tv));
		assertEquals("telecomadmin1002", text(pwd, R.id.password_tv));

		SetTopBoxMacSearchActivity mac = fromMenu(SetTopBoxMacSearchActivity.class);
		type(mac, R.id.mac_et, "00:1A:2B:3C:4D:02");
		search(mac, R.id.confirm, R.id.search_result_pn);
		assertEquals("长沙开福分局", text(mac, R.id.attribution_tv));
		assertEquals("停用", text(mac, R.id.status_tv));
	}

	@Test
	public void obsSearchListsTheAccountsLogs() throws Exception {
		OBSSearchActivity obs = fromMenu(OBSSearchActivity.class);
		type(obs, R.id.sn_et, "07310001001");
		obs.findViewById(R.id.confirm).performClick();
		ListView list = (ListView) obs.findViewById(R.id.listViewWorkOrder);
		// The wait is on the adapter holding two entries, not on a panel; the second entry's
		// operate type is then read straight from its map.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("下线", ((Map<?, ?>) list.getAdapter().getItem(1)).get("OperateType"));

		type(obs, R.id.sn_et, "07319999999");
		obs.findViewById(R.id.confirm).performClick();
		// The same ListView is reused, so the count dropping to zero proves the earlier entries
		// were cleared when the lookup failed.
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals("请求失败：未查到该账号的上网记录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loidWriteInIsRecorded() throws Exception {
		LoidWriteInActivity loid = fromMenu(LoidWriteInActivity.class);
		type(loid, R.id.ip_addr, "192.168.1.1");
		type(loid, R.id.wifi_vl, "ChinaNet-01");
		type(loid, R.id.password_vl, "12345678");
		loid.findViewById(R.id.loidConfirm).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		// With the default device type the confirm is refused with a toast, and the next line
		// checks that nothing was written to the store.
		assertEquals("该功能暂不可用", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.store().list("loidWrites").size());

		((Spinner) loid.findViewById(R.id.device_type)).setSelection(1);
		type(loid, R.id.loid_in_vl, "LOID0009");
		loid.findViewById(R.id.loidConfirm).performClick();
		// One stored write is the signal that the request finished.
		waitFor(() -> server.store().list("loidWrites").size() == 1);
		Map<String, Object> write = server.store().list("loidWrites").get(0);
		assertEquals("华为", write.get("DeviceType"));
		assertEquals("LOID0009", write.get("LOID"));
		// UserName is not entered on this form; asserting it checks that the screen fills it in on
		// its own.
		assertEquals("zhangsan", write.get("UserName"));
	}

	@Test
	public void orderTrackShowsTheOrdersSteps() throws Exception {
		// the progress query's flow-chart button hands the order on
		WorkOrderQueryTpActivity tp = fromMenu(WorkOrderQueryTpActivity.class);
		type(tp, R.id.srv1, "073188880001");
		tp.findViewById(R.id.search_btn).performClick();
		ListView orders = (ListView) tp.findViewById(R.id.listViewWorkOrder);
		// The adapter is null until the query's reply arrives, so both the null check and the
		// count are needed here.
		waitFor(() -> orders.getAdapter() != null && orders.getAdapter().getCount() == 1);
		// getView with a null convertView builds a fresh row, and clicking its flow-chart button
		// runs the click handling that the adapter attached to that row.
		orders.getAdapter().getView(0, null, orders).findViewById(R.id.flow_chart_btn).performClick();
		// This is read without a wait, so the button must start the track screen synchronously.
		Intent next = shadowOf((Application) context).getNextStartedActivity();
		WorkOrderTrackActivity track = Robolectric.buildActivity(WorkOrderTrackActivity.class, next).setup().get();
		ListView steps = (ListView) track.findViewById(R.id.listview1);
		// Only the adapter is awaited; by the time it is set, it already holds all three steps.
		waitFor(() -> steps.getAdapter() != null);
		assertEquals(3, steps.getAdapter().getCount());
		assertEquals("派单", ((Map<?, ?>) steps.getAdapter().getItem(1)).get("linkName"));
	}
}
