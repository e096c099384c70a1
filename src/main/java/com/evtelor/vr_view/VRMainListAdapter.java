/*
 * Adapter that turns a list of TitleFirst entries into tiles, each showing the entry's name and
 * cover image twice (title/title2, pic/pic2). The constructor stores the list and derives
 * blankViewWidth from the screen width. getView inflates a tile, caches its children in a
 * ViewHolder, sizes them from MyApplication.GetVRSize when the context is an Activity, then fills
 * text and images. setData and setSelectIndex change state and trigger a redraw.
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
import com.evtelor.entity.TitleFirst;

import java.util.ArrayList;
import java.util.List;

public class VRMainListAdapter extends BaseAdapter {
	private List<TitleFirst> data=new ArrayList<TitleFirst>();
	private LayoutInflater mInflater;
	private Context mCtx;

	/**
	 * The given list is kept by reference, not copied; a null list empties the adapter's own list
	 * instead.
	 */
	public VRMainListAdapter(Context ctx,List<TitleFirst> data_list){
		mCtx=ctx;
		if (data_list!=null){
			data=data_list;
		}else{
			data.clear();
		}
		mInflater=LayoutInflater.from(mCtx);
		
		DisplayMetrics dm = mCtx.getResources().getDisplayMetrics();
		screenWidth=dm.widthPixels;
		// Field initializers run before this body, so select_bg_w is already 192 here; with
		// COMPLEX_UNIT_PX the value comes back unchanged.
		select_bg_w= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, select_bg_w, dm);
		// Half the screen width minus the selection width, halved: at 1080 px wide, (540 - 192) /
		// 2 = 174.
		blankViewWidth=(screenWidth/2-select_bg_w)/2;
		// Narrow screens give a negative result, e.g. 300 px wide gives (150 - 192) / 2 = -21, so
		// it is clamped to 0.
		blankViewWidth=(blankViewWidth>0)?blankViewWidth:0;
	}
	
	/**
	 * A null list clears the current list in place, so the adapter then shows no rows.
	 */
	public void setData(List<TitleFirst> data_list){
		if (data_list!=null){
			data=data_list;
		}else{
			data.clear();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Sizing runs only when a new tile is inflated; recycled tiles keep the sizes applied when
		// they were first created.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_vr_tab, parent, false);
			viewHolder.bg = (RelativeLayout) convertView.findViewById(R.id.bg_rl);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title_tv);
			viewHolder.title2 = (TextView) convertView.findViewById(R.id.title_tv2);
			viewHolder.pic = (ImageView) convertView.findViewById(R.id.cover_img);
			viewHolder.pic2 = (ImageView) convertView.findViewById(R.id.cover_img2);
			viewHolder.item_rl = (RelativeLayout) convertView.findViewById(R.id.item_rl);

			// GetVRSize is called only for an Activity context; otherwise the sizes from the
			// layout XML are kept.
			if (mCtx instanceof Activity){
				VRSize vr_size=MyApplication.GetVRSize(mCtx);

				View item_rl = convertView.findViewById(R.id.item_rl);
				ViewGroup.LayoutParams lp=item_rl.getLayoutParams();
				lp.width=vr_size.vr_tab_width;
				lp.height=vr_size.vr_tab_height;
				item_rl.setLayoutParams(lp);

				View bg_rl2 = convertView.findViewById(R.id.bg_rl2);
				bg_rl2.setPadding(vr_size.vr_tab_bg_padding,vr_size.vr_tab_bg_padding,vr_size.vr_tab_bg_padding,vr_size.vr_tab_bg_padding);

				viewHolder.title2.setTextSize(vr_size.vr_tab_text_size);
				RelativeLayout.LayoutParams title2_lp = (RelativeLayout.LayoutParams)viewHolder.title2.getLayoutParams();
				title2_lp.height = vr_size.vr_tab_text_height;
				viewHolder.title2.setLayoutParams(title2_lp);

				viewHolder.bg.setPadding(vr_size.vr_tab_bg_padding,vr_size.vr_tab_bg_padding,vr_size.vr_tab_bg_padding,vr_size.vr_tab_bg_padding);
				RelativeLayout.LayoutParams img_lp = (RelativeLayout.LayoutParams)viewHolder.pic.getLayoutParams();
				img_lp.setMargins(vr_size.vr_tab_img_margin_left, vr_size.vr_tab_img_margin_top, vr_size.vr_tab_img_margin_left, 0);
				viewHolder.pic.setLayoutParams(img_lp);

				viewHolder.title.setTextSize(vr_size.vr_tab_text_size);				
				RelativeLayout.LayoutParams title_lp = (RelativeLayout.LayoutParams)viewHolder.title.getLayoutParams();
				title_lp.setMargins(0, 0, 0, vr_size.vr_tab_text_margin_bottom);
				title_lp.height = vr_size.vr_tab_text_height;
				viewHolder.title.setLayoutParams(title_lp);
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String title_str = data.get(position).col_name;
		// The original length is kept, so the line-split check below still sees the untrimmed
		// length.
		int title_length = title_str.length();
		// long titles are shortened and split over two lines
		if (title_length>8){
			title_str = title_str.substring(0,7)+"…";
		}
		if (title_length>4){
			title_str = title_str.substring(0,4)+"\n"+title_str.substring(4,title_str.length());
		}
		viewHolder.title.setText(title_str);
		viewHolder.title2.setText(title_str);
		String img=data.get(position).col_spic;
		if (!TextUtils.isEmpty(img)){
			// The URL is rewritten from https to http before loading, and both image views get the
			// same picture.
			ImageLoader.getInstance().displayImage(img.replace("https://", "http://"),viewHolder.pic, MyApplication.getSmallOption());
			ImageLoader.getInstance().displayImage(img.replace("https://", "http://"),viewHolder.pic2, MyApplication.getSmallOption());
		}else{
            // An empty or null URL shows the default small picture, replacing any image left over
            // from a recycled view.
            viewHolder.pic.setImageDrawable(mCtx.getResources().getDrawable(R.drawable.small_pic_default));
			viewHolder.pic2.setImageDrawable(mCtx.getResources().getDrawable(R.drawable.small_pic_default));
        }
		viewHolder.bg.setVisibility(View.VISIBLE);
		// The row position is stored on the background view so code holding that view can find its
		// row.
		viewHolder.bg.setTag(position);
		return convertView;
	}

	private int blankViewWidth=0;
	/**
	 * The list is redrawn only when the index actually changes; -1 means nothing is selected.
	 */
	public void setSelectIndex(int index){
		if (select_index!=index){
			select_index=index;
			notifyDataSetChanged();
		}
	}
	private int select_index=-1;

	private static class ViewHolder {
		public RelativeLayout item_rl;
		public RelativeLayout bg;
		public TextView title;
		public TextView title2;
		public ImageView pic;
		public ImageView pic2;
	}

	private int select_bg_w=192;
	private int screenWidth=0;
}
