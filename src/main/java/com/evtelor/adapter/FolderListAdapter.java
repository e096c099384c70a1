/*
 * Shows the videos of several folders as one flat list with tick boxes, and saves the user's picks
 * to the database. changeData joins each folder's items into mData and records per-folder counts
 * in group, so getGroup and getChild can map a flat position back to a folder and an index inside
 * it. Selection lives at two levels: adapter maps keyed by folder and each folder's own maps keyed
 * by item, each with a current and an original snapshot loaded from the database. Row clicks
 * change the current item maps, reset restores the snapshots, and doSelect (also reached through
 * Add) writes the differences in one transaction.
 */
package com.evtelor.adapter;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtelor.R;
import com.evtelor.activity.FolderListActivity;
import com.evtelor.common.FilePath;
import com.evtelor.common.L;
import com.evtelor.common.MediaScanner;
import com.evtelor.common.OnGetThumbnailListener;
import com.evtelor.db.AutoScanFolder;
import com.evtelor.db.DBManager;
import com.evtelor.db.MainListItem;
import com.evtelor.entity.Folder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import superlibrary.adapter.BaseViewHolder;
import superlibrary.adapter.SuperBaseAdapter;
import superlibrary.recycleview.swipemenu.SuperSwipeMenuLayout;

public class FolderListAdapter extends SuperBaseAdapter<MainListItem> {
    private static final String TAG = "FolderListAdapter";
    /**
     * Folders currently shown; public, and read by row binding, the selection helpers and
     * doSelect.
     */
    public ArrayList<Folder.DataEntityFolder> mList;
    /**
     * Assigned from outside this adapter: initSelectedItem and initFirstChoose set allchoose's
     * selected state, and the row click handler keeps a running count in addnumber's Integer tag.
     */
    public TextView allchoose, addnumber;
    private FolderListActivity mContext;
    private LayoutInflater flater;
    private String path = FilePath.getSDCardPath();
    /**
     * Folder-level selection: a folder is present, mapped to true, when it counts as selected.
     */
    private HashMap<Folder.DataEntityFolder, Boolean> mSelectedMap;// 选择视频
    /**
     * Folder-level snapshot of the selection as loaded from the database; doSelect compares it
     * with mSelectedMap.
     */
    private HashMap<Folder.DataEntityFolder, Boolean> mOriginalSelectedMap;

    public void Add() {
        doSelect();
    }

    /**
     * Undoes unsaved item clicks by copying each folder's original item snapshot back into its
     * current map.
     */
    public void reset() {
        for (Folder.DataEntityFolder obj : mList) {
            obj.mSelectedMap.clear();
            obj.mSelectedMap.putAll(obj.mOriginalSelectedMap);
        }
        notifyDataSetChanged();
    }

    /**
     * Rebuilds both item maps of every folder from the database and returns true only when every
     * item of every folder is selected; an empty or null list returns false. Every item of a
     * folder stored as auto-scan is selected, otherwise each item is looked up on its own.
     * Example: folder A is auto-scan with 3 items and folder B has 2 items, one of them stored, so
     * A gets 3 entries, B gets 1, and the result is false.
     */
    public boolean initChildSelectedItem() {
        if (mList == null || mList.size() == 0) return false;
        boolean allselected = true;
        for (Folder.DataEntityFolder foder : mList) {
            foder.mSelectedMap.clear();
            foder.mOriginalSelectedMap.clear();
            boolean isAllSelected = DBManager.hasAutoScanFolder(mContext, foder.getFolder());
            int size = foder.getData().size();
            for (int i = 0; i < size; i++) {
                boolean has = false;
                if (isAllSelected) {
                    foder.mSelectedMap.put(foder.getData().get(i), true);
                    has = true;
                } else {
                    // isHasFileItem also records the item in the current map when it is found.
                    has = isHasFileItem(foder.getData().get(i), foder.mSelectedMap);
                }
                if (has) {
                    foder.mOriginalSelectedMap.put(foder.getData().get(i), true);
                } else {
                    allselected = false;
                }
            }
        }
        return allselected;
    }

    /**
     * Returns whether the item's path is stored as a main-list row, and marks the item selected in
     * the given map when it is.
     */
    private boolean isHasFileItem(MainListItem item, HashMap<MainListItem, Boolean> mSelectedMap) {
        boolean has = DBManager.hasMainListItem(mContext, item.getData());
        Log.d(TAG, "has =" + has + ", item.getData() =" + item.getData());
        if (has) mSelectedMap.put(item, true);
        return has;
    }

