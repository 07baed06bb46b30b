/*
 * Shows the message thread with one public account, which is passed in through the intent, and
 * lets the user reply with text. onCreate reads the account and user settings, builds the toolbar,
 * list and local store, then requests the first page of messages and the account detail, and marks
 * stored messages of that account as read. Pull-to-refresh fetches further pages and inserts them
 * at the front of datas, the list the adapter shows. A text reply goes from the SendMessage widget
 * through mHandler into addTempSentMessageData, sendMsg and sendMsgUpdateData, which list a
 * sending row at once; sendMsgResult then swaps that row for the server's echo. Photo and image
 * events only show an error toast.
 */
package com.zallevan.officehelper.activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.message.ImageItem;
import com.zallevan.officehelper.activity.message.MessageActivity;
import com.zallevan.officehelper.adapter.PublicAccountMessageAdapter;
import com.zallevan.officehelper.baidumap.MapManage;
import com.zallevan.officehelper.base.BaseActivity;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.constants.ClientConfig;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.message.MessageDataUpdate;
import com.zallevan.officehelper.model.Group;
import com.zallevan.officehelper.model.MessageData;
import com.zallevan.officehelper.model.MessageDataTools;
import com.zallevan.officehelper.model.PublicAccount;
import com.zallevan.officehelper.protocol.result.PubMsgResultFormer;
import com.zallevan.officehelper.protocol.result.PublicAccountDetailResult;
import com.zallevan.officehelper.protocol.result.PublicAccountMsg;
import com.zallevan.officehelper.protocol.result.PublicAccountMsgFormer;
import com.zallevan.officehelper.protocol.result.PublicAccountmsgResult;
import com.zallevan.officehelper.protocol.send.DeleteMessage;
import com.zallevan.officehelper.protocol.send.PublicaccountSend;
import com.zallevan.officehelper.protocol.send.SendAccountMsg;
import com.zallevan.officehelper.protocol.send.SendMsgPro;
import com.zallevan.officehelper.pubaccount.data.PubAccountMsgDataUpdate;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.TimeUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.PhotoView;
import com.zallevan.officehelper.widget.SendMessage;
import com.zallevan.officehelper.widget.ToolBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 公众号消息界面
 */
public class PublicAccountMessageActivity extends BaseActivity {

    // 公众号消息界面标志
    public static final int REQUEST_PUBLIC_ACCUNT_MESSAGE = 23;
    public static final String EXT_NOT_READ_COUNT = "not.read.count";

