/*
 * Shows the signed-in user's profile: nickname, signature, avatar, and the binding status of
 * telephone, real name, bank card and identity photo. While logged in, every resume reloads these
 * from UserInfoManager and from four independent server requests. Each response is cached back
 * into UserInfoManager and drawn into its row. The telephone, real-name and bank-card handlers
 * also rerun updateSafeView, which picks a low, mid or high safety badge from status fields.
 * Tapping the avatar leads through camera or gallery, then the system crop screen, then a
 * background multipart upload whose result reaches the UI through a Handler.
 */
package com.talrivex.magnifier.activity.account.profile;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.talretia.lib.module.net.RequestListener;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.activity.account.RegisterActivity;
import com.talrivex.magnifier.activity.account.finance.BankCardManagerActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.dialog.ProgressDialog;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.account.AuthIdentityInfo;
import com.talrivex.magnifier.model.newmodel.account.CheckBankCard;
import com.talrivex.magnifier.model.newmodel.account.CheckTelephone;
import com.talrivex.magnifier.model.newmodel.account.CheckUsername;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.presenter.IdentityPhotoChecker;
import com.talrivex.magnifier.request.ResponseError;
import com.talrivex.magnifier.utils.Logger;
import com.talrivex.magnifier.utils.PhotoUtils;
import com.talrivex.magnifier.utils.ToastUtil;
import com.talrivex.magnifier.view.CircleImageView;
import com.talrivex.magnifier.view.SelectPicPopupWindow;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Receives the media path reported through PhotoUtils.LaunchCameraCallback in
 * onMediaCapturePathReady; the rest is a standard activity driven by onResume, onClick and
 * onActivityResult.
 */
public class ProfileActivity extends BaseActivity implements PhotoUtils.LaunchCameraCallback {
	/**
	 * Extra key written by the two-argument enter and read back in processIntent.
	 */
	private static final String KEY_REFRESH_WEB = "refresh_web";

	/**
	 * These three codes must stay distinct from each other and from 2027, because onActivityResult
	 * switches on all four.
	 */
	private static final int CAMERA_CODE = 10000; // 相机的requestCode
	private static final int PHOTO_CODE = 10001; // 相册的requestCode
	private static final int PHOTO_REQUEST_CUT = 10002; // 剪切的requestCode
	/**
	 * File URI handed to the camera as EXTRA_OUTPUT; it is the crop source when the camera result
	 * carries no data Uri.
	 */
	private Uri takeCameraUri;
	private SelectPicPopupWindow mSelectPicPopupWindow;
	private CircleImageView mIvHeadPortrait;
	private TextView mLow;
	private TextView mMid;
	private TextView mHigh;
	private TextView mUserSafeLevel;
	private TextView mCompleteInfo;
	/**
	 * Status fields start at 0, which the row views treat as not bound or not filled, so the badge
	 * shows low until responses arrive.
	 */
	private int mTelephoneStatus;
	private int mRealNameStatus;
	private int mBankcardStatus;
	private int mIdentityStatus;
	private Bitmap mUserFaceBitmap;
	private boolean mNeedRefreshWebActivity;
	private String mUserFaceUrl="";

	public static void enter(Activity context) {
		Intent intent = new Intent(context, ProfileActivity.class);
		context.startActivity(intent);
	}

	public static void enter(Activity context, boolean refreshWebActivity) {
		Intent intent = new Intent(context, ProfileActivity.class);
		intent.putExtra(KEY_REFRESH_WEB, refreshWebActivity);
		context.startActivity(intent);
	}

	/**
	 * Puts the given key set to true inside an "UPDATE" bundle; onNewIntent acts only on the key
	 * "PHONE_NUMBER", and any other key is carried but ignored there.
	 */
	public static void update(Context context, String witch) {
		Intent intent = new Intent(context, ProfileActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean(witch, true);
		intent.putExtra("UPDATE", bundle);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);

		processIntent(getIntent());

		// initViews must run before setListener, because setListener attaches handlers to the
		// popup that initViews creates.
		initViews();
		setListener();
	}

	/**
	 * The camera choice goes through takeCameraPhoto; the gallery choice picks any image type, and
	 * its result returns under PHOTO_CODE.
	 */
	private void setListener() {
		mSelectPicPopupWindow.setCameraSelectListener(new SelectPicPopupWindow.ViewClickListener() {
			
			@Override
			public void onClick() {
				takeCameraPhoto();
				
			}
		});
		
		mSelectPicPopupWindow.setPhotoSelectListener(new SelectPicPopupWindow.ViewClickListener() {
			
			@Override
			public void onClick() {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				startActivityForResult(intent, PHOTO_CODE);
				
			}
		});
		
	}

