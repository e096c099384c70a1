/*
 * Turns a HomePager into a vertical list of rows: a carousel at position 0, a row of up to five
 * specials at position 1 when speciallist is non-empty, and then one row per entry of
 * pagerItem.collist. setData must run first: it stores the pager and sizes the adapters and
 * holders arrays to the column count, and both arrays are later indexed by columnIndex.
 * getItemViewType maps each position to a view type, onCreateViewHolder picks a holder class for
 * that type, and onBindViewHolder dispatches on the holder's class. Column holders build a nested
 * GridOneTwoAdapter for their column and pass it the flag from getMoviePageFlag, which decides
 * between showing scores and showing time text.
 */
package com.evtelor.adapter;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.evtelor.entity.HomePager;
import com.evtelor.entity.PagerItem.Column;
import com.evtelor.entity.PagerItem.Video;
import com.evtelor.view.DividerGridItemDecoration;
import com.evtelor.view.ImageCycleViewTwoZero;

import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter<BaseHolder> {
    /**
     * One nested grid adapter per column, indexed by column index and filled by the column
     * holders' refreshData; it stays null until setData sees a non-empty collist.
     */
    private RecyclerView.Adapter[] adapters;
    public int col_id;
    private LayoutInflater mInflater;
    /**
     * Starts as an empty HomePager from the constructor; setData may replace it with null, and
     * then getItemCount returns 0.
     */
    HomePager pager;
    private BaseActivity act;// 上下文对象
    private ImageCycleViewTwoZero.OnPageClickListener listener;
    private HomePageAdapter.OnItemClickListener mOnItemClickListener;
    /**
     * Keeps the holder most recently bound for each column index, written in onBindViewHolder
     * before that holder's refreshData runs.
     */
    public BaseHolder[] holders;
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * getValue supplies the RecyclerView view-type codes for lunbo and navigation; column rows
     * return the column's nums unchanged, and onCreateViewHolder switches on the same numbers.
     */
    public enum ViewType {
        zero(0), twotwotwo(1), onetwo(2), three(3), twotwo(4), one(5), threecenter(6), threethreevertical(
                7), threethreehorizontal(8), lunbo(9), navigation(10);
        private int index;

        private ViewType(int index) {
            this.index = index;
        }

        public int getValue() {
            return index;
        }
    }

    /**
     * The inflater comes from the activity's system service, and pager starts as an empty
     * HomePager so the item count can be read before any setData call.
     */
    public VideoAdapter(BaseActivity context,
                        ImageCycleViewTwoZero.OnPageClickListener listener, SwipeRefreshLayout swipeRefreshLayout,HomePageAdapter.OnItemClickListener mOnItemClickListener) {
        this.act = context;
        this.mInflater = (LayoutInflater) act
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
        pager = new HomePager();
        this.mOnItemClickListener = mOnItemClickListener;
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    /**
     * The pager is replaced even when data is null, but the arrays are reallocated only when
     * collist is non-empty; with three columns, for example, both arrays get length 3.
     */
    public void setData(HomePager data) {
        this.pager = data;
        if (data != null) {
            if (data.pagerItem != null && data.pagerItem.collist != null
                    && data.pagerItem.collist.size() > 0) {
                adapters = new RecyclerView.Adapter[data.pagerItem.collist
                        .size()];
                holders = new BaseHolder[data.pagerItem.collist.size()];
            }
        }
        // A full refresh makes every row rebind against the new pager and the newly sized arrays.
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return pager == null ? 0 : pager.getItemSize();
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // Position 0 is always the carousel. With specials, position 1 is navigation (10), and
        // position 3 maps through columnIndex to collist.get(1).nums.
        if (position == 0) {
            type = ViewType.lunbo.getValue();
        } else if (position == 1 && pager != null && pager.speciallist != null
                && pager.speciallist.size() > 0) {
            type = ViewType.navigation.getValue();
        } else {
            // Column rows take their view type from the column's nums field, read from collist at
            // columnIndex(position).
            type = pager.pagerItem.collist.get(columnIndex(position)).nums;
            pager.pagerItem.collist.size();
        }
        return type;
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseHolder holder = null;
        // Types 2, 3 and 4 share item_onetwo and pass their own type value as the last constructor
        // argument; type 9 builds the carousel, type 10 the specials and type 6 the center list.
        // Any other type falls back to the two-column grid.
        switch (viewType) {
            case 9:// lunbo

                holder = new ViewHolderLUNBO(R.layout.item_lunbo, parent,
                        viewType);
                break;
            case 10:// navigation
                holder = new ViewHolderSpecial(R.layout.item_navigation, parent,
                        viewType);
                break;
            case 2:// one*page
                holder = new ViewHolderColumnOnetwo(R.layout.item_onetwo,
                        parent, viewType, 2);
                break;
            case 3:// three*page
                holder = new ViewHolderColumnThree(R.layout.item_onetwo,
                        parent, viewType, 3);
                break;
            case 4:// four*page
                holder = new ViewHolderColumntwotwo(R.layout.item_onetwo,
                        parent, viewType, 4);
                break;
            case 6:// threecenter
                holder = new ViewHolderColumnThreeCenter(
                        R.layout.item_videocolumn2, parent, viewType);
                break;
            case 1:// two*page
            case 7:// three3*vertical
            case 8:// three3*horizontal
            default:
                holder = new ViewHolderColumntwotwo(R.layout.item_onetwo,
                        parent, viewType, 4);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        // Dispatch goes by holder class rather than view type, so types 4, 1, 7, 8 and unknown
        // types, which all create ViewHolderColumntwotwo, share one branch.
        if (holder instanceof ViewHolderLUNBO) {
            ((ViewHolderLUNBO) holder).imageCycle.NotifyDataChanged(
                    pager.lunbolist, listener);
        } else if (holder instanceof ViewHolderSpecial) {
            ViewHolderSpecial h = (ViewHolderSpecial) holder;
            // The layout has five fixed slots, so at most the first five entries are bound, as on
            // the home page.
            for (int i = 0; i < pager.speciallist.size() && i < h.imageViews.length; i++) {
                ImageLoader.getInstance().displayImage(
                        (pager.speciallist.get(i).imgurl)
                                .replace("https://", "http://"),
                        h.imageViews[i], MyApplication.getSmallOption());
                h.textViews[i].setText(pager.speciallist.get(i).name);
            }
        } else if (holder instanceof ViewHolderColumnOnetwo) {
            // holders and adapters are indexed by columnIndex(position), the same column index
            // passed to refreshData, so setData must have sized both arrays before any column row
            // binds.
            int col = columnIndex(position);
            holders[col] = (ViewHolderColumnOnetwo) holder;
            Column data = pager.pagerItem.collist.get(col);
            holders[col].refreshData(data, 0, col);
        } else if (holder instanceof ViewHolderColumntwotwo) {
            int col = columnIndex(position);
            holders[col] = (ViewHolderColumntwotwo) holder;
            Column data = pager.pagerItem.collist.get(col);
            holders[col].refreshData(data, 0, col);
        } else if (holder instanceof ViewHolderColumnThree) {
            int col = columnIndex(position);
            holders[col] = (ViewHolderColumnThree) holder;
            Column data = pager.pagerItem.collist.get(col);
            holders[col].refreshData(data, 0, col);
        }
    }

    class ViewHolderLUNBO extends BaseHolder {
        /**
         * Field initializers run after the super constructor call, so itemView is already inflated
         * when this lookup runs.
         */
        private ImageCycleViewTwoZero imageCycle = (ImageCycleViewTwoZero) itemView
                .findViewById(R.id.lunboVideo);// 图片轮播控件

        public ViewHolderLUNBO(int viewId, ViewGroup parent, int viewType) {
            super(viewId, parent, viewType);
        }
    }

    class ViewHolderSpecial extends BaseHolder {
        /**
         * Five slots match the five image ids and five text ids looked up in the constructor.
         */
        private ImageView[] imageViews = new ImageView[5];
        private TextView[] textViews = new TextView[5];

        public ViewHolderSpecial(int viewId, ViewGroup parent, int viewType) {
            super(viewId, parent, viewType);

            imageViews[0] = (ImageView) itemView.findViewById(R.id.firstimg);
            imageViews[1] = (ImageView) itemView.findViewById(R.id.secondimg);
            imageViews[2] = (ImageView) itemView.findViewById(R.id.threeimg);
            imageViews[3] = (ImageView) itemView.findViewById(R.id.fourimg);
            imageViews[4] = (ImageView) itemView.findViewById(R.id.fiveimg);
            textViews[0] = (TextView) itemView.findViewById(R.id.firsttext);
            textViews[1] = (TextView) itemView.findViewById(R.id.secondtext);
            textViews[2] = (TextView) itemView.findViewById(R.id.threetext);
            textViews[3] = (TextView) itemView.findViewById(R.id.fourtext);
            textViews[4] = (TextView) itemView.findViewById(R.id.fivetext);
        }
    }

    class ViewHolderColumnOnetwo extends BaseHolder {
        private LinearLayout root;
        private TextView title;

        private View change;
        private ImageView changing;
        private RecyclerView grid;
        private View one;
        private ImageView imgone;
        private ImageView type;
        private TextView time;
        private TextView firsttitle;
        private TextView secondtitle;

        public ViewHolderColumnOnetwo(int viewId, ViewGroup parent,
                                      int viewType, int nums) {
            super(viewId, parent, viewType);
            root = (LinearLayout) itemView.findViewById(R.id.root);
            title = (TextView) itemView.findViewById(R.id.title);
            grid = (RecyclerView) itemView.findViewById(R.id.grid);
            grid.addItemDecoration(new DividerGridItemDecoration(act,
                    R.drawable.shape_divider_grid));
            change = itemView.findViewById(R.id.change);
            changing = (ImageView) itemView.findViewById(R.id.changing);
            // The change control is hidden at construction and hidden again on every bind.
            change.setVisibility(View.GONE);
            one = itemView.findViewById(R.id.one);
            imgone = (ImageView) itemView.findViewById(R.id.imgone);
            type = (ImageView) itemView.findViewById(R.id.type);
            time = (TextView) itemView.findViewById(R.id.time);
            firsttitle = (TextView) itemView.findViewById(R.id.firsttitle);
            secondtitle = (TextView) itemView.findViewById(R.id.secondtitle);
        }

        @Override
        public void refreshData(Column homePager, int pagestart, int position) {
            final Column data = homePager;
            title.setText(data.col_name);
            title.setTag(Integer.valueOf(data.col_id));
            change.setVisibility(View.GONE);
            L.e("num2==2");
            ViewGroup.LayoutParams layoutParams = grid.getLayoutParams();
            int lineNumber = 1;
            // The grid is sized for one row, 144dp plus 22dp, each converted by dp2px; at a
            // density of 2 this gives 288 + 44 = 332 px.
            layoutParams.height = DensityUtils.dp2px(act, 144.0F) * lineNumber
                    + DensityUtils.dp2px(act, 22.0F);
            grid.setLayoutParams(layoutParams);
            ArrayList<Video> list = data.videolist;
            // Records the column's video count in the offset field inherited from BaseHolder.
            offset = list.size();
            Video video = list.get(0);
            ImageLoader.getInstance().displayImage(
                    video.big_pic.replace("https://", "http://"), imgone,
                    MyApplication.getBigOption());
            // The column name and id are stored as view tags, so the listener reads them back from
            // the clicked view and reports the column, not the video, to mOnItemClickListener.
            imgone.setTag(R.id.tag_cont_title, data.col_name);
            imgone.setTag(R.id.tag_cont_id, Integer.valueOf(data.col_id));
            imgone.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The tag was stored as an Integer, so this cast and unboxing succeed only
                    // after the setTag above has run.
                    int tid = (Integer) v.getTag(R.id.tag_cont_id);
                    String title = (String) v.getTag(R.id.tag_cont_title);
                    mOnItemClickListener.onItemClick(title, tid);
                }
            });
            L.e("video.is3d=" + video.is3d);
            // On pages where getMoviePageFlag returns 1 the score is shown; otherwise the time text
            // from CommonUtils is shown.
            if (getMoviePageFlag() == 1) {
                time.setText("" + video.scores);
            } else {
                time.setText(CommonUtils.getTime(video));
            }
            firsttitle.setText(video.cont_title);
            secondtitle.setText(video.cont_sub_title);

            // Two spans per row; a new adapter is created on every bind and stored at
            // adapters[position], where position is the column index passed in by
            // onBindViewHolder.
            GridLayoutManager manager = new GridLayoutManager(act, 2);
            grid.setLayoutManager(manager);
            grid.setItemAnimator(new DefaultItemAnimator());
            adapters[position] = new GridOneTwoAdapter(list, act,
                    mOnItemClickListener, 2, getMoviePageFlag());
            L.e("ViewType.onetwo size=" + list.size()
                    + "ViewType.onetwodata.col_name=" + data.col_name);
            grid.setAdapter(adapters[position]);
        }
    }

    class ViewHolderColumnThree extends BaseHolder {
        private LinearLayout root;
        private TextView title;

        private View change;
        private ImageView changing;
        private RecyclerView grid;
        private View one;
        private ImageView imgone;
        private ImageView type;
        private TextView time;
        private TextView firsttitle;
        private TextView secondtitle;

        public ViewHolderColumnThree(int viewId, ViewGroup parent,
                                     int viewType, int nums) {
            super(viewId, parent, viewType);
            // offset starts at 0 and is set to the column's video count on each bind.
            offset = 0;
            root = (LinearLayout) itemView.findViewById(R.id.root);
            title = (TextView) itemView.findViewById(R.id.title);
            grid = (RecyclerView) itemView.findViewById(R.id.grid);
            grid.addItemDecoration(new DividerGridItemDecoration(act,
                    R.drawable.shape_divider_grid));
            change = itemView.findViewById(R.id.change);
            changing = (ImageView) itemView.findViewById(R.id.changing);
            one = itemView.findViewById(R.id.one);
            imgone = (ImageView) itemView.findViewById(R.id.imgone);
            type = (ImageView) itemView.findViewById(R.id.type);
            time = (TextView) itemView.findViewById(R.id.time);
            firsttitle = (TextView) itemView.findViewById(R.id.firsttitle);
            secondtitle = (TextView) itemView.findViewById(R.id.secondtitle);
        }

        @Override
        public void refreshData(Column homePager, int pagestart, int position) {
            final Column data = homePager;
            title.setText(data.col_name);
            title.setTag(Integer.valueOf(data.col_id));
            change.setVisibility(View.GONE);
            one.setVisibility(View.GONE);
            L.e("num2==3");
            ViewGroup.LayoutParams layoutParams = grid.getLayoutParams();
            int lineNumber = 1;
            layoutParams.height = DensityUtils.dp2px(act, 223.0F) * lineNumber;
            grid.setLayoutParams(layoutParams);
            L.e("ViewType.twotwo size=" + data.videolist.size()
                    + "ViewType.threedata.col_name=" + data.col_name);
            GridLayoutManager manager = new GridLayoutManager(act, 3);
            grid.setLayoutManager(manager);
            grid.setItemAnimator(new DefaultItemAnimator());
            offset = data.videolist.size();
            adapters[position] = new GridOneTwoAdapter(data.videolist, act,
                    mOnItemClickListener, 3, getMoviePageFlag());
            grid.setAdapter(adapters[position]);
            // Setting a fresh adapter already triggers a layout, and this notify asks the new
            // adapter to rebind all of its items as well.
            adapters[position].notifyDataSetChanged();
        }
    }

    class ViewHolderColumntwotwo extends BaseHolder {
        private LinearLayout root;
        private TextView title;

        private View change;
        private ImageView changing;
        private RecyclerView grid;
        private View one;
        private ImageView imgone;
        private ImageView type;
        private TextView time;
        private TextView firsttitle;
        private TextView secondtitle;

        public ViewHolderColumntwotwo(int viewId, ViewGroup parent,
                                      int viewType, int nums) {
            super(viewId, parent, viewType);
            offset = 0;
            root = (LinearLayout) itemView.findViewById(R.id.root);
            title = (TextView) itemView.findViewById(R.id.title);
            grid = (RecyclerView) itemView.findViewById(R.id.grid);
            grid.addItemDecoration(new DividerGridItemDecoration(act,
                    R.drawable.shape_divider_grid));
            change = itemView.findViewById(R.id.change);
            changing = (ImageView) itemView.findViewById(R.id.changing);
            one = itemView.findViewById(R.id.one);
            imgone = (ImageView) itemView.findViewById(R.id.imgone);
            type = (ImageView) itemView.findViewById(R.id.type);
            time = (TextView) itemView.findViewById(R.id.time);
            firsttitle = (TextView) itemView.findViewById(R.id.firsttitle);
            secondtitle = (TextView) itemView.findViewById(R.id.secondtitle);

        }

        @Override
        public void refreshData(Column homePager, int pagestart, int position) {
            final Column data = homePager;
            title.setText(data.col_name);
            title.setTag(Integer.valueOf(data.col_id));
            change.setVisibility(View.GONE);
            one.setVisibility(View.GONE);
            L.e("num2==4");
            ViewGroup.LayoutParams layoutParams = grid.getLayoutParams();
            int lineNumber = 2;
            layoutParams.height = DensityUtils.dp2px(act, 144.0F) * lineNumber
                    + DensityUtils.dp2px(act, 22.0F);
            grid.setLayoutParams(layoutParams);
            GridLayoutManager manager = new GridLayoutManager(act, 2);

            grid.setLayoutManager(manager);
            grid.setItemAnimator(new DefaultItemAnimator());
            L.e("ViewType.twotwo size=" + data.videolist.size()
                    + "ViewType.twotwodata.col_name=" + data.col_name);
            offset = data.videolist.size();
            // Mode 4 is also what rows of type 1, 7, 8 and any unknown type get, because
            // onCreateViewHolder builds this holder for them.
            adapters[position] = new GridOneTwoAdapter(data.videolist, act,
                    mOnItemClickListener, 4, getMoviePageFlag());
            grid.setAdapter(adapters[position]);
            adapters[position].notifyDataSetChanged();
        }
    }

    /**
     * Looks up only a title and a list view; onBindViewHolder has no branch for this class.
     */
    class ViewHolderColumnThreeCenter extends BaseHolder {
        private TextView title;
        private RecyclerView listView;

        public ViewHolderColumnThreeCenter(int viewId, ViewGroup parent,
                                           int viewType) {
            super(viewId, parent, viewType);
            title = (TextView) itemView.findViewById(R.id.title);
            listView = (RecyclerView) itemView.findViewById(R.id.listview);

        }

    }

    /**
     * Skips the carousel row, and also the specials row when speciallist is non-empty. Without
     * specials, position 1 gives column 0; with specials, position 2 gives column 0. The specials
     * test here matches the one getItemViewType uses for position 1.
     */
    private int columnIndex(int position) {
        boolean hasSpecial = pager.speciallist != null && pager.speciallist.size() > 0;
        return hasSpecial ? position - 2 : position - 1;
    }

    /**
     * Returns 1 when the pager's col_name contains the fixed text in the check below and 0
     * otherwise, including when pager is null. Column holders use it to show scores instead of
     * time text and pass it on to GridOneTwoAdapter.
     */
    public int getMoviePageFlag() {
        int p = 0;
        if (pager != null) {
            if (pager.col_name.contains("电影"))
                p = 1;
        }
        return p;
    }
}
