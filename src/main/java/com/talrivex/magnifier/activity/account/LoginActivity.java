/*
 * Runs the login screen, a ViewPager of one or two LoginFragment pages: a phone-number page, plus
 * a page for the previously used account when a stored login name exists. Callers open it through
 * the static enter methods, which put the caller's class name and optional flags into the intent.
 * onCreate then reads those flags, loads stored data and builds the pages. login hands the
 * credentials to LoginPresenter; on success it sets RESULT_OK, fetches account info with the
 * returned token, finishes and may open MainActivity. Soft keyboard events hide the bottom links
 * and are passed on to each page.
 */
package com.talrivex.magnifier.activity.account;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talretia.lib.debug.SimpleLogger;
import cn.talretia.lib.module.net.volley.BaseRequest;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.AppPrefs;
import com.talrivex.magnifier.R;
import cn.talretia.lib.app.TestLauncher;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.guide.SplashActivity;
import com.talrivex.magnifier.adapter.FragmentPagerAdapter;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.dialog.AlertDialog;
import com.talrivex.magnifier.dialog.ProgressDialog;
import com.talrivex.magnifier.fragment.LoginFragment;
import com.talrivex.magnifier.interfaces.SoftKeyboardListener;
import com.talrivex.magnifier.model.gson.LoginModel;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.account.AccountInfoListModel;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.presenter.LoginPresenter;
import com.talrivex.magnifier.request.ResponseError;
import com.talrivex.magnifier.utils.ToastUtil;
import com.talrivex.magnifier.widget.TitleBar;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends BaseActivity {
	/**
	 * Defaults to true when the intent has no ALLOW_BACK extra; when false the title bar back
	 * button is hidden and register and forgetPassword keep this screen open.
	 */
	private boolean mAllowBack = true;
	/**
	 * Set only by parserIntent, true only when NEXT_TO_MAIN_PAGE is true and ALLOW_BACK is false;
	 * a successful login then starts MainActivity.
	 */
	private boolean mForwardToMainPage = false;
	/**
	 * Holds the PHONE_NUMBER extra, not a page name, and is handed to the first LoginFragment.
	 */
	private String mPrevPageName;

	/**
	 * Created in initData and filled in initViews with one entry per page, so keyboard events
	 * reach every page.
	 */
	private List<SoftKeyboardListener> mSoftKeyboardListeners;
	private LoginFragment fmLogin;
	private LoginFragment fmPrevAccount;
	private ViewPager mPager;
	private TextView tvChangeAccount;
	private TextView tvForgetPassword;
	/**
	 * Read from AppPrefs in initData; when non-empty a second page is added and selected at start.
	 */
	private String mPrevLoginName;

	/**
	 * Clears the stored user info and starts without a result. For example, allowBack false with
	 * beforeMainPage true makes mForwardToMainPage true, so a login goes on to MainActivity.
	 */
	public static void enter(SplashActivity context, boolean allowBack, boolean beforeMainPage) {
		UserInfoManager.getInstance().clear();
		Intent intent = prepareIntent(context, null);
		intent.putExtra(
				"ALLOW_BACK",
				allowBack);
		intent.putExtra(
				"NEXT_TO_MAIN_PAGE",
				beforeMainPage);
		context.startActivity(intent);
	}

	/**
	 * Always sets NEXT_TO_MAIN_PAGE to true, so mForwardToMainPage ends up equal to !allowBack;
	 * gotoAccount later selects position 3 in MainActivity instead of 0.
	 */
	public static void enter(BaseActivity context, boolean allowBack, boolean gotoAccount) {
		UserInfoManager.getInstance().clear();
		Intent intent = prepareIntent(context, null);
		intent.putExtra(
				"ALLOW_BACK",
				allowBack);
		intent.putExtra(
				"NEXT_TO_MAIN_PAGE",
				true);
		intent.putExtra(
				"GO_TO_ACCOUNT",
				gotoAccount);
		context.startActivityForResult(intent, 1622);
	}

	/**
	 * Adds no flags, so mAllowBack stays true and a login only returns RESULT_OK to the caller
	 * under request code 1622.
	 */
	public static void enter(Activity activity) {
		activity.startActivityForResult(prepareIntent(activity, null),
				1622);
	}

	/**
	 * The phone number is passed through to prefill the first login page.
	 */
	public static void enter(RegisterActivity context, String phoneNumber) {
		context.startActivityForResult(prepareIntent(context, phoneNumber),
				1622);
	}

	/**
	 * PHONE_NUMBER is added only when non-null, so parserIntent's hasExtra check leaves
	 * mPrevPageName null otherwise.
	 */
	private static Intent prepareIntent(Context context, String phoneNumber) {
		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra("CLASS_NAME", context.getClass().getName());
		if (phoneNumber != null) {
			intent.putExtra("PHONE_NUMBER", phoneNumber);
		}
		return intent;
	}

	public static TestLauncher.LaunchMeta launchMeta() {
		return new TestLauncher.LaunchMeta(LoginActivity.class, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: initViews reads mAllowBack and mPrevPageName set here, and mPrevLoginName
		// and mSoftKeyboardListeners set in initData.
		parserIntent(getIntent());
		initData();
		initViews(R.layout.activity_login);
	}

	@Override
	public void parserIntent(Intent intent) {
		super.parserIntent(intent);
		final String key_phone_number = "PHONE_NUMBER";
		if (intent.hasExtra(key_phone_number)) {
			mPrevPageName = intent.getStringExtra(key_phone_number);
		}
		final String key_allow_back = "ALLOW_BACK";
		if (intent.hasExtra(key_allow_back)) {
			mAllowBack = intent.getBooleanExtra(key_allow_back, true);
		}
		final String key_next_to_main = "NEXT_TO_MAIN_PAGE";
		boolean mFromSplashPage = false;
		if (intent.hasExtra(key_next_to_main)) {
			mFromSplashPage = intent.getBooleanExtra(key_next_to_main, false);
		}
		SimpleLogger.log_e("mAllowBack：" + mAllowBack, "mFromSplashPage：" + mFromSplashPage);
		// Example: ALLOW_BACK false and NEXT_TO_MAIN_PAGE true give true; either ALLOW_BACK true
		// or a missing NEXT_TO_MAIN_PAGE gives false.
		mForwardToMainPage = mFromSplashPage && !mAllowBack;
	}

	@Override
	public void initData() {
		super.initData();
		mPrevLoginName = AppPrefs.getInstance().getPrevLoginName();
		mSoftKeyboardListeners = new ArrayList<>();
	}

	@Override
	public void initViews(View rootView) {
		super.initViews(rootView);
		TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setBackButtonGone(!mAllowBack);

		mPager = (ViewPager) findViewById(R.id.pager);
		List<Fragment> fragments = new ArrayList<>();
		// Page 0 always exists and is the phone-number login.
		fmLogin = LoginFragment.newInstance(mPrevPageName);
		mSoftKeyboardListeners.add(fmLogin);
		fragments.add(fmLogin);

		if (!TextUtils.isEmpty(mPrevLoginName)) {
			fmPrevAccount = LoginFragment.newInstance();
			fragments.add(fmPrevAccount);
			mSoftKeyboardListeners.add(fmPrevAccount);
		}

		DisplayMetrics dm = getResources().getDisplayMetrics();
		float screenHight = dm.heightPixels;
		float screenWidth = dm.widthPixels;

		// Screens shorter than 16:9 get a horizontally stretched background
		if (screenHight / screenWidth < 16f / 9f) {
			ImageView iv = (ImageView) findViewById(R.id.background);
			Drawable drawing = iv.getDrawable();
			Bitmap bitmap = ((BitmapDrawable) drawing).getBitmap();

			// Getting width & height of the given image.
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			// Stretch horizontally by 20%
			Matrix mtx = new Matrix();
			mtx.postScale(1.2f, 1f);
			// Scaling Bitmap
			Bitmap rotatedBMP = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
			iv.setImageBitmap(rotatedBMP);
		}

		mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), fragments));
		tvChangeAccount = (TextView) findViewById(R.id.change_account);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Page 0 offers registration; page 1 offers switching back to page 0 to log in
				// with another account.
				if (position == 0) {
					tvChangeAccount.setText(R.string.register_account);
				} else {
					tvChangeAccount.setText(R.string.change_account);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// Page 1 exists only under this same condition, so selecting it is valid.
		if (!TextUtils.isEmpty(mPrevLoginName)) {
			mPager.setCurrentItem(1);
		}

		// Sets the label directly so it matches the current page whether or not setCurrentItem
		// above fired onPageSelected.
		if (mPager.getCurrentItem() == 0) {
			tvChangeAccount.setText(R.string.register_account);
		} else {
			tvChangeAccount.setText(R.string.change_account);
		}

		tvChangeAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On page 1 the link switches to the other account page; on page 0 it starts
				// registration.
				if (mPager.getCurrentItem() == 1) {
					mPager.setCurrentItem(0);
				} else {
					register();
				}
			}
		});

		tvForgetPassword = (TextView) findViewById(R.id.forget_password);
		// The label is the forget-password text followed by the question string.
		String forgetPassword = getString(R.string.forget_password) + getString(R.string.question);
		tvForgetPassword.setText(forgetPassword);
		tvForgetPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				forgetPassword();
			}
		});

		registerSoftKeyboardListener(new SoftKeyboardListener() {
			@Override
			public void onSoftKeyboardShow() {
				// The links are hidden while typing and shown again when the keyboard closes, then
				// each page gets the same event.
				tvChangeAccount.setVisibility(View.GONE);
				tvForgetPassword.setVisibility(View.GONE);
				for (SoftKeyboardListener listener : mSoftKeyboardListeners) {
					if (listener != null) {
						listener.onSoftKeyboardShow();
					}
				}
			}

			@Override
			public void onSoftKeyboardHide() {
				tvChangeAccount.setVisibility(View.VISIBLE);
				tvForgetPassword.setVisibility(View.VISIBLE);
				for (SoftKeyboardListener listener : mSoftKeyboardListeners) {
					if (listener != null) {
						listener.onSoftKeyboardHide();
					}
				}
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	public void login(String phoneNumber, String password) {
		// Closes the keyboard before the progress dialog appears.
		cancelKeyBoardIfNecessary();
		LoginPresenter loginPresenter = new LoginPresenter(phoneNumber, password);
		loginPresenter.login(new LoginPresenter.OnLoginListener() {
			@Override
			public void onLoginStart(Request<Response<LoginModel>> request) {
				SimpleLogger.log_e("onLoginStart", ((BaseRequest) request).getUrlWithParams());
				ProgressDialog.showProgressDialog(LoginActivity.this);
			}

			@Override
			public void onLoginSuccess(Response<LoginModel> response) {

				Log.e("devlog", "LoginActivity--->>>login success");
				ProgressDialog.dismissProgressDialog();
				ToastUtil.showShortToastMsg(R.string.login_success);

				// The result is set before finish so the caller of startActivityForResult receives
				// RESULT_OK.
				setResult(RESULT_OK);
				// The account info request finishes after this activity is gone; its result is
				// stored only in UserInfoManager.
				addAccountInfo(response.getData().getTokenInfo().getToken());
				finish();

				if (mForwardToMainPage) {
					int position = 0;
					// GO_TO_ACCOUNT comes only from the BaseActivity enter method; it opens
					// MainActivity at position 3, otherwise 0.
					if (getIntent().getBooleanExtra("GO_TO_ACCOUNT", false)) {
						position = 3;
					}
					gotoMainActivity(position);
				}
				LoginPresenter.notifyWhenLoginSuccess(response.getData());
				sendBroadcast(new Intent().setAction("com.talrivex.magnifier.action.update_portrait"));
			}

			@Override
			public void onLoginFailure(VolleyError error) {
				ProgressDialog.dismissProgressDialog();

				// Checks run in order and the first match wins; errors matching none go to the
				// generic SimpleErrorListener.
				if (error instanceof LoginPresenter.NumberUnRegisterError) {
					showNumberUnRegisterDialog(((LoginPresenter.NumberUnRegisterError) error).getNumber());
				} else if (error instanceof LoginPresenter.PasswordError) {
					showPasswordErrorDialog((LoginPresenter.PasswordError) error);
				} else if (error instanceof ResponseError) {
					showMessageDialog(error.getMessage());
				} else {
					new SimpleErrorListener().onErrorResponse(error);
				}
			}
		});
	}

	private void addAccountInfo(String token) {
		Type type = new TypeToken<ListResponse<AccountInfoListModel>>() {
		}.getType();

		new RequestBuilder()
				.url(ApiConfig.getFullUrl("/user/account/getAccountsInfo"))
				.put("token", token)
				.type(type)
				.listener(new com.android.volley.Response.Listener<ListResponse<AccountInfoListModel>>() {
					@Override
					public void onResponse(ListResponse<AccountInfoListModel> response) {
						// The list is stored only when the response reports success and carries
						// data; a network error only dismisses the progress dialog.
						if (response.isSuccess() && response.hasData()) {
							List<AccountInfoListModel> list = response.getData();
							UserInfoManager.getInstance().addAccountInfoList(list);
						}
					}
				})
				.errorListener(new com.android.volley.Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ProgressDialog.dismissProgressDialog();
					}
				}).create().send();

	}

	public void cancelKeyBoardIfNecessary() {
		// peekDecorView returns null before the window has a decor view, and then there is nothing
		// to hide.
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			boolean isOpen = imm.isActive();
			if (isOpen) {
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
	}

	private void gotoMainActivity(int position) {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("position", position);
		startActivity(intent);
	}

	private void register() {
		// With back navigation allowed this screen closes before registration starts;
		// getPhoneNumber still reads the pager, which stays usable until the activity is
		// destroyed.
		if (mAllowBack) {
			finish();
		}
		RegisterActivity.register(this, getPhoneNumber());
	}

	public void forgetPassword() {
		// Unlike register, this starts the next screen first and then finishes when back is
		// allowed.
		RegisterActivity.forgetPassword(this, getPhoneNumber());
		if (mAllowBack) {
			finish();
		}
	}

	@SuppressWarnings("ConstantConditions")
	private String getPhoneNumber() {
		String phoneNumber = null;
		// Page 0 uses the typed number, page 1 the stored login name, and any other index gives
		// null.
		switch (mPager.getCurrentItem()) {
			case 0:
				if (fmLogin != null) {
					phoneNumber = fmLogin.getPhoneNumber();
					break;
				}
				// without a login fragment, fall back to the previous login name
			case 1:
				phoneNumber = mPrevLoginName;
				break;
		}

		return phoneNumber;
	}

	private void showNumberUnRegisterDialog(String number) {
		new AlertDialog.Builder(this)
				.setMessage(R.string.phone_num_not_exist)
				.setLeftButton(R.string.positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setRightButton(R.string.reg, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						register();
					}
				}).create().show();
	}

	private void showPasswordErrorDialog(LoginPresenter.PasswordError error) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Fewer than four failed attempts show the server message with a forget-password option;
		// four or more show only the re-enter message with an OK button.
		if (error.getErrorTimes() < 4) {
			builder.setMessage(error.getMessage());
			builder.setLeftButton(R.string.forget_password, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					forgetPassword();
				}
			});

			builder.setRightButton(R.string.positive, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		} else {
			builder.setMessage(R.string.pwd_error_re_input);
			builder.setLeftButton(R.string.positive, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		builder.create().show();
	}

	private void showMessageDialog(String message) {
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setLeftButton(R.string.positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reacts to any request code: a RESULT_OK from a screen started here, such as
		// registration, is passed with its data to this screen's caller before closing.
		switch (resultCode) {
			case RESULT_OK:
				SimpleLogger.log_e("LoginActivity#onActivityResult", data.getStringExtra("CLASS_NAME"));
				setResult(RESULT_OK, data);
				finish();
				break;
		}
	}
}