    public FolderListAdapter(FolderListActivity context) {
        super(context);
        this.mContext = context;
        mSelectedMap = new HashMap<Folder.DataEntityFolder, Boolean>();
        mOriginalSelectedMap = new HashMap<Folder.DataEntityFolder, Boolean>();
        this.flater = LayoutInflater.from(context);
    }


    /**
     * Item count per folder, in mList order; folders with no items keep 0, so their flat range is
     * empty.
     */
    private int[] group;
    private ExpandableListView listView;
    /**
     * Selects which item map convert reads: 0 shows the current selection, any other value shows
     * the original snapshot.
     */
    private int type = 0;

    /**
     * Replaces the shown folders, then rebuilds the flat item list, the group counts and both
     * selection levels before letting the activity refresh its views. The item maps must be built
     * before initSelectedItem, since each folder's maps are what rows and doSelect use.
     */
    public void changeData(ArrayList<Folder.DataEntityFolder> list) {
        this.mList = list;
        mData.clear();
        type = 0;
        mSelectedMap = new HashMap<Folder.DataEntityFolder, Boolean>(mData.size());
        mOriginalSelectedMap = new HashMap<Folder.DataEntityFolder, Boolean>(mData.size());
        if (mList != null && mList.size() > 0) {
            group = new int[mList.size()];
            for (int i = 0; i < mList.size(); i++) {
                if (mList.get(i).getData() != null && mList.get(i).getData().size() > 0) {
                    mData.addAll(mList.get(i).getData());
                    group[i] = mList.get(i).getData().size();
                }
            }
        }
        initChildSelectedItem();
        initSelectedItem();
        mContext.initView(mList);
    }

    /**
     * Maps a flat position to its folder index by adding up group counts until the position falls
     * inside the running total. Example: group {3,0,2}, position 4: totals 3, 3, 5, so 4 < 5 gives
     * folder 2. A position past the last item returns 0.
     */
    public int getGroup(int position) {
        if (group.length > 0) {
            int i = 0;
            for (int t = 0; t < group.length; t++) {
                i += group[t];
                if (position < i) {
                    return t;
                }
            }
            return 0;
        } else {
            return 0;
        }
    }

    /**
     * Maps a flat position to its index inside its folder, using the same running total as
     * getGroup. Example: group {3,0,2}, position 4 gives 4 - (5 - 2) = 1. A position past the last
     * item returns 0.
     */
    public int getChild(int position) {
        int i = 0;
        if (group.length > 0) {
            for (int t = 0; t < group.length; t++) {
                i += group[t];
                if (position < i) {
                    return position - (i - group[t]);
                }
            }
        }
        return 0;
    }

    /**
     * Marks every folder and every item of every folder as selected, then refreshes.
     */
    public void selectAll() {
        mSelectedMap.clear();
        int size = mList.size();
        for (int i = 0; i < size; i++) {
            Folder.DataEntityFolder folder = mList.get(i);
            mSelectedMap.put(folder, true);
            int size2 = folder.getData().size();
            for (int j = 0; j < size2; j++) {
                MainListItem item = folder.getData().get(j);
                folder.mSelectedMap.put(item, true);
            }
        }
        notifyDataSetChangedTrue();
    }

    /**
     * Refreshes the list only while mList is set.
     */
    public void notifyDataSetChangedTrue() {
        if (mList != null) {
            notifyDataSetChanged();
        }
    }


    /**
     * Replaces the given item map with an entry for each item in data, so it holds exactly those
     * items.
     */
    public void selectChildAll(HashMap<MainListItem, Boolean> cSelectedMap, List<MainListItem> data) {
        cSelectedMap.clear();
        int size = data.size();
        for (int i = 0; i < size; i++) {
            MainListItem item = data.get(i);
            cSelectedMap.put(item, true);

        }
        notifyDataSetChangedTrue();
    }


    /**
     * Clears the folder-level selection and every folder's current item map.
     */
    public void unSelectAll() {
        mSelectedMap.clear();
        int size = mList.size();
        for (int i = 0; i < size; i++) {
            Folder.DataEntityFolder folder = mList.get(i);
            folder.mSelectedMap.clear();
        }
        notifyDataSetChangedTrue();
    }


    /**
     * Needs mList non-null and allchoose assigned. mSelectedMap is cleared first, so
     * isItemHasSelected finds each folder selected only through the database, and each selected
     * folder also goes into the original snapshot. The select-all control is then ticked when
     * every folder is selected.
     */
    public void initSelectedItem() {
        mSelectedMap.clear();
        mOriginalSelectedMap.clear();
        int size = mList.size();
        for (int i = 0; i < size; i++) {
            boolean has = isItemHasSelected(mList.get(i));
            if (has) {
                mOriginalSelectedMap.put(mList.get(i), true);
            }
        }
        boolean ifchoose = isSelectAll(mSelectedMap);
        allchoose.setSelected(ifchoose);
        notifyDataSetChangedTrue();
    }

