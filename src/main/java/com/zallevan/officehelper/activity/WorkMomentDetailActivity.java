/*
 * Shows one work-moment post with its author, text, photos, likes and comments, and lets the
 * signed-in user like it, comment or reply, insert smileys, and delete their own post or comments.
 * onCreate reads the post from the intent, finds the views, attaches listeners, draws that copy
 * through service() and asks the server for a fresh copy. Each server success either reloads the
 * post through sendMomentRequest(), whose reply calls service() again, or closes the screen.
 * Fields such as news, msgId, reUserId, werites and isMsg are shared by the click handlers, the
 * dialogs and these callbacks. Smileys are inserted as image spans built from resource ids, and
 * smileyText() turns them back into text codes before a comment is sent.
 */
package com.zallevan.officehelper.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.adapter.GridViewAdapter;
import com.zallevan.officehelper.adapter.WorkMomentDetailAdapter;
import com.zallevan.officehelper.adapter.WorkMomentImageAdapter;
import com.zallevan.officehelper.adapter.WorkMomentUserImageAdapter;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.protocol.result.Comment;
import com.zallevan.officehelper.protocol.result.News;
import com.zallevan.officehelper.protocol.result.WorkMomentReviewResult;
import com.zallevan.officehelper.protocol.send.NewsDelSend;
import com.zallevan.officehelper.protocol.send.ReviewDelSend;
import com.zallevan.officehelper.protocol.send.WorkMomentMsgSend;
import com.zallevan.officehelper.protocol.send.WorkMomentReviewSend;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.ImageTool;
import com.zallevan.officehelper.util.SmileyParser;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.TimeUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.CircleFlowIndicator;
import com.zallevan.officehelper.widget.MyGridView;
import com.zallevan.officehelper.widget.MyLinearLayoutForListView;
import com.zallevan.officehelper.widget.NoScrollListView;
import com.zallevan.officehelper.widget.ToolBar;
import com.zallevan.officehelper.widget.ViewFlow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class WorkMomentDetailActivity extends BaseActivityWithPattern {
    ImageView photImage;
    TextView userNameText, explainText, contentText, contentOpText,
            likeText, timeText, deltv;
    MyGridView gridView, likegv;
    NoScrollListView listView;
    LinearLayout likely, commently, likeDetail, commentDeail, reviewLy;
    WorkMomentDetailAdapter adapter;
    WorkMomentUserImageAdapter imageAdapter;
    ImageView reviewLine, commentImage;
    LinearLayout layout;
    AsyncImageLoader imageLoader;
    MyLinearLayoutForListView forListView;
    private EditText msgEditText;
    private LinearLayout reviewly;
    private ImageView delbtn, sendBtn, expressionBtn;
    private RelativeLayout momentLy, expressionly;
    private ViewFlow viewFlow;
    private ViewFlowAdapter viewFlowAdapter;
    private String userId = "";
    private News news;
    List<HashMap<String, Object>> listMap = new ArrayList<HashMap<String, Object>>();
    /**
     * Set by deleteMsg before its request and read by delResult; true means the pending delete is
     * for the whole moment, so success closes the screen.
     */
    boolean isMsg = false;
    private ContactDataUpdate mContactDataUpdate;
    /**
     * Server base read from preferences. getImage uses it as the prefix for avatar paths, and it
     * is also the base handed to the image adapters.
     */
    String url = "";
    private String loginUserId = "";
    /**
     * Written comments only (entries whose type is not 0), rebuilt by service() in server order;
     * the comment list shows them in this order, so item clicks index straight into this list.
     */
    List<Comment> werites = new ArrayList<Comment>();
    /**
     * Id of the shown moment, copied from news in service() and used by the comment, like and
     * delete requests.
     */
    int msgId = 0;
    /**
     * Author being replied to. It starts as the intent's userId, is set by tapping another user's
     * comment, and is cleared after a send or when tapping one's own comment; it is sent as the
     * comment's userId, empty when the comment is not a reply.
     */
    String reUserId = "";
    String content = "";
    /**
     * When the intent sets this, service() puts a reply hint naming reUserId into the input field.
     */
    boolean flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_moment_detail);
        // Extras are read inside try, so a bad extra is only logged; news must still end up set,
        // because service() and sendMomentRequest() both read it.
        try {
            news = (News) getIntent().getSerializableExtra("news");
            flag = getIntent().getBooleanExtra("flag", false);
            reUserId = getIntent().getStringExtra("userId");
        } catch (Exception e) {
            e.printStackTrace();
        }
        loginUserId = mSharedPreferences.getString("userid", "");
        // Order matters: setListener needs the views that init finds, and service() draws the
        // intent's copy at once, while the reply to sendMomentRequest redraws it later.
        initToolBar();
        init();
        setListener();
        sendMomentRequest();
        service();
    }

    private void initToolBar() {
        ToolBar toolBar = new ToolBar(this);
        ToolBar.hideRightButton();
        toolBar.setToolbarCentreText(getString(R.string.work_moment_msg_detail_title));
    }

    private void init() {
        photImage = (ImageView) findViewById(R.id.work_moment_detail_photo);
        userNameText = (TextView) findViewById(R.id.work_moment_detail_name);
        explainText = (TextView) findViewById(R.id.work_moment_detail_explain);
        contentText = (TextView) findViewById(R.id.work_moment_detail_content);
        contentOpText = (TextView) findViewById(R.id.work_moment_detail_content_op);
        gridView = (MyGridView) findViewById(R.id.work_moment_detail_photo_gridview);
        likely = (LinearLayout) findViewById(R.id.work_moment_detail_like);
        likeText = (TextView) findViewById(R.id.work_moment_detail_like_text);
        commently = (LinearLayout) findViewById(R.id.work_moment_detail_werite);
        likeDetail = (LinearLayout) findViewById(R.id.work_moment_detail_like_ly);
        commentDeail = (LinearLayout) findViewById(R.id.work_moment_detail_comment_ly);
        likegv = (MyGridView) findViewById(R.id.work_moment_detail_like_view);
        listView = (NoScrollListView) findViewById(R.id.work_moment_detail_comment_lv);
        timeText = (TextView) findViewById(R.id.work_moment_detail_time);
        reviewLy = (LinearLayout) findViewById(R.id.work_moment_detail_review);
        reviewLine = (ImageView) findViewById(R.id.work_moment_detail_line);
        // Falls back to the default host when no serverURL preference is stored.
        url = mSharedPreferences.getString("serverURL", "https://m.server.example");
        imageLoader = new AsyncImageLoader();
        mContactDataUpdate = ContactDataUpdate.getInstance();
        // Comment list adapter; service() gives it werites and refreshes it on every render.
        adapter = new WorkMomentDetailAdapter(this, url);
        listView.setAdapter(adapter);
        reviewly = (LinearLayout) findViewById(R.id.work_moment_review_ly);
        msgEditText = (EditText) findViewById(R.id.moment_message_text_input_edit);

        viewFlow = (ViewFlow) findViewById(R.id.work_moment_send_viewflow);
        viewFlowAdapter = new ViewFlowAdapter(this);
        viewFlow.setAdapter(viewFlowAdapter);
        viewFlowAdapter = new ViewFlowAdapter(this);
        CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.work_moment_send_viewflowindic);
        indic.setFillColor(Color.BLACK);
        indic.setStrokeColor(Color.GRAY);
        viewFlow.setFlowIndicator(indic);
        delbtn = (ImageView) findViewById(R.id.work_moment_send_del_btn);
        momentLy = (RelativeLayout) findViewById(R.id.work_moment_layout);
        expressionBtn = (ImageView) findViewById(R.id.moment_message_expression_btn);
        sendBtn = (ImageView) findViewById(R.id.moment_message_send_btn);
        expressionly = (RelativeLayout) findViewById(R.id.moment_send_expression_layout);
        deltv = (TextView) findViewById(R.id.work_moment_detail_delete);
        // Avatars of the users who liked the moment; service() fills it from the like entries.
        imageAdapter = new WorkMomentUserImageAdapter(this, url);
        likegv.setAdapter(imageAdapter);
    }

    private void setListener() {
        ToolBar.left_btn.setOnClickListener(listener);
        ToolBar.right_btn.setOnClickListener(listener);
        likely.setOnClickListener(listener);
        commently.setOnClickListener(listener);
        delbtn.setOnClickListener(listener);
        expressionBtn.setOnClickListener(listener);
        sendBtn.setOnClickListener(listener);
        msgEditText.setOnClickListener(listener);
        // Positions match werites because service() hands that same list to the adapter.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {
                werites.get(position);
                reUserId = werites.get(position).getReviewer();
                // As in the feed, tapping your own comment offers to delete it.
                if (reUserId.equals(loginUserId)) {
                    // The comment's author may delete the comment
                    reUserId = "";
                    delMsgDialog(werites.get(position).getId());
                } else {
                    // Otherwise reply to the comment's author
                    String s = getString(R.string.work_moment_msg_review);
                    // The format string gets the display name of the comment's author, looked up
                    // by user id.
                    s = String.format(s, mContactDataUpdate.getNameById(werites.get(position).getReviewer()));
                    msgEditText.setHint(s);
                    // Opens the input; the next send goes out as a reply to reUserId.
                    showPopWindow();
                }
            }
        });
    }

    /**
     * Draws news into the views. It runs once with the intent's copy and again after each reload,
     * so it clears and resets every list and visibility it touches instead of adding to them.
     */
    private void service() {
        if (StringUtil.isNotBlank(news.getAvatar())) {
            getImage(photImage, news.getAvatar());
        }

        // Preview URLs arrive as one comma separated string; for example "a.jpg,b.jpg" gives two
        // grid cells.
        if (StringUtil.isNotBlank(news.getImagePreURL()) && gridView != null) {
            String[] urls = news.getImagePreURL().split(",");
            gridView.setAdapter(new WorkMomentImageAdapter(this, urls, url));

        } else {
            // likeDetail is hidden here as well; when the moment has likes, the block below shows
            // it again.
            gridView.setVisibility(View.GONE);
            likeDetail.setVisibility(View.GONE);
        }
        userNameText.setText(news.getUserName());
        contentText.setText(news.getWords());
        timeText.setText(TimeUtil.getMomentTime(news.getCreateTime(), this));
        msgId = news.getId();
        userId = news.getUserId();

        listMap.clear();

        List<Comment> comments = news.getComment();
        // Cleared before the loop so a reload does not duplicate comments.
        werites.clear();
        if (comments != null && comments.size() > 0) {
            StringBuffer sb = new StringBuffer();
            reviewLy.setVisibility(View.VISIBLE);
            // favour ends as 1 only when the signed-in user's own type 0 entry has favour 0, which
            // is the same test that lists an avatar; if the user has several such entries, the
            // last one decides.
            int favour = 0;
            for (Comment comment : comments) {
                // Type 0 entries are likes, the others are written comments
                if (comment.getType() == 0) {
                    // Only entries with favour 0 count as shown likes; each adds the liker's
                    // avatar URL and a trailing comma.
                    if (comment.getFavour() == 0) {
                        sb.append(mContactDataUpdate.getUserImageUrl(comment.getReviewer())).append(",");
                    }
                    if (comment.getReviewer().equals(loginUserId)) {
                        if (comment.getFavour() == 0)
                            favour = 1;
                        else
                            favour = 0;
                    }
                } else {
                    werites.add(comment);
                }
            }
            // The button reads as cancel when the user already likes the moment, and as like
            // otherwise.
            if (favour == 1) {
                likeText.setText(getString(R.string.workspace_cancel_select));
            } else {
                likeText.setText(getString(R.string.work_momen_text_like));
            }
            // Stored on news so the like button sends this same value as its favour.
            news.setFavour(favour);

            if (StringUtil.isNotBlank(sb.toString())) {
                likeDetail.setVisibility(View.VISIBLE);
                likegv.setVisibility(View.VISIBLE);
                // Drops the trailing comma before splitting; for example "u1,u2," becomes "u1,u2"
                // and then two avatar entries.
                String[] imges = sb.toString().substring(0, sb.length() - 1).split(",");
                ArrayList<String> data = new ArrayList<String>();
                for (String str : imges) {
                    data.add(str);
                }
                imageAdapter.setData(data);
                imageAdapter.notifyDataSetChanged();
            } else {
                likeDetail.setVisibility(View.GONE);
                likegv.setVisibility(View.GONE);
            }

            if (werites != null && werites.size() > 0) {
                commentDeail.setVisibility(View.VISIBLE);
                // The divider between likes and comments shows only when both are present.
                if (StringUtil.isNotBlank(sb.toString())) {
                    reviewLine.setVisibility(View.VISIBLE);
                } else {
                    reviewLine.setVisibility(View.GONE);
                }

                adapter.setList(werites);
                adapter.notifyDataSetChanged();
            } else {
                commentDeail.setVisibility(View.GONE);
            }
        } else {
            reviewLy.setVisibility(View.GONE);
        }

        // Only the moment's author gets the delete link; its listener passes msgId to the
        // confirmation dialog.
        if (loginUserId.equals(news.getUserId())) {
            deltv.setVisibility(View.VISIBLE);
            deltv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog(msgId);
                }
            });
        }

        // The name in the hint comes from reUserId, which onCreate took from the intent.
        if (flag) {
            String s = getString(R.string.work_moment_msg_review);
            s = String.format(s, mContactDataUpdate.getNameById(reUserId));
            msgEditText.setHint(s);
        }
    }

    /**
     * Shows a rounded avatar: the bitmap that loadDrawable returns at once for url plus the path,
     * or the rounded nophoto placeholder when none is returned; the callback sets the loaded
     * bitmap whenever it fires. Returns the same view it was given.
     */
    private ImageView getImage(final ImageView sendImage, String photoUrl) {
        Bitmap d = null;

        // The placeholder is decoded on every call and shown whenever no bitmap is available at
        // once.
        Bitmap b = ImageTool.drawableToBitmapByBD(getResources().getDrawable(
                R.drawable.nophoto));

        if (StringUtil.isNotBlank(photoUrl)) {
            d = imageLoader.loadDrawable(url + photoUrl,
                    new AsyncImageLoader.ImageCallback() {
                        public void imageLoaded(Bitmap imageDrawable,
                                                String imageUrl) {
                            sendImage.setImageBitmap(ImageTool
                                    .getRoundedBitmap(imageDrawable));
                        }
                    });
        }

        if (d == null) {
            sendImage.setImageBitmap(ImageTool.getRoundedBitmap(b));
        } else {
            sendImage.setImageBitmap(ImageTool.getRoundedBitmap(d));
        }

        return sendImage;
    }

    /**
     * Sends a comment or a like for this moment.
     */
    public void sendReviewMsg(WorkMomentReviewSend msg) {
        // Copies content, favour, message id, type and target user from msg, but sets reviewer
        // from userLongid instead of msg's reviewer, then adds language and token.
        WorkMomentReviewSend send = new WorkMomentReviewSend();
        send.setContent(msg.getContent());
        send.setFavour(msg.getFavour());
        send.setMsgId(msg.getMsgId());
        send.setReviewer(userLongid);
        send.setType(msg.getType());
        send.setUserId(msg.getUserId());
        send.setLang(langString);
        send.setToken(token);

        // The reply goes to resultReview, which hides the input and reloads the moment.
        sendRequest(
                serverUrl + "/helper/workhome/review",
                send, "POST", ProtocolType.WORKMOMENTREVIEW, resultReview);
    }

    /**
     * Reloads the moment together with its likes and comments.
     */
    private void sendMomentRequest() {
        // The token falls back to "notoken" when none is stored.
        WorkMomentMsgSend send = new WorkMomentMsgSend();
        send.setToken(mSharedPreferences.getString("currenttoken", "notoken"));
        send.setLang(langString);
        send.setMsgId(news.getId());
        // The reply goes to result, whose onSuccess replaces news and calls service().
        sendRequest(mSharedPreferences.getString("serverURL", "https://m.server.example")
                + "/helper/workhome/getreviewinfo", send, "POST",
                ProtocolType.WORKMOMENTMYMSGREVIEW, result);
    }


    RequestResult result = new RequestResult() {
        public ProtocolType getType() {
            return ProtocolType.WORKMOMENTMYMSGREVIEW;
        }

        public void onSuccess(Object obj) {
            super.onSuccess(obj);
            WorkMomentReviewResult res = (WorkMomentReviewResult) obj;
            // The whole moment is replaced by the server copy, so likes, comments and the like
            // state are all drawn again from it.
            news = res.getData().getResObj();
            service();
        }

        // On failure nothing changes locally; the views keep the last drawn state.
        public void onFailure(CharSequence message) {
            super.onFailure(message);

        }

        public void OnErrorResult(CharSequence errorMessage) {
            super.OnErrorResult(errorMessage);

        }
    };

    /**
     * Shows the comment input together with the soft keyboard.
     */
    private void showPopWindow() {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        reviewly.setVisibility(View.VISIBLE);
        // The field is made focusable and given focus first, because showSoftInput acts on that
        // view.
        msgEditText.setFocusableInTouchMode(true);
        msgEditText.requestFocus();
        // showSoftInput opens the keyboard, leaving it open if it already is.
        imm.showSoftInput(msgEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Hides the comment input and the soft keyboard.
     */
    private void hideRelayout() {
        // Acts only while the input is visible; INVISIBLE keeps the input's space in the layout.
        if (reviewly.getVisibility() == View.VISIBLE) {
            reviewly.setVisibility(View.INVISIBLE);
            // Clears the typed text, so a sent or abandoned comment does not come back the next
            // time the input opens.
            msgEditText.setText("");
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(msgEditText.getWindowToken(), 0);
        }
    }

    /**
     * One handler serves every button and the text field, dispatching on the view id.
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.toolbar_left_back_btn:
                    finish();
                    break;
                case R.id.work_moment_send_del_btn:
                    // Removes the character before the cursor
                    content = msgEditText.getText().toString();
                    // For example, with the cursor at 5 the range 4 to 5 is deleted; at 0 or on
                    // empty text nothing happens.
                    int selection = msgEditText.getSelectionStart();
                    if (StringUtil.isNotBlank(content) && selection > 0) {
                        msgEditText
                                .getText()
                                .delete(selection - 1, selection);
                    }
                    break;
                case R.id.toolbar_right_btn:
                    JumpToActivity(WorkMomentMyMsgActivity.class);
                    break;
                case R.id.work_moment_layout:
                    hideRelayout();
                    break;
                case R.id.moment_message_send_btn:
                    WorkMomentReviewSend msg = new WorkMomentReviewSend();
                    content = msgEditText.getText().toString();
                    // Blank input sends nothing.
                    if (!StringUtil.isNotBlank(content)) {
                        break;
                    }
                    if (StringUtil.isNotBlank(content)) {
                        // Replace the inserted smiley images with their text codes, in the order
                        // they appear in the input
                        content = smileyText(msgEditText.getText());
                        // The smiley bookkeeping is reset once the text has been converted.
                        cs.clear();
                        smile.clear();
                    }

                    msg.setContent(content);
                    msg.setFavour(0);
                    msg.setMsgId(msgId);
                    msg.setReviewer("");
                    // Type 1 marks a written comment; the like button sends type 0.
                    msg.setType(1);
                    msg.setUserId(reUserId);
                    // Cleared before sending, so the next comment is a reply only if a new target
                    // is chosen.
                    reUserId = "";
                    sendReviewMsg(msg);
                    break;
                case R.id.work_moment_detail_werite:
                    showPopWindow();
                    break;
                case R.id.work_moment_detail_like:
                    WorkMomentReviewSend review = new WorkMomentReviewSend();
                    review.setContent("");
                    // Sends the favour value worked out in service(): 1 when the signed-in user
                    // already likes the moment, 0 otherwise.
                    review.setFavour(news.getFavour());
                    review.setMsgId(msgId);
                    review.setReviewer("");
                    review.setType(0);
                    review.setUserId("");
                    sendReviewMsg(review);
                    break;
                case R.id.moment_message_text_input_edit:
                    // Tapping the text field hides the smiley panel.
                    expressionly.setVisibility(View.GONE);
                    break;
                case R.id.moment_message_expression_btn:
                    // Toggles the smiley panel, hiding the keyboard when it opens
                    if (expressionly.getVisibility() == View.GONE) {
                        expressionly.setVisibility(View.VISIBLE);
                        Util.hideKeyboard(msgEditText,
                                WorkMomentDetailActivity.this);
                    } else {
                        expressionly.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    // Pages of the smiley grid shown in the ViewFlow, 21 smileys per page
    class ViewFlowAdapter extends BaseAdapter {
        private Context context = null;

        public ViewFlowAdapter(Context context) {
            super();
            this.context = context;
        }

        @Override
        public int getCount() {
            // The page count is the number of smileys divided by 21, rounded to the nearest whole
            // number; for example 63 ids give 3.0, so 3 pages.
            return Math.round(SmileyParser.DEFAULT_SMILEY_RES_IDS.length / 21.0F);
        }

        @Override
        public Object getItem(int pos) {
            return pos;
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(final int pos, View v, ViewGroup p) {
            GridView gridView;
            // A page view passed in is reused, but a fresh GridViewAdapter for page pos is set on
            // it each time.
            if (v == null) {
                gridView = new GridView(context);
                gridView.setNumColumns(7);
                gridView.setVerticalSpacing(20);
                gridView.setHorizontalSpacing(8);
                gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                gridView.setColumnWidth(60);
                gridView.setGravity(Gravity.CENTER);

            } else {
                gridView = (GridView) v;
            }
            // Cell position p on page pos maps to smiley index pos * 21 + p, the same index used
            // below for the resource id and the text code.
            GridViewAdapter ga = new GridViewAdapter(context, pos);
            gridView.setAdapter(ga);
            final int i = pos;
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Builds an img tag whose src is the smiley's resource id; Html.fromHtml
                    // passes that src to imageGetter and returns text carrying an image span.
                    String txtStart = "<img src='";
                    String txtEnd = "'" + "/>";
                    String resid = txtStart
                            + SmileyParser.DEFAULT_SMILEY_RES_IDS[i * 21
                            + position] + txtEnd;
                    final CharSequence cs = Html.fromHtml(resid, imageGetter,
                            null);
                    // The smiley goes in at the cursor position.
                    int index = msgEditText.getSelectionStart();
                    Editable edit = msgEditText.getText();
                    edit.insert(index, cs);
                    int intCurs = msgEditText.getSelectionStart();

                    // For example, page 1, cell 4 gives index 25.
                    int m = position + i * 21;
                    // Records which text code this inserted sequence stands for.
                    smile.put(cs, SmileyParser.mSmileyTexts[m]);
                    WorkMomentDetailActivity.this.cs.add(cs);
                }
            });
            return gridView;
        }

    }

    ;

    // Loads smiley drawables by resource id, at half size on narrow screens
    private Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            // The source is the resource id string from the img tag; parseInt throws on anything
            // that is not a number.
            int id = Integer.parseInt(source);
            Drawable d = getResources().getDrawable(id);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;
            int scal_x = 0;
            int scal_y = 0;
            // For example, a 64 by 64 smiley is drawn at 64 by 64 on a screen wider than 900
            // pixels and at 32 by 32 otherwise; integer division rounds odd sizes down.
            if (screenWidth > 900) {
                scal_x = d.getIntrinsicWidth();
                scal_y = d.getIntrinsicHeight();
            } else {
                scal_x = d.getIntrinsicWidth() / 2;
                scal_y = d.getIntrinsicHeight() / 2;
            }
            d.setBounds(0, 0, scal_x, scal_y);
            return d;
        }

    };

    /**
     * Maps each inserted smiley sequence to its text code. It is static, so all instances of the
     * activity share it, and it is cleared after each send.
     */
    public static final Hashtable<CharSequence, String> smile = new Hashtable<CharSequence, String>();

    /**
     * Rebuilds the input as plain text. An image span that starts at i is replaced by the code
     * whose resource id matches the span's source, found by a linear search over the two parallel
     * arrays, and i then jumps past the span; other characters are copied. For example, "ok"
     * followed by a one-character smiley span gives "ok" plus that smiley's code.
     */
    static String smileyText(Editable text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            ImageSpan[] spans = text.getSpans(i, i + 1, ImageSpan.class);
            // The start test makes each span count once, at its first character.
            if (spans.length > 0 && text.getSpanStart(spans[0]) == i) {
                String code = null;
                for (int m = 0; m < SmileyParser.DEFAULT_SMILEY_RES_IDS.length; m++) {
                    if (String.valueOf(SmileyParser.DEFAULT_SMILEY_RES_IDS[m]).equals(spans[0].getSource())) {
                        code = SmileyParser.mSmileyTexts[m];
                        break;
                    }
                }
                // If no id matches, the code falls through and copies the raw character under the
                // span.
                if (code != null) {
                    sb.append(code);
                    // Set to end minus one because the loop's increment then moves to the first
                    // character after the span.
                    i = text.getSpanEnd(spans[0]) - 1;
                    continue;
                }
            }
            sb.append(text.charAt(i));
        }
        return sb.toString();
    }
    /**
     * Every inserted smiley sequence, in the order inserted; it is cleared together with smile
     * after a send.
     */
    List<CharSequence> cs = new ArrayList<CharSequence>();

    /**
     * Runs after both comments and likes; it hides the input and reloads, so new counts and the
     * like state come from the server.
     */
    public RequestResult resultReview = new RequestResult() {
        public ProtocolType getType() {
            return ProtocolType.WORKMOMENTREVIEW;
        }

        public void onSuccess(Object obj) {
            super.onSuccess(obj);
            hideRelayout();
            sendMomentRequest();

        }

        public void onFailure(CharSequence message) {
            super.onFailure(message);

        }

        public void OnErrorResult(CharSequence errorMessage) {
            super.OnErrorResult(errorMessage);

        }
    };

    /**
     * Offers to delete one of the moment's comments.
     */

    private void delMsgDialog(final int id) {
        // A one-item list; choosing item 0 deletes the comment with this id as a review.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.work_moment_del_title))
                .setItems(new String[]{getString(R.string.delete)},
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                switch (which) {
                                    case 0:
                                        deleteMsg(id, true);
                                        break;
                                }
                            }
                        }).show();
    }

    /**
     * Deletes the moment, or one of its comments when isReview is true.
     */
    private void deleteMsg(int msgId, boolean isReview) {
        // Chooses the request body and path by target: a moment goes to deleteNewsById and a
        // comment to deleteReviewById, and both replies go to delResult.
        Object send = null;
        String pro = "";
        if (!isReview) {
            // Must be set before the request, since delResult reads it to decide what to do on
            // success.
            isMsg = true;
            NewsDelSend nd = new NewsDelSend();
            nd.setMsgId(msgId);
            nd.setToken(token);
            nd.setLang(langString);
            send = nd;
            pro = "/helper/workhome/deleteNewsById";
        } else {
            isMsg = false;
            ReviewDelSend rd = new ReviewDelSend();
            // A comment's id is sent in the rid field instead of a message id.
            rd.setRid(msgId);
            rd.setToken(token);
            rd.setLang(langString);
            send = rd;
            pro = "/helper/workhome/deleteReviewById";
        }
        sendRequest(mSharedPreferences.getString("serverURL",
                        "https://m.server.example") + pro, send, "POST",
                ProtocolType.MOMENTDELETE, delResult);
    }

    RequestResult delResult = new RequestResult() {
        public ProtocolType getType() {
            return ProtocolType.MOMENTDELETE;
        }

        public void onSuccess(Object obj) {
            super.onSuccess(obj);
            // A deleted moment closes the screen; a deleted comment triggers a reload so the list
            // is drawn again.
            if (isMsg) {
                finish();
            } else {
                sendMomentRequest();
            }
        }

        public void onFailure(CharSequence message) {
            super.onFailure(message);
        }

        public void OnErrorResult(CharSequence errorMessage) {
            super.OnErrorResult(errorMessage);
        }
    };

    /**
     * Confirmation for deleting the moment itself. The button labelled confirm is set as the
     * negative button and does the delete, while the one labelled cancel only dismisses.
     */
    private void dialog(final int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.deleteMsg));
        builder.setPositiveButton(getString(R.string.cancel),
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(getString(R.string.confirm),
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Marks the result as OK for the caller before the delete request goes
                        // out; on success delResult then finishes the activity.
                        setResult(RESULT_OK);
                        deleteMsg(id, false);
                    }
                });
        builder.create().show();
    }
}
