/*
 * Maps MainListItem objects to rows of the MAIN_LIST_ITEM SQLite table for greenDAO's AbstractDao,
 * which calls these overrides when inserting, updating, loading and refreshing entities. Each
 * column's ordinal in Properties is the cursor offset used by the readEntity methods. That ordinal
 * plus one is the statement slot used by both bindValues methods, so all of them must keep the
 * same column order as createTable. The _id column is filled by the database when an entity has no
 * id, and updateKeyAfterInsert copies the new value back into the entity.
 */
package com.evtelor.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MAIN_LIST_ITEM".
 */
public class MainListItemDao extends AbstractDao<MainListItem, Long> {

    /**
     * Must match the table name quoted in createTable and dropTable.
     */
    public static final String TABLENAME = "MAIN_LIST_ITEM";

    /**
     * Properties of entity MainListItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the key property, stored in the "_id" column that readKey, getKey and
         * updateKeyAfterInsert work on.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Media_store_id = new Property(1, Long.class, "media_store_id", false, "MEDIA_STORE_ID");
        public final static Property Display_name = new Property(2, String.class, "display_name", false, "DISPLAY_NAME");
        public final static Property Date_taken = new Property(3, Long.class, "date_taken", false, "DATE_TAKEN");
        public final static Property Duration = new Property(4, Long.class, "duration", false, "DURATION");
        public final static Property Mime_type = new Property(5, String.class, "mime_type", false, "MIME_TYPE");
        public final static Property Data = new Property(6, String.class, "data", false, "DATA");
        public final static Property Size = new Property(7, Long.class, "size", false, "SIZE");
        public final static Property Date_modified = new Property(8, Long.class, "date_modified", false, "DATE_MODIFIED");
    }


    public MainListItemDao(DaoConfig config) {
        super(config);
    }

    public MainListItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against a database that already has the table does nothing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // DISPLAY_NAME and DATA are the only NOT NULL columns, and DATA must also be unique across
        // rows; INTEGER PRIMARY KEY makes _id the SQLite row id.
        db.execSQL("CREATE TABLE " + constraint + "\"MAIN_LIST_ITEM\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MEDIA_STORE_ID\" INTEGER," + // 1: media_store_id
                "\"DISPLAY_NAME\" TEXT NOT NULL ," + // 2: display_name
                "\"DATE_TAKEN\" INTEGER," + // 3: date_taken
                "\"DURATION\" INTEGER," + // 4: duration
                "\"MIME_TYPE\" TEXT," + // 5: mime_type
                "\"DATA\" TEXT NOT NULL UNIQUE ," + // 6: data
                "\"SIZE\" INTEGER," + // 7: size
                "\"DATE_MODIFIED\" INTEGER);"); // 8: date_modified
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MAIN_LIST_ITEM\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, MainListItem entity) {
        // The compiled statement is reused across entities; clearing it first makes every slot
        // skipped below bind as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        // A null id leaves slot 1 NULL, so on insert AUTOINCREMENT picks the next key.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long media_store_id = entity.getMedia_store_id();
        if (media_store_id != null) {
            stmt.bindLong(2, media_store_id);
        }
        // DISPLAY_NAME is NOT NULL, so a null name is stored as a fixed placeholder string instead
        // of failing; an empty but non-null name is stored unchanged.
        stmt.bindString(3, entity.getDisplay_name() == null ? "未命名" : entity.getDisplay_name());
 
        Long date_taken = entity.getDate_taken();
        if (date_taken != null) {
            stmt.bindLong(4, date_taken);
        }
 
        Long duration = entity.getDuration();
        if (duration != null) {
            stmt.bindLong(5, duration);
        }
 
        String mime_type = entity.getMime_type();
        if (mime_type != null) {
            stmt.bindString(6, mime_type);
        }
        // DATA has no fallback: a null value makes bindString throw, and a value already stored in
        // another row breaks the UNIQUE constraint.
        stmt.bindString(7, entity.getData());
 
        Long size = entity.getSize();
        if (size != null) {
            stmt.bindLong(8, size);
        }
 
        Long date_modified = entity.getDate_modified();
        if (date_modified != null) {
            stmt.bindLong(9, date_modified);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first column of the window starting at offset, so the same code
        // works when this entity's columns follow other columns in a query.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MainListItem readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's parameter order, which matches the column ordinals;
        // display_name and data skip the null check because their columns are NOT NULL.
        MainListItem entity = new MainListItem( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // media_store_id
            cursor.getString(offset + 2), // display_name
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // date_taken
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // duration
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // mime_type
            cursor.getString(offset + 6), // data
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // size
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8) // date_modified
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MainListItem entity, int offset) {
        // Refreshes an existing object in place with the same mapping as the constructor call
        // above, overwriting every field including id.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMedia_store_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setDisplay_name(cursor.getString(offset + 2));
        entity.setDate_taken(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setDuration(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setMime_type(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setData(cursor.getString(offset + 6));
        entity.setSize(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setDate_modified(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected void bindValues(DatabaseStatement stmt, MainListItem entity) {
        // Same binding as the SQLiteStatement overload but for greenDAO's Database abstraction;
        // both must change together whenever a column is added or reordered.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long media_store_id = entity.getMedia_store_id();
        if (media_store_id != null) {
            stmt.bindLong(2, media_store_id);
        }
        stmt.bindString(3, entity.getDisplay_name() == null ? "未命名" : entity.getDisplay_name());
 
        Long date_taken = entity.getDate_taken();
        if (date_taken != null) {
            stmt.bindLong(4, date_taken);
        }
 
        Long duration = entity.getDuration();
        if (duration != null) {
            stmt.bindLong(5, duration);
        }
 
        String mime_type = entity.getMime_type();
        if (mime_type != null) {
            stmt.bindString(6, mime_type);
        }
        stmt.bindString(7, entity.getData());
 
        Long size = entity.getSize();
        if (size != null) {
            stmt.bindLong(8, size);
        }
 
        Long date_modified = entity.getDate_modified();
        if (date_modified != null) {
            stmt.bindLong(9, date_modified);
        }
    }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MainListItem entity, long rowId) {
        // Stores the row id SQLite assigned, so that, for example, an insert that creates row 42
        // leaves getId() returning 42.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MainListItem entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean hasKey(MainListItem entity) {
        // Unlike getKey, this expects a non-null entity; false means the entity has not been given
        // a key yet.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Lets the base class write into existing entities, which is what enables the key
        // write-back in updateKeyAfterInsert.
        return true;
    }
    
}
