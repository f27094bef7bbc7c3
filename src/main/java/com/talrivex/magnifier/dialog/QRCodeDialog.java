/*
 * Shows a dialog holding only an image that becomes a QR code for a value fetched with the user's
 * token. The constructor starts the POST request before the dialog exists. The response callbacks
 * fill the ImageView whenever they arrive, whether or not the dialog is showing. A successful
 * response's data is encoded as a QR code together with the launcher icon, while a failed response
 * or a network error puts a refresh icon in its place.
 */
package com.talrivex.magnifier.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.talretia.lib.module.net.volley.GsonRequest;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.talrivex.magnifier.R;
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

public class QRCodeDialog {
    private Activity mActivity;
    private AlertDialog dialog;

    public QRCodeDialog(final Activity act, final String dialogTag) {
        mActivity = act;
        LinearLayout layout = new LinearLayout(mActivity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout
                .LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(params);
        final ImageView imgView = new ImageView(act);
        layout.addView(imgView);
        // The request is only queued here; imgView stays empty until a callback sets it.
        requestSharingLinks(imgView,dialogTag);
        dialog = new AlertDialog.Builder(mActivity)
                .setContentView(layout)
                .create();
    }

    //请求分享链接
    private void requestSharingLinks(final ImageView imgView,final String dialogTag) {
        Map<String, Object> httpParams = new HashMap<>();
        httpParams.put("token", UserInfoManager.getInstance().getToken());
        Type type = new TypeToken<Response<String>>() {}.getType();
        String url = ApiConfig.getHost() + "/promotion/getPromoteIdByToken";
        GsonRequest<Response<String>> request = new GsonRequest<>(Request.Method.POST, url, httpParams, type, new com.android.volley.Response.Listener<Response<String>>() {
            @Override
            public void onResponse(Response<String> response) {
                if (response.isSuccess()) {
                    try {
                        // A WriterException is only logged and a null bitmap is ignored, so in
                        // those cases the image stays empty and no message appears.
                        Bitmap bitmap = QRCodeUtil.createCode(response.getData(), BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.ic_launcher), BarcodeFormat.QR_CODE);
                        if (null != bitmap) {
                            imgView.setImageBitmap(bitmap);
                        }
                    } catch (WriterException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A response marked unsuccessful shows the refresh icon plus the server's
                    // message as a short toast.
                    imgView.setImageResource(R.drawable.refresh);
                    ToastUtil.showShortToastMsg(response.getMsg());
                }
            }
        }, new SimpleErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The base listener's handling runs first, then the refresh icon replaces the
                // image.
                super.onErrorResponse(volleyError);
                imgView.setImageResource(R.drawable.refresh);
            }
        });
        // The request is queued under the dialogTag given by the caller.
        RequestManager.executeRequest(request, dialogTag);
    }

    public void show() {
        // show and dismiss check the current state first, so repeated calls do nothing.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
