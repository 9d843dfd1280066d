/*
 * Maps layouts and binding property ids for data binding. Its lookup tables hold no layouts and
 * only the catch-all property, so both getDataBinder methods return null, and the mapper defers to
 * the library mapper through collectDependencies.
 */
package com.evtaro.infotech.romanticphotoeditor;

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
     * A positive value marks a layout whose root view must carry a tag; SparseIntArray returns 0
     * for absent keys, and the table starts empty.
     */
    private static final SparseIntArray tagRequiredLayouts = new SparseIntArray(0);

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (tagRequiredLayouts.get(layoutId) > 0 && view.getTag() == null) {
            throw new RuntimeException("view must have a tag");
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // An empty or null view array yields null before views[0] is read.
        if (views == null || views.length == 0) {
            return null;
        }
        if (tagRequiredLayouts.get(layoutId) > 0 && views[0].getTag() == null) {
            throw new RuntimeException("view must have a tag");
        }
        return null;
    }
    
    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        // The null check before unboxing prevents a NullPointerException; unknown tags, which here
        // means every tag, map to 0.
        Integer tmpVal = InnerLayoutIdLookup.layoutIds.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public String convertBrIdToString(int id) {
        // SparseArray returns null for ids not stored, so only 0 maps to "_all".
        return InnerBrLookup.brNames.get(id);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        // The library's own mapper is chained so its bindings are still found.
        result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    private static class InnerBrLookup {
        static final SparseArray<String> brNames = new SparseArray<String>(2);
        static {
            brNames.put(0, "_all");
        }
    }

    private static class InnerLayoutIdLookup {
        static final HashMap<String, Integer> layoutIds = new HashMap<String, Integer>(0);
    }



}
