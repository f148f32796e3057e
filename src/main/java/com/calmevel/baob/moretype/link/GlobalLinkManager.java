/*
 * Holds one static LinkManager for the whole process; register adds to it and both getters hand
 * back its live maps, so all callers see the same registrations.
 */
package com.calmevel.baob.moretype.link;

import android.support.v4.util.SparseArrayCompat;

import com.calmevel.baob.moretype.more.MoreViewType;

public class GlobalLinkManager {

    private static LinkManager manager = new LinkManager();


    public static void register(Class<?> model, MoreViewType type) {
        manager.register(model, type);
    }

    public static SparseArrayCompat<Class<?>> getLinkMap() {
        return manager.getLinkMap();
    }

    public static SparseArrayCompat<MoreViewType> getViewTypeMap() {
        return manager.getViewTypeMap();
    }


}
