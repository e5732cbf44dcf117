// Stands in for the data-binding runtime's DataBinderMapper (com.android.databinding:library, not
// served): a module's generated mapper from layout ids to binding classes.
package android.databinding;

import android.view.View;

import java.util.List;

public abstract class DataBinderMapper {

    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);

    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId);

    public abstract int getLayoutId(String tag);

    public abstract String convertBrIdToString(int id);

    public List<DataBinderMapper> collectDependencies() {
        return java.util.Collections.emptyList();
    }
}
