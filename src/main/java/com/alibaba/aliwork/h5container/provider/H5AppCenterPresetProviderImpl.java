/*
 * Supplies the Nebula app center with the set of common-resource app ids given at construction,
 * and returns null for every other preset query.
 */
package com.alibaba.aliwork.h5container.provider;

import com.alipay.mobile.nebula.appcenter.H5PresetPkg;
import com.alipay.mobile.nebula.provider.H5AppCenterPresetProvider;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * 内置应用的配置，提供公共资源应用列表；
 */
public class H5AppCenterPresetProviderImpl implements H5AppCenterPresetProvider {
    private HashSet<String> mAppList;

    public H5AppCenterPresetProviderImpl(HashSet<String> list) {
        mAppList = list;
    }

    @Override
    public Set<String> getCommonResourceAppList() {
        // Returns a shallow copy of the set, so callers that add or remove ids do not change the
        // stored set. A null list stays null.
        return mAppList == null ? null : (Set) mAppList.clone();
    }

    @Override
    public Set<String> getEnableDegradeApp() {
        return null;
    }

    @Override
    public H5PresetPkg getH5PresetPkg() {
        return null;
    }

    @Override
    public InputStream getPresetAppInfo() {
        return null;
    }

    @Override
    public InputStream getPresetAppInfoObject() {
        return null;
    }

    @Override
    public String getTinyCommonApp() {
        return null;
    }
}
