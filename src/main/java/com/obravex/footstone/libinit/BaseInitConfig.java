/*
 * Base for each library's init config, which always carries a CommonInitConfig. The generic
 * Builder creates the concrete config by reflection from the class passed in. build refuses to
 * return it until setCommonInitConfig has been called. E is the concrete builder type, so setters
 * chain without casts.
 */
package com.obravex.footstone.libinit;

import android.support.annotation.NonNull;

public abstract class BaseInitConfig {

    protected CommonInitConfig commonInitConfig;
    public CommonInitConfig getCommonInitConfig() {
        return commonInitConfig;
    }

    public static abstract class Builder<T extends BaseInitConfig, E extends Builder>{
        protected T config;
        public Builder(Class<T> type){
            try {
                // The concrete class needs an accessible no-arg constructor; if reflection fails,
                // the stack trace is printed and config stays null.
                config = type.newInstance();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }

        public T build(){
            // The only required field, so build throws before handing out a config without shared
            // settings.
            if(config.commonInitConfig == null){
                throw new IllegalArgumentException("Required parameter commonInitConfig missing, Please setCommonInitConfig() first");
            }
            return config;
        }

        public E setCommonInitConfig(@NonNull CommonInitConfig commonInitConfig) {
            this.config.commonInitConfig = commonInitConfig;
            // An unchecked cast that hands back the subclass builder type; it holds only when E is
            // the builder's own class.
            return (E)this;
        }
    }
}
