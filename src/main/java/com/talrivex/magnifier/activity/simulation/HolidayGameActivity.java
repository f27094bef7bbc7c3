/*
 * Shows a holiday trading-game screen: the user's profile and scores, the current price of one
 * game product, and whether the user holds score orders on it. Each resume refreshes the data; for
 * a logged-in user it requests finances, holiday status and total profit. A successful holiday
 * response that says the game is open fetches the product list, and the first product becomes
 * mProduct. That product then drives the quotation request and the position-count request, and a
 * handler repeats the quotation request while the screen is resumed. Tapping the product opens
 * GoldHoldingActivity once the quote server is looked up, or shows a not-started dialog when the
 * game is closed.
 */
package com.talrivex.magnifier.activity.simulation;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.AppPrefs;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.activity.futures.GoldHoldingActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.dialog.ProgressDialog;
import com.talrivex.magnifier.model.newmodel.HolidayModel;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.PositionOrderCount;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.ProductQuotation;
import com.talrivex.magnifier.model.newmodel.finance.UserFinances;
import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaServer;
import com.talrivex.magnifier.netty.NettyClient;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.transformation.RoundedCornersTransformation;
import com.talrivex.magnifier.utils.DateUtil;
import com.talrivex.magnifier.utils.DisplayUtil;
import com.talrivex.magnifier.utils.FinancialUtil;
import com.talrivex.magnifier.utils.ListUtil;
import com.talrivex.magnifier.utils.TextUtil;
import com.talrivex.magnifier.utils.ToastUtil;
import com.talrivex.magnifier.view.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.Date;
import java.util.List;

public class HolidayGameActivity extends BaseActivity {

    //轮询时间 5s
    private static final int PERIOD = 5000;

    /**
     * Views
     */
    private TextView mNickName;
    private TextView mUserSignature;
    private TextView mAvailableScore;
    private TextView mFrozenScore;
    private TextView mProductName;
    private TextView mLastPrice;
    private TextView mQuotationChange;
    private ImageView mHoldingImage;
    private RelativeLayout mProductLayout;
    private TextView mCurrentProfit;
    private CircleImageView mIvHeadPortrait;

    //商品
    private Product mProduct;
    /**
     * Set true in onPostResume and false in onPause; the polling handler only sends quotation
     * requests while this is true.
     */
    private boolean isResumed;
    /**
     * Created lazily by showHolidayDialog on first use and reused afterwards; onPause dismisses
     * it.
     */
    private Dialog mHolidayDialog;
    /**
     * Stays null until requestIsHoliday succeeds, and while it is null, taps on the product area
     * do nothing.
     */
    private HolidayModel mHolidayModel;
    //当前用户是否持有该商品
    private boolean mUserIsHolding;
    //规则弹框
    private Dialog mRuleDialog;

