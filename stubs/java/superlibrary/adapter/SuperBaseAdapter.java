// Small working replacement for the superlibrary adapter: holds mData, inflates each item from
// getItemViewLayoutId, binds it with convert, and reports item and item-child clicks.
package superlibrary.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import superlibrary.recycleview.swipemenu.SuperSwipeMenuLayout;

/**
 * Item and child clicks look up the holder's adapter position at the moment of the click, so an
 * old bind never reports the wrong row, and a click on a row being removed is dropped.
 * getItemCount is mData.size() alone, with no header or footer rows added, so every position is an
 * index into mData.
 */
public abstract class SuperBaseAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    public List<T> mData;
    private final LayoutInflater mInflater;
    private OnItemClickListener mOnItemClickListener;
    private OnRecyclerViewItemChildClickListener mChildClickListener;

    public interface OnItemClickListener {
        void onItemClick(View itemView, Object data, int position);
    }

    public interface OnRecyclerViewItemChildClickListener {
        void onItemChildClick(SuperBaseAdapter adapter, View view, int position);
    }

    /** Set on a child view through BaseViewHolder.setOnClickListener. */
    public class OnItemChildClickListener implements View.OnClickListener {
        BaseViewHolder mHolder;

        @Override
        public void onClick(View v) {
            int position = mHolder.getAdapterPosition();
            if (mChildClickListener != null && position != RecyclerView.NO_POSITION) {
                mChildClickListener.onItemChildClick(SuperBaseAdapter.this, v, position);
            }
        }
    }

    public SuperBaseAdapter(Context context) {
        this(context, null);
    }

    public SuperBaseAdapter(Context context, List<T> data) {
        mInflater = LayoutInflater.from(context);
        mData = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(BaseViewHolder holder, T item, int position);

    protected abstract int getItemViewLayoutId(int position, T item);

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemChildClickListener(OnRecyclerViewItemChildClickListener listener) {
        mChildClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /** The item's layout id is its view type. */
    @Override
    public int getItemViewType(int position) {
        return getItemViewLayoutId(position, mData.get(position));
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(mInflater.inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        if (holder.itemView instanceof SuperSwipeMenuLayout) {
            holder.itemView.scrollTo(0, 0);
        }
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        mOnItemClickListener.onItemClick(v, mData.get(pos), pos);
                    }
                }
            });
        }
        convert(holder, mData.get(position), position);
    }
}
