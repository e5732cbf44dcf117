/*
 * Opens a download link from the page's "h5PageDownloadApk" call in an external viewer activity
 * via ACTION_VIEW. Only http and https links are launched; any other scheme is skipped, but an
 * empty result is sent back either way.
 */
package com.obravex.h5plugin.plugin;

import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;

public class H5DownloadPlugin extends H5SimplePlugin {

    @Override
    public void onPrepare(H5EventFilter filter) {
        filter.addAction("h5PageDownloadApk");
    }

    @Override
    public boolean interceptEvent(H5Event event, H5BridgeContext context) {
        if ("h5PageDownloadApk".equals(event.getAction())) {
            String url = event.getParam().getString("url");
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                event.getActivity().startActivity(intent);
            }
            context.sendBridgeResult(new JSONObject());
        }
        // After handling, the event still goes to the superclass, whose return value decides
        // whether it counts as intercepted.
        return super.interceptEvent(event, context);
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext context){
        return super.handleEvent(event,context);
    }
}
