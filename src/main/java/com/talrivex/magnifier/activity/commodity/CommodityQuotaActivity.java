/*
 * Base screen for commodity trading pages. It shows one product's live quote price and change
 * percent for a chosen long or short side. On create it reads the product, side and initial quote
 * from the intent bundle, builds the views from the subclass layout, and only then subscribes to
 * pushed quotes. Pushed data replaces the held quote, and onQuotaDataChanged refreshes the labels.
 * Each resume restarts the push client and re-queries market status, and each pause stops the
 * client. A closed market is passed to the subclass through updateView and also shows a blocking
 * notice.
 */
package com.talrivex.magnifier.activity.commodity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.talretia.lib.debug.SimpleLogger;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.dialog.ProgressDialog;
import com.talrivex.magnifier.dialog.SimpleAlertDialog;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaData;
import com.talrivex.magnifier.model.newmodel.futures.FuturesStatus;
import com.talrivex.magnifier.netty.NettyClient;
import com.talrivex.magnifier.netty.NettyHandler;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.text.SignumPercentFormat;
import com.talrivex.magnifier.utils.ComputeUtil;
import com.talrivex.magnifier.utils.FinancialUtil;
import com.talrivex.magnifier.utils.TextUtil;
import com.talrivex.magnifier.widget.TitleBar;

/**
 * 交易页基类
 */
public abstract class CommodityQuotaActivity extends BaseActivity {

    protected int      mTradeOrientation; //多空方向
    protected Product  mProduct;
    protected FuturesQuotaData mQuotaData;

    /**
     * Push callback, kept so that onDestroy can unregister the same instance; null when nothing is
     * registered.
     */
    private NettyHandler mNettyHandler;

