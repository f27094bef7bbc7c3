/*
 * Builds a full-width popup, as high as its content, from an inflated layout with camera, gallery
 * and cancel buttons. Each button dismisses the popup first; camera and gallery then call
 * whichever listener the screen set, and an unset listener makes that button just close the panel.
 * The popup is focusable and gets a half-transparent background drawable.
 */
package com.talrivex.magnifier.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.talrivex.magnifier.R;

/**
 * The panel for choosing where a new picture comes from: camera, gallery or cancel. Choosing
 * closes the panel, then calls the listener set for that choice.
 */
public class SelectPicPopupWindow extends PopupWindow {

    public interface ViewClickListener {
        void onClick();
    }

    /**
     * Both listeners may stay null; the click handlers check before calling them.
     */
    private ViewClickListener mCameraSelectListener;
    private ViewClickListener mPhotoSelectListener;

    public SelectPicPopupWindow(Activity context) {
        super(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.popupwindow_selectpic, null);
        contentView.findViewById(R.id.btn_take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the callback means the panel is already closed when the
                // listener starts something else, such as a camera or gallery screen.
                dismiss();
                if (mCameraSelectListener != null) {
                    mCameraSelectListener.onClick();
                }
            }
        });
        contentView.findViewById(R.id.btn_pick_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mPhotoSelectListener != null) {
                    mPhotoSelectListener.onClick();
                }
            }
        });
        contentView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // With focus and a background drawable set, PopupWindow closes on a touch outside it or on
        // the back key.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.half_transparent_black_pop)));
    }

    public void setCameraSelectListener(ViewClickListener listener) {
        mCameraSelectListener = listener;
    }

    public void setPhotoSelectListener(ViewClickListener listener) {
        mPhotoSelectListener = listener;
    }
}
