/*
 * Shows a promoter's commission dashboard and routes its buttons to the withdrawal,
 * registered-user, transfer and official-site screens. onViewCreated looks up the transfer button
 * and then registers click handlers, in that order, because the listener setup uses the button.
 * Every onResume requests the promoter details with the user's token behind a progress dialog, and
 * a successful reply fills the views. The current withdrawable commission is kept in a field so
 * the transfer click can pass it on as a double.
 */
package com.talrivex.magnifier.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.promoter.RegisteredUsersPromotionActivity;
import com.talrivex.magnifier.activity.promoter.WaterCommissionActivity;
import com.talrivex.magnifier.activity.promoter.WithdrawalCommissionActivity;
import com.talrivex.magnifier.activity.web.WebZoomActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.dialog.ProgressDialog;
import com.talrivex.magnifier.model.newmodel.PromoterDetailModel;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.utils.DateUtil;
import com.talrivex.magnifier.utils.FinancialUtil;
import com.talrivex.magnifier.utils.ToastUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class PromoterFragment extends BaseFragment implements View.OnClickListener {

    private Button mTransfersBtn;
    /**
     * Null until the first successful response; until then transfer clicks do nothing.
     */
    private BigDecimal mCommissionsCurDrawBigDecimal;
    /**
     * Created in onViewCreated, which runs before onResume issues the request that uses it;
     * formats the update time as hours and minutes.
     */
    private SimpleDateFormat dateFormat;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_promoter, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initListener();
        dateFormat = new SimpleDateFormat("HH时mm分", Locale.CHINA);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume updates the figures after returning from the withdrawal or
        // transfer screens.
        requestPromoteDetail();
    }


    /**
     * 请求推广员详细信息
     */
    private void requestPromoteDetail() {
        // No request is made while detached.
        if (getActivity() != null) {
            ProgressDialog.showProgressDialog(getActivity());
            new RequestBuilder().url(ApiConfig.getFullUrl(ApiConfig.ApiURL.ROMOTE_DETAIL))
                    .put("token", UserInfoManager.getInstance().getToken())
                    .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<PromoterDetailModel>>() {
                    }.getType())
                    .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<PromoterDetailModel>>() {
                        @Override
                        public void onResponse(com.talrivex.magnifier.model.newmodel.Response<PromoterDetailModel> response) {
                            // The dialog is dismissed on both the success and the error path.
                            ProgressDialog.dismissProgressDialog();
                            if (response.isSuccess()) {
                                PromoterDetailModel promoteDetailModel = response.getData();
                                // A success without data leaves the previous values on screen.
                                if (promoteDetailModel != null) {
                                    updateView(promoteDetailModel);
                                }
                            } else {
                                ToastUtil.showShortToastMsg(response.getMsg());
                            }
                        }
                    }).errorListener(new SimpleErrorListener() {
                public void onErrorResponse(VolleyError volleyError) {
                    super.onErrorResponse(volleyError);
                    ProgressDialog.dismissProgressDialog();
                }
            }).create().send(getRequestTag());
        }

    }

    /**
     * 更新UI
     */
    private void updateView(PromoterDetailModel promoteDetailModel) {
        // A reply arriving after the view is destroyed is dropped.
        if (getView() != null) {
            TextView commissionTv = (TextView) getView().findViewById(R.id.tv_commission);
            TextView accumulatedCommissionTv = (TextView) getView().findViewById(R.id.tv_accumulated_commission);
            TextView updateTimeTv = (TextView) getView().findViewById(R.id.tv_update_time);
            TextView registeredUsersTV = (TextView) getView().findViewById(R.id.tv_registered_users);
            TextView cumulativeTransactionUsersTV = (TextView) getView().findViewById(R.id.tv_cumulative_transaction_users_sum);
            TextView consumerHandSumTv = (TextView) getView().findViewById(R.id.tv_number_of_lots_traded_sum);
            ImageView promoteLevel = (ImageView) getView().findViewById(R.id.iv_promote_level);


            updatePromoteLevel(promoteLevel, promoteDetailModel.getPromoteLevel());

            BigDecimal commissionsCurDraw = new BigDecimal(promoteDetailModel.getCommissionsCurDraw());
            commissionTv.setText(FinancialUtil.addUnitWhenBeyondHundredThousand(commissionsCurDraw));
            mCommissionsCurDrawBigDecimal = new BigDecimal(promoteDetailModel.getCommissionsCurDraw());
            commissionTv.setText(FinancialUtil.addUnitWhenBeyondHundredThousand(mCommissionsCurDrawBigDecimal));
            // Transfer is enabled only when canDraw is 0 and the amount is strictly above 100:
            // 100.00 stays disabled, 100.01 enables it, and any other canDraw disables it.
            if (promoteDetailModel.getCanDraw() == 0) {
                if (mCommissionsCurDrawBigDecimal.doubleValue() > 100)
                    mTransfersBtn.setEnabled(true);
                else
                    mTransfersBtn.setEnabled(false);
            } else {
                mTransfersBtn.setEnabled(false);
            }

            BigDecimal accumulatedCommissionTotal = new BigDecimal(promoteDetailModel.getCommissionTotal());
            accumulatedCommissionTv.setText("￥" + FinancialUtil.addUnitWhenBeyondHundredThousand(accumulatedCommissionTotal));
            // INVISIBLE rather than GONE keeps the line's space when no update time is given.
            if (!TextUtils.isEmpty(promoteDetailModel.getLastModifyTime())) {
                updateTimeTv.setVisibility(View.VISIBLE);
                updateTimeTv.setText("统计更新时间 " + DateUtil.getWithdrawalsDayDisplay(promoteDetailModel.getLastModifyTime(), dateFormat, "日"));
            } else {
                updateTimeTv.setVisibility(View.INVISIBLE);
            }
            // Concatenating with an empty string turns the counts into text.
            registeredUsersTV.setText("" + promoteDetailModel.getRegistCount());
            cumulativeTransactionUsersTV.setText("" + promoteDetailModel.getConsumerCount());
            consumerHandSumTv.setText("" + promoteDetailModel.getConsumerHandSum());
        }
    }

    /**
     * The level must be non-null, since the switch unboxes it; levels 1 to 5 get their own badge
     * and any other value a generic one.
     */
    private void updatePromoteLevel(ImageView promoteLevelIv, Integer promoteLevel) {

        switch (promoteLevel) {
            case 1:
                promoteLevelIv.setImageResource(R.drawable.promoter_lv1);
                break;
            case 2:
                promoteLevelIv.setImageResource(R.drawable.promoter_lv2);
                break;
            case 3:
                promoteLevelIv.setImageResource(R.drawable.promoter_lv3);
                break;
            case 4:
                promoteLevelIv.setImageResource(R.drawable.promoter_lv4);
                break;
            case 5:
                promoteLevelIv.setImageResource(R.drawable.promoter_lv5);
                break;
            default:
                promoteLevelIv.setImageResource(R.drawable.promoter_lv);
                break;


        }
    }


    /**
     * Needs the created view and mTransfersBtn, so it runs after initView.
     */
    private void initListener() {
        mTransfersBtn.setOnClickListener(this);
        getView().findViewById(R.id.layout_official_website).setOnClickListener(this);
        getView().findViewById(R.id.relayout_registered_user).setOnClickListener(this);
        getView().findViewById(R.id.layout_withdrawal_commission).setOnClickListener(this);
    }

    private void initView() {
        mTransfersBtn = (Button) getView().findViewById(R.id.btn_transfers);
    }

    /**
     * Dispatches on view id; the transfer case passes the current commission as a double under the
     * extra "withdrawalCommission".
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_withdrawal_commission:
                //提现
                if (getActivity() != null)
                    startActivity(new Intent(getActivity(), WaterCommissionActivity.class));
                break;
            case R.id.relayout_registered_user:
                //入驻用户
                if (getActivity() != null)
                    startActivity(new Intent(getActivity(), RegisteredUsersPromotionActivity.class));
                break;
            case R.id.btn_transfers:
                //转账
                if (getActivity() != null && mCommissionsCurDrawBigDecimal != null) {
                    Intent intent = new Intent(getActivity(), WithdrawalCommissionActivity.class);
                    intent.putExtra("withdrawalCommission", mCommissionsCurDrawBigDecimal.doubleValue());
                    startActivity(intent);
                }
                break;
            case R.id.layout_official_website:
                //官方后台
                if (getActivity() != null) {
                    // Opens the official backstage address from a string resource, prefixed with
                    // http, in WebZoomActivity.
                    WebZoomActivity.openWeb(getActivity(), getString(R.string.official_website), "http://" + getString(R.string.official_backstage_url));
                }
                break;
        }
    }
}
