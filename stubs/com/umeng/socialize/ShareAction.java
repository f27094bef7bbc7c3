/*
 * Stand-in for Umeng social share (com.umeng.socialize.ShareAction): no share board and no
 * platform apps. open() picks the first platform of the display list, share() reports success
 * for the chosen platform.
 */
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {

    private final Activity mActivity;
    private SHARE_MEDIA[] mDisplayList = new SHARE_MEDIA[0];
    private ShareBoardlistener mBoardListener;
    private SHARE_MEDIA mPlatform;
    private UMShareListener mListener;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        mDisplayList = platforms;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        mBoardListener = listener;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * Content is dropped here; the real ShareAction keeps it to share.
     */
    public ShareAction withMedia(UMImage image) {
        return this;
    }

    public ShareAction withTitle(String title) {
        return this;
    }

    public ShareAction withText(String text) {
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        return this;
    }

    /**
     * The board "chooses" the first platform of the display list.
     */
    public void open() {
        // Called at once on the caller's thread; no board is shown.
        if (mBoardListener != null && mDisplayList.length > 0) {
            mBoardListener.onclick(new SnsPlatform(mDisplayList[0]), mDisplayList[0]);
        }
    }

    /**
     * Only onResult is ever called, with null unless setPlatform ran.
     */
    public void share() {
        if (mListener != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mListener.onResult(mPlatform);
                }
            });
        }
    }
}
