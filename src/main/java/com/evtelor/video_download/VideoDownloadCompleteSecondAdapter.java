/*
 * Shows the completed downloads of one video as a list of swipeable rows, each with a delete
 * action behind it, a video thumbnail, and a checkbox in select mode. refreshInfo replaces the
 * list with the rows VideoDownloadDB returns for video_id, then redraws. getView binds each
 * recycled row and reattaches its click, touch and swipe listeners. Clicks play the file, delete
 * it, or toggle its db_id in deleteIdArray, whose size goes to the listener. openingSwipe, kept by
 * onSwipeChange, tracks the one open row. selectMode disables swiping, playing and single delete.
 * Thumbnails are extracted on a shared pool and posted back through handler.
 */
package com.evtelor.video_download;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtelor.R;
import com.evtelor.activity.DownloadActivity;
import com.evtelor.base.BaseActivity;
import com.evtelor.cardboard.CardBoardMainActivity;
import com.evtelor.common.L;
import com.evtelor.widget.HorizontalSwipeLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoDownloadCompleteSecondAdapter extends BaseAdapter implements HorizontalSwipeLayout.OnSwipeChangeListener {
    /**
     * Handler() binds to the looper of the thread running the constructor, so the adapter must be
     * built on the main thread for thumbnail posts to touch views safely.
     */
    final Handler handler = new Handler();
    /**
     * Static, so all adapter instances share these six worker threads for frame extraction.
     */
    public static final ExecutorService bitmapThreadPool = Executors.newFixedThreadPool(6);

    private Context mCtx;
    private LayoutInflater mInflater;

    public static interface VideoDownloadCompleteAdapterListener {
        void onSelectCountChange(int count);
    }

    private ArrayList<VideoDownloadInfo> list;
    private VideoDownloadDB mDB;
    /**
     * The -1 default is always overwritten by the constructor's argument.
     */
    private long video_id = -1; // only show infos with the field (video_id)

    public VideoDownloadCompleteSecondAdapter(Context mCtx, VideoDownloadDB db,
            long video_id) {
        super();
        this.mCtx = mCtx;
        this.mDB = db;
        this.list = new ArrayList<VideoDownloadInfo>();
        mInflater = LayoutInflater.from(mCtx);
        this.video_id = video_id;
        refreshInfo();
    }

    public void refreshInfo() {
        refreshInfo(false);
    }

    /**
     * At most one row is tracked as open; onSwipeChange closes the previous one when another
     * opens.
     */
    private HorizontalSwipeLayout openingSwipe = null;

    /**
     * The replaced data list is always redrawn. forceReload also forgets the open row.
     */
    public void refreshInfo(boolean forceReload) {
        if (forceReload) {
            openingSwipe = null;
        }
        if (list == null) {
            list = new ArrayList<VideoDownloadInfo>();
        }
        list.clear();

        // Reloading from the DB does not touch deleteIdArray, so selections keyed by db_id survive
        // a reload.
        list = mDB.getEpisodeCompleteDownloadInfos(video_id);
        // A null result becomes an empty list, so getCount returns 0 instead of throwing.
        if (list == null) {
            list = new ArrayList<VideoDownloadInfo>();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, not db_id, so they shift after any reload.
        return position;
    }

    /**
     * Holds the views found once per inflated row; it is stored as the row's tag and reused when
     * the row is recycled.
     */
    private static class ViewHolder {
        public HorizontalSwipeLayout msl;
        public View front_rl;
        public View back_rl;
        private TextView del_tv;

        private TextView title_tv;
        private TextView size_tv;

        private ImageView select_img;// "Select"

        private ImageView pic;
        private ImageView epi_img;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_download_complete_swipe,
                    parent, false);
            holder = new ViewHolder();
            holder.msl = (HorizontalSwipeLayout) convertView.findViewById(R.id.msl);
            holder.back_rl = convertView.findViewById(R.id.back_rl);
            holder.front_rl = convertView.findViewById(R.id.front_rl);

            holder.del_tv = (TextView) convertView.findViewById(R.id.del_tv);
            holder.title_tv = (TextView) convertView
                    .findViewById(R.id.title_tv);
            holder.size_tv = (TextView) convertView
                    .findViewById(R.id.size_tv);
            holder.select_img = (ImageView) convertView
                    .findViewById(R.id.select_img);
            holder.pic =(ImageView) convertView
                    .findViewById(R.id.pic);
            holder.epi_img =(ImageView) convertView
                    .findViewById(R.id.epi_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final VideoDownloadInfo info = list.get(position);
        // replace strips every ".uva" from the shown name, e.g. "ep1.uva" shows as "ep1".
        holder.title_tv.setText(info.file_name.replace(".uva", ""));
        holder.size_tv.setText(getSizeStr(info.file_size));
        holder.epi_img.setVisibility(View.GONE);
        // Listeners are reattached on each bind because a recycled row must capture this
        // position's info, not the previous one's.
        holder.del_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!selectMode) {
                    VideoDownloadManager mVideoDownloadManager = new VideoDownloadManager(
                            mCtx, null);
                    ArrayList<VideoDownloadInfo> temp = new ArrayList<VideoDownloadInfo>();
                    temp.add(info);
                    mVideoDownloadManager.deleteDownload(temp, true);
                    // forceReload also drops openingSwipe, since the deleted row was the one
                    // swiped open.
                    refreshInfo(true);
                    Handler handler = new Handler();
                    // One second after the delete, a DownloadActivity host refreshes its storage
                    // status. Other hosts get nothing.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            if (mCtx instanceof DownloadActivity) {
                                ((DownloadActivity) mCtx).refreshSdStatus();
                            }
                        }
                    }, 1000);
                }
            }
        });
        holder.front_rl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!selectMode) {
                    VideoDownloadUtils.setVideoHasPreview(mCtx, info.video_id);
                    // Only an is3D value of "360" opens the cardboard player. Every other value,
                    // including null, goes to the host's local player.
                    if (info.is3D != null && info.is3D.equals("360")) {
                        Intent intent = new Intent(mCtx,
                                CardBoardMainActivity.class);
                        intent.putExtra("path", info.save_path + info.file_name);
                        intent.putExtra("name", info.sub_title);
                        intent.putExtra("play_local", true);
                        mCtx.startActivity(intent);

                    } else {
                        playerVideo(info.sub_title, info.save_path
                                + info.file_name, info.is3D);
                    }
                }
            }
        });
        // The old image is cleared and the tag set to the new path before the task starts, so a
        // recycled row never keeps a stale thumbnail.
        holder.pic.setImageDrawable(null);
        holder.pic.setTag(R.id.pic, info.save_path + info.file_name);
        // The left-half crop applies only when is3D equals "is3D"; "360" rows get the full frame.
        // A new task runs on every bind, with no cache.
        bitmapThreadPool.execute(new BitmapRunnable(info.save_path + info.file_name, holder.pic, "is3D".equals(info.is3D) 
                
                ));
        if (selectMode) {
            holder.select_img.setVisibility(View.VISIBLE);
            boolean isSel = deleteIdArray.contains(info.db_id);
            if (isSel) {
                holder.select_img.setImageDrawable(mCtx.getResources()
                        .getDrawable(R.drawable.button_selected));
            } else {
                holder.select_img.setImageDrawable(mCtx.getResources()
                        .getDrawable(R.drawable.button_unchecked));
            }
            // A final copy is needed so the anonymous listener can update this row's checkbox.
            final ViewHolder temp = holder;
            holder.select_img.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (deleteIdArray.contains(info.db_id)) {
                        deleteIdArray.remove(info.db_id);
                        temp.select_img
                                .setImageDrawable(mCtx.getResources()
                                        .getDrawable(R.drawable.button_unchecked));
                    } else {
                        deleteIdArray.add(info.db_id);
                        temp.select_img.setImageDrawable(mCtx.getResources()
                                .getDrawable(R.drawable.button_selected));
                    }
                    if (listener != null) {
                        listener.onSelectCountChange(deleteIdArray.size());
                    }

                }
            });
        } else {
            holder.select_img.setVisibility(View.GONE);
        }
        holder.msl.setOnSwipeChangeListener(this);
        // listen the touch of front_rl; if "DownloadInfo" is opening; close it
        // and stop "OnItemClick"
        holder.front_rl.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While any row is open, touching a front view closes it and consumes the event,
                // so the tap does not also play the video.
                if (openingSwipe != null) {
                    openingSwipe.openView(false);
                    return true;
                }
                return false;
            }
        });
        holder.msl.setSwipeable(!selectMode);

        return convertView;
    }

    /**
     * Turns a byte count into two-decimal text, moving up a unit while the value exceeds 999. For
     * example, 5,000,000 gives 4882.81 KB, which is over 999, so 4.77 MB and "4.77MB". 1,020,000
     * gives 996.09 KB and stays "996.09KB".
     */
    private String getSizeStr(float size) {
        String unit = "KB";
        float temp = size / 1024;
        if (temp > 999) {
            temp = temp / 1024;
            unit = "MB";
        }
        if (temp > 999) {
            temp = temp / 1024;
            unit = "GB";
        }
        DecimalFormat df = new DecimalFormat("0.00");// 格式化小数
        String p = df.format(temp);// 返回的是String类型

        return p + unit;
    }

    /**
     * Clears tracking when the tracked row closes. When a row opens, any other open row is closed
     * first. So if A is open and B opens, A is closed and openingSwipe becomes B.
     */
    @Override
    public void onSwipeChange(HorizontalSwipeLayout view, boolean isOpen) {
        if (view == openingSwipe && !isOpen) {
            openingSwipe = null;
        }
        if (isOpen) {
            if (openingSwipe != null && view != openingSwipe) {
                openingSwipe.openView(false);
            }
            openingSwipe = view;
        }

    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Runs on a pool thread. Only the final setImageBitmap runs on handler's thread.
     */
    private class BitmapRunnable implements Runnable {
        private final ImageView image;
        private final String path;
        private final boolean is3D;

        public BitmapRunnable(String _path, ImageView _image, boolean _is3D) {
            image = _image;
            path = _path;
            is3D = _is3D;

        }

        public void run() {
            final Bitmap bitmap = getVideoThumbnail(path, is3D);
            if (bitmap != null) {
                handler.post(new Runnable() {

                    public void run() {
                        // The row may have been rebound to another file during extraction. The tag
                        // comparison drops thumbnails that no longer match.
                        if (path.equals(image.getTag(R.id.pic))) {
                            image.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }

    }

    /**
     * Failures in setDataSource or frame extraction are logged and yield null. The retriever is
     * released in every case. For an is3D file the left half is kept, e.g. 1920x1080 becomes
     * 960x1080.
     */
    public Bitmap getVideoThumbnail(String uri, boolean is3D) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(uri);
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (bitmap != null) {
            if (is3D) {
                return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() / 2,
                        bitmap.getHeight());
            } else {
                return bitmap;
            }
        } else {
            return null;
        }
    }

    /**
     * Plays only when the context is a BaseActivity; otherwise the call just logs.
     */
    private void playerVideo(String name, String path, String is3d) {

        L.i("mCtx instanceof BaseActivity=" + (mCtx instanceof BaseActivity));
        L.i("path=" + path + "name=" + name);
        if (mCtx instanceof BaseActivity) {
            ((BaseActivity) mCtx).playLocalVideo(path, name, is3d);
        }
    }

    private boolean selectMode = false;

    /**
     * cleanSelect runs after the reload, so leaving or entering select mode always starts with
     * nothing selected and reports 0.
     */
    public void setSelectMode(boolean select) {
        selectMode = select;
        refreshInfo(true);
        cleanSelect();
    }

    private VideoDownloadCompleteAdapterListener listener;

    /**
     * Selects the db_id of every row currently loaded, reports the count, then reloads so every
     * checkbox redraws as selected.
     */
    public void selectAll() {
        deleteIdArray.clear();
        for (int i = 0; i < list.size(); i++) {
            deleteIdArray.add(list.get(i).db_id);
        }
        if (listener != null) {
            listener.onSelectCountChange(deleteIdArray.size());
        }
        refreshInfo(true);

    }

    public void cleanSelect() {
        deleteIdArray.clear();
        if (listener != null) {
            listener.onSelectCountChange(0);
        }
        refreshInfo(true);
    }

    /**
     * Selected db_ids. Lookups are linear scans of the ArrayList.
     */
    private ArrayList<Long> deleteIdArray = new ArrayList<Long>();

    /**
     * Only rows in the current list whose db_id is selected are deleted; selected ids not in the
     * list are ignored. cleanSelect then clears the selection, reports 0 and reloads, and the
     * host's storage status refreshes after one second.
     */
    public void deleteSelect() {
        VideoDownloadManager mVideoDownloadManager = new VideoDownloadManager(
                mCtx, null);
        ArrayList<VideoDownloadInfo> temp = new ArrayList<VideoDownloadInfo>();
        VideoDownloadInfo tempInfo;
        for (int i = 0; i < list.size(); i++) {
            tempInfo = list.get(i);
            long id = tempInfo.db_id;
            if (deleteIdArray.contains(id)) {
                temp.add(tempInfo);
            }
        }
        mVideoDownloadManager.deleteDownload(temp, true);
        cleanSelect();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (mCtx instanceof DownloadActivity) {
                    ((DownloadActivity) mCtx).refreshSdStatus();
                }
            }
        }, 1000);
    }

    /**
     * May be null, since every notification checks for null first.
     */
    public void setListener(VideoDownloadCompleteAdapterListener listener) {
        this.listener = listener;
    }
}
