/*
 * Shows a native action sheet for the page's "actionSheet" call and reports the chosen button
 * index back through the bridge. showActionSheet creates one shared ActionSheetMenu on first use,
 * then on every call rewires its listener and items and remembers the caller's context in
 * pendingContext. A click or cancel reports through the listener and clears pendingContext. A
 * physical back press while the sheet is showing closes it and reports the cancel index instead.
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
import com.obravex.h5plugin.R;
import com.obravex.uikit.component.actionsheet.ActionSheetMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * use ActionSheet
 */
public class ActionSheetPlugin extends H5SimplePlugin {

    /**
     * Context of the call still waiting for an answer; it is set when the sheet is shown and
     * cleared by a click or cancel, which tells the back handler that a result is still owed.
     */
    private H5BridgeContext pendingContext;
    /**
     * Index reported for cancel, equal to the number of buttons, so with three buttons (indices 0
     * to 2) cancel reports 3.
     */
    private int cancelIndex = 0;

    ActionSheetMenu menu;

    @Override
    public void onPrepare(H5EventFilter filter) {
        filter.addAction("actionSheet");
        filter.addAction("h5PagePhysicalBack");
    }

    @Override
    public boolean interceptEvent(H5Event event, H5BridgeContext context) {
        if ("actionSheet".equals(event.getAction())) {
            showActionSheet(event.getActivity(), event.getParam(), context);
            return true;
        }else if ("h5PagePhysicalBack".equals(event.getAction())) {
            // Consumes the back press only when a sheet is open and unanswered; otherwise the
            // event goes on to the superclass.
            if (pendingContext != null && menu != null && menu.isShowing()) {
                menu.animateOut();
                JSONObject result = new JSONObject();
                result.put("index", cancelIndex);
                pendingContext.sendBridgeResult(result);
                return true;
            }
        }
        return super.interceptEvent(event, context);
    }

    private void showActionSheet(final Activity activity, JSONObject data, final H5BridgeContext context) {
        pendingContext = context;

        // The menu is created and attached to the activity only once; later calls reuse it.
        if (menu == null) {
            menu = new ActionSheetMenu();
            menu.show(activity);
        }

        menu.setClickListener(new ActionSheetMenu.MenuOnClickListener() {
            @Override
            public void onClick(int itemIndex) {
                pendingContext = null;
                JSONObject result = new JSONObject();
                result.put("index", itemIndex);
                context.sendBridgeResult(result);
            }

            @Override
            public void onCancel() {
                pendingContext = null;
                JSONObject result = new JSONObject();
                result.put("index", cancelIndex);
                context.sendBridgeResult(result);
            }
        });

        JSONArray btns = data.getJSONArray("btns");

        String cancelBtn = H5Utils.getString(data, "cancelBtn", activity.getString(R.string.confirmdialog_cancel));
        // Without "btns", the previous items and cancelIndex are kept.
        if (btns != null) {
            cancelIndex = buildMenuItems(btns).size();
            menu.showMenu(activity, buildMenuItems(btns), cancelBtn);
        }

        menu.animateIn();
    }

    private List<ActionSheetMenu.MenuItem> buildMenuItems(JSONArray buttons) {
        int size = buttons.size();
        List<ActionSheetMenu.MenuItem> menuItems = new ArrayList<ActionSheetMenu.MenuItem>(size);
        // If reading an entry throws, the loop stops and only the earlier entries are shown, so
        // each item's index still equals its position.
        for (int i = 0; i < size; i++) {
            try {
                buttons.getString(i);
                menuItems.add(new ActionSheetMenu.MenuItem(i, buttons.getString(i)));
            }catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
        return menuItems;
    }
}
