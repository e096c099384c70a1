/*
 * Shows local video entries in swipeable rows with a thumbnail, a name and a size, in one of two
 * modes. In normal mode a tap starts MoviePlayerGLActivity on the tapped file. In delete mode a
 * tap toggles that item's selection, which is kept in mDeletedMap. convert reads that map to draw
 * checkmarks, the select and count helpers read it too, and the caller-supplied deletenumber and
 * allchoose labels are updated as the selection changes. doDeleteSelected removes selected entries
 * from the database and the list, can also delete the files and their media store rows in batches,
 * then posts back to the calling thread to clear the selection and refresh.
 */
package com.evtelor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatia.playerinterface.MoviePlayerGLActivity;
import com.zaltatia.playerinterface.Utils;
import com.evtelor.R;
import com.evtelor.activity.MainListActivity;
import com.evtelor.base.MyApplication;
import com.evtelor.common.CommonUtils;
import com.evtelor.common.FileUtils;
import com.evtelor.common.L;
import com.evtelor.common.MediaScanner;
import com.evtelor.common.OnGetThumbnailListener;
import com.evtelor.db.DBManager;
import com.evtelor.db.MainListItem;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import superlibrary.adapter.BaseViewHolder;
import superlibrary.adapter.SuperBaseAdapter;
import superlibrary.recycleview.swipemenu.SuperSwipeMenuLayout;

public class MainListAdapter extends SuperBaseAdapter<MainListItem> {
    public static final int VIEW_MODE_NORMAL = 1;
    public static final int VIEW_MODE_DELETE = 2;
    /**
     * Holds either VIEW_MODE_NORMAL or VIEW_MODE_DELETE. convert and the click handler decide what
     * a row shows and what a tap does from this value.
     */
    public int mViewMode = VIEW_MODE_NORMAL;
    /**
     * An item is selected when it is a key in this map. Within this class the value is only ever
     * put as true.
     */
    public HashMap<MainListItem, Boolean> mDeletedMap;
    /**
     * Assigned from outside the class. In delete mode the row click handler writes to both labels,
     * so they must be set before delete mode is used.
     */
    public TextView deletenumber;
    public TextView allchoose;
    private static final String TAG = "MainListAdapter";
    private MainListActivity mContext;
    private static final int TYPE_ITEM = 0;
    private int mItemHeight;
    public MainListAdapter(MainListActivity context, List<MainListItem> data) {
        super(context, data);
        mContext=context;
        mDeletedMap = new HashMap<MainListItem, Boolean>();
    }

    /**
     * Unlike changeViewMode, this keeps the current selection in mDeletedMap.
     */
    public void setMode(int type) {
        mViewMode = type;
        initChoose();
        notifyDataSetChanged();
    }

    public void initChoose() {


    }


    /**
     * Deletes whatever is currently in mDeletedMap while keeping the files on disk (isRealDeleting
     * is false).
     */
    public void deleteData(int position) {
        doDeleteSelected(false);
        notifyDataSetChanged();
    }

    public void changeViewMode(int viewMode) {
        mViewMode = viewMode;
        mDeletedMap.clear();
        initChoose();
        notifyDataSetChanged();
    }

    public boolean isViewModeNormal() {
        return mViewMode == VIEW_MODE_NORMAL;
    }

    public boolean isViewModeDelete() {
        return mViewMode == VIEW_MODE_DELETE;
    }
    /**
     * Null or empty input clears the list. Otherwise mData is refilled in place, so it stays the
     * same list object and the passed list is not kept. When mData is empty, the second and third
     * branches give the same result.
     */
    public void changeData(ArrayList<MainListItem> list) {
        if (list==null||list.size()==0){
            mData.clear();
           notifyDataSetChanged();
        }else if(mData.size()==0&&list!=null&&list.size()>0){
            mData.addAll(list);
            notifyDataSetChanged();
        } else{
        mData.clear();
            mData.addAll(list);
        notifyDataSetChanged();
    }}

