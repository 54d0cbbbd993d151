/*
 * Robolectric tests that drive the server-defined form, its tree picker, the urge form reached
 * from the progress query, and the report screens through their views, then check what the test
 * server stored or what the screens drew. Each test opens a screen from the menu or from an Intent
 * captured off the screen before it. Loading and submitting are asynchronous, so every read of a
 * view or of server.store() waits in waitFor for its condition first. The field lookups depend on
 * the form rows already being built.
 */
package com.welvitor.app.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.welvitor.app.AppTestSupport;
import com.welvitor.app.treelist.DynamicTreeViewActivity;
import com.welvitor.app.ui.workform.revision.dynamicform.DynamicCommonActivity;
import com.welvitor.app.ui.workform.revision.reportform.CommonReportActivity;
import com.welvitor.app.ui.workform.revision.reportform.ReportDetailActivity;
import com.welvitor.app.ui.workform.revision.reportform.ReportEntranceActivity;
import com.welvitor.app.ui.workform.revision.transparency.WorkOrderQueryTpActivity;
import com.welvitor.app_hn.R;

import java.time.Duration;
import java.time.YearMonth;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Dynamic forms built from the server's field definitions, and the reports computed from the stored orders. */
@RunWith(RobolectricTestRunner.class)
public class DynamicTest extends AppTestSupport {

	@Test
	public void dynamicFormIsBuiltFromTheDefinitionsAndItsAnswersStored() throws Exception {
		DynamicCommonActivity form = fromMenu(DynamicCommonActivity.class);
		ViewGroup fields = (ViewGroup) form.findViewById(R.id.dynamicForm);
		// The field rows are added only after the definitions arrive, so the lookups below must
		// wait until all seven rows exist.
		waitFor(() -> fields.getChildCount() == 7);
		form.findViewById(R.id.confirm).performClick();
		// With every field blank the confirm is refused, and the dialog names the site-name field;
		// texts collects the dialog's visible text so contains can match the message.
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("站点名称不能为空"));

