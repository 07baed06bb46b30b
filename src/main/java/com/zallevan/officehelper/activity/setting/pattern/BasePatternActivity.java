/*
 * Shared screen for drawing a gesture pattern, extended by the pattern set-up, change and unlock
 * screens. onCreate hides the title bar, inflates the layout, finds the tip, skip, forgot and
 * pattern views, loads the current user's photo into the round logo, and sets the minimum pattern
 * length to five. Subclasses drive the screen through the protected helpers. They install an
 * OnCompleteListener, show a white tip or a red error, clear the drawn pattern, and may reveal the
 * skip or forgot links. An error stays visible until the next touch on the pattern view hides it.
 */
package com.zallevan.officehelper.activity.setting.pattern;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.syveza.locus.LocusPassWordView;
import com.syveza.locus.LocusPassWordView.OnCompleteListener;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseActivity;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.ImageTool;

public class BasePatternActivity extends BaseActivity {

    /**
     * Passed to the pattern view in onCreate. How shorter entries are reported is left to
     * LocusPassWordView.
     */
    private static final int MIN_PASSWD_LENGTH = 5;// 最小手势密码长度

    private LocusPassWordView patternView;
    private TextView tipView;// 手势密码输入提示
    private TextView skipView;// 跳过提示
    private TextView forgotView;// 忘记密码
    /**
     * Set by setError and cleared by the first touch on the pattern view after that. setTip does
     * not clear it, so a tip shown after an error is still hidden by the next touch.
     */
    private boolean hasError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before content is added, so this call
        // must stay between super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_base_pattern);

        initViews();
        initPhoto();
        setMinLength(MIN_PASSWD_LENGTH);
        // The listener returns false so the pattern view still handles the touch itself. A
        // subclass that calls setOnTouchListener replaces this listener and loses the error
        // hiding.
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (hasError) {
                    hasError = false;
                    hidTip();
                }
                return false;
            }
        });
    }

    private void initViews() {
        tipView = (TextView) findViewById(R.id.pattern_tip);
        skipView = (TextView) findViewById(R.id.pattern_skip);
        forgotView = (TextView) findViewById(R.id.pattern_forgot_tv);
        patternView = (LocusPassWordView) findViewById(R.id.pattern_view);

    }

    private void initPhoto() {
        final ImageView photoView = (ImageView) findViewById(R.id.pattern_logo_iv);
        // When the current user has no contact record, the logo is left as the layout sets it.
        Contacts mUser = ContactDataUpdate.getInstance().getContacts(PrefName.getCurrUserId());
        if (mUser != null) {
            // 取消图片缓存
            AsyncImageLoader.removeImageCache(PrefName.getServerUrl()
                    + mUser.getPhotoUrl());

            // 图片加载完成后回调
            AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
            // The URL is the server URL joined with the user's photo path, built the same way as
            // in the cache removal above so both refer to one entry. The callback rounds and shows
            // the bitmap when loading finishes, while a non-null return here is rounded and shown
            // at once.
            Bitmap bitmap = asyncImageLoader
                    .loadDrawable(PrefName.getServerUrl()
                            + mUser.getPhotoUrl(), new AsyncImageLoader.ImageCallback() {

                        @Override
                        public void imageLoaded(Bitmap bitmap, String imageUrl) {
                            photoView.setImageBitmap(ImageTool
                                    .getRoundedBitmap(bitmap));
                        }
                    });
            // 如果本地缓存中存在，则进行显示
            if (bitmap != null) {
                photoView.setImageBitmap(ImageTool
                        .getRoundedBitmap(bitmap));
            }
        }
    }

    protected void setTip(String tip) {
        tipView.setVisibility(View.VISIBLE);
        tipView.setText(tip);
        tipView.setTextColor(Color.WHITE);
    }

    /**
     * Shows the message in red and arms hasError, so the next touch on the pattern view hides it.
     */
    protected void setError(String error) {
        hasError = true;
        tipView.setVisibility(View.VISIBLE);
        tipView.setText(error);
        tipView.setTextColor(Color.parseColor("#cf2424"));
    }

    protected void hidTip() {
        tipView.setVisibility(View.INVISIBLE);
    }

    /**
     * Clicking skip calls modifyComplate, so the subclass's completion step runs without any
     * pattern being entered.
     */
    protected void showSkip() {
        skipView.setVisibility(View.VISIBLE);
        skipView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                modifyComplate();
            }
        });
    }

    /**
     * Empty here. PatternModifyActivity and PatternInitActivity override it to close the screen or
     * move on.
     */
    protected void modifyComplate() {

    }

    /**
     * Makes the forgot link visible and returns it, found again by id, so the subclass can attach
     * its own click handler.
     */
    protected TextView enableForgotView() {
        forgotView.setVisibility(View.VISIBLE);
        return (TextView) findViewById(R.id.pattern_forgot_tv);
    }

    protected void setComplateCallback(OnCompleteListener onCompleteListener) {
        patternView.setOnCompleteListener(onCompleteListener);
    }

    protected void setOnTouchListener(OnTouchListener onTouchListener) {
        patternView.setOnTouchListener(onTouchListener);
    }

    /**
     * Clears the drawn pattern so the next attempt starts from an empty grid.
     */
    protected void resetView() {
        patternView.clearPassword();
    }

    protected void setMinLength(int length) {
        patternView.setPasswordMinLength(length);
    }
}
