/*
 * Wraps a dialog whose content is inflated once from dialog_entrust and holds a message text and
 * an optional image button. Callers set listeners through the chaining setters, then call show,
 * which builds a new dialog each time around the same content view. The image button is shown only
 * if setEntrustButtonListener was called, and the left positive button always dismisses before
 * running the optional positive listener.
 */
package com.talrivex.magnifier.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talrivex.magnifier.R;

public class EntrustSuccessDialog {

    private Context mContext;

    private View mContentView;

    private Dialog mDialog;

    private TextView mMessageText;

    private View mEntrustButton;

    private View.OnClickListener mEntrustButtonListener;

    private DialogInterface.OnClickListener mPositiveButtonListener;


    public EntrustSuccessDialog(Context context) {
        mContext = context;
        // Inflated with no parent, so the view has no layout params until the dialog builder
        // attaches it.
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_entrust, null);
        mMessageText = (TextView) mContentView.findViewById(R.id.message);
        mEntrustButton = mContentView.findViewById(R.id.image);
    }

    public EntrustSuccessDialog setEntrustButtonListener(View.OnClickListener listener) {
        mEntrustButtonListener = listener;
        // The handler reads the field when clicked, so a later call replaces the listener; it
        // dismisses only once show has created a dialog.
        mEntrustButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEntrustButtonListener.onClick(v);
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        });
        return this;
    }

    public EntrustSuccessDialog setPositiveButtonListener(DialogInterface.OnClickListener listener) {
        mPositiveButtonListener = listener;
        return this;
    }

    public void show(String message) {
        mMessageText.setText(message);
        // The button is hidden here, not in the setter; once hidden, nothing in this class makes
        // it visible again.
        if (mEntrustButtonListener == null) {
            mEntrustButton.setVisibility(View.GONE);
        }
        mDialog = new AlertDialog.Builder(mContext)
                .setContentView(mContentView)
                .setLeftButton(R.string.positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before the caller's listener runs, so that
                        // listener sees it already closing.
                        dialog.dismiss();
                        if (mPositiveButtonListener != null) {
                            mPositiveButtonListener.onClick(dialog, which);
                        }
                    }
                })
                .create();
        mDialog.show();
    }

    /**
     * Looks up the string resource and hands it to show(String).
     */
    public void show(int resId) {
        show(mContext.getResources().getString(resId));
    }
}