    /**
     * Adapter given datas; the callbacks here call notifyDataSetChanged after they change that
     * list.
     */
    PublicAccountMessageAdapter adapter;
    private PullToRefreshListView listView;
    MapManage mMapManage;
    /**
     * Local message store, created in init; a sent message is saved once from the request in
     * sendMsg and again from the server's echo in sendMsgResult.
     */
    PubAccountMsgDataUpdate msgDataUpdate;
    private ProgressDialog progressDialog;
    SendMessage sendMessage;
    ToolBar toolBar;
    private String userId;
    private WebView webView;
    String REGIST_URL = "http://192.168.0.178/resources/app/model1.html";
    /**
     * Session token from preferences, "notoken" when absent; rows and the detail and delete
     * requests use it, while sendMsg reads the preference again.
     */
    private String token = "";
    PublicAccount account = null;
    /**
     * Taken from the intent extra "isHistory"; it makes each message-list request use method 1
     * instead of 0.
     */
    boolean isHistory = false;
    /**
     * Photo path for the next send; sendMsg attaches it as a file only when not blank, then resets
     * it to null, and a text send clears it in mHandler first.
     */
    String path = null;
    private String loginUserId = "";
    private String content = "";
    private String copyTos = "";
    /**
     * Starting type of the pending row map; addTempSentMessageData always replaces it with 1, 2 or
     * 3 before the map is used.
     */
    private String replayMsgId = "10";
    /**
     * lat, lng and addr are copied into every SendMsgPro; no code in this class assigns them, so
     * they go out as empty strings.
     */
    private String lat = "";
    private String lng = "";
    private String addr = "";
    /**
     * Attachment state for a single send; sendMsg sets photoFile, wavFile and thumbPictureFile
     * back to null once the local copy is saved.
     */
    private String photoFile = null;
    private String wavFile = null;
    private File thumbPictureFile = null;
    /**
     * Sent as it stands, then set to null by sendMsg, so later sends carry null instead of the
     * empty start value.
     */
    private String previewSize = "";
    /**
     * Voice length used for wavDuration and in the request; no code in this class changes it from
     * 0.
     */
    int timeLong = 0;
    Group group = null;
    String groupId = "";
    /**
     * When false, a send or an echo also empties the shared edit box; the keyboard is hidden
     * either way.
     */
    boolean isVoice = false;
    /**
     * Set true each time a scroll to the bottom has run.
     */
    boolean isUpdate = false;
    boolean isDelete = false;
    private String name = "";
    String iocn = "";
    String url = "";
    /**
     * Turned false when a fetched page comes back empty.
     */
    boolean isRefresh = true;
    /**
     * Holds only the map of the message being sent; addTempSentMessageData clears it before
     * adding, so sendMsgUpdateData lists exactly one row.
     */
    private List<Map<String, String>> messageData = new ArrayList<>();
    /**
     * The row sendMsgUpdateData listed for the message being sent; the server's copy takes its place.
     */
    private MessageData sendingData;
    /**
     * Rows shown by the adapter: fetched pages are inserted at the front and sent messages
     * appended at the end, so the newest send sits last.
     */
    List<MessageData> datas = new ArrayList<>();
    /**
     * Set true on any touch of the list and never reset.
     */
    private boolean hasScorll = false;
    /**
     * Request code that, like REQUEST_PUBLIC_ACCUNT_MESSAGE, makes a RESULT_OK return close this
     * screen with RESULT_OK.
     */
    public static final int PUBLIC_ACCUNT_MESSAGE_CANCEL = 301;

