/*
 * Opens one group of notifications passed through the intent and builds the screen according to
 * the first notification's kind. Topic-reply and parent-mention kinds show the notifying replies
 * with a menu item that opens the topic. Reaction kinds show the notifications as they are. Reply
 * and child-mention kinds fetch the parent reply, then the topic, and show the parent above the
 * child replies with an input box for answering. Mentions gathered from the reply popup or the @
 * picker are kept in userMap, rewritten into the body with StringUtils.AtFormat and sent under
 * parentReplyId. topicId, parentReplyId and kind are shared state, set by initView and by network
 * callbacks that can finish later.
 */
package com.calmevel.baob.ui.fragment.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calmevel.baob.R;
import com.calmevel.baob.controller.BaseActivity;
import com.calmevel.baob.moretype.card.InformCommentViewType;
import com.calmevel.baob.moretype.card.InformReactedViewType;
import com.calmevel.baob.moretype.card.InformReplyViewType;
import com.calmevel.baob.moretype.link.PolyManager;
import com.calmevel.baob.moretype.more.MoreAdapter;
import com.calmevel.baob.moretype.more.MoreTypeAsserts;
import com.calmevel.baob.network.koalahttp.KoalaTaskListener;
import com.calmevel.baob.network.koalahttp.RequestLogic;
import com.calmevel.baob.network.request.ParentReplyRequest;
import com.calmevel.baob.network.request.PublishReplyRequest;
import com.calmevel.baob.network.request.TopicDetailRequest;
import com.calmevel.baob.network.response.PublishReplyResponse;
import com.calmevel.baob.network.response.TopicDetailResponse;
import com.calmevel.baob.network.response.model.Notification;
import com.calmevel.baob.network.response.model.Replies;
import com.calmevel.baob.network.response.model.Topic;
import com.calmevel.baob.persistence.TopicReadDatabase;
import com.calmevel.baob.ui.fragment.home.ReviewReplyActivity;
import com.calmevel.baob.ui.fragment.home.TopicDetailActivity;
import com.calmevel.baob.ui.fragment.home.TopicReadEvent;
import com.calmevel.baob.ui.function.mention.AtChooseActivity;
import com.calmevel.baob.ui.function.mention.AtChooseEvent;
import com.calmevel.baob.ui.function.topicoperation.TopicOperation;
import com.calmevel.baob.utils.Constants;
import com.calmevel.baob.utils.ErrorInfo;
import com.calmevel.baob.utils.PreferencesStore;
import com.calmevel.baob.utils.StringUtils;
import com.calmevel.baob.utils.ToastUtil;
import com.calmevel.baob.utils.UnLoginUtils;
import com.calmevel.baob.utils.eventbus.EventBus;
import com.calmevel.baob.utils.eventbus.Subscription;
import com.calmevel.baob.views.MyTextView;
import com.calmevel.baob.views.PopupReply;
import com.calmevel.baob.views.SoleToolbar;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InformDetailActivity extends BaseActivity {
    private SoleToolbar toolbar;
    private RecyclerView recyclerView;
    private MoreAdapter mAdapter;
    private List<Object> dataList;
    private PopupReply popupCommitOrReply;
    /**
     * The parent that a new reply is posted under. It starts as the notified parent reply and is
     * replaced by the parent_id of any reply picked in the popup.
     */
    private String parentReplyId;
    private String topicId;
    private EditText input;
    private MyTextView sendIcon;
    /**
     * Mirror of the input text, kept by afterTextChanged. publishReply rewrites the mentions in it
     * before sending.
     */
    private String publishReplyText;
    /**
     * Maps user id to username for each mention added. Picking the same id again overwrites the
     * earlier name.
     */
    private Map<String, String> userMap;
    /**
     * Kind of the first notification, set in initView and read by the popup's reply handler.
     */
    private String kind;

    private View.OnClickListener commitOrReplyClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds an int set by the item view. Only types 0 and -1 open the popup with
            // the tagged reply; any other value does nothing.
            int type = (int) v.getTag(R.id.icc_rv_reply_click_type);
            switch (type) {
                case 0:
                case -1:
                    Replies replies = (Replies) v.getTag(R.id.icc_tag_commit_reply);
                    popupCommitOrReply.show(replies, false);
                    break;
            }

        }
    };

    View.OnClickListener sendClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Sending needs at least one remembered mention. Text with no chosen user only shows a
            // toast.
            if (userMap.size() == 0) {
                ToastUtil.show(R.string.reply_null_at);
            } else {
                publishReply(topicId, parentReplyId);
            }

        }
    };
    private Toolbar.OnMenuItemClickListener menuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            Intent intent = new Intent();
            intent.setClass(InformDetailActivity.this, TopicDetailActivity.class);
            // topicId may still hold the notification's value if getTopicId has not answered yet;
            // it is replaced when that request succeeds.
            intent.putExtra("intent_topic_id", topicId);
            startActivity(intent);
            return true;
        }
    };

    private PopupReply.OnPopReplyClickListener popReplyClickListener = new PopupReply.OnPopReplyClickListener() {
        @Override
        public void onReplyClick(Replies replies) {
            // For topic-level kinds, the tapped reply is looked up first and then opened in
            // ReviewReplyActivity. For reply-level kinds, its author is added as a mention and its
            // parent_id becomes the reply target. Other kinds do nothing.
            switch (kind) {
                case "topic_replied":
                case "mentioned_in_parent_reply":
                    getTopicId(replies.id, replies);
                    break;
                case "reply_replied":
                case "mentioned_in_child_reply":
                    // The name goes into userMap before it is appended, so publishReply can
                    // rewrite this mention when sending.
                    userMap.put(replies.user.id, replies.user.username);
                    input.append("@" + replies.user.username + " ");
                    parentReplyId = replies.parent_id;
                    break;
            }


        }

        @Override
        public void onCopyClick(Replies replies) {
            StringUtils.copy(replies.body, InformDetailActivity.this);
            ToastUtil.show(R.string.copy_success);
        }

        @Override
        public void onReportClick(Replies replies) {
            if (PreferencesStore.getInstance().getSession() == null) {
                ToastUtil.show(R.string.no_login);
                UnLoginUtils.UserRegisterActivity(InformDetailActivity.this);
            } else {
                // 举报评论
                TopicOperation.reportsDialog(Constants.REPLY_REPORT, replies.id, InformDetailActivity.this);
            }
        }

        @Override
        public void onDeleteClick(Replies replies) {
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Fires on any change that leaves the text ending in "@", including a delete back to
            // an "@". AT_FROM_CHILD_REPLY is the tag that atChooseEventSubscription filters on.
            if (s.toString().endsWith("@")) {
                Intent intent = new Intent();
                intent.setClass(InformDetailActivity.this, AtChooseActivity.class);
                intent.putExtra("intent_at_tag", Constants.AT_FROM_CHILD_REPLY);
                intent.putExtra("intent_topic_id", InformDetailActivity.this.topicId);
                startActivity(intent);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text greys the send icon and any other text gives it the focus colour.
            // publishReplyText follows the text exactly.
            if (StringUtils.isEmpty(s.toString())) {
                publishReplyText = "";
                sendIcon.setTextColor(getResources().getColor(R.color.gray));
            } else {
                publishReplyText = s.toString();
                sendIcon.setTextColor(getResources().getColor(R.color.focus));
            }
        }
    };

    View.OnKeyListener keyListener = new View.OnKeyListener() {
        //整段删除@内容
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only DEL key-downs are handled. When the text ends in a space and contains "@", the
            // span from the last "@" up to that space is removed if it holds a mention made of CJK
            // ideographs, word characters or hyphens. Example: for "hi @bob ", indexA is 3 and
            // indexB is 7, so "@bob" matches and is deleted, leaving "hi  ". Because false is
            // returned, the key is not consumed and still reaches the editor's own delete
            // handling.
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    String content = input.getText().toString();
                    int indexA = content.lastIndexOf("@");
                    int indexB = content.lastIndexOf(" ");
                    if (indexB == content.length() - 1 && content.length() > 0 && indexA != -1) {
                        Pattern AT_PATTERN = Pattern.compile("@[\\u4e00-\\u9fa5\\w\\-]+");
                        String at = content.substring(indexA, indexB);
                        Matcher matcher = AT_PATTERN.matcher(at);
                        if (matcher.find()) {
                            input.getText().delete(indexA, indexB);
                        }
                    } else {
                        input.getText().delete(content.length(), content.length());
                    }
                }
            }
            return false;
        }
    };

    View.OnClickListener topicClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The topic comes from the item's tag. The read mark is stored and broadcast after the
            // detail screen starts, so TopicReadEvent subscribers can update.
            Topic topic = (Topic) v.getTag(R.id.icc_tag_topic);
            Intent intent = new Intent();
            intent.setClass(InformDetailActivity.this, TopicDetailActivity.class);
            intent.putExtra("intent_toolbar_titile", topic.board.name);
            intent.putExtra("intent_topic_id", topic.id);
            startActivity(intent);
            TopicReadDatabase.addTopicRead(topic);
            EventBus.getDefault().post(new TopicReadEvent(topic));
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inform_detail);
        userMap = new HashMap<>();
        String title = getIntent().getStringExtra("intent_invitation");
        // initView reads the first element of this list, so the intent must carry at least one
        // notification.
        List<Notification> list= (List<Notification>) getIntent().getSerializableExtra("intent_invitation_list");
        toolbar = findViewById(R.id.activity_user_center_setting_the_toolbar2);
        toolbar.setTitle(title);
        toolbar.setNavigationIcon(R.mipmap.icon_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        popupCommitOrReply = new PopupReply(this, popReplyClickListener);
        initView(list);
        // Registered after initView, so input already exists when a picked user arrives.
        EventBus.getDefault().register(atChooseEventSubscription);
    }

    private void initView(List<Notification> list) {
        LinearLayout inputLayout = findViewById(R.id.inform_input_layout);
        RelativeLayout sendLayout = findViewById(R.id.inform_input_reply_send);
        sendIcon = findViewById(R.id.inform_input_reply_send_icon);
        input = findViewById(R.id.inform_input_reply);
        input.addTextChangedListener(textWatcher);
        input.setOnKeyListener(keyListener);
        recyclerView = findViewById(R.id.inform_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        dataList = new CopyOnWriteArrayList<>();
        mAdapter = new MoreAdapter();
        mAdapter.useGlobalViewType();
        mAdapter.setData(dataList);
        recyclerView.setAdapter(mAdapter);
        // Only the first notification decides the layout; the kinds of the others are not checked.
        kind=list.get(0).kind;

        switch (list.get(0).kind) {
            case "topic_replied":     //回复话题通知
            case "mentioned_in_parent_reply":     //@提及通知
                setMenu(toolbar, R.menu.menu_inform_detail, menuItemClickListener);
                mAdapter.register(Replies.class, new InformCommentViewType(commitOrReplyClick, true));
                topicId = list.get(0).content.topic.id;
                // Called with null for replies, so on success it only refreshes topicId and on
                // failure it shows nothing. Meanwhile the rows are built straight from the
                // notifications.
                getTopicId(list.get(0).content.reply.id, null);
                inputLayout.setVisibility(View.GONE);
                loadData(repliesConstruction(list));
                break;
            case "reply_replied":     //回复评论通知
            case "mentioned_in_child_reply":     //@评论提及通知
                // The parent is tagged "parent_reply" so the poly link set in loadDetail can route
                // it. The list is filled only after both initTopic and loadDetail succeed.
                Replies replies = list.get(0).content.parent_reply;
                replies.setTypeClass("parent_reply");
                parentReplyId = replies.id;
                initTopic(replies.id, list);
                inputLayout.setVisibility(View.VISIBLE);
                input.setHint(R.string.reply);
                sendIcon.setTextColor(getResources().getColor(R.color.gray));
                sendLayout.setOnClickListener(sendClick);
                break;
            case "topic_reacted":
                setMenu(toolbar, R.menu.menu_inform_detail, menuItemClickListener);
                // Reaction notifications are shown as they are, with no Replies conversion and no
                // input box.
                mAdapter.register(Notification.class, new InformReactedViewType());
                topicId = list.get(0).content.topic.id;
                inputLayout.setVisibility(View.GONE);
                loadData(list);
                break;

        }

    }

    /**
     * Accepts either a List, whose items are all appended, or a single item. The assertion checks
     * the items against the adapter's registered types. The refresh is posted to the RecyclerView,
     * so it runs on a later turn of its message queue instead of inside this call.
     */
    private void loadData(Object object) {
        if (object instanceof List) {
            dataList.addAll((Collection<? extends Object>) object);
        } else {
            dataList.add(object);
        }

        MoreTypeAsserts.assertAllRegistered(mAdapter, dataList);

        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Turns each notification into a Replies row with the notifier as author. A direct reply
     * copies its id, body, deleted flag, topic and any attachment. Otherwise, when a parent reply
     * exists, the child reply's fields are used and parent_id points at the parent. Every row is
     * tagged "child_reply"; if neither reply is present, only user and ts are set.
     */
    private List<Replies> repliesConstruction(List<Notification> list) {
        List<Replies> dataList = new CopyOnWriteArrayList<>();
        for (Notification n : list) {
            Replies replies = new Replies();
            replies.user = n.notifier;
            replies.ts = n.ts;
            if (n.content.reply != null) {
                replies.id = n.content.reply.id;
                replies.body = n.content.reply.body;
                replies.topic = n.content.topic;
                replies.deleted=n.content.reply.deleted;
                if (n.content.reply.attachment != null) {
                    replies.attachment = n.content.reply.attachment;
                }
            } else if (n.content.parent_reply != null) {
                replies.id = n.content.child_reply.id;
                replies.deleted=n.content.child_reply.deleted;
                replies.body = n.content.child_reply.body;
                replies.parent_id = n.content.parent_reply.id;
            }
            replies.setTypeClass("child_reply");
            dataList.add(replies);
        }
        return dataList;
    }

    public void smoothToLast(Object object) {
        // Appends only while the list holds 15 items or fewer; with a longer list the posted reply
        // is not added here. The scroll target is the last index after appending: for example, 4
        // items become 5 and position 4 is scrolled to.
        if (dataList.size() <= 15) {
            loadData(object);
            mAdapter.notifyDataSetChanged();
            recyclerView.smoothScrollToPosition(dataList.size() - 1);
        }
    }

    private void getTopicId(String replyId, final Replies replies) {
        ParentReplyRequest request = new ParentReplyRequest(replyId);
        // The task id is "replies" plus the reply id, the same scheme that initTopic uses.
        new RequestLogic.Builder().setTaskId("replies" + replyId)
                .setRequest(request)
                .setListener(new KoalaTaskListener<PublishReplyResponse>() {
                    @Override
                    protected void onResponse(PublishReplyResponse result) {
                        // On success with a tapped reply, board_id and floor_no from the response
                        // are copied into it before it is passed to ReviewReplyActivity. topicId
                        // is updated on every success, tapped or not.
                        if (result.respCode == 0) {
                            if(replies!=null){
                                replies.topic.board_id=result.topic.board_id;
                                replies.floor_no=result.floor_no;
                                Intent intent = new Intent();
                                intent.setClass(InformDetailActivity.this, ReviewReplyActivity.class);
                                intent.putExtra("intent_topic", replies.topic);
                                intent.putExtra("intent_replies_id", replies);
                                intent.putExtra("intent_from_noti", false);
                                InformDetailActivity.this.startActivity(intent);
                            }
                            topicId = result.topic.id;
                        } else {
                            // Errors are shown only for a tapped reply, so the initial lookup from
                            // initView fails quietly.
                            if (replies != null)
                                ErrorInfo.showError(result.respError.code);
                        }
                    }
                })
                .build().execute();


    }

    private void initTopic(String replyId, final List<Notification> list) {
        ParentReplyRequest request = new ParentReplyRequest(replyId);
        new RequestLogic.Builder().setTaskId("replies" + replyId)
                .setRequest(request)
                .setListener(new KoalaTaskListener<PublishReplyResponse>() {
                    @Override
                    protected void onResponse(PublishReplyResponse result) {
                        if (result.respCode == 0) {
                            // topicId must be set before loadDetail, which does nothing while it
                            // is empty. The response becomes the parent row through Replies.clone.
                            topicId = result.topic.id;
                            Replies replies = Replies.clone(result, "parent_reply");
                            loadDetail(list, replies);
                        } else {
                            ErrorInfo.showError(result.respError.code);
                        }
                    }
                }).build().execute();
    }

    private void publishReply(String topicId, String replyId) {
        // Each remembered mention's "@name" in the text is replaced by StringUtils.AtFormat(name,
        // id). Example: with userMap {"42": "bob"} and the text "@bob hi", "@bob" is swapped for
        // AtFormat("bob", "42"). A name that no longer appears in the text changes nothing.
        for (String id : userMap.keySet()) {
            String userName = userMap.get(id);
            String atFormat = StringUtils.AtFormat(userName, id);
            publishReplyText = publishReplyText.replace("@" + userName, atFormat);
        }
        PublishReplyRequest replyRequest = new PublishReplyRequest(topicId);
        replyRequest.addParams("body", publishReplyText);
        // parentReplyId is the notified parent reply, or the parent of a reply tapped in the popup.
        replyRequest.addParams("parent_id", replyId);
        new RequestLogic.Builder().setTaskId("replies" + topicId)
                .setRequest(replyRequest)
                .setListener(new KoalaTaskListener<PublishReplyResponse>() {
                    @Override
                    protected void onResponse(PublishReplyResponse result) {
                        if (result.respCode == 0) {
                            ToastUtil.show(R.string.success);
                            // Clearing the input runs afterTextChanged, which empties
                            // publishReplyText and greys the send icon. The new reply is then
                            // cloned as a child row and appended.
                            input.setText("");
                            Replies replies = Replies.clone(result, "child_reply");
                            smoothToLast(replies);
                        } else {
                            ErrorInfo.showError(result.respError.code);
                        }
                    }
                })
                .build().execute();
    }

    private void loadDetail(final List<Notification> list, final Replies replies) {
        if (!StringUtils.isEmpty(topicId)) {
            TopicDetailRequest request = new TopicDetailRequest(topicId);
            new RequestLogic.Builder().setTaskId("topic " + topicId)
                    .setRequest(request)
                    .setListener(new KoalaTaskListener<TopicDetailResponse>() {
                        @Override
                        protected void onResponse(TopicDetailResponse result) {
                            if (result.respCode == 0) {
                                // These registrations wait for the topic because
                                // InformReplyViewType is built with its cloned copy. The poly link
                                // sends each Replies row, by its typeClass, to the ParentReply or
                                // ChildReply view type.
                                mAdapter.register(Replies.ParentReply.class, new InformReplyViewType(result.cloneTopic(), topicClick));
                                mAdapter.register(Replies.ChildReply.class, new InformCommentViewType(commitOrReplyClick, true));
                                mAdapter.setPolyLink(new PolyManager() {
                                    @Override
                                    public Class onPolyLinkClass(@NonNull Object item) {
                                        return ((Replies) item).typeClass;
                                    }
                                });
                                // The parent row is added straight to dataList first, so it sits
                                // above the child rows that loadData appends.
                                dataList.add(replies);
                                loadData(               //数据二次构造
                                        repliesConstruction(list)
                                );
                            } else if (result.respCode == 404) {
                                // A 404 result shows a toast and closes the screen, since there is
                                // no topic to show.
                                ToastUtil.show(R.string.page_not_found);
                                finish();
                            } else {
                                ErrorInfo.showError(result.respError.code);
                            }
                        }
                    }).build().execute();
        }
    }

    Subscription<AtChooseEvent> atChooseEventSubscription = new Subscription<AtChooseEvent>() {
        @Override
        public void handleMessage(AtChooseEvent event) {
            // Only picks made from this screen's picker (tag AT_FROM_CHILD_REPLY) are taken. The
            // name is appended without "@" because the typed "@" that opened the picker is
            // already in the text.
            if (event.tag == Constants.AT_FROM_CHILD_REPLY) {
                userMap.put(event.user.id, event.user.username);
                input.append(event.user.username + " ");
            }
        }
    };
}
