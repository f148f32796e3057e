/*
 * Keeps one app-wide instance that owns the WebSocket client and pulls messages from the server
 * into the local databases. openIM connects the socket and then syncs. With messages already
 * stored, it pages through offline messages newer than the latest stored timestamp. With none
 * stored, it pages through the conversation list from page 1 and fetches recent history for each
 * channel. Every fetched message, and each message passed in with fromFaye true, goes through
 * downloadMedia, which stores it, downloads any image, audio or video attachment and then posts
 * IMFayeEvent and IMServerEvent. A sync pass ends by posting an IMServerEvent with no message.
 */
package com.calmevel.baob.ui.function.im;

import com.calmevel.baob.controller.NotifyComeEvent;
import com.calmevel.baob.network.im.WebSocketClient;
import com.calmevel.baob.network.koalahttp.KoalaTaskListener;
import com.calmevel.baob.network.koalahttp.RequestLogic;
import com.calmevel.baob.network.request.ConversationsRequest;
import com.calmevel.baob.network.request.HistoryMessageRequest;
import com.calmevel.baob.network.request.NotificationRequest;
import com.calmevel.baob.network.request.OfflineMessageRequest;
import com.calmevel.baob.network.response.ConversationsResponse;
import com.calmevel.baob.network.response.NotificationResponse;
import com.calmevel.baob.network.response.OfflineMessageResponse;
import com.calmevel.baob.network.response.PrivateMessageResponse;
import com.calmevel.baob.network.response.model.Conversation;
import com.calmevel.baob.network.response.model.ConversationMessage;
import com.calmevel.baob.persistence.ConversationDatabase;
import com.calmevel.baob.persistence.MessageDatabase;
import com.calmevel.baob.utils.Logger;
import com.calmevel.baob.utils.PreferencesStore;
import com.calmevel.baob.utils.STSUtils;
import com.calmevel.baob.utils.StringUtils;
import com.calmevel.baob.utils.eventbus.EventBus;

import java.math.BigDecimal;
import java.util.List;

public class IMController {

    /**
     * Created lazily in getInstance, which uses double-checked locking on the class.
     */
    private static IMController controller = null;
    private WebSocketClient client;
    /**
     * The next conversation page to fetch. It is reset to 1 at the start of a full load and
     * advanced while the server reports more pages.
     */
    private int page = 1;

    private IMController() {
        if (client == null) {
            client = WebSocketClient.getInstance();
        }
    }

    public static IMController getInstance() {
        if (controller == null) {
            synchronized (IMController.class) {
                if (controller == null) {
                    controller = new IMController();
                }
            }
        }
        return controller;
    }

    /**
     * Connects the socket and then starts the server sync through getOfflineMessage.
     */
    public void openIM() {
        Logger.i("IMController", "openIM!");
        client.connect();
        getOfflineMessage();
    }

    public void closeIM() {
        Logger.i("IMController", "closeIM!");
        client.disconnect();
    }

    /**
     * Reconnects by disconnecting first and then running the full openIM path, including a fresh
     * sync.
     */
    public void switchIM() {
        closeIM();
        openIM();
    }

    // 拿离线消息
    public void getOfflineMessage() {
        // Does nothing without a stored session. The start time is the latest stored message
        // timestamp plus one microsecond, rounded half-up to six decimals, so the "after" query
        // starts just past that message. For example, a stored 12.4 becomes "12.400001".
        // stripTrailingZeros with toPlainString keeps the string free of trailing zeros and
        // exponent notation.
        if (PreferencesStore.getInstance().getSession() != null) {
            double dbTs = MessageDatabase.queryLastTSWithAll();
            BigDecimal bigDecimal = new BigDecimal(dbTs + 1.0E-6).setScale(6, BigDecimal.ROUND_HALF_UP);
            // A zero timestamp takes the first-load path through the paged conversation list
            // instead.
            if (dbTs != 0) {
                String ts = bigDecimal.stripTrailingZeros().toPlainString();
                requestOfflineMessage(ts);
            } else {
                page = 1;
                initConversation(page);
            }
            // Runs on both paths, and again on every recursive call from requestOfflineMessage, so
            // each offline page also re-checks notifications.
            ConversationDatabase.getAllConversation();
            judgeNotify();
        }
    }

