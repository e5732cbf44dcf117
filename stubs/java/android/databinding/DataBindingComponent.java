// Stands in for the data-binding runtime's DataBindingComponent (com.android.databinding:library,
// not served): the holder of binding adapters handed to generated bindings.
package android.databinding;

public interface DataBindingComponent {
}
