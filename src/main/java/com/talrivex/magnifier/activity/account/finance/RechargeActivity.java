/*
 * Lets a user with a bound telephone number enter a recharge amount and submit it to the server,
 * then opens the payment page that the server sends back. The confirm button is enabled only while
 * the amount field is non-empty and the agreement box is checked. The amount is checked against a
 * minimum of 50 before a POST is queued, and the request callbacks drive a progress dialog, a
 * toast or the payment page. Results under REQUEST_CODE_RECHARGE either close the screen and
 * refresh the balance, or open a dialog asking whether the recharge worked, with support and FAQ
 * links.
 */
package com.talrivex.magnifier.activity.account.finance;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talretia.lib.debug.SimpleLogger;
import cn.talretia.lib.module.net.volley.GsonRequest;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.activity.FeedbackActivity;
import com.talrivex.magnifier.activity.web.WebViewActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.dialog.AlertDialog;
import com.talrivex.magnifier.dialog.ProgressDialog;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.network.http.HttpConfig;
import com.talrivex.magnifier.utils.ToastUtil;
import com.talrivex.magnifier.utils.ViewUtil;
import com.talrivex.magnifier.view.DecimalDigitsInputFilter;

import java.util.HashMap;
import java.util.Map;

public class RechargeActivity extends BaseActivity<Response<String>> {

	/**
	 * Used by enter() to start this screen for a result and again by onActivityResult to pick out
	 * returning results, so callers can match the same code.
	 */
	public static final int REQUEST_CODE_RECHARGE = 2004;

	private EditText etRechargeAmount;
	private Button btConfirm;
	private CheckBox cbRechargeAgreement;

	/**
	 * Starts the screen only when verifyUserData passes; otherwise it returns without starting
	 * anything or giving the user any feedback.
	 */
	public static void enter(Activity context) {
		if (verifyUserData())
			context.startActivityForResult(new Intent(context, RechargeActivity.class), REQUEST_CODE_RECHARGE);
	}