    private TextView tvPrice;
    private TextView tvQuotaChangePercent;
    /**
     * Formatter for the change percent. It is built in initData from the product's price scale, so
     * it exists before initViews first uses it.
     */
    private SignumPercentFormat mPercentFormat;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These calls must run in this order: initData reads mProduct set by parserIntent, and
        // initViews formats using both mProduct and mPercentFormat.
        parserIntent(getIntent());
        initData();
        initViews(getContentViewLayoutId());
        registerNettyHandler(); // 在所有View创建完成之后再执行注册推送操作
    }

    @Override public void parserIntent(Intent intent) {
        super.parserIntent(intent);
        // The intent must carry the "BUNDLE" extra, because getInt is called on it directly. The
        // same keys are written by the subclass's start helpers. A missing orientation defaults to
        // -1, which later yields no price, key or label.
        Bundle bundle = intent.getBundleExtra("BUNDLE");
        mTradeOrientation = bundle.getInt("ORIENTATION", -1);
        mProduct = (Product) bundle.getSerializable("product");
        mQuotaData = (FuturesQuotaData) bundle.getSerializable("QUOTA_DATA");
    }

    @Override public void initData() {
        super.initData();
        // The bundle must carry a product, since its price scale is read here without a null
        // check.
        mPercentFormat = new SignumPercentFormat(mProduct.getPriceScale());
    }

    @Override public void initViews(View rootView) {
        super.initViews(rootView);
        TitleBar tb = (TitleBar) findViewById(R.id.titleBar);
        // Each view lookup is null-checked, so a subclass layout may leave out any of these
        // widgets, and onQuotaDataChanged then skips it.
        if (tb != null && mProduct != null) {
            tb.setTitle(mProduct.getCommodityName(), mProduct.getInstrumentID());
        }

        TextView tvOrientation = (TextView) findViewById(R.id.tv_buy_price_orientation);
        if (tvOrientation != null) {
            tvOrientation.setText(getOrientationText());
        }

        tvPrice = (TextView) findViewById(R.id.tv_buy_price);
        if (tvPrice != null) {
            tvPrice.setText(getCurrentQuotaPriceDisplay());
        }

        tvQuotaChangePercent = (TextView) findViewById(R.id.tv_quota_change);
        if (tvQuotaChangePercent != null) {
            tvQuotaChangePercent.setText(getQuotaChangePercent());
        }

    }

    private void registerNettyHandler() {
        mNettyHandler = new NettyHandler() {
            @Override public void onReceiveSingleData(FuturesQuotaData data) {
                if (data != null && mProduct != null) {
                    // The match is case-insensitive and on the whole instrument ID, so only the
                    // selected contract updates this screen.
                    if (data.getInstrumentID().equalsIgnoreCase(mProduct.getInstrumentID())) {
                        mQuotaData = data;
                        onQuotaDataChanged(mQuotaData);
                    }
                }
            }

            @Override public void onError(String message) {
                SimpleLogger.log_e("NettyHandler.onError", message);
            }
        };
        // This is registered only after the views exist, so a push arriving early cannot reach
        // labels that are still null.
        NettyClient.getInstance().addNettyHandler(mNettyHandler);
    }

    private void releaseNettyHandler() {
        if (mNettyHandler != null) {
            NettyClient.getInstance().removeNettyHandler(mNettyHandler);
            // Clearing the field makes a second release a no-op.
            mNettyHandler = null;
        }
    }

    /**
     * Subclasses override this to forward new quotes, and they must call super to keep the price
     * and percent labels current. The quotaData argument is ignored here, because the getters read
     * mQuotaData, which is already updated.
     */
    protected void onQuotaDataChanged(FuturesQuotaData quotaData) {
        if (tvPrice != null) {
            tvPrice.setText(getCurrentQuotaPriceDisplay());
        }

        if (tvQuotaChangePercent != null) {
            tvQuotaChangePercent.setText(getQuotaChangePercent());
        }
    }

    private String getCurrentQuotaPriceDisplay() {
        double     curBuyPrice = getQuotaPriceByOrientation();
        String result      = "— —";
        // A negative value means no price is available, either because there is no quote, the side
        // is unknown or the level-one price is null. The placeholder is shown in that case. A
        // price of exactly zero is still formatted.
        if (curBuyPrice >= 0) {
            result = FinancialUtil.formatPriceBasedOnFuturesType(curBuyPrice, mProduct);
        }
        return result;
    }

    /**
     * Maps side 0 to "B" and side 1 to "S". Any other value returns null.
     */
    protected String getOrientationKey() {
        String key = null;
        if (mTradeOrientation == 0) {
            key = "B";
        } else if (mTradeOrientation == 1) {
            key = "S";
        }
        return key;
    }

    protected String getOrientationText() {
        String orientation = null;
        if (mTradeOrientation == 0) {
            orientation = getString(R.string.long_price);
        } else if (mTradeOrientation == 1) {
            orientation = getString(R.string.short_price);
        }
        return orientation;
    }

    /**
     * A long entry buys at the best ask, so side 0 reads ask price 1. A short entry sells at the
     * best bid, so side 1 reads bid price 1. The result stays -1 when there is no quote, the side
     * is unknown, or that level is null.
     */
    protected double getQuotaPriceByOrientation() {
        double price = -1;
        if (mQuotaData != null) {
            if (mTradeOrientation == 0) {
                if (mQuotaData.getAskPrice1() != null) {
                    price = mQuotaData.getAskPrice1();
                }
            } else if (mTradeOrientation == 1) {
                if (mQuotaData.getBidPrice1() != null) {
                    price = mQuotaData.getBidPrice1();
                }
            }
        }
        return price;
    }

    private String getQuotaChangePercent() {
        String result;
        if (mQuotaData != null && mProduct != null) {
            // The ratio uses the product's price scale, the same scale mPercentFormat was built
            // with.
            double ratio = getQuotaChangeRatio(mQuotaData, mProduct.getPriceScale());
            result = mPercentFormat.format(ratio);
        } else {
            result = "— —";
        }
        return result;
    }

    /**
     * Subclasses can override this. By default the ratio is computed from the previous close and
     * the last price at the given scale.
     */
    protected double getQuotaChangeRatio(FuturesQuotaData quotaData, int scale) {
        return ComputeUtil.computeQuotaChangeRatio(quotaData.getPreClosePrice(), quotaData.getLastPrice(), scale);
    }

    protected void requestMarketStatus() {
        // The progress dialog is dismissed in both the success and the error listener, so it
        // cannot stay open after the reply. A reply that is not a success only dismisses it.
        ProgressDialog.showProgressDialog(this);
        RequestBuilder builder = new RequestBuilder();
        builder.url(ApiConfig.getFullUrl("/market/market/futuresStatus"))
                .put("futureType", mProduct.getInstrumentCode())
                .put("futureCode", mProduct.getInstrumentID())
                .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<FuturesStatus>>() {}.getType())
                .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<FuturesStatus>>() {
                    @Override
                    public void onResponse(com.talrivex.magnifier.model.newmodel.Response<FuturesStatus> response) {
                        ProgressDialog.dismissProgressDialog();
                        if (response.isSuccess()) {
                            responseMarketStatus(response);
                        }
                    }
                })
                .errorListener(new SimpleErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        super.onErrorResponse(volleyError);
                        ProgressDialog.dismissProgressDialog();
                    }
                }).create().send(getRequestTag());
    }

    /**
     * Last market status from the server. It stays null until a successful reply with data
     * arrives, and it is replaced on every resume.
     */
    protected FuturesStatus futuresStatus;

    private void responseMarketStatus(com.talrivex.magnifier.model.newmodel.Response<FuturesStatus> response) {
        futuresStatus = response.getData();
        if (futuresStatus != null) {
            // The subclass enables or disables its controls first. The non-cancelable notice is
            // then added only when trading is closed.
            updateView(futuresStatus.isSalable());
            if (!futuresStatus.isSalable()) {
                showCloseMarketDialog();
            }
        }
    }

    protected void showCloseMarketDialog() {
        SpannableStringBuilder message = TextUtil.formatPromoteText(getString(R.string.market_status), Color.BLACK,
            getResources().getColor(R.color.share_red), 14, 12);
        TextView messageTv = new TextView(this);
        messageTv.setGravity(Gravity.CENTER);
        messageTv.setLineSpacing(0f, 1.2f);
        messageTv.setText(message);
        // Only the positive button dismisses this dialog, because back-press cancelling is turned
        // off.
        new SimpleAlertDialog.Builder(this)
                .setContentView(messageTv)
                .setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(false)
                .create().show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The push client runs only while the screen is in the foreground. The handler stays
        // registered across pauses and is removed only in onDestroy.
        NettyClient.getInstance().start();
        requestMarketStatus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        NettyClient.getInstance().stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 在Activity销毁时移除推送回调
        releaseNettyHandler();
    }

    public abstract int getContentViewLayoutId();

    /**
     * Called with the server's salable flag after each successful status query. It lets the
     * subclass enable or disable its order controls.
     */
    public abstract void updateView(boolean isSalable);

}
