/*
 * Renders filter tags as plain TextViews built in code and tracks one selected view per category
 * in selectedViews. Callers read the outcome through getSelectedParams and getSelectedSort. A tag
 * whose selected flag is 0 becomes its category's selection the first time it is bound. Its flag
 * is then set to -1, so later binds do not reset the choice. A click moves the highlight only
 * inside a category that already holds a selection.
 */
package com.evtelor.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtelor.R;
import com.evtelor.common.L;
import com.evtelor.entity.AllTags;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Grid of filter tags. `selectedViews` holds the selected TextView of each category, indexed by
 * catoindex. The last slot is the sort category.
 */
public class GridTagsAdapter extends BaseAdapter{
	public Activity act;
	public ArrayList<AllTags> list;
	public TextView [] selectedViews;
    public GridTagsAdapter(ArrayList<AllTags> list,Activity act){
        this.list=list;
        this.act=act;
        // The slot count comes from the first tag's catosize, or 1 when the list is empty, and is
        // fixed here. setData does not resize the array, so every catoindex must stay below this
        // count.
        int slotCount=1;
        if(list != null && list.size()>0){
            slotCount=list.get(0).catosize;
        }
        L.i("数据容量为："+slotCount);
        selectedViews=new TextView[slotCount];
    }

    /**
     * Joins the texts of all slots except the last with commas, then strips "全部" entries. For
     * example, "全部,科幻,全部" loses "全部," and then ",全部", leaving "科幻". Every non-sort slot must
     * already hold a view.
     */
    public String getSelectedParams(){
        StringBuilder str = new StringBuilder();
        for(int i=0;i<selectedViews.length - 1;i++){
            if(i != 0){
                str.append(",");
            }
            str.append(selectedViews[i].getText().toString().trim());
        }
        return !TextUtils.isEmpty(str.toString())?str.toString().replaceAll("全部,","").replaceAll(",全部","").replaceAll("全部",""):str.toString();
    }

    public String getSelectedSort(){
        String str = selectedViews[selectedViews.length - 1].getText().toString().trim();
        // Maps the sort label to a column expression. "全部" and any unknown label both give an
        // empty string.
        return str.equals("全部")?"":str.equals("时间")?"t.showDate":str.equals("评分")?"t.scores":
                str.equals("下载")?"t.dowloadSum":str.equals("播放")?"t.playsSum":str.equals("评论")?"t.commentNums":"";
    }

    public void setData(ArrayList<AllTags> list){
        this.list=list;
        notifyDataSetChanged();
    }

	@Override
	public int getCount() {
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup p) {
		
		ViewHolder holder;
		// A recycled view that is some category's current selection is not reused. This keeps the
		// stored selection's text and position from being overwritten by another tag.
		if(view!=null && Arrays.asList(selectedViews).contains(view)){
			view=null;
		}
		if(view==null){
			holder=new ViewHolder();
			TextView tx=new TextView(act);
			tx.setPadding(5, 5, 5, 5);
			tx.setSingleLine();
			tx.setEllipsize(TruncateAt.MIDDLE);
			tx.setGravity(Gravity.CENTER);
			tx.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			tx.setTextColor(act.getResources().getColor(R.color.white));
			view=tx;
			holder.name=tx;
			view.setTag(holder);			
		}else{
			holder=(ViewHolder) view.getTag();
		}
		holder.name.setText(list.get(position).value);
		// Resets the unselected look first, because a recycled view may still carry the highlight
		// from an earlier tag.
		holder.name.setBackgroundDrawable(null);
		holder.name.setTextColor(act.getResources().getColor(R.color.white));
		holder.position=position;
		int catoIndex=list.get(position).catoindex;
		// If the stored selection was bound at this same position, this fresh view takes its slot
		// and its highlight. This keeps the selection alive across rebinds.
		if(selectedViews[catoIndex]!=null && ((ViewHolder) selectedViews[catoIndex].getTag()).position==position){
			selectedViews[catoIndex]=holder.name;
			holder.name.setBackgroundResource(R.drawable.bg_tag_selected);
			holder.name.setTextColor(act.getResources().getColor(R.color.txt_selected));
		}
		
		holder.name.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Tags with blank text ignore clicks.
				if(!TextUtils.isEmpty(((TextView) view).getText().toString().trim())){
					int index=list.get(position).catoindex;
					L.i("被点击的是："+index);
					L.i("点击的selected是："+list.get(position).selected);
					// Without an existing selection for this category the click does nothing, so
					// one must come from a selected==0 tag first.
					if(selectedViews[index]!=null){
						selectedViews[index].setBackgroundDrawable(null);
						selectedViews[index].setTextColor(act.getResources().getColor(R.color.white));
						view.setBackgroundResource(R.drawable.bg_tag_selected);
						((TextView) view).setTextColor(act.getResources().getColor(R.color.txt_selected));
						selectedViews[index]=(TextView) view;
					}
			}
		}
	});
		
		// Setting selected to -1 makes this initial selection happen only once per tag object.
		if(list.get(position).selected==0){
              selectedViews[list.get(position).catoindex]=holder.name;
              list.get(position).selected=-1;
              L.i("初始选中i:"+list.get(position).catoindex);
              selectedViews[list.get(position).catoindex].setBackgroundResource(R.drawable.bg_tag_selected);
			  selectedViews[list.get(position).catoindex].setTextColor(act.getResources().getColor(R.color.txt_selected));
		}
		return view;
	
}
	public class ViewHolder {
		TextView name;
		int position;
	}
}
