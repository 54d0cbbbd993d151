/*
 * Lets a staff member with several jobs choose the current one. onCreate stores the session and
 * calls loadJobs, which parses the "normalJobList" JSON array extra into JobInfo objects and binds
 * them to the list. Tapping a row sets that job as current in the session and asks MenuHelper to
 * fetch menus for the staff, current job and default job IDs. The loading dialog shows while menus
 * load. On finish the activity closes and starts the main activity; on error or failure a confirm
 * dialog shows the message. session must be assigned before loadJobs, because parseJobs stamps
 * each job with its username and staff name.
 */
package com.welvitor.app.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welvitor.app.AppContext;
import com.welvitor.app.adapter.base.JobAdapter;
import com.welvitor.app.bean.base.JobInfo;
import com.welvitor.app.bean.base.Session;
import com.welvitor.app.common.MenuHelper;
import com.welvitor.app.common.ToastHelper;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app.ui.workform.revision.eoms.deal.DialogFactory;
import com.welvitor.app_hn.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONArray;
import org.json.JSONException;

/** 多个岗位让员工选择当前岗位 */
public class JobListActivity extends BaseActivity {

    private Resources resources;

    // Components
    private ListView jobListView;

    // Session
    private Session session;

    // Adapter
    private JobAdapter adapter;

    private Dialog loadingDialog;

    // Job list
    private List<JobInfo> jobs = Collections.emptyList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.job_list);
        setupActionBar("职位选择", false, false);

        resources = getResources();

        // get session
        session = getApp().getSession();
        loadJobs(getIntent().getExtras());
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void loadJobs(Bundle bundle) {
        String jobsJson = bundle.getString("normalJobList");
        try {
            JSONArray jobsArray = new JSONArray(jobsJson);
            this.jobs = parseJobs(jobsArray);
        } catch (Exception e) {
            ToastHelper.showJsonParseError(JobListActivity.this);
            return;
        }

        // Created once before the click listener, so every menu fetch shows and dismisses this
        // same dialog.
        this.loadingDialog = createLoadingDialog();

        /** 初始化展示页面布局 */
        jobListView = (ListView) this.findViewById(R.id.job_selector_lt);
        jobListView.setAdapter(adapter = new JobAdapter(this, jobs));

        jobListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // position is the tapped row position; it indexes jobs because the adapter was built
                // from this same list.
                JobInfo job = jobs.get(position);
                // 设置当前job
                AppContext app = (AppContext)
                        JobListActivity.this.getApplication();
                // The current job is set before the IDs are read, because currentJobId is read
                // back from the session.
                app.getSession().setCurrentJob(job);

                Long staffId = app.getSession().getStaffInfo().getStaffId();
                Long currentJobId = app.getSession().getCurrentJob().getJobId();
                // The default job comes from the session as it stands; this screen does not set
                // it.
                Long defaultJobId = app.getSession().getDefaultJob().getJobId();

                MenuHelper.fetchMenus(JobListActivity.this, staffId, currentJobId,
                        defaultJobId, new MenuHelper.MenuCallback() {
                            @Override
                            public void onStart(Context ctx) {
                                loadingDialog.show();
                            }

                            @Override
                            public void onFinish(Context ctx) {
                                loadingDialog.dismiss();
                                // Finishing before starting the main activity removes this screen
                                // from the back stack, so Back from the main screen does not
                                // return here.
                                JobListActivity.this.finish();
                                Bundle extras = new Bundle();
                                ToastHelper.startMainActivity(JobListActivity.this,
                                        extras);
                            }

                            @Override
                            public void onError(Context ctx, int errCode,
                                                String errMsg) {
                                // On error the activity stays open, so the user can pick another
                                // job.
                                loadingDialog.dismiss();

                                DialogFactory dialogFactory = new DialogFactory();
                                dialogFactory.createConfirmDialog(ctx, "提示",
                                        errMsg, "确定").show();
                            }

                            @Override
                            public void onFailure(Context ctx, Exception e) {
                                loadingDialog.dismiss();
                                DialogFactory dialogFactory = new DialogFactory();
                                dialogFactory.createConfirmDialog(ctx, "提示",
                                        e.getMessage(), "确定").show();
                            }
                        });
            }
        });

    }

    private final List<JobInfo> parseJobs(JSONArray json)
            throws JsonParseException, JsonMappingException, IOException,
            JSONException {
        // Presized to the array length, since the loop adds exactly one job per element.
        List<JobInfo> jobInfos = new ArrayList<JobInfo>(json.length());
        for (int i = 0; i < json.length(); i++) {
            /** 将岗位json信息转化为java对象 */
            JobInfo job = mapper.readValue(json.getString(i), JobInfo.class);
            job.setUsername(session.getStaffInfo().getUsername());
            job.setStaffName(session.getStaffInfo().getStaffName());
            jobInfos.add(job);
        }
        return jobInfos;
    }

    private Dialog createLoadingDialog() {
        // Create a wait dialog.

        Dialog dialog = new DialogFactory().createWaitDialog(JobListActivity.this,
                resources.getString(R.string.loading_menu_and_wait));
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the wait dialog calls ajaxCancel on the inherited query and closes
                // the dialog.
                query.ajaxCancel();
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * handle hard key down
     *
     * @return boolean
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Home and Menu return false, reporting them as not handled and skipping BaseActivity's
        // handling. Search returns true, so it is consumed and does nothing. All other keys go to
        // BaseActivity.
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_MENU:
                // ignore home and menu keys
                return false;
            case KeyEvent.KEYCODE_SEARCH:
                // consume the search key
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }


}
