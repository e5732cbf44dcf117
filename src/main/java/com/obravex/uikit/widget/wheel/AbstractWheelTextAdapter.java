package com.obravex.uikit.widget.wheel;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obravex.common.log.LiteLogger;

/**
 * Abstract Wheel adapter provides common functionality for adapters.
 */
public abstract class AbstractWheelTextAdapter extends AbstractWheelAdapter {

    /**
     * Text view resource. Used as a default view for adapter.
     */
    public static final int TEXT_VIEW_ITEM_RESOURCE = -1;

    /**
     * No resource constant.
     */
    protected static final int NO_RESOURCE = 0;

    /**
     * Default text color
     */
    public static final int DEFAULT_TEXT_COLOR = 0xFF101010;

    /**
     * Default text size
     */
    public static final int DEFAULT_TEXT_SIZE = 24;

    // Text settings
    private int textColor = DEFAULT_TEXT_COLOR;
    /**
     * configureTextView passes this to TextView.setTextSize(float), which reads it as scaled
     * pixels (sp).
     */
    private int textSize = DEFAULT_TEXT_SIZE;

    // Current context
    protected Context context;
    // Layout inflater
    protected LayoutInflater inflater;

    // Items resources
    protected int itemResourceId;
    protected int itemTextResourceId;

    /**
     * Defaults to NO_RESOURCE (0). Until it is set, getEmptyItem returns null whenever no
     * convertView is passed.
     */
    protected int emptyItemResource;

    /**
     * Constructor
     * @param context the current context
     */
    protected AbstractWheelTextAdapter(Context context) {
        // By default items are bare TextViews with no text id, so the item view itself carries the
        // text.
        this(context, TEXT_VIEW_ITEM_RESOURCE);
    }

    /**
     * Constructor
     * @param context the current context
     * @param itemResource the resource ID for a layout file containing a TextView to use when instantiating items views
     */
    protected AbstractWheelTextAdapter(Context context, int itemResource) {
        this(context, itemResource, NO_RESOURCE);
    }

    /**
     * Constructor
     * @param context the current context
     * @param itemResource the resource ID for a layout file containing a TextView to use when instantiating items views
     * @param itemTextResource the resource ID for a text view in the item layout
     */
    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Sets resource Id for items views
     * @param itemResouceId the item resource Id
     */
    public void setItemResource(int itemResouceId) {
        this.itemResourceId = itemResouceId;
    }

    /**
     * Sets resource Id for text view in item layout
     * @param itemTextResourceId the item text resource Id
     */
    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // Indices outside 0..getItemsCount()-1 give null instead of a view, so callers must handle
        // null.
        if (index >= 0 && index < getItemsCount()) {
            if (convertView == null) {
                convertView = createView(itemResourceId, parent);
            }
            // With itemTextResourceId equal to NO_RESOURCE, the item view must itself be a
            // TextView. Otherwise no text is set and the view is returned as is.
            TextView textView = findTextView(convertView, itemTextResourceId);
            if (textView != null) {
                CharSequence text = getItemText(index);
                // Null text is shown as "" so that a reused convertView does not keep the previous
                // item's text.
                if (text == null) {
                    text = "";
                }
                textView.setText(text);

                // Default styling applies only to the built-in TextView items. Inflated layouts
                // keep their own styling.
                if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
                    configureTextView(textView);
                }
            }
            return convertView;
        }

        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createView(emptyItemResource, parent);
        }
        // Built-in empty items get the same styling as built-in items, but no text.
        if (emptyItemResource == TEXT_VIEW_ITEM_RESOURCE && convertView instanceof TextView) {
            configureTextView((TextView) convertView);
        }

        return convertView;
    }

    protected void configureTextView(TextView textView) {
        textView.setTextColor(textColor);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(textSize);
        textView.setLines(1);
        textView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
    }

    /**
     * Returns null when no text id is given and the view is not a TextView. A view found by id
     * that is not a TextView raises IllegalStateException.
     */
    private TextView findTextView(View view, int textResource) {
        try {
            TextView textView = null;
            if (textResource == NO_RESOURCE && view instanceof TextView) {
                textView = (TextView) view;
            } else if (textResource != NO_RESOURCE) {
                textView = (TextView) view.findViewById(textResource);
            }
            return textView;
        } catch (ClassCastException e) {
            LiteLogger.error("AbstractWheelAdapter","You must supply a resource ID for a TextView");
            throw new IllegalStateException("AbstractWheelAdapter requires the resource ID to be a TextView", e);
        }
    }

    /**
     * NO_RESOURCE yields null, TEXT_VIEW_ITEM_RESOURCE (-1) builds a bare TextView, and any other
     * id is inflated without being attached to parent.
     */
    private View createView(int itemResource, ViewGroup parent) {
        switch (itemResource) {
            case NO_RESOURCE:
                return null;
            case TEXT_VIEW_ITEM_RESOURCE:
                return new TextView(context);
            default:
                return inflater.inflate(itemResource, parent, false);
        }
    }

    /**
     * Returns text for specified item
     * @param index the item index
     * @return the text of specified items
     */
    protected abstract CharSequence getItemText(int index);
}
