/*
 * Shows one reply at the head of a list followed by its child replies, loaded twenty per page with
 * the last child's id as cursor, and sends new child replies to it. Tapping a row fills the input
 * with an @mention of that row's author and records the author's id and name in userMap; send()
 * turns each recorded mention into the form StringUtils.AtFormat returns before posting. A
 * successful send clears the input, appends the reply only when no pages remain, and posts
 * ReplyPublishEvent either way.
 */
package com.calmevel.baob.ui.fragment.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.calmevel.baob.R;
import com.calmevel.baob.controller.BaseActivity;
import com.calmevel.baob.moretype.card.InformCommentViewType;
import com.calmevel.baob.moretype.more.MoreAdapter;
import com.calmevel.baob.moretype.more.OnLoadMoreListener;
import com.calmevel.baob.network.koalahttp.KoalaTaskListener;
import com.calmevel.baob.network.koalahttp.RequestLogic;
import com.calmevel.baob.network.request.PublishReplyRequest;
import com.calmevel.baob.network.request.ReviewReplyRequest;
import com.calmevel.baob.network.response.PublishReplyResponse;
import com.calmevel.baob.network.response.RepliesResponse;
import com.calmevel.baob.network.response.model.Replies;
import com.calmevel.baob.network.response.model.Topic;
import com.calmevel.baob.utils.ErrorInfo;
import com.calmevel.baob.utils.PreferencesStore;
import com.calmevel.baob.utils.StringUtils;
import com.calmevel.baob.utils.ToastUtil;
import com.calmevel.baob.utils.UnLoginUtils;
import com.calmevel.baob.utils.eventbus.EventBus;
import com.calmevel.baob.views.SoleToolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 回复详情
 * One reply and all its child replies (paged), with an input that answers it. A published answer
 * is appended here and posted as ReplyPublishEvent for the topic screen.
 */
public class ReviewReplyActivity extends BaseActivity {

    /**
     * The topic the reply belongs to; its id addresses the publish request.
     */
    private Topic topic;
    /**
     * The reply shown at the head; its id is the parent of every child loaded or sent here.
     */
    private Replies parent;
    private EditText input;
    private RecyclerView rv;
    private MoreAdapter mAdapter;
    private List<Object> dataList = new ArrayList<>();
    /**
     * User id to username for each author tapped while the screen is open; send() uses it to
     * rewrite mentions.
     */
    private Map<String, String> userMap = new HashMap<>();
    /**
     * Cursor for the next page: id of the last child received, null before any.
     */
    private String afterId;
    /**
     * isHasMore reports this; it starts true and each successful answer's meta then sets it.
     */
    private boolean isLoadMore = true;

