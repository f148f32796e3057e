/*
 * Lists two mode constants, singleTask and standard, for the event bus package.
 */
package com.calmevel.baob.utils.eventbus;

public enum Mode {
    singleTask,
    standard;
}
