/*
 * Shows up to three linked scroll wheels in the base sheet, fed by a SelectorAdapter that supplies
 * the number of levels, each level's entries and the current selection. The wheels are wired to
 * the adapter once, during show; from then on each wheel change stores the new index in the
 * adapter and, for deeper levels the adapter says are affected, reloads them and resets them to
 * the adapter's default index. The Done button hands the adapter's selected indexes to the
 * OnSelectListener, while Cancel or an overlay tap reports onCancel. Settings such as weights and
 * the adapter should be given before show, because createContentView reads them.
 */
package com.obravex.uikit.component.actionsheet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obravex.uikit.R;
import com.obravex.uikit.widget.wheel.AbstractWheelTextAdapter;
import com.obravex.uikit.widget.wheel.OnWheelChangedListener;
import com.obravex.uikit.widget.wheel.WheelView;

public class ActionSheetSelector extends ActionSheet implements OnWheelChangedListener {

    /**
     * Three wheels and three wheel adapters always exist; levels beyond the adapter's maximum are
     * hidden.
     */
    private WheelView[] wheelViews = new WheelView[3];
    private SelectorWheelAdapter[] wheelAdapters = new SelectorWheelAdapter[3];

    private TextView cancelButton;
    private TextView titleView;
    private TextView doneButton;
    private View header;
    private View body;

    private SelectorAdapter adapter;
    private OnSelectListener selectListener;
    /**
     * When set, its entries take priority over the adapter's defaults for the first levels in
     * updateWheels.
     */
    private int[] initialIndexes;

    /**
     * True once createContentView has built the views; methods that touch views check it.
     */
    private boolean initialized = false;
    /**
     * Passed to setCurrentItem when deeper wheels are reset after a change.
     */
    private boolean animate = false;

    private int[] weights = new int[]{1, 1, 1};


    public static interface OnSelectListener {
        void onSelect(int[] selectIndexes);

        void onCancel();
    }

    /**
     * Before initialization the adapter is only stored and createWheelAdapter attaches it later;
     * afterwards all three wheel adapters switch to it, but the wheels are not reloaded until
     * refresh is called.
     */
    public void setSelectorAdapter(SelectorAdapter adapter) {
        this.adapter = adapter;

        if (initialized) {
            for (int i = 0; i < 3; i++) {
                wheelAdapters[i].setAdapter(adapter);
            }
        }
    }

    public void refresh() {
        if (initialized) {
            updateWheels();
        }
    }

    /**
     * Read only in createContentView, so changes after show do not affect the layout.
     */
    public void setWeights(int level1, int level2, int level3) {
        weights[0] = level1;
        weights[1] = level2;
        weights[2] = level3;
    }

