/*
 * Shows the details of one system message. onCreate inflates the layout and binds the title,
 * content and time TextViews. It then requests the message whose id the launching intent carries
 * as the "id" extra. The response listener writes into those same fields, so initView has to run
 * before the request is sent. A successful response fills the three views, while a server-side
 * failure shows the returned message as a toast.
 */
package com.talrivex.magnifier.activity.found;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.model.gson.MessageInfoModel;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.utils.DateUtil;
import com.talrivex.magnifier.utils.TextUtil;
import com.talrivex.magnifier.utils.ToastUtil;

public class SysMsgInfoActivity extends BaseActivity {
    private TextView mTitle;
    private TextView mContent;
    private TextView mTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sysmsg_info);
        // Binding the views first matters because the response callback writes straight into
        // mTitle, mTime and mContent and would hit null fields otherwise.
        initView();
        requestSysMsgInfo();

    }

    private void requestSysMsgInfo() {
        // Without an "id" extra, or with an empty one, no request is sent and the views keep
        // whatever text the layout gives them.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("id"))) {
            new RequestBuilder()
                    .url(ApiConfig.getFullUrl("/sms/message/systemMessageInfo"))
                    .put("messageId", getIntent().getStringExtra("id"))
                    .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<MessageInfoModel>>() {
                    }.getType())
                    .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<MessageInfoModel>>() {
                        @Override
                        public void onResponse(com.talrivex.magnifier.model.newmodel.Response<MessageInfoModel> response) {
                            // isSuccess separates a server-side refusal from a transport error;
                            // transport errors never reach this listener and go to
                            // SimpleErrorListener instead.
                            if (response.isSuccess()) {
                                mTitle.setText(response.getData().getTitle());
                                // The update date is formatted by DateUtil.getTimeYYmm before
                                // display rather than shown raw.
                                mTime.setText(DateUtil.getTimeYYmm(response.getData().getUpdateDate()));
                                mContent.setText(TextUtil.angleOfCharacter(response.getData().getContent()));
                            } else {
                                // On failure the views are left untouched and only the server's
                                // message is shown.
                                ToastUtil.showShortToastMsg(response.getMsg());
                            }
                        }
                    })
                    .errorListener(new SimpleErrorListener())
                    .create()
                    .send(getRequestTag());
        }
    }

    private void initView() {
        mTitle = (TextView) findViewById(R.id.tv_title);
        mContent = (TextView) findViewById(R.id.tv_content);
        mTime = (TextView) findViewById(R.id.tv_time_header);


    }
}
