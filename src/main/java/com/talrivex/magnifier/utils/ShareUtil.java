/*
 * Shares a title, text, link and a fixed icon image through the Umeng social SDK. The single
 * instance registers app credentials for WeChat, Sina Weibo and QQ/Qzone when it is first created.
 * setShare stores the content, and openShareBoard shows a board of five platforms and builds the
 * share for the one the user picks. Outcome toasts come from the ShareResultListener that is
 * passed in.
 */
package com.talrivex.magnifier.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.talrivex.magnifier.R;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareUtil {

    public final static String DEAFULT_TITLE = "下载即送10元现金，还有免费10万体验金等你拿！";
    public final static String DEAFULT_CONTENT = "24小时盈利，盈利率高达125%，随时可提现！";

    private static ShareUtil sInstance;
    private String mTitle;
    private String mContent;
    private String mTargetUrl;

    /**
     * Runs once, inside the first getInstance call, so the platforms are configured before any
     * board opens.
     */
    private ShareUtil() {
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        //微博 appkey appsecret
        PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET");
        //QQ和Qzone appid appkey
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
    }

    public static ShareUtil getInstance() {
        if (sInstance == null) {
            sInstance = new ShareUtil();
        }
        return sInstance;
    }

    /**
     * These values are read when the user taps a platform, not when the board opens, so the last
     * call before the tap wins.
     */
    public void setShare(String title, String content, String targetUrl) {
        mTitle = title;
        mContent = content;
        mTargetUrl = targetUrl;
    }

    public void openShareBoard(final Activity activity, final ShareResultListener listener) {
        // Posting to the UI thread lets callers open the board from a background thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new ShareAction(activity)
                        .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA, SHARE_MEDIA.QQ)
                        .setShareboardclickCallback(new ShareBoardlistener() {
                            @Override
                            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {

                                // A new ShareAction per tap targets only the chosen platform; e.g.
                                // tapping QQ shares to QQ with the icon and reports through
                                // listener.
                                ShareAction shareAction = new ShareAction(activity)
                                        .withMedia(new UMImage(activity, R.drawable.umeng_share_icon))
                                        .setPlatform(share_media)
                                        .setCallback(listener);
                                // Empty or null fields are left out rather than set blank, so
                                // after setShare(null, null, null) only the icon image is
                                // attached.
                                if (!TextUtils.isEmpty(mTitle)) {
                                    shareAction.withTitle(mTitle);
                                }
                                if (!TextUtils.isEmpty(mContent)) {
                                    shareAction.withText(mContent);
                                }
                                if (!TextUtils.isEmpty(mTargetUrl)) {
                                    shareAction.withTargetUrl(mTargetUrl);
                                }

                                shareAction.share();
                            }
                        })
                        .open();
            }
        });
    }

    /**
     * Reports each outcome with a short toast: success, failure or cancellation.
     */
    public static class ShareResultListener implements UMShareListener {
        @Override
        public void onResult(SHARE_MEDIA share_media) {
            ToastUtil.showShortToastMsg("分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            ToastUtil.showShortToastMsg("分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            ToastUtil.showShortToastMsg("分享已取消");
        }
    }
}
