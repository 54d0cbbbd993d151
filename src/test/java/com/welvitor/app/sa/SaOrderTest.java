/*
 * Robolectric tests of the install-order screens: the order list, an order's install single, its
 * FTTH flow, photos, receipt, ONU restart and the response screen. Helpers from SaTestSupport open
 * these screens, and nextStarted gives the Intent each screen starts, which is then launched with
 * start. Results are checked in the test server's saOrders records, looked up by WorkOrderID,
 * often after waitFor, because requests finish asynchronously.
 */
package com.welvitor.app.sa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvitor.app.ui.workform.revision.kt.AppointOrderKtActivity;
import com.welvitor.app.ui.workform.revision.sa.SaFtthFlowActivity;
import com.welvitor.app.ui.workform.revision.sa.SaInstallResponseActivity;
import com.welvitor.app.ui.workform.revision.sa.SaInstallSingleActivity;
import com.welvitor.app.ui.workform.revision.sa.SaOrderListActivity;
import com.welvitor.app.ui.workform.revision.sa.SaInstallReceiptActivity;
import com.welvitor.app.ui.workform.revision.sa.SaShowPicActivity;
import com.welvitor.app_hn.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Install orders: the staff's order list, an order's install single, its FTTH flow. */
@RunWith(RobolectricTestRunner.class)
public class SaOrderTest extends SaTestSupport {

	@Test
	public void orderListShowsTheStaffsOrders() throws Exception {
		SaOrderListActivity list = fromMenu(SaOrderListActivity.class);
		ListView view = orderList(list);
		@SuppressWarnings("unchecked")
		Map<String, String> first = (Map<String, String>) view.getItemAtPosition(0);
		assertEquals("SG-1001", first.get("workOrderCode"));
		assertEquals("王建国", first.get("Cust_Name"));
		// The message line reads 2/2 once both orders are loaded.
		assertEquals("当前(2/2) 更多", ((TextView) list.findViewById(R.id.tv_msg)).getText().toString());
	}

	@Test
	public void installSinglePerformanceIsStoredOnTheOrder() throws Exception {
		SaInstallSingleActivity single = installSingle(0);
		// The intent carries the internal id SA-1001, while the screen shows the order code
		// DD20261201001.
		assertEquals("SA-1001", single.getIntent().getStringExtra("workOrderId"));
		assertEquals("DD20261201001", text(single, R.id.install_order_code));
		// Clearing the appointment date on the second order, before its screen opens, makes the
		// order button lead to the appointment screen.
		server.store().find("saOrders", "WorkOrderID", "SA-1002").put("Appoin_Date", "");
		SaInstallSingleActivity unappointed = installSingle(1);
		unappointed.findViewById(R.id.install_btn_orderId).performClick();
		AppointOrderKtActivity appoint = start(AppointOrderKtActivity.class, nextStarted());
		// The appointment screen shows the same work order code that the install single received.
		assertEquals(unappointed.getIntent().getStringExtra("workOrderCode"), text(appoint, R.id.workorder_code_tv));
		single.findViewById(R.id.btn_result_performanceId).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		// The booking date is set on the record and a success dialog is shown only after the
		// server replies, so both are waited for.
		waitFor(() -> !"".equals(server.store().find("saOrders", "WorkOrderID", "SA-1001").get("Con_Bok_Date"))
				&& dialogText().contains("操作成功"));
		assertNotNull(server.store().find("saOrders", "WorkOrderID", "SA-1001").get("operations"));
	}

	@Test
	public void ftthFlowShowsTheOrdersSteps() throws Exception {
		SaInstallSingleActivity single = installSingle(0);
		// The flow button is shown for this order, and its screen receives the order's IOM code
		// rather than its work order id.
		assertEquals(View.VISIBLE, single.findViewById(R.id.install_qry_flow_btn).getVisibility());
		single.findViewById(R.id.install_qry_flow_btn).performClick();
		SaFtthFlowActivity flow = start(SaFtthFlowActivity.class, nextStarted());
		assertEquals("IOM-1001", flow.getIntent().getStringExtra("orderCode"));
		ListView steps = (ListView) flow.findViewById(R.id.sa_ftth_info_flow_list);
		waitFor(() -> steps.getAdapter() != null);
		assertEquals(2, steps.getCount());
		// The flow lists the order's two steps, in order, with resource configuration second.
		assertEquals("资源配置", ((Map<?, ?>) steps.getItemAtPosition(1)).get("TacheName"));
	}

	@Test
	public void showPicAsksForAPhotoAndOpensTheGallery() throws Exception {
		SaInstallSingleActivity single = installSingle(0);
		single.findViewById(R.id.install_take_pic_btn).performClick();
		SaShowPicActivity pic = start(SaShowPicActivity.class, nextStarted());
		assertEquals("SA-1001", pic.getIntent().getStringExtra("workOrderId"));
		pic.findViewById(R.id.saShowPicImage01).performClick();
		// The positive button on image 01 tries to upload; no photo has been taken yet, so a
		// message says so.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> dialogText().contains("没有图片，请先拍照!"));
		pic.findViewById(R.id.saShowPicImage02).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		// Each poll takes the next started intent off the queue and stores it in the array, since
		// a lambda cannot assign a local; polling goes on until the gallery request, code 3,
		// appears.
		waitFor(() -> (started[0] = shadowOf(pic).getNextStartedActivityForResult()) != null
				&& started[0].requestCode == 3);
	}

