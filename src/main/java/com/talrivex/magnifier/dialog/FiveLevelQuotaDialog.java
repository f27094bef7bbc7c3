/*
 * Shows the ask and bid ladders of a FiveLevelQuota as two single-choice lists inside a dialog,
 * and keeps the price the user last picked. The constructor inflates the layout and gives each
 * list its own adapter over the same quota. It then picks a default price from the trade
 * orientation, the same row each adapter highlights in color. Clicks in either list overwrite that
 * price and its label, while update only swaps the adapters' arrays. The dialog is built on the
 * first show call that takes an action text, and the other show, dismiss and listener methods act
 * on it only after that.
 */
package com.talrivex.magnifier.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.factory.NumberConvertor;
import com.talrivex.magnifier.model.newmodel.commodity.FiveLevelQuota;
import com.talrivex.magnifier.utils.BigDecimalUtil;

import java.math.RoundingMode;

public class FiveLevelQuotaDialog implements AdapterView.OnItemClickListener {

    private Context mContext;
    private FiveLevelQuota mFiveLevelQuota;

    private View mContentView;
    private ListView lvSellList;
    private ListView lvBuyList;
    private TextView tvCheckedPrice;

    /**
     * Currently chosen price, seeded in the constructor, replaced on each row click and read back
     * by callers through getCheckedPrice.
     */
    private double mCheckedPrice;

    private NumberConvertor mPriceConvertor;

    private int mTradeOrientation;

    /**
     * Stays null until the first show call with an action text, so show(), setOnDismissListener,
     * isShowing and dismiss do nothing before then.
     */
    private Dialog mDialog;

    private int mCurrentListViewId;
    private int mPreviewPosition = -1;