    /**
     * True when the folder maps differ in size or any folder's value differs from its original
     * value; equal sizes with matching values mean nothing changed.
     */
    public boolean isDataModify() {
        if (mSelectedMap.entrySet().size() == mOriginalSelectedMap.entrySet().size()) {
            for (Map.Entry<Folder.DataEntityFolder, Boolean> entry : mSelectedMap.entrySet()) {
                Folder.DataEntityFolder key = entry.getKey();
                if (mSelectedMap.get(key) != mOriginalSelectedMap.get(key)) {
                    return true;
                }
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * True when the map has one entry per folder shown; the map only ever stores true in this
     * class.
     */
    public boolean isSelectAll(HashMap<Folder.DataEntityFolder, Boolean> mSelectedMap) {
        return mList != null && mSelectedMap.entrySet().size() == mList.size();
    }

    /**
     * True only when the map has as many entries as data and every value is true; an empty map
     * with empty data gives true.
     */
    public boolean isChildSelectAll(HashMap<MainListItem, Boolean> mSelectedMap, ArrayList<MainListItem> mData) {
        boolean ifchoose = false;
        if (mSelectedMap.entrySet().size() == mData.size()) {
            for (Map.Entry<MainListItem, Boolean> entry : mSelectedMap.entrySet()) {
                MainListItem key = entry.getKey();
                boolean bool = mSelectedMap.get(key) != null ? mSelectedMap.get(key) : false;
                if (!bool) {
                    return ifchoose;
                }
            }
            ifchoose = true;
        }
        return ifchoose;
    }


    /**
     * Saves the selection in one DAO session transaction, so a failure partway leaves no partial
     * writes. The first two loops delete auto-scan rows of folders that lost their selection and
     * insert rows, with count 0, for newly selected folders. The last loop works per folder: it
     * deletes every originally selected item, then inserts every currently selected one, so an
     * item both before and now ends with a single row. Selected items are also appended to the
     * activity's mMainList.
     */
    public void doSelect() {
        DBManager.getDaoSession(mContext).runInTx(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry<Folder.DataEntityFolder, Boolean> entry : mOriginalSelectedMap
                        .entrySet()) {
                    Folder.DataEntityFolder key = entry.getKey();
                    Boolean nowSelected = mSelectedMap.get(key);
                    String folder = key.getFolder();
                    if (nowSelected == null || !nowSelected) {
                        DBManager.deleteAutoScanFolder(mContext, folder);
                        Log.e("way", "--------------" + key.getData().size());
                    }
                }
                for (Map.Entry<Folder.DataEntityFolder, Boolean> entry : mSelectedMap
                        .entrySet()) {
                    Folder.DataEntityFolder key = entry.getKey();
                    Boolean wasSelected = mOriginalSelectedMap.get(key);
                    Log.e("way", "++++++++" + mContext.mMainList.size());
                    String folder = key.getFolder();
                    if (wasSelected == null || !wasSelected) {
                        AutoScanFolder item = new AutoScanFolder();
                        item.setPath(folder);
                        item.setCount(0);
                        DBManager.insertAutoScanFolder(mContext, item);
                    }
                }
                for (Folder.DataEntityFolder obj : mList) {
                    // Whenever a folder had or has item selections, its auto-scan row is deleted
                    // here and again below.
                    if (obj.mOriginalSelectedMap.size() > 0) {
                        DBManager.deleteAutoScanFolder(mContext, obj.getFolder());
                        for (Map.Entry<MainListItem, Boolean> entry : obj.mOriginalSelectedMap.entrySet()) {
                            MainListItem key = entry.getKey();
                            Boolean nowSelected = obj.mSelectedMap.get(key);
                            if (nowSelected == null || !nowSelected) {
                                L.i("delete =" + (nowSelected == null));
                            }
                            DBManager.deleteMainListItem(mContext, key.getData());
                        }
                    }
                    if (obj.mSelectedMap.size() > 0) {
                        DBManager.deleteAutoScanFolder(mContext, obj.getFolder());
                        for (Map.Entry<MainListItem, Boolean> entry : obj.mSelectedMap.entrySet()) {
                            MainListItem key = entry.getKey();
                            mContext.mMainList.add(key);
                            L.i("insertsize=" + mContext.mMainList.size());
                            Boolean wasSelected = obj.mOriginalSelectedMap.get(key);
                            if (wasSelected == null || !wasSelected) {
                                L.i("insert= " + (wasSelected == null));
                            }
                            DBManager.insertMainListItem(mContext, key);
                        }
                    }
                }
            }
        });
    }

