/*
 * Runs a one-to-one video call inside a RelativeLayout. The local preview first fills the screen.
 * When the first remote frame is decoded, a full-screen remote view is added and the local preview
 * is recreated as a small, draggable overlay at the top right. Tapping the overlay swaps which
 * stream renders in which view through rtcEngine.switchView, and each SurfaceView's tag holds the
 * uid it shows. The call ends when the peer goes offline.
 */
package com.zallevan.officehelper.message.agora;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.zallevan.officehelper.R;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.util.Random;

public class OneVideoChannelActivity extends BaseChannelActivity {
    private SurfaceView mLocalView;
    private SurfaceView mRemoteView;

    private RelativeLayout mVideoContainer;

    /**
     * 1v1_Video_
     */
    private static final String PRE_STRING = "1v1_Video_";

    public static void start(Activity activity, String userId) {
        activity.startActivity(new Intent(activity, OneVideoChannelActivity.class)
                .putExtra("EXTRA_USER_OR_GROUP_ID", userId));
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        hideStatusBar();
        setContentView(R.layout.activity_one_video_channel);
        // Own uid is random: nextInt gives a value from 0 up to, but not including, the absolute
        // value of the clock's low 32 bits.
        currentUserId = new Random().nextInt(Math.abs((int)System.currentTimeMillis()));
        channel = PRE_STRING + getOneVOneChannelName(groupOrUserId);
        notify("start agora 1v1 video by channel: " + channel);
        initAgoraForVideo();
        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        mVideoContainer = (RelativeLayout) findViewById(R.id.video_container);
        showBigLocalView();
    }

    private void showBigLocalView() {
        // Any earlier local view is removed first so only one local SurfaceView is in the
        // container.
        if (null != mLocalView) {
            mVideoContainer.removeView(mLocalView);
            mLocalView = null;
        }
        mLocalView = RtcEngine.CreateRendererView(getApplicationContext());
        mVideoContainer.addView(mLocalView, getRemoteViewMetrics());
        // The full-screen preview takes no touch or click, because onLocalViewClick reads
        // mRemoteView's tag and no remote view exists at this point.
        mLocalView.setOnTouchListener(null);
        mLocalView.setOnClickListener(null);
        mLocalView.setZOrderOnTop(true);
        mLocalView.setZOrderMediaOverlay(true);
        rtcEngine.enableVideo();
        rtcEngine.setupLocalVideo(new VideoCanvas(mLocalView));// Set up local video view
        // Tag 0 marks the view as showing the local stream; onLocalViewClick swaps tags with the
        // remote view.
        mLocalView.setTag(0);
    }

    private void showSmallLocalView() {
        if (null != mLocalView) {
            mVideoContainer.removeView(mLocalView);
            mLocalView = null;
        }
        mLocalView = RtcEngine.CreateRendererView(getApplicationContext());
        mVideoContainer.addView(mLocalView, getLocalViewMetrics());
        mLocalView.setOnTouchListener(videoTouchListener);
        mLocalView.setOnClickListener(onLocalViewClick);
        mLocalView.setZOrderOnTop(true);
        mLocalView.setZOrderMediaOverlay(true);
        rtcEngine.enableVideo();
        rtcEngine.setupLocalVideo(new VideoCanvas(mLocalView));// Set up local video view
        mLocalView.setTag(0);
    }

    private View.OnTouchListener videoTouchListener = new View.OnTouchListener() {

        private static final int CLICK_SIZE = 10;
        private RelativeLayout.LayoutParams moveAbleViewParams;
        private boolean isMove = false;
        int lastX;
        int lastY;
        int marginRight;
        int marginTop;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Layout params are read again on every event, so the margins edited below belong to
            // the view being touched.
            moveAbleViewParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw screen coordinates are used so the reference point does not move with
                    // the dragged view.
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    if (isMoveAbleView(v)) {
                        // Start margins are saved so each move applies the total offset from the
                        // touch-down point rather than adding up steps.
                        marginRight = moveAbleViewParams.rightMargin;
                        marginTop = moveAbleViewParams.topMargin;
                    }
                    isMove = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int dx = (int) event.getRawX() - lastX;
                    int dy = (int) event.getRawY() - lastY;
                    if (isMoveAbleView(v)) {
                        // The view is anchored right and top, so moving right shrinks the right
                        // margin. A start of 40 with a 60 px drag to the right gives -20, which
                        // checkViewPosition clamps to 0.
                        moveAbleViewParams.rightMargin = marginRight - dx;
                        moveAbleViewParams.topMargin = marginTop + dy;
                        checkViewPosition(v, moveAbleViewParams);
                        mVideoContainer.updateViewLayout(v, moveAbleViewParams);
                    }
                    // A move counts as a drag when x or y changes by more than 10 px.
                    if (Math.abs(event.getRawX() - lastX) > CLICK_SIZE || Math.abs(event.getRawY() - lastY) > CLICK_SIZE) {
                        isMove = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Returning true after a drag consumes the release so the click listener does
                    // not fire; a short tap returns false and the click goes through.
                    return isMove;
            }
            // Down and move events return false so the view's own touch handling still runs and
            // can detect a click.
            return false;
        }

