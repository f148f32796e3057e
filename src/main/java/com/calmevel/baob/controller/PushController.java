/*
 * Lazily created singleton that binds this device's push installation to the logged-in user.
 * Construction makes HomeActivity the default activity for push taps. registerPush writes the
 * stored user's push_id into the installation's "pushID" field and saves in the background, while
 * logoutPush writes the literal "logout" there instead. Each save callback starts another
 * background save before it logs success or prints the error.
 */
package com.calmevel.baob.controller;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.PushService;
import com.avos.avoscloud.SaveCallback;
import com.calmevel.baob.MainApplication;
import com.calmevel.baob.utils.Logger;
import com.calmevel.baob.utils.PreferencesStore;

/**
 * 推送管理控制器
 */
public class PushController {

    private static PushController controller = null;

    public static PushController getInstance() {
        if (controller == null) {
            synchronized (PushController.class) {
                if (controller == null) {
                    controller = new PushController();
                }
            }
        }
        return controller;
    }

    /**
     * Public, so instances can also be made outside getInstance, and each one sets the default
     * push callback again.
     */
    public PushController()
    {
        PushService.setDefaultPushCallback(MainApplication.getApp(), HomeActivity.class);
    }

    /**
     * 注册推送ID
     */
    public void registerPush() {
        // push_id is read at call time, so it must already be stored when this runs.
        AVInstallation.getCurrentInstallation().put("pushID", PreferencesStore.getInstance().getUserInfo().push_id);
        AVInstallation.getCurrentInstallation().saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                AVInstallation.getCurrentInstallation().saveInBackground();
                if (e == null) {
                    Logger.i("PushController","registerPush success!");
                    Logger.d("PushController","PushId:"+PreferencesStore.getInstance().getUserInfo().push_id);
                    Logger.d("PushController","InstallationId:"+ AVInstallation.getCurrentInstallation().getInstallationId());
                } else {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * 取消注册推送ID
     */
    public void logoutPush() {
        // A fixed marker replaces the user's id, so the installation no longer carries that id.
        AVInstallation.getCurrentInstallation().put("pushID", "logout");
        AVInstallation.getCurrentInstallation().saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                AVInstallation.getCurrentInstallation().saveInBackground();
                if (e == null) {
                    Logger.i("PushController","logoutPush success!");
                } else {
                    e.printStackTrace();
                }
            }
        });
    }
}
