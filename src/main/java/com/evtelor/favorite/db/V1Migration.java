/*
 * Upgrade step that changes no schema; it only logs under the SQLiteOpenHelper tag.
 */
package com.evtelor.favorite.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

class V1Migration implements Migration {

  @Override
  public void migrate(SQLiteDatabase db) {
    Log.i(SQLiteOpenHelper.class.getSimpleName(), "Upgrade V1Migration");
  }

}
