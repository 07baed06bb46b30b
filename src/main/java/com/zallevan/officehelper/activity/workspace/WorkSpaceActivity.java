/*
 * Shows which workstation the user currently holds and offers a booking scan, a logout and a
 * device check. On creation it shows a spinner and asks the workspace server for the user's
 * station. The reply picks one of two layouts: one shows the held station with a logout button,
 * the other has a scan button that opens CaptureActivity. Both layouts have a phone button that
 * queries device state and opens WorkSpaceDeviceActivity. A successful logout, or a RESULT_OK
 * return from the scan, rebuilds the screen, and every request shares the single progressDialog
 * field that its callback dismisses.
 */
package com.zallevan.officehelper.activity.workspace;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.cache.ServerConfigCache;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.model.WorkSpaceInfo;
import com.zallevan.officehelper.protocol.result.SelectPhoneResult;
import com.zallevan.officehelper.protocol.result.WorkSpaceLogoutResult;
import com.zallevan.officehelper.protocol.result.WorkSpaceStatusResult;
import com.zallevan.officehelper.protocol.send.BaseSend;
import com.zallevan.officehelper.protocol.send.WorkSpaceLogout;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.ToolBar;

import java.util.List;

public class WorkSpaceActivity extends BaseActivityWithPattern {

    /**
     * Request code for the scan screen; onActivityResult matches it to decide when to reload the
     * status.
     */
    public static final int REQUEST_CODE_CAPTURE = 10;
    private Button captureButton;
    private Button logoffButton;
    private TextView currentTextView;
    private Button selectMyPhone;
    private Button myPhone;
    /**
     * Holds only the most recently shown dialog, because showProgress overwrites it, so each
     * callback dismisses whichever dialog the latest request opened.
     */
    private ProgressDialog progressDialog;
    /**
     * Replaced entirely by the split in selectPhoneResult, so its initial length of two places no
     * limit on the parts stored.
     */
    private String[] arr = new String[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No content view is set here; initLayout chooses it once the status reply arrives, so no
        // views can be looked up before then.
        super.onCreate(savedInstanceState);
        getWorkSpaceStatus();
    }

