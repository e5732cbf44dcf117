/*
 * Concrete binding for the message demo layout that resolves its views from the inflated root by
 * id and tracks one dirty-flag word. The layout declares no variables or observed fields, so a
 * rebind only clears the flag and writes nothing to any view.
 */
package com.obravex.scheduled;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

public class ActivityMessageDemoLayoutImpl extends ActivityMessageDemoLayout  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    @Nullable
    private static final SparseIntArray viewIdToIndex;

    static {
        includedLayouts = null;
        // Maps each view id to its slot in the array that mapBindings fills; slot 0 is not listed
        // here and is the one later cast to ScrollView.
        viewIdToIndex = new SparseIntArray();
        viewIdToIndex.put(R.id.registerBtn, 1);
        viewIdToIndex.put(R.id.topicEdt, 2);
        viewIdToIndex.put(R.id.sendBtn, 3);
        viewIdToIndex.put(R.id.messageEdt, 4);
        viewIdToIndex.put(R.id.messageTv, 5);
    }
    // dirty flag
    private  long mDirtyFlags = -1L;
    public ActivityMessageDemoLayoutImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots cover index 0 plus the five ids mapped above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, includedLayouts, viewIdToIndex));
    }
    private ActivityMessageDemoLayoutImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.EditText) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.Button) bindings[1]
            , (android.widget.ScrollView) bindings[0]
            , (android.widget.Button) bindings[3]
            , (android.widget.EditText) bindings[2]
            );
        this.scrollView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    public void invalidateAll() {
        synchronized(this) {
            // Any non-zero value marks the binding as dirty, which is exactly what hasPendingBindings() reports.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The flag starts at -1, so a binding counts as pending from construction until the
            // first executeBindings call.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            long dirtyFlags = mDirtyFlags;
            // The flag is cleared under the same lock invalidateAll uses, so a concurrent
            // invalidation is not lost.
            mDirtyFlags = 0;
        }
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int variableId) {
        // Returning false reports that no field change needs a rebind, because the layout observes
        // no fields.
        return false;
    }

}
