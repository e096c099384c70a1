/*
 * Feeds a RecyclerView with a mixed list of Hot entries whose type field picks the row layout: 0
 * is a section title, 1 is a large single-column card, and 2 or any other value is a two-column
 * card. Pages of data arrive through addData and build up in mList. getItemViewType,
 * onCreateViewHolder and onBindViewHolder all index into that same list, so it may only change
 * together with a notify call. Tapping a card passes the item's cont_id to the owning
 * BaseActivity's gotoVideoDetail.
 */
package com.evtelor.adapter;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.evtelor.entity.Hot;

import java.util.ArrayList;

public class SmallVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public interface OnItemClickListener {
		void onItemClick(String item, int position);

		void change(int newPosition, int oldPosition, int fromPosition,
                    int toPosition);
	}

	private LayoutInflater mInflater;
	public int col_id;
	SwipeRefreshLayout swipeRefreshLayout;

	/**
	 * Backing list for every row. It is public, so any outside code that edits it must also call a
	 * notify method, or positions and view types will disagree with what RecyclerView holds.
	 */
	public ArrayList<Hot> mList = new ArrayList<Hot>();

	private BaseActivity act;

	/**
	 * Keeps the activity for click navigation and gets the inflater once from the system service,
	 * instead of once per row.
	 */
	public SmallVideoAdapter(BaseActivity context) {
		this.act = context;
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	/**
	 * Appends a page of items. When the list is still empty it does a full refresh. Otherwise it
	 * reports only the appended range: 10 existing plus 5 new gives an insert at 10 of 5 and a
	 * change over 10 to 14. Null or empty input leaves everything as it was.
	 */
	public void addData(ArrayList<Hot> data)
	{
		if(mList.size()==0&&data!=null&&data.size()>0)
		{
			mList.addAll(data);
			notifyDataSetChanged();
		}else
		if (data != null && data.size() != 0)
		{
			int postion = mList.size();
			mList.addAll(data);
			notifyItemRangeInserted(postion, data.size());
			notifyItemRangeChanged(postion, this.mList.size() - postion);
		}

	}

	/**
	 * Forces a full rebind of every row from the current mList.
	 */
	public void setData(HomePager data) {
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		if (mList == null) {
			return 0;
		}
		int size = mList.size();
		L.e("size=" + size);
		return size;
	}

	@Override
    public int getItemViewType(int position) {

        // The item's type field is passed through unchanged as the view type, so the switch in
        // onCreateViewHolder must cover the values the data uses.
        return mList.get(position).type;
    }



	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		switch (viewType) {
		case 0:
			return new ViewHolderTitle(mInflater.inflate(
					R.layout.item_smallvideotitle, parent, false));
		case 1:
			return new ViewHolderColumnOne(mInflater.inflate(
					R.layout.item_smallvideone, parent, false));
		case 2:
			return new ViewHolderColumnTwo(mInflater.inflate(
					R.layout.item_smallvideotwo, parent, false));

		// Unknown types fall back to the two-column layout instead of failing.
		default:
			return new ViewHolderColumnTwo(mInflater.inflate(
					R.layout.item_smallvideotwo, parent, false));
		}

	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

		final Hot hot = mList.get(position);
		if (holder instanceof ViewHolderTitle) {
			final ViewHolderTitle h = (ViewHolderTitle) holder;
			// The first title row has no separator above it. Later titles show one to divide them
			// from the cards before.
			if (position == 0) {
				h.line.setVisibility(View.GONE);
			} else {
				h.line.setVisibility(View.VISIBLE);
			}


			h.title.setText(hot.name);

		} else if (holder instanceof ViewHolderColumnOne) {
		 ViewHolderColumnOne h = (ViewHolderColumnOne) holder;
			// The picture URL is rewritten from https to http before loading, and big_pic_copy
			// must be non-null or replace throws.
			ImageLoader.getInstance().displayImage(hot.big_pic_copy.replace("https://","http://"),h.imgone,
						MyApplication.getBigOption());
			// Shows plays in units of ten thousand with one decimal. For 123456, 12.3456 times 10
			// is 123.456, which rounds to 123; dividing by 10 gives 12.3, shown as 12.3万播放.
			float playsWan = Math.round((hot.hasPlays / 10000f * 10)) / (float) 10;
			h.playnums.setText(playsWan + "万播放");
			h.firsttitle.setText(hot.cont_title);
			h.time.setText(CommonUtils.getTime(hot));

			// The content id travels in the view's tag, so a click reads the id of whatever item
			// is bound now, not one captured when the listener was made.
			h.playsoon.setTag(hot.cont_id);
			h.playsoon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int cont_id = (Integer) v.getTag();
					act.gotoVideoDetail(cont_id);
				}
			});
			// The badge checks run in order, so a value holding both 360 and 3D shows the panorama
			// icon. With no match the image is cleared, so a recycled row keeps no old badge.
			if (!TextUtils.isEmpty(hot.is3D) && hot.is3D.contains("360")) {
				L.e("360");
				h.type.setImageResource(R.drawable.icon_panorama);
			} else

			if (!TextUtils.isEmpty(hot.is3D)
					&& (hot.is3D.contains("3d") || hot.is3D.contains("3D"))) {
				L.e("3d");
				h.type.setImageResource(R.drawable.icon_3d);
			} else if (!TextUtils.isEmpty(hot.is3D) && hot.is3D.contains("高")) {
				h.type.setImageResource(R.drawable.icon_hd);
			} else {

				h.type.setImageDrawable(null);
			}

		} else if (holder instanceof ViewHolderColumnTwo) {
			ViewHolderColumnTwo h = (ViewHolderColumnTwo) holder;
			ImageLoader.getInstance().displayImage(hot.big_pic_copy.replace("https://","http://"),h.imgone,
					MyApplication.getBigOption());


			// Uses the same one-decimal rounding in units of ten thousand as the single-column
			// card.
			float playsWan = Math.round((hot.hasPlays / 10000f * 10)) / (float) 10;
			h.playnums.setText(playsWan + "万播放");
			h.title.setText(hot.cont_title);

			h.time.setText(CommonUtils.getTime(hot));

			// This reads the previous item when there is one.
			// Consecutive two-column items hide the separator between them.
			if (position > 0 && mList.get(position - 1).type == 2) {
				h.line.setVisibility(View.GONE);
			} else {
				h.line.setVisibility(View.VISIBLE);
			}

			// Same badge order as the single-column card: 360 first, then 3d or 3D, then 高, else
			// cleared.
			if (!TextUtils.isEmpty(hot.is3D) && hot.is3D.contains("360")) {
				L.e("360");
				h.type.setImageResource(R.drawable.icon_panorama);
			} else if (!TextUtils.isEmpty(hot.is3D)
					&& (hot.is3D.contains("3d") || hot.is3D.contains("3D"))) {
				L.e("3d");
				h.type.setImageResource(R.drawable.icon_3d);
			} else if (!TextUtils.isEmpty(hot.is3D) && hot.is3D.contains("高")) {
				h.type.setImageResource(R.drawable.icon_hd);
			} else {

				h.type.setImageDrawable(null);
			}


			// As with the large card, the id sits in the tag and is read back on click.
			h.one.setTag(hot.cont_id);
			h.one.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int cont_id = (Integer) v.getTag();
					act.gotoVideoDetail(cont_id);
				}
			});

		}
	}

	/**
	 * Views are looked up in field initialisers, which run after super(itemView) has set itemView,
	 * so the lookups see the inflated row.
	 */
	class ViewHolderTitle extends RecyclerView.ViewHolder {
		private View line = itemView.findViewById(R.id.line);
		private TextView title = (TextView) itemView.findViewById(R.id.title);

        public ViewHolderTitle(View itemView) {
            super(itemView);
        }
    }

	/**
	 * Holds the views of the large card; playsoon is the tap target that opens the video.
	 */
	class ViewHolderColumnOne extends RecyclerView.ViewHolder {
		private View root = itemView;
		private TextView playnums = (TextView) itemView.findViewById(R.id.playnums);
		private View one = itemView.findViewById(R.id.one);
		private ImageView imgone = (ImageView) itemView.findViewById(R.id.imgone);
		private ImageView type = (ImageView) itemView.findViewById(R.id.type);
		private TextView time = (TextView) itemView.findViewById(R.id.time);
		private TextView firsttitle = (TextView) itemView.findViewById(R.id.firsttitle);
		private TextView playsoon = (TextView) itemView.findViewById(R.id.playsoon);

        public ViewHolderColumnOne(View itemView) {
            super(itemView);
        }
    }

	/**
	 * Holds the views of the two-column card; the view found as one is the tap target.
	 */
	class ViewHolderColumnTwo extends RecyclerView.ViewHolder {
		private TextView title = (TextView) itemView.findViewById(R.id.title);
		private View one = itemView.findViewById(R.id.one);
		private View line = itemView.findViewById(R.id.line);
		private ImageView imgone = (ImageView) itemView.findViewById(R.id.imgone);
		private ImageView type = (ImageView) itemView.findViewById(R.id.type);
		private TextView time = (TextView) itemView.findViewById(R.id.time);
		private TextView playnums = (TextView) itemView.findViewById(R.id.playnums);

        public ViewHolderColumnTwo(View itemView) {
            super(itemView);
        }
    }

}
