/*
 * Shows one topic and its replies in a RecyclerView, and lets the user reply, add or remove emoji
 * reactions, share the topic, and run topic actions from two popup menus. onCreate reads the topic
 * id from the intent. loadDetail then fetches the topic and adds it as header, body and footer
 * rows, and loadReplies pages in replies ten at a time, appending each page to dataList for the
 * MoreAdapter to render. Topic state arrives on the event bus; the handlers refill both menus and
 * enable or disable the reply box. The send button routes to a quick child reply, to an image
 * upload followed by a reply, or to a plain reply.
 */
package com.calmevel.baob.ui.fragment.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calmevel.baob.MainApplication;
import com.calmevel.baob.R;
import com.calmevel.baob.controller.BaseActivity;
import com.calmevel.baob.moretype.card.InformCommentViewType;
import com.calmevel.baob.moretype.card.TopicDetailBodyViewType;
import com.calmevel.baob.moretype.card.TopicDetailFooterViewType;
import com.calmevel.baob.moretype.card.TopicDetailHeaderViewType;
import com.calmevel.baob.moretype.card.TopicReplyEmptyViewType;
import com.calmevel.baob.moretype.link.PolyManager;
import com.calmevel.baob.moretype.more.MoreAdapter;
import com.calmevel.baob.moretype.more.MoreTypeAsserts;
import com.calmevel.baob.moretype.more.OnLoadMoreListener;
import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.ExecuteHelper;
import com.calmevel.baob.network.koalahttp.KoalaTaskListener;
import com.calmevel.baob.network.koalahttp.RequestLogic;
import com.calmevel.baob.network.request.PublishReplyRequest;
import com.calmevel.baob.network.request.ReactionDelTopicIdRequest;
import com.calmevel.baob.network.request.ReactionTopicIdRequest;
import com.calmevel.baob.network.request.RepliesRequest;
import com.calmevel.baob.network.request.TopicDetailRequest;
import com.calmevel.baob.network.response.PublishReplyResponse;
import com.calmevel.baob.network.response.ReactionTopicIdResponse;
import com.calmevel.baob.network.response.RepliesResponse;
import com.calmevel.baob.network.response.SessionResponse;
import com.calmevel.baob.network.response.TopicDetailResponse;
import com.calmevel.baob.network.response.UserRolesResponse;
import com.calmevel.baob.network.response.model.Division;
import com.calmevel.baob.network.response.model.Footer;
import com.calmevel.baob.network.response.model.MetaData;
import com.calmevel.baob.network.response.model.Replies;
import com.calmevel.baob.network.response.model.ReplyAttachment;
import com.calmevel.baob.network.response.model.ReplyEmpty;
import com.calmevel.baob.ui.fragment.board.TopicMoveActivity;
import com.calmevel.baob.ui.function.mention.AtChooseActivity;
import com.calmevel.baob.ui.function.mention.AtChooseEvent;
import com.calmevel.baob.ui.function.publishtopic.PublishBoardContentActivity;
import com.calmevel.baob.ui.function.publishtopic.TopicUpdateEvent;
import com.calmevel.baob.ui.function.topicoperation.ReplyDeleteEvent;
import com.calmevel.baob.ui.function.topicoperation.TopicCloseEvent;
import com.calmevel.baob.ui.function.topicoperation.TopicFavoriteEvent;
import com.calmevel.baob.ui.function.topicoperation.TopicOperation;
import com.calmevel.baob.ui.function.web.WebViewLoadEvent;
import com.calmevel.baob.utils.AccessTokenKeeper;
import com.calmevel.baob.utils.Constants;
import com.calmevel.baob.utils.ErrorInfo;
import com.calmevel.baob.utils.ImageUtil;
import com.calmevel.baob.utils.KeyBoardUtils;
import com.calmevel.baob.utils.PermissionUtils;
import com.calmevel.baob.utils.PreferencesStore;
import com.calmevel.baob.utils.SDCardUtil;
import com.calmevel.baob.utils.STSUtils;
import com.calmevel.baob.utils.SchemeInfo;
import com.calmevel.baob.utils.StringUtils;
import com.calmevel.baob.utils.SystemUtils;
import com.calmevel.baob.utils.ToastUtil;
import com.calmevel.baob.utils.UnLoginUtils;
import com.calmevel.baob.utils.WXBitmapUtils;
import com.calmevel.baob.utils.eventbus.EventBus;
import com.calmevel.baob.utils.eventbus.Subscription;
import com.calmevel.baob.views.AppBarStateChangeListener;
import com.calmevel.baob.views.FloatView;
import com.calmevel.baob.views.MyTextView;
import com.calmevel.baob.views.MyToolbar;
import com.calmevel.baob.views.PopupReply;
import com.calmevel.baob.views.PopupShareView;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.werb.pickphotoview.PickPhotoView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 话题详情
 */

public class TopicDetailActivity extends BaseActivity {

    private RecyclerView rv;
    private MyToolbar toolbar;
    private FloatView floatView;
    private AppBarLayout appBarLayout;
    /**
     * Mirrors meta.more from the latest replies page. It starts true so scrolling can request the
     * first extra page. Once it is false the list holds the last page, so the user's own new
     * replies are appended locally instead of waiting for paging.
     */
    private boolean isLoadMore = true;
    private EditText editText;
    private FrameLayout shareLayout, sendLayout;
    private MyTextView sendText;
    /**
     * Covers the content until a WebViewLoadEvent removes it in webViewLoadEventSubscription.
     */
    private PlaceholderFragment placeholderFragment;
    private RelativeLayout pageNullLayout;
    private FrameLayout floatLayout, imageLayout;
    private ImageView floatSelectImage;
    private MyTextView floatReplyUser, floatReplyContent;
    private RelativeLayout floatReplyLayout, floatImageLayout;
    /**
     * The latest full topic, set by the detail response or by a TopicUpdateEvent. It stays null
     * until the first successful load, yet several listeners read response.board.id or clone it,
     * so they assume the topic has loaded.
     */
    public TopicDetailResponse response;
    private PopupMenu popupMenu, popupToolbarMenu;
    private MoreAdapter mAdapter;
    /**
     * Adapter rows: header, body and footer at indexes 0, 1 and 2, then Replies rows, a Division,
     * a ReplyEmpty or a loading Footer. Iterators of a CopyOnWriteArrayList work on a snapshot, so
     * the loops in the event handlers do not throw if rows are added meanwhile.
     */
    private List<Object> dataList;
    private boolean allowEnter = true;
    private View placeholderView;
    /**
     * afterId is the id of the last loaded reply and serves as the paging cursor. publishReplyText
     * mirrors the input box and is rewritten with mention markup just before sending. replyId is
     * the reply a quick reply answers. thumbUrl comes from the intent and supplies share
     * thumbnails.
     */
    private String afterId, spaceIdentifier, topicId, replyId, publishReplyText = "", thumbUrl;
    /**
     * isQuickReply is set by showQuickReply and cleared by hideFloatReply. isFavorite follows
     * TopicFavoriteEvent.
     */
    private boolean isQuickReply, isFavorite;
    private Map<String, String> userMap;
    private PopupReply replyPopup;
    private PopupShareView popupShareView;
    /**
     * Set by showImage. It is cleared after a successful send or when the image preview is closed.
     * While it is non-null, send uploads it before replying.
     */
    private File upLoadImageFile;
    /**
     * Latest topic state (closed, favourited). It is null until the first MenuSetEvent, and while
     * it is null the send button does nothing.
     */
    private MenuSetEvent menuSetEvent;
    /**
     * Read from the intent. It picks the close icon and the slide-down exit animation instead of
     * the back icon and the slide-left exit.
     */
    private boolean webMaster;

