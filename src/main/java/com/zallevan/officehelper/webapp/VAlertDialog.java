/*
 * Provides a title-less alert dialog whose nested Builder inflates the dialog layout, wires a
 * confirm and a cancel button, and exposes chained setters for title, message and button captions.
 * The Builder constructor creates the dialog and runs init at once, so every setter works on views
 * that already exist and can be called in any order before show. Each button first dismisses the
 * dialog and then forwards the click to whatever listener was last set for it. The dialog can be
 * closed with back or by touching outside it.
 */
package com.zallevan.officehelper.webapp;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.util.StringUtil;

public class VAlertDialog extends Dialog {

    public VAlertDialog(Context context) {
        super(context);
    }

    public VAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    public VAlertDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static class Builder {
        /**
         * Filled by createContentView during init; setTitle looks up the title view through this
         * field.
         */
        protected RelativeLayout layout = null;
        protected Context mContext;

        protected View.OnClickListener nativeBtnListener;
        protected View.OnClickListener postBtnListener;

        protected VAlertDialog dialog;

        protected Button postBtn;
        protected Button negativeBtn;

        protected TextView desTv;

        public Builder(Context context) {
            mContext = context;
            dialog = new VAlertDialog(context);
            init();
        }

        protected void init() {
            // This local shadows the field, but createContentView also stores the inflated view in
            // the field, which setTitle depends on.
            final RelativeLayout layout = createContentView();

            // Android requires window features to be requested before content is set, so this call
            // must stay ahead of setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(layout);
            dialog.getWindow().setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.tras_parent_sharp));

            // findViewById on the dialog only finds these views after setContentView has attached
            // the layout.
            postBtn = (Button) dialog.findViewById(R.id.confirm);
            negativeBtn = (Button) dialog.findViewById(R.id.cancel);
            desTv = (TextView) dialog.findViewById(R.id.des_tv);

            postBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Dismissing before the callback means the button closes the dialog even when
                    // no listener was set.
                    dialog.dismiss();
                    if (postBtnListener != null) {
                        postBtnListener.onClick(v);
                    }
                }
            });

            negativeBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (nativeBtnListener != null) {
                        nativeBtnListener.onClick(v);
                    }
                }
            });

            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
        }

        public Builder setTitle(String title) {
            ((TextView) layout.findViewById(R.id.title_tv)).setText(title);
            return this;
        }

        public Builder setTitle(int stringId) {
            setTitle(mContext.getString(stringId));
            return this;
        }

        public Builder setMessage(String message) {
            // A null or blank message leaves the text view untouched, keeping whatever visibility
            // the layout gives it.
            if (StringUtil.isNotBlank(message)) {
                desTv.setText(message);
                desTv.setVisibility(View.VISIBLE);
            }
            return this;
        }

        public Builder setMessage(@StringRes int stringId) {
            setMessage(mContext.getString(stringId));
            return this;
        }

        public Builder setPositiveButton(String caption, View.OnClickListener listener) {
            postBtn.setText(caption);
            // A null listener is allowed; the click then only dismisses the dialog.
            postBtnListener = listener;
            return this;
        }

        public Builder setNegativeButton(String caption, View.OnClickListener listener) {
            negativeBtn.setText(caption);
            nativeBtnListener = listener;
            return this;
        }

        public Builder setPositiveButton(@StringRes int stringId, View.OnClickListener listener) {
            postBtn.setText(stringId);
            postBtnListener = listener;
            return this;
        }

        public Builder setNegativeButton(@StringRes int stringId, View.OnClickListener listener) {
            negativeBtn.setText(stringId);
            nativeBtnListener = listener;
            return this;
        }

        public void show() {
            dialog.show();
        }

        protected RelativeLayout createContentView() {
            // Inflated with no parent, so the root's layout parameters are not applied until the
            // dialog sets it as content.
            layout = (RelativeLayout) ((LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.v_alert_dialog, null);
            return layout;
        }
    }

}
