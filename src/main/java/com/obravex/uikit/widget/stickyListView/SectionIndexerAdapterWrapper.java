/*
 * Exposes the section-index callbacks of a wrapped StickyListHeadersAdapter by forwarding each
 * SectionIndexer call to it unchanged.
 */
package com.obravex.uikit.widget.stickyListView;

import android.content.Context;
import android.widget.SectionIndexer;

class SectionIndexerAdapterWrapper extends AdapterWrapper implements SectionIndexer {

    final SectionIndexer mSectionIndexerDelegate;

    SectionIndexerAdapterWrapper(Context context, StickyListHeadersAdapter adapter) {
        super(context, adapter);
        // The cast fails with ClassCastException at construction unless the given adapter also
        // implements SectionIndexer.
        mSectionIndexerDelegate = (SectionIndexer) adapter;
    }

    @Override
    public int getPositionForSection(int section) {
        return mSectionIndexerDelegate.getPositionForSection(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        return mSectionIndexerDelegate.getSectionForPosition(position);
    }

    @Override
    public Object[] getSections() {
        return mSectionIndexerDelegate.getSections();
    }
}
