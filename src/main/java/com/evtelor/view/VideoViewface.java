/*
 * A RelativeLayout that inflates view_videoview_content into itself and exposes its name, time and
 * img views as public fields. setView fills all three in one call.
 */
package com.evtelor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtelor.R;

public class VideoViewface extends RelativeLayout {

    private Context mcontext;
    public TextView time,name;
    public ImageView img;
    View v;
	public VideoViewface(Context context) {
		super(context);
		mcontext=context;
		// Inflated into this layout; v is this layout itself.
		v=LayoutInflater.from(context).inflate(R.layout.view_videoview_content, this);
		name=(TextView)v.findViewById(R.id.name);
		time=(TextView)v.findViewById(R.id.time);
		img =(ImageView)v.findViewById(R.id.img);
	}

	/**
	 * This constructor inflates no layout and assigns none of the view fields.
	 */
	public VideoViewface(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public VideoViewface(Context context, AttributeSet attrs) {
		super(context, attrs);
		mcontext = context;
		View view = LayoutInflater.from(context).inflate(
				R.layout.view_videoview_content, this);
		name = (TextView) view.findViewById(R.id.name);
		time = (TextView) view.findViewById(R.id.time);
		img = (ImageView) view.findViewById(R.id.img);
	}
	/**
	 * This writes directly to time, name and img, so it relies on a constructor that inflated the
	 * layout.
	 */
	public void setView(String time1,String name1,Bitmap bmp1){
		time.setText(time1);
		name.setText(name1);
		img.setImageBitmap(bmp1);
	}

}
