// Small working replacement for the superlibrary SuperRecyclerView: a RecyclerView with pull-down
// refresh and load-more when the last item is reached. The refresh header and the load-more footer
// are bands drawn in code beside the first and the last item (no resources).
package superlibrary.recycleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touches and scrolls set mPull, mRefreshing and mLoadingMore, and the owner ends them through
 * completeRefresh, completeLoadMore and setNoMore. Each change re-runs the Bands decoration, which
 * turns that state into space above item 0 and below the last item, so adapter positions stay
 * untouched. mLastY follows the finger until the list reaches its top, so the pull counts from
 * there. With density 2, mBand is 88 px and the pull is half the finger's travel, capped at 176,
 * so a 180 px drag gives 90 and refreshes on release.
 */
public class SuperRecyclerView extends RecyclerView {
    private LoadingListener mLoadingListener;
    private boolean mRefreshEnabled = true, mLoadMoreEnabled = false;
    private boolean mRefreshing, mLoadingMore, mNoMore;
    private float mLastY;
    private int mPull;
    private final int mBand;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Runnable mInvalidate = new Runnable() {
        @Override
        public void run() {
            invalidateItemDecorations();
        }
    };

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    public SuperRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mBand = (int) (44 * density);
        mPaint.setTextSize(13 * density);
        mPaint.setColor(Color.GRAY);
        mPaint.setTextAlign(Paint.Align.CENTER);
        addItemDecoration(new Bands());
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    public void setRefreshEnabled(boolean enabled) {
        mRefreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        mLoadMoreEnabled = enabled;
        bandsChanged();
    }

    /** Ends a refresh; the refreshed list may be paged again. */
    public void completeRefresh() {
        mRefreshing = false;
        mNoMore = false;
        bandsChanged();
    }

    public void completeLoadMore() {
        mLoadingMore = false;
        bandsChanged();
    }

    public void setNoMore(boolean noMore) {
        mLoadingMore = false;
        mNoMore = noMore;
        bandsChanged();
    }

    private void bandsChanged() {
        if (isComputingLayout()) {
            post(mInvalidate);
        } else {
            invalidateItemDecorations();
        }
    }

    /** Pulled down at the top by more than the header band and let go: a refresh. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || canScrollVertically(-1)) {
            mLastY = ev.getY();
        } else if (action == MotionEvent.ACTION_MOVE && mRefreshEnabled && !mRefreshing && mLoadingListener != null) {
            int pull = (int) Math.min(Math.max(0, (ev.getY() - mLastY) / 2), mBand * 2);
            if (pull != mPull) {
                mPull = pull;
                bandsChanged();
            }
        }
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mPull > 0) {
            boolean refresh = action == MotionEvent.ACTION_UP && mPull >= mBand;
            mPull = 0;
            mRefreshing = refresh;
            bandsChanged();
            if (refresh) {
                mLoadingListener.onRefresh();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            checkLoadMore();
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (dy > 0) {
            checkLoadMore();
        }
    }

    private void checkLoadMore() {
        if (!mLoadMoreEnabled || mLoadingMore || mNoMore || mRefreshing || mLoadingListener == null || getAdapter() == null) {
            return;
        }
        int last = NO_POSITION;
        for (int i = 0; i < getChildCount(); i++) {
            last = Math.max(last, getChildAdapterPosition(getChildAt(i)));
        }
        if (last != NO_POSITION && last >= getAdapter().getItemCount() - 1) {
            mLoadingMore = true;
            // Posted: the listener changes the data, which a scroll callback must not do.
            post(new Runnable() {
                @Override
                public void run() {
                    invalidateItemDecorations();
                    mLoadingListener.onLoadMore();
                }
            });
        }
    }

    private int headerHeight() {
        return mRefreshing ? mBand : mPull;
    }

    private String footerText() {
        if (!mLoadMoreEnabled) {
            return null;
        }
        return mNoMore ? "没有更多了" : mLoadingMore ? "正在加载..." : null;
    }

    private class Bands extends ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            int position = parent.getChildAdapterPosition(view);
            if (position == 0) {
                outRect.top = headerHeight();
            }
            if (position >= 0 && position == state.getItemCount() - 1 && footerText() != null) {
                outRect.bottom = mBand;
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, State state) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(child);
                if (position == 0 && headerHeight() > 0) {
                    String text = mRefreshing ? "正在刷新..." : mPull >= mBand ? "松开刷新" : "下拉刷新";
                    drawText(c, text, child.getTop() - headerHeight(), child.getTop());
                }
                if (position >= 0 && position == state.getItemCount() - 1 && footerText() != null) {
                    drawText(c, footerText(), child.getBottom(), child.getBottom() + mBand);
                }
            }
        }

        private void drawText(Canvas c, String text, int top, int bottom) {
            c.drawText(text, getWidth() / 2f, (top + bottom) / 2f - (mPaint.descent() + mPaint.ascent()) / 2f, mPaint);
        }
    }
}
