/*
 * Sends a request to delete one notification by id and returns at once, so callers never learn
 * whether the server accepted it.
 */
package com.calmevel.baob.utils;

import com.calmevel.baob.network.koalahttp.KoalaTaskListener;
import com.calmevel.baob.network.koalahttp.RequestLogic;
import com.calmevel.baob.network.request.DeleteNotificationRequest;
import com.calmevel.baob.network.response.GeneralResponse;

public class NotificationUtils {
    public static void deleteNotification(final String id) {
        DeleteNotificationRequest request = new DeleteNotificationRequest(id);
        // The task id joins the prefix and the id, e.g. id 42 gives delete_notification42, so each
        // notification gets its own task.
        new RequestLogic.Builder()
                .setRequest(request)
                .setTaskId("delete_notification" + id)
                .setListener(new KoalaTaskListener<GeneralResponse>() {
                    @Override
                    protected void onResponse(GeneralResponse response) {
                        if (response.respCode == 0) {
                        }
                    }
                }).build().execute();
    }
}
