/*
 * Lists three handling kinds as constants: background, synchronous and main.
 */
package com.calmevel.baob.utils.eventbus;

public enum HandleType {
    background,
    synchronous,
    main
}
