/*
 * Builds a scrolling discovery page from one HomePager. It shows an optional carousel row, an
 * optional row of up to four specials, a top-video row and a column row. getItemViewType decides
 * which kind each position gets from which of the pager's lists are non-empty. setData must run
 * before binding: it stores the pager, allocates the holders array and sets minuscolumn, the count
 * of optional rows ahead of the top row. onBindViewHolder subtracts minuscolumn from the position,
 * so the top row's holder lands in holders[0] and the column row's in holders[1]. Both rows read
 * the first column of pager.pagerItem.collist: videos 0 to 4 go to the top view and the rest to a
 * nested list.
 */
package com.evtelor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtelor.R;
import com.evtelor.activity.SmallVideoActivity;
import com.evtelor.base.BaseActivity;
import com.evtelor.base.BaseHolder;
import com.evtelor.base.MyApplication;
import com.evtelor.common.DensityUtils;
import com.evtelor.common.L;
import com.evtelor.entity.HomePager;
import com.evtelor.entity.PagerItem;
import com.evtelor.entity.Special;
import com.evtelor.view.DividerLine;
import com.evtelor.view.ImageCycleViewTwoZero;
import com.evtelor.view.NoScrollLinearLayoutManager;
import com.evtelor.view.TopVideoView;

import java.util.ArrayList;

public class FoundPageAdapter extends RecyclerView.Adapter<BaseHolder>{


    /**数据源*/
    public HomePager pager;
    /**轮播*/
    private ImageCycleViewTwoZero.OnPageClickListener listener;
    // LayoutInflater 布局加载
    private LayoutInflater mInflater;
    /**本activity*/
    private BaseActivity act;
    /**点击监听*/
    private HomePageAdapter.OnItemClickListener mOnItemClickListener;

    /**刷新控件*/
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * 栏目数
     */
    private RecyclerView.Adapter[] adapters;
    /**
     * Indexed by position minus minuscolumn: slot 0 holds the last bound top-row holder and slot 1
     * the last bound column-row holder. setData reallocates it only when the pager has at least
     * one column.
     */
    public BaseHolder[] holders;
    /**
     *偏移量
     */
    private  int minuscolumn = 2;
    private  int offset = 1;

    /**
     * Assigned by each ViewHolderTop constructor, so it refers to the view of the most recently
     * created top holder.
     */
    public TopVideoView topvideo;

    public int col_id;

    /**构造方法**/
    public FoundPageAdapter(BaseActivity context,ImageCycleViewTwoZero.OnPageClickListener listener, SwipeRefreshLayout swipeRefreshLayout, HomePageAdapter.OnItemClickListener onItemClickListener){
        act = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
        this.mOnItemClickListener = onItemClickListener;
        this.swipeRefreshLayout =swipeRefreshLayout;
    }


    /**添加数据*/
    public void setData(HomePager pager){
        // Reset before the decrements so that repeated calls start from 2 again. For example, a
        // pager with specials but no carousel ends at 1.
        minuscolumn = 2;
        this.pager = pager;
        // Without a pager or without columns, adapters and holders keep their previous values and
        // minuscolumn stays 2.
        if(pager!=null && pager.pagerItem!=null && pager.pagerItem.collist!=null && pager.pagerItem.collist.size()>0){
            adapters= new RecyclerView.Adapter[pager.pagerItem.collist.size()];
            holders = new BaseHolder[2];
            if(pager.speciallist==null || pager.speciallist.size()==0){
                minuscolumn--;
            }
            if(pager.lunbolist==null || pager.lunbolist.size()==0){
                minuscolumn--;
            }
        }
        notifyDataSetChanged();
    }
    /***子项个数**/
    @Override
    public int getItemCount() {
        // The pager supplies its own row count; a null pager shows nothing.
        return pager==null?0:pager.getFoundItemSize();
    }

