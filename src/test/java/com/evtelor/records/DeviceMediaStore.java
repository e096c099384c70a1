/*
 * Serves a video table, shaped like the device's media store, to tests as a content provider
 * backed by an in-memory SQLite database. The database sits in a static field, so the static add
 * helper and the provider instance work on the same rows. Robolectric must create the provider
 * before add is called, because onCreate builds the table that add inserts into. Only query and
 * delete reach the table through the provider; rows come in through add.
 */
package com.evtelor.records;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;

/** The device's media store for the tests: its video table, answering queries with their SQL. */
public class DeviceMediaStore extends ContentProvider {
    /**
     * Static so that add, which has no provider instance, writes to the table the provider's query
     * reads; it stays null until onCreate runs.
     */
    private static SQLiteDatabase db;

    /** Writes a video file under root and lists it, as the system's media scanner would. */
    public static File add(File root, String path, long taken) throws Exception {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        // 4096 zero bytes, so the _size column written below reads 4096 for every file.
        out.write(new byte[4096]);
        out.close();
        ContentValues v = new ContentValues();
        v.put("_display_name", f.getName());
        v.put("datetaken", taken);
        v.put("duration", 60000);
        v.put("mime_type", "video/mp4");
        v.put("_data", f.getPath());
        v.put("_size", f.length());
        // datetaken is in milliseconds and date_modified in seconds: 1700000000000 becomes
        // 1700000000.
        v.put("date_modified", taken / 1000);
        db.insert("video", null, v);
        return f;
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so each provider creation replaces the table
        // with an empty one.
        db = SQLiteDatabase.create(null);
        db.execSQL("create table video (_id integer primary key autoincrement, _display_name text, datetaken integer,"
                + " duration integer, mime_type text, _data text, _size integer, date_modified integer)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // The uri is ignored: every query goes to the video table, with the caller's projection,
        // selection, arguments and order passed through unchanged.
        return db.query("video", projection, selection, args, null, null, order);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("video", selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
