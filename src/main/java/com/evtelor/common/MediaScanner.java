/*
 * Queries the device's MediaStore for external videos and turns the rows into MainListItem lists
 * for three views: a main list limited to auto-scan folders plus manually added entries, a list
 * grouped by directory, and the files of one directory. Each query method builds a selection and
 * starts an AsyncQueryHandler query tagged with a token. VideoAsyncQueryHandler.onQueryComplete
 * switches on that token, filters rows against DBManager data and the file system, and reports to
 * the MediaQueryListener. Alongside the queries it formats sizes and durations, loads cropped
 * thumbnails on a thread pool, drives MediaScannerConnection scans one path at a time through
 * ClientProxy, and prunes database records for missing files on background threads that share
 * sIsClearThreadRunning.
 */
package com.evtelor.common;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.widget.ImageView;

import com.evtelor.db.AutoScanFolder;
import com.evtelor.db.DBManager;
import com.evtelor.db.MainListItem;
import com.evtelor.db.PlayRecord;
import com.evtelor.entity.Folder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MediaScanner
{
  private static final String TAG = "MediaScanner";
  /**
   * onQueryComplete reads columns by index: 0 _id, 1 display name, 2 datetaken, 3 duration, 4
   * mime_type, 5 _data path, 6 _size, 7 date_modified. Reordering this array breaks every branch
   * there.
   */
  private static final String[] PROJECTION = { "_id", "_display_name", "datetaken", "duration", "mime_type", "_data", "_size", "date_modified" };

  /**
   * Newest capture comes first, and rows with equal datetaken fall back to descending _id.
   */
  public static final String ORDER_BY = "datetaken DESC, _id DESC ";
  public static final String ORDER_BY_FOLDER = "datetaken DESC, _id DESC ";

  /**
   * The four placeholders are bound in order to the four MINE_TYPE_VIDEO_FILTER entries, which
   * excludes those MIME types, so the two must stay the same length.
   */
  private static final String SELECTION = "mime_type != ? and mime_type!= ? and mime_type!= ? and mime_type!= ?";
  public static final String[] MINE_TYPE_VIDEO_FILTER = { "video/x-flv", "video/x-pn-realvideo", "video/mp2ts","video/mpeg" };
  public static final String DEFAULT_ROOT_PATH = "/storage/emulated/0/";

  public static final String DEFAULT_3D_VIDEO_PATH = DEFAULT_ROOT_PATH + "Video/";

  private static final Object SYNC_OBJ = new Object();

  /**
   * getThumbnail submits its work here; with six workers, further tasks wait in the pool's queue.
   */
  public static final ExecutorService sFixedThreadPool = Executors.newFixedThreadPool(6);

  /**
   * Tokens tell onQueryComplete which branch parses the returned cursor, and each start method
   * passes its own.
   */
  private static final int QUERY_TOKEN_MAIN_LIST_VIDEO = 1001;

  private static final int QUERY_TOKEN_FOLDER_LIST = 1002;

  private static final int QUERY_TOKEN_FILE_LIST_VIDEO = 1003;

  /**
   * Adds a prefix match on _data for each auto-scan folder to the MIME filter; for example,
   * folders "/a/" and "/b/" add " and (_data like '/a/%' or _data like '/b/%')". With no folders,
   * only the MIME filter applies. LIKE also matches subfolders, so onQueryComplete narrows the
   * rows further.
   */
  public static void queryVideoData(Context context, final MediaQueryListener listener, boolean isManualQuery)
  {
    String selection = SELECTION;
    String[] folders = DBManager.getAllAutoScanFolder(context);

    if (folders != null && folders.length > 0)
    {
      int i = 0;
      StringBuilder sb = new StringBuilder();
      sb.append(" and (");
      for (String f : folders)
      {
        if (i > 0)
        {
          sb.append(" or ");
        }
        sb.append(MediaStore.Images.Media.DATA);
        sb.append(" like '");
        // Doubling single quotes keeps a name such as "Tom's/" inside the SQL string literal
        // instead of ending it.
        sb.append(f.replace("'", "''"));
        sb.append("%'");
        i++;
      }
      sb.append(")");
      selection += sb.toString();
    }

    Log.d(TAG, "where =" + selection);
    // AsyncQueryHandler is a Handler, so it binds to this thread's Looper and onQueryComplete runs
    // there; callers need a Looper thread, such as the main thread.
    VideoAsyncQueryHandler asyncQueryHandler = new VideoAsyncQueryHandler(context,
            listener, isManualQuery, null);
    asyncQueryHandler.startQuery(QUERY_TOKEN_MAIN_LIST_VIDEO, null, VIDEO_URI,
            PROJECTION, selection, MINE_TYPE_VIDEO_FILTER, ORDER_BY);
  }

  /**
   * Lists videos directly inside f; f must be non-null, because f.replace is called, and should
   * end with '/' to match the directory form onQueryComplete compares it with, e.g.
   * "/storage/emulated/0/Movies/".
   */
  public static void queryVideoDataInFolder(Context context,String f, final MediaQueryListener listener, boolean isManualQuery)
  {
    String selection = SELECTION;
    StringBuilder sb = new StringBuilder();
    sb.append(" and ");
    sb.append(MediaStore.Images.Media.DATA);
    sb.append(" like '");
    sb.append(f.replace("'", "''"));
    sb.append("%'");
    selection += sb.toString();

    Log.d(TAG, "where =" + selection);
    VideoAsyncQueryHandler asyncQueryHandler = new VideoAsyncQueryHandler(context,
            listener, isManualQuery, f);
    asyncQueryHandler.startQuery(QUERY_TOKEN_FILE_LIST_VIDEO, null, VIDEO_URI,
            PROJECTION, selection, MINE_TYPE_VIDEO_FILTER, ORDER_BY);
  }

  /**
   * No folder restriction is applied here; grouping by directory happens in onQueryComplete.
   */
  public static void queryVideoFolder(Context context, final MediaQueryListener listener, boolean isManualQuery)
  {
    L.d( "queryVideoFolder+QUERY_TOKEN_FOLDER_LIST");
    VideoAsyncQueryHandler asyncQueryHandler = new VideoAsyncQueryHandler(context, listener, isManualQuery,null);
    asyncQueryHandler.startQuery(QUERY_TOKEN_FOLDER_LIST, null, VIDEO_URI, PROJECTION, SELECTION, MINE_TYPE_VIDEO_FILTER, ORDER_BY_FOLDER);
  }

  private static final Uri VIDEO_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

  /**
   * Deletes, in one statement, the MediaStore rows whose _data equals any given path; three paths
   * give "_data IN(?,?,?)".
   */
  public static void deleteItemInMediaStore(Context context, String[] paths)
  {
    String param = "?";
    int len = paths.length;
    for (int i = 1; i < len; i++)
    {
      param += ",?";
    }
    ContentResolver cr = context.getContentResolver();
    cr.delete(VIDEO_URI, "_data IN(" + param + ")", paths);
  }

  private static Thread sClearPlayRecordThread;

  private static Thread sClearThread;
  private static boolean sIsClearThreadRunning = false;

  /**
   * Only resets the shared state so clearPlayRecord may start again; a running thread is not
   * stopped.
   */
  public static void destroy()
  {
    sIsClearThreadRunning = false;
    sClearThread = null;
  }

  public static String getFileSize(Context context, long fileSize)
  {
    return Formatter.formatFileSize(context, fileSize);
  }

  /**
   * Minutes are always two digits, and hours appear, unpadded, only when non-zero. Example:
   * 3725000 ms is 3725 s, giving hour 1, minute 2, second 5, so "1:02:05"; 65000 ms gives "01:05".
   * Sub-second remainders are dropped.
   */
  public static String getDuration(long duration)
  {
    int totalSeconds = (int)duration / 1000;
    int seconds = totalSeconds % 60;
    int minute = totalSeconds / 60 % 60;
    int hour = totalSeconds / 3600;
    StringBuilder sb = new StringBuilder(10);
    if (hour > 0)
    {
      sb.append(hour).append(":");
    }
    if (minute < 10)
    {
      sb.append("0");
    }
    sb.append(minute);
    sb.append(":");
    if (seconds < 10)
    {
      sb.append("0");
    }
    sb.append(seconds);
    return sb.toString();
  }

  /**
   * Each query method creates a fresh instance, so these fields belong to one request;
   * mIsManualQuery is returned unchanged to the listener.
   */
  private static class VideoAsyncQueryHandler extends AsyncQueryHandler {
    private MediaQueryListener mListener;
    private boolean mIsManualQuery;
    private Context mContext;
    private String mFolder;

    public VideoAsyncQueryHandler(Context context, MediaQueryListener listener,
                                  boolean isManualQuery, String folder)
    {
      super(context.getContentResolver());
      this.mIsManualQuery = isManualQuery;
      this.mContext = context;
      this.mListener = listener;
      this.mFolder = folder;
    }

    /**
     * Each branch walks the cursor, builds MainListItem objects from the PROJECTION indices,
     * closes the cursor and passes the list to the matching listener callback, skipping the
     * callback when the listener is null.
     */
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
      Folder folders;
      ArrayList<MainListItem> MainListItems;
      switch (token)
      {
        case QUERY_TOKEN_MAIN_LIST_VIDEO:
          MainListItems = new ArrayList();

          String[] folders1 = DBManager.getAllAutoScanFolder(mContext);
          // Used as a set of auto-scan folders for exact directory matches.
          HashMap<String,String> hashMap = new HashMap();
          for (String f1 :folders1){
            hashMap.put(f1,f1);

          }
          if ((cursor != null) && (cursor.getCount() > 0) && (cursor.moveToFirst())) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast())
            {
              String data1 = cursor.getString(5);//data
              // Directory part with its trailing slash: "/storage/emulated/0/Movies/a.mp4" gives
              // "/storage/emulated/0/Movies/".
              String folder = data1.substring(0, data1.lastIndexOf('/') + 1);
              String f = hashMap.get(folder);
              // A file in "/…/Movies/sub/" passed the LIKE prefix, but its directory is not a key,
              // so only files directly inside an auto-scan folder are kept.
              if (f != null && f.equals(folder)) {
                String displayName = cursor.getString(1);//display_name
                MainListItem MainListItem = new MainListItem();
                MainListItem.setMedia_store_id(cursor.getLong(0));//_id
                // An empty display name falls back to the file name after the last slash.
                if (!TextUtils.isEmpty(displayName))
                {
                  MainListItem.setDisplay_name(displayName);
                }
                else
                {
                  String fileName = data1.substring(data1.lastIndexOf('/') + 1);
                  MainListItem.setDisplay_name(fileName);
                }
                MainListItem.setDate_taken(cursor.getLong(2));//datetaken
                MainListItem.setDuration(cursor.getLong(3));//duration
                MainListItem.setMime_type(cursor.getString(4));//mime_type
                MainListItem.setData(data1);//data
                MainListItem.setSize(cursor.getLong(6));//_size
                MainListItem.setDate_modified(cursor.getLong(7));//date_modified
                //添加到列表
                MainListItems.add(MainListItem);
              }
              cursor.moveToNext();
            }
          }
          if (cursor != null) {
            cursor.close();
          }

          // 查询已经手动添加电影得数据
          List<MainListItem> manualList = DBManager.queryAllMainListDesc(mContext);
          // Manual entries whose path is missing or not a regular file are deleted from the
          // database. The rest are appended after the MediaStore rows, so they are not merged into
          // the date order.
          if (manualList != null)
          {
            for (MainListItem l : manualList)
            {
              String mPath = l.getData();
              Uri uri = Uri.parse(Uri.encode(mPath));
              File file = new File(uri.getPath());
              if ((!file.exists()) || (!file.isFile()))
              {
                DBManager.deleteMainListItem(mContext, l);
                Log.d("MediaScanner", "QUERY_TOKEN_MAIN_LIST_VIDEO can not find path =" + mPath);
              }
              else
              {
                MainListItems.add(l);
              }
            }
          }
          if (this.mListener != null)
          {
            this.mListener.onMainListQueryComplete(MainListItems, this.mIsManualQuery);
          }
          break;
        case QUERY_TOKEN_FOLDER_LIST:
          // folderIndex points at the most recently created entry, and folderHashMap maps each
          // directory to its entry. A directory that reappears later in the date-ordered rows
          // reuses its entry; for example, rows in /a/, /b/, /a/ create entries 0 and 1, and the
          // third row joins entry 0.
          folders = new Folder();
          folders.setData(new ArrayList<Folder.DataEntityFolder>());
          int folderIndex = 0;
          HashMap<String,Folder.DataEntityFolder> folderHashMap = new HashMap();
          if ((cursor != null) && (cursor.getCount() > 0)
                  && (cursor.moveToFirst())) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
              Folder.DataEntityFolder dataEntityFolder = getDataEntityFolder(folders, folderIndex);

              String data = cursor.getString(5);//data
              String folder = data.substring(0, data.lastIndexOf('/')+1);
              // On the first row, slot 0 has no folder yet, so it takes this row's directory.
              if (TextUtils.isEmpty(dataEntityFolder.getFolder())) {
                File file =new File(folder);
                dataEntityFolder.setFolder(folder);
                // File.lastModified gives 0 when the directory does not exist; the value is kept
                // for FolderSortByTime.
                dataEntityFolder.setDate_modified(file.lastModified());
                folderHashMap.put(folder,dataEntityFolder);
              } else if (!dataEntityFolder.getFolder().equals(folder)) {
                // A reused entry leaves folderIndex on the newest entry, so the next new directory
                // is still appended at the end.
                Folder.DataEntityFolder f = folderHashMap.get(folder);
                if (f != null) {
                  dataEntityFolder =  f;

                } else {
                  //文件夹加一
                  folderIndex++;
                  File file =new File(folder);
                  dataEntityFolder =  getDataEntityFolder(folders, folderIndex);
                  dataEntityFolder.setFolder(folder);
                  dataEntityFolder.setDate_modified(file.lastModified());
                  folderHashMap.put(folder,dataEntityFolder);
                }
              }


              if (data.startsWith(dataEntityFolder.getFolder())) {
                MainListItem MainListItem = new MainListItem();
                MainListItem.setMedia_store_id(cursor.getLong(0));//_id
                MainListItem.setDisplay_name(cursor.getString(1));
                MainListItem.setDate_taken(cursor.getLong(2));//datetaken
                MainListItem.setDuration(cursor.getLong(3));//duration
                MainListItem.setMime_type(cursor.getString(4));//mime_type
                MainListItem.setData(data);//data
                MainListItem.setSize(cursor.getLong(6));//_size
                MainListItem.setDate_modified(cursor.getLong(7));//date_modified
                //添加到列表
                dataEntityFolder.getData().add(MainListItem);

                Log.d(TAG, "QUERY_TOKEN_FOLDER_LIST video =" + data+", size ="+dataEntityFolder.getData().size());
              }else{
                //文件夹加一
                folderIndex++;
              }
              cursor.moveToNext();
            }
          }
          if (cursor != null) {
            cursor.close();
          }
          //按修改时间排序
          ArrayList<Folder.DataEntityFolder> folders2 = folders.getData();
          Collections.sort(folders2,new FolderSortByTime());
          if(folders2!=null&&folders2.size()>0) {
            for (int i=0;i<folders2.size();i++) {
              Folder.DataEntityFolder dataEntityFolder1 = folders2.get(i);
              ArrayList<MainListItem> d = dataEntityFolder1.getData();
              // j advances only when an item is kept, because remove(j) shifts the next item into
              // index j; i-- below revisits the index after an empty folder is removed, for the
              // same reason.
              for (int j=0;j<d.size();) {
                MainListItem subitem = d.get(j);
                File file=new File(subitem.getData());
                // An empty path, a missing file or a file of 1000 bytes or less is dropped; for
                // example, a 900-byte file is removed even though MediaStore lists it.
                if(TextUtils.isEmpty(subitem.getData())||!file.exists()||file.length()<=1000) {
                  Log.e(TAG, "subitem.getData()=" + subitem.getData() + "文件不存在");
                  d.remove(j);
                }else{
                  // Names were copied unchecked while grouping, so empty ones are filled here from
                  // the file name.
                  if(TextUtils.isEmpty(subitem.getDisplay_name())) {
                    subitem.setDisplay_name(subitem.getData().substring(subitem.getData().lastIndexOf("/") + 1));
                    Log.e(TAG, "subitem.getData()=" + subitem.getData()+"文件大小="+file.length() + "subitem.getDisplay_name()=" + subitem.getDisplay_name());
                  }
                  j++;
                }
              }
              if(d.size()==0){
                //文件夹为0的时候，移除
                folders2.remove(i);
                i--;
              }
            }

          }

          if (this.mListener != null) {
            L.i("onFolderQueryComplete");
            this.mListener.onFolderQueryComplete(folders2, this.mIsManualQuery);
          }
          break;
        case QUERY_TOKEN_FILE_LIST_VIDEO:
          ArrayList<MainListItem> fileList = new ArrayList<MainListItem>();
          // With no folder set, the listener gets an empty list at once, and the cursor is still
          // closed before returning.
          if(TextUtils.isEmpty(mFolder)) {
            if (this.mListener != null) {
              this.mListener.onFileListQueryComplete(fileList, this.mIsManualQuery);
            }
            if (cursor != null) {
              cursor.close();
            }
            return;
          }
          if ((cursor != null) && (cursor.getCount() > 0) && (cursor.moveToFirst()))
          {
            cursor.moveToFirst();

            while (!cursor.isAfterLast())
            {
              String data2 = cursor.getString(5);//data
              String folder = data2.substring(0, data2.lastIndexOf('/') + 1);

              // Exact directory test: only files directly inside mFolder are kept.
              if (mFolder.equals(folder)) {
                String displayName = cursor.getString(1);//display_name
                MainListItem MainListItem = new MainListItem();
                MainListItem.setMedia_store_id(cursor.getLong(0));//_id
                if (!TextUtils.isEmpty(displayName))
                {
                  MainListItem.setDisplay_name(displayName);
                }
                else
                {
                  String fileName = data2.substring(data2.lastIndexOf('/') + 1);
                  MainListItem.setDisplay_name(fileName);
                }
                MainListItem.setDate_taken(cursor.getLong(2));//datetaken
                MainListItem.setDuration(cursor.getLong(3));//duration
                MainListItem.setMime_type(cursor.getString(4));//mime_type
                MainListItem.setData(data2);//data
                MainListItem.setSize(cursor.getLong(6));//_size
                MainListItem.setDate_modified(cursor.getLong(7));//date_modified
                //添加到列表
                fileList.add(MainListItem);
              }
              cursor.moveToNext();
            }
          }
          if (cursor != null) {
            cursor.close();
          }

          if (this.mListener != null)
          {
            L.i( "onFileListQueryComplete");
            this.mListener.onFileListQueryComplete(fileList, this.mIsManualQuery);
          }
          break;
      }
    }

    @NonNull
    private Folder.DataEntityFolder getDataEntityFolder(Folder folders, int folderIndex) {
      Folder.DataEntityFolder dataEntityFolder;
      if (folderIndex == folders.getData().size()) {
        folders.getData().add(new Folder.DataEntityFolder());
      }
      dataEntityFolder = folders.getData().get(folderIndex);
      if (dataEntityFolder.getData()==null) {
        dataEntityFolder.setData(new ArrayList<MainListItem>());
      }
      return dataEntityFolder;
    }
  }

  /**
   * Nothing happens when listener is null. The Handler binds to the caller's Looper, so the post
   * lands on the calling thread. v's tag must hold an Integer; when it no longer equals pos, as in
   * a list row reused for another item, no thumbnail is loaded.
   */
  public static synchronized void getThumbnail(final Context context, final ImageView v, final int pos, final long id, final String path, final OnGetThumbnailListener listener)
  {
   if (listener != null)
    {
      final Handler handler = new Handler();
      sFixedThreadPool.execute(new Runnable()
      {
        public void run()
        {
          int viewPos = ((Integer)v.getTag()).intValue();
          if (viewPos == pos)
          {
            Bitmap bitmap = null;
            synchronized (SYNC_OBJ)
            {
              // SYNC_OBJ lets only one of the six pool threads fetch a thumbnail at a time.
              bitmap = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), id, MediaStore.Video.Thumbnails.MINI_KIND, null);
            }
            if (bitmap != null)
            {
              // Keeps the full height and the left half of the width: a 512x384 thumbnail becomes
              // 256x384. The listener receives the crop, and the original is recycled.
              final Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() / 2, bitmap.getHeight());
              handler.post(new Runnable()
              {
                public void run()
                {
                  listener.OnGetThumbnail(path, newBitmap);
                }
              });
              bitmap.recycle();
            }
          }
        }
      });
    }
  }

  public static byte[] bitmapToBytes(Bitmap bm)
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();

    // PNG is lossless, so the quality value 100 has no effect.
    bm.compress(Bitmap.CompressFormat.PNG, 100, baos);

    return baos.toByteArray();
  }

  /**
   * The proxy must hold the connection before connect(), because its connected callback calls
   * scanFile on it. mimeTypes may be null; otherwise it needs an entry for each path. Returns null
   * if creating or connecting threw.
   */
  public static MediaScannerConnection scanFile(Context context, String[] paths, String[] mimeTypes, MediaScannerConnection.OnScanCompletedListener callback)
  {
    ClientProxy client = new ClientProxy(paths, mimeTypes, callback);
    MediaScannerConnection connection = null;
    try {
      connection = new MediaScannerConnection(context.getApplicationContext(), client);
      client.mConnection = connection;
      connection.connect();
    }catch(Exception e){
      e.printStackTrace();
      connection = null;
    }

    return connection;
  }

  /**
   * A null or already disconnected connection is skipped; the clear-thread state is reset as in
   * destroy.
   */
  public static void clear(MediaScannerConnection connection)
  {
    if ((connection != null) && (connection.isConnected()))
    {
      connection.disconnect();
    }
    sIsClearThreadRunning = false;
    sClearThread = null;
  }

  /**
   * Deletes play records whose path is not in mainList; for example, with mainList holding /a.mp4
   * and records for /a.mp4 and /b.mp4, /b.mp4's record goes. Calls made while
   * sIsClearThreadRunning is true are ignored, and this thread never resets the flag; the
   * clear(Context, …) thread, destroy and clear(MediaScannerConnection) do.
   */
  public static synchronized void clearPlayRecord(final Context context, final ArrayList<MainListItem> mainList)
  {
    if (!sIsClearThreadRunning)
    {
      sClearPlayRecordThread = null;
      sIsClearThreadRunning = true;
      sClearPlayRecordThread = new Thread(new Runnable()
      {
        public void run()
        {
          if (mainList != null)
          {
            int size = mainList.size();
            // Used as a set for constant-time path lookups.
            HashMap<String, Boolean> map = new HashMap<String, Boolean>(size);
            for (int i = 0; i < size; i++)
            {
              map.put(mainList.get(i).getData(), true);
            }
            List<PlayRecord> list = DBManager.queryAllPlayRecord(context);
            if(list != null)
            {
              for (PlayRecord pr : list)
              {
                if (map.get(pr.getPath()) == null)
                {
                  String path = pr.getPath();
                  Log.d("MediaScanner", "clear PlayRecorder path =" + path);
                  DBManager.deletePlayRecord(context, path);
                }
              }
            }
          }
        }
      }
      , "clear_playrecord");
      sClearPlayRecordThread.start();
    }
  }

  /**
   * Each call starts a new thread that drops auto-scan folders and manual items whose paths no
   * longer exist; unlike the main-list query, an existing directory passes this check. Setting the
   * flag false at the end lets clearPlayRecord run again.
   */
  public static synchronized void clear(final Context context, final ArrayList<MainListItem> mainList)
  {
    sClearThread = null;
    sClearThread = new Thread(new Runnable()
            {
              public void run()
              {
                List<AutoScanFolder> autoScanFolders = DBManager.queryAllAutoScanFolder(context);
                if (autoScanFolders != null)
                {
                  for (AutoScanFolder f : autoScanFolders)
                  {
                    String path = f.getPath();
                    Uri uri = Uri.parse(Uri.encode(path));
                    File file = new File(uri.getPath());
                    if (!file.exists())
                    {
                      DBManager.deleteAutoScanFolder(context, f);
                      Log.d("MediaScanner", "clear AutoScanFolder path =" + path);
                    }
                  }
                }
                List<MainListItem> manualList = DBManager.queryAllMainListDesc(context);
                if (manualList != null)
                {
                  for (MainListItem l : manualList)
                  {
                    String path = l.getData();
                    Uri uri = Uri.parse(Uri.encode(path));
                    File file = new File(uri.getPath());
                    if (!file.exists())
                    {
                      DBManager.deleteMainListItem(context, l);
                      Log.d("MediaScanner", "clear MainListItem path =" + path);
                    }
                  }
                }
                sIsClearThreadRunning = false;
              }
            }
            , "clear_db_thread");
    sClearThread.start();
  }
  /**
   * mNextPathIndex counts paths already handed to scanFile. With three paths, the connection scans
   * p0, each completion scans the next path, and p2's completion finds the index at 3, reports
   * only p2 to mListener, then disconnects. With no paths it disconnects at once, and mListener is
   * never called.
   */
  static class ClientProxy implements MediaScannerConnection.MediaScannerConnectionClient {
    private final MediaScannerConnection.OnScanCompletedListener mListener;
    private MediaScannerConnection mConnection;
    private final String[] mPaths;
    private final String[] mMimeTypes;
    private int mNextPathIndex;

    ClientProxy(String[] paths, String[] mimeTypes, MediaScannerConnection.OnScanCompletedListener client)
    {
      this.mPaths = paths;
      this.mMimeTypes = mimeTypes;
      this.mListener = client;
    }

    public void onMediaScannerConnected()
    {
      scanNextPath();
    }

    public void onScanCompleted(String path, Uri uri)
    {
      L.d("MediaScanner", "onScanCompleted");
      scanNextPath(path, uri);
    }

    /**
     * Starts the first path; its end branch has no finished scan to report, so it only
     * disconnects.
     */
    void scanNextPath() {
      if (this.mNextPathIndex >= this.mPaths.length)
      {
        L.i("搜索结束了么");
        this.mConnection.disconnect();
        return;
      }
      String mimeType = this.mMimeTypes != null ? this.mMimeTypes[this.mNextPathIndex] : null;
      this.mConnection.scanFile(this.mPaths[this.mNextPathIndex], mimeType);
      this.mNextPathIndex += 1;
    }

    void scanNextPath(String path, Uri uri)
    {
      if (this.mNextPathIndex >= this.mPaths.length)
      {
        L.i("搜索结束了么");
        if (mListener != null)
        {
          mListener.onScanCompleted(path, uri);
        }
        this.mConnection.disconnect();
        return;
      }
      String mimeType = this.mMimeTypes != null ? this.mMimeTypes[this.mNextPathIndex] : null;
      this.mConnection.scanFile(this.mPaths[this.mNextPathIndex], mimeType);
      this.mNextPathIndex += 1;
    }
  }
}
