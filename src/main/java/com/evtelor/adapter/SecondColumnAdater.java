/*
 * Backs a list whose first row is always the fixed drawable f, with the other rows showing the
 * col_hpic banners of TitleFirst entries. setData keeps only entries with a non-empty col_hpic, so
 * position n from 1 up maps to titlelst index n minus 1. Banners load asynchronously at a
 * requested 1080 by 334 size. Each holder records the path it last asked for, so a late result is
 * applied only if the row still shows that entry.
 */
package com.evtelor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.evtelor.R;
import com.evtelor.base.MyApplication;
import com.evtelor.common.DensityUtils;
import com.evtelor.common.L;
import com.evtelor.entity.TitleFirst;

import java.util.ArrayList;
import java.util.List;

public class SecondColumnAdater extends BaseAdapter{
	public List<TitleFirst> titlelst ;
	private LayoutInflater layoutInflater;
	private Context context;
	public SecondColumnAdater(Context context){
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
	}
	/**
	 * A null list keeps the previous filtered list, and a non-null one replaces it. Entries with
	 * pics "a", "" and "b" keep two, giving a count of 3.
	 */
	public void setData(List<TitleFirst> list){
		if(list!=null){
			titlelst =new ArrayList<TitleFirst>();
			for (int i = 0; i < list.size(); i++) {
				if(!TextUtils.isEmpty(list.get(i).col_hpic)){
					titlelst.add(list.get(i));
				}
			}
		}
	}
	@Override
	public int getCount() {
		// The extra 1 is the fixed first row, so one row shows even without data.
		return titlelst==null?1:titlelst.size()+1;
	}

	@Override
	public Object getItem(int position) {
		return position== 0?R.drawable.f:titlelst !=null? titlelst.get(position-1):null;
		
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.item_secondlevel, null);
			holder.img = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if(position == 0){
			// Clearing the path makes any banner load still pending for this recycled view fail
			// its path check.
			holder.path = null;
			holder.img.setImageResource(R.drawable.f);
		}else if (titlelst !=null) { 
			final ImageView img = holder.img;
			L.i("titlelst.get(paramInt-1).col_hpic="+ titlelst.get(position-1).col_hpic);
			String path = titlelst.get(position-1).col_hpic;
			if(!(TextUtils.isEmpty(path))){
				path = path.replace("https://", "http://");
			}
			final String reqPath = path;
			holder.path = reqPath;
			ImageSize mImageSize=new ImageSize(1080,334); 

			 // loadImage does not bind to a view, so the listener sets the bitmap itself after
			 // checking that holder.path still equals the requested path. It then sizes the row to
			 // the screen width by 111 dp.
			 ImageLoader.getInstance().loadImage(path, mImageSize, MyApplication.getBigOption2(), new SimpleImageLoadingListener(){
					@Override
	        	    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	        	        super.onLoadingComplete(imageUri, view, loadedImage);
	        	        if(loadedImage != null && TextUtils.equals(reqPath, holder.path)) {
	        	        	img.setLayoutParams(new AbsListView.LayoutParams(DensityUtils.getWidth(context), DensityUtils.dp2px(context, 111)));
	        	           img.setImageBitmap(loadedImage);
	        	        }
	        	    }
	                
                });
		}
		return convertView;
		
	}
	public class ViewHolder {
		public ImageView img;
		public String path;
	}
}
