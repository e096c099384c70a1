/*
 * Defines one schema step that is applied to an open database.
 */
package com.evtelor.notification.db;

import android.database.sqlite.SQLiteDatabase;

interface Migration {
    void migrate(SQLiteDatabase db);
}
