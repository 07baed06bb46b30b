/*
 * Runs a one-to-one voice call screen. It opens the screen with the peer's user id, builds a
 * channel name from that id, starts voice through the base channel activity and shows the peer's
 * photo from the contacts cache. When the remote user goes offline, the screen closes.
 */
package com.zallevan.officehelper.message.agora;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.cache.ContactsCache;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.ImageTool;

import java.util.Calendar;
import java.util.Random;

public class OneVoiceChannelActivity extends BaseChannelActivity {

    private static final String PRE_STRING = "1v1_Audio_";

    /**
     * Starts the call screen from the given activity and passes the peer id under the
     * "EXTRA_USER_OR_GROUP_ID" extra.
     */
    public static void start(Activity from, String userId) {
        from.startActivity(new Intent(from, OneVoiceChannelActivity.class)
                .putExtra("EXTRA_USER_OR_GROUP_ID", userId));
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_one_voice_channel);

        // Picks a random local uid from zero up to the absolute value of the current time in
        // millis, truncated to int.
        currentUserId = new Random().nextInt(Math.abs((int) System.currentTimeMillis()));
        // Both sides get the same channel only if getOneVOneChannelName yields the same name for
        // them; the "1v1_Audio_" prefix sets audio channels apart.
        channel = PRE_STRING + getOneVOneChannelName(groupOrUserId);
        notify("start agora voice by channel: " + channel);

        // Voice setup runs before initViews, so the channel and uid must be set first.
        initAgoraForVoice();
        initViews();
    }

    @Override
    protected boolean getDefaultSpeakerStatus() {
        // Tells the base class that this voice call starts with the speaker off.
        return false;
    }

    @Override
    protected void initViews() {
        super.initViews();
        ((TextView) findViewById(R.id.toolbar_title_text)).setText(R.string.agora_voice_title);

        // The back button is hidden, so leaving goes through onBackPressed, as onUserOffline does.
        findViewById(R.id.toolbar_left_back_btn).setVisibility(View.INVISIBLE);

        final ImageView photoIv = findViewById(R.id.photo_iv);

        Contacts contacts = ContactsCache.getInstance()
                .getContactsByUserId(groupOrUserId);

        // With no cached contact for the peer, the photo view keeps whatever the layout gives it.
        if (contacts != null) {
            String headImgUrl = PrefName.getServerUrl() + contacts.getPhotoUrl();
            // Asks for the ".big.jpg" variant and appends the current millis as a query. So
            // ".../p.jpg" becomes ".../p.big.jpg?" followed by a timestamp, and every load uses a new URL.
            headImgUrl = headImgUrl.replace(".jpg", ".big.jpg") + "?" + Calendar.getInstance().getTimeInMillis();
            AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
            Bitmap globalIcon = asyncImageLoader.loadDrawable(headImgUrl,
                    (bitmap, imageUrl) -> photoIv.setImageBitmap(ImageTool.getRoundedBitmap(bitmap)));
            // A bitmap returned at once is shown as it is; otherwise the placeholder shows, and
            // the callback, when it fires, sets a rounded version.
            if (null != globalIcon) {
                photoIv.setImageBitmap(globalIcon);
            } else {
                photoIv.setImageDrawable(getResources().getDrawable(R.drawable.nophoto));
            }
        }

    }

    @Override
    protected Class<? extends Activity> getActivityCls() {
        return OneVoiceChannelActivity.class;
    }

    @Override
    public void onUserOffline(int uid) {
        notify("onUserOffline uid: " + uid);
        // The peer leaving ends a one-to-one call, so the screen closes the same way a back press
        // would.
        onBackPressed();
    }
}
