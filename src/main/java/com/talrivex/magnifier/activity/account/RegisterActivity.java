/*
 * Collects a phone number on one screen shared by three flows (register, bind phone, forget
 * password), chosen by a byte mode taken from the launching Intent. The mode sets the title and
 * agreement widgets and picks the SMS endpoint for the verification-code request. The Next button
 * is enabled only when RegisterButtonLighter accepts the number and, while the agreement checkbox
 * is visible, the box is ticked. The request outcome either opens the code-entry screen, shows a
 * dialog for certain response codes, or shows a toast. Some dialogs switch the mode in place, and
 * later requests follow the new mode.
 */
package com.talrivex.magnifier.activity.account;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talretia.lib.debug.SimpleLogger;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.activity.web.WebViewActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.dialog.AlertDialog;
import com.talrivex.magnifier.dialog.ProgressDialog;
import com.talrivex.magnifier.factory.PhoneNumberLighter;
import com.talrivex.magnifier.factory.SpacePhoneNumber;
import com.talrivex.magnifier.interfaces.SoftKeyboardListener;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.presenter.ValidateCodeFetcher;
import com.talrivex.magnifier.utils.ToastUtil;
import com.talrivex.magnifier.utils.ViewUtil;
import com.talrivex.magnifier.widget.TitleBar;

public class RegisterActivity extends BaseActivity<Response<String>> {

	/**
	 * 注册
	 */
	public final static byte REGISTER = 0x00;
	/**
	 * 绑定手机号
	 */
	public final static byte BIND_PHONE_NUMBER = 0x01;

	/**
	 * Forget-password mode; the only mode in which response code 408 opens the not-registered
	 * dialog.
	 */
	public final static byte FORGET_PASSWORD = 0x02;

	/**
	 * Current mode, one of the three constants. parserIntent sets it, and switchRegister or
	 * switchForgetPassword may change it later, so requests and dialogs always read it fresh.
	 */
	private byte from;

	/**
	 * Number handed over by the caller; stays null when the Intent has no PHONE_NUMBER extra,
	 * which is always the case for bindPhoneNumber.
	 */
	private String mPrevPagePhoneNumber;

	private TitleBar titleBar;
	/**
	 * 手机号码编辑框
	 */
	private EditText etPhoneNumber;

	/**
	 * The tips, checkbox and agreement link are made visible for REGISTER and hidden by
	 * switchForgetPassword; the checkbox's visibility decides whether RegisterButtonLighter
	 * requires it to be ticked.
	 */
	private TextView tvRegisterTips;
	private CheckBox cbAgreement;
	private TextView tvAgreement;
	private Button btNextStep;

	/**
	 * Only this entry point stores the caller's class name under CLASS_NAME.
	 */
	public static void register(Activity context, String phoneNumber) {
		Intent intent = prepareIntent(context, phoneNumber, REGISTER);
		intent.putExtra("CLASS_NAME", context.getClass().getName());
		context.startActivity(intent);
	}

	public static void bindPhoneNumber(Activity context) {
		Intent intent = prepareIntent(context, null, BIND_PHONE_NUMBER);
		context.startActivity(intent);
	}

	public static void forgetPassword(Activity context, String phoneNumber) {
		Intent intent = prepareIntent(context, phoneNumber, FORGET_PASSWORD);
		context.startActivity(intent);
	}

	/**
	 * PHONE_NUMBER is added only when non-null, so parserIntent's hasExtra check leaves
	 * mPrevPagePhoneNumber null otherwise.
	 */
	private static Intent prepareIntent(Context context, String phoneNumber,
			byte from) {
		Intent intent = new Intent(context, RegisterActivity.class);
		intent.putExtra("FROM", from);
		if (phoneNumber != null)
			intent.putExtra("PHONE_NUMBER", phoneNumber);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initViews, which reads from and mPrevPagePhoneNumber to set the title,
		// visibility and prefilled text.
		parserIntent(getIntent());
		initData();
		initViews(R.layout.activity_register);
	}

	@Override
	public void parserIntent(Intent intent) {
		super.parserIntent(intent);
		// A missing FROM extra falls back to REGISTER.
		from = intent.getByteExtra("FROM", REGISTER);
		if (intent.hasExtra("PHONE_NUMBER")) {
			mPrevPagePhoneNumber = intent.getStringExtra("PHONE_NUMBER");
		}
	}

	@Override
	public void initData() {
		super.initData();
	}

