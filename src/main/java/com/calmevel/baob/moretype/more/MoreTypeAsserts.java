package com.calmevel.baob.moretype.more;

import com.calmevel.baob.moretype.exception.ViewTypeNotFoundException;

import java.util.List;

public final class MoreTypeAsserts {

    private MoreTypeAsserts() {
    }

    /**
     * Throws ViewTypeNotFoundException for the first item the adapter could not render.
     */
    public static void assertAllRegistered(MoreAdapter adapter, List<?> items)
            throws ViewTypeNotFoundException {
        for (Object item : items) {
            adapter.getItemViewType(adapter.linkClass(item));
        }
    }
}
