// Stand-in for the Nebula H5 container (com.alipay.mobile.nebula.baseprovider): offline-package
// updates. The subclass fills in the request; the container adds the apps asked for. There is no
// package server to ask here, so each request is kept in REQUESTS and answered, on another thread,
// as not finished and without update.
package com.alipay.mobile.nebula.baseprovider;

import com.alibaba.fastjson.JSON;
import com.alipay.mobile.nebula.appcenter.api.H5UpdateAppParam;
import com.alipay.mobile.nebula.appcenter.model.AppReq;
import com.alipay.mobile.nebula.provider.H5AppProvider;
import com.alipay.mobile.nebula.util.H5Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public abstract class H5BaseAppProvider implements H5AppProvider {
    public static final List<AppReq> REQUESTS = Collections.synchronizedList(new ArrayList<AppReq>());

    public abstract AppReq setReq(AppReq req);

    @Override
    public void updateApp(final H5UpdateAppParam param) {
        AppReq req = setReq(new AppReq());
        req.query = JSON.toJSONString(param.getAppMap() == null ? new HashMap<String, String>() : param.getAppMap());
        REQUESTS.add(req);
        H5Log.d("H5BaseAppProvider", "no package server for " + req.httpReqUrl + " query " + req.query);
        if (param.getUpdateCallback() != null) {
            new Thread(() -> param.getUpdateCallback().onResult(false, false), "H5UpdateApp").start();
        }
    }
}