    /**
     * Shared by the product area, the rank label and both buttons of the rule dialog, so one
     * switch on the view id routes every tap.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_product:  //跳transaction activity
                case R.id.container:
                    // isHoliday() true means the game is open: the quote server is looked up and
                    // the holding screen follows, otherwise the not-started dialog appears.
                    if (mHolidayModel != null) {
                        if (mHolidayModel.isHoliday()) {
                            // mProduct is still null if the product list has not arrived, in which
                            // case requestFuturesQuotationServer does nothing.
                            requestFuturesQuotationServer(mProduct);
                        } else {
                            showHolidayDialog();
                        }
                    }
                    break;
                case R.id.tv_check_rank:  // TODO: 排行榜
                    ToastUtil.showLongToastMsg(R.string.features_coming_soon);
                    break;

                // Both rule dialog buttons only close the dialog; nothing else happens on confirm.
                case R.id.close_dialog_button:
                case R.id.confirm_dialog_button:
                    if (mRuleDialog != null) {
                        mRuleDialog.dismiss();
                    }
                    break;
            }
        }
    };
    /**
     * Reacts to any message it receives. The mProduct check keeps requestProductQuotation from
     * running before the product list has loaded, since that request reads the product's
     * instrument code.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isResumed && mProduct != null) {
                requestProductQuotation();
            }
        }
    };

    /**
     * A null context is ignored rather than starting the activity.
     */
    public static void enter(Context context) {
        if (context != null) {
            context.startActivity(new Intent(context, HolidayGameActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_holiday_game);
        initViews();
        // Hands the polling handler to the BaseActivity scheduler with PERIOD as both timing
        // arguments, so quotation refreshes start from creation.
        startScheduleJob(mHandler, PERIOD, PERIOD);
        showHolidayGameRuleDialog();
    }

    //显示規則弹框
    private void showHolidayGameRuleDialog() {
        // Shows the rules at most once per calendar day per user. The last-shown time is kept in
        // AppPrefs under the user secret. For example, with a stored time of yesterday 23:00 and a
        // current time of today 09:00, the days differ, so the dialog shows and 09:00 is stored; a
        // second visit today finds the same day and skips it. Logged-out users never see it.
        if (UserInfoManager.getInstance().isLogin()) {
            final String userSecret = UserInfoManager.getInstance().getUserSecret();
            final long timestamp = AppPrefs.getInstance().getTimestamp(userSecret);
            final long currentTimestamp = new Date().getTime();
            if (!DateUtil.isSameDay(timestamp, currentTimestamp)) {
                // The dialog is built once and reused, and its buttons are wired to the shared
                // click listener.
                if (mRuleDialog == null) {
                    mRuleDialog = new Dialog(this, R.style.HolidayGameRuleDialog);
                    mRuleDialog.setContentView(R.layout.dialog_rule);
                    mRuleDialog.findViewById(R.id.close_dialog_button).setOnClickListener(mClickListener);
                    mRuleDialog.findViewById(R.id.confirm_dialog_button).setOnClickListener(mClickListener);
                }
                if (!mRuleDialog.isShowing() && !isFinishing()) {
                    mRuleDialog.show();
                }

                // The timestamp is saved even when the dialog was not shown because the activity
                // is finishing, so that day's showing is considered done.
                AppPrefs.getInstance().setTimestamp(userSecret, currentTimestamp);
            }
        }
    }

    private void initViews() {
        mNickName = (TextView) findViewById(R.id.tv_nickname);
        mUserSignature = (TextView) findViewById(R.id.tv_signature);
        mAvailableScore = (TextView) findViewById(R.id.tv_total_score);
        mFrozenScore = (TextView) findViewById(R.id.tv_frozen);
        mProductName = (TextView) findViewById(R.id.tv_product_name);
        mLastPrice = (TextView) findViewById(R.id.tv_last_price);
        mQuotationChange = (TextView) findViewById(R.id.tv_quotation_change);
        mHoldingImage = (ImageView) findViewById(R.id.iv_holding_score);
        mCurrentProfit = (TextView) findViewById(R.id.tv_current_profit);
        mIvHeadPortrait = (CircleImageView) findViewById(R.id.iv_head_portrait);

        // Applies the purple border to the avatar view once, at setup.
        BorderColor(mIvHeadPortrait);

        findViewById(R.id.layout_product).setOnClickListener(mClickListener);
        findViewById(R.id.tv_check_rank).setOnClickListener(mClickListener);
        findViewById(R.id.container).setOnClickListener(mClickListener);
    }
    public void BorderColor(CircleImageView mCircleImageView){
        mCircleImageView.setBorderColor(getResources().getColor(R.color.purple));
        mCircleImageView.setBorderWidth(8);
    }

    /**
     * Runs on every return to the screen, for example after logging in or coming back from the
     * holding screen, so all user data is requested again each time. The floating login fragment
     * is hidden for a logged-in user and shown otherwise.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        isResumed = true;

        if (UserInfoManager.getInstance().isLogin()) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.float_login);
            getSupportFragmentManager()
                    .beginTransaction()
                    .hide(fragment)
                    .commit();

            requestUserFinanceData();
            requestIsHoliday();
            requestUserCurrentProfit();
        } else {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.float_login);
            getSupportFragmentManager()
                    .beginTransaction()
                    .show(fragment)
                    .commit();

            // Renders whatever finances UserInfoManager currently holds, or zeros when it holds
            // none.
            updateUserFinancesView();
        }

        // Runs in both branches, so profile text is reset to logged-out placeholders when there is
        // no login.
        updateUserInformationViews();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops polling without cancelling the schedule: handler messages keep arriving but send
        // no requests until the next resume.
        isResumed = false;

        // Dismisses both dialogs so neither stays attached to a paused window; the rule dialog is
        // not shown again the same day because its timestamp was already saved.
        if (mHolidayDialog != null) {
            mHolidayDialog.dismiss();
        }

        if (mRuleDialog != null) {
            mRuleDialog.dismiss();
        }
    }

    private void updateUserInformationViews() {
        if (UserInfoManager.getInstance().isLogin()) {
            mUserSignature.setText(UserInfoManager.getInstance().getPersonSign());
            mNickName.setText(UserInfoManager.getInstance().getNickName());

            // An empty head picture URL leaves the avatar unchanged. A locally held bitmap wins;
            // otherwise Picasso's cached copy for that URL is invalidated before loading, so a new
            // picture stored at the same URL is fetched again.
            if (!TextUtils.isEmpty(UserInfoManager.getInstance().getHeadPic())) {
                if (UserInfoManager.getInstance().getLoacalBitmap() != null) {
                    mIvHeadPortrait.setImageBitmap(UserInfoManager.getInstance().getLoacalBitmap());
                } else {
                    Picasso.with(this).invalidate(UserInfoManager.getInstance().getHeadPic());
                    Picasso.with(this).load(UserInfoManager.getInstance().getHeadPic()).into(mIvHeadPortrait);
                }
            }
        } else {
            mNickName.setText(R.string.not_login);
            mUserSignature.setText(R.string.edit_signature);
            // Only reset here for logged-out users; logged-in users get the value from
            // requestUserCurrentProfit.
            mCurrentProfit.setText("0");
        }
    }


    /**
     * The available score comes from getScore(), and the frozen text fills the frozen_score string
     * with the formatted getCurCashScore(); with no finances, both read 0.
     */
    private void updateUserFinancesView() {
        UserFinances userFinances = UserInfoManager.getInstance().getUserFinances();
        if (userFinances != null) {
            mAvailableScore.setText(FinancialUtil.formatWithThousandsSeparatorAndAccurate(userFinances.getScore()));
            String frozenScore = TextUtil.getFormatString(this, R.string.frozen_score,
                    FinancialUtil.formatWithThousandsSeparatorAndAccurate(userFinances.getCurCashScore()));
            mFrozenScore.setText(frozenScore);
        } else {
            mAvailableScore.setText("0");
            String frozenScore = TextUtil.getFormatString(this, R.string.frozen_score,
                    "0");
            mFrozenScore.setText(frozenScore);
        }
    }

    /**
     * Shows a progress dialog, asks the server for the quote host and port, points NettyClient at
     * it with the product's instrument code, then opens the holding screen. On a network error,
     * the holding screen still opens, but NettyClient keeps its previous host and futures type.
     */
    private void requestFuturesQuotationServer(final Product product) {
        if (product != null) {
            ProgressDialog.showProgressDialog(this);
            new RequestBuilder()
                    .url(ApiConfig.getFullUrl("/futuresquota/getQuotaUrl"))
                    .clazz(FuturesQuotaServer.class)
                    .listener(new Response.Listener<FuturesQuotaServer>() {
                        @Override
                        public void onResponse(FuturesQuotaServer response) {
                            ProgressDialog.dismissProgressDialog();
                            NettyClient.getInstance().setHostAndPort(response.getIp(), response.getPort());
                            NettyClient.getInstance().setFutureType(product.getInstrumentCode());
                            GoldHoldingActivity.enter(HolidayGameActivity.this, mProduct, mUserIsHolding);
                        }
                    })
                    .errorListener(new SimpleErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            super.onErrorResponse(volleyError);
                            ProgressDialog.dismissProgressDialog();
                            GoldHoldingActivity.enter(HolidayGameActivity.this, mProduct, mUserIsHolding);
                        }
                    })
                    .create()
                    .send(getRequestTag());
        }
    }

