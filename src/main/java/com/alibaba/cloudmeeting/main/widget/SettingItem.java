/*
 * Wraps one settings row view: it looks up the row's icon, title, action icon, message marker and
 * separator by id, and offers chainable setters that toggle their visibility. The wrapper listens
 * for clicks on the row, and on the action icon once enableActionClick(true) is called, and
 * forwards each click to an optional OnItemClickListener. Every setter returns the same instance
 * so calls can be chained after construction.
 */
package com.alibaba.cloudmeeting.main.widget;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.cloudmeeting.R;

public class SettingItem implements View.OnClickListener {

    private TextView mItemTitle;
    private ImageView mItemAction;
    private ImageView mItemMessage;
    private ImageView mItemIcon;

    private View mSparator;
    private View mItemView;

    private OnItemClickListener mItemClickListener;

    /**
     * The layout needs all five ids, since the setters and the other constructors use these views
     * without null checks.
     */
    public SettingItem(View itemView) {
        mItemView = itemView;
        mItemIcon = (ImageView) itemView.findViewById(R.id.img_brands);
        mItemTitle = (TextView) itemView.findViewById(R.id.item_title);
        mItemAction = (ImageView) itemView.findViewById(R.id.item_action);
        mItemMessage = (ImageView) itemView.findViewById(R.id.item_message);
        mSparator = itemView.findViewById(R.id.item_sparator);

        mItemView.setOnClickListener(this);
    }

    public SettingItem(View itemView, @StringRes int itemTitle, @DrawableRes int iconRes, boolean showSparator) {
        this(itemView);
        mItemIcon.setImageResource(iconRes);
        mItemTitle.setText(itemTitle);
        mSparator.setVisibility(showSparator? View.VISIBLE : View.GONE);
    }

    /**
     * Variant for rows without an icon: the icon view is hidden rather than given an image.
     */
    public SettingItem(View itemView, @StringRes int itemTitle, boolean showSparator) {
        this(itemView);
        mItemIcon.setVisibility(View.GONE);
        mItemTitle.setText(itemTitle);
        mSparator.setVisibility(showSparator? View.VISIBLE : View.GONE);
    }

    public SettingItem showItemIcon(boolean showIcon) {
        mItemIcon.setVisibility(showIcon? View.VISIBLE : View.GONE);
        return this;
    }

    public SettingItem showActionIcon(boolean showAction) {
        mItemAction.setVisibility(showAction? View.VISIBLE : View.GONE);
        return this;
    }

    public SettingItem setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
        return this;
    }

    public SettingItem showMessage(boolean showMsg) {
        mItemMessage.setVisibility(showMsg? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * Passing false removes the listener from the action icon, so its taps no longer reach
     * onActionIconClicked; the row click is not affected.
     */
    public SettingItem enableActionClick(boolean clickable) {
        mItemAction.setOnClickListener(clickable? this : null);
        return this;
    }

    public SettingItem setVisible(boolean visible) {
        mItemView.setVisibility(visible? View.VISIBLE : View.GONE);
        return this;
    }

    @Override
    public void onClick(View view) {
        if (mItemClickListener == null) {
            return;
        }
        // A view with id item_action goes to onActionIconClicked; anything else, including the row
        // itself, counts as an item click.
        if (view.getId() == R.id.item_action) {
            mItemClickListener.onActionIconClicked(view);
        } else {
            mItemClickListener.onItemClicked(view);
        }
    }

    /**
     * Both methods default to doing nothing, so a subclass overrides only the click it cares
     * about.
     */
    public static abstract class OnItemClickListener {
        public void onItemClicked(View itemView) {}

        public void onActionIconClicked(View itemView) {}
    }
}
