/*
 * Upgrade step that only logs a message and leaves the schema unchanged.
 */
package com.evtelor.notification.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

class V1Migration implements Migration {
    @Override
    public void migrate(SQLiteDatabase db) {
        Log.i(SQLiteOpenHelper.class.getSimpleName(), "Upgrade V1Migration");
    }
}
