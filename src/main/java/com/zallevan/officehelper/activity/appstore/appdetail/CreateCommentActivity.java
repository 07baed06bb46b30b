/*
 * Lets the user write a comment on an app and send it to the server. The toolbar's right button
 * calls attempSendComment. That method checks the text, builds a CreateAppComment from the App in
 * the launching intent and passes it to sendComment. createCommentResult then closes the screen
 * with RESULT_OK on success, or shows a toast and keeps the screen open on failure.
 */
package com.zallevan.officehelper.activity.appstore.appdetail;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.model.App;
import com.zallevan.officehelper.protocol.send.CreateAppComment;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.ToolBar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CreateCommentActivity extends BaseActivityWithPattern {
    public static final String EXT_APP = "appInfo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class's setup runs with these views
        // already in place.
        setContentView(R.layout.activity_create_comment);
        super.onCreate(savedInstanceState);
        initToolBar();
    }

    private void initToolBar() {
        ToolBar toolBar = new ToolBar(this);
        toolBar.setToolbarCentreText(getString(R.string.create_comment_title));
        toolBar.showRightTextButton();
        ToolBar.right_text_btn.setText(R.string.create_comment_send);
        ToolBar.left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ToolBar.right_text_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attempSendComment();
            }
        });
    }

    protected void attempSendComment() {
        EditText contentEt = (EditText) findViewById(R.id.content_et);
        String content = contentEt.getText().toString();
        // Blank text is rejected with a toast and nothing is sent.
        if (StringUtil.isBlank(content)) {
            Util.sendToast(R.string.content_null_error);
        } else {
            App app = (App) getIntent().getSerializableExtra(
                    EXT_APP);
            // Without an App under EXT_APP, the tap does nothing.
            if (app != null) {
                try {
                    CreateAppComment createAppComment = new CreateAppComment();
                    createAppComment.setAppId(app.getUid());
                    // The text is URL-encoded because it travels in a GET request; "nice app"
                    // becomes "nice+app". UTF-8 is always available in Java, so the catch only
                    // satisfies the checked exception.
                    createAppComment.setContents(URLEncoder.encode(content,
                            "UTF-8"));
                    sendComment(createAppComment);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    private void sendComment(CreateAppComment createAppComment) {
        HttpProtocolService.sendProtocol(PrefName.getServerUrl() + "/helper/appMgr/saveAppComment",
                createAppComment, "GET", ProtocolType.BASE, createCommentResult);
        // The progress bar is shown after the request is handed off, and each callback of
        // createCommentResult hides it again.
        showProgBar(getString(R.string.send_comment_progress));
    }

    private RequestResult createCommentResult = new RequestResult() {

        @Override
        public void onSuccess(Object resObj) {
            // RESULT_OK tells the opening screen that a comment was saved.
            setResult(RESULT_OK);
            finish();
            hideProgBar();
        }

        @Override
        public void onFailure(CharSequence failureMsg) {
            Util.sendToast(failureMsg);
            hideProgBar();
        }

        @Override
        public void OnErrorResult(CharSequence errorMsg) {
            Util.sendToast(R.string.send_comment_error);
            hideProgBar();
        }

    };
}