    /**
     * Each reply row carries its click type and its Replies object as view tags. Type -1 starts a
     * quick reply, type 0 opens the reply popup, and any other value opens ReviewReplyActivity for
     * that reply's thread.
     */
    private View.OnClickListener repliesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Casting the tag to int unboxes it, so every view using this listener must carry both
            // tags or a NullPointerException is thrown.
            int type = (int) v.getTag(R.id.icc_rv_reply_click_type);
            Replies replies = (Replies) v.getTag(R.id.icc_tag_commit_reply);
            if (type == -1) {
                showQuickReply(replies);
            } else if (type == 0) {
                SessionResponse user = PreferencesStore.getInstance().getUserInfo();
                //读取本地权限
                UserRolesResponse rolesTopic = PreferencesStore.getInstance().getUserRoles();
                //删他人回复权限
                boolean deleteReply = PermissionUtils.checkPermission(response.board.id, rolesTopic.destroy_reply);
                //删自己回复权限
                boolean deleteSelfReply = PermissionUtils.checkPermission(response.board.id, rolesTopic.destroy_own_reply);
                // For the user's own reply the popup appears only when destroy_own_reply is
                // granted. For anyone else's reply the popup always appears, and it includes
                // delete only when destroy_reply is granted.
                if (replies.user.id.equals(user.id)) {
                    if (deleteSelfReply) {//加载删除
                        replyPopup.show(replies, true);
                    }
                } else {
                    if (deleteReply) {//加载删除
                        replyPopup.show(replies, true);
                    } else {//不加载删除
                        replyPopup.show(replies, false);
                    }
                }
            } else {
                // Passes a clone of the topic, the reply itself and the webmaster flag to the
                // thread screen.
                Intent intent = new Intent();
                intent.setClass(TopicDetailActivity.this, ReviewReplyActivity.class);
                intent.putExtra("intent_from_noti", true);
                intent.putExtra("intent_topic", response.cloneTopic());
                intent.putExtra("intent_replies_id", replies);
                intent.putExtra("webmaster", webMaster);
                startActivity(intent);
            }
        }
    };

    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any change that leaves the text ending in '@' opens the chooser, including a
            // deletion that exposes an earlier '@'. The tag AT_FROM_PARENT_REPLY must match the
            // check in atChooseEventSubscription, or the chosen user is ignored.
            if (s.toString().endsWith("@")) {
                Intent intent = new Intent();
                intent.setClass(TopicDetailActivity.this, AtChooseActivity.class);
                intent.putExtra("intent_at_tag", Constants.AT_FROM_PARENT_REPLY);
                intent.putExtra("intent_topic_id", topicId);
                startActivity(intent);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Keeps publishReplyText equal to the box text and colours the send label gray when
            // empty or focus when there is something to send. Clearing the box with setText(null)
            // resets publishReplyText to "" through this method.
            if (StringUtils.isEmpty(s.toString())) {
                publishReplyText = "";
                sendText.setTextColor(getResources().getColor(R.color.gray));
            } else {
                publishReplyText = s.toString();
                sendText.setTextColor(getResources().getColor(R.color.focus));
            }
        }
    };

    /**
     * On a delete key press, when the text ends in a space after an '@' token, removes the whole
     * mention at once rather than one character.
     */
    View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                String message = editText.getText().toString();
                if (message.length() != 0) {
                    int lastAt = message.lastIndexOf("@");
                    int lastSpace = message.lastIndexOf(" ");
                    // Example: for "hi @amy " lastAt is 3 and lastSpace is 7, which equals length
                    // minus 1. The substring from 3 to 7 is "@amy", it matches, and characters 3
                    // to 6 are deleted, leaving "hi" plus two spaces.
                    if (lastAt == -1 || lastSpace != (message.length() - 1)) {
                        editText.getText().delete(message.length(), message.length());
                    } else {
                        // Matches '@' followed by one or more CJK ideographs, word characters or
                        // hyphens.
                        Pattern AT_PATTERN = Pattern.compile("@[\\u4e00-\\u9fa5\\w\\-]+");
                        Matcher at = AT_PATTERN.matcher(message.substring(lastAt, lastSpace));
                        if (at.find()) {
                            editText.getText().delete(lastAt, lastSpace);
                        }
                    }
                }
            }
            // Returning false leaves the key event unconsumed, so the view's own handling still
            // runs.
            return false;
        }
    };

    /**
     * Checks run in order: logged in, topic state loaded, topic not closed, create_reply permitted
     * on the board, then quick reply versus normal reply.
     */
    View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (PreferencesStore.getInstance().getSession() == null) {
                ToastUtil.show(R.string.no_login);
                UnLoginUtils.UserRegisterActivity(TopicDetailActivity.this);
            } else if (menuSetEvent != null) {
                if (menuSetEvent.closed) {
                    ToastUtil.show(R.string.topic_close);
                } else {
                    UserRolesResponse roles = PreferencesStore.getInstance().getUserRoles();
                    boolean createReply = PermissionUtils.checkPermission(response.board.id, roles.create_reply);
                    if (createReply) {
                        if (menuSetEvent != null && menuSetEvent.closed) {
                            ToastUtil.show(R.string.topic_was_closed);
                        } else {
                            // A quick reply needs text. Its image button is hidden, so it never
                            // carries an image.
                            if (isQuickReply && !StringUtils.isEmpty(replyId)) {
                                if (StringUtils.isEmpty(publishReplyText)) {
                                    ToastUtil.show(R.string.input_null);
                                } else {
                                    publishReply(topicId, replyId);
                                }
                            } else {
                                if (StringUtils.isEmpty(publishReplyText) && upLoadImageFile == null) {
                                    ToastUtil.show(R.string.input_null);
                                } else {
                                    // An image takes precedence. upLoadImage ends in
                                    // publishReply(attachment), which also sends any typed text
                                    // because it reads publishReplyText.
                                    if (upLoadImageFile != null) {
                                        upLoadImage(upLoadImageFile);
                                    } else if (!StringUtils.isEmpty(publishReplyText)) {
                                        publishReply(null);
                                    }
                                }
                            }
                        }
                    } else {
                        ToastUtil.show(R.string.no_premission_to_reply);
                    }

                }
            }
        }
    };

    private PopupReply.OnPopReplyClickListener popReplyClickListener = new PopupReply.OnPopReplyClickListener() {
        @Override
        public void onReplyClick(Replies reply) {
            // Opens the thread screen for the reply chosen in the popup.
            Intent intent = new Intent();
            intent.setClass(TopicDetailActivity.this, ReviewReplyActivity.class);
            intent.putExtra("intent_from_noti", true);
            intent.putExtra("intent_replies_id", reply);
            intent.putExtra("intent_topic", response.cloneTopic());
            startActivity(intent);
        }

        @Override
        public void onCopyClick(Replies reply) {
            StringUtils.copy(reply.body, TopicDetailActivity.this);
            ToastUtil.show(R.string.copy_success);
        }

        @Override
        public void onReportClick(Replies reply) {
            if (PreferencesStore.getInstance().getSession() == null) {
                ToastUtil.show(R.string.no_login);
                UnLoginUtils.UserRegisterActivity(TopicDetailActivity.this);
            } else {
                // The report dialog receives the REPLY_REPORT kind and the reply id.
                TopicOperation.reportsDialog(Constants.REPLY_REPORT, reply.id, TopicDetailActivity.this);
            }
        }

        @Override
        public void onDeleteClick(Replies reply) {
            // The row is removed from the list only when a ReplyDeleteEvent reaches
            // replyDeleteEventSubscription.
            TopicOperation.deleteReply(reply.id, TopicDetailActivity.this);
        }

    };

    /**
     * Handed to TopicDetailFooterViewType, so taps on the footer's emoji become add or remove
     * reaction requests.
     */
    TopicDetailEmojiClickListener emojiClickListener = new TopicDetailEmojiClickListener() {
        @Override
        public void emojiPublishReaction(String emoji) {
            publishReaction(emoji);
        }

        @Override
        public void emojiDeleteReaction(String emoji) {
            deleteReaction(emoji);
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_detail);
        Window window = getWindow();
        // On KitKat and later, clears the translucent status and navigation bar flags so those
        // bars are drawn opaque.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // The collections and popups are created before initView, because initView hands dataList
        // to the adapter and wires listeners that use these objects.
        userMap = new HashMap<>();
        dataList = new CopyOnWriteArrayList<>();
        replyPopup = new PopupReply(this, popReplyClickListener);
        spaceIdentifier = getIntent().getStringExtra("intent_space_identifier");
        thumbUrl = getIntent().getStringExtra("intent_topic_thumb");
        topicId = getIntent().getStringExtra("intent_topic_id");
        webMaster = getIntent().getBooleanExtra("webmaster", false);
        popupShareView = new PopupShareView(this, shareClickListener);
        toolbar = findViewById(R.id.coordinatorlayout_tool_bar);
        toolbar.setConfig("title");
        if(webMaster){
            toolbar.setLeftIcon(R.mipmap.icon_close, R.color.black, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }else{
            toolbar.setLeftIcon(R.mipmap.icon_back, R.color.black, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        popupToolbarMenu = new PopupMenu(this, toolbar.getRightIcon());
        placeholderView = findViewById(R.id.placeholader);
        // The placeholder layout is shown and filled with PlaceholderFragment. It stays until
        // webViewLoadEventSubscription removes it.
        placeholderView.setVisibility(View.VISIBLE);
        placeholderFragment = (PlaceholderFragment) Fragment.instantiate(MainApplication.getApp(), PlaceholderFragment.class.getName());
        getSupportFragmentManager().beginTransaction().replace(R.id.placeholader, placeholderFragment).commitAllowingStateLoss();
        initView();
        // The subscriptions registered below receive the MenuSetEvent that loadDetail's success
        // path posts, as well as later topic, mention and reply events.
        loadDetail();
        EventBus.getDefault().register(menuSetEventSubscription);
        EventBus.getDefault().register(topicFavoriteEventSubscription);
        EventBus.getDefault().register(topicCloseEventSubscription);
        EventBus.getDefault().register(webViewLoadEventSubscription);
        EventBus.getDefault().register(topicUpdateEventSubscription);
        EventBus.getDefault().register(atChooseEventSubscription);
        EventBus.getDefault().register(replyDeleteEventSubscription);
        EventBus.getDefault().register(replyPublishEventSubscription);


    }

    /**
     * Every target shares the same link, built from the share host plus "/post/" plus the topic
     * id.
     */
    PopupShareView.OnPopShareClickListener shareClickListener = new PopupShareView.OnPopShareClickListener() {
        @Override
        public void onWechatFriendClick(TopicDetailResponse topic) {
            // Shows a failure toast instead of sharing when SchemeInfo reports no handler for
            // "wx".
            if (!SchemeInfo.shareExist("wx")) {
                ToastUtil.show(getString(R.string.share_wx_fail));
            } else {
                ToastUtil.show(R.string.open_wx);
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = NetworkConstants.getInstance().getShareHost() + "/post/" + topic.id;
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = topic.title;
                msg.description = topic.excerpt;
                Bitmap bmp = null;
                // The thumbnail is ImageUtil's cached copy of thumbUrl, resized. When there is no
                // URL or no cached file, it falls back to the launcher icon.
                if (!StringUtils.isEmpty(thumbUrl)) {
                    File file = ImageUtil.getFrescoCache(thumbUrl, 80, 80, 1024);
                    if (file != null) {
                        bmp = ImageUtil.reSizeBitmap(file.getPath());
                    } else {
                        bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                    }
                } else {
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                }
                msg.thumbData = WXBitmapUtils.bmpToByteArray(bmp, true);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = WXBitmapUtils.buildTransaction("webPage");
                req.message = msg;
                // WXSceneSession sends the page to a chat.
                req.scene = SendMessageToWX.Req.WXSceneSession;
                MainApplication.getApp().getWxApi().sendReq(req);
            }
        }

        @Override
        public void onWechatMomentsClick(TopicDetailResponse topic) {
            if (!SchemeInfo.shareExist("wx")) {
                ToastUtil.show(getString(R.string.share_wx_fail));
            } else {
                ToastUtil.show(R.string.open_wx);
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = NetworkConstants.getInstance().getShareHost() + "/post/" + topic.id;
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = topic.title;
                msg.description = topic.excerpt;
                Bitmap bmp = null;
                if (!StringUtils.isEmpty(thumbUrl)) {
                    File file = ImageUtil.getFrescoCache(thumbUrl, 80, 80, 1024);
                    if (file != null) {
                        bmp = ImageUtil.reSizeBitmap(file.getPath());
                    } else {
                        bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                    }
                } else {
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                }
                msg.thumbData = WXBitmapUtils.bmpToByteArray(bmp, true);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = WXBitmapUtils.buildTransaction("webPage");
                req.message = msg;
                // WXSceneTimeline posts the page to the user's timeline instead of a chat.
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                MainApplication.getApp().getWxApi().sendReq(req);
            }
        }

        @Override
        public void onWeiboClick(TopicDetailResponse topic) {
            if (!SchemeInfo.shareExist("wb")) {
                ToastUtil.show(getString(R.string.share_wb_fail));
            } else {
                ToastUtil.show(R.string.open_wb);
                WebpageObject mediaObject = new WebpageObject();
                // A fresh GUID gives each shared page object its own identifier.
                mediaObject.identify = Utility.generateGUID();
                mediaObject.title = topic.title;
                mediaObject.description = topic.excerpt;
                Bitmap bmp;
                if (!StringUtils.isEmpty(thumbUrl)) {
                    File file = ImageUtil.getFrescoCache(thumbUrl, 80, 80, 1024);
                    if (file != null) {
                        bmp = ImageUtil.reSizeBitmap(file.getPath());
                    } else {
                        bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                    }
                } else {
                    bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                }
                mediaObject.setThumbImage(bmp);
                mediaObject.actionUrl = NetworkConstants.getInstance().getShareHost() + "/post/" + topic.id;
                mediaObject.defaultText = topic.title;
                TextObject textObject = new TextObject();
                textObject.text = topic.title;

                WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                weiboMessage.textObject = textObject;
                weiboMessage.mediaObject = mediaObject;

                SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                // The current time in milliseconds serves as the request's transaction id.
                request.transaction = String.valueOf(System.currentTimeMillis());
                request.multiMessage = weiboMessage;

                AuthInfo authInfo = new AuthInfo(TopicDetailActivity.this,
                        MainApplication.getApp().getWBAppid(), MainApplication.getApp().getWBUrl(),
                        MainApplication.getApp().getWBScope());
                // Uses the stored access token, or an empty string when none is stored.
                Oauth2AccessToken accessTokens = AccessTokenKeeper
                        .readAccessToken(getApplicationContext());
                String token = "";
                if (accessTokens != null) {
                    token = accessTokens.getToken();
                }
                MainApplication.getApp().getWeiboShareAPI().sendRequest(TopicDetailActivity.this,
                        request, authInfo, token, new WeiboAuthListener() {

                            @Override
                            public void onWeiboException(WeiboException e) {

                            }

                            @Override
                            public void onComplete(Bundle bundle) {
                                // Stores the token returned by authorisation so later shares can
                                // reuse it.
                                Oauth2AccessToken newToken = Oauth2AccessToken
                                        .parseAccessToken(bundle);
                                AccessTokenKeeper.writeAccessToken(
                                        getApplicationContext(), newToken);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            }
        }

        @Override
        public void onMoreClick(TopicDetailResponse topic) {
            // Hands a plain-text message (title, app name, link) to the system share chooser.
            String url = NetworkConstants.getInstance().getShareHost() + "/post/" + topic.id;
            String title = topic.title;
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share));
            intent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.share_text), title, getString(R.string.app_name), url));
            // Starts the chooser in a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(intent, getString(R.string.share_to)));
        }

        @Override
        public void onCopyClick(TopicDetailResponse topic) {
            // Copies only the topic link to the clipboard.
            String url = NetworkConstants.getInstance().getShareHost() + "/post/" + topic.id;
            StringUtils.copy(url, TopicDetailActivity.this);
            ToastUtil.show(R.string.copy_success);
        }
    };

    /**
     * Both this listener and the toolbar listener below delegate to menuClick and report every
     * item as handled.
     */
    private PopupMenu.OnMenuItemClickListener menuItemClickListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            menuClick(item);
            return true;
        }
    };

    private Toolbar.OnMenuItemClickListener listener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            menuClick(item);
            return true;
        }
    };

    /**
     * 帖子菜单点击
     *
     * @param item
     */
    private void menuClick(MenuItem item) {
        // Menu items exist only after setMenu runs, and setMenu first runs in
        // menuSetEventSubscription after menuSetEvent is assigned. So menuSetEvent is set whenever
        // an item can be clicked.
        switch (item.getItemId()) {
            case R.id.action_starred:
                if (PreferencesStore.getInstance().getSession() == null) {
                    ToastUtil.show(R.string.no_login);
                    UnLoginUtils.UserRegisterActivity(TopicDetailActivity.this);
                } else {
                    // Favouriting asks a logged-out user to sign in instead.
                    TopicOperation.favoriteTopic(topicId);
                }
                break;
            case R.id.action_unstarred:
                TopicOperation.unfavoriteTopic(topicId);
                break;
            case R.id.action_edit:
                // Editing is refused while the topic is closed; otherwise the full response is
                // passed to the publish screen for editing.
                if (menuSetEvent.closed) {
                    ToastUtil.show(R.string.topic_was_closed);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("intent_topic_edit", response);
                    intent.setClass(TopicDetailActivity.this, PublishBoardContentActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.action_move:
                Intent intent = new Intent();
                intent.setClass(TopicDetailActivity.this, TopicMoveActivity.class);
                intent.putExtra("intent_topic_id", topicId);
                // TopicMoveActivity is started in a new task with the topic id.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.action_open:
                TopicOperation.reOpenTopic(topicId);
                break;
            case R.id.action_close:
                TopicOperation.closeTopic(topicId);
                break;
            case R.id.action_delete:
                if (menuSetEvent.closed) {
                    ToastUtil.show(R.string.topic_was_closed);
                } else {
                    // Deletion, like editing, is refused for a closed topic.
                    TopicOperation.deleteTopic(topicId, this);
                }
                break;
            case R.id.action_report:
                if (PreferencesStore.getInstance().getSession() == null) {
                    ToastUtil.show(R.string.no_login);
                    UnLoginUtils.UserRegisterActivity(TopicDetailActivity.this);
                } else {
                    // Reporting needs a session and uses the TOPIC_REPORT kind with the topic id.
                    TopicOperation.reportsDialog(Constants.TOPIC_REPORT, topicId, this);
                }
                break;
            default:

                break;
        }
    }


    /**
     * Finds the views, wires the reply bar and float panels, and builds the adapter with one view
     * type per row class.
     */
    private void initView() {
        pageNullLayout = findViewById(R.id.page_null_layout);
        floatLayout = findViewById(R.id.topic_float_layout);
        floatImageLayout = findViewById(R.id.image_layout);
        floatSelectImage = findViewById(R.id.reply_image);
        findViewById(R.id.reply_image_close).setOnClickListener(floatClick);
        floatReplyLayout = findViewById(R.id.reply_layout);
        floatReplyUser = findViewById(R.id.reply_user_name);
        floatReplyContent = findViewById(R.id.reply_content);
        findViewById(R.id.reply_close).setOnClickListener(floatClick);
        imageLayout = findViewById(R.id.publish_reply_image);
        imageLayout.setOnClickListener(imageClick);
        shareLayout = findViewById(R.id.share_layout);
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareView.show(response);
            }
        });
        sendText = findViewById(R.id.send_text);
        // The send label starts gray because there is nothing to send yet.
        sendText.setTextColor(getResources().getColor(R.color.gray));
        sendLayout = findViewById(R.id.publish_reply_send);
        sendLayout.setOnClickListener(sendClickListener);
        editText = findViewById(R.id.publish_reply);
        editText.addTextChangedListener(watcher);
        editText.setOnKeyListener(keyListener);
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the box swaps the share button for the send button. A logged-out user
                // is prompted to sign in, but the swap still happens.
                if (hasFocus) {
                    if (PreferencesStore.getInstance().getSession() == null) {
                        ToastUtil.show(R.string.no_login);
                        UnLoginUtils.UserRegisterActivity(TopicDetailActivity.this);
                    }
                    shareLayout.setVisibility(View.GONE);
                    sendLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PreferencesStore.getInstance().getSession() == null) {
                    ToastUtil.show(R.string.no_login);
                    UnLoginUtils.UserRegisterActivity(TopicDetailActivity.this);
                }
            }
        });
        rv = findViewById(R.id.topic_detail_rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.addOnScrollListener(loadMoreListener);
        mAdapter = new MoreAdapter();
        mAdapter.setData(dataList);
        mAdapter.useGlobalViewType();
        mAdapter.register(TopicDetailResponse.TopicHeader.class, new TopicDetailHeaderViewType());
        mAdapter.register(TopicDetailResponse.TopicBody.class, new TopicDetailBodyViewType());
        TopicDetailFooterViewType footerViewType = new TopicDetailFooterViewType(this, emojiClickListener);
        mAdapter.register(TopicDetailResponse.TopicFooter.class, footerViewType);
        // Reply rows are registered under Replies.ChildReply. allowEnter is passed once and never
        // changed here.
        mAdapter.register(Replies.ChildReply.class, new InformCommentViewType(repliesClickListener, allowEnter));
        mAdapter.register(ReplyEmpty.class, new TopicReplyEmptyViewType());
        // TopicDetailResponse and Replies rows choose their view type from typeClass, set by
        // clone(..., "header"/"body"/"footer") or setTypeClass("child_reply"). This lets one
        // response class map to header, body or footer. Every other row maps by its own class.
        mAdapter.setPolyLink(new PolyManager() {
            @Override
            public Class onPolyLinkClass(@NonNull Object item) {
                if (item instanceof TopicDetailResponse) {
                    return ((TopicDetailResponse) item).typeClass;
                } else if (item instanceof Replies) {
                    return ((Replies) item).typeClass;
                }
                return item.getClass();
            }
        });
        rv.setAdapter(mAdapter);

        // The compact bar with back and more buttons is shown only while the app bar is collapsed
        // (see appbarListener).
        floatView = findViewById(R.id.float_view);
        floatView.getBackLayout().setOnClickListener(floatClick);
        floatView.getMoreLayout().setOnClickListener(floatClick);
        appBarLayout = findViewById(R.id.app_bar_layout);
        appBarLayout.addOnOffsetChangedListener(appbarListener);
        // popupMenu is anchored to the float bar's more button and popupToolbarMenu to the toolbar
        // icon. The event handlers fill both with the same items.
        popupMenu = new PopupMenu(this, floatView.getMoreLayout());
    }

    OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {
        @Override
        public void doOnScrollStateChanged() {
            // Any scroll hides the keyboard and puts the send/share buttons back in line with the
            // current text and panels.
            sendShareSwitch();
            KeyBoardUtils.hideKeyboard(editText);
        }

        @Override
        public boolean isHasMore() {
            return isLoadMore;
        }

        @Override
        public void showFooter(View view) {
            // isShowFooter stops the loading row from being added twice during one load.
            // onLoadMore resets it after issuing the next request.
            if (!isShowFooter) {
                isShowFooter = true;
                if (dataList.size() > 0) {
                    // A Footer is appended only when the last row is not already one. An empty
                    // list gets none.
                    if (!(dataList.get(dataList.size() - 1) instanceof Footer)) {//最后一条不是Footer时添加Footer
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

        @Override
        public void onLoadMore(View view) {
            // Waits 500 ms, then requests the page after the current afterId. For example, after a
            // page ending in reply r10 it sends after=r10.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadReplies(afterId);
                    // loadReplies removes the footer row itself when its response arrives, success
                    // or error.
                    loadMoreListener.isShowFooter = false;
                }
            }, 500);
        }
    };


    /**
     * 传入对象 设置最新数据集
     */
    private void loadData(Object replies) {
        // An ArrayList is added element by element and anything else as one row. A page of 10
        // replies adds 10 rows; a Footer adds 1.
        if (replies instanceof ArrayList) {
            dataList.addAll((Collection<?>) replies);
        } else {
            dataList.add(replies);
        }
        // Checks every row against the registered view types before the adapter is asked to draw
        // them.
        MoreTypeAsserts.assertAllRegistered(mAdapter, dataList);
        // The full refresh is posted to the RecyclerView's queue rather than run inline.
        rv.post(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /*** 获取话题详情*/
    private void loadDetail() {
        // An empty topic id shows the not-found page without making a request.
        if (!StringUtils.isEmpty(topicId)) {
            TopicDetailRequest request = new TopicDetailRequest(topicId);
            new RequestLogic.Builder().setTaskId("topic " + topicId).setRequest(request).setListener(new KoalaTaskListener<TopicDetailResponse>() {
                @Override
                protected void onResponse(TopicDetailResponse resp) {
                    // On success the three rows are added in a fixed order: header at 0, body at
                    // 1, footer at 2. publishReaction and deleteReaction rely on the footer being
                    // at index 2.
                    if (resp.respCode == 0) {
                        response = resp;
                        TopicDetailResponse topic = TopicDetailResponse.clone(resp, "header");
                        loadData(topic);
                        topic = TopicDetailResponse.clone(resp, "body");
                        loadData(topic);
                        topic = TopicDetailResponse.clone(resp, "footer");
                        loadData(topic);
                        // Carries closed, favourited, board id and author id to
                        // menuSetEventSubscription, which builds the menus and sets the input
                        // state.
                        EventBus.getDefault().post(new MenuSetEvent(resp.closed, resp.favorited, resp.board.id, resp.user.id));//设置menu
                        // A null cursor asks for the first page of replies.
                        loadReplies(null);
                    } else if (resp.respCode == 404) {
                        pageNotFound();
                    } else {
                        ErrorInfo.showError(resp.respError.code);
                    }
                }
            }).build().execute();
        } else {
            pageNotFound();
        }
    }

    /*** 获取回复集合*/
    private void loadReplies(String afterId) {
        // Asks for 10 replies after the cursor (none for the first page), each with up to 3 nested
        // child replies.
        RepliesRequest request = new RepliesRequest(topicId);
        request.addParams("after", afterId);
        request.addParams("count", "10");
        request.addParams("child_replies_size", "3");
        // Including afterId in the task id gives each page a distinct task.
        new RequestLogic.Builder().setTaskId("replies" + topicId + afterId).setRequest(request).setListener(new KoalaTaskListener<RepliesResponse>() {
            @Override
            protected void onResponse(RepliesResponse resp) {
                if (resp.respCode == 0) {
                    isLoadMore = resp.meta.more;
                    if (resp.replies.size() > 0) {
                        // The last reply's id becomes the next cursor. For a page r1..r10, afterId
                        // becomes r10.
                        TopicDetailActivity.this.afterId = resp.replies.get(resp.replies.size() - 1).id;
                        for (Replies replies : resp.replies) {
                            // Tagging each reply "child_reply" routes it to the Replies.ChildReply
                            // view type through the poly link.
                            replies.setTypeClass("child_reply");
                        }
                        loadData(resp.replies);
                        // When no more pages exist, a 10dp spacer in the background colour closes
                        // the list.
                        if (!isLoadMore) {//添加分割线，属性：高，颜色
                            loadData(new Division(getResources().getDimension(R.dimen.margin_10dp), R.color.bg));
                        }
                    } else {
                        // A page with no replies appends a ReplyEmpty row, on the first page or
                        // any later one.
                        loadData(new ReplyEmpty());
                    }
                } else {
                    ErrorInfo.showError(resp.respError.code);
                }
                // The loading footer is removed after every response, including errors.
                loadMoreListener.removeFooter(dataList);
            }
        }).build().execute();
    }

    /**
     * 页面不存在
     */
    private void pageNotFound() {
        // The not-found overlay gets an empty click listener, which makes it clickable so taps do
        // not reach the views behind it.
        pageNullLayout.setVisibility(View.VISIBLE);
        pageNullLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        if (placeholderView.getVisibility() == View.VISIBLE) {
            placeholderView.setVisibility(View.GONE);
        }
    }

    /**
     * 发布回复
     */
    private void publishReply(ReplyAttachment attachment) {
        // Rewrites each chosen mention into server markup. replaceAll treats "@" + name as a
        // regular expression and nameAt as a replacement string. Example: with userMap {"42":
        // "amy"}, every "@amy" becomes AtFormat("amy", "42").
        for (String key : userMap.keySet()) {
            String name = userMap.get(key);
            String nameAt = StringUtils.AtFormat(name, key);
            publishReplyText = publishReplyText.replaceAll("@" + name, nameAt);
        }
        PublishReplyRequest request = new PublishReplyRequest(topicId);
        request.addParams("body", publishReplyText);
        // An image reply also sends the uploaded URL, the type, and the height and width from the
        // copied image's metadata.
        if (attachment != null) {
            request.addParams("attachment[url]", attachment.url);
            request.addParams("attachment[type]", attachment.type);
            request.addParams("attachment[meta][h]", attachment.meta.height);
            request.addParams("attachment[meta][w]", attachment.meta.width);
        }
        new RequestLogic.Builder().setTaskId("replies" + topicId).setRequest(request).setListener(new KoalaTaskListener<PublishReplyResponse>() {
            @Override
            protected void onResponse(PublishReplyResponse resp) {
                if (resp.respCode == 0) {
                    // The ReplyEmpty placeholder is removed before the first real reply is shown.
                    if (dataList.get(dataList.size() - 1) instanceof ReplyEmpty) {
                        int lastIndex = dataList.size() - 1;
                        dataList.remove(lastIndex);
                        mAdapter.notifyItemRemoved(lastIndex);
                    }
                    // Clearing the box also resets publishReplyText through the watcher.
                    editText.setText(null);
                    Replies replies = Replies.clone(resp, "child_reply");
                    // The reply is shown locally only when every page is loaded; otherwise it
                    // appears when paging reaches it. An image reply replaces the preview row that
                    // previewReply added instead of adding a second row.
                    if (!isLoadMore) {
                        if (replies.attachment != null) {
                            replaceReply(replies);
                        } else {
                            loadData(replies);
                        }
                        // Scrolls to the new reply only when the list has at most 15 rows.
                        if (dataList.size() <= 15) {
                            rv.scrollToPosition(dataList.size() - 1);
                        }
                    }
                    // Drops the sent image, then restores the share button if nothing else is
                    // pending.
                    upLoadImageFile = null;
                    ToastUtil.show(R.string.success);
                    sendShareSwitch();
                } else {
                    ErrorInfo.showError(resp.respError.code);
                }
            }
        }).build().execute();
    }

    /**
     * 发布表情
     */
    private void publishReaction(String reaction) {
        ReactionTopicIdRequest request = new ReactionTopicIdRequest(topicId);
        request.addParams("reaction", reaction);
        request.addParams("topic_id", topicId);
        new RequestLogic.Builder().setTaskId("reactions_count id" + topicId + reaction).setRequest(request).setListener(new KoalaTaskListener<ReactionTopicIdResponse>() {
            @Override
            protected void onResponse(ReactionTopicIdResponse resp) {
                if (resp.respCode == 0) {
                    // The footer row at index 2 holds the reaction counts. The response's counts
                    // and the user's own reactions are copied into it and only that row is
                    // redrawn.
                    TopicDetailResponse detail = (TopicDetailResponse) dataList.get(2);
                    detail.reactions_count = resp.reactions_count;
                    detail.my_reactions = resp.my_reactions;
                    mAdapter.notifyItemChanged(2);
                } else {
                    ErrorInfo.showError(resp.respError.code);
                }
            }
        }).build().execute();
    }

    /**
     * 删除表情
     */
    private void deleteReaction(String reaction) {
        // Mirrors publishReaction with the delete request, updating the same footer row at index
        // 2.
        ReactionDelTopicIdRequest request = new ReactionDelTopicIdRequest(topicId, reaction);
        request.addParams("reaction", reaction);
        request.addParams("topic_id", topicId);
        new RequestLogic.Builder().setTaskId("del reactions_count id" + topicId + reaction).setRequest(request).setListener(new KoalaTaskListener<ReactionTopicIdResponse>() {
            @Override
            protected void onResponse(ReactionTopicIdResponse resp) {
                if (resp.respCode == 0) {
                    TopicDetailResponse detail = (TopicDetailResponse) dataList.get(2);
                    detail.reactions_count = resp.reactions_count;
                    detail.my_reactions = resp.my_reactions;
                    mAdapter.notifyItemChanged(2);
                } else {
                    ErrorInfo.showError(resp.respError.code);
                }
            }
        }).build().execute();
    }

    /**
     * 快捷回复 发布回复
     */
    private void publishReply(String topicId, String replyId) {
        for (String key : userMap.keySet()) {
            String name = userMap.get(key);
            String nameAt = StringUtils.AtFormat(name, key);
            // Uses literal replace, so the name is not treated as a regular expression here.
            publishReplyText = publishReplyText.replace("@" + name, nameAt);
        }
        PublishReplyRequest request = new PublishReplyRequest(topicId);
        request.addParams("body", publishReplyText);
        // parent_id turns this into a child of the reply chosen in showQuickReply.
        request.addParams("parent_id", replyId);
        new RequestLogic.Builder().setTaskId("parentReply" + topicId).setRequest(request).setListener(new KoalaTaskListener<PublishReplyResponse>() {
            @Override
            protected void onResponse(PublishReplyResponse resp) {
                if (resp.respCode == 0) {
                    ToastUtil.show(R.string.success);
                    editText.setText(null);
                    // Leaves quick reply mode before inserting the new child under its parent.
                    hideFloatReply();
                    Replies replies = Replies.clone(resp, "child_reply");
                    insertReply(replies);
                    sendShareSwitch();
                } else {
                    ErrorInfo.showError(resp.respError.code);
                }
            }
        }).build().execute();
    }


    /**
     * Enters quick reply mode. It hides the image button, shows the float panel with the target's
     * username and body (or the image_reply text for an image reply), and stores the target id for
     * send.
     */
    private void showQuickReply(Replies replies) {
        isQuickReply = true;
        editText.requestFocus();
        shareLayout.setVisibility(View.GONE);
        imageLayout.setVisibility(View.GONE);
        sendLayout.setVisibility(View.VISIBLE);
        floatLayout.setVisibility(View.VISIBLE);
        floatImageLayout.setVisibility(View.GONE);
        floatReplyLayout.setVisibility(View.VISIBLE);
        floatReplyUser.setText(replies.user.username);
        if (replies.attachment != null && replies.attachment.type.equals("image")) {
            floatReplyContent.setText(R.string.image_reply);
        } else {
            floatReplyContent.setText(replies.body);
        }

        replyId = replies.id;
    }

    public void resultImage(int requestCode, Intent intent) {
        // The picker's PICK_PHOTO_DATA is the only request code handled here; any other result
        // is ignored.
        if (requestCode == PickPhotoView.PICK_PHOTO_DATA) {
            List<String> list = (List<String>) intent.getSerializableExtra("intent_img_list_select");
            // The picker is configured for one photo, so only the first path is used.
            String path = list.get(0);
            if (!StringUtils.isEmpty(path)) {
                File file = new File(path);
                // A missing file is ignored and nothing is previewed.
                if (file.exists()) {
                    showImage(file);
                }
            }
        }
    }

    /**
     * 预览帖子图片
     *
     * @param file
     */
    private void showImage(File file) {
        // Decodes in two passes. The first reads only the bounds; a sample size is then computed
        // against the preview's width times height, and the second pass decodes the scaled bitmap.
        ViewGroup.LayoutParams params = floatSelectImage.getLayoutParams();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
        opts.inSampleSize = ImageUtil.computeSampleSize(opts, -1, params.width * params.height);
        opts.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
        floatSelectImage.setImageBitmap(bitmap);
        // Shows the image panel instead of the quick reply panel, marks send as ready and keeps
        // the file for upload.
        floatLayout.setVisibility(View.VISIBLE);
        floatReplyLayout.setVisibility(View.GONE);
        floatImageLayout.setVisibility(View.VISIBLE);
        sendText.setTextColor(getResources().getColor(R.color.focus));
        upLoadImageFile = file;
        sendLayout.setVisibility(View.VISIBLE);
        shareLayout.setVisibility(View.GONE);
    }

    /*** 上传回复图片*/
    private void upLoadImage(File file) {
        // Copies the picked image into the upload cache under a new name. The returned metadata
        // supplies the width and height sent with the reply.
        final File fileNew = new File(SDCardUtil.getUploadTopicImageCache(), SDCardUtil.getFileName());
        final MetaData metaData = SDCardUtil.copyImageFile(file, fileNew, 500, 500, 1024);
        final ReplyAttachment attachment = new ReplyAttachment();
        attachment.type = "image";
        attachment.meta = metaData;
        attachment.fileName = fileNew.getName();
        // The local preview row is added before the upload starts.
        previewReply(attachment);
        ExecuteHelper.getLogicHelper().executeOnBackground(new Runnable() {
            @Override
            public void run() {
                // The upload runs on a background executor. Only on success is the URL built from
                // the copied file and the reply published.
                STSUtils.upload(STSUtils.OSS_TOPIC, null, fileNew.getPath(), new STSUtils.STSListener() {
                    @Override
                    public void success() {
                        // replaceReply later finds the preview row by checking that this URL
                        // contains the copied file's name.
                        attachment.url = STSUtils.buildUploadImageUrl(fileNew);
                        publishReply(attachment);
                    }
                });
            }
        });
    }

    private void previewReply(ReplyAttachment attachment) {
        floatLayout.setVisibility(View.GONE);
        // The preview row is added only when all pages are loaded, matching where publishReply
        // puts the final reply.
        if (!isLoadMore) {
            Replies replies = new Replies();
            replies.body = publishReplyText;
            replies.attachment = new ReplyAttachment();
            replies.attachment.fileName = attachment.fileName;
            replies.attachment.type = attachment.type;
            replies.attachment.meta = new MetaData();
            // The preview row's w and h are copied from the metadata's width and height.
            replies.attachment.meta.w = attachment.meta.width;
            replies.attachment.meta.h = attachment.meta.height;
            replies.user = PreferencesStore.getInstance().getUserInfo().cloneUser();
            // The timestamp is in seconds: current milliseconds divided by 1000.
            replies.ts = String.valueOf(SystemUtils.getCurrentTime() / 1000);
            replies.setTypeClass("child_reply");

            // The ReplyEmpty placeholder is removed first, so the preview becomes the only reply
            // row.
            if (dataList.get(dataList.size() - 1) instanceof ReplyEmpty) {
                int lastIndex = dataList.size() - 1;
                dataList.remove(lastIndex);
                mAdapter.notifyItemRemoved(lastIndex);
            }
            dataList.add(replies);
            mAdapter.notifyItemInserted(dataList.size() - 1);
        }
    }

    /**
     * 替换图片回复
     */
    private void replaceReply(Replies replies) {
        // Swaps the first reply row whose attachment file name appears in the server URL for the
        // server's reply. Example: a preview named "a1.jpg" is replaced by a reply whose URL ends
        // in "/a1.jpg".
        if (replies.attachment.type.equals("image")) {
            for (Object object : dataList) {
                if (object instanceof Replies) {
                    if (((Replies) object).attachment != null && !StringUtils.isEmpty(((Replies) object).attachment.fileName)) {
                        if (replies.attachment.url.contains(((Replies) object).attachment.fileName)) {
                            int index = dataList.indexOf(object);
                            dataList.remove(index);
                            dataList.add(index, replies);
                            mAdapter.notifyItemChanged(index);
                            break;
                        }
                    }
                }

            }
        }
    }

    /**
     * The compact float bar appears when the app bar is fully collapsed and hides when it is fully
     * expanded. Intermediate states leave it unchanged.
     */
    private AppBarStateChangeListener appbarListener = new AppBarStateChangeListener() {
        @Override
        public void onStateChanged(AppBarLayout appBarLayout, State state) {
            if (state == State.EXPANDED) {
                floatView.setVisibility(View.GONE);
            } else if (state == State.COLLAPSED) {
                floatView.setVisibility(View.VISIBLE);
            }
        }
    };

    private View.OnClickListener floatClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_layout:
                    finish();
                    break;
                case R.id.more_layout:
                    popupMenu.show();
                    break;
                case R.id.reply_close://取消快捷回复
                    hideFloatReply();
                    break;
                case R.id.reply_image_close:
                    // Closing the image preview also discards the chosen file, so the next send is
                    // text only.
                    floatLayout.setVisibility(View.GONE);
                    upLoadImageFile = null;
                    sendShareSwitch();
                    break;
            }
        }
    };

    /**
     * Leaves quick reply mode: clears the target, hides the panel and brings back the image
     * button.
     */
    private void hideFloatReply() {
        isQuickReply = false;
        replyId = null;
        floatLayout.setVisibility(View.GONE);

        imageLayout.setVisibility(View.VISIBLE);
        sendShareSwitch();
    }

    private void sendShareSwitch() {
        // The send button shows while there is text or any float panel is visible. Otherwise the
        // share button returns and the box loses focus.
        if (editText.getText().length() > 0 || floatLayout.getVisibility() != View.GONE) {
            sendLayout.setVisibility(View.VISIBLE);
            shareLayout.setVisibility(View.GONE);
        } else {
            shareLayout.setVisibility(View.VISIBLE);
            sendLayout.setVisibility(View.GONE);
            editText.clearFocus();

        }
    }

    private Subscription<TopicFavoriteEvent> topicFavoriteEventSubscription = new Subscription<TopicFavoriteEvent>() {
        @Override
        public void handleMessage(TopicFavoriteEvent event) {
            // Both menus are cleared and refilled from menuSetEvent with the new favourite flag.
            popupToolbarMenu.getMenu().clear();
            popupMenu.getMenu().clear();
            menuSetEvent.favorited = event.isFavorite;
            setMenu(popupToolbarMenu, R.menu.menu_admin, menuSetEvent, menuItemClickListener);
            setMenu(popupMenu, R.menu.menu_admin, menuSetEvent, menuItemClickListener);
            isFavorite = event.isFavorite;
            if (event.isFavorite) {
                ToastUtil.show(R.string.star_success);
            } else {
                ToastUtil.show(R.string.unstar_success);
            }
        }
    };

    private Subscription<MenuSetEvent> menuSetEventSubscription = new Subscription<MenuSetEvent>() {
        @Override
        public void handleMessage(MenuSetEvent event) {
            // The toolbar's right icon becomes the more button once topic state is known.
            toolbar.setRightIcon(R.mipmap.icon_more_black, R.color.black, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupToolbarMenu.show();
                }
            });
            menuSetEvent = event;
            setMenu(popupToolbarMenu, R.menu.menu_admin, menuSetEvent,menuItemClickListener);
            setMenu(popupMenu, R.menu.menu_admin, menuSetEvent,menuItemClickListener);
            // A closed topic disables the box, shows the closed hint and detaches the image
            // picker. An open topic restores all three.
            if (menuSetEvent.closed) {
                editText.setEnabled(false);
                editText.setHint(R.string.topic_close);
                imageLayout.setOnClickListener(null);
            } else {
                editText.setEnabled(true);
                editText.setHint(R.string.add_comment);
                imageLayout.setOnClickListener(imageClick);
            }
        }
    };

    private Subscription<TopicCloseEvent> topicCloseEventSubscription = new Subscription<TopicCloseEvent>() {
        @Override
        public void handleMessage(TopicCloseEvent event) {
            // Refills both menus with the new closed flag and applies the same input rules as
            // menuSetEventSubscription, with a toast.
            popupToolbarMenu.getMenu().clear();
            popupMenu.getMenu().clear();
            menuSetEvent.closed = event.isClose;
            setMenu(popupToolbarMenu, R.menu.menu_admin, menuSetEvent,menuItemClickListener);
            setMenu(popupMenu, R.menu.menu_admin, menuSetEvent,menuItemClickListener);
            if (event.isClose) {
                ToastUtil.show(R.string.close_success);
                editText.setEnabled(false);
                editText.setHint(R.string.topic_close);
                imageLayout.setOnClickListener(null);
            } else {
                ToastUtil.show(R.string.reOpen_success);
                editText.setEnabled(true);
                editText.setHint(R.string.add_comment);
                imageLayout.setOnClickListener(imageClick);
            }
        }
    };

    private View.OnClickListener starClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isFavorite) {
                TopicOperation.unfavoriteTopic(topicId);
            } else {
                TopicOperation.favoriteTopic(topicId);
            }
        }
    };


    /**
     * 获取图片
     */
    private View.OnClickListener imageClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (PreferencesStore.getInstance().getSession() == null) {
                ToastUtil.show(R.string.no_login);
                UnLoginUtils.UserRegisterActivity(TopicDetailActivity.this);
            } else {
                new PickPhotoView.Builder(TopicDetailActivity.this).setPickPhotoSize(1).setShowCamera(true).setSpanCount(4).setLightStatusBar(true).setStatusBarColor("#ffffff").setToolbarColor("#ffffff").setToolbarIconColor("#000000").setShowGif(false).start();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_CANCELED) {
            resultImage(requestCode, data);
        }
    }

    private Subscription<WebViewLoadEvent> webViewLoadEventSubscription = new Subscription<WebViewLoadEvent>() {

        @Override
        public void handleMessage(WebViewLoadEvent event) {
            // 250 ms after the page content loads, the placeholder fragment is removed on the main
            // thread, unless the activity is finishing.
            Handler mainHandle = new Handler(Looper.getMainLooper());
            mainHandle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        getSupportFragmentManager()
                                .beginTransaction()
                                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                                .remove(placeholderFragment)
                                .commitAllowingStateLoss();
                        placeholderView.setVisibility(View.GONE);
                    }
                }
            }, 250);
        }
    };

    private Subscription<TopicUpdateEvent> topicUpdateEventSubscription = new Subscription<TopicUpdateEvent>() {

        @Override
        public void handleMessage(TopicUpdateEvent event) {
            // After an edit, takes the new topic, clears the list and paging state, and rebuilds
            // the three topic rows plus the first page of replies.
            response = event.response;
            topicId = event.response.id;
            clear();
            TopicDetailResponse topic = TopicDetailResponse.clone(response, "header");
            loadData(topic);
            topic = TopicDetailResponse.clone(response, "body");
            loadData(topic);
            topic = TopicDetailResponse.clone(response, "footer");
            loadData(topic);
            loadReplies(null);
        }
    };

    private Subscription<AtChooseEvent> atChooseEventSubscription = new Subscription<AtChooseEvent>() {

        @Override
        public void handleMessage(AtChooseEvent event) {
            // Only picks started from this screen's reply box are handled. The chosen user is
            // remembered for markup and their name is appended after the typed '@'.
            if (event.tag == Constants.AT_FROM_PARENT_REPLY) {
                userMap.put(event.user.id, event.user.username);
                // The trailing space is what keyListener checks for to delete the whole mention in
                // one press.
                editText.append(event.user.username + " ");
            }
        }
    };

    private Subscription<ReplyDeleteEvent> replyDeleteEventSubscription = new Subscription<ReplyDeleteEvent>() {

        @Override
        public void handleMessage(ReplyDeleteEvent event) {
            // Removes the first top-level row whose id matches. Child replies nested inside a row
            // are not searched.
            String deletedId = event.replyId;
            for (Object object : dataList) {
                if (object instanceof Replies) {
                    String id = ((Replies) object).id;
                    if (id.equals(deletedId)) {
                        int index = dataList.indexOf(object);
                        dataList.remove(index);
                        mAdapter.notifyItemRemoved(index);
                        break;
                    }
                }
            }
        }
    };

    private Subscription<ReplyPublishEvent> replyPublishEventSubscription = new Subscription<ReplyPublishEvent>() {

        @Override
        public void handleMessage(ReplyPublishEvent event) {
            // Child replies published on other screens are inserted the same way as quick replies.
            insertReply(event.reply);
        }
    };

    private void insertReply(Replies reply) {
        // Finds the parent among top-level rows, puts the child first in its list, adds 1 to its
        // count and redraws that row. If the parent is not loaded, nothing changes.
        String parentId = reply.parent_id;
        for (Object object : dataList) {
            if (object instanceof Replies) {
                if (((Replies) object).id.equals(parentId)) {
                    ((Replies) object).replies.add(0, reply);
                    ((Replies) object).replies_count += 1;
                    int index = dataList.indexOf(object);
                    mAdapter.notifyItemChanged(index);
                    break;
                }
            }
        }
    }

    /**
     * Resets paging so the next loadReplies(null) starts from the first page.
     */
    private void clear() {
        dataList.clear();
        afterId = null;
        isLoadMore = true;
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation matches the entry style chosen by webMaster: slide down for
        // webmaster, slide left otherwise.
        if(webMaster){
            overridePendingTransition(0, R.anim.finish_slide_out_bottom);
        }else{
            overridePendingTransition(0, R.anim.finish_slide_out_left);
        }

    }
}