    //判断是否有新通知
    private void judgeNotify() {
        final String lastTs = PreferencesStore.getInstance().getNotyfyTs();
        // Checks only when a notification timestamp was cached earlier; an empty one skips the
        // request.
        if (!StringUtils.isEmpty(lastTs)) {
            NotificationRequest request = new NotificationRequest();
            request.addParams("count", "30");
            new RequestLogic.Builder()
                    .setRequest(request)
                    .setTaskId("notify_judge")
                    .setListener(new KoalaTaskListener<NotificationResponse>() {
                        @Override
                        protected void onResponse(NotificationResponse result) {
                            if (result.respCode == 0) {
                                // Only the first returned notification is compared, with both
                                // timestamps parsed as doubles. For example, a first entry of 15.2
                                // against a cached 15.1 posts one NotifyComeEvent(false), while an
                                // equal or older one posts nothing.
                                if (!result.notifications.isEmpty()) {
                                    String newTs = result.notifications.get(0).ts;
                                    double newNotifyTs = Double.parseDouble(newTs);
                                    double cachedNotifyTs = Double.parseDouble(lastTs);
                                    if (newNotifyTs > cachedNotifyTs) {
                                        EventBus.getDefault().post(new NotifyComeEvent(false));
                                    }
                                }
                            }
                        }
                    }).build().execute();
        }
    }

    private void requestOfflineMessage(String ts) {
        Logger.i("IMController", "getOfflineMessage start!");
        OfflineMessageRequest request = new OfflineMessageRequest();
        request.addParams("after", ts);
        // Asks for up to 50 messages after ts.
        request.addParams("size", String.valueOf(50));
        new RequestLogic.Builder().setRequest(request).setTaskId("offline_message").setListener(new KoalaTaskListener<OfflineMessageResponse>(KoalaTaskListener.MODE.BACKGROUND) {
            @Override
            protected void onResponse(OfflineMessageResponse result) {
                if (result.respCode == 0) {
                    if (!result.messages.isEmpty()) {
                        // downloadMedia stores each message first, so the next getOfflineMessage
                        // call reads a later last timestamp and asks for the following batch.
                        for (ConversationMessage message : result.messages) {
                            downloadMedia(message, false);
                        }
                    }
                    // Paging continues by recursion while meta.more is true. Only the last page
                    // posts the message-less IMServerEvent, and a non-zero respCode ends the chain
                    // without any event.
                    if (result.meta.more) {
                        getOfflineMessage();
                    } else {
                        EventBus.getDefault().post(new IMServerEvent());
                    }
                }
            }
        }).build().execute();
    }

    // 拿最近会话列表(加入DB)
    private void initConversation(int pageNum) {
        Logger.i("IMController", "initConversation " + pageNum + " start!");
        ConversationsRequest request = new ConversationsRequest();
        request.addParams("page", String.valueOf(pageNum));
        // Each page holds 10 conversations.
        request.addParams("per_page", String.valueOf(10));
        new RequestLogic.Builder().setTaskId("conversations").setRequest(request).setListener(new KoalaTaskListener<ConversationsResponse>(KoalaTaskListener.MODE.BACKGROUND) {
            @Override
            protected void onResponse(ConversationsResponse result) {
                if (result.respCode == 0) {
                    if (!result.conversations.isEmpty()) {
                        List<String> list = ConversationDatabase.getAllChannel();
                        for (Conversation c : result.conversations) {
                            // A known channel is updated only when its stored timestamp differs
                            // from the incoming top message's; an unseen channel is inserted.
                            if (list.contains(c.channel)) {
                                String ts = ConversationDatabase.getTsByChannel(c.channel);
                                if (!ts.equals(c.getTop_message().ts)) {
                                    ConversationDatabase.updateConversation(c);
                                }
                            } else {
                                ConversationDatabase.addOneConversation(c);
                            }
                            // 会话列表里的这个消息。也要Download并加入到数据库
                            downloadMedia(c.top_message, false);
                        }
                        // Runs after every non-empty page and walks all stored conversations, so
                        // channels from earlier pages are requested again each time.
                        getHistoryMessage();
                    }
                    // Advances the shared page field and recurses while the server reports more.
                    // The final page posts an IMServerEvent without a message.
                    if (result.meta.more) {
                        page++;
                        initConversation(page);
                    } else {
                        EventBus.getDefault().post(new IMServerEvent());
                    }
                }
            }
        }).build().execute();
    }