    /**
     * Dispatches on msg.what for the SendMessage widget, which is given this handler, and for
     * onActivityResult: 0 carries typed text, 1 and 2 only show the error toast, 3 carries the id
     * to delete and 6 asks for a delayed scroll.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The send time is taken in milliseconds on each message but only the text case uses
            // it.
            Long sendTimeLong = Calendar.getInstance(java.util.Locale
                    .getDefault()).getTimeInMillis();
            switch (msg.what) {
                case 0: // 文字消息
                    content = (String) msg.obj;
                    // Clearing path keeps a text send from carrying a picture path left from an
                    // earlier pick.
                    path = null;
                    addTempSentMessageData(sendTimeLong, content, null, null);
                    break;
                case 1: // 照片消息
                    Util.sendToast(R.string.public_send_sop_msg_error);
                    break;
                case 2: // 图片
                    Util.sendToast(R.string.public_send_sop_msg_error);
                    break;
                case 3: // 删除消息
                    deleteMsg((String)msg.obj);
                    break;
                case 6:// 滚动到底部
                    scrollToBottomDelay();
                    break;
                default:
                    break;
            }
        }

        ;
    };
    /**
     * Replaces account with the server's detail and rebuilds the toolbar so its title shows the
     * fresh name, then drops the cached icon image so it is loaded again. Any exception from the
     * cast or the rebuild is swallowed.
     */
    RequestResult pubAccountResult = new RequestResult() {

        @Override
        public ProtocolType getType() {
            return ProtocolType.PUBLICACCOUNTDETAIL;
        }

        @Override
        public void onSuccess(Object result) {
            super.onSuccess(result);
            PublicAccountDetailResult detailResult = (PublicAccountDetailResult) result;
            try {
                account = detailResult.getData().getResObj();
                // initToolBar also builds a new SendMessage bound to mHandler, not only the title
                // bar.
                initToolBar();
                if (account != null) {
                    // The cache key is the server URL from PrefName joined with the icon path.
                    AsyncImageLoader.removeImageCache(PrefName.getServerUrl() + account.getIcon());
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onFailure(CharSequence message) {
            super.onFailure(message);
        }

        @Override
        public void OnErrorResult(CharSequence message) {
            super.OnErrorResult(message);
        }
    };
    /**
     * Back finishes the screen; the right button opens the account detail screen with the current
     * account and waits for its result under REQUEST_PUBLIC_ACCUNT_MESSAGE.
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.toolbar_left_back_btn:
                    finish();
                    break;
                case R.id.toolbar_right_btn:
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("account", account);
                    Intent it = new Intent(PublicAccountMessageActivity.this, PublicAccountDetailActivity.class);
                    it.putExtras(bundle);
                    startActivityForResult(it, REQUEST_PUBLIC_ACCUNT_MESSAGE);
                    break;
            }
        }
    };

    /**
     * Handles one page of the message list. A missing or empty page sets isRefresh false and only
     * stops the spinners; otherwise rows are built, put in order by getAccountMsg and inserted
     * before the existing rows.
     */
    RequestResult getMsgResult = new RequestResult() {

        @Override
        public ProtocolType getType() {
            return ProtocolType.PUBLICMSGLIST;
        }

        @Override
        public void onSuccess(Object result) {
            super.onSuccess(result);
            // Closing the refresh header first makes it stop on every outcome, including the
            // empty-page return.
            listView.onRefreshComplete();
            PublicAccountmsgResult msgResult = (PublicAccountmsgResult) result;
            String iocn = mSharedPreferences.getString("userphotoweb", "");
            if (msgResult == null || msgResult.getData() == null
                    || msgResult.getData().getResObjs() == null
                    || msgResult.getData().getResObjs().size() < 1) {
                isRefresh = false;
                hideProgBar();
                return;
            }
            // Rows are built from userId, token, the user's own photo URL read just above, the
            // server URL and the account icon.
            List<MessageData> newList = MessageDataTools.getAccountMsgData(msgResult.getData().getResObjs(), userId, token,iocn, url, account.getIcon());
            newList = MessageDataTools.getAccountMsg(newList);
            // The count is taken before inserting so isAtLastRow can judge the old position. On
            // the first page it is 0, so the test reduces to last visible position minus headers
            // being at least -1.
            int beforAddCount = datas.size();
            datas.addAll(0, newList);
            if (isAtLastRow(beforAddCount)) {
                scrollToBottom();
            }
            adapter.setData(datas);
            adapter.notifyDataSetChanged();
            hideProgBar();
        }

        @Override
        public void onFailure(CharSequence message) {
            super.onFailure(message);
            listView.onRefreshComplete();
            hideProgBar();
        }

        @Override
        public void OnErrorResult(CharSequence message) {
            super.OnErrorResult(message);
            listView.onRefreshComplete();
            hideProgBar();
        }
    };

    /*
     * 发送普通消息返回成功
     */
    public RequestResult sendMsgResult = new RequestResult() {
        public ProtocolType getType() {
            return ProtocolType.MSGSENDFORMER;
        }

        // Turns the server's echo of a sent message into a list row: content comes from the title,
        // with type 3 pointing at a preview image, and the echo fields are copied into a
        // PublicAccountMsg for the adapter. Failures only reach the base class, so the sending row
        // stays listed.
        public void onSuccess(Object result) {
            super.onSuccess(result);
            try {
                if (!isVoice) {
                    SendMessage.msgEditText.setText("");
                }
                // A missing data object throws before the list is touched; the exception is
                // printed.
                PubMsgResultFormer msgResult = (PubMsgResultFormer) result;
                PublicAccountMsgFormer msg = msgResult.getData().getResObj();

                MessageData data = new MessageData();
                int type = msg.getType();
                switch (type) {
                    case 0:
                        data.setContent(msg.getTitle());
                        break;
                    case 1:
                        data.setContent(msg.getTitle());
                        break;
                    case 2:
                        data.setContent(msg.getTitle());
                        break;
                    case 3:
                        String str = msg.getTitle();
                       // The full image URL, server URL plus title, goes into the shared image
                       // list.
                       ImageItem item = new ImageItem(msg.getSendTime(), url+str);
                        MessageActivity.images.add(item);
                        // Inserts pre before the file name: title a/b/c.jpg gives image /c.jpg and
                        // content a/b/pre/c.jpg. A title with no slash makes substring throw,
                        // which the catch absorbs.
                        String image = str.substring(str.lastIndexOf("/"), str.length());
                        data.setContent(str.replace(image, "/pre" + image));
                        break;
                    default:
                        break;
                }
                PublicAccountMsg pMsg = new PublicAccountMsg();
                pMsg.setTitle(msg.getTitle());
                pMsg.setType(msg.getType());
                pMsg.setExt(msg.getExt());
                pMsg.setId(msg.getId());
                pMsg.setPicUrl(msg.getPicUrl());
                pMsg.setDetailUrl(msg.getDetailUrl());
                pMsg.setSenderId(msg.getSenderId());
                pMsg.setSendTime(msg.getSendTime());
                pMsg.setSubTitle(msg.getSubTitle());

                data.setIcon(account.getIcon());
                data.setToken(token);
                data.setTo(loginUserId);
                data.setFrom(msg.getSenderId());
                // The echo row is typed with false, while dataToObjetc passes true for the same
                // message.
                data.setType(MessageDataTools.getAccountMsgType(msg.getType(),false));
                data.setId(String.valueOf(msg.getId()));
                data.setExt(msg.getExt());
                data.setSendtime(msg.getSendTime());
                data.setName(null);
                // Send status holds today's value from TimeUtil as text.
                data.setSendStatus(String.valueOf(TimeUtil.getToDay()));
                data.setPublicAccountMsg(pMsg);
                // The echo is stored, and listed in place of the row added by sendMsgUpdateData.
                msgDataUpdate.saveMsg(data);

                // List.remove by reference; when sendingData is null or no longer listed nothing
                // is removed and the echo is simply appended.
                datas.remove(sendingData);
                datas.add(data);
                adapter.setData(datas);
                adapter.notifyDataSetChanged();
                scrollToBottom();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void onFailure(CharSequence message) {
            super.onFailure(message);
        }

        public void OnErrorResult(CharSequence message) {
            super.OnErrorResult(message);
        }
    };
    /*
     * 消息删除的回调函数
     */
    RequestResult delResult = new RequestResult() {

        @Override
        public ProtocolType getType() {
            return ProtocolType.MESSAGEDELETE;
        }

        @Override
        public void onSuccess(Object result) {
            super.onSuccess(result);
        }

        @Override
        public void onFailure(CharSequence message) {
            super.onFailure(message);
        }

        @Override
        public void OnErrorResult(CharSequence message) {
            super.OnErrorResult(message);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMapManage = MyApplication.getMapManage();
        setContentView(R.layout.activity_public_account_message);
        // The image list is static, so it is cleared here to drop entries left by an earlier
        // screen before this thread adds its own.
        MessageActivity.images.clear();
        // Server URL with no default, used as the prefix for image URLs; requests apply their own
        // default.
        url = mSharedPreferences.getString("serverURL", "");
        try {
            account = (PublicAccount) getIntent().getSerializableExtra("account");
            userId = mSharedPreferences.getString("userid", "");
            name = mSharedPreferences.getString("username", "");
            token = mSharedPreferences.getString("currenttoken", "notoken");
            isHistory = getIntent().getBooleanExtra("isHistory", false);
            iocn = mSharedPreferences.getString("userphotoweb", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without an account there is nothing to title or request, so the screen closes before
        // init.
        if (account == null) {
            this.finish();
            return;
        }
        init();
        if (account == null) {
            this.finish();
        } else {
            isDelete = true;
            // The first page is asked for with the largest int value as maxId; later pages use the
            // id chosen in loadMoreData.
            getAccountMsg("2147483647");
            // setListener runs after this, so no refresh listener is attached yet when the header
            // is set refreshing.
            listView.setRefreshing(false);
            showProgBar(getString(R.string.public_account_loading_title));
            setListener();
            getAccountDetail();
            setLocalMsgReadStatus();
        }
    }

    /**
     * Marks stored service messages of this account as read through a fresh MessageDataUpdate.
     */
    private void setLocalMsgReadStatus() {
        MessageDataUpdate messageDataUpdate = new MessageDataUpdate(this);
        messageDataUpdate.setPubServiceMessageRead(account.getAccount());
    }

    /**
     * POSTs the account id, token and language to the detail endpoint; the reply lands in
     * pubAccountResult.
     */
    private void getAccountDetail() {
        if (account != null) {
            PublicaccountSend msg = new PublicaccountSend();
            msg.setPubAccount(account.getAccount());
            msg.setToken(token);
            msg.setLang(langString);
            // The server URL falls back to a fixed default host when the preference is missing.
            HttpProtocolService.sendProtocol(
                    mSharedPreferences.getString("serverURL", "https://m.server.example") + "/helper/pubaccount/getpubaccountdetail",
                    msg, "POST", ProtocolType.PUBLICACCOUNTDETAIL, pubAccountResult);
        }
    }

    /**
     * 初始化标题栏和发送消息栏
     */
    private void initToolBar() {
        //初始化Title部分的头部
        ToolBar toolBar = new ToolBar(this);
        this.account.getAccount();
        String accountName = this.account.getName();
        toolBar.setToolbarCentreText(accountName);
        // The right button gets the people icon; setListener later binds it to open the detail
        // screen.
        toolBar.showRightButton();
        toolBar.setimage(ToolBar.right_btn, R.drawable.message_people);
        // 初始化"发送消息"部分
        sendMessage = new SendMessage(PublicAccountMessageActivity.this, mHandler, true);
    }

    /**
     * Must run after account, userId and mMapManage are set, since the toolbar and adapter take
     * them.
     */
    private void init() {
        initToolBar();
        listView = (PullToRefreshListView) findViewById(R.id.public_account_message_listview);
        //使用本地存储消息
        msgDataUpdate = new PubAccountMsgDataUpdate(this);
        // The adapter gets the inner ListView from the pull-to-refresh wrapper, together with
        // account and userId.
        adapter = new PublicAccountMessageAdapter(this, listView.getRefreshableView(), mMapManage, account, userId);
        adapter.setData(datas);
        listView.setAdapter(adapter);
    }

    private void setListener() {
        // left_btn and right_btn are read as static fields of ToolBar.
        ToolBar.left_btn.setOnClickListener(listener);
        ToolBar.right_btn.setOnClickListener(listener);
        // A pull fetches the next page, only while an account is present.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                if (account != null) {
                    loadMoreData();
                }
            }
        });

        // Returning false lets the list still handle the touch and scroll.
        listView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hasScorll = true;
                return false;
            }
        });
    }

    /**
     * Uses the first valid message id in datas, as chosen by getFirstValidMsgId, as maxId for the
     * next request.
     */
    protected void loadMoreData() {
        String maxId = MessageDataTools.getFirstValidMsgId(datas);
        getAccountMsg(maxId);
    }

    /**
     * 获取公众号消息
     *
     * @param maxId
     */
    private void getAccountMsg(String maxId) {
        // Every page request sends sinceId 0, so only maxId and the history flag change between
        // calls.
        SendAccountMsg msg = new SendAccountMsg();
        msg.setPubAccount(account.getAccount());
        msg.setMaxId(maxId);
        msg.setMethod(isHistory ? 1 : 0);
        msg.setSinceId("0");
        HttpProtocolService.sendProtocol(
                mSharedPreferences.getString("serverURL", "https://m.server.example") + "/helper/pubaccount/getNewArticleListV2",
                msg, "POST", ProtocolType.PUBLICMSGLIST, getMsgResult);
    }

    /**
     * True when the last visible item, counted after header views, is at or past index
     * beforAddCount - 1. Example: 1 header and 10 old rows; last visible position 10 gives 9 >= 9,
     * true, while 8 gives 7, false.
     */
    private boolean isAtLastRow(int beforAddCount) {
        int lastPosition = listView.getRefreshableView().getLastVisiblePosition();
        return (lastPosition - listView.getRefreshableView().getHeaderViewsCount()) >= (beforAddCount - 1);
    }

    /**
     * Acts only on RESULT_OK: a picked picture is decoded, saved through PhotoView and handed to
     * mHandler as what 2; a return from the detail screen, or the cancel code, closes this screen
     * with RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ClientConfig.SELECT_PICTURE_REQUEST:
                    Uri uri = data.getData();
                    ContentResolver cr = this.getContentResolver();
                    try {
                        // The stream is closed in finally even if decoding throws; a failure to
                        // close is ignored.
                        InputStream in = cr.openInputStream(uri);
                        Bitmap bitmap;
                        try {
                            bitmap = BitmapFactory.decodeStream(in);
                        } finally {
                            try {
                                in.close();
                            } catch (IOException ignored) {
                            }
                        }
                        path = PhotoView.saveMsgCamera(this, bitmap, resultCode);
                        // The bitmap is recycled right after saving, as only the saved file path
                        // is used afterwards.
                        bitmap.recycle();
                        // What 2 carries the path, but the handler answers it with the send-error
                        // toast.
                        mHandler.obtainMessage(2, path).sendToTarget();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    Util.print("path:  " + path);
                    break;
                case REQUEST_PUBLIC_ACCUNT_MESSAGE:
                case PUBLIC_ACCUNT_MESSAGE_CANCEL:
                    setResult(RESULT_OK);
                    finish();
                    break;
                default:
                    // Reached only for an unknown request code with RESULT_OK.
                    Toast.makeText(PublicAccountMessageActivity.this, "获取图片失败", Toast.LENGTH_SHORT)
                            .show();
            }
        }
    }

    /**
     * Builds the single pending row map for an outgoing message and hands it to sendMsg. Type
     * becomes 3 with a photo and 2 with a voice file, and with both the 2 wins since it is set
     * later; otherwise 1. A text send empties SendMessage.textCache, a media send stores the text
     * there.
     */
    private void addTempSentMessageData(Long sendTime, String conString, String photo, String wavString) {
        if (!isVoice) {
            SendMessage.msgEditText.setText("");
            sendMessage.hideKeyboard();
        } else {
            sendMessage.hideKeyboard();
        }
        Map<String, String> tempMap = new HashMap<>();
        tempMap.put("id", "-1");
        tempMap.put("type", replayMsgId);
        content = conString;
        tempMap.put("content", content);
        photoFile = photo;
        if (photoFile != null) {
            path = photoFile;
            tempMap.put("type", "3");
        }
        // picUrl takes path, which the handler cleared for text, so text rows carry null here.
        tempMap.put("picUrl", path);
        if (thumbPictureFile != null)
            tempMap.put("thumbPicUrl", thumbPictureFile.getPath());
        else
            tempMap.put("thumbPicUrl", "");
        wavFile = wavString;
        if (wavFile != null) {
            tempMap.put("wavUrl", wavFile);
            tempMap.put("wavDuration", String.valueOf(timeLong));
            tempMap.put("type", "2");
        } else {
            tempMap.put("wavUrl", "");
        }
        if (wavFile == null && photoFile == null) {
            tempMap.put("content", content);
            tempMap.put("type", "1");
            SendMessage.msgEditText.setText("");
            SendMessage.textCache = "";
        } else {
            SendMessage.textCache = content;
        }
        // The handler's millisecond time stored as a decimal string; sendMsgUpdateData parses it
        // back with Long.parseLong.
        tempMap.put("timeStamp", Long.valueOf(sendTime).toString());
        tempMap.put("senderId", userId);
        tempMap.put("senderName", getSharedPreferences("smartofficepreferences", MODE_PRIVATE).getString("username", ""));
        tempMap.put("state", "1");
        // recipients is the user's own id; sendMsg copies it into the request.
        tempMap.put("recipients", userId);
        tempMap.put("sendStatus", "send_sending");
        // Clearing first keeps messageData at one entry, so only this message is listed.
        messageData.clear();
        messageData.add(tempMap);
        sendMsg(tempMap, sendTime);
    }

    //发送消息操作
    private void sendMsg(Map<String, String> sendMap, long sendTime) {
        // Reads the row map and the fields into the request, saves a local copy, resets the
        // per-send fields, lists the pending row and only then posts, so the row shows before the
        // reply. The fields must be read before the reset or the request would carry nulls.
        final SendMsgPro message = new SendMsgPro();
        message.setContent(sendMap.get("content"));
        message.setAddr(addr);
        message.setCopyTos("0");
        message.setLang(langString);
        message.setLat(lat);
        message.setLng(lng);
        message.setPreviewSize(previewSize);
        message.setRecipients(sendMap.get("recipients"));
        File file = null;
        if (StringUtil.isNotBlank(path))
            file = new File(path);
        message.setSendPhotoFile(file);
        File fileWav = null;
        if (StringUtil.isNotBlank(wavFile))
            fileWav = new File(wavFile);
        message.setSendWavFile(fileWav);
        message.setSendWavDuration(String.valueOf(timeLong));
        message.setToken(mSharedPreferences.getString("currenttoken", "notoken"));
        // The account's type, not the row's, sets msgType; dataToObjetc parses it back and chooses
        // content by it.
        message.setMsgType(String.valueOf(account.getType()));
        message.setReplayMsgId("");
        message.setGroupId(groupId);
        message.setPubAccount(account.getAccount());
        //保存本地消息
        msgDataUpdate.saveMsg(dataToObjetc(message));
        photoFile = null;
        wavFile = null;
        thumbPictureFile = null;
        previewSize = null;
        content = null;
        path = null;
        // Runs after the reset but uses messageData, which still holds the map from
        // addTempSentMessageData.
        sendMsgUpdateData();

        //发送路径
        String url = mSharedPreferences.getString("serverURL",
                "https://m.server.example") + "/helper/pubaccount/replayMessageV2";
        // The reply is handled by sendMsgResult, which swaps out the pending row.
        HttpProtocolService.sendProtocol(url, message, "file",
                ProtocolType.MSGSENDFORMER, sendMsgResult);
    }

    /**
     * Turns each pending map into a MessageData and appends it, leaving sendingData at the last
     * one for sendMsgResult. Rows from the current user get the outgoing type and the user's
     * photo, others the incoming type and the account icon; voice rows show the wav path with the
     * duration in ext, photo rows the picture path.
     */
    private void sendMsgUpdateData() {
        if (!messageData.isEmpty()) {
            for (Map<String, String> map : messageData) {
                MessageData msg = new MessageData();
                msg.setContent(map.get("content"));
                msg.setTo(map.get("recipients"));
                msg.setFrom(map.get("senderId"));
                msg.setToken(token);
                // parseLong would throw on a missing timeStamp; addTempSentMessageData always sets
                // one.
                msg.setSendtime(Long.parseLong(map.get("timeStamp")));
                msg.setName(map.get("senderName"));
                // Maps built by addTempSentMessageData carry userId as senderId, so sends take
                // this branch.
                if (map.get("senderId").equals(userId)) {
                    msg.setType(MessageDataTools.getAccountMsgType(Integer.parseInt(map.get("type")), true));
                	msg.setIcon(mSharedPreferences.getString("userphotoweb", ""));
                } else {
                    msg.setType(MessageDataTools.getAccountMsgType(Integer.parseInt(map.get("type")), false));
                	msg.setIcon(account.getIcon());
                }
                switch (Integer.parseInt(map.get("type"))) {
                    case 2:
                        msg.setContent(map.get("wavUrl"));
                        msg.setExt(map.get("wavDuration"));
                        break;
                    case 3:
                        msg.setContent(map.get("picUrl"));
                        break;
                    default:
                        break;
                }
                datas.add(msg);
                sendingData = msg;
            }
            adapter.setData(datas);
            Util.print("msgList.size():  " + datas.size());
            adapter.notifyDataSetChanged();
            // Jumps to the end at once, unlike scrollToBottom, which waits for a post.
            listView.getRefreshableView().setSelection(datas.size());
        }
    }

    /**
     * Replaces datas with the list getAccountMsg returns, the same ordering applied to each
     * fetched page.
     */
    private void sortList() {
        datas = MessageDataTools.getAccountMsg(datas);
    }

    /**
     * Posts the jump so it runs after pending layout, once newly added rows exist; does nothing
     * when datas is empty, and sets isUpdate when it runs.
     */
    public void scrollToBottom() {
        if (datas != null && datas.size() > 0) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.getRefreshableView().setSelection(datas.size());
                    isUpdate = true;
                }
            });
        }
    }

    /**
     * Same as scrollToBottom but waits 400 ms; the handler uses it for what 6.
     */
    public void scrollToBottomDelay() {
        if (datas != null && datas.size() > 0) {
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.getRefreshableView().setSelection(datas.size());
                    isUpdate = true;
                }
            }, 400);
        }
    }

    /**
     * Builds the stored copy of an outgoing request: content by msg type, with 1 and 2 kept and 3
     * turned into a preview path added to the image list, sender as the user, recipient as the
     * public account, and today's TimeUtil value as both send time and status. Other types leave
     * content unset.
     */
    private MessageData dataToObjetc(SendMsgPro msg) {
        MessageData data = new MessageData();
        int type = Integer.parseInt(msg.getMsgType());
        long time = TimeUtil.getToDay();
        switch (type) {
            case 1:
                data.setContent(msg.getContent());
                break;
            case 2:
                data.setContent(msg.getContent());
                break;
            case 3:
                String str = msg.getContent();
                // Example for type 3: x/y.png is added to images and stored as x/pre/y.png.
                ImageItem item = new ImageItem(time, str);
                MessageActivity.images.add(item);
                String image = str.substring(str.lastIndexOf("/"), str.length());
                data.setContent(str.replace(image, "/pre" + image));
                break;
            default:
                break;
        }
        data.setIcon(iocn);
        data.setToken(token);
        data.setTo(msg.getPubAccount());
        data.setFrom(userId);
        data.setType(MessageDataTools.getAccountMsgType(type, true));
        data.setId(String.valueOf(msg.getMsgId()));
        data.setExt(String.valueOf(msg.getSendWavDuration()));
        data.setSendtime(time);
        data.setName(account.getName());
        data.setSendStatus(String.valueOf(time));
        return data;
    }

    /**
     * Returns a new list of the same objects, each given the user's photo when sent from
     * userLongid and the account icon otherwise, so the originals change too.
     */
    private List<MessageData> getIocn(List<MessageData> dataMsg) {
        List<MessageData> msgs = new ArrayList<>();
        for (MessageData data : dataMsg) {
            if (data.getFrom().equals(userLongid)) {
                data.setIcon(iocn);
            } else {
                data.setIcon(account.getIcon());
            }
            msgs.add(data);
        }
        return msgs;
    }

    /**
     * Removes the row from datas first; a non-numeric id is then only dropped from sendFailedMsg,
     * while a numeric id is also deleted on the server with the reply going to delResult.
     */
    private void deleteMsg(String id) {
        delData(id);
        adapter.notifyDataSetChanged();
        if (!StringUtil.isNumeric(id)) {
            if (sendFailedMsg != null && sendFailedMsg.size() > 0) {
                // Removing at i while i still advances skips the entry that slides into i, so of
                // two adjacent equal ids only the first goes.
                for (int i = 0; i < sendFailedMsg.size(); i++) {
                    if (id.equals(sendFailedMsg.get(i).getId())) {
                        sendFailedMsg.remove(i);
                    }
                }
            }
        } else {
            DeleteMessage delMsg = new DeleteMessage();
            delMsg.setMsgId(id);
            delMsg.setToken(token);
            delMsg.setLang(langString);
            sendRequest(
                    mSharedPreferences.getString("serverURL", "https://m.server.example") + "/helper/pubaccount/delMsgById",
                    delMsg, "POST", ProtocolType.MESSAGEDELETE, delResult);
        }
    }

    /**
     * Removes only the first row whose id equals id and stops; nothing changes when no row matches
     * or datas is empty.
     */
    private void delData(String id) {
        if (datas != null && datas.size() > 0) {
            for (int i = 0; i < datas.size(); i++) {
                // Rows with a null id compare as unequal here, but a null id argument throws once
                // the list has rows.
                if (id.equals(datas.get(i).getId())) {
                    datas.remove(i);
                    return;
                }
            }
        }
    }
}
