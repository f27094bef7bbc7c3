/*
 * Builds a login screen in one of two modes chosen by the factory arguments: a stored-name mode
 * that shows the last login name (masked, under an avatar) and hides the phone entry, and a
 * phone-entry mode with a large logo and an editable phone field, optionally prefilled. onAttach
 * reads the arguments and prepares the drawables and paddings that onViewCreated and the
 * soft-keyboard callbacks later place on the account header, so it must run first. Text watchers
 * on both fields keep the login button enabled only for an 11-character phone (or a stored name)
 * plus a password of at least 6 characters. A click hands the name and password to the hosting
 * LoginActivity.login.
 */
package com.talrivex.magnifier.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.magnifier.AppPrefs;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.interfaces.SoftKeyboardListener;
import com.talrivex.magnifier.utils.TextUtil;
import com.talrivex.magnifier.utils.ToastUtil;
import com.talrivex.magnifier.utils.Validator;
import com.talrivex.magnifier.utils.ViewUtil;

public class LoginFragment extends BaseFragment implements SoftKeyboardListener {
    /**
     * 上一个页面传入的手机号
     */
    private String mPrevPageName;
    private EditText etLoginName;
    private ImageView ivClearLoginName;
    private EditText etPassword;
    private ImageView ivClearPassword;
    private Button btLogin;
    private TextView tvAccount;
    /**
     * Read from AppPrefs only in stored-name mode and stays null otherwise, which is why the
     * password watcher can test just its emptiness.
     */
    private String mPrevLoginName;
    /**
     * Intrinsic-size logo shown above the account text while the keyboard is hidden.
     */
    private Drawable mAvatarOnTop;
    /**
     * Half-size copy of the same logo, placed on top of the account text while the keyboard is
     * shown.
     */
    private Drawable mAvatarOnLeft;
    /**
     * Loaded only in phone-entry mode; in stored-name mode it stays null, so setting it as a
     * compound drawable leaves that side empty.
     */
    private Drawable mLogoText;
    private boolean mDesireShowPrevLoginName;
    private int mDrawablePadding;
    private int mDrawablePaddingLarge;

    /**
     * Sets the flag that selects stored-name mode in onAttach.
     */
    public static LoginFragment newInstance(){
        LoginFragment loginFragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putBoolean("SHOW_PREV_LOGIN_NAME", true);
        loginFragment.setArguments(args);
        return loginFragment;
    }