	@Override
	public void initViews(View rootView) {
		super.initViews(rootView);
		titleBar = (TitleBar) findViewById(R.id.title_bar);

		ImageView ivClear = (ImageView) findViewById(R.id.iv_clear_phone_number);
		TextView tvPhoneZoomIn = (TextView) findViewById(R.id.tv_zoom_in);
		EditText etEmpty = (EditText) findViewById(R.id.empty);
		etPhoneNumber = (EditText) findViewById(R.id.et_phone_number);
		tvRegisterTips = (TextView) findViewById(R.id.tv_tip1);
		cbAgreement = (CheckBox) findViewById(R.id.cb_agreement);
		tvAgreement = (TextView) findViewById(R.id.tv_agreement);
		btNextStep = (Button) findViewById(R.id.bt_next_step);

		String simplyAppName = getString(R.string.app_name_simply);
		String tip = getString(R.string.reg_tip1);
		tvRegisterTips.setText(String.format(tip, simplyAppName));

		// Re-evaluates Next with the current text whenever the checkbox changes, so ticking the
		// agreement can enable the button without editing the number.
		cbAgreement
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						btNextStep
								.setEnabled(new RegisterButtonLighter(
										buttonView).light(etPhoneNumber
										.getText().toString()));
					}
				});
		String serviceProtocol = getString(R.string.service_protocol);
		tvAgreement.setText("《" + String.format(serviceProtocol, simplyAppName)
				+ "》");

		// Only REGISTER shows the agreement views explicitly; the other modes change only the
		// title and keep the layout's visibility.
		if (from == REGISTER) {
			tvRegisterTips.setVisibility(View.VISIBLE);
			tvAgreement.setVisibility(View.VISIBLE);
			cbAgreement.setVisibility(View.VISIBLE);
		} else if (from == FORGET_PASSWORD) {
			// 忘记密码
			titleBar.setTitle(R.string.verify_account_number);
		} else if (from == BIND_PHONE_NUMBER) {
			titleBar.setTitle(R.string.bind_mobile);
		}
		ViewUtil.bindTextCleaner(etPhoneNumber, ivClear);
		ViewUtil.bindTextProjector(etPhoneNumber, tvPhoneZoomIn,
				new SpacePhoneNumber());
		ViewUtil.bingTextLighter(etPhoneNumber, btNextStep,
				new RegisterButtonLighter(cbAgreement));

		// Runs after the cleaner, projector and lighter are attached to the field.
		if (mPrevPagePhoneNumber != null) {
			updatePhoneNumber(mPrevPagePhoneNumber);
		}

		btNextStep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fetchValidateCode(etPhoneNumber.getText().toString());
			}
		});
		registerSoftKeyboardListener(new SoftKeyboardListener() {
			@Override
			public void onSoftKeyboardShow() {

			}

			@Override
			public void onSoftKeyboardHide() {
				// When the keyboard hides, focus is moved from the phone field to the etEmpty
				// field.
				ViewUtil.changeFocus(etPhoneNumber, etEmpty);
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only refills the number; FROM is not reread, so the current mode is kept.
		updatePhoneNumber(intent);
	}

	/**
	 * Picks the endpoint from the current mode; bind mode also sends the stored user token, and
	 * any unknown mode uses the registration endpoint. The request takes this activity as its
	 * listener, so the onRequest callbacks below handle the outcome.
	 */
	private void fetchValidateCode(String phoneNumber) {
		ValidateCodeFetcher fetcher;
		switch (from) {
		case REGISTER:
			fetcher = new ValidateCodeFetcher("/user/sms/getRegCode",
					phoneNumber);
			break;
		case BIND_PHONE_NUMBER:
			String token = UserInfoManager.getInstance().getToken();
			fetcher = new ValidateCodeFetcher("/user/sms/sendBindTele",
					phoneNumber, token);
			break;
		case FORGET_PASSWORD:
			fetcher = new ValidateCodeFetcher("/user/sms/findLoginPwdCode",
					phoneNumber);
			break;
		default:
			fetcher = new ValidateCodeFetcher("/user/sms/getRegCode",
					phoneNumber);
			break;
		}
		addRequest(fetcher.makeFetchRequest(this));

	}

	@Override
	public void onRequestStart(Request<Response<String>> resquest) {
		super.onRequestStart(resquest);
		// Shown at start and dismissed in both the success and failure callbacks.
		ProgressDialog.showProgressDialog(this);
	}

	@Override
	public void onRequestSuccess(Response<String> result) {
		super.onRequestSuccess(result);
		ProgressDialog.dismissProgressDialog();
		// A null result only dismisses the progress dialog; nothing else is shown.
		if (result != null) {

			SimpleLogger.log_e("验证码获取成功", result);
			if (result.isSuccess()) {
				ValidateCodeActivity.start(this, from, etPhoneNumber.getText()
						.toString());
				// 请求成功
				return;
			} else {
				// Checked in order: 407 in any mode, 408 only in FORGET_PASSWORD, then 400. Any
				// other failure code falls through to the toast; for example, 408 in REGISTER mode
				// shows only the message as a toast.
				if (407 == result.getCode().intValue()) {
					showPhoneNumberRegisteredDialog(result.getMsg());
					return;
				} else if (from == FORGET_PASSWORD && 408 == result.getCode().intValue()) {
					showNotRegisteredDialog(result.getMsg());
					return;
				} else if (400 == result.getCode().intValue()) {
					showPhoneNumberForbiddenDialog(result.getMsg());
					return;
				}
			}
			ToastUtil.makeText(result.getMsg(), etPhoneNumber);

		}
	}

	@Override
	public void onRequestFailure(VolleyError error) {
		super.onRequestFailure(error);
		ProgressDialog.dismissProgressDialog();
		// Only logs here; this method shows nothing to the user.
		SimpleLogger.log_w("获取验证码失败：", error.getMessage());
	}

	/**
	 * 手机号码没有注册
	 */
	private void showNotRegisteredDialog(String message) {
		// The left button just closes the dialog; the right one turns this screen into
		// registration mode in place.
		new AlertDialog.Builder(this).setMessage(message).setLeftButton(R.string.positive, null)
				.setRightButton(R.string.reg, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switchRegister();
					}
				}).create().show();
	}

	/**
	 * 手机号码已经注册
	 * 
	 * @param message
	 *            提示语
	 */
	private void showPhoneNumberRegisteredDialog(String message) {
		// The left button depends on mode: REGISTER offers forget-password, BIND_PHONE_NUMBER a
		// plain negative button, and FORGET_PASSWORD gets no left button. The login button is
		// always added.
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(message);
		if (from == REGISTER) {
			builder.setLeftButton(R.string.forget_password, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					switchForgetPassword();
				}
			});
		} else if (from == BIND_PHONE_NUMBER) {
			builder.setLeftButton(R.string.negative, null);
		}
		builder.setRightButton(R.string.login, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				login();
			}
		});
		builder.create().show();

	}

	/**
	 * Recomputes Next because the now-visible checkbox becomes part of the check; with a valid
	 * number and an unticked box, the button is disabled.
	 */
	private void switchRegister() {
		from = REGISTER;
		titleBar.setTitle(R.string.reg);
		tvRegisterTips.setVisibility(View.VISIBLE);
		cbAgreement.setVisibility(View.VISIBLE);
		tvAgreement.setVisibility(View.VISIBLE);
		btNextStep.setEnabled(new RegisterButtonLighter(cbAgreement)
				.light(etPhoneNumber.getText().toString()));
	}

	/**
	 * With the checkbox hidden, later lighter checks test only the number.
	 */
	private void switchForgetPassword() {
		from = FORGET_PASSWORD;
		titleBar.setTitle(R.string.verify_account_number);
		tvRegisterTips.setVisibility(View.GONE);
		cbAgreement.setVisibility(View.GONE);
		tvAgreement.setVisibility(View.GONE);
	}

	/**
	 * Closes this screen and opens login with whatever number is in the field.
	 */
	private void login() {
		finish();
		LoginActivity.enter(RegisterActivity.this, etPhoneNumber.getText()
				.toString());
	}
	private void showPhoneNumberForbiddenDialog(String message){
		// String.replace changes every occurrence, so a line break follows each 验证码 in the
		// message.
		if (message.contains("验证码")){
			message = message.replace("验证码", "验证码\n");
		}
		new AlertDialog.Builder(this).showMessageWithPositive(message);
	}

	/**
	 * 查看服务协议
	 */
	public void viewProtocol(View v) {
		String simplyAppName = getString(R.string.app_name_simply);
		String serviceProtocol = getString(R.string.service_protocol);
		String title = String.format(serviceProtocol, simplyAppName);
		// The agreement page lives on the current API host, so it follows whatever host ApiConfig
		// returns.
		String url = ApiConfig.getHost() + "/rule/agreement.html";
		WebViewActivity.openWeb(this, title, url);
	}

	/**
	 * Decides whether Next is enabled: the phone-number check from PhoneNumberLighter, plus the
	 * agreement checkbox when it is visible.
	 */
	class RegisterButtonLighter extends PhoneNumberLighter {

		private CompoundButton cbAcceptAgreement;

		public RegisterButtonLighter(CompoundButton agreementCheckbox) {
			cbAcceptAgreement = agreementCheckbox;
		}

		@Override
		public boolean light(String origin) {
			// For a number the base check accepts, a visible unticked box gives false; once the
			// box is GONE, the result is the base check alone.
			if (cbAcceptAgreement.getVisibility() == View.VISIBLE) {
				return super.light(origin) && cbAcceptAgreement.isChecked();
			} else {
				return super.light(origin);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK passes the child's data up to this screen's caller and closes; result code
		// 1721 only refills the number from the returned data.
		switch (resultCode) {
		case Activity.RESULT_OK:
			SimpleLogger.log_e("RegisterActivity#onActivityResult", data.getStringExtra("CLASS_NAME"));
			setResult(Activity.RESULT_OK, data);
			finish();
			break;
		case 1721:
			updatePhoneNumber(data);
			break;
		default:
			break;
		}
	}

	/**
	 * Tolerates a null Intent or a missing extra by doing nothing.
	 */
	private void updatePhoneNumber(Intent intent) {
		if (intent != null && intent.hasExtra("PHONE_NUMBER")) {
			String phone = intent.getStringExtra("PHONE_NUMBER");
			updatePhoneNumber(phone);
		}
	}

	private void updatePhoneNumber(String phoneNumber) {
		// Empty or null numbers are ignored, and the null check on the field skips calls made
		// before initViews. The cursor goes to the end, at index equal to the length.
		if (!TextUtils.isEmpty(phoneNumber) && etPhoneNumber != null) {
			etPhoneNumber.setText(phoneNumber);
			etPhoneNumber.setSelection(phoneNumber.length());
			etPhoneNumber.requestFocus();
		}
	}

}
