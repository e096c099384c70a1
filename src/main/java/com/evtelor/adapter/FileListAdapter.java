/*
 * Lists the media files of one folder with a thumbnail, name, size and duration, lets the user
 * toggle each file for inclusion, and writes the choice to the database. Selection is kept in two
 * maps. The original map records which items the database already held when the data was loaded.
 * The working map holds the current choice: true for selected, and false for items that were
 * stored but are now unchecked. isDataModify compares the two maps, and doSelect saves them in one
 * transaction, either as a whole-folder auto-scan row or item by item. The context must be a
 * BaseActivity, because the options menu is invalidated after selection changes.
 */
package com.evtelor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtelor.R;
import com.evtelor.base.BaseActivity;
import com.evtelor.common.MediaScanner;
import com.evtelor.common.OnGetThumbnailListener;
import com.evtelor.db.AutoScanFolder;
import com.evtelor.db.DBManager;
import com.evtelor.db.MainListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "FileListAdapter";
    private ArrayList<MainListItem> mList;
    private HashMap<MainListItem, Boolean> mSelectedMap; //存储已经被选择的媒体
    /**
     * Snapshot of the selection taken when the data was loaded, holding true for each item already
     * in the database; only the click handler and isDataModify read it.
     */
    private HashMap<MainListItem, Boolean> mOriginalSelectedMap; //存储已经被选择的媒体
    private Context mContext;
    private String mFolder;
    private static final int TYPE_ITEM = 0;
    /**
     * Height given to the unchecked add icon, measured once from the first laid-out row; it stays
     * 0 until then.
     */
    private int mItemHeight;

    // Constructor
    public FileListAdapter(Context context, ArrayList<MainListItem> list, String folder) {
        this.mContext = context;
        this.mList = list;
        this.mFolder = folder;
        // Sized to the list so the maps don't grow while they fill; a null list fails here.
        mSelectedMap = new HashMap<MainListItem, Boolean>(this.mList.size());
        mOriginalSelectedMap = new HashMap<MainListItem, Boolean>(this.mList.size());
        initSelectedItem();
    }

    public void changeData(ArrayList<MainListItem> list) {
        this.mList = list;
        // Fresh maps are made for the new list, and the selection is then reloaded from the
        // database.
        mSelectedMap = new HashMap<MainListItem, Boolean>(this.mList.size());
        mOriginalSelectedMap = new HashMap<MainListItem, Boolean>(this.mList.size());
        initSelectedItem();
        notifyDataSetChanged();
    }


    public ArrayList<MainListItem> getData() {
        return mList;
    }

    public void initSelectedItem() {
        mSelectedMap.clear();
        mOriginalSelectedMap.clear();
        // When the folder has an auto-scan row, every item counts as selected and already stored,
        // with no per-item lookup; otherwise each item is checked by its data path.
        boolean isAllSelected = DBManager.hasAutoScanFolder(mContext, mFolder);
        int size = mList.size();
        for (int i = 0; i < size; i++) {
            boolean has = false;
            if (isAllSelected) {
                mSelectedMap.put(mList.get(i), true);
                has = true;
            } else {
                has = isHasItem(mList.get(i));
            }

            // Items that aren't stored get no entry in either map.
            if (has) {
                mOriginalSelectedMap.put(mList.get(i), true);
            }
        }
        ((BaseActivity) mContext).invalidateOptionsMenu();
    }


    /**
     * Besides giving an answer, marks the item as selected when the database holds a row for its
     * data path.
     */
    private boolean isHasItem(MainListItem item) {
        boolean has = DBManager.hasMainListItem(mContext, item.getData());
        Log.d(TAG, "has =" + has + ", item.getData() =" + item.getData());
        if (has) {
            mSelectedMap.put(item, true);
        }
        return has;
    }


    public boolean isDataModify() {
        // Example: original {A} and current {A, B} have sizes 1 and 2, so the data is modified;
        // current {A=false} has the same size as the original, but the value for A differs, so it
        // is also modified.
        if (mSelectedMap.entrySet().size() != mOriginalSelectedMap.entrySet().size()) {
            return true;
        }
        for (Map.Entry<MainListItem, Boolean> entry : mSelectedMap.entrySet()) {
            MainListItem item = entry.getKey();
            if (mSelectedMap.get(item) != mOriginalSelectedMap.get(item)) {
                return true;
            }
        }
        return false;
    }

    public void selectAll() {
        int size = mList.size();
        mSelectedMap.clear();
        for (int i = 0; i < size; i++) {
            MainListItem item = mList.get(i);
            mSelectedMap.put(item, true);
        }
        notifyDataSetChanged();
    }

    /**
     * Unlike deselecting by click, every item gets an explicit false here, so doSelect will issue
     * a delete for each item's data path.
     */
    public void unSelectAll() {
        int size = mList.size();
        mSelectedMap.clear();
        for (int i = 0; i < size; i++) {
            MainListItem item = mList.get(i);
            mSelectedMap.put(item, false);
        }
        notifyDataSetChanged();
    }

    public void doSelect() {
        // Runs inside one database transaction, so the folder row and the item rows change
        // together.
        DBManager.getDaoSession(mContext).runInTx(new Runnable() {
            @Override
            public void run() {
                // When everything is selected, only the folder-level auto-scan row is written and
                // the item rows are left as they are.
                if (isSelectAll()) {
                    doSelectAll();
                } else {
                    // Otherwise the folder row is removed first so the folder falls back to
                    // per-item entries; true entries are inserted and false ones deleted.
                    DBManager.deleteAutoScanFolder(mContext, mFolder);
                    for (Map.Entry<MainListItem, Boolean> entry : mSelectedMap.entrySet()) {
                        MainListItem item = entry.getKey();
                        Boolean isAdded = mSelectedMap.get(item);
                        if (isAdded != null)
                            if (isAdded) {
                                DBManager.insertMainListItem(mContext, item);
                            } else {
                                DBManager.deleteMainListItem(mContext, item.getData());
                            }
                    }
                }
            }
        });
    }

    public boolean isSelectAll() {
        // Needs one entry per list item, all of them true. With three items, three true entries
        // give true, while two entries, or one false entry, give false.
        if (mSelectedMap.entrySet().size() == mList.size()) {
            for (Map.Entry<MainListItem, Boolean> entry : mSelectedMap.entrySet()) {
                MainListItem item = entry.getKey();
                if (mSelectedMap.get(item) == null || !mSelectedMap.get(item)) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_file, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final MainListItem item = mList.get(position);
        final ItemViewHolder h = (ItemViewHolder) holder;
        ((ItemViewHolder) holder).ivIcon.setTag(position);
        // Resets to the default picture first, so a recycled row doesn't show the previous file's
        // thumbnail while the new one loads.
        h.ivIcon.setImageResource(R.drawable.default_thumb);
        MediaScanner.getThumbnail(mContext, h.ivIcon, position,
                item.getMedia_store_id() , item.getData(), new OnGetThumbnailListener() {
                    @Override
                    public void OnGetThumbnail(String _uri, Bitmap _thumbnail) {
                        // The bitmap is applied only when the reported uri equals this item's data
                        // path.
                        if (item.getData().equals(_uri)) {
                            h.ivIcon.setImageBitmap(_thumbnail);
                        }
                    }
                });

        h.tvTitle.setText(item.getDisplay_name());
        h.tvSize.setText(MediaScanner.getFileSize(mContext, item.getSize()));
        h.tvDuration.setText(mContext.getString(R.string.video_duration, MediaScanner.getDuration(item.getDuration())));
        ViewGroup.LayoutParams lp = h.addUnchecked.getLayoutParams();
        // Gives the icon the measured row height once it is known; an icon that already has a
        // positive height keeps it.
        if (lp.height <= 0 && mItemHeight > 0) {
            lp.height = mItemHeight;
        }
        Boolean isAdded = mSelectedMap.get(item);
        // A missing entry and false both show the unchecked icon.
        if (isAdded != null && isAdded) {
            h.addUnchecked.setVisibility(View.GONE);
            h.addChecked.setVisibility(View.VISIBLE);
        } else {
            h.addUnchecked.setVisibility(View.VISIBLE);
            h.addChecked.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View view;
        ImageView ivIcon;
        TextView tvTitle;
        TextView tvSize;
        TextView tvDuration;
        ImageView addUnchecked;
        ImageView addChecked;
        View shadow;


        public ItemViewHolder(View v) {
            super(v);
            this.view = v;
            this.ivIcon = (ImageView) view.findViewById(R.id.item_icon);
            this.tvTitle = (TextView) view.findViewById(R.id.item_title);
            this.tvSize = (TextView) view.findViewById(R.id.item_size);
            this.tvDuration = (TextView) view.findViewById(R.id.item_duration);
            this.addUnchecked = (ImageView) view.findViewById(R.id.add_unchecked);
            this.addChecked = (ImageView) view.findViewById(R.id.add_checked);
            this.shadow = view.findViewById(R.id.shadow);
            view.setOnClickListener(this);
            // Only holders created before the height is known register a layout listener.
            if (mItemHeight <= 0)
                view.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {

                            @Override
                            public void onGlobalLayout() {
                                if (mItemHeight <= 0) {
                                    mItemHeight = view.getMeasuredHeight();
                                    Log.d(TAG, "onGlobalLayout getMeasuredHeight =" + mItemHeight);
                                    // This replaces the first value with the row height minus top
                                    // and bottom padding and the shadow's height. For example, a
                                    // row 200 high with padding of 10 on each side and a shadow 20
                                    // high gives 160.
                                    mItemHeight = view.getMeasuredHeight() -
                                            view.getPaddingTop() - view.getPaddingBottom() - shadow.getMeasuredHeight();
                                    ViewGroup.LayoutParams lp = addUnchecked.getLayoutParams();
                                    if (lp.height <= 0 && mItemHeight > 0) {
                                        lp.height = mItemHeight;
                                        // Rebinding all rows lets onBindViewHolder give every
                                        // visible row the measured height.
                                        notifyDataSetChanged();
                                    }
                                }
                                // The listener removes itself after its first call, whether or not
                                // it measured anything.
                                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        }
                );
        }

        @Override
        public void onClick(final View view) {
            // Reads the position stored during binding, since the holder may have been rebound to
            // another item after it was created.
            int pos = (int) ivIcon.getTag();
            MainListItem data = mList.get(pos);
            // The checked icon is flipped and the unchecked icon is then set to its opposite, so
            // exactly one of them shows.
            addChecked.setVisibility(addChecked.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            addUnchecked.setVisibility(addChecked.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            if (addChecked.getVisibility() == View.VISIBLE) {
                mSelectedMap.put(data, true);
            } else {
                // Unchecking an item the database already held leaves a false marker so that
                // doSelect deletes it; an item that was never stored just loses its entry.
                Boolean isAdded = mOriginalSelectedMap.get(data);
                mSelectedMap.remove(data);
                if (isAdded != null)
                    mSelectedMap.put(data, false);
            }

            ((BaseActivity) mContext).invalidateOptionsMenu();
        }
    }

    private void doSelectAll() {
        AutoScanFolder item = new AutoScanFolder();
        item.setPath(mFolder);
        // The folder row stands for every file in the folder; its count starts at 0.
        item.setCount(0);
        DBManager.insertAutoScanFolder(mContext, item);
    }

    public void clearDb() {
        DBManager.getDaoSession(mContext).runInTx(new Runnable() {
            @Override
            public void run() {
                // Deletes the per-item rows in one transaction, and only when every item is
                // selected.
                if (isSelectAll()) {
                    int size = mList.size();
                    for (int i = 0; i < size; i++) {
                        DBManager.deleteMainListItem(mContext, mList.get(i).getData());
                    }
                }
            }
        });
    }

    /**
     * Unlike clearDb, deletes every item's row with no select-all check and no transaction of its
     * own.
     */
    public void deleteall(){
        int size = mList.size();
        for (int i = 0; i < size; i++) {
            DBManager.deleteMainListItem(mContext, mList.get(i).getData());
        }
    }

}
