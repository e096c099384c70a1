/*
 * Renders a tabbed video home page from one HomePager: position 0 is a carousel, position 1 a
 * navigation row of up to five special entries, and each later position shows the column at
 * collist[position - 2]. setData swaps in a whole new pager and refreshes, and the item count
 * comes from pager.getItemSize(). Each column row holds a nested grid that gets a new
 * GridOneTwoAdapter on every bind, with the layout chosen by comparing the column's nums to the
 * ViewType codes. Clicks on column content go to the shared OnItemClickListener, and carousel page
 * clicks go to the OnPageClickListener.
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
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtelor.R;
import com.evtelor.base.BaseActivity;
import com.evtelor.base.MyApplication;
import com.evtelor.common.CommonUtils;
import com.evtelor.common.L;
import com.evtelor.entity.HomePager;
import com.evtelor.entity.PagerItem;
import com.evtelor.view.ImageCycleViewTwoZero;

import java.util.ArrayList;

public class VideoTabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * Starts as an empty HomePager from the constructor; setData may replace it with null, which
   * getItemCount treats as no rows.
   */
  HomePager pager;
  private LayoutInflater mInflater;
  private BaseActivity act;
  private HomePageAdapter.OnItemClickListener mOnItemClickListener;
  private ImageCycleViewTwoZero.OnPageClickListener listener;
  /**
   * Passed into each carousel holder's constructor.
   */
  SwipeRefreshLayout swipeRefreshLayout;

  public VideoTabAdapter(BaseActivity context, ImageCycleViewTwoZero.OnPageClickListener listener,
      SwipeRefreshLayout swipeRefreshLayout, HomePageAdapter.OnItemClickListener mOnItemClickListener) {
    this.act = context;
    mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.listener = listener;
    pager = new HomePager();
    this.mOnItemClickListener = mOnItemClickListener;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  /**
   * There is no diffing: every row is rebound after the swap.
   */
  public void setData(HomePager data) {
    this.pager = data;
    notifyDataSetChanged();
  }

  @Override public int getItemCount() {
    if (pager == null) return 0;
    return pager.getItemSize();
  }

  /**
   * Only three codes come out: lunbo for 0, navigation for 1 and onetwo for every column position.
   * The column's nums is read and logged but does not change the type, so all columns share one
   * holder layout.
   */
  @Override public int getItemViewType(int position) {
    // 0为轮播，1为精选，之后每个栏目一项
    L.e("position=" + position);
    if (position == 0) {
      return ViewType.lunbo.getValue();
    } else if (position == 1) {
      return ViewType.navigation.getValue();
    } else {
      int nums = pager.pagerItem.collist.get(position - 2).nums;
      pager.pagerItem.collist.size();
      L.e("nums=" + nums);
      return ViewType.onetwo.getValue();
    }
  }

  @Override public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
    if (holder instanceof ViewHolderLUNBO) {
      // With no carousel entries the carousel is left as it is instead of being given an empty
      // list.
      if (pager.lunbolist == null || pager.lunbolist.size() <= 0) return;
      ((ViewHolderLUNBO) holder).imageCycle.NotifyDataChanged(pager.lunbolist, listener);
    } else if (holder instanceof ViewHolderSpecial) {
      ViewHolderSpecial h = (ViewHolderSpecial) holder;
      // Fills as many slots as both the special list and the five holder slots allow: with 7
      // specials only the first 5 show; with 3, only slots 0 to 2 are filled.
      for (int i = 0; i < Math.min(pager.speciallist.size(), h.imageViews.length); ++i) {
        ImageLoader.getInstance()
            .displayImage(pager.speciallist.get(i).imgurl.replace("https://", "http://"),
                h.imageViews[i], MyApplication.getSmallOption());
        h.textViews[i].setText(pager.speciallist.get(i).name);
      }
    } else if (holder instanceof ViewHolderColumnOnetwo) {
      ViewHolderColumnOnetwo h = (ViewHolderColumnOnetwo) holder;
      PagerItem.Column data = pager.pagerItem.collist.get(position - 2);
      h.title.setText(data.col_name);
      // The column id and its page start are kept as tags on the title and change views.
      h.title.setTag(Integer.valueOf(data.col_id));
      h.change.setTag(Integer.valueOf(data.pagestart));
      int nums = data.nums;
      // nums picks the layout: 2 (onetwo) shows a large first video above a 2-column grid, 1
      // (twotwo) a 2-column grid, 3 (three) a 3-column grid; any other value only hides the large
      // item.
      if (nums == ViewType.twotwo.getValue() || nums == ViewType.onetwo.getValue()
          || nums == ViewType.three.getValue()) {
        if (nums == ViewType.onetwo.getValue()) {
          h.one.setVisibility(View.VISIBLE);
          ArrayList<PagerItem.Video> list = data.videolist;
          // The large item uses the first video, while the grid adapter still receives the full
          // list including it.
          PagerItem.Video video = list.get(0);
          ImageLoader.getInstance()
              .displayImage(video.big_pic.replace("https://", "http://"), h.imgone,
                  MyApplication.getBigOption());
          // The click handler reads the column name and id back from these tags rather than
          // capturing them, so after recycling it reports the column last bound; it sends the
          // column's name and id, not the video's.
          h.imgone.setTag(R.id.tag_cont_title, data.col_name);
          h.imgone.setTag(R.id.tag_cont_id, Integer.valueOf(data.col_id));
          h.imgone.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
              int id = (Integer) v.getTag(R.id.tag_cont_id);
              String s = (String) v.getTag(R.id.tag_cont_title);
              mOnItemClickListener.onItemClick(s, id);
            }
          });
          h.time.setText(CommonUtils.getTime(video));
          h.firsttitle.setText(video.cont_title);
          h.secondtitle.setText(video.cont_sub_title);
          // A fresh layout manager, animator and adapter are created on every bind of this row.
          GridLayoutManager manager = new GridLayoutManager(act, 2);
          h.grid.setLayoutManager(manager);
          h.grid.setItemAnimator(new DefaultItemAnimator());
          h.grid.setAdapter(new GridOneTwoAdapter(list, act, mOnItemClickListener, nums, 1));
        } else {
          h.one.setVisibility(View.GONE);
          if (nums == ViewType.twotwo.getValue()) {
            ArrayList<PagerItem.Video> list = data.videolist;
            GridLayoutManager manager = new GridLayoutManager(act, 2);
            h.grid.setLayoutManager(manager);
            h.grid.setItemAnimator(new DefaultItemAnimator());
            h.grid.setAdapter(new GridOneTwoAdapter(list, act, mOnItemClickListener, nums, 1));
          } else if (nums == ViewType.three.getValue()) {
            ArrayList<PagerItem.Video> list = data.videolist;
            GridLayoutManager manager = new GridLayoutManager(act, 3);
            h.grid.setLayoutManager(manager);
            h.grid.setItemAnimator(new DefaultItemAnimator());
            h.grid.setAdapter(new GridOneTwoAdapter(list, act, mOnItemClickListener, nums, 1));
          }
        }
      } else {
        h.one.setVisibility(View.GONE);
      }
    } else if (holder instanceof ViewHolderColumnThreeCenter) {
    }
  }

  /**
   * Types map to layouts: lunbo to item_lunbo, navigation to item_navigation, threecenter to
   * item_videocolumn2, and one, onetwo, twotwo, three or any other code to item_onetwo.
   */
  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
    RecyclerView.ViewHolder holder;
    if (itemType == ViewType.lunbo.getValue()) {
      View itemView = LayoutInflater.from(act).inflate(R.layout.item_lunbo, parent, false);
      ViewHolderLUNBO viewHolder = new ViewHolderLUNBO(itemView, swipeRefreshLayout);
      holder = viewHolder;
    } else if (itemType == ViewType.navigation.getValue()) {
      View itemView = LayoutInflater.from(act).inflate(R.layout.item_navigation, parent, false);
      holder = new ViewHolderSpecial(itemView);
    } else if (itemType == ViewType.one.getValue() || itemType == ViewType.onetwo.getValue()
        || itemType == ViewType.twotwo.getValue() || itemType == ViewType.three.getValue()) {
      View itemView = LayoutInflater.from(act).inflate(R.layout.item_onetwo, parent, false);
      holder = new ViewHolderColumnOnetwo(itemView);
    } else if (itemType == ViewType.threecenter.getValue()) {
      View itemView = LayoutInflater.from(act).inflate(R.layout.item_videocolumn2, parent, false);
      holder = new ViewHolderColumnThreeCenter(itemView);
    } else {
      View itemView = LayoutInflater.from(act).inflate(R.layout.item_onetwo, parent, false);
      holder = new ViewHolderColumnOnetwo(itemView);
    }
    return holder;
  }

  /**
   * Codes are explicit integers rather than declaration order: twotwo is 1, onetwo 2 and three 3,
   * and column nums values are compared to getValue().
   */
  public enum ViewType {

    twotwo(1), twotwotwo(4), onetwo(2), one(5), three(3), threecenter(6), threethreevertical(7), threethreehorizontal(
        8), lunbo(9), navigation(10);

    private int index;

    private ViewType(int index) {
      this.index = index;
    }

    public int getValue() {
      return index;
    }
  }

  class ViewHolderLUNBO extends RecyclerView.ViewHolder {
    private ImageCycleViewTwoZero imageCycle;

    public ViewHolderLUNBO(View v, SwipeRefreshLayout swipeRefreshLayout) {
      super(v);
      imageCycle = (ImageCycleViewTwoZero) v.findViewById(R.id.lunboVideo);
    }
  }

  class ViewHolderSpecial extends RecyclerView.ViewHolder {
    /**
     * Five fixed slots, filled in order from the layout's first to fifth image and text views.
     */
    private ImageView[] imageViews = new ImageView[5];
    private TextView[] textViews = new TextView[5];

    public ViewHolderSpecial(View v) {
      super(v);
      imageViews[0] = (ImageView) v.findViewById(R.id.firstimg);
      imageViews[1] = (ImageView) v.findViewById(R.id.secondimg);
      imageViews[2] = (ImageView) v.findViewById(R.id.threeimg);
      imageViews[3] = (ImageView) v.findViewById(R.id.fourimg);
      imageViews[4] = (ImageView) v.findViewById(R.id.fiveimg);
      textViews[0] = (TextView) v.findViewById(R.id.firsttext);
      textViews[1] = (TextView) v.findViewById(R.id.secondtext);
      textViews[2] = (TextView) v.findViewById(R.id.threetext);
      textViews[3] = (TextView) v.findViewById(R.id.fourtext);
      textViews[4] = (TextView) v.findViewById(R.id.fivetext);
    }
  }

  /**
   * Views of the column layout; one is the container for the large first video and is shown or
   * hidden on each bind.
   */
  class ViewHolderColumnOnetwo extends RecyclerView.ViewHolder {
    private TextView title;
    private RecyclerView grid;
    private View change;
    private ImageView changing;
    private View one;
    private ImageView imgone;
    private ImageView type;
    private TextView time;
    private TextView firsttitle;
    private TextView secondtitle;

    public ViewHolderColumnOnetwo(View v) {
      super(v);
      title = (TextView) v.findViewById(R.id.title);
      grid = (RecyclerView) v.findViewById(R.id.grid);
      change = v.findViewById(R.id.change);
      changing = (ImageView) v.findViewById(R.id.changing);
      one = v.findViewById(R.id.one);
      imgone = (ImageView) v.findViewById(R.id.imgone);
      type = (ImageView) v.findViewById(R.id.type);
      time = (TextView) v.findViewById(R.id.time);
      firsttitle = (TextView) v.findViewById(R.id.firsttitle);
      secondtitle = (TextView) v.findViewById(R.id.secondtitle);
    }
  }

  /**
   * Holder for the item_videocolumn2 layout; onBindViewHolder binds nothing into it.
   */
  class ViewHolderColumnThreeCenter extends RecyclerView.ViewHolder {
    private TextView title;
    private RecyclerView listView;

    public ViewHolderColumnThreeCenter(View v) {
      super(v);
      title = (TextView) v.findViewById(R.id.title);
      listView = (RecyclerView) v.findViewById(R.id.listview);
    }
  }
}
