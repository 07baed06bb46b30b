/*
 * Lets the user choose between resetting the password by phone or by mail, and closes once the
 * chosen flow reports success. Each button starts its screen for a result under the same request
 * code. The toolbar's left button simply finishes. onActivityResult finishes this screen only on
 * RESULT_OK, so a cancelled flow lands back here.
 */
package com.zallevan.officehelper.activity.resetpasswd;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.widget.ToolBar;

public class ResetPasswdActivity extends BaseActivityWithPattern {

    /**
     * Shared by both flows, so onActivityResult cannot tell which one returned; it does not need
     * to, since success in either one closes this screen.
     */
    private static final int RESET_PASSWD_REQUEST_CODE = 10;

    private View.OnClickListener resetByPhone = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startActivityForResult(new Intent(ResetPasswdActivity.this, ResetPdByPhoneActivity.class), RESET_PASSWD_REQUEST_CODE);
        }
    };

    private View.OnClickListener resetByMail = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startActivityForResult(new Intent(ResetPasswdActivity.this, ResetPdByMailActivity.class), RESET_PASSWD_REQUEST_CODE);
        }
    };

    private View.OnClickListener returnBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ResetPasswdActivity.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_passwd);
        initToolBar();
        findViewById(R.id.reset_passwd_by_phone).setOnClickListener(resetByPhone);
        findViewById(R.id.reset_passwd_by_mail).setOnClickListener(resetByMail);
    }

    private void initToolBar() {
        ToolBar toolBar = new ToolBar(ResetPasswdActivity.this);
        toolBar.setToolbarCentreText(getString(R.string.title_activity_reset_passwd));
        ToolBar.left_btn.setOnClickListener(returnBack);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled child skips the switch and leaves this chooser open, for example the mail
        // screen's back button, which sets RESULT_CANCELED.
        if(resultCode == RESULT_OK) {
            switch (requestCode) {
                case RESET_PASSWD_REQUEST_CODE: {
                    finish();
                    break;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
