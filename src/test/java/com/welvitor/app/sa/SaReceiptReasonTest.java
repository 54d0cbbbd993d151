/*
 * Checks the receipt screen's wait, delay and cancel jobs by picking reasons in its spinners and
 * reading the receipt that the server stores on the order. loaded opens a row's receipt and waits
 * until its reasons and terminal check have come in. spinner waits until a spinner holds an
 * expected first entry. receiptOf waits for the stored receipt and returns it. The wait job's
 * three reason spinners are awaited in turn before its third level is chosen.
 */
package com.welvitor.app.sa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.welvitor.app.ui.workform.revision.sa.SaInstallReceiptActivity;
import com.welvitor.app_hn.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The receipt screen's wait (three reason levels), delay and cancel jobs: the reasons picked are stored with the job. */
@RunWith(RobolectricTestRunner.class)
public class SaReceiptReasonTest extends SaTestSupport {

	/** Opens the row's receipt screen and waits for its finish reasons and terminal check. */
	private SaInstallReceiptActivity loaded(int row) throws Exception {
		SaInstallReceiptActivity receipt = receipt(row);
		Spinner reasons = (Spinner) receipt.findViewById(R.id.installreceipt_reason);
		Button save = (Button) receipt.findViewById(R.id.installreceipt_saveBtn);
		View check = receipt.findViewById(R.id.valid_device_layout1);
		// The screen counts as loaded when it has two finish reasons and the terminal check is
		// either hidden or has set the save button to its message.
		waitFor(() -> reasons.getCount() == 2
				&& (check.getVisibility() == View.GONE || "请先消串再回单".equals(save.getText().toString())));
		return receipt;
	}

	private static Spinner spinner(SaInstallReceiptActivity receipt, int id, String first) throws Exception {
		Spinner spinner = (Spinner) receipt.findViewById(id);
		// Matching the first entry makes sure the spinner holds this job's reasons, not a list
		// left over from before.
		waitFor(() -> spinner.getCount() > 0 && first.equals(spinner.getItemAtPosition(0)));
		return spinner;
	}

	private Map<?, ?> receiptOf(String workOrderId) throws Exception {
		waitFor(() -> server.store().find("saOrders", "WorkOrderID", workOrderId).get("receipt") != null);
		return (Map<?, ?>) server.store().find("saOrders", "WorkOrderID", workOrderId).get("receipt");
	}

	@Test
	public void waitOrderStoresTheThirdLevelReason() throws Exception {
		SaInstallReceiptActivity receipt = loaded(0);
		receipt.findViewById(R.id.installreceipt_typeradio2).performClick();
		receipt.findViewById(R.id.installreceipt_saveBtn).performClick();
		// Saving a wait job with no reason chosen only shows the dialog saying the reason may not
		// be empty.
		assertTrue(dialogText().contains("原因不能空!"));

		spinner(receipt, R.id.waitInstallOrder, "用户不在家");
		spinner(receipt, R.id.second_reason_spinner, "用户外出");
		Spinner third = spinner(receipt, R.id.third_reason_spinner, "外出一周内");
		// Choosing the second third-level reason also fills the comment with that reason's text,
		// and the test waits for it before saving.
		third.setSelection(1);
		EditText comment = (EditText) receipt.findViewById(R.id.installreceipt_dealresult);
		waitFor(() -> "用户长期外出".equals(comment.getText().toString()));
		receipt.findViewById(R.id.installreceipt_saveBtn).performClick();
		Map<?, ?> stored = receiptOf("SA-1001");
		assertEquals("ZYD_WAITWORK_ORDER", stored.get("action"));
		// The stored receipt carries the third-level reason's id and name, not those of the upper
		// levels.
		assertEquals("32", stored.get("reasonId"));
		assertEquals("外出一周以上", stored.get("reasonName"));
		assertEquals("用户长期外出", stored.get("comment"));
	}

	@Test
	public void delayAndCancelOrdersStoreTheirReasons() throws Exception {
		SaInstallReceiptActivity delay = loaded(0);
		// Two receipt screens are open at once, one for each order, so each save goes to its own
		// order.
		SaInstallReceiptActivity cancel = loaded(1);
		delay.findViewById(R.id.installreceipt_typeradio3).performClick();
		spinner(delay, R.id.installreceipt_reason, "用户要求延期").setSelection(1);
		cancel.findViewById(R.id.installreceipt_typeradio4).performClick();
		spinner(cancel, R.id.installreceipt_reason, "用户取消业务").setSelection(1);
		// Idling the main looper lets the selection listeners run, so both saves see the reasons
		// just picked.
		shadowOf(Looper.getMainLooper()).idle();
		delay.findViewById(R.id.installreceipt_saveBtn).performClick();
		cancel.findViewById(R.id.installreceipt_saveBtn).performClick();

		// The delay receipt is read from SA-1001 and the cancel receipt from SA-1002.
		assertEquals("ZYD_BACKPAUSE_ORDER", receiptOf("SA-1001").get("action"));
		assertEquals("施工条件不具备", receiptOf("SA-1001").get("reasonName"));
		assertEquals("ZYD_CANCEL_ORDER", receiptOf("SA-1002").get("action"));
		assertEquals("C02", receiptOf("SA-1002").get("reasonId"));
	}
}
