/*
 * Maps layout resource ids and root tags to generated binding classes for this module, and lists
 * two dependency mappers for layouts it does not know. Only activity_message_demo is known: its
 * root must carry the tag "layout/activity_message_demo_0" to yield an
 * ActivityMessageDemoLayoutImpl, and an unknown layout id yields null.
 */
package com.obravex.scheduled;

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
  private static final SparseIntArray LAYOUT_ID_MAP = new SparseIntArray(1);

  static {
    LAYOUT_ID_MAP.put(R.layout.activity_message_demo, 1);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
	  int localizedLayoutId = LAYOUT_ID_MAP.get(layoutId);
  	// SparseIntArray.get returns 0 for a missing key, so any positive value means the layout
  	// belongs to this module.
  	if(localizedLayoutId > 0) {
  	  final Object tag = view.getTag();
  	  // A known layout whose root has no tag is an error here, not a reason to return null.
  	  if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
  	  switch(localizedLayoutId) {
  	    case  1: {
  	      if ("layout/activity_message_demo_0".equals(tag)) {
  	        return new ActivityMessageDemoLayoutImpl(bindingComponent, view);
  	      }
  	      throw new IllegalArgumentException("The tag for activity_message_demo is invalid. Received: " + tag);
  	    }
      }
  	}
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
  	if(views == null || views.length == 0) {
      return null;
    }
  	if(LAYOUT_ID_MAP.get(layoutId) > 0) {
  	  // Only the first view's tag is checked, and for a known layout this throws when that tag is
  	  // null.
  	  if(views[0].getTag() == null) {
        throw new RuntimeException("view must have a tag");
      }
  	}
  	return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Null and unknown tags both give 0.
    Integer tmpVal = LayoutIdLookup.layoutIds.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Ids not in BrIdLookup give null; only id 0, named "_all", is present.
    String tmpVal = BrIdLookup.brIdNames.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new com.obravex.uiskeleton.DataBinderMapperImpl());
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  private static class BrIdLookup {
    static final SparseArray<String> brIdNames = new SparseArray<String>(2);

    static {
      brIdNames.put(0, "_all");
    }
  }

  private static class LayoutIdLookup {
    static final HashMap<String, Integer> layoutIds = new HashMap<String, Integer>(1);

    static {
      layoutIds.put("layout/activity_message_demo_0", R.layout.activity_message_demo);
    }
  }
}
