/*
 * Shows a one-column action-sheet selector for the singleSelect bridge action and replies with the
 * chosen index. Cancel is reported as the item count, one past the last button. bridgeContext is
 * set while a selector awaits an answer and is cleared by select or cancel, which lets the back
 * action close the selector and send the cancel index itself. Each call builds a new selector and
 * adapter that replace the previous ones.
 */
package com.obravex.h5plugin.plugin;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.alipay.mobile.nebula.util.H5Utils;
import com.obravex.uikit.component.actionsheet.ActionSheetSelector;
import com.obravex.uikit.component.actionsheet.BaseSelectorAdapter;

import java.util.ArrayList;
import java.util.List;

public class SingleSelectPlugin extends H5SimplePlugin {

    ActionSheetSelector selector;
    SelectorItemsAdapter adapter;

    /**
     * Non-null only between showing a selector and answering it, so the back action answers at
     * most once per selector.
     */
    private H5BridgeContext bridgeContext;

    @Override
    public void onPrepare(H5EventFilter filter) {
        filter.addAction("singleSelect");
        filter.addAction("h5PagePhysicalBack");
    }

    @Override
    public boolean interceptEvent(H5Event event, H5BridgeContext context) {
        if ("singleSelect".equals(event.getAction())) {
            showSelector(event.getActivity(), event.getParam(), context);
            return true;
        } else if ("h5PagePhysicalBack".equals(event.getAction())) {
            // For example, with three buttons a back press closes the selector and sends index 3.
            if (bridgeContext != null && selector != null && selector.isShowing()) {
                selector.animateOut();
                JSONObject result = new JSONObject();
                // The item count of column 0 serves as the cancel index.
                result.put("index", adapter.getDataCount(0));
                bridgeContext.sendBridgeResult(result);
                return true;
            }
        }
        return super.interceptEvent(event, context);
    }


    private void showSelector(Activity activity, JSONObject param, final H5BridgeContext bridge) {
        bridgeContext = bridge;

        selector = new ActionSheetSelector();
        selector.setSelectListener(new ActionSheetSelector.OnSelectListener() {
            @Override
            public void onSelect(int[] position) {
                // Cleared so a later back press does not answer a second time.
                bridgeContext = null;
                JSONObject rst = new JSONObject();
                // With a single column, position[0] is the chosen row.
                rst.put("index", position[0]);
                bridge.sendBridgeResult(rst);
            }

            @Override
            public void onCancel() {
                bridgeContext = null;
                JSONObject rst = new JSONObject();
                rst.put("index", adapter.getDataCount(0));  // index is btns.length, so it means cancel
                bridge.sendBridgeResult(rst);
            }
        });

        adapter = new SelectorItemsAdapter();
        selector.setSelectorAdapter(adapter);
        // Title, cancel text and items are set after show; refresh makes the selector pick up the
        // new items.
        selector.show(activity);

        String title = H5Utils.getString(param, "title");
        if (!TextUtils.isEmpty(title)) {
            selector.setTitle(title);
        }
        // btns is an array of button labels. Without it the selector has no items and cancel
        // reports index 0.
        JSONArray btnsData = param.getJSONArray("btns");
        String cancelBtn = H5Utils.getString(param, "cancelBtn", "");
        if (!TextUtils.isEmpty(cancelBtn)) {
            selector.setCancelText(cancelBtn);
        }
        if (btnsData != null) {
            adapter.setItems(parseButtons(btnsData));
            selector.refresh();
        }
        selector.animateIn();
    }

    private static class SelectorItemsAdapter extends BaseSelectorAdapter {

        private List<String> items;

        public SelectorItemsAdapter() {
            // The selector has exactly one column.
            super(1);
        }

        public void setItems(List<String> items) {
            this.items = items;
        }

        @Override
        public String getData(int column, int position) {
            // Other columns or out-of-range positions yield an empty string instead of throwing.
            return column == 0 && items != null && position < items.size() ? items.get(position) : "";
        }

        @Override
        public int getDataCount(int column) {
            return column == 0 && items != null ? items.size() : 0;
        }
    }

    private List<String> parseButtons(JSONArray jsonArray) {
        int count = jsonArray.size();
        List<String> list = new ArrayList<String>(count);
        // An exception while reading stops the loop and keeps the labels read so far.
        try {
            for (int i = 0; i < count; i++) {
                jsonArray.getString(i);
                list.add(jsonArray.getString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
