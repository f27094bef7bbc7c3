/*
 * Dialog that shows one strategy's analyst, creation time, scrollable text and an expired stamp.
 * The views are filled once in onCreate, which Dialog runs before its first show. setStrategy must
 * therefore be called before that, because a later call changes nothing on screen. Each time the
 * dialog is shown, its window is resized to 90% of the display width.
 */
package com.talrivex.magnifier.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.newmodel.ServerTime;
import com.talrivex.magnifier.model.newmodel.Strategy;
import com.talrivex.magnifier.utils.DateUtil;

public class StrategyDialog extends Dialog {

    private Context mContext;
    private Strategy mStrategy;

    private TextView mAnalystName;
    private TextView mCreateDate;
    private TextView mContent;
    private Button mCloseButton;
    private ImageView mStamp;

    public StrategyDialog(Context context) {
        super(context, R.style.StrategyDialog);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_NOT_TOUCH_MODAL passes touches outside the dialog to the window behind. The next
        // line keeps those touches from cancelling it, leaving the close button to dismiss it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_strategy);
        initViews();
        updateViews();

        setOnShowListener(new OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                Display d = getWindow().getWindowManager().getDefaultDisplay();
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // Above API level 13 the width comes from getSize, otherwise from getWidth. Either
                // way a 1080 px wide display gives a 972 px wide dialog.
                if(Build.VERSION.SDK_INT>13){
                    Point size = new Point();
                    d.getSize(size);
                    lp.width = (int)(size.x*0.9F);
                }else{
                    lp.width = (int)(d.getWidth()*0.9F);
                }
                getWindow().setAttributes(lp);
            }
        });
    }

    private void initViews() {
        mContent = (TextView) findViewById(R.id.content);
        mContent.setMovementMethod(new ScrollingMovementMethod());
        mAnalystName = (TextView) findViewById(R.id.analyst_name);
        mCreateDate = (TextView) findViewById(R.id.create_date);
        mCloseButton = (Button) findViewById(R.id.close);
        mStamp = (ImageView) findViewById(R.id.stamp);

        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void updateViews() {
        // With no strategy set, the views keep their layout defaults and the stamp keeps its
        // layout visibility.
        if (mStrategy != null) {
            mAnalystName.setText(mStrategy.getAnalystName());
            // The creation time is shown as month, day, hour and minute only.
            String createDate = DateUtil.getFormattedTime(mStrategy.getCreateDate(), "MM-dd HH:mm");
            mCreateDate.setText(createDate);
            String content = mStrategy.getContent();
            mContent.setText(content);

            long expiredDate = DateUtil.convertToTimestamp(mStrategy.getExpiredDate());
            // The stamp appears once the expiry timestamp is earlier than the server's current
            // time. INVISIBLE rather than GONE keeps its space in the layout either way.
            if (expiredDate < ServerTime.getCurrentTimestamp()) {
                mStamp.setVisibility(View.VISIBLE);
            } else {
                mStamp.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Only stores the strategy; the views read it in onCreate.
     */
    public void setStrategy(Strategy strategy) {
        this.mStrategy = strategy;
    }

}
