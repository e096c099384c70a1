/*
 * Upgrade step that logs, then adds a TEXT column named test to the APK_MANAGER table.
 */
package com.evtelor.favorite.db;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

class V2Migration implements Migration {

  @Override
  public void migrate(SQLiteDatabase db) {
    Log.i(SQLiteOpenHelper.class.getSimpleName(), "Upgrade V2Migration");
    db.execSQL("ALTER TABLE APK_MANAGER ADD COLUMN test TEXT");
  }

}
