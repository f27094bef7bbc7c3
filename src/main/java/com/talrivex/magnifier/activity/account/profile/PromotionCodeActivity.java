/*
 * Shows the signed-in user's promotion QR code. It POSTs the user token to the promotion endpoint
 * and encodes the returned string into a QR bitmap with the launcher icon. That bitmap is shown in
 * the image view. If the request fails, a refresh image and hint appear instead, and tapping the
 * image asks again. The bitmap field is shared by the response callback, the click handler and
 * onDestroy.
 */
package com.talrivex.magnifier.activity.account.profile;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talretia.lib.module.net.volley.GsonRequest;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.network.RequestManager;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.utils.QRCodeUtil;
import com.talrivex.magnifier.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 推广二维码界面
 * 
 */
public class PromotionCodeActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView mShareQRCode;
	private TextView mShareHint;
	private Resources mResources;
	/**
	 * Stays null until a code has been generated. onClick uses this to decide whether to retry,
	 * and onDestroy recycles it.
	 */
	private Bitmap mQRCodebitmap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_qrcode);
		findViewById(R.id.titleBar).setVisibility(View.VISIBLE);
		mShareQRCode = (ImageView) findViewById(R.id.iv_qrcode);
		mShareHint = (TextView) findViewById(R.id.qr_code_hint);

		mResources = getResources();

		mShareQRCode.setOnClickListener(this);
		requestSharingLinks();
	}

	private void requestSharingLinks() {

		Map<String, Object> httpParams = new HashMap<String, Object>();
		httpParams.put("token", UserInfoManager
				.getInstance().getToken());

		// The anonymous TypeToken subclass captures the full generic type Response<String>, so
		// Gson can parse the payload's data as a plain string.
		Type type = new TypeToken<Response<String>>() {
		}.getType();

		String url = ApiConfig.getHost() + "/promotion/getPromoteIdByToken";
		GsonRequest<Response<String>> request = new GsonRequest<Response<String>>(
				Request.Method.POST, url, httpParams, type,
				new com.android.volley.Response.Listener<Response<String>>() {

					@Override
					public void onResponse(Response<String> response) {
						if (response.isSuccess()) {
							try {
								mQRCodebitmap = QRCodeUtil.createCode(
										response.getData(), BitmapFactory.decodeResource(
												mResources, R.drawable.ic_launcher),
										BarcodeFormat.QR_CODE);

								// When createCode returns null, the view and hint keep whatever
								// they showed before, and a tap will request again.
								if (mQRCodebitmap != null) {
									mShareQRCode.setImageBitmap(mQRCodebitmap);
									mShareHint
											.setText(R.string.promotion_code_hint);
								}
							} catch (WriterException e) {
								// An encoding failure is only logged, so the screen is left
								// unchanged and the bitmap stays null.
								e.printStackTrace();
							}
						} else {
							// A server-side failure switches to the refresh image, so the user
							// knows a tap on it will retry.
							mShareQRCode.setImageResource(R.drawable.refresh);
							mShareHint.setText(R.string.click_refresh);
							ToastUtil.showShortToastMsg(response.getMsg());
						}
					}
				}, new SimpleErrorListener() {

	                @Override
	                public void onErrorResponse(VolleyError volleyError) {
	                    super.onErrorResponse(volleyError);
	                    mShareQRCode.setImageResource(R.drawable.refresh);
	                    mShareHint.setText(R.string.click_refresh);
	                }
	            });
		RequestManager.executeRequest(request, getRequestTag());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_qrcode:
			// Once a code is showing, taps do nothing; they re-request only while no bitmap
			// exists.
			if (mQRCodebitmap == null)
				requestSharingLinks();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The bitmap is recycled to release its pixel memory, and the field is cleared so nothing
		// touches the recycled bitmap.
		if(mQRCodebitmap != null && !mQRCodebitmap.isRecycled()){
			mQRCodebitmap.recycle();
			mQRCodebitmap=null;
		}
	}
}
