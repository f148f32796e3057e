/*
 * Keeps the signed-in user's session, token, roles, two STS responses and assorted flags in the
 * app's default SharedPreferences, behind a single lazily created instance. Object values are
 * stored as JSON via KoalaGson and cached in fields. Each getter uses the field and parses from
 * preferences only while the field is null, and each save sets the field and writes with commit,
 * returning its result. saveSession stores user and token, connects WebSocketClient and posts
 * SessionEvent(true). clearSession wipes the caches, the session keys and the local databases,
 * disconnects and posts SessionEvent(false).
 */
package com.calmevel.baob.utils;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.avos.avoscloud.AVInstallation;
import com.calmevel.baob.MainApplication;
import com.calmevel.baob.network.im.WebSocketClient;
import com.calmevel.baob.network.koalahttp.KoalaGson;
import com.calmevel.baob.network.response.STSResponse;
import com.calmevel.baob.network.response.SessionResponse;
import com.calmevel.baob.network.response.UserRolesResponse;
import com.calmevel.baob.network.response.model.BoardRead;
import com.calmevel.baob.network.response.model.Space;
import com.calmevel.baob.network.response.model.Token;
import com.calmevel.baob.persistence.ConversationDatabase;
import com.calmevel.baob.persistence.MessageDatabase;
import com.calmevel.baob.ui.fragment.me.UpdateUserInfoEvent;
import com.calmevel.baob.ui.function.login.SessionEvent;
import com.calmevel.baob.utils.eventbus.EventBus;

import java.util.UUID;

public class PreferencesStore {

    /**
     * Created by getInstance on first use and never replaced.
     */
    private static PreferencesStore mInstance = null;

    private static final String USER = "user";
    private static final String USER_TOKEN = "user_token";
    private static final String USER_PERMISSIONS = "user_permissions";
    private static final String DEVICE_ID = "device_id";
    private static final String STS_MESSAGE_RESPONSE = "sts_message_response";
    private static final String STS_TOPIC_RESPONSE = "sts_topic_response";
    private static final String MY_APP_URL = "my_app_url";
    private static final String IS_DISTURB = "is_disturb";
    private static final String NOTYFY_TS = "notify_ts";//通知
    private static final String TOPIC_TS = "topic_ts";//话题
    private static final String BOARD_SIZE = "board_size";
    private static final String BOARD_READ = "board_read";
    private static final String LAST_SPACE = "last_space";
    public static final boolean FONT = false;

    /**
     * In-memory copies of stored JSON, where null means not yet read. For token and the two STS
     * responses null also stays when nothing is stored, so those getters reread preferences on
     * every call until a value exists.
     */
    private SessionResponse user;
    private Token token;
    private UserRolesResponse roles;
    private STSResponse messageResponse;
    private STSResponse topicResponse;
    private final SharedPreferences mSharedPreferences;
    private Typeface typeface;
    private Typeface typefaceBlod;

    /**
     * The null check is repeated inside the lock so that two threads racing on first use still
     * create only one instance.
     */
    public static PreferencesStore getInstance() {
        if (mInstance == null) {
            synchronized (PreferencesStore.class) {
                if (mInstance == null) {
                    mInstance = new PreferencesStore();
                }
            }
        }
        return mInstance;
    }

