/*
 * A process-wide singleton, built lazily through the holder-class idiom, that stores a weak
 * reference to the current SDK meeting manager. It also supplies a ring time in milliseconds and a
 * fixed maximum member count of 20.
 */
package com.alibaba.meeting.detail.manager;

import android.support.annotation.Nullable;

import com.obravex.meeting.api.AMSDKMeetingManager;

import java.lang.ref.WeakReference;

public class AlilangMeetingManager {

    /**
     * Zero means unset; getMobileRingTime replaces it with 20 on first read. It is volatile so a
     * write on one thread is seen on others.
     */
    private volatile int mMobileRingTime;
    private WeakReference<AMSDKMeetingManager> mMeetingManager;

    private AlilangMeetingManager() {}

    private static class ManagerHolder {
        /**
         * Class loading of the holder creates the instance on the first getInstance call, with no
         * explicit locking.
         */
        public static AlilangMeetingManager sMeetingManager = new AlilangMeetingManager();
    }

    public static AlilangMeetingManager getInstance() {
        return ManagerHolder.sMeetingManager;
    }

    public void updateCurrentMeetingManager(AMSDKMeetingManager meetingManager) {
        // A weak reference, so the manager can be garbage-collected; getCurrentMeetingManager then
        // returns null.
        mMeetingManager = new WeakReference<>(meetingManager);
    }

    public int getMobileRingTime() {
        // Example: an unset value of 0 becomes 20, and the method returns 20 * 1000 = 20000.
        if (mMobileRingTime == 0) {
            mMobileRingTime = 20;
        }

        return mMobileRingTime * 1000;
    }

    @Nullable
    public AMSDKMeetingManager getCurrentMeetingManager() {
        if (mMeetingManager != null) {
            return mMeetingManager.get();
        }

        return null;
    }

    /**
     * Drops the reference; later getCurrentMeetingManager calls return null until
     * updateCurrentMeetingManager is called again.
     */
    public void releaseMeetingManager() {
        if (mMeetingManager != null) {
            mMeetingManager = null;
        }
    }

    public int getMaxMeetingMemberNum() {
        return 20;
    }
}
