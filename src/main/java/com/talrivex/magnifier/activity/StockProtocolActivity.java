/*
 * Shows the charges and cooperation agreements for one of two cases: holding trading, when a
 * non-empty "contact_type" extra is present, or a product, when a serializable "product" extra is
 * present. Each branch checks the holding case first, so when both extras are set the holding case
 * wins. The two agreement rows open matching web pages. Tapping agree stores consent in AppPrefs,
 * keyed by the user's secret and either "hall_holding" or the product's upper-cased instrument
 * code, then finishes with result code 90008 or 90009.
 */
package com.talrivex.magnifier.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivex.magnifier.AppPrefs;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.web.WebViewActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.ServerTime;
import com.talrivex.magnifier.network.http.HttpConfig;
import com.talrivex.magnifier.utils.DateUtil;

/**
 * 股票交易，商品交易协议获取
 */
public class StockProtocolActivity extends BaseActivity implements View.OnClickListener{

    private String mType;
    private Product mProduct;
    private TextView mChargesDate;
    private TextView mCooperationDate;
    private TextView mChargesTv;
    private TextView mCooperationTv;
    private RelativeLayout mStockLayoutBg;
    private View mChargesLine;
    private View mCooperationLine;
    private RelativeLayout mStockTop;
    private LinearLayout mAgreeBtnLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_stock_protocol);

        // Listeners are bound to views looked up by id, and initDate runs last because its styling
        // methods use fields that initView assigns.
        initListener();
        initView();
        initDate();
    }


    private void initDate(){
        mType = getIntent().getStringExtra("contact_type");
        mProduct = (Product) getIntent().getSerializableExtra("product");

        if(!TextUtils.isEmpty(mType)){
            setHoldingProtocol();
        }else if(mProduct != null){
            setFutureProtocol();
        }

    }

    /**
     * Product styling: gold background, transparent header, both divider lines shown, and the
     * agree button row hidden.
     */
    private void updateView(){
        mStockLayoutBg.setBackgroundColor(getResources().getColor(R.color.bg_gold));
        mStockTop.setBackgroundColor(Color.TRANSPARENT);
        mCooperationLine.setVisibility(View.VISIBLE);
        mChargesLine.setVisibility(View.VISIBLE);
        mAgreeBtnLine.setVisibility(View.GONE);
    }


    /**
     * Holding styling: divider lines hidden, agree button row shown, and app-coloured background
     * and title bar.
     */
    private void setHoldingProtocol(){
        mCooperationLine.setVisibility(View.GONE);
        mChargesLine.setVisibility(View.GONE);
        mAgreeBtnLine.setVisibility(View.VISIBLE);
        mStockLayoutBg.setBackgroundColor(getResources().getColor(R.color.welcome_bg));
        mStockTop.setBackgroundColor(getResources().getColor(R.color.bg_app_title));

        mChargesTv.setText(getResources().getString(R.string.stock_protocol_charges));
        mCooperationTv.setText(getResources().getString(R.string.stock_protocol_cooperation));
    }

    private void setFutureProtocol(){
        updateView();

        mChargesTv.setText(getString(R.string.stock_protocol_charges_future));
        mCooperationTv.setText(getString(R.string.stock_protocol_cooperation_future));
    }

    private void initView() {
        mCooperationDate = (TextView) findViewById(R.id.stock_cooperation_date);
        mChargesDate = (TextView) findViewById(R.id.stock_charges_date);
        mChargesTv = (TextView) findViewById(R.id.stock_protocol_charges_tv);
        mCooperationTv = (TextView) findViewById(R.id.stock_protocol_cooperation_tv);
        mStockLayoutBg = (RelativeLayout) findViewById(R.id.ry_stock_bg);
        mChargesLine = (View) findViewById(R.id.line_protocol_charges);
        mCooperationLine = (View) findViewById(R.id.line_protocol_cooperation);
        mStockTop = (RelativeLayout) findViewById(R.id.stock_top);
        mAgreeBtnLine = (LinearLayout) findViewById(R.id.line_btn);

        // A value of -1 means no server time is available, and then both date labels keep their
        // layout text.
        Long time = ServerTime.getCurrentTimestamp();
        if(time != -1) {
            mCooperationDate.setText(DateUtil.getFormattedTimesDate(time));
            mChargesDate.setText(DateUtil.getFormattedTimesDate(time));
        }
    }

    private void initListener(){
        this.findViewById(R.id.stock_middle_charges).setOnClickListener(this);
        this.findViewById(R.id.stock_middle_cooperation).setOnClickListener(this);
        this.findViewById(R.id.btn_stock_agree).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.stock_middle_charges) {// 费用及资费标准
            setChargesWebViewUrl();
        } else if (id == R.id.stock_middle_cooperation) {// 交易合作协议
            setCooperationWebViewUrl();
        }else if (id ==R.id.btn_stock_agree){    //同意
            setAppPrefs();
            openActivity();
        }
    }

    /**
     * If neither extra was supplied, no result is set before finishing, so the caller gets the
     * default cancelled result.
     */
    private void openActivity(){
        Intent intent=new Intent();
        if(!TextUtils.isEmpty(mType)){
            setResult(90008, intent);
        }else if(mProduct != null){
            setResult(90009, intent);
        }
        finish();
    }

    private void setAppPrefs(){
        if(!TextUtils.isEmpty(mType)){
            AppPrefs.getInstance().setUserAgreeProtocol(UserInfoManager.getInstance().getUserSecret(),
                    "hall_holding");

        }else if(mProduct != null){
            // The consent key is upper-cased, so instrument codes that differ only in case share
            // one stored agreement.
            AppPrefs.getInstance().setUserAgreeProtocol(UserInfoManager.getInstance().getUserSecret(),
                    mProduct.getInstrumentCode().toUpperCase());
        }
    }

    private void setCooperationWebViewUrl(){
        if(!TextUtils.isEmpty(mType)){
            // The holding pages are built from a plain http prefix plus the server domain, while
            // the product pages go through ApiConfig.getFullUrl.
            WebViewActivity.openWeb(this,"交易合作协议",
                    "http://" + HttpConfig.SERVER_DOMAIN + ApiConfig.ApiURL.RULE_COOPERATION);
        }else if(mProduct != null){
            WebViewActivity.openWeb(this,getString(R.string.help_protocol),
                    ApiConfig.getFullUrl(ApiConfig.ApiURL.TRANSACTION));
        }
    }

    private void setChargesWebViewUrl(){
        if(!TextUtils.isEmpty(mType)){
            WebViewActivity.openWeb(this,"费用及资费标准",
                    "http://" + HttpConfig.SERVER_DOMAIN + ApiConfig.ApiURL.RULE_WANFA);
        }else if(mProduct != null){
            WebViewActivity.openWeb(this,getString(R.string.help_protocol),
                    ApiConfig.getFullUrl(ApiConfig.ApiURL.COST));
        }
    }
}
