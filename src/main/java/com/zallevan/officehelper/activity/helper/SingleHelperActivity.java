/*
 * Shows a single full-screen guide image chosen by the caller through an intent extra, falling
 * back to helper1 when the extra is absent. Tapping the image closes the activity with no
 * transition animation.
 */
package com.zallevan.officehelper.activity.helper;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zallevan.officehelper.R;

/**
 * 新手引导和助手
 */
public class SingleHelperActivity extends Activity {

    /**
     * The extra's value must be a drawable resource id, because it is passed straight to
     * setBackgroundResource.
     */
    public static final String EXT_INT_IMAGE_ID = "helperImageId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_helper);
        ((ImageView) findViewById(R.id.helper_iv)).setBackgroundResource(getIntent().getIntExtra(
                EXT_INT_IMAGE_ID, R.drawable.helper1));
        findViewById(R.id.helper_iv).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, 0);
            }
        });
    }
}
