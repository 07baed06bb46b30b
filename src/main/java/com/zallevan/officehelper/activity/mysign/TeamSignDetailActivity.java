/*
 * Shows one team member's attendance records for a single day. The record and day handed over by
 * the team list are read from the intent, turned into day start and end bounds, and posted with
 * the member's account to the detail endpoint behind a non-cancellable spinner. When the response
 * arrives, requestResult stores the records and initViews inflates one row per record into
 * sing_layout. Each row shows time, sign type and status, address with an optional map link,
 * remark, and a photo grid that opens a full-screen pager. Failures dismiss the spinner and only
 * show a toast.
 */
package com.zallevan.officehelper.activity.mysign;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.message.ImagePagerActivity;
import com.zallevan.officehelper.activity.mysign.adapter.AdapterImageGridView;
import com.zallevan.officehelper.activity.mysign.mode.DetailResult;
import com.zallevan.officehelper.activity.mysign.mode.SignDetailRequest;
import com.zallevan.officehelper.activity.mysign.mode.SignDetailResult;
import com.zallevan.officehelper.activity.mysign.mode.UserSignInfoResult;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.cache.ServerConfigCache;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.TimeUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.NoScrollGridView;
import com.zallevan.officehelper.widget.ToolBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TeamSignDetailActivity extends BaseActivityWithPattern {
    /**
     * Record passed by the team list; only its account and name are used here.
     */
    private UserSignInfoResult msg;
    private LinearLayout sing_layout;
    /**
     * convertView and the row widgets below are reassigned for every inflated row, so they always
     * refer to the row currently being built.
     */
    private RelativeLayout convertView;
    private TextView sign_moment_name;
    private TextView user_moment_duty;
    private TextView user_detail_content;
    private NoScrollGridView user_photo_gridview;
    private LinearLayout user_content_layout;
    private TextView noData;
    private RelativeLayout location;
    private LinearLayout sing_home_layout;
    private ProgressDialog progressDialog;
    private Calendar date;
    /**
     * Day bounds from TimeUtil for the selected date, sent as the request's time range.
     */
    private Long startTime;
    private Long endTime;
    private TextView location_tv;
    private TextView detail_status_tv;
    private ImageView imageSign;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_detail_home);
        // Both extras are read before anything else because initDate, initToolBar and initData all
        // depend on them.
        msg = (UserSignInfoResult) getIntent().getSerializableExtra("user");
        date = (Calendar) getIntent().getSerializableExtra("date");
        // initDate has to run before initData, which copies startTime and endTime into the
        // request.
        initDate();
        initToolBar();
        initData();
    }

    private void initDate() {
        startTime = TimeUtil.getDayStart(date);
        endTime = TimeUtil.getDayEnd(date);
    }

    private void initData() {
        // Non-cancellable, so the user waits for one of the three callbacks, each of which
        // dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.is_loading));
        progressDialog.setCancelable(false);
        progressDialog.show();
        SignDetailRequest elem = new SignDetailRequest();
        elem.setStarttime(startTime);
        elem.setEndtime(endTime);
        // The account from the passed record selects whose records are fetched.
        elem.setAccount(msg.getAccount());
        HttpProtocolService.sendProtocol(ServerConfigCache.getSignServerUrl() + "/saa/smart/attendance/getDetailAttendanceForUserByApp", elem, "POST",
                ProtocolType.DETAILRESULT, requestResult);
    }

    /**
     * Starts empty so it is non-null before the response; it is replaced wholesale with the
     * server's list on success.
     */
    private List<SignDetailResult> list = new ArrayList<SignDetailResult>();

    RequestResult requestResult = new RequestResult() {

        @Override
        public ProtocolType getType() {
            return ProtocolType.DETAILRESULT;
        }

        @Override
        public void onSuccess(Object obj) {
            super.onSuccess(obj);
            DetailResult result = (DetailResult) obj;
            // Rows are built only once data exists. The spinner is dismissed after inflating, so
            // the screen is already filled when it disappears.
            list = result.getData();
            initViews();
            progressDialog.dismiss();
        }

        @Override
        public void onFailure(CharSequence msg) {
            super.onFailure(msg);
            progressDialog.dismiss();
            // No rows are built on failure or error, so the screen stays blank apart from the
            // toast.
            Util.sendToast(getString(R.string.attendance_loding__data_failed));
        }

        @Override
        public void OnErrorResult(CharSequence message) {
            super.OnErrorResult(message);
            progressDialog.dismiss();
            Util.sendToast(getString(R.string.attendance_loding__data_error));
        }

    };

    private void initViews() {
        sing_layout = (LinearLayout) findViewById(R.id.sing_layout);
        noData = (TextView) findViewById(R.id.no_data);
        // The empty-state text is shown only when the response holds no records; otherwise one row
        // is appended per record.
        if (list.size() != 0) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (int i = 0; i < list.size(); i++) {
                convertView = (RelativeLayout) layoutInflater.inflate(R.layout.sign_detail_item, null);
                sign_moment_name = (TextView) convertView.findViewById(R.id.sign_moment_detail_name);
                user_moment_duty = (TextView) convertView.findViewById(R.id.user_moment_detail_duty);
                location_tv = (TextView) convertView.findViewById(R.id.location_tv);
                detail_status_tv = (TextView) convertView.findViewById(R.id.detail_status_tv);
                user_detail_content = (TextView) convertView.findViewById(R.id.user_moment_detail_content);
                user_content_layout = (LinearLayout) convertView.findViewById(R.id.user_detail_content_layout);
                imageSign = (ImageView) convertView.findViewById(R.id.image);
                user_photo_gridview = (NoScrollGridView) convertView.findViewById(R.id.user_detail_photo_gridview);
                location = (RelativeLayout) convertView.findViewById(R.id.linearLayout_email);
                final SignDetailResult detail = list.get(i);
                // attachs feeds the full-screen pager and urls feeds the grid. A grid position is
                // used directly as an index into attachs, so the two arrays are expected in the
                // same order.
                final String[] attachs = detail.getAttachs();
                String[] urls = detail.getPaths();
                if (attachs != null) {
                    for (int j = 0; j < attachs.length; j++) {
                        // Each path is made absolute in place by prefixing the sign server base
                        // URL.
                        attachs[j] = ServerConfigCache.getSignServerUrl() + attachs[j];
                    }
                }
                if (urls != null) {
                    // The grid appears whenever urls is non-null, even for an empty array.
                    user_photo_gridview.setVisibility(View.VISIBLE);
                    user_photo_gridview.setAdapter(new AdapterImageGridView(this, urls));
                    user_photo_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent(TeamSignDetailActivity.this, ImagePagerActivity.class);
                            // The click handler captures this row's attachs, so each row opens its
                            // own images.
                            intent.putExtra("image_urls", attachs);
                            intent.putExtra("image_index", position);
                            TeamSignDetailActivity.this.startActivity(intent);
                        }
                    });
                } else {
                    user_photo_gridview.setVisibility(View.GONE);
                }
                // Type picks the row label. 0 is a point with no status line; 1 (on duty) and 2
                // (off duty) also show a status through setStatus. Other types keep the inflated
                // defaults.
                int status = detail.getStatus();
                if (detail.getType() == 0) {
                    user_moment_duty.setText(getString(R.string.attendance_detail_point));
                    detail_status_tv.setVisibility(View.GONE);
                } else if (detail.getType() == 1) {
                    detail_status_tv.setVisibility(View.VISIBLE);
                    user_moment_duty.setText(getString(R.string.attendance_button_on) + ":");
                    // setStatus writes into the row fields found above, so it must come after they
                    // are looked up for this row.
                    setStatus(status, 1);
                } else if (detail.getType() == 2) {
                    detail_status_tv.setVisibility(View.VISIBLE);
                    user_moment_duty.setText(getString(R.string.attendance_off_duty) + ":");
                    setStatus(status, 2);
                }
                // The record's creation time is shown in blue; an empty time string replaces it
                // with "/".
                String time = TimeUtil.getSimplDateStr(detail.getCreateTime());
                sign_moment_name.setText(time);
                sign_moment_name.setTextColor(Color.BLUE);
                if ("".equals(detail.getTime())) {
                    sign_moment_name.setTextColor(Color.BLUE);
                    sign_moment_name.setText("/");
                }
                // An empty address hides the location block. A non-empty one shows it, and tapping
                // opens the map screen only when both coordinates are non-empty.
                if ("".equals(detail.getAddress())) {
                    location.setVisibility(View.GONE);
                } else {
                    location.setVisibility(View.VISIBLE);
                    location_tv.setText(detail.getAddress());
                    if (!"".equals(detail.getLat()) && !"".equals(detail.getLng())) {
                        location_tv.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setClass(TeamSignDetailActivity.this, TheLocationActivity.class);
                                // Coordinates arrive as strings and are parsed to doubles at tap
                                // time.
                                intent.putExtra("lat", Double.parseDouble(detail.getLat()));
                                intent.putExtra("lng", Double.parseDouble(detail.getLng()));
                                TeamSignDetailActivity.this.startActivity(intent);
                            }
                        });
                    }
                }
                // The remark block is made visible only for a non-empty remark; otherwise it keeps
                // its layout default.
                if (!"".equals(detail.getRemark())) {
                    user_content_layout.setVisibility(View.VISIBLE);
                    user_detail_content.setText(detail.getRemark());
                }
                // Rows are appended in the order the server returned the records.
                sing_layout.addView(convertView);
            }
        } else {
            noData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps a status code to the status text. Codes 1, 2 and 5 to 15 each have their own string in
     * red, 3 and 4 share one string in black, and 0 writes its text into the time view instead.
     * Any other code leaves the status view as inflated.
     */
    private void setStatus(int status, int type) {
        if (status == 0) {
            sign_moment_name.setText(getString(R.string.attendance_status_0));
        } else if (status == 1) {
            detail_status_tv.setTextColor(Color.RED);
            detail_status_tv.setText(getString(R.string.attendance_status_1));
        } else if (status == 2) {
            detail_status_tv.setTextColor(Color.RED);
            detail_status_tv.setText(getString(R.string.attendance_status_2));
        } else if (status == 3 || status == 4) {
            detail_status_tv.setTextColor(Color.BLACK);
            detail_status_tv.setText(getString(R.string.attendance_status_4));
        } else if (status == 5) {
            detail_status_tv.setTextColor(Color.RED);
            detail_status_tv.setText(getString(R.string.attendance_status_5));
        } else if (status == 6) {
            detail_status_tv.setTextColor(Color.RED);
            detail_status_tv.setText(getString(R.string.attendance_status_6));
        } else if (status == 7) {
            detail_status_tv.setTextColor(Color.RED);
            detail_status_tv.setText(getString(R.string.attendance_status_7));
        } else if (status == 8) {
            detail_status_tv.setTextColor(Color.RED);
            detail_status_tv.setText(getString(R.string.attendance_status_8));
        } else if (status == 9) {
            detail_status_tv.setTextColor(Color.RED);
            detail_status_tv.setText(getString(R.string.attendance_status_9));
        } else if (status == 10) {
            detail_status_tv.setTextColor(Color.RED);
            detail_status_tv.setText(getString(R.string.attendance_status_10));
        } else if (status == 11) {
            detail_status_tv.setTextColor(Color.RED);
            detail_status_tv.setText(getString(R.string.attendance_status_11));
        } else if (status == 12) {
            detail_status_tv.setTextColor(Color.RED);
            detail_status_tv.setText(getString(R.string.attendance_status_12));
        } else if (status == 13) {
            detail_status_tv.setTextColor(Color.RED);
            detail_status_tv.setText(getString(R.string.attendance_status_13));
        } else if (status == 14) {
            detail_status_tv.setTextColor(Color.RED);
            detail_status_tv.setText(getString(R.string.attendance_status_14));
        } else if (status == 15) {
            detail_status_tv.setTextColor(Color.RED);
            detail_status_tv.setText(getString(R.string.attendance_status_15));
        }
    }

    private void initToolBar() {
        ToolBar toolBar = new ToolBar(this);
        // The title combines the member's name with the date and weekday of the selected day.
        toolBar.setToolbarCentreText(msg.getName() + "(" + TimeUtil.getKaoNameDate(date.getTimeInMillis()) + " " + TimeUtil.getWeekOfDate(date
                .getTimeInMillis()) + ")");
        // Back simply finishes this screen.
        ToolBar.left_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TeamSignDetailActivity.this.finish();
            }
        });
    }

}
