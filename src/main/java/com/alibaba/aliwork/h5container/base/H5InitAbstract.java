/*
 * Starts the container in two phases. start builds an H5ManageConfig from the subclass's builder
 * and hands it to initH5Manager, and lazyInit later starts the UC service and the offline package
 * update on the manager. Each phase returns silently when the manager, the builder or the built
 * config is null.
 */
package com.alibaba.aliwork.h5container.base;

import com.alibaba.aliwork.h5container.H5ManageConfig;
import com.alipay.mobile.nebula.util.H5Log;

/**
 * Description:h5容器初始化
 */

public abstract class H5InitAbstract implements BaseH5Init {

    private static final String TAG = "BaseH5InitHandler";

    /**
     * This initializer runs while the H5InitAbstract constructor executes, before any subclass
     * field initializer, so a getH5Manager implementation cannot rely on its own instance fields
     * being set yet.
     */
    protected BaseH5Manager mH5Manager = getH5Manager();

    @Override
    public void start() {
        if (mH5Manager == null) {
            return;
        }

        H5ManageConfig.Builder configBuilder = getConfigBuilder();
        if (configBuilder == null) {
            return;
        }
        H5ManageConfig manageConfig = configBuilder.build();
        if (manageConfig == null) {
            return;
        }

        initH5Manager(manageConfig);
        H5Log.d(TAG, "start");
    }

    @Override
    public void lazyInit() {
        if (mH5Manager == null) {
            return;
        }
        mH5Manager.setupUcService();
        // In H5ManagerAbstract, prepareAllApp does nothing until init has set the app provider, so
        // lazyInit only has an effect after that init.
        mH5Manager.prepareAllApp();
        H5Log.d(TAG, "lazyInit");
    }
}