    // 循环去拿消息历史(首次)
    private void getHistoryMessage() {
        List<Conversation> allConversation = ConversationDatabase.getAllConversation();
        for (Conversation c : allConversation) {
            // Each conversation's top message timestamp is the "before" bound, so history starts
            // just older than the message already stored from the conversation list.
            String before = c.top_message.ts;
            getBeforeMessage(c.channel, before);
        }
    }

    // 具体拿消息
    private void getBeforeMessage(final String channel, String before) {
        Logger.i("IMController", "getHistoryMessage before " + before + " start!");
        HistoryMessageRequest request = new HistoryMessageRequest(channel);
        request.addParams("before", before);
        // Fetches at most 15 older messages per channel; no further paging happens here.
        request.addParams("size", "15");
        // The task id includes the channel, so each channel's request gets its own id.
        new RequestLogic.Builder().setRequest(request).setTaskId("message_" + channel).setListener(new KoalaTaskListener<PrivateMessageResponse>(KoalaTaskListener.MODE.BACKGROUND) {
            @Override
            protected void onResponse(PrivateMessageResponse result) {
                if (result.respCode == 0) {
                    if (!result.messages.isEmpty()) {
                        for (ConversationMessage m : result.messages) {
                            downloadMedia(m, false);
                        }
                    }
                }
            }
        }).build().execute();
    }

    // 下载音频or视频or图片等
    public synchronized void downloadMedia(final ConversationMessage message, final boolean fromFaye) {
        if (fromFaye) {
            Logger.i("IMController", "downloadMedia from Faye start!");
        } else {
            Logger.i("IMController", "downloadMedia from Server start!");
        }
        // The message is stored before any download, so it is in the database even when its type
        // is unhandled or it has no attachment. The method is synchronized, so calls made from
        // separate responses run one at a time.
        MessageDatabase.addOneMessage(message);
        switch (message.media_type) {
            case "text":
                // Every branch follows the same rule: IMFayeEvent is posted only when fromFaye is
                // true, and IMServerEvent only when the sender is not the logged-in user.
                if (fromFaye) {
                    EventBus.getDefault().post(new IMFayeEvent(message));
                }
                if (!message.sender.id.equals(PreferencesStore.getInstance().getUserInfo().id)) {
                    EventBus.getDefault().post(new IMServerEvent(message));
                }
                break;
            case "image":
            case "audio":
                // A message without an attachment is stored but posts no events.
                if (message.attachment != null) {
                    String key = message.attachment.key;
                    // Events are posted only from the success callback, after the file has been
                    // downloaded.
                    STSUtils.downLoad(STSUtils.OSS_MESSAGE, key, new STSUtils.STSListener() {
                        @Override
                        public void success() {
                            if (fromFaye) {
                                EventBus.getDefault().post(new IMFayeEvent(message));
                            }
                            if (!message.sender.id.equals(PreferencesStore.getInstance().getUserInfo().id)) {
                                EventBus.getDefault().post(new IMServerEvent(message));
                            }
                        }
                    });
                }
                break;
            case "video":
                if (message.attachment != null) {
                    String key;
                    String origin = message.attachment.key;
                    // The thumbnail key swaps ".mp4" for ".jpg", so "v/clip.mp4" becomes
                    // "v/clip.jpg". The thumbnail is downloaded first and the video only after it
                    // succeeds, so the events wait for both downloads.
                    key = origin.replace(".mp4", ".jpg");
                    STSUtils.downLoad(STSUtils.OSS_MESSAGE, key, new STSUtils.STSListener() {
                        @Override
                        public void success() {
                            STSUtils.downLoad(STSUtils.OSS_MESSAGE, message.attachment.key, new STSUtils.STSListener() {
                                @Override
                                public void success() {
                                    if (fromFaye) {
                                        EventBus.getDefault().post(new IMFayeEvent(message));
                                    }
                                    if (!message.sender.id.equals(PreferencesStore.getInstance().getUserInfo().id)) {
                                        EventBus.getDefault().post(new IMServerEvent(message));
                                    }
                                }
                            });
                        }
                    });
                }
                break;
            // Location and unknown types are stored only, with no download and no event.
            case "location":
            default:
                break;
        }
    }
}