	private void processIntent(Intent intent) {
		mNeedRefreshWebActivity = intent.getBooleanExtra(KEY_REFRESH_WEB, false);
	}

	private void initViews() {
		mLow = (TextView) findViewById(R.id.tv_low);
		mMid = (TextView) findViewById(R.id.tv_mid);
		mHigh = (TextView) findViewById(R.id.tv_high);
		mUserSafeLevel = (TextView) findViewById(R.id.tv_user_safe_level);
		mCompleteInfo = (TextView) findViewById(R.id.tv_complete_info);
		mIvHeadPortrait = (CircleImageView) findViewById(R.id.iv_head_portrait);
		mSelectPicPopupWindow = new SelectPicPopupWindow(this);
		mSelectPicPopupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
	}

	@Override
	protected void onResume() {
		// Reloading on every resume lets edits made in child screens show on return; the four
		// requests can complete in any order, and each one that reaches updateSafeView recomputes
		// the badge from whatever statuses have arrived so far.
		super.onResume();
		if (UserInfoManager.getInstance().isLogin()) {
			updateNickname();
			updateSignature();
			updateHeadPic();
			requestTelephoneStatus();
			requestRealNameStatus();
			requestBankCardStatus();
			requestIdentityStatus();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The progress dialog shown here is closed by both the success and the error path of
		// requestTelephoneStatus.
		super.onNewIntent(intent);
		if (intent.hasExtra("UPDATE")) {
			Bundle bundle = intent.getBundleExtra("UPDATE");
			if (bundle.containsKey("PHONE_NUMBER") && bundle.getBoolean("PHONE_NUMBER")) {
				ProgressDialog.showProgressDialog(this);
				requestTelephoneStatus();
			}
		}
	}

	private void updateNickname() {
		TextView nickname = (TextView) findViewById(R.id.tv_nickname);
		String nicknameStr = UserInfoManager.getInstance().getNickName();
		// An empty nickname keeps whatever text the layout already holds; updateSignature follows
		// the same rule.
		if (!TextUtils.isEmpty(nicknameStr)) {
			nickname.setText(nicknameStr);
		}
	}

	private void updateSignature() {
		TextView signature = (TextView) findViewById(R.id.tv_signature);
		String signatureStr = UserInfoManager.getInstance().getPersonSign();
		if (!TextUtils.isEmpty(signatureStr)) {
			signature.setText(signatureStr);
		}
	}

	/**
	 * Nothing changes when no head-picture URL is stored, even if a local bitmap exists; otherwise
	 * the local bitmap is preferred over loading the URL with Picasso.
	 */
	private void updateHeadPic() {
		UserInfoManager userInfoMgr = UserInfoManager.getInstance();
		if (!TextUtils.isEmpty(userInfoMgr.getHeadPic())) {
			if (UserInfoManager.getInstance().getLoacalBitmap() != null) {
				mIvHeadPortrait.setImageBitmap(UserInfoManager.getInstance().getLoacalBitmap());
				Log.e("uploadPhoto", "uploadPhoto: ++++++++++++1" );
			} else {
				Log.e("uploadPhoto", "uploadPhoto: +++++++++++++2" + UserInfoManager.getInstance().getHeadPic() );
				Picasso.with(this).load(UserInfoManager.getInstance().getHeadPic()).into(mIvHeadPortrait);
			}
		}
	}

	/**
	 * Posts the user token; both listeners dismiss the progress dialog so that one opened by
	 * onNewIntent never stays on screen.
	 */
	private void requestTelephoneStatus() {
		new RequestBuilder().url(ApiConfig.getFullUrl(ApiConfig.ApiURL.CHECK_TEL)).put("token", UserInfoManager.getInstance().getToken())
				.type(new TypeToken<Response<CheckTelephone>>() {
				}.getType())
				.listener(new com.android.volley.Response.Listener<Response<CheckTelephone>>() {
					@Override
					public void onResponse(Response<CheckTelephone> response) {
						ProgressDialog.dismissProgressDialog();
						if (response.isSuccess()) {
							updateTelephoneStatusView(response.getData());
						} else {
							ToastUtil.showShortToastMsg(response.getMsg());
						}
					}
				}).errorListener(new com.android.volley.Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						ProgressDialog.dismissProgressDialog();
						new SimpleErrorListener(true).onErrorResponse(volleyError);
					}
				}).create().send(getRequestTag());
	}

	/**
	 * Status 0 shows the unbind text in the title colour; any other status shows the number and
	 * caches it as the bound phone, which the modify-password click requires to be non-empty.
	 */
	private void updateTelephoneStatusView(CheckTelephone checkTelephone) {
		TextView phoneNumber = (TextView) findViewById(R.id.tv_phone_number);
		mTelephoneStatus = checkTelephone.getStatus();
		UserInfoManager.getInstance().setBindTelInfo(checkTelephone);
		if (mTelephoneStatus == 0) {
			phoneNumber.setText(R.string.unbind);
			phoneNumber.setTextColor(getResources().getColor(R.color.bg_app_title));
		} else {
			phoneNumber.setText(checkTelephone.getTele());
			phoneNumber.setTextColor(getResources().getColor(R.color.gray_dark));

			UserInfoManager.getInstance().setBindTele(checkTelephone.getTele());
		}

		updateSafeView();
	}

	/**
	 * No progress dialog is involved here, unlike the telephone request.
	 */
	private void requestRealNameStatus() {
		new RequestBuilder().url(ApiConfig.getFullUrl(ApiConfig.ApiURL.CHECK_USER_NAME)).put("token", UserInfoManager.getInstance().getToken())
				.type(new TypeToken<Response<CheckUsername>>() {
				}.getType())
				.listener(new com.android.volley.Response.Listener<Response<CheckUsername>>() {
					@Override
					public void onResponse(Response<CheckUsername> response) {
						if (response.isSuccess()) {
							updateRealNameStatusView(response.getData());
						} else {
							ToastUtil.showShortToastMsg(response.getMsg());
						}
					}
				}).errorListener(new SimpleErrorListener()).create().send(getRequestTag());
	}

	/**
	 * Status 0 shows no_write, status 2 shows already_write, and any other value (for example 1)
	 * shows verify_done; only non-zero statuses cache the name and ID, and the bank-card click
	 * later checks that cached ID.
	 */
	private void updateRealNameStatusView(CheckUsername checkUsername) {
		TextView realNameStatus = (TextView) findViewById(R.id.tv_real_name_status);
		mRealNameStatus = checkUsername.getStatus();
		UserInfoManager.getInstance().setRealNameInfo(checkUsername);
		if (mRealNameStatus == 0) {
			realNameStatus.setText(R.string.no_write);
			realNameStatus.setTextColor(getResources().getColor(R.color.bg_app_title));
		} else {
			realNameStatus.setTextColor(getResources().getColor(R.color.gray_dark));
			realNameStatus.setText(mRealNameStatus == 2 ? R.string.already_write : R.string.verify_done);

			UserInfoManager.getInstance().setBindRealname(checkUsername.getUserName());
			UserInfoManager.getInstance().setBindID(checkUsername.getIdCardNum());
		}

		updateSafeView();
	}

	private void requestBankCardStatus() {
		new RequestBuilder().url(ApiConfig.getFullUrl(ApiConfig.ApiURL.CHECK_BANK_CARD)).put("token", UserInfoManager.getInstance().getToken())
				.type(new TypeToken<Response<CheckBankCard>>() {
				}.getType())
				.listener(new com.android.volley.Response.Listener<Response<CheckBankCard>>() {
					@Override
					public void onResponse(Response<CheckBankCard> response) {
						if (response.isSuccess()) {
							updateBankCardStatusView(response.getData());
						} else {
							ToastUtil.showShortToastMsg(response.getMsg());
						}
					}
				}).errorListener(new SimpleErrorListener()).create().send(getRequestTag());
	}

	/**
	 * The success callback ignores its result argument and lets updateIdentityStatusView read the
	 * identity info from UserInfoManager; failures of type ResponseError show their message, and
	 * all other errors go to SimpleErrorListener.
	 */
	private void requestIdentityStatus() {
		new IdentityPhotoChecker(UserInfoManager.getInstance().getToken()).query(new RequestListener<Response<AuthIdentityInfo>>() {
			@Override
			public void onRequestStart(Request<Response<AuthIdentityInfo>> request) {

			}

			@Override
			public void onRequestSuccess(Response<AuthIdentityInfo> result) {
				updateIdentityStatusView();
			}

			@Override
			public void onRequestFailure(VolleyError error) {
				if (error instanceof ResponseError) {
					ToastUtil.showShortToastMsg(error.getMessage());
				} else {
					new SimpleErrorListener().onErrorResponse(error);
				}
			}
		});
	}

	/**
	 * Same mapping as the real-name row, except that any non-zero status other than 2 shows
	 * bind_done; non-zero statuses cache the bank name and number.
	 */
	private void updateBankCardStatusView(CheckBankCard checkBankCard) {
		TextView bankcardStatus = (TextView) findViewById(R.id.tv_bankcard_status);
		mBankcardStatus = checkBankCard.getStatus();
		UserInfoManager.getInstance().setBankCardInfo(checkBankCard);
		if (checkBankCard.getStatus() == 0) {
			bankcardStatus.setText(R.string.no_write);
			bankcardStatus.setTextColor(getResources().getColor(R.color.bg_app_title));
		} else {
			bankcardStatus.setTextColor(getResources().getColor(R.color.gray_dark));
			bankcardStatus.setText(mBankcardStatus == 2 ? R.string.already_write : R.string.bind_done);
			UserInfoManager.getInstance().setBankName(checkBankCard.getBankName());
			UserInfoManager.getInstance().setBankNum(checkBankCard.getBankNum());
		}
		updateSafeView();
	}

	/**
	 * A null identity info leaves the row as it is; -1 hides the row, 0, 1 and 2 show it with
	 * pending, success or fail text, and other values change nothing. The badge does not depend on
	 * this status, so updateSafeView is not called.
	 */
	private void updateIdentityStatusView() {
		TextView identityStatus = (TextView) findViewById(R.id.tv_identity_status);
		AuthIdentityInfo identityInfo = UserInfoManager.getInstance().getIdentityInfo();
		if (identityInfo != null) {
			mIdentityStatus = identityInfo.getStatus();
			switch (identityInfo.getStatus()) {
			case -1:
				findViewById(R.id.auth_identity).setVisibility(View.GONE);
				break;
			case 0:
				findViewById(R.id.auth_identity).setVisibility(View.VISIBLE);
				identityStatus.setText(R.string.pending_approval);
				break;
			case 1:
				findViewById(R.id.auth_identity).setVisibility(View.VISIBLE);
				identityStatus.setText(R.string.success);
				break;
			case 2:
				findViewById(R.id.auth_identity).setVisibility(View.VISIBLE);
				identityStatus.setText(R.string.fail);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Routes row taps by view id; several branches depend on values that the status requests have
	 * cached in UserInfoManager.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.nickname) {
			Intent intent = new Intent(this, ChangeNicknameActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.signature) {
			Intent intent = new Intent(this, ChangeSignatureActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.phone) {
			CheckTelephone bindPhoneState = UserInfoManager.getInstance().getBindTelInfo();
			// Nothing happens until UserInfoManager holds a telephone status; 0 starts phone
			// binding, and any other value opens the phone screen.
			if (bindPhoneState != null) {
				if (bindPhoneState.getStatus() == 0) {
					RegisterActivity.bindPhoneNumber(this);
				} else {
					MobilePhoneActivity.enter(this);
				}
			}
		} else if (v.getId() == R.id.real_name) {
			startVerifyRealNameActivity();
		} else if (R.id.bankcard == v.getId()) {
			// The bank-card screen needs a cached ID number from the real-name request; without
			// one the user is asked to verify their real name first.
			if (UserInfoManager.getInstance().getBindID() != null
					&& UserInfoManager.getInstance().getBindID().length() > 0) {
				Intent intent = new Intent(this, BankCardManagerActivity.class);
				// The status is passed as a string, for example "2".
				intent.putExtra("EXTRA_BANK_STATU", "" + mBankcardStatus);
				startActivity(intent);
			} else {
				showRealNameVerifyDialog();
			}
		} else if (v.getId() == R.id.auth_identity) {
			AuthIdentityActivity.enter(this);
		} else if (v.getId() == R.id.modify_password) {
			// The tap is silently ignored when no bound phone number is cached.
			if (UserInfoManager.getInstance().getBindTele() != null
					&& UserInfoManager.getInstance().getBindTele().length() > 0) {
				ChangePwdActivity.enter(this);
			}
		}else if (v.getId() == R.id.promotion_code) {
			Intent intent = new Intent(this, PromotionCodeActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.head_portrait) {
			// The picture popup is anchored at the bottom centre of the window, using
			// tv_complete_info only to reach the window.
			mSelectPicPopupWindow.showAtLocation((View) findViewById(R.id.tv_complete_info), Gravity.BOTTOM | Gravity.CENTER, 0, 0);
			mSelectPicPopupWindow.setOutsideTouchable(false);
		}
	}

	private void startVerifyRealNameActivity() {
		Intent intent = new Intent(this, VerifyRealnameActivity.class);
		// The real-name status is passed as a string, for example "0" when nothing has been filled
		// in.
		intent.putExtra("status", "" + mRealNameStatus);
		startActivity(intent);
	}

	/**
	 * The positive button opens the real-name screen; the negative button only closes the dialog.
	 */
	public void showRealNameVerifyDialog() {
		showAlertDialog(R.string.quest_realname_verify, R.string.auth, R.string.negative,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startVerifyRealNameActivity();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * Either status 0 gives low, both 2 give mid, and both 1 give high in green with the
	 * completion hint hidden. Mixed non-zero pairs such as real name 1 and bank card 2 match no
	 * branch, so the badge stays as it was.
	 */
	private void updateSafeView() {
		if (mRealNameStatus == 0 || mBankcardStatus == 0) {
			mMid.setVisibility(View.GONE);
			mHigh.setVisibility(View.GONE);
			mLow.setVisibility(View.VISIBLE);
		} else if (mRealNameStatus == 2 && mBankcardStatus == 2) {
			mLow.setVisibility(View.GONE);
			mHigh.setVisibility(View.GONE);
			mMid.setVisibility(View.VISIBLE);
		} else if (mRealNameStatus == 1 && mBankcardStatus == 1) {
			mLow.setVisibility(View.GONE);
			mMid.setVisibility(View.GONE);
			mHigh.setVisibility(View.VISIBLE);
			mUserSafeLevel.setTextColor(getResources().getColor(R.color.green_bright));
			mCompleteInfo.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled; cancelled pickers, camera or crop leave everything
		// unchanged.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case 2027:
				// A result under request code 2027 is passed on to this screen's caller, with that
				// code as the result code, and the screen then finishes.
				setResult(requestCode, data);
				finish();
				break;
			case PHOTO_CODE:
				if (null != data && null != data.getData()) {
					pictureCrop(data.getData());
				}
				break;

			case CAMERA_CODE:
				// If the camera returns a data Uri it is cropped; otherwise the file given as
				// EXTRA_OUTPUT in takeCameraPhoto is used.
				if (null != data && null != data.getData()) {
					pictureCrop(data.getData());
				} else {
					pictureCrop(takeCameraUri);
				}
				break;
			case PHOTO_REQUEST_CUT:
				try {
					// The crop screen was asked for return-data, so the cropped bitmap arrives in
					// the "data" extra and not as a file.
					if (null != data && null != data.getParcelableExtra("data")) {
						//处理裁剪下来的头像
						mCameraFile = PhotoUtils.createImageFile();
						mCameraPhotoPath = mCameraFile.getAbsolutePath();
						
						Bitmap bm = data.getParcelableExtra("data");
						//将bitmap转换为File类型
						FileOutputStream out = new FileOutputStream(mCameraFile);
						// Written as JPEG at quality 100 into a newly created image file, which
						// replaces mCameraFile.
						if (bm.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
							out.flush();
							out.close();
						}
						//回收Bitmap的读取位图所占用的内存
						if (!bm.isRecycled()) {
							// The bitmap is no longer needed once it is on disk, so its memory is
							// freed here.
							bm.recycle();
						}
						// networkTask reads this path, so it must be set before the thread starts.
						mLocalPhotoPathA = mCameraPhotoPath;
						new Thread(networkTask).start();
					}

				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			break;
		default:
			break;
		}

	}

	/**
	 * mCameraFile and mCameraPhotoPath are reassigned by both the camera launch and the crop
	 * result; only mLocalPhotoPathA feeds the upload.
	 */
	private static String mCameraPhotoPath;
	private String mCurrentPhotoPath;
	private File mCameraFile;
	private String mLocalPhotoPathA;

	@Override
	public void onMediaCapturePathReady(String mediaCapturePath) {
		// Keeps the path reported through the PhotoUtils callback.
		mCurrentPhotoPath = mediaCapturePath;
	}
	/**
	 * 调用系统剪切的方法
	 */
	private void pictureCrop(Uri uri) {
		// A null Uri means no crop screen and no upload.
		if (uri != null) {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");// 可裁剪
			// aspectX aspectY 是宽高的比例
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			// outputX outputY 是裁剪图片宽高
			intent.putExtra("outputX", 300);
			intent.putExtra("outputY", 300);
			// return-data makes the crop screen return the bitmap in the result's "data" extra,
			// which the PHOTO_REQUEST_CUT branch reads.
			intent.putExtra("return-data", true);
			intent.putExtra("noFaceDetection", true); // 取消人脸识别
			startActivityForResult(intent, PHOTO_REQUEST_CUT);
		}
	}

	/**
	 * The target file is created before launch so the camera writes the full image there; if
	 * creation throws IOException, the camera is not started.
	 */
	protected void takeCameraPhoto() {
		Intent takePictureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			mCameraFile = PhotoUtils.createImageFile();
			mCameraPhotoPath = mCameraFile.getAbsolutePath();
			takeCameraUri = Uri.fromFile(mCameraFile);
			takePictureIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,takeCameraUri);
			startActivityForResult(takePictureIntent, CAMERA_CODE);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	/**
	 * Stores the uploaded URL so that updateHeadPic on a later resume loads the new avatar.
	 */
	private void setheadPic(String headPic){
		UserInfoManager.getInstance()
		          .setHeadPic(headPic);
	}
	/**
	 * 用于显示网络照片路径的Handler
	 */
	Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			// networkTask only sends messages whose "value" is "ok".
			if (data.getString("value").equals("ok")) {
				String url = data.getString("url");
				Log.e("handleMessage","handleMessage: "+url);
				// The upload URL may be unchanged, so Picasso's cached copy is dropped to force a
				// fresh load.
				Picasso.with(ProfileActivity.this).invalidate(url);
				Picasso.with(ProfileActivity.this).load(url).into(mIvHeadPortrait);
				ToastUtil.showShortToastMsg(R.string.portraitsture);
				
				// Broadcasts the portrait-update action so that other components can refresh the
				// avatar.
				sendBroadcast(new Intent().setAction("com.talrivex.magnifier.action.update_portrait"));
			}
		};
	};
	
	/**
	 * 上传图片的线程
	 */
	Runnable networkTask = new Runnable() {

		@Override
		public void run() {
			//上传图片的地址
			String url = ApiConfig.getHost() + "/user/user/updPhoto";
			MultipartEntity entity = new MultipartEntity();
			//放入要上传的参数
			try {
				StringBody stringParam = new StringBody(UserInfoManager.getInstance().getToken());
				entity.addPart("token", stringParam);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			//创建目标路径的File对象
			File file = new File(mLocalPhotoPathA);
			//将目标路径的文件变成FileBody对象，放入entity
			FileBody fileBody = new FileBody(file);
			entity.addPart("photoFile", fileBody);
			//创建一个客户端，发送POST请求
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(entity);
			try {
				HttpResponse response = httpClient.execute(httpPost);
				//接受返回的请求信息头的statuscode
				int stateCode = response.getStatusLine().getStatusCode();
				// A non-200 status shows the failure toast. A 200 with an empty body returns
				// silently, and a 200 whose code is not CODE_SUCCESS does nothing.
				if (stateCode == HttpStatus.SC_OK) {
					//将服务器返回的信息解析成obejct对象
					String result = EntityUtils.toString(response.getEntity());
					if (TextUtils.isEmpty(result)) {
						return;
					}
					
					Response<String> dateResponse = new Gson().fromJson(result,
							new TypeToken<Response<String>>() {
					}.getType());
					// On success the data field is the new avatar URL; it is stored through
					// setheadPic before the Handler message is sent.
					if (dateResponse.getCode()==Response.CODE_SUCCESS) {
						Logger.e("uploadPhoto", "uploadPhoto: "+dateResponse+"上传图片的线程");
						Message msg = new Message();
						Bundle data = new Bundle();
						data.putString("value", "ok");
						data.putString("url", dateResponse.getData());
						msg.setData(data);
						setheadPic(dateResponse.getData());
						handler.sendMessage(msg);
						
					}
				} else {
					ToastUtil.showShortToastMsg(R.string.portraitserror);
				}
				
			} catch (Exception e) {
				// Any exception from the request or the JSON parsing ends here and shows the
				// failure toast.
				e.printStackTrace();
				ToastUtil.showShortToastMsg(R.string.portraitserror);
			}

		}
	};
}
