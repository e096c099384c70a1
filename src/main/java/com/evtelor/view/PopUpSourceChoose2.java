/*
 * A popup of source icons, built as ImageViews added to a LinearLayout instead of a list adapter.
 * The last choice comes first, followed by a thin divider. Each icon's MyListener reports that
 * source's index in the caller's list and its image resource to CallChoose, then closes the popup.
 */
package com.evtelor.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evtelor.R;
import com.evtelor.common.DisplayUtils;
import com.evtelor.entity.Source;

import java.util.ArrayList;

public class PopUpSourceChoose2 extends BasePopUp {

	public ListView listView;
	public BasePopUp dg;
	public int positionTrue;
	public Source lastSource=new Source();
	public ArrayList<Source> truedata= new ArrayList<Source>();
	public Context mcontext;
	public CallChoose chooser;
	private int height;
	private int width;
	public LinearLayout root;
	public PopUpSourceChoose2(Context context,ArrayList<Source> data,CallChoose chooser,int lastselect,int width,int height) {
		View v = LayoutInflater.from(context).inflate(R.layout.dlg_source_choose2, null);
		setContentView(v);
		root=(LinearLayout) v.findViewById(R.id.root);
		dg = this;
		mcontext=context;
		this.chooser=chooser;
		// Records each source's index in data as trueposition, writing into the caller's objects,
		// so clicks can report the original index.
		for(int i=0;i<data.size();i++){
			truedata.add(data.get(i));
			data.get(i).trueposition=i;
		}
		// With data [A,B,C] and lastselect 1, the order becomes [B,A,C]. lastselect must be a
		// valid index.
		lastSource=truedata.get(lastselect);
		truedata.remove(lastselect);
		truedata.add(0,lastSource);
		
		this.width=width;
		this.height=height;
		setWidth(width);
		// The height is the per-item height times the count, e.g. 3 × 40 = 120 px. The 0.5dp
		// divider is not counted.
		setHeight(truedata.size()*height);
		
		for(int i=0;i<truedata.size();i++){
			addImage(i);
		}
		setOutsideTouchable(true);
	}
	/**
	 * This needs mcontext, width, height and truedata set first, which is why the constructor
	 * calls it only after assigning them.
	 */
	public void addImage(int i){
		ImageView imageView=new ImageView(mcontext);
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(width,height);
		imageView.setLayoutParams(lp);
		imageView.setTag(truedata.get(i).trueposition);
		imageView.setImageResource(truedata.get(i).resource);
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		imageView.setOnClickListener(new MyListener(truedata.get(i).trueposition,truedata.get(i).resource));
		root.addView(imageView);
		// The divider follows only the first icon, which sets the last choice apart from the rest.
		if(i==0){
			View view=new View(mcontext);
			LinearLayout.LayoutParams lp2=new LinearLayout.LayoutParams(width,DisplayUtils.dp2px2(mcontext, 0.5f));
			lp2.setMargins(0, 0, 0, 0);
			view.setLayoutParams(lp2);
			view.setBackgroundColor(mcontext.getResources().getColor(R.color.line));
			root.addView(view);
		}
	}
	
	public interface CallChoose{
		public void choose(int position,int resource);
	}
	
	/**
	 * MyListener keeps its index and resource from when it was built, and it reports the choice
	 * before closing the popup.
	 */
	class MyListener implements View.OnClickListener{
		public int index;
		public int rc;
		MyListener(int index,int resource){
			this.index=index;
			this.rc=resource;
		}
		@Override
		public void onClick(View v) {
			chooser.choose(index,rc);
			dg.dismiss();
		}
	}
}
