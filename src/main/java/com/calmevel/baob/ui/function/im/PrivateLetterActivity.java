/*
 * Keeps one chat screen in step with the local message store and the letters still being sent.
 * History pages and send answers are written into MessageDatabase, pending sends sit in sending,
 * and each path then calls showLetters, which rebuilds the adapter list from those two sources;
 * live-letter events only trigger that rebuild. The field channel is shared by all requests and
 * filters: it starts from a stored conversation and is adopted from the first server letter or
 * send answer, and until then requests address the partner's id. Send results travel as
 * MessageOutEvent back to messageOutEventSubscription, which removes the pending letter by
 * unique_id.
 */
package com.calmevel.baob.ui.function.im;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calmevel.baob.R;
import com.calmevel.baob.controller.BaseActivity;
import com.calmevel.baob.moretype.more.MoreAdapter;
import com.calmevel.baob.moretype.more.MoreViewType;
import com.calmevel.baob.network.koalahttp.ExecuteHelper;
import com.calmevel.baob.network.koalahttp.KoalaTaskListener;
import com.calmevel.baob.network.koalahttp.RequestLogic;
import com.calmevel.baob.network.request.HistoryMessageRequest;
import com.calmevel.baob.network.request.SendPLRequest;
import com.calmevel.baob.network.response.PrivateMessageResponse;
import com.calmevel.baob.network.response.SendPLResponse;
import com.calmevel.baob.network.response.model.Conversation;
import com.calmevel.baob.network.response.model.ConversationMessage;
import com.calmevel.baob.network.response.model.MessageAttachment;
import com.calmevel.baob.network.response.model.User;
import com.calmevel.baob.persistence.ConversationDatabase;
import com.calmevel.baob.persistence.MessageDatabase;
import com.calmevel.baob.ui.fragment.message.MessageReadEvent;
import com.calmevel.baob.utils.ErrorInfo;
import com.calmevel.baob.utils.PreferencesStore;
import com.calmevel.baob.utils.SDCardUtil;
import com.calmevel.baob.utils.STSUtils;
import com.calmevel.baob.utils.StringUtils;
import com.calmevel.baob.utils.SystemUtils;
import com.calmevel.baob.utils.ToastUtil;
import com.calmevel.baob.utils.eventbus.EventBus;
import com.calmevel.baob.utils.eventbus.Subscription;
import com.calmevel.baob.utils.media.ImageClickUtils;
import com.calmevel.baob.views.KoalaSwipeRefreshLayout;
import com.calmevel.baob.views.MyTextView;
import com.calmevel.baob.views.SoleToolbar;
import com.facebook.drawee.view.SimpleDraweeView;
import com.werb.pickphotoview.PickPhotoView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The letters with one user (intent_user), oldest first: the stored ones, the newest from the
 * server (HistoryMessageRequest) and, on pulling down, older ones. Sends text, or an image
 * uploaded to OSS first; letters arriving live are added. While open, the conversation is read.
 */
