/*
 * Shows the work-circle feed. The screen has a list of posts with their likes and reviews, a
 * header with the user's background image and photo, and a bottom bar for typing reviews with
 * smileys. onCreate reads the current user, requests the feed, builds views and listeners, and
 * schedules a reminder poll that runs once a minute; onResume posts the poll again and reloads the
 * feed. Each server reply arrives in a RequestResult callback: feed replies fill datas, which
 * croodinateData rewrites before the expandable list adapter shows it, and successful reviews,
 * likes and deletions trigger a full reload. mHandler is handed to the list adapter and turns
 * messages 0 to 3 into deletes, likes and opening the input bar, while msgId and reUserId carry
 * the target post and reply author from the tap that opens the bar to the send button.
 */
package com.zallevan.officehelper.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.follow.FollowActivity;
import com.zallevan.officehelper.activity.message.MessageAllPicActivty;
import com.zallevan.officehelper.adapter.GridViewAdapter;
import com.zallevan.officehelper.adapter.WokMomentExpandableListAdapter;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.cache.ContactsCache;
import com.zallevan.officehelper.constants.ClientConfig;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.protocol.result.Comment;
import com.zallevan.officehelper.protocol.result.NewReview;
import com.zallevan.officehelper.protocol.result.NewReviewResult;
import com.zallevan.officehelper.protocol.result.News;
import com.zallevan.officehelper.protocol.result.WorkMomentResult;
import com.zallevan.officehelper.protocol.send.BaseSend;
import com.zallevan.officehelper.protocol.send.NewReviewSend;
import com.zallevan.officehelper.protocol.send.NewsDelSend;
import com.zallevan.officehelper.protocol.send.ReviewDelSend;
import com.zallevan.officehelper.protocol.send.WorkMomentMsg;
import com.zallevan.officehelper.protocol.send.WorkMomentReviewSend;
import com.zallevan.officehelper.protocol.send.WorkMomentSend;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.BigImageFileUtil;
import com.zallevan.officehelper.util.FileUtil;
import com.zallevan.officehelper.util.ImageTool;
import com.zallevan.officehelper.util.SmileyParser;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.CircleFlowIndicator;
import com.zallevan.officehelper.widget.PhotoView;
import com.zallevan.officehelper.widget.ToolBar;
import com.zallevan.officehelper.widget.ViewFlow;
import com.zallevan.officehelper.widget.listview.MainExpandableListView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 工作圈
 */
public class WorkMomentActivity extends BaseActivityWithPattern {