    public void setSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Button taps notify first, then animate out; super.onClick still runs but acts only on the
     * overlay container, so a button tap is reported once.
     */
    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
            onCancel2();
            animateOut();
        } else if (v == doneButton) {
            onSelect2();
            animateOut();
        }

        super.onClick(v);
    }

    @Override
    protected void onCancel2() {
        if (selectListener != null) {
            selectListener.onCancel();
        }
    }

    /**
     * Passes the adapter's own index array, so its contents follow any later wheel changes.
     */
    protected void onSelect2() {
        if (selectListener != null) {
            selectListener.onSelect(adapter.getSelectIndex());
        }
    }

    /**
     * Builds the views, applies the per-wheel layout weights, loads the wheels, and only then adds
     * the change listeners, so the initial setCurrentItem calls in updateWheels do not pass
     * through onChanged.
     */
    @Override
    protected View createContentView(Context ctx, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View view = inflater.inflate(R.layout.view_actionsheet_selector, parent, false);

        titleView = (TextView) view.findViewById(R.id.tv_title);

        // 取消
        cancelButton = (TextView) view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);

        // 确定
        doneButton = (TextView) view.findViewById(R.id.btn_done);
        doneButton.setOnClickListener(this);

        header = view.findViewById(R.id.rl_header);

        // 滑动区
        wheelViews[0] = (WheelView) view.findViewById(R.id.wv_first_selector);
        wheelAdapters[0] = createWheelAdapter(ctx, 0);
        wheelViews[0].setViewAdapter(wheelAdapters[0]);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) wheelViews[0].getLayoutParams();
        layoutParams.weight = weights[0];
        wheelViews[0].setLayoutParams(layoutParams);

        wheelViews[1] = (WheelView) view.findViewById(R.id.wv_second_selector);
        wheelAdapters[1] = createWheelAdapter(ctx, 1);
        wheelViews[1].setViewAdapter(wheelAdapters[1]);
        layoutParams = (LinearLayout.LayoutParams) wheelViews[1].getLayoutParams();
        layoutParams.weight = weights[1];
        wheelViews[1].setLayoutParams(layoutParams);

        wheelViews[2] = (WheelView) view.findViewById(R.id.wv_third_selector);
        wheelAdapters[2] = createWheelAdapter(ctx, 2);
        wheelViews[2].setViewAdapter(wheelAdapters[2]);
        layoutParams = (LinearLayout.LayoutParams) wheelViews[2].getLayoutParams();
        layoutParams.weight = weights[2];
        wheelViews[2].setLayoutParams(layoutParams);

        body = view.findViewById(R.id.ll_body);

        updateWheels();

        wheelViews[0].addChangingListener(this);
        wheelViews[1].addChangingListener(this);
        wheelViews[2].addChangingListener(this);

        initialized = true;

        return view;
    }

    /**
     * Does nothing without an adapter. For each visible level it reloads the entries and sets the
     * start index, then hides the rest, e.g. maxLevel 2 shows wheels 0 and 1 and hides wheel 2.
     */
    private void updateWheels() {
        if (adapter != null) {
            int level = visibleLevelCount();
            int count = initialIndexes == null ? 0 : initialIndexes.length;
            for (int i = 0; i < level; i++) {
                wheelAdapters[i].reload();
                wheelViews[i].setCurrentItem(i < count ? initialIndexes[i] : adapter.getDefaultSelectIndex(i));
                wheelViews[i].setWheelForeground(R.drawable.datepickercenterdrawable);
                wheelViews[i].setVisibility(View.VISIBLE);
            }
            for (; level < 3; level++) {
                wheelViews[level].setVisibility(View.GONE);
            }
        }
    }

    private SelectorWheelAdapter createWheelAdapter(Context ctx, int level) {
        SelectorWheelAdapter adapter = new SelectorWheelAdapter(ctx, level);
        if (this.adapter != null) {
            adapter.setAdapter(this.adapter);
        }
        return adapter;
    }

    /**
     * Changes are ignored when the index did not move.
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (oldValue == newValue) {
            return;
        }

        // Finds which of the three wheels fired; the position in wheelViews is the selection
        // level.
        int level = 0;
        for (; level < 3; level++) {
            if (wheel == wheelViews[level]) {
                break;
            }
        }

        adapter.setSelectIndex(level, newValue);


        int count = visibleLevelCount();
        // Only levels below the changed one are checked, e.g. a change on level 0 with three
        // levels can reset levels 1 and 2, each only if shouldChangeItem says so.
        for (int i = level + 1; i < count; i++) {
            if (adapter.shouldChangeItem(i)) {
                wheelAdapters[i].reload();
                wheelViews[i].setCurrentItem(adapter.getDefaultSelectIndex(i), animate);
            }
        }
    }

    /**
     * The wheel adapters are created in createContentView, so this expects show to have run.
     */
    public void setItemStyle(int itemId, int itemTextId) {
        for (SelectorWheelAdapter adapter : wheelAdapters) {
            adapter.setItemResource(itemId);
            adapter.setItemTextResource(itemTextId);
        }
    }

    /**
     * Ignored until show has built the views.
     */
    public void setCancelText(String text) {
        if (initialized) {
            cancelButton.setText(text);
        }
    }

    public void setTitle(String text) {
        if (initialized) {
            titleView.setText(text);
        }
    }

    /**
     * Presents one level of the SelectorAdapter as wheel text; the level is fixed at construction.
     */
    private static class SelectorWheelAdapter extends AbstractWheelTextAdapter {
        private final int level;
        private SelectorAdapter adapter;

        /**
         * Cached count: getItemsCount reports it unchanged until reload reads the adapter again.
         */
        private int itemCount;

        public SelectorWheelAdapter(Context context, int level) {
            super(context);

            this.level = level;
        }

        public void setAdapter(SelectorAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return adapter.getData(level, index);
        }

        @Override
        public int getItemsCount() {
            return itemCount;
        }

        public void reload() {
            notifyDataChanged();
            itemCount = adapter.getDataCount(level);
        }
    }

    /**
     * Never more than 3, the number of wheels built.
     */
    private int visibleLevelCount() {
        return Math.min(adapter.getMaxLevel(), 3);
    }
}
