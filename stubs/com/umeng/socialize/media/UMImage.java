/* Stand-in for Umeng social share (com.umeng.socialize.media.UMImage): the image to share, by resource id. */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, int resId) {
    }
}
