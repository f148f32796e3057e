/*
 * Records which topics have been opened, in a one-column SQLite table keyed by topic id behind a
 * helper created on first use. addTopicRead inserts an id once, and selectIsTopicRead counts the
 * rows with that id. Both return early for a null topic or a null id, and both are synchronized on
 * the class.
 */
package com.calmevel.baob.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calmevel.baob.MainApplication;
import com.calmevel.baob.network.response.model.Topic;

/**
 * Ids of the topics the user has opened.
 */
public class TopicReadDatabase extends SQLiteOpenHelper {
    private static final String TABLE = "topic_read";
    private static TopicReadDatabase instance;

    private TopicReadDatabase(Context context) {
        super(context, "topic_read.db", null, 1);
    }

    private static synchronized SQLiteDatabase db() {
        if (instance == null) {
            instance = new TopicReadDatabase(MainApplication.getApp());
        }
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The primary key keeps each id at most once.
        db.execSQL("CREATE TABLE " + TABLE + " (topic_id TEXT PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * A topic without id is not recorded.
     */
    public static synchronized void addTopicRead(Topic topic) {
        if (topic == null || topic.id == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("topic_id", topic.id);
        // CONFLICT_IGNORE leaves an id that is already recorded untouched, so recording the same
        // topic twice has no effect.
        db().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public static synchronized boolean selectIsTopicRead(Topic topic) {
        if (topic == null || topic.id == null) {
            return false;
        }
        // The count is 0 or 1, because topic_id is the primary key.
        return DatabaseUtils.queryNumEntries(db(), TABLE, "topic_id = ?", new String[]{topic.id}) > 0;
    }
}
