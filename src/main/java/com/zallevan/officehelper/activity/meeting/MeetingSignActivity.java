/*
 * Opens a web page where the user signs in to a meeting. A caller builds the launch intent with
 * getSignIntent, which carries the meeting id and room id as extras. onCreate reads those extras
 * back, builds a sign-in URL from the meeting server address and the stored token, and loads it
 * into the layout's web view.
 */
package com.zallevan.officehelper.activity.meeting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseWebViewActivity;
import com.zallevan.officehelper.cache.ServerConfigCache;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.webapp.BaseWebView;

public class MeetingSignActivity extends BaseWebViewActivity {
    public static final String EXT_MEETING_ID = "meeting.id";
    public static final String EXT_ROOM_ID = "room.id";

    /**
     * Builds the intent that starts this screen; the meeting id goes in as a long and the room id
     * as a string, under the two extra keys above.
     */
    public static Intent getSignIntent(Context context, long meetingId,
                                String roomid) {
        Intent intent = new Intent(context, MeetingSignActivity.class);
        intent.putExtra(EXT_MEETING_ID, meetingId);
        intent.putExtra(EXT_ROOM_ID, roomid);
        return intent;
    }

    private BaseWebView baseWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_web);
        // The field is set before init() and loadUrl run, since getBaseWebView returns it and is
        // null until this line.
        baseWebView = (BaseWebView) findViewById(R.id.webview);
        init();
        String roomid = getIntent().getStringExtra(EXT_ROOM_ID);
        // A missing meeting id extra falls back to 0, so the URL gets "id=0"; a missing room id is
        // null, and string concatenation appends it as the text "null".
        String meetingId = getIntent().getLongExtra(EXT_MEETING_ID, 0) + "";
        String url = ServerConfigCache.getMeetingServerUrl() + "/smart/sign/signIn?token=" + PrefName.getToken() + "&id="
                + meetingId + "&rId=" + roomid;
        Util.print("会议签到地址：" + url);
        loadUrl(url);
    }

    @Override
    protected BaseWebView getBaseWebView() {
        // The base class reaches the web view only through this override.
        return baseWebView;
    }
}
