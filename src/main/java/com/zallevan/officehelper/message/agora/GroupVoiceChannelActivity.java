/*
 * Runs a group voice call shown as a grid of participants. onCreate names the channel from the
 * Group_Audio_ prefix and the group id, starts voice through the base class, puts the current
 * user's contact first in calledList, and binds that list to a GridView. The join and leave
 * callbacks map a uid to a member by its 1-based position in groupMembers. They then add or remove
 * that contact on the UI thread and refresh the grid.
 */
package com.zallevan.officehelper.message.agora;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.ImageTool;

import java.util.ArrayList;
import java.util.List;

public class GroupVoiceChannelActivity extends BaseChannelActivity {
    /**
     * Group_Audio_
     */
    private static final String PRE_STRING = "Group_Audio_";
    /**
     * Participants in display order. Entries come from getUserByUid, so a uid with no matching
     * member adds a null entry. ArrayList contains and remove handle null, so that entry is added
     * and removed like any other.
     */
    private List<Contacts> calledList = new ArrayList<>();
    GridView gridView;
    BaseAdapter gridAdapter;

    public static void start(Activity activity, String groupId) {
        activity.startActivity(new Intent(activity, GroupVoiceChannelActivity.class)
                .putExtra("EXTRA_USER_OR_GROUP_ID", groupId));
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstance);
        initGroup();
        setContentView(R.layout.activity_group_voice_channel);
        // Own uid is the 1-based position of the current user in groupMembers, or 0 when not
        // found.
        currentUserId = getMyUid();
        channel = PRE_STRING + groupOrUserId;
        notify("start agora voice by channel: " + channel);
        initAgoraForVoice();
        // The own entry is listed first. getUserByUid(0) gives null.
        calledList.add(getUserByUid(getMyUid()));
        initViews();
    }

    @Override
    protected boolean getDefaultSpeakerStatus() {
        return false;
    }

    @Override
    protected void initViews() {
        super.initViews();
        ((TextView) findViewById(R.id.toolbar_title_text)).setText(R.string.agora_voice_title);
        // The back button is hidden but still takes its place in the toolbar.
        findViewById(R.id.toolbar_left_back_btn).setVisibility(View.INVISIBLE);
        gridView = (GridView) findViewById(R.id.called_lv);
        // The adapter reads calledList directly, so the list is changed only inside runOnUiThread,
        // and each change is followed by notifyDataSetChanged.
        gridAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return calledList.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                // A recycled row reuses the ImageView and TextView cached in its tag instead of
                // inflating again.
                if (convertView == null) {
                    convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.group_voice_item, null);
                    holder = new ViewHolder();
                    holder.ivIcon = (ImageView) convertView.findViewById(R.id.photo_iv);
                    holder.tvName = (TextView) convertView.findViewById(R.id.name_tv);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                Contacts c = calledList.get(position);
                // A null entry, from a uid with no matching member, is shown with no name and the
                // placeholder photo.
                if (c == null) {
                    // Clearing the tag makes any pending image callback for this recycled row fail
                    // its URL check.
                    holder.ivIcon.setTag(null);
                    holder.ivIcon.setImageResource(R.drawable.nophoto);
                    holder.tvName.setText("");
                    return convertView;
                }
                final ImageView photoImageView = holder.ivIcon;
                String url = PrefName.getServerUrl() + c.getPhotoUrl();
                // The tag records which URL the row now shows. imageLoaded compares against it and
                // drops bitmaps meant for an earlier use of the recycled row.
                photoImageView.setTag(url);
                AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
                Bitmap cachedImage = asyncImageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
                    @Override
                    public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
                        if (!imageUrl.equals(photoImageView.getTag())) {
                            return;
                        }
                        photoImageView.setImageBitmap(ImageTool.getRoundedBitmap(imageDrawable));
                    }
                });
                // A non-null return is drawn at once; otherwise the placeholder stays until
                // imageLoaded sets the bitmap.
                if (cachedImage == null) {
                    photoImageView.setImageResource(R.drawable.nophoto);
                } else {
                    photoImageView.setImageBitmap(ImageTool.getRoundedBitmap(cachedImage));
                }

                holder.tvName.setText(c.getName());

                return convertView;
            }

            class ViewHolder {
                ImageView ivIcon;
                TextView tvName;
            }
        };
        gridView.setAdapter(gridAdapter);
    }

    @Override
    public synchronized void onUserJoined(int uid, int elapsed) {
        super.onUserJoined(uid, elapsed);
        notify("onUserJoined uid: " + uid);
        final int adUid = uid;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Contacts contacts = getUserByUid(adUid);
                // The contains check stops the same contact from being added twice when a join is
                // reported again.
                if (!calledList.contains(contacts)) {
                    calledList.add(contacts);
                    gridAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onUserOffline(int uid) {
        notify("onUserOffline uid: " + uid);
        final int adUid = uid;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Contacts contacts = getUserByUid(adUid);
                // A leave whose contact is not in the list changes nothing.
                if (calledList.contains(contacts)) {
                    calledList.remove(contacts);
                    gridAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Maps uid to groupMembers[|uid - 1|]. For example, uid 2 gives index 1, and uid 0 or an index
     * past the end gives null.
     */
    private Contacts getUserByUid(int uid) {
        return (null == groupMembers || uid == 0 || Math.abs(uid - 1) >= groupMembers.size() ? null : groupMembers.get(Math.abs(uid - 1)));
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
        return GroupVoiceChannelActivity.class;
    }
}