    private PreferencesStore() {
        this.mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainApplication.getApp().getApplicationContext());
    }

    /**
     * user must be non-null, and the token is taken from its access_token and also stored under
     * its own key. The fields are set even when commit fails, but the socket connect and
     * SessionEvent(true) happen only after a successful commit.
     */
    public boolean saveSession(SessionResponse user) {
        this.user = user;
        token = user.access_token;
        Editor editor = mSharedPreferences.edit();
        editor.putString(USER, KoalaGson.toJson(this.user));
        editor.putString(USER_TOKEN, KoalaGson.toJson(this.token));
        boolean res = editor.commit();
        if (res) {//登入成功，连接服务器
            WebSocketClient.getInstance().connect();
            EventBus.getDefault().post(new SessionEvent(true));
        }
        return res;
    }

    /**
     * Builds the full session: user comes from the cache or USER, falling back to an empty
     * SessionResponse, and the token is loaded separately from USER_TOKEN.
     */
    public SessionResponse getSessionResponse() {
        String data;
        if (user == null) {
            data = mSharedPreferences.getString(USER, "");
            if (StringUtils.isEmpty(data)) {
                user = new SessionResponse();
            } else {
                user = KoalaGson.fromJson(SessionResponse.class, data);
            }
        }

        if (token == null) {
            data = mSharedPreferences.getString(USER_TOKEN, "");
            if (StringUtils.isEmpty(data)) {
                token = null;
            } else {
                token = KoalaGson.fromJson(Token.class, data);
            }
        }
        // Always overwrites the user's own access_token with the separately stored token, so with
        // no stored token the returned session carries a null token even if the user JSON had one.
        user.access_token = token;

        return user;
    }

    /**
     * Rewrites only USER and leaves the stored token alone; unlike saveSession there is no socket
     * connect, and UpdateUserInfoEvent is posted instead of SessionEvent.
     */
    public boolean saveUserInfo(SessionResponse user) {
        this.user = user;
        Editor editor = mSharedPreferences.edit();
        editor.putString(USER, KoalaGson.toJson(this.user));
        boolean res = editor.commit();
        if (res) {
            EventBus.getDefault().post(new UpdateUserInfoEvent());
        }
        return res;
    }

    /**
     * Returns null when no token is stored; saveBoardRead and saveLastSpace use that null as their
     * logged-out test.
     */
    public Token getSession() {
        String data = "";
        if (token == null) {
            data = mSharedPreferences.getString(USER_TOKEN, "");
            if (StringUtils.isEmpty(data)) {
                return null;
            } else {
                token = KoalaGson.fromJson(Token.class, data);
            }
        }
        return token;
    }

    /**
     * Same loading as the first half of getSessionResponse but without reattaching the token, so
     * access_token is whatever the cached or stored user holds.
     */
    public SessionResponse getUserInfo(){
        String data;
        if (user == null) {
            data = mSharedPreferences.getString(USER, "");
            if (StringUtils.isEmpty(data)) {
                user = new SessionResponse();
            } else {
                user = KoalaGson.fromJson(SessionResponse.class, data);
            }
        }
        return user;
    }

    /**
     * DEVICE_ID and LAST_SPACE are not removed, so they survive logout. apply() writes in the
     * background, so SessionEvent(false) can be posted before the disk write ends; the in-memory
     * caches are already cleared by then. The stored letters go too, so the next log-in runs a
     * full sync for its own user.
     */
    public void clearSession() {
        // Caches are dropped before the edit, so any later getter reparses and finds the removed
        // keys empty.
        user = null;
        token = null;
        roles = null;
        messageResponse = null;
        topicResponse = null;
        Editor editor = mSharedPreferences.edit();
        editor.remove(USER);
        editor.remove(USER_TOKEN);
        editor.remove(USER_PERMISSIONS);
        editor.remove(IS_DISTURB);
        editor.remove(STS_MESSAGE_RESPONSE);
        editor.remove(STS_TOPIC_RESPONSE);
        editor.remove(MY_APP_URL);
        editor.remove(NOTYFY_TS);
        editor.remove(TOPIC_TS);
        editor.remove(BOARD_SIZE);
        editor.remove(BOARD_READ);
        editor.apply();
        // After the preferences, the conversation and message stores are cleared and the socket
        // closed, in that order, before listeners hear SessionEvent(false).
        ConversationDatabase.clear();
        MessageDatabase.clear();
        WebSocketClient.getInstance().disconnect();
        EventBus.getDefault().post(new SessionEvent(false));
    }

    /**
     * Caches and commits the roles without posting any event, so readers see them only through
     * getUserRoles.
     */
    public boolean saveUserRoles(UserRolesResponse roles) {
        this.roles = roles;
        Editor editor = mSharedPreferences.edit();
        editor.putString(USER_PERMISSIONS, KoalaGson.toJson(this.roles));
        boolean res = editor.commit();
        return res;
    }

    /**
     * Falls back to an empty UserRolesResponse when nothing is stored and caches it, so later
     * calls return that same empty object until saveUserRoles runs.
     */
    public UserRolesResponse getUserRoles() {
        String data;
        if (roles == null) {
            data = mSharedPreferences.getString(USER_PERMISSIONS, "");
            if (StringUtils.isEmpty(data)) {
                roles = new UserRolesResponse();
            } else {
                roles = KoalaGson.fromJson(UserRolesResponse.class, data);
            }
        }
        return roles;
    }

    public boolean saveIsDisturb(boolean is_disturb) {
        Editor editor = mSharedPreferences.edit();
        editor.putBoolean(IS_DISTURB, is_disturb);
        boolean res = editor.commit();
        return res;
    }

    /**
     * False when never saved or after clearSession removed the key.
     */
    public boolean getIsDisturb() {
        return mSharedPreferences.getBoolean(IS_DISTURB, false);
    }

    /**
     * With MainApplication.isHub set, the id is dropped, yet commit still runs on the empty edit
     * and its result is returned.
     */
    public boolean saveNotyfyTs(String id) {
        Editor editor = mSharedPreferences.edit();
        if (!MainApplication.isHub) {
            editor.putString(NOTYFY_TS, id);
        }
        boolean res = editor.commit();
        return res;
    }

    /**
     * Null in hub mode or when no value is stored.
     */
    public String getNotyfyTs() {
        String id = null;
        if (!MainApplication.isHub) {
            id = mSharedPreferences.getString(NOTYFY_TS, null);
        }
        return id;
    }

    public boolean saveTopicTs(String id) {
        Editor editor = mSharedPreferences.edit();
        if (!MainApplication.isHub) {
            editor.putString(TOPIC_TS, id);
        }
        boolean res = editor.commit();
        return res;
    }

    /**
     * Unlike getNotyfyTs, an unset value reads as "0" rather than null; hub mode still gives null.
     */
    public String getTopicTs() {
        return MainApplication.isHub ? null : mSharedPreferences.getString(TOPIC_TS, "0");
    }


    public boolean saveMyAppUrl(String url) {
        Editor editor = mSharedPreferences.edit();
        editor.putString(MY_APP_URL, url);
        boolean res = editor.commit();
        return res;
    }

    /**
     * Null until saveMyAppUrl runs, and again after clearSession.
     */
    public String getMyAppUrl() {
        return mSharedPreferences.getString(MY_APP_URL, null);
    }

    public boolean saveBoardSize(int count) {
        Editor editor = mSharedPreferences.edit();
        editor.putInt(BOARD_SIZE, count);
        boolean res = editor.commit();
        return res;
    }

    /**
     * 0 when never saved or after clearSession.
     */
    public int getBoardSize() {
        return mSharedPreferences.getInt(BOARD_SIZE, 0);
    }

    /**
     * Writes only while a token is stored; when logged out, nothing is written and true is
     * returned as if the save succeeded.
     */
    public boolean saveBoardRead(BoardRead boardRead) {
        boolean res = true;
        if (getSession() != null) {
            Editor editor = mSharedPreferences.edit();
            editor.putString(BOARD_READ, KoalaGson.toJson(boardRead));
            res = editor.commit();
        }
        return res;
    }

    /**
     * Unlike the other getters there is no emptiness check: the stored text, or an empty string
     * when unset, goes straight to KoalaGson.fromJson.
     */
    public BoardRead getBoardRead() {
        String data = mSharedPreferences.getString(BOARD_READ, "");
        return KoalaGson.fromJson(BoardRead.class, data);
    }


    public boolean saveMessageSTSResponse(STSResponse messageResponse) {
        this.messageResponse = messageResponse;
        Editor editor = mSharedPreferences.edit();
        editor.putString(STS_MESSAGE_RESPONSE, KoalaGson.toJson(this.messageResponse));
        boolean res = editor.commit();
        return res;
    }

    public boolean saveTopicSTSResponse(STSResponse topicResponse) {
        this.topicResponse = topicResponse;
        Editor editor = mSharedPreferences.edit();
        editor.putString(STS_TOPIC_RESPONSE, KoalaGson.toJson(this.topicResponse));
        boolean res = editor.commit();
        return res;
    }

    /**
     * Null when nothing is stored, and that null is not cached.
     */
    public STSResponse getMessageSTSResponse() {
        String sts_response ;
        if (messageResponse == null) {
            sts_response = mSharedPreferences.getString(STS_MESSAGE_RESPONSE, "");
            if (StringUtils.isEmpty(sts_response)) {
                messageResponse = null;
            } else {
                messageResponse = KoalaGson.fromJson(STSResponse.class, sts_response);
            }
        }
        return messageResponse;
    }

    public STSResponse getTopicSTSResponse() {
        String sts_response ;
        if (topicResponse == null) {
            sts_response = mSharedPreferences.getString(STS_TOPIC_RESPONSE, "");
            if (StringUtils.isEmpty(sts_response)) {
                topicResponse = null;
            } else {
                topicResponse = KoalaGson.fromJson(STSResponse.class, sts_response);
            }
        }
        return topicResponse;
    }

    /**
     * Passing null as the typeface keeps the view on its default family and only switches between
     * bold and normal style.
     */
    public void setTrueType(TextView textView,boolean isType){
        if (isType){
            textView.setTypeface(null, Typeface.BOLD);
        }else {
            textView.setTypeface(null, Typeface.NORMAL);
        }
    }

    /**
     * Sources are tried in this order: the AVInstallation object id, the stored DEVICE_ID,
     * SDCardUtil.getUid(), and finally a fresh UUID. The installation id is returned without being
     * saved, so the preference key only ever holds a fallback; a uid found by SDCardUtil is copied
     * into it so that later calls stop at the second step.
     */
    public String getDeviceId() {
        String androidId = AVInstallation.getCurrentInstallation().getObjectId();
        if (StringUtils.isEmpty(androidId)) {//avobject为null取存的
            androidId = mSharedPreferences.getString(DEVICE_ID, "");
            if (StringUtils.isEmpty(androidId)) {
                androidId = SDCardUtil.getUid();
                if (!StringUtils.isEmpty(androidId)) {
                    Editor editor = mSharedPreferences.edit();
                    editor.putString(DEVICE_ID, androidId);
                    editor.apply();
                } else {
                    // The UUID's high 64 bits are the milliseconds since boot and its low 64 bits
                    // the wall-clock time, so it is not a random UUID. It is written to
                    // preferences with apply and also through SDCardUtil.saveUid.
                    UUID deviceUuid = new UUID(SystemClock.elapsedRealtime(), System.currentTimeMillis());
                    androidId = deviceUuid.toString();
                    Editor editor = mSharedPreferences.edit();
                    editor.putString(DEVICE_ID, androidId);
                    editor.apply();
                    SDCardUtil.saveUid(androidId);
                }
            }
        }
        return androidId;
    }

    /**
     * 保存用户打开的进入版块
     */
    public boolean saveLastSpace(Space space) {
        Editor editor = mSharedPreferences.edit();

        // When logged out, an empty string is stored instead of the space, and getLastSpace reads
        // it back as null, so a save without a token erases the last space.
        if (getSession() == null) {
            editor.putString(LAST_SPACE, "");
        } else {
            editor.putString(LAST_SPACE, KoalaGson.toJson(space));
        }

        return editor.commit();
    }

    /**
     * 获取用户上次打开的社区
     *
     * @return space
     */
    public Space getLastSpace() {
        // Returns null when nothing is stored, when parsing gives null, or when the space has an
        // empty identifier.
        String res = mSharedPreferences.getString(LAST_SPACE, "");
        if (StringUtils.isEmpty(res)) {
            return null;
        } else {
            Space space = KoalaGson.fromJson(Space.class, res);
            if (space == null || StringUtils.isEmpty(space.identifier)) {
                return null;
            } else {
                // Returns a second parse of the same text, a separate object from the one just
                // checked.
                return KoalaGson.fromJson(Space.class, res);
            }
        }
    }

}