    /**
     * A tap on a row (its body or quick-reply button) addresses the answer to that row's author.
     */
    private View.OnClickListener rowClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Replies replies = (Replies) v.getTag(R.id.icc_tag_commit_reply);
            // A second tap on the same author overwrites the same key, so each author is recorded
            // once.
            userMap.put(replies.user.id, replies.user.username);
            // The input text is replaced, not appended to, so any earlier draft is lost.
            input.setText("@" + replies.user.username + " ");
            input.setSelection(input.getText().length());
            input.requestFocus();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_reply);
        topic = (Topic) getIntent().getSerializableExtra("intent_topic");
        parent = (Replies) getIntent().getSerializableExtra("intent_replies_id");
        SoleToolbar toolbar = findViewById(R.id.review_reply_toolbar);
        toolbar.setTitle(getString(R.string.reply_detail));
        // The "webmaster" extra only picks the close icon over the back arrow; both finish the
        // screen.
        toolbar.setNavigationIcon(getIntent().getBooleanExtra("webmaster", false) ? R.mipmap.icon_close : R.mipmap.icon_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        input = findViewById(R.id.review_reply_input);
        findViewById(R.id.review_reply_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        rv = findViewById(R.id.review_reply_rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new MoreAdapter();
        mAdapter.setData(dataList);
        mAdapter.register(Replies.class, new InformCommentViewType(rowClick, true));
        rv.setAdapter(mAdapter);
        rv.addOnScrollListener(loadMoreListener);
        // The reply heads the list without its nested preview; its children follow as rows.
        Replies head = new Replies();
        head.id = parent.id;
        head.body = parent.body;
        head.ts = parent.ts;
        head.floor_no = parent.floor_no;
        head.deleted = parent.deleted;
        head.user = parent.user;
        head.attachment = parent.attachment;
        dataList.add(head);
        mAdapter.notifyDataSetChanged();
        // Null asks for the first page of children.
        loadChildren(null);
    }

    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public boolean isHasMore() {
            return isLoadMore;
        }

        @Override
        public void showFooter(View view) {
            isShowFooter = true;
        }

        @Override
        public void onLoadMore(View view) {
            loadChildren(afterId);
        }
    };

    /**
     * One page of child replies after the cursor (null for the first page).
     */
    private void loadChildren(String after) {
        ReviewReplyRequest request = new ReviewReplyRequest(parent.id);
        request.addParams("after", after);
        request.addParams("count", "20");
        // The task id joins parent id and cursor, so each page of each reply is its own task.
        new RequestLogic.Builder().setTaskId("child_replies" + parent.id + after).setRequest(request).setListener(new KoalaTaskListener<RepliesResponse>() {
            @Override
            protected void onResponse(RepliesResponse resp) {
                if (resp.respCode == 0) {
                    isLoadMore = resp.meta.more;
                    // An empty page leaves the cursor as it was.
                    if (resp.replies.size() > 0) {
                        afterId = resp.replies.get(resp.replies.size() - 1).id;
                        dataList.addAll(resp.replies);
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    ErrorInfo.showError(resp.respError.code);
                }
                loadMoreListener.isShowFooter = false;
            }
        }).build().execute();
    }

    private void send() {
        String text = input.getText().toString();
        // Login is checked before the text, so a signed-out user goes to registration even with an
        // empty input.
        if (PreferencesStore.getInstance().getSession() == null) {
            ToastUtil.show(R.string.no_login);
            UnLoginUtils.UserRegisterActivity(this);
            return;
        }
        // Example: an input of only spaces trims to "" and is refused with a toast; text that
        // passes is sent untrimmed.
        if (StringUtils.isEmpty(text.trim())) {
            ToastUtil.show(R.string.input_null);
            return;
        }
        for (String key : userMap.keySet()) {
            // Each recorded name found after an @ is replaced wherever it occurs; names tapped but
            // later deleted from the text change nothing.
            text = text.replace("@" + userMap.get(key), StringUtils.AtFormat(userMap.get(key), key));
        }
        PublishReplyRequest request = new PublishReplyRequest(topic.id);
        request.addParams("body", text);
        // parent_id makes the new reply a child of the head reply rather than a reply to the
        // topic.
        request.addParams("parent_id", parent.id);
        new RequestLogic.Builder().setTaskId("parentReply" + topic.id).setRequest(request).setListener(new KoalaTaskListener<PublishReplyResponse>() {
            @Override
            protected void onResponse(PublishReplyResponse resp) {
                if (resp.respCode == 0) {
                    ToastUtil.show(R.string.success);
                    input.setText(null);
                    Replies replies = Replies.clone(resp, "child_reply");
                    // While pages remain, the new reply will arrive with the last page.
                    if (!isLoadMore) {
                        dataList.add(replies);
                        mAdapter.notifyItemInserted(dataList.size() - 1);
                        // Scrolling to the new last row brings the appended reply into view.
                        rv.scrollToPosition(dataList.size() - 1);
                    }
                    // The event goes out whether or not the reply was appended here.
                    EventBus.getDefault().post(new ReplyPublishEvent(replies));
                } else {
                    ErrorInfo.showError(resp.respError.code);
                }
            }
        }).build().execute();
    }
}