    private String TAG = "WorkMomentActivity";
    /**
     * Replaced by the stored current user id in onCreate. It is compared with review authors to
     * choose between deleting a review and replying to it, and with likers in croodinateData.
     */
    private String userId = "456456";//当前用户Id
    private String userName = "";//当前用户姓名
    private MainExpandableListView listView;
    private List<News> datas = new ArrayList<News>();
    /**
     * Index in datas up to which croodinateData has already rewritten items. A full reload resets
     * it to 0, and each pass sets it to datas.size(), so a load-more page only processes the items
     * it appended.
     */
    private int coordinatedCount = 0;//已处理的数据条数
    private WokMomentExpandableListAdapter workMomentAdapter;
    private ContactDataUpdate mContactDataUpdate;
    //listview header
    private ImageView bgImage, photoImage, tipImage;
    private TextView userNameText, tipTextview;
    private LinearLayout bgLayout, tipLyout;
    /**
     * Server path of the background image from the feed reply, or a local file path after a
     * picture is picked. addHeadViewData prefixes serverUrl when downloading it and compares it
     * with the URL cached in momentpreferences.
     */
    private String bgUrl = "", userImage = "";//user image
    //bottom
    private LinearLayout divly;
    private RelativeLayout expressionly;
    private RelativeLayout momentLy;//发送评论绑定控件
    private EditText msgEditText;//发送文本输入框
    /**
     * Smiley spans inserted into the input, in insertion order; cleared together with smile when a
     * non-blank review is sent.
     */
    private List<CharSequence> cs = new ArrayList<CharSequence>();//存储表情集合
    /**
     * Id of the post that the pending review targets; set by showPopWindow and read by the send
     * button.
     */
    private int msgId = 0;
    private ImageView expressionBtn;//表情按钮
    private ImageView sendBtn;// 发送按钮
    private ViewFlowAdapter viewFlowAdapter;
    private ViewFlow viewFlow; //滑动控件
    private LinearLayout reviewly;//评论内容
    /**
     * Author of the review being replied to; empty means a review on the post itself. Set by a
     * child click, and cleared by handler message 3 and after each send.
     */
    private String reUserId = "";//评论对象Id
    private String content = "";//评论内容
    private FrameLayout fl;//头布局
    // 表情与其对应文本
    public static final Hashtable<CharSequence, String> smile = new Hashtable<CharSequence, String>();
    /**
     * Timestamp taken from the latest reminder reply and passed to WorkMomentMyMsgActivity when
     * the tip row is tapped.
     */
    private long time = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_moment);
        // setListener reads the static ToolBar button fields, so the toolbar is built first.
        initToolBar();
        userId = PrefName.getCurrUserId();
        userName = ContactsCache.getInstance().getNameById(PrefName.getCurrUserId());
        userImage = mSharedPreferences.getString("userphotoweb", "");//用户头像
        getWorkMomentData();
        // initViews must run before setListener, which attaches listeners to the views it looks
        // up.
        initViews();
        setListener();
        // Starts polling for new reminders every 60000 ms. onStop removes it, and onResume posts
        // it again.
        mHandler.postDelayed(runnable, 60000);//时间间隔为1分钟
    }

    private void initToolBar() {
        ToolBar mToolBar = new ToolBar(this);
        mToolBar.setToolbarCentreText(getString(R.string.work_moment_title));
        mToolBar.setimage(ToolBar.right_btn, R.drawable.ico_newpeople);
    }

    private void setListener() {
        ToolBar.left_btn.setOnClickListener(listener);
        ToolBar.right_btn.setOnClickListener(listener);
        ToolBar.right_btn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                jumpToMsg(false);
                return true;
            }
        });
        momentLy.setOnClickListener(listener);
        expressionBtn.setOnClickListener(listener);
        sendBtn.setOnClickListener(listener);
        msgEditText.setOnClickListener(listener);
        tipLyout.setOnClickListener(listener);
        listView.setOnRefreshListener(onRefreshListener);
        listView.setOnLoadingListener(onLoadingListener);
    }

    private void initViews() {
        listView = (MainExpandableListView) findViewById(R.id.work_moment_listview);
        listView.setGroupIndicator(null);// 去掉分组指示器
        // Later requests read the serverURL key from these preferences.
        mSharedPreferences = getSharedPreferences("smartofficepreferences",
                Activity.MODE_PRIVATE);
        fl = (FrameLayout) findViewById(R.id.toolbar_ly);
        // The header goes in before setAdapter below. addHeadViewData then fills it; while bgUrl
        // is empty it shows the background-setting prompt.
        addHeaderView();
        addHeadViewData();
        mContactDataUpdate = ContactDataUpdate.getInstance();
        // The adapter receives mHandler so that row actions come back here as messages.
        workMomentAdapter = new WokMomentExpandableListAdapter(this, mHandler);
        listView.setAdapter(workMomentAdapter);
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
                // After croodinateData, children are only reviews, so childPosition indexes the
                // filtered comment list. Tapping your own review offers deletion; tapping someone
                // else's opens the input with a hint naming that author, and the review becomes a
                // reply to them.
                reUserId = datas.get(groupPosition).getComment().get(childPosition).getReviewer();
                if (reUserId.equals(userId)) {
                    delMsgDialog(datas.get(groupPosition).getComment().get(childPosition).getId());
                } else {
                    String hint = getString(R.string.work_moment_msg_review);
                    // The localized hint has a format slot for the name of the review's author.
                    hint = String.format(hint, mContactDataUpdate.getNameById(reUserId));
                    msgEditText.setHint(hint);
                    showPopWindow(datas.get(groupPosition).getId());
                }
                return true;
            }
        });
        reviewly = (LinearLayout) findViewById(R.id.work_moment_review_ly);
        msgEditText = (EditText) findViewById(R.id.moment_message_text_input_edit);
        viewFlow = (ViewFlow) findViewById(R.id.work_moment_send_viewflow);
        viewFlowAdapter = new ViewFlowAdapter(this);
        viewFlow.setAdapter(viewFlowAdapter);
        viewFlowAdapter = new ViewFlowAdapter(this);
        // The dot indicator shows which smiley page the ViewFlow is on.
        CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.work_moment_send_viewflowindic);
        indic.setFillColor(Color.BLACK);
        indic.setStrokeColor(Color.GRAY);
        viewFlow.setFlowIndicator(indic);
        momentLy = (RelativeLayout) findViewById(R.id.work_moment_layout);
        expressionBtn = (ImageView) findViewById(R.id.moment_message_expression_btn);
        sendBtn = (ImageView) findViewById(R.id.moment_message_send_btn);
        expressionly = (RelativeLayout) findViewById(R.id.moment_send_expression_layout);
        divly = (LinearLayout) findViewById(R.id.work_moment_dialog_bg);
    }

    /**
     * addHeaderView:(添加头布局)
     */
    private void addHeaderView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View searchBarView = inflater.inflate(R.layout.header, null);
        bgImage = (ImageView) searchBarView.findViewById(R.id.work_moment_bg_image);
        photoImage = (ImageView) searchBarView.findViewById(R.id.work_moment_photo);
        userNameText = (TextView) searchBarView.findViewById(R.id.work_moment_username);
        bgLayout = (LinearLayout) searchBarView.findViewById(R.id.work_moment_setting_bg);
        tipLyout = (LinearLayout) searchBarView.findViewById(R.id.work_moment_tip_ly);
        tipImage = (ImageView) searchBarView.findViewById(R.id.work_moment_tip_iv);
        tipTextview = (TextView) searchBarView.findViewById(R.id.work_moment_tip_tv);
        listView.addHeaderView(searchBarView);//添加头布局
    }

    /**
     * 产生Listview数据
     */
    private void initListView() {
        // The header is redrawn only when a background path is known; otherwise it keeps its
        // current state.
        if (StringUtil.isNotBlank(bgUrl)) {
            addHeadViewData();
        }
        if (datas != null) {
            // This must run before setList, so the adapter gets likes folded into favourUser and
            // favour, and only reviews as children.
            croodinateData();//数据处理
            workMomentAdapter.setList(datas);
            workMomentAdapter.notifyDataSetChanged();
            // Group expansion is applied after notifyDataSetChanged, so posts with reviews open on
            // the refreshed data.
            showchild();//显示书写数据行
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, which includes a cancelled picture pick.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Gallery pick: decode the chosen content Uri, write it to the fixed background
                // file, shrink it to at most 1080 by 1080, show it and upload it.
                case ClientConfig.SELECT_PICTURE_REQUEST:
                    try {
                        Uri oriUri = data.getData();
                        ContentResolver cr = this.getContentResolver();
                        InputStream in = cr.openInputStream(oriUri);
                        Bitmap bitmap;
                        try {
                            bitmap = BitmapFactory.decodeStream(in);
                        } finally {
                            try {
                                if (in != null) {
                                    in.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // decodeStream returns null for content it cannot decode; the pick is then
                        // dropped without any message.
                        if (bitmap == null) {
                            break;
                        }
                        // saveBgImage always names the same bg.jpg, so a new background overwrites
                        // the previous one.
                        bgUrl = FileUtil.saveBitmapToFile(saveBgImage(), bitmap);//保存bitmap到本地
                        // The decoded bitmap is recycled once written, and the view gets a fresh
                        // one decoded from the saved file.
                        bitmap.recycle();
                        // A blank path from saveBitmapToFile is treated as a failed save and
                        // reported with a toast.
                        if (StringUtil.isNotBlank(bgUrl)) {
                            BigImageFileUtil.resizeImageFile(new File(bgUrl), 1080, 1080);//重设照片大小
                            bgImage.setImageBitmap(ImageTool.compressImage(bgUrl));
                            changeImageBg(bgUrl);//上传图片
                            Util.print("path:  " + bgUrl);
                        } else {
                            Util.sendToast(this, getString(R.string.work_moment_new_image));
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
                case ClientConfig.BG_PICTURE_REQUEST:
                    // No data is read from the Intent here: the image is taken from the fixed
                    // bg.jpg path, then shown and uploaded.
                    bgUrl = saveBgImage().getPath();
                    bgImage.setImageBitmap(ImageTool.compressImage(bgUrl));
                    changeImageBg(bgUrl);//上传图片
                    break;
                default:
                    // Any other request code that returns RESULT_OK shows a failure toast.
                    Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * jumpToMsg:跳转到发表页面
     */
    private void jumpToMsg(boolean photo) {
        // photo false opens the text post screen; true opens the image post screen.
        if (!photo) {
            JumpToActivity(WorkMomentMessageActivity.class);
        } else {
            JumpToActivity(WorkMomentMessageImageActivity.class);
        }
    }

    /**
     * getWorkMomentData:(获取工作圈数据).
     * <p/>
     * void
     */
    private void getWorkMomentData() {
        // First page request: a plain BaseSend with no max id, unlike loadNextPageData. Its reply
        // goes to getResult, which replaces datas.
        BaseSend send = new BaseSend();
        send.setToken(token);
        send.setLang(langString);
        sendRequest(serverUrl + "/helper/workhome/getmyfocususernews", send, "POST", ProtocolType.WORKMOMENTALL, getResult);
    }

    /**
     * 发表评论
     */
    public void sendReviewMsg(WorkMomentReviewSend workMomentReviewSend) {
        // Serves both likes (handler message 2) and text reviews (send button). The input bar is
        // closed first, then the caller's fields are copied into a fresh send.
        hideRelayout();
        WorkMomentReviewSend send = new WorkMomentReviewSend();
        send.setContent(workMomentReviewSend.getContent());
        send.setFavour(workMomentReviewSend.getFavour());
        send.setMsgId(workMomentReviewSend.getMsgId());
        // The reviewer is always set to userLongid, whatever the caller put in its own send.
        send.setReviewer(userLongid);
        send.setType(workMomentReviewSend.getType());
        send.setUserId(workMomentReviewSend.getUserId());
        send.setLang(langString);
        send.setToken(token);
        sendRequest(serverUrl + "/helper/workhome/review", send, "POST", ProtocolType.WORKMOMENTREVIEW, resultReview);
    }

    RequestResult getResult = new RequestResult() {
        public ProtocolType getType() {
            return ProtocolType.WORKMOMENTALL;
        }

        public void onSuccess(Object result) {
            super.onSuccess(result);
            WorkMomentResult workMomentResult = (WorkMomentResult) result;
            // If data or resObj is missing, datas, bgUrl and coordinatedCount stay unchanged; the
            // list is still redrawn below.
            if (workMomentResult != null && workMomentResult.getData() != null && workMomentResult.getData().getResObj() != null) {
                bgUrl = workMomentResult.getData().getResObj().getBgImage();//获取背景图
                List<News> newDatas = workMomentResult.getData().getResObj().getNews();//获取数据
                // A full reload replaces datas, so coordinatedCount returns to 0 and
                // croodinateData rewrites every new item.
                datas.clear();
                coordinatedCount = 0;
                if (newDatas != null) {
                    datas.addAll(newDatas);
                }
            }
            // This handler answers the initial load, pull-to-refresh and reloads after actions, so
            // both list indicators are stopped.
            listView.onRefreshComplete();
            listView.onLoadComplete();
            initListView();
        }

        ;

        public void onFailure(CharSequence message) {
            super.onFailure(message);
        }

        ;

        public void OnErrorResult(CharSequence message) {
            super.OnErrorResult(message);
        }

        ;
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Removing first keeps a single pending poll. The copy posted in onCreate is replaced, not
        // doubled, on the first resume.
        mHandler.removeCallbacks(runnable);
        mHandler.postDelayed(runnable, 60000);//时间间隔为1分钟
        // Every return to this screen reloads the whole feed.
        getWorkMomentData();//获取工作圈数据
    }

    static WorkMomentActivity workMomentActivity;

    public static WorkMomentActivity getInstance() {
        if (workMomentActivity == null) {
            workMomentActivity = new WorkMomentActivity();
        }
        return workMomentActivity;
    }

    /**
     * Shared reply handler for likes and reviews. A success reloads the whole feed, so like state
     * and comments come from the server again.
     */
    public RequestResult resultReview = new RequestResult() {
        public ProtocolType getType() {
            return ProtocolType.WORKMOMENTREVIEW;
        }

        public void onSuccess(Object result) {
            super.onSuccess(result);
            getWorkMomentData();//刷新本身数据
        }

        ;

        public void onFailure(CharSequence message) {
            super.onFailure(message);
        }

        ;

        public void OnErrorResult(CharSequence message) {
            super.OnErrorResult(message);
        }

        ;
    };

    /**
     * Reply to the background upload. Nothing beyond the base handling happens, so the header
     * keeps the image already shown locally.
     */
    RequestResult requestResult = new RequestResult() {
        public ProtocolType getType() {
            return ProtocolType.CHANGEIMAGE;
        }

        public void onSuccess(Object result) {
            super.onSuccess(result);
        }

        ;

        public void onFailure(CharSequence message) {
            super.onFailure(message);
        }

        ;

        public void OnErrorResult(CharSequence message) {
            super.OnErrorResult(message);
        }

        ;
    };

    //删除消息
    RequestResult delResult = new RequestResult() {
        public ProtocolType getType() {
            return ProtocolType.MOMENTDELETE;
        }

        public void onSuccess(Object result) {
            super.onSuccess(result);
            getWorkMomentData();//获取工作圈数据
        }

        ;

        public void onFailure(CharSequence message) {
            super.onFailure(message);
        }

        ;

        public void OnErrorResult(CharSequence message) {
            super.OnErrorResult(message);
        }

        ;
    };


    //上传背景图
    private void changeImageBg(String file) {
        // Sent with the "morefile" method. Only token and file carry data; unlike the other
        // requests, lang is sent empty.
        WorkMomentMsg msg = new WorkMomentMsg();
        msg.setWords("");
        msg.setType(0);
        msg.setAddr("");
        msg.setLat("");
        msg.setLng("");
        msg.setToken(token);
        msg.setLang("");
        msg.setFile(file);
        // The base URL comes from the serverURL preference with a built-in default, not from the
        // serverUrl field the feed requests use.
        sendRequest(mSharedPreferences.getString("serverURL", "https://server.example") + "/helper/workhome/changeBgImage", msg, "morefile", ProtocolType.CHANGEIMAGE, requestResult);
    }

    /**
     * 删除消息
     */
    private void deleteMsg(int id, boolean isReview) {
        // isReview chooses both endpoint and body: false deletes a post by msgId, true deletes a
        // review by rid. Example: handler message 1 with obj 42 sends a ReviewDelSend with rid 42
        // to deleteReviewById.
        String url;
        Object sendBody;

        if (!isReview) { //删除消息
            NewsDelSend send = new NewsDelSend();
            send.setMsgId(id);
            send.setToken(token);
            send.setLang(langString);
            url = "/helper/workhome/deleteNewsById";
            sendBody = send;
        } else { //删除评论
            ReviewDelSend send = new ReviewDelSend();
            send.setRid(id);
            send.setToken(token);
            send.setLang(langString);
            url = "/helper/workhome/deleteReviewById";
            sendBody = send;
        }

        sendRequest(mSharedPreferences.getString("serverURL", "https://server.example") + url, sendBody, "POST", ProtocolType.MOMENTDELETE, delResult);
    }


    /**
     * 数据处理
     */
    private void croodinateData() {
        // Rewrites each News in place. Entries of type 0 are likes and every other type is a
        // review. Only the reviews stay in the comment list. Liker names go into favourUser and
        // the current user's like state goes into favour. Example: likes by A (favour 0) and by
        // the current user (favour 0), plus one review by B. The result is favourUser "A,<own
        // name>", favour 1, and comments holding only B's review. Because the type-0 entries are
        // removed, each item is processed once: coordinatedCount counts the items already done.
        if (datas != null) {
            // The subList covers only items not yet rewritten. With coordinatedCount 10 and 15
            // items, indices 10 to 14 are processed.
            for (News news : datas.subList(coordinatedCount, datas.size())) {
                List<Comment> review = new ArrayList<Comment>();
                // Items with a null comment list are left as they are, favour and favourUser
                // included.
                if (news.getComment() != null) {
                    StringBuffer favourUser = new StringBuffer();
                    int fav = 0;
                    for (int i = 0; i < news.getComment().size(); i++) {
                        if (news.getComment().get(i).getType() == 0) {
                            // Favour 0 marks an active like and adds the liker's name. Other
                            // favour values on a type-0 entry add no name and, for the current
                            // user, set fav to 0.
                            if (news.getComment().get(i).getFavour() == 0) {
                                favourUser.append(mContactDataUpdate.getNameById(news.getComment().get(i).getReviewer())).append(",");
                            }
                            if (news.getComment().get(i).getReviewer().equals(userId)) {
                                // Each matching entry overwrites fav, so the last type-0 entry by
                                // the current user decides the like state.
                                fav = news.getComment().get(i).getFavour() == 0 ? 1 : 0;
                            }
                        } else {
                            review.add(news.getComment().get(i));
                        }
                    }
                    // The list is cleared in place and refilled with reviews only, so later passes
                    // and the adapter never see type-0 entries.
                    news.getComment().clear();
                    if (StringUtil.isNotBlank(favourUser.toString())) {
                        // The trailing comma is dropped; for "A,B," this keeps "A,B". With no
                        // active likes, setFavourUser is not called.
                        news.setFavourUser(favourUser.substring(0, favourUser.length() - 1));
                        news.getComment().addAll(review);
                    } else {
                        news.getComment().addAll(review);
                    }
                    news.setFavour(fav);
                }
            }
            // Everything up to the end is marked done, including items skipped for a null comment
            // list.
            coordinatedCount = datas.size();
        }
    }

    /**
     * addHeadViewData:(设置属性).
     * <p/>
     * void
     */
    private void addHeadViewData() {
        Bitmap bitmap = null;
        if (StringUtil.isNotBlank(bgUrl)) {
            // This early return, taken only when a background is known but the header is not
            // built, also skips the user photo and name below.
            if (bgLayout == null) {
                return;
            }
            // A known background hides the background-setting prompt; without one, the prompt is
            // made visible.
            bgLayout.setVisibility(View.GONE);
            SharedPreferences momentpre = getSharedPreferences("momentpreferences", Activity.MODE_PRIVATE);
            String file = momentpre.getString("image", "");
            // The last downloaded URL is stored under "image" in momentpreferences. When it
            // matches, the local bg.jpg is decoded and nothing is downloaded.
            if (file.equals(bgUrl)) { //bgUrl 与保存URL相同则读取缓存
                Util.print("saveBgImage().getPath():  " + saveBgImage().getPath());
                bitmap = ImageTool.compressImage(saveBgImage().getPath());
            } else {
                // The new URL is recorded before the download. The callback writes the image to
                // bg.jpg, so the next call with the same URL reads it locally.
                SharedPreferences.Editor editor = momentpre.edit();
                editor.putString("image", bgUrl);
                editor.commit();
                // A non-null return is shown at once below, and the callback also sets the image
                // when it finishes.
                bitmap = new AsyncImageLoader().loadDrawable(serverUrl + bgUrl,
                        new AsyncImageLoader.ImageCallback() {
                            public void imageLoaded(Bitmap imageDrawable,
                                                    String imageUrl) {
                                bgImage.setImageBitmap(imageDrawable);
                                FileUtil.saveBitmapToFile(saveBgImage(), imageDrawable);
                            }
                        });
            }
            if (bitmap != null) {
                bgImage.setImageBitmap(bitmap);//设置背景图
            }
        } else {
            bgLayout.setVisibility(View.VISIBLE);
        }
        if (userImage != null) {
            bitmap = null;
            // The default photo is set first, so the view is never empty while the user's photo
            // loads. A blank userImage keeps the rounded default.
            Bitmap defaultBitmap = ImageTool.drawableToBitmapByBD(getResources().getDrawable(R.drawable.nophoto));//设置默认头像
            photoImage.setImageBitmap(defaultBitmap);
            if (StringUtil.isNotBlank(userImage)) {
                bitmap = new AsyncImageLoader().loadDrawable(serverUrl + userImage,
                        new AsyncImageLoader.ImageCallback() {
                            public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
                                photoImage.setImageBitmap(ImageTool.getRoundedBitmap(imageDrawable));
                            }
                        });
            }
            if (bitmap != null) {
                photoImage.setImageBitmap(ImageTool.getRoundedBitmap(bitmap));
            } else {
                photoImage.setImageBitmap(ImageTool.getRoundedBitmap(defaultBitmap));
            }
        }
        userNameText.setText(userName);
        //监听头像
        photoImage.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("userId", userId);
                bundle.putString("bgUrl", bgUrl);
                JumpToActivity(WorkMomentUserActivity.class, bundle);
            }
        });
        //大背景图
        bgImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the background opens the popup window offered by PhotoView.
                PhotoView.popupBgImageWindow(WorkMomentActivity.this);
            }
        });
    }

    //点击编辑框
    private void showPopWindow(int id) {
        // The target post is remembered here so the send button knows which post the review
        // belongs to.
        msgId = id;
        //弹出软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The bar is made visible before focus is requested, since a hidden view cannot take
        // focus.
        momentLy.setVisibility(View.VISIBLE);
        msgEditText.setFocusableInTouchMode(true);
        msgEditText.requestFocus();
        // showSoftInput opens the keyboard, leaving it open if it already is.
        imm.showSoftInput(msgEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * hideRelayout:(隐藏评论窗口).
     * <p/>
     * void
     */
    private void hideRelayout() {
        // Acts only while reviewly is visible. Otherwise nothing is hidden or cleared, including
        // when sendReviewMsg calls this.
        if (reviewly.getVisibility() == View.VISIBLE) {
            momentLy.setVisibility(View.INVISIBLE);
            msgEditText.setText("");
            //关闭软键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(msgEditText.getWindowToken(), 0);
        }
    }

    /**
     * 删除消息提示框
     *
     * @param id
     */
    private void delMsgDialog(final int id) {
        // Called only for the user's own reviews, so the single delete item removes a review
        // (isReview true).
        new AlertDialog.Builder(this).setTitle(getString(R.string.work_moment_del_title))
                .setItems(new String[]{getString(R.string.delete)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    // Index 0 is the only item in the list.
                                    case 0:
                                        deleteMsg(id, true);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }).show();
    }

    /**
     * 显示书写数据行
     */
    private void showchild() {
        // Expands each post that has at least one review; posts without reviews are left in
        // whatever state they were in.
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).getComment() != null && datas.get(i).getComment().size() > 0) {
                listView.expandGroup(i);
            }
        }
    }

    //监听
    private OnClickListener listener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.toolbar_left_back_btn:
                    finish();
                    break;
                case R.id.toolbar_right_btn:
                    // The right toolbar button opens the menu dialog for text posts, image posts
                    // and following.
                    dialog(WorkMomentActivity.this);
                    break;
                // A tap on the bar's own background closes the input bar.
                case R.id.work_moment_layout:
                    hideRelayout();
                    break;
                //点击发送编辑框
                case R.id.moment_message_text_input_edit:
                    // Tapping the input hides the smiley panel so that the keyboard takes its
                    // place.
                    expressionly.setVisibility(View.GONE);
                    break;
                // 选择表情
                case R.id.moment_message_expression_btn:
                    // The smiley panel and the keyboard take turns: showing the panel hides the
                    // keyboard, and a second tap just hides the panel.
                    if (expressionly.getVisibility() == View.GONE) {
                        expressionly.setVisibility(View.VISIBLE);
                        Util.hideKeyboard(msgEditText, WorkMomentActivity.this);
                    } else {
                        expressionly.setVisibility(View.GONE);
                    }
                    break;
                // 发送
                case R.id.moment_message_send_btn:
                    WorkMomentReviewSend send = new WorkMomentReviewSend();
                    content = msgEditText.getText().toString();
                    // Blank input sends nothing and leaves the bar open.
                    if (StringUtil.isNotBlank(content)) {
                        // Each inserted smiley is swapped back to its text code, in the order
                        // they appear in the input. Both collections are cleared only when a
                        // non-blank message is sent.
                        content = WorkMomentDetailActivity.smileyText(msgEditText.getText());
                        cs.clear();
                        smile.clear();
                        send.setContent(content);
                        send.setFavour(0);
                        send.setMsgId(msgId);
                        // Left empty on purpose, since sendReviewMsg replaces it with userLongid.
                        send.setReviewer("");
                        // Type 1 marks a text review; croodinateData keeps any non-zero type as a
                        // review.
                        send.setType(1);
                        // An empty reUserId sends a review on the post itself; it is cleared so
                        // the next review does not reuse it.
                        send.setUserId(reUserId);
                        reUserId = "";
                        sendReviewMsg(send);
                    }
                    break;
                //点击新评论提示
                case R.id.work_moment_tip_ly:
                    // The tip is hidden once opened and shows again only when the next poll
                    // reports new reminders.
                    tipLyout.setVisibility(View.GONE);
                    Bundle bundle = new Bundle();
                    bundle.putLong("time", time);
                    bundle.putBoolean("flag", true);
                    JumpToActivity(WorkMomentMyMsgActivity.class, bundle);
                    break;
                default:
                    break;
            }
        }
    };

    // 图片显示
    private Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            // The source string is parsed as a drawable resource id; a non-numeric source throws
            // NumberFormatException.
            int smileyNo = Integer.parseInt(source);

            Drawable drawable = getResources().getDrawable(smileyNo);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int w, h;
            // Screens wider than 900 px use the drawable's intrinsic size; narrower ones halve it,
            // so a 64 by 64 drawable becomes 32 by 32.
            if (dm.widthPixels > 900) {
                w = drawable.getIntrinsicWidth();
                h = drawable.getIntrinsicHeight();
            } else {
                w = drawable.getIntrinsicWidth() / 2;
                h = drawable.getIntrinsicHeight() / 2;
            }
            drawable.setBounds(0, 0, w, h);
            return drawable;
        }
    };

    /**
     * Supplies the pages of smiley grids for the ViewFlow. Each page is a seven-column GridView
     * filled by a GridViewAdapter for that page index.
     */
    class ViewFlowAdapter extends BaseAdapter {
        private Context context = null;

        public ViewFlowAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // The page count is fixed at 8.
            return 8;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int pos, View convertView, ViewGroup parent) {
            GridView gridView;
            // A recycled view is reused as the grid; a new one is configured only when none is
            // given.
            if (convertView == null) {
                gridView = new GridView(context);
                gridView.setNumColumns(7);
                gridView.setVerticalSpacing(20);
                gridView.setHorizontalSpacing(8);
                gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                gridView.setColumnWidth(60);
                gridView.setGravity(Gravity.CENTER);
            } else {
                gridView = (GridView) convertView;
            }
            // A new GridViewAdapter is set even on a recycled grid, so it shows the smileys of
            // page pos.
            GridViewAdapter apt = new GridViewAdapter(context, pos);
            gridView.setAdapter(apt);
            gridView.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Cell 20 works as backspace and deletes the one character before the cursor.
                    // Other cells are smileys with global index pos * 20 + position; for example,
                    // page 2 cell 5 gives 45.
                    if (position == 20) {
                        content = msgEditText.getText().toString();
                        int selectionStart = msgEditText.getSelectionStart();
                        // Nothing is deleted when the input is blank or the cursor is at the
                        // start.
                        if (StringUtil.isNotBlank(content) && selectionStart > 0) {
                            msgEditText.getText().delete(selectionStart - 1, selectionStart);
                        }
                    } else {
                        CharSequence s = SmileyParser.getSmileByPosition(pos * 20 + position);
                        int index = msgEditText.getSelectionStart();
                        // The smiley span is inserted at the cursor, not appended.
                        msgEditText.getText().insert(index, s);
                        int j = position + pos * 20;
                        // The span's text code is recorded so the send path can turn the smiley
                        // back into text.
                        smile.put(s, SmileyParser.mSmileyTexts[j]);
                        cs.add(s);
                    }
                }
            });

            return gridView;
        }
    }

    public void dialog(final Activity activity) {
        // Opens a full-width menu just below the title bar. divly dims the screen until the dialog
        // is dismissed.
        final Dialog dialog = new Dialog(activity, R.style.messagedialog);
        dialog.setContentView(R.layout.activity_work_moment_dialog);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.TOP | Gravity.LEFT);
        lp.x = 0; // 新位置X坐标
        // The y offset equals the title bar height, so the menu starts right under it.
        lp.y = (int) activity.getResources().getDimension(R.dimen.title_height);
        WindowManager manager = activity.getWindowManager();

        Display display = manager.getDefaultDisplay();
        lp.width = display.getWidth(); // 宽度
        LinearLayout writte = (LinearLayout) dialog.findViewById(R.id.work_moment_dialog_writte);
        LinearLayout photo = (LinearLayout) dialog.findViewById(R.id.work_moment_dialog_photo);
        LinearLayout picture = (LinearLayout) dialog.findViewById(R.id.work_moment_dialog_picture);
        // The dim layer is shown here and hidden by the dismiss listener below.
        divly.setVisibility(View.VISIBLE);
        dialog.show();
        writte.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each menu item starts its screen and then dismisses the dialog, which also
                // removes the dim layer.
                Intent intent = new Intent();
                intent.setClass(activity, WorkMomentMessageActivity.class);
                activity.startActivity(intent);
                dialog.dismiss();
            }
        });
        photo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The action string tells the picture screen that it was opened for work-circle
                // images.
                intent.setAction("action.add.more.workment.image");
                intent.setClass(WorkMomentActivity.this, MessageAllPicActivty.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        picture.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(WorkMomentActivity.this, FollowActivity.class);
                startActivity(intent);

                dialog.dismiss();
            }
        });
        // The dismiss listener runs for item clicks as well as for back or outside taps, so divly
        // is always hidden again.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                divly.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Reply to the minute poll. A result with resObj shows the tip row with the last reviewer's
     * photo and a count, e.g. 3 followed by the new-message text. A reply without resObj leaves
     * the tip as it was.
     */
    RequestResult newResult = new RequestResult() {
        public ProtocolType getType() {
            return ProtocolType.MOMENTNEWREVIEW;
        }

        public void onSuccess(Object result) {
            super.onSuccess(result);
            NewReviewResult nReviewResult = (NewReviewResult) result;
            if (nReviewResult.getData() != null && nReviewResult.getData().getResObj() != null) {
                NewReview newReview = nReviewResult.getData().getResObj();
                tipLyout.setVisibility(View.VISIBLE);
                time = newReview.getTime();
                getImage(tipImage, mContactDataUpdate.getUserImageUrl(newReview.getLastUserId()));//设置头像
                tipTextview.setText((newReview.getCount() + getString(R.string.work_moment_new_msg)));
            }
        }

        ;

        public void onFailure(CharSequence message) {
            super.onFailure(message);
        }

        ;

        public void OnErrorResult(CharSequence message) {
            super.OnErrorResult(message);
        }
    };

    /**
     * 设置Item图像
     *
     * @param sendImage
     * @param imageurl
     */
    private ImageView getImage(ImageView sendImage, String imageurl) {
        // Shows the rounded default image unless loadDrawable returns a bitmap at once; the
        // callback replaces it when the image loads. The same ImageView is returned.
        ImageView sendImage1 = sendImage;
        Bitmap bitmap = null;
        Bitmap defaultBitmap = ImageTool.drawableToBitmapByBD(getResources().getDrawable(R.drawable.nophoto));//设置默认图
        if (StringUtil.isNotBlank(imageurl)) {
            bitmap = new AsyncImageLoader().loadDrawable(serverUrl + imageurl,
                    new AsyncImageLoader.ImageCallback() {
                        public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
                            sendImage.setImageBitmap(ImageTool.getRoundedBitmap(imageDrawable));
                        }
                    });
        }
        if (bitmap == null) {
            sendImage1.setImageBitmap(ImageTool.getRoundedBitmap(defaultBitmap));
        } else {
            sendImage1.setImageBitmap(ImageTool.getRoundedBitmap(bitmap));
        }
        return sendImage1;
    }

    //处理列表项操作消息
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int id;
            // msg.obj holds an Integer id for messages 0, 1 and 3, and a WorkMomentReviewSend for
            // message 2; any other type fails the cast.
            switch (msg.what) {
                case 0: //删除消息
                    id = (int) msg.obj;
                    deleteMsg(id, false);
                    break;
                case 1: // 删除评论
                    id = (int) msg.obj;
                    deleteMsg(id, true);
                    break;
                case 2: //点赞
                    WorkMomentReviewSend sendS = (WorkMomentReviewSend) msg.obj;
                    sendReviewMsg(sendS);
                    break;
                case 3: //点击编辑框
                    // Opens the bar for a review on the post itself, so the reply hint and reply
                    // target are cleared first.
                    id = (int) msg.obj;
                    msgEditText.setHint("");
                    reUserId = "";
                    showPopWindow(id);
                    break;
                default:
                    break;
            }
        }
    };
    //定时获取最新评论
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Each run polls with time "0" and an empty cTime, then posts itself again, so one
            // pending copy repeats until it is removed.
            getNewReview("0", "");//发起网络请求
            mHandler.postDelayed(this, 60000);//时间间隔为1分钟
        }
    };

    /**
     * getNewReview:(获取最新评论).
     *
     * @param time 0 或 时间戳
     *             void
     */
    private void getNewReview(String time, String cTime) {
        // time is "0" or a timestamp, and cTime is passed through unchanged; the reply goes to
        // newResult.
        NewReviewSend send = new NewReviewSend();
        send.setToken(token);
        send.setLang(langString);
        send.setTime(time);
        send.setcTime(cTime);
        sendRequest(mSharedPreferences.getString("serverURL", "https://server.example") + "/helper/workhome/syncNewRemindInfo", send, "POST", ProtocolType.MOMENTNEWREVIEW, newResult);
    }

    /**
     * Same protocol type as getResult, but this handler appends instead of replacing and keeps
     * coordinatedCount, so only the new page is rewritten. A null news list means there is no
     * further page and shows a toast.
     */
    RequestResult loadMoreResult = new RequestResult() {
        @Override
        public ProtocolType getType() {
            return ProtocolType.WORKMOMENTALL;
        }

        @Override
        public void onSuccess(Object result) {
            super.onSuccess(result);
            WorkMomentResult workMomentResult = (WorkMomentResult) result;
            if (workMomentResult != null && workMomentResult.getData() != null && workMomentResult.getData().getResObj() != null) {
                bgUrl = workMomentResult.getData().getResObj().getBgImage();//获取背景图
                List<News> newDatas = workMomentResult.getData().getResObj().getNews();//获取数据
                if (newDatas != null) {
                    datas.addAll(newDatas);
                } else {
                    // 最后一页了
                    Util.sendToast(getString(R.string.work_moment_data_alert));
                }
            }
            listView.onRefreshComplete();
            listView.onLoadComplete();
            initListView();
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

    // 加载更多
    private MainExpandableListView.OnLoadingListener onLoadingListener = new MainExpandableListView.OnLoadingListener() {
        @Override
        public void onLoading() {
            // 加载下一页
            loadNextPageData();
        }
    };

    private MainExpandableListView.OnRefreshListener onRefreshListener = new MainExpandableListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Pull-to-refresh performs the same full reload as the first load.
            getWorkMomentData();
            listView.onRefreshComplete();
        }
    };

    @Override
    protected void onStop() {
        // Stops the poll while the screen is hidden; onResume posts it again.
        mHandler.removeCallbacks(runnable);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(runnable);
        super.onDestroy();
    }

    /**
     * Creates the bgimage cache directory if it is missing and returns its fixed bg.jpg file; the
     * file itself is not created here.
     */
    public File saveBgImage() {
        File file = new File(FileUtil.getCacheFilePath() + "/bgimage/");
        if (!file.exists()) {
            file.mkdirs();
        }
        return new File(file + "/bg.jpg");
    }

    /**
     * 加载下一页
     */
    private void loadNextPageData() {
        WorkMomentSend momentSend = new WorkMomentSend();
        momentSend.setToken(token);
        momentSend.setLang(langString);
        // The id of the last loaded item tells the server where the next page starts.
        momentSend.setMaxId(getLastId());
        sendRequest(serverUrl + "/helper/workhome/getmyfocususernews", momentSend, "POST", ProtocolType.WORKMOMENTALL, loadMoreResult);
    }

    /**
     * 获取列表里的最后一个id
     *
     * @return
     */
    private int getLastId() {
        // Returns 0 for an empty list, otherwise the id of the last item in datas.
        return datas == null || datas.size() == 0 ? 0 : datas.get(datas.size() - 1).getId();
    }
}
