package com.calmevel.baob.moretype.diff;

/**
 * The id must not be shared by any other item in the same list.
 */
public interface DiffModel {

    /**
     * Returns the unique id of the item.
     * @return id
     */
    String getUniqueId();
}
