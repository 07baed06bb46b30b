/*
 * Shows a toolbar and, on first creation only, adds a drag-sort fragment configured from this
 * activity's fixed settings. The toolbar's left button closes the screen with RESULT_OK.
 */
package com.zallevan.officehelper.activity.appstore;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.setting.ThemeSetting;
import com.zallevan.officehelper.widget.ToolBar;

/**
 * Hosts a drag-sort list fragment for ordering the index.
 */
public class AppIndexActivity extends FragmentActivity {

    private int mNumHeaders = 0;
    private int mNumFooters = 0;

    private int mDragStartMode = 1;
    private boolean mRemoveEnabled = true;
    private int mRemoveMode = 1;
    private boolean mSortEnabled = true;
    private boolean mDragEnabled = true;
    private String mTag = "dslvTag";

    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate and setContentView, so whatever theme it applies is in
		// place when the layout is inflated.
		ThemeSetting.updateTheme(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_index);
        // After recreation the fragment manager restores the fragment tagged mTag by itself, and
        // adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.index_list_container, getNewDslvFragment(), mTag)
                    .commit();
        }

        initToolBar();

    }

    private void initToolBar() {
    	ToolBar toolBar = new ToolBar(this);
    	toolBar.setToolbarCentreText(getString(R.string.custom_view_index_title));
    	// left_btn is reached through the ToolBar class, not the toolBar instance; RESULT_OK is
    	// returned to an activity that started this one for a result.
    	ToolBar.left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	private Fragment getNewDslvFragment() {
        // The settings are copied onto the fragment's public fields before the fragment is handed
        // to the transaction.
        DSLVFragment f = DSLVFragment.newInstance(mNumHeaders, mNumFooters);
        f.removeMode = mRemoveMode;
        f.removeEnabled = mRemoveEnabled;
        f.dragStartMode = mDragStartMode;
        f.sortEnabled = mSortEnabled;
        f.dragEnabled = mDragEnabled;
        return f;
    }

}
