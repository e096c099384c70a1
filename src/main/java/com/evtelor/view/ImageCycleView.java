/*
 * A timed banner carousel. setImageResources builds one indicator dot per item, attaches a fresh
 * ImageCycleAdapter, moves the pager to page 1 and arms a 2-second handler timer. Each timer run
 * advances mImageIndex through the 1-based pages. GuidePageChangeListener jumps from page 0 or
 * length+1 to the opposite real page, and for other pages updates the index, title and dots.
 * Touching the pager stops the timer, while lifting a finger or an idle scroll state re-arms it.
 * Only the two-argument constructor inflates the layout; the one-argument one leaves the views
 * null.
 */
package com.evtelor.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtelor.R;
import com.evtelor.common.L;
import com.evtelor.entity.VideoInfo;

import java.util.ArrayList;

public class ImageCycleView extends FrameLayout {
	
	/**
	 * This flag is static, so a touch on any instance makes every instance's timer skip its
	 * advance until the touch ends.
	 */
	public static boolean isMove=false;
	/**
	 * Static mirror of the last page index set by the timer or the page listener, readable without
	 * an instance.
	 */
	public static int sImageIndex = 1;
	private CycleViewPager mBannerPager = null;
	private ImageCycleAdapter mAdvAdapter;
	private ImageView mImageView = null;
	private ImageView[] mImageViews = null;
	/**
	 * The index is 1-based: real pages are 1..length, and 0 and length+1 are the edge pages
	 * remapped in onPageSelected.
	 */
	private int mImageIndex = 1;

	private Context mContext;
	private Handler mHandler = new Handler();
	private ViewGroup mGroup;
	/**
	 * Screen density, used to turn dp into pixels when the dots are built.
	 */
	private float mScale;
	private TextView tv;
	public SwipeRefreshLayout swipeRefreshLayout;

