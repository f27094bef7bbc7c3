/*
 * Lets a logged-in user pick three photos (two sides of an ID card and a bank card), shows the
 * result of any earlier review, and hands the picked files to UploadService. On open, the cached
 * identity info is drawn; if none is cached, IdentityPhotoChecker is queried with this activity as
 * the request listener. Picking runs from showPickDialog through PhotoUtils to onActivityResult,
 * which stores one local path per slot in mLocalPhotoPathA, B or C. The confirm button is enabled
 * only when all three paths are set. Confirming registers a local broadcast receiver that drives
 * the progress bar and records mUploadState, which the back handler reads.
 */
package com.talrivex.magnifier.activity.account.profile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.dialog.AlertDialog;
import com.talrivex.magnifier.dialog.ProgressDialog;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.account.AuthIdentityInfo;
import com.talrivex.magnifier.model.newmodel.account.CheckBankCard;
import com.talrivex.magnifier.model.newmodel.account.CheckTelephone;
import com.talrivex.magnifier.model.newmodel.account.CheckUsername;
import com.talrivex.magnifier.presenter.IdentityPhotoChecker;
import com.talrivex.magnifier.service.UploadService;
import com.talrivex.magnifier.utils.PhotoUtils;
import com.talrivex.magnifier.utils.TextUtil;
import com.talrivex.magnifier.utils.ToastUtil;
import com.talrivex.magnifier.utils.ViewUtil;
import com.talrivex.magnifier.widget.TitleBar;
import com.squareup.picasso.Picasso;

public class AuthIdentityActivity extends BaseActivity<Response<AuthIdentityInfo>> implements View.OnClickListener, PhotoUtils.LaunchCameraCallback {

    /**
     * Checks run in a fixed order: login, then phone binding, then real-name info, then bank card.
     * The first state with status 0 shows its toast and stops. A null state object stops silently,
     * with no toast and no launch. Example: phone status 1 and real-name status 0 shows the
     * real-name toast and never reaches the bank-card check.
     */
    public static void enter(Context context) {
        if (UserInfoManager.getInstance().isLogin()) {
            CheckTelephone telState = UserInfoManager.getInstance().getBindTelInfo();
            if (telState != null) {
                if (telState.getStatus() == 0) {
                    ToastUtil.showShortToastMsg("手机未绑定,请先绑定手机号码");
                } else {
                    CheckUsername realNameState = UserInfoManager.getInstance().getRealNameInfo();
                    if (realNameState != null) {
                        if (realNameState.getStatus() == 0) {
                            ToastUtil.showShortToastMsg("实名信息未填写，请先填写实名信息");
                        } else {
                            CheckBankCard bankCardState = UserInfoManager.getInstance().getBankCardInfo();
                            if (bankCardState != null) {
                                if (bankCardState.getStatus() == 0) {
                                    ToastUtil.showShortToastMsg("银行卡信息未填写，请先绑定银行卡");
                                } else {
                                    context.startActivity(new Intent(context, AuthIdentityActivity.class));
                                }
                            }
                        }

                    }
                }
            }
        } else {
            ToastUtil.showShortToastMsg("未登录");
        }
    }

