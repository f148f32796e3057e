/*
 * Static helpers for reporting content, deleting replies and topics, starring and unstarring
 * topics, and closing and reopening them. Each helper builds a request, runs it through
 * RequestLogic.Builder with a task id that includes the target id, and branches on respCode: zero
 * is success, and any other code goes to ErrorInfo.showError with respError.code. On success the
 * state-changing helpers post one of this package's events through EventBus, while reporting only
 * shows a toast. Both deletions ask for confirmation before sending. Reporting either sends at
 * once or, for the fourth reason, hands off to OtherReportActivity to collect free text.
 */
package com.calmevel.baob.ui.function.topicoperation;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.calmevel.baob.MainApplication;
import com.calmevel.baob.R;
import com.calmevel.baob.network.koalahttp.KoalaTaskListener;
import com.calmevel.baob.network.koalahttp.RequestLogic;
import com.calmevel.baob.network.request.CloseTopicRequest;
import com.calmevel.baob.network.request.DeleteRepliesRequest;
import com.calmevel.baob.network.request.DeleteTopicRequest;
import com.calmevel.baob.network.request.ReopenTopicRequest;
import com.calmevel.baob.network.request.ReportsRequest;
import com.calmevel.baob.network.request.StarredTopicRequest;
import com.calmevel.baob.network.request.UnStarredTopicRequest;
import com.calmevel.baob.network.response.GeneralResponse;
import com.calmevel.baob.utils.Constants;
import com.calmevel.baob.utils.ErrorInfo;
import com.calmevel.baob.utils.ReportS;
import com.calmevel.baob.utils.ToastUtil;
import com.calmevel.baob.utils.eventbus.EventBus;

public class TopicOperation {