	public ImageCycleView(Context context) {
		super(context);
	}

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// 利用context得到显示的密度
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// 得到屏幕的密度
		mScale = metrics.density;
		// The layout is inflated into this view, so the findViewById calls below resolve children
		// of the banner layout.
		LayoutInflater.from(context).inflate(R.layout.view_banner_content, this);
		mBannerPager = (CycleViewPager) findViewById(R.id.pager_banner);
		mBannerPager.setOnPageChangeListener(new GuidePageChangeListener());
		// Every touch action except ACTION_UP and ACTION_CANCEL stops the timer; those restart it.
		// Returning false leaves the gesture to the pager.
		mBannerPager.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isMove = true;
					stopImageTimerTask();
					break;
				case MotionEvent.ACTION_MOVE:
					isMove = true;
					stopImageTimerTask();
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					isMove = false;
					startImageTimerTask();
					break;
				default:
					isMove = true;
					stopImageTimerTask();
					break;
				}
				return false;
			}
		});
		tv = (TextView) findViewById(R.id.text);
		mGroup = (ViewGroup) findViewById(R.id.viewGroup);
	}

	/**
	 * 装载图片
	 * 
	 * @param lunboList
	 * @param listener
	 */
	public void setImageResources(ArrayList<VideoInfo> lunboList,ImageCycleViewListener listener) {
		// 清除所有子视图
		mGroup.removeAllViews();
		int imageCount = lunboList.size();
		mImageViews = new ImageView[imageCount];
		for (int i = 0; i < imageCount; i++) {
			mImageView = new ImageView(mContext);
			// dp-to-pixel conversion with rounding; for example, density 3.0 gives 20*3+0.5 = 60
			// and 5*3+0.5 = 15.
			int imageParams = (int) (mScale * 20 + 0.5f);// XP与DP转换，适应不同分辨率
			int imagePadding = (int) (mScale * 5 + 0.5f);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			// These margins are raw pixels, not dp.
			layoutParams.setMargins(4, 0, 4, 0);
			mImageView.setLayoutParams(layoutParams);
			mImageViews[i] = mImageView;
			// The first dot starts highlighted, to match page 1 set below.
			if (i == 0) {
				mImageViews[i].setBackgroundResource(R.drawable.icon_point_pre);
			} else {
				mImageViews[i].setBackgroundResource(R.drawable.icon_point);
			}

			mGroup.addView(mImageViews[i]);
		}
		// Each call builds a new adapter, so views cached by the previous adapter are not reused.
		mAdvAdapter = new ImageCycleAdapter(mContext, lunboList, listener,mBannerPager);
		mBannerPager.setAdapter(mAdvAdapter);
		// Page 1 is the first real item in the 1-based scheme that the timer and the listener
		// share.
		mBannerPager.setCurrentItem(1);
		startImageTimerTask();
	}

	public void NotifyDataChanged(ArrayList<VideoInfo> list,ImageCycleViewListener listener){
		setImageResources(list, listener);
	}
	
	public void setText(String content){
		tv.setText(content);
	}

	/**
	 * 开始轮播(手动控制自动轮播与否，便于资源控制)
	 */
	public void startImageCycle() {
		startImageTimerTask();
	}

	/**
	 * 暂停轮播——用于节省资源
	 */
	public void pauseImageCycle() {
		stopImageTimerTask();
	}

	/**
	 * 开始轮播图切换
	 */
	private void startImageTimerTask() {
		// Removing first keeps at most one pending post, even when start is called repeatedly.
		stopImageTimerTask();
		// 图片每2秒切换一次
		mHandler.postDelayed(mImageTimerTask, 2000);
	}

	/**
	 * 停止轮播图切换
	 */
	private void stopImageTimerTask() {
		mHandler.removeCallbacks(mImageTimerTask);
	}

	/**
	 * Each run moves one page and does not repost itself; cycling continues because the page
	 * scroll settling to IDLE calls startImageTimerTask again.
	 */
	private Runnable mImageTimerTask = new Runnable() {
		@Override
		public void run() {
			if (mImageViews != null && !isMove) {
				// 下标超过最后一张图片时回到第一张
				if (++mImageIndex == mImageViews.length + 1) {
					mImageIndex = 1;
				}

				mBannerPager.setCurrentItem(mImageIndex);
				sImageIndex = mImageIndex;
			}
		}
	};

	/**
	 * 轮播图片状态监听
	 */
	private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
			// Only IDLE is handled; re-arming here after every settled scroll keeps the carousel
			// running.
			switch (arg0) {
			case ViewPager.SCROLL_STATE_IDLE:
				startImageTimerTask();
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int index) {
			L.i("index 为="+index);
			// Edge pages jump without animation. With 3 items, page 4 maps to 4%3 = 1 and page 0
			// maps to 3. The jump fires onPageSelected again for the real page, which then updates
			// the text and dots.
			if (index == ImageCycleView.this.mImageViews.length + 1) {
				int key = index % ImageCycleView.this.mImageViews.length;
				ImageCycleView.this.mBannerPager.setCurrentItem(key, false);
			} else if (index == 0) {
				int key = ImageCycleView.this.mImageViews.length;
				ImageCycleView.this.mBannerPager.setCurrentItem(key, false);
			} else {
				mImageIndex = index;
				sImageIndex = index;
				// Converts the 1-based page to a 0-based dot and list index; for example, page 2
				// shows the title of list item 1 and highlights dot 1.
				index -= 1;
				tv.setText(mAdvAdapter.mAdList.get((mImageIndex -1)).cont_title);
				mImageViews[index].setBackgroundResource(R.drawable.icon_point_pre);
				for (int i = 0; i < mImageViews.length; i++) {
					if (index != i) {
						mImageViews[i].setBackgroundResource(R.drawable.icon_point);
					}
				}
			}
		}
	}

	/**
	 * 轮播图片广告点击监听
	 * 
	 */
	public interface ImageCycleViewListener {

		public void displayImage(String imageUrl, ImageView imageView);

		public void onImageClick(int position, VideoInfo imageCycleView, int index, View v);

	}

	/**
	 * Pages are recycled: destroyItem detaches a view and keeps it, and instantiateItem takes the
	 * oldest kept view before creating a new one.
	 */
	private class ImageCycleAdapter extends PagerAdapter {

		/** 图片视图缓存列表 */
		private ArrayList<ImageView> mImageViewCacheList;

		/** 图片资源列表 */
		private ArrayList<VideoInfo> mAdList = new ArrayList<>();

		/** 广告图片点击监听 */
		private ImageCycleViewListener mImageCycleViewListener;

		private Context mContext;
		private CycleViewPager mBannerPager;

		public ImageCycleAdapter(Context context, ArrayList<VideoInfo> adList, ImageCycleViewListener imageCycleViewListener, CycleViewPager bannerPager) {
			mContext = context;
			mAdList = adList;
			mImageCycleViewListener = imageCycleViewListener;
			mImageViewCacheList = new ArrayList<>();
			mBannerPager = bannerPager;
		}

		@Override
		public int getCount() {
			// A null list yields zero pages.
			return mAdList == null ? 0 : mAdList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ImageView view = (ImageView) object;
			container.removeView(view);
			mImageViewCacheList.add(view);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {

			String imageUrl = null;

			ImageView imageView = null;
			// With a null or empty list, nothing is added and null is returned as the page object.
			if (mAdList != null && mAdList.size() > 0) {
				imageUrl = mAdList.get(position).big_pic;

				if (mImageViewCacheList.isEmpty()) {
					imageView = new ImageView(mContext);
					imageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				} else {
					imageView = mImageViewCacheList.remove(0);
				}
				// 设置图片点击监听
				imageView.setTag(imageUrl);
				// The listener is set again on every instantiate, so a recycled view reports its
				// new position; that position is passed as both position and index.
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mImageCycleViewListener.onImageClick(position, mAdList.get(position), position, v);
					}
				});

				container.addView(imageView);
				// Loading the image is left to the caller's listener, called after the view is
				// added; the URL is also stored as the view's tag.
				mImageCycleViewListener.displayImage(imageUrl, imageView);// 显示图片
			}

			return imageView;
		}

	}

	/**
	 * Keeps the listener, the list and a fixed position. The click's ImageIndex becomes the first
	 * argument, while the item and the last argument come from the stored position; the imageView
	 * argument is not kept.
	 */
	public class onClickofView implements CycleViewPager.OnCycleClickListener {

		private ImageCycleViewListener mImageCycleViewListener;
		private int position;
		private ArrayList<VideoInfo> mAdList;

		public onClickofView(ImageView imageView, ImageCycleViewListener mImageCycleViewListener, ArrayList<VideoInfo> mAdList, int position) {
			this.mImageCycleViewListener = mImageCycleViewListener;
			this.position = position;
			this.mAdList = mAdList;
		}

		@Override
		public void onClick(View v, int ImageIndex) {
			mImageCycleViewListener.onImageClick(ImageIndex, mAdList.get(position), position, v);
		}
	}

}
