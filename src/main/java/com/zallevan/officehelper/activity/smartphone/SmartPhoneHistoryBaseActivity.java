/*
 * Provides a base for history screens with two tabs. A radio-group change opens a fragment
 * transaction, shows the all or mine fragment if it is already added or asks the subclass to add
 * it, and then commits. Every hook here returns false or null or does nothing, so a subclass has
 * to override them before a tab switch changes anything.
 */
package com.zallevan.officehelper.activity.smartphone;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;

public class SmartPhoneHistoryBaseActivity extends BaseActivityWithPattern
	implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Tag names offered to subclasses for finding their fragments.
     */
    protected static final String ALL_TAG = "all";
    protected static final String MINE_TAG = "mine";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        switch (checkedId) {
            // With the default isAddedAll returning false, this branch calls addAllFragment, which
            // is empty unless overridden, so the commit carries an empty transaction.
            case R.id.all_rb:
                if (isAddedAll()) {
                    showAll(ft);
                } else {
                    addAllFragment(ft);
                }
                break;
            case R.id.mine_rb:
                if (isAddedMine()) {
                    showMine(ft);
                } else {
                    addMineFragment(ft);
                }
                break;
        }
        // This commits for every checked id, including ids that match no case.
        ft.commit();
    }

    protected boolean isAddedAll() {
        return false;
    }

    protected boolean isAddedMine() {
        return false;
    }

    protected void showAll(FragmentTransaction ft) {

    }

    protected void showMine(FragmentTransaction ft) {

    }

    protected String getToolBarText() {
        return null;
    }

    protected String getMineText() {
        return null;
    }

    protected String getAllText() {
        return null;
    }

    protected void toolBarButtonClick() {

    }

    protected void addMineFragment(FragmentTransaction ft) {

    }

    protected void addAllFragment(FragmentTransaction ft) {

    }

    protected static final int REQUEST_CODE_NEW_CALL = 10;

    protected String getStartText() {
        return null;
    }
}
