/*
 * Feeds the home-screen RecyclerView from a HomePager. The rows are an optional banner carousel,
 * then an optional row of up to five special entries, then one row per entry in pagerItem.collist,
 * whose view type is that column's sytleid. setData must run first: it sets the header-row count
 * minuscolumn and sizes the per-column arrays adapters, holders, titles and titleids, which the
 * binders index by position minus minuscolumn. onCreateViewHolder maps each view type to a holder
 * with a video cap nums, and onBindViewHolder trims the column's video list to that cap before
 * calling the holder's refreshData, which builds the nested grid or carousel adapter. Taps go
 * either to the activity's navigation methods or out through the OnItemClickListener given to the
 * constructor.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.evtelor.entity.PagerItem;
import com.evtelor.entity.PagerItem.Column;
import com.evtelor.entity.Special;
import com.evtelor.view.CenterScrollListener;
import com.evtelor.view.DividerGridItemDecoration;
import com.evtelor.view.ImageCycleViewTwoZero;
import com.evtelor.view.ScrollZoomLayoutManager;

import java.util.ArrayList;

/**
 * Outer rows are BaseHolder subclasses. The grid and carousel column holders host a nested
 * RecyclerView and store its adapter in adapters at the same column index as the row.
 */
public class HomePageAdapter extends RecyclerView.Adapter<BaseHolder> {

	private LayoutInflater mInflater;
	private BaseActivity act;
	/**
	 * Current page model; it stays null until setData, and while it is null getItemCount returns
	 * 0.
	 */
	public HomePager pager;
	/**
	 * One nested adapter per column, indexed by column index (adapter position minus minuscolumn).
	 * The slot is replaced on every bind of that column.
	 */
	public RecyclerView.Adapter[] adapters;
	// number of header rows (banner, specials) shown before the column rows
	public int minuscolumn = 2;
	/**
	 * Page-click listener handed to the banner carousel on each bind.
	 */
	private ImageCycleViewTwoZero.OnPageClickListener listener;
	/**
	 * Most recent holder bound for each column index, written in onBindViewHolder.
	 */
	public BaseHolder[] holders;
	/**
	 * Cached column names, seeded on a bind with offset 1 while the slot is still empty. Later
	 * binds keep showing the first name seen until setData allocates a fresh array.
	 */
	public String[] titles;
	/**
	 * Column ids paired with titles by index; they are sent with the listener's change and
	 * onItemClick calls.
	 */
	public int[] titleids;
	public int col_id;

	/**
	 * Keeps the activity (used for navigation and dp conversions), the banner listener, the row
	 * listener and the refresh layout. No rows exist until setData supplies a pager.
	 */
	public HomePageAdapter(BaseActivity context,
			ImageCycleViewTwoZero.OnPageClickListener listener,
			SwipeRefreshLayout swipeRefreshLayout, OnItemClickListener listen) {
		this.act = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listener = listener;
		this.mOnItemClickListener = listen;
		this.swipeRefreshLayout = swipeRefreshLayout;
	}

	SwipeRefreshLayout swipeRefreshLayout;

	/**
	 * Resets minuscolumn to 2 and then decrements it once for each null or empty header list, so
	 * it ends at 0, 1 or 2. For example, a banner with no specials gives 1, so position 1 maps to
	 * column 0. The column arrays are reallocated at the column count, which drops cached titles.
	 * When collist is null or empty, the arrays are left as they were and minuscolumn stays 2.
	 */
	public void setData(HomePager data) {
		minuscolumn = 2;
		this.pager = data;
		if (pager != null && pager.pagerItem != null
				&& pager.pagerItem.collist != null
				&& pager.pagerItem.collist.size() > 0) {
			adapters = new RecyclerView.Adapter[data.pagerItem.collist.size()];
			holders = new BaseHolder[data.pagerItem.collist.size()];
			titles = new String[data.pagerItem.collist.size()];
			titleids = new int[data.pagerItem.collist.size()];
			if (data.speciallist == null || data.speciallist.size() == 0) {
				minuscolumn--;
			}
			if (data.lunbolist == null || data.lunbolist.size() == 0) {
				minuscolumn--;
			}
		}

		// Rebinds every row against the new model, including the nested adapters.
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		// Row count comes from HomePager.getItemSize. Any position at or beyond minuscolumn plus
		// the column count would make collist.get throw in getItemViewType.
		return pager == null ? 0 : pager.getItemSize();
	}

