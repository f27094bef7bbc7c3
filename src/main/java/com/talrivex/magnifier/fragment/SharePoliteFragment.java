/*
 * Shows a user's promotion progress and lets them claim three share rewards. On start it builds
 * the views with zero counts, then posts the login token to fetch promotion totals. When the
 * consumer sum is at least 10, it fetches per-task status and enables each image whose task is not
 * yet complete. Tapping an enabled image posts that task's code; on success the image switches to
 * its finished drawable and is disabled. The mShareTaskAllSuccess array is written by the update
 * methods, read by updateHintText, and exposed through getShareTaskStatus.
 */
package com.talrivex.magnifier.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talretia.lib.module.net.volley.GsonRequest;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.dialog.ProgressDialog;
import com.talrivex.magnifier.model.newmodel.PromotionModel;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.UserPromoteTaskStatus;
import com.talrivex.magnifier.network.RequestManager;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.utils.TextUtil;
import com.talrivex.magnifier.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SharePoliteFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * These are the three claim buttons; each starts disabled in initView and is enabled only when
	 * task status reports its task as incomplete.
	 */
	private ImageView mShareTen, mShareNinety, mShareFiveHundred;
	private TextView mInvitedFriend, mCumulativeConsumption, mShareHintTv;
	private PromotionModel mPromotionModel;
	private ArrayList<UserPromoteTaskStatus> mPromoteList;

	private Resources mResources;
	/**
	 * Indexes 0 to 2 track whether each task is finished. Index 3 is set only in
	 * updateShareFiveHundredImageView and is never read by updateHintText.
	 */
	private boolean[] mShareTaskAllSuccess = {false,false,false,false};  //成功10人、90分、500分，以及全部完成
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_share_polite, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters: initView assigns the views and mResources, which initListener and the
		// response callbacks of requestPromotion both dereference.
		initView();
		initListener();
		requestPromotion();
	}

	private void initListener() {
		mShareTen.setOnClickListener(this);
		mShareNinety.setOnClickListener(this);
		mShareFiveHundred.setOnClickListener(this);
	}

	private void initView() {
		mResources= getActivity().getResources();
		mInvitedFriend=(TextView) getView().findViewById(R.id.tv_successfully_invited_friend);
		mCumulativeConsumption=(TextView) getView().findViewById(R.id.tv_cumulative_consumption);
		
		mShareTen=(ImageView) getView().findViewById(R.id.iv_share_ten);
		// Kept disabled until reqestUserTaskStatus reports the matching task as incomplete, so no
		// claim can be sent before status is known.
		mShareTen.setEnabled(false);
		mShareNinety=(ImageView) getView().findViewById(R.id.iv_share_ninety);
		mShareNinety.setEnabled(false);
		mShareFiveHundred=(ImageView) getView().findViewById(R.id.iv_share_five_hundred);
		mShareFiveHundred.setEnabled(false);
		mShareHintTv=(TextView) getView().findViewById(R.id.tv_share_hint);
		
		//init text
		mInvitedFriend.setText(TextUtil.formatPromoteText(String.format(mResources.getString(R.string.invited_friend), 0),mResources.getColor(R.color.text_gray),mResources.getColor(R.color.share_red),12,18));
		// Both counters show 0 until requestPromotion's response replaces them with the server's
		// registration count and consumer sum.
		mCumulativeConsumption.setText(TextUtil.formatPromoteText(String.format(mResources.getString(R.string.cumulative_consumption), 0), mResources.getColor(R.color.text_gray),mResources.getColor(R.color.share_red),12,18));
	}

	/**
	 * Sends one claim; code is 1, 2 or 3 as chosen in onClick and is posted as a string together
	 * with the token.
	 */
	private void requestFriendTotalConsume(final int code){
		// The dialog is dismissed on the success path, the server-failure path and the
		// network-error path, so a reply of any kind closes it.
		ProgressDialog.showProgressDialog(getActivity());
		Map<String, Object> httpParams = new HashMap<String, Object>();
		httpParams.put("token", UserInfoManager.getInstance().getToken());
		//id :1为10人，2为90分，3为500分
		httpParams.put("code", ""+code);
		Type type = new TypeToken<Response<Object>>() {
		}.getType();
		String url = ApiConfig.getHost() + "/financy/financy/friendTotalConsume";
		GsonRequest<Response<Object>> request = new GsonRequest<Response<Object>>(Request.Method.POST, url, httpParams, type,
				new com.android.volley.Response.Listener<Response<Object>>() {
					@SuppressWarnings("deprecation")
					@Override
					public void onResponse(Response<Object> response) {
						ProgressDialog.dismissProgressDialog();
						if (response.isSuccess()) {
							// Only the claimed image is marked finished; the hint changes only
							// once entries 0 to 2 of the array are all true.
							updateShareImg(code);
							updateHintText();
						}else{
							ToastUtil.showShortToastMsg(response.getMsg());
						}
					}

				}, new SimpleErrorListener(){

					@Override
					protected void onError(VolleyError volleyError) {
						super.onError(volleyError);
						// The superclass handler runs first, then the dialog opened at the start
						// of the request is closed.
						ProgressDialog.dismissProgressDialog();
					}
					
				});

		RequestManager.executeRequest(request, getRequestTag());
	}
	
	/** 获取推广信息 */
	private void requestPromotion() {
		Map<String, Object> httpParams = new HashMap<String, Object>();
		httpParams.put("token", UserInfoManager.getInstance().getToken());
		Type type = new TypeToken<Response<PromotionModel>>() {
		}.getType();
		String url = ApiConfig.getHost() + "/promotion/getPromoteSt";
		GsonRequest<Response<PromotionModel>> request = new GsonRequest<Response<PromotionModel>>(Request.Method.POST, url,
				httpParams, type,
				new com.android.volley.Response.Listener<Response<PromotionModel>>() {
					@Override
					public void onResponse(Response<PromotionModel> response) {
						if (response.isSuccess()) {
							if (response.getData()!=null) {
								// Kept in a field because initShareImageView later reads the
								// consumer sum from it once task status arrives.
								mPromotionModel = response.getData();
								mInvitedFriend.setText(TextUtil.formatPromoteText(String.format(mResources.getString(R.string.invited_friend), mPromotionModel.getRegistCount()),mResources.getColor(R.color.text_gray),mResources.getColor(R.color.share_red),12,18));
								mCumulativeConsumption.setText(TextUtil.formatPromoteText(String.format(mResources.getString(R.string.cumulative_consumption), mPromotionModel.getConsumerSum()),mResources.getColor(R.color.text_gray),mResources.getColor(R.color.share_red),12,18));
								
								// For example, a consumer sum of 8 stops here and leaves all three
								// images disabled, while 10 or more goes on to fetch task status.
								if (mPromotionModel.getConsumerSum()>=10) {
									//如果累计消费大于等于10，则请求用户推广任务状态
									reqestUserTaskStatus();
								}
							}
						}else {
							ToastUtil.showShortToastMsg(response.getMsg());
						}
					}
				}, new SimpleErrorListener());
		RequestManager.executeRequest(request, getRequestTag());
	}

	/** 获取用户推广任务状态 */
	private void reqestUserTaskStatus() {
		Map<String, Object> httpParams = new HashMap<String, Object>();
		httpParams.put("token", UserInfoManager.getInstance().getToken());
		Type type = new TypeToken<Response<ArrayList<UserPromoteTaskStatus>>>() {
		}.getType();
		String url = ApiConfig.getHost() + "/financy/financy/getUserTaskStatus";
		GsonRequest<Response<ArrayList<UserPromoteTaskStatus>>> request = new GsonRequest<Response<ArrayList<UserPromoteTaskStatus>>>(Request.Method.POST, url,
				httpParams, type,
				new com.android.volley.Response.Listener<Response<ArrayList<UserPromoteTaskStatus>>>() {
					@Override
					public void onResponse(Response<ArrayList<UserPromoteTaskStatus>> response) {
						if (response.isSuccess()) {
							if (response.getData()!=null) {
								mPromoteList=response.getData();
								
								// This guard guarantees that indexes 0 to 2 exist, which the three
								// update image methods read by position.
								if (!mPromoteList.isEmpty() && mPromoteList.size()>=3) {
									initShareImageView();
									updateHintText();
								}
							}
						}else {
							ToastUtil.showShortToastMsg(response.getMsg());
						}
					}
				}, new SimpleErrorListener());
		RequestManager.executeRequest(request, getRequestTag());
	}
	
	/***
	 * 更新分享图片
	 * @param code
	 */
	private void updateShareImg(int code) {
		switch (code) {
		case 1:
			mShareTen.setBackgroundResource(R.drawable.share_ten_end);
			mShareTen.setEnabled(false);
			mShareTaskAllSuccess[0]=true;
			break;
		case 2:
			mShareNinety.setBackgroundResource(R.drawable.share_ninety_end);
			mShareNinety.setEnabled(false);
			mShareTaskAllSuccess[1]=true;
			break;
		case 3:
			mShareFiveHundred.setBackgroundResource(R.drawable.share_five_hundred_end);
			mShareFiveHundred.setEnabled(false);
			mShareTaskAllSuccess[2]=true;
			break;

		default:
			break;
		}
	}

	/***
	 * 更新分享提示文本
	 */
	@SuppressWarnings("deprecation")
	protected void updateHintText() {
		// Checks only the first three entries; any false returns early and leaves the existing
		// hint text unchanged.
		for (int i = 0; i < mShareTaskAllSuccess.length-1; i++) {
			if (mShareTaskAllSuccess[i]==false) {
				return;
			} 
		}
		mShareHintTv.setText(mResources.getString(R.string.share_hint_fulfil));
	}
	
	private void initShareImageView() {
		if (mPromotionModel!=null ) {
			int consumerSum=mPromotionModel.getConsumerSum();
			// Tiers are 10 to 99 for the ten image only, 100 to 299 adding ninety, and 300 and up
			// adding five hundred. For example, a sum of 150 refreshes ten and ninety, while five
			// hundred stays disabled and false.
			if (consumerSum>=10 && consumerSum<100) {
				//更新10人的图片
				updateShareTenImageView();
				
			}else if (consumerSum>=100 && consumerSum<300) {
				//更新10人、90分的图片
				updateShareTenImageView();
				updateShareNinetyImageView();
				
			}else if (consumerSum>=300) {
				//更新10人、90分、500分的图片
				updateShareTenImageView();
				updateShareNinetyImageView();
				updateShareFiveHundredImageView();
			}
		}
	}

	
	/***
	 * 更新10人的图片
	 */
	private void updateShareTenImageView() {
		if (!mPromoteList.isEmpty()) {
			// List position 0 holds the ten task, 1 ninety and 2 five hundred. A completed task
			// gets the finished drawable and stays disabled; otherwise the image is enabled so it
			// can be claimed.
			if (mPromoteList.get(0).IsUserCompletePromote()) {
				mShareTen.setBackgroundResource(R.drawable.share_ten_end);
				mShareTen.setEnabled(false);
				mShareTaskAllSuccess[0]=true;
			} else {
				mShareTen.setBackgroundResource(R.drawable.share_ten_fours);
				mShareTen.setEnabled(true);
				mShareTaskAllSuccess[0]=false;
			}
		}
	}
	
	/***
	 * 更新 90分 的图片
	 */
	private void updateShareNinetyImageView() {
		if (!mPromoteList.isEmpty()) {
			// Reads position 1, which the size check in reqestUserTaskStatus ensures exists.
			if (mPromoteList.get(1).IsUserCompletePromote()) {
				mShareNinety.setBackgroundResource(R.drawable.share_ninety_end);
				mShareNinety.setEnabled(false);
				mShareTaskAllSuccess[1]=true;
			} else {
				mShareNinety.setBackgroundResource(R.drawable.share_ninety_fours);
				mShareNinety.setEnabled(true);
				mShareTaskAllSuccess[1]=false;
			}
		}
	}
	
	/***
	 * 更新 500分 的图片
	 */
	private void updateShareFiveHundredImageView() {
		if (!mPromoteList.isEmpty()) {
			// Reads position 2, which is present only because the list was checked to hold at
			// least three entries.
			if (mPromoteList.get(2).IsUserCompletePromote()) {
				mShareFiveHundred.setBackgroundResource(R.drawable.share_five_hundred_end);
				mShareFiveHundred.setEnabled(false);
				mShareTaskAllSuccess[2]=true;
			} else {
				mShareFiveHundred.setBackgroundResource(R.drawable.share_five_hundred_fours);
				mShareFiveHundred.setEnabled(true);
				mShareTaskAllSuccess[2]=false;
			}
			// Set whether or not the five hundred task is complete, as long as the list is
			// non-empty.
			mShareTaskAllSuccess[3]=true;
		}
	}
	
	/*** 获取分享任务状态： 10个人，90，500，通过检查mShareTaskAllSuccess 数组的第几位是true还是false来判断 */
	public boolean[] getShareTaskStatus() {
		// Returns the array itself, so callers see later updates, and writes through it change
		// this fragment's state.
		return mShareTaskAllSuccess;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_share_ten:
			// Codes 1, 2 and 3 map to the ten, ninety and five hundred tasks, and the same code
			// selects the image in updateShareImg on success.
			requestFriendTotalConsume(1);
			break;
		case R.id.iv_share_ninety:
			requestFriendTotalConsume(2);
			break;
		case R.id.iv_share_five_hundred:
			requestFriendTotalConsume(3);
			break;
		default:
			break;
		}
	}

}