    // 当选择不同类型在回调该方法
    @Override
    public int getItemViewType(int position) {
        // View types are 9 carousel, 10 specials, 12 top video and 13 column. The optional rows
        // come first, so the top row sits at position 0, 1 or 2 depending on how many of them
        // exist, and every later position is a column row.
        int type = 9;
        if(pager==null){
            type = 9;
        }else{
            boolean hasAD = false;
            boolean hasSpecial = false;
            if(pager.lunbolist!=null && pager.lunbolist.size()>0){
                hasAD = true;
            }
            if(pager.speciallist!=null && pager.speciallist.size()>0){
                hasSpecial = true;
            }
            // With both lists present this gives 0→9, 1→10, 2→12, 3→13. With only specials it
            // gives 0→10, 1→12, 2→13, and with neither it gives 0→12 followed by 13s.
            if(position==0){
                if(hasAD){
                    type = 9;
                }else if(hasSpecial){
                    type = 10;
                }else{
                    type = 12;
                }
            }else if (position == 1 && pager!=null){
                if(hasAD && hasSpecial){
                    type = 10;
                }else if(!hasAD && !hasSpecial){
                    type = 13;
                }else if((!hasAD && hasSpecial) || (!hasSpecial && hasAD)){
                    type = 12;
                }else{
                    type = 13;
                }
            }else if(position==2){
                if(hasAD && hasSpecial){
                    type = 12;
                }else{
                    type = 13;
                }
            }else{
                type = 13;
            }
        }
        return type;
    }