public class PrivateLetterActivity extends BaseActivity {
    /**
     * The chat partner from the intent extra intent_user; its id addresses requests while channel
     * is null, and its username titles the toolbar.
     */
    private User user;
    /**
     * The conversation's channel; null until a letter of it is known. Requests then name the
     * partner's user id.
     */
    private String channel;
    private KoalaSwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private EditText input;
    private MoreAdapter mAdapter;
    /**
     * Only ConversationMessage items go in, which the cast in onRefresh relies on; showLetters
     * rebuilds it whole, oldest first, with pending sends last.
     */
    private List<Object> dataList;
    /**
     * Letters on their way out, shown after the stored ones until the server answers.
     */
    private List<ConversationMessage> sending = new ArrayList<>();
    /**
     * Attachment keys being downloaded for a row.
     */
    private Set<String> downloading = Collections.synchronizedSet(new HashSet<String>());

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_letter);
        user = (User) getIntent().getSerializableExtra("intent_user");
        // Every stored conversation is scanned; if several share this partner the last match sets
        // channel, and no match leaves it null.
        for (Conversation c : ConversationDatabase.getAllConversation()) {
            if (c.partner != null && user.id.equals(c.partner.id)) {
                channel = c.channel;
            }
        }
        SoleToolbar toolbar = findViewById(R.id.private_letter_toolbar);
        toolbar.setTitle(user.username);
        toolbar.setNavigationIcon(R.mipmap.icon_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshLayout = findViewById(R.id.private_letter_refresh);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.focus));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Older letters: those before the first one listed.
                String before = null;
                // The first item is the oldest letter, so its ts pages backward; with an empty
                // list before stays null and the newest page is fetched again.
                if (!dataList.isEmpty()) {
                    before = ((ConversationMessage) dataList.get(0)).ts;
                }
                requestHistory(before);
            }
        });
        recyclerView = findViewById(R.id.private_letter_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // A copy-on-write list lets the adapter iterate a snapshot even while showLetters clears
        // and refills it.
        dataList = new CopyOnWriteArrayList<>();
        mAdapter = new MoreAdapter();
        mAdapter.register(ConversationMessage.class, new LetterViewType());
        mAdapter.setData(dataList);
        recyclerView.setAdapter(mAdapter);
        input = findViewById(R.id.private_letter_input);
        findViewById(R.id.private_letter_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                // Whitespace-only input is rejected with a toast, but accepted text is sent
                // untrimmed, spaces included.
                if (StringUtils.isEmpty(text.trim())) {
                    ToastUtil.show(R.string.input_null);
                    return;
                }
                // The field is cleared at once, before the send result is known; a failed send
                // does not restore the text.
                input.setText("");
                ConversationMessage message = newMessage("text");
                message.text = text;
                send(message, null);
            }
        });
        findViewById(R.id.private_letter_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At most one photo may be picked, GIFs hidden; the choice comes back in
                // onActivityResult under PICK_PHOTO_DATA.
                new PickPhotoView.Builder(PrivateLetterActivity.this).setPickPhotoSize(1).setShowCamera(true).setSpanCount(4).setLightStatusBar(true).setStatusBarColor("#ffffff").setToolbarColor("#ffffff").setToolbarIconColor("#000000").setShowGif(false).start();
            }
        });
        // Live and server letters, send results and finished downloads all reach this screen
        // through these four subscriptions.
        EventBus.getDefault().register(imFayeEventSubscription);
        EventBus.getDefault().register(imServerEventSubscription);
        EventBus.getDefault().register(messageOutEventSubscription);
        EventBus.getDefault().register(loadAttachmentEventSubscription);
        // Stored letters show first and the unread count is cleared, then the newest page is
        // fetched; its answer redraws and marks read again.
        showLetters();
        markRead();
        requestHistory(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result but a cancel counts, provided the picker returned data; a picked path whose
        // file no longer exists is ignored.
        if (requestCode == PickPhotoView.PICK_PHOTO_DATA && resultCode != RESULT_CANCELED && data != null) {
            List<String> list = (List<String>) data.getSerializableExtra(PickPhotoView.INTENT_IMG_LIST_SELECT);
            if (list != null && !list.isEmpty() && new File(list.get(0)).exists()) {
                ConversationMessage message = newMessage("image");
                message.text = "";
                message.attachment = new MessageAttachment();
                // The random key names both the local cache file and the uploaded object, so a row
                // can later find or download the image by the key alone.
                message.attachment.key = UUID.randomUUID() + ".jpg";
                send(message, new File(list.get(0)));
            }
        }
    }

    /**
     * A null before asks for the newest letters.
     */
    private void requestHistory(String before) {
        // Requests go to the channel once known, else to the partner's user id, the same choice
        // postLetter makes.
        HistoryMessageRequest request = new HistoryMessageRequest(channel != null ? channel : user.id);
        request.addParams("before", before);
        request.addParams("size", "15");
        // The task id carries the before value, so each page has its own id; for the newest page
        // it ends in the text null.
        new RequestLogic.Builder().setTaskId("letters_" + user.id + before).setRequest(request)
                .setListener(new KoalaTaskListener<PrivateMessageResponse>() {
                    @Override
                    protected void onResponse(PrivateMessageResponse result) {
                        // The spinner stops before showLetters runs, on success and on error
                        // alike.
                        refreshLayout.setRefreshing(false);
                        if (result.respCode == 0) {
                            // Each answered letter is stored and its channel adopted, so a first
                            // page also sets channel; the list is then read back from the store,
                            // and an empty page leaves channel unchanged.
                            for (ConversationMessage m : result.messages) {
                                channel = m.channel;
                                MessageDatabase.addOneMessage(m);
                            }
                            showLetters();
                            markRead();
                        } else {
                            ErrorInfo.showError(result.respError.code);
                        }
                    }
                }).build().execute();
    }

    /**
     * Lists the stored letters of the channel, then those being sent, and scrolls to the last.
     */
    private void showLetters() {
        // Rebuilt from scratch each time: stored letters of the channel (none while channel is
        // null), then pending sends in send order.
        dataList.clear();
        if (channel != null) {
            dataList.addAll(MessageDatabase.getMessagesByChannel(channel));
        }
        dataList.addAll(sending);
        mAdapter.notifyDataSetChanged();
        // No scroll happens while the refresh spinner shows, e.g. for a live letter arriving
        // during a pull-down; otherwise the last row is brought into view.
        if (!dataList.isEmpty() && !refreshLayout.isRefreshing()) {
            recyclerView.scrollToPosition(dataList.size() - 1);
        }
    }

    /**
     * Clears the conversation's unread count; the chats list and the dots follow MessageReadEvent.
     */
    private void markRead() {
        // Without a channel there is no stored conversation to clear, so no MessageReadEvent is
        // posted either.
        if (channel != null) {
            ConversationDatabase.clearUnReadCount(channel);
            EventBus.getDefault().post(new MessageReadEvent());
        }
    }

    private ConversationMessage newMessage(String mediaType) {
        ConversationMessage message = new ConversationMessage();
        // unique_id pairs the pending letter with its MessageOutEvent answer and is also sent to
        // the server.
        message.unique_id = UUID.randomUUID().toString();
        message.media_type = mediaType;
        // channel may still be null for a first letter; the message in the send answer supplies
        // it.
        message.channel = channel;
        // The sender is the logged-in user, so bindData puts the pending row on the right.
        message.sender = PreferencesStore.getInstance().getUserInfo().cloneUser();
        // The current time divided by 1000.0 as a decimal string, e.g. 1500 becomes "1.5";
        // bindData reads it back with Double.valueOf.
        message.ts = String.valueOf(SystemUtils.getCurrentTime() / 1000.0);
        return message;
    }

    /**
     * Shows the letter as being sent and sends it; an image is first copied into the message cache
     * under its key and uploaded. The answer comes back as a MessageOutEvent.
     */
    private void send(final ConversationMessage message, final File image) {
        // The pending letter is listed before any file or network work, so it shows at once.
        sending.add(message);
        showLetters();
        // Text letters are posted straight away on the calling thread.
        if (image == null) {
            postLetter(message);
            return;
        }
        // Copying and uploading run on a background thread; the copy goes into the message cache
        // under the attachment key, which is the file the row later displays.
        ExecuteHelper.getLogicHelper().executeOnBackground(new Runnable() {
            @Override
            public void run() {
                File file = new File(SDCardUtil.getMessageCache(), message.attachment.key);
                SDCardUtil.copyImageFile(image, file, 500, 500, 1024);
                STSUtils.upload(STSUtils.OSS_MESSAGE, message.attachment.key, file.getPath(), new STSUtils.STSListener() {
                    @Override
                    public void success() {
                        // postLetter is run on the UI thread, as on the text path.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                postLetter(message);
                            }
                        });
                    }

                    @Override
                    public void failure() {
                        // An upload failure posts the id-only event, which drops the pending
                        // letter from the list.
                        ToastUtil.show(R.string.letter_send_fail);
                        EventBus.getDefault().post(new MessageOutEvent(message.unique_id));
                    }
                });
            }
        });
    }

    private void postLetter(final ConversationMessage message) {
        // Addressed as in requestHistory: the channel, or the partner's id for a first letter.
        SendPLRequest request = new SendPLRequest(channel != null ? channel : user.id);
        request.addParams("text", message.text);
        request.addParams("media_type", message.media_type);
        request.addParams("unique_id", message.unique_id);
        if (message.attachment != null) {
            // Only image letters carry an attachment; its key names the object uploaded in send.
            request.addParams("attachment[key]", message.attachment.key);
        }
        // The task id includes unique_id, so each letter's request is distinct.
        new RequestLogic.Builder().setTaskId("send_letter" + message.unique_id).setRequest(request)
                .setListener(new KoalaTaskListener<SendPLResponse>() {
                    @Override
                    protected void onResponse(SendPLResponse result) {
                        if (result.respCode == 0) {
                            // Success carries the server's copy of the letter, which the handler
                            // stores and which may start the conversation.
                            EventBus.getDefault().post(new MessageOutEvent(result.cloneMessage()));
                        } else {
                            ErrorInfo.showError(result.respError.code);
                            // Failure posts only the unique id, so the pending row is removed from
                            // the list.
                            EventBus.getDefault().post(new MessageOutEvent(message.unique_id));
                        }
                    }
                }).build().execute();
    }

    /**
     * A letter of this conversation that arrived (live or by a sync) is listed and read.
     */
    private void onIncoming(ConversationMessage message) {
        // A null message still rebuilds the list and marks read, without touching channel.
        if (message != null) {
            // With a channel known the letter must be in it; before that it counts when its sender
            // is the partner, e.g. channel null, partner id "7", sender id "7" gives true and the
            // letter's channel is adopted.
            boolean ours = channel != null ? channel.equals(message.channel)
                    : message.sender != null && user.id.equals(message.sender.id);
            if (!ours) {
                return;
            }
            // Adopting the channel makes showLetters list that channel's stored letters.
            channel = message.channel;
        }
        showLetters();
        markRead();
    }

    /**
     * Both incoming event kinds go through onIncoming, which filters them to this conversation.
     */
    private Subscription<IMFayeEvent> imFayeEventSubscription = new Subscription<IMFayeEvent>() {
        @Override
        public void handleMessage(IMFayeEvent event) {
            onIncoming(event.message);
        }
    };

    private Subscription<IMServerEvent> imServerEventSubscription = new Subscription<IMServerEvent>() {
        @Override
        public void handleMessage(IMServerEvent event) {
            onIncoming(event.message);
        }
    };

    /**
     * A sent letter is stored (a first letter also starts the conversation); a failed one is
     * dropped from the list.
     */
    private Subscription<MessageOutEvent> messageOutEventSubscription = new Subscription<MessageOutEvent>() {
        @Override
        public void handleMessage(MessageOutEvent event) {
            // A success event carries the message, a failure only the id; either way the unique_id
            // names the pending letter.
            String uniqueId = event.message != null ? event.message.unique_id : event.uniqueId;
            // A copy is iterated so removing from sending does not disturb the loop.
            for (ConversationMessage m : new ArrayList<>(sending)) {
                if (m.unique_id.equals(uniqueId)) {
                    sending.remove(m);
                }
            }
            if (event.message != null) {
                // The server's channel is adopted, which a first letter needs before anything can
                // be listed from the store.
                channel = event.message.channel;
                // No stored ts for the channel is taken as no stored conversation, so one is
                // created with this partner and the letter as top_message.
                if (ConversationDatabase.getTsByChannel(channel) == null) {
                    Conversation conversation = new Conversation();
                    conversation.channel = channel;
                    conversation.partner = user;
                    conversation.top_message = event.message;
                    ConversationDatabase.addOneConversation(conversation);
                }
                // Stored before showLetters below, so the letter moves from the pending tail into
                // the stored part without showing twice.
                MessageDatabase.addOneMessage(event.message);
                // Lets listeners of MessageReadEvent, such as the chats list, pick up the new
                // letter.
                EventBus.getDefault().post(new MessageReadEvent());
            }
            showLetters();
        }
    };

    private Subscription<LoadAttachmentEvent> loadAttachmentEventSubscription = new Subscription<LoadAttachmentEvent>() {
        @Override
        public void handleMessage(LoadAttachmentEvent event) {
            // The position was taken when the download started; it is skipped if the list has
            // since shrunk below it.
            if (event.position < dataList.size()) {
                mAdapter.notifyItemChanged(event.position);
            }
        }
    };

    /**
     * One letter: the partner's on the left, the user's on the right; text, or an image from the
     * message cache (downloaded when missing, then LoadAttachmentEvent redraws the row).
     */
    class LetterViewType implements MoreViewType<ConversationMessage, LetterViewType.LetterViewHolder> {

        /**
         * The layout id doubles as the view type, and onCreateViewHolder inflates that same
         * layout.
         */
        @Override
        public int getViewType() {
            return R.layout.item_view_letter;
        }

        @Override
        public LetterViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
            return new LetterViewHolder(inflater.inflate(getViewType(), parent, false));
        }

        @Override
        public void onBindViewHolder(LetterViewHolder holder, ConversationMessage message) {
            holder.bindData(message);
        }

        /**
         * Each row holds both a left and a right layout and shows one, looking up the avatar, text
         * and image views inside that side on every bind.
         */
        class LetterViewHolder extends RecyclerView.ViewHolder {
            private MyTextView time;
            private View left, right;

            LetterViewHolder(View itemView) {
                super(itemView);
                time = itemView.findViewById(R.id.letter_time);
                left = itemView.findViewById(R.id.letter_left_layout);
                right = itemView.findViewById(R.id.letter_right_layout);
            }

            void bindData(ConversationMessage message) {
                // ts is the seconds string written by newMessage or the server, parsed as a double
                // for display.
                time.setText(StringUtils.compTime(SystemUtils.getTime(Double.valueOf(message.ts))));
                // A letter counts as mine when its sender id matches the logged-in user, which
                // puts it on the right.
                boolean mine = message.sender.id.equals(PreferencesStore.getInstance().getUserInfo().id);
                left.setVisibility(mine ? View.GONE : View.VISIBLE);
                right.setVisibility(mine ? View.VISIBLE : View.GONE);
                View side = mine ? right : left;
                SimpleDraweeView avatar = side.findViewById(mine ? R.id.letter_right_avatar : R.id.letter_left_avatar);
                MyTextView text = side.findViewById(mine ? R.id.letter_right_text : R.id.letter_left_text);
                SimpleDraweeView image = side.findViewById(mine ? R.id.letter_right_image : R.id.letter_left_image);
                // Only senders with an avatar set a url, with buildImageResize's suffix for this
                // view appended.
                if (message.sender.avatar != null) {
                    avatar.setImageURI(message.sender.avatar.url + StringUtils.buildImageResize(avatar));
                }
                // Image rows need both the image media type and an attachment; any other letter
                // shows its text.
                if ("image".equals(message.media_type) && message.attachment != null) {
                    text.setVisibility(View.GONE);
                    image.setVisibility(View.VISIBLE);
                    // Letters still in sending are never downloaded, as their upload may not have
                    // finished; their image appears once the local copy exists.
                    showImage(image, message.attachment.key, !sending.contains(message));
                } else {
                    image.setVisibility(View.GONE);
                    text.setVisibility(View.VISIBLE);
                    text.setText(message.text);
                }
            }

            private void showImage(SimpleDraweeView image, final String key, boolean download) {
                // The cached file under the key is used first; when present the row shows it and
                // opens it on tap.
                File file = new File(SDCardUtil.getMessageCache(), key);
                if (file.exists()) {
                    image.setImageURI(Uri.fromFile(file));
                    // Both tags get the local path for ImageClickUtils to read on tap.
                    image.setTag(R.id.icc_tag_image_path, file.getPath());
                    image.setTag(R.id.icc_tag_image_original_path, file.getPath());
                    image.setOnClickListener(ImageClickUtils.getInstance());
                    return;
                }
                // A recycled view is blanked and made untappable while the image is missing.
                image.setImageURI((Uri) null);
                image.setOnClickListener(null);
                // The adapter position is taken now, for the redraw once the download ends.
                final int position = getAdapterPosition();
                // add returns false when the key is already downloading, so each key has at most
                // one download at a time.
                if (download && downloading.add(key)) {
                    ExecuteHelper.getLogicHelper().executeOnBackground(new Runnable() {
                        @Override
                        public void run() {
                            STSUtils.downLoad(STSUtils.OSS_MESSAGE, key, new STSUtils.STSListener() {
                                @Override
                                public void success() {
                                    // The key is freed, then the row at the saved position is
                                    // redrawn through LoadAttachmentEvent.
                                    downloading.remove(key);
                                    EventBus.getDefault().post(new LoadAttachmentEvent(position));
                                }

                                @Override
                                public void failure() {
                                    // Freeing the key on failure lets a later bind of the row try
                                    // again.
                                    downloading.remove(key);
                                }
                            });
                        }
                    });
                }
            }
        }
    }
}
