/*
 * Handles a logged-out user: clears the stored session, records the current activity, then asks
 * the server whether an invitation code is required. The asynchronous response saves the returned
 * app URL and opens either InvitationActivity or UserRegisterActivity. A nonzero respCode shows
 * the mapped error instead. No screen opens until the response arrives.
 */
package com.calmevel.baob.utils;

import android.app.Activity;
import android.content.Intent;

import com.calmevel.baob.MainApplication;
import com.calmevel.baob.controller.InvitationActivity;
import com.calmevel.baob.network.koalahttp.KoalaTaskListener;
import com.calmevel.baob.network.koalahttp.RequestLogic;
import com.calmevel.baob.network.request.InvitationRequest;
import com.calmevel.baob.network.response.InvitationResponse;
import com.calmevel.baob.ui.function.login.UserRegisterActivity;

public class UnLoginUtils {

    public static void UserRegisterActivity(Activity currentActivity) {
        // The session is cleared before the request is sent, so it is already gone by the time any
        // response arrives.
        PreferencesStore.getInstance().clearSession();
        MainApplication.setCurrentActivity(currentActivity);
        checkInvitation();
    }

    /**
     * 做 invitation code 开关检查
     */
    private static void checkInvitation(){
        InvitationRequest request = new InvitationRequest();

        new RequestLogic.Builder()
                .setRequest(request)
                .setTaskId("invitation")
                .setListener(new KoalaTaskListener<InvitationResponse>() {
                    @Override
                    protected void onResponse(InvitationResponse result) {
                        // Only respCode 0 saves myapp_url and opens a screen.
                        if(result.respCode == 0) {
                            PreferencesStore.getInstance().saveMyAppUrl(result.myapp_url);

                            if(result.enable_invitation_code){
                                Intent intent = new Intent();
                                intent.setClass(MainApplication.getApp(), InvitationActivity.class);
                                // The application context is not an activity, so NEW_TASK is
                                // required to start an activity from it.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                MainApplication.getApp().startActivity(intent);
                            }
                            else {
                                Intent intent = new Intent();
                                intent.setClass(MainApplication.getApp(), UserRegisterActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                MainApplication.getApp().startActivity(intent);
                            }
                        } else {
                            ErrorInfo.showError(result.respError.code);
                        }
                    }
                })
                .build().execute();
    }
}
