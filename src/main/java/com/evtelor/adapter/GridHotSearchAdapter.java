/*
 * Fills a grid with ranked hot-search words; each cell shows a rank badge and a word, and tapping
 * a cell passes its word to CallForward. type chooses the numbering. Type 2 numbers from 11 and
 * uses the plain badge; any other type numbers from 1 and gives the first three ranks their own
 * badges. Cells reuse convertView, with a ViewHolder stored in its tag.
 */
package com.evtelor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtelor.R;

import java.util.ArrayList;

public class GridHotSearchAdapter extends BaseAdapter {
    public ArrayList<String> list;
    /**
     * 1 by default; setData replaces list and type together and then refreshes the grid.
     */
    public int type =1;
    public Activity act;
    public interface CallForward {
        public void forwardClick(String word);
    }
    public CallForward call;
    public GridHotSearchAdapter(ArrayList<String> list, Activity act,CallForward call) {
        this.call = call;
        this.list = list;
        this.act = act;
    }

    public void setData(ArrayList<String> list,int type) {
        this.list = list;
        this.type=type;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid.
        return list == null ? 0 : list.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
       ViewHolder holder =null;
        if(convertView==null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(act).inflate(R.layout.item_hotsearch,null);
            holder.rate = (TextView) convertView.findViewById(R.id.rate);
            holder.words = (TextView) convertView.findViewById(R.id.words);
            convertView.setTag(holder);

        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        holder.words.setText(list.get(position));
        // Type 2 shows a second block of ranks: position 0 shows 11 and position 9 shows 20.
        if(type==2){
            holder.rate.setBackgroundResource(R.drawable.bg_shape_rate4);
            holder.rate.setText(String.valueOf(position + 11));
        }else{
            // For example, position 0 shows 1 and position 4 shows 5.
            holder.rate.setText(String.valueOf(position +1));
            // The first three ranks get their own badge background, and its drawable id is cached
            // in the badge's tag. The tag is cleared on every bind, so a reused row never keeps
            // another rank's drawable; past 2 the plain badge is always used.
            holder.rate.setTag(null);
            if(position==0 &&holder. rate.getTag()==null){
                holder.rate.setBackgroundResource(R.drawable.bg_shape_rate1);
                holder.rate.setTag(R.drawable.bg_shape_rate1);
            }else if (position==1 &&  holder.rate.getTag()==null){
                holder.rate.setBackgroundResource(R.drawable.bg_shape_rate2);
                holder. rate.setTag(R.drawable.bg_shape_rate2);
            }else if (position==2 &&  holder.rate.getTag()==null){
                holder.rate.setBackgroundResource(R.drawable.bg_shape_rate3);
                holder. rate.setTag(R.drawable.bg_shape_rate3);
            }else if(position>2){
                holder. rate.setBackgroundResource(R.drawable.bg_shape_rate4);
            }else{
                if( holder.rate.getTag()!=null){
                    holder. rate.setBackgroundResource((int)holder. rate.getTag());
                }
            }

        }



        // The listener is replaced on every bind, so a reused view forwards the word at its
        // current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                call.forwardClick(list.get(position));
            }
        });

        return convertView;
    }
    public class ViewHolder{
        TextView rate,words;

    }

}
