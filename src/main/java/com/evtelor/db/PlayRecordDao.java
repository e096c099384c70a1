/*
 * Maps PlayRecord objects to rows of the PLAY_RECORD SQLite table for greenDAO's AbstractDao,
 * which calls these overrides on insert, update, load and refresh. Properties defines twelve
 * columns. Each column's ordinal is the cursor offset used by the readEntity methods, and that
 * ordinal plus one is the slot used by both bindValues methods, so all of them and createTable
 * must keep one column order. When an entity has no id the database assigns one, and
 * updateKeyAfterInsert writes it back into the object.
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
 * DAO for table "PLAY_RECORD".
 */
public class PlayRecordDao extends AbstractDao<PlayRecord, Long> {

    /**
     * Must match the table name quoted in createTable and dropTable.
     */
    public static final String TABLENAME = "PLAY_RECORD";

    /**
     * Properties of entity PlayRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the key property, kept in the "_id" column that readKey, getKey and
         * updateKeyAfterInsert use.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Path = new Property(2, String.class, "path", false, "PATH");
        public final static Property Playnd = new Property(3, String.class, "playnd", false, "PLAYND");
        public final static Property Playhd = new Property(4, String.class, "playhd", false, "PLAYHD");
        public final static Property Playsd = new Property(5, String.class, "playsd", false, "PLAYSD");
        /**
         * Videomode and Iflocal are Integer properties in INTEGER columns; they are bound with
         * bindLong and read back with getInt.
         */
        public final static Property Videomode = new Property(6, Integer.class, "videomode", false, "VIDEOMODE");
        public final static Property Playtime = new Property(7, Long.class, "playtime", false, "PLAYTIME");
        public final static Property Picurl = new Property(8, String.class, "picurl", false, "PICURL");
        public final static Property Iflocal = new Property(9, Integer.class, "iflocal", false, "IFLOCAL");
        public final static Property Media_store_id = new Property(10, Long.class, "media_store_id", false, "MEDIA_STORE_ID");
        public final static Property Duration = new Property(11, Long.class, "duration", false, "DURATION");
    }


    public PlayRecordDao(DaoConfig config) {
        super(config);
    }

    public PlayRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so repeating it
        // on an existing table does nothing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Apart from the key, NAME is the only NOT NULL column; INTEGER PRIMARY KEY makes _id the
        // SQLite row id, which is why the rowId handed to updateKeyAfterInsert equals the key.
        db.execSQL("CREATE TABLE " + constraint + "'PLAY_RECORD' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "'NAME' TEXT NOT NULL ," + // 1: name
                "'PATH' TEXT," + // 2: path
                "'PLAYND' TEXT," + // 3: playnd
                "'PLAYHD' TEXT," + // 4: playhd
                "'PLAYSD' TEXT," + // 5: playsd
                "'VIDEOMODE' INTEGER," + // 6: videomode
                "'PLAYTIME' INTEGER," + // 7: playtime
                "'PICURL' TEXT," + // 8: picurl
                "'IFLOCAL' INTEGER," + // 9: iflocal
                "'MEDIA_STORE_ID' INTEGER," + // 10: media_store_id
                "'DURATION' INTEGER);"); // 11: duration
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PLAY_RECORD'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PlayRecord entity) {
        // The statement is reused from entity to entity; clearing it first makes each null field
        // skipped below bind as NULL rather than the prior entity's value.
        stmt.clearBindings();
 
        // A null id leaves slot 1 NULL, so an insert lets AUTOINCREMENT choose the key.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // NAME has no fallback value: a null name makes bindString throw, so every entity needs a
        // name before it is inserted or updated.
        stmt.bindString(2, entity.getName());
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(3, path);
        }
 
        String playnd = entity.getPlaynd();
        if (playnd != null) {
            stmt.bindString(4, playnd);
        }
 
        String playhd = entity.getPlayhd();
        if (playhd != null) {
            stmt.bindString(5, playhd);
        }
 
        String playsd = entity.getPlaysd();
        if (playsd != null) {
            stmt.bindString(6, playsd);
        }
 
        // The Integer is widened to long because the statement only offers bindLong for whole
        // numbers.
        Integer videomode = entity.getVideomode();
        if (videomode != null) {
            stmt.bindLong(7, videomode);
        }
 
        Long playtime = entity.getPlaytime();
        if (playtime != null) {
            stmt.bindLong(8, playtime);
        }
 
        String picurl = entity.getPicurl();
        if (picurl != null) {
            stmt.bindString(9, picurl);
        }
 
        Integer iflocal = entity.getIflocal();
        if (iflocal != null) {
            stmt.bindLong(10, iflocal);
        }
 
        Long media_store_id = entity.getMedia_store_id();
        if (media_store_id != null) {
            stmt.bindLong(11, media_store_id);
        }
 
        Long duration = entity.getDuration();
        if (duration != null) {
            stmt.bindLong(12, duration);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first column of the window starting at offset, which lets the
        // entity's columns sit after other columns in a query.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PlayRecord readEntity(Cursor cursor, int offset) {
        // Arguments follow the twelve-parameter PlayRecord constructor, which matches the column
        // ordinals; name skips the null check because its column is NOT NULL.
        PlayRecord entity = new PlayRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // path
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // playnd
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // playhd
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // playsd
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // videomode
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // playtime
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // picurl
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // iflocal
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // media_store_id
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11) // duration
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PlayRecord entity, int offset) {
        // Refreshes an existing object in place using the same mapping, overwriting every field
        // including id.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.getString(offset + 1));
        entity.setPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPlaynd(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPlayhd(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPlaysd(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setVideomode(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setPlaytime(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setPicurl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setIflocal(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setMedia_store_id(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setDuration(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected void bindValues(DatabaseStatement stmt, PlayRecord entity) {
        // Same binding as the SQLiteStatement overload but for greenDAO's Database abstraction;
        // any column change must be made in both.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Same rule as above: a null name makes bindString throw here as well.
        stmt.bindString(2, entity.getName());
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(3, path);
        }
 
        String playnd = entity.getPlaynd();
        if (playnd != null) {
            stmt.bindString(4, playnd);
        }
 
        String playhd = entity.getPlayhd();
        if (playhd != null) {
            stmt.bindString(5, playhd);
        }
 
        String playsd = entity.getPlaysd();
        if (playsd != null) {
            stmt.bindString(6, playsd);
        }
 
        Integer videomode = entity.getVideomode();
        if (videomode != null) {
            stmt.bindLong(7, videomode);
        }
 
        Long playtime = entity.getPlaytime();
        if (playtime != null) {
            stmt.bindLong(8, playtime);
        }
 
        String picurl = entity.getPicurl();
        if (picurl != null) {
            stmt.bindString(9, picurl);
        }
 
        Integer iflocal = entity.getIflocal();
        if (iflocal != null) {
            stmt.bindLong(10, iflocal);
        }
 
        Long media_store_id = entity.getMedia_store_id();
        if (media_store_id != null) {
            stmt.bindLong(11, media_store_id);
        }
 
        Long duration = entity.getDuration();
        if (duration != null) {
            stmt.bindLong(12, duration);
        }
    }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PlayRecord entity, long rowId) {
        // Stores the row id SQLite assigned, so that, for example, an insert that creates row 7
        // leaves getId() returning 7.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PlayRecord entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean hasKey(PlayRecord entity) {
        // Unlike getKey, this expects a non-null entity; false means no key has been assigned yet.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Lets the base class write into existing entities, which enables the key write-back in
        // updateKeyAfterInsert.
        return true;
    }
    
}
