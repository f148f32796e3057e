package com.calmevel.baob.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calmevel.baob.MainApplication;
import com.calmevel.baob.network.koalahttp.KoalaGson;
import com.calmevel.baob.network.response.model.Conversation;
import com.calmevel.baob.network.response.model.ConversationMessage;
import com.calmevel.baob.utils.PreferencesStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Local conversation list: one row per channel with its top message ts, its unread count and the
 * conversation as JSON.
 */
public class ConversationDatabase extends SQLiteOpenHelper {
    private static final String TABLE = "conversation";
    private static ConversationDatabase instance;

    /**
     * Sum of unread_count over all conversations, as of the last getAllConversation call.
     */
    public static int unReadCount;

    private ConversationDatabase(Context context) {
        super(context, "conversation.db", null, 1);
    }

    private static synchronized SQLiteDatabase db() {
        if (instance == null) {
            instance = new ConversationDatabase(MainApplication.getApp());
        }
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (channel TEXT PRIMARY KEY, ts TEXT, "
                + "unread_count INTEGER, conversation TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * All conversations, newest top message first; also recomputes unReadCount.
     */
    public static synchronized List<Conversation> getAllConversation() {
        List<Conversation> list = new ArrayList<>();
        int count = 0;
        Cursor cursor = db().query(TABLE, new String[]{"conversation"}, null, null, null, null,
                "CAST(ts AS REAL) DESC");
        try {
            while (cursor.moveToNext()) {
                Conversation c = KoalaGson.fromJson(Conversation.class, cursor.getString(0));
                if (c != null) {
                    list.add(c);
                    count += c.unread_count;
                }
            }
        } finally {
            cursor.close();
        }
        unReadCount = count;
        return list;
    }

    public static synchronized List<String> getAllChannel() {
        List<String> list = new ArrayList<>();
        Cursor cursor = db().query(TABLE, new String[]{"channel"}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * The stored top message ts of the channel, or null when the channel is not stored.
     */
    public static synchronized String getTsByChannel(String channel) {
        Cursor cursor = db().query(TABLE, new String[]{"ts"}, "channel = ?", new String[]{channel},
                null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Sets the channel's unread count to 0 (the conversation has been read).
     */
    public static synchronized void clearUnReadCount(String channel) {
        Cursor cursor = db().query(TABLE, new String[]{"conversation"}, "channel = ?",
                new String[]{channel}, null, null, null);
        Conversation c = null;
        try {
            if (cursor.moveToFirst()) {
                c = KoalaGson.fromJson(Conversation.class, cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        if (c != null && c.unread_count != 0) {
            c.unread_count = 0;
            save(c);
        }
    }

    /**
     * Drops every conversation and the unread count (the session has ended).
     */
    public static synchronized void clear() {
        db().delete(TABLE, null, null);
        unReadCount = 0;
    }

    public static synchronized void updateConversation(Conversation c) {
        save(c);
    }

    public static synchronized void addOneConversation(Conversation c) {
        save(c);
    }

    private static void save(Conversation c) {
        ContentValues values = new ContentValues();
        values.put("channel", c.channel);
        values.put("ts", c.top_message == null ? "" : c.top_message.ts);
        values.put("unread_count", c.unread_count);
        values.put("conversation", KoalaGson.toJson(c));
        db().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Called by MessageDatabase for a message not stored before. A message newer than its
     * conversation's top message becomes the top message and, when someone else sent it, adds one
     * to the unread count. A message from someone else in an unknown channel starts a
     * conversation with the sender.
     */
    static synchronized void onNewMessage(ConversationMessage m) {
        if (m.channel == null) {
            return;
        }
        boolean fromOther = m.sender != null && m.sender.id != null
                && !m.sender.id.equals(PreferencesStore.getInstance().getUserInfo().id);
        Conversation c = null;
        Cursor cursor = db().query(TABLE, new String[]{"conversation"}, "channel = ?",
                new String[]{m.channel}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                c = KoalaGson.fromJson(Conversation.class, cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        if (c == null) {
            if (!fromOther) {
                return;
            }
            c = new Conversation();
            c.channel = m.channel;
            c.partner = m.sender;
        } else if (c.top_message != null && toDouble(m.ts) <= toDouble(c.top_message.ts)) {
            return;
        }
        c.top_message = m;
        if (fromOther) {
            c.unread_count += 1;
        }
        save(c);
    }

    private static double toDouble(String ts) {
        try {
            return Double.parseDouble(ts);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
