/*
 * Shows a popup with a pushed message's title and text, both read from the launching intent's
 * extras. onCreate must set the layout and look up the views before it reads the extras, because
 * the extras are written straight into those views. The positive button only closes the popup. The
 * negative button may first open a detail screen chosen by message type. The popup finishes after
 * any click.
 */
package com.talrivex.magnifier.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.found.SysMsgInfoActivity;
import com.talrivex.magnifier.activity.found.TradingToRemindActivity;

/**
 * @Description: push消息弹窗主界面
 */
public class PushPopupActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Stays null when the intent has no extras, so the negative button then opens nothing.
	 */
	private String messageType;
	private TextView mMessageTv;
	private TextView mTitleTv;
	private String messageId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initListener();
		// Must run after initView, or mMessageTv and mTitleTv would still be null here.
		getDateFormIntent();
	}

	private void getDateFormIntent() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			messageType = bundle.getString("message_type");
			mMessageTv.setText(bundle.getString("message"));
			mTitleTv.setText(bundle.getString("title"));
			messageId = bundle.getString("messageId");
		}
	}

	private void initListener() {
		findViewById(R.id.btn_positive).setOnClickListener(this);
		findViewById(R.id.btn_negative).setOnClickListener(this);
	}

	private void initView() {
		// Touching outside the popup does not close it, so it closes only through a button or
		// back.
		setFinishOnTouchOutside(false);
		setContentView(R.layout.activity_pushpopup);
		mMessageTv = (TextView) findViewById(R.id.message);
		mTitleTv = (TextView) findViewById(R.id.title);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_positive:
			// only closes the popup
			break;
		case R.id.btn_negative:
			// messageType: "1" opens the system message, "2" opens the trading reminders
			if (!TextUtils.isEmpty(messageType)) {
				if (messageType.equals("1")) {
					Intent intent = new Intent(this, SysMsgInfoActivity.class);
					// Passes null when the intent carried no messageId.
					intent.putExtra("id", messageId);
					startActivity(intent);
				} else if (messageType.equals("2")) {
					Intent intent = new Intent(this, TradingToRemindActivity.class);
					startActivity(intent);
				}
			}
			break;

		default:
			break;
		}
		// Runs after every case, including default.
		this.finish();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
