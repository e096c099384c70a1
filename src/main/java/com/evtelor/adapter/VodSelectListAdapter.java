/*
 * Adapts a list of string-keyed maps, supplied through setData, for an AdapterView. Count and
 * items are read straight from that list, and each item's id is its position.
 */
package com.evtelor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * 功    能：有选集的影片详情 适配器
 */
public class VodSelectListAdapter extends BaseAdapter {
    private List<Map<String, Object>> data;
    private LayoutInflater layoutInflater;
    private Context context;
    public VodSelectListAdapter(Context context){
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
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
        return convertView;
    }

    public List<Map<String, Object>> getData() {
        return data;
    }

    /**
     * Keeps the caller's list itself and does not notify, so a view using this adapter reflects
     * the change only after notifyDataSetChanged.
     */
    public void setData(List<Map<String, Object>> mCurData) {
        this.data = mCurData;
    }

    public final class ViewPart{
        public TextView movieDesc;
        public TextView movieName;
    }
}
