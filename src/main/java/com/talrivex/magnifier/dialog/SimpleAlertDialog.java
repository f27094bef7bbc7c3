/*
 * Builder collects a message or content view, up to two labelled buttons with their listeners, and
 * a cancelable flag. create() then assembles them on the alert_dialog_simple layout through
 * AlertDialog's shared static helpers, so empty buttons are hidden, the button bar is sized and
 * clicks are handled the same way as in AlertDialog. Nothing is inflated or bound until create(),
 * so the setters can be called in any order and the last call for a field wins.
 */
package com.talrivex.magnifier.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.talrivex.magnifier.R;

/**
 * The alert the base screens use: a message (or a view of the caller's) with a negative button
 * on the left and a positive one on the right. A button without listener just closes the dialog.
 */
public class SimpleAlertDialog extends Dialog {

    public SimpleAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {

        private final Context mContext;
        private CharSequence mMessage;
        private View mContentView;
        private CharSequence mPositiveText;
        private CharSequence mNegativeText;
        private DialogInterface.OnClickListener mPositiveListener;
        private DialogInterface.OnClickListener mNegativeListener;
        private boolean mCancelable = true;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setMessage(int messageId) {
            mMessage = mContext.getText(messageId);
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        /**
         * The view is shown in place of the message.
         */
        public Builder setContentView(View view) {
            mContentView = view;
            return this;
        }

        /**
         * The label is read from the resource at once, so the builder's context must be able to
         * resolve it. A null listener leaves the button simply closing the dialog.
         */
        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            mPositiveText = mContext.getText(textId);
            mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            mNegativeText = mContext.getText(textId);
            mNegativeListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        /**
         * The negative button goes on the left view and reports BUTTON_NEGATIVE; the positive one
         * reports BUTTON_POSITIVE. A button with no text stays hidden, and when both are hidden
         * the whole bar and its line go too.
         */
        public SimpleAlertDialog create() {
            SimpleAlertDialog dialog = new SimpleAlertDialog(mContext, R.style.AppTheme_Dialog);
            View root = AlertDialog.inflate(mContext, R.layout.alert_dialog_simple);
            // The message is always centred here, since this builder has no gravity setter like
            // AlertDialog.Builder.
            AlertDialog.bindBody(root, mMessage, Gravity.CENTER, mContentView);
            AlertDialog.bindButton((TextView) root.findViewById(R.id.btn_negative), mNegativeText,
                    mNegativeListener, dialog, DialogInterface.BUTTON_NEGATIVE);
            AlertDialog.bindButton((TextView) root.findViewById(R.id.btn_positive), mPositiveText,
                    mPositiveListener, dialog, DialogInterface.BUTTON_POSITIVE);
            AlertDialog.bindButtonBar(root, mNegativeText, mPositiveText);
            dialog.setContentView(root, root.getLayoutParams());
            dialog.setCancelable(mCancelable);
            return dialog;
        }
    }
}
