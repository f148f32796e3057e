/*
 * Lazily created singleton holding the current session. getInstance builds the instance
 * completely, with an empty SessionResponse, before writing it to the volatile field, so other
 * threads see that initial session rather than null. setEnterSpaceResponse replaces the session
 * with the one taken from an enter-space response.
 */
package com.calmevel.baob.controller;

import com.calmevel.baob.network.response.EnterSpaceResponse;
import com.calmevel.baob.network.response.SessionResponse;

/**
 * 用户管理控制器
 */
public class UserController {

    private static volatile UserController controller = null;
    private SessionResponse currentUser;

    public static UserController getInstance() {
        if (controller == null) {
            synchronized (UserController.class) {
                if (controller == null) {
                    UserController instance = new UserController();
                    instance.currentUser = new SessionResponse();
                    controller = instance;
                }
            }
        }
        return controller;
    }

    public void setEnterSpaceResponse(EnterSpaceResponse enterSpaceResponse) {
        this.currentUser = enterSpaceResponse.getSession();
    }

    public SessionResponse getCurrentUser() {
        return currentUser;
    }


    public void setCurrentUser(SessionResponse currentUser) {
        this.currentUser = currentUser;
    }
}
