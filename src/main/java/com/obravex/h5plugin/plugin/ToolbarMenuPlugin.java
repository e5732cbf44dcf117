/*
 * Shows a share-style toolbar menu for an H5 page and manages which entries it holds, in response
 * to four page events. The constructor fills the container with built-in entries.
 * setDefaultToolBarMenu adds more "init" entries at given positions, and setToolbarMenu adds
 * custom entries or clears them. When an entry is clicked, the click is reported back to the page
 * as an event. The choice of event depends on the entry's tag: fixed tags come first, then whether
 * the tag is an init entry. The popup is then dismissed.
 */
package com.obravex.h5plugin.plugin;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.api.H5BridgeContext;
import com.alipay.mobile.h5container.api.H5Event;
import com.alipay.mobile.h5container.api.H5EventFilter;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.h5container.api.H5SimplePlugin;
import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mobile.nebula.util.H5Utils;
import com.obravex.baseutil.Platform;
import com.obravex.h5plugin.R;
import com.obravex.h5plugin.debug.NebulaOfflineDebugActivity;
import com.obravex.h5plugin.widget.ToolbarMenuContainer;
import com.obravex.uikit.component.actionsheet.ActionSheetShareMenu;
import com.obravex.uikit.component.actionsheet.ShareMenuListAdapter;

/**
 * ToolbarMenuPlugin
 *
 * 负责Toolbar分享按钮展示
 */
public class ToolbarMenuPlugin extends H5SimplePlugin implements ActionSheetShareMenu.OnShareMenuItemClickListener {

    private static final String TAG = "H5TitleBar";

    /**
     * Target of every click event this plugin fires back to the page; it is never used to read
     * page state.
     */
    private final H5Page page;
    private final ToolbarMenuContainer menuContainer;

    /**
     * The click listener is attached before initDefaultMenus runs, so even the first built-in
     * entries are routed to onShareMenuItemClick.
     */
    public ToolbarMenuPlugin(H5Page page) {
        this.page = page;
        this.menuContainer = new ToolbarMenuContainer();
        menuContainer.setMenuItemClickListener(this);
        initDefaultMenus();
    }

    /**
     * Registering these four actions is what makes the container deliver them to interceptEvent;
     * an action left out here would never reach the switch below.
     */
    @Override
    public void onPrepare(H5EventFilter filter) {
        filter.addAction("setToolbarMenu");
        filter.addAction("h5PagePhysicalBack");
        filter.addAction("showToolbarMenu");
        filter.addAction("setDefaultToolBarMenu");
        super.onPrepare(filter);
    }

    @Override
    public boolean interceptEvent(H5Event event, H5BridgeContext bridgeContext) {

        String eventAction = event.getAction();

        // Returning false after applying the menus leaves the event unconsumed, so other handlers
        // in the chain still receive setToolbarMenu.
        if ("setToolbarMenu".equals(eventAction)) {
            applyToolbarMenus(event.getParam());
            return false;
        }

        // Back presses are swallowed only while the popup is open, and that press just closes it.
        // With the popup closed, control falls to the super call so normal back navigation
        // proceeds.
        if ("h5PagePhysicalBack".equals(eventAction)) {
            if (menuContainer.isShowing()) {
                menuContainer.dismiss();
                return true;
            }
        } else if ("showToolbarMenu".equals(eventAction)) {
            menuContainer.show(event.getActivity());
            return true;
        } else if ("setDefaultToolBarMenu".equals(eventAction)) {
            applyDefaultToolbarMenus(event.getParam());
            return true;
        }

        return super.interceptEvent(event, bridgeContext);
    }

    /**
     * With reset set to true, every custom entry is cleared and any "menus" array in the same call
     * is ignored. For example, {reset:true, menus:[...]} leaves the menu empty of custom entries.
     */
    private void applyToolbarMenus(JSONObject params) {
        if (params == null) {
            return;
        }
        boolean reset = H5Utils.getBoolean(params, "reset", false);
        if (reset) {
            menuContainer.clearMenus();
        } else {
            JSONArray menus = H5Utils.getJSONArray(params, "menus", null);
            if (menus == null) {
                return;
            }
            for (int i = 0; i < menus.size(); i++) {
                JSONObject menu = menus.getJSONObject(i);
                String menuName = H5Utils.getString(menu, "name");
                String menuTag = H5Utils.getString(menu, "tag");
                String menuIcon = H5Utils.getString(menu, "icon");
                // An entry needs all three of name, tag and icon non-empty. An entry with only
                // name and tag is logged and skipped, and the rest of the array is still
                // processed.
                if (TextUtils.isEmpty(menuName) || TextUtils.isEmpty(menuTag) || TextUtils.isEmpty(menuIcon)) {
                    H5Log.w(TAG, "invalid tag: " + menuTag + " name: " + menuName + " menuIcon: " + menuIcon);
                    continue;
                }
                // Tags must be unique among custom entries; a repeated tag keeps the first
                // registration, and the later one is only logged.
                if (menuContainer.hasMenu(menuTag)) {
                    H5Log.w(TAG, "existed tag: " + menuTag + " name: " + menuName);
                    continue;
                }
                boolean added = menuContainer.addCustomMenu(menuName, menuTag, menuIcon);
                if (!added) {
                    H5Log.w(TAG, "regist menu tag: " + menuTag + " name: " + menuName + " failed!");
                }
            }
        }
    }

