/*
 * Binds Hot search results to rows with a large picture, type badge, duration, title and play
 * count, and each row opens the detail screen through gotoVideoDetail. addData appends pages of
 * results and can restart the list when a first page arrives. The constructor copies the passed
 * entries into a new list, so later changes to the caller's list do not reach the rows.
 */
package com.evtelor.adapter;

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
import com.evtelor.entity.Hot;

import java.util.ArrayList;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

	public ArrayList<Hot> mList;
	private int type = 0;
	private BaseActivity mContext;
	public SearchAdapter(BaseActivity mContext, ArrayList<Hot> list,int t) {
		this.mContext=mContext;
		mList = new ArrayList<>();
		mList.clear();
		if(list != null && list.size() > 0){
			mList.addAll(list);
		}
		type=t;
	}

	/**
	 * offset 1 marks a fresh first page. When items already exist, removal of them all is
	 * announced before clearing, then the new page is inserted from 0. For example, 20 old and 10
	 * new items give removed(0,20), inserted(0,10) and changed(0,10). A null or empty page leaves
	 * the list untouched, even with offset 1.
	 */
	public void addData(ArrayList<Hot> list,int offset) {
		if(mList.size() == 0 && list != null && list.size() > 0){
			mList.addAll(list);
			L.e("mList.size"+mList.size());
			this.notifyDataSetChanged();
		} else {
			if(list == null|| list.size()==0){
				return;
			}
			if(1==offset){
				notifyItemRangeRemoved(0, mList.size());
				mList.clear();
			}
			int postion = mList.size();
			mList.addAll(list);
			notifyItemRangeInserted(postion, list.size());
			this.notifyItemRangeChanged(postion, (mList.size()-postion));
		} 
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
		L.e("onCreateViewHolder");
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_searchcommand, parent, false);
		return new ItemViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder,int position) {
		final Hot item = mList.get(position);
		L.e("position="+item.cont_id);
		ItemViewHolder h = (ItemViewHolder)holder;
		// A new listener is set on each bind and captures this position's item, so a recycled row
		// opens the entry it now shows.
		h.itemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mContext.gotoVideoDetail(item.cont_id);
			}
		});
		ImageLoader.getInstance().displayImage(item.big_pic_copy.replace("https://", "http://"), h.pic,MyApplication.getBigOption());
		// Badge priority is 360, then 3d or 3D, then 高. No match clears the bitmap, so a recycled
		// row loses an old badge.
		if(!TextUtils.isEmpty(item.is3D)&&item.is3D.contains("360")){
			h.type.setImageResource(R.drawable.icon_panorama);
		}else if(!TextUtils.isEmpty(item.is3D)&&(item.is3D.contains("3d")||item.is3D.contains("3D"))){
			h.type.setImageResource(R.drawable.icon_3d);
		}else if(!TextUtils.isEmpty(item.is3D)&&item.is3D.contains("高")){
			h.type.setImageResource(R.drawable.icon_hd);
		}else{
			h.type.setImageBitmap(null); 
 		}
		h.time.setText(CommonUtils.getTime(item));
		h.title.setText(item.cont_title);
		h.playnums.setText(CommonUtils.getPlays(item.hasPlays)+"次播放");
	}

	@Override
	public int getItemCount() {
		L.e("size="+mList.size());
		return mList.size();
	}

	class ItemViewHolder extends RecyclerView.ViewHolder {
		ImageView pic;
		TextView title;
		TextView time;
		TextView playnums;
		ImageView type;

		public ItemViewHolder(View view) {
			super(view);
			pic=(ImageView) view.findViewById(R.id.pic);
			title=(TextView) view.findViewById(R.id.title);
			time=(TextView) view.findViewById(R.id.time);
			playnums=(TextView) view.findViewById(R.id.playnums);
			type=(ImageView) view.findViewById(R.id.type);
		}
	}
}
