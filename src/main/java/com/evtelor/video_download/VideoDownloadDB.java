/*
 * Stores video download records in one SQLite table and maps each row to and from a
 * VideoDownloadInfo object. A caller constructs the class with a Context and calls open(), which
 * builds the nested SQLiteOpenHelper and gets a writable database; the helper creates the table on
 * a new file or migrates an older file step by step. The caller then uses the add, update, remove
 * and query methods, and finally close(). Every query selects the same 17-column projection, so
 * each reader copies cursor columns by fixed position in that order. The status column picks the
 * lists: 0 complete, 1 waiting, 2 working, 3 paused, 4 error, and each list query returns null
 * rather than an empty list when no row matches.
 */
package com.evtelor.video_download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import java.util.ArrayList;

/**
 * One instance holds one helper and one database handle. Every data method goes through mDB, so
 * open() must run before any of them, and the handle is closed by close().
 */
public class VideoDownloadDB {
	/**
	 * "_id" is the same column name as BaseColumns._ID, which the create statements use for the
	 * autoincrement primary key. KEY_ID in QUERY_STR and in the sort order of getAllDownloadInfos
	 * therefore refers to that key.
	 */
	public static final String KEY_ID = "_id";
	public static final String KEY_NAME = "_name";
	public static final String KEY_DOWNLOAD_PATH = "_download_path";
	public static final String KEY_SAVE_PATH = "_save_path";
	/**
	 * The constant's name differs from its column name "_file_size". This is the one column that
	 * updateFileSize writes on its own, leaving the rest of the row untouched.
	 */
	public static final String KEY_TOTAL_SIZE = "_file_size";
	/**
	 * Filled from and into the download_progress field. It is declared integer not null, so every
	 * insert must supply it.
	 */
	public static final String KEY_DOWNLOAD_POSITION = "_download_position";
	/**
	 * The query methods filter on this column with fixed values: 0 for the complete lists, 1
	 * waiting, 2 working, 3 paused and 4 error. getWorkingDownloadInfo also writes 1 back into it.
	 */
	public static final String KEY_STATUS = "_download_status";
	public static final String KEY_NET = "_download_net";
	public static final String KEY_SPEED = "_download_speed";
	/**
	 * Together with KEY_SUB_ID, this is the lookup key of getDownloadInfoByID. On its own it
	 * groups the rows of one video in getEpisodeDownloadInfos and getEpisodeCompleteDownloadInfos.
	 */
	public static final String KEY_VIDEO_ID = "_video_id";
	/**
	 * From here on the columns are nullable, unlike the not-null columns above, so an insert may
	 * leave them empty without failing.
	 */
	private static final String KEY_PIC_URL = "_pic_url";
	private static final String KEY_IS_3D = "_is_3d";
	//新增字段
	private static final String KEY_IS_EPISODE = "_is_episode"; //是否为连续剧集 1为是 0为否
	private static final String KEY_SUB_TITLE = "_sub_title"; //子标题
	/**
	 * The version 3 migration writes -1 into this column for every row it copies.
	 * getDownloadInfoByID must be given -1 as subId to find those rows.
	 */
	private static final String KEY_SUB_ID = "_sub_id"; // TV/KIDS的sub susbject_id -1 for other
	/**
	 * The version 3 migration fills 0 into this column and into KEY_TOTAL_NUM for copied rows.
	 */
	private static final String KEY_TV_NUM = "_tv_number";
	private static final String KEY_TOTAL_NUM = "_total_number";
	
	/**
	 * This projection is shared by every query. The readers copy fields by position, so index 0 is
	 * KEY_ID and index 16 is KEY_TOTAL_NUM. Adding or reordering an entry shifts every getLong,
	 * getInt and getString index in the methods below.
	 */
	private static final String[] QUERY_STR = new String[] { KEY_ID, KEY_NAME,
			KEY_DOWNLOAD_PATH, KEY_SAVE_PATH, KEY_TOTAL_SIZE,
			KEY_DOWNLOAD_POSITION, KEY_STATUS, KEY_NET, KEY_SPEED,
			KEY_VIDEO_ID, KEY_PIC_URL, KEY_IS_3D, 
			KEY_IS_EPISODE, KEY_SUB_TITLE, KEY_SUB_ID, KEY_TV_NUM, KEY_TOTAL_NUM};

	/**
	 * Also used as the base of the temporary names during migration, for example
	 * "_temp_DownloadTbl" and "_temp_DownloadTbl2".
	 */
	private static final String DATA_TABLE = "DownloadTbl";
	/**
	 * Name of the database file that SQLiteOpenHelper opens or creates.
	 */
	private static final String DATABASE = "data_base";
	/**
	 * SQLiteOpenHelper compares this value with the version stored in the file. A new file runs
	 * onCreate, and a lower stored value runs onUpgrade. Raising it needs a new step in onUpgrade
	 * whose final layout equals the one in onCreate.
	 */
	private static final int VERSION = 3;
	
	/**
	 * Kept only so that open() can build the helper.
	 */
	private Context mCtx = null;   
    /**
     * Null until open(). It is rebuilt on each open() call, and close() closes the database
     * through it.
     */
    private DBSQLiteHelper mHelper = null;   
    /**
     * Null until open(). Every add, update, remove and query method dereferences it without a
     * check.
     */
    private SQLiteDatabase  mDB = null;

    public VideoDownloadDB(Context ctx) {   
        mCtx = ctx;   
    }
    
    //Open
    public VideoDownloadDB open() {   
        // getWritableDatabase() creates or upgrades the file on first use. Any onCreate or
        // onUpgrade work therefore runs here, on the thread that calls open().
        mHelper = new DBSQLiteHelper(mCtx);   
        mDB = mHelper.getWritableDatabase();
        // Returning this lets a caller chain open() onto the constructor.
        return this;   
    }
    
    //Close
    public void close() {   
        // Closing the helper closes the database it handed out, so mDB must not be used
        // afterwards. close() also needs a prior open(), because mHelper starts as null.
        mHelper.close();   
    }
    
    /**
     * Passes the file name and VERSION to SQLiteOpenHelper. The framework calls onCreate for a
     * missing file and onUpgrade when the stored version is lower.
     */
    private static class DBSQLiteHelper extends SQLiteOpenHelper {   
    	public DBSQLiteHelper(Context context) {   
            super(context, DATABASE, null, VERSION);
        }   
   
