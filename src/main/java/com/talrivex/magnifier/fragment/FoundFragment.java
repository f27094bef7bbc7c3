/*
 * Drives the discover screen, a set of entry items whose clicks open messages, customer service,
 * trade reminders, promotion sharing, the task center or the activity center. Three of those
 * entries open only for a logged-in user with an activated Cainiu account. Views are looked up and
 * given this fragment as click listener in onActivityCreated. Each onResume then sends up to three
 * token-carrying requests whose responses show or hide the right-hand marker on the trade reminder
 * and task center items. The task center marker is written by both requestTaskManage and
 * isPromote, so whichever response arrives last decides what it shows.
 */
package com.talrivex.magnifier.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.found.SystemMessageActivity;
import com.talrivex.magnifier.activity.found.TradingToRemindActivity;
import com.talrivex.magnifier.activity.promoter.PromoteSharingActivity;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.activity.web.WebViewActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.dialog.ProgressDialog;
import com.talrivex.magnifier.model.gson.FoundMessageModel;
import com.talrivex.magnifier.model.newmodel.PromoteStatus;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.utils.ToastUtil;
import com.talrivex.magnifier.view.FoundItem;

/**
 * 发现
 */

public class FoundFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Item whose right image marks unread trade messages; it is found in initView, so it is null
     * until onActivityCreated has run.
     */
    private FoundItem mTradingToRemind;
    /**
     * A plain layout rather than a FoundItem, so it has no marker; it is disabled while a promote
     * status request started by a click is in flight, which blocks repeat taps.
     */
    private LinearLayout mPromotionShare;
    /**
     * Task center item; its marker is set both from the task count response and from the promote
     * status response.
     */
    private FoundItem mTaskCenter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment manager adds the
        // returned view itself.
        return inflater.inflate(R.layout.fragment_found,container,false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // All three requests run again on every resume, so the markers follow changes made while
        // another screen was in front.
        requestMessagePostList();    //消息数
        requestTaskManage();
        isPromote();            //推广状态
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run before initListener, which calls setOnClickListener on the fields
        // initView fills; both need getView(), which is non-null only after onCreateView has
        // returned a view.
        initView();
        initListener();
    }

    //交易提醒处，显示未读标记
    public void requestMessagePostList() {
        // The count is requested only for a logged-in user with an activated account; otherwise
        // the marker is hidden directly without a request.
        if(UserInfoManager.getInstance().isLogin() &&UserInfoManager.getInstance().hasActivatedCainiuAccount()){
            new RequestBuilder()
                    .url(ApiConfig.getFullUrl("/sms/message/messageCount"))
                    .put("token", UserInfoManager.getInstance().getToken())
                    .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<FoundMessageModel>>() {}.getType())
                    .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<FoundMessageModel>>() {
                        @Override
                        public void onResponse(com.talrivex.magnifier.model.newmodel.Response<FoundMessageModel> response) {
                            if (response.isSuccess()) {
                                // The trader count drives the marker: for example, 3 shows it and
                                // 0 hides it.
                                setRightViewShow(response.getData().getTrader(), mTradingToRemind);
                            }else{
                                ToastUtil.showShortToastMsg(response.getMsg());
                            }
                        }
                    })
                    .errorListener(new SimpleErrorListener())
                    .create()
                    .send(getRequestTag());
        }else {
            mTradingToRemind.setRightImgViewShow(View.INVISIBLE);
        }
    }

    private void requestTaskManage() {
        // Same login and activation guard as requestMessagePostList, so no token-less request is
        // sent.
        if(UserInfoManager.getInstance().isLogin() &&UserInfoManager.getInstance().hasActivatedCainiuAccount()) {
            new RequestBuilder()
                    .url(ApiConfig.getFullUrl("/activity/taskManage/display"))
                    .put("token", UserInfoManager.getInstance().getToken())
                    .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<Integer>>() {
                    }.getType())
                    .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<Integer>>() {
                        @Override
                        public void onResponse(com.talrivex.magnifier.model.newmodel.Response<Integer> response) {
                            if (response.isSuccess()) {
                                Integer taskManageRes = response.getData();
                                // A missing count leaves the marker as it was instead of reaching
                                // setRightViewShow, whose int parameter would throw a
                                // NullPointerException when unboxing null.
                                if (taskManageRes != null) {
                                    setRightViewShow(taskManageRes, mTaskCenter);
                                    Log.e("mTaskCenter", "mTaskCenter: " + response);
                                }

                            }else{
                                ToastUtil.showShortToastMsg(response.getMsg());
                            }
                        }
                    })
                    .errorListener(new SimpleErrorListener())
                    .create()
                    .send(getRequestTag());
        }else {
            // Without login or activation this marker is shown, whereas the trade reminder marker
            // is hidden in the same case.
            mTaskCenter.setRightImgViewShow(View.VISIBLE );
        }
    }

    /**
     * Any positive count makes the marker visible, and zero or a negative count makes it
     * invisible; INVISIBLE keeps the marker's space in the row, so the layout does not shift.
     */
    private void setRightViewShow(int count, FoundItem foundItem) {
        if (count > 0) {
            foundItem.setRightImgViewShow(View.VISIBLE);
        } else {
            foundItem.setRightImgViewShow(View.INVISIBLE);
        }
    }

    private void initView() {
        // The casts assume these ids belong to FoundItem and LinearLayout views in fragment_found;
        // any other view type would throw ClassCastException here.
        mTradingToRemind = (FoundItem) getView().findViewById(R.id.trading_to_remind_found_item);
        mPromotionShare = (LinearLayout) getView().findViewById(R.id.promotion_share_found_item);
        mTaskCenter = (FoundItem) getView().findViewById(R.id.task_center_found_item);
    }

    private void initListener() {
        mTradingToRemind.setOnClickListener(this);
        mPromotionShare.setOnClickListener(this);
        mTaskCenter.setOnClickListener(this);
        getView().findViewById(R.id.message_found_item).setOnClickListener(this);
        getView().findViewById(R.id.customer_service_found_item).setOnClickListener(this);
        getView().findViewById(R.id.activity_center_found_item).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A click can arrive after the fragment is detached, when getActivity() is null and none
        // of the Intents or web pages below could be opened.
        if(getActivity()==null){
            return;
        }
        switch (v.getId()) {
            case R.id.message_found_item:
                startActivity(new Intent(getActivity(), SystemMessageActivity.class));
                break;
            case R.id.customer_service_found_item:
                WebActivity.openNewWebActivity(
                        getActivity(), ApiConfig.getFullUrl("/activity/service.html"),
                        false, true);
                break;
            case R.id.trading_to_remind_found_item:
                // When isCainiuAccountAvailable returns false it has already shown a login or
                // activation dialog, so these gated branches do nothing more.
                if (isCainiuAccountAvailable()) {
                    startActivity(new Intent(getActivity(), TradingToRemindActivity.class));

                }
                break;

            case R.id.promotion_share_found_item:
               // Which screen opens depends on the server's promote status, so the click only
               // starts that request.
               if(isCainiuAccountAvailable()){
                   requestPromoteStatus();
               }
                break;

            case R.id.task_center_found_item:
                if (isCainiuAccountAvailable()) {
                    WebActivity.openTaskCenter(getActivity());
                }
                break;
            case R.id.activity_center_found_item:
                WebViewActivity.openWeb(
                        getActivity(),
                        getString(R.string.activity_center_title),
                        ApiConfig.getFullUrl("/activity/hdCenter.html"));
                break;
            default:
                break;
        }
    }

    //判断是否有彩牛号，是否登录
    private boolean isCainiuAccountAvailable() {
        // Returns true only for a logged-in user with an activated account; in every other case it
        // shows one dialog, and the login dialog takes precedence over the activation dialog.
        boolean isAc = false;
        if(UserInfoManager.getInstance().isLogin()){
            if(UserInfoManager.getInstance().hasActivatedCainiuAccount()){
                isAc = true;
            }else {
                showActivateDialog();
            }
        }else {
            showLoginFirstDialog();
        }

        return isAc;
    }

    //请求推广状态，并确定点击事件
    private void requestPromoteStatus() {
        // The progress dialog and the disabled item are undone in both the response listener and
        // the error listener, so either outcome of the request restores them.
        ProgressDialog.showProgressDialog(getActivity());
        mPromotionShare.setEnabled(false);
        new RequestBuilder()
                .url(ApiConfig.getFullUrl(ApiConfig.ApiURL.FOUND_PROMOTE_STATUS))
                .put("token", UserInfoManager.getInstance().getToken())
                .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<PromoteStatus>>() {}.getType())
                .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<PromoteStatus>>() {
                    @Override
                    public void onResponse(com.talrivex.magnifier.model.newmodel.Response<PromoteStatus> response) {
                        ProgressDialog.dismissProgressDialog();
                        mPromotionShare.setEnabled(true);

                        // Promoters go to the sharing screen with the server's isPromote value
                        // passed as an extra, and non-promoters get the share-for-gift page; a
                        // failure or empty data shows the server message instead.
                        if(response.isSuccess()&&response.hasData()){
                            if(response.getData().isPromoter()){

                                Intent intent = new Intent(getActivity(), PromoteSharingActivity.class);
                                intent.putExtra("isPromote",response.getData().getIsPromote());
                                startActivity(intent);
                            }else {
                                WebActivity.openShareForGiftPage(getActivity());
                            }

                        }else{
                            ToastUtil.showShortToastMsg(response.getMsg());
                        }
                    }
                })
                .errorListener(new SimpleErrorListener(false) {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        // The item is re-enabled here as well, because a network error never
                        // reaches onResponse.
                        mPromotionShare.setEnabled(true);
                        ProgressDialog.dismissProgressDialog();
                    }
                })
                .create()
                .send(getRequestTag());
    }

    /**
     * Sends the same promote status request as requestPromoteStatus, but only to set the task
     * center marker. The marker is hidden for promoters and shown for non-promoters, failed
     * responses and network errors. Unlike the other two resume requests, it has no login check,
     * and its response also dismisses the progress dialog and re-enables the promotion item.
     */
    public void isPromote() {
        new RequestBuilder()
                .url(ApiConfig.getFullUrl(ApiConfig.ApiURL.FOUND_PROMOTE_STATUS))
                .put("token", UserInfoManager.getInstance().getToken())
                .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<PromoteStatus>>() {
                }.getType())
                .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<PromoteStatus>>() {
                    @Override
                    public void onResponse(com.talrivex.magnifier.model.newmodel.Response<PromoteStatus> response) {
                        ProgressDialog.dismissProgressDialog();
                        mPromotionShare.setEnabled(true);
                        if (response.isSuccess() && response.hasData()) {
                            if (response.getData().isPromoter()) {
                                mTaskCenter.setRightImgViewShow(View.INVISIBLE);
                            } else {
                                mTaskCenter.setRightImgViewShow(View.VISIBLE);
                            }
                        } else {
                            mTaskCenter.setRightImgViewShow(View.VISIBLE);
                        }
                    }
                })
                .errorListener(new SimpleErrorListener(false) {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        mTaskCenter.setRightImgViewShow(View.VISIBLE);
                    }
                })
                .create()
                .send(getRequestTag());
    }

}
