/*
 * Keeps topic drafts in a SQLite table behind a helper created on first use, which every static
 * method reaches through db(). saveDraft stamps the draft with the current time in seconds. That
 * time goes into the numeric date column used for sorting and into the draft's own date text. The
 * whole draft is then written as JSON. getDrafts reads the JSON back newest first, and removeDraft
 * deletes a row by id. Every entry point is synchronized on the class, so calls run one at a time.
 */
package com.calmevel.baob.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calmevel.baob.MainApplication;
import com.calmevel.baob.network.koalahttp.KoalaGson;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Local topic drafts: one row per draft id with its date and the draft as JSON.
 */
public class TopicDatabase extends SQLiteOpenHelper {
    private static final String TABLE = "topic_draft";
    private static TopicDatabase instance;

    private TopicDatabase(Context context) {
        super(context, "topic_draft.db", null, 1);
    }

    private static synchronized SQLiteDatabase db() {
        // The helper is built once, with the application context. On first use,
        // getWritableDatabase creates the file and calls onCreate.
        if (instance == null) {
            instance = new TopicDatabase(MainApplication.getApp());
        }
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // date is REAL so that ordering by it is numeric rather than textual; the draft column
        // holds the full JSON.
        db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, date REAL, draft TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * True when at least one draft is stored.
     */
    public static synchronized boolean isHasMore() {
        return DatabaseUtils.queryNumEntries(db(), TABLE) > 0;
    }

    /**
     * Stores the draft dated now, replacing the draft with the same id; a draft without id gets a
     * new one.
     */
    public static synchronized void saveDraft(TopicDraft draft) {
        if (draft.id == null) {
            // The id is set on the caller's object, so saving the same object again replaces this
            // row instead of adding a second one.
            draft.id = UUID.randomUUID().toString();
        }
        // Seconds with a fraction; for example, a clock reading of 2500 ms gives 2.5.
        double now = System.currentTimeMillis() / 1000.0;
        draft.date = String.valueOf(now);
        ContentValues values = new ContentValues();
        values.put("id", draft.id);
        values.put("date", now);
        values.put("draft", KoalaGson.toJson(draft));
        // CONFLICT_REPLACE removes any row with the same id before inserting, so each draft is
        // stored once.
        db().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * All drafts, newest first.
     */
    public static synchronized List<TopicDraft> getDrafts() {
        List<TopicDraft> list = new ArrayList<>();
        Cursor cursor = db().query(TABLE, new String[]{"draft"}, null, null, null, null, "date DESC");
        try {
            while (cursor.moveToNext()) {
                TopicDraft draft = KoalaGson.fromJson(TopicDraft.class, cursor.getString(0));
                // A null parse result is skipped rather than added to the list.
                if (draft != null) {
                    list.add(draft);
                }
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public static synchronized void removeDraft(String draftId) {
        // An id that matches no row deletes nothing.
        db().delete(TABLE, "id = ?", new String[]{draftId});
    }
}
