/*
 * Robolectric tests of the work-plan screens: the plan list with its sliding drawer, the plan
 * detail, the reply that needs a photo of each maintained object, and the feedback form. openList
 * fills the list and rows fields, which row and openFromDrawer read, so every test calls it first.
 * The later screens are built from the Intents the list starts, and the results are read from
 * workPlans and workPlanPhotos in the test server's store.
 */
package com.welvitor.app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welvitor.app.AppContext;
import com.welvitor.app.AppTestSupport;
import com.welvitor.app.ui.workform.revision.workplan.EmosZyInfoActivity;
import com.welvitor.app.ui.workform.revision.workplan.EmosZyListActivity;
import com.welvitor.app.ui.workform.revision.workplan.EomsZyFeedbackActivity;
import com.welvitor.app.ui.workform.revision.workplan.EomsZyReplyActivity;
import com.welvitor.app.ui.workform.revision.workplan.SingleCaptureActivity;
import com.welvitor.app_hn.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Work plans: the plan list, its detail, the reply with a photo of each maintained object, and feedback. */
@RunWith(RobolectricTestRunner.class)
public class WorkPlanTest extends AppTestSupport {

	private EmosZyListActivity list;
	private ListAdapter rows;

	private void openList() throws Exception {
		list = fromMenu(EmosZyListActivity.class);
		// The list view's adapter is wrapped for header and footer views; unwrapping it means the
		// count and positions are plan rows only.
		rows = ((HeaderViewListAdapter) ((ListView) list.findViewById(R.id.listViewWorkOrder)).getAdapter()).getWrappedAdapter();
		// The plans arrive asynchronously; two rows means both plans are loaded.
		waitFor(() -> rows.getCount() == 2);
	}

	private View row(int position) {
		// A new row view is built on each call, so clicks on it reach the adapter's listeners
		// without the row being on screen.
		return rows.getView(position, null, (ListView) list.findViewById(R.id.listViewWorkOrder));
	}

	/** Taps a row's arrow, then the drawer's button; returns the screen it starts. */
	private <T extends Activity> T openFromDrawer(int position, int button, Class<T> screen) {
		// A single ACTION_UP on the row's arrow opens the drawer for that row; the looper is idled
		// so that opening finishes before the drawer button is clicked.
		row(position).findViewById(R.id.worktouch).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
		list.findViewById(button).performClick();
		Intent next = shadowOf(list).getNextStartedActivityForResult().intent;
		// The class of the started screen is checked before it is built, so a wrong button fails
		// here instead of producing a screen of the wrong type.
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	private static String dialogText(Dialog dialog) {
		return texts(dialog.getWindow().getDecorView());
	}

	@Test
	public void planListAndDetailShowThePlanAndItsObjects() throws Exception {
		openList();
		View main = list.findViewById(R.id.mainLayout);
		// Each pass sends a down/up pair to the main layout: the first slides it open to a
		// negative left margin, the second slides it back.
		for (int tap = 0; tap < 2; tap++) {
			shadowOf(main).getOnTouchListener().onTouch(main, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
			shadowOf(main).getOnTouchListener().onTouch(main, MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 10, 0));
			// tap is copied into an effectively final local so that the lambda can read it.
			int open = tap;
			waitFor(() -> (((ViewGroup.MarginLayoutParams) main.getLayoutParams()).leftMargin < 0) == (open == 0));
		}
		View first = row(0);
		assertEquals("ZY20261201001", ((TextView) first.findViewById(R.id.workorder_ordercode_tv)).getText().toString());
		first.findViewById(R.id.btnWorkOrderDetail).performClick();
		Intent next = shadowOf(list).getNextStartedActivityForResult().intent;
		EmosZyInfoActivity info = Robolectric.buildActivity(EmosZyInfoActivity.class, next).setup().get();
		TextView title = (TextView) info.findViewById(R.id.workplan_title_tv);
		waitFor(() -> title.getText().length() > 0);
		assertEquals("12月基站月度巡检", title.getText().toString());
		assertEquals("巡检", ((TextView) info.findViewById(R.id.workplan_curtype_tv)).getText().toString());
		ListView objects = (ListView) info.findViewById(R.id.listViewMaintainObject);
		assertEquals(2, objects.getAdapter().getCount());
	}

	@Test
	public void replyNeedsAPhotoOfEachObjectThenFinishesThePlan() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		openList();
		EomsZyReplyActivity reply = openFromDrawer(0, R.id.workorder_reply, EomsZyReplyActivity.class);
		ViewGroup objects = (ViewGroup) reply.findViewById(R.id.maintain_object_layout);
		waitFor(() -> objects.getChildCount() == 2);
		reply.findViewById(R.id.replyorder_confirm_btn).performClick();
		// Confirming before any object has a photo is refused.
		assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains("有照片未上传!"));

