package com.welvitor.app.kt;

import static com.welvitor.app.kt.KtWorkListTest.confirm;
import static com.welvitor.app.kt.KtWorkListTest.dialogText;
import static com.welvitor.app.kt.KtWorkListTest.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.welvitor.app.AppTestSupport;
import com.welvitor.app.ui.base.MainActivity;
import com.welvitor.app.ui.workform.revision.dynamicform.DynamicDetailOrderActivity;
import com.welvitor.app.ui.workform.revision.kt.AcceptOrderKtActivity;
import com.welvitor.app.ui.workform.revision.kt.WorkOrderQueryKtActivity;
import com.welvitor.app_hn.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The screens that act on an installation order, opened from the order's detail (its button menu). */
@RunWith(RobolectricTestRunner.class)
public class KtOrderActionsTest extends AppTestSupport {

	private static final int[] BUTTONS = { R.id.linearLayoutButtonOne, R.id.linearLayoutButtonTwo,
			R.id.linearLayoutButtonThree, R.id.linearLayoutButtonFour, R.id.linearLayoutButtonFive,
			R.id.linearLayoutButtonSix, R.id.linearLayoutButtonSeven, R.id.linearLayoutButtonEight,
			R.id.linearLayoutButtonNine, R.id.linearLayoutButtonTen, R.id.linearLayoutButtonEleven,
			R.id.linearLayoutButtonTwelve };

	private DynamicDetailOrderActivity detail;

	/** Work list, the row's detail button, then the detail's menu button with the given index (1-based). */
	private Intent openAction(int row, int button) throws Exception {
		if (detail == null) {
			Intent next = loginThroughScreen("zhangsan", "123456");
			Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
			Intent i = openMenu(main, WorkOrderQueryKtActivity.class.getName());
			WorkOrderQueryKtActivity list = Robolectric.buildActivity(WorkOrderQueryKtActivity.class, i).setup().get();
			waitFor(() -> rows(list).getCount() > 0);
			rows(list).getView(row, null, null).findViewById(R.id.btDetail).performClick();
			Intent d = shadowOf((Application) context).getNextStartedActivity();
			detail = Robolectric.buildActivity(DynamicDetailOrderActivity.class, d).setup().get();
			waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
			shadowOf(Looper.getMainLooper()).idle();
		}
		detail.getActionBar().getCustomView().findViewById(R.id.menu_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(BUTTONS[button - 1]).performClick();
		return shadowOf(detail).getNextStartedActivityForResult().intent;
	}

	private Map<String, Object> order(String id) {
		return server.store().find("ktOrders", "WorkOrderID", id);
	}

	@Test
	public void acceptTakesTheOrderOnceOnly() throws Exception {
		Intent i = openAction(0, 1);
		AcceptOrderKtActivity accept = Robolectric.buildActivity(AcceptOrderKtActivity.class, i).setup().get();
		assertEquals("KT20261201001", ((TextView) accept.findViewById(R.id.workorder_code_content_tv)).getText().toString());
		((EditText) accept.findViewById(R.id.accept_order_comment_et)).setText("马上出发");
		accept.findViewById(R.id.confirm).performClick();
		confirm();
		waitFor(() -> "1".equals(order("7001").get("Accepted")));
		assertEquals("马上出发", order("7001").get("AcceptComment"));

		AcceptOrderKtActivity again = Robolectric.buildActivity(AcceptOrderKtActivity.class, openAction(0, 1)).setup().get();
		again.findViewById(R.id.confirm).performClick();
		confirm();
		waitFor(() -> "请求失败：工单已接单".equals(ShadowToast.getTextOfLatestToast()));
	}
}
