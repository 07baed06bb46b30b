/*
 * Shows the locally stored system messages in a list, lets the user filter them by type range, and
 * opens a destination screen for each message type. Messages come from MessageDataUpdate: first
 * through getDatas() and then through updateMsg() whenever a row in the filter dialog is tapped.
 * The messages field, the adapter's list and the item-click lookup must stay the same list. A tap
 * marks an unread message as read, then switchMsgClickAction routes on its numeric type to another
 * activity, a task or sign screen, or a server lookup. Meeting lookups show meetingProgress until
 * the shared RequestResult callback dismisses it. Double-tapping the toolbar title scrolls to the
 * next unread message, wrapping back to the top.
 */
package com.zallevan.officehelper.activity.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.meeting.MeetingDetialActivity;
import com.zallevan.officehelper.activity.meeting.MeetingListFragment;
import com.zallevan.officehelper.activity.personal.PersonalCallListActivity;
import com.zallevan.officehelper.activity.personal.PersonalMailListActivity;
import com.zallevan.officehelper.activity.task.LaunchTask;
import com.zallevan.officehelper.activity.task.TaskDetailActivity;
import com.zallevan.officehelper.activity.task.TaskSignDetailActivity;
import com.zallevan.officehelper.adapter.MessageSystemAdapter;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.message.MessageDataUpdate;
import com.zallevan.officehelper.model.Message;
import com.zallevan.officehelper.protocol.result.Meeting;
import com.zallevan.officehelper.protocol.result.MyMeetingResult;
import com.zallevan.officehelper.protocol.send.MeetingDetail;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.ToolBar;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageSystemActivity extends BaseActivityWithPattern {

    /**
     * title点击触发滚动时间间隔
     */
    private static final int DOUBLE_CLICK_TIME_OUT = 500;
    /**
     * Most recent filter dialog built by dialog(Activity); updateMsg dismisses it after a filter
     * row is chosen.
     */
    Dialog dialog;
    /**
     * Current list shown by the adapter; the item-click handler and the unread-scroll logic index
     * into it directly.
     */
    List<Message> messages = new ArrayList<Message>();
    private ListView listView;
    MessageSystemAdapter systemAdapter;
    ToolBar toolBar;
    private LinearLayout layoutBg;

    /**
     * True while the filter dialog's arrow shows as pulled up; the dismiss listener and updateMsg
     * reset it to false.
     */
    boolean isOpen = false;//点击标题箭头

    private MessageDataUpdate messageDataUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_system);
        initToolBar();
        init();
        setListener();
    }

    /**
     * Creates the toolbar with the pull-down arrow on the right button and routes title taps to
     * the double-tap detector.
     */
    protected void initToolBar() {
        toolBar = new ToolBar(this);
        ToolBar.hideRightButton();
        toolBar.setToolbarCentreText(getString(R.string.message_system_title));
        toolBar.setimage(ToolBar.right_btn, R.drawable.ico_pulldown);

        toolBar.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toDoubleClick();
            }
        });
    }

    /**
     * 是否需要是双击滚动
     */
    private boolean firstClick = false;
    private Timer timer = null;
    /**
     * A first tap arms firstClick and starts a fresh Timer that clears it 500 ms later; any
     * earlier timer is cancelled. A second tap while armed clears the flag and scrolls. The timer
     * runs on a background thread, so it clears the flag inside a block synchronized on the
     * activity, the same lock this method holds.
     */
    private synchronized void toDoubleClick() {
        if (!firstClick) {
            firstClick = true;
            if (null != timer) {
                timer.cancel();
            }
            timer = new Timer();
            // Captured so the task cancels the timer that scheduled it, even if timer has since
            // been replaced.
            final Timer current = timer;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (MessageSystemActivity.this) {
                        firstClick = false;
                    }
                    current.cancel();
                }
            }, DOUBLE_CLICK_TIME_OUT);
        } else {
            firstClick = false;
            scorllToNotReadMsg();
        }
    }

    private void setListener() {
        ToolBar.left_btn.setOnClickListener(listener);
        ToolBar.right_btn.setOnClickListener(listener);
    }



    /**
     * messageDataUpdate is created first because getDatas() reads through it. The adapter gets the
     * server URL from preferences, with an empty string if none is stored.
     */
    private void init() {
        messageDataUpdate = new MessageDataUpdate(this);
        listView = (ListView) findViewById(R.id.message_system_listview);
        layoutBg = (LinearLayout) findViewById(R.id.message_system_dialog_bg);
        messages = getDatas();
        systemAdapter = new MessageSystemAdapter(this);
        systemAdapter.url = mSharedPreferences.getString("serverURL","");
        systemAdapter.setMessages(messages);
        listView.setAdapter(systemAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads from the messages field at click time, so it follows whatever list
                // updateMsg last loaded.
                Message message = messages.get(i);
                clickItem(message);
            }
        });
    }

    /**
     * Only messages in state "0" are persisted as read and set locally to "2".
     * setResult(RESULT_OK) hands that result to any caller that started this activity for a
     * result. The message is routed whatever its state; a null message is ignored.
     */
    protected void clickItem(Message message){
        if(message != null) {
            if ("0".equals(message.getState())) {
                messageDataUpdate.setMessageRead(message.getId());
                message.setState("2");
                systemAdapter.notifyDataSetChanged();
                setResult(RESULT_OK);
            }
            switchMsgClickAction(message);
        }
    }

    /**
     * Each numeric message type chooses a destination. Types that carry a meetingId in the JSON
     * ext string show a spinner and fetch the meeting, and the RequestResult callback opens the
     * detail screen. Many other types open ViewMessageActivity with the message id under "msgId".
     * Types not listed do nothing.
     */
    protected void switchMsgClickAction(Message message) {
        Bundle bundle = new Bundle();
        switch (message.getType()) {
            case 21:
                JumpToActivity(PersonalMailListActivity.class);
                break;
            case 22:
                JumpToActivity(PersonalCallListActivity.class);
                break;
            case 23:
                bundle.putString("msgId", message.getId());
                JumpToActivity(ViewMessageActivity.class,bundle);
                break;
            case 41:
                bundle.putString("msgId", message.getId());
                JumpToActivity(ViewMessageActivity.class,bundle);
                break;
            case 42:
                bundle.putString("msgId", message.getId());
                JumpToActivity(ViewMessageActivity.class,bundle);
                break;
            case 43:
                try {
                    JSONObject jsonObject = new JSONObject(message.getExt());
                    String meetingId = jsonObject.getString("meetingId");
                    // The progress dialog is stored in the field so the RequestResult callbacks
                    // can dismiss it once the request finishes.
                    meetingProgress = new ProgressDialog(this);
                    meetingProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    meetingProgress.setMessage(getString(R.string.meeting_detial_meetingid_alert));
                    meetingProgress.show();
                    getMeetingById(meetingId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 44:
                bundle.putString("msgId", message.getId());
                JumpToActivity(ViewMessageActivity.class,bundle);
                break;
            case 45:
                try {
                    JSONObject jsonObject = new JSONObject(message.getExt());
                    String meetingId = jsonObject.getString("meetingId");
                    meetingProgress = new ProgressDialog(this);
                    meetingProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    meetingProgress.setMessage(getString(R.string.meeting_detial_meetingid_alert));
                    meetingProgress.show();
                    getMeetingById(meetingId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 46:
                bundle.putString("msgId", message.getId());
                JumpToActivity(ViewMessageActivity.class,bundle);
                break;
            case 47:
                // With a blank ext there is no meetingId to look up, so this type falls back to
                // the plain message viewer.
                if(StringUtil.isNotBlank(message.getExt())){
                    try {
                        JSONObject jsonObject = new JSONObject(message.getExt());
                        String meetingId = jsonObject.getString("meetingId");
                        meetingProgress = new ProgressDialog(this);
                        meetingProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        meetingProgress.setMessage(getString(R.string.meeting_detial_meetingid_alert));
                        meetingProgress.show();
                        getMeetingById(meetingId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    bundle.putString("msgId", message.getId());
                    JumpToActivity(ViewMessageActivity.class, bundle);
                }
                break;
            case 51:
                bundle.putString("msgId", message.getId());
                JumpToActivity(ViewMessageActivity.class, bundle);
                break;
            case 52:
                bundle.putString("msgId", message.getId());
                JumpToActivity(ViewMessageActivity.class, bundle);
                break;
            case 71://收到一个新任务
                // Marks the row as state "2" locally and refreshes the list before handing the
                // task id to LaunchTask.
                message.setState("2");
                systemAdapter.notifyDataSetChanged();
                JumpReceiveTask(message.getExt());
                break;
            case 72://任务已撤销
                Util.sendToast(getString(R.string.task_cancel_already));
                break;
            case 73://任务已响应
                JumpRespTask(message);
                break;
            case 74://签到提醒
                jumpSign(message.getExt());
                break;
            case 75://待签审
                jumpSignAudit(message.getExt());
                break;
            case 85:
                bundle.putString("msgId", message.getId());
                JumpToActivity(ViewMessageActivity.class, bundle);
                break;
            case 101://注册/授权
                RegistAuthMessageActivity.start(this, message);
                break;
            default:
                break;
        }
    }

    /**
     * Shared between the meeting cases of switchMsgClickAction and the result callback; it is
     * assigned before every getMeetingById call.
     */
    private ProgressDialog meetingProgress;

    /**
     * Callback for the meeting-by-id request. Every outcome dismisses meetingProgress. On success
     * an empty meeting list ends without navigating. Otherwise the first meeting is passed through
     * MeetingListFragment.updateDevicesAndInviters, serialized with Jackson, re-parsed as a
     * JSONObject and sent to MeetingDetialActivity as "meetinginfojson" with meetingState -1.
     */
    RequestResult result = new RequestResult() {

        @Override
        public ProtocolType getType() {
            return ProtocolType.MEETINGBYID;
        }

        @Override
        public void onSuccess(Object result) {
            super.onSuccess(result);
            meetingProgress.dismiss();
            MyMeetingResult meetingResult = (MyMeetingResult) result;
            if (meetingResult.getMeetings().isEmpty()) {
                return;
            }
            Meeting meeting = meetingResult.getMeetings().get(0);
            meeting = MeetingListFragment.updateDevicesAndInviters(meeting);

            ObjectMapper om = new ObjectMapper ();

            try {
                StringWriter resultString = new StringWriter();
                om.writeValue(resultString, meeting);
                JSONObject json = new JSONObject(resultString.toString());
                Bundle bundle = new Bundle();
                bundle.putString("meetinginfojson", json.toString());
                bundle.putInt("meetingState", -1);
                JumpToActivity(MeetingDetialActivity.class, bundle);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(CharSequence failure) {
            super.onFailure(failure);
            meetingProgress.dismiss();
        }

        @Override
        public void OnErrorResult(CharSequence error) {
            super.OnErrorResult(error);
            meetingProgress.dismiss();
        }
    };

    /**
     * Default load: the "" / "System" range, the same arguments the "all" filter row passes to
     * updateMsg.
     */
    protected List<Message> getDatas() {
        return messageDataUpdate.loadSystem("", "System", 0);
    }

    /**
     * Shared click handler for the toolbar buttons and all eight filter rows in the dialog. Each
     * filter row retitles the toolbar and reloads a begin/end type range; for example, the meeting
     * row loads "42" to "50". The right button toggles the arrow icon and isOpen, then builds and
     * shows a new filter dialog.
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.toolbar_left_back_btn:
                    MessageSystemActivity.this.finish();
                    break;
                case R.id.message_system_dialog_msg:
                    toolBar.setToolbarCentreText(getString(R.string.message_system_title));
                    updateMsg("", "System", 0);
                    break;
                case R.id.message_system_dialog_meeting:
                    toolBar.setToolbarCentreText(getString(R.string.main_meeting_button_caption));
                    updateMsg("42","50",0);
                    break;
                case R.id.message_system_dialog_workspace:
                    toolBar.setToolbarCentreText(getString(R.string.main_postion_button_caption));
                    updateMsg("51","60",0);
                    break;
                case R.id.message_system_dialog_wifi:
                    toolBar.setToolbarCentreText(getString(R.string.main_wifi_button_caption));
                    updateMsg("40","41",0);
                    break;
                case R.id.message_system_dialog_task:
                    toolBar.setToolbarCentreText(getString(R.string.main_task_button_caption));
                    updateMsg("71","73",0);
                    break;
                case R.id.message_system_dialog_sign:
                    toolBar.setToolbarCentreText(getString(R.string.main_checkin_button_caption));
                    updateMsg("74","80",0);
                    break;
                case R.id.message_system_dialog_mail:
                    toolBar.setToolbarCentreText(getString(R.string.public_mail_button_title));
                    updateMsg("21","21",0);
                    break;
                case R.id.message_system_dialog_missedcall:
                    toolBar.setToolbarCentreText(getString(R.string.message_type_select_misscall));
                    updateMsg("22","22",0);
                    break;
                case R.id.toolbar_right_btn:
                    if (isOpen) {
                        toolBar.setimage(ToolBar.right_btn, R.drawable.ico_pulldown);
                        isOpen = false;
                    } else {
                        toolBar.setimage(ToolBar.right_btn, R.drawable.ico_pullup);
                        isOpen = true;
                    }
                    dialog(MessageSystemActivity.this);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Posts a MeetingDetail carrying the session token and language to the meeting-detail path on
     * the stored server URL, or on a built-in default host when none is stored. The answer arrives
     * in result.
     */
    private void getMeetingById(String meetingId) {
        MeetingDetail detail = new MeetingDetail();
        detail.setMeetingId(meetingId);
        detail.setToken(token);
        detail.setLang(langString);
        sendRequest(mSharedPreferences.getString("serverURL", "https://m.server.example") + "/helper/meeting/getMeetingDetailByMeetingId", detail, "POST", ProtocolType.MEETINGBYID,result);
    }

    /**
     * Builds a new filter dialog pinned to the top-left corner, offset down by the title bar
     * height and as wide as the screen. All eight rows go to the shared listener. layoutBg is
     * shown while the dialog is up, and the dismiss listener hides it again and resets the arrow
     * and isOpen.
     */
    private void dialog(Activity activity) {
        dialog = new Dialog(activity, R.style.messagedialog);
        dialog.setContentView(R.layout.activity_message_system_dialog);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.TOP|Gravity.LEFT);
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
        lp.x=0;
        lp.y =(int)getResources().getDimension(R.dimen.title_height);
        lp.width = d.getWidth();
        LinearLayout allLayout = (LinearLayout)dialog.findViewById(R.id.message_system_dialog_msg);
        LinearLayout meetingLayout = (LinearLayout)dialog.findViewById(R.id.message_system_dialog_meeting);
        LinearLayout workspaceLayout = (LinearLayout)dialog.findViewById(R.id.message_system_dialog_workspace);
        LinearLayout wifiLayout = (LinearLayout)dialog.findViewById(R.id.message_system_dialog_wifi);
        LinearLayout taskLayout = (LinearLayout)dialog.findViewById(R.id.message_system_dialog_task);
        LinearLayout signInLayout = (LinearLayout)dialog.findViewById(R.id.message_system_dialog_sign);
        LinearLayout mailLayout = (LinearLayout)dialog.findViewById(R.id.message_system_dialog_mail);
        LinearLayout missedcallLayout = (LinearLayout)dialog.findViewById(R.id.message_system_dialog_missedcall);

        allLayout.setOnClickListener(listener);
        meetingLayout.setOnClickListener(listener);
        workspaceLayout.setOnClickListener(listener);
        wifiLayout.setOnClickListener(listener);
        taskLayout.setOnClickListener(listener);
        signInLayout.setOnClickListener(listener);
        mailLayout.setOnClickListener(listener);
        missedcallLayout.setOnClickListener(listener);

        dialog.show();
        layoutBg.setVisibility(View.VISIBLE);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                toolBar.setimage(ToolBar.right_btn, R.drawable.ico_pulldown);
                layoutBg.setVisibility(View.GONE);
                isOpen = false;
            }
        });
    }

    /**
     * Replaces both the messages field and the adapter's list with the chosen range so clicks and
     * scrolling see the same data. It then closes the dialog and resets the arrow. The num
     * argument is not passed on; 0 is always used.
     */
    private void updateMsg(String begin,String end, int num){
        messages = messageDataUpdate.loadSystem(begin, end, 0);
        systemAdapter.setMessages(messages);
        systemAdapter.notifyDataSetChanged();
        dialog.dismiss();
        toolBar.setimage(ToolBar.right_btn, R.drawable.ico_pulldown);
        isOpen = false;
    }

    private void JumpReceiveTask(String extString) {
        // A blank ext is skipped; otherwise the integer "tId" is read and passed to
        // LaunchTask.openTask.
        if (!StringUtil.isBlank(extString)) {
            try {
                JSONObject jsonObject = new JSONObject(extString);
                LaunchTask launchTask = new LaunchTask(this);
                launchTask.openTask(jsonObject.getInt("tId"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens TaskDetailActivity for the integer "tId" in the ext JSON; a parse failure is only
     * printed.
     */
    private void JumpCancelTask(String extString) {
        try {
            JSONObject jsonObject = new JSONObject(extString);
            Intent intent = new Intent(this, TaskDetailActivity.class);
            intent.putExtra("taskId", jsonObject.getInt("tId"));
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * If the ext cannot be parsed or has no "tId", the message's own content is shown in an alert
     * instead of opening the task.
     */
    private void JumpRespTask(Message msg) {
        try {
            JSONObject jsonObject = new JSONObject(msg.getExt());
            Intent intent = new Intent(this, TaskDetailActivity.class);
            intent.putExtra("taskId", jsonObject.getInt("tId"));
            startActivity(intent);
        } catch (JSONException e) {
            dialog(msg.getContent());
            e.printStackTrace();
        }
    }

    /**
     * Plain alert with a single button that just dismisses it.
     */
    private void dialog(String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(content).setNegativeButton("确定",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                }).show();
    }

    /**
     * Opens the sign detail for the integer "sId" with needShowAudit set to true; jumpSignAudit
     * differs only by passing false.
     */
    private void jumpSign(String extString){
        try {
            JSONObject jsonObject = new JSONObject(extString);
            Intent intent = new Intent(this, TaskSignDetailActivity.class);
            intent.putExtra("signInfoId", jsonObject.getInt("sId"));
            intent.putExtra("needShowAudit", true);
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void jumpSignAudit(String extString){

        try {
            JSONObject jsonObject = new JSONObject(extString);
            Intent intent = new Intent(this, TaskSignDetailActivity.class);
            intent.putExtra("signInfoId", jsonObject.getInt("sId"));
            intent.putExtra("needShowAudit", false);
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 滚动到下一个未读消息。
     */
    public void scorllToNotReadMsg(){
        // Worked example: 10 messages with position 3 the first fully visible. The search looks at
        // 4..9 first and scrolls to the first unread one unless the list is already at the bottom.
        // Failing that, it searches 0..2, and if that also fails it scrolls to 0.
        int msgCount = messages.size();

        int firstVisablePosition = getFirstVisablePosition();//当前能看到的最上面的消息位置

        int nextNotReadPosition;
        Util.print("first visable position is: " + firstVisablePosition);

        // When the first visible position is already the last index, nothing lies below it, so the
        // downward search is skipped.
        if(!(firstVisablePosition >= msgCount -1)) {
            // A negative position means header rows are on screen, so the search starts at the
            // first message.
            if (firstVisablePosition < 0) {
                nextNotReadPosition = searchNextNotReadPosition(0, msgCount - 1);
            } else {
                nextNotReadPosition = searchNextNotReadPosition(firstVisablePosition + 1, msgCount - 1);
            }
            Util.print("next down not read position is: " + nextNotReadPosition);

            if (nextNotReadPosition >= 0 && !isAtBottom()) {
                scorllToPosition(nextNotReadPosition);
                return;
            }
        }

        // Wrap-around search above the viewport. A negative firstVisablePosition makes the range
        // empty, so the search returns -1 and the list scrolls to 0.
        nextNotReadPosition = searchNextNotReadPosition(0, firstVisablePosition - 1);
        Util.print("next up not read position is: " + nextNotReadPosition);
        if(nextNotReadPosition >= 0){
            scorllToPosition(nextNotReadPosition);
        }else {
            scorllToPosition(0);
        }
    }

    /**
     * Compares the last visible position, minus header and footer counts, with the last message
     * index.
     */
    private boolean isAtBottom(){
        return listView.getLastVisiblePosition() - listView.getHeaderViewsCount() -
                listView.getFooterViewsCount() == (messages.size()-1);
    }

    /**
     * Adds the header count because setSelection uses list positions that include headers. The
     * selection is posted to the list's message queue instead of being applied immediately.
     */
    private void scorllToPosition(int position){
        try {
            Util.print("scorll to position: " + position);
            final int p = position + listView.getHeaderViewsCount();
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(p);
                }
            });


        }catch (Exception e){
        }
    }

    /**
     * 从start到end的位置搜索未读
     */
    private int searchNextNotReadPosition(int start, int end){
        if(end < start) return -1;
        if(null != messages) {
            for (int i = start; i <= end; i++) {
                if (hasNotReadMsg(messages.get(i))) return i;
            }
            return -1;
        }
        return -1;
    }

    /**
     * Any state other than "2" counts as unread here, and a null message counts as read.
     */
    private boolean hasNotReadMsg(Message message){
        if(null != message){
            return !("2".equals(message.getState()));
        }else {
            return false;
        }
    }

    /**
     * 获取列表中最上面一条完整显示的消息位置
     */
    private int getFirstVisablePosition(){
        // Shifted by the header count so the result indexes messages, and negative while headers
        // are visible.
        int firstPosition = listView.getFirstVisiblePosition();
        firstPosition -= listView.getHeaderViewsCount();
        Util.print("first view is: " + firstPosition);

        //如果这里返回的第一个位置是部分可见，加1
        View v = listView.getChildAt(0);
        if(v != null) {
            Util.print("first view top is: " + v.getTop());
            // A nonzero top means the first row is partly scrolled off, so the next row is taken
            // as the first fully visible one; for example, a first visible position of 3 with top
            // -12 gives 4.
            if(v.getTop() != 0){
                firstPosition++;
            }
        }
        return firstPosition;
    }

}
