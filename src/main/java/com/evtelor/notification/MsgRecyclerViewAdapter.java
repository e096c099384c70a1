/*
 * Shows stored push messages as rows in a RecyclerView: title, text, a relative received time, an
 * optional picture taken from the message's extra JSON, and an unread marker for any message not
 * yet clicked. Taps on a row or on its delete button are passed to a delegate set through
 * setDelegate, which is expected to reload the list and call setData. setData swaps the whole
 * list, hides or shows the view given to the constructor depending on whether the list is empty,
 * and redraws every row.
 */
package com.evtelor.notification;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtelor.R;
import com.evtelor.base.MyApplication;
import com.evtelor.notification.db.UMengMsg;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MsgRecyclerViewAdapter extends RecyclerView.Adapter<MsgRecyclerViewAdapter.MsgViewHolder> {
    private Context context;
    private List<UMengMsg> data;
    private LayoutInflater inflater;
    /**
     * Empty-state target that setData hides or shows; it may be null, and in the notification
     * centre it is the RecyclerView itself.
     */
    private View view;
    /**
     * Stays null until setDelegate is called; until then row and delete taps do nothing.
     */
    private MsgRecyclerViewDelegate mDelegate;

    public MsgRecyclerViewAdapter(
            Context context,
            List<UMengMsg> data,
            View view) {
        this.context = context;
        this.data = data;
        this.view = view;
        inflater = LayoutInflater.from(context);
        // Swapping null for an empty list keeps getItemCount and onBindViewHolder from ever
        // touching a null list; the constructor leaves the view's visibility unchanged.
        if (data == null) {
            this.data = new ArrayList<UMengMsg>();
        }
    }

    public void setData(List<UMengMsg> data) {
        this.data = data;
        if (data == null) {
            this.data = new ArrayList<UMengMsg>();
        }
        // This tests the argument, so null and an empty list both hide the view, while a list of 3
        // messages shows it.
        if (data == null || data.size() == 0) {
            if (view != null) view.setVisibility(View.GONE);
        } else {
            if (view != null) view.setVisibility(View.VISIBLE);
        }
        notifyDataSetChanged();
    }

    @Override
    public MsgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_msg_list_swipe, parent, false);
        MsgViewHolder holder = new MsgViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(final MsgViewHolder holder, int position) {
        // item is final so the click listeners below capture the message of this binding; they are
        // set again on every bind, so a recycled holder never reports its earlier message.
        final UMengMsg item = data.get(position);
        holder.title_tv.setText(item.getTitle());
        holder.text_tv.setText(item.getText());
        // Received time is stored in whole seconds since the epoch and is turned into a relative
        // label by NotificationUtil.
        holder.time_tv.setText(NotificationUtil.GetReceivedString(item.getReceived_time().longValue()));

        // The map is null when extra is empty or not valid JSON. Each branch below sets the
        // picture's visibility, because a recycled holder would otherwise keep the picture of the
        // row it showed before.
        Map<String, String> map = NotificationUtil.JSONString2Map(item.getExtra());
        if (map != null) {
            String pic_url = map.get("big_pic");
            if (!TextUtils.isEmpty(pic_url)) {
                holder.pic_img.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(pic_url.replace("https://", "http://"), holder.pic_img, MyApplication.getAdapterOption());
            } else {
                holder.pic_img.setVisibility(View.GONE);
            }
        } else {
            holder.pic_img.setVisibility(View.GONE);
        }

        // Every value other than the click action, such as non-action or dismiss, shows the unread
        // marker.
        if (item.getUser_action().equals(NotificationUtil.USER_ACTION_CLICK)) {
            holder.remind_img.setVisibility(View.GONE);
        } else {
            holder.remind_img.setVisibility(View.VISIBLE);
        }

        holder.msg_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDelegate != null) mDelegate.onMsgClick(item);
            }
        });

        holder.del_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDelegate != null) mDelegate.onMsgDelClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setDelegate(MsgRecyclerViewDelegate delegate) {
        mDelegate = delegate;
    }

    public interface MsgRecyclerViewDelegate {
        void onMsgClick(UMengMsg msg);
        void onMsgDelClick(UMengMsg msg);
    }

    /**
     * Looks up the row's child views once, when the holder is created, so binding does no
     * findViewById calls.
     */
    class MsgViewHolder extends RecyclerView.ViewHolder{
        TextView title_tv;
        TextView text_tv;
        TextView time_tv;
        TextView del_tv;
        ImageView pic_img;
        ImageView remind_img;
        View msg_rl;
        public MsgViewHolder(View view) {
            super(view);
            title_tv = (TextView) view.findViewById(R.id.title_tv);
            text_tv = (TextView) view.findViewById(R.id.text_tv);
            time_tv = (TextView) view.findViewById(R.id.time_tv);
            del_tv = (TextView) view.findViewById(R.id.del_tv);
            pic_img = (ImageView) view.findViewById(R.id.pic_img);
            remind_img = (ImageView) view.findViewById(R.id.remind_img);
            msg_rl = view.findViewById(R.id.msg_rl);
        }
    }
}
