/*
 * Adds extra fields to Java crash reports: a crash listener registered with the HA crash service
 * returns a map with the simulator flag, the last activity under three keys, the activity stack
 * and the build version. Each call to registerCrashListener adds one more listener.
 */
package com.obravex.loggor.init;

import android.text.TextUtils;

import com.alibaba.ha.adapter.AliHaAdapter;
import com.alibaba.ha.adapter.service.activity.ActivityNameManager;
import com.alibaba.ha.adapter.service.crash.JavaCrashListener;
import com.obravex.common.log.Logger;

import java.util.HashMap;
import java.util.Map;

class CrashListenerHelper {

    static void registerCrashListener(String buildVersion, boolean simulator) {
        //crash监听
        CrashInfoListener crashInfoListener = new CrashInfoListener(buildVersion, simulator);
        AliHaAdapter.getInstance().crashService.addJavaCrashListener(crashInfoListener);
    }

    private static class CrashInfoListener implements JavaCrashListener {

        private String buildVersion;
        private boolean simulator;

        public CrashInfoListener(String buildVersion, boolean simulator) {
            this.buildVersion = buildVersion;
            this.simulator = simulator;
        }

        @Override
        public Map<String, Object> onCrashCaught(Thread thread, Throwable throwable) {

            // The map is returned even when collection fails, keeping whatever fields were added
            // before the exception.
            HashMap<String, Object> map = new HashMap<>();

            try {
                Logger.errorObjects("loggor", "===========crash point==========");
                String lastActivity = ActivityNameManager.getInstance().getLastActivity();
                String activityNameStack = ActivityNameManager.getInstance().getActivityList();

                // Always present, as "true" or "false".
                map.put("isSimulator", String.valueOf(simulator));

                // Null or empty values are left out rather than reported as empty fields.
                if (!TextUtils.isEmpty(lastActivity)) {
                    map.put("_controller", lastActivity);
                    map.put("_field_page", lastActivity);
                    map.put("PAGE", lastActivity);
                }
                if (!TextUtils.isEmpty(activityNameStack)) {
                    map.put("_controllers", activityNameStack);
                }
                if (!TextUtils.isEmpty(buildVersion)) {
                    map.put("buildVersion", buildVersion);
                }
            } catch (Exception e) {
                // Exceptions raised while collecting are logged and swallowed, so the crash report
                // still goes out.
                Logger.debugObjects("loggor", "onCrashCaught occur Exception:" + e.getMessage());
            }

            return map;
        }

    }
}
