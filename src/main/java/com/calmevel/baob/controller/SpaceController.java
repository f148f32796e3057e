/*
 * Lazily created singleton holding the current space. getCurrentSpace returns a non-null Space.
 * When none is set, it creates one with a random UUID identifier and keeps it, so repeated calls
 * return that same object until setCurrentSpace replaces it. Setting null makes the next get
 * create a new one.
 */
package com.calmevel.baob.controller;

import com.calmevel.baob.network.response.model.Space;
import com.calmevel.baob.utils.Logger;

import java.util.UUID;

public class SpaceController {
    private static SpaceController controller = null;
    private Space currentSpace;

    public static SpaceController getInstance() {
        if (controller == null) {
            synchronized (SpaceController.class) {
                if (controller == null) {
                    controller = new SpaceController();
                }
            }
        }
        return controller;
    }

    /**
     * 返回当前洞空间
     */
    public Space getCurrentSpace() {
        if (currentSpace == null) {
            currentSpace = new Space();
            currentSpace.identifier = UUID.randomUUID().toString();//伪造一个空间UUID，防止产生异常
        }
        return currentSpace;
    }

    /**
     * 设置当前洞空间
     */
    public void setCurrentSpace(Space currentSpace) {
        // Null is accepted. Logging is skipped for it.
        this.currentSpace = currentSpace;
        if (currentSpace!=null)
        Logger.d("SpaceController",currentSpace.name);
    }
}
