/*
 * Backs a ListView of SearchVideoInfo.VD search hits, showing a picture, title and year. getView
 * reuses recycled row views by keeping their child views in a ViewHolder stored as the view tag.
 * Tapping a row starts VideoDetailActivity with the hit's picture, cont_id and title as extras.
 */
package com.evtelor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtelor.R;
import com.evtelor.activity.VideoDetailActivity;
import com.evtelor.base.MyApplication;
import com.evtelor.common.L;
import com.evtelor.entity.SearchVideoInfo;

import java.util.ArrayList;

public class SearchResultAdapter extends BaseAdapter {

	public ArrayList<SearchVideoInfo.VD> list;
	private LayoutInflater layoutInflater;
	private Context context;

	public SearchResultAdapter(Context context, ArrayList<SearchVideoInfo.VD> list) {
		this.context = context;
		// The list is kept by reference, not copied, and setData swaps the reference the same way.
		this.list = list;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int i) {
		// Returns null only while no list is set; an out-of-range index still throws from the
		// list.
		return list == null ? null : list.get(i);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final ViewHolder holder;
		// Inflation and view lookup happen only for a new row. A recycled row reads back the
		// holder stored in its tag here.
		if (view == null) {
			holder = new ViewHolder();
			view = layoutInflater.inflate(R.layout.item_searchresult, null);
			holder.pic = (ImageView) view.findViewById(R.id.pic);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.time = (TextView) view.findViewById(R.id.time);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final SearchVideoInfo.VD temp = list.get(position);
		
		ImageLoader.getInstance().displayImage(temp.big_pic_copy.replace("https://", "http://"), holder.pic,MyApplication.getSmallOption());
		holder.title.setText(temp.cont_title);
		holder.time.setText(temp.year + "年");
		// The listener is replaced on each call, so a recycled row opens the hit now bound to it.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, VideoDetailActivity.class);
				intent.putExtra("big_pic", temp.big_pic_copy);
				intent.putExtra("cont_id", temp.cont_id);
				intent.putExtra("cont_title", temp.cont_title);
				L.i("cont_id="+temp.cont_id);
				context.startActivity(intent);
			}
		});
		return view;
	}

	public final class ViewHolder {
		public ImageView pic;
		public TextView title;
		public TextView time;
	}

	public void setData(ArrayList<SearchVideoInfo.VD> newList) {
		list = newList;
		notifyDataSetChanged();
	}
}
