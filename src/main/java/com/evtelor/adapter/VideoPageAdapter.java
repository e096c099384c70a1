/*
 * Drives a home screen RecyclerView in which an optional carousel takes position 0 and each other
 * row shows one video column from a TitleFirst payload. setData resets the per-column arrays and
 * the minuscolumn offset. getItemViewType and onBindViewHolder subtract that offset from the
 * adapter position to get a column index. The column's sytleid picks a holder class and a video
 * cap in onCreateViewHolder. Binding trims the column's list to that cap and passes it to the
 * holder's refreshData, which caches the column title and id in shared arrays and builds a nested
 * grid adapter. Image taps go to the activity's detail screen, while title and change taps go to
 * the OnItemClickListener.
 */
package com.evtelor.adapter;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtelor.R;
import com.evtelor.base.BaseActivity;
import com.evtelor.base.BaseHolder;
import com.evtelor.base.MyApplication;
import com.evtelor.common.CommonUtils;
import com.evtelor.common.DensityUtils;
import com.evtelor.common.L;
import com.evtelor.entity.PagerItem;
import com.evtelor.entity.TitleFirst;
import com.evtelor.view.DividerGridItemDecoration;
import com.evtelor.view.ImageCycleViewTwoZero;

import java.util.ArrayList;

/**
 * 首页布局多样化的Adapter
 */
