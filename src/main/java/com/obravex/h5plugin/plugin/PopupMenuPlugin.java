/*
 * Opens an action-sheet menu for the popupMenu bridge action and closes it on the page's physical
 * back action. The menu is created and attached to the activity only once; later calls just
 * animate it in again, and onRelease drops the reference.
 */
package com.obravex.h5plugin.plugin;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.obravex.uikit.component.actionsheet.ActionSheetMenu;

public class PopupMenuPlugin extends H5SimplePlugin {

    private ActionSheetMenu menu;

    @Override
    public void onPrepare(H5EventFilter filter) {
        filter.addAction("popupMenu");
        filter.addAction("h5PagePhysicalBack");
    }

    @Override
    public void onRelease() {
        menu = null;
    }

    @Override
    public boolean handleEvent(H5Event event, H5BridgeContext context) {
        String action = event.getAction();
        JSONObject param = event.getParam();
        if ("popupMenu".equals(action)) {
            showMenu(event.getActivity(), param, context);
        } else if ("h5PagePhysicalBack".equals(action)) {
            // Reports whether a showing menu was hidden, so the back action is consumed only in
            // that case and otherwise continues to other handlers.
            return this.dismissMenu();
        } else {
            return false;
        }
        return true;
    }

    private void showMenu(Activity activity, JSONObject param, H5BridgeContext bridge) {
        // show(activity) runs only when the menu is first created; later calls reuse the attached
        // menu.
        if (this.menu == null) {
            this.menu = new ActionSheetMenu();
            this.menu.show(activity);
        }
        this.menu.animateIn();
    }

    private boolean dismissMenu() {
        return this.menu != null && this.menu.hideIfShowing();
    }
}
