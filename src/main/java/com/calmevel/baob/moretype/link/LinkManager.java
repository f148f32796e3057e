/*
 * Keeps two sparse arrays keyed by getViewType(): one maps the key to the model class, the other
 * to its MoreViewType. Lookups by type read viewTypeMap directly, while lookups by class scan
 * linkMap for the class and reuse its key.
 */
package com.calmevel.baob.moretype.link;

import android.support.v4.util.SparseArrayCompat;

import com.calmevel.baob.moretype.exception.ViewTypeNotFoundException;
import com.calmevel.baob.moretype.exception.ViewTypeRepeatException;
import com.calmevel.baob.moretype.more.MoreLink;
import com.calmevel.baob.moretype.more.MoreViewType;

/**
 * Used to associate Class and registered the ViewType. The highest level link rule.
 * <pre>
 *     {Class} - {@link MoreViewType#getViewType()}
 * </pre>
 */
public final class LinkManager implements MoreLink {

    private SparseArrayCompat<Class<?>> linkMap;
    private SparseArrayCompat<MoreViewType> viewTypeMap;

    public LinkManager() {
        this.linkMap = new SparseArrayCompat<>();
        this.viewTypeMap = new SparseArrayCompat<>();
    }

    @Override
    public void register(Class<?> clazz, MoreViewType type) {
        // Each key may be registered once; a second view type with the same key throws even for a
        // different class, while one class may sit under several keys.
        if (linkMap.get(type.getViewType()) != null) {
            throw new ViewTypeRepeatException(clazz, type);
        }
        final int key = type.getViewType();
        linkMap.put(key, clazz);
        viewTypeMap.put(key, type);
    }

    @Override
    public int getItemViewType(Class<?> clazz) throws ViewTypeNotFoundException {
        int index;
        // indexOfValue scans linearly and returns the first match; keys are kept sorted, so a
        // class under several keys resolves to its smallest key.
        if ((index = linkMap.indexOfValue(clazz)) < 0) {
            throw new ViewTypeNotFoundException(clazz);
        }
        return linkMap.keyAt(index);
    }

    @Override
    public MoreViewType getViewHolderByType(int viewType) {
        // Only -1 is rejected; any other unregistered key returns null.
        if (viewType == -1) {
            throw new NullPointerException("no such type!");
        }
        return viewTypeMap.get(viewType);
    }

    @Override
    public MoreViewType getViewHolderByItem(Class<?> clazz) {
        // As in getItemViewType, an unregistered class throws ViewTypeNotFoundException.
        int index = linkMap.indexOfValue(clazz);
        if (index < 0) {
            throw new ViewTypeNotFoundException(clazz);
        }
        int key = linkMap.keyAt(index);
        return viewTypeMap.get(key);
    }




    @Override
    public SparseArrayCompat<Class<?>> getLinkMap() {
        // The live arrays are returned, not copies, so callers can change the registry.
        return linkMap;
    }

    @Override
    public SparseArrayCompat<MoreViewType> getViewTypeMap() {
        return viewTypeMap;
    }

}
