/*
 * Turns each custom push message into a PushPopupActivity launch, copying its title, its text and
 * two extra fields into the intent.
 */
package com.talrivex.magnifier.service;

import android.content.Context;
import android.content.Intent;

import com.talrivex.magnifier.activity.PushPopupActivity;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

/**
 * 推送消息：自定义消息弹出 PushPopupActivity。消息的 extra 带 message_type（"1" 系统消息，"2" 交易提醒）
 * 和 messageId（系统消息的 id）。
 */
public class PushMessageHandler extends UmengMessageHandler {

    @Override
    public void dealWithCustomMessage(Context context, UMessage message) {
        Intent intent = new Intent(context, PushPopupActivity.class);
        // The context here need not be an activity, and starting an activity from any other kind
        // of context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("title", message.title);
        intent.putExtra("message", message.text);
        // An absent extra key stores null, so the popup sees the string as missing.
        intent.putExtra("message_type", message.extra.get("message_type"));
        intent.putExtra("messageId", message.extra.get("messageId"));
        context.startActivity(intent);
    }
}
