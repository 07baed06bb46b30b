/*
 * Runs a group video call. onCreate builds the channel name from the Group_Video_ prefix and the
 * group id, starts video through the base class, and places the local tile first in a
 * GroupViewLayout. Remote tiles are keyed by uid. A join adds a placeholder tile, and the first
 * decoded frame attaches video to that tile, creating it first if it is missing. The engine
 * callbacks post their container changes to the UI thread. A uid is resolved to a member by its
 * 1-based position in groupMembers.
 */
package com.zallevan.officehelper.message.agora;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.model.Contacts;

public class GroupVideoChannelActivity extends BaseChannelActivity {
    /**
     * Group_Video_
     */
    private static final String PRE_STRING = "Group_Video_";
    private GroupViewLayout mVideoContainer;

    public static void start(Activity activity, String groupId) {
        activity.startActivity(new Intent(activity, GroupVideoChannelActivity.class)
                .putExtra("EXTRA_USER_OR_GROUP_ID", groupId));
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        // The title feature is requested before super.onCreate and setContentView, because window
        // features cannot be requested once content has been added.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideStatusBar();
        super.onCreate(savedInstance);
        // initGroup runs before getMyUid, which reads groupMembers.
        initGroup();
        setContentView(R.layout.activity_group_video_channel);
        // Own uid is the 1-based position of the current user in groupMembers, so the member at
        // index 2 gets uid 3; 0 means not found.
        currentUserId = getMyUid();
        // For group id g7 the channel is Group_Video_g7.
        channel = PRE_STRING + groupOrUserId;
        notify("start agora meeting video by channel: " + channel);
        initAgoraForVideo();
        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        mVideoContainer = (GroupViewLayout) findViewById(R.id.video_container);
        showLocalView();
    }

    private void showLocalView() {
        int uid = getMyUid();
        View localView = createLocalVideoView(null, uid, getString(R.string.agora_name_me));
        mVideoContainer.addFirstView(localView, uid);
    }

    @Override
    public synchronized void onFirstRemoteVideoDecoded(final int uid, final int width, final int height, int elapsed) {
        notify("onFirstRemoteVideoDecoded uid: " + uid);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View remoteUserView = mVideoContainer.getViewByUid(Math.abs(uid));
                // If no tile exists yet for this uid, a placeholder is added first so the video
                // has a view to attach to.
                if (null == remoteUserView) {
                    remoteUserView = createRemoteNullView(uid, getUserNameByUid(Math.abs(uid)));
                    mVideoContainer.addViewByUid(remoteUserView, uid);
                }
                createRemoteVideoView(remoteUserView, uid, getUserNameByUid(Math.abs(uid)));
            }
        });
    }

    @Override
    public synchronized void onUserJoined(final int uid, int elapsed) {
        super.onUserJoined(uid, elapsed);
        notify("onUserJoined uid: " + uid);
        View existedUser = mVideoContainer.getViewByUid(Math.abs(uid));
        if (null == existedUser) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Recheck on the UI thread, the view may have been added meanwhile.
                    View remoteUser = mVideoContainer.getViewByUid(Math.abs(uid));
                    if (null != remoteUser) {
                        return;
                    }
                    mVideoContainer.addViewByUid(
                            createRemoteNullView(uid, getUserNameByUid(Math.abs(uid))), uid
                    );
                }
            });
        }
    }

    @Override
    public void onUserOffline(final int uid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mVideoContainer.removeViewByUid(uid);
            }
        });
    }

    private String getUserNameByUid(int uid) {
        Contacts user = getUserByUid(uid);
        return (null == user ? null : user.getName());
    }

    private Contacts getUserByUid(int uid) {
        // uid 9999 is looked up as the first member
        if (9999 == uid) {
            uid = 1;
        }
        // A member is found at index |uid - 1|, so uid 3 reads index 2. An index at or past the
        // size of groupMembers, or a null list, gives null.
        return (null == groupMembers || Math.abs(uid - 1) >= groupMembers.size() ? null : groupMembers.get(Math.abs(uid - 1)));
    }

    private int getMyUid() {
        if (null == groupMembers) {
            return 0;
        }
        for (int i = 0; i < groupMembers.size(); i++) {
            if (PrefName.getCurrUserId().equals(groupMembers.get(i).getId())) {
                return i + 1;
            }
        }
        return 0;
    }

    @Override
    protected Class<? extends Activity> getActivityCls() {
        return GroupVideoChannelActivity.class;
    }
}
