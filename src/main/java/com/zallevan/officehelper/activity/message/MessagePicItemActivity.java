/*
 * Shows the pictures passed in through setImages as a grid for choosing images to send in a
 * message; the shared selection lives in MessageAllPicActivty.ImageSelect. The adapter reports
 * selection changes by posting messages to mHandler and through a TextCallback that refreshes the
 * toolbar's right button. The preview button opens ImagePagerActivity with the selected image
 * paths. The right button hands off to MessageAllPicActivty.selectImageFinish.
 */
package com.zallevan.officehelper.activity.message;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.adapter.MessagePicItemAdapter;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.model.WorkMomentPicItem;
import com.zallevan.officehelper.util.AlbumHelper;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.ToolBar;

import java.util.List;

public class MessagePicItemActivity extends BaseActivityWithPattern {
    public static final String EXTRA_IMAGE_LIST = "imagelist";
    private static final int REQUEST_CODE_SEND_MSG = 10;
    /**
     * Static and set by setImages, which has to be called before this activity starts; otherwise
     * init hands the adapter whatever list was set last, or null.
     */
    private  static List<WorkMomentPicItem> dataList;
    private GridView gridView;
    private MessagePicItemAdapter adapter;
    private AlbumHelper helper;
    public static Bitmap bimap;
    private Button btn;

    /***
     * Message Handler
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Codes posted by the adapter: 0 shows a toast, 1 shows the preview button with the
            // selection count, 2 hides it. The handler is created with the activity, so it runs on
            // that thread and may touch views.
            switch (msg.what) {
                case 0:
                    Util.sendToast(R.string.work_moment_pic_item_photo);
                    break;
                case 1:
                    if (MessageAllPicActivty.ImageSelect.getSelectImages().size() != 0) {
                        btn.setVisibility(View.VISIBLE);
                        // The "/9" is display text only; nothing here enforces the count.
                        btn.setText("预览(" + MessageAllPicActivty.ImageSelect.getSelectImages().size() + "/9)");
                        btn.setOnClickListener(listener);
                    }
                    break;
                case 2:
                    btn.setVisibility(View.GONE);
                    btn.setOnClickListener(null);
                    break;
            }
        }
    };

    public static void setImages(List<WorkMomentPicItem> data) {
        dataList = data;
    }
    /**
     * create Activity
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_moment_pic_item);
        helper = AlbumHelper.getHelper();
        helper.init(getApplicationContext());
        initToolBar();
        init();
        setListener();
    }

    /**
     * init toolbar .
     */
    private void initToolBar() {
        ToolBar toolBar = new ToolBar(this);
        toolBar.setToolbarCentreText(getString(R.string.work_moment_pic_title));
        ToolBar.right_text_btn.setVisibility(View.VISIBLE);
        MessageAllPicActivty.updateRightBt(MessagePicItemActivity.this);
    }

    /**
     * init views
     */
    private void init() {
        gridView = (GridView) findViewById(R.id.work_moment_pic_item_gridview);
        btn = (Button) findViewById(R.id.work_moment_pic_item_bt);
        // The preview button is offered at start only when the activity is opened with this action
        // and images are already selected. Any other launch starts with it hidden until handler
        // message 1 shows it.
        if ("action.add.more.image.message".equals(getIntent().getAction())) {
            if (MessageAllPicActivty.ImageSelect.getSelectImages().size() != 0) {
                btn.setVisibility(View.VISIBLE);
                btn.setText("预览(" + MessageAllPicActivty.ImageSelect.getSelectImages().size() + "/9)");
                btn.setOnClickListener(listener);
            } else {
                btn.setVisibility(View.GONE);
                btn.setOnClickListener(null);
            }
        } else {
            btn.setVisibility(View.GONE);
            btn.setOnClickListener(null);
        }
        // A transparent selector keeps the grid from drawing its own press highlight.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // Passing mHandler lets the adapter update btn whenever the selection changes.
        adapter = new MessagePicItemAdapter(this, dataList, mHandler);
        gridView.setAdapter(adapter);
        adapter.setTextCallback(new MessagePicItemAdapter.TextCallback() {
            public void onListen() {
                MessageAllPicActivty.updateRightBt(MessagePicItemActivity.this);
            }
        });
    }
    
    private void setListener() {
        ToolBar.left_btn.setOnClickListener(listener);
    }

    /**
     * on click listener
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            switch (arg0.getId()) {
                case R.id.toolbar_left_back_btn:
                    finish();
                    break;
                case R.id.toolbar_right_button:
                    MessageAllPicActivty.selectImageFinish(MessagePicItemActivity.this);
                    break;
                case R.id.work_moment_pic_item_bt:
                    if (MessageAllPicActivty.ImageSelect.getSelectImages().size() != 0) {
                        Intent intent = new Intent(MessagePicItemActivity.this, ImagePagerActivity.class);
                        // Each path is appended with a leading comma and substring(1) drops the
                        // first one. For example, paths a and b give ",a,b", then "a,b", then the
                        // array {a, b}. Items with a null path are skipped.
                        StringBuffer stringBuffer = new StringBuffer();
                        for (WorkMomentPicItem workMomentPicItem : MessageAllPicActivty.ImageSelect.getSelectImages()) {
                            if (workMomentPicItem.imagePath != null) {
                                stringBuffer.append(",").append(workMomentPicItem.imagePath);
                            }
                        }
                        intent.putExtra("image_urls", stringBuffer.substring(1).split(","));
                        // Paging starts at the first selected image.
                        intent.putExtra("image_index", 0);
                        startActivity(intent);
                    }
                    break;
            }
        }
    };

    /**
     * on Activity Result
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK for REQUEST_CODE_SEND_MSG is passed on to this activity's caller and the
        // screen closes; any other result is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SEND_MSG:
                    setResult(RESULT_OK);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }
}
