/*
 * Shows a draggable floating overlay with the caller's name and number when a pushed call record
 * matches the call that is ringing. addMessage parses a pipe-separated record into CallMsg, and
 * onCallStart stores the incoming number and marks a call in progress. Both then run the same
 * display check, so the overlay can appear whether the record or the ring arrives first. The check
 * needs a record, a ringing call, no overlay already shown, and matching numbers. onCallEnd
 * removes the overlay and drops the record, so one record serves at most one call, and the touch
 * listener moves the window by rewriting the shared params.
 */
package com.zallevan.officehelper.message.push;

import android.content.Context;
import android.graphics.PixelFormat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zallevan.officehelper.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CallMessageManager {

    private static final String LOG_TAG = "CallMessageManager";

    private CallMsg mCallMsg;

    /**
     * Set by addMessage and cleared by dismissView, so a record is used for at most one call.
     */
    private boolean hasCallMsg = false; // 获取电话单据
    /**
     * True from onCallStart until onCallEnd; the display check refuses to show the overlay outside
     * that window.
     */
    private boolean callingStatus = false; // 电话接入
    /**
     * Guards both addView and removeView, so the single inflated view is attached at most once and
     * is only detached while attached.
     */
    private boolean isViewShow = false; // 是否已经显示过通话信息

    /**
     * Number reported by the last onCallStart; the gateway check tests whether it contains the
     * record's gateway number.
     */
    private String incomeNumber = "";

    private Context mContext;
    private WindowManager wm;
    private View callView;

    private WindowManager.LayoutParams params;

    public CallMessageManager(Context context) {
        mContext = context;
        // Looks the window service up by its literal name through the application context; the
        // overlay window is added and moved through this manager.
        wm = (WindowManager) mContext.getApplicationContext().getSystemService("window");
        params = new WindowManager.LayoutParams();
        // A system alert window draws above other apps, including the incoming-call screen, which
        // is where this overlay must appear.
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        params.format = PixelFormat.RGBA_8888;
        // Not focusable and not touch-modal, so the overlay takes no key input and touches outside
        // its bounds still reach the phone UI behind it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        LayoutInflater inflate = (LayoutInflater) mContext
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated once and reused for every call; initFlowView only replaces the text before each
        // display.
        callView = inflate.inflate(R.layout.call_message_layout, null);
        callView.setOnTouchListener(onCallViewTouchListener);
    }

    public void addMessage(String message) {
        // CallMsg reads indices 0 to 5, so fewer than six fields would throw; split also drops
        // trailing empty fields, so "a|b|c|d|e|" yields 5 parts and is ignored.
        if (message == null || message.split("\\|").length < 6) {
            Log.i(LOG_TAG, "ignore malformed call message: " + message);
            return;
        }
        // A newer record replaces the older one, but if the overlay is already shown the display
        // check fails and the visible text stays unchanged.
        mCallMsg = new CallMsg(message);
        hasCallMsg = true;
        Log.i(LOG_TAG, "receive new call message: " + message);
        tryToDisplayView();
    }

    private void tryToDisplayView() {
        Log.i(LOG_TAG, "try to display view");
        if (isNeedDisplayView()) {
            displayView();
        }
    }

    private boolean isNeedDisplayView() {
        // 1. judge whether has message or not
        if (!hasCallMsg) {
            Log.i(LOG_TAG, "no call message");
            return false;
        }

        // 2. is calling 
        if (!callingStatus) {
            Log.i(LOG_TAG, "not call status");
            return false;
        }

        // 3. is displayed or not
        if (isViewShow) {
            Log.i(LOG_TAG, "view had been show");
            return false;
        }

        // 4. is the right phone
        String currentPhoenNumber = getPhoneNumber();
        Log.i(LOG_TAG, "confirm current number is:" + currentPhoenNumber);
        Log.i(LOG_TAG, "called number is:" + mCallMsg.calledNumber);
        // The own-number test is skipped when the device reports no line number; otherwise the
        // called field must contain it, e.g. "+15551234" contains "5551234".
        if (currentPhoenNumber != null && !"".equals(currentPhoenNumber)
        && !mCallMsg.calledNumber.contains(currentPhoenNumber)) {
            Log.i(LOG_TAG, "not called number");
            return false;
        }

        Log.i(LOG_TAG, "income number is:" + incomeNumber);
        Log.i(LOG_TAG, "GatewayPhoneNumber number is:" + mCallMsg.callingGatewayPhoneNumber);
        // A substring test, so incoming "0105550100" matches gateway "5550100".
        if (!incomeNumber.contains(mCallMsg.callingGatewayPhoneNumber)) {
            Log.i(LOG_TAG, "not calling number");
            return false;
        }

        return true;
    }

    private String getPhoneNumber() {
        TelephonyManager mTelephonyMgr = (TelephonyManager) mContext.getSystemService("phone");
        // getLine1Number needs phone-state permission and may return null, which the caller treats
        // as unknown.
        return mTelephonyMgr.getLine1Number();
    }

    private void displayView() {
        Log.i(LOG_TAG, "display view and set isViewShow to true");
        initFlowView();
        // The flag is set only after addView returns, so a failed add leaves the overlay marked as
        // not shown.
        wm.addView(callView, params);
        isViewShow = true;
    }

    private void dismissView() {
        hasCallMsg = false;
        Log.i(LOG_TAG, "dismiss view and set isViewShow and hasCallMsg to false");
        // Removing a view that was never added throws, hence the flag check.
        if (isViewShow) {
            wm.removeView(callView);
            isViewShow = false;
        }
    }

    public void onCallStart(String inComeNumber) {
        incomeNumber = inComeNumber;
        callingStatus = true;
        tryToDisplayView();
    }

    public void onCallEnd() {
        dismissView();
        callingStatus = false;
    }

    private View.OnTouchListener onCallViewTouchListener = new View.OnTouchListener() {

        // ACTION_DOWN records the raw touch point and the window origin; each ACTION_MOVE offsets
        // from that snapshot instead of accumulating, e.g. a down at (100,200) with origin (0,0)
        // and a move to (130,190) gives origin (30,-10).
        int lastX;
        int lastY;
        int paramX;
        int paramY;

        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    paramX = params.x;
                    paramY = params.y;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int dx = (int) event.getRawX() - lastX;
                    int dy = (int) event.getRawY() - lastY;
                    params.x = paramX + dx;
                    params.y = paramY + dy;
                    // update the float window location
                    wm.updateViewLayout(callView, params);
                    break;
            }
            // Consuming every event keeps the ACTION_MOVE stream flowing to this listener after
            // ACTION_DOWN.
            return true;
        }

    } ;

    /**
     * Runs just before addView, so the overlay shows the latest record's caller name and number.
     */
    private void initFlowView() {
        TextView dialTextView = (TextView) callView.findViewById(R.id.call_user_name);
        dialTextView.setText(mCallMsg.callingUserName);

        TextView numberTextView = (TextView) callView.findViewById(R.id.call_phone_number);
        numberTextView.setText(mCallMsg.callingNumber);
    }

    /**
     * Fields follow the order of the pipe-separated record; only the calling number, user name,
     * gateway number and called number are read by the display code.
     */
    private class CallMsg {
        public String callingNumber;
        public String callingUserName;
        public String callingUserId;
        public String calledUserId;
        public String callingGatewayPhoneNumber;
        public String calledNumber;

        public CallMsg(String msg) {
            Log.i("callmessage", "new call message is: " + msg);

            // The pipe is escaped because split takes a regex, in which a bare "|" means
            // alternation.
            String[] msgValue = msg.split("\\|");

            callingNumber = msgValue[0];
            callingUserName = msgValue[1];
            callingUserId = msgValue[2];
            calledUserId = msgValue[3];
            callingGatewayPhoneNumber = msgValue[4];
            calledNumber = msgValue[5];
        }

        /**
         * Parses the text after the first colon as JSON; with no colon indexOf gives -1, so the
         * whole string is parsed, and a parse error yields null.
         */
        private JSONObject getCallMsgJson(String msg) {
            JSONObject object;
            String jsonString = msg.substring(msg.indexOf(":") + 1);
            Log.i(LOG_TAG, "call jeson String is: " + jsonString);
            try {
                object = new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
                object = null;
            }
            return object;
        }
    }

}
