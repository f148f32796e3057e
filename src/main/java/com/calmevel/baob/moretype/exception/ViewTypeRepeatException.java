/*
 * Builds the message for a duplicate view type key by filling the placeholders with the key from
 * getViewType(), the model class's simple name and the view type's class simple name.
 */
package com.calmevel.baob.moretype.exception;

import com.calmevel.baob.moretype.more.MoreViewType;

/**
 * Thrown when a view type is registered twice.
 */
public class ViewTypeRepeatException extends RuntimeException {
    public ViewTypeRepeatException(Class<?> aClass, MoreViewType moreViewType) {
        super(" moreViewType.type {moreViewType.type} repeat ! Do you want to register the {moreViewType} for {className}.class in the adapter?"
                .replace("{moreViewType.type}", moreViewType.getViewType() + "")
                .replace("{className}", aClass.getSimpleName())
                .replace("{moreViewType}", moreViewType.getClass().getSimpleName()));
    }
}
