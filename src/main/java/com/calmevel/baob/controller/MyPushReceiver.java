/*
 * Turns push broadcasts carrying ACTION_PUSH into system notifications. onReceive parses the JSON
 * in the "com.avos.avoscloud.Data" extra into NotificationReceiverContent and shows nothing when
 * parsing yields null or the stored do-not-disturb flag is set. showNotification picks the title
 * and tap target from extras.type. Topic pushes open TopicDetailActivity for that topic, while
 * message and notification pushes open HomeActivity and also post an unread NotifyComeEvent. Each
 * notification takes a fresh number from a static counter, used as both its notification id and
 * its PendingIntent request code.
 */
package com.calmevel.baob.controller;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import com.avos.avoscloud.LogUtil;
import com.calmevel.baob.R;
import com.calmevel.baob.network.koalahttp.KoalaGson;
import com.calmevel.baob.ui.fragment.home.TopicDetailActivity;
import com.calmevel.baob.utils.PreferencesStore;
import com.calmevel.baob.utils.eventbus.EventBus;

public class MyPushReceiver extends BroadcastReceiver {

    private NotificationManager mNotificationManager;
    /**
     * Static, so the count carries over between receiver instances. It starts at 0, so the first
     * notification gets id 1.
     */
    private static int notificationId = 0;
    public static final String ACTION_PUSH = "com.calmevel.baob.UPDATE_STATUS";
    private static final String TAG = "MyPushReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.log.d(TAG, "Get Broadcat");
        boolean isDisturb = PreferencesStore.getInstance().getIsDisturb();
        String action = intent.getAction();
        // TextUtils.isEmpty covers a null action. Broadcasts with any other action are ignored.
        if (!TextUtils.isEmpty(action) && action.equals(ACTION_PUSH)) {
            String jsonData = intent.getExtras().getString("com.avos.avoscloud.Data");
            NotificationReceiverContent receiverContent = KoalaGson.fromJson(NotificationReceiverContent.class, jsonData);
            if (receiverContent != null && !isDisturb) {
                showNotification(receiverContent, context);
            }
        }
    }


    private void showNotification(NotificationReceiverContent receiverContent, Context context) {
        notificationId++;
        String content = "";
        Intent intent = new Intent();
        switch (receiverContent.extras.type) {
            case "topic":
                // A topic push is titled with its own title. The other two types use fixed
                // strings.
                content = receiverContent.title;
                intent.setClass(context, TopicDetailActivity.class);
                intent.putExtra("intent_topic_id", receiverContent.extras.topic_id);
                intent.putExtra("intent_space_identifier", receiverContent.extras.space_identifier);
                intent.putExtra("webmaster", true);
                break;
            case "message":
                content = context.getString(R.string.private_chat);
                intent.setClass(context, HomeActivity.class);
                // If HomeActivity is subscribed, it shows the badge when its unread count is not
                // positive.
                EventBus.getDefault().post(new NotifyComeEvent(false, receiverContent.extras.type));
                break;
            case "notification":
                content = context.getString(R.string.notification);
                intent.setClass(context, HomeActivity.class);
                EventBus.getDefault().post(new NotifyComeEvent(false, receiverContent.extras.type));
                break;
            default:
                break;
        }
        Notification.Builder builder = new Notification.Builder(context);
        NotificationManager mNotifyMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);


        // A distinct request code per notification gives each one its own PendingIntent.
        // FLAG_UPDATE_CURRENT would otherwise overwrite an earlier notification's topic extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Auto-cancel removes the notification when tapped. DEFAULT_ALL uses the system sound,
        // vibration and lights, and the body text is the push's alert.
        builder.setAutoCancel(true)
                .setContentTitle(content)
                .setContentText(receiverContent.alert)
                .setContentIntent(contentIntent)
                .setTicker("New message")
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.mipmap.ic_launcher))
                .setPriority(Notification.PRIORITY_HIGH)
                .setDefaults(Notification.DEFAULT_ALL);
        // Lock-screen visibility and category exist only from API 21. The small icon is set on
        // both branches because a notification needs one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setVisibility(Notification.VISIBILITY_PRIVATE)
                    .setCategory(Notification.CATEGORY_MESSAGE)
                    .setSmallIcon(R.mipmap.icon_notify_select);
        } else {
            builder.setSmallIcon(R.mipmap.icon_notify_select);
        }
        Notification notify = builder.build();
        mNotifyMgr.notify(notificationId, notify);
    }
}
