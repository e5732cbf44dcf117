/*
 * Keeps the upload token's expiry state in memory and mirrors the token, its lifetime and its save
 * time into SecurityBox storage. isExpired can therefore recover that state after the object is
 * recreated. saveToken writes all three values; isExpired reloads from storage only while either
 * in-memory value is still zero.
 */
package com.obravex.tools.upload.session;

import com.obravex.security.SecurityBox;
import com.obravex.security.SecurityStorage;

/**
 * Session会话，用来保存数据
 */

public class Session {

    private long lastRefreshTime = 0; // 上次刷新的时间
    private long duration = 0; // Token有效期

    /**
     * duration holds a lifetime, not a timestamp. Validity is counted from the time of saving, not
     * from the server's create time.
     */
    public synchronized void saveToken(String token, long duration) {
        this.duration = duration;
        this.lastRefreshTime = System.currentTimeMillis();
        // 存数据
        SecurityStorage storage = SecurityBox.getInstance().getStorage();
        storage.putString("upload_token", token);
        storage.putLong("upload_duration", this.duration);
        storage.putLong("upload_last_refresh_time", this.lastRefreshTime);
    }

    public synchronized String getToken() {
        return SecurityBox.getInstance().getStorage().getString("upload_token");
    }

    public synchronized String getAppKey() {
        return SecurityBox.getInstance().getStorage().getString("django_appkey");
    }

    public synchronized String getAppSecret() {
        return SecurityBox.getInstance().getStorage().getString("diango_secrect");
    }


    /**
     * Worked case: a token saved at 1000 with duration 7200000 stays valid up to now = 7201000 and
     * counts as expired from 7201001 on; a save time later than now, as after the clock moves
     * back, also counts as expired.
     */
    public synchronized boolean isExpired() {
        if ( duration == 0 || lastRefreshTime == 0) {
            // 读取持久化数据
            SecurityStorage storage = SecurityBox.getInstance().getStorage();
            duration = storage.getLong("upload_duration");
            lastRefreshTime = storage.getLong("upload_last_refresh_time");
        }
        long now = System.currentTimeMillis();
        if (lastRefreshTime == 0 || duration == 0) {
            // 还未刷新过，则认定为失效吧
            return true;
        } else if (lastRefreshTime > now) {
            // 上次刷新时间比现在还晚，认为失效
            return true;
        }
        // 由上次刷新时间+有效时间，来判断是否失效
        return lastRefreshTime + duration < now;
    }

}
