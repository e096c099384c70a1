/*
 * Maps AutoScanFolder objects to the AUTO_SCAN_FOLDER table for greenDAO. createTable defines the
 * columns. bindValues fills insert and update statements from an entity, and readKey and
 * readEntity rebuild keys and entities from cursor rows. Column positions 0, 1 and 2 hold id, path
 * and count. The Properties ordinals, the bind indexes and the cursor offsets must all agree with
 * these positions, or values land in the wrong fields.
 */
package com.evtelor.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "AUTO_SCAN_FOLDER".
 */
public class AutoScanFolderDao extends AbstractDao<AutoScanFolder, Long> {

    public static final String TABLENAME = "AUTO_SCAN_FOLDER";

    /**
     * Properties of entity AutoScanFolder.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag marks id as the primary key, which is stored in the "_id" column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Path = new Property(1, String.class, "path", false, "PATH");
        public final static Property Count = new Property(2, Integer.class, "count", false, "COUNT");
    }


    public AutoScanFolderDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table. PATH is UNIQUE, so a folder is stored once.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT keeps SQLite from reusing the ids of deleted rows, so ordering by id
        // follows the order of insertion. A duplicate PATH makes the insert throw
        // SQLiteConstraintException, which DBManager turns into -1.
        db.execSQL("CREATE TABLE " + constraint + "\"AUTO_SCAN_FOLDER\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PATH\" TEXT NOT NULL UNIQUE ," + // 1: path
                "\"COUNT\" INTEGER);"); // 2: count
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, AutoScanFolder entity) {
        // Wraps the Android statement so that both overloads share one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, AutoScanFolder entity) {
        // Clearing first stops a value bound for an earlier entity on a reused statement from
        // filling a column that is null now.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind indexes start at 1, one more than the column positions. A null id stays
            // unbound, as NULL, so SQLite assigns the next id.
            stmt.bindLong(1, id);
        }
        // Path is bound without a null check because the column is NOT NULL.
        stmt.bindString(2, entity.getPath());

        Integer count = entity.getCount();
        if (count != null) {
            stmt.bindLong(3, count);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset lets the entity start at any column of a wider cursor; the key sits at offset +
        // 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public AutoScanFolder readEntity(Cursor cursor, int offset) {
        // A null id or count is kept as null, not read as 0, to match the boxed fields.
        return new AutoScanFolder( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // path
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2) // count
        );
    }

    @Override
    public void readEntity(Cursor cursor, AutoScanFolder entity, int offset) {
        // Refreshes an existing object in place, using the same column order as the constructor
        // above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPath(cursor.getString(offset + 1));
        entity.setCount(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
     }

    @Override
    protected Long updateKeyAfterInsert(AutoScanFolder entity, long rowId) {
        // Copies the SQLite row id into the entity after an insert, so the caller's object gains
        // its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(AutoScanFolder entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean hasKey(AutoScanFolder entity) {
        // greenDAO's save() inserts an entity that has no key and updates one that has a key.
        return entity.getId() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