    /**
     * With an empty or null number no arguments are set, so onAttach leaves the flag false and the
     * phone field starts empty.
     */
    public static LoginFragment newInstance(String phoneNumber){
        LoginFragment loginFragment = new LoginFragment();
        if (!TextUtils.isEmpty(phoneNumber)) {
            Bundle args = new Bundle();
            args.putString("PHONE_NUMBER", phoneNumber);
            loginFragment.setArguments(args);
        }
        return loginFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (getArguments() != null) {
            // Defaults to false because the phone-number factory's bundle never carries this key.
            mDesireShowPrevLoginName = getArguments().getBoolean("SHOW_PREV_LOGIN_NAME", false);
            if (!mDesireShowPrevLoginName) {
                mPrevPageName = getArguments().getString("PHONE_NUMBER");
            }
        }


        if (mDesireShowPrevLoginName) {
            mPrevLoginName = AppPrefs.getInstance().getPrevLoginName();
        }
        int mainImgResId;
        // Stored-name mode uses the circular logo; phone-entry mode uses the large logo plus the
        // separate text logo.
        if (mDesireShowPrevLoginName) {
            mainImgResId = R.drawable.ic_logo_circle;
        } else {
            mainImgResId = R.drawable.ic_logo_large;
            mLogoText = getIntrinsicBoundsDrawable(R.drawable.logo_text);
        }
        mAvatarOnTop = getIntrinsicBoundsDrawable(mainImgResId);
        mAvatarOnLeft = scaleAndReboundsDrawable(mainImgResId);

        // Converts dp to pixels; at density 2.0, 15dp gives 30px and 7dp gives 14px, and the int
        // cast drops any fraction.
        mDrawablePaddingLarge = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        mDrawablePadding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_login, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvAccount = (TextView) view.findViewById(R.id.account);
        // The same condition as the phone container below and the login click, so header, input
        // and submitted name always agree. A stored-name mode with no saved name falls to the else
        // branch, showing only the circle logo because mLogoText is null there.
        if (mDesireShowPrevLoginName && !TextUtils.isEmpty(mPrevLoginName)) {
            tvAccount.setText(TextUtil.formatSecretPhoneNumber(mPrevLoginName));
            tvAccount.setCompoundDrawables(null, mAvatarOnTop, null, null);
            tvAccount.setCompoundDrawablePadding(mDrawablePaddingLarge);

        } else {
            tvAccount.setText("");
            tvAccount.setCompoundDrawablePadding(0);
            tvAccount.setCompoundDrawables(null, mAvatarOnTop, null, mLogoText);
            tvAccount.setPadding(0, 0, 0, 0);
            // The account view's parent must be a LinearLayout, or this cast throws.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)tvAccount.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
            tvAccount.setLayoutParams(lp);
            tvAccount.requestLayout();
        }

        view.findViewById(R.id.phone_number_container).setVisibility(!TextUtils.isEmpty(mPrevLoginName) && mDesireShowPrevLoginName ? View.GONE : View.VISIBLE);

        ivClearLoginName = (ImageView) view.findViewById(R.id.iv_clear_phone_number);
        ivClearLoginName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etLoginName != null) {
                    etLoginName.setText("");
                }
            }
        });
        etLoginName = (EditText) view.findViewById(R.id.et_phone_number);
        etLoginName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                ViewUtil.updateClearImageVisibility(etLoginName, ivClearLoginName);
                // A valid 11th character moves focus to the password and enables the button if 6
                // or more password characters are already typed; an invalid 11-character entry
                // shows a toast and disables it, as does any other length.
                if(s.length() == 11){
                    if(Validator.isMobileNumber(s.toString())){
                        // These null checks matter because the prefill below fires this watcher
                        // before etPassword and btLogin are assigned, so focus and button updates
                        // are skipped then.
                        if (etLoginName != null) {
                            etLoginName.clearFocus();
                        }
                        if (etPassword != null) {
                            etPassword.requestFocus();
                            if (btLogin != null) {
                                btLogin.setEnabled(etPassword.getText().length() >= 6);
                            }
                        }
                    } else {
                        if (etLoginName != null) {
                            ToastUtil.makeText(R.string.phone_invalid, etLoginName);
                        }
                        if (btLogin != null) {
                            btLogin.setEnabled(false);
                        }
                    }
                } else {
                    if (btLogin != null) {
                        btLogin.setEnabled(false);
                    }
                }


            }
        });
        etLoginName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                ViewUtil.updateClearImageVisibility(etLoginName, ivClearLoginName);
            }
        });
        if (mPrevPageName != null) {
            // Runs before the password field and button exist, triggering the login-name watcher
            // with those fields still null.
            etLoginName.setText(mPrevPageName);
        }
        ivClearPassword = (ImageView) view.findViewById(R.id.iv_clear_password);
        ivClearPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etPassword != null) {
                    etPassword.setText("");
                }

            }
        });
        etPassword = (EditText) view.findViewById(R.id.et_password);
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                ViewUtil.updateClearImageVisibility(etPassword, ivClearPassword);
                // Without a stored name only the phone length is checked here, not Validator: a
                // 10-character name with a 6-character password leaves the button disabled.
                if (s.length() >= 6) {
                    if (!TextUtils.isEmpty(mPrevLoginName)) {
                        btLogin.setEnabled(true);
                    } else {
                        if (etLoginName != null) {
                            if (etLoginName.getText().length() == 11) {
                                if (btLogin != null) {
                                    btLogin.setEnabled(true);
                                }
                            } else {
                                if (btLogin != null) {
                                    btLogin.setEnabled(false);
                                }
                            }
                        }
                    }

                } else {
                    if (btLogin != null) {
                        btLogin.setEnabled(false);
                    }
                }


            }
        });
        etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                ViewUtil.updateClearImageVisibility(etPassword, ivClearPassword);
            }
        });

        btLogin = (Button) view.findViewById(R.id.login);
        btLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host activity must be a LoginActivity or the cast throws.
                if (!TextUtils.isEmpty(mPrevLoginName) && mDesireShowPrevLoginName) {
                    ((LoginActivity) getActivity()).login(mPrevLoginName, etPassword.getText().toString());
                } else {
                    ((LoginActivity) getActivity()).login(etLoginName.getText().toString(), etPassword.getText().toString());
                }

            }
        });


    }

    /**
     * Bounds are set explicitly because setCompoundDrawables draws with the drawable's own bounds;
     * returns null when no resources are available.
     */
    private Drawable getIntrinsicBoundsDrawable(int resId) {
        Drawable drawable = null;
        if (getResources() != null) {
            drawable = getResources().getDrawable(resId);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable;
    }

    /**
     * Halves each side with integer division, e.g. 200x200 becomes 100x100 and 101 wide becomes
     * 50, without filtering.
     */
    private Drawable scaleAndReboundsDrawable(int resId) {
        Drawable drawable = null;
        if (getResources() != null) {
            Bitmap origin = BitmapFactory.decodeResource(getResources(), resId);
            Bitmap shrinkBitmap = Bitmap.createScaledBitmap(origin, origin.getWidth() / 2, origin.getHeight() / 2, false);
            drawable = new BitmapDrawable(getResources(), shrinkBitmap);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this result code is handled, and only when the extra is present.
        switch (resultCode) {
            case 1721:
                if (data != null && data.hasExtra("PHONE_NUMBER")) {
                    String phone = data.getStringExtra("PHONE_NUMBER");
                    // 返回的手机号码可能为空
                    updatePhoneNumber(phone);
                }
                break;
        }
    }

    /**
     * An empty number leaves the phone field as it is; the cursor goes to the end of a new number.
     * The password is always cleared and focused, and clearing it fires the password watcher,
     * which disables the button.
     */
    private void updatePhoneNumber(String phone) {
        if (!TextUtils.isEmpty(phone)) {
            etLoginName.setText(phone);
            etLoginName.setSelection(phone.length());
        }
        etPassword.requestFocus();
        etPassword.setText("");
    }

    /**
     * Valid only after onViewCreated has assigned the field.
     */
    public String getPhoneNumber() {
        return etLoginName.getText().toString();
    }

    /**
     * Stored-name mode swaps in the half-size avatar; phone-entry mode collapses the text to size
     * 0 and keeps only the text logo on the right, dropping the large logo.
     */
    @Override
    public void onSoftKeyboardShow() {
        if (mDesireShowPrevLoginName) {
            if (tvAccount != null) {
                if (!TextUtils.isEmpty(mPrevLoginName)) {
                    tvAccount.setText(TextUtil.formatSecretPhoneNumber(mPrevLoginName));
                }
                tvAccount.setCompoundDrawablePadding(mDrawablePaddingLarge);
                tvAccount.setCompoundDrawables(null, mAvatarOnLeft, null, null);
            }
        } else {
            if (tvAccount != null) {
                tvAccount.setText("");
                tvAccount.setTextSize(0);
                tvAccount.setPadding(0, 0, 0, 0);
                tvAccount.setCompoundDrawablePadding(mDrawablePadding);
                tvAccount.setCompoundDrawables(null, null, mLogoText, null);
            }
        }

    }

    /**
     * Restores the header set in onViewCreated, except that phone-entry mode keeps the text size
     * at 0 after the keyboard has been shown.
     */
    @Override
    public void onSoftKeyboardHide() {
        if (mDesireShowPrevLoginName) {
            if (tvAccount != null) {
                tvAccount.setCompoundDrawablePadding(mDrawablePaddingLarge);
                tvAccount.setCompoundDrawables(null, mAvatarOnTop, null, null);
                if (!TextUtils.isEmpty(mPrevLoginName)) {
                    tvAccount.setText(TextUtil.formatSecretPhoneNumber(mPrevLoginName));
                }
            }
        } else {
            if (tvAccount != null) {
                tvAccount.setText("");
                tvAccount.setTextSize(0);
                tvAccount.setPadding(0, 0, 0, 0);
                tvAccount.setCompoundDrawablePadding(mDrawablePadding);
                tvAccount.setCompoundDrawables(null, mAvatarOnTop, null, mLogoText);
            }
        }

    }
}
