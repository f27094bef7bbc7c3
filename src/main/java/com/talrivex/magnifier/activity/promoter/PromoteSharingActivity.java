/*
 * Shows the user's own share link and a QR code built from it, above a fragment picked by the
 * launching intent. onCreate reads the mode flag, then binds views and the fragment, then asks the
 * server for the link using the stored token. The success callback fills the link text and draws
 * the QR bitmap into the image view. The link text also acts as load state: while it still equals
 * the official web site string, copy and share do nothing, and a tap on the QR image sends the
 * request again instead of enlarging it. The bitmap is kept in a field so the full-screen dialog
 * can reuse it, and it is recycled in onDestroy.
 */
package com.talrivex.magnifier.activity.promoter;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.dialog.AlertDialog;
import com.talrivex.magnifier.dialog.ProgressDialog;
import com.talrivex.magnifier.fragment.PromoterFragment;
import com.talrivex.magnifier.fragment.SharePoliteFragment;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.utils.QRCodeUtil;
import com.talrivex.magnifier.utils.ShareUtil;
import com.talrivex.magnifier.utils.ToastUtil;
import com.talrivex.magnifier.utils.Util;
import com.talrivex.magnifier.widget.TitleBar;

/**
 * 推广分享页：显示分享链接和二维码
 */

