/*
 * Lets the user type a coupon code and binds it to the account with a POST to
 * /user/coupon/bindCoupon. The field forces upper case, is reformatted by
 * CouponCodeFormattingTextWatcher and lights the confirm button once it holds text, and spaces are
 * stripped before sending. The screen is started for a result with request code 1924. A successful
 * bind returns RESULT_OK and finishes, which makes CouponListActivity reload its available
 * coupons.
 */
package com.talrivex.magnifier.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.dialog.ProgressDialog;
import com.talrivex.magnifier.factory.TextLighter;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.request.RequestBuilder;
import com.talrivex.magnifier.text.CouponCodeFormattingTextWatcher;
import com.talrivex.magnifier.utils.ToastUtil;
import com.talrivex.magnifier.utils.ViewUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 兑换优惠券
 */
public class ExchangeCouponActivity extends BaseActivity<Response> {

    /**
     * Request code 1924 must match the check in CouponListActivity.onActivityResult, otherwise the
     * list won't reload after an exchange.
     */
    public static void enter(Activity activity) {
        activity.startActivityForResult(
                new Intent(activity, ExchangeCouponActivity.class),
                1924
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parserIntent(getIntent());
        initData();
        initViews(R.layout.activity_exchange_coupon);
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
        final EditText etCoupon = (EditText) findViewById(R.id.edit_text);
        // The visible-password variation keeps the keyboard from suggesting words and leaves the
        // code readable. AllCaps changes typed and pasted text to upper case.
        etCoupon.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        etCoupon.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        etCoupon.addTextChangedListener(new CouponCodeFormattingTextWatcher(etCoupon));

        Button btConfirm = (Button) findViewById(R.id.confirm);
        // light returns true for any non-empty text, including text that is only spaces.
        ViewUtil.bingTextLighter(etCoupon, btConfirm, new TextLighter() {
            @Override
            public boolean light(String originText) {
                return !originText.isEmpty();
            }
        });
        btConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All spaces are removed before sending, so "AB12 CD34" goes out as "AB12CD34".
                String couponNumber = etCoupon.getText().toString().replaceAll(" ", "");
                exchangeCoupon(couponNumber);
            }
        });
    }

    /**
     * The response is read as a raw Response, and results arrive through this class's request
     * callbacks by way of BaseActivity.
     */
    private void exchangeCoupon(String couponNumber) {
        Map<String, Object> param = new HashMap<>();
        param.put("token", UserInfoManager.getInstance().getToken());
        param.put("number", couponNumber);
        Request request = RequestBuilder.with(ApiConfig.getFullUrl("/user/coupon/bindCoupon"))
                .method(Request.Method.POST)
                .param(param)
                .setResponseType(new TypeToken<Response>() {
                }.getType())
                .setResponseListener(this)
                .setErrorListener(this)
                .build();
        addRequest(request);
    }

    @Override
    public void onRequestStart(Request<Response> request) {
        super.onRequestStart(request);
        // Both the success and failure callbacks dismiss this dialog.
        ProgressDialog.showProgressDialog(this);
    }

    @Override
    public void onRequestSuccess(Response result) {
        super.onRequestSuccess(result);
        ProgressDialog.dismissProgressDialog();
        if (result != null) {
            if (result.isSuccess()) {
                // Only a successful bind sets RESULT_OK. finish() doesn't stop the toast below, so
                // the server's message shows both on success and when the code is refused.
                setResult(RESULT_OK);
                finish();
            }
            ToastUtil.showShortToastMsg(result.getMsg());
        }
    }

    @Override
    public void onRequestFailure(VolleyError error) {
        super.onRequestFailure(error);
        // A network failure only dismisses the dialog and leaves the typed code in place for
        // another try.
        ProgressDialog.dismissProgressDialog();
    }
}