    /**
     * Adds entries to the init set, which the constructor also fills. Duplicates are checked
     * against that set, so a tag such as "refresh" that already exists there is skipped.
     */
    private void applyDefaultToolbarMenus(JSONObject params) {
        JSONArray menus = H5Utils.getJSONArray(params, "menus", null);
        if (menus == null) {
            return;
        }
        for (int i = 0; i < menus.size(); i++) {
            JSONObject menu = menus.getJSONObject(i);
            String menuName = H5Utils.getString(menu, "name");
            String menuTag = H5Utils.getString(menu, "tag");
            String menuIcon = H5Utils.getString(menu, "icon");
            // A missing "index" yields -1, which is passed unchanged to the container's add-at
            // call. isSystem chooses between the system and custom init lists.
            int positionIndex = H5Utils.getInt(menu, "index", -1);
            boolean isSystem = H5Utils.getBoolean(menu, "isSystem", false);

            if (TextUtils.isEmpty(menuName) || TextUtils.isEmpty(menuTag) || TextUtils.isEmpty(menuIcon)) {
                H5Log.w(TAG, "invalid tag: " + menuTag + " name: " + menuName + " menuIcon: " + menuIcon);
                continue;
            }
            if (menuContainer.hasInitMenu(menuTag)) {
                H5Log.w(TAG, "existed tag: " + menuTag + " name: " + menuName);
                continue;
            }
            if (isSystem) {
                menuContainer.addInitSystemMenuAt(positionIndex, menuName, menuTag, menuIcon);
            } else {
                menuContainer.addInitCustomMenuAt(positionIndex, menuName, menuTag, menuIcon);
            }
        }
    }

    /**
     * The menu item's id is the tag it was registered with, so the switch below dispatches on the
     * same strings used by initDefaultMenus and the two apply methods.
     */
    @Override
    public boolean onShareMenuItemClick(ShareMenuListAdapter.MenuItem menuItem) {
        String tag = menuItem.getId();
        switch (tag) {
            // These three built-in tags all produce an h5ToolbarMenuBt event carrying only the tag
            // and a boolean "shoot" flag.
            case "openInBrowser":
            case "copy":
            case "refresh":
                // 内置菜单
                JSONObject data = new JSONObject();
                data.put("tag", tag);
                data.put("shoot", TextUtils.equals(tag, "shoot"));
                page.sendEvent("h5ToolbarMenuBt", data);
                break;

            case "openOfflineDebug":
                Context context = Platform.getContext();
                Intent intent = new Intent(context, NebulaOfflineDebugActivity.class);
                // The new-task flag lets startActivity work when the context from
                // Platform.getContext() is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                // 继续执行默认处理

            default:
                // 自定义菜单
                if (menuContainer.hasInitMenu(tag)) {
                    // Reached both by the fall-through from openOfflineDebug and by any other tag.
                    // A tag that is in the init set, such as one added through
                    // setDefaultToolBarMenu, is reported as toolbarMenuClick with just the tag.
                    data = new JSONObject();
                    data.put("tag", tag);
                    page.sendEvent("toolbarMenuClick", data);
                } else {
                    // Tags outside the init set, meaning those added through setToolbarMenu, reuse
                    // h5ToolbarMenuBt and also carry the entry's title, so the page can tell them
                    // apart from the built-ins.
                    data = new JSONObject();
                    data.put("tag", tag);
                    data.put("name", menuItem.getTitle());
                    page.sendEvent("h5ToolbarMenuBt", data);
                }
                break;
        }

        // 默认隐藏弹窗
        menuContainer.dismiss();
        // Every click path reaches the dismiss above, so the popup always closes after a
        // selection, and true marks the click as handled.
        return true;
    }

    private void initDefaultMenus() {
        Context context = Platform.getContext();
        this.menuContainer.addInitSystemMenu(context.getString(R.string.option_refresh), "refresh", "res://com.alibaba.work.android/" + R.drawable.share_reload);
        this.menuContainer.addInitSystemMenu(context.getString(R.string.option_copyurl), "copy", "res://com.alibaba.work.android/" + R.drawable.share_copy_link);
        this.menuContainer.addInitCustomMenu(context.getString(R.string.option_openinbrower), "openInBrowser", "res://com.alibaba.work.android/"+ R.drawable.share_open_in_brower);
    }
}
