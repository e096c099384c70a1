package com.evtelor.favorite.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Opens the favorite database, creating every table on first use. An upgrade runs, in
 * order, each migration from the old version up to the current one: migration N moves the
 * schema from version N to N + 1.
 */
public class SQLiteOpenHelper extends android.database.sqlite.SQLiteOpenHelper {

    private static final Migration[] MIGRATIONS = {new V1Migration(), new V2Migration()};

    public SQLiteOpenHelper(Context context, SQLiteDatabase.CursorFactory factory) {
        super(context, FavoriteDBManager.DATABASE_NAME, factory, DaoMaster.SCHEMA_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DaoMaster.createAllTables(db, false);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (int version = oldVersion; version < newVersion && version <= MIGRATIONS.length; version++) {
            MIGRATIONS[version - 1].migrate(db);
        }
    }
}
