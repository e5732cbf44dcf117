package com.obravex.uikit.component.actionsheet;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obravex.uikit.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists rows of share actions vertically; each row holder contains its own horizontal RecyclerView
 * with a ShareMenuListAdapter over a list the holder owns. Binding copies a row's items into that
 * holder list, shows a separator above every row but the first, and passes the click listener down
 * to the inner adapter. The outer list is owned by ActionSheetShareMenu and read by position, so
 * the owner must notify this adapter after changing it.
 */
public class ActionSheetShareMenuAdapter extends RecyclerView.Adapter {

    private ArrayList<ActionSheetShareMenuAdapter.MenuListItem> menuItems;
    private ShareMenuListAdapter.OnMenuItemClickListener clickListener;

    /**
     * Keeps the caller's list rather than a copy; changes to it are seen on the next bind or
     * count.
     */
    public ActionSheetShareMenuAdapter(ArrayList<MenuListItem> items) {
        this.menuItems = items;
    }

    public void setClickListener(ShareMenuListAdapter.OnMenuItemClickListener l) {
        this.clickListener = l;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMenuViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((MenuViewHolder) holder, position);
    }

    public static class MenuListItem {
        public List<ShareMenuListAdapter.MenuItem> menuItems;
    }

    public MenuViewHolder createMenuViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.share_menu, parent, false);
        return new MenuViewHolder(v);
    }

    /**
     * Rows that are null or have no items are skipped before any view is touched.
     */
    public void bindViewHolder(MenuViewHolder holder, int position) {
        MenuListItem item = menuItems.get(position);
        if(item == null || item.menuItems == null || item.menuItems.isEmpty()) {
            return;
        }

        // Only the first row hides its separator line.
        if(position == 0) {
            holder.separatorLine.setVisibility(View.GONE);
        } else {
            holder.separatorLine.setVisibility(View.VISIBLE);
        }

        holder.setItems(item.menuItems);

        // A null listener leaves whatever the holder's inner adapter already had.
        if(clickListener != null)  {
            holder.setClickListener(clickListener);
        }
    }

    @Override
    public int getItemCount() {
        return menuItems.size();
    }

    class MenuViewHolder extends RecyclerView.ViewHolder {

        /**
         * Owned by the holder and given to the inner adapter at construction, so setItems must
         * change this list in place rather than replace it.
         */
        ArrayList<ShareMenuListAdapter.MenuItem> items = new ArrayList<>();
        RecyclerView recyclerView;
        ShareMenuListAdapter adapter;
        View separatorLine;
        public MenuViewHolder(View itemView) {
            super(itemView);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.share_menus);
            separatorLine = itemView.findViewById(R.id.separate_line);
            LinearLayoutManager lm = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(lm);
            adapter = new ShareMenuListAdapter(items);
            recyclerView.setAdapter(adapter);
        }

        /**
         * Null is accepted and only triggers a refresh of the inner list.
         */
        public void addItems(List<ShareMenuListAdapter.MenuItem> list) {
            if(list != null) {
                items.addAll(list);
            }
            adapter.notifyDataSetChanged();
        }

        /**
         * Clearing first turns append into replace, so a recycled holder does not keep the
         * previous row's actions.
         */
        public void setItems(List<ShareMenuListAdapter.MenuItem> list) {
            items.clear();
            addItems(list);
        }

        public void setClickListener(ShareMenuListAdapter.OnMenuItemClickListener l) {
            if(l == null || adapter == null) {
                return;
            }
            adapter.setOnMenuItemClickListener(l);
        }
    }
}
