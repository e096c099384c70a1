/*
 * Maps Favorite objects to the nine-column FAVORITE table through the older de.greenrobot library,
 * working directly on SQLiteDatabase and SQLiteStatement. bindValues fills insert and update
 * parameters in column order. The two readEntity methods rebuild or refill an entity from a cursor
 * row, and updateKeyAfterInsert stores the row id an insert produced. video_id and type are
 * primitive ints, so they are always bound and always read, while the other columns may be NULL.
 */
package com.evtelor.favorite.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "FAVORITE".
 */
public class FavoriteDao extends AbstractDao<Favorite, Long> {

    public static final String TABLENAME = "FAVORITE";

    /**
     * Properties of entity Favorite.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals give the column position in createTable and in cursor rows, and the bind
         * parameter is the ordinal plus one; for example, Title, ordinal 3, binds as parameter 4.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Video_id = new Property(1, int.class, "video_id", false, "VIDEO_ID");
        public final static Property Type = new Property(2, int.class, "type", false, "TYPE");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property Pic_url = new Property(4, String.class, "pic_url", false, "PIC_URL");
        public final static Property Total_time = new Property(5, Long.class, "total_time", false, "TOTAL_TIME");
        public final static Property Add_date = new Property(6, Long.class, "add_date", false, "ADD_DATE");
        public final static Property Played_count = new Property(7, Integer.class, "played_count", false, "PLAYED_COUNT");
        public final static Property Video_type = new Property(8, Integer.class, "video_type", false, "VIDEO_TYPE");
    }


    public FavoriteDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table. video_id and type are primitives, so NOT NULL.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Identifiers are single-quoted. The column order must stay in step with Properties,
        // bindValues and both readEntity methods.
        db.execSQL("CREATE TABLE " + constraint + "'FAVORITE' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'VIDEO_ID' INTEGER NOT NULL ," + // 1: video_id
                "'TYPE' INTEGER NOT NULL ," + // 2: type
                "'TITLE' TEXT," + // 3: title
                "'PIC_URL' TEXT," + // 4: pic_url
                "'TOTAL_TIME' INTEGER," + // 5: total_time
                "'ADD_DATE' INTEGER," + // 6: add_date
                "'PLAYED_COUNT' INTEGER," + // 7: played_count
                "'VIDEO_TYPE' INTEGER);"); // 8: video_type
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Favorite entity) {
        // Clearing first matters because null fields below are skipped, so a reused statement
        // would otherwise keep the previous favorite's values.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id is left unbound, so SQLite assigns the row key on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The int getters cannot yield null, so these two are bound unconditionally and the NOT
        // NULL columns are always filled.
        stmt.bindLong(2, entity.getVideo_id());
        stmt.bindLong(3, entity.getType());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }

        String pic_url = entity.getPic_url();
        if (pic_url != null) {
            stmt.bindString(5, pic_url);
        }

        Long total_time = entity.getTotal_time();
        if (total_time != null) {
            stmt.bindLong(6, total_time);
        }

        Long add_date = entity.getAdd_date();
        if (add_date != null) {
            stmt.bindLong(7, add_date);
        }

        Integer played_count = entity.getPlayed_count();
        if (played_count != null) {
            stmt.bindLong(8, played_count);
        }

        Integer video_type = entity.getVideo_type();
        if (video_type != null) {
            stmt.bindLong(9, video_type);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Favorite readEntity(Cursor cursor, int offset) {
        // Builds a new Favorite through its all-fields constructor, reading columns offset to
        // offset + 8 in constructor order; with offset 0, title comes from column 3.
        return new Favorite( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // video_id
            cursor.getInt(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // pic_url
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // total_time
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // add_date
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // played_count
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8) // video_type
        );
    }

    @Override
    public void readEntity(Cursor cursor, Favorite entity, int offset) {
        // Refills an existing instance with the same mapping as the constructor path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // There is no isNull check here because the column is NOT NULL and the int field has no
        // null to hold.
        entity.setVideo_id(cursor.getInt(offset + 1));
        entity.setType(cursor.getInt(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPic_url(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTotal_time(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setAdd_date(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setPlayed_count(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setVideo_type(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
    }

    @Override
    protected Long updateKeyAfterInsert(Favorite entity, long rowId) {
        // Stores the id SQLite assigned, so the entity now refers to its new row; the same value
        // is returned as its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Favorite entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
