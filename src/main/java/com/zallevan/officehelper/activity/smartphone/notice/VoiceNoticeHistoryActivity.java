/*
 * Reuses the call-history screen, limited to notice records and with its own title.
 */
package com.zallevan.officehelper.activity.smartphone.notice;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.smartphone.HistoryListFragment;
import com.zallevan.officehelper.activity.smartphone.phone.CallHistoryActivity;

public class VoiceNoticeHistoryActivity extends CallHistoryActivity {
    @Override
    protected int getCallType() {
        return HistoryListFragment.CALL_TYPE_NOTICE;
    }

    @Override
    protected String getTitleStr() {
        return getString(R.string.smart_phone_history_title);
    }
}
