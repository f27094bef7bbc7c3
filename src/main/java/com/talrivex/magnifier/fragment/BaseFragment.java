package com.talrivex.magnifier.fragment;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.dialog.SimpleAlertDialog;
import com.talrivex.magnifier.network.RequestManager;

/**
 * Base of the app's fragments: like BaseActivity, tags its requests with its class name and
 * cancels them when it stops, and shows the app's alerts.
 */
public class BaseFragment extends Fragment {

    /**
     * The tag is the class name, so all instances of one fragment class share it. Stopping one
     * cancels the pending requests of the others.
     */
    protected String getRequestTag() {
        return getClass().getSimpleName();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Anything sent with this tag is cancelled on every stop. A subclass that needs its data
        // after returning must request it again, as HallFragment does in onResume.
        RequestManager.cancelRequest(getRequestTag());
    }

    /**
     * Shows the message with a "确定" button that closes it.
     */
    protected void showAlertDialog(int msgResId) {
        FragmentActivity activity = getActivity();
        // getActivity() is null once the fragment is detached, and a finishing activity cannot
        // show a window. The alert is skipped in both cases.
        if (activity != null && !activity.isFinishing()) {
            // A null listener leaves the button's default behaviour: it just closes the dialog.
            new SimpleAlertDialog.Builder(activity).setMessage(msgResId)
                    .setPositiveButton(R.string.positive, null).create().show();
        }
    }

    /**
     * Tells that the trading account is not activated yet and offers to activate it on the
     * bind-account page.
     */
    protected void showActivateDialog() {
        final FragmentActivity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            new SimpleAlertDialog.Builder(activity).setMessage(R.string.you_have_not_activated_cainiu_yet)
                    .setPositiveButton(R.string.active, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The listener replaces the default dismiss, so it closes the dialog
                            // itself before opening the page.
                            dialog.dismiss();
                            WebActivity.openBindAccount(activity);
                        }
                    })
                    .setNegativeButton(R.string.negative, null).create().show();
        }
    }

    /**
     * Tells that the user must log in first and offers the login screen.
     */
    protected void showLoginFirstDialog() {
        final FragmentActivity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            new SimpleAlertDialog.Builder(activity).setMessage(R.string.not_login_tip)
                    .setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            LoginActivity.enter(activity);
                        }
                    })
                    .setNegativeButton(R.string.back, null).create().show();
        }
    }
}