    /**
     * The total profit arrives as a string and is shown with thousands separators; an unsuccessful
     * response leaves the previous text in place.
     */
    private void requestUserCurrentProfit() {
        new RequestBuilder()
                .url(ApiConfig.getFullUrl(ApiConfig.ApiURL.TOTAL_PROFILT))
                .put("token", UserInfoManager.getInstance().getToken())
                .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<String>>() {
                }.getType())
                .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<String>>() {
                    @Override
                    public void onResponse(com.talrivex.magnifier.model.newmodel.Response<String> response) {
                        if (response != null && response.isSuccess()) {
                            String profit = FinancialUtil.formatWithThousandsSeparatorAndAccurate(response.getData());
                            mCurrentProfit.setText(profit);
                        }
                    }
                })
                .errorListener(new SimpleErrorListener(false))
                .create()
                .send(getRequestTag());
    }

    /**
     * Sent without a token. On success, the model is stored and the product area is rebuilt from
     * it; on failure, mHolidayModel keeps its previous value, so taps stay ignored if it has never
     * loaded.
     */
    private void requestIsHoliday() {
        new RequestBuilder()
                .url(ApiConfig.getFullUrl("/market/market/isHoliday"))
                .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<HolidayModel>>() {
                }.getType())
                .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<HolidayModel>>() {
                    @Override
                    public void onResponse(com.talrivex.magnifier.model.newmodel.Response<HolidayModel> response) {
                        if (response != null && response.isSuccess()) {
                            mHolidayModel = response.getData();
                            updateProductView();
                        }
                    }
                })
                .errorListener(new SimpleErrorListener())
                .create()
                .send(getRequestTag());
    }

    /**
     * When the game is closed, no product is requested, and the name, price and change show
     * placeholders instead.
     */
    private void updateProductView() {
        if (mHolidayModel != null) {
            if (mHolidayModel.isHoliday()) {
                requestProductList();
            } else {
                mProductName.setText(getString(R.string.not_started));
                mLastPrice.setText("--");
                mQuotationChange.setText("-- --%");
            }
        }
    }

    /**
     * Built once. The dialog cannot be closed by the back key or by an outside touch, so only its
     * positive button or onPause dismisses it.
     */
    private void showHolidayDialog() {

        if (mHolidayDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_holiday, null, false);
            final Button positiveBtn = (Button) view.findViewById(R.id.btn_positive);

            mHolidayDialog = new Dialog(HolidayGameActivity.this, R.style.AppTheme_Dialog);

            mHolidayDialog.setContentView(view);
            mHolidayDialog.setCancelable(false);
            mHolidayDialog.setCanceledOnTouchOutside(false);

            positiveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mHolidayDialog.dismiss();
                }
            });
        }

        if (!mHolidayDialog.isShowing() && !isFinishing()) {
            mHolidayDialog.show();
        }
    }

    /**
     * Fetches per-instrument position counts for the user; a failed response shows the server
     * message as a toast instead of changing the holding badge.
     */
    private void requestFuturesPositionOrderCount() {
        new RequestBuilder()
                .url(ApiConfig.getFullUrl("/order/posiOrderCount"))
                .put("token", UserInfoManager.getInstance().getToken())
                .put("version", 20150915)
                .type(new TypeToken<ListResponse<PositionOrderCount>>() {
                }.getType())
                .listener(new Response.Listener<ListResponse<PositionOrderCount>>() {
                    @Override
                    public void onResponse(ListResponse<PositionOrderCount> response) {
                        if (response != null) {
                            if (response.isSuccess()) {
                                updateHoldingView(response);
                            } else {
                                ToastUtil.showShortToastMsg(response.getMsg());
                            }
                        }
                    }
                })
                .errorListener(new SimpleErrorListener())
                .create()
                .send(getRequestTag());
    }

    /**
     * Only entries whose instrument code equals mProduct's change state. If the list is empty or
     * no entry matches, mUserIsHolding and the badge keep their previous values. The visibility
     * checks keep repeated calls from reloading the badge image each time.
     */
    private void updateHoldingView(ListResponse<PositionOrderCount> response) {
        List<PositionOrderCount> futuresCounts = response.getData();
        if (ListUtil.isNotEmpty(futuresCounts)) {
            for (PositionOrderCount positionOrderCount : futuresCounts) {
                if (positionOrderCount.getInstrumentCode().equals(mProduct.getInstrumentCode())) {
                    if (positionOrderCount.hasScoreOrders()) {
                        mUserIsHolding = true;
                        if (mHoldingImage.getVisibility() == View.GONE) {
                            mHoldingImage.setVisibility(View.VISIBLE);
                            Picasso.with(this).load(R.drawable.holding_score)
                                    .transform(new RoundedCornersTransformation((int) DisplayUtil.convertDp2Px(5), 0))
                                    .into(mHoldingImage);
                        }
                    } else {
                        if (mHoldingImage.getVisibility() == View.VISIBLE) {
                            mHoldingImage.setVisibility(View.GONE);
                        }
                        mUserIsHolding = false;
                    }
                }
            }
        }
    }

    /**
     * Requires mProduct to be set: the poll handler checks it, and requestProductList calls this
     * only after assigning it. The request is keyed by the product's instrument code.
     */
    private void requestProductQuotation() {
        new RequestBuilder()
                .url(ApiConfig.getFullUrl("/futuresquota/getCacheData"))
                .put("futuresType", mProduct.getInstrumentCode())
                .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<ProductQuotation>>() {
                }.getType())
                .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<ProductQuotation>>() {
                    @Override
                    public void onResponse(com.talrivex.magnifier.model.newmodel.Response<ProductQuotation> response) {
                        if (response.isSuccess()) {
                            ProductQuotation productQuotation = response.getData();
                            if (productQuotation != null) {
                                updateQuotationLayout(productQuotation);
                            }
                        }
                    }
                })
                .errorListener(new SimpleErrorListener(false))
                .create()
                .send(getRequestTag());
    }

    /**
     * The price and change text are formatted to the product's price precision by FinancialUtil.
     */
    private void updateQuotationLayout(final ProductQuotation quotation) {
        mLastPrice.setText(
                FinancialUtil.formatPriceBasedOnFuturesType(quotation.getLastPrice(), mProduct)
        );

        String quotationChangeStr = quotation.getPercentage();
        // The percentage arrives as text with a trailing sign, for example "1.50%"; dropping the
        // last character and dividing by 100 gives 0.015.
        Double quotationChangePercent = Double.valueOf(quotationChangeStr.substring(0, quotationChangeStr.length() - 1)) / 100;
        // Recovers the absolute change from the last price and the percent, using previous = last
        // / (1 + p), so change = last − previous = last × p / (1 + p). With a last price of 101.5
        // and p = 0.015, this gives 101.5 × 0.015 / 1.015 = 1.5.
        Double quotationChange = quotation.getLastPrice() * quotationChangePercent / (1 + quotationChangePercent);
        // Shows the formatted absolute change, a space, and the original percentage text
        // unchanged.
        quotationChangeStr = FinancialUtil.formatPriceBasedOnFuturesType(quotationChange, mProduct) + " " + quotationChangeStr;
        mQuotationChange.setText(quotationChangeStr);

        Resources resources = getResources();
        // A market status of 0 greys both texts whatever the sign. Otherwise a change of zero or
        // more is pink and a negative change is lime.
        if (mProduct.getMarketStatus() == 0) {
            int grayColor = resources.getColor(R.color.text_gray);
            mLastPrice.setTextColor(grayColor);
            mQuotationChange.setTextColor(grayColor);
        } else if (quotationChange >= 0) {
            int longPinkColor = resources.getColor(R.color.gold_long_pink);
            mLastPrice.setTextColor(longPinkColor);
            mQuotationChange.setTextColor(longPinkColor);
        } else {
            int shortLimeColor = resources.getColor(R.color.gold_short_lime);
            mLastPrice.setTextColor(shortLimeColor);
            mQuotationChange.setTextColor(shortLimeColor);
        }
    }

    /**
     * Requests the lobby-3 product list with a progress dialog that is dismissed on both success
     * and error. Only the first product is used; an empty or failed response leaves mProduct null,
     * which keeps polling and the holding screen inactive.
     */
    private void requestProductList() {
        ProgressDialog.showProgressDialog(this);

        new RequestBuilder()
                .url(ApiConfig.getFullUrl("/market/futureCommodity/selectByType"))
                .put("lobby", 3)
                .put("token", UserInfoManager.getInstance().getToken())
                .type(new TypeToken<ListResponse<Product>>() {
                }.getType())
                .listener(new Response.Listener<ListResponse<Product>>() {
                    @Override
                    public void onResponse(ListResponse<Product> response) {
                        ProgressDialog.dismissProgressDialog();
                        if (response != null && response.isSuccess() && response.hasData()) {
                            // Once the product is set, the quotation is fetched immediately rather
                            // than on the next poll tick, and the holding state is loaded
                            // alongside it.
                            mProduct = response.getData().get(0);
                            mProductName.setText(mProduct.getCommodityName());
                            requestProductQuotation();
                            requestFuturesPositionOrderCount();
                        }
                    }
                })
                .errorListener(new SimpleErrorListener(false) {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        super.onErrorResponse(volleyError);
                        ProgressDialog.dismissProgressDialog();
                    }
                })
                .create()
                .send(getRequestTag());

    }

    /**
     * On success, the finances are saved into UserInfoManager first and then rendered from there,
     * so the logged-out path in onPostResume reads the same stored copy.
     */
    private void requestUserFinanceData() {
        new RequestBuilder()
                .url(ApiConfig.getFullUrl("/financy/financy/apiFinancyMain"))
                .put("token", UserInfoManager.getInstance().getToken())
                .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<UserFinances>>() {
                }.getType())
                .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<UserFinances>>() {
                    @Override
                    public void onResponse(com.talrivex.magnifier.model.newmodel.Response<UserFinances> response) {
                        if (response != null) {
                            if (response.isSuccess()) {
                                UserFinances model = response.getData();
                                UserInfoManager.getInstance().setUserFinances(model);
                                updateUserFinancesView();
                            } else {
                                ToastUtil.showShortToastMsg(response.getMsg());
                            }
                        }
                    }
                })
                .errorListener(new SimpleErrorListener())
                .create()
                .send(getRequestTag());
    }
}