    /**设置显示内容*/
    @Override
    public BaseHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        BaseHolder holder =null;
        // Only the four types that getItemViewType returns have a case; any other value would
        // return a null holder.
        switch (viewType){
            case 9:
            holder = new ViewHolderLUNBO(R.layout.item_lunbo,viewGroup,viewType);
                break;
            case 10:
                holder = new ViewHolderSpecial(R.layout.item_foundspecial,viewGroup,viewType);
                break;

            case 12:
                holder = new ViewHolderTop(R.layout.item_topvideo,viewGroup,viewType,3);
                break;
            case 13:
                holder = new ViewHolderColumn(R.layout.item_column,viewGroup,viewType,1);
                break;
        }
        return holder;
    }
    /**赋值子项内容*/
    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        // Recomputed from the position, so the casts below match the holder that
        // onCreateViewHolder made for this same type.
        int type = getItemViewType(position);
        switch (type){
            //轮播赋值
            case 9:
              ((ViewHolderLUNBO)holder).imageCycle.NotifyDataChanged(pager.lunbolist, listener);
                break;
            case 10:
                ViewHolderSpecial h = (ViewHolderSpecial )holder;
                L.e("专题大小="+pager.speciallist.size());
                // Captured by the click listeners below, so a tap reads the list as it was at this
                // bind.
                final ArrayList<Special> data = pager.speciallist;

                int width = DensityUtils.getScreenWidth(act);
                //精确值
                int maginleft = DensityUtils.dp2px(act, 27);
                int imgwidth = DensityUtils.dp2px(act, 30);

                // Four 30dp icons sit between 27dp side margins. magin1 is each of the three equal
                // gaps between them, and iconMargin is the second icon's distance from the left
                // edge; the third icon mirrors it from the right. Example: a 1080 screen with
                // dp2px giving 81, 90 and 75 for 27, 30 and 25 yields magin1 = (1080-162-360)/3 =
                // 186 and iconMargin = 90+81+186 = 357.
                int magin1 = ((width - maginleft * 2 - imgwidth * 4) / 3);
                int iconMargin = imgwidth + maginleft+magin1;
                // Each label reaches maxwidth beyond its icon on both sides, capped by half a gap
                // and by 27dp minus 25dp. In the example maxwidth = min(93, 6) = 6, labelMargin =
                // 357-6 = 351 and textwidth = 90+12 = 102, which centres the label under the icon.
                int maxwidth = Math.min(magin1 / 2, maginleft - DensityUtils.dp2px(act, 25));

                int labelMargin = magin1 + maginleft + imgwidth-maxwidth;
                int textwidth = maxwidth * 2 + imgwidth;


                L.e("屏幕大小="+width);
                int length = data.size();
                // The holder has only four icon/label slots, so specials past the fourth are not
                // shown.
                if(length>=4){
                    length =4;
                }
                ImageView[] imageViews = h.imageViews;
                TextView[] textViews= h.textViews;
                for(int i =0;i<length;i++){
                    // Image URLs are requested over http by swapping the scheme prefix.
                    ImageLoader.getInstance().displayImage(data.get(i).imgurl.replace("https://","http://"), imageViews[i],
                            MyApplication.getSmallOption());
                    textViews[i].setText(pager.speciallist.get(i).name);
                    // The slot index is stored in both views' tags so the click handlers can look
                    // up their Special.
                    textViews[i].setTag(R.id.tag_cont_id,i);
                    imageViews[i].setTag(R.id.tag_cont_id, i);

                    RelativeLayout.LayoutParams lp;
                    // Only the two middle slots are positioned here: slot 1 is offset from the
                    // left and slot 2 by the same amount from the right. Slots 0 and 3 keep the
                    // margins they were inflated with.
                    if (i == 1) {
                        lp = (RelativeLayout.LayoutParams) imageViews[i].getLayoutParams();
                        lp.leftMargin = iconMargin;
                        imageViews[i].setLayoutParams(lp);
                        lp = (RelativeLayout.LayoutParams) textViews[i].getLayoutParams();

                        lp.leftMargin = labelMargin;
                        lp.width=textwidth;
                        textViews[i].setLayoutParams(lp);
                    } else if(i==2){
                       lp = (RelativeLayout.LayoutParams) imageViews[i].getLayoutParams();
                        lp.rightMargin = iconMargin;
                        imageViews[i].setLayoutParams(lp);
                        lp = (RelativeLayout.LayoutParams) textViews[i].getLayoutParams();

                        lp.rightMargin = labelMargin;
                        lp.width=textwidth;
                        textViews[i].setLayoutParams(lp);
                    }





                    imageViews[i].setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View v) {
                            L.e("click");
                            // Dispatch by Special.type. 4 opens a web page, 1 opens a video detail
                            // using url as the id, and 2 and 3 go to gotoNetOut. 5 opens a topic.
                            // 6 also opens a topic unless the name contains 短视频, in which case it
                            // starts SmallVideoActivity. Any other type does nothing.
                            int pos = (int)v.getTag(R.id.tag_cont_id);
                            int type = data.get(pos).type;
                            if(type==4){
                                act.gotoSpecialWeb(data.get(pos).name,data.get(pos).url);
                            }else if(type==6){
                                if(TextUtils.isEmpty(data.get(pos).name)){
                                    act.gotoFoundTopic(data.get(pos).url,data,pos,type,data.get(pos).name);
                                }else{
                                    if(data.get(pos).name.contains("短视频")){
                                        Intent intent = new Intent(act,SmallVideoActivity.class);
                                        // The url is parsed as the column id; new Integer throws
                                        // NumberFormatException when it is not a decimal integer,
                                        // and the same holds for the type 1 branch.
                                        intent.putExtra("col_id",new Integer(data.get(pos).url).intValue());
                                        act.startActivity(intent);
                                    }else{
                                        act.gotoFoundTopic(data.get(pos).url,data,pos,type,data.get(pos).name);
                                    }

                                }
                            }else if(type==1){
                                act.gotoVideoDetail(new Integer(data.get(pos).url));
                            }else if(type==2||type==3){
                                act.gotoNetOut(data.get(pos).url);
                            }else if(type==5){
                                act.gotoFoundTopic(data.get(pos).url,data,pos,type,data.get(pos).name);
                            }
                        }
                    });

                    // Same dispatch as the icon listener above, so any change must be made to
                    // both.
                    textViews[i].setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View v) {
                            L.e("click");
                            int pos = (int)v.getTag(R.id.tag_cont_id);
                            int type = data.get(pos).type;
                            if(type==4){
                                act.gotoSpecialWeb(data.get(pos).name,data.get(pos).url);
                            }else if(type==6){
                                if(TextUtils.isEmpty(data.get(pos).name)){
                                    act.gotoFoundTopic(data.get(pos).url,data,pos,type,data.get(pos).name);
                                }else{
                                    if(data.get(pos).name.contains("短视频")){
                                        Intent intent = new Intent(act,SmallVideoActivity.class);
                                        intent.putExtra("col_id",new Integer(data.get(pos).url).intValue());
                                        act.startActivity(intent);
                                    }else{
                                        act.gotoFoundTopic(data.get(pos).url,data,pos,type,data.get(pos).name);
                                    }

                                }
                            }else if(type==1){
                                act.gotoVideoDetail(new Integer(data.get(pos).url));
                            }else if(type==2||type==3){
                                act.gotoNetOut(data.get(pos).url);
                            }else if(type==5){
                                act.gotoFoundTopic(data.get(pos).url,data,pos,type,data.get(pos).name);
                            }
                        }
                    });

                }
                // Slots beyond the data size are hidden and the rest shown, because a recycled
                // holder may still carry an earlier bind's visibility. For example, with two
                // specials slots 0 and 1 are visible and slots 2 and 3 are gone.
                if(data.size()<4){
                    h.textViews[3].setVisibility(View.GONE);
                    h.imageViews[3].setVisibility(View.GONE);
                }else{
                    h.textViews[3].setVisibility(View.VISIBLE);
                    h.imageViews[3].setVisibility(View.VISIBLE);
                }

                if(data.size()<3){
                    h.textViews[2].setVisibility(View.GONE);
                    h.imageViews[2].setVisibility(View.GONE);
                }else{
                    h.textViews[2].setVisibility(View.VISIBLE);
                    h.imageViews[2].setVisibility(View.VISIBLE);
                }

                if(data.size()<2){
                    h.textViews[1].setVisibility(View.GONE);
                    h.imageViews[1].setVisibility(View.GONE);
                }else{
                    h.textViews[1].setVisibility(View.VISIBLE);
                    h.imageViews[1].setVisibility(View.VISIBLE);
                }

                if(data.size()<1){
                    h.textViews[0].setVisibility(View.GONE);
                    h.imageViews[0].setVisibility(View.GONE);
                }else{
                    h.textViews[0].setVisibility(View.VISIBLE);
                    h.imageViews[0].setVisibility(View.VISIBLE);
                }

                break;


            case 12:

                // With both optional rows present the top row is at position 2 and minuscolumn is
                // 2, so it maps to slot 0; every layout maps it there.
                holders[position - minuscolumn] = (ViewHolderTop)holder;
                // The top row always shows the first column.
                PagerItem.Column topData = pager.pagerItem.collist.get(0);
                L.e("ViewHolderTop="+topData.videolist.size());
                // An empty column hides the row instead of removing it, so the item count and
                // positions do not change.
                if(topData.videolist.size()==0){
                    holders[position - minuscolumn].itemView.setVisibility(View.GONE);
                }else{
                    holders[position - minuscolumn].itemView.setVisibility(View.VISIBLE);
                    ((ViewHolderTop)holders[position- minuscolumn]).refreshData(topData, 0,position-minuscolumn);
                }

                break;
            case 13:

                // The column row is always one position after the top row, so it maps to slot 1.
                holders[position- minuscolumn] = (ViewHolderColumn)holder;
                PagerItem.Column columnData = pager.pagerItem.collist.get(0);
                L.e("ViewHolderColumn="+columnData.videolist.size());
                // 前5条由顶部视图展示，其余才显示在栏目中
                if(columnData.videolist.size()>5){
                    // Shown only with more than five videos, because refreshData lists from index
                    // 5 onward; for example, 8 videos give a 3-row list.
                    holders[position - minuscolumn].itemView.setVisibility(View.VISIBLE);
                    ((ViewHolderColumn)holders[position - minuscolumn]).refreshData(columnData, 5,position-minuscolumn);
                }else{
                    holders[position - minuscolumn].itemView.setVisibility(View.GONE);
                }

                break;
        }
    }

    /**底部栏目*/
    class ViewHolderColumn extends BaseHolder {

        private TextView title;
        private RecyclerView listView;
        public ViewHolderColumn(int resId, ViewGroup parent, int type,int nums) {
            super(resId, parent,type);
            title = (TextView)itemView.findViewById(R.id.title);
            listView = (RecyclerView)itemView.findViewById(R.id.listview);


        }
        /**
         * Fills the title and a nested list with videos 5 to size-1. Callers must pass more than
         * five videos, because subList(5, size) throws IndexOutOfBoundsException below five.
         */
        @Override
        public void refreshData(final PagerItem.Column homePager,int pagestart,int position) {
            PagerItem.Column data = homePager;
            int size = data.videolist.size();
            title.setText(data.col_name);
            // Name and id are kept in the title's tags, so the click handler reads the values of
            // the latest bind.
            title.setTag(R.id.tag_cont_title,data.col_name);
            title.setTag(R.id.tag_cont_id,data.col_id);
            title.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    int col_id = (int)v.getTag(R.id.tag_cont_id);
                    String col_name = (String)v.getTag(R.id.tag_cont_title);
                    mOnItemClickListener.onItemClick(col_name,col_id);
                }
            });
            // One nested row for each video after the first five.
            int lineNumber =size-5;
            L.e("ViewHolderColumn=="+lineNumber);

            ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
            // The list is given a fixed height of 91dp per row so all rows are laid out inside the
            // page; for example, 8 videos give 3 rows and 273dp.
            layoutParams.height = DensityUtils.dp2px(act,91)*lineNumber;
            listView.setLayoutParams(layoutParams);
            listView.setHasFixedSize(true);
            NoScrollLinearLayoutManager linearLayoutManager = new NoScrollLinearLayoutManager(act, LinearLayoutManager.VERTICAL, false);
            listView.setLayoutManager(linearLayoutManager);

            // Built from a new ArrayList copy of the sublist, so later changes to the column's
            // list do not reach this adapter.
            final FoundVideoAdapter adapter = new FoundVideoAdapter(act,new ArrayList<>(data.videolist.subList(5,size)),0);
            // 设置增加或删除条目的动画
            listView.setItemAnimator(new DefaultItemAnimator());
            // 设置Adapter
            listView.setAdapter(adapter);



            // 自定义的分隔线
            DividerLine dividerLine2 = new DividerLine(1);
            dividerLine2.setSize(0);
            dividerLine2.setColor(Color.WHITE);
            listView.addItemDecoration(dividerLine2);
        }
    }
    class ViewHolderTop extends BaseHolder {
        private TextView cont_title;
        private ImageView top;
        private TextView playtimes;
        private ImageView play;
        /**
         * The column last handed to the adapter; refreshData compares it by reference.
         */
        private PagerItem.Column column;
        private int index = 0;
        /**
         * Set on the first bind; together with column, it decides whether refreshData builds a new
         * adapter.
         */
        public boolean ifRefreshing = false;
        private View view;
        public ViewHolderTop(int resId, ViewGroup parent, int type,int nums) {
            super(resId, parent,type);
            view = itemView;
            // Also written to the outer topvideo field, which all top holders share.
            topvideo = (TopVideoView)view.findViewById(R.id.topvideo);
        }

        @Override
        public void refreshData(PagerItem.Column homePager,int pagestart,int position) {

                L.e("refreshData");
                // A holder sets its adapter on its first bind and whenever a different column is
                // bound. Later binds with the same column leave the existing content.
                if (!ifRefreshing || column != homePager) {
                    ifRefreshing = true;

                    column = homePager;

                    TopVideoAdapter adapter = null;
                    // At most five videos go to the top view. subList returns a view over the
                    // column's list, not a copy.
                    if (homePager.videolist.size() > 5) {
                        adapter = new TopVideoAdapter(homePager.videolist.subList(0, 5), act);

                    } else {
                        adapter = new TopVideoAdapter(homePager.videolist, act);
                    }


                    topvideo.setAdapter(adapter);
                }

        }
        /**
         * Counts up to 9999 are shown as they are. Larger counts are divided by 10000 and rounded
         * to one decimal with the 万 suffix: 123456 → 123.456 → 123 → "12.3万", and 10000 → "1.0万".
         */
        public String getPlays(int hasPlays) {
            String plays = "";
            if (hasPlays <= 9999) {
                plays = hasPlays + "";
            }

            if (hasPlays > 9999) {
                plays = Math.round(hasPlays / 10000f * 10) / 10f + "万";
            }
            return plays;
        }
    }

    /**
     * Holds the specials row's icon/label pairs. The arrays have five slots, but only indices 0 to
     * 3 are looked up and used by the bind.
     */
    class ViewHolderSpecial extends BaseHolder {

       private  ImageView [] imageViews ;
        private TextView [] textViews;
        public ViewHolderSpecial(int resId, ViewGroup parent, int type) {
            super(resId, parent, type);

            imageViews= new ImageView[5];
            textViews= new TextView[5];

            imageViews[0] = (ImageView)itemView.findViewById(R.id.firstimg);
            imageViews[1] = (ImageView)itemView.findViewById(R.id.secondimg);
            imageViews[2] = (ImageView)itemView.findViewById(R.id.threeimg);
            imageViews[3] = (ImageView)itemView.findViewById(R.id.fourimg);

            textViews[0] = (TextView)itemView.findViewById(R.id.firsttext);
            textViews[1] = (TextView)itemView.findViewById(R.id.secondtext);
            textViews[2] = (TextView)itemView.findViewById(R.id.threetext);
            textViews[3] = (TextView)itemView.findViewById(R.id.fourtext);


        }

    }

    /**
     * Wraps the carousel view, which onBindViewHolder feeds with pager.lunbolist and the
     * page-click listener.
     */
    class ViewHolderLUNBO extends BaseHolder {
        /**轮播*/
        private ImageCycleViewTwoZero imageCycle;

         public ViewHolderLUNBO(int resId, ViewGroup parent, int type) {
            super(resId, parent, type);
             imageCycle = (ImageCycleViewTwoZero)itemView.findViewById(R.id.lunboVideo);
        }

    }
}
