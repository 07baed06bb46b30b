/*
 * Hosts two MeetingListFragment tabs in one container, active meetings with state 0 and history
 * with state 2, and switches between them with a radio group. Fragments are found by tag before
 * new ones are made, and showing one hides the other in the same transaction. The toolbar right
 * button opens a dialog at the top offering booking by room or by time; both start a booking
 * screen for BOOK_MEETING_REQUEST. A RESULT_OK from booking or from the meeting detail screen
 * reloads both lists. A helper screen is shown once, tracked by a shared preference flag.
 */
package com.zallevan.officehelper.activity.meeting;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.helper.SingleHelperActivity;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.protocol.result.Meeting;
import com.zallevan.officehelper.widget.ToolBar;

public class MeetingQueryActivity extends BaseActivityWithPattern implements RadioGroup.OnCheckedChangeListener {

    /**
     * Intent actions that tell the booking screens which flow started them.
     */
    public static final String ADD_MEETING_BY_ROOM = "addmeetingbyroom";
    public static final String ADD_MEETING_BY_TIME = "addmeetingbytime";
    public static final String EXT_MEETING_OBJECT = "meetingObject";
    public static final int BOOK_MEETING_REQUEST = 10;

    /**
     * MeetingListFragment starts the detail screen through this activity with this code, so the
     * result lands in onActivityResult here.
     */
    public static final int REQUEST_CODE_VIEW_MEETING_DETAIL = 20;

    public static final String MEETING_INFO_DATA = "meetinginfodata";

    /**
     * Tags let existing fragments be found again after the activity is recreated, so they are not
     * added twice.
     */
    protected static final String FRAG_TAG_ACTIVE = "active";
    protected static final String FRAG_TAG_HISTORY = "history";

    /**
     * Null until the tab is first shown.
     */
    private MeetingListFragment activeFragment;
    private MeetingListFragment historyFragment;

    private FragmentManager manager;
    private RadioGroup typeGroup;

