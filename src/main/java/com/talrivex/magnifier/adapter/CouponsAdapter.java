/*
 * RecyclerView adapter that lists coupons followed by one footer row. getItemCount adds the footer
 * only for a non-empty list, and getItemViewType treats the last position as the footer. Item rows
 * are styled by coupon availability and report clicks with their position. The footer's right text
 * and action depend on whether the first coupon is available and whether the list size equals
 * mAvailableCouponCount, and its actions go to OnFooterEvent. The adapter reads the list object it
 * was given, so callers that change that list must notify the adapter.
 */
package com.talrivex.magnifier.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.newmodel.account.Coupon;

import java.util.List;

public class CouponsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    private List<Coupon> mCoupons;
    /**
     * Compared with the list size to decide whether every available coupon has been loaded.
     */
    private int mAvailableCouponCount;
    private ItemClickListener mItemClickListener;
    private FooterViewHolder.OnFooterEvent mOnFooterEvent;

    public CouponsAdapter(List<Coupon> coupons, int availableCount) {
        this.mCoupons = coupons;
        this.mAvailableCouponCount = availableCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // View types other than TYPE_ITEM and TYPE_FOOTER would leave this null, and
        // getItemViewType returns only those two.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_ITEM: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout
                        .adapter_item_coupons, parent, false);
                holder = new ItemViewHolder(v);
                break;
            }
            case TYPE_FOOTER: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout
                        .list_footer_coupons, parent, false);
                holder = new FooterViewHolder(v);
                break;
            }
        }

        return holder;
    }


    public void setOnItemClickListener(ItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setOnFooterEvent(FooterViewHolder.OnFooterEvent onFooterEvent) {
        mOnFooterEvent = onFooterEvent;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            if (null != mCoupons) {
                // The position indexes the list directly because the footer comes after all
                // coupons.
                itemViewHolder.bindData(mCoupons.get(position));
                View itemView = itemViewHolder.getItemView();
                // The position is stored as a tag and read back on click, so the listener gets the
                // position from the latest bind. A listener must be set with
                // setOnItemClickListener before a row is clicked, because the click calls it
                // without a null check.
                itemView.setTag(position);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mItemClickListener.onClick(v, (Integer) v.getTag());
                    }
                });
            }
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            // getItemCount gives no rows for a null or empty list, so the footer is bound only
            // when coupons are present.
            if (null != mCoupons && !mCoupons.isEmpty()) {
                // The footer mode is chosen from the first coupon alone.
                if (mCoupons.get(0).isAvailable()) {
                    // When the loaded count equals mAvailableCouponCount, for example 10 of 10,
                    // the left text is shown and the right text reports onLoadComplete(4).
                    // Otherwise, for example 6 of 10, the right text calls onLoadMore.
                    if (mCoupons.size() == mAvailableCouponCount) {
                        footerViewHolder.showLeft(true);
                        footerViewHolder.setRightText(R.string.view_history_coupons);
                        footerViewHolder.setRightTextClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mOnFooterEvent != null) {
                                    mOnFooterEvent.onLoadComplete(4);
                                }
                            }
                        });
                    } else {
                        footerViewHolder.showLeft(false);
                        footerViewHolder.setRightText(R.string.click_to_load_more);
                        footerViewHolder.setRightTextClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mOnFooterEvent != null) {
                                    mOnFooterEvent.onLoadMore();
                                }
                            }
                        });
                    }
                } else {
                    // When the first coupon is not available, the right text offers the available
                    // coupons and reports onLoadComplete(-1).
                    footerViewHolder.showLeft(false);
                    footerViewHolder.setRightText(R.string.view_available_coupons);
                    footerViewHolder.setRightTextClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mOnFooterEvent != null) {
                                mOnFooterEvent.onLoadComplete(-1);
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 3 coupons getItemCount is 4, so position 3 is the footer and positions 0
        // to 2 are items.
        return position + 1 == getItemCount() ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives 0 rows, so not even the footer is drawn.
        return null == mCoupons || mCoupons.isEmpty() ? 0 : mCoupons.size() + 1;
    }

    /**
     * 优惠券Items的ViewHolder
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvCouponName;//优惠券名称
        private final TextView tvExpirationTime;//优惠券过期时间
        private final TextView tvUseType;//优惠券使用限制
        private final TextView tvAmount;//优惠券金额
        private final TextView tvAmountUnit;//优惠券金额单位
        private final View vBackground;//优惠券背景
        private final ImageView ivTag;//优惠券标签
        private View itemView;//优惠券itemView,用于设置点击事件

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            tvCouponName = (TextView) itemView.findViewById(R.id.text1);
            tvExpirationTime = (TextView) itemView.findViewById(R.id.text2);
            tvUseType = (TextView) itemView.findViewById(R.id.text3);
            tvAmount = (TextView) itemView.findViewById(R.id.amount);
            tvAmountUnit = (TextView) itemView.findViewById(R.id.money_unit);
            vBackground = itemView.findViewById(R.id.container);
            ivTag = (ImageView) itemView.findViewById(R.id.tag);
        }

        /**
         * Available coupons get the brand color, a red background and a hidden tag. All others get
         * grey text, a grey background and a visible tag whose image bindData chooses.
         */
        private void updateAppearance(boolean isCouponAvailable) {
            int color = itemView.getResources()
                    .getColor(isCouponAvailable ? R.color.brand_primary : R.color.black_light);
            tvCouponName.setTextColor(color);
            tvExpirationTime.setTextColor(color);
            vBackground.setBackgroundResource(
                    isCouponAvailable ? R.drawable.red_rect : R.drawable.gray_rect);
            ivTag.setVisibility(isCouponAvailable ? View.GONE : View.VISIBLE);
        }

        public void bindData(Coupon coupon) {
            // A null coupon leaves the holder showing whatever was bound to it last.
            if (null == coupon) {
                return;
            }
            updateAppearance(coupon.isAvailable());
            tvCouponName.setText(coupon.getCouponName());

            //显示过期时间
            String sep = ":";
            String endTimeExcludeSecond;
            // Everything from the last colon on is dropped, so hh:mm:ss becomes hh:mm, and a value
            // with no colon is shown whole. getEndTime must not return null here.
            if (coupon.getEndTime().contains(sep)) {
                endTimeExcludeSecond = coupon.getEndTime().substring(0, coupon.getEndTime().lastIndexOf(sep));
            } else {
                endTimeExcludeSecond = coupon.getEndTime();
            }
            tvExpirationTime.setText("有效期至" + endTimeExcludeSecond);
            //显示使用限制
            tvUseType.setText(coupon.getUseTypeName());
            //显示货币单位,1001是美股
            tvAmountUnit.setText(coupon.getVariety() == 1001 ? "$" : "￥");
            //显示优惠编金额
            tvAmount.setText(String.valueOf(coupon.getAmount()));
            // Statuses other than 5 and 7 pass resource 0.
            ivTag.setImageResource(getTagImageRes(coupon.getStatus()));
        }

        private int getTagImageRes(int state) {
            int tagImgRes = 0;
            switch (state) {
                case 5:
                    tagImgRes = R.drawable.tag_used;
                    break;
                case 7:
                    tagImgRes = R.drawable.tag_expired;
                    break;
            }
            return tagImgRes;
        }

        public View getItemView() {
            return itemView;
        }
    }

    /**
     * 优惠券Footer的ViewHolder
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView tvLeft;
        private final TextView tvRight;
        private View.OnClickListener rightTextClickListener;

        public FooterViewHolder(View itemView) {
            super(itemView);
            tvLeft = (TextView) itemView.findViewById(R.id.left);
            tvRight = (TextView) itemView.findViewById(R.id.right);
            // The holder is the view's only click listener and forwards each click to
            // rightTextClickListener, so each rebind only swaps that delegate.
            tvRight.setOnClickListener(this);
        }

        public void setRightText(int text) {
            tvRight.setText(text);
        }

        public void showLeft(boolean show) {
            tvLeft.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            if (rightTextClickListener != null) {
                rightTextClickListener.onClick(v);
            }
        }

        public void setRightTextClickListener(View.OnClickListener rightTextClickListener) {
            this.rightTextClickListener = rightTextClickListener;
        }

        /**
         * onLoadMore is fired from the load-more footer text. onLoadComplete receives the status
         * code chosen in onBindViewHolder, either 4 or -1.
         */
        public interface OnFooterEvent {
            void onLoadMore();

            void onLoadComplete(int status);
        }
    }

    /**
     * 优惠券的点击事件
     */
    public interface ItemClickListener {
        void onClick(View v, int position);
    }

    /**
     * The footer changes only when it is bound again, so callers must notify the adapter after
     * this call.
     */
    public void setAvailableCouponCount(int count) {
        mAvailableCouponCount = count;
    }
}