	@Override
	public int getItemViewType(int position) {
		// Header rows get fixed types, 9 for the banner and 10 for specials. Every other row takes
		// sytleid from collist at position minus minuscolumn. A null pager yields 10.
		int i = 0;
		if (pager == null) {
			i = 10;
		} else {
			// Each flag is true only when its list has at least one entry.
			boolean hasLunbo = true;
			boolean hasSpecial = true;
			if (pager.lunbolist == null || pager.lunbolist.size() <= 0)
				hasLunbo = false;
			if (pager.speciallist == null || pager.speciallist.size() <= 0)
				hasSpecial = false;

			// Position 0 is the banner if there is one, else the specials row, else column 0
			// (minuscolumn is then 0).
			if (position == 0) {
				if (hasLunbo)
					i = 9;
				else if (hasSpecial)
					i = 10;
				else {
					i = pager.pagerItem.collist.get(position
							- minuscolumn).sytleid;
				}
			} else if (position == 1) {
				// Position 1 is the specials row only when both headers exist; with one header it
				// is column 0, since minuscolumn is 1. Example: no banner, 3 specials and 4
				// columns give position 0 → 10, position 1 → collist.get(0) and position 3 →
				// collist.get(2).
				if (hasLunbo && hasSpecial) {
					i = 10;
				} else {
					i = pager.pagerItem.collist.get(position
							- minuscolumn).sytleid;
				}
			} else {
				// Positions from 2 on always map to columns; with both headers present, position 2
				// is column 0.
				i = pager.pagerItem.collist.get(position - minuscolumn).sytleid;
			}
		}

		return i;
	}

