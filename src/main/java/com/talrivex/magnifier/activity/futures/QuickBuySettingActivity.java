/*
 * Lets the user turn quick ordering on or off for one product and choose its trade settings.
 * onCreate reads the product and trade end time, builds the views, then requests trader
 * configuration. The success callback filters the traders by fund type according to the product's
 * lobby type, then passes them to GoldPayConfigFragment along with any saved quick-buy data. The
 * on/off state lives in AppPrefs, keyed by lobby type, user secret and instrument ID. Each confirm
 * click reads that state again, then either turns quick ordering off or checks the inputs and
 * saves the fragment's choices as FuturesPayOrderData.
 */
package com.talrivex.magnifier.activity.futures;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talretia.lib.module.net.volley.BaseRequest;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.talrivex.magnifier.AppPrefs;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.activity.web.WebViewActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.dialog.AlertDialog;
import com.talrivex.magnifier.fragment.features.GoldPayConfigFragment;
import com.talrivex.magnifier.model.newmodel.FuturesPayOrderData;
import com.talrivex.magnifier.model.newmodel.GoldStockTrader;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.presenter.PayConfigPresenter;
import com.talrivex.magnifier.utils.DisplayUtil;
import com.talrivex.magnifier.utils.Logger;
import com.talrivex.magnifier.widget.TitleBar;

import java.util.Iterator;
import java.util.List;

/**
 * 闪电下单设置 Activity
 */
public class QuickBuySettingActivity extends BaseActivity<Response<List<GoldStockTrader>>> {
    /**
     * This is the request code the launching activity gets back in its activity-result callback
     * when this screen finishes.
     */
    private static final int REQUEST_CODE = 1153;
    private Product mProduct;
    private GoldPayConfigFragment mPayConfigFragment;
    private String mCurrentTradeEndTime;
    /**
     * Intent extra key; enter and parserIntent both use it, so they must stay in step.
     */
    private static final String CURRENT_TRADE_END_TIME = "CURRENT_TRADE_END_TIME";
    private RelativeLayout mGuideQuickLayout;
    private ImageView mGuideOperationHint;


    public static void enter(Activity activity, Product product, String currentTradeEndTime) {
        Intent intent = new Intent(activity, QuickBuySettingActivity.class);
        intent.putExtra("product", product);
        intent.putExtra(CURRENT_TRADE_END_TIME, currentTradeEndTime);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parserIntent(getIntent());
        initData();
        initViews(R.layout.activity_quick_buy_setting);

        // The trader request needs the product's instrument code, so it is skipped when no product
        // was passed.
        if (mProduct != null) {
            fetchPayConfig(mProduct.getInstrumentCode());
        }
    }