    public FiveLevelQuotaDialog(Context context, FiveLevelQuota fiveLevelQuota, int tradeOrientation, NumberConvertor priceConvertor) {
        mContext = context;
        mFiveLevelQuota = fiveLevelQuota;
        mTradeOrientation = tradeOrientation;
        this.mPriceConvertor = priceConvertor;

        mContentView = LayoutInflater.from(context).inflate(R.layout.dialog_5_level_quota, null);

        FiveLevelQuotaAdapter sellAdapter = new FiveLevelQuotaAdapter(mContext, mTradeOrientation,
                R.array.sell_price_labels, mFiveLevelQuota, priceConvertor);
        lvSellList = (ListView) mContentView.findViewById(R.id.lv_long_position);
        lvSellList.setItemsCanFocus(false);

        // Single choice mode lets each list keep its own checked row, so checking a row in one
        // list leaves the other list's check in place.
        lvSellList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        lvSellList.setAdapter(sellAdapter);
        // Both lists share this object as their click listener, and onItemClick reads the price
        // from whichever list's adapter was clicked.
        lvSellList.setOnItemClickListener(this);

        FiveLevelQuotaAdapter buyAdapter = new FiveLevelQuotaAdapter(mContext, mTradeOrientation,
                R.array.buy_price_labels, mFiveLevelQuota, priceConvertor);
        lvBuyList = (ListView) mContentView.findViewById(R.id.lv_short_position);
        lvBuyList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lvBuyList.setAdapter(buyAdapter);
        lvBuyList.setItemsCanFocus(false);
        lvBuyList.setOnItemClickListener(this);

        tvCheckedPrice = (TextView) mContentView.findViewById(R.id.tv_chosen_price);
        View line = mContentView.findViewById(R.id.line);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) line.getLayoutParams();
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, mContext.getResources().getDisplayMetrics());
        // Orientation 0 highlights the last ask row and orientation 1 the first bid row, mirroring
        // the coloring in the adapter's getView. Any other value leaves the price at 0.0 and the
        // divider as the layout defines it.
        if (tradeOrientation == 0) {
            line.setBackgroundResource(R.color.brand_primary);
            lp.topMargin = 0;
            lp.bottomMargin = margin;
            line.setLayoutParams(lp);
            // The index comes from the buy adapter's row count, that is the number of buy labels.
            // With five labels this reads ask price index 4, which must exist in the ask array.
            mCheckedPrice = mFiveLevelQuota.getAskPrices()[buyAdapter.getCount() - 1];
        } else if (tradeOrientation == 1) {
            line.setBackgroundResource(R.color.green_bright);
            lp.topMargin = margin;
            lp.bottomMargin = 0;
            line.setLayoutParams(lp);
            mCheckedPrice = mFiveLevelQuota.getBidPrices()[0];
        }
        tvCheckedPrice.setText(this.mPriceConvertor.convert(mCheckedPrice));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItem returns the boxed price at that position in the clicked list's own array, so a
        // sell-list click yields an ask price and a buy-list click a bid price.
        mCheckedPrice = (double) parent.getAdapter().getItem(position);
        tvCheckedPrice.setText(this.mPriceConvertor.convert(mCheckedPrice));
    }

    public double getCheckedPrice() {
        return mCheckedPrice;
    }

    /**
     * A null quota is ignored. Only the rows refresh: mCheckedPrice and its label keep the
     * previously chosen value even if that level's price has moved.
     */
    public void update(FiveLevelQuota fiveLevelQuota) {
        if (fiveLevelQuota == null) {
            return;
        }
        if (lvSellList != null) {
            ((FiveLevelQuotaAdapter) lvSellList.getAdapter()).update(fiveLevelQuota);
        }
        if (lvBuyList != null) {
            ((FiveLevelQuotaAdapter) lvBuyList.getAdapter()).update(fiveLevelQuota);
        }
    }

    public void show(int actionText, DialogInterface.OnClickListener actionListener) {
        show(mContext.getResources().getString(actionText), actionListener);
    }

    public void show(String actionText, DialogInterface.OnClickListener actionListener) {
        // The builder runs only on the first call and later calls reuse that dialog, so a
        // different action text or listener passed later is ignored.
        if (mDialog == null) {
            mDialog = new AlertDialog.Builder(mContext)
                    .setContentView(mContentView)
                    .setLeftButton(com.talrivex.magnifier.R.string.back, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setRightButton(actionText, actionListener)
                    .create();
        }
        mDialog.show();
    }

    public void show() {
        // Re-shows only a dialog already built by the overload above that is not currently
        // visible.
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        // Has no effect if called before the first show with an action text, since the dialog does
        // not exist yet.
        if(mDialog != null){
            mDialog.setOnDismissListener(listener);
        }
    }

    public boolean isShowing() {
        return mDialog != null ? mDialog.isShowing() : false;
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * Feeds one side of the quota into a list. whichStringArray supplies the row labels and also
     * selects the ask arrays (sell labels) or the bid arrays (buy labels); any other id leaves
     * prices and volumes null.
     */
    class FiveLevelQuotaAdapter extends BaseAdapter {

        private Context context;
        private String[] pricesLabels;
        private int tradeOrientation;
        private int whichStringArray;
        private double[] prices;
        private int[] volumes;
        private NumberConvertor priceConvertor;
        private FiveLevelQuota quota;

        public FiveLevelQuotaAdapter(Context context, int tradeOrientation, int whichStringArray,
                                     FiveLevelQuota quota, NumberConvertor priceConvertor) {
            this.context = context;
            this.tradeOrientation = tradeOrientation;
            this.whichStringArray = whichStringArray;
            pricesLabels = context.getResources().getStringArray(whichStringArray);
            if (whichStringArray == R.array.sell_price_labels) {
                prices = quota.getAskPrices();
                volumes = quota.getAskVolumes();
            } else if (whichStringArray == R.array.buy_price_labels) {
                prices = quota.getBidPrices();
                volumes = quota.getBidVolumes();
            }
            this.priceConvertor = priceConvertor;
        }

        public void update(FiveLevelQuota quota) {
            if (whichStringArray == R.array.sell_price_labels) {
                prices = quota.getAskPrices();
                volumes = quota.getAskVolumes();
            } else if (whichStringArray == R.array.buy_price_labels) {
                prices = quota.getBidPrices();
                volumes = quota.getBidVolumes();
            }
            // Makes the ListView rebind its visible rows through getView with the new arrays.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // The row count follows the label array, not the prices, so prices and volumes must
            // hold at least as many entries or getView and getItem throw
            // ArrayIndexOutOfBoundsException.
            return pricesLabels.length;
        }

        @Override
        public Object getItem(int position) {
            return prices[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled: a fresh row caches its three views in a ViewHolder stored as its
            // tag, and a reused row reads them back.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.adapter_5_lever_quota, null);
                viewHolder.ctvPriceLabel = (CheckedTextView) convertView.findViewById(R.id.text1);
                viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.text2);
                viewHolder.ctvVolume = (CheckedTextView) convertView.findViewById(R.id.text3);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.ctvPriceLabel.setText(pricesLabels[position]);
            viewHolder.tvPrice.setText(this.priceConvertor.convert(prices[position]));

            String displayVolume;
            // Volumes below 100000 show as plain numbers. Larger ones are divided by 10000 to
            // scale 0 with HALF_EVEN rounding and get a 万 suffix, so 125000 shows 12万 and 135000
            // shows 14万.
            if (volumes[position] < 100000) {
                displayVolume = String.valueOf(volumes[position]);
            } else {
                displayVolume = BigDecimalUtil.divide(Double.valueOf(volumes[position]), 10000d, 0, RoundingMode.HALF_EVEN).intValue() + "万";
            }
            viewHolder.ctvVolume.setText(displayVolume);

            Resources res = context.getResources();
            int defaultColor = res.getColor(R.color.black_light);
            // Every branch sets all three colors because rows are recycled; otherwise a reused row
            // could keep an old highlight. The highlighted row matches the constructor's default
            // choice.
            if (whichStringArray == R.array.sell_price_labels) {
                int redColor = res.getColor(R.color.brand_primary);
                viewHolder.tvPrice.setTextColor(redColor);
                if (tradeOrientation == 0 && position == getCount() - 1) {
                    viewHolder.ctvPriceLabel.setTextColor(redColor);
                    viewHolder.ctvVolume.setTextColor(redColor);
                } else {
                    viewHolder.ctvPriceLabel.setTextColor(defaultColor);
                    viewHolder.ctvVolume.setTextColor(defaultColor);
                }
            } else if (whichStringArray == R.array.buy_price_labels) {
                int greenColor = res.getColor(R.color.green_bright);
                viewHolder.tvPrice.setTextColor(greenColor);
                if (tradeOrientation == 1 && position == 0) {
                    viewHolder.ctvPriceLabel.setTextColor(greenColor);
                    viewHolder.ctvVolume.setTextColor(greenColor);
                } else {
                    viewHolder.ctvPriceLabel.setTextColor(defaultColor);
                    viewHolder.ctvVolume.setTextColor(defaultColor);
                }
            }

            return convertView;
        }

    }

    /**
     * Holds a row's three child views, stored as the row's tag so rebinding skips findViewById.
     */
    class ViewHolder {
        CheckedTextView ctvPriceLabel;
        TextView tvPrice;
        CheckedTextView ctvVolume;
    }

}
