package com.obravex.footstone.libinit;

/**
 * InitManager creates these by reflection through a no-arg constructor; a false result is only
 * logged.
 */
public abstract class BaseInitializer<T extends BaseInitConfig> {
    /**
     * init method need to be implemented or return false;
     * @return init result, success return true, or false;
     */
    public abstract boolean init(T initConfig);
}
