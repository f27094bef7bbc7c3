package com.talrivex.magnifier.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talrivex.magnifier.R;

/**
 * The app's alert: a message (or a view of the caller's) above up to two buttons side by side. A
 * button does what its listener says: a listener that should close the dialog dismisses it; a
 * button without listener just closes it.
 */
public class AlertDialog extends Dialog {

    public AlertDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Shows the button with its text and click behaviour, or hides it when it has no text.
     */
    static void bindButton(TextView button, CharSequence text, final DialogInterface.OnClickListener listener,
                           final Dialog dialog, final int which) {
        if (TextUtils.isEmpty(text)) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        // A listener replaces the default dismiss, so a listener that should close the dialog must
        // dismiss it itself. The which value is the BUTTON_NEGATIVE or BUTTON_POSITIVE that
        // create() passes.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(dialog, which);
                } else {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Puts the message, or the content view in its place, into the dialog's layout.
     */
    static void bindBody(View root, CharSequence message, int messageGravity, View contentView) {
        TextView messageView = (TextView) root.findViewById(R.id.message);
        FrameLayout content = (FrameLayout) root.findViewById(R.id.content);
        // With a content view, the message and its gravity are ignored. The view goes into the
        // content frame, and it must not already have a parent.
        if (contentView != null) {
            messageView.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
            content.addView(contentView);
        } else {
            messageView.setText(message);
            messageView.setGravity(messageGravity);
        }
    }

    /**
     * Shows the button bar and the line between the buttons only as far as there are buttons.
     */
    static void bindButtonBar(View root, CharSequence leftText, CharSequence rightText) {
        boolean hasLeft = !TextUtils.isEmpty(leftText);
        boolean hasRight = !TextUtils.isEmpty(rightText);
        // The divider shows only when both buttons have text. The bar and its top line disappear
        // together when neither does.
        root.findViewById(R.id.button_divider).setVisibility(hasLeft && hasRight ? View.VISIBLE : View.GONE);
        int bar = hasLeft || hasRight ? View.VISIBLE : View.GONE;
        root.findViewById(R.id.button_bar).setVisibility(bar);
        root.findViewById(R.id.button_bar_line).setVisibility(bar);
    }

    /**
     * Inflates the layout keeping the size its root gives (the window would stretch it
     * otherwise).
     */
    static View inflate(Context context, int layoutId) {
        // The throwaway parent turns the root's layout_ attributes into LayoutParams without
        // attaching the root. create() passes these to setContentView; without a parent,
        // getLayoutParams() would be null.
        return LayoutInflater.from(context).inflate(layoutId, new FrameLayout(context), false);
    }

    /**
     * Collects the options. Each create() builds a new dialog from the builder's current state.
     */
    public static class Builder {

        private final Context mContext;
        private CharSequence mMessage;
        private int mMessageGravity = Gravity.CENTER;
        private View mContentView;
        private CharSequence mLeftText;
        private CharSequence mRightText;
        private DialogInterface.OnClickListener mLeftListener;
        private DialogInterface.OnClickListener mRightListener;
        private boolean mCancelable = true;
        private boolean mCanceledOnTouchOutside = true;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setMessage(int messageId) {
            mMessage = mContext.getText(messageId);
            return this;
        }

        /**
         * The view is shown in place of the message.
         */
        public Builder setContentView(View view) {
            mContentView = view;
            return this;
        }

        public Builder setLeftButton(String text, DialogInterface.OnClickListener listener) {
            mLeftText = text;
            mLeftListener = listener;
            return this;
        }

        public Builder setLeftButton(int textId, DialogInterface.OnClickListener listener) {
            return setLeftButton(mContext.getString(textId), listener);
        }

        public Builder setRightButton(String text, DialogInterface.OnClickListener listener) {
            mRightText = text;
            mRightListener = listener;
            return this;
        }

        public Builder setRightButton(int textId, DialogInterface.OnClickListener listener) {
            return setRightButton(mContext.getString(textId), listener);
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            mCanceledOnTouchOutside = cancel;
            return this;
        }

        /**
         * The left button reports BUTTON_NEGATIVE and the right one BUTTON_POSITIVE.
         */
        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(mContext, R.style.AppTheme_Dialog);
            View root = inflate(mContext, R.layout.alert_dialog);
            bindBody(root, mMessage, mMessageGravity, mContentView);
            bindButton((TextView) root.findViewById(R.id.btn_left), mLeftText, mLeftListener, dialog,
                    DialogInterface.BUTTON_NEGATIVE);
            bindButton((TextView) root.findViewById(R.id.btn_right), mRightText, mRightListener, dialog,
                    DialogInterface.BUTTON_POSITIVE);
            bindButtonBar(root, mLeftText, mRightText);
            dialog.setContentView(root, root.getLayoutParams());
            dialog.setCancelable(mCancelable);
            // Touching outside cancels only if the dialog is cancelable at all.
            dialog.setCanceledOnTouchOutside(mCancelable && mCanceledOnTouchOutside);
            return dialog;
        }

        /**
         * Shows the message with one "确定" button that closes the dialog.
         */
        public void showMessageWithPositive(String message) {
            // Null button text and listener fall back to the "确定" text with no callback.
            showMessageWithPositive(message, null, null);
        }

        public void showMessageWithPositive(int messageId) {
            showMessageWithPositive(mContext.getString(messageId), null, null);
        }

        /**
         * As showMessageWithPositive(int), the message laid out with the gravity (e.g. left for
         * a text of several lines).
         */
        public void showMessageWithPositive(int messageId, int gravity) {
            // The gravity stays on this builder, so later dialogs from it use it too.
            mMessageGravity = gravity;
            showMessageWithPositive(mContext.getString(messageId), null, null);
        }

        /**
         * Shows the message with one button that closes the dialog, then calls the listener.
         *
         * @param buttonText null for "确定"
         * @param listener   null for none
         */
        public void showMessageWithPositive(String message, String buttonText,
                                            final DialogInterface.OnClickListener listener) {
            // A window cannot be shown for a finishing activity, so nothing is shown then and the
            // listener is never called.
            if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
                return;
            }
            // These overwrite the builder's message and right button. A left button set earlier
            // still shows.
            setMessage(message);
            setRightButton(buttonText != null ? buttonText : mContext.getString(R.string.positive),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog is dismissed before the caller's listener runs, so the
                            // listener sees it already closed.
                            dialog.dismiss();
                            if (listener != null) {
                                listener.onClick(dialog, which);
                            }
                        }
                    });
            create().show();
        }
    }
}
