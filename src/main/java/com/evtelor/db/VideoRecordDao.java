/*
 * Maps VideoRecord objects to rows of a twenty-column table and back. createTable builds the
 * table. bindValues copies an entity's fields into the numbered parameters of an insert or update
 * statement, and readEntity copies a cursor row into an entity; both walk the columns in the order
 * of Properties. After an insert, updateKeyAfterInsert stores the new row id in the entity, and
 * getKey and hasKey read it back for later updates and caching.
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

import java.util.Date;

/**
 * DAO for table "VIDEO_RECORD".
 */
public class VideoRecordDao extends AbstractDao<VideoRecord, Long> {

    public static final String TABLENAME = "VIDEO_RECORD";

    /**
     * Properties of entity VideoRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's ordinal is the column's position in createTable and in cursor rows, and
         * its bind parameter is the ordinal plus one. For example, Path, ordinal 9, is bound as
         * parameter 10 and read from column offset + 9.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Contid = new Property(1, Long.class, "contid", false, "CONTID");
        public final static Property Is3d = new Property(2, String.class, "is3d", false, "IS3D");
        public final static Property Playurl = new Property(3, String.class, "playurl", false, "PLAYURL");
        public final static Property Picurl = new Property(4, String.class, "picurl", false, "PICURL");
        public final static Property Title = new Property(5, String.class, "title", false, "TITLE");
        public final static Property Playnd = new Property(6, String.class, "playnd", false, "PLAYND");
        public final static Property Playhd = new Property(7, String.class, "playhd", false, "PLAYHD");
        public final static Property Playsd = new Property(8, String.class, "playsd", false, "PLAYSD");
        public final static Property Path = new Property(9, String.class, "path", false, "PATH");
        public final static Property Duration = new Property(10, Long.class, "duration", false, "DURATION");
        public final static Property Playtime = new Property(11, Long.class, "playtime", false, "PLAYTIME");
        public final static Property Media_store_id = new Property(12, Long.class, "media_store_id", false, "MEDIA_STORE_ID");
        public final static Property Videomode = new Property(13, Integer.class, "videomode", false, "VIDEOMODE");
        public final static Property Iflocal = new Property(14, Integer.class, "iflocal", false, "IFLOCAL");
        /**
         * The Date is stored as its millisecond value in an INTEGER column.
         */
        public final static Property Update = new Property(15, Date.class, "update", false, "UPDATE");
        public final static Property Episodename = new Property(16, String.class, "episodename", false, "EPISODENAME");
        public final static Property Episodecontid = new Property(17, Integer.class, "episodecontid", false, "EPISODECONTID");
        public final static Property Episodeindex = new Property(18, Integer.class, "episodeindex", false, "EPISODEINDEX");
        public final static Property Episodesum = new Property(19, Integer.class, "episodesum", false, "EPISODESUM");
    }


    public VideoRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left alone instead of making the statement
        // fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Every identifier is double-quoted, which lets UPDATE, an SQL keyword, serve as a column
        // name. The column order here must match Properties and both the bind and the read code.
        db.execSQL("CREATE TABLE " + constraint + "\"VIDEO_RECORD\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CONTID\" INTEGER," + // 1: contid
                "\"IS3D\" TEXT," + // 2: is3d
                "\"PLAYURL\" TEXT," + // 3: playurl
                "\"PICURL\" TEXT," + // 4: picurl
                "\"TITLE\" TEXT," + // 5: title
                "\"PLAYND\" TEXT," + // 6: playnd
                "\"PLAYHD\" TEXT," + // 7: playhd
                "\"PLAYSD\" TEXT," + // 8: playsd
                "\"PATH\" TEXT," + // 9: path
                "\"DURATION\" INTEGER," + // 10: duration
                "\"PLAYTIME\" INTEGER," + // 11: playtime
                "\"MEDIA_STORE_ID\" INTEGER," + // 12: media_store_id
                "\"VIDEOMODE\" INTEGER," + // 13: videomode
                "\"IFLOCAL\" INTEGER," + // 14: iflocal
                "\"UPDATE\" INTEGER," + // 15: update
                "\"EPISODENAME\" TEXT," + // 16: episodename
                "\"EPISODECONTID\" INTEGER," + // 17: episodecontid
                "\"EPISODEINDEX\" INTEGER," + // 18: episodeindex
                "\"EPISODESUM\" INTEGER);"); // 19: episodesum
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, VideoRecord entity) {
        // Wrapping the raw statement lets both statement types share the one binding routine
        // below.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    /**
     * Every column is nullable; a null field leaves its parameter NULL.
     */
    @Override
    protected void bindValues(DatabaseStatement stmt, VideoRecord entity) {
        // Bindings are cleared first because null fields are skipped; on a reused statement, a
        // null title would otherwise keep the previous entity's title.
        stmt.clearBindings();
        // The id is bound only when set; with no id bound, the NULL key lets SQLite assign one on
        // insert.
        bindLong(stmt, 1, entity.getId());
        bindLong(stmt, 2, entity.getContid());
        bindString(stmt, 3, entity.getIs3d());
        bindString(stmt, 4, entity.getPlayurl());
        bindString(stmt, 5, entity.getPicurl());
        bindString(stmt, 6, entity.getTitle());
        bindString(stmt, 7, entity.getPlaynd());
        bindString(stmt, 8, entity.getPlayhd());
        bindString(stmt, 9, entity.getPlaysd());
        bindString(stmt, 10, entity.getPath());
        bindLong(stmt, 11, entity.getDuration());
        bindLong(stmt, 12, entity.getPlaytime());
        bindLong(stmt, 13, entity.getMedia_store_id());
        bindLong(stmt, 14, entity.getVideomode());
        bindLong(stmt, 15, entity.getIflocal());
        // update is converted to milliseconds, so a Date of 1500 ms binds 1500; a null Date stays
        // unbound.
        bindLong(stmt, 16, entity.getUpdate() == null ? null : entity.getUpdate().getTime());
        bindString(stmt, 17, entity.getEpisodename());
        bindLong(stmt, 18, entity.getEpisodecontid());
        bindLong(stmt, 19, entity.getEpisodeindex());
        bindLong(stmt, 20, entity.getEpisodesum());
    }

    /**
     * Taking Number lets the Long and Integer getters share one helper; for example, an Integer
     * videomode of 2 is bound as the long 2.
     */
    private static void bindLong(DatabaseStatement stmt, int index, Number value) {
        if (value != null) {
            stmt.bindLong(index, value.longValue());
        }
    }

    private static void bindString(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the id column at offset; a NULL id gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public VideoRecord readEntity(Cursor cursor, int offset) {
        // Builds an empty entity and fills it with the refill method below, so both read paths
        // share one column mapping.
        VideoRecord entity = new VideoRecord();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, VideoRecord entity, int offset) {
        // offset is the index of the id column in the cursor, which lets the entity's columns sit
        // after other columns. With offset 3, id comes from column 3 and path from column 12.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // Each column is checked with isNull first, since getLong and getInt may give 0 for NULL
        // and would turn a missing value into a real zero.
        entity.setContid(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setIs3d(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPlayurl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPicurl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTitle(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPlaynd(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPlayhd(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPlaysd(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPath(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setDuration(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setPlaytime(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setMedia_store_id(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setVideomode(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setIflocal(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        // The stored millisecond value becomes a new Date object; NULL stays null.
        entity.setUpdate(cursor.isNull(offset + 15) ? null : new Date(cursor.getLong(offset + 15)));
        entity.setEpisodename(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setEpisodecontid(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
        entity.setEpisodeindex(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        entity.setEpisodesum(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
     }

    @Override
    protected Long updateKeyAfterInsert(VideoRecord entity, long rowId) {
        // Copies SQLite's new row id into the entity so later updates and deletes of this object
        // find its row. An entity inserted with a null id and given row 7 now reports id 7.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(VideoRecord entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean hasKey(VideoRecord entity) {
        // An entity counts as having a key once its id is set, whether the caller assigned it or
        // an insert did.
        return entity.getId() != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
