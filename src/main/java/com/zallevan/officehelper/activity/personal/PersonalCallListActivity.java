/*
 * Shows a screen where a radio group switches between two call-list fragments in one container:
 * one lists all calls and one lists missed calls. onCreate first looks for fragments the manager
 * already holds under their tags, so a recreated activity reuses them instead of adding
 * duplicates. It then sets up the toolbar and shows the all-calls list. Each switch runs one
 * transaction that adds or shows the chosen fragment and hides the other. The toolbar's back
 * button closes the screen, and its settings button opens the call settings screen.
 */
package com.zallevan.officehelper.activity.personal;

import android.annotation.SuppressLint;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.model.CallRecord;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.ToolBar;

import java.util.List;

@SuppressLint("NewApi")
public class PersonalCallListActivity
                                     extends BaseActivityWithPattern
                                     implements RadioGroup.OnCheckedChangeListener {

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_personal_call_list);

        typeGroup = (RadioGroup) findViewById(R.id.call_list_rg);
        typeGroup.setOnCheckedChangeListener(this);

        manager = getFragmentManager();
        // Fragments kept by the manager across a recreation are recovered by tag. If these stayed
        // null, showCallFragment would add a second all-calls fragment on top of the restored one.
        allFragment = (CallListFragment) manager.findFragmentByTag(FRAG_TAG_ALL);
        missFragment = (CallListFragment) manager.findFragmentByTag(FRAG_TAG_MISS);

        initToolBar();

        showCallFragment();
    }

    private RadioGroup typeGroup;

    private static final String FRAG_TAG_ALL = "all";
    private static final String FRAG_TAG_MISS = "miss";

    private FragmentManager manager;

    private CallListFragment allFragment;

    private CallListFragment missFragment;

    private void initToolBar() {
        ToolBar myBar = new ToolBar(this);

        // left_btn and right_text_btn are reached as static fields of ToolBar, while the title
        // goes through the instance just built, so myBar must be constructed before these fields
        // are used.
        ToolBar.left_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        myBar.setToolbarCentreText(getString(R.string.personal_record_title_string));

        myBar.showRightTextButton();
        ToolBar.right_text_btn.setText(R.string.action_settings);
        ToolBar.right_text_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(PersonalCallListActivity.this, CallSettingActivity.class));
            }
        });
    }

    /**
     * On first use this creates the all-calls fragment, passing its type under the "type" argument
     * and registering it with FRAG_TAG_ALL. Later calls only show it. The missed-calls fragment,
     * if it exists, is hidden in the same commit, so only one list is ever visible.
     */
    private void showCallFragment() {
        FragmentTransaction transaction = manager.beginTransaction();

        if (allFragment == null) {
            allFragment = new CallListFragment();
            Bundle b = new Bundle();
            b.putInt("type", CallRecord.CALL_TYPE_ALL);
            allFragment.setArguments(b);

            transaction.add(R.id.fragment_container, allFragment, FRAG_TAG_ALL);
        }
        else {
            transaction.show(allFragment);
        }

        if (missFragment != null) {
            transaction.hide(missFragment);
        }

        Util.print("show all fragment");

        transaction.commit();
    }

    /**
     * Mirrors showCallFragment with the roles swapped. The missed-calls fragment is created lazily
     * with CALL_TYPE_MISS and FRAG_TAG_MISS, and the all-calls fragment is hidden in the same
     * transaction.
     */
    private void showMissFragment() {
        FragmentTransaction transaction = manager.beginTransaction();

        if (missFragment == null) {
            missFragment = new CallListFragment();

            Bundle b = new Bundle();
            b.putInt("type", CallRecord.CALL_TYPE_MISS);
            missFragment.setArguments(b);

            transaction.add(R.id.fragment_container, missFragment, FRAG_TAG_MISS);
        }
        else {
            transaction.show(missFragment);
        }

        if (allFragment != null) {
            transaction.hide(allFragment);
        }

        Util.print("show miss fragment");

        transaction.commit();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any checked id other than the two known buttons leaves the visible fragment unchanged.
        switch (checkedId) {
            case R.id.all_rb:
                showCallFragment();
                break;
            case R.id.miss_rb:
                showMissFragment();
                break;

            default:
                break;
        }
    }

    /**
     * Callback contract that delivers two record lists together; nothing in this class implements
     * or calls it.
     */
    public interface OnRecordsUpdate {
        void onUpdate(List<CallRecord> callRecordList, List<CallRecord> taskRecordList);
    }
}
