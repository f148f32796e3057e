package com.calmevel.baob.moretype.exception;

/**
 * Thrown when no view type is registered for a class.
 */
public class ViewTypeNotFoundException extends RuntimeException {
    /**
     * Only the simple class name is printed, so same-named classes from different packages look
     * identical.
     */
    public ViewTypeNotFoundException(Class<?> aClass) {
        super("Do you have registered the moreViewType for {className}.class in the adapter?"
                .replace("{className}", aClass.getSimpleName()));
    }
}