    public static void reportsDialog(final int type, final String id, final Context context) {
        // Labels come from the application, not the passed context. The confirm handler treats
        // index 3 as "other", so the order here must keep that label fourth.
        final String[] items = {MainApplication.getApp().getString(R.string.porno), MainApplication.getApp().getString(R.string.ad),
                MainApplication.getApp().getString(R.string.fraud), MainApplication.getApp().getString(R.string.other)};
        // A one-element array lets the anonymous listeners replace the chosen reason, because
        // captured locals must be effectively final. It starts at items[0] to match the initial
        // check mark at index 0.
        final String[] reportByName = {ReportS.getReportByName(items[0])};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(MainApplication.getApp().getString(R.string.report));
        // The second argument, 0, pre-selects the first row.
        builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // For example, tapping the third row stores the reason converted from items[2],
                // the fraud label.
                reportByName[0] = ReportS.getReportByName(items[which]);
            }
        });
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Compares converted reasons, not row indices. When the fourth row is chosen,
                // nothing is sent here; the type and id go to OtherReportActivity under the extra
                // keys it reads.
                if(reportByName[0].equals(ReportS.getReportByName(items[3]))){
                    Intent intent = new Intent();
                    intent.setClass(context, OtherReportActivity.class);
                    intent.putExtra("intent_report_type", type);
                    intent.putExtra("intent_report_id", id);
                    // The passed context is used to start the activity, so it must be able to
                    // launch activities.
                    context.startActivity(intent);
                }else {
                    // Any other reason is sent at once, without free text.
                    reports(type, id, reportByName[0]);
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Sends a report without "text_reason". Type TOPIC_REPORT maps to "Topic" and REPLY_REPORT
     * to "Reply"; any other type omits "reportable_type". Unlike OtherReportActivity, this does
     * not close anything.
     */
    private static void reports(int type, final String id, String reason){
        ReportsRequest request = new ReportsRequest();
        if(type == Constants.TOPIC_REPORT){
            request.addParams("reportable_type","Topic");
        }else if(type == Constants.REPLY_REPORT){
            request.addParams("reportable_type","Reply");
        }
        request.addParams("reportable_id",id);
        request.addParams("reason", reason);
        // Uses the same task id scheme as OtherReportActivity: "reports" plus the id, for example
        // "reports42".
        new RequestLogic.Builder()
                .setTaskId("reports" + id)
                .setRequest(request)
                .setListener(new KoalaTaskListener<GeneralResponse>() {
                    @Override
                    protected void onResponse(GeneralResponse result) {
                        if(result.respCode == 0) {
                            ToastUtil.show(R.string.repost_success);
                        }else {
                            // On error nothing is posted, and the dialog has already closed.
                            ErrorInfo.showError(result.respError.code);
                        }
                    }
                })
                .build()
                .execute();
    }

    /**
     * Asks for confirmation before anything is sent. The activity is used only to build the
     * dialog.
     */
    public static void deleteReply(final String id, final Activity activity){
        new AlertDialog.Builder(activity)
                .setMessage(R.string.delete_reply_ask)
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The request is built inside the click handler, so each confirmation
                        // sends a new request with task id "delete_replies" plus the id, for
                        // example "delete_replies7".
                        DeleteRepliesRequest request = new DeleteRepliesRequest(id);
                        new RequestLogic.Builder()
                                .setTaskId("delete_replies" + id)
                                .setRequest(request)
                                .setListener(new KoalaTaskListener<GeneralResponse>() {
                                    @Override
                                    protected void onResponse(GeneralResponse result) {
                                        if(result.respCode == 0){
                                            // Posted only when respCode is 0, carrying the reply
                                            // id, and before the success toast.
                                            EventBus.getDefault().post(new ReplyDeleteEvent(id));
                                            ToastUtil.show(R.string.delete_success);
                                        }else {
                                            // On error no event is posted, so any reply list stays
                                            // unchanged.
                                            ErrorInfo.showError(result.respError.code);
                                        }
                                    }
                                })
                                .build()
                                .execute();
                    }
                })
                .setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Stars a topic immediately, with no confirmation. The id is sent as the "topic_id" parameter.
     */
    public static void favoriteTopic(final String topicId){
        StarredTopicRequest request = new StarredTopicRequest();
        request.addParams("topic_id",topicId);
        // For example, topic "42" gives the task id "starred topics 42 reactions_count".
        String taskId = String.format("starred topics %s reactions_count",topicId);
        new RequestLogic.Builder()
                .setTaskId(taskId)
                .setRequest(request)
                .setListener(new KoalaTaskListener<GeneralResponse>() {
                    @Override
                    protected void onResponse(GeneralResponse result) {
                        if(result.respCode == 0){
                            // The event says only that starring succeeded, not which topic, so
                            // receivers must know which topic they asked about.
                            EventBus.getDefault().post(new TopicFavoriteEvent(true));
                        }else {
                            ErrorInfo.showError(result.respError.code);
                        }

                    }
                })
                .build()
                .execute();
    }

    /**
     * Mirror of favoriteTopic: the same "topic_id" parameter, an "un starred" task id prefix, and
     * TopicFavoriteEvent(false) on success.
     */
    public static void unfavoriteTopic(final String topicId){
        UnStarredTopicRequest request = new UnStarredTopicRequest();
        request.addParams("topic_id",topicId);
        // For example, topic "42" gives the task id "un starred topics 42 reactions_count".
        String taskId = String.format("un starred topics %s reactions_count",topicId);
        new RequestLogic.Builder()
                .setTaskId(taskId)
                .setRequest(request)
                .setListener(new KoalaTaskListener<GeneralResponse>() {
                    @Override
                    protected void onResponse(GeneralResponse result) {
                        if(result.respCode == 0){
                            EventBus.getDefault().post(new TopicFavoriteEvent(false));
                        }else {
                            ErrorInfo.showError(result.respError.code);
                        }
                    }
                })
                .build()
                .execute();
    }

    /**
     * Uses the same confirmation flow as deleteReply, but success also finishes the passed
     * activity.
     */
    public static void deleteTopic(final String topicId, final Activity activity){
        new AlertDialog.Builder(activity)
                .setMessage(R.string.delete_topic_ask)
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The topic id goes into the request constructor; no "topic_id" parameter
                        // is added, unlike the star and close helpers.
                        DeleteTopicRequest request = new DeleteTopicRequest(topicId);
                        new RequestLogic.Builder()
                                .setTaskId("deleteTopic" + topicId)
                                .setRequest(request)
                                .setListener(new KoalaTaskListener<GeneralResponse>() {
                                    @Override
                                    protected void onResponse(GeneralResponse result) {
                                        if(result.respCode == 0){
                                            // On success the order is: post the event, show the
                                            // toast, then finish the activity. The event is
                                            // therefore posted before the screen starts closing.
                                            EventBus.getDefault().post(new TopicDeleteEvent(topicId));
                                            ToastUtil.show(R.string.delete_success);
                                            activity.finish();
                                        }else {
                                            // On error the activity stays open and no event is
                                            // posted.
                                            ErrorInfo.showError(result.respError.code);
                                        }
                                    }
                                })
                                .build()
                                .execute();
                    }
                })
                .setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Closes a topic with no confirmation. The task id is "close_topic_" plus the id, for example
     * "close_topic_42".
     */
    public static void closeTopic(final String topicId) {
        CloseTopicRequest request = new CloseTopicRequest();
        request.addParams("topic_id", topicId);
        new RequestLogic.Builder()
                .setRequest(request)
                .setTaskId("close_topic_" + topicId)
                .setListener(new KoalaTaskListener<GeneralResponse>() {
                    @Override
                    protected void onResponse(GeneralResponse result) {
                        if(result.respCode == 0){
                            // True marks the topic as closed; the event names no topic.
                            EventBus.getDefault().post(new TopicCloseEvent(true));
                        }else {
                            ErrorInfo.showError(result.respError.code);
                        }
                    }
                })
                .build()
                .execute();
    }

    /**
     * Counterpart of closeTopic, with task id "reOpen_topic_" plus the id, for example
     * "reOpen_topic_42".
     */
    public static void reOpenTopic(final String topicId) {
        ReopenTopicRequest request = new ReopenTopicRequest();
        request.addParams("topic_id", topicId);
        new RequestLogic.Builder()
                .setRequest(request).setTaskId("reOpen_topic_" + topicId)
                .setListener(new KoalaTaskListener<GeneralResponse>() {
                    @Override
                    protected void onResponse(GeneralResponse result) {
                        if(result.respCode == 0){
                            // False marks the topic as reopened, using the same event type as
                            // closing.
                            EventBus.getDefault().post(new TopicCloseEvent(false));
                        }else {
                            ErrorInfo.showError(result.respError.code);
                        }
                    }
                })
                .build()
                .execute();
    }
}