    private LinearLayout llUploadBar;
    private TextView tvUploadTips;
    private ProgressBar pbUpload;
    private ImageView ivIdCardFront, ivIdCardBehind, ivBankCardFront;
    private ImageView ivDrop1, ivDrop2, ivDrop3;
    private TextView tvTips;
    private TextView tvName;
    private TextView tvIdNumberCard;
    private TextView tvBankNumberCard;
    private Button bt;
    /**
     * File path the camera writes to, reported through onMediaCapturePathReady before the result
     * returns; it is read only when the camera result carries no Intent.
     */
    private String mCurrentPhotoPath;
    /**
     * Created lazily on the first confirm, so that repeated confirms never register a second
     * receiver.
     */
    private BroadcastReceiver mProgressReceiver;
    /**
     * Upload paths for the ID front, ID back and bank card slots, in that order. A null path marks
     * the slot as not chosen; meetUploadCondition and haveLocalPhotos read only these fields.
     */
    private String mLocalPhotoPathA;
    private String mLocalPhotoPathB;
    private String mLocalPhotoPathC;
    /**
     * Last STATE value from the upload broadcast. It stays 0 until one arrives, so the back
     * handler treats an unsent selection as incomplete.
     */
    private int mUploadState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parserIntent(getIntent());
        initData();
        initViews(R.layout.activity_auth_identity);
        // Cached info was already drawn inside initViews; the server is asked only when nothing is
        // cached and a token is available.
        AuthIdentityInfo identityInfo = UserInfoManager.getInstance().getIdentityInfo();
        if (identityInfo == null) {
            if (UserInfoManager.getInstance().isLogin()) {
                new IdentityPhotoChecker(UserInfoManager.getInstance().getToken()).query(this);
            }
        }
    }

    @Override
    public void parserIntent(Intent intent) {
        super.parserIntent(intent);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        //title bar
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setOnBackPressedListener(new TitleBar.OnBackPressedListener() {
            @Override
            public void onBackPressed(View view) {
                // Leaving with chosen photos asks for confirmation unless the last upload reported
                // 200. Example: two photos picked and nothing sent means mUploadState is 0, so the
                // dialog appears.
                if (haveLocalPhotos()) {
                    if (mUploadState != 200) {
                        showAuthNotCompleteDialog();
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            }
        });
        //upload bar
        tvUploadTips = (TextView) findViewById(R.id.upload_status);
        pbUpload = (ProgressBar) findViewById(R.id.progress_bar);
        // 0xff00ff00 is fully opaque green in ARGB.
        ViewUtil.tintProgressBarColor(pbUpload, 0xff00ff00);
        llUploadBar = (LinearLayout) findViewById(R.id.upload_bar);
        //pick image
        ivIdCardFront = (ImageView) findViewById(R.id.image1);
        ivIdCardBehind = (ImageView) findViewById(R.id.image2);
        ivBankCardFront = (ImageView) findViewById(R.id.image3);
        ivIdCardFront.setOnClickListener(this);
        ivIdCardBehind.setOnClickListener(this);
        ivBankCardFront.setOnClickListener(this);
        ivDrop1 = (ImageView) findViewById(R.id.drop1);
        ivDrop2 = (ImageView) findViewById(R.id.drop2);
        ivDrop3 = (ImageView) findViewById(R.id.drop3);
        ivDrop1.setOnClickListener(this);
        ivDrop2.setOnClickListener(this);
        ivDrop3.setOnClickListener(this);
        tvName = (TextView) findViewById(R.id.text1);
        tvIdNumberCard = (TextView) findViewById(R.id.text2);
        // Name and ID number come from the cached real-name state and are shown masked by
        // TextUtil; if that state is null, the text views keep their layout text.
        CheckUsername realNameInfo = UserInfoManager.getInstance().getRealNameInfo();
        if (realNameInfo != null) {
            tvName.setText(realNameInfo.getUserName());
            tvIdNumberCard.setText(TextUtil.formatSecretIdNumber(realNameInfo.getIdCardNum()));
        }
        tvBankNumberCard = (TextView) findViewById(R.id.text3);
        CheckBankCard bankCardInfo = UserInfoManager.getInstance().getBankCardInfo();
        if (bankCardInfo != null) {
            tvBankNumberCard.setText(TextUtil.formatSecretBankCardNumber(bankCardInfo.getBankNum()));
        }
        bt = (Button) findViewById(R.id.confirm);
        bt.setOnClickListener(this);
        tvTips = (TextView) findViewById(R.id.tv_tips);
        // This must run after bt and tvTips are bound, because updateUIAndData writes to both.
        updateUIAndData(UserInfoManager.getInstance().getIdentityInfo());
    }

    /**
     * Each non-empty image URL is loaded with Picasso after switching the view to FIT_XY. Status
     * then picks the layout: 0 locks the screen, 2 shows the remark and the failure view, and 1
     * hides the form. Any other status, or a null info, leaves the views as the layout made them.
     */
    private void updateUIAndData(AuthIdentityInfo identityInfo) {
        if (identityInfo != null) {
            if (!TextUtils.isEmpty(identityInfo.getImage1())) {
                updateTargetImageScaleType(ivIdCardFront);
                Picasso.with(this).load(identityInfo.getImage1()).into(ivIdCardFront);
            }
            if (!TextUtils.isEmpty(identityInfo.getImage2())) {
                updateTargetImageScaleType(ivIdCardBehind);
                Picasso.with(this).load(identityInfo.getImage2()).into(ivIdCardBehind);
            }
            if (!TextUtils.isEmpty(identityInfo.getImage3())) {
                updateTargetImageScaleType(ivBankCardFront);
                Picasso.with(this).load(identityInfo.getImage3()).into(ivBankCardFront);
            }
            if (identityInfo.getStatus() == 0) {
                bt.setText(R.string.pending_approval);
                // Image taps are disabled as well, so no photo can be picked while this status
                // holds.
                bt.setEnabled(false);
                tvTips.setText(R.string.identity_already_upload_tip);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tvTips.getLayoutParams();
                lp.gravity = Gravity.CENTER_HORIZONTAL;
                tvTips.setLayoutParams(lp);
                ivIdCardFront.setClickable(false);
                ivIdCardBehind.setClickable(false);
                ivBankCardFront.setClickable(false);
            } else if (2 == identityInfo.getStatus()) {
                bt.setText(R.string.identity_re_upload_tip);
                // The button stays enabled here, so a confirm with no local photos reaches the
                // resetUI branch in onClick.
                bt.setEnabled(true);
                tvTips.setText(identityInfo.getRemark());
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tvTips.getLayoutParams();
                lp.gravity = Gravity.CENTER_HORIZONTAL;
                tvTips.setLayoutParams(lp);
                findViewById(R.id.auth_fail).setVisibility(View.VISIBLE);
            } else if (1 == identityInfo.getStatus()) {
                findViewById(R.id.tv_auth_identity_success).setVisibility(View.VISIBLE);
                findViewById(R.id.container).setVisibility(View.GONE);
                bt.setVisibility(View.GONE);
                tvTips.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onRequestStart(Request request) {
        super.onRequestStart(request);
        // The progress dialog is dismissed in both onRequestSuccess and onRequestFailure, so each
        // started request is closed either way.
        ProgressDialog.showProgressDialog(this);
    }

    @Override
    public void onRequestSuccess(Response<AuthIdentityInfo> result) {
        super.onRequestSuccess(result);
        ProgressDialog.dismissProgressDialog();
        // A null data payload is ignored by updateUIAndData, which leaves the screen unchanged.
        updateUIAndData(result.getData());
    }

    @Override
    public void onRequestFailure(VolleyError error) {
        super.onRequestFailure(error);
        ProgressDialog.dismissProgressDialog();
    }

    private void registerProgressBroadcast() {
        if (mProgressReceiver == null) {
            IntentFilter filter = new IntentFilter("com.magnifier.talrivex.action.relport_progress");
            mProgressReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // One intent may carry any mix of TOTAL_LENGTH, PROGRESS and STATE, and each
                    // is handled on its own. Each view is null-checked before use.
                    if (intent.hasExtra("TOTAL_LENGTH")) {
                        long totalLength = intent.getLongExtra("TOTAL_LENGTH", 0);
                        if (llUploadBar != null) {
                            llUploadBar.setVisibility(View.VISIBLE);
                        }
                        if (pbUpload != null) {
                            pbUpload.setMax((int) totalLength);
                        }
                    }
                    if (intent.hasExtra("PROGRESS")) {
                        long curProgress = intent.getLongExtra("PROGRESS", 0);
                        if (pbUpload != null) {
                            pbUpload.setProgress((int) curProgress);
                            // Success text appears when progress reaches the max. Example:
                            // TOTAL_LENGTH 5000 sets the max, and PROGRESS 5000 then shows the
                            // text.
                            if (pbUpload.getProgress() == pbUpload.getMax()) {
                                if (tvUploadTips != null) {
                                    tvUploadTips.setText("上传成功");
                                }
                            }
                        }
                    }
                    if (intent.hasExtra("STATE")) {
                        // The value is kept for the back handler as well as for the branch below.
                        mUploadState = intent.getIntExtra("STATE", 0);
                        if (mUploadState == 200) {
                            showUploadSucDialog();
                        } else {
                            if (tvUploadTips != null) {
                                // A non-200 state shows the MESSAGE extra in the upload bar's
                                // text; a missing extra leaves the text empty.
                                tvUploadTips.setText(intent.getStringExtra("MESSAGE"));
                            }
                        }
                    }
                }
            };
            LocalBroadcastManager.getInstance(this).registerReceiver(mProgressReceiver, filter);
        }
    }

    private void showUploadSucDialog() {
        // Its only button closes both the dialog and the activity.
        new AlertDialog.Builder(this).setMessage(R.string.upload_complete_message).setLeftButton(R.string.positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }).create().show();
    }

    private void showAuthNotCompleteDialog() {
        // The left button abandons the screen; the right one only closes the dialog, so the chosen
        // photos stay.
        new AlertDialog.Builder(this).setMessage(R.string.identity_auth_not_complete).setLeftButton(R.string.negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }).setRightButton(R.string.go_on, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    private void unregisterProgressBroadcast() {
        if (mProgressReceiver != null) {
            // Called from onDestroy, so the receiver does not outlive the activity.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mProgressReceiver);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks are ignored, so the photo and path already in that slot stay unchanged.
        if (resultCode == Activity.RESULT_OK) {
            // 1100: id card front, 1200: id card back, 1300: bank card front
            switch (requestCode) {
                case 1100:
                    handlerActivityResult(data, ivIdCardFront);
                    break;
                case 1200:
                    handlerActivityResult(data, ivIdCardBehind);
                    break;
                case 1300:
                    handlerActivityResult(data, ivBankCardFront);
                    break;
                default:
                    break;
            }
        }
    }

    private void updateTargetImageScaleType(ImageView iv) {
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    private void updatePlaceholderImageScaleType(ImageView iv) {
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    /**
     * There are three sources. An Intent with a URI gives a bitmap sized to the view plus an
     * upload path. An Intent without a URI gives only a thumbnail, and path stays null. A null
     * Intent means the camera wrote to mCurrentPhotoPath. In the thumbnail case the slot shows a
     * picture but still counts as not chosen for meetUploadCondition.
     */
    private void handlerActivityResult(Intent data, ImageView iv) {
        String path = null;
        // The view's current size is the target for downscaling, so the bitmap is read at display
        // size rather than full resolution.
        int displayW = iv.getWidth();
        int displayH = iv.getHeight();
        Bitmap image;
        if (data != null) {
            if (data.getData() != null) {
                image = PhotoUtils.getOriginPhotoToDisplay(this, data.getData(), displayW, displayH);
                path = PhotoUtils.getOriginPhotoToUpload(this, data.getData());
            } else {
                image = PhotoUtils.getThumbnailPhoto(data);
            }
        } else {
            image = PhotoUtils.getOriginPhotoToDisplay(mCurrentPhotoPath, displayW, displayH);
            path = PhotoUtils.getOriginPhotoToUpload(this, mCurrentPhotoPath);
        }
        // A null bitmap changes nothing, so an earlier photo and its path stay in place.
        if (image != null) {
            //错误提示隐藏
            findViewById(R.id.auth_fail).setVisibility(View.GONE);
            // The bar is hidden from a previous attempt, because any new pick makes that attempt's
            // progress stale.
            llUploadBar.setVisibility(View.INVISIBLE);
            updateTargetImageScaleType(iv);
            iv.setImageBitmap(image);
            // The view id picks the path field and the matching drop icon. Example: ivIdCardBehind
            // has id image2, so it sets mLocalPhotoPathB and shows ivDrop2.
            switch (iv.getId()) {
                case R.id.image1:
                    mLocalPhotoPathA = path;
                    ivDrop1.setVisibility(View.VISIBLE);
                    break;
                case R.id.image2:
                    mLocalPhotoPathB = path;
                    ivDrop2.setVisibility(View.VISIBLE);
                    break;
                case R.id.image3:
                    mLocalPhotoPathC = path;
                    ivDrop3.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
            //更新按钮状态
            updateUploadButtonState();
        }
    }

    private void updateUploadButtonState() {
        bt.setEnabled(meetUploadCondition());
    }

    private boolean meetUploadCondition() {
        // All three are needed. Example: A and B set with C null returns false.
        return mLocalPhotoPathA != null && mLocalPhotoPathB != null && mLocalPhotoPathC != null;
    }

    /**
     * This returns the screen to a fresh pick state after a rejection. All three local paths are
     * cleared here, so updateUploadButtonState leaves the button disabled until three new
     * photos are chosen.
     */
    private void resetUI() {
        // resetUI runs from onClick only when the cached status is 2 and not all three photos are
        // set.
        llUploadBar.setVisibility(View.INVISIBLE);
        findViewById(R.id.auth_fail).setVisibility(View.GONE);
        ivDrop1.setVisibility(View.GONE);
        ivDrop2.setVisibility(View.GONE);
        ivDrop3.setVisibility(View.GONE);
        mLocalPhotoPathA = null;
        mLocalPhotoPathB = null;
        mLocalPhotoPathC = null;
        updatePlaceholderImageScaleType(ivIdCardFront);
        updatePlaceholderImageScaleType(ivIdCardBehind);
        updatePlaceholderImageScaleType(ivBankCardFront);
        ivIdCardFront.setImageResource(R.drawable.id_card_front_side);
        ivIdCardBehind.setImageResource(R.drawable.id_card_behind_side);
        ivBankCardFront.setImageResource(R.drawable.bank_card_front_side);
        // The re-upload label set for status 2 is replaced, and the button becomes disabled
        // because all paths were just cleared.
        bt.setText(R.string.commit_certificate);
        updateUploadButtonState();
        tvTips.setText(R.string.auth_identity_tip);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tvTips.getLayoutParams();
        // This restores the left alignment that the status 0 and 2 branches changed to centre.
        lp.gravity = Gravity.LEFT;
        tvTips.setLayoutParams(lp);
    }

    private boolean haveLocalPhotos() {
        // One chosen photo is enough, unlike meetUploadCondition; this decides whether leaving
        // needs confirmation.
        return mLocalPhotoPathA != null || mLocalPhotoPathB != null || mLocalPhotoPathC != null;
    }

    @Override
    public void onClick(View v) {
        // The request code picked here travels through showPickDialog and PhotoUtils back to
        // onActivityResult, which maps it to the same slot.
        switch (v.getId()) {
            case R.id.image1:
                showPickDialog(1100, this);
                break;
            case R.id.image2:
                showPickDialog(1200, this);
                break;
            case R.id.image3:
                showPickDialog(1300, this);
                break;
            case R.id.confirm:
                if (meetUploadCondition()) {
                    // Invisible views receive no taps, so the chosen photos cannot be dropped
                    // while the upload runs.
                    ivDrop1.setVisibility(View.INVISIBLE);
                    ivDrop2.setVisibility(View.INVISIBLE);
                    ivDrop3.setVisibility(View.INVISIBLE);
                    // The receiver is registered before the upload starts, so the service's first
                    // broadcasts are not missed.
                    registerProgressBroadcast();
                    UploadService.uploadIdentityImages(this, mLocalPhotoPathA, mLocalPhotoPathB, mLocalPhotoPathC);
                } else {
                    // With fewer than three photos, status 2 makes the button clear the screen for
                    // a fresh set. Other statuses show a toast, and a null cached info does
                    // nothing.
                    AuthIdentityInfo identityInfo = UserInfoManager.getInstance().getIdentityInfo();
                    if (identityInfo != null) {
                        if (2 == identityInfo.getStatus()) {
                            resetUI();
                        } else {
                            ToastUtil.showShortToastMsg("请选择照片");
                        }
                    }
                }
                break;
            case R.id.drop1:
                dropCurrentIdCardFrontImage();
                break;
            case R.id.drop2:
                dropCurrentIdCardBehindImage();
                break;
            case R.id.drop3:
                dropCurrentBankCardFrontImage();
                break;
            default:
                break;
        }
    }

    /**
     * This restores the placeholder with FIT_CENTER, hides the failure view, clears the slot's
     * path and re-evaluates the button; the other two drop methods do the same for their slots.
     */
    private void dropCurrentIdCardFrontImage() {
        updatePlaceholderImageScaleType(ivIdCardFront);
        ivIdCardFront.setImageResource(R.drawable.id_card_front_side);
        ivDrop1.setVisibility(View.INVISIBLE);
        findViewById(R.id.auth_fail).setVisibility(View.GONE);
        mLocalPhotoPathA = null;
        updateUploadButtonState();
    }

    private void dropCurrentIdCardBehindImage() {
        updatePlaceholderImageScaleType(ivIdCardBehind);
        ivIdCardBehind.setImageResource(R.drawable.id_card_behind_side);
        ivDrop2.setVisibility(View.INVISIBLE);
        findViewById(R.id.auth_fail).setVisibility(View.GONE);
        mLocalPhotoPathB = null;
        updateUploadButtonState();
    }

    private void dropCurrentBankCardFrontImage() {
        updatePlaceholderImageScaleType(ivBankCardFront);
        ivBankCardFront.setImageResource(R.drawable.bank_card_front_side);
        ivDrop3.setVisibility(View.INVISIBLE);
        findViewById(R.id.auth_fail).setVisibility(View.GONE);
        mLocalPhotoPathC = null;
        updateUploadButtonState();
    }

    /**
     * The same requestCode goes to both camera and gallery, so either route returns to one slot.
     * Only the camera gets the callback, because only it needs a capture path reported back.
     */
    private void showPickDialog(final int requestCode, final PhotoUtils.LaunchCameraCallback callback) {
        new AlertDialog.Builder(this)
                .setMessage("拍照或从相册选取?")
                .setLeftButton("拍照", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PhotoUtils.launchCameraOriginPhoto(AuthIdentityActivity.this, requestCode, callback);
                    }
                })
                .setRightButton("相册", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PhotoUtils.launchPictureLibrary(AuthIdentityActivity.this, requestCode);
                    }
                }).create().show();
    }

    @Override
    public void onMediaCapturePathReady(String mediaCapturePath) {
        // Kept for a camera result that arrives with a null Intent, which handlerActivityResult
        // then reads from this path.
        mCurrentPhotoPath = mediaCapturePath;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the lazy registration made on confirm.
        unregisterProgressBroadcast();
    }
}
