/*
 * Contract for one schema upgrade step run against an open SQLiteDatabase.
 */
package com.evtelor.favorite.db;

import android.database.sqlite.SQLiteDatabase;

interface Migration {
  public void migrate(SQLiteDatabase db);
}
