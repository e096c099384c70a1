/*
 * Binds a list of VRVideoInfo episodes to tab-shaped item views for an AdapterView. The
 * constructor and setData take the list. getView inflates a row or reuses one, then fills its two
 * title views and two image views with the same episode. setSelectIndex and setData trigger a
 * redraw through notifyDataSetChanged. Sizes from MyApplication.GetVRSize are applied to a row
 * only when it is first inflated, so recycled rows keep them.
 */
package com.evtelor.vr_view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtelor.R;
import com.evtelor.base.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class VRSecondListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context mCtx;
	/**
	 * Starts as an empty list, so getCount returns 0 when no list is given. When a list is given
	 * the adapter keeps that reference, and later changes to it show after notifyDataSetChanged.
	 */
	private List<VRVideoInfo> data = new ArrayList<VRVideoInfo>();
	/**
	 * Caches the child views of one inflated row in the row's tag, so reused rows skip the
	 * findViewById lookups.
	 */
	private static class ViewHolder {
		public RelativeLayout item_rl;
		public RelativeLayout bg;
		public TextView title;
		public TextView title2;
		public ImageView pic;
		public ImageView pic2;
	}
	/**
	 * Selection background width in pixels. The constructor passes it through
	 * TypedValue.applyDimension with COMPLEX_UNIT_PX, which returns it unchanged.
	 */
	private int select_bg_w = 192;
	private int screenWidth = 0;
	private int blankViewWidth = 0;
	/**
	 * -1 means nothing is selected; only setSelectIndex changes it.
	 */
	private int select_index = -1;
	
	public VRSecondListAdapter(Context context,List<VRVideoInfo> data_list) {
		mCtx = context;
		// A null list clears the current empty list instead of storing null, so getCount never
		// reads a null list.
		if(data_list != null)
			data = data_list;
		else
			data.clear();
		
		mInflater = LayoutInflater.from(mCtx);
		
		DisplayMetrics dm = mCtx.getResources().getDisplayMetrics();
	    screenWidth = dm.widthPixels; 
	    select_bg_w = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, select_bg_w, dm);
	    // Half the screen width less the selection width, halved again. On a 1080-pixel-wide
	    // screen this is (540 - 192) / 2 = 174; narrower screens are clamped to 0 on the next
	    // line.
	    blankViewWidth = (screenWidth/2-select_bg_w)/2;
	    blankViewWidth = blankViewWidth>0?blankViewWidth:0;
	}
	
	/**
	 * Replaces the list by reference. With null it clears whatever list is currently held, which
	 * can be a list the caller passed earlier.
	 */
	public void setData(List<VRVideoInfo> data_list){
		if(data_list != null)
			data = data_list;
		else
			data.clear();
	
		notifyDataSetChanged();
	}
	

	public int getCount() {
		
		return data.size();
	}

	public Object getItem(int position) {
		
		return data.get(position);
	}

	/**
	 * Uses the position as the id, so an id names a slot rather than an episode across setData
	 * calls.
	 */
	public long getItemId(int position) {
		
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_vr_tab, parent, false);
			viewHolder.bg = (RelativeLayout)convertView.findViewById(R.id.bg_rl);
			viewHolder.title = (TextView)convertView.findViewById(R.id.title_tv);
			viewHolder.title2 = (TextView)convertView.findViewById(R.id.title_tv2);
			viewHolder.pic = (ImageView)convertView.findViewById(R.id.cover_img);
			viewHolder.pic2 = (ImageView)convertView.findViewById(R.id.cover_img2);
			viewHolder.item_rl = (RelativeLayout)convertView.findViewById(R.id.item_rl);
			
			convertView.setTag(viewHolder);
			
			// Layout sizes are applied only on first inflation and only when the context is an
			// Activity. With any other context the row keeps the sizes from the item_vr_tab
			// layout.
			if(mCtx instanceof Activity){
				VRSize vr_size = MyApplication.GetVRSize(mCtx);
				
				final View item_rl = convertView.findViewById(R.id.item_rl);				
				ViewGroup.LayoutParams lp = item_rl.getLayoutParams();
				lp.width = vr_size.vr_tab_width;
				lp.height = vr_size.vr_tab_height;
				item_rl.setLayoutParams(lp);
				
				final View bg_rl2 = convertView.findViewById(R.id.bg_rl2);
				bg_rl2.setPadding(vr_size.vr_tab_bg_padding,vr_size.vr_tab_bg_padding,vr_size.vr_tab_bg_padding,vr_size.vr_tab_bg_padding);
				
				viewHolder.title2.setTextSize(vr_size.vr_tab_text_size);
				RelativeLayout.LayoutParams title2_lp = (RelativeLayout.LayoutParams)viewHolder.title2.getLayoutParams();
				title2_lp.height = vr_size.vr_tab_text_height;
				viewHolder.title2.setLayoutParams(title2_lp);

				viewHolder.bg.setPadding(vr_size.vr_tab_bg_padding,vr_size.vr_tab_bg_padding,vr_size.vr_tab_bg_padding,vr_size.vr_tab_bg_padding);
				RelativeLayout.LayoutParams img_lp = (RelativeLayout.LayoutParams)viewHolder.pic.getLayoutParams();
				// The left and right margins are both vr_tab_img_margin_left, and the bottom
				// margin is 0.
				img_lp.setMargins(vr_size.vr_tab_img_margin_left, vr_size.vr_tab_img_margin_top, vr_size.vr_tab_img_margin_left,0);
				viewHolder.pic.setLayoutParams(img_lp);	
				
				viewHolder.title.setTextSize(vr_size.vr_tab_text_size);
				RelativeLayout.LayoutParams title_lp = (RelativeLayout.LayoutParams)viewHolder.title.getLayoutParams();
				title_lp.setMargins(0, 0, 0, vr_size.vr_tab_text_margin_bottom);
				title_lp.height = vr_size.vr_tab_text_height;
				viewHolder.title.setLayoutParams(title_lp);	
				
			}
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Titles longer than 8 characters become their first 7 plus an ellipsis, and any title
		// longer than 4 is split after its fourth character. So "ABCDEFGHIJ" becomes "ABCD\nEFG…"
		// and "ABCDEF" becomes "ABCD\nEF". cont_title must not be null here.
		String title_str = data.get(position).cont_title;
		int title_length = title_str.length();
		if(title_length>8){
			title_str = title_str.substring(0, 7);
			title_str += "…";
		}
		// title_length is the original length, but after truncation the string has 8 characters,
		// so substring(4) stays in range.
		if(title_length>4){
			title_str = title_str.substring(0, 4) + "\n" + title_str.substring(4, title_str.length());
		}
		viewHolder.title.setText(title_str);	
		viewHolder.title2.setText(title_str);	
		
		String img = data.get(position).small_pic;
		if (!TextUtils.isEmpty(img)){
			// https URLs are rewritten to http before loading, and both image views load the same
			// picture with the same options.
			ImageLoader.getInstance().displayImage(img.replace("https://", "http://"), viewHolder.pic,MyApplication.getSmallOption());
			ImageLoader.getInstance().displayImage(img.replace("https://", "http://"), viewHolder.pic2,MyApplication.getSmallOption());
		}else{
			viewHolder.pic.setImageDrawable(mCtx.getResources().getDrawable(R.drawable.small_pic_default));
			viewHolder.pic2.setImageDrawable(mCtx.getResources().getDrawable(R.drawable.small_pic_default));
		}
		
		viewHolder.bg.setVisibility(View.VISIBLE);
		// Tagging the background with its position lets code that holds only that view find which
		// item it belongs to.
		viewHolder.bg.setTag(Integer.valueOf(position));
		
		return convertView;
	}
	
	/**
	 * Only a changed index redraws the list; setting the same value again does nothing.
	 */
	public void setSelectIndex(int select_index) {
		if(this.select_index != select_index){
			this.select_index = select_index;
			notifyDataSetChanged();
		}
	}

}