		((EditText) fields.findViewById(R.id.text_value)).setText("岳麓1号基站");
		form.findViewById(R.id.confirm).performClick();
		// Once the text field is filled, validation moves on to the next required field, the radio
		// group, so the refusal message changes.
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("检查结果 必须选择一项！"));

		((RadioButton) ((ViewGroup) fields.findViewById(R.id.radio_group)).getChildAt(1)).setChecked(true);
		ViewGroup boxes = (ViewGroup) fields.findViewById(R.id.checkbox_item);
		((CheckBox) boxes.getChildAt(0)).setChecked(true);
		((CheckBox) boxes.getChildAt(2)).setChecked(true);
		((Spinner) fields.findViewById(R.id.selectsingle_sp)).setSelection(1);
		((EditText) fields.findViewById(R.id.textarea_value)).setText("天馈接头松动");
		form.findViewById(R.id.confirm).performClick();
		// Submitting is asynchronous; get(0) is safe only after exactly one record has arrived.
		waitFor(() -> server.store().list("dynamicSubmits").size() == 1);
		Map<String, Object> stored = server.store().list("dynamicSubmits").get(0);
		assertEquals("岳麓1号基站", stored.get("siteName"));
		// Checking radio child 1 stores "0", and spinner position 1 stores both its value "L2" and
		// its label "严重", so each answer is saved by its option value.
		assertEquals("0", stored.get("checkResult"));
		assertEquals("power,antenna", stored.get("checkItems"));
		assertEquals("L2", stored.get("faultLevel"));
		assertEquals("严重", stored.get("faultLevelText"));
		assertEquals("天馈接头松动", stored.get("remark"));
		// Nothing was typed for these two keys; the screen adds the form version and the user name
		// to the submission itself.
		assertEquals("v1", stored.get("formVersion"));
		assertEquals("zhangsan", stored.get("userName"));
	}

	@Test
	public void formTreeFieldTakesTheNodePickedInItsTree() throws Exception {
		DynamicCommonActivity form = fromMenu(DynamicCommonActivity.class);
		ViewGroup fields = (ViewGroup) form.findViewById(R.id.dynamicForm);
		waitFor(() -> fields.getChildCount() == 7);
		fields.findViewById(R.id.tree_btn).performClick();
		// The tree screen is started for a result, so its intent is taken from the form's shadow
		// and launched by hand.
		ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
		DynamicTreeViewActivity tree = start(DynamicTreeViewActivity.class, pick.intent);
		ListView rows = (ListView) tree.findViewById(R.id.tree_view);
		// Clicking row 0 expands it, which brings the adapter to three rows, and so row 2 exists
		// to be picked.
		rows.performItemClick(null, 0, 0);
		assertEquals(3, rows.getAdapter().getCount());
		rows.getAdapter().getView(2, null, rows).findViewById(R.id.tree_view_item_title).performClick();
		// Robolectric does not pass results between activities, so the tree screen's result code
		// and intent are handed back to the form here.
		shadowOf(form).receiveResult(pick.intent, shadowOf(tree).getResultCode(), shadowOf(tree).getResultIntent());
		EditText area = (EditText) fields.findViewById(R.id.tree_value);
		// The picked node shows its name as the field's text and keeps its code in the field's
		// tag.
		assertEquals("天心区", area.getText().toString());
		assertEquals("73102", area.getTag());
	}

	@Test
	public void urgeFromTheProgressQueryOpensItsFormWithTheOrder() throws Exception {
		WorkOrderQueryTpActivity tp = fromMenu(WorkOrderQueryTpActivity.class);
		((EditText) tp.findViewById(R.id.srv1)).setText("073188880001");
		tp.findViewById(R.id.search_btn).performClick();
		ListView orders = (ListView) tp.findViewById(R.id.listViewWorkOrder);
		waitFor(() -> orders.getAdapter() != null && orders.getAdapter().getCount() == 1);
		orders.getAdapter().getView(0, null, orders).findViewById(R.id.urge_btn).performClick();
		// The urge button starts its screen through the application rather than the query screen,
		// so the intent is read from the application's shadow.
		Intent next = shadowOf((Application) context).getNextStartedActivity();
		DynamicCommonActivity urge = Robolectric.buildActivity(DynamicCommonActivity.class, next).setup().get();
		ViewGroup fields = (ViewGroup) urge.findViewById(R.id.dynamicForm);
		// The urge form has three rows, against seven on the general form, because its own
		// definition is loaded.
		waitFor(() -> fields.getChildCount() == 3);
		urge.findViewById(R.id.confirm).performClick();
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("催办原因不能为空"));

		((EditText) fields.findViewById(R.id.textarea_value)).setText("客户多次来电");
		((Spinner) fields.findViewById(R.id.selectsingle_sp)).setSelection(1);
		urge.findViewById(R.id.confirm).performClick();
		waitFor(() -> server.store().list("dynamicSubmits").size() == 1);
		Map<String, Object> stored = server.store().list("dynamicSubmits").get(0);
		// formCode and WorkOrderID were not typed in; they arrive with the intent from the query
		// row, tying the submission to order 7201.
		assertEquals("urge_process", stored.get("formCode"));
		assertEquals("7201", stored.get("WorkOrderID"));
		assertEquals("客户多次来电", stored.get("urgeReason"));
		assertEquals("2", stored.get("urgeLevel"));
	}

	@Test
	public void reportEntranceShowsRatesAndItsDetailChartsEachArea() throws Exception {
		ReportEntranceActivity entrance = fromMenu(ReportEntranceActivity.class);
		ListView list = (ListView) entrance.findViewById(R.id.object_list_view);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		View fault = list.getAdapter().getView(0, null, list);
		// texts joins the row's texts with "|"; collapsing doubled separators and cutting
		// everything before "故障" leaves title, two rates, difference and trend, e.g. 75.00 - 66.67
		// = 8.33 and up.
		assertEquals("故障及时修复率|75.00%|66.67%|8.33|up|", texts(fault).replace("||", "|").substring(texts(fault).indexOf("故障")));
		View install = list.getAdapter().getView(1, null, list);
		// The install row gives 100.00 - 0.00 = 100.00, also with an up trend.
		assertTrue(texts(install).contains("装机及时率|100.00%|0.00%|100.00|up|"));

		fault.findViewById(R.id.linearLayout11).performClick();
		Intent next = shadowOf((Application) context).getNextStartedActivity();
		// The fault row hands its report code to the detail screen, and the detail screen lists
		// that report's areas.
		assertEquals("FAULT_INTIME", next.getStringExtra("reportCode"));
		ReportDetailActivity detail = Robolectric.buildActivity(ReportDetailActivity.class, next).setup().get();
		ListView areas = (ListView) detail.findViewById(R.id.object_list_view);
		waitFor(() -> areas.getAdapter() != null);
		assertEquals(2, areas.getAdapter().getCount());
		// The first area row follows the same format: 66.67 - 50.00 = 16.67, up.
		assertTrue(texts(areas.getAdapter().getView(0, null, areas)).contains("岳麓|66.67%|50.00%|16.67|up|"));
		WebView web = (WebView) detail.findViewById(R.id.reportwebview);
		assertEquals("file:///android_asset/www/line.html", shadowOf(web).getLastLoadedUrl());
		// The chart page is loaded first; the data script follows after a delay, so the main
		// looper is run on by one second before the URL is read again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The script carries the area names and the current month's series, with 66.67 for 岳麓 and
		// 100.00 for 天心.
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("[ \"岳麓\", \"天心\"],[{ name: \"" + YearMonth.now().getMonthValue() + "月\", data: [ 66.67, 100.00]}"));
	}

	@Test
	public void commonReportFromTheMenuDrawsTheJobsRatesMonthByMonth() throws Exception {
		// the menu names the common report's address and a line chart
		CommonReportActivity report = fromMenu(CommonReportActivity.class);
		WebView chart = (WebView) report.findViewById(R.id.reportwebview);
		waitFor(() -> "file:///android_asset/www/line.html".equals(shadowOf(chart).getLastLoadedUrl()));
		// The shadow WebView never finishes loading by itself, so onPageFinished is called by hand
		// to make the screen push its data.
		shadowOf(chart).getWebViewClient().onPageFinished(chart, "file:///android_asset/www/line.html");
		// The months run from last month to this one: the fault rate goes from 66.67 to 75 and the
		// install rate from 0 to 100, the same pairs the entrance rows show.
		assertEquals("javascript:refershView(\"岗位及时率\",\"百分比(%)\",[\"" + YearMonth.now().minusMonths(1) + "\",\"" + YearMonth.now() + "\"],[{\"name\":\"故障及时修复率\","
				+ "\"data\":[66.67,75]},{\"name\":\"装机及时率\",\"data\":[0,100]}]);", shadowOf(chart).getLastLoadedUrl());
	}
}