    /**
     * After this call the map size equals mData.size(), so isSelectAll returns true until the list
     * or selection changes.
     */
    public void selectAll() {
        int size = mData.size();
        mDeletedMap.clear();
        for (int i = 0; i < size; i++) {
            mDeletedMap.put(mData.get(i), true);
        }
        notifyDataSetChanged();
    }

    public void unSelectAll() {
        mDeletedMap.clear();
        notifyDataSetChanged();
    }

    /**
     * Does nothing for a null item or an empty path. Otherwise it removes only the database row;
     * mData and the screen are left unchanged here.
     */
    public void deleteSingleItem(MainListItem key) {
        if (key != null && !TextUtils.isEmpty(key.getData())) {
            String path = key.getData();
            String folder = path.substring(0, path.lastIndexOf('/')) + "/";
            DBManager.deleteMainListItem(mContext, path);
        }

    }

    /**
     * 批量删除
     */
    public void doDeleteSelected(final boolean isRealDeleting) {
        // The iterator is created here, and the entries are walked inside the transaction runnable
        // below.
        final Iterator<?> it = mDeletedMap.entrySet().iterator();
        // Collects the paths of deleted files so their media store rows can be removed several at
        // a time.
        final ArrayList<String> whereArgs = new ArrayList<String>();

        // The Handler binds to the Looper of the thread calling doDeleteSelected, so the UI work
        // posted below runs on that thread. Creating it on a thread without a Looper throws.
        final Handler mHandler = new Handler();

        DBManager.getDaoSession(mContext).runInTx(new Runnable() {

            @Override
            public void run() {

                long statTime = System.currentTimeMillis();
                while (it.hasNext()) {
                    Map.Entry<?, ?> entry = (Map.Entry<?, ?>) it.next();
                    MainListItem key = (MainListItem) entry.getKey();
                    if (key != null) {
                        String path = key.getData();
                        // The folder keeps the trailing slash. For example "/a/b/c.mp4" gives
                        // "/a/b/", which is the form passed to the auto-scan folder lookups.
                        String folder = path.substring(0, path.lastIndexOf('/')) + "/";
                        DBManager.deleteMainListItem(mContext, path);
                        // This removes from mData, not from mDeletedMap, so the map iterator in
                        // use stays valid.
                        mData.remove(key);

                        //删除真实文件
                        if (isRealDeleting) {

                            // Uri.encode escapes every reserved character, including '/', so names
                            // containing '#' or '?' are not split into URI parts. getPath then
                            // decodes the string back to the plain file path.
                            Uri fullPath = Uri.parse(Uri.encode(path));
                            FileUtils.deleteFile(fullPath.getPath());
                            whereArgs.add(path);
                            DBManager.deletePlayRecord(mContext, path);
                        }

                        //该文件所属文件夹在自动扫描列表中时，取消该文件夹的自动扫描，并把同文件夹的其余条目单独加入列表
                        if (!isRealDeleting && DBManager.hasAutoScanFolder(mContext, folder)) {
                            DBManager.deleteAutoScanFolder(mContext, folder);
                            for (MainListItem item : mData) {
                                String itemFolder = item.getData().substring(0, item.getData().lastIndexOf('/')) + "/";
                                if (itemFolder.equals(folder)) {
                                    DBManager.insertMainListItem(mContext, item);
                                }
                            }
                        }

                        //每达到一定数量一起在数据表中清理一次
                        if (isRealDeleting && whereArgs.size() >= 6) {
                            MediaScanner.deleteItemInMediaStore(mContext, whereArgs.toArray(new String[whereArgs.size()]));
                            whereArgs.clear();
                        }
                    }

                }
                Log.d(TAG, "doDeleteSelected delete item end =" + whereArgs.size());
                if (whereArgs.size() > 0) {
                    MediaScanner.deleteItemInMediaStore(mContext, whereArgs.toArray(new String[whereArgs.size()]));
                }


                // Clearing the selection and redrawing happen on the Handler's thread. The
                // activity is told to leave delete handling only when still in delete mode.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mDeletedMap.clear();
                        notifyDataSetChanged();
                        if (isViewModeDelete()) {
                            mContext.doDeleteBack();
                        }
                    }
                });

                long endTime = System.currentTimeMillis();
                Log.d(TAG, "delete main items costTime =" + (endTime - statTime));
            }
        });

    }


    /**
     * Compares counts only. An empty list with no selection also counts as all selected, because 0
     * equals 0.
     */
    public boolean isSelectAll() {
        return mDeletedMap.entrySet().size() == mData.size();
    }

    public boolean isSelectSome() {
        return mDeletedMap.entrySet().size() > 0;
    }

    public int selectCount() {
        return mDeletedMap.entrySet().size();
    }


    @Override
    protected void convert(final BaseViewHolder holder, final MainListItem item, final int position) {
        // The row layout's root must be a SuperSwipeMenuLayout, or this cast throws.
        final SuperSwipeMenuLayout superSwipeMenuLayout = ((SuperSwipeMenuLayout) holder.itemView);
        superSwipeMenuLayout.setSwipeEnable(true);
        final ImageView pic = holder.getView(R.id.pic);
        // Recycled rows first get the default thumbnail, and the tag records the position this row
        // is bound to; the click handler reads that tag back.
        pic.setImageResource(R.drawable.default_thumb);
        pic.setTag(position);

        MediaScanner.getThumbnail(mContext, pic, position, item.getMedia_store_id(),item.getData(),new OnGetThumbnailListener() {
            @Override
            public void OnGetThumbnail(String path, Bitmap bitmap) {
                // The bitmap is used only if its path matches this item's path.
                if(item.getData().equals(path)){
                    pic.setImageBitmap(bitmap);
                }

            }
        });

        //点击
        superSwipeMenuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtils.isFastDoubleClick()) {
                    // Reads the position stored in the tag at bind time and looks the item up in
                    // mData at click time.
                    int pos = (int) pic.getTag();
                    MainListItem item = mData.get(pos);
                    String path = item.getData();

                    //当前点击的文件可能已经不存在了,则删除这条记录
                    if (!TextUtils.isEmpty(path)) {
                        File file = new File(path);
                        // A missing or zero-length file shows a toast, drops its database row and
                        // stops here, so playback never starts.
                        if ((!file.exists()) || (file.exists() && file.length() <= 0)) {
                            mContext.showMeToast("该文件不存在");
                            deleteSingleItem(item);
                            return;
                        }
                    }
                    // getListByItem returns a one-element list, so the player is given only the
                    // tapped video.
                    ArrayList<com.zaltatia.playerinterface.MainListItem> list = getListByItem(item);
                    if (isViewModeNormal() && list != null && list.size() > 0) {
                        //点击文件后的点击操作
                        Intent intent = new Intent(mContext, MoviePlayerGLActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("localname", list.get(0).getDisplay_name());
                        bundle.putInt("postion", 0);
                        MyApplication.currentTitle = list.get(0).getDisplay_name();
                        bundle.putInt("VideoInfoStreamType", 3);// 3表示播放本地视频
                        bundle.putString("VideoInfoVideoName",
                                list.get(0).getDisplay_name());
                        ArrayList<String> wordList = new ArrayList<String>();
                        wordList.add(list.get(0).getData());
                        bundle.putString("VideoInfoVideoUrl", wordList.get(0));
                        bundle.putStringArrayList("OnLineVideoUrlList", wordList);
                        bundle.putBoolean("is3DPhone",CommonUtils.is3DPhone());
                        L.i("CommonUtils.is3DPhone()" + "=" + CommonUtils.is3DPhone());
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.putParcelableArrayListExtra("video_list", list);
                        intent.putExtra("repeat_type", Utils.RepeatType.SINGLE_NOREPEAT);
                        // These are the default display's size. The reflective getRealMetrics call
                        // below can raise each side to the larger real value. If that call fails,
                        // the stack trace is printed and these values are kept.
                        WindowManager wm = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                        int width = wm.getDefaultDisplay().getWidth();
                        int height = wm.getDefaultDisplay().getHeight();

                        Display display = wm.getDefaultDisplay();
                        DisplayMetrics dm = new DisplayMetrics();

                        try {
                            @SuppressWarnings("rawtypes")
                            Class c = Class.forName("android.view.Display");
                            @SuppressWarnings("unchecked")
                            Method method = c.getMethod("getRealMetrics",
                                    DisplayMetrics.class);
                            method.invoke(display, dm);
                            int sw = Math.abs(dm.widthPixels - width);
                            int sh = Math.abs(dm.heightPixels - height);
                            width = Math.max(dm.widthPixels, width);
                            height = Math.max(dm.heightPixels, height);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        float mXStartL = 0;
                        float mYStartL = 0;
                        float mXStartR = 0;
                        float mYStartR = 0;

                        L.i("width=" + width + "height=" +
                                height);
                        float mSceneWidth;
                        float mSceneHeight;
                        // Taking the longer side as width makes the layout landscape whichever way
                        // the device is held.
                        float fWidth = Math.max(width, height);
                        float fHeight = Math.min(width, height);

                        float mWidthL, mHeightL;
                        float mWidthR, mHeightR;
                        int osx = 0;
                        int osy = 0;
                        //计算左右两个画面的位置和大小
                        int sumjiange = 20;
                        float siglejiange = 4;
                        // Worked example for 1920x1080: biliI is 4, the total gap is 80, and each
                        // scene is 920 wide and 517.5 high, under the 540 cap. The left scene
                        // starts at x=20, y=281.25, and the right one at x=20+920+40=980.
                        float biliI = siglejiange * fWidth / 1920.0f;
                        float totalGapWidth = (sumjiange * biliI);
                        mSceneWidth = (fWidth - totalGapWidth) / 2.0f;
                        mSceneHeight = mSceneWidth * 9 / 16;
                        // Caps the scene height at half the short side. For 2560x1080, biliI is
                        // about 5.33, the scene is about 1226.7 wide and 690 high, so the height
                        // is cut to 540.
                        if (mSceneHeight > (int) (fHeight / 2)) {
                            mSceneHeight = (int) (fHeight / 2);
                        }
                        mXStartL = osx + ((5 * biliI));
                        mYStartL = osy + (fHeight - mSceneHeight) / 2.0f;

                        mWidthL = 0 + mSceneWidth;
                        mHeightL = 0 + mSceneHeight;
                        mXStartR = mXStartL + mSceneWidth + (10 * biliI);
                        mYStartR = mYStartL;
                        mWidthR = mWidthL;
                        mHeightR = mHeightL;
                        int loadingIconWidth = 100;
                        int loadingIconHeight = 100;


                        // Order is left x, y, width, height, then right x, y, width, height, then
                        // the loading icon's width and height. Values are cast to int, so 281.25
                        // becomes 281.
                        int[] vrposition = new int[10];
                        vrposition[0] = (int) mXStartL;
                        vrposition[1] = (int) mYStartL;
                        vrposition[2] = (int) mWidthL;
                        vrposition[3] = (int) mHeightL;
                        vrposition[4] = (int) mXStartR;
                        vrposition[5] = (int) mYStartR;
                        vrposition[6] = (int) mWidthR;
                        vrposition[7] = (int) mHeightR;
                        vrposition[8] = loadingIconWidth;
                        vrposition[9] = loadingIconHeight;
                        L.i("mXStartL=" + mXStartL + "mYStartL=" + mYStartL + "mWidthL=" + mWidthL + "mHeightL=" + mHeightL + "mXStartR=" + mXStartR + "mYStartR=" + mYStartR);
                        intent.putExtra("vrposition", vrposition);

                        intent.putExtras(bundle);
                        // Starts the player and expects a result under request code 100.
                        mContext.startActivityForResult(intent, 100);
                    } else if (isViewModeDelete()) {
                        // The choose view's selected state before the toggle says whether this
                        // item was already marked. The map and both labels are updated to match.
                        final ImageView choose = (ImageView) v.findViewById(R.id.choose);
                        boolean selct = choose.isSelected();
                        choose.setSelected(!selct);
                        if (selct) {//已经选上了
                            mDeletedMap.remove(item);
                            if (!isSelectAll()) {
                                allchoose.setText("全选");
                            }
                            if (mDeletedMap.size() == 0) {
                                deletenumber.setText("删除");
                            } else {
                                deletenumber.setText("删除(" + mDeletedMap.entrySet().size() + ")");
                            }
                        } else {//没选上选上
                            mDeletedMap.put(item, true);
                            if (isSelectAll()) {
                                allchoose.setText("取消全选");
                            }
                            if (mDeletedMap.size() == 0) {
                                deletenumber.setText("删除");
                            } else {
                                deletenumber.setText("删除(" + mDeletedMap.entrySet().size() + ")");
                            }
                        }
                        initChoose();

                    }
                }
            }
        });
        TextView title = holder.getView(R.id.title);
        title.setText(item.getDisplay_name());
        holder.setOnClickListener(R.id.btDelete, new SuperBaseAdapter.OnItemChildClickListener());
        //大小
        TextView videosize = holder.getView(R.id.videosize);
        videosize.setText(MediaScanner.getFileSize(mContext, item.getSize()));
        View choose_rl = holder.getView(R.id.choose_rl);
        ImageView choose = holder.getView(R.id.choose);
        // Views are recycled, so the choose views' visibility and selected state are set again on
        // every bind from the mode and mDeletedMap.
        if (isViewModeDelete()) {
            choose.setVisibility(View.VISIBLE);
            choose_rl.setVisibility(View.VISIBLE);
            Boolean bool = mDeletedMap.get(item);
            if (bool != null && bool) {
                choose.setSelected(true);
            } else {
                choose.setSelected(false);
            }
        } else {
            choose_rl.setVisibility(View.GONE);
            choose.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getItemViewLayoutId(int viewType, MainListItem data) {

        // Every row uses the same layout whatever the view type.
        return R.layout.adapter_localvideo_layout;
    }
    /**
     * Copies the item's nine fields into the player library's MainListItem type and returns them
     * as a one-element list.
     */
    public ArrayList<com.zaltatia.playerinterface.MainListItem> getListByItem(MainListItem item) {
        ArrayList<com.zaltatia.playerinterface.MainListItem> list = new ArrayList<com.zaltatia.playerinterface.MainListItem>();
        com.zaltatia.playerinterface.MainListItem temp = new com.zaltatia.playerinterface.MainListItem(
                item.getId(),
                item.getMedia_store_id(),
                item.getDisplay_name(),
                item.getDate_taken(),
                item.getDuration(),
                item.getMime_type(),
                item.getData(),
                item.getSize(),
                item.getDate_modified()

        );
        list.add(temp);
        return list;
    }
    /**
     * Same conversion as getListByItem, applied to every entry. The parameter shadows the
     * adapter's own mData field.
     */
    public ArrayList<com.zaltatia.playerinterface.MainListItem> getList(ArrayList<MainListItem> mData) {
        ArrayList<com.zaltatia.playerinterface.MainListItem> list = new ArrayList<com.zaltatia.playerinterface.MainListItem>();
        for (MainListItem item : mData) {
            com.zaltatia.playerinterface.MainListItem temp = new com.zaltatia.playerinterface.MainListItem(
                    item.getId(),
                    item.getMedia_store_id(),
                    item.getDisplay_name(),
                    item.getDate_taken(),
                    item.getDuration(),
                    item.getMime_type(),
                    item.getData(),
                    item.getSize(),
                    item.getDate_modified()

            );
            list.add(temp);
        }

        return list;
    }


}
