/*
 * Shows share targets as a RecyclerView list; each row is inflated from item_share_menu and shows
 * a title and an icon image loaded from the item's icon URL. onCreateViewHolder and
 * onBindViewHolder delegate to createMenuViewHolder and bindItem. A tap on a row's icon container
 * passes that row's MenuItem to the registered OnMenuItemClickListener. The listener may be set or
 * replaced at any time, and taps made while none is set do nothing.
 */
package com.obravex.uikit.component.actionsheet;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obravex.imgcache.ui.RetryableDraweeWrapperView;
import com.obravex.uikit.R;

import java.util.ArrayList;

public class ShareMenuListAdapter extends RecyclerView.Adapter {
    /**
     * bindItem reads this list by position and getItemCount reports its size.
     */
    private ArrayList<MenuItem> items;
    private OnMenuItemClickListener listener;

    public ShareMenuListAdapter(ArrayList<MenuItem> items) {
        this.items = items;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The view type is ignored, so every row uses the same layout. Inflating with attachToRoot
     * false lets RecyclerView attach the row itself while the parent's layout params still apply.
     */
    public ShareMenuViewHolder createMenuViewHolder(ViewGroup parent, int type) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_share_menu, parent, false);
        return new ShareMenuViewHolder(view);
    }

    public void bindItem(ShareMenuViewHolder holder, final int position) {
        final MenuItem item = items.get(position);
        holder.titleView.setText(item.getTitle());
        // iconUrl may be null, because the no-argument MenuItem constructor leaves it null; such
        // rows get an empty Uri instead.
        holder.iconView.setImageURI(null == item.getIconUrl() ? Uri.EMPTY : Uri.parse(item.getIconUrl()));
        // The click is attached to the icon container, and the final item captured here is the one
        // delivered to the listener. The listener is looked up at click time, so one set after
        // binding still receives taps.
        holder.iconContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onMenuClick(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only ShareMenuViewHolder instances.
        bindItem((ShareMenuViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMenuViewHolder(parent, viewType);
    }

    public interface OnMenuItemClickListener {
        void onMenuClick(MenuItem item);
    }

    /**
     * Looks up the three views once per holder, so binding does not repeat findViewById.
     */
    class ShareMenuViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        RetryableDraweeWrapperView iconView;
        RelativeLayout iconContainer;
        public ShareMenuViewHolder(View itemView) {
            super(itemView);
            iconView = (RetryableDraweeWrapperView) itemView.findViewById(R.id.share_menu_icon);
            titleView = (TextView) itemView.findViewById(R.id.share_menu_title);
            iconContainer = (RelativeLayout) itemView.findViewById(R.id.icon_container);
        }
    }

    /**
     * Value object for one share target. The no-argument constructor leaves every field null.
     */
    public static class MenuItem {
        private String id;
        private String title;
        private String iconUrl;
        private String extra;

        public MenuItem() {

        }

        public MenuItem(String iconUrl, String title, String id) {
            this(iconUrl, title, id, "");
        }

        public MenuItem(String iconUrl, String title, String id, String extra) {
            this.iconUrl = iconUrl;
            this.title = title;
            this.id = id;
            this.extra = extra;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getId() {
            return id;
        }
    }
}
