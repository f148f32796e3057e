/*
 * Holds a stack of GlobalController references: put pushes one, remove pops the top, and
 * getCurrent returns the top, or null when the stack is empty.
 */
package com.calmevel.baob.controller

import java.util.Stack

object GlobalTask {
    private val task = Stack<GlobalController>()

    fun put(controller: GlobalController) {
        task.add(controller)
    }

    fun remove() {
        task.pop()
    }

    fun getCurrent(): GlobalController? {
        if (task.isEmpty()) {
            return null
        } else {
            return task[task.size - 1]
        }
    }
}
