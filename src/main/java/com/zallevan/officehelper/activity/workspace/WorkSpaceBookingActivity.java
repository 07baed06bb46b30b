/*
 * Books the workstation named by the t query parameter of a scanned URL for a chosen length of
 * time. onCreate parses the workspaceUrl extra, keeps the id and requests seat details. The option
 * rows and buttons get their listeners only when that reply carries data, so the screen does
 * nothing until then. Four rows set timeDuring in minutes: the first runs until 18:00 and the
 * others are fixed at 120, 240 or 360. Confirm sends the id and duration to the loginWS endpoint,
 * and both a successful booking and the cancel button finish with RESULT_OK.
 */
package com.zallevan.officehelper.activity.workspace;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.cache.ServerConfigCache;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.protocol.result.BookingWorkSpaceResult;
import com.zallevan.officehelper.protocol.result.SeatOrderResult;
import com.zallevan.officehelper.protocol.send.BookWorkSpace;
import com.zallevan.officehelper.protocol.send.SeatOrder;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.ToolBar;

import java.util.Calendar;

/**
 * A single click listener serves all four option rows and both buttons, and onClick tells them
 * apart by view id.
 */
public class WorkSpaceBookingActivity extends BaseActivityWithPattern implements View.OnClickListener {

    /**
     * Cut-off hour of the day, compared with Calendar.HOUR_OF_DAY, that bounds the first option's
     * duration.
     */
    private static final int DURING_TIME = 18;
    private TextView workSpaceNameTextView;
    private RelativeLayout bookingTime1;
    private RelativeLayout bookingTime2;
    private RelativeLayout bookingTime3;
    private RelativeLayout bookingTime4;
    private ImageView bookingSelect1;
    private ImageView bookingSelect2;
    private ImageView bookingSelect3;
    private ImageView bookingSelect4;
    private Button confirmButton;
    private Button cancelButton;
    /**
     * Set from the t parameter in getSpaceInfo and sent as the station number when booking.
     */
    private String workspaceIdString;
    /**
     * Minutes to book. It is 0 until updateWorkSpaceInfo runs, and 0 again if option 1 is picked
     * at or after 18:00, which bookSelectSpace rejects.
     */
    private int timeDuring;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_space_booking);
        String workspaceUrl = getIntent().getStringExtra("workspaceUrl");
        System.out.println("workspaceUrl:  " + workspaceUrl);
        Uri uri = Uri.parse(workspaceUrl);
        String id = uri.getQueryParameter("t");
        // The seat request goes out before the toolbar is built; the booking option views are
        // bound only when its reply arrives.
        getSpaceInfo(id);
        initToolBar();
    }

    private void initToolBar() {
        ToolBar toolBar = new ToolBar(this);
        toolBar.setToolbarCentreText(getString(R.string.workspace_booking_title_string));
        ToolBar.left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getSpaceInfo(String id) {
        workspaceIdString = id;
        SeatOrder seatOrder = new SeatOrder();
        seatOrder.setT(id);
        sendRequest(ServerConfigCache.getWorkSpaceServerUrl() + "/helper/seat/order", seatOrder, "GET", ProtocolType.SEATORDERRESULT, workspaceResult);
    }

    RequestResult workspaceResult = new RequestResult() {
        @Override
        public void onSuccess(Object response) {
            SeatOrderResult resultData = (SeatOrderResult) response;
            // A null response or missing data shows a toast and leaves the options without
            // listeners, so no booking can be made from this screen.
            if (resultData != null && resultData.getData() != null) {
                updateWorkSpaceInfo(resultData.getData().getName());
            } else {
                Util.sendToast(R.string.can_not_get_workspace_info);
            }
        }

        @Override
        public void onFailure(CharSequence failure) {
            Util.sendToast(failure);
        }

        @Override
        public void OnErrorResult(CharSequence error) {
            // The user sees a fixed message while the raw error text goes to Util.print.
            Util.sendToast(R.string.can_not_get_workspace_info);
            Util.print(error);
        }
    };

    public void updateWorkSpaceInfo(String name) {
        // Defaults to option 1's duration, so confirming without tapping a row books until 18:00.
        timeDuring = getDuringTo6();
        workSpaceNameTextView = (TextView) findViewById(R.id.workspace_booking_select_value);
        bookingTime1 = (RelativeLayout) findViewById(R.id.workspace_select_1);
        bookingTime2 = (RelativeLayout) findViewById(R.id.workspace_select_2);
        bookingTime3 = (RelativeLayout) findViewById(R.id.workspace_select_3);
        bookingTime4 = (RelativeLayout) findViewById(R.id.workspace_select_4);
        bookingSelect1 = (ImageView) findViewById(R.id.workspace_select_1_icon);
        bookingSelect2 = (ImageView) findViewById(R.id.workspace_select_2_icon);
        bookingSelect3 = (ImageView) findViewById(R.id.workspace_select_3_icon);
        bookingSelect4 = (ImageView) findViewById(R.id.workspace_select_4_icon);
        confirmButton = (Button) findViewById(R.id.workspace_confirm_select);
        cancelButton = (Button) findViewById(R.id.workspace_cancel_select);
        workSpaceNameTextView.setText(name);
        // These listeners are attached only here, after the seat reply, so taps made earlier do
        // nothing.
        bookingTime1.setOnClickListener(this);
        bookingTime2.setOnClickListener(this);
        bookingTime3.setOnClickListener(this);
        bookingTime4.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.workspace_select_1:
                // Each case shows only its own check icon and hides the other three, so exactly
                // one option appears selected.
                bookingSelect1.setVisibility(View.VISIBLE);
                bookingSelect2.setVisibility(View.GONE);
                bookingSelect3.setVisibility(View.GONE);
                bookingSelect4.setVisibility(View.GONE);
                // Recomputed when the row is tapped, so the minutes to 18:00 follow the current
                // clock rather than the time the screen opened.
                timeDuring = getDuringTo6();
                break;
            case R.id.workspace_select_2:
                bookingSelect1.setVisibility(View.GONE);
                bookingSelect2.setVisibility(View.VISIBLE);
                bookingSelect3.setVisibility(View.GONE);
                bookingSelect4.setVisibility(View.GONE);
                timeDuring = 120;
                break;
            case R.id.workspace_select_3:
                bookingSelect1.setVisibility(View.GONE);
                bookingSelect2.setVisibility(View.GONE);
                bookingSelect3.setVisibility(View.VISIBLE);
                bookingSelect4.setVisibility(View.GONE);
                timeDuring = 240;
                break;
            case R.id.workspace_select_4:
                bookingSelect1.setVisibility(View.GONE);
                bookingSelect2.setVisibility(View.GONE);
                bookingSelect3.setVisibility(View.GONE);
                bookingSelect4.setVisibility(View.VISIBLE);
                timeDuring = 360;
                break;
            case R.id.workspace_confirm_select:
                bookSelectSpace();
                break;
            case R.id.workspace_cancel_select:
                // Cancel reports RESULT_OK, the same as a successful booking, so the caller cannot
                // tell the two apart by result code.
                setResult(RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }

    private void bookSelectSpace() {
        // Reached only through option 1 at or after 18:00; the alert is shown and no request is
        // sent.
        if (timeDuring == 0) {
            new AlertDialog.Builder(WorkSpaceBookingActivity.this).setTitle(getString(R.string.workspace_booking_time_null_error)).setNegativeButton(getString(R.string.alert_ok_button_caption), null).show();
        } else {
            BookWorkSpace bookWorkSpace = new BookWorkSpace();
            // The id taken from the scanned URL becomes the station number of the booking.
            bookWorkSpace.setStationNum(workspaceIdString);
            // For example, 220 minutes is sent as the string "220".
            bookWorkSpace.setDuration(Integer.valueOf(timeDuring).toString());
            showProgress();
            sendRequest(ServerConfigCache.getWorkSpaceServerUrl() + "/helper/workStation/loginWS", bookWorkSpace, "GET", ProtocolType.BOOKWORKSPACE, bookWorkSpaceRequest);
        }
    }

    private RequestResult bookWorkSpaceRequest = new RequestResult() {
        @Override
        public void onSuccess(Object response) {
            progressDialog.dismiss();
            BookingWorkSpaceResult resultData = (BookingWorkSpaceResult) response;
            // Result "0" means the booking succeeded and the activity closes with RESULT_OK. Any
            // other code keeps it open and shows the server's message.
            if (resultData.getResult().equals("0")) {
                setResult(RESULT_OK);
                finish();
            } else {
                Util.alertError(WorkSpaceBookingActivity.this, resultData.getMsg());
            }
        }

        @Override
        public void onFailure(CharSequence failure) {
            progressDialog.dismiss();
            Util.alertError(WorkSpaceBookingActivity.this, failure.toString());
        }

        @Override
        public void OnErrorResult(CharSequence error) {
            progressDialog.dismiss();
            Util.alertError(WorkSpaceBookingActivity.this, error.toString());
        }
    };

    private void showProgress() {
        // Creates a new dialog on every call and makes it non-cancellable, so it stays until one
        // of the booking callbacks dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.book_workspace_progress_text));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Minutes for option 1. From 18:00 on it is 0; otherwise it is 60*(18-hour) - minute. At
     * 14:20 that gives 60*4 - 20 = 220, and at 17:59 it gives 60 - 59 = 1.
     */
    private int getDuringTo6() {
        int during = 0;
        Calendar nowcCalendar = Calendar.getInstance();
        if (nowcCalendar.get(Calendar.HOUR_OF_DAY) >= DURING_TIME) {
            during = 0;
        } else {
            during = 60 * (DURING_TIME - nowcCalendar.get(Calendar.HOUR_OF_DAY)) - nowcCalendar.get(Calendar.MINUTE);
        }
        return during;
    }

}
