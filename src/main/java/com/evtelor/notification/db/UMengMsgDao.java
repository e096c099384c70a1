/*
 * Maps UMengMsg entities to and from the UMENG_MSG table for greenDAO's AbstractDao, which calls
 * these overrides when it inserts, updates, loads and keys entities. Every mapping here depends on
 * one fixed column order. Properties ordinal N is column N in createTable, cursor column offset +
 * N in readEntity, and bind parameter N + 1 in bindValues. Adding or moving a column therefore
 * means changing all four places together.
 */
package com.evtelor.notification.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "UMENG_MSG".
 */
public class UMengMsgDao extends AbstractDao<UMengMsg, Long> {

    /**
     * Must match the table name used in the CREATE statement below.
     */
    public static final String TABLENAME = "UMENG_MSG";

    /**
     * Properties of entity UMengMsg.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The id property is flagged as the primary key (fourth argument true). It maps to the _id
         * column rather than ID, the column name Android cursor adapters expect.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Msg_id = new Property(1, String.class, "msg_id", false, "MSG_ID");
        public final static Property Message_id = new Property(2, String.class, "message_id", false, "MESSAGE_ID");
        public final static Property Task_id = new Property(3, String.class, "task_id", false, "TASK_ID");
        public final static Property Display_type = new Property(4, String.class, "display_type", false, "DISPLAY_TYPE");
        public final static Property Alias = new Property(5, String.class, "alias", false, "ALIAS");
        public final static Property Ticker = new Property(6, String.class, "ticker", false, "TICKER");
        public final static Property Title = new Property(7, String.class, "title", false, "TITLE");
        public final static Property Text = new Property(8, String.class, "text", false, "TEXT");
        public final static Property After_open = new Property(9, String.class, "after_open", false, "AFTER_OPEN");
        public final static Property Custom = new Property(10, String.class, "custom", false, "CUSTOM");
        public final static Property Url = new Property(11, String.class, "url", false, "URL");
        public final static Property Sound = new Property(12, String.class, "sound", false, "SOUND");
        public final static Property Img = new Property(13, String.class, "img", false, "IMG");
        public final static Property Icon = new Property(14, String.class, "icon", false, "ICON");
        public final static Property Activity = new Property(15, String.class, "activity", false, "ACTIVITY");
        public final static Property Extra = new Property(16, String.class, "extra", false, "EXTRA");
        public final static Property Send_time = new Property(17, Long.class, "send_time", false, "SEND_TIME");
        public final static Property Received_time = new Property(18, Long.class, "received_time", false, "RECEIVED_TIME");
        public final static Property User_action = new Property(19, String.class, "user_action", false, "USER_ACTION");
    }


    /**
     * Built from the DaoConfig that DaoMaster registers for this class.
     */
    public UMengMsgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table. Every column but the key is nullable.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // DaoMaster.createAllTables passes the flag straight through, and the helper's onCreate
        // passes false, so the statement fails if UMENG_MSG already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // INTEGER PRIMARY KEY makes _id an alias of the row id, and AUTOINCREMENT keeps SQLite
        // from reusing the id of a deleted row.
        db.execSQL("CREATE TABLE " + constraint + "'UMENG_MSG' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'MSG_ID' TEXT," + // 1: msg_id
                "'MESSAGE_ID' TEXT," + // 2: message_id
                "'TASK_ID' TEXT," + // 3: task_id
                "'DISPLAY_TYPE' TEXT," + // 4: display_type
                "'ALIAS' TEXT," + // 5: alias
                "'TICKER' TEXT," + // 6: ticker
                "'TITLE' TEXT," + // 7: title
                "'TEXT' TEXT," + // 8: text
                "'AFTER_OPEN' TEXT," + // 9: after_open
                "'CUSTOM' TEXT," + // 10: custom
                "'URL' TEXT," + // 11: url
                "'SOUND' TEXT," + // 12: sound
                "'IMG' TEXT," + // 13: img
                "'ICON' TEXT," + // 14: icon
                "'ACTIVITY' TEXT," + // 15: activity
                "'EXTRA' TEXT," + // 16: extra
                "'SEND_TIME' INTEGER," + // 17: send_time
                "'RECEIVED_TIME' INTEGER," + // 18: received_time
                "'USER_ACTION' TEXT);"); // 19: user_action
    }

    /**
     * A null field leaves its parameter NULL.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, UMengMsg entity) {
        // The statement is reused across entities and the helpers skip nulls. Without this clear,
        // a null field would keep the previous entity's value instead of binding NULL.
        stmt.clearBindings();
        // Bind positions are 1-based, one more than the property ordinal: id is position 1 and
        // user_action is position 20.
        bindLong(stmt, 1, entity.getId());
        bindString(stmt, 2, entity.getMsg_id());
        bindString(stmt, 3, entity.getMessage_id());
        bindString(stmt, 4, entity.getTask_id());
        bindString(stmt, 5, entity.getDisplay_type());
        bindString(stmt, 6, entity.getAlias());
        bindString(stmt, 7, entity.getTicker());
        bindString(stmt, 8, entity.getTitle());
        bindString(stmt, 9, entity.getText());
        bindString(stmt, 10, entity.getAfter_open());
        bindString(stmt, 11, entity.getCustom());
        bindString(stmt, 12, entity.getUrl());
        bindString(stmt, 13, entity.getSound());
        bindString(stmt, 14, entity.getImg());
        bindString(stmt, 15, entity.getIcon());
        bindString(stmt, 16, entity.getActivity());
        bindString(stmt, 17, entity.getExtra());
        bindLong(stmt, 18, entity.getSend_time());
        bindLong(stmt, 19, entity.getReceived_time());
        bindString(stmt, 20, entity.getUser_action());
    }

    /**
     * Leaves the parameter unbound for null; after clearBindings an unbound parameter is NULL in
     * SQLite.
     */
    private static void bindLong(SQLiteStatement stmt, int index, Long value) {
        if (value != null) {
            stmt.bindLong(index, value);
        }
    }

    private static void bindString(SQLiteStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so rows joined with other
        // tables can still be read; the key is the first of those columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public UMengMsg readEntity(Cursor cursor, int offset) {
        // Allocates a fresh entity and fills it through the overload below.
        UMengMsg entity = new UMengMsg();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, UMengMsg entity, int offset) {
        // getLong on a NULL column returns 0, so the isNull check is what keeps a missing id,
        // send_time or received_time as null rather than 0.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMsg_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMessage_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTask_id(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDisplay_type(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAlias(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTicker(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTitle(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setText(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setAfter_open(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setCustom(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setUrl(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setSound(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setImg(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setIcon(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setActivity(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setExtra(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setSend_time(cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17));
        entity.setReceived_time(cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18));
        entity.setUser_action(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
    }

    @Override
    protected Long updateKeyAfterInsert(UMengMsg entity, long rowId) {
        // rowId is the value SQLite assigned to _id, since that column aliases the row id. Storing
        // it gives the entity its key, so a later update or delete can find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(UMengMsg entity) {
        // Returns null both for a null entity and for one that has not been inserted yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // true allows update() on these entities; the whole row is rewritten from bindValues.
        return true;
    }

}
