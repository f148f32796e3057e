package com.calmevel.baob.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calmevel.baob.MainApplication;
import com.calmevel.baob.network.koalahttp.KoalaGson;
import com.calmevel.baob.network.response.model.ConversationMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Local private messages: one row per message id with its channel, its ts as a number and the
 * message as JSON.
 */
public class MessageDatabase extends SQLiteOpenHelper {
    private static final String TABLE = "message";
    private static MessageDatabase instance;

    private MessageDatabase(Context context) {
        super(context, "message.db", null, 1);
    }

    private static synchronized SQLiteDatabase db() {
        if (instance == null) {
            instance = new MessageDatabase(MainApplication.getApp());
        }
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, channel TEXT, ts REAL, "
                + "message TEXT)");
        db.execSQL("CREATE INDEX message_ts ON " + TABLE + " (ts)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Stores a message once; a message seen before is ignored. A new message also updates its
     * conversation (see ConversationDatabase.onNewMessage).
     */
    public static synchronized void addOneMessage(ConversationMessage m) {
        String id = m.id != null ? m.id : m.unique_id;
        if (id == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("channel", m.channel);
        values.put("ts", m.ts == null ? 0 : Double.parseDouble(m.ts));
        values.put("message", KoalaGson.toJson(m));
        if (db().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1) {
            ConversationDatabase.onNewMessage(m);
        }
    }

    /**
     * Drops every message (the session has ended).
     */
    public static synchronized void clear() {
        db().delete(TABLE, null, null);
    }

    /**
     * The stored messages of one channel, oldest first.
     */
    public static synchronized List<ConversationMessage> getMessagesByChannel(String channel) {
        List<ConversationMessage> list = new ArrayList<>();
        Cursor cursor = db().query(TABLE, new String[]{"message"}, "channel = ?",
                new String[]{channel}, null, null, "ts ASC");
        try {
            while (cursor.moveToNext()) {
                ConversationMessage m = KoalaGson.fromJson(ConversationMessage.class, cursor.getString(0));
                if (m != null) {
                    list.add(m);
                }
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * The largest ts over all stored messages, or 0 when none is stored.
     */
    public static synchronized double queryLastTSWithAll() {
        Cursor cursor = db().rawQuery("SELECT MAX(ts) FROM " + TABLE, null);
        try {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getDouble(0) : 0;
        } finally {
            cursor.close();
        }
    }
}