	@Test
	public void showPicUploadsTheTakenPhotoToTheOrder() throws Exception {
		SaInstallSingleActivity single = installSingle(0);
		single.findViewById(R.id.install_take_pic_btn).performClick();
		SaShowPicActivity pic = start(SaShowPicActivity.class, nextStarted());
		// The screen's photo folder, /sdcard/DCIM/Camera/ on a phone, is where the camera writes: here the run's storage
		Field folder = SaShowPicActivity.class.getDeclaredField("localPhotoDir");
		folder.setAccessible(true);
		// The test points the screen's photo folder at the run's external storage, where files can
		// actually be written.
		folder.set(pic, Environment.getExternalStorageDirectory() + "/DCIM/Camera/");
		pic.findViewById(R.id.saShowPicImage01).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowActivity.IntentForResult[] camera = new ShadowActivity.IntentForResult[1];
		// The negative button starts the camera with request code 1.
		waitFor(() -> (camera[0] = shadowOf(pic).getNextStartedActivityForResult()) != null && camera[0].requestCode == 1);
		// The photo's path comes from the camera intent's output URI, so the test writes a 40x30
		// JPEG exactly where the screen will look for it.
		File photo = new File(((Uri) camera[0].intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		photo.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		// The camera result is delivered by hand with RESULT_OK and no data intent, because the
		// photo's file is already known from the output URI.
		shadowOf(pic).receiveResult(camera[0].intent, Activity.RESULT_OK, null);

		pic.findViewById(R.id.saShowPicImage01).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> dialogText().contains("上传成功!"));
		List<?> pictures = (List<?>) server.store().find("saOrders", "WorkOrderID", "SA-1001").get("pictures");
		// The upload is stored on the order under the photo's file name.
		assertEquals(photo.getName(), ((Map<?, ?>) pictures.get(0)).get("FILENAME"));
		// The local file is removed after a successful upload, which is why the test waits until
		// it no longer exists.
		waitFor(() -> !photo.exists());
	}

	@Test
	public void installReceiptFinishIsStoredOnTheOrder() throws Exception {
		SaInstallReceiptActivity receipt = receipt(0);
		assertEquals("SA-1001", receipt.getIntent().getStringExtra("workOrderId"));
		((EditText) receipt.findViewById(R.id.installreceipt_dealresult)).setText("光猫已安装，宽带已开通");
		receipt.findViewById(R.id.installreceipt_saveBtn).performClick();
		waitFor(() -> server.store().find("saOrders", "WorkOrderID", "SA-1001").get("receipt") != null);
		Map<?, ?> stored = (Map<?, ?>) server.store().find("saOrders", "WorkOrderID", "SA-1001").get("receipt");
		// Saving the receipt stores a finish action on the order, along with the typed result.
		assertEquals("ZYD_FINISH_ORDER", stored.get("action"));
		assertEquals("光猫已安装，宽带已开通", stored.get("comment"));
	}

	@Test
	public void onuRestartIsStoredAndListedInTheOrdersTracks() throws Exception {
		SaInstallSingleActivity single = installSingle(0);
		single.findViewById(R.id.btn_zhcs_fun).performClick();
		// Item 1 of the operation list is the ONU restart, which is then confirmed in the next
		// dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		waitFor(() -> dialogText().contains("操作成功"));
		// After the operation succeeds, the performance button is visible.
		assertEquals(View.VISIBLE, single.findViewById(R.id.btn_result_performanceId).getVisibility());
		assertEquals("重启ONU", ((Map<?, ?>) ((List<?>) server.store().find("saOrders", "WorkOrderID", "SA-1001")
				.get("operations")).get(0)).get("name"));
		single.findViewById(R.id.btn_install_other_info).performClick();
		ListView tracks = (ListView) single.findViewById(R.id.response_install_list_view);
		// The tracks load asynchronously; the restart is the second track and is attributed to the
		// staff member who ran it.
		waitFor(() -> tracks.getAdapter() != null && tracks.getCount() == 2);
		assertEquals("重启ONU", ((Map<?, ?>) tracks.getItemAtPosition(1)).get("TRACKCONTENT"));
		assertEquals("张三", ((Map<?, ?>) tracks.getItemAtPosition(1)).get("TRACKSTAFFNAME"));
	}

	@Test
	public void installResponseScreenOpensFromTheMenu() throws Exception {
		SaInstallResponseActivity response = fromMenu(SaInstallResponseActivity.class);
		// The only check is that the screen stays open after launch.
		assertFalse(response.isFinishing());
	}
}
