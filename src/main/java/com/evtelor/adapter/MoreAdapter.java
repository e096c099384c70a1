/*
 * Binds Hot entries into rows of a list that grows as pages arrive through addData. The adapter
 * keeps entries in its own list, so later changes to a caller's list do not reach the rows. Each
 * row shows a thumbnail, type badge, duration, title, score and play count. A tap sends the
 * entry's cont_id to the activity's gotoVideoDetail.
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

public class MoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

	public ArrayList<Hot> mList = new ArrayList<Hot>();
	private BaseActivity mContext;
	public MoreAdapter(BaseActivity context, ArrayList<Hot> list) {
		this.mContext = context;
		mList.clear();
		if(list != null && list.size() > 0){
			mList.addAll(list);
		}
	}
	
	/**
	 * An empty adapter refreshes everything; otherwise only the appended range is announced. For
	 * example, 10 existing plus 5 new items notify inserted at 10 with count 5, then changed at 10
	 * with count 5. A null or empty page is ignored.
	 */
	public void addData(ArrayList<Hot> list){
		if(mList.size() == 0 && list != null && list.size() > 0){
			this.mList.addAll(list);
			this.notifyDataSetChanged();
		}else{
			if(list == null|| list.size()==0){
				return;
			}
			int postion = mList.size();
			mList.addAll(list);
			notifyItemRangeInserted(postion, list.size());
			this.notifyItemRangeChanged(postion, (mList.size()-postion));
		} 
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_morevideo,parent, false);
		return new ItemViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder,int position) {
		Hot item = mList.get(position);
		ItemViewHolder h = (ItemViewHolder)holder;
		L.e("morepic="+item.small_pic);
		ImageLoader.getInstance().displayImage(item.small_pic.replace("https://", "http://"), h.pic,MyApplication.getSmallOption());
		// ItemViewHolder.onClick reads this tag, so it must be set on every bind for a recycled
		// view to open the right video.
		h.view.setTag(item.cont_id);
		// The "360" check comes first, so a value holding both "360" and "3D" shows the panorama
		// badge. With no match the badge is cleared, so a recycled view drops an old one.
		if(!TextUtils.isEmpty(item.is3D)&&item.is3D.contains("360")){
			h.type.setImageResource(R.drawable.icon_panorama);
		}else if(!TextUtils.isEmpty(item.is3D)&&(item.is3D.contains("3d")||item.is3D.contains("3D"))){
			h.type.setImageResource(R.drawable.icon_3d);
		}else if(!TextUtils.isEmpty(item.is3D)&&item.is3D.contains("高")){
			h.type.setImageResource(R.drawable.icon_hd);
		}else{
			h.type.setImageDrawable(null);
 		}
		h.time.setText(CommonUtils.getTime(item));
		 // video_type 2 hides the duration text; every other type shows it.
		 if(2==item.video_type){
			 h.time.setVisibility(View.GONE);
		 }else{
			 h.time.setVisibility(View.VISIBLE);
		 }
		h.title.setText(item.cont_title);
		// Rounds to one decimal: 7.86 becomes round(78.6) = 79, then 7.9.
		h.scores.setText("评分："+Math.round(item.scores*10.0)/10f);
		h.playnums.setText(CommonUtils.getPlays(item.hasPlays)+"次播放");
	}

	@Override
	public int getItemCount() {
		return mList != null ? mList.size() : 0;
	}

	class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
		ImageView pic;
		TextView title;
		TextView time;
		TextView playnums;
		ImageView type;
		View view;
		TextView scores;

		public ItemViewHolder(View view) {
			super(view);
			this.view=view;
			pic=(ImageView) view.findViewById(R.id.pic);
			title=(TextView) view.findViewById(R.id.title);
			time=(TextView) view.findViewById(R.id.time);
			playnums=(TextView) view.findViewById(R.id.playnums);
			type=(ImageView) view.findViewById(R.id.type);
			scores=(TextView) view.findViewById(R.id.scores);
			view.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// The tag is cast to Integer, so it must hold the boxed int cont_id set in
			// onBindViewHolder.
			int contId = (Integer) v.getTag();
			L.e("pos="+contId);
			mContext.gotoVideoDetail(contId);
		}
	}

}
