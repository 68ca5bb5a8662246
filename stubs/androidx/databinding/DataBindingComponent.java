// Stand-in for the data-binding runtime's androidx.databinding.DataBindingComponent (made by the data-binding
// compiler, which is not served): the component handed to bindings for binding adapters. The app's layouts
// use none, so it has no members.
package androidx.databinding;

public interface DataBindingComponent {
}
