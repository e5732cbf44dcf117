/*
 * Process-wide registry of tab settings, keyed by container scheme. loadConfig parses a JSON
 * config with fastjson into TabConfig, builds a TabPageSetting whose items are instantiated by
 * class name, and stores it under the config key. The first addSetting call also registers
 * TabPageRouteBus once, which reads this map through getSettings to resolve schemes. The map is
 * created lazily, so lookups return null before anything is added.
 */
package com.obravex.uiskeleton.tabpage;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.footstone.extension.BundlePlatform;
import com.obravex.common.log.LiteLogger;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class TabPageManager {
    private static TabPageManager instance = new TabPageManager();
    /**
     * Null until the first addSetting; getSetting and getSettings return null until then.
     */
    private HashMap<String, TabPageSetting> settings;
    /**
     * Ensures the route bus is registered with the bundle context at most once.
     */
    private boolean routeBusRegistered = false;

    private TabPageManager() {
    }

    public static TabPageManager getInstance() {
        return instance;
    }

    private void registerRouteBus() {
        if (!routeBusRegistered) {
            TabPageRouteBus routeBus = new TabPageRouteBus();
            BundlePlatform.getBundleContext().registerRouterBus(routeBus);
            routeBusRegistered = true;
        }
    }

    public TabPageSetting getSetting(String scheme) {
        if (settings == null) {
            return null;
        }

        return settings.get(scheme);
    }

    protected Map<String, TabPageSetting> getSettings() {
        return settings;
    }

    public boolean loadConfig(String config) {
        TabConfig tabConfig = JSON.parseObject(config, TabConfig.class);

        // Null when the config has no tabs or none of its item classes could be instantiated;
        // nothing is stored then.
        TabPageSetting tabSetting = buildSetting(tabConfig);
        if (tabSetting == null) {
            return false;
        }
        // Stored under the raw config key, not the Builder's defaulted one: with an empty key the
        // Builder prefixes item schemes with "tabs", but addSetting rejects the empty key and
        // returns false.
        return addSetting(tabConfig.key, tabSetting);
    }

    public boolean addSetting(String tabScheme, TabPageSetting setting) {
        if (settings == null) {
            settings = new HashMap<>();
        }
        // Runs before validation, so even a rejected setting activates routing.
        registerRouteBus();

        if (!TextUtils.isEmpty(tabScheme) && setting != null) {
            // A repeated key replaces the earlier setting.
            settings.put(tabScheme, setting);
            return true;
        }

        return false;
    }

    private TabPageSetting buildSetting(TabConfig tabConfig) {
        if (tabConfig == null || tabConfig.tabs == null) {
            return null;
        }
        TabPageSetting.Builder build = new TabPageSetting.Builder(tabConfig.key);

        build.setContainer(tabConfig.container);
        build.setFlag(tabConfig.flag);

        for (TabInfo tabInfo : tabConfig.tabs) {
            // A failed instantiation gives null, which addItem skips, so the remaining items shift
            // to lower positions.
            TabPageSetting.TabItem tempTabItem = createTabItem(tabInfo.tabItem);
            build.addItem(tabInfo.scheme, tempTabItem);
        }

        return build.build();
    }

    /**
     * Any failure is logged and returns null instead of throwing.
     */
    private TabPageSetting.TabItem createTabItem(String className) {
        TabPageSetting.TabItem tempTabItem = null;
        if (TextUtils.isEmpty(className)) {
            LiteLogger.error("TabPageManager", "Tab Item class name is empty");
            return null;
        }
        try {
            Class<?> objClass = Class.forName(className);
            // The class needs an accessible no-arg constructor and must extend TabItem; a failed
            // cast is logged and yields null.
            tempTabItem = (TabPageSetting.TabItem) objClass.newInstance();
        } catch (ClassNotFoundException e) {
            LiteLogger.error("TabPageManager", "Can not find Tab Item class " + className);
            e.printStackTrace();
        } catch (InstantiationException e) {
            LiteLogger.error("TabPageManager", "Init Tab Item class failed: " + className);
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            LiteLogger.error("TabPageManager", "Can not access Tab Item class failed: " + className);
            e.printStackTrace();
        } catch (ClassCastException e) {
            LiteLogger.error("TabPageManager", "Tab Item class is not a TabItem: " + className);
            e.printStackTrace();
        }

        return tempTabItem;
    }

    /**
     * Shape of the JSON config: container is an activity class name, flag a launch mode, and each
     * tab pairs a scheme with a TabItem class name.
     */
    static class TabConfig implements Serializable {
        public String key;
        public String container;
        public String flag;
        public TabInfo[] tabs;
    }

    static class TabInfo implements Serializable {
        public String scheme;
        public String tabItem;
    }
}