        public void onCreate(SQLiteDatabase _db) {   
            // Creates the current 17-column layout, in the same order as QUERY_STR. The first ten
            // columns are not null, so an insert that puts null into any of them fails.
            String STR_CREATE = "create table "+DATA_TABLE+"("
            		+BaseColumns._ID   
                    +" integer primary key autoincrement, " +
                    KEY_NAME+" text not null,  " +
                    KEY_DOWNLOAD_PATH +" text not null, " + 
                    KEY_SAVE_PATH +" text not null, " +
                    KEY_TOTAL_SIZE +" integer not null, " +
                    KEY_DOWNLOAD_POSITION + " integer not null, " + 
                    KEY_STATUS + " integer not null, " + 
                    KEY_NET + " integer not null, " +
                    KEY_SPEED + " integer not null, " +
                    KEY_VIDEO_ID + " integer not null, "+
                    KEY_PIC_URL + " text, " +
                    KEY_IS_3D + " text, " +
                    KEY_IS_EPISODE + " integer, " +
                    KEY_SUB_TITLE + " text, " +
                    KEY_SUB_ID + " integer, " +
                    KEY_TV_NUM + " integer, " +
                    KEY_TOTAL_NUM + " integer" +
                    ");";
            _db.execSQL(STR_CREATE);
        }   
        
        /**
         * Migrates step by step. Each block rebuilds the table through rename, create, copy and
         * drop, then advances oldVersion so the next block runs in the same call. For example, a
         * file at version 1 opened with VERSION 3 runs the first block, oldVersion becomes 2, and
         * the second block runs as well. A file at version 2 runs only the second block.
         */
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        	if(oldVersion == 1 && newVersion >= 2) {
        		// The version 2 layout is the current one without its five episode columns.
        		String CREATE_TABLE = "create table "+DATA_TABLE+"("
                        +BaseColumns._ID   
                        +" integer primary key autoincrement, " +
                        KEY_NAME+" text not null,  " +
                        KEY_DOWNLOAD_PATH +" text not null, " + 
                        KEY_SAVE_PATH +" text not null, " +
                        KEY_TOTAL_SIZE +" integer not null, " +
                        KEY_DOWNLOAD_POSITION + " integer not null, " + 
                        KEY_STATUS + " integer not null, " + 
                        KEY_NET + " integer not null, " +
                        KEY_SPEED + " integer not null, " +
                        KEY_VIDEO_ID + " integer not null, "+
                        KEY_PIC_URL + " text, " + 
                        KEY_IS_3D + " text" +
	                    ");";
            	
            	// Renaming moves the old rows aside under a temporary name, so the new table can
            	// take DATA_TABLE.
            	String RENAME_TO_TEMP = "alter table " + DATA_TABLE + " rename to " + "_temp_" + DATA_TABLE;
            	// "select *" copies columns by position, so the temporary table's columns must
            	// line up with the leading columns of the new table. The single extra literal ''
            	// fills the last one. If the counts differ, SQLite rejects the insert.
            	String INSERT_DATA = "insert into " + DATA_TABLE + " select *,'' from " + "_temp_" + DATA_TABLE;
            	String DROP_TEMP = "drop table _temp_" + DATA_TABLE;
            	
            	// The order is required: the rename frees the name before the create, and the copy
            	// reads the rows before the drop removes them. SQLiteOpenHelper runs onUpgrade
            	// inside a transaction, so if a statement throws, the stored version is not
            	// raised.
            	db.execSQL(RENAME_TO_TEMP);
            	db.execSQL(CREATE_TABLE);
            	db.execSQL(INSERT_DATA);
            	db.execSQL(DROP_TEMP);
            	
            	// Moves the version on to 2, which makes the following block run too.
            	oldVersion = 2;
        	}
        	
