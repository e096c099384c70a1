/*
 * Supplies data and row views to a TopVideoView without extending any framework adapter. The view
 * asks for the count and items, takes a fresh row from getView and fills it with setItem. Each row
 * shows a title and a play count, and opens the detail screen when tapped.
 */
package com.evtelor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtelor.R;
import com.evtelor.base.BaseActivity;
import com.evtelor.entity.PagerItem;
import com.evtelor.view.TopVideoView;

import java.util.List;

public class TopVideoAdapter {

    private List<PagerItem.Video> mDatas;

    private BaseActivity act;

    /**
     * Throws on null or empty input, so a built adapter always holds at least one item.
     */
    public TopVideoAdapter(List<PagerItem.Video> mDatas, BaseActivity context) {
        this.mDatas = mDatas;
        this.act = context;
        if (mDatas == null || mDatas.isEmpty()) {
            throw new RuntimeException("nothing to show");
        }
    }

    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    public PagerItem.Video getItem(int position) {
        return mDatas.get(position);
    }

    public View getView(TopVideoView parent) {

        // Inflated with no parent, so the layout parameters on item_top's root are not applied.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_top, null);
    }

    public void setItem(View view, PagerItem.Video video) {

        ImageView view1;
        TextView cont_title;
        ImageView view2;
        TextView playtimes;
        view1 = (ImageView) view.findViewById(R.id.top);
        cont_title = (TextView) view.findViewById(R.id.cont_title);
        view2 = (ImageView) view.findViewById(R.id.play);
        playtimes = (TextView) view.findViewById(R.id.playtimes);

        cont_title.setText(video.cont_title);

        // cont_id rides in the tag and is read back in the click handler.
        view.setTag(video.cont_id);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int cont_id = (int) view.getTag();
                act.gotoVideoDetail(cont_id);
            }
        });
        playtimes.setText(getPlays(video.playsSum) + "次播放");

    }

    /**
     * Counts up to 9999 are shown as they are. Larger ones use integer arithmetic in units of ten
     * thousand, so 25000 gives 2, shown as 2万.
     */
    public String getPlays(int hasPlays) {
        String plays = "";
        if (hasPlays <= 9999) {
            plays = hasPlays + "";
        }

        if (hasPlays > 9999) {
            plays = Math.round((hasPlays / 10000 * 10)) / 10 + "万";
        }

        return plays;
    }

}
