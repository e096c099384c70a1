/*
 * Binds a list of Comment entries into RecyclerView rows inflated from item_comment, filling each
 * row's user name, text, creation time and like count. Taps on the like icon go to the
 * CallListener given to the constructor, along with the comment id, the tapped view and the row
 * position. The ifHot flag from the constructor is stored as the like icon's tag when a holder is
 * created and again on every bind, so the listener can read it back from the view. setData swaps
 * in a new list and redraws every row.
 */
package com.evtelor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtelor.R;
import com.evtelor.entity.Comment;

import java.util.ArrayList;

public class InnerCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_TIME = 2;
    public static final int TYPE_HOT = 1;
    public static final String KEY = "key";
    public static final String VALUE = "value";
    public boolean ifHot=false;
    public ArrayList<Comment> data;
    public Context context;
    public LayoutInflater mInflater;
    public CallListener listener;

    public InnerCommentAdapter(Context context,ArrayList<Comment> data,CallListener listener,boolean ifHot) {
        this.data=data;
        this.context=context;
        this.ifHot=ifHot;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener=listener;
    }
    /**
     * Keeps the given list itself rather than a copy. A null list is allowed, because getItemCount
     * then reports zero rows.
     */
    public void setData(ArrayList<Comment> comment){
            this.data=comment;
        notifyDataSetChanged();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every viewType gets the same layout. The parent is passed so the row gets proper layout
        // params, and attachToRoot is false because RecyclerView attaches the view itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false);
        ViewHolderColumn viewHolder = new ViewHolderColumn(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolderColumn holderColumn=(ViewHolderColumn)holder;
            final Comment dat = data.get(position);
            {
                holderColumn.username.setText(dat.username);
                holderColumn.content.setText(dat.content);
                holderColumn.contenttime.setText(dat.createTime);
                // The int is concatenated with "" so it is shown as text. An int passed straight
                // to setText would be read as a string resource id.
                holderColumn.zannum.setText(dat.zanNum+"");
                // Holders are recycled, so the tag is set again on every bind.
                holderColumn.zan.setTag(ifHot);
                holderColumn.zan.setOnClickListener(new View.OnClickListener() {
                    @Override
                            public void onClick(View v) {
                        // The position passed on is the one captured when this row was bound.
                        listener.zan(dat.id, v,position);
                            }
                        });

            }

    }

    @Override
    public long getItemId(int i) {
        // An item's id is simply its adapter position.
        return i;
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty list instead of throwing.
        return data == null ? 0 : data.size();
    }

    /**
     * Looks up the row's child views once per holder, so binding does not search the view tree
     * again.
     */
    class ViewHolderColumn extends RecyclerView.ViewHolder {

        private ImageView pic;
        private TextView username;
        private ImageView rongyu;
        private TextView content;
        private TextView contenttime;
        private TextView zannum;

        private ImageView zan;
        public ViewHolderColumn(View convertView) {
            super(convertView);
            pic = (ImageView) convertView.findViewById(R.id.pic);
            username = (TextView) convertView.findViewById(R.id.username);
            rongyu = (ImageView) convertView.findViewById(R.id.rongyu);
            content= (TextView) convertView.findViewById(R.id.content);
            contenttime= (TextView) convertView.findViewById(R.id.contenttime);
            zannum= (TextView) convertView.findViewById(R.id.zannum);
            zan= (ImageView) convertView.findViewById(R.id.zan);
            zan.setTag(ifHot);
        }
    }
/**
 * Implemented by the owner of the adapter to handle taps on a comment's like icon.
 */
public interface CallListener{
     void  zan(int commentId,View v,int position);
}
}
