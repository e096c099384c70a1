/*
 * Displays a Comment's child list as a mix of title rows and comment rows, each row's type taken
 * directly from the child's viewtype. A comment row shows the avatar, nickname, text, time and
 * like count, and it forwards like taps to the CallListener with the comment id, the tapped view
 * and the position. setData swaps the whole Comment and redraws every row.
 */
package com.evtelor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtelor.R;
import com.evtelor.base.BaseActivity;
import com.evtelor.base.MyApplication;
import com.evtelor.entity.Comment;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public InnerCommentAdapter time;
    public Comment data;
    public BaseActivity context;
    public LayoutInflater mInflater;

    public final static int TYPE_CONTENT = 0;
    public final static int TYPE_TITLE = 1;
    public InnerCommentAdapter.CallListener listener;

    public static final String KEY = "key";
    public static final String VALUE = "value";

    public CommentAdapter(BaseActivity context, Comment comment, InnerCommentAdapter.CallListener listener) {
        data = comment;
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // viewtype must be TYPE_CONTENT or TYPE_TITLE, the only types onCreateViewHolder inflates.
        return data.list.get(position).viewtype;
    }

    public void setData(Comment comment) {
        data = comment;
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_CONTENT: {
                View itemView = LayoutInflater.from(context).inflate(R.layout.item_comment, parent, false);
                ViewHolderContent viewHolder1 = new ViewHolderContent(itemView);
                holder = viewHolder1;
                break;
            }
            case TYPE_TITLE: {
                View itemView = LayoutInflater.from(context).inflate(R.layout.item_video_comment_title, parent, false);
                ViewHolderTitle viewHolder1 = new ViewHolderTitle(itemView);
                holder = viewHolder1;
                break;
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Any holder that is not a content holder is treated as a title holder below.
        final Comment dat = data.list.get(position);
        if (holder instanceof ViewHolderContent) {
            final ViewHolderContent holderColumn = (ViewHolderContent) holder;
            // The avatar URL is rewritten from https to http before loading, using MyApplication's
            // comment display options.
            ImageLoader.getInstance().displayImage(
                    dat.headUrl.replace("https://","http://"),
                    holderColumn.pic, MyApplication.getCommentPicOption());
            holderColumn.username.setText(dat.nickname);
            holderColumn.content.setText(dat.content);
            holderColumn.contenttime.setText(dat.createTime);
            String znum = "" + dat.zanNum;
            // Counts above 999999 are capped for display: 1000000 shows "999999+", while 999999
            // shows as is.
            if (dat.zanNum > 999999) {
                znum = "999999+";
            }
            holderColumn.zannum.setText("" + znum);
            // The like icon is selected only when the comment is liked and the user is logged in,
            // so a logged-out user sees every like as unselected.
            holderColumn.zan.setSelected(dat.iszan && MyApplication.selfInfo.ifLogin);
            holderColumn.zan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener receives the bound position along with the tapped view, so it
                    // can update that row.
                    listener.zan(dat.id,v,position);
                }

            });
        } else {
            final ViewHolderTitle holderTitle = (ViewHolderTitle) holder;
            // A title row uses the child's username field as its heading text.
            holderTitle.textview.setText(dat.username);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // Returns 0 when data is null, its list is null, or the list is empty.
        return data == null || data.list == null || data.list.size() == 0 ? 0 : data.list.size();
    }

    class ViewHolderContent extends RecyclerView.ViewHolder {
        private ImageView pic;
        private TextView username;
        private ImageView rongyu;
        private TextView content;
        private TextView contenttime;
        private TextView zannum;
        private ImageView zan;

        public ViewHolderContent(View convertView) {
            super(convertView);
            pic = (ImageView) convertView.findViewById(R.id.pic);
            username = (TextView) convertView.findViewById(R.id.username);
            rongyu = (ImageView) convertView.findViewById(R.id.rongyu);
            content = (TextView) convertView.findViewById(R.id.content);
            contenttime = (TextView) convertView.findViewById(R.id.contenttime);
            zannum = (TextView) convertView.findViewById(R.id.zannum);
            zan = (ImageView) convertView.findViewById(R.id.zan);
        }
    }


    class ViewHolderTitle extends RecyclerView.ViewHolder {
        private TextView textview;

        public ViewHolderTitle(View v) {
            super(v);
            textview = (TextView) v.findViewById(R.id.name);
        }
    }

}
