/*
 * Package-private contract for a configuration backend. It is initialised with app credentials, an
 * Orange environment, an update mode and a start delay. It is then read by namespace and key with
 * a fallback value, or as a whole namespace map. Listeners are registered per group, and
 * foreground and background changes are reported to it.
 */
package com.obravex.configcenter;

import android.content.Context;
import android.support.annotation.NonNull;

import com.taobao.orange.OConstant;

import java.util.Map;

interface IConfig {
    public void init(Context context, String appKey, String appSecret, OConstant.ENV env, OConstant.UPDMODE updmode, long startDelayTime);
    public String getConfig(String nameSpace, String key, String defualt);
    public Map<String,String> getConfigs(String nameSpace);
    public void registerListener(String groups[], @NonNull ConfigCenter.ConfigListener listener);
    public void unregisterListener(String[] groups);
    public void enterForeground();
    public void enterBackground();
}