    /**
     * A folder counts as selected when it is already marked true or is stored as an auto-scan
     * folder; a selected folder is then recorded in mSelectedMap.
     */
    private boolean isItemHasSelected(Folder.DataEntityFolder item) {
        Boolean aBoolean = mSelectedMap.get(item);
        boolean selected = aBoolean != null ? aBoolean : false;
        if (selected || DBManager.hasAutoScanFolder(mContext, item.getFolder())) {
            selected = true;
        } else {
            selected = false;
        }
        if (selected) {
            mSelectedMap.put(item, true);
        }
        return selected;
    }

    /**
     * Ticks the select-all control when the given map holds an entry for every folder.
     */
    public void initFirstChoose(HashMap<Folder.DataEntityFolder, Boolean> mSelectedMap) {
        boolean ifchoose = isSelectAll(mSelectedMap);
        allchoose.setSelected(ifchoose);
    }

    /**
     * Binds one row: placeholder thumbnail, name, size, the folder and child indexes stored as
     * view tags, and the tick state from the chosen folder map. The placeholder is set first so a
     * reused view does not keep an earlier bitmap.
     */
    @Override
    protected void convert(BaseViewHolder holder, final MainListItem item, final int position) {
        final SuperSwipeMenuLayout superSwipeMenuLayout = (SuperSwipeMenuLayout) holder.itemView;
        superSwipeMenuLayout.setSwipeEnable(false);
        final ImageView pic = (ImageView) holder.getView(R.id.pic);
        pic.setImageResource(R.drawable.default_thumb);
        final ImageView choose = (ImageView) holder.getView(R.id.choose);
        pic.setTag(position);
        MediaScanner.getThumbnail(mContext, pic, position, item.getMedia_store_id(), item.getData(), new OnGetThumbnailListener() {
            @Override
            public void OnGetThumbnail(String path, Bitmap bitmap) {
                // Applies the bitmap only when it was loaded for this item's path.
                if (item.getData().equals(path)) {
                    pic.setImageBitmap(bitmap);
                }
            }
        });

        TextView title = (TextView) holder.getView(R.id.title);
        title.setText(item.getDisplay_name());

        TextView videosize = (TextView) holder.getView(R.id.videosize);
        videosize.setText((MediaScanner.getFileSize(mContext, item.getSize())));

        int groupid = getGroup(position);
        superSwipeMenuLayout.setTag(R.id.tag_group_index, groupid);
        superSwipeMenuLayout.setTag(R.id.tag_child_index, getChild(position));
        Boolean selected = false;
        if (type == 0) {
            selected = mList.get(groupid).mSelectedMap.get(item);
        } else {
            selected = mList.get(groupid).mOriginalSelectedMap.get(item);
        }
        if (selected != null && selected) {
            choose.setSelected(true);
        } else {
            choose.setSelected(false);
        }
        // A click flips the tick, adds or removes the item in its folder's current map, and moves
        // the addnumber count up or down by one. addnumber must already carry an Integer tag.
        superSwipeMenuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int groupindex = (int) v.getTag(R.id.tag_group_index);
                int childindex = (int) v.getTag(R.id.tag_child_index);
                Log.e("way", "groupindex=" + groupindex + "childindex=" + childindex);
                ImageView chooseItem = (ImageView) v.findViewById(R.id.choose);
                boolean ifchoose = chooseItem.isSelected();
                // The item is taken from mData by the bound position, while the folder comes from
                // the view's group tag.
                MainListItem data = mData.get(position);
                int tag = (int) addnumber.getTag();
                if (!ifchoose) {
                    chooseItem.setSelected(true);
                    mList.get(groupindex).mSelectedMap.put(data, true);
                    addnumber.setText("添加(" + (tag + 1) + ")");
                    addnumber.setTag(tag + 1);
                } else {
                    chooseItem.setSelected(false);
                    mList.get(groupindex).mSelectedMap.remove(data);
                    addnumber.setText("添加(" + (tag - 1) + ")");
                    addnumber.setTag(tag - 1);
                }
            }
        });
    }

    /**
     * Every row uses the same layout, whatever its position or item.
     */
    @Override
    protected int getItemViewLayoutId(int position, MainListItem item) {
        return R.layout.adapter_addvideo_layout;
    }
}
