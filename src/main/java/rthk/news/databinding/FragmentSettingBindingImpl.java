/*
 * Holds only the root view of a layout that has nothing to bind, so there are no fields, listeners
 * or update code. The constructor is the whole binding.
 */
package rthk.news.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * The binding of layout fragment_setting, as the data-binding compiler generates it. The layout has no
 * variables or expressions, so the binding only holds the root view.
 */
public class FragmentSettingBindingImpl extends ViewDataBinding {

    public FragmentSettingBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The 0 tells ViewDataBinding that this binding observes no local fields.
        super(bindingComponent, root, 0);
        // The "layout/fragment_setting_0" tag only served to find this binding.
        root.setTag(null);
    }
}