        private boolean isMoveAbleView(View v) {
            return true;
        }

        private void checkViewPosition(View v, RelativeLayout.LayoutParams moveAbleViewParams) {
            int rightMargin = moveAbleViewParams.rightMargin;
            int topMargin = moveAbleViewParams.topMargin;
            int[] matixs = getDisplayMetrics();
            // Each margin is kept between 0 and the screen side minus the view size. With a 1920
            // px long side and a view height of 300, topMargin stays within 0 to 1620.
            moveAbleViewParams.topMargin = Math.min(Math.max(0, topMargin), matixs[1] - moveAbleViewParams.height);
            moveAbleViewParams.rightMargin = Math.min(Math.max(0, rightMargin), matixs[0] - moveAbleViewParams.width);
        }

    };

    private View.OnClickListener onLocalViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Before the first tap, the remote view holds the peer uid and the local view holds 0.
            // After switchView the tags are exchanged, so the next tap swaps back.
            int from = (Integer) mRemoteView.getTag();
            int to = (Integer) mLocalView.getTag();
            rtcEngine.switchView(from, to);
            mLocalView.setTag(from);
            mRemoteView.setTag(to);
        }
    };

    @Override
    public synchronized void onFirstRemoteVideoDecoded(final int uid, final int width, final int height, int elapsed) {
        notify("onFirstRemoteVideoDecoded uid: " + uid);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mRemoteView = RtcEngine.CreateRendererView(getApplicationContext());
                mVideoContainer.addView(mRemoteView, getRemoteViewMetrics());
                mRemoteView.setTag(uid);

                // The local preview is recreated after the remote view is added, so it sits over
                // the remote view as a small overlay.
                showSmallLocalView();
                rtcEngine.enableVideo();
                // Render mode 1 is tried first. A negative result schedules one retry with mode 3
                // after 500 ms, on a Handler created on the UI thread.
                int success = rtcEngine.setupRemoteVideo(new VideoCanvas(mRemoteView, 1, uid));
                if (success < 0) {
                    // Retry with another render mode after a short delay
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rtcEngine.setupRemoteVideo(new VideoCanvas(mRemoteView, 3, uid));
                            mRemoteView.invalidate();
                        }
                    }, 500);
                }
            }
        });
    }

    @Override
    public synchronized void onUserJoined(final int uid, int elapsed) {
        super.onUserJoined(uid, elapsed);
        notify("onUserJoined uid: " + uid);
        View existedUser = mVideoContainer.findViewById(Math.abs(uid));
        if (null == existedUser) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    @Override
    public void onUserOffline(int uid) {
        notify("onUserOffline uid: " + uid);
        // The call ends as soon as the peer leaves, by going back.
        onBackPressed();
    }

    private RelativeLayout.LayoutParams getRemoteViewMetrics() {
        int []metrics = getDisplayMetrics();
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
                metrics[0],
                metrics[1]
        );
        // Remote and full-screen local views take the portrait screen size, centred vertically.
        rp.addRule(RelativeLayout.CENTER_VERTICAL);
        return rp;
    }

    private RelativeLayout.LayoutParams getLocalViewMetrics() {
        final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.local_video_view_width),
                getResources().getDimensionPixelSize(R.dimen.local_video_view_height)
        );
        // The small preview sits at the top right, offset by the dimension resources; the drag
        // code edits these right and top margins.
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.setMargins(
                0,
                getResources().getDimensionPixelSize(R.dimen.local_video_view_top_margin),
                getResources().getDimensionPixelSize(R.dimen.local_video_view_right_margin),
                0
        );
        return lp;
    }

    private int []getDisplayMetrics() {
        int [] metrics = new int[2];

        WindowManager wm1 = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // width first takes the display height and height takes the width. The swap below puts the
        // smaller side in width either way, so a 1920 by 1080 display yields [1080, 1920].
        int width =wm1.getDefaultDisplay().getHeight();
        int height =wm1.getDefaultDisplay().getWidth();

        // Always report the portrait size: [0] short side, [1] long side
        if (height < width) {
            int t = height;
            height = width;
            width = t;
        }
        int screenHeight = height;
        int screenWidth = width;
        metrics[0] = screenWidth;
        metrics[1] = screenHeight;
        return metrics;
    }

    @Override
    protected Class<? extends Activity> getActivityCls() {
        return OneVideoChannelActivity.class;
    }
}
