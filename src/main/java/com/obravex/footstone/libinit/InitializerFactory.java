/*
 * Pairs one initializer class with the config it needs. InitManager instantiates the class from
 * getInitializerType by reflection and passes the result of createConfig to its init. The
 * application and main-process flag stored at construction are there for subclasses to build that
 * config.
 */
package com.obravex.footstone.libinit;

import android.app.Application;

public abstract class InitializerFactory<T extends BaseInitializer, E extends BaseInitConfig> {

    protected Application application;
    protected boolean isMainProcess;

    public InitializerFactory(Application application, boolean isMainProcess) {
        this.application = application;
        this.isMainProcess = isMainProcess;
    }

    public abstract Class<T> getInitializerType();

    public abstract E createConfig();
}