	@Override
	public BaseHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		BaseHolder viewHolder;
		// The last constructor argument is nums, the most videos a row of that type shows;
		// onBindViewHolder trims the column's list to it. Style ids not listed fall back to a
		// two-column grid capped at 4.
		switch (viewType) {
		case 9:
			viewHolder = new ViewHolderLUNBO(R.layout.item_lunbo, viewGroup,
					viewType);
			break;
		case 10:
			viewHolder = new ViewHolderSpecial(R.layout.item_navigation,
					viewGroup, viewType);
			break;
		case 11:
			viewHolder = new ViewHolderColumnOne(R.layout.item_onetwo,
					viewGroup, viewType, 1);
			break;
		case 12:
			viewHolder = new ViewHolderColumnOnetwo(R.layout.item_onetwo,
					viewGroup, viewType, 3);
			break;
		case 22:
			viewHolder = new ViewHolderColumntwotwo(R.layout.item_onetwo,
					viewGroup, viewType, 4);
			break;
		case 23:
			viewHolder = new ViewHolderColumntwotwo(R.layout.item_onetwo,
					viewGroup, viewType, 6);
			break;
		case 31:
			viewHolder = new ViewHolderColumnThree(R.layout.item_onetwo,
					viewGroup, viewType, 3);
			break;
		case 32:
			viewHolder = new ViewHolderColumnThree(R.layout.item_onetwo,
					viewGroup, viewType, 6);
			break;
		case 33:
			viewHolder = new ViewHolderColumnThree(R.layout.item_onetwo,
					viewGroup, viewType, 3);
			break;
		// Type 35 is a single-row zooming carousel capped at 7 videos.
		case 35:
			viewHolder = new ViewHolderColumnThreeCenter(
					R.layout.item_threecenter_h, viewGroup, viewType, 7);
			break;
		default:
			viewHolder = new ViewHolderColumntwotwo(R.layout.item_onetwo,
					viewGroup, viewType, 4);
			break;
		}
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(BaseHolder viewHolder, int position) {

		// Dispatch is by holder class, not view type, so types 22, 23 and the default all bind
		// through ViewHolderColumntwotwo and differ only in nums.
		if (viewHolder instanceof ViewHolderLUNBO) {
			ViewHolderLUNBO vh = (ViewHolderLUNBO) viewHolder;
			// The carousel receives the whole banner list and the page-click listener on each
			// bind.
			vh.imageCycle.NotifyDataChanged(pager.lunbolist, listener);

		} else if (viewHolder instanceof ViewHolderSpecial) {
			ViewHolderSpecial vh = (ViewHolderSpecial) viewHolder;
			final ArrayList<Special> data = pager.speciallist;
			int times = data.size();
			// Only five slots exist, so specials past the fifth are not shown.
			if (data.size() >= 5)
				times = 5;
			for (int i = 0; i < times; i++) {
				// Image URLs are rewritten from https to http before loading with the small
				// display options.
				ImageLoader.getInstance().displayImage(
						data.get(i).imgurl.replace("https://", "http://"),
						vh.imageViews[i], MyApplication.getSmallOption());
				vh.textViews[i].setText(pager.speciallist.get(i).name);
				// Slot 3 gets a right margin of 43dp converted to pixels by DensityUtils. The log
				// line compares that value with the margins already set and with the screen width
				// scaled by 43/360.
				if (i == 3) {
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) vh.imageViews[i]
							.getLayoutParams();
					L.e("Margins=" + lp.leftMargin + "," + lp.rightMargin
							+ "," + lp.bottomMargin + "," + lp.topMargin
							+ "DensityUtils.dp2px(act,43)"
							+ DensityUtils.dp2px(act, 43f) + "true=" + ((DensityUtils.getScreenWidth(act) * 43) / 360f));

					lp.setMargins(lp.leftMargin, lp.topMargin,
							DensityUtils.dp2px(act, 43f),
							lp.bottomMargin);
				}
				// Type, url and slot index are stored on both views as tags, so each click handler
				// reads them back from the tapped view rather than from the loop variable.
				vh.textViews[i].setTag(R.id.tag_special_type,
						pager.speciallist.get(i).type);
				vh.textViews[i].setTag(R.id.tag_special_url,
						pager.speciallist.get(i).url);
				vh.textViews[i].setTag(R.id.tag_special_position, i);

				vh.imageViews[i].setTag(R.id.tag_special_type,
						pager.speciallist.get(i).type);
				vh.imageViews[i].setTag(R.id.tag_special_url,
						pager.speciallist.get(i).url);
				vh.imageViews[i].setTag(R.id.tag_special_position, i);
				// Image taps route by type. Type 1 parses url as a numeric video id, and new
				// Integer throws NumberFormatException on non-numeric text. Type 4 opens a titled
				// web page using the special's name, 2 and 3 open the url externally, and 5 and 6
				// open a topic with the whole list and the tapped index. Any other type does
				// nothing.
				vh.imageViews[i].setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int Type=(Integer) v.getTag(R.id.tag_special_type);
						String url=(String) v.getTag(R.id.tag_special_url);
						int position=(Integer) v.getTag(R.id.tag_special_position);
						if (Type == 1) {
							L.e("type==1栏目id=" + new Integer(url).intValue());
							act.gotoVideoDetail(new Integer(
									url).intValue());
						} else if (Type == 4) {
							L.e("type==4带titleweb=title="
									+ pager.speciallist.get(position).name
									+ "url=" + url);
							act.gotoSpecialWeb(
									pager.speciallist.get(position).name, url);
						} else if (Type == 2 || Type == 3) {
							L.e("type==3不带titleweb=url=" + url);
							act.gotoNetOut(url);
						} else if (Type == 5) {
							L.e("type==5头条带视频列表=url=" + url);
							act.gotoTopic(url, data,
									position, Type);
						} else if (Type == 6) {
							L.e("type==6头条带视频栏目id=url=" + url);
							act.gotoTopic(url, data,
									position, Type);
						}
					}
				});
				// Caption taps route the same six types to the same targets as image taps, with
				// the branches ordered differently and without logging.
				vh.textViews[i].setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						int Type=(Integer) v.getTag(R.id.tag_special_type);
						String url=(String) v.getTag(R.id.tag_special_url);
						int position=(Integer) v.getTag(R.id.tag_special_position);
						if (Type == 1) {
							act.gotoVideoDetail(new Integer(
									url).intValue());
						} else if (Type == 4) {
							act.gotoSpecialWeb(
									pager.speciallist.get(position).name, url);
						} else if (Type != 3 && Type != 2) {
							if (Type == 5) {
								act.gotoTopic(url, data,
										position, Type);
							} else if (Type == 6) {
								act.gotoTopic(url, data,
										position, Type);
							}
						} else {
							act.gotoNetOut(url);
						}
					}
				});
				
			}
			// Slot k is visible only when the list has more than k entries, so with 3 specials
			// slots 3 and 4 are hidden. Each slot is set both ways because a recycled holder may
			// carry visibility from an earlier bind.
			if (data.size() < 5) {
				vh.textViews[4].setVisibility(View.GONE);
				vh.imageViews[4].setVisibility(View.GONE);
			} else {
				vh.textViews[4].setVisibility(View.VISIBLE);
				vh.imageViews[4].setVisibility(View.VISIBLE);
			}
			if (data.size() < 4) {
				vh.textViews[3].setVisibility(View.GONE);
				vh.imageViews[3].setVisibility(View.GONE);
			} else {
				vh.textViews[3].setVisibility(View.VISIBLE);
				vh.imageViews[3].setVisibility(View.VISIBLE);
			}
			if (data.size() < 3) {
				vh.textViews[2].setVisibility(View.GONE);
				vh.imageViews[2].setVisibility(View.GONE);
			} else {
				vh.textViews[2].setVisibility(View.VISIBLE);
				vh.imageViews[2].setVisibility(View.VISIBLE);
			}
			if (data.size() < 2) {
				vh.textViews[1].setVisibility(View.GONE);
				vh.imageViews[1].setVisibility(View.GONE);
			} else {
				vh.textViews[1].setVisibility(View.VISIBLE);
				vh.imageViews[1].setVisibility(View.VISIBLE);
			}
			if (data.size() < 1) {
				vh.textViews[0].setVisibility(View.GONE);

				vh.imageViews[0].setVisibility(View.GONE);
			} else {
				vh.textViews[0].setVisibility(View.VISIBLE);
				vh.imageViews[0].setVisibility(View.VISIBLE);
			}
		} else if (viewHolder instanceof ViewHolderColumnOne) {
			// Column index is position minus minuscolumn; the holder is recorded at that index.
			holders[position - minuscolumn] = (ViewHolderColumnOne) viewHolder;
			PagerItem.Column data = pager.pagerItem.collist.get(position
					- minuscolumn);
			int nums = holders[position - minuscolumn].nums;
			// Trims the column to the holder's nums by replacing the model's videolist with a copy
			// of its head, so the shared HomePager keeps the shorter list. For example, 10 videos
			// in a type 22 row become 4, and later binds see only those 4.
			if (data.videolist.size() > nums)
				data.videolist = new ArrayList<PagerItem.Video>(data.videolist
						.subList(0, nums));
			// Offset 1 marks a bind from page data, which is what lets refreshData seed the title
			// cache.
			holders[position - minuscolumn].refreshData(data, 1, position
					- minuscolumn);
		} else if (viewHolder instanceof ViewHolderColumnOnetwo) {
			holders[position - minuscolumn] = (ViewHolderColumnOnetwo) viewHolder;
			PagerItem.Column data = pager.pagerItem.collist.get(position
					- minuscolumn);
			int nums = holders[position - minuscolumn].nums;
			if (data.videolist.size() > nums)
				data.videolist = new ArrayList<PagerItem.Video>(data.videolist
						.subList(0, nums));
			holders[position - minuscolumn].refreshData(data, 1, position
					- minuscolumn);
		} else if (viewHolder instanceof ViewHolderColumntwotwo) {
			holders[position - minuscolumn] = (ViewHolderColumntwotwo) viewHolder;
			PagerItem.Column data = pager.pagerItem.collist.get(position
					- minuscolumn);
			int nums = holders[position - minuscolumn].nums;
			if (data.videolist.size() > nums)
				data.videolist = new ArrayList<PagerItem.Video>(data.videolist
						.subList(0, nums));
			holders[position - minuscolumn].refreshData(data, 1, position
					- minuscolumn);
		} else if (viewHolder instanceof ViewHolderColumnThree) {
			holders[position - minuscolumn] = (ViewHolderColumnThree) viewHolder;
			PagerItem.Column data = pager.pagerItem.collist.get(position
					- minuscolumn);
			int nums = holders[position - minuscolumn].nums;
			if (data.videolist.size() > nums)
				data.videolist = new ArrayList<PagerItem.Video>(data.videolist
						.subList(0, nums));
			holders[position - minuscolumn].refreshData(data, 1, position
					- minuscolumn);
		} else if (viewHolder instanceof ViewHolderColumnThreeCenter) {
			holders[position - minuscolumn] = (ViewHolderColumnThreeCenter) viewHolder;
			PagerItem.Column data = pager.pagerItem.collist.get(position
					- minuscolumn);
			int nums = holders[position - minuscolumn].nums;
			if (data.videolist.size() > nums)
				data.videolist = new ArrayList<PagerItem.Video>(data.videolist
						.subList(0, nums));
			holders[position - minuscolumn].refreshData(data, 1, position
					- minuscolumn);
		}

	}

	/**
	 * Type 35 row: a horizontal carousel laid out by ScrollZoomLayoutManager. CenterScrollListener
	 * is added in the constructor, so it is attached once per holder rather than on every bind.
	 */
	class ViewHolderColumnThreeCenter extends BaseHolder {

		private RecyclerView listview;
		private TextView title;
		private View change;
		private ImageView changing;

		public ViewHolderColumnThreeCenter(int id, ViewGroup viewGroup,
				int type, int nums) {
			super(id, viewGroup, type);
			this.nums = nums;
			title = (TextView) itemView.findViewById(R.id.title);
			change = itemView.findViewById(R.id.change);
			changing = (ImageView) itemView.findViewById(R.id.changing);
			listview = (RecyclerView) itemView.findViewById(R.id.listview);
			listview.addOnScrollListener(new CenterScrollListener());
		}

		@Override
		public void refreshData(Column data, final int offset,
				final int position) {
			this.offset = offset;
			// Seeds the title cache only for offset 1 and only while the slot is empty, so a later
			// bind with another offset keeps the first title and id.
			if (offset == 1 && TextUtils.isEmpty(titles[position])) {
				titles[position] = data.col_name;
				titleids[position] = data.col_id;
			}

			title.setText(titles[position]);
			title.setTag(Integer.valueOf(titleids[position]));
			// The change control carries the current offset. A tap asks the listener for offset +
			// 1 and passes the changing image, column index, column id and nums; for example,
			// offset 1 requests 2.
			change.setTag(Integer.valueOf(offset));
			change.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					int o = ((Integer) view.getTag()).intValue();
					mOnItemClickListener.change(changing, position,
							titleids[position], o + 1, nums);
				}
			});
			title.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					mOnItemClickListener.onItemClick(titles[position],
							titleids[position]);
				}
			});
			int lineNumber = 1;
			int size = data.videolist.size();

			LayoutParams layoutParams = listview.getLayoutParams();
			// Height is fixed at one row of 250dp plus 22dp, whatever the video count.
			layoutParams.height = DensityUtils.dp2px(act, 250f) * lineNumber
					+ DensityUtils.dp2px(act, 22f) * lineNumber;
			listview.setLayoutParams(layoutParams);

			// The zero spacing goes through dp2px before reaching the layout manager.
			ScrollZoomLayoutManager scrollZoomLayoutManager = new ScrollZoomLayoutManager(
					act, DensityUtils.dp2px(act, 0));

			listview.setLayoutManager(scrollZoomLayoutManager);

			// A fresh ThreeCenterAdapter is built on each bind. A tap reads the item view's
			// Integer tag as an index into this column's videolist and opens that video's cont_id.
			adapters[position] = new ThreeCenterAdapter(act, data.videolist,
					new ThreeCenterAdapter.OnItemClickListener() {
						@Override
						public void onItemClick(View view, int itemPosition) {
							L.e("threecenterposition="+position+"view.getTag()="+(Integer)view.getTag());
							
							act.gotoVideoDetail(data.videolist.get((Integer)view.getTag()).cont_id);
						}
					});
			listview.setAdapter(adapters[position]);
			adapters[position].notifyDataSetChanged();

		}
	}

	/**
	 * Two-column grid row, used for types 22 and 23 and for any unlisted style; the large
	 * single-video view one is hidden on each bind.
	 */
	class ViewHolderColumntwotwo extends BaseHolder {

		private LinearLayout root;
		private TextView title;
		private RecyclerView grid;
		private View one;
		private ImageView imgone;
		private ImageView type;
		private TextView time;
		private TextView firsttitle;
		private TextView secondtitle;
		private View change;
		private ImageView changing;

		public ViewHolderColumntwotwo(int id, ViewGroup viewGroup, int viewType,
				int nums) {
			super(id, viewGroup, viewType);
			this.nums = nums;
			root = (LinearLayout) itemView.findViewById(R.id.root);
			title = (TextView) itemView.findViewById(R.id.title);
			grid = (RecyclerView) itemView.findViewById(R.id.grid);
			// Layout manager and divider are set once in the constructor. addItemDecoration adds a
			// further decoration on every call, so repeating it per bind would stack dividers.
			GridLayoutManager manager = new GridLayoutManager(act, 2);
			grid.setLayoutManager(manager);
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
		public void refreshData(Column data, final int offset,
				final int position) {
			this.offset = offset;
			if (offset == 1 && TextUtils.isEmpty(titles[position])) {
				titles[position] = data.col_name;
				titleids[position] = data.col_id;
			}
			title.setText(titles[position]);
			title.setTag(Integer.valueOf(titleids[position]));
			change.setTag(Integer.valueOf(offset));
			change.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					int o = ((Integer) view.getTag()).intValue();
					mOnItemClickListener.change(changing, position,
							titleids[position], o + 1, nums);

				}
			});
			title.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					mOnItemClickListener.onItemClick(titles[position],
							titleids[position]);
				}
			});
			one.setVisibility(View.GONE);
			LayoutParams layoutParams = grid.getLayoutParams();
			int lineNumber;
			// Height is rows × (144dp + 22dp). Rows are counted two per line, rounded up, to
			// match the two-column grid, so 3 videos give (3+1)/2 = 2 rows.
			if (nums == 3 || nums == 6) {
				lineNumber = (data.videolist.size() + 1) / 2;
				layoutParams.height = DensityUtils.dp2px(act, 144f) * lineNumber
						+ DensityUtils.dp2px(act, 22f) * lineNumber;
			} else {
				lineNumber = (data.videolist.size() + 1) / 2;
				layoutParams.height = DensityUtils.dp2px(act, 144f) * lineNumber
						+ DensityUtils.dp2px(act, 22f) * lineNumber;
			}
			// Worked case for the height: 6 videos give (6+1)/2 = 3 rows, so the grid is 3 × (144
			// + 22) = 498dp before pixel conversion.
			grid.setLayoutParams(layoutParams);

			grid.setItemAnimator(new DefaultItemAnimator());
			// Built fresh on each bind from the trimmed list. The third argument is 4 here, while
			// the three-column rows pass 3 and the one-plus-two row passes 2.
			adapters[position] = new GridOneTwoAdapter(data.videolist, act,
					mOnItemClickListener, 4, 0);
			grid.setAdapter(adapters[position]);
			adapters[position].notifyDataSetChanged();
		}
	}

	/**
	 * Three-column grid row for types 31, 32 and 33. root, title and grid are set in field
	 * initialisers, which Java runs after super() returns, so itemView is already available to
	 * findViewById.
	 */
	class ViewHolderColumnThree extends BaseHolder {

		private LinearLayout root = (LinearLayout) itemView
				.findViewById(R.id.root);
		private TextView title = (TextView) itemView.findViewById(R.id.title);
		private RecyclerView grid = (RecyclerView) itemView
				.findViewById(R.id.grid);
		private View one;
		private ImageView imgone;
		private ImageView type;
		private TextView time;
		private TextView firsttitle;
		private TextView secondtitle;
		private View change;
		private ImageView changing;

		public ViewHolderColumnThree(int id, ViewGroup viewGroup, int viewType,
				int nums) {
			super(id, viewGroup, viewType);
			grid.addItemDecoration(new DividerGridItemDecoration(act,
					R.drawable.shape_divider_grid));
			GridLayoutManager manager = new GridLayoutManager(act, 3);
			grid.setLayoutManager(manager);
			change = itemView.findViewById(R.id.change);
			changing = (ImageView) itemView.findViewById(R.id.changing);
			one = itemView.findViewById(R.id.one);
			imgone = (ImageView) itemView.findViewById(R.id.imgone);
			type = (ImageView) itemView.findViewById(R.id.type);
			time = (TextView) itemView.findViewById(R.id.time);
			firsttitle = (TextView) itemView.findViewById(R.id.firsttitle);
			secondtitle = (TextView) itemView.findViewById(R.id.secondtitle);
			this.nums = nums;
		}

		@Override
		public void refreshData(Column data, final int offset,
				final int position) {
			this.offset = offset;
			if (offset == 1 && TextUtils.isEmpty(titles[position])) {
				titles[position] = data.col_name;
				titleids[position] = data.col_id;
			}
			title.setText(titles[position]);
			title.setTag(Integer.valueOf(titleids[position]));
			change.setTag(Integer.valueOf(offset));
			change.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					int o = ((Integer) view.getTag()).intValue();
					mOnItemClickListener.change(changing, position,
							titleids[position], o + 1, nums);

				}
			});
			title.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					mOnItemClickListener.onItemClick(titles[position],
							titleids[position]);
				}
			});
			one.setVisibility(View.GONE);

			LayoutParams layoutParams = grid.getLayoutParams();
			int lineNumber;
			// Rows are the video count divided by three, rounded up: 6 videos give (6+2)/3 = 2
			// rows, 4 give 2 and 3 give 1. Each row is 223dp plus 22dp, so 2 rows make 490dp.
			lineNumber = (data.videolist.size() + 2) / 3;
			layoutParams.height = DensityUtils.dp2px(act, 223f) * lineNumber
					+ DensityUtils.dp2px(act, 22f) * lineNumber;

			grid.setLayoutParams(layoutParams);

			grid.setItemAnimator(new DefaultItemAnimator());
			adapters[position] = new GridOneTwoAdapter(data.videolist, act,
					mOnItemClickListener, 3, 0);
			grid.setAdapter(adapters[position]);
			adapters[position].notifyDataSetChanged();
		}
	}

	/**
	 * Three-column grid laid out like ViewHolderColumnThree, but each row is 223dp with no 22dp
	 * added, so 4 videos give 2 × 223 = 446dp.
	 */
	class ViewHolderColumnCato extends BaseHolder {

		private LinearLayout root = (LinearLayout) itemView
				.findViewById(R.id.root);
		private TextView title = (TextView) itemView.findViewById(R.id.title);
		private RecyclerView grid = (RecyclerView) itemView
				.findViewById(R.id.grid);
		private View one;
		private ImageView imgone;
		private ImageView type;
		private TextView time;
		private TextView firsttitle;
		private TextView secondtitle;
		private View change;
		private ImageView changing;

		public ViewHolderColumnCato(int id, ViewGroup viewGroup, int viewType,
				int nums) {
			super(id, viewGroup, viewType);
			GridLayoutManager manager = new GridLayoutManager(act, 3);
			grid.setLayoutManager(manager);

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
			this.nums = nums;
		}

		@Override
		public void refreshData(Column data, final int offset,
				final int position) {
			this.offset = offset;
			if (offset == 1 && TextUtils.isEmpty(titles[position])) {
				titles[position] = data.col_name;
				titleids[position] = data.col_id;
			}
			title.setText(titles[position]);
			title.setTag(Integer.valueOf(titleids[position]));
			change.setTag(Integer.valueOf(offset));
			change.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					int o = ((Integer) view.getTag()).intValue();
					mOnItemClickListener.change(changing, position,
							titleids[position], o + 1, nums);
				}
			});
			title.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					mOnItemClickListener.onItemClick(titles[position],
							titleids[position]);
				}
			});
			one.setVisibility(View.GONE);

			LayoutParams layoutParams = grid.getLayoutParams();
			int lineNumber;
			lineNumber = (data.videolist.size() + 2) / 3;
			layoutParams.height = DensityUtils.dp2px(act, 223f) * lineNumber;

			grid.setLayoutParams(layoutParams);

			grid.setItemAnimator(new DefaultItemAnimator());
			adapters[position] = new GridOneTwoAdapter(data.videolist, act,
					mOnItemClickListener, 3, 0);
			grid.setAdapter(adapters[position]);
			adapters[position].notifyDataSetChanged();
		}
	}

	/**
	 * Type 12 row: the first video fills the large header view and the rest fill a two-column
	 * grid, capped at 3 videos in all. The list needs at least one video, because videos.get(0)
	 * throws IndexOutOfBoundsException on an empty list.
	 */
	class ViewHolderColumnOnetwo extends BaseHolder {

		private LinearLayout root;
		private TextView title;
		private RecyclerView grid;
		private View one;
		private ImageView imgone;
		private ImageView type;
		private TextView time;
		private TextView firsttitle;
		private TextView secondtitle;
		private View change;
		private ImageView changing;

		public ViewHolderColumnOnetwo(int id, ViewGroup viewGroup, int viewType,
				int nums) {
			super(id, viewGroup, viewType);
			this.nums = nums;
			root = (LinearLayout) itemView.findViewById(R.id.root);
			title = (TextView) itemView.findViewById(R.id.title);
			grid = (RecyclerView) itemView.findViewById(R.id.grid);
			change = itemView.findViewById(R.id.change);
			changing = (ImageView) itemView.findViewById(R.id.changing);
			GridLayoutManager manager = new GridLayoutManager(act, 2);
			grid.setLayoutManager(manager);
			grid.addItemDecoration(new DividerGridItemDecoration(act,
					R.drawable.shape_divider_grid));
			one = itemView.findViewById(R.id.one);
			imgone = (ImageView) itemView.findViewById(R.id.imgone);
			type = (ImageView) itemView.findViewById(R.id.type);
			time = (TextView) itemView.findViewById(R.id.time);
			firsttitle = (TextView) itemView.findViewById(R.id.firsttitle);
			secondtitle = (TextView) itemView.findViewById(R.id.secondtitle);
		}

		@Override
		public void refreshData(Column data, final int offset,
				final int position) {
			this.offset = offset;
			if (offset == 1 && TextUtils.isEmpty(titles[position])) {
				titles[position] = data.col_name;
				titleids[position] = data.col_id;
			}
			title.setText(titles[position]);
			title.setTag(Integer.valueOf(titleids[position]));
			change.setTag(Integer.valueOf(offset));
			change.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					int o = ((Integer) view.getTag()).intValue();
					// Sends a literal 3 as nums rather than the field; for type 12 the field is
					// also 3.
					mOnItemClickListener.change(changing, position,
							titleids[position], o + 1, 3);
				}
			});

			LayoutParams layoutParams = grid.getLayoutParams();
			// Halving the total and rounding down equals the grid's rows after the header video is
			// removed. For example, 3 videos give 1 row of 166dp for the 2 left, 2 give 1 row for
			// 1, and 1 gives height 0.
			int lineNumber = (data.videolist.size()) / 2;
			layoutParams.height = DensityUtils.dp2px(act, 144f) * lineNumber
					+ DensityUtils.dp2px(act, 22f) * lineNumber;
			grid.setLayoutParams(layoutParams);

			ArrayList<PagerItem.Video> videos = data.videolist;
			PagerItem.Video video = videos.get(0);
			ImageLoader.getInstance().displayImage(
					video.big_pic.replace("https://", "http://"), imgone,
					MyApplication.getBigOption());
			// The image tag holds the video id, which the tap handler reads back.
			imgone.setTag(Integer.valueOf(video.cont_id));
			imgone.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					int id = ((Integer) view.getTag()).intValue();
					act.gotoVideoDetail(id);
				}
			});
			// Badge is chosen by substring in this order: 360 beats 3d or 3D, which beat 高. With
			// none of them, or an empty is3d, the badge is cleared, so a recycled view shows no
			// leftover icon.
			if (!TextUtils.isEmpty(video.is3d) && video.is3d.contains("360")) {
				L.e("360");
				type.setImageResource(R.drawable.icon_panorama);
			} else if (!TextUtils.isEmpty(video.is3d)
					&& (video.is3d.contains("3d") || video.is3d.contains("3D"))) {
				L.e("3d");
				type.setImageResource(R.drawable.icon_3d);
			} else if (!TextUtils.isEmpty(video.is3d)
					&& video.is3d.contains("高")) {
				type.setImageResource(R.drawable.icon_hd);
			} else
				type.setImageBitmap(null);
			title.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					mOnItemClickListener.onItemClick(titles[position],
							titleids[position]);
				}
			});

			// Time text is formatted by CommonUtils.getTime from the whole video entry.
			time.setText(CommonUtils.getTime(video));
			firsttitle.setText(video.cont_title);
			secondtitle.setText(video.cont_sub_title);
			grid.setItemAnimator(new DefaultItemAnimator());
			// the first video is shown large above the grid, the rest go into the grid
			adapters[position] = new GridOneTwoAdapter(new ArrayList<PagerItem.Video>(
					videos.subList(1, videos.size())), act,
					mOnItemClickListener, 2, 0);
			grid.setAdapter(adapters[position]);
		}
	}

	/**
	 * Type 11 row showing one video in the large header view; the grid is hidden once in the
	 * constructor. videolist must be non-empty.
	 */
	class ViewHolderColumnOne extends BaseHolder {

		private LinearLayout root;
		private TextView title;
		private View one;
		private ImageView imgone;
		private ImageView type;
		private TextView time;
		private TextView firsttitle;
		private TextView secondtitle;
		private View grid;
		private View change;
		private ImageView changing;

		public ViewHolderColumnOne(int id, ViewGroup viewGroup, int viewType,
				int nums) {
			super(id, viewGroup, viewType);
			this.nums = nums;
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
		}

		@Override
		public void refreshData(final Column data, final int offset,
				final int position) {
			this.offset = offset;
			if (offset == 1 && TextUtils.isEmpty(titles[position])) {
				titles[position] = data.col_name;
				titleids[position] = data.col_id;
			}
			title.setText(titles[position]);
			title.setTag(Integer.valueOf(titleids[position]));
			change.setTag(Integer.valueOf(offset));
			change.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					int o = ((Integer) view.getTag()).intValue();
					mOnItemClickListener.change(changing, position,
							titleids[position], o + 1, nums);
				}
			});
			// Only the first entry is used; the bind step has already trimmed the list to 1.
			PagerItem.Video video = data.videolist.get(0);

			ImageLoader.getInstance().displayImage(
					video.big_pic.replace("https://", "http://"), imgone,
					MyApplication.getBigOption());
			imgone.setTag(Integer.valueOf(video.cont_id));
			imgone.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					int id = ((Integer) view.getTag()).intValue();
					act.gotoVideoDetail(id);
				}
			});
			title.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					mOnItemClickListener.onItemClick(titles[position],
							titleids[position]);
				}
			});
			// Same badge order as in ViewHolderColumnOnetwo: 360, then 3d or 3D, then 高, else
			// cleared.
			if (!TextUtils.isEmpty(video.is3d) && video.is3d.contains("360")) {
				L.e("360");
				type.setImageResource(R.drawable.icon_panorama);
			} else if (!TextUtils.isEmpty(video.is3d)
					&& (video.is3d.contains("3d") || video.is3d.contains("3D"))) {
				L.e("3d");
				type.setImageResource(R.drawable.icon_3d);
			} else if (!TextUtils.isEmpty(video.is3d)
					&& video.is3d.contains("高")) {
				type.setImageResource(R.drawable.icon_hd);
			} else
				type.setImageBitmap(null);

			time.setText(CommonUtils.getTime(video));
			firsttitle.setText(video.cont_title);
			secondtitle.setText(video.cont_sub_title);
		}
	}

	/**
	 * Five fixed slots, with image and caption at matching indexes, filled by the specials branch
	 * of onBindViewHolder.
	 */
	class ViewHolderSpecial extends BaseHolder {
		private ImageView[] imageViews = new ImageView[5];
		private TextView[] textViews = new TextView[5];

		public ViewHolderSpecial(int id, ViewGroup viewGroup, int type) {
			super(id, viewGroup, type);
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

	/**
	 * Holds the banner carousel, which is handed the full banner list on each bind.
	 */
	class ViewHolderLUNBO extends BaseHolder {
		private ImageCycleViewTwoZero imageCycle;

		public ViewHolderLUNBO(int id, ViewGroup viewGroup, int type) {
			super(id, viewGroup, type);
			imageCycle = (ImageCycleViewTwoZero) itemView
					.findViewById(R.id.lunboVideo);
		}
	}

	/**
	 * Receives column-level actions; it is set only through the constructor.
	 */
	private OnItemClickListener mOnItemClickListener;

	/**
	 * change asks the host for another batch of a column. progress is the row's changing image,
	 * position is the column index, offset is one more than the current value and nums is the
	 * batch size. onItemClick reports a tap on a column title with its cached name and id.
	 */
	public interface OnItemClickListener {
		void change(ImageView progress, int position, int col_id, int offset,
				int nums);

		void onItemClick(String title, int col_id);
	}
}
