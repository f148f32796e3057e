/*
 * Shows one user's profile as a scrolling list: a header card at index 0, followed by that user's
 * topics fetched a page at a time, with an overflow menu for blocking, banning and bulk deletion.
 * onCreate builds the adapter over dataList, then loadHeader picks the user from the intent's
 * User, from a name search, or from the stored session user, appends the header, and starts the
 * first topic page. Paging runs through afterId and isLoadMore, which getData updates and
 * loadMoreListener reads. Every block, ban or role change ends in setMenu, which rebuilds the
 * popup menu from the flags kept in userMenu. Event bus subscriptions keep the rows in step with
 * topic reads, deletions and profile edits made elsewhere.
 */
package com.calmevel.baob.ui.fragment.me;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;

import com.calmevel.baob.R;
import com.calmevel.baob.controller.BaseActivity;
import com.calmevel.baob.moretype.card.EmptyStateViewType;
import com.calmevel.baob.moretype.card.ProfileHeaderViewType;
import com.calmevel.baob.moretype.card.TopicViewType;
import com.calmevel.baob.moretype.more.MoreAdapter;
import com.calmevel.baob.moretype.more.MoreTypeAsserts;
import com.calmevel.baob.moretype.more.OnLoadMoreListener;
import com.calmevel.baob.network.koalahttp.KoalaTaskListener;
import com.calmevel.baob.network.koalahttp.RequestLogic;
import com.calmevel.baob.network.request.BannedUserRequest;
import com.calmevel.baob.network.request.BlockUserRequest;
import com.calmevel.baob.network.request.DeleteAllReplyRequest;
import com.calmevel.baob.network.request.DeleteAllTopicRequest;
import com.calmevel.baob.network.request.IsBlockUserRequest;
import com.calmevel.baob.network.request.IsBlockUserResponse;
import com.calmevel.baob.network.request.SearchUserRequest;
import com.calmevel.baob.network.request.UnBannedUserRequest;
import com.calmevel.baob.network.request.UnBlockUserRequest;
import com.calmevel.baob.network.request.UserInfoRequest;
import com.calmevel.baob.network.request.UserTopicRequest;
import com.calmevel.baob.network.response.GeneralResponse;
import com.calmevel.baob.network.response.SearchUserResponse;
import com.calmevel.baob.network.response.SessionResponse;
import com.calmevel.baob.network.response.TopicsResponse;
import com.calmevel.baob.network.response.UserRolesResponse;
import com.calmevel.baob.network.response.model.EmptyState;
import com.calmevel.baob.network.response.model.Footer;
import com.calmevel.baob.network.response.model.Topic;
import com.calmevel.baob.network.response.model.User;
import com.calmevel.baob.ui.fragment.home.TopicReadEvent;
import com.calmevel.baob.ui.function.im.PrivateLetterActivity;
import com.calmevel.baob.ui.function.topicoperation.TopicDeleteEvent;
import com.calmevel.baob.utils.ErrorInfo;
import com.calmevel.baob.utils.PreferencesStore;
import com.calmevel.baob.utils.StringUtils;
import com.calmevel.baob.utils.SystemUtils;
import com.calmevel.baob.utils.ToastUtil;
import com.calmevel.baob.utils.UnLoginUtils;
import com.calmevel.baob.utils.eventbus.EventBus;
import com.calmevel.baob.utils.eventbus.Subscription;
import com.calmevel.baob.views.MyToolbar;
import com.calmevel.baob.views.PopupBannedUser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MyProfileActivity extends BaseActivity {

    /**
     * Renders dataList by item class, with mappings registered in onCreate for SessionResponse
     * (header), Topic and EmptyState. It is notified by the callers of loadData, not by loadData
     * itself.
     */
    private MoreAdapter mAdapter;
    /**
     * A CopyOnWriteArrayList, so the for-each loops below iterate a snapshot and can remove items
     * from the live list without a ConcurrentModificationException. Index 0 is reserved for the
     * header once it has loaded.
     */
    private List<Object> dataList;
    /**
     * Set from each page's meta.more and reported to the scroll listener through isHasMore.
     * clear() resets it to true.
     */
    private boolean isLoadMore = true;
    /**
     * Paging cursor: the id of the last topic received. Null means the next getData call fetches
     * the first page and first clears every row after the header.
     */
    private String afterId = null;
    /**
     * The profile being shown. getUserInfo replaces it with a clone of the fetched response, and
     * its id is compared with the stored user info to tell whether this is your own profile.
     */
    private User user;
    /**
     * Shown in the toolbar and formatted into the block and ban dialog messages.
     */
    private String userName;
    private MyToolbar toolbar;
    /**
     * Holds the current banned and blocked flags, so a request that changes one flag can pass the
     * other back to setMenu unchanged.
     */
    private UserMenu userMenu;
    private PopupMenu popupMenu;
    private PopupBannedUser popupBannedUser;

    /**
     * Block, unblock, unban and both delete items go through a confirmation dialog. Ban first
     * opens PopupBannedUser to pick a duration, which reports back through clickListener.
     * Returning true marks every click as handled.
     */
    private PopupMenu.OnMenuItemClickListener listener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_blockedUser:
                    //拉黑用户功能
                    blockAsk(true);
                    break;
                case R.id.action_unblockedUser:
                    //解除拉黑用户功能
                    blockAsk(false);
                    break;
                case R.id.action_bannedUser:
                    //禁言用户功能
                    popupBannedUser.show();
                    break;
                case R.id.action_unbannedUser:
                    //解除禁言用户功能
                    banAsk(null, false);
                    break;
                case R.id.action_delete_all_topic:
                    //删除用户所有主贴功能
                    deleteAsk(true);
                    break;
                case R.id.action_delete_all_reply:
                    //删除用户所有回复功能
                    deleteAsk(false);
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    /**
     * Turns the chosen float into a plain decimal string for the end_time parameter. For example,
     * 24.0f becomes BigDecimal 24, which prints "24", and 0.5f prints "0.5", without exponent
     * notation.
     */
    private PopupBannedUser.OnPopClickListener clickListener = new PopupBannedUser.OnPopClickListener() {
        @Override
        public void banTime(float time, boolean banned) {
            BigDecimal bigDecimal = new BigDecimal(time);
            String hours = bigDecimal.stripTrailingZeros().toPlainString();
            banAsk(hours, banned);
        }
    };

    /**
     * Clicking the header without a session shows a toast and opens registration. Otherwise it
     * opens the profile editor on your own profile, or a private letter to this user, passed as
     * "intent_user", on anyone else's.
     */
    private View.OnClickListener onProfileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (PreferencesStore.getInstance().getSession() == null) {
                ToastUtil.show(R.string.no_login);
                UnLoginUtils.UserRegisterActivity(MyProfileActivity.this);
            } else {
                //跳转个人信息界面
                if (user.id.equals(PreferencesStore.getInstance().getUserInfo().id)) {
                    Intent intent = new Intent();
                    intent.setClass(MyProfileActivity.this, MyProfileInfoActivity.class);
                    startActivity(intent);
                } else {

                    Intent intent = new Intent(MyProfileActivity.this, PrivateLetterActivity.class);
                    intent.putExtra("intent_user", user);
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * Added to the RecyclerView as a scroll listener. isShowFooter and removeFooter come from
     * OnLoadMoreListener, and getData's response removes the footer again.
     */
    private OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public boolean isHasMore() {
            return isLoadMore;
        }

        // Appends at most one Footer per load cycle, and only when the list is non-empty and does
        // not already end with one. The adapter refresh is posted to the view rather than run
        // inside the scroll callback.
        @Override
        public void showFooter(View view) {
            if (!isShowFooter) {
                isShowFooter = true;
                if (dataList.size() > 0) {
                    if (dataList.get(dataList.size() - 1) instanceof Footer) {
                        return;
                    } else {
                        loadData(new Footer());
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.notifyDataSetChanged();
                            }
                        });

                    }
                }
            }
        }

        // After a 500 ms delay, requests the page after afterId, then clears isShowFooter so the
        // next load cycle may show a footer again.
        @Override
        public void onLoadMore(View view) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getData(afterId, user.id);
                    loadMoreListener.isShowFooter = false;
                }
            }, 500L);
        }
    };

    /**
     * On your own profile, replaces the header at index 0 with the stored user info and refreshes
     * the title. It does nothing on another user's profile or before the header has loaded.
     */
    private Subscription<UpdateUserInfoEvent> updateUserInfoEventSubscription = new Subscription<UpdateUserInfoEvent>() {
        @Override
        public void handleMessage(UpdateUserInfoEvent message) {
            if (mAdapter != null && !dataList.isEmpty() && user != null
                    && user.id.equals(PreferencesStore.getInstance().getUserInfo().id)) {
                // Removing and then re-adding at 0 keeps the header at the head of the list, and
                // notifyItemChanged(0) rebinds it with the new info.
                dataList.remove(0);
                dataList.add(0, PreferencesStore.getInstance().getUserInfo());
                mAdapter.notifyItemChanged(0);
                toolbar.setTitle(PreferencesStore.getInstance().getUserInfo().username);
            }
        }
    };

    /**
     * Only rebinds the matching topic rows so they redraw from the shared Topic object. No rows
     * are added or removed.
     */
    private Subscription<TopicReadEvent> topicReadEventSubscription = new Subscription<TopicReadEvent>() {
        @Override
        public void handleMessage(TopicReadEvent message) {
            String topicId = message.topic.id;
            for (Object object : dataList) {
                if (object instanceof Topic) {
                    Topic item = (Topic) object;
                    if (item.id.equals(topicId)) {
                        int index = dataList.indexOf(object);
                        mAdapter.notifyItemChanged(index);
                    }
                }
            }
        }
    };

    /**
     * Removes only the first topic whose id matches and then stops. The index is taken from the
     * live list before the id check.
     */
    private Subscription<TopicDeleteEvent> deleteEventSubscription = new Subscription<TopicDeleteEvent>() {
        @Override
        public void handleMessage(TopicDeleteEvent event) {
            String topicId = event.topicId;
            for (Object object : dataList) {
                if (object instanceof Topic) {
                    int index = dataList.indexOf(object);
                    Topic item = (Topic) object;
                    if (item.id.equals(topicId)) {
                        dataList.remove(index);
                        mAdapter.notifyItemRemoved(index);
                        return;
                    }
                }
            }
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The toolbar title prefers the intent's userName and falls back to the intent User's
        // username. If neither is present, loadHeader sets it later from the stored user info.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        user = (User) getIntent().getSerializableExtra("intent_user");
        userName = getIntent().getStringExtra("intent_userName");
        RecyclerView recyclerView = findViewById(R.id.my_profile_rv);
        toolbar = findViewById(R.id.toolbar_my_profile);
        toolbar.setConfig("title");
        if (!StringUtils.isEmpty(userName)) {
            toolbar.setTitle(userName);
        }
        if (StringUtils.isEmpty(userName) && user != null) {
            userName = user.username;
            toolbar.setTitle(userName);
        }

        toolbar.setLeftIcon(R.mipmap.icon_back, R.color.black, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The menu helpers and the adapter over dataList must exist before loadHeader, because its
        // network callbacks append to dataList and call setMenu.
        userMenu = new UserMenu();
        popupMenu = new PopupMenu(this, toolbar.getRightIcon());
        popupBannedUser = new PopupBannedUser(this, clickListener);
        dataList = new CopyOnWriteArrayList<>();
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addOnScrollListener(loadMoreListener);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new MoreAdapter();
        mAdapter.useGlobalViewType();
        // Each item class in dataList needs a registered view type. loadData asserts this after
        // every append.
        mAdapter.register(SessionResponse.class, new ProfileHeaderViewType(onProfileClickListener));
        mAdapter.register(Topic.class, new TopicViewType(TopicViewType.FEED_TOPIC, null));
        mAdapter.register(EmptyState.class, new EmptyStateViewType());
        mAdapter.setData(dataList);
        recyclerView.setAdapter(mAdapter);
        loadHeader();
        // Subscriptions are registered last, once dataList and mAdapter exist for their handlers
        // to use.
        EventBus.getDefault().register(topicReadEventSubscription);
        EventBus.getDefault().register(deleteEventSubscription);
        EventBus.getDefault().register(updateUserInfoEventSubscription);
    }


    /**
     * Only an ArrayList is spread into separate rows. Any other object, including other collection
     * types, is appended as a single row. The adapter is not notified here.
     */
    private void loadData(Object data) {
        if (data instanceof ArrayList) {
            dataList.addAll((Collection<?>) data);
        } else {
            dataList.add(data);
        }
        MoreTypeAsserts.assertAllRegistered(mAdapter, dataList);

    }

    /**
     * Chooses the source in order: intent User (fetched by id), then intent name (searched first),
     * then the stored session user. The session branch builds the header from local data
     * synchronously and sets the menu with both flags false, without querying ban or block status.
     */
    private void loadHeader() {
        if (user != null) {
            getUserInfo(user.id);
        } else {
            if (!StringUtils.isEmpty(userName)) {
                requestUser(userName);
            } else {
                SessionResponse userInfo = PreferencesStore.getInstance().getUserInfo();
                user = userInfo.cloneUser();
                toolbar.setTitle(user.username);
                loadData(userInfo);
                getData(afterId, user.id);
                setMenu(false, false);
            }

        }

    }

    /**
     * Walks from the last index down to 1, so the header at index 0 survives and each removal
     * leaves the lower indices valid. For example, with size 4 it removes 3, 2 and 1. With only
     * the header, or an empty list, it removes nothing.
     */
    public void clear() {
        afterId = null;
        isLoadMore = true;
        for (int i = dataList.size() - 1; i > 0; i--) {
            dataList.remove(i);
            mAdapter.notifyItemRemoved(i);
        }
    }

    /**
     * Without a session no menu is built. Otherwise it records the flags, then clears and
     * re-inflates the menu so visibility set by an earlier call does not carry over before
     * initMenu applies the new state.
     */
    private void setMenu(boolean banned, boolean blocked) {
        if (PreferencesStore.getInstance().getSession() != null) {
            userMenu.setBanned(banned);
            userMenu.setBlocked(blocked);
            popupMenu.getMenu().clear();
            popupMenu.setOnMenuItemClickListener(listener);
            popupMenu.getMenuInflater().inflate(R.menu.menu_ban_user, popupMenu.getMenu());
            initMenu(popupMenu, userMenu);
        }
    }

    /**
     * Only switches items on here, except on your own profile where block and ban items are
     * switched off. Items not touched keep the visibility given by the menu resource.
     */
    private void initMenu(final PopupMenu popupMenu, UserMenu userMenu) {
        UserRolesResponse userRolesResponse = PreferencesStore.getInstance().getUserRoles();

        //拉黑按钮的显示处理
        if (userMenu.getBlocked()) {
            popupMenu.getMenu().findItem(R.id.action_unblockedUser).setVisible(true);
        } else {
            popupMenu.getMenu().findItem(R.id.action_blockedUser).setVisible(true);
        }

        //判断用户等级动态调整按钮
        //删除用户全部回复
        if (userRolesResponse.destroy_all_replies) {
            popupMenu.getMenu().findItem(R.id.action_delete_all_reply).setVisible(true);
        }
        //删除所有主贴
        if (userRolesResponse.destroy_all_topics) {
            popupMenu.getMenu().findItem(R.id.action_delete_all_topic).setVisible(true);
        }
        //禁言用户
        if (userRolesResponse.ban_user) {
            if (userMenu.getBanned()) {
                popupMenu.getMenu().findItem(R.id.action_unbannedUser).setVisible(true);
            } else {
                popupMenu.getMenu().findItem(R.id.action_bannedUser).setVisible(true);
            }
        }

        //对自己的处理
        SessionResponse userInfo = PreferencesStore.getInstance().getUserInfo();
        // On your own profile the more icon is attached only for access_admin. For any other user
        // it is always attached, even if the roles leave only the block item visible.
        if (user.id.equals(userInfo.id)) {
            popupMenu.getMenu().findItem(R.id.action_blockedUser).setVisible(false);
            popupMenu.getMenu().findItem(R.id.action_unblockedUser).setVisible(false);
            popupMenu.getMenu().findItem(R.id.action_unbannedUser).setVisible(false);
            popupMenu.getMenu().findItem(R.id.action_bannedUser).setVisible(false);

            //总管理员
            if (userRolesResponse.access_admin) {
                toolbar.setRightIcon(R.mipmap.icon_more_black, R.color.black, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popupMenu.show();
                    }
                });
            }
        } else {
            toolbar.setRightIcon(R.mipmap.icon_more_black, R.color.black, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupMenu.show();
                }
            });
        }
    }

    /**
     * time is used only when banned is true. Unbanning passes null. The negative button just
     * dismisses the dialog.
     */
    private void banAsk(final String time, final boolean banned) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (banned) {
                    bannedUserRequest(time);
                } else {
                    unbannedUserRequest();
                }
            }
        }).setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        // Only the title and the message differ between ban and unban. userName is formatted into
        // the message.
        if (banned) {
            builder.setTitle(R.string.make_ban);
            builder.setMessage(String.format(getString(R.string.ban_user_ask), userName));
        } else {
            builder.setTitle(R.string.make_unban);
            builder.setMessage(String.format(getString(R.string.unban_user_ask), userName));
        }
        builder.show();
    }

    /**
     * Confirms before calling blockUser or unBlockUser with the current user.id. The negative
     * button does nothing, so the dialog simply closes.
     */
    private void blockAsk(final boolean block) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (block) {
                    blockUser(user.id);
                } else {
                    unBlockUser(user.id);
                }
            }
        }).setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        if (block) {
            builder.setTitle(R.string.make_block);
            builder.setMessage(String.format(getString(R.string.block_user_ask), userName));
        } else {
            builder.setTitle(R.string.make_unblock);
            builder.setMessage(String.format(getString(R.string.unblock_user_ask), userName));
        }
        builder.show();
    }

    /**
     * Both choices share one title and message. The flag only selects whether all topics or all
     * replies of user.id are deleted.
     */
    private void deleteAsk(final boolean topic) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (topic) {
                    deleteAllTopic(user.id);
                } else {
                    deleteAllReply(user.id);
                }
            }
        }).setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        builder.setTitle(R.string.make_delete);
        builder.setMessage(R.string.delete_all_ask);

        builder.show();
    }

    /**
     * end_time carries the hours string built by clickListener. On respCode 0 the menu is rebuilt
     * as banned, keeping the blocked flag, and on failure the server error code is shown.
     */
    private void bannedUserRequest(String time) {
        BannedUserRequest request = new BannedUserRequest();
        request.addParams("user_id", user.id);
        request.addParams("end_time", time);
        new RequestLogic.Builder().setTaskId("banned_user-" + user.username).setRequest(request).setListener(new KoalaTaskListener<GeneralResponse>() {
            @Override
            protected void onResponse(GeneralResponse result) {
                if (result.respCode == 0) {
                    ToastUtil.show(R.string.success);
                    setMenu(true, userMenu.getBlocked());
                } else {
                    ErrorInfo.showError(result.respError.code);
                }
            }
        }).build().execute();
    }

    /**
     * On success the menu flips to not banned, keeping the blocked flag, so the ban item replaces
     * the unban item.
     */
    private void unbannedUserRequest() {
        UnBannedUserRequest request = new UnBannedUserRequest();
        request.addParams("user_id", user.id);
        new RequestLogic.Builder().setTaskId("unbanned_user-" + user.username).setRequest(request).setListener(new KoalaTaskListener<GeneralResponse>() {
            @Override
            protected void onResponse(GeneralResponse result) {
                if (result.respCode == 0) {
                    ToastUtil.show(R.string.success);
                    setMenu(false, userMenu.getBlocked());
                } else {
                    ErrorInfo.showError(result.respError.code);
                }
            }
        }).build().execute();
    }

    /**
     * On success the menu is rebuilt as blocked, keeping the banned flag, so unblock replaces
     * block.
     */
    private void blockUser(String userId) {
        BlockUserRequest request = new BlockUserRequest();
        request.addParams("user_id", userId);
        new RequestLogic.Builder().setRequest(request).setTaskId("block_user" + userId)
                .setListener(new KoalaTaskListener<GeneralResponse>() {
                    @Override
                    protected void onResponse(GeneralResponse result) {
                        if (result.respCode == 0) {
                            ToastUtil.show(R.string.success);
                            setMenu(userMenu.getBanned(), true);
                        } else {
                            ErrorInfo.showError(result.respError.code);
                        }
                    }
                }).build().execute();

    }

    /**
     * On success the menu is rebuilt as not blocked, keeping the banned flag.
     */
    private void unBlockUser(String userId) {
        UnBlockUserRequest request = new UnBlockUserRequest();
        request.addParams("user_id", userId);
        new RequestLogic.Builder().setRequest(request).setTaskId("unblock_user" + userId)
                .setListener(new KoalaTaskListener<GeneralResponse>() {
                    @Override
                    protected void onResponse(GeneralResponse result) {
                        if (result.respCode == 0) {
                            ToastUtil.show(R.string.success);
                            setMenu(userMenu.getBanned(), false);
                        } else {
                            ErrorInfo.showError(result.respError.code);
                        }
                    }
                }).build().execute();
    }

    /**
     * The user id is passed both to the request constructor and as the user_id parameter.
     */
    private void deleteAllTopic(String userId) {
        DeleteAllTopicRequest request = new DeleteAllTopicRequest(userId);
        request.addParams("user_id", userId);
        new RequestLogic.Builder().setRequest(request).setTaskId("delete_all_topic")
                .setListener(new KoalaTaskListener<GeneralResponse>() {
                    @Override
                    protected void onResponse(GeneralResponse result) {
                        if (result.respCode == 0) {
                            ToastUtil.show(R.string.success);
                            // Iterates a snapshot but looks up each index in the live list. For
                            // [header, t1, t2], t1 is removed at 1, then t2 is found and removed
                            // at 1, leaving [header], to which the EmptyState is appended and
                            // inserted at index 1.
                            for (Object object : dataList) {
                                if (object instanceof Topic) {
                                    int index = dataList.indexOf(object);
                                    dataList.remove(index);
                                    mAdapter.notifyItemRemoved(index);
                                }
                            }
                            EmptyState emptyState = new EmptyState(R.mipmap.icon_no_topic, getString(R.string.no_topic));
                            loadData(emptyState);
                            mAdapter.notifyItemInserted(dataList.size() - 1);
                        } else {
                            ErrorInfo.showError(result.respError.code);
                        }
                    }
                }).build().execute();
    }

    /**
     * On success only a toast appears, because the list holds no replies to remove.
     */
    private void deleteAllReply(String userId) {
        DeleteAllReplyRequest request = new DeleteAllReplyRequest(userId);
        request.addParams("user_id", userId);
        new RequestLogic.Builder().setRequest(request).setTaskId("delete_all_reply")
                .setListener(new KoalaTaskListener<GeneralResponse>() {
                    @Override
                    protected void onResponse(GeneralResponse result) {
                        if (result.respCode == 0) {
                            ToastUtil.show(R.string.success);
                        } else {
                            ErrorInfo.showError(result.respError.code);
                        }
                    }
                }).build().execute();
    }

    /**
     * Nothing happens on a non-zero respCode, so the screen keeps only what onCreate set.
     */
    private void getUserInfo(final String userId) {
        final UserInfoRequest request = new UserInfoRequest(userId);
        new RequestLogic.Builder().setTaskId("users info " + userId).setRequest(request)
                .setListener(new KoalaTaskListener<SessionResponse>() {
                    @Override
                    protected void onResponse(SessionResponse result) {
                        if (result.respCode == 0) {
                            user = result.cloneUser();
                            // The user counts as banned while ban_end_ts has not yet expired
                            // against the current time.
                            boolean expired = StringUtils.isExpired(SystemUtils.getTime(result.ban_end_ts), SystemUtils.getCurrentTime());
                            // The header is appended before getData. Because afterId is still
                            // null, getData's clear() removes rows after index 0, leaving this
                            // header in place.
                            loadData(result);
                            getData(afterId, result.id);
                            // The menu first shows with the previous blocked flag. isUserBlock
                            // then corrects it once the block status arrives.
                            setMenu(!expired, userMenu.getBlocked());
                            isUserBlock(userId);
                        }
                    }
                }).build().execute();
    }

    /**
     * Updates only the blocked flag, keeping the banned flag already set from the profile
     * response.
     */
    private void isUserBlock(String userId) {
        IsBlockUserRequest request = new IsBlockUserRequest(userId);
        request.addParams("user_id", userId);
        new RequestLogic.Builder().setRequest(request).setTaskId("user_blocked" + userId)
                .setListener(new KoalaTaskListener<IsBlockUserResponse>() {
                    @Override
                    protected void onResponse(IsBlockUserResponse result) {
                        if (result.respCode == 0) {
                            setMenu(userMenu.getBanned(), result.getBlocked());
                        }
                    }
                }).build().execute();
    }

    /**
     * Searches by name, asking for the first page of up to 10 results, and loads the profile of
     * the first returned user. An empty result shows a not-found toast, and a failed response does
     * nothing.
     */
    private void requestUser(String userName) {
        SearchUserRequest request = new SearchUserRequest();
        request.addParams("value", userName);
        request.addParams("page", "1");
        request.addParams("per_page", "10");
        new RequestLogic.Builder().setTaskId("search_user").setRequest(request)
                .setListener(new KoalaTaskListener<SearchUserResponse>() {
                    @Override
                    protected void onResponse(SearchUserResponse result) {
                        if (result.respCode == 0) {
                            if (result.users.size() > 0) {
                                getUserInfo(result.users.get(0).id);
                            } else {
                                ToastUtil.show(R.string.not_found_user);
                            }
                        }
                    }
                }).build().execute();

    }

    /**
     * Whether to clear is decided by the afterId field, while the cursor sent is the after
     * argument. Every caller here passes afterId, so the two agree.
     */
    private void getData(String after, String userId) {
        if (afterId == null) {
            clear();
        }
        final UserTopicRequest request = new UserTopicRequest(userId);
        request.addParams("after", after);
        // Pages hold up to 10 topics. For example, a first page ending in topic id X stores X in
        // afterId, and the next onLoadMore requests after=X.
        request.addParams("size", "10");
        new RequestLogic.Builder().setTaskId("users topics" + userId).setRequest(request)
                .setListener(new KoalaTaskListener<TopicsResponse>() {
                    @Override
                    protected void onResponse(TopicsResponse result) {
                        if (result.respCode == 0) {
                            isLoadMore = result.meta.more;
                            if (result.topics.size() > 0) {
                                afterId = result.topics.get(result.topics.size() - 1).id;
                                loadData(result.topics);
                            } else {
                                // An empty page appends an EmptyState row instead of topics.
                                // afterId stays unchanged.
                                EmptyState emptyState = new EmptyState(R.mipmap.icon_no_topic, getString(R.string.no_topic));
                                loadData(emptyState);
                            }
                        }
                        // Runs on failure too, so the loading footer is always taken down and the
                        // whole list redrawn. On failure isLoadMore and afterId keep their
                        // previous values.
                        loadMoreListener.removeFooter(dataList);
                        mAdapter.notifyDataSetChanged();
                    }
                }).build().execute();

    }

}
