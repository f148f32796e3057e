package com.calmevel.baob.moretype.more;

import android.support.v4.util.SparseArrayCompat;

import com.calmevel.baob.moretype.exception.ViewTypeNotFoundException;

/**
 * Links a model class to the view type that renders it, keyed by {@link MoreViewType#getViewType()}.
 */
public interface MoreLink {

    void register(Class<?> clazz, MoreViewType type);

    int getItemViewType(Class<?> clazz) throws ViewTypeNotFoundException;

    MoreViewType getViewHolderByType(int viewType);

    MoreViewType getViewHolderByItem(Class<?> clazz);

    SparseArrayCompat<Class<?>> getLinkMap();

    SparseArrayCompat<MoreViewType> getViewTypeMap();
}