    @Override
    public void parserIntent(Intent intent) {
        super.parserIntent(intent);
        mProduct = (Product) intent.getSerializableExtra("product");
        mCurrentTradeEndTime = intent.getStringExtra(CURRENT_TRADE_END_TIME);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        TitleBar tb = (TitleBar) findViewById(R.id.title_bar);
        if (mProduct != null) {
            tb.setTitle(mProduct.getCommodityName(), mProduct.getInstrumentID());
        }
        TextView tvTradeEndTime = (TextView) findViewById(R.id.tv_trade_end_time);
        if (!TextUtils.isEmpty(mCurrentTradeEndTime)) {
            tvTradeEndTime.setText(mCurrentTradeEndTime);
        }
        final String userSecret = UserInfoManager.getInstance().getUserSecret();
        // The state is read once here only to set up the footer; the click handler reads it again
        // because clicks and dialogs change it later.
        final boolean isEnableQuickBuy = AppPrefs.getInstance().isQuickBuyEnable(mProduct.getLoddyType(),
                userSecret, mProduct.getInstrumentID());


        // The fragment is declared in the layout and looked up by id, so it exists only after the
        // content view is set.
        mPayConfigFragment = (GoldPayConfigFragment) getSupportFragmentManager().findFragmentById(R.id.fg_pay_config);
        if (mProduct != null) {
            mPayConfigFragment.setProduct(mProduct);
        }

        final CheckBox cbAgreement = (CheckBox) findViewById(R.id.agree_protocol_cb);
        findViewById(R.id.ll_confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This reads the state fresh instead of using the copy captured at setup, which
                // may be stale after earlier clicks or after "重新设置".
                final boolean isEnableQuickBuy = AppPrefs.getInstance()
                        .isQuickBuyEnable(mProduct.getLoddyType(), userSecret, mProduct.getInstrumentID());
                // If quick ordering is on, a click turns it off. Otherwise it turns on only when
                // the agreement box is ticked and a stop-profit is chosen. A missing stop-profit
                // is reported before a missing agreement: with both missing, only the stop-price
                // dialog appears.
                if (isEnableQuickBuy) {
                    boolean isDisableSuccess = AppPrefs.getInstance()
                            .disableQuickBuy(mProduct.getLoddyType(), userSecret, mProduct.getInstrumentID());
                    if (isDisableSuccess) {
                        showDisableSuccessDialog();
                    }
                } else if (cbAgreement.isChecked() && mPayConfigFragment.isStopProfitButtonEnabled()) {
                    // The stop-loss is saved in the fragment before makePayData gathers the rest
                    // of the current choices.
                    mPayConfigFragment.saveQuickBuyStopLoss();
                    FuturesPayOrderData data = makePayData();
                    boolean isEnableSuccess = AppPrefs.getInstance()
                            .enableQuickBuy(mProduct.getLoddyType(), userSecret, data);
                    if (isEnableSuccess) {
                        showEnableSuccessDialog();
                    }
                } else if (!mPayConfigFragment.isStopProfitButtonEnabled()) {
                    showStopPriceUnchooseDialog();
                } else if (!cbAgreement.isChecked()) {
                    showAgreementDialog(cbAgreement);
                }
            }
        });

        // The footer starts from the state read at setup; the "重新设置" dialog later forces it back
        // to the off look.
        updateFooter(isEnableQuickBuy);

        //设置新手引导相关初始化
        mGuideQuickLayout = (RelativeLayout) findViewById(R.id.ly_beginners_guide_quick);
        mGuideOperationHint = (ImageView) mGuideQuickLayout.findViewById(R.id.iv_operation_tips);
        /**
         * 新手引导,是否显示
         * 1.更改页面操作手势图的高度
         * 2.显示透明套子布局
         * 3.点击透明套子布局,设置用户的新手引导已完成状态
         */
        if (!AppPrefs.getInstance().hasShowedBeginnersGuide(UserInfoManager.getInstance().getUserSecret(), this.getClass().getName())) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mGuideOperationHint.getLayoutParams();
            // The top margin in pixels is 75dp plus 20sp, converted separately and then truncated
            // to int.
            params.topMargin = (int) (DisplayUtil.convertDp2Px(75) + DisplayUtil.convertSp2Px(20));
            mGuideOperationHint.setLayoutParams(params);

            mGuideQuickLayout.setVisibility(View.VISIBLE);
            mGuideQuickLayout.setClickable(true);
            mGuideQuickLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //移除全局引导遮盖层布局
                    mGuideQuickLayout.setVisibility(View.GONE);
                    mGuideQuickLayout.setClickable(false);

                    AppPrefs.getInstance().setHasShowedBeginnersGuide(UserInfoManager.getInstance().getUserSecret(),
                            QuickBuySettingActivity.this.getClass().getName(), true);
                }
            });
        }
    }

    private void updateFooter(boolean isEnableQuickBuy) {
        // When quick ordering is on, the label offers to turn it off, the icon is hidden and the
        // agreement row is made INVISIBLE, so it keeps its space in the layout.
        String quickBuyStateText = isEnableQuickBuy ? "关闭" : "请开启";
        ((TextView) findViewById(R.id.tv_quick_buy_state)).setText(quickBuyStateText);
        findViewById(R.id.iv_quick_buy_icon).setVisibility(isEnableQuickBuy ? View.GONE : View.VISIBLE);
        findViewById(R.id.ll_agreement).setVisibility(isEnableQuickBuy ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Builds the order settings from the fragment's current selection: count, stop-profit, the
     * chosen trader's id and rate, the product's instrument ID and the coupon flag.
     */
    private FuturesPayOrderData makePayData() {
        FuturesPayOrderData data = new FuturesPayOrderData();
        data.setCount(mPayConfigFragment.getCurrentTradeCount());
        // The cast drops any fraction, so a selected stop-profit of 150.7 is stored as 150.
        data.setStopProfit((int) (mPayConfigFragment.getSelectedStopProfit()));
        GoldStockTrader trader = mPayConfigFragment.getCurGoldStockTrader();
        // The trader comes from the fragment's current selection and is used without a null check,
        // so a trader must be selected first.
        data.setTraderId(trader.getId());
        data.setRate(trader.getRate());
        data.setFuturesCode(mProduct.getInstrumentID());
        data.setUseCoupon(mPayConfigFragment.isCouponChecked()); // 是否使用体验券（代金券）
        return data;
    }


    /**
     * Confirming only ticks the agreement box for the user; quick ordering stays off until confirm
     * is clicked again.
     */
    private void showAgreementDialog(final CheckBox cbAgreement) {
        String message = "您尚未勾选《合作协议》\n勾选后方能开启";
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setLeftButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        cbAgreement.setChecked(true);
                    }
                }).create()
                .show();
    }


    /**
     * This dialog only informs the user; nothing is saved or changed.
     */
    private void showStopPriceUnchooseDialog() {
        String message = "首次下单需要选择止损、止盈额度\n下次将会记住您的选择";
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setLeftButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create()
                .show();
    }

    /**
     * Enabling has already been saved by the time this appears; confirming closes the screen.
     */
    private void showEnableSuccessDialog() {
        String message = "您已成功开启快速下单\n(试用期间免费)";
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setLeftButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // 成功后，跳转回上一页
                        finish();
                    }
                }).create()
                .show();
    }

    /**
     * "返回行情" closes the screen. "重新设置" makes the fragment editable again, refreshes the coupon,
     * shows the off footer and calls disableQuickBuy again.
     */
    private void showDisableSuccessDialog() {
        String message = "您已成功关闭闪电下单";
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setLeftButton("返回行情", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // 成功后，跳转回上一页
                        finish();
                    }
                })
                .setRightButton("重新设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (mPayConfigFragment != null) {
                            mPayConfigFragment.setReadOnly(false);
                            mPayConfigFragment.updateCoupon();
                            updateFooter(false);
                            String userSecret = UserInfoManager.getInstance().getUserSecret();
                            String instrumentID = mProduct.getInstrumentID();
                            int lobby = mProduct.getLoddyType();
                            AppPrefs.getInstance().disableQuickBuy(lobby, userSecret, instrumentID);
                        }
                    }
                }).create()
                .show();
    }


    /**
     * For a commodity name X this returns 《X合作协议》, or null when no product was passed.
     */
    private String getProtocolDisplayName() {
        String protocolName = null;
        if (mProduct != null) {
            protocolName = "《" + mProduct.getCommodityName() + "合作协议》";
        }
        return protocolName;
    }

    private void fetchPayConfig(String productCode) {
        // Passes this activity twice to buildRequest; the response types match the request
        // callbacks overridden below.
        PayConfigPresenter<Response<List<GoldStockTrader>>> presenter = new PayConfigPresenter<>(productCode);
        Request<Response<List<GoldStockTrader>>> request = presenter.buildRequest(this, this);
        addRequest(request);
    }

    @Override
    public void onRequestStart(Request<Response<List<GoldStockTrader>>> resquest) {
        super.onRequestStart(resquest);
        // The cast assumes the presenter builds a BaseRequest, so the full URL with parameters can
        // be logged.
        Logger.e("onRequestStart", ((BaseRequest) resquest).getUrlWithParams());
    }

    @Override
    public void onRequestSuccess(Response<List<GoldStockTrader>> result) {
        super.onRequestSuccess(result);
        Logger.e("onRequestSuccess", result);
        if (result != null && result.isSuccess()) {
            List<GoldStockTrader> data = result.getData();
            if (data != null) {
                // Lobby type 1 drops traders with fund type 1, and any other lobby drops fund type
                // 0. For fund types [0, 1, 1], lobby 1 keeps [0] and lobby 2 keeps [1, 1].
                // Removing through the iterator edits the list in place without a
                // ConcurrentModificationException. A null fund type would fail at intValue.
                if (mProduct.getLoddyType() == 1) {
                    Iterator<GoldStockTrader> iterator = data.iterator();
                    while (iterator.hasNext()) {
                        GoldStockTrader trade = iterator.next();
                        if (1 == trade.getFundType().intValue()) {
                            iterator.remove();
                        }
                    }
                } else {
                    Iterator<GoldStockTrader> iterator = data.iterator();
                    while (iterator.hasNext()) {
                        GoldStockTrader trade = iterator.next();
                        if (trade.getFundType().intValue() == 0) {
                            iterator.remove();
                        }
                    }
                }
                Logger.e("final", data);
                // The filtered list goes to the fragment only when the response succeeded and its
                // data is not null; otherwise the fragment is left unchanged.
                updatePayConfigFragment(data);
            }
        }
    }

    /**
     * 更新购买配置信息
     *
     * @param data
     */
    private void updatePayConfigFragment(List<GoldStockTrader> data) {
        if (mPayConfigFragment != null) {
            String userSecret = UserInfoManager.getInstance().getUserSecret();
            String instrumentID = mProduct.getInstrumentID();
            int lobby = mProduct.getLoddyType();
            // Any saved quick-buy data is handed to the fragment before the trader list, and it is
            // skipped when nothing was saved.
            FuturesPayOrderData quickBuyData = AppPrefs.getInstance().getQuickBuyData(lobby, userSecret, instrumentID);
            if (quickBuyData != null) {
                mPayConfigFragment.setQuickBuyData(quickBuyData);
            }
            mPayConfigFragment.setAndUpdateStockTraders(data);

            boolean isEnableQuickBuy = AppPrefs.getInstance().isQuickBuyEnable(lobby, userSecret, instrumentID);
            // When quick ordering is on, the fragment is made read-only, so the saved settings can
            // be changed only after turning it off or choosing "重新设置".
            if (isEnableQuickBuy) {
                mPayConfigFragment.setReadOnly(true);
            }

        }
    }

    @Override
    public void onRequestFailure(VolleyError error) {
        super.onRequestFailure(error);
        // A failure is only logged; the fragment keeps whatever traders it already had.
        Logger.e("onRequestFailure", error.getMessage());
    }

    /**
     * The public (View) signature fits a click handler named in the layout. It opens the help
     * protocol page only when a product is present.
     */
    public void viewProtocol(View view) {
        if (mProduct != null) {
            openProtocolWeb(getString(R.string.help_protocol), ApiConfig.ApiURL.TRANSACTION);
        }
    }

    private void openProtocolWeb(String title, String url) {
        // The page URL is the API host followed directly by the given path.
        WebViewActivity.openWeb(this, title, ApiConfig.getHost() + url);
    }

}
