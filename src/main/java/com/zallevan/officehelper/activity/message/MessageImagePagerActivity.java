/*
 * Image pager for chat images that reads a message list from EXTRA_MSGS and builds each page's
 * fragment from the message at that position.
 */
package com.zallevan.officehelper.activity.message;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zallevan.officehelper.model.Message;
import com.zallevan.officehelper.widget.MessageImageDetailFragment;

import java.util.List;

/**
 * 查查看大图
 *
 */
public class MessageImagePagerActivity extends ImagePagerActivity {
    public static final String EXTRA_MSGS = "msg_ids";

    private List<Message> messages;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messages = (List<Message>) getIntent().getSerializableExtra(EXTRA_MSGS);
    }
    
	/**
	 * Returns null when messages is missing or too short; for example, with two messages, position
	 * 2 gives null.
	 */
	@Override
	protected Fragment createNewImageFragment(int position, String url) {
		// 申明新的图片展示Fragment片段
		return (messages != null && messages.size() > position) ? MessageImageDetailFragment
				.newInstance(url, defaultImageUrl, messages.get(position))
				: null;
	}
}