public class PromoteSharingActivity extends BaseActivity implements View.OnClickListener {
    private TitleBar mTitleBar;
    /**
     * Set in initView and read by the network callbacks and setErrorQRCodeImg, so initView has to
     * run before any request is sent.
     */
    private Resources mResources;
    //打开当前页的字段标识，推广页还是分享有奖
    public static final String IS_PROMOTE = "isPromote";
    //分享链接
    private TextView mShareLinks;
    //二维码图片
    private ImageView mShareQRCode;
    //提成、分享容器
    private FrameLayout mFragmentPromoteLayout;
    //推广的文字内容标识
    private int isPromote = -1;
    //二维码图片对象
    private Bitmap mQRCodebitmap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promote_sharing);
        // processIntent must come before initView, which picks the fragment from isPromote;
        // initView must come before the request, whose callbacks touch the QR view and mResources.
        processIntent();
        initView();
        initListener();
        requestSharingLinks();
    }

    private void processIntent() {
        // Falls back to -1 when the extra is missing, which initView treats like any value other
        // than 3 and so shows the share-reward fragment.
        isPromote = getIntent().getIntExtra(IS_PROMOTE, -1);
    }

    /**
     * Fetches the promote link for the current token behind a progress dialog. It runs once from
     * onCreate and again on a QR tap while the link is not loaded. Both callbacks dismiss the
     * dialog and re-enable the QR image, which the retry path disables.
     */
    private void requestSharingLinks(){
        ProgressDialog.showProgressDialog(this);
        new RequestBuilder().url(ApiConfig.getFullUrl("/promotion/getPromoteIdByToken"))
                .put("token", UserInfoManager.getInstance().getToken())
                .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<String>>() {}.getType())
                .listener(new com.android.volley.Response.Listener<com.talrivex.magnifier.model.newmodel.Response<String>>() {
                    @Override
                    public void onResponse(com.talrivex.magnifier.model.newmodel.Response<String> rsp) {
                        ProgressDialog.dismissProgressDialog();
                        mShareQRCode.setEnabled(true);
                        // On failure the link text is left as it was, so it still matches the
                        // official web site string and a later QR tap retries.
                        if (rsp.isSuccess()) {
                            mShareLinks.setText((rsp.getData()));
                            //显示二维码
                            try {
                                // Encodes the returned link and also passes in the launcher icon
                                // bitmap; if creation returns null or throws, the image view keeps
                                // what it showed before.
                                mQRCodebitmap = QRCodeUtil.createCode(rsp.getData(), BitmapFactory
                                        .decodeResource(mResources, R.drawable.ic_launcher), BarcodeFormat.QR_CODE);
                                if (mQRCodebitmap != null) {
                                    mShareQRCode.setImageBitmap(mQRCodebitmap);
                                }
                            } catch (WriterException e) {
                                e.printStackTrace();
                            }
                        } else {
                            setErrorQRCodeImg();
                            ToastUtil.showShortToastMsg(rsp.getMsg());
                        }
                    }
                })
                .errorListener(new SimpleErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        ProgressDialog.dismissProgressDialog();
                        // Network errors also show the reload image, so a tap on it retries while
                        // the link is still unloaded.
                        setErrorQRCodeImg();
                        mShareQRCode.setEnabled(true);
                    }
                })
                .create()
                .send(getRequestTag());
    }

    //生成二维码失败显示默认布局
    private void setErrorQRCodeImg(){
        // Shared by the failed-response and network-error paths.
        Drawable drawable = mResources.getDrawable(R.drawable.qr_reload);
        mShareQRCode.setImageDrawable(drawable);
    }

    private void initView() {
        mResources = getResources();
        //提成和分享的容器
        mFragmentPromoteLayout = (FrameLayout) findViewById(R.id.fragment_promote);
        //标题栏
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        //设置不同的主页面和显示不同的文本
        if (isPromote == 3){
            //提成
            final PromoterFragment promoterFragment = new PromoterFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_promote, promoterFragment)
                    .commit();
            mTitleBar.setTitle(getString(R.string.cainiu_partner));
            mTitleBar.setRightText(getString(R.string.money_description), new TitleBar.OnRightButtonClickListener() {
                @Override
                public void onRightClick(View view) {
                    if (promoterFragment != null){
                        startActivity(new Intent(PromoteSharingActivity.this,MoneyDescriptionActivity.class));
                    }
                }
            });
        }else {
            //分享有赠
            final SharePoliteFragment sharePoliteFragment = new SharePoliteFragment();

            // Every isPromote value other than 3, including the -1 default, ends up here.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_promote, sharePoliteFragment)
                    .commit();
            mTitleBar.setTitle(mResources.getString(R.string.share_polite));
            mTitleBar.setRightText(mResources.getString(R.string.promote_sharing), new TitleBar.OnRightButtonClickListener() {
                @Override
                public void onRightClick(View view) {
                    if (sharePoliteFragment != null){
                        // The fragment's task status array is read at click time and passed on;
                        // PromoterApplyActivity only lets the user apply when it has exactly four
                        // entries and all of them are true.
                        Intent intent = new Intent(PromoteSharingActivity.this, PromoterApplyActivity.class);
                        intent.putExtra(PromoterApplyActivity.SHARE_TASK_STATUS, sharePoliteFragment.getShareTaskStatus());
                        startActivity(intent);
                    }
                }
            });
        }
        mShareLinks = (TextView) findViewById(R.id.tv_share_links);
        //添加下划线
        mShareLinks.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );

        mShareQRCode = (ImageView) findViewById(R.id.iv_qrcode_share);
    }

    private void initListener() {
        findViewById(R.id.layout_share_links).setOnClickListener(this);
        findViewById(R.id.layout_share_friend).setOnClickListener(this);
        mShareQRCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_share_links:
                // Copying is skipped while the text still equals the official web site string,
                // that is, before any link has loaded.
                if (!mShareLinks.getText().toString().equals(getString(R.string.official_web_site_url))){
                Util.copyToClipboard(PromoteSharingActivity.this, mShareLinks.getText().toString());
                ToastUtil.showShortToastMsg("复制成功");
                }
                break;

            case R.id.layout_share_friend:
                // Uses the same loaded check as copy; the share board gets a fixed title and
                // description, and the loaded link as its target.
                if (!mShareLinks.getText().toString().equals(getString(R.string.official_web_site_url))){
                    String urlStr = mShareLinks.getText().toString();
                    //分享
                    ShareUtil.getInstance().setShare("下载即送10元现金，还有免费10万体验金等你拿！",
                            "24小时盈利，盈利率高达125%，随时可提现！", urlStr);
                    ShareUtil.getInstance().openShareBoard(PromoteSharingActivity.this, new ShareUtil.ShareResultListener());
                }
                break;
            case R.id.iv_qrcode_share:
                //显示二维码
                if (!mShareLinks.getText().toString().equals(getString(R.string.official_web_site_url))){
                    // A loaded link whose QR generation gave a null bitmap does nothing here;
                    // otherwise the same bitmap is shown enlarged in a full-screen dialog.
                    if (mQRCodebitmap != null) {
                        View contentView = getLayoutInflater().inflate(R.layout.layout_qrcode, null);
                        ImageView qrCodeView = (ImageView) contentView.findViewById(R.id.iv_qrcode);
                        qrCodeView.setImageBitmap(mQRCodebitmap);
                        AlertDialog dialog = new AlertDialog(PromoteSharingActivity.this, R.style.Dialog_Fullscreen);
                        dialog.setContentView(contentView);
                        if (!dialog.isShowing()) {
                            dialog.show();
                        }
                    }
                }else {
                    // Stays disabled until a callback of the new request enables it again, so
                    // repeated taps cannot stack requests.
                    mShareQRCode.setEnabled(false);
                    requestSharingLinks();

                }
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The enlarged dialog shows this same bitmap, so it is recycled only at teardown; the null
        // check covers a request that never succeeded.
        if (mQRCodebitmap != null&&!mQRCodebitmap.isRecycled()) {
            mQRCodebitmap.recycle();
            mQRCodebitmap = null;
        }
    }
}
