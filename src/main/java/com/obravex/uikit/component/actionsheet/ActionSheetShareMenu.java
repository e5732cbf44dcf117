/*
 * Shows a sheet of share actions in up to two horizontal rows: the custom row first and the system
 * row second, each held in a fixed MenuListItem object. The init and add methods change a row's
 * items and then rebuild menuItems, the list shared with ActionSheetShareMenuAdapter, keeping only
 * rows that have items. Taps on an action go to the OnShareMenuItemClickListener; the cancel
 * button, the content area or the overlay close the sheet and call onCancel2. Rows may be filled
 * before show, since the adapter is created later over the same list.
 */
package com.obravex.uikit.component.actionsheet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obravex.uikit.R;

import java.util.ArrayList;
import java.util.List;

public class ActionSheetShareMenu extends ActionSheet implements ShareMenuListAdapter.OnMenuItemClickListener {

    public interface OnShareMenuItemClickListener {
        boolean onShareMenuItemClick(ShareMenuListAdapter.MenuItem item);
    }
    private ActionSheetShareMenuAdapter menuAdapter;
    /**
     * The same list object is handed to the adapter in initRecyclerView, so updateRows can rebuild
     * it in place and just notify.
     */
    private ArrayList<ActionSheetShareMenuAdapter.MenuListItem> menuItems = new ArrayList<>();
    private RecyclerView recyclerView;
    private TextView cancelButton;
    private OnShareMenuItemClickListener shareListener;
    /**
     * Holds the same view the base class gives a click listener in show, so a tap on the sheet's
     * own background reaches onClick here.
     */
    private View contentView;
    /**
     * The page's own items make the first row, the container's (refresh, copy, ...) the second.
     */
    private final ActionSheetShareMenuAdapter.MenuListItem customRow = newRow();
    private final ActionSheetShareMenuAdapter.MenuListItem systemRow = newRow();

    @Override
    @SuppressLint("InflateParams")
    protected View createContentView(Context ctx, ViewGroup parent) {
        // Inflated without a parent; the base class supplies layout params when it adds the view
        // to the container.
        contentView = LayoutInflater.from(ctx).inflate(R.layout.layout_share_menu, null);
        initRecyclerView(contentView, ctx);
        return contentView;
    }

    private void initRecyclerView(View root, Context context) {
        recyclerView = (RecyclerView) root.findViewById(R.id.share_menus_rcv);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL,
                false));
        menuAdapter = new ActionSheetShareMenuAdapter(menuItems);
        menuAdapter.setClickListener(this);
        recyclerView.setAdapter(menuAdapter);

        cancelButton = (TextView) root.findViewById(R.id.share_menu_cancel);
        cancelButton.setOnClickListener(this);
    }

    /**
     * The listener's boolean result is not used, and the sheet stays open after an action is
     * tapped.
     */
    @Override
    public void onMenuClick(ShareMenuListAdapter.MenuItem item) {
        if(shareListener != null) {
            shareListener.onShareMenuItemClick(item);
        }
    }

    public void setShareListener(OnShareMenuItemClickListener shareListener) {
        this.shareListener = shareListener;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // The cancel button or the content area close the sheet; anything else goes to the base,
        // which acts only on the overlay.
        if (id == R.id.share_menu_cancel || v == contentView) {
            animateOut();
            onCancel2();
        } else {
            super.onClick(v);
        }

    }

    /** Sets the system row to the items. */
    public void initSystemMenus(List<ShareMenuListAdapter.MenuItem> items) {
        // Clears first so that addSystemMenus both fills the row and refreshes the shown rows.
        systemRow.menuItems.clear();
        addSystemMenus(items);
    }

    /** Appends the items to the system row. */
    public void addSystemMenus(List<ShareMenuListAdapter.MenuItem> items) {
        systemRow.menuItems.addAll(items);
        updateRows();
    }

    /** Sets the custom row to the items. */
    public void initCustomMenus(List<ShareMenuListAdapter.MenuItem> items) {
        customRow.menuItems.clear();
        addCustomMenus(items);
    }

    /** Appends the items to the custom row. */
    public void addCustomMenus(List<ShareMenuListAdapter.MenuItem> items) {
        customRow.menuItems.addAll(items);
        updateRows();
    }

    /**
     * Each row gets its own list so the init and add methods can clear and append without null
     * checks.
     */
    private static ActionSheetShareMenuAdapter.MenuListItem newRow() {
        ActionSheetShareMenuAdapter.MenuListItem row = new ActionSheetShareMenuAdapter.MenuListItem();
        row.menuItems = new ArrayList<>();
        return row;
    }

    /** Shows the rows that have items. */
    private void updateRows() {
        // With both rows filled the order is custom then system; with only one filled, that row
        // becomes position 0 and so shows no separator. Before show, menuAdapter is null and only
        // the list is rebuilt.
        menuItems.clear();
        if (!customRow.menuItems.isEmpty()) {
            menuItems.add(customRow);
        }
        if (!systemRow.menuItems.isEmpty()) {
            menuItems.add(systemRow);
        }
        if (menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        }
    }
}
