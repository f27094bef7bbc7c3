/*
 * Lists holding orders with live prices and earnings, and starts automatic closing while rows are
 * bound. The owner pushes bid and ask quotes through setPrice, then refreshes the list;
 * initAdapterDate maps each order's status code to a button label, whether price and earnings
 * show, and whether the sell button is enabled. For status 3, the computed earnings are compared
 * with the order's stop-loss and stop-profit amounts, and the UnwindListener is asked to close
 * with type 7 or 8. Orders in statuses 4 and 5 are gathered into requestOrderList while
 * isOnResumeNotifyDataSetChanged is true and passed to onSellingOrderPollStatus when the last row
 * binds, which also clears the flag. Tapping the enabled button sets the order's status to 4 and
 * calls onSellSingleOrder.
 */
package com.talrivex.magnifier.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.gson.FuturesModel;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.utils.BigDecimalUtil;
import com.talrivex.magnifier.utils.FinancialUtil;
import com.talrivex.magnifier.utils.TextUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class GoldHoldingAdapter extends BaseAdapter {

    private List<FuturesModel> mFuturesList;
    private Context context;
    private UnwindListener mUnwindListener = null;
    /**
     * Both quotes start at 0.0; binding treats either one being 0.0 or below as having no quote
     * yet.
     */
    private Double mBidPrice = 0.0;
    private Double mAskPrice = 0.0;
    private Product mProduct;
    /**
     * Passed to FuturesModel.getGoldEarnings together with the quotes to compute each order's
     * earnings.
     */
    private BigDecimal mEarningsMultiple;
    /**
     * Collects orders in status 4 or 5 during a polling pass; it is never cleared here, so the
     * same list object is handed to the listener on each pass.
     */
    private ArrayList<FuturesModel> requestOrderList;
    /**
     * True allows one collection pass; the bind of the last row sets it back to false, and
     * setOnResumeNotifyDataSetChanged re-arms it.
     */
    private boolean isOnResumeNotifyDataSetChanged = true;

    private String mUnitStr;

    public GoldHoldingAdapter(Context context, List<FuturesModel> futuresList, Product product, BigDecimal earningsMultiple) {
        this.context = context;

        mFuturesList = futuresList;
        mProduct = product;
        mEarningsMultiple = earningsMultiple;
        requestOrderList = new ArrayList<>();
        // The unit text is fixed here, so a later change to the product's type does not affect it.
        if (product.getLoddyType() == 1) {
            mUnitStr = product.getCurrencyUnit();
        } else {
            mUnitStr = "积分";
        }

    }

    public void setOnResumeNotifyDataSetChanged(boolean onResumeNotifyDataSetChanged) {
        isOnResumeNotifyDataSetChanged = onResumeNotifyDataSetChanged;
    }

    public void setmUnwindListener(UnwindListener mUnwindListener) {
        this.mUnwindListener = mUnwindListener;
    }

    /**
     * Only the reference is replaced; the caller must still refresh the list for rows to change.
     */
    public void setFuturesList(List<FuturesModel> futuresList) {
        mFuturesList = futuresList;
    }

    /**
     * Both values must be non-null, because they are unboxed when compared with 0.0 during
     * binding.
     */
    public void setPrice(Double bid, Double ask) {
        mBidPrice = bid;
        mAskPrice = ask;
    }

    @Override
    public int getCount() {
        return mFuturesList == null ? 0 : mFuturesList.size();
    }

    @Override
    public Object getItem(int position) {
        return mFuturesList == null ? null : mFuturesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    public Double getmBidPrice() {
        return mBidPrice;
    }

    public Double getmAskPrice() {
        return mAskPrice;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.adapter_gold_holding, parent, false);
            viewHolder.stopLossTv = (TextView) convertView.findViewById(R.id.tv_stop_loss);
            viewHolder.stopProfitTv = (TextView) convertView.findViewById(R.id.tv_stop_profit);
            viewHolder.earningsTv = (TextView) convertView.findViewById(R.id.tv_earnings);
            viewHolder.unwindbtn = (TextView) convertView.findViewById(R.id.tv_gold_btn);
            viewHolder.tradeTypeTv = (TextView) convertView.findViewById(R.id.tv_trade_type);
            viewHolder.positonsPriceTv = (TextView) convertView.findViewById(R.id.tv_positons_price);
            viewHolder.unwindBtnLayout = (LinearLayout) convertView.findViewById(R.id.ll_gold_unwin);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        initAdapterDate(position, viewHolder);
        return convertView;
    }

    @SuppressLint("ResourceAsColor")
    private void initAdapterDate(int position, ViewHolder viewHolder) {

        final FuturesModel futuresModel = mFuturesList.get(position);

        if (futuresModel != null) {
            // The stop-loss amount always gets a "-" and the stop-profit amount a "+", whatever
            // their stored signs.
            viewHolder.stopLossTv.setText("止损额" + "  -" + FinancialUtil.formatWithThousandsSeparator(futuresModel.getStopLoss()));
            viewHolder.stopProfitTv.setText("止盈额" + "  +" + FinancialUtil.formatWithThousandsSeparator(futuresModel.getStopProfit()));

            if (futuresModel.getTradeType() == 0) {
                viewHolder.tradeTypeTv.setText("看多");
                viewHolder.tradeTypeTv.setBackgroundResource(R.drawable.shape_gold_orange);
            } else if (futuresModel.getTradeType() == 1) {
                viewHolder.tradeTypeTv.setText("看空");
                viewHolder.tradeTypeTv.setBackgroundResource(R.drawable.shape_gold_lime);
            }

            int status = futuresModel.getStatus();
            // getStatusDesc returns null outside 0–8, so such orders skip all status handling and
            // keep whatever the recycled row showed.
            if (!TextUtils.isEmpty(getStatusDesc(status))) {
                viewHolder.unwindbtn.setText(getStatusDesc(status));
                // Visibility is restored first because a recycled row may have been hidden by a
                // status of 6 or more.
                showPriceAndEarningsView(viewHolder);
                // Every known status starts disabled and gray; only status 3 re-enables the button
                // below.
                viewHolder.unwindBtnLayout.setEnabled(false);
                viewHolder.unwindbtn.setBackgroundColor(context.getResources().getColor(R.color.unwind_btn_bg_gray));

                // Statuses 3 to 5 show the entry price, an arrow and the current price, followed
                // by the earnings.
                if (status <= 5 && status >= 3) {
                    BigDecimal earingsBigDecimal;
                    if (mBidPrice > 0.0 && mAskPrice > 0.0) {
                        viewHolder.positonsPriceTv.setText(FinancialUtil.formatPriceBasedOnFuturesType(futuresModel.getBuyPrice(), mProduct) + "→" + FinancialUtil.formatPriceBasedOnFuturesType(futuresModel.getLastPrice(mBidPrice, mAskPrice), mProduct));
                        earingsBigDecimal = futuresModel.getGoldEarnings(mBidPrice, mAskPrice, mEarningsMultiple);
                    } else {
                        // With no quote the earnings are forced to zero, and the status 3 check
                        // below skips zero, so no automatic close can start before prices arrive.
                        viewHolder.positonsPriceTv.setText(FinancialUtil.formatPriceBasedOnFuturesType(futuresModel.getBuyPrice(), mProduct) + "→" + "0");
                        earingsBigDecimal = BigDecimal.ZERO;
                    }

                    // Fund type 0 uses the product's unit and type 1 uses "积分"; other fund types
                    // leave the earnings text as it was.
                    if (futuresModel.getFundType() == 0) {

                        updateProfitView(viewHolder.earningsTv, earingsBigDecimal, mUnitStr);
                    } else if (futuresModel.getFundType() == 1) {

                        updateProfitView(viewHolder.earningsTv, earingsBigDecimal, "积分");
                    }

                    //可以止盈止损的状态，在此进行判断并执行操作
                    if (status == 3) {
                        viewHolder.unwindBtnLayout.setEnabled(true);
                        viewHolder.unwindbtn.setBackgroundColor(context.getResources().getColor(R.color.color_gold));
                        if (earingsBigDecimal.compareTo(BigDecimal.ZERO) != 0) {
                            // Example: stop loss 200 means earnings of -200 or lower request close
                            // type 7; stop profit 300 means earnings of 300 or more request type
                            // 8. The request repeats on every bind while the condition holds.
                            if (earingsBigDecimal.compareTo(new BigDecimal(-futuresModel.getStopLoss())) <= 0) {

                                if (mUnwindListener != null)
                                    mUnwindListener.onRequestFuturesStatus(futuresModel, 7);

                            } else if (earingsBigDecimal.compareTo(new BigDecimal(futuresModel.getStopProfit())) >= 0) {
                                if (mUnwindListener != null)
                                    mUnwindListener.onRequestFuturesStatus(futuresModel, 8);
                            }
                        }
                    }

                    else {
                        // Reached only for statuses 4 and 5, which are gathered for status
                        // polling.
                        if(mUnwindListener != null && isOnResumeNotifyDataSetChanged) {
                            requestOrderList.add(futuresModel);
                        }
                    }
                } else if (status >= 6) {
                    hidePriceAndEarningsView(viewHolder);
                } else if (status >= 0 && status <= 2) {

                    viewHolder.positonsPriceTv.setText("－－→" + FinancialUtil.formatPriceBasedOnFuturesType(futuresModel.getLastPrice(mBidPrice, mAskPrice), mProduct));
                    viewHolder.earningsTv.setTextColor(Color.WHITE);
                    viewHolder.earningsTv.setText("－－");
                }

                // Runs on the bind of the last position, so the collected orders are sent once per
                // armed pass; the flag is cleared even when nothing was collected.
                if (position == (mFuturesList.size() - 1) && isOnResumeNotifyDataSetChanged) {
                    if (!requestOrderList.isEmpty())
                        mUnwindListener.onSellingOrderPollStatus(requestOrderList);
                    isOnResumeNotifyDataSetChanged = false;
                }
            }
            // A new listener is attached on every bind; clicks only arrive while the layout is
            // enabled, which is status 3.
            viewHolder.unwindBtnLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mUnwindListener != null) {
                        viewHolder.unwindBtnLayout.setEnabled(false);
                        viewHolder.unwindbtn.setText("卖处理中");
                        // The status is changed locally before the callback, so a later bind shows
                        // the status 4 label with the button disabled.
                        futuresModel.setStatus(4);
                        mUnwindListener.onSellSingleOrder(futuresModel);
                    }
                }
            });
        }
    }


    private void updateProfitView(TextView earningsTv, BigDecimal profitBigDecimal, String unitStr) {

        // The absolute value is formatted and the sign is added by hand below; product id 1001
        // uses a different formatter.
        String profitStr = FinancialUtil.formatWithThousandsSeparatorAndAccurate(profitBigDecimal.abs());
        if (mProduct.getId() == 1001)
            profitStr = FinancialUtil.formatWithThousandsSeparatorAndAccurateTheFirst(profitBigDecimal.abs());
        // Values that BigDecimalUtil does not count as positive get a "-" prefix and the lime
        // colour.
        if (BigDecimalUtil.isPositiveNumber(profitBigDecimal)) {
            earningsTv.setText(TextUtil.formatScoreOrAmountText("+" + profitStr, unitStr, 18, context.getResources().getColor(R.color.gold_long_pink), context.getResources().getColor(R.color.gold_title_gray)));

        } else {
            earningsTv.setText(TextUtil.formatScoreOrAmountText("-" + profitStr, unitStr, 18, context.getResources().getColor(R.color.gold_short_lime), context.getResources().getColor(R.color.gold_title_gray)));
        }
    }

    private void hidePriceAndEarningsView(ViewHolder viewHolder) {
        viewHolder.positonsPriceTv.setVisibility(View.INVISIBLE);
        viewHolder.earningsTv.setVisibility(View.INVISIBLE);
    }

    private void showPriceAndEarningsView(ViewHolder viewHolder) {
        viewHolder.positonsPriceTv.setVisibility(View.VISIBLE);
        viewHolder.earningsTv.setVisibility(View.VISIBLE);
    }

    /**
     * 获取订单状态描述
     *
     * @param status
     */
    private String getStatusDesc(int status) {
        // Stays null for codes outside 0–8, which callers treat as an unknown status.
        String statusDesc = null;
        switch (status) {
            case 0:
                statusDesc = "买待处理";
                break;
            case 1:
                statusDesc = "买处理中";
                break;
            case 2:
                statusDesc = "买已申报";
                break;
            case 3:
                statusDesc = "平仓";
                break;
            case 4:
                statusDesc = "卖处理中";
                break;
            case 5:
                statusDesc = "卖已申报";
                break;
            case 6:
                statusDesc = "平仓成功";
                break;
            case 7:
                statusDesc = "止损平仓";
                break;
            case 8:
                statusDesc = "止盈平仓";
                break;

        }
        return statusDesc;
    }

    class ViewHolder {
        TextView stopLossTv;
        TextView stopProfitTv;
        TextView earningsTv;
        TextView unwindbtn;
        TextView tradeTypeTv;
        TextView positonsPriceTv;
        LinearLayout unwindBtnLayout;
    }


    /**
     * Callbacks to the owning screen for a manual sell, status polling of orders in progress, and
     * automatic close requests with type 7 or 8.
     */
    public interface UnwindListener {

        void onSellSingleOrder(FuturesModel futuresModel);

        void onSellingOrderPollStatus(ArrayList<FuturesModel> futuresList);

        void onRequestFuturesStatus(FuturesModel futuresModel, int sellOrderType);
    }

}
