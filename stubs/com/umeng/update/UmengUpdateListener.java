/* Stand-in for Umeng update (com.umeng.update.UmengUpdateListener). */
package com.umeng.update;

public interface UmengUpdateListener {
    /**
     * @param updateStatus 0 update available, 1 no update, 3 time out
     */
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
