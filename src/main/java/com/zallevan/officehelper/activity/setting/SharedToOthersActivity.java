/*
 * Shows three share options that each send the same recommendation text from a string resource.
 * One launches a fixed share screen of another app with an explicit text intent, one hands the
 * text to MailUtil, and one hands it to PhoneUtil as an SMS. onCreate sets the layout, builds the
 * toolbar whose left button closes the screen, and then binds the three options to this activity's
 * onClick.
 */
package com.zallevan.officehelper.activity.setting;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.util.MailUtil;
import com.zallevan.officehelper.util.PhoneUtil;
import com.zallevan.officehelper.widget.ToolBar;

/**
 * 推荐给他人页面
 *
 */
public class SharedToOthersActivity extends BaseActivityWithPattern implements OnClickListener {

    private TextView shared_by_weChat;// 通过微信分享
    private TextView shared_by_email;// 通过邮件分享
    private TextView shared_by_phone;// 通过短信分享

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_to_others);
        intitToolBar();
        initViews();
    }

    private void initViews() {
        shared_by_weChat = (TextView) findViewById(R.id.shared_by_weChat);
        shared_by_email = (TextView) findViewById(R.id.shared_by_email);
        shared_by_phone = (TextView) findViewById(R.id.shared_by_phone);
        // All three options share this activity as listener, so onClick tells them apart by the
        // clicked view's id.
        shared_by_weChat.setOnClickListener(this);
        shared_by_email.setOnClickListener(this);
        shared_by_phone.setOnClickListener(this);
    }

    private void intitToolBar() {
        ToolBar toolBar = new ToolBar(this);
        toolBar.setToolbarCentreText(getString(R.string.title_activity_shared_type));
        ToolBar.left_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
    }

    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.shared_by_weChat:
                // The intent names an exact package and class through ComponentName, so the system
                // opens that screen directly instead of offering a chooser. The message travels as
                // plain-text EXTRA_TEXT.
                Intent intent = new Intent();
                ComponentName comp = new ComponentName("com.tencent.mm",
                        "com.tencent.mm.ui.tools.ShareImgUI");
                intent.setComponent(comp);
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_to_others_message));
                startActivity(intent);
                break;
            case R.id.shared_by_email:
                MailUtil.sendMail(this, getString(R.string.share_to_others_message));
                break;
            case R.id.shared_by_phone:
                // PhoneUtil gets an empty string as its second argument and the same message text
                // as the other two options.
                PhoneUtil.sendSms(this, "", getString(R.string.share_to_others_message));
                break;
            default:
                break;
        }
    }

}