        	if(oldVersion == 2 && newVersion >= 3) {
        	    // The final layout. It must stay identical to the one in onCreate, or upgraded and
        	    // freshly created files would differ.
        	    String CREATE_TABLE = "create table "+DATA_TABLE+"("
                        +BaseColumns._ID   
                        +" integer primary key autoincrement, " +
                        KEY_NAME+" text not null,  " +
                        KEY_DOWNLOAD_PATH +" text not null, " + 
                        KEY_SAVE_PATH +" text not null, " +
                        KEY_TOTAL_SIZE +" integer not null, " +
                        KEY_DOWNLOAD_POSITION + " integer not null, " + 
                        KEY_STATUS + " integer not null, " + 
                        KEY_NET + " integer not null, " +
                        KEY_SPEED + " integer not null, " +
                        KEY_VIDEO_ID + " integer not null, "+
                        KEY_PIC_URL + " text, " + 
                        KEY_IS_3D + " text," +
                        KEY_IS_EPISODE + " integer, " +
                        KEY_SUB_TITLE + " text, " +
                        KEY_SUB_ID + " integer, " +
                        KEY_TV_NUM + " integer, " +
                        KEY_TOTAL_NUM + " integer" +
	                    ");";
            	
            	// The "2" suffix keeps this temporary name apart from the one used by the version
            	// 1 step.
            	String RENAME_TO_TEMP = "alter table " + DATA_TABLE + " rename to " + "_temp_" + DATA_TABLE + "2";
            	// The five literals fill is_episode, sub_title, sub_id, tv_number and total_number
            	// in that order: '0', '', '-1', '0' and '0'. Integer affinity stores the quoted
            	// digits as integers. A version 2 row ending in pic_url and is_3d gains 0, an
            	// empty subtitle, -1, 0 and 0.
            	String INSERT_DATA = "insert into " + DATA_TABLE + " select *,'0','','-1','0','0' from " + "_temp_" + DATA_TABLE + "2";
            	String DROP_TEMP = "drop table _temp_" + DATA_TABLE + "2";
            	
            	db.execSQL(RENAME_TO_TEMP);
            	db.execSQL(CREATE_TABLE);
            	db.execSQL(INSERT_DATA);
            	db.execSQL(DROP_TEMP);
        	}
        }
    }
    
    //Add
    public long addDownloadInfo(VideoDownloadInfo downloadinfo) {
        ContentValues cv = new ContentValues();   
        cv.put(KEY_NAME, downloadinfo.file_name);   
        cv.put(KEY_DOWNLOAD_PATH, downloadinfo.download_path); 
        cv.put(KEY_SAVE_PATH, downloadinfo.save_path);
        cv.put(KEY_TOTAL_SIZE, downloadinfo.file_size); 
        cv.put(KEY_DOWNLOAD_POSITION, downloadinfo.download_progress);
        cv.put(KEY_STATUS, downloadinfo.download_status);
        cv.put(KEY_NET, downloadinfo.download_net);
        cv.put(KEY_SPEED, downloadinfo.download_speed);
        cv.put(KEY_VIDEO_ID, downloadinfo.video_id);
        cv.put(KEY_PIC_URL, downloadinfo.pic_url);
        cv.put(KEY_IS_3D, downloadinfo.is3D);
        //新加的 剧集
        cv.put(KEY_IS_EPISODE, downloadinfo.is_episode);
        cv.put(KEY_SUB_TITLE, downloadinfo.sub_title);
        cv.put(KEY_SUB_ID, downloadinfo.sub_id);
        cv.put(KEY_TV_NUM, downloadinfo.tv_number);
        cv.put(KEY_TOTAL_NUM, downloadinfo.total_number);
        // A null column hack is enough here, because the ContentValues is never empty.
        return mDB.insert(DATA_TABLE, null, cv);   
    }   
       
    //Del
    public boolean removeDownload(long rowIndex) {   
        // Deletes only the row whose _id equals rowIndex. The result is true when at least one row
        // went, and false for an id that does not exist.
        return mDB.delete(DATA_TABLE, BaseColumns._ID + "=" + rowIndex, null) > 0;   
    }
    //Del 所有
    public boolean removeAllDownload() {
    	// A null where clause matches every row, so this clears the whole table.
    	return mDB.delete(DATA_TABLE, null, null) > 0;
    }
    
    //Update
    public boolean updateDownloadInfo(VideoDownloadInfo downloadinfo) { 
        ContentValues cv = new ContentValues();
        cv.put(KEY_NAME, downloadinfo.file_name);   
        cv.put(KEY_DOWNLOAD_PATH, downloadinfo.download_path); 
        cv.put(KEY_SAVE_PATH, downloadinfo.save_path);
        cv.put(KEY_TOTAL_SIZE, downloadinfo.file_size); 
        cv.put(KEY_DOWNLOAD_POSITION, downloadinfo.download_progress);
        cv.put(KEY_STATUS, downloadinfo.download_status);
        cv.put(KEY_NET, downloadinfo.download_net);
        cv.put(KEY_SPEED, downloadinfo.download_speed);
        cv.put(KEY_VIDEO_ID, downloadinfo.video_id);
        cv.put(KEY_PIC_URL, downloadinfo.pic_url);
        cv.put(KEY_IS_3D, downloadinfo.is3D);
        //新加的 剧集
        cv.put(KEY_IS_EPISODE, downloadinfo.is_episode);
        cv.put(KEY_SUB_TITLE, downloadinfo.sub_title);
        cv.put(KEY_SUB_ID, downloadinfo.sub_id);
        cv.put(KEY_TV_NUM, downloadinfo.tv_number);
        cv.put(KEY_TOTAL_NUM, downloadinfo.total_number);
        // db_id is a number, so it is appended straight into the where clause instead of being
        // bound.
        return mDB.update(DATA_TABLE, cv, BaseColumns._ID + "=" + downloadinfo.db_id, null) > 0; 
    }

    // Writes only the total size of the row whose _id equals db_id.
    public boolean updateFileSize(long db_id, long file_size) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_TOTAL_SIZE, file_size);
        // Here the id goes in as a bound argument. The result is true only when a row with that id
        // exists.
        return mDB.update(DATA_TABLE, cv, BaseColumns._ID + "=?", new String[] {String.valueOf(db_id)}) > 0;
    }

    //Query All
    public ArrayList<VideoDownloadInfo> getAllDownloadInfos() {
    	Cursor DownloadQueryCursor = mDB.query(DATA_TABLE, QUERY_STR, null, null, null, null,  
                KEY_ID);
    	ArrayList<VideoDownloadInfo> infoList = new ArrayList<VideoDownloadInfo>();
    	
        // moveToFirst() is false only when the cursor has no rows, which leads to the null result
        // below.
        if(DownloadQueryCursor.moveToFirst()) {  
        	// The first row is read outside the loop and the later rows inside it. Both copies use
        	// the same 17 positions from QUERY_STR, as does every other query in this class.
        	VideoDownloadInfo downloadinfo = new VideoDownloadInfo();
        	downloadinfo.db_id = DownloadQueryCursor.getLong(0);
        	downloadinfo.file_name = DownloadQueryCursor.getString(1);
        	downloadinfo.download_path = DownloadQueryCursor.getString(2);
        	downloadinfo.save_path = DownloadQueryCursor.getString(3);
        	downloadinfo.file_size = DownloadQueryCursor.getLong(4);
        	downloadinfo.download_progress = DownloadQueryCursor.getLong(5);
        	downloadinfo.download_status = DownloadQueryCursor.getInt(6);
        	downloadinfo.download_net = DownloadQueryCursor.getInt(7);
        	downloadinfo.download_speed = DownloadQueryCursor.getLong(8);
        	downloadinfo.video_id = DownloadQueryCursor.getLong(9);
        	downloadinfo.pic_url = DownloadQueryCursor.getString(10);
        	downloadinfo.is3D = DownloadQueryCursor.getString(11);
        	//新加的 剧集
        	downloadinfo.is_episode = DownloadQueryCursor.getInt(12);
        	downloadinfo.sub_title = DownloadQueryCursor.getString(13);
        	downloadinfo.sub_id = DownloadQueryCursor.getLong(14);
        	downloadinfo.tv_number = DownloadQueryCursor.getInt(15);
        	downloadinfo.total_number = DownloadQueryCursor.getInt(16);
        	
        	// The list receives rows in cursor order, so with the _id sort the first element is
        	// the oldest record.
        	infoList.add(downloadinfo);
            while (DownloadQueryCursor.moveToNext()) {  
            	VideoDownloadInfo tempdownloadinfo = new VideoDownloadInfo();
            	tempdownloadinfo.db_id = DownloadQueryCursor.getLong(0);
            	tempdownloadinfo.file_name = DownloadQueryCursor.getString(1);
            	tempdownloadinfo.download_path = DownloadQueryCursor.getString(2);
            	tempdownloadinfo.save_path = DownloadQueryCursor.getString(3);
            	tempdownloadinfo.file_size = DownloadQueryCursor.getLong(4);
            	tempdownloadinfo.download_progress = DownloadQueryCursor.getLong(5);
            	tempdownloadinfo.download_status = DownloadQueryCursor.getInt(6);
            	tempdownloadinfo.download_net = DownloadQueryCursor.getInt(7);
            	tempdownloadinfo.download_speed = DownloadQueryCursor.getLong(8);
            	tempdownloadinfo.video_id = DownloadQueryCursor.getLong(9);
            	tempdownloadinfo.pic_url = DownloadQueryCursor.getString(10);
            	tempdownloadinfo.is3D = DownloadQueryCursor.getString(11);
            	//新加的 剧集
            	tempdownloadinfo.is_episode = DownloadQueryCursor.getInt(12);
            	tempdownloadinfo.sub_title = DownloadQueryCursor.getString(13);
            	tempdownloadinfo.sub_id = DownloadQueryCursor.getLong(14);
            	tempdownloadinfo.tv_number = DownloadQueryCursor.getInt(15);
            	tempdownloadinfo.total_number = DownloadQueryCursor.getInt(16);
            	
            	infoList.add(tempdownloadinfo);
            }  
        }  
        else {  
        	// Callers must test for null before using the list; size() is never 0 on a returned
        	// list.
        	infoList = null;
        }
        // The cursor is closed on both branches before the method returns.
        DownloadQueryCursor.close();
        return infoList;
    }
    
    //Query one by id
    public VideoDownloadInfo getDownloadInfoByID(long videoId, long subId) {
    	// Appending "" turns each long into a string for the bound arguments. For example, 42 and
    	// -1 become "42" and "-1", in the same order as the two placeholders.
    	String[] args = { videoId + "", subId + ""};
    	String whereClauseString = KEY_VIDEO_ID + "=?" + " and "
    			                  + KEY_SUB_ID + "=?";
    	Cursor DownloadQueryCursor = mDB.query(DATA_TABLE, QUERY_STR, whereClauseString, args, null, null, null, null);
    	VideoDownloadInfo downloadinfo = null;
        if(DownloadQueryCursor.moveToFirst()) {
        	downloadinfo = new VideoDownloadInfo();
        	downloadinfo.db_id = DownloadQueryCursor.getLong(0);
        	downloadinfo.file_name = DownloadQueryCursor.getString(1);
        	downloadinfo.download_path = DownloadQueryCursor.getString(2);
        	downloadinfo.save_path = DownloadQueryCursor.getString(3);
        	downloadinfo.file_size = DownloadQueryCursor.getLong(4);
        	downloadinfo.download_progress = DownloadQueryCursor.getLong(5);
        	downloadinfo.download_status = DownloadQueryCursor.getInt(6);
        	downloadinfo.download_net = DownloadQueryCursor.getInt(7);
        	downloadinfo.download_speed = DownloadQueryCursor.getLong(8);
        	downloadinfo.video_id = DownloadQueryCursor.getLong(9);
        	downloadinfo.pic_url = DownloadQueryCursor.getString(10);
        	downloadinfo.is3D = DownloadQueryCursor.getString(11);
        	//新加的 剧集
        	downloadinfo.is_episode = DownloadQueryCursor.getInt(12);
        	downloadinfo.sub_title = DownloadQueryCursor.getString(13);
        	downloadinfo.sub_id = DownloadQueryCursor.getLong(14);
        	downloadinfo.tv_number = DownloadQueryCursor.getInt(15);
        	downloadinfo.total_number = DownloadQueryCursor.getInt(16);
        } 
        DownloadQueryCursor.close();
        return downloadinfo;
    }
    
    //Query Wait Downloading
    public ArrayList<VideoDownloadInfo> getAllWaitDownloadInfos() {
    	// The status is bound as the text "1". Because the column has integer affinity, SQLite
    	// converts it before comparing, so it matches the stored integer 1.
    	String[] args = { "1" };
    	String whereClauseString = KEY_STATUS + "=?";
    	Cursor DownloadQueryCursor = mDB.query(DATA_TABLE, QUERY_STR, whereClauseString, args, null, null, null, null);
    	ArrayList<VideoDownloadInfo> infoList = new ArrayList<VideoDownloadInfo>();
        if(DownloadQueryCursor.moveToFirst()) {  
        	VideoDownloadInfo downloadinfo = new VideoDownloadInfo();
        	downloadinfo.db_id = DownloadQueryCursor.getLong(0);
        	downloadinfo.file_name = DownloadQueryCursor.getString(1);
        	downloadinfo.download_path = DownloadQueryCursor.getString(2);
        	downloadinfo.save_path = DownloadQueryCursor.getString(3);
        	downloadinfo.file_size = DownloadQueryCursor.getLong(4);
        	downloadinfo.download_progress = DownloadQueryCursor.getLong(5);
        	downloadinfo.download_status = DownloadQueryCursor.getInt(6);
        	downloadinfo.download_net = DownloadQueryCursor.getInt(7);
        	downloadinfo.download_speed = DownloadQueryCursor.getLong(8);
        	downloadinfo.video_id = DownloadQueryCursor.getLong(9);
        	downloadinfo.pic_url = DownloadQueryCursor.getString(10);
        	downloadinfo.is3D = DownloadQueryCursor.getString(11);
        	//新加的 剧集
        	downloadinfo.is_episode = DownloadQueryCursor.getInt(12);
        	downloadinfo.sub_title = DownloadQueryCursor.getString(13);
        	downloadinfo.sub_id = DownloadQueryCursor.getLong(14);
        	downloadinfo.tv_number = DownloadQueryCursor.getInt(15);
        	downloadinfo.total_number = DownloadQueryCursor.getInt(16);
        	
        	infoList.add(downloadinfo);
            while (DownloadQueryCursor.moveToNext()) {  
            	VideoDownloadInfo tempdownloadinfo = new VideoDownloadInfo();
            	tempdownloadinfo.db_id = DownloadQueryCursor.getLong(0);
            	tempdownloadinfo.file_name = DownloadQueryCursor.getString(1);
            	tempdownloadinfo.download_path = DownloadQueryCursor.getString(2);
            	tempdownloadinfo.save_path = DownloadQueryCursor.getString(3);
            	tempdownloadinfo.file_size = DownloadQueryCursor.getLong(4);
            	tempdownloadinfo.download_progress = DownloadQueryCursor.getLong(5);
            	tempdownloadinfo.download_status = DownloadQueryCursor.getInt(6);
            	tempdownloadinfo.download_net = DownloadQueryCursor.getInt(7);
            	tempdownloadinfo.download_speed = DownloadQueryCursor.getLong(8);
            	tempdownloadinfo.video_id = DownloadQueryCursor.getLong(9);
            	tempdownloadinfo.pic_url = DownloadQueryCursor.getString(10);
            	tempdownloadinfo.is3D = DownloadQueryCursor.getString(11);
            	//新加的 剧集
            	tempdownloadinfo.is_episode = DownloadQueryCursor.getInt(12);
            	tempdownloadinfo.sub_title = DownloadQueryCursor.getString(13);
            	tempdownloadinfo.sub_id = DownloadQueryCursor.getLong(14);
            	tempdownloadinfo.tv_number = DownloadQueryCursor.getInt(15);
            	tempdownloadinfo.total_number = DownloadQueryCursor.getInt(16);
            	
            	infoList.add(tempdownloadinfo);
            }  
        }  
        else {  
        	infoList = null;   
        }
        DownloadQueryCursor.close();
        return infoList; 
    }
    
  //Query Complete Downloading
    public ArrayList<VideoDownloadInfo> getAllCompleteDownloadInfos() {
    	String[] args = { "0" };
    	String whereClauseString = KEY_STATUS + "=?";
    	Cursor DownloadQueryCursor = mDB.query(DATA_TABLE, QUERY_STR, whereClauseString, args, null, null, null, null);
    	ArrayList<VideoDownloadInfo> infoList = new ArrayList<VideoDownloadInfo>();
        if(DownloadQueryCursor.moveToFirst()) {  	
        	VideoDownloadInfo downloadinfo = new VideoDownloadInfo();
        	downloadinfo.db_id = DownloadQueryCursor.getLong(0);
        	downloadinfo.file_name = DownloadQueryCursor.getString(1);
        	downloadinfo.download_path = DownloadQueryCursor.getString(2);
        	downloadinfo.save_path = DownloadQueryCursor.getString(3);
        	downloadinfo.file_size = DownloadQueryCursor.getLong(4);
        	downloadinfo.download_progress = DownloadQueryCursor.getLong(5);
        	downloadinfo.download_status = DownloadQueryCursor.getInt(6);
        	downloadinfo.download_net = DownloadQueryCursor.getInt(7);
        	downloadinfo.download_speed = DownloadQueryCursor.getLong(8);
        	downloadinfo.video_id = DownloadQueryCursor.getLong(9);
        	downloadinfo.pic_url = DownloadQueryCursor.getString(10);
        	downloadinfo.is3D = DownloadQueryCursor.getString(11);
        	//新加的 剧集
        	downloadinfo.is_episode = DownloadQueryCursor.getInt(12);
        	downloadinfo.sub_title = DownloadQueryCursor.getString(13);
        	downloadinfo.sub_id = DownloadQueryCursor.getLong(14);
        	downloadinfo.tv_number = DownloadQueryCursor.getInt(15);
        	downloadinfo.total_number = DownloadQueryCursor.getInt(16);
        	
        	infoList.add(downloadinfo);
            while (DownloadQueryCursor.moveToNext()) {  
            	VideoDownloadInfo tempdownloadinfo = new VideoDownloadInfo();
            	tempdownloadinfo.db_id = DownloadQueryCursor.getLong(0);
            	tempdownloadinfo.file_name = DownloadQueryCursor.getString(1);
            	tempdownloadinfo.download_path = DownloadQueryCursor.getString(2);
            	tempdownloadinfo.save_path = DownloadQueryCursor.getString(3);
            	tempdownloadinfo.file_size = DownloadQueryCursor.getLong(4);
            	tempdownloadinfo.download_progress = DownloadQueryCursor.getLong(5);
            	tempdownloadinfo.download_status = DownloadQueryCursor.getInt(6);
            	tempdownloadinfo.download_net = DownloadQueryCursor.getInt(7);
            	tempdownloadinfo.download_speed = DownloadQueryCursor.getLong(8);
            	tempdownloadinfo.video_id = DownloadQueryCursor.getLong(9);
            	tempdownloadinfo.pic_url = DownloadQueryCursor.getString(10);
            	tempdownloadinfo.is3D = DownloadQueryCursor.getString(11);
            	//新加的 剧集
            	tempdownloadinfo.is_episode = DownloadQueryCursor.getInt(12);
            	tempdownloadinfo.sub_title = DownloadQueryCursor.getString(13);
            	tempdownloadinfo.sub_id = DownloadQueryCursor.getLong(14);
            	tempdownloadinfo.tv_number = DownloadQueryCursor.getInt(15);
            	tempdownloadinfo.total_number = DownloadQueryCursor.getInt(16);

            	infoList.add(tempdownloadinfo);
            }
        }
        else {  
        	infoList = null; 
        }
        DownloadQueryCursor.close();
        return infoList; 
    }
    
  //Query Working Downloading
    public VideoDownloadInfo getWorkingDownloadInfo() {
    	String[] args = { "2" };
    	String whereClauseString = KEY_STATUS + "=?";
    	Cursor DownloadQueryCursor = mDB.query(DATA_TABLE, QUERY_STR, whereClauseString, args, null, null, null, null);
    	// Collects only the rows after the first. That is why the reset loop below leaves the
    	// returned row at status 2.
    	ArrayList<VideoDownloadInfo> infoList = new ArrayList<VideoDownloadInfo>();
    	VideoDownloadInfo downloadinfo = null;

    	if(DownloadQueryCursor == null) {
    		return null;
    	}
        if(DownloadQueryCursor.moveToFirst()) {
        	// The returned object keeps the status 2 it was read with.
        	downloadinfo = new VideoDownloadInfo();
        	downloadinfo.db_id = DownloadQueryCursor.getLong(0);
        	downloadinfo.file_name = DownloadQueryCursor.getString(1);
        	downloadinfo.download_path = DownloadQueryCursor.getString(2);
        	downloadinfo.save_path = DownloadQueryCursor.getString(3);
        	downloadinfo.file_size = DownloadQueryCursor.getLong(4);
        	downloadinfo.download_progress = DownloadQueryCursor.getLong(5);
        	downloadinfo.download_status = DownloadQueryCursor.getInt(6);
        	downloadinfo.download_net = DownloadQueryCursor.getInt(7);
        	downloadinfo.download_speed = DownloadQueryCursor.getLong(8);
        	downloadinfo.video_id = DownloadQueryCursor.getLong(9);
        	downloadinfo.pic_url = DownloadQueryCursor.getString(10);
        	downloadinfo.is3D = DownloadQueryCursor.getString(11);
        	//新加的 剧集
        	downloadinfo.is_episode = DownloadQueryCursor.getInt(12);
        	downloadinfo.sub_title = DownloadQueryCursor.getString(13);
        	downloadinfo.sub_id = DownloadQueryCursor.getLong(14);
        	downloadinfo.tv_number = DownloadQueryCursor.getInt(15);
        	downloadinfo.total_number = DownloadQueryCursor.getInt(16);
        	
            // Each later row is read in full, because updateDownloadInfo rewrites the whole row
            // from the object.
            while (DownloadQueryCursor.moveToNext()) {  
            	VideoDownloadInfo tempdownloadinfo = new VideoDownloadInfo();
            	tempdownloadinfo.db_id = DownloadQueryCursor.getLong(0);
            	tempdownloadinfo.file_name = DownloadQueryCursor.getString(1);
            	tempdownloadinfo.download_path = DownloadQueryCursor.getString(2);
            	tempdownloadinfo.save_path = DownloadQueryCursor.getString(3);
            	tempdownloadinfo.file_size = DownloadQueryCursor.getLong(4);
            	tempdownloadinfo.download_progress = DownloadQueryCursor.getLong(5);
            	tempdownloadinfo.download_status = DownloadQueryCursor.getInt(6);
            	tempdownloadinfo.download_net = DownloadQueryCursor.getInt(7);
            	tempdownloadinfo.download_speed = DownloadQueryCursor.getLong(8);
            	tempdownloadinfo.video_id = DownloadQueryCursor.getLong(9);
            	tempdownloadinfo.pic_url = DownloadQueryCursor.getString(10);
            	tempdownloadinfo.is3D = DownloadQueryCursor.getString(11);
            	//新加的 剧集
            	tempdownloadinfo.is_episode = DownloadQueryCursor.getInt(12);
            	tempdownloadinfo.sub_title = DownloadQueryCursor.getString(13);
            	tempdownloadinfo.sub_id = DownloadQueryCursor.getLong(14);
            	tempdownloadinfo.tv_number = DownloadQueryCursor.getInt(15);
            	tempdownloadinfo.total_number = DownloadQueryCursor.getInt(16);
            	
            	infoList.add(tempdownloadinfo);
            }  
            // all further working rows are put back to waiting
            for (int i = 0; i < infoList.size(); i++) {
            	VideoDownloadInfo temp = infoList.get(i);
            	// Only the status changes. All other fields go back exactly as they were just
            	// read, so updateDownloadInfo rewrites the row with its own values plus status 1.
            	temp.download_status = 1;
            	// These updates run while the cursor is still open. They use the same mDB, so they
            	// write to the same table being read.
            	updateDownloadInfo(temp);
            }
        }
        DownloadQueryCursor.close();
        return downloadinfo;
    }
    //Pause Downloading
    public ArrayList<VideoDownloadInfo> getAllPauseDownloadInfos() {
    	String[] args = { "3" };
    	String whereClauseString = KEY_STATUS + "=?";
    	Cursor DownloadQueryCursor = mDB.query(DATA_TABLE, QUERY_STR, whereClauseString, args, null, null, null, null);
    	ArrayList<VideoDownloadInfo> infoList = new ArrayList<VideoDownloadInfo>();
        if(DownloadQueryCursor.moveToFirst()) {  	
        	VideoDownloadInfo downloadinfo = new VideoDownloadInfo();
        	downloadinfo.db_id = DownloadQueryCursor.getLong(0);
        	downloadinfo.file_name = DownloadQueryCursor.getString(1);
        	downloadinfo.download_path = DownloadQueryCursor.getString(2);
        	downloadinfo.save_path = DownloadQueryCursor.getString(3);
        	downloadinfo.file_size = DownloadQueryCursor.getLong(4);
        	downloadinfo.download_progress = DownloadQueryCursor.getLong(5);
        	downloadinfo.download_status = DownloadQueryCursor.getInt(6);
        	downloadinfo.download_net = DownloadQueryCursor.getInt(7);
        	downloadinfo.download_speed = DownloadQueryCursor.getLong(8);
        	downloadinfo.video_id = DownloadQueryCursor.getLong(9);
        	downloadinfo.pic_url = DownloadQueryCursor.getString(10);
        	downloadinfo.is3D = DownloadQueryCursor.getString(11);
        	//新加的 剧集
        	downloadinfo.is_episode = DownloadQueryCursor.getInt(12);
        	downloadinfo.sub_title = DownloadQueryCursor.getString(13);
        	downloadinfo.sub_id = DownloadQueryCursor.getLong(14);
        	downloadinfo.tv_number = DownloadQueryCursor.getInt(15);
        	downloadinfo.total_number = DownloadQueryCursor.getInt(16);
        	
        	infoList.add(downloadinfo);
            while (DownloadQueryCursor.moveToNext()) {  
            	VideoDownloadInfo tempdownloadinfo = new VideoDownloadInfo();
            	tempdownloadinfo.db_id = DownloadQueryCursor.getLong(0);
            	tempdownloadinfo.file_name = DownloadQueryCursor.getString(1);
            	tempdownloadinfo.download_path = DownloadQueryCursor.getString(2);
            	tempdownloadinfo.save_path = DownloadQueryCursor.getString(3);
            	tempdownloadinfo.file_size = DownloadQueryCursor.getLong(4);
            	tempdownloadinfo.download_progress = DownloadQueryCursor.getLong(5);
            	tempdownloadinfo.download_status = DownloadQueryCursor.getInt(6);
            	tempdownloadinfo.download_net = DownloadQueryCursor.getInt(7);
            	tempdownloadinfo.download_speed = DownloadQueryCursor.getLong(8);
            	tempdownloadinfo.video_id = DownloadQueryCursor.getLong(9);
            	tempdownloadinfo.pic_url = DownloadQueryCursor.getString(10);
            	tempdownloadinfo.is3D = DownloadQueryCursor.getString(11);
            	//新加的 剧集
            	tempdownloadinfo.is_episode = DownloadQueryCursor.getInt(12);
            	tempdownloadinfo.sub_title = DownloadQueryCursor.getString(13);
            	tempdownloadinfo.sub_id = DownloadQueryCursor.getLong(14);
            	tempdownloadinfo.tv_number = DownloadQueryCursor.getInt(15);
            	tempdownloadinfo.total_number = DownloadQueryCursor.getInt(16);
            	
            	infoList.add(tempdownloadinfo);
            }
        }
        else {  
        	infoList = null;
        }
        DownloadQueryCursor.close();
        return infoList;
    }
  //Error Downloading
    public ArrayList<VideoDownloadInfo> getAllErrorDownloadInfos() {
    	String[] args = { "4" };
    	String whereClauseString = KEY_STATUS + "=?";
    	Cursor DownloadQueryCursor = mDB.query(DATA_TABLE, QUERY_STR, whereClauseString, args, null, null, null, null);
    	ArrayList<VideoDownloadInfo> infoList = new ArrayList<VideoDownloadInfo>();
        if(DownloadQueryCursor.moveToFirst()) {  	
        	VideoDownloadInfo downloadinfo = new VideoDownloadInfo();
        	downloadinfo.db_id = DownloadQueryCursor.getLong(0);
        	downloadinfo.file_name = DownloadQueryCursor.getString(1);
        	downloadinfo.download_path = DownloadQueryCursor.getString(2);
        	downloadinfo.save_path = DownloadQueryCursor.getString(3);
        	downloadinfo.file_size = DownloadQueryCursor.getLong(4);
        	downloadinfo.download_progress = DownloadQueryCursor.getLong(5);
        	downloadinfo.download_status = DownloadQueryCursor.getInt(6);
        	downloadinfo.download_net = DownloadQueryCursor.getInt(7);
        	downloadinfo.download_speed = DownloadQueryCursor.getLong(8);
        	downloadinfo.video_id = DownloadQueryCursor.getLong(9);
        	downloadinfo.pic_url = DownloadQueryCursor.getString(10);
        	downloadinfo.is3D = DownloadQueryCursor.getString(11);
        	//新加的 剧集
        	downloadinfo.is_episode = DownloadQueryCursor.getInt(12);
        	downloadinfo.sub_title = DownloadQueryCursor.getString(13);
        	downloadinfo.sub_id = DownloadQueryCursor.getLong(14);
        	downloadinfo.tv_number = DownloadQueryCursor.getInt(15);
        	downloadinfo.total_number = DownloadQueryCursor.getInt(16);
        	
        	infoList.add(downloadinfo);
            while (DownloadQueryCursor.moveToNext()) {  
            	VideoDownloadInfo tempdownloadinfo = new VideoDownloadInfo();
            	tempdownloadinfo.db_id = DownloadQueryCursor.getLong(0);
            	tempdownloadinfo.file_name = DownloadQueryCursor.getString(1);
            	tempdownloadinfo.download_path = DownloadQueryCursor.getString(2);
            	tempdownloadinfo.save_path = DownloadQueryCursor.getString(3);
            	tempdownloadinfo.file_size = DownloadQueryCursor.getLong(4);
            	tempdownloadinfo.download_progress = DownloadQueryCursor.getLong(5);
            	tempdownloadinfo.download_status = DownloadQueryCursor.getInt(6);
            	tempdownloadinfo.download_net = DownloadQueryCursor.getInt(7);
            	tempdownloadinfo.download_speed = DownloadQueryCursor.getLong(8);
            	tempdownloadinfo.video_id = DownloadQueryCursor.getLong(9);
            	tempdownloadinfo.pic_url = DownloadQueryCursor.getString(10);
            	tempdownloadinfo.is3D = DownloadQueryCursor.getString(11);
            	//新加的 剧集
            	tempdownloadinfo.is_episode = DownloadQueryCursor.getInt(12);
            	tempdownloadinfo.sub_title = DownloadQueryCursor.getString(13);
            	tempdownloadinfo.sub_id = DownloadQueryCursor.getLong(14);
            	tempdownloadinfo.tv_number = DownloadQueryCursor.getInt(15);
            	tempdownloadinfo.total_number = DownloadQueryCursor.getInt(16);
            	
            	infoList.add(tempdownloadinfo);
            }
        }
        else {  
        	infoList = null;
        }
        DownloadQueryCursor.close();
        return infoList;   
    }
    
    /**
     * Returns every row for one video id, whatever its status or sub id, or null when there are
     * none. The rows are not sorted, so callers cannot rely on an episode order.
     */
    public ArrayList<VideoDownloadInfo> getEpisodeDownloadInfos(long videoID) {
    	String[] args = { videoID + "" };
    	String whereClauseString = KEY_VIDEO_ID + "=?";
    	Cursor DownloadQueryCursor = mDB.query(DATA_TABLE, QUERY_STR, whereClauseString, args, null, null, null, null);
    	ArrayList<VideoDownloadInfo> infoList = new ArrayList<VideoDownloadInfo>();
        if (DownloadQueryCursor.moveToFirst()) {  
	    	VideoDownloadInfo downloadinfo = new VideoDownloadInfo();
	    	downloadinfo.db_id = DownloadQueryCursor.getLong(0);
	    	downloadinfo.file_name = DownloadQueryCursor.getString(1);
	    	downloadinfo.download_path = DownloadQueryCursor.getString(2);
	    	downloadinfo.save_path = DownloadQueryCursor.getString(3);
	    	downloadinfo.file_size = DownloadQueryCursor.getLong(4);
	    	downloadinfo.download_progress = DownloadQueryCursor.getLong(5);
	    	downloadinfo.download_status = DownloadQueryCursor.getInt(6);
	    	downloadinfo.download_net = DownloadQueryCursor.getInt(7);
	    	downloadinfo.download_speed = DownloadQueryCursor.getLong(8);
	    	downloadinfo.video_id = DownloadQueryCursor.getLong(9);
	    	downloadinfo.pic_url = DownloadQueryCursor.getString(10);
	    	downloadinfo.is3D = DownloadQueryCursor.getString(11);
	    	//新加的 剧集
        	downloadinfo.is_episode = DownloadQueryCursor.getInt(12);
        	downloadinfo.sub_title = DownloadQueryCursor.getString(13);
        	downloadinfo.sub_id = DownloadQueryCursor.getLong(14);
        	downloadinfo.tv_number = DownloadQueryCursor.getInt(15);
        	downloadinfo.total_number = DownloadQueryCursor.getInt(16);
        	
	    	infoList.add(downloadinfo);
            while (DownloadQueryCursor.moveToNext()) {  
            	VideoDownloadInfo tempdownloadinfo = new VideoDownloadInfo();
            	tempdownloadinfo.db_id = DownloadQueryCursor.getLong(0);
            	tempdownloadinfo.file_name = DownloadQueryCursor.getString(1);
            	tempdownloadinfo.download_path = DownloadQueryCursor.getString(2);
            	tempdownloadinfo.save_path = DownloadQueryCursor.getString(3);
            	tempdownloadinfo.file_size = DownloadQueryCursor.getLong(4);
            	tempdownloadinfo.download_progress = DownloadQueryCursor.getLong(5);
            	tempdownloadinfo.download_status = DownloadQueryCursor.getInt(6);
            	tempdownloadinfo.download_net = DownloadQueryCursor.getInt(7);
            	tempdownloadinfo.download_speed = DownloadQueryCursor.getLong(8);
            	tempdownloadinfo.video_id = DownloadQueryCursor.getLong(9);
            	tempdownloadinfo.pic_url = DownloadQueryCursor.getString(10);
            	tempdownloadinfo.is3D = DownloadQueryCursor.getString(11);
            	//新加的 剧集
            	tempdownloadinfo.is_episode = DownloadQueryCursor.getInt(12);
            	tempdownloadinfo.sub_title = DownloadQueryCursor.getString(13);
            	tempdownloadinfo.sub_id = DownloadQueryCursor.getLong(14);
            	tempdownloadinfo.tv_number = DownloadQueryCursor.getInt(15);
            	tempdownloadinfo.total_number = DownloadQueryCursor.getInt(16);

            	infoList.add(tempdownloadinfo);
            }
        }
        else {  
        	infoList = null;
        }
        DownloadQueryCursor.close();
        return infoList; 
    }
    
  //Query Complete Downloading
    public ArrayList<VideoDownloadInfo> getAllCompleteEpisodeDownloadInfos() {
    	String[] args = { "0" };
    	// "and" requires both conditions. A completed row that is not an episode, or an episode
    	// that is still downloading, does not match.
    	String whereClauseString = KEY_STATUS + "=?" + " and " + KEY_IS_EPISODE + "=1";
    	Cursor DownloadQueryCursor = mDB.query(DATA_TABLE, QUERY_STR, whereClauseString, args, null, null, null, null);
    	ArrayList<VideoDownloadInfo> infoList = new ArrayList<VideoDownloadInfo>();
        if(DownloadQueryCursor.moveToFirst()) {  	
        	VideoDownloadInfo downloadinfo = new VideoDownloadInfo();
        	downloadinfo.db_id = DownloadQueryCursor.getLong(0);
        	downloadinfo.file_name = DownloadQueryCursor.getString(1);
        	downloadinfo.download_path = DownloadQueryCursor.getString(2);
        	downloadinfo.save_path = DownloadQueryCursor.getString(3);
        	downloadinfo.file_size = DownloadQueryCursor.getLong(4);
        	downloadinfo.download_progress = DownloadQueryCursor.getLong(5);
        	downloadinfo.download_status = DownloadQueryCursor.getInt(6);
        	downloadinfo.download_net = DownloadQueryCursor.getInt(7);
        	downloadinfo.download_speed = DownloadQueryCursor.getLong(8);
        	downloadinfo.video_id = DownloadQueryCursor.getLong(9);
        	downloadinfo.pic_url = DownloadQueryCursor.getString(10);
        	downloadinfo.is3D = DownloadQueryCursor.getString(11);
        	//新加的 剧集
        	downloadinfo.is_episode = DownloadQueryCursor.getInt(12);
        	downloadinfo.sub_title = DownloadQueryCursor.getString(13);
        	downloadinfo.sub_id = DownloadQueryCursor.getLong(14);
        	downloadinfo.tv_number = DownloadQueryCursor.getInt(15);
        	downloadinfo.total_number = DownloadQueryCursor.getInt(16);
        	
        	infoList.add(downloadinfo);
            while (DownloadQueryCursor.moveToNext()) {  
            	VideoDownloadInfo tempdownloadinfo = new VideoDownloadInfo();
            	tempdownloadinfo.db_id = DownloadQueryCursor.getLong(0);
            	tempdownloadinfo.file_name = DownloadQueryCursor.getString(1);
            	tempdownloadinfo.download_path = DownloadQueryCursor.getString(2);
            	tempdownloadinfo.save_path = DownloadQueryCursor.getString(3);
            	tempdownloadinfo.file_size = DownloadQueryCursor.getLong(4);
            	tempdownloadinfo.download_progress = DownloadQueryCursor.getLong(5);
            	tempdownloadinfo.download_status = DownloadQueryCursor.getInt(6);
            	tempdownloadinfo.download_net = DownloadQueryCursor.getInt(7);
            	tempdownloadinfo.download_speed = DownloadQueryCursor.getLong(8);
            	tempdownloadinfo.video_id = DownloadQueryCursor.getLong(9);
            	tempdownloadinfo.pic_url = DownloadQueryCursor.getString(10);
            	tempdownloadinfo.is3D = DownloadQueryCursor.getString(11);
               	//新加的 剧集
            	tempdownloadinfo.is_episode = DownloadQueryCursor.getInt(12);
            	tempdownloadinfo.sub_title = DownloadQueryCursor.getString(13);
            	tempdownloadinfo.sub_id = DownloadQueryCursor.getLong(14);
            	tempdownloadinfo.tv_number = DownloadQueryCursor.getInt(15);
            	tempdownloadinfo.total_number = DownloadQueryCursor.getInt(16);
            	
            	infoList.add(tempdownloadinfo);
            }
        }
        else {  
        	infoList = null; 
        }
        DownloadQueryCursor.close();
        return infoList; 
    }
    
    /**
     * Returns the completed rows for one video id, whatever their is_episode value, or null when
     * there are none.
     */
    public ArrayList<VideoDownloadInfo> getEpisodeCompleteDownloadInfos(long video_id) {
    	// The arguments follow the placeholder order: "0" for the status, then the video id. For
    	// example, video_id 42 gives "0" and "42".
    	String[] args = { "0", video_id + ""};
    	String whereClauseString = KEY_STATUS + "=?" + " and " + KEY_VIDEO_ID + "=?";
    	Cursor DownloadQueryCursor = mDB.query(DATA_TABLE, QUERY_STR, whereClauseString, args, null, null, null, null);
    	ArrayList<VideoDownloadInfo> infoList = new ArrayList<VideoDownloadInfo>();
    	 
    	if (DownloadQueryCursor.moveToFirst()) {  	
        	VideoDownloadInfo downloadinfo = new VideoDownloadInfo();
        	downloadinfo.db_id = DownloadQueryCursor.getLong(0);
        	downloadinfo.file_name = DownloadQueryCursor.getString(1);
        	downloadinfo.download_path = DownloadQueryCursor.getString(2);
        	downloadinfo.save_path = DownloadQueryCursor.getString(3);
        	downloadinfo.file_size = DownloadQueryCursor.getLong(4);
        	downloadinfo.download_progress = DownloadQueryCursor.getLong(5);
        	downloadinfo.download_status = DownloadQueryCursor.getInt(6);
        	downloadinfo.download_net = DownloadQueryCursor.getInt(7);
        	downloadinfo.download_speed = DownloadQueryCursor.getLong(8);
        	downloadinfo.video_id = DownloadQueryCursor.getLong(9);
        	downloadinfo.pic_url = DownloadQueryCursor.getString(10);
        	downloadinfo.is3D = DownloadQueryCursor.getString(11);
        	//新加的 剧集
        	downloadinfo.is_episode = DownloadQueryCursor.getInt(12);
        	downloadinfo.sub_title = DownloadQueryCursor.getString(13);
        	downloadinfo.sub_id = DownloadQueryCursor.getLong(14);
        	downloadinfo.tv_number = DownloadQueryCursor.getInt(15);
        	downloadinfo.total_number = DownloadQueryCursor.getInt(16);
        	
        	infoList.add(downloadinfo);
            while (DownloadQueryCursor.moveToNext()) {  
            	VideoDownloadInfo tempdownloadinfo = new VideoDownloadInfo();
            	tempdownloadinfo.db_id = DownloadQueryCursor.getLong(0);
            	tempdownloadinfo.file_name = DownloadQueryCursor.getString(1);
            	tempdownloadinfo.download_path = DownloadQueryCursor.getString(2);
            	tempdownloadinfo.save_path = DownloadQueryCursor.getString(3);
            	tempdownloadinfo.file_size = DownloadQueryCursor.getLong(4);
            	tempdownloadinfo.download_progress = DownloadQueryCursor.getLong(5);
            	tempdownloadinfo.download_status = DownloadQueryCursor.getInt(6);
            	tempdownloadinfo.download_net = DownloadQueryCursor.getInt(7);
            	tempdownloadinfo.download_speed = DownloadQueryCursor.getLong(8);
            	tempdownloadinfo.video_id = DownloadQueryCursor.getLong(9);
            	tempdownloadinfo.pic_url = DownloadQueryCursor.getString(10);
            	tempdownloadinfo.is3D = DownloadQueryCursor.getString(11);
               	//新加的 剧集
            	tempdownloadinfo.is_episode = DownloadQueryCursor.getInt(12);
            	tempdownloadinfo.sub_title = DownloadQueryCursor.getString(13);
            	tempdownloadinfo.sub_id = DownloadQueryCursor.getLong(14);
            	tempdownloadinfo.tv_number = DownloadQueryCursor.getInt(15);
            	tempdownloadinfo.total_number = DownloadQueryCursor.getInt(16);
            	
            	infoList.add(tempdownloadinfo);
            }
        }
        else {  
        	infoList = null; 
        }
        // The cursor is closed before returning on both branches, as in every other query here.
        DownloadQueryCursor.close();
        return infoList; 
    }
}
