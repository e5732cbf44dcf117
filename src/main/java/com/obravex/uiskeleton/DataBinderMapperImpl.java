/*
 * Data-binding mapper for this module that creates no bindings of its own: both getDataBinder
 * overloads run a tag check and then return null. The layout and BR id tables are static, and
 * collectDependencies gives the framework the base-adapters mapper to consult.
 */
package com.obravex.uiskeleton;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Nothing ever puts into this array, so get(layoutId) always yields 0 and neither tag check can
   * throw.
   */
  private static final SparseIntArray tagRequiredLayouts = new SparseIntArray(0);
  
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {

    // check dataBinding tag in layout
    if(tagRequiredLayouts.get(layoutId) > 0) {
      if(view.getTag() == null) {
        throw new RuntimeException("view must have a tag");
      }
    }

    // no implement in lib model
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {

    // Null or empty input returns null before views[0] is read, so the index cannot fail.
    if(views == null || views.length == 0) {
      return null;
    }else if(tagRequiredLayouts.get(layoutId) > 0) {
      if(views[0].getTag() == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // no implement in lib model
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = 0;
    // The map is empty, so every tag resolves to 0 here; the null check turns a missing entry into
    // 0 instead of unboxing null.
    tmpVal = LayoutIds.layoutIds.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    return BrIds.brIds.get(localId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class BrIds {
    static final SparseArray<String> brIds = new SparseArray<String>(2);
    static {
      // Only id 0 has a name, "_all"; any other id makes convertBrIdToString return null.
      brIds.put(0, "_all");
    }
  }

  private static class LayoutIds {
    static final HashMap<String, Integer> layoutIds = new HashMap<String, Integer>(0);
  }
}
