/*
 * Computes pixel sizes for the VR tab layout by scaling fixed lengths from a 1920 by 1080
 * reference to the current screen, taken in landscape orientation. The constructor runs
 * getMetrics, which sets the screen size and the two scale factors, and then measure, which reads
 * them, so that order is required. Every size field stays -1 when the Activity is null. toString
 * lists the screen size, scales and size fields one per line.
 */
package com.evtelor.vr_view;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;

import java.lang.reflect.Method;

public class VRSize {
	
	/**
	 * All sizes start at -1, and any field that measure does not set keeps that value.
	 */
	public int vr_tab_width = -1;
	public int vr_tab_height = -1;
	public int vr_tab_bg_padding = -1;
	public int vr_tab_text_size = -1;
	public int vr_tab_text_height = -1;
	public int vr_tab_img_margin_top = -1;
	public int vr_tab_img_margin_left = -1;
	public int vr_tab_text_margin_bottom = -1;
	public int vr_title_margin_top = -1;
	public int vr_line_margin_top = -1;
	public int vr_view_margin_top = -1;
	
	private Activity mCtx = null;
	public int screenWidth = -1;
	public int screenHeight = -1;
	/**
	 * Ratios of the screen to the 1920 by 1080 reference; they stay 1.0 when there is no Activity.
	 */
	private float wScale = 1.0f;
	private float hScale = 1.0f;
	
	public VRSize(Activity context){
		mCtx = context;
		getMetrics();
		measure();
	}
	
	private void getMetrics(){
		if(mCtx != null){
			DisplayMetrics dm = new DisplayMetrics();
			mCtx.getWindowManager().getDefaultDisplay().getMetrics(dm);
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
			// Swaps the values so width is always the longer side, whatever the orientation: 1080
			// by 1920 becomes 1920 by 1080.
			if(screenHeight > screenWidth){
				int temp = screenHeight;
				screenHeight = screenWidth;
				screenWidth = temp;
			}
			
			// The real display width from getRealWidth replaces the window width when it is
			// larger. On failure getRealWidth returns 0, so the window width is kept.
			if(getRealWidth() > screenWidth)
				screenWidth = getRealWidth();
			
			// On a 2560 by 1440 screen both scales are about 1.333.
			wScale = (float)screenWidth/((float)1920.0);
			hScale = (float)screenHeight/((float)1080.0);
		}
	}
	
	private void measure(){
		if(mCtx != null){
			vr_tab_width = (int)(192.0f*wScale);
			vr_tab_height = (int)(366.0f*hScale);
			// Padding uses the smaller of the two scales. At 2560 by 1080, min(1.333, 1.0) gives a
			// padding of 6.
			vr_tab_bg_padding = (int)(6.0f*Math.min(wScale, hScale));
			
			vr_tab_img_margin_top = (int)(20.0f*hScale);
			vr_tab_img_margin_left = (int)(8.0f*wScale);
			vr_tab_text_margin_bottom = (int)(8.0f*hScale);;
			// Text height is 74/347 of the tab height inside its padding. At the reference size,
			// (366 - 12) / 347 * 74 ≈ 75.5, which truncates to 75.
			vr_tab_text_height = (int)((vr_tab_height-vr_tab_bg_padding*2)/347.0f*74.0f);
			
			vr_title_margin_top = (int)(234.0f*hScale);;
			vr_line_margin_top = (int)(324.0f*hScale);;
			vr_view_margin_top = (int)(72.0f*hScale);;
			
	 	    DisplayMetrics dm = mCtx.getResources().getDisplayMetrics();
			// COMPLEX_UNIT_PX returns the value unchanged, so these calls keep the pixel values
			// computed above.
			vr_tab_width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, vr_tab_width, dm);
			vr_tab_height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, vr_tab_height, dm);
			vr_tab_bg_padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, vr_tab_bg_padding, dm);
			vr_tab_text_height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, vr_tab_text_height, dm);

			vr_tab_img_margin_top = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, vr_tab_img_margin_top, dm);
			vr_tab_img_margin_left = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, vr_tab_img_margin_left, dm);
			vr_tab_text_margin_bottom = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, vr_tab_text_margin_bottom, dm);
			
			vr_title_margin_top = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, vr_title_margin_top, dm);
			vr_line_margin_top = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, vr_line_margin_top, dm);
			vr_view_margin_top = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, vr_view_margin_top, dm);
			
			screenWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, screenWidth, dm);
			screenHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, screenHeight, dm);

		}
	}
	
	public String toString(){
		String temp = "";
		temp+="screenWidth:"+ screenWidth + "\n";
		temp+="screenHeight:"+ screenHeight + "\n";
		temp+="wScale:"+ wScale + "\n";
		temp+="hScale:"+ hScale + "\n";
		temp+="vr_tab_width:"+ vr_tab_width + "\n";
		temp+="vr_tab_height:"+ vr_tab_height + "\n";
		temp+="vr_tab_bg_padding:"+ vr_tab_bg_padding + "\n";
		temp+="vr_tab_text_size:"+ vr_tab_text_size + "\n";
		temp+="vr_tab_text_height:"+ vr_tab_text_height + "\n";
		temp+="vr_tab_img_margin_top:"+ vr_tab_img_margin_top + "\n";
		temp+="vr_tab_img_margin_left:"+ vr_tab_img_margin_left + "\n";
		temp+="vr_tab_text_margin_bottom:"+ vr_tab_text_margin_bottom + "\n";
		temp+="vr_title_margin_top:"+ vr_title_margin_top + "\n";
		temp+="vr_line_margin_top:"+ vr_line_margin_top + "\n";
		temp+="vr_view_margin_top:"+ vr_view_margin_top + "\n";
		return temp;
	}

	 /**
	  * Calls Display.getRealMetrics through reflection and returns the larger of its two
	  * dimensions. It returns 0 if the lookup or the call throws, and it logs the result either
	  * way.
	  */
	 private int getRealWidth() {  
		 int width = 0;
	        Display display = mCtx.getWindowManager().getDefaultDisplay();  
	        DisplayMetrics dm = new DisplayMetrics();  
	        Class c;
			try {
				c = Class.forName("android.view.Display");
				Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
				method.invoke(display, dm);
				width = Math.max(dm.heightPixels, dm.widthPixels);
			} catch (Exception e) {
				e.printStackTrace();
			}  
	        
          Log.e("realwidth",width+"");
	        return width;  
	    }  
}
