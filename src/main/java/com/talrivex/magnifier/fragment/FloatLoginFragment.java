/*
 * Inflates the bar and wires its button to the login screen. It keeps no state and checks no login
 * status itself, so when it shows is left to the screen that hosts it.
 */
package com.talrivex.magnifier.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.account.LoginActivity;

/**
 * 浮在页面底部的登录条（模拟练习、节日游戏）：未登录时显示，点击去登录。
 */
public class FloatLoginFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_float_login, container, false);
        view.findViewById(R.id.btn_float_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.enter(getActivity());
            }
        });
        return view;
    }
}