	/**
	 * Passes only when UserInfoManager holds a non-empty bound telephone number; null and "" both
	 * fail.
	 */
	private static boolean verifyUserData() {
		if (TextUtils.isEmpty(UserInfoManager.getInstance().getBindTele())) {
			return false;
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		parserIntent(getIntent());
		initData();
		initViews(R.layout.activity_recharge);
	}

	@Override
	public void parserIntent(Intent intent) {
		super.parserIntent(intent);
	}

	@Override
	public void initData() {
		super.initData();
	}

	@Override
	public void initViews(View rootView) {
		super.initViews(rootView);
		// Declared final so the text watcher and focus listener below can toggle its visibility.
		final View ivClear = findViewById(R.id.clear);
		ivClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (etRechargeAmount != null)
					etRechargeAmount.setText("");
			}
		});
		etRechargeAmount = (EditText) findViewById(R.id.recharge_amount);
		// The field accepts only input that passes DecimalDigitsInputFilter built with 2.
		etRechargeAmount.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(2) });
		etRechargeAmount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				ViewUtil.updateClearImageVisibility(etRechargeAmount, ivClear);
				// Keeps the rule shared with the checkbox listener: confirm is enabled only when
				// there is text and the agreement is checked, so clearing the field always
				// disables it.
				if (s.length() > 0) {
					btConfirm.setEnabled(cbRechargeAgreement.isChecked());
				} else
					btConfirm.setEnabled(false);
			}
		});
		etRechargeAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				ViewUtil.updateClearImageVisibility(etRechargeAmount, ivClear);
			}
		});
		btConfirm = (Button) findViewById(R.id.confirm);
		btConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the trimmed text; range and number checks happen in rechargeWithKuaiqian,
				// not here.
				rechargeWithKuaiqian(etRechargeAmount.getText().toString().trim());
			}
		});
		cbRechargeAgreement = (CheckBox) findViewById(R.id.cb_agreement);
		cbRechargeAgreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Mirrors afterTextChanged so that toggling the box and typing reach the same
				// enabled state from either order.
				if (!isChecked) {
					btConfirm.setEnabled(false);
				} else {
					if (etRechargeAmount.getText().toString().length() > 0) {
						btConfirm.setEnabled(true);
					} else {
						btConfirm.setEnabled(false);
					}
				}
			}
		});
	}

	/**
	 * Text that is not a number, including "", parses to 0 and so gets the minimum-amount alert
	 * instead of a request. For example "49.99" shows the alert, while "50" queues a POST whose
	 * amt is the original string "50", not the parsed double.
	 */
	private void rechargeWithKuaiqian(String amount) {
		double balance;
		try {
			balance = Double.parseDouble(amount);
		} catch (NumberFormatException e) {
			balance = 0;
		}
		if (balance < 50) {
			new AlertDialog.Builder(this).showMessageWithPositive(R.string.recharge_amount_least);
		} else {
			Map<String, Object> mapParams = new HashMap<String, Object>();
			mapParams.put("token", UserInfoManager.getInstance().getToken());
			mapParams.put("amt", amount);

			GsonRequest<Response<String>> request = new GsonRequest<Response<String>>(Request.Method.POST, ApiConfig.getHost()
					+ ApiConfig.ApiURL.RECHARGE_WAY_KUAIQIAN, mapParams, new TypeToken<Response<String>>() {
			}.getType(), this, this);
			// This activity is both listener and error listener, so the outcome arrives in the
			// onRequest* callbacks below.
			addRequest(request);
		}
	}

	@Override
	public void onRequestStart(Request<Response<String>> request) {
		super.onRequestStart(request);
		// Shown here and dismissed in both onRequestSuccess and onRequestFailure, so each started
		// request closes it again.
		ProgressDialog.showProgressDialog(this);
		SimpleLogger.log_e("request:", request.getUrl());
	}

	@Override
	public void onRequestSuccess(Response<String> result) {
		super.onRequestSuccess(result);
		ProgressDialog.dismissProgressDialog();
		if (result != null) {
			// On success the response data is handed to WebViewActivity.openWapPay as the payment
			// page; otherwise the server's message is toasted.
			if (result.isSuccess()) {
				WebViewActivity.openWapPay(this, result.getData());
			} else {
				ToastUtil.showShortToastMsg(result.getMsg());
			}
		} else {
			// A null parsed response gets the same generic failure toast as a network error.
			ToastUtil.showShortToastMsg("充值失败");
		}
	}

	@Override
	public void onRequestFailure(VolleyError error) {
		super.onRequestFailure(error);
		ProgressDialog.dismissProgressDialog();
		ToastUtil.showShortToastMsg("充值失败");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUEST_CODE_RECHARGE:
			switch (resultCode) {
			case RESULT_OK:
				// finish() does not stop this method, so BalanceActivity.update still runs after
				// the RESULT_OK is set.
				autoFinish();
				BalanceActivity.update(RechargeActivity.this);
				break;
			case RESULT_CANCELED:
				// A cancelled result does not close the screen; the user is asked to confirm the
				// outcome instead.
				showRechargeResultConfirmDialog();
				break;
			}
			break;
		}
	}

	/**
	 * Passes RESULT_OK back to whoever started this screen with REQUEST_CODE_RECHARGE.
	 */
	private void autoFinish() {
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Holds the dialog it was given at construction and dismisses it on click, so subclasses call
	 * super.onClick first and then navigate.
	 */
	class DialogItemClickListener implements View.OnClickListener {

		AlertDialog dialog;

		public DialogItemClickListener(AlertDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			if (dialog != null)
				dialog.dismiss();
		}
	}

	private void showRechargeResultConfirmDialog() {
		AlertDialog.Builder builder;
		AlertDialog dialog = null;
		// Builds the dialog body in code: a title, then three text rows (contact support, call
		// support, FAQ) separated by 1dp lines.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		LinearLayout contentView = new LinearLayout(this);
		contentView.setOrientation(LinearLayout.VERTICAL);
		contentView.setGravity(Gravity.CENTER_HORIZONTAL);
		contentView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// dp values are converted to pixels with the screen density; at density 2.0, 15dp gives
		// 30px, 10dp gives 20px and the 1dp line gives 2px.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, dm);
		contentView.setPadding(0, padding, 0, padding);
		int btnPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm);
		int lineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm);
		// One LayoutParams object is shared by all three separator lines, and lpLeftBtn by all
		// three rows.
		LinearLayout.LayoutParams lpLine = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lineHeight);
		View hLine = new View(this);
		hLine.setBackgroundColor(getResources().getColor(R.color.split_line));
		hLine.setLayoutParams(lpLine);
		LinearLayout.LayoutParams lpTitle = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lpTitle.bottomMargin = btnPadding;
		TextView tvTitle = new TextView(this);
		tvTitle.setText("是否充值成功？");
		tvTitle.setTextColor(getResources().getColor(R.color.brand_primary));
		tvTitle.setTextSize(16);
		tvTitle.setLayoutParams(lpTitle);
		contentView.addView(tvTitle);
		contentView.addView(hLine);
		LinearLayout.LayoutParams lpLeftBtn = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		float buttonTextSize = 15;
		// 联系客服
		TextView tvContactCustomerService = new TextView(this);
		tvContactCustomerService.setPadding(0, btnPadding, 0, btnPadding);
		tvContactCustomerService.setText("联系在线客服");
		tvContactCustomerService.setTextSize(buttonTextSize);
		tvContactCustomerService.setLayoutParams(lpLeftBtn);
		tvContactCustomerService.setGravity(Gravity.CENTER);
		contentView.addView(tvContactCustomerService);
		View hLine2 = new View(this);
		hLine2.setBackgroundColor(getResources().getColor(R.color.split_line));
		hLine2.setLayoutParams(lpLine);
		contentView.addView(hLine2);
		// 询问客服
		TextView tvCallCustomerService = new TextView(this);
		tvCallCustomerService.setPadding(0, btnPadding, 0, btnPadding);
		tvCallCustomerService.setText(getString(R.string.customer_service_tel_2));
		tvCallCustomerService.setTextSize(buttonTextSize);
		tvCallCustomerService.setLayoutParams(lpLeftBtn);
		tvCallCustomerService.setGravity(Gravity.CENTER);
		contentView.addView(tvCallCustomerService);
		View hLine3 = new View(this);
		hLine3.setBackgroundColor(getResources().getColor(R.color.split_line));
		hLine3.setLayoutParams(lpLine);
		contentView.addView(hLine3);
		tvCallCustomerService.setOnClickListener(new DialogItemClickListener(dialog) {

			@Override
			public void onClick(View v) {
				super.onClick(v);
				dialCustomerService();
			}
		});
		// 常见问题
		TextView tvFAQ = new TextView(this);
		// No bottom padding on the last row, because the container's own bottom padding supplies
		// that space.
		tvFAQ.setPadding(0, btnPadding, 0, 0);
		tvFAQ.setText("查看常见问题");
		tvFAQ.setTextSize(buttonTextSize);
		tvFAQ.setLayoutParams(lpLeftBtn);
		tvFAQ.setGravity(Gravity.CENTER);
		contentView.addView(tvFAQ);
		builder = new AlertDialog.Builder(this);
		dialog = builder.setContentView(contentView).setLeftButton("充值成功", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// "Recharge succeeded" closes the dialog and calls onBackPressed, while the right
				// button only closes it and leaves the user on this screen to try again.
				onBackPressed();
			}
		}).setRightButton("再次尝试", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create();
		// Built after create(), so this listener holds the built dialog and closes it before
		// opening the feedback screen.
		tvContactCustomerService.setOnClickListener(new DialogItemClickListener(dialog) {

			@Override
			public void onClick(View v) {
				super.onClick(v);
				FeedbackActivity.enter(RechargeActivity.this);
			}
		});
		tvFAQ.setOnClickListener(new DialogItemClickListener(dialog) {

			@Override
			public void onClick(View v) {
				super.onClick(v);
				// Unlike the other URLs here, this one is built from HttpConfig.SERVER_DOMAIN with
				// a plain http scheme instead of ApiConfig.getHost().
				WebViewActivity.openWeb(RechargeActivity.this, "常见问题", "http://" + HttpConfig.SERVER_DOMAIN + ApiConfig.ApiURL.RULE_RECHARGE_PROBLEM);
			}
		});
		dialog.show();
	}

	public void viewProtocol(View view) {
		String title = ((TextView) view).getText().toString();
		// Uses the view's label minus its first and last characters as the page title, so a
		// 6-character label yields its middle 4. The label must have at least two characters, or
		// substring throws.
		WebViewActivity.openWeb(this, title.substring(1, title.length() - 1), ApiConfig.getHost() + ApiConfig.ApiURL.RULE_RECHARGE);
	}

	public void dialCustomerService() {
		// ACTION_DIAL only opens the dialer with the number filled in and places no call. The
		// resolveActivity check skips devices with no dialer, where startActivity would throw.
		Uri uri = Uri.parse("tel:" + getString(R.string.customer_service_number));
		Intent intent = new Intent(Intent.ACTION_DIAL, uri);
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivity(intent);
		}
	}

	public void openAliPay(View v) {
		// getLaunchIntentForPackage gives null when that package is not installed; in that case
		// the method logs and does nothing.
		Intent intent = getPackageManager().getLaunchIntentForPackage("com.eg.android.AlipayGphone");
		if (intent == null || intent.resolveActivity(getPackageManager()) == null) {
			SimpleLogger.log_e("openAliPay", "intent==null");
			return;
		}
		startActivity(intent);
	}

	public void openBankList(View v) {
		BankChooseActivity.enter(RechargeActivity.this);
	}
}
