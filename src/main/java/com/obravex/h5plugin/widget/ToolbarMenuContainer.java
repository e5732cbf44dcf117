/*
 * Keeps four menu lists (initial system items, initial custom items, appended system items and
 * appended custom items) and pushes them into an ActionSheetShareMenu only when something changed.
 * The add methods and clearMenus edit the lists and set menusChanged. show builds the sheet on its
 * first call and hands over the click listener; whenever menusChanged is set it calls applyMenus
 * and clears the flag before animating the sheet in. Ids act as keys: hasMenu searches the
 * appended lists and then the initial ones. Edits made while the sheet is open reach it only on
 * the next show.
 */
package com.obravex.h5plugin.widget;

import android.app.Activity;
import android.text.TextUtils;

import com.obravex.baseutil.utils.KeyboardUtils;
import com.obravex.uikit.component.actionsheet.ActionSheetShareMenu;
import com.obravex.uikit.component.actionsheet.ShareMenuListAdapter;

import java.util.ArrayList;

/**
 * 弹出菜单控件，可添加自定义、系统预留项等
 */
public final class ToolbarMenuContainer {
    private final ArrayList<ShareMenuListAdapter.MenuItem> customMenus = new ArrayList<>(); // 自定义菜单
    private final ArrayList<ShareMenuListAdapter.MenuItem> systemMenus = new ArrayList<>(); // 追加的系统按钮菜单

    private final ArrayList<ShareMenuListAdapter.MenuItem> initCustomMenus = new ArrayList<>(); // 初始化的自定义菜单
    private final ArrayList<ShareMenuListAdapter.MenuItem> initSystemMenus = new ArrayList<>(); // 初始化的系统预留菜单
    private ActionSheetShareMenu shareMenu;
    private ActionSheetShareMenu.OnShareMenuItemClickListener menuItemClickListener;
    /**
     * Set by each successful add and by clearMenus, and cleared in show after applyMenus, so
     * repeated show calls without edits skip rebuilding the menus.
     */
    private boolean menusChanged = false;

    /**
     * 添加自定义菜单，参数为空或id已存在时不添加
     */
    public boolean addCustomMenu(String title, String id, String icon) {
        boolean success = false;

        // All three strings must be non-empty and the id must be absent from all four lists; a
        // second call with the same id returns false and leaves the list unchanged.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(id) && !TextUtils.isEmpty(icon)
                && customMenus.size() < Integer.MAX_VALUE && !hasMenu(id)) {
            customMenus.add(new ShareMenuListAdapter.MenuItem(icon, title, id));
            menusChanged = true;
            success = true;
        }
        return success;
    }

    /**
     * 展示
     */
    public void show(Activity activity) {
        // The sheet is built and shown only on the first call and reused afterwards, so the
        // listener is handed to it only here; a listener set after the first show is not passed to
        // the sheet.
        if (shareMenu == null) {
            shareMenu = new ActionSheetShareMenu();
            shareMenu.show(activity);
            shareMenu.setShareListener(menuItemClickListener);
        }
        if (menusChanged) {
            applyMenus();
            menusChanged = false;
        }
        // Hides the soft keyboard through the activity's root view before the sheet animates in.
        KeyboardUtils.hideKeyboard(activity, activity.getWindow().getDecorView().getRootView());
        shareMenu.animateIn();
    }

    /**
     * 判断是否展示
     */
    public boolean isShowing() {
        return shareMenu != null && shareMenu.isShowing();
    }

    /**
     * 隐藏
     */
    public void dismiss() {
        if (shareMenu != null) {
            shareMenu.animateOut();
        }
    }

    /**
     * 注册点击响应
     */
    public void setMenuItemClickListener(ActionSheetShareMenu.OnShareMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    /**
     * 应用最新菜单
     */
    private void applyMenus() {
        // For each kind, the initial list is passed before the appended list, and system items go
        // before custom ones.
        shareMenu.initSystemMenus(initSystemMenus);
        shareMenu.addSystemMenus(systemMenus);
        shareMenu.initCustomMenus(initCustomMenus);
        shareMenu.addCustomMenus(customMenus);
    }

    /**
     * 清空所有追加的菜单项
     */
    public void clearMenus() {
        // Only appended items are dropped; the initial system and custom lists are kept, so they
        // still appear on the next show.
        systemMenus.clear();
        customMenus.clear();
        menusChanged = true;
    }

    /**
     * 判断追加的菜单和初始化菜单中是否有该id
     */
    public boolean hasMenu(String id) {
        // A null id matches nothing here, since equals is called on each stored id; the initial
        // lists are checked last through hasInitMenu.
        for (ShareMenuListAdapter.MenuItem item : systemMenus) {
            if (item.getId().equals(id)) {
                return true;
            }
        }
        for (ShareMenuListAdapter.MenuItem item : customMenus) {
            if (item.getId().equals(id)) {
                return true;
            }
        }
        return hasInitMenu(id);
    }

    /**
     * 判断是否有初始化菜单
     */
    public boolean hasInitMenu(String id) {
        // A null or empty id is never reported as present.
        if (TextUtils.isEmpty(id)) {
            return false;
        }

        boolean has = false;
        for (ShareMenuListAdapter.MenuItem item : initSystemMenus) {
            if (item.getId().equals(id)) {
                has = true;
                break;
            }
        }

        for (ShareMenuListAdapter.MenuItem item : initCustomMenus) {
            if (item.getId().equals(id)) {
                has = true;
                break;
            }
        }
        return has;
    }

    /**
     * 初始化系统预留菜单
     */
    public boolean addInitSystemMenu(String title, String id, String icon) {
        return addInitSystemMenuAt(-1, title, id, icon);
    }

    /**
     * 初始化系统预留菜单 增加位置控制
     */
    public boolean addInitSystemMenuAt(int position, String title, String id, String icon) {
        boolean success = false;

        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(id) && !TextUtils.isEmpty(icon) && !hasInitMenu(id)) {
            // A position outside 0 to size-1, such as the -1 passed by addInitSystemMenu, appends.
            // With three items, position 1 inserts before the old second item and position 3
            // appends.
            if (position >= 0 && position < initSystemMenus.size()) {
                initSystemMenus.add(position, new ShareMenuListAdapter.MenuItem(icon, title, id));
            } else {
                initSystemMenus.add(new ShareMenuListAdapter.MenuItem(icon, title, id));
            }
            menusChanged = true;
            success = true;
        }
        return success;
    }

    /**
     * 初始化自定义菜单
     */
    public boolean addInitCustomMenu(String title, String id, String icon) {
        return addInitCustomMenuAt(-1, title, id, icon);
    }

    /**
     * 初始化自定义菜单 增加位置控制
     */
    public boolean addInitCustomMenuAt(int position, String title, String id, String icon) {
        boolean success = false;

        // Duplicates are checked only against the initial lists, so an id already in the appended
        // lists can still be added here.
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(id) && !TextUtils.isEmpty(icon) && !hasInitMenu(id)
                && initCustomMenus.size() < Integer.MAX_VALUE) {
            if (position >= 0 && position < initCustomMenus.size()) {
                initCustomMenus.add(position, new ShareMenuListAdapter.MenuItem(icon, title, id));
            } else {
                initCustomMenus.add(new ShareMenuListAdapter.MenuItem(icon, title, id));
            }
            success = true;
            menusChanged = true;
        }
        return success;
    }
}
