/*
 * Lists sources as image-only rows for a chooser, each row a bare ImageView that is created once
 * and then reused through convertView.
 */
package com.evtelor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evtelor.common.DisplayUtils;
import com.evtelor.entity.Source;

import java.util.ArrayList;

/**
 * Rows of the source chooser: each shows its source's logo (Source.resource) in a 27dp row.
 */
public class SourceSpinnerAdapter extends BaseAdapter {
    private ArrayList<Source> data;
    private Context context;

    public SourceSpinnerAdapter(ArrayList<Source> data, Context context) {
        this.data = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list gives no rows instead of throwing.
        return data == null ? 0 : data.size();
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
        // A recycled view already has its 27dp height and CENTER_INSIDE scaling, so only the image
        // is set again; the cast holds because this adapter only returns ImageViews.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtils.dp2px(context, 27)));
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        imageView.setImageResource(data.get(position).resource);
        return imageView;
    }
}
