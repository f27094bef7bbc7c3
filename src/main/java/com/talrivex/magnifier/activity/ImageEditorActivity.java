/*
 * Shows a Bitmap that enter() passes under the "BITMAP" extra. parserIntent reads the extra before
 * initViews runs, so the image can be set as soon as the ImageView is found.
 */
package com.talrivex.magnifier.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.talrivex.magnifier.R;

public class ImageEditorActivity extends BaseActivity {

    private ImageView mImageView;

    private Bitmap mBitmap;

    /**
     * The bitmap itself travels as a Parcelable extra, and the screen is started for a result with
     * request code 0.
     */
    public static void enter(Activity activity, Bitmap bitmap) {
        Intent intent = new Intent(activity, ImageEditorActivity.class);
        intent.putExtra("BITMAP", bitmap);
        activity.startActivityForResult(intent, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parserIntent(getIntent());
        initData(); // 初始化数据
        initViews(R.layout.activity_image_editor); // 初始化页面
    }

    /**
     * 解析Intent
     */
    @Override
    public void parserIntent(Intent intent) {
        super.parserIntent(intent);
        if (intent.hasExtra("BITMAP")) {
            mBitmap = intent.getParcelableExtra("BITMAP");
        }
    }

    /**
     * 获取数据
     */
    @Override
    public void initData() {
        super.initData();
    }

    /**
     * 初始化界面
     */
    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);

        mImageView = (ImageView) findViewById(R.id.image);
        // Without the extra, the image view keeps whatever the layout gives it.
        if (mBitmap != null) {
            mImageView.setImageBitmap(mBitmap);
        }
    }
}
