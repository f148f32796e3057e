package com.calmevel.baob.moretype.more;

/**
 * Picks the registered class for an item whose own class has several view types.
 */
public interface PolyLink {

    /**
     * Returns the registered model class whose view type renders this item.
     */
    Class onPolyLinkClass(Object item);
}