    /**
     * Called by both layout initialisers right after setContentView, so the toolbar and its two
     * button handlers are set up again each time the layout changes.
     */
    private void initToolBar() {
        ToolBar toolBar = new ToolBar(this);
        toolBar.setToolbarCentreText(getString(R.string.workspace_title_string));
        ToolBar.left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ToolBar.right_btn.setVisibility(View.VISIBLE);
        ToolBar.right_btn.setImageResource(R.drawable.meeting_query_image);
        ToolBar.right_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WorkSpaceActivity.this, WorkSpaceHistoryActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Creates a new dialog on every call. Because it is not cancellable, the back key cannot close
     * it, and it stays up until a callback dismisses it.
     */
    private void showProgress() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.workspace_device_alert));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void getWorkSpaceStatus() {
        showProgress();
        // No request body is sent; the reply is handled by workSpaceStatusResult, which renders
        // one of the two layouts.
        sendRequest(ServerConfigCache.getWorkSpaceServerUrl() + "/helper/workStation/getWSByUser", null, "GET", ProtocolType.WORKSPACESTATUS, workSpaceStatusResult);
    }

    private RequestResult workSpaceStatusResult = new RequestResult() {
        @Override
        public void onSuccess(Object response) {
            progressDialog.dismiss();
            WorkSpaceStatusResult resultData = (WorkSpaceStatusResult) response;
            // Result code "0" marks success. Any other code shows the server's message and leaves
            // the current layout unchanged; on the first load no layout has been set yet.
            if (resultData.getResult().equals("0")) {
                List<WorkSpaceInfo> data = resultData.getData();
                // Only the first workstation in the list is shown. An empty list means no station
                // is held and selects the scan layout.
                if (data.size() > 0) {
                    initLayout(data.get(0));
                } else {
                    initLayout(null);
                }
            } else {
                Util.alertError(WorkSpaceActivity.this, resultData.getMsg());
            }
        }

        @Override
        public void onFailure(CharSequence failure) {
            progressDialog.dismiss();
            Util.alertError(WorkSpaceActivity.this, failure.toString());
        }

        @Override
        public void OnErrorResult(CharSequence error) {
            progressDialog.dismiss();
            Util.alertError(WorkSpaceActivity.this, error);
        }
    };

    /**
     * Null selects the scan layout and non-null selects the held-station layout. Each branch
     * inflates different views, so the phone button is looked up under a different id in each.
     */
    private void initLayout(WorkSpaceInfo workSpaceInfo) {
        if (workSpaceInfo != null) {
            initselectedLayout(workSpaceInfo);
            selectMyPhone = (Button) findViewById(R.id.work_space_select_my_phone);
            selectMyPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectPhone();
                }
            });
        } else {
            initNoselectLayout();
            myPhone = (Button) findViewById(R.id.work_space_my_phone);
            myPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectPhone();
                }
            });
        }
        // The success callbacks have already dismissed the dialog before calling here; this only
        // closes it if it is still up.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected void selectPhone() {
        showProgress();
        BaseSend send = new BaseSend();
        send.setLang(langString);
        send.setToken(token);
        sendRequest(ServerConfigCache.getWorkSpaceServerUrl() + "/helper/wse/getDeviceState", null, "GET", ProtocolType.SELECTPHONE, selectPhoneResult);
    }

    private void initselectedLayout(final WorkSpaceInfo workSpaceInfo) {
        setContentView(R.layout.activity_work_space_select);
        initToolBar();
        currentTextView = (TextView) findViewById(R.id.workspace_select_name_value);
        currentTextView.setText(workSpaceInfo.getName());
        logoffButton = (Button) findViewById(R.id.workspace_logoff_button);
        logoffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WorkSpaceLogout workSpaceLogout = new WorkSpaceLogout();
                // The logout request names the station by the sn value of the workSpaceInfo this
                // layout was built from.
                workSpaceLogout.setId(workSpaceInfo.getSn());
                showProgress();
                sendRequest(ServerConfigCache.getWorkSpaceServerUrl() + "/helper/workStation/logoutWS", workSpaceLogout, "GET", ProtocolType.WORKSPACELOGOUT, logoffWorkSpaceResult);
            }
        });
    }

    private RequestResult logoffWorkSpaceResult = new RequestResult() {
        @Override
        public void onSuccess(Object response) {
            progressDialog.dismiss();
            WorkSpaceLogoutResult resultData = (WorkSpaceLogoutResult) response;
            if (resultData.getResult().equals("0")) {
                // After a successful logout the scan layout is shown directly, without asking the
                // server for the status again.
                initLayout(null);
            } else {
                Util.alertError(WorkSpaceActivity.this, resultData.getMsg());
            }
        }

        @Override
        public void onFailure(CharSequence failure) {
            progressDialog.dismiss();
            Util.alertError(WorkSpaceActivity.this, failure.toString());
        }

        @Override
        public void OnErrorResult(CharSequence error) {
            progressDialog.dismiss();
            Util.alertError(WorkSpaceActivity.this, error.toString());
        }
    };

    private void initNoselectLayout() {
        setContentView(R.layout.activity_work_space);
        initToolBar();
        captureButton = (Button) findViewById(R.id.work_space_start_scan);
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WorkSpaceActivity.this, CaptureActivity.class);
                intent.putExtra("type", 1);
                // Launched for a result so that a RESULT_OK return triggers the status reload in
                // onActivityResult.
                startActivityForResult(intent, REQUEST_CODE_CAPTURE);
            }
        });
    }

    private RequestResult selectPhoneResult = new RequestResult() {
        @Override
        public void onSuccess(Object response) {
            progressDialog.dismiss();
            SelectPhoneResult resultData = (SelectPhoneResult) response;
            if (resultData.getResult().equals("0")) {
                String phoneStr = resultData.getData();
                // For example, the data "3/5" splits into ["3", "5"] and "5" is passed on as
                // deviceTotal. Data without a slash gives one element, so no screen opens and no
                // message is shown.
                arr = phoneStr.split("/");
                // the device total follows the slash
                if (arr.length > 1) {
                    Intent intent = new Intent();
                    intent.putExtra("deviceTotal", arr[1]);
                    intent.setClass(WorkSpaceActivity.this, WorkSpaceDeviceActivity.class);
                    startActivity(intent);
                }
            } else {
                Util.alertError(WorkSpaceActivity.this, resultData.getMsg());
            }
        }

        @Override
        public void onFailure(CharSequence failure) {
            progressDialog.dismiss();
            Util.alertError(WorkSpaceActivity.this, failure.toString());
        }

        @Override
        public void OnErrorResult(CharSequence error) {
            progressDialog.dismiss();
            Util.alertError(WorkSpaceActivity.this, error.toString());
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, including a cancelled scan, leaves the screen as it is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CAPTURE:
                    // Reloads the status, which inflates a layout again so the screen reflects any
                    // change made in the scan flow.
                    getWorkSpaceStatus();
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
