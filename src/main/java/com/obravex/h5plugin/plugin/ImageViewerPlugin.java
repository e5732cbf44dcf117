/*
 * Handles the imageViewer bridge action from an H5 page. parseImageUrls reads the image URLs from
 * the event's images array, and showImageViewer opens them in a full-screen viewer at a clamped
 * start index. Each path through showImageViewer sends the page one bridge result, either success
 * or error code 2.
 */
package com.obravex.h5plugin.plugin;

import android.app.Activity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.alipay.mobile.nebula.util.H5Utils;
import com.obravex.imageviewer.ImageShowSelectUtil;
import com.obravex.imageviewer.MultiImageShowFragment;

import java.util.ArrayList;

public class ImageViewerPlugin extends H5SimplePlugin {

    @Override
    public void onPrepare(H5EventFilter filter) {
        filter.addAction("imageViewer");
    }

    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext context) {
        String action = event.getAction();
        if ("imageViewer".equals(action)) {
            showImageViewer(event.getActivity(), event.getParam(), context);
            // Returning true marks the action as handled here, so it is not passed on to the
            // superclass.
            return true;
        }
        return super.handleEvent(event, context);
    }

    private void showImageViewer(Activity activity, JSONObject param, H5BridgeContext bridge) {
        ArrayList<String> imgsUrl = parseImageUrls(param.getJSONArray("images"));
        // Null means the images array is absent. An empty list also comes back when the very first
        // entry is malformed, so both cases get error code 2.
        if (imgsUrl == null || imgsUrl.size() == 0) {
            JSONObject result = new JSONObject();
            result.put("errorCode", "2");
            result.put("success", false);
            result.put("errorMessage", "get images url error");
            bridge.sendBridgeResult(result);
            return;
        }
        int index = H5Utils.getInt(param, "init");
        // An out-of-range start index falls back to 0. For example, init 5 with 3 urls, or init
        // -1, both open the first image.
        ImageShowSelectUtil.showImages(activity, imgsUrl, null, null, null
                , (index < 0 || index >= imgsUrl.size()) ? 0 : index, MultiImageShowFragment.MODE_ACTION);

        // Success is reported as soon as the viewer is asked to open, not when the user closes it.
        JSONObject result = new JSONObject();
        result.put("success", true);
        result.put("errorCode", "0");
        bridge.sendBridgeResult(result);
    }

    private ArrayList<String> parseImageUrls(JSONArray jsonArray) {
        if (jsonArray == null) {
            return null;
        }
        int count = jsonArray.size();
        ArrayList<String> list = new ArrayList<String>(count);
        // stops at the first malformed entry and keeps the urls read so far
        try {
            for (int i = 0; i < count; i++) {
                // Each entry is expected to be an object whose u field holds the url.
                list.add(jsonArray.getJSONObject(i).getString("u"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
