// Stand-in for the data-binding runtime's androidx.databinding.ViewDataBinding (databinding-runtime, not
// served): the base of generated binding classes, holding the root view of the layout it binds.
package androidx.databinding;

import android.view.View;

public abstract class ViewDataBinding {
    private final View root;

    /**
     * The component and field count are dropped here; the library keeps both.
     */
    protected ViewDataBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }
}