		for (int i = 0; i < 2; i++) {
			objects.getChildAt(i).findViewById(R.id.matain_photo_btn).performClick();
			Intent captureIntent = shadowOf(reply).getNextStartedActivityForResult().intent;
			SingleCaptureActivity capture = Robolectric.buildActivity(SingleCaptureActivity.class, captureIntent).setup().recreate().get();
			// Menu item 4 uploads; before a photo is taken, the positive button only brings up a
			// toast.
			capture.onOptionsItemSelected(new RoboMenuItem(4));
			ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
			assertEquals("请先拍照或者选择照片", ShadowToast.getTextOfLatestToast());
			// Menu item 3 starts the camera.
			capture.onOptionsItemSelected(new RoboMenuItem(3));
			Intent camera = shadowOf(capture).getNextStartedActivityForResult().intent;
			// The file name is "1", then the plan id, then the object id: for i = 0 it is
			// 1WP3001MO1.jpg in downloadMonthDir, the path the capture screen reads after the
			// camera returns.
			File photo = new File(AppContext.downloadMonthDir + "1WP3001MO" + (i + 1) + ".jpg");
			photo.getParentFile().mkdirs();
			ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
			shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, null);
			// Once the gallery view is visible, the photo has been loaded and can be uploaded.
			waitFor(() -> capture.findViewById(R.id.image_gallery_view).getVisibility() == View.VISIBLE);
			capture.onOptionsItemSelected(new RoboMenuItem(4));
			ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
			// uploads is copied into an effectively final local so that the lambda can read it; it
			// must match one upload per object so far.
			int uploads = i + 1;
			waitFor(() -> server.store().list("workPlanPhotos").size() == uploads);
			waitFor(() -> dialogText(ShadowDialog.getLatestDialog()).contains("照片上传完成!"));
			ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
			// The capture screen's result is handed back to the reply screen by hand, so the reply
			// screen records this object's photo.
			shadowOf(reply).receiveResult(captureIntent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		}
		assertEquals("MO2", server.store().list("workPlanPhotos").get(1).get("MaintainObjectId"));
		// a stored photo reopens as a thumbnail sampled toward 150x180
		ImageIO.write(new BufferedImage(600, 720, BufferedImage.TYPE_INT_RGB), "jpg", new File(AppContext.downloadMonthDir + "1WP3001MO1.jpg"));
		objects.getChildAt(0).findViewById(R.id.matain_photo_btn).performClick();
		SingleCaptureActivity stored = Robolectric.buildActivity(SingleCaptureActivity.class, shadowOf(reply).getNextStartedActivityForResult().intent).setup().get();
		// A 600x720 photo sampled down by four gives 150x180, so the width checked is 150.
		assertEquals(150, ((BitmapDrawable) stored.findViewById(R.id.image_gallery_view).getBackground()).getBitmap().getWidth());

		((EditText) reply.findViewById(R.id.replyorder_workcomments_tv)).setText("巡检完成");
		reply.findViewById(R.id.replyorder_confirm_btn).performClick();
		Map<String, Object> plan = server.store().find("workPlans", "WorkOrderID", "WP3001");
		// The plan only becomes completed after both photos are in and comments are entered;
		// waitFor is needed because the reply request is asynchronous.
		waitFor(() -> "已完成".equals(plan.get("WorkOrderState")));
		assertEquals("巡检完成", plan.get("Workcomments"));
		// There is one reply item for each maintained object.
		assertEquals(2, ((List<?>) plan.get("ReplyItems")).size());
	}

	@Test
	public void feedbackIsStoredWithThePlan() throws Exception {
		openList();
		EomsZyFeedbackActivity feedback = openFromDrawer(1, R.id.workorder_confirm, EomsZyFeedbackActivity.class);
		feedback.findViewById(R.id.replyorder_confirm_btn).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		// An empty feedback is refused, and the message appears with the request-failure prefix.
		assertEquals("请求失败：反馈内容不能为空", ShadowToast.getTextOfLatestToast());

		((EditText) feedback.findViewById(R.id.feedback_workcomments)).setText("清洁工具不足，延期两天");
		feedback.findViewById(R.id.replyorder_confirm_btn).performClick();
		Map<String, Object> plan = server.store().find("workPlans", "WorkOrderID", "WP3002");
		waitFor(() -> plan.get("Feedbacks") != null);
		Map<?, ?> stored = (Map<?, ?>) ((List<?>) plan.get("Feedbacks")).get(0);
		assertEquals("清洁工具不足，延期两天", stored.get("FeebackContent"));
		// The feedback is stored under the plan together with the name of the staff member who
		// sent it.
		assertEquals("张三", stored.get("FeebackStaffName"));
	}
}