    ToolBar toolBar;
    Dialog dialog;
    RadioGroup radioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_query);
        typeGroup = (RadioGroup) findViewById(R.id.task_list_rg);
        typeGroup.setOnCheckedChangeListener(this);

        manager = getFragmentManager();

        initToolBar();
        showHelper();
        showActiveFragment();
    }

    private void showHelper() {
        // The flag is written once the helper has been launched, so it appears only on the first
        // visit.
        boolean hasShwoTaskHelper = mSharedPreferences.getBoolean("hasShwoMeetingHelper", false);
        if (!hasShwoTaskHelper) {
            Intent intent = new Intent(this, SingleHelperActivity.class);
            intent.putExtra("helperImageId", R.drawable.meeting_helper);
            startActivity(intent);
            // Passing 0 for both animations makes the helper appear with no transition.
            overridePendingTransition(0, 0);

            mSharedPreferences.edit().putBoolean("hasShwoMeetingHelper", true).commit();
        }
    }

    private void initToolBar() {
        toolBar = new ToolBar(this);
        toolBar.showRightButton();

        toolBar.setToolbarCentreText(getString(R.string.meeting_query_title_string));
        toolBar.setimage(ToolBar.right_btn, R.drawable.ico_newpeople);
        ToolBar.left_btn.setOnClickListener(listener);
        ToolBar.right_btn.setOnClickListener(listener);
    }

    private void showActiveFragment() {
        FragmentTransaction fragTran = manager.beginTransaction();
        // Returns the tagged fragment if the manager already has one, otherwise a new one, which
        // is added only if not yet attached.
        activeFragment = getActiveFragment();
        if (!activeFragment.isAdded()) {
            fragTran.add(R.id.fragment_container, activeFragment, FRAG_TAG_ACTIVE);
        }
        fragTran.show(activeFragment);

        // The history fragment is still null until its tab is first chosen.
        if (historyFragment != null) {
            fragTran.hide(historyFragment);
        }

        fragTran.commit();
    }

    private void showHistoryFragment() {
        FragmentTransaction fragTran = manager.beginTransaction();
        historyFragment = getHistoryFragment();
        if (!historyFragment.isAdded()) {
            fragTran.add(R.id.fragment_container, historyFragment, FRAG_TAG_HISTORY);
        }
        fragTran.show(historyFragment);

        if (activeFragment != null) {
            fragTran.hide(activeFragment);
        }

        fragTran.commit();
    }

    private MeetingListFragment getActiveFragment() {
        MeetingListFragment frg = (MeetingListFragment) manager.findFragmentByTag(FRAG_TAG_ACTIVE);
        if (frg == null) {
            frg = new MeetingListFragment();

            Bundle args = new Bundle();
            // State 0 is sent to the server for the active tab.
            args.putInt(MeetingListFragment.EXT_ARG_TYPE, 0);
            frg.setArguments(args);
        }
        return frg;
    }

    private MeetingListFragment getHistoryFragment() {
        MeetingListFragment frg = (MeetingListFragment) manager.findFragmentByTag(FRAG_TAG_HISTORY);
        if (frg == null) {
            frg = new MeetingListFragment();

            Bundle args = new Bundle();
            // State 2 is sent for the history tab.
            args.putInt(MeetingListFragment.EXT_ARG_TYPE, 2);
            frg.setArguments(args);
        }
        return frg;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.active_rb:
                showActiveFragment();
                break;
            case R.id.history_rb:
                showHistoryFragment();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results act; a canceled return reloads nothing, and super is called only
        // for RESULT_OK.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case BOOK_MEETING_REQUEST:
                    // For a tab never opened the getter returns a fresh, unattached fragment, and
                    // getData does nothing on it because its list view is still null.
                    getActiveFragment().getData();
                    getHistoryFragment().getData();
                    break;

                case REQUEST_CODE_VIEW_MEETING_DETAIL:
                    getActiveFragment().getData();
                    getHistoryFragment().getData();
                // The detail case falls through to here, which only breaks, so it ends the same as
                // the booking case.
                default:
                    break;
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Builds the booking choice dialog pinned to the top, moved down by title_height so it sits
     * below the toolbar, full width and 95% opaque.
     */
    private void dialog(Activity activity) {
        dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(R.layout.activity_meeting_query_dialog);
        Window win = dialog.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        win.setGravity(Gravity.TOP);

        int yPostion = getResources().getDimensionPixelOffset(R.dimen.title_height);
        params.x = 0;
        params.y = yPostion;

        params.alpha = 0.95f;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(params);

        // Both choices go to the shared listener, which closes the dialog before starting the
        // booking screen.
        dialog.findViewById(R.id.meeting_dialog_room).setOnClickListener(listener);
        dialog.findViewById(R.id.meeting_dialog_time).setOnClickListener(listener);
        dialog.show();
    }

    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.toolbar_left_back_btn:
                    finish();
                    break;

                case R.id.meeting_dialog_room:
                    // The dialog field is set once the right button has opened the dialog, and
                    // these two ids exist only in that dialog.
                    dialog.dismiss();
                    Intent intent = new Intent(MeetingQueryActivity.this, MeetingRoomActivity.class);
                    // Each booking starts from a new, empty Meeting passed as the meeting extra.
                    intent.putExtra(EXT_MEETING_OBJECT, new Meeting());
                    intent.setAction(ADD_MEETING_BY_ROOM);
                    startActivityForResult(intent, BOOK_MEETING_REQUEST);
                    break;

                case R.id.meeting_dialog_time:
                    dialog.dismiss();
                    Intent intent2 = new Intent(MeetingQueryActivity.this, MeetingTimeActivity.class);
                    intent2.putExtra(EXT_MEETING_OBJECT, new Meeting());
                    intent2.setAction(ADD_MEETING_BY_TIME);
                    startActivityForResult(intent2, BOOK_MEETING_REQUEST);
                    break;

                case R.id.toolbar_right_btn:
                    dialog(MeetingQueryActivity.this);
                    break;

            }
        }

    };

}
