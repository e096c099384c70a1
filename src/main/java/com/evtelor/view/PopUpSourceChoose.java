/*
 * A popup list of sources with the last chosen one moved to the top. A tapped row closes the
 * popup, then reports the source's index in the caller's list and its resource to CallChoose.
 */
package com.evtelor.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evtelor.R;
import com.evtelor.adapter.SourceSpinnerAdapter;
import com.evtelor.common.DisplayUtils;
import com.evtelor.entity.Source;

import java.util.ArrayList;

public class PopUpSourceChoose extends BasePopUp {

	public ListView listView;
	public BasePopUp dg;
	public int positionTrue;
	public Source lastSource=new Source();
	public ArrayList<Source> truedata= new ArrayList<Source>();
	
	public PopUpSourceChoose(Context context,ArrayList<Source> data,CallChoose chooser,int lastselect) {
		View v = LayoutInflater.from(context).inflate(R.layout.dlg_source_choose, null);
		this.setContentView(v);
		dg = this;
		// Each Source records its index in data as trueposition before the reordering, so a choice
		// maps back to the caller's list. This writes into the caller's objects.
		for(int i=0;i<data.size();i++){
			truedata.add(data.get(i));
			data.get(i).trueposition=i;
		}
		// With data [A,B,C] and lastselect 2, truedata becomes [C,A,B], and tapping row 0 reports
		// 2. lastselect must be in 0..size-1.
		lastSource=truedata.get(lastselect);
		truedata.remove(lastselect);
		truedata.add(0,lastSource);
		listView = (ListView)v.findViewById(R.id.listview);
		SourceSpinnerAdapter adapter = new SourceSpinnerAdapter(truedata,context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				positionTrue=truedata.get(position).trueposition;
				dg.dismiss();
				chooser.choose(positionTrue,truedata.get(position).resource);
			}
		});
		setWidth(DisplayUtils.dp2px(context, 79));
		// Each row gets 27dp of height, so three sources make the popup 81dp tall.
		setHeight(DisplayUtils.dp2px(context, 27)*truedata.size());
		setOutsideTouchable(true);
	}
	
	
	public interface CallChoose{
		public void choose(int position,int resource);
	}
}
