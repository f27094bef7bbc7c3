/*
 * Lets a logged-in user write and submit feedback, and shows whether earlier feedback has replies.
 * onCreate wires views and listeners, then asks the server whether the newest feedback record has
 * a reply, which decides if the reply-record row is shown. onResume asks on each return to the
 * screen whether unread replies exist and shows or hides a red dot. Input is capped at 500
 * characters, the submit button follows whether the trimmed text is empty, and a remaining-count
 * label appears near the limit. Submitting posts the text with the token, and the onRequest
 * callbacks drive the progress dialog and the result dialog.
 */
package com.talrivex.magnifier.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talretia.lib.debug.SimpleLogger;
import cn.talretia.lib.module.net.volley.GsonRequest;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.dialog.ProgressDialog;
import com.talrivex.magnifier.model.newmodel.ReplyRecord;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.utils.EmojiFilter;
import com.talrivex.magnifier.utils.ToastUtil;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * 类描述：意见反馈
 */
public class FeedbackActivity extends BaseActivity<Response<String>>
		implements View.OnClickListener {

	private EditText mFeedbackEdit;

	private Button mSubmitCommentsBtn;

	private RelativeLayout mReplyRecordLayout;

	private RelativeLayout mFeedbackLayout;

	private TextView mWordCount;

	/**
	 * Starts the screen from any Context; no extras are needed.
	 */
	public static void enter(Context context) {
		Intent intent = new Intent(context, FeedbackActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parserIntent(getIntent());
		initData(); // 初始化数据
		initViews(R.layout.activity_feedback); // 初始化页面
		initListener();//添加事件监听
		// Must run after initViews, because its response handler uses mReplyRecordLayout.
		requestReplyRecord();//反馈回复 ,判断有没有回复记录,如果有就显示,没有就不显示
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the red dot is refreshed each time the screen comes back to the
		// front, for example after returning from ReplyRecordActivity.
		requestUnreadReply();//反馈回复 ,判断有没有未读的消息,如果有就有标识,没有就不显示
	}

	/**
	 * 反馈回复查询记录
	 */
	private void requestReplyRecord() {
		// Nothing is sent when not logged in, leaving the row as the layout defines it. Page 1
		// with 1 row means only the newest record decides the row's visibility; a null or empty
		// list changes nothing.
		if (UserInfoManager.getInstance().isLogin()) {
			new RequestBuilder()
					.url(ApiConfig.getFullUrl(ApiConfig.ApiURL.FEED_BACK_REPLY))//网址
					.put("token", UserInfoManager.getInstance().getToken())//认证
					.put("page", 1)//页数
					.put("rows", 1)//行数
					.type(new TypeToken<Response<ReplyRecord>>() {}.getType())//gson解析
					.listener(new com.android.volley.Response.Listener<Response<ReplyRecord>>() {
						@Override
						public void onResponse(Response<ReplyRecord> response) {
							if (response.isSuccess()) {
								ReplyRecord replyRecord = response.getData();
								if (replyRecord.getOnlist() != null && !replyRecord.getOnlist().isEmpty()) {
									ReplyRecord.ReplyRecordEntity replyRecordEntity = replyRecord.getOnlist().get(0);
									//返回反馈查询记录
									if(replyRecordEntity.isHaveReply()) {
										mReplyRecordLayout.setVisibility(View.VISIBLE);
									} else {
										mReplyRecordLayout.setVisibility(View.GONE);
									}
								}
							} else {
								//否则给出消息提示
								ToastUtil.showShortToastMsg(response.getMsg());//提示
							}
						}
					}).errorListener(new SimpleErrorListener())//错误监听
					.create().send(getRequestTag());//发送网络请求
		}
	}

	private void requestUnreadReply() {
		if (UserInfoManager.getInstance().isLogin()) {
			new RequestBuilder()
					.url(ApiConfig.getFullUrl(ApiConfig.ApiURL.FEED_BACK_IS_READ))//网址
					.put("token", UserInfoManager.getInstance().getToken())//认证
					.type(new TypeToken<Response<ReplyRecord.ReplyRecordIsRead>>() {
					}.getType())//gson解析
					.listener(new com.android.volley.Response.Listener<Response<ReplyRecord.ReplyRecordIsRead>>() {
						@Override
						public void onResponse(Response<ReplyRecord.ReplyRecordIsRead> response) {
							if (response.isSuccess()) {
								// An isbool of 1 shows the dot and 0 hides it with INVISIBLE,
								// keeping its space in the layout; any other value leaves it
								// unchanged.
								if (response.getData().getIsbool() == 1) {
									//显示小红点
									findViewById(R.id.iv_found_feedback_round).setVisibility(View.VISIBLE);
								} else if (response.getData().getIsbool() == 0) {
									//隐藏小红点
									findViewById(R.id.iv_found_feedback_round).setVisibility(View.INVISIBLE);
								}
							} else {
								//否则给出消息提示
								ToastUtil.showShortToastMsg(response.getMsg());//提示
							}
						}
					}).errorListener(new SimpleErrorListener())//错误监听
					.create().send(getRequestTag());//发送网络请求
		}
	}


	private void initListener() {
		mSubmitCommentsBtn.setOnClickListener(this);
		mReplyRecordLayout.setOnClickListener(this);
		mFeedbackLayout.setOnClickListener(this);
		mFeedbackEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Length is measured after trim, so whitespace-only text disables submit. From 450
				// characters on, the label shows what is left of 500; for example 480 characters
				// shows 20. Below 450 the label is hidden again.
				String inputCharacters = s.toString().trim();
				if (inputCharacters.length() == 0) {
					mSubmitCommentsBtn.setEnabled(false);
				} else if (inputCharacters.length() < 450) {
					if (mWordCount.getVisibility() == View.VISIBLE) {
						mWordCount.setVisibility(View.GONE);
					}
					mSubmitCommentsBtn.setEnabled(true);
				} else if (inputCharacters.length() >= 450) {
					if (mWordCount.getVisibility() == View.GONE) {
						mWordCount.setVisibility(View.VISIBLE);
					}
					mWordCount.setText("" + (500 - inputCharacters.length()));
					mSubmitCommentsBtn.setEnabled(true);
				}
			}
		});
		// Shows the keyboard when the edit box gains focus and hides it when focus moves away,
		// such as when a tap on the feedback layout takes focus.
		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mFeedbackEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					imm.showSoftInputFromInputMethod(mFeedbackEdit.getWindowToken(), 0);
				} else {
					imm.hideSoftInputFromWindow(mFeedbackEdit.getWindowToken(), 0);
				}
			}
		});


	}

	/**
	 * 解析Intent
	 */
	@Override
	public void parserIntent(Intent intent) {
		super.parserIntent(intent);
	}

	/**
	 * 获取数据
	 */
	@Override
	public void initData() {
		super.initData();
	}

	/**
	 * 初始化界面
	 */
	@Override
	public void initViews(View rootView) {
		super.initViews(rootView);

		mFeedbackEdit = (EditText) findViewById(R.id.ed_feedback);
		mSubmitCommentsBtn = (Button) findViewById(R.id.btn_submit_comments);
		mReplyRecordLayout = (RelativeLayout) findViewById(R.id.reply_record_layout);
		mFeedbackLayout = (RelativeLayout) findViewById(R.id.feedback_layout);
		mWordCount = (TextView) findViewById(R.id.tv_word_count);
		// Input passes through EmojiFilter, then LengthFilter(500) caps it at 500 characters, the
		// same limit the remaining-count label counts down from.
		mFeedbackEdit.setFilters(new InputFilter[]{new EmojiFilter(), new InputFilter.LengthFilter(500)});
		findViewById(R.id.customer_service_tel).setVisibility(View.VISIBLE);
	}

	/**
	 * 提交意见反馈
	 */
	private void submitComments() {
		// Posts the untrimmed text from the edit box with the token; the activity itself is passed
		// for both listener arguments of the GsonRequest.
		String add = ApiConfig.getHost() + ApiConfig.ApiURL.FEEDBACK;
		Type type = new TypeToken<Response<String>>() {
		}.getType();

		Map<String, Object> mapParams = new ArrayMap<>();
		mapParams.put("token", UserInfoManager.getInstance().getToken());
		mapParams.put("feedback", mFeedbackEdit.getText().toString());

		GsonRequest<Response<String>> request = new GsonRequest<>(Request.Method.POST, add, mapParams,
				type, this, this);
		addRequest(request);
	}

	@Override
	public void onRequestStart(Request<Response<String>> resquest) {
		super.onRequestStart(resquest);
		ProgressDialog.showProgressDialog(this);
	}

	@Override
	public void onRequestSuccess(Response<String> result) {
		super.onRequestSuccess(result);
		SimpleLogger.log_e("onRequestSuccess", result.getData());
		ProgressDialog.dismissProgressDialog();
		// On success a dialog confirms, and its button clears the text and closes the screen;
		// otherwise the server message is shown as a toast.
		if (result != null && result.isSuccess()) {
			showAlertDialog(R.string.feedback_succes, R.string.positive, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					mFeedbackEdit.setText("");
					finish();
				}
			}, false);
		} else {
			ToastUtil.showShortToastMsg(result.getMsg());
		}
	}

	@Override
	public void onRequestFailure(VolleyError error) {
		super.onRequestFailure(error);
		// A VolleyError whose message equals "empty string", ignoring case, is shown to the user
		// as the contains_emoji message; every failure closes the progress dialog.
		if ("empty string".equalsIgnoreCase(error.getMessage())) {
			ToastUtil.showShortToastMsg(R.string.contains_emoji);
		}
		ProgressDialog.dismissProgressDialog();
	}

	/**
	 * ACTION_DIAL only opens the dialer with the customer service number filled in; it does not
	 * place the call.
	 */
	public void dialCustomerServiceTel(View v) {
		Uri uri = Uri.parse("tel:" + getString(R.string.customer_service_number));
		Intent intent = new Intent(Intent.ACTION_DIAL, uri);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			//反馈输入区域
			case R.id.feedback_layout:
				//将焦点移到反馈区域
				if (!mFeedbackLayout.isFocused()) {
					mFeedbackLayout.setFocusable(true);
					mFeedbackLayout.setFocusableInTouchMode(true);
					mFeedbackLayout.requestFocus();
				}
				break;
			//反馈回复,进入回复记录页面
			case R.id.reply_record_layout:
				Intent intent = new Intent(this, ReplyRecordActivity.class);
				startActivity(intent);
				break;
			//提交意见反馈
			case R.id.btn_submit_comments:
				submitComments();
				break;
			default:
				break;
		}
	}
}
