/*
 * Maps layout resource ids to data-binding classes. A lookup table turns a layout id into a small
 * local number, and a switch on that number checks the root view's tag before building the
 * binding. Layouts that are not in the table give null. collectDependencies adds the base adapters
 * mapper.
 */
package rthk.news;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import rthk.news.databinding.FragmentSettingBindingImpl;

public class AppDataBinderMapper extends androidx.databinding.DataBinderMapper {
    private static final SparseIntArray layoutIds;

    static {
        // There is a single entry. SparseIntArray.get returns 0 for a missing key, so 0 cannot be
        // used as a local id, and the greater-than-zero test filters out unknown layouts.
        layoutIds = new SparseIntArray(1);
        layoutIds.put(R.layout.fragment_setting, 1);
    }


    @Override
    public List<androidx.databinding.DataBinderMapper> collectDependencies() {
        List<androidx.databinding.DataBinderMapper> result = new ArrayList<>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(androidx.databinding.DataBindingComponent bindingComponent, View view, int layoutId) {
        int localizedLayoutId = layoutIds.get(layoutId);
        if (localizedLayoutId > 0) {
            final Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch (localizedLayoutId) {
                case 1: {
                    // The tag must equal this exact string. A view tagged with any other value
                    // raises IllegalArgumentException; an untagged view already failed above with
                    // RuntimeException.
                    if ("layout/fragment_setting_0".equals(tag)) {
                        return new FragmentSettingBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_setting is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(androidx.databinding.DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // A null or empty array gives null. Otherwise only the first view's tag is checked, and
        // null is returned whether or not the layout is known.
        if (views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = layoutIds.get(layoutId);
        if (localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }
}
