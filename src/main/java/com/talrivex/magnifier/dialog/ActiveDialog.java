/*
 * Shows a full-screen activity built in code, with a centered image above a confirm button;
 * tapping either one closes it. The static show method is the entry point, and onCreate builds the
 * layout through createView, turning dp margins and padding into pixels with DisplayUtil.
 */
package com.talrivex.magnifier.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.utils.DisplayUtil;

public class ActiveDialog extends Activity {

    /**
     * A null context is ignored, so nothing is shown.
     */
    public static void show(Context ctx) {
        if (ctx != null) {
            Intent intent = new Intent(ctx, ActiveDialog.class);
            ctx.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = createView();
        setContentView(rootView);
    }


    /**
     * The image is added before the button, so in the vertical layout it sits above the button.
     */
    private View createView() {
        ImageView imgView = new ImageView(this);
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        imgView.setImageResource(R.drawable.img_active_score);

        Button btn = new Button(this);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn.setText(R.string.positive);
        btn.setTextColor(getResources().getColor(R.color.pure_white));
        btn.setBackgroundResource(R.drawable.btn_sure_red);
        // The 50dp side margins and 20dp top margin space the button from the edges and from the
        // image, and the 30dp by 7dp padding sets the inset of its text.
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        btnParams.setMargins(dp2Px(50), dp2Px(20), dp2Px(50), 0);
        btn.setPadding(dp2Px(30), dp2Px(7), dp2Px(30), dp2Px(7));
        btn.setLayoutParams(btnParams);

        LinearLayout linearLayout = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(imgView);
        linearLayout.addView(btn);

        return linearLayout;
    }

    /**
     * The float from DisplayUtil is truncated, not rounded, so 52.5 px becomes 52.
     */
    private int dp2Px(final int dp) {
        return (int) DisplayUtil.convertDp2Px(dp);
    }
}