public class VideoPageAdapter extends RecyclerView.Adapter<BaseHolder> {
    /**
     * Carousel page click callback, passed unchanged to the carousel view each time the type 9 row
     * is bound.
     */
    private ImageCycleViewTwoZero.OnPageClickListener listener;
    private LayoutInflater mInflater;
    /**
     * Hosting activity: it is the context for inflation, grid layout managers and dp conversion,
     * and it opens video detail screens when an image is tapped.
     */
    private BaseActivity act;
    /**
     * Callbacks raised from column rows. onItemClick fires on a title tap with the cached title
     * and id. change fires on a change tap with the changing icon, the column index, the column
     * id, the next page number and the row's video cap.
     */
    public interface OnItemClickListener {
        void onItemClick(String title, int id);
        void change(ImageView progress, int position,int col_id ,int pageindex,int num);
    }
    //切换更换
    public RecyclerView.Adapter[] adapters;
    public int col_id;
    // 有轮播时第0项为轮播，栏目位置需减1；无轮播时为0
    public int minuscolumn = 1 ;
    /**
     * Holder last bound for each column, indexed by adapter position minus minuscolumn; setData
     * sizes it to the column count and onBindViewHolder fills it.
     */
    public BaseHolder[] holders;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Payload currently shown; while it is null getItemCount returns 0, so nothing is bound.
     */
    public TitleFirst pager;
    /**
     * Column titles cached per column index by each holder's first bind with offset 1; titleids
     * holds the matching column ids at the same index.
     */
    public String titles[];
    public int titleids[];
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The item click listener is not taken here and must be set through setmOnItemClickListener
     * before any title or change tap, because the holders call it directly.
     */
    public VideoPageAdapter(BaseActivity act, ImageCycleViewTwoZero.OnPageClickListener listener, SwipeRefreshLayout swipeRefreshLayout) {
        this.act = act;
        mInflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
        this.mOnItemClickListener = mOnItemClickListener;
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    public void setmOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Replaces the payload, recomputes the column offset and redraws everything. The per-column
     * arrays are reallocated empty, sized to collist, only when the payload has at least one
     * column; otherwise the previous arrays stay in place.
     */
    public void setData(TitleFirst data) {
        // Resets to the carousel case first, so an earlier payload without a carousel does not
        // leave the offset at 0.
        minuscolumn = 1 ;
        pager = data;
        if(pager!=null&&pager.pagerItem!= null &&pager.pagerItem.collist!=null && pager.pagerItem.collist.size()>0){
            adapters = new RecyclerView.Adapter[data.pagerItem.collist.size()];
            holders = new BaseHolder[data.pagerItem.collist.size()];
            titles = new String[data.pagerItem.collist.size()];
            titleids = new int[data.pagerItem.collist.size()];
            // Without a carousel the first column sits at position 0. Example: with a carousel and
            // three columns, positions 1..3 map to columns 0..2; without one, positions 0..2 map
            // directly.
            if(data.lunbolist==null||data.lunbolist.size()==0){
                minuscolumn-- ;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The total comes from the payload's getItemSize. The index arithmetic in binding stays in
        // range only while this equals minuscolumn plus the column count.
        return pager == null ? 0 : pager.getItemSize();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 gets carousel type 9 only when lunbolist is non-empty; every other row takes
        // the sytleid of the column at position minus minuscolumn. Example with a carousel:
        // position 2 reads collist.get(1).sytleid.
        return position == 0 && pager != null ?(pager.lunbolist != null && pager.lunbolist.size() > 0 ? 9 : pager.pagerItem.collist.get(position-minuscolumn).sytleid) :
                position == 1 && pager != null ? (pager.pagerItem.collist.get(position-minuscolumn).sytleid) : pager.pagerItem.collist.get(position-minuscolumn).sytleid;
    }

    /**
     * Maps the view type to a holder class plus a video cap that the holder stores in nums and
     * binding applies later. Any type not listed falls back to the two-column grid with a cap of
     * 4.
     */
    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseHolder holder ;
        switch (viewType){
            //有轮播
            case 9:
                holder = new ViewHolderLUNBO(R.layout.item_lunbo, parent, viewType);
                break;
            case 11:
                // Single large video, so the cap is 1.
                holder = new ViewHolderColumnOne(R.layout.item_onetwo, parent, viewType,1);
                break;
            //两列
            case 12:
                // First video shown large plus a two-column grid for the rest, capped at 3 videos
                // in total.
                holder = new ViewHolderColumnOnetwo(R.layout.item_onetwo, parent, viewType,3);
                break;
            //三列
            case 31:
                // Three-column grid: 31 and 33 cap at 3 items (one row), 32 caps at 6 (two rows).
                holder = new ViewHolderColumnThree(R.layout.item_onetwo, parent, viewType,3);
                break;
            //一行三个
            case 32:
                holder = new ViewHolderColumnThree(R.layout.item_onetwo, parent, viewType,6);
                break;
            case 33:
                holder = new ViewHolderColumnThree(R.layout.item_onetwo, parent, viewType,3);
                break;
            case 22:
                // Two-column grid: 22 caps at 4 items (two rows), 23 caps at 6 (three rows).
                holder = new ViewHolderColumntwotwo(R.layout.item_onetwo, parent, viewType,4);
                break;
            case 23:
                holder = new ViewHolderColumntwotwo(R.layout.item_onetwo, parent, viewType,3*2);
                break;

            //一行三个，点击两侧图片与中间图片互换
            case 35:
                holder = new ViewHolderColumnThreeCenter(R.layout.item_threecenter, parent, viewType,3);
                break;

            default:
                holder = new ViewHolderColumntwotwo(R.layout.item_onetwo, parent, viewType,4);
                break;
        }
        return holder ;
    }

    /**
     * Each branch turns the position into a column index, records the holder, trims the column's
     * list to the holder's cap, then refreshes it with offset 1. The carousel row only pushes the
     * carousel list and listener into its view.
     */
    @Override
    public void onBindViewHolder(BaseHolder headHolder, int position) {
        //如果有轮播
        if (headHolder instanceof ViewHolderLUNBO) {
            ((ViewHolderLUNBO) headHolder).imageCycle.NotifyDataChanged(pager.lunbolist, listener);
        }
        else if (headHolder instanceof ViewHolderColumnOne){
            holders[position-minuscolumn] = (ViewHolderColumnOne) headHolder;
            PagerItem.Column data = pager.pagerItem.collist.get(position-minuscolumn);
            int nums = holders[position-minuscolumn].nums ;
            // The trimmed copy replaces videolist on the shared Column object, so the payload
            // itself is shortened and later binds of this column see at most nums videos. Example:
            // 10 videos with cap 6 keep the first 6. Copying into an ArrayList detaches the result
            // from the subList view over the old list.
            if(data.videolist.size()>nums){
                data.videolist = new ArrayList<PagerItem.Video>(data.videolist.subList(0,nums));
            }
            holders[position-minuscolumn].refreshData(data,1,position-minuscolumn);
        }
        else if (headHolder instanceof ViewHolderColumnOnetwo){
            holders[position-minuscolumn] = (ViewHolderColumnOnetwo) headHolder;
            PagerItem.Column data = pager.pagerItem.collist.get(position-minuscolumn);
            int nums = holders[position-minuscolumn].nums ;
            if(data.videolist.size()>nums){
                data.videolist = new ArrayList<PagerItem.Video>(data.videolist.subList(0,nums));
            }
            holders[position-minuscolumn].refreshData(data,1,position-minuscolumn);
        }
        else if (headHolder instanceof ViewHolderColumntwotwo){
            holders[position-minuscolumn] = (ViewHolderColumntwotwo) headHolder;
            PagerItem.Column data = pager.pagerItem.collist.get(position-minuscolumn);
            int nums = holders[position-minuscolumn].nums ;
            if(data.videolist.size()>nums){
                data.videolist = new ArrayList<PagerItem.Video>(data.videolist.subList(0,nums));
            }
            holders[position-minuscolumn].refreshData(data,1,position-minuscolumn);
        }
        else if (headHolder instanceof ViewHolderColumnThree){
            holders[position-minuscolumn] = (ViewHolderColumnThree) headHolder;
            PagerItem.Column data = pager.pagerItem.collist.get(position-minuscolumn);
            int nums = holders[position-minuscolumn].nums ;
            if(data.videolist.size()>nums){
                data.videolist = new ArrayList<PagerItem.Video>(data.videolist.subList(0,nums));
            }
            holders[position-minuscolumn].refreshData(data,1,position-minuscolumn);
        }else if (headHolder instanceof ViewHolderColumnThreeCenter){
            holders[position-minuscolumn] = (ViewHolderColumnThreeCenter) headHolder;
            PagerItem.Column data = pager.pagerItem.collist.get(position-minuscolumn);
            int nums = holders[position-minuscolumn].nums ;
            if(data.videolist.size()>nums){
                data.videolist = new ArrayList<PagerItem.Video>(data.videolist.subList(0,nums));
            }
            holders[position-minuscolumn].refreshData(data,1,position-minuscolumn);
        }
    }





    /**
     * Column row shown as a three-column grid with the single large image hidden; the grid height
     * is set by hand from the row count.
     */
    class ViewHolderColumnThree extends BaseHolder {
        private LinearLayout root;
        private TextView title; private RecyclerView grid;
        private View change;private ImageView changing;
        private View one;
        private ImageView imgone;
        private ImageView type;
        private TextView time;
        private TextView firsttitle;
        private TextView secondtitle;

        public ViewHolderColumnThree(int resId, ViewGroup parent, int viewtype,int nums) {
            super(resId, parent, viewtype);
            root = (LinearLayout) itemView.findViewById(R.id.root);
            title = (TextView) itemView.findViewById(R.id.title);
            grid = (RecyclerView) itemView.findViewById(R.id.grid);
            // The divider is added once here; adding it on every bind would stack another
            // decoration each time.
            grid.addItemDecoration(new DividerGridItemDecoration(
                    act, R.drawable.shape_divider_grid));
            GridLayoutManager manager = new GridLayoutManager(act, 3);
            grid.setLayoutManager(manager);
            change = itemView.findViewById(R.id.change);
            changing  = (ImageView) itemView.findViewById(R.id.changing);
            one = itemView.findViewById(R.id.one);
            imgone = (ImageView) itemView.findViewById(R.id.imgone);
            type = (ImageView) itemView.findViewById(R.id.type);
            time = (TextView) itemView.findViewById(R.id.time);
            firsttitle = (TextView) itemView.findViewById(R.id.firsttitle);
            secondtitle = (TextView) itemView.findViewById(R.id.secondtitle);
            this.nums = nums ;
            // The change control is hidden at construction, yet refreshData still attaches its
            // listener on every bind.
            change.setVisibility(View.GONE);
        }

        /**
         * Caches the column title and id, wires title and change taps, sizes the grid, and
         * installs a new grid adapter at this column's slot.
         */
        @Override
        public void refreshData(final PagerItem.Column homePager, int pagestart, final int position) {
            final PagerItem.Column data = homePager;
            this.offset = pagestart ;
            // Only an empty cached title is overwritten, so the title and id for a column index
            // stay fixed until setData allocates new arrays.
            if(offset == 1 && TextUtils.isEmpty(titles[position])){
                titles[position] =  data.col_name ;
                titleids[position] = data.col_id ;
            }
            title.setText(titles[position]);
            title.setTag(titleids[position]);
            // The tag holds the page shown; a tap asks the listener for the next one, so tag 1
            // requests page 2.
            change.setTag(pagestart);
            change.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pageindex = (int) v.getTag();
                    mOnItemClickListener.change(changing,position,titleids[position],pageindex+1,nums);
                }
            });
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(titles[position], titleids[position]);
                }
            });
            one.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = grid.getLayoutParams();
            // Rounds up to whole rows of three: 6 items give (6+2)/3 = 2 rows, and 7 give 3.
            int lineNumber = (data.videolist.size()+2)/3;
            // Each row is 223dp, with a 22dp gap only between rows: 2 rows give 223*2 + 22 = 468dp
            // before conversion to pixels.
            layoutParams.height = DensityUtils.dp2px(act,223)*lineNumber+(lineNumber-1)* DensityUtils.dp2px(act,22) ;
            grid.setLayoutParams(layoutParams);
            grid.setItemAnimator(new DefaultItemAnimator());
            // A fresh adapter per bind replaces the one stored at this column index, so
            // adapters[position] always holds the latest bound list.
            adapters[position] = new GridOneTwoAdapter(data.videolist,act,null,3,0);
            grid.setAdapter(adapters[position]);
            adapters[position].notifyDataSetChanged();

        }
    }

    /**
     * Two-column grid row with the large image hidden.
     */
    class ViewHolderColumntwotwo extends BaseHolder {
        private LinearLayout root;
        private TextView title; private RecyclerView grid;
        private View change;private ImageView changing;
        private View one;
        private ImageView imgone;
        private ImageView type;
        private TextView time;
        private TextView firsttitle;
        private TextView secondtitle;

        public ViewHolderColumntwotwo(int resId, ViewGroup parent, int viewtype,int nums) {
            super(resId, parent, viewtype);
            this.nums = nums ;
            root = (LinearLayout) itemView.findViewById(R.id.root);
            title = (TextView) itemView.findViewById(R.id.title);
            grid = (RecyclerView) itemView.findViewById(R.id.grid);
            GridLayoutManager manager = new GridLayoutManager(act, 2);
            grid.setLayoutManager(manager);
            grid.addItemDecoration(new DividerGridItemDecoration(
                    act, R.drawable.shape_divider_grid));
            change = itemView.findViewById(R.id.change);
            changing  = (ImageView) itemView.findViewById(R.id.changing);
            one = itemView.findViewById(R.id.one);
            imgone = (ImageView) itemView.findViewById(R.id.imgone);
            type = (ImageView) itemView.findViewById(R.id.type);
            time = (TextView) itemView.findViewById(R.id.time);
            firsttitle = (TextView) itemView.findViewById(R.id.firsttitle);
            secondtitle = (TextView) itemView.findViewById(R.id.secondtitle);
            change.setVisibility(View.GONE);
        }

        /**
         * Same flow as the three-column row, but with two columns and different row sizing.
         */
        @Override
        public void refreshData(final PagerItem.Column homePager, int pagestart, final int position) {
            this.offset = pagestart ;
            final PagerItem.Column data = homePager;
            if(offset == 1 && TextUtils.isEmpty(titles[position])){
                titles[position] =  data.col_name ;
                titleids[position] = data.col_id ;
            }
            title.setText(titles[position]);
            title.setTag(titleids[position]);
            change.setTag(pagestart);
            change.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pageindex = (int) v.getTag();
                    mOnItemClickListener.change(changing,position,titleids[position],pageindex+1,nums);
                }
            });
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(titles[position], titleids[position]);
                }
            });
            one.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = grid.getLayoutParams();
            // Rounds up to rows of two: both 3 and 4 items give 2 rows.
            int lineNumber = (data.videolist.size()+1) / 2;
            // Every row, including the last, adds 144dp plus a 22dp gap, so 2 rows give 332dp.
            layoutParams.height = DensityUtils.dp2px(act, 144) * lineNumber + DensityUtils.dp2px(act, 22) * lineNumber;
            grid.setLayoutParams(layoutParams);
            grid.setItemAnimator(new DefaultItemAnimator());
            adapters[position] = new GridOneTwoAdapter(data.videolist,act,null,4,0);
            grid.setAdapter(adapters[position]);
            adapters[position].notifyDataSetChanged();
        }
    }

    /**
     * Row showing the column's first video as a large image with title, subtitle, time and format
     * badge, and the rest in a two-column grid.
     */
    class ViewHolderColumnOnetwo extends BaseHolder {
        private LinearLayout root;
        private TextView title; private RecyclerView grid;
        private View change;private ImageView changing;
        private View one;
        private ImageView imgone;
        private ImageView type;
        private TextView time;
        private TextView firsttitle;
        private TextView secondtitle;

        public ViewHolderColumnOnetwo(int resId, ViewGroup parent, int viewtype,int nums) {
            super(resId, parent, viewtype);
            this.nums = nums ;
            root = (LinearLayout) itemView.findViewById(R.id.root);
            title = (TextView) itemView.findViewById(R.id.title);
            grid = (RecyclerView) itemView.findViewById(R.id.grid);
            GridLayoutManager manager = new GridLayoutManager(act, 2);
            grid.setLayoutManager(manager);
            grid.addItemDecoration(new DividerGridItemDecoration(
                    act, R.drawable.shape_divider_grid));
            change = itemView.findViewById(R.id.change);
            changing  = (ImageView) itemView.findViewById(R.id.changing);
            one = itemView.findViewById(R.id.one);
            imgone = (ImageView) itemView.findViewById(R.id.imgone);
            type = (ImageView) itemView.findViewById(R.id.type);
            time = (TextView) itemView.findViewById(R.id.time);
            firsttitle = (TextView) itemView.findViewById(R.id.firsttitle);
            secondtitle = (TextView) itemView.findViewById(R.id.secondtitle);
            change.setVisibility(View.GONE);
        }

        /**
         * Caches the title, wires the taps, fills the large image and its text, then fills the
         * grid with the remaining videos.
         */
        @Override
        public void refreshData(final PagerItem.Column homePager, int pagestart, final int position) {
            final PagerItem.Column data = homePager;
            this.offset = pagestart ;
            if(offset == 1 && TextUtils.isEmpty(titles[position])){
                titles[position] =  data.col_name ;
                titleids[position] = data.col_id ;
            }
            title.setText(titles[position]);
            title.setTag(titleids[position]);
            change.setTag(pagestart);
            change.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pageindex = (int) v.getTag();
                    // Unlike the other rows, this change callback passes a fixed 3 rather than
                    // nums.
                    mOnItemClickListener.change(changing,position,titleids[position],pageindex+1,3);
                }
            });

            ViewGroup.LayoutParams layoutParams = grid.getLayoutParams();
            int num = data.videolist.size();
            // Uses the full list size, including the video shown large, because n/2 equals the row
            // count of the remaining n-1 items in two columns. For example, 3 videos leave 2 (one
            // row) and 4 leave 3 (two rows).
            int lineNumber = num / 2;
            layoutParams.height = DensityUtils.dp2px(act, 144) * lineNumber + DensityUtils.dp2px(act, 22) * lineNumber;
            grid.setLayoutParams(layoutParams);

            // 第一个视频单独大图展示，其余放入两列网格
            final ArrayList<PagerItem.Video> list = data.videolist;
            // The list must hold at least one video, since index 0 is read directly.
            final PagerItem.Video video = list.get(0);
            // The https scheme is rewritten to http before the image is loaded.
            ImageLoader.getInstance().displayImage(video.big_pic.replace("https://","http://"), imgone, MyApplication.getBigOption());
            // The content id travels on the image's tag, and the click reads it back to open that
            // video's detail screen.
            imgone.setTag(video.cont_id);
            imgone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = (int) v.getTag();
                    act.gotoVideoDetail(id);
                }
            });
            // The order of checks matters: a value containing both "360" and "3d" gets the
            // panorama icon, and the high-definition check runs only after both fail.
            if (!TextUtils.isEmpty(video.is3d) && video.is3d.contains("360")) {
                L.e("360");
                type.setImageResource(R.drawable.icon_panorama);
            } else if (!TextUtils.isEmpty(video.is3d) && (video.is3d.contains("3d") || video.is3d.contains("3D"))) {
                L.e("3d");
                type.setImageResource(R.drawable.icon_3d);
            } else if (!TextUtils.isEmpty(video.is3d) && video.is3d.contains("高")) {
                type.setImageResource(R.drawable.icon_hd);
            }else{
                // Clearing the badge stops a recycled row from keeping the icon of the video it
                // showed before.
                type.setImageBitmap(null);
            }
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(titles[position], titleids[position]);
                }
            });
            time.setText(CommonUtils.getTime(video));

            firsttitle.setText(video.cont_title);
            secondtitle.setText(video.cont_sub_title);

            grid.setItemAnimator(new DefaultItemAnimator());
            // The grid gets a copy of every video after the first; with a single video that copy
            // is empty.
            adapters[position] = new GridOneTwoAdapter(new ArrayList<>(list.subList(1, list.size())),act,null,2,0);
            grid.setAdapter(adapters[position]);
        }
    }

    /**
     * Row showing only one large video; its grid is hidden at construction and its cap of 1 leaves
     * a single item after trimming.
     */
    class ViewHolderColumnOne extends BaseHolder {
        private LinearLayout root;
        private TextView title;
        private View change;private ImageView changing;
        private View one;
        private ImageView imgone;
        private ImageView type;
        private TextView time;
        private TextView firsttitle;
        private TextView secondtitle;private View grid;

        public ViewHolderColumnOne(int resId, ViewGroup parent, int viewtype,int nums) {
            super(resId, parent, viewtype);
            this.nums = nums ;
            root = (LinearLayout) itemView.findViewById(R.id.root);
            title = (TextView) itemView.findViewById(R.id.title);
            change = itemView.findViewById(R.id.change);
            changing = (ImageView) itemView.findViewById(R.id.changing);
            one = itemView.findViewById(R.id.one);
            imgone = (ImageView) itemView.findViewById(R.id.imgone);
            type = (ImageView) itemView.findViewById(R.id.type);
            time = (TextView) itemView.findViewById(R.id.time);
            firsttitle = (TextView) itemView.findViewById(R.id.firsttitle);
            secondtitle = (TextView) itemView.findViewById(R.id.secondtitle);
            grid = itemView.findViewById(R.id.grid);
            grid.setVisibility(View.GONE);
            change.setVisibility(View.GONE);
        }

        /**
         * Same title caching and tap wiring as the grid rows, then fills the large image, badge,
         * time and titles from the first video.
         */
        @Override
        public void refreshData(PagerItem.Column homePager, int offset, final int position) {
            final PagerItem.Column data = homePager;
            this.offset = offset ;
            if(offset == 1 && TextUtils.isEmpty(titles[position])){
                titles[position] =  data.col_name ;
                titleids[position] = data.col_id ;
            }
            title.setText(titles[position]);
            title.setTag(titleids[position]);
            change.setTag(offset);
            change.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pageindex = (int) v.getTag();
                    mOnItemClickListener.change(changing,position,titleids[position],pageindex+1,nums);
                }
            });
            // Needs a non-empty list, since only index 0 is read.
            final PagerItem.Video video = data.videolist.get(0);
            ImageLoader.getInstance().displayImage(video.big_pic.replace("https://","http://"), imgone, MyApplication.getBigOption());
            imgone.setTag(video.cont_id);
            imgone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = (int) v.getTag();
                    act.gotoVideoDetail(id);
                }
            });
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(titles[position], titleids[position]);
                }
            });
            if (!TextUtils.isEmpty(video.is3d) && video.is3d.contains("360")) {
                L.e("360");
                type.setImageResource(R.drawable.icon_panorama);
            } else if (!TextUtils.isEmpty(video.is3d) && (video.is3d.contains("3d") || video.is3d.contains("3D"))) {
                L.e("3d");
                type.setImageResource(R.drawable.icon_3d);
            } else if (!TextUtils.isEmpty(video.is3d) && video.is3d.contains("高")) {
                type.setImageResource(R.drawable.icon_hd);
            }else{
                type.setImageBitmap(null);
            }
            time.setText(CommonUtils.getTime(video));

            firsttitle.setText(video.cont_title);
            secondtitle.setText(video.cont_sub_title);

        }
    }

    /**
     * Three-column grid row like ViewHolderColumnThree, but sized with no gap between rows.
     */
    class ViewHolderColumnCato extends BaseHolder {
        /**
         * These initializers run after the BaseHolder constructor returns, so itemView is already
         * set when findViewById is called.
         */
        private LinearLayout root = (LinearLayout) itemView.findViewById(R.id.root);
        private TextView title = (TextView) itemView.findViewById(R.id.title);
        private RecyclerView grid = (RecyclerView) itemView.findViewById(R.id.grid);
        private View change;private ImageView changing;
        private View one;
        private ImageView imgone;
        private ImageView type;
        private TextView time;
        private TextView firsttitle;
        private TextView secondtitle;

        public ViewHolderColumnCato(int resId, ViewGroup parent, int viewtype,int nums) {
            super(resId, parent, viewtype);
            GridLayoutManager manager = new GridLayoutManager(act, 3);
            grid.setLayoutManager(manager);
            grid.addItemDecoration(new DividerGridItemDecoration(
                    act, R.drawable.shape_divider_grid));
            change = itemView.findViewById(R.id.change);
            changing  = (ImageView) itemView.findViewById(R.id.changing);
            one = itemView.findViewById(R.id.one);
            imgone = (ImageView) itemView.findViewById(R.id.imgone);
            type = (ImageView) itemView.findViewById(R.id.type);
            time = (TextView) itemView.findViewById(R.id.time);
            firsttitle = (TextView) itemView.findViewById(R.id.firsttitle);
            secondtitle = (TextView) itemView.findViewById(R.id.secondtitle);
            this.nums = nums ;
            change.setVisibility(View.GONE);
        }

        @Override
        public void refreshData(PagerItem.Column homePager, int offset, final int position) {
            final PagerItem.Column data = homePager;
            this.offset = offset ;
            if(offset == 1 && TextUtils.isEmpty(titles[position])){
                titles[position] =  data.col_name ;
                titleids[position] = data.col_id ;
            }
            title.setText(titles[position]);
            title.setTag(titleids[position]);
            change.setTag(offset);
            change.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pageindex = (int) v.getTag();
                    mOnItemClickListener.change(changing,position,titleids[position],pageindex+1,nums);
                }
            });
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(titles[position], titleids[position]);
                }
            });
            one.setVisibility(View.GONE);
            L.e("num2==3");
            ViewGroup.LayoutParams layoutParams = grid.getLayoutParams();
            int lineNumber = (data.videolist.size()+2)/3;
            // 223dp per row with no gap: 4 items give 2 rows, or 446dp.
            layoutParams.height = DensityUtils.dp2px(act,223)*lineNumber ;
            grid.setLayoutParams(layoutParams);
            grid.setItemAnimator(new DefaultItemAnimator());
            adapters[position] = new GridOneTwoAdapter(data.videolist,act,null,3,0);
            grid.setAdapter(adapters[position]);
            adapters[position].notifyDataSetChanged();

        }
    }

    /**
     * Carousel row; onBindViewHolder pushes the carousel list and page listener into its view.
     */
    class ViewHolderLUNBO extends BaseHolder {
        /**
         * Resolved after super has set itemView, through the same initializer order as above.
         */
        private ImageCycleViewTwoZero imageCycle = (ImageCycleViewTwoZero) itemView.findViewById(R.id.lunboVideo);

        public ViewHolderLUNBO(int resId, ViewGroup parent, int viewtype) {
            super(resId, parent, viewtype);
        }
    }
    /**
     * Row of three images with img2 in the center; tapping a side image swaps it with the center
     * and shows that video's titles.
     */
    class ViewHolderColumnThreeCenter extends BaseHolder {
        private TextView title;  private View change;private ImageView changing;
        private ImageView img1,img2,img3 ;
        private TextView firsttitle;
        private TextView secondtitle;

        public ViewHolderColumnThreeCenter(int resId, ViewGroup parent, int viewtype,int nums) {
            super(resId, parent, viewtype);
            this.nums = nums ;
            title = (TextView) itemView.findViewById(R.id.title);
            firsttitle = (TextView) itemView.findViewById(R.id.firsttitle);
            secondtitle = (TextView) itemView.findViewById(R.id.secondtitle);
            img1 = (ImageView) itemView.findViewById(R.id.img1);
            img2 = (ImageView) itemView.findViewById(R.id.img2);
            img3 = (ImageView) itemView.findViewById(R.id.img3);
            change = itemView.findViewById(R.id.change);
            changing  = (ImageView) itemView.findViewById(R.id.changing);
            change.setVisibility(View.GONE);
        }

        /**
         * Caches the title, wires the taps, then loads up to three images. Each image's tag holds
         * the videolist index it currently shows, and swaps exchange tags so later taps and the
         * center's detail click follow what is on screen.
         */
        @Override
        public void refreshData(final PagerItem.Column homePager, int pagestart, final int position) {
            final PagerItem.Column data = homePager;
            this.offset = pagestart ;
            if(offset == 1 && TextUtils.isEmpty(titles[position])){
                titles[position] =  data.col_name ;
                titleids[position] = data.col_id ;
            }
            title.setText(titles[position]);
            title.setTag(titleids[position]);
            change.setTag(pagestart);
            change.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pageindex = (int) v.getTag();
                    mOnItemClickListener.change(changing,position,titleids[position],pageindex+1,nums);
                }
            });
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(titles[position], titleids[position]);
                }
            });
            // img2 为中间大图，tag 记录当前显示的视频下标
           int size =  data.videolist.size() ;
                if(size>0){
                    // The center starts on video 0, and the titles are taken from it.
                    ImageLoader.getInstance().displayImage(data.videolist.get(0).small_pic.replace("https://","http://"),img2, MyApplication.getBigOption());
                   img2.setTag(0);
                    img2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tag is read at click time, so after swaps this opens the video
                            // now in the center rather than video 0.
                            int tag = (int) img2.getTag();
                            act.gotoVideoDetail(data.videolist.get(tag).cont_id);
                        }
                    });
                    firsttitle.setText(data.videolist.get(0).cont_title);
                    secondtitle.setText(data.videolist.get(0).cont_sub_title);
                }
                else {
                    // With no video, any pending load is cancelled and the image and listener are
                    // cleared, so a recycled row does not show stale content or respond to taps.
                    ImageLoader.getInstance().cancelDisplayTask(img2);
                    img2.setImageDrawable(null);
                    img2.setOnClickListener(null);
                }
                if(size>1){
                    ImageLoader.getInstance().displayImage(data.videolist.get(1).small_pic.replace("https://","http://"),img1, MyApplication.getBigOption());
                    img1.setTag(1);
                    img1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Example: with img2 tagged 0 and img1 tagged 1, a tap loads video 1
                            // into the center and video 0 into img1, sets the titles from video 1,
                            // and swaps the tags; a second tap swaps them back.
                            int tag1 = (int) img1.getTag();int tag2 = (int) img2.getTag();
                            // Swapped images load with the three-center display option, while the
                            // first loads use the big option.
                            ImageLoader.getInstance().displayImage(data.videolist.get(tag1).small_pic.replace("https://","http://"),img2, MyApplication.getBigOptionThreeCenter());
                            ImageLoader.getInstance().displayImage(data.videolist.get(tag2).small_pic.replace("https://","http://"),img1, MyApplication.getBigOptionThreeCenter());
                            firsttitle.setText(data.videolist.get(tag1).cont_title);
                            secondtitle.setText(data.videolist.get(tag1).cont_sub_title);
                            img2.setTag(tag1);
                            img1.setTag(tag2);
                        }
                    });
                }
                else {
                    ImageLoader.getInstance().cancelDisplayTask(img1);
                    img1.setImageDrawable(null);
                    img1.setOnClickListener(null);
                }
                if(size>2){
                    ImageLoader.getInstance().displayImage(data.videolist.get(2).small_pic.replace("https://","http://"),img3, MyApplication.getBigOption());
                    img3.setTag(2);
                    img3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same swap between img3 and the center. After tapping img1 and then
                            // img3, img3 takes whichever index the center held at that moment.
                            int tag2 = (int) img2.getTag();int tag3 = (int) img3.getTag();
                            ImageLoader.getInstance().displayImage(data.videolist.get(tag3).small_pic.replace("https://","http://"),img2, MyApplication.getBigOptionThreeCenter());
                            ImageLoader.getInstance().displayImage(data.videolist.get(tag2).small_pic.replace("https://","http://"),img3, MyApplication.getBigOptionThreeCenter());
                            firsttitle.setText(data.videolist.get(tag3).cont_title);
                            secondtitle.setText(data.videolist.get(tag3).cont_sub_title);
                            img2.setTag(tag3);
                            img3.setTag(tag2);
                        }
                    });
                }
                else {
                    ImageLoader.getInstance().cancelDisplayTask(img3);
                    img3.setImageDrawable(null);
                    img3.setOnClickListener(null);
                }
        }
    }
}
