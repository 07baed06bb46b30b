/*
 * Sign-task list screen built on TaskActivity, which puts two SignTaskListFragment instances into
 * the shared fragment container and gives the screen its own toolbar. The fragment fields and the
 * fragment manager it uses are inherited from TaskActivity; only the toolbar and fragment setup
 * are overridden here.
 */
package com.zallevan.officehelper.activity.sign;

import android.annotation.SuppressLint;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.task.TaskActivity;
import com.zallevan.officehelper.widget.ToolBar;

public class SignListActivity extends TaskActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Request code that SignTaskListFragment passes when it opens SignTaskDetailActivity through
     * this host activity, so the detail screen's result returns here.
     */
    public static final int REQUEST_CODE_RESP_SIGN_TASK = 10;

    private static final String FRAG_TAG_ACTIVE = "active";

    private static final String FRAG_TAG_HISTORY = "history";

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initToolBar() {
        ToolBar toolBar = new ToolBar(this);
        // The toolbar's back button only closes this screen.
        ToolBar.left_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolBar.setToolbarCentreText(getString(R.string.sign_list_title));
    }

    @SuppressLint("NewApi")
    protected void addFragments() {
        // Both tabs use the same fragment class and differ only in the "typeArgument" value: 0 for
        // the mine fragment, 1 for the to-me fragment.
        mineFragment = new SignTaskListFragment();
        toMeFragment = new SignTaskListFragment();
        Bundle args = new Bundle();
        args.putInt("typeArgument", 0);
        mineFragment.setArguments(args);
        Bundle args2 = new Bundle();
        args2.putInt("typeArgument", 1);
        toMeFragment.setArguments(args2);
        ((RelativeLayout) findViewById(R.id.fragment_container)).removeAllViews();
        FragmentTransaction trans = manager.beginTransaction();
        trans.remove(mineFragment);
        trans.remove(toMeFragment);
        // Each fragment is added under its own tag, "active" or "history", in a single
        // transaction.
        trans.add(R.id.fragment_container, mineFragment, FRAG_TAG_ACTIVE);
        trans.add(R.id.fragment_container, toMeFragment, FRAG_TAG_HISTORY);
        trans.commit();
    }

}
