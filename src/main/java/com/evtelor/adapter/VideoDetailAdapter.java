/*
 * Shows a video detail page as one RecyclerView by flattening the current video details and
 * comment list into DataNote rows, each holding a row type and an index into its source list.
 * setVideoDetails and setCommentData post to the UI thread, swap in the new object and rebuild the
 * rows through setDataOnUI, which ends with notifyDataSetChanged. The header, episode and comment
 * header rows wrap views the activity already owns, while recommendation rows, the expand footer
 * and comment rows are inflated from layouts. Recommendations are cut to three with an expand
 * footer until that footer is clicked.
 */
package com.evtelor.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evtelor.R;
import com.evtelor.activity.VideoDetailActivity;
import com.evtelor.base.MyApplication;
import com.evtelor.entity.Comment;
import com.evtelor.entity.VideoDetails;
import com.evtelor.entity.VideoInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class VideoDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * Source of the recommendation rows; while it is null, or its videoAbout is null or empty,
   * setDataOnUI adds no recommendation rows at all.
   */
  public VideoDetails videoDetails;
  /**
   * Its list feeds the COMMENTDATA rows, each bound from comment.list.get(note.index).
   */
  public Comment comment; // 评论内容
  public VideoDetailActivity act;
  public LayoutInflater mInflater;
  public InnerCommentAdapter.CallListener listener;

  /**
   * Row type codes returned by getItemViewType and matched in onCreateViewHolder and
   * onBindViewHolder; only their being distinct matters here.
   */
  private static final int HEADER = 0X100;
  private static final int EPISODE = 0X101;
  private static final int RECOMMENDHEAADER = 0X102;
  private static final int RECOMMENDDATA = 0X103;
  private static final int RECOMMENDFOOTER = 0X104;
  private static final int COMMENTHEADER = 0X105;
  private static final int COMMENTDATA = 0X106;

  private boolean isEpisode = false; // 是否是剧集
  private boolean showAllRecommend = false; // 是否展示全部推荐

  /**
   * Row model rebuilt from scratch by setDataOnUI; a row's position in this list is its adapter
   * position.
   */
  private ArrayList<DataNote> data = new ArrayList<DataNote>();

  public VideoDetailAdapter(VideoDetailActivity act, InnerCommentAdapter.CallListener listener) {
    this.act = act;
    mInflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.listener = listener;
    // Builds the initial rows before any data is set, so the list starts with just the header and
    // comment header rows.
    setData();
  }

  @Override public int getItemViewType(int position) {
    return data.get(position).type;
  }

  /**
   * HEADER, EPISODE and COMMENTHEADER holders wrap the activity's headerView, episodeView and
   * commentHeaderView rather than newly inflated views.
   */
  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
    RecyclerView.ViewHolder holder;
    if (HEADER == type) {
      holder = new HeaderViewHolder(act.headerView);
    } else if (EPISODE == type) {
      holder = new EpisodeViewHolder(act.episodeView);
    } else if (RECOMMENDHEAADER == type) {
      View view =
          LayoutInflater.from(act).inflate(R.layout.item_videodetail_list_recommend_header, parent,
              false);
      holder = new RecommendHeaderViewHolder(view);
    } else if (RECOMMENDDATA == type) {
      View view =
          LayoutInflater.from(act).inflate(R.layout.item_videodetail_list_recommend_data, parent,
              false);
      holder = new RecommendDataViewHolder(view);
    } else if (RECOMMENDFOOTER == type) {
      View view =
          LayoutInflater.from(act).inflate(R.layout.item_videodetail_list_recommend_footer, parent,
              false);
      holder = new RecommendFooterViewHolder(view);
    } else if (COMMENTHEADER == type) {
      holder = new CommentHeaderViewHolder(act.commentHeaderView);
    } else if (COMMENTDATA == type) {
      View view =
          LayoutInflater.from(act).inflate(R.layout.item_videodetail_list_comment_data, parent,
              false);
      holder = new CommentDataViewHolder(view);
    } else {
      // Any unrecognised type still gets a holder, backed by an empty view set to GONE.
      View view = new View(act);
      view.setVisibility(View.GONE);
      holder = new RecyclerView.ViewHolder(view) {
      };
    }
    return holder;
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // Only recommendation rows, comment rows and the footer are bound here; header-type rows keep
    // whatever the activity put in their views.
    DataNote note = data.get(position);
    if (RECOMMENDDATA == note.type) {
      final RecommendDataViewHolder vh = (RecommendDataViewHolder) holder;
      // note.index is the position within videoAbout, assigned by the loops in setDataOnUI.
      final VideoInfo dat = videoDetails.videoAbout.get(note.index);
      // The https scheme of the picture URL is replaced with http before the image is loaded.
      ImageLoader.getInstance()
          .displayImage(dat.big_pic.replace("https://", "http://"), vh.pic,
              MyApplication.getAdapterOption());
      vh.title_tv.setText(dat.cont_title);
      vh.info_tv.setText(VideoDetailActivity.getHasPlaysStr(dat.hasPlay + "") + "次播放");
      // is3D picks the quality badge: "3D", "high" and "360" each show their own icon, and any
      // other value hides the badge, which also clears a badge left on a recycled row.
      switch (dat.is3D) {
        case "3D":
          vh.quality_img.setVisibility(View.VISIBLE);
          vh.quality_img.setImageDrawable(act.getResources().getDrawable(R.drawable.icon_3d));
          break;
        case "high":
          vh.quality_img.setVisibility(View.VISIBLE);
          vh.quality_img.setImageDrawable(act.getResources().getDrawable(R.drawable.icon_hd));
          break;
        case "360":
          vh.quality_img.setVisibility(View.VISIBLE);
          vh.quality_img
              .setImageDrawable(act.getResources().getDrawable(R.drawable.icon_panorama));
          break;
        default:
          vh.quality_img.setVisibility(View.GONE);
          break;
      }
      // minuteLong is split into hours and zero-padded minutes: 125 gives h=2, m=5 and "2:05"; 45
      // gives "0:45".
      int minuteLong = dat.minuteLong;
      int h = minuteLong / 60;
      int m = minuteLong % 60;
      String longStr = h + ":" + m;
      if (m < 10) {
        longStr = h + ":0" + m;
      }
      vh.time_tv.setText(longStr);
      // Opening a recommendation starts a new detail activity with its picture, id and title, then
      // finishes this one, so hopping between videos does not stack activities.
      vh.itemView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          Intent intent = new Intent(act, VideoDetailActivity.class);
          intent.putExtra("big_pic", dat.big_pic);
          intent.putExtra("cont_id", dat.cont_id);
          intent.putExtra("cont_title", dat.cont_title);
          act.startActivity(intent);
          act.finish();
        }
      });
    } else if (COMMENTDATA == note.type) {
      final CommentDataViewHolder vh = (CommentDataViewHolder) holder;
      final Comment dat = comment.list.get(note.index);
      ImageLoader.getInstance()
          .displayImage(dat.headUrl.replace("https://", "http://"), vh.pic,
              MyApplication.getCommentPicOption());
      vh.username.setText(dat.nickname);
      vh.content.setText(dat.content);
      // createTime is parsed in the device time zone and the milliseconds are divided by 1000
      // because GetReceivedString takes seconds; if parsing fails the raw string is shown instead.
      SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      try {
        long t = simpleDateFormat.parse(dat.createTime).getTime();
        vh.contenttime.setText(GetReceivedString(t / 1000));
      } catch (ParseException e) {
        vh.contenttime.setText(dat.createTime);
      }
      // Like counts above 999999 are capped: 1000000 displays as "999999+".
      String znum = dat.zanNum + "";
      if (dat.zanNum > 999999) {
        znum = "999999+";
      }
      vh.zannum.setText(znum + "");
      // The like icon shows as selected only when this comment is liked and the user is also
      // logged in.
      vh.zan.setSelected(dat.iszan && MyApplication.selfInfo.ifLogin);
      vh.zan.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          if (listener != null) {
            // Hands the listener the comment id, the tapped view and the comment's index in
            // comment.list.
            listener.zan(dat.id, v, note.index);
          }
        }
      });
    } else if (RECOMMENDFOOTER == note.type) {
      final RecommendFooterViewHolder vh = (RecommendFooterViewHolder) holder;
      vh.view.setClickable(true);
      vh.view.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // The flag is set before rebuilding so setDataOnUI lists every recommendation and drops
          // the footer; nothing in this class sets it back to false, so the list stays expanded.
          showAllRecommend = true;
          setData();
        }
      });
    }
  }

  /**
   * Ids are plain positions, so they shift whenever the rows are rebuilt.
   */
  @Override public long getItemId(int position) {
    return position;
  }

  @Override public int getItemCount() {
    return data.size();
  }

  /**
   * Safe to call from a background thread in the sense that both the assignment and the rebuild
   * run on the UI thread, keeping the row list in step with notifyDataSetChanged.
   */
  public void setCommentData(Comment comment) {
    final Comment newComment = comment;
    act.runOnUiThread(new Runnable() {
      @Override public void run() {
        VideoDetailAdapter.this.comment = newComment;
        setDataOnUI();
      }
    });
  }

  public void setVideoDetails(VideoDetails detail) {
    final VideoDetails newDetail = detail;
    act.runOnUiThread(new Runnable() {
      @Override public void run() {
        videoDetails = newDetail;
        // A video_type of 2 sets the episode flag, which adds the EPISODE row after the header;
        // any other value removes it on the next rebuild.
        if (2 == newDetail.video_type) {
          isEpisode = true;
        } else {
          isEpisode = false;
        }
        setDataOnUI();
      }
    });
  }

  /**
   * Used by the constructor and by the footer click.
   */
  private void setData() {
    act.runOnUiThread(new Runnable() {
      @Override public void run() {
        setDataOnUI();
      }
    });
  }

  /**
   * Row order is fixed: header, optional episode row, then, if recommendations exist, a recommend
   * header with either all items or three items and a footer, then the comment header and one row
   * per comment. Example: an episode video with 5 recommendations and 2 comments, collapsed, gives
   * 10 rows: header, episode, recommend header, 3 items, footer, comment header, 2 comments.
   */
  private void setDataOnUI() {
    data.clear();
    data.add(new DataNote(HEADER, -1));
    if (isEpisode) {
      data.add(new DataNote(EPISODE, -1));
    }
    if (videoDetails == null
        || videoDetails.videoAbout == null
        || videoDetails.videoAbout.size() == 0) {

    } else {
      int size = videoDetails.videoAbout.size();
      data.add(new DataNote(RECOMMENDHEAADER, -1));
      // Lists of three or fewer never get a footer: 3 items show all with no footer, while 4 show
      // three items followed by the footer.
      if (showAllRecommend || size <= 3) {
        for (int i = 0; i < size; i++) {
          data.add(new DataNote(RECOMMENDDATA, i));
        }
      } else {
        for (int i = 0; i < 3; i++) {
          data.add(new DataNote(RECOMMENDDATA, i));
        }
        data.add(new DataNote(RECOMMENDFOOTER, -1));
      }
    }
    data.add(new DataNote(COMMENTHEADER, -1));
    if (comment == null || comment.list == null || comment.list.size() == 0) {
    } else {
      for (int i = 0; i < comment.list.size(); i++) {
        data.add(new DataNote(COMMENTDATA, i));
      }
    }
    notifyDataSetChanged();
  }

  /**
   * Takes a Unix time in seconds and returns a relative label: under 60 seconds "刚刚" (just now),
   * under an hour whole minutes ago, otherwise today, yesterday or the day before plus HH:mm, and
   * older times as MM-dd HH:mm. A time in the future gives a negative delta and so also reads
   * "刚刚".
   */
  public static String GetReceivedString(long received_time) {
    String s;
    long now_time = System.currentTimeMillis() / 1000;
    long delta = now_time - received_time;
    if (delta < 60) {
      s = "刚刚";
    } else if (delta < 3600) {
      // Integer division truncates: a delta of 150 seconds gives "2分钟前".
      int min = (int) delta / 60;
      s = min + "分钟前";
    } else {
      Date rec_date = new Date();
      rec_date.setTime(received_time * 1000);

      // Local midnight of the current day; now_time * 1000 carries no milliseconds, so zeroing
      // hours, minutes and seconds lands exactly on 00:00:00.
      Date today_date = new Date();
      today_date.setTime(now_time * 1000);
      today_date.setHours(0);
      today_date.setMinutes(0);
      today_date.setSeconds(0);

      long today = today_date.getTime() / 1000;
      if (received_time > today) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        s = "今天" + format.format(rec_date);
      } else if (received_time > today - 3600 * 24) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        s = "昨天" + format.format(rec_date);
      } else if (received_time > today - 3600 * 48) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        s = "前天" + format.format(rec_date);
      } else {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
        s = format.format(rec_date);
      }
    }
    return s;
  }

  /**
   * viewholder声明开始
   */
  class HeaderViewHolder extends RecyclerView.ViewHolder {
    public HeaderViewHolder(View itemView) {
      super(itemView);
    }
  }

  class EpisodeViewHolder extends RecyclerView.ViewHolder {
    public EpisodeViewHolder(View itemView) {
      super(itemView);
    }
  }

  class RecommendHeaderViewHolder extends RecyclerView.ViewHolder {
    public RecommendHeaderViewHolder(View itemView) {
      super(itemView);
    }
  }

  class RecommendDataViewHolder extends RecyclerView.ViewHolder {
    private ImageView pic;
    private TextView title_tv;
    private TextView info_tv;
    private TextView time_tv;
    private ImageView quality_img;

    public RecommendDataViewHolder(View itemView) {
      super(itemView);
      pic = (ImageView) itemView.findViewById(R.id.pic);
      title_tv = (TextView) itemView.findViewById(R.id.title_tv);
      info_tv = (TextView) itemView.findViewById(R.id.info_tv);
      time_tv = (TextView) itemView.findViewById(R.id.time_tv);
      quality_img = (ImageView) itemView.findViewById(R.id.quality_img);
    }
  }

  class RecommendFooterViewHolder extends RecyclerView.ViewHolder {
    private View view;

    public RecommendFooterViewHolder(View itemView) {
      super(itemView);
      this.view = itemView;
    }
  }

  class CommentHeaderViewHolder extends RecyclerView.ViewHolder {
    public CommentHeaderViewHolder(View itemView) {
      super(itemView);
    }
  }

  class CommentDataViewHolder extends RecyclerView.ViewHolder {
    private ImageView pic;
    private TextView username;
    private TextView content;
    private TextView contenttime;
    private TextView zannum;
    private ImageView zan;

    public CommentDataViewHolder(View itemView) {
      super(itemView);
      pic = (ImageView) itemView.findViewById(R.id.head_pic);
      username = (TextView) itemView.findViewById(R.id.user_name_tv);
      content = (TextView) itemView.findViewById(R.id.content_tv);
      contenttime = (TextView) itemView.findViewById(R.id.comment_time_tv);
      zannum = (TextView) itemView.findViewById(R.id.support_count_tv);
      zan = (ImageView) itemView.findViewById(R.id.comment_support_img);
    }
  }

  /**
   * One row of the flattened list: type is a row code and index a position in videoAbout or
   * comment.list, or -1 for rows that carry no data.
   */
  private class DataNote {
    public int type = -1;
    public int index = -1;

    public DataNote(int t, int i) {
      type = t;
      index = i;
    }
  }
}
