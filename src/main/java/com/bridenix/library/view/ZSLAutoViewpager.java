/*
 * An image banner pager whose pages come from a BannerSource, by resource id or by URL through
 * ImageLoader. setAllPages builds one page per item, and setUnlimitPages adds a copy of the last
 * item in front and of the first item at the end. A page listener maps pager positions back to
 * source indices and jumps from a copy to its real page. An optional Handler task advances the
 * page every 3 s; it pauses on detach and resumes on attach. attachActivity sets up fling
 * detection that can cancel a touch and report an overscroll.
 */
package com.bridenix.library.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bridenix.library.common.ImageLoader;

import java.util.ArrayList;

public class ZSLAutoViewpager extends ViewPager {
	private ArrayList<View> pageViews;

	private ViewPagerAdapter adapter;
	private Context context;
	private int loopCount;
	private Runnable autoScrollTask;

	private OnIndexChangedListener pageListener;
	private GestureDetector gestureDetector;
	private Handler handler;
	/**
	 * A quarter of the screen width in pixels, set by attachActivity.
	 */
	private float flingThreshold;

	/**
	 * Returning true makes dispatchTouchEvent rewrite the event as a cancel.
	 */
	private GestureDetector.OnGestureListener flingListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			boolean isAction = false;
			// True only when currentPage is 2 and the finger moved left by at least
			// flingThreshold; only then is onOverScroll called.
			if (currentPage == 2) {
				if (e1.getRawX() - e2.getRawX() >= flingThreshold) {
					isAction = true;
					if (ZSLAutoViewpager.this.source != null) {
						source.onOverScroll();
					}
				}
			}
			return isAction;
		}

	};

	private BannerSource source;
	private int currentPage;
	private boolean stopOnTouch;
	private long createTime;
	private ImageLoader imageLoader;

	public ZSLAutoViewpager(Context context) {
		super(context);
		createTime = System.currentTimeMillis();
		currentPage = 0;
		this.context = context;

		imageLoader = ImageLoader.getInstance();
	}

	public ZSLAutoViewpager(Context context, AttributeSet attr) {
		super(context, attr);
		createTime = System.currentTimeMillis();
		currentPage = 0;
		this.context = context;

		imageLoader = ImageLoader.getInstance();
	}

	private void createViews(int count, boolean isImgResource) {
		// a new list, so the old adapter still removes its own pages
		pageViews = new ArrayList<View>();
		for (int i = 0; i < count; ++i) {
			ImageView view = createImageView(i, false);
			if (isImgResource) {
				view.setBackgroundResource(source.getImageResource(i));
			} else {
				// URL images load through ImageLoader with the application context.
				imageLoader.displayBannerImage(context.getApplicationContext(), source.getImageUrl(i), view);
			}

			pageViews.add(view);
		}
	}

	private void addLoopListener(final boolean isLoopMode) {
		addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Loop-mode mapping example: count 3 gives loopCount 5, and positions 0..4 report
				// indices 2, 0, 1, 2, 0.
				currentPage = position;
				if (pageListener != null) {
					int index = position;
					if (isLoopMode) {
						if (position == 0) {
							index = source.getCount() - 1;
						} else if (position == loopCount - 1) {
							index = 0;
						} else {
							index = position - 1;
						}
					}

					pageListener.onIndexChanged(index);
				}
			}

			@Override
			public void onPageScrolled(int index, float offset, int offsetPixels) {

				// jump from the wrap-around copies back to the real pages
				if (isLoopMode) {
					// Offset 0 means the scroll has settled on index; e.g. with loopCount 5,
					// settling on 0 jumps to 3 and settling on 4 jumps to 1, without animation so
					// the swap is not seen.
					if (offset == 0) {
						if (index == 0) {
							setCurrentItem(loopCount - 2, false);
						} else if (index == loopCount - 1) {
							setCurrentItem(1, false);
						}
					}
				}

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

		});
	}

	private void createLoopViews(int count, boolean isImgResource) {
		// A new list, so that a repeated call rebuilds the pages instead of appending to them, and
		// the old adapter still removes its own pages.
		pageViews = new ArrayList<View>();
		// the first page shows the last item and the last page shows the first one
		for (int j = 0; j < count; ++j) {
			ImageView view = createImageView(j, true);
			if (isImgResource) {
				if (j == 0) {
					// Page 0 repeats the last item, the last page repeats item 0, and page j shows
					// item j-1.
					view.setBackgroundResource(source.getImageResource(source.getCount() - 1));
				} else if (j == count - 1) {
					view.setBackgroundResource(source.getImageResource(0));
				} else {
					view.setBackgroundResource(source.getImageResource(j - 1));
				}

				pageViews.add(view);
			} else {
				if (j == 0) {
					imageLoader.displayBannerImage(context.getApplicationContext(),
							source.getImageUrl(source.getCount() - 1), view);
				} else if (j == count - 1) {
					imageLoader.displayBannerImage(context.getApplicationContext(), source.getImageUrl(0),
							view);
				} else {
					imageLoader.displayBannerImage(context.getApplicationContext(), source.getImageUrl(j - 1),
							view);
				}

				pageViews.add(view);
			}
		}
	}

	private ImageView createImageView(int position, boolean isLoopMode) {
		ImageView view = new ImageView(context);
		view.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		// The loop flag only changes how the clicked page maps to a source index.
		view.setOnClickListener(new ItemClickListener(position, isLoopMode));
		return view;
	}

	private class ItemClickListener implements OnClickListener {
		private int position;

		/**
		 * loopCount is read here, so setUnlimitPages sets it before the views are built.
		 */
		public ItemClickListener(int p, boolean isLoopMode) {
			if (isLoopMode) {
				if (p == 0) {
					position = source.getCount() - 1;
				} else if (p == loopCount - 1) {
					position = 0;
				} else {
					position = p - 1;
				}
			} else {
				position = p;
			}
		}

		@Override
		public void onClick(View v) {
			source.onItemClick(position);
		}

	}

	/**
	 * Every 3 s moves one page forward, wrapping to 0 after count-1. It shares currentPage with
	 * the page listener, which overwrites it. The Handler is bound to the calling thread's Looper.
	 */
	private void startAutoScroll(final int count) {
		if (handler != null) {
			// Drops the task pending on the previous Handler so a second call does not leave two
			// chains advancing pages.
			handler.removeCallbacks(autoScrollTask);
		}
		handler = new Handler();
		autoScrollTask = new Runnable() {
			@Override
			public void run() {
				if (currentPage >= count - 1) {
					currentPage = 0;
				} else {
					if (currentPage < count) {
						currentPage += 1;
					}
				}

				// The one-argument setCurrentItem animates and fires onPageSelected, which writes
				// the new position back into currentPage.
				setCurrentItem(currentPage);

				// Re-posts itself, so it runs until the callbacks are removed on detach or by the
				// next startAutoScroll.
				handler.postDelayed(autoScrollTask, 3 * 1000);
			}
		};

		handler.postDelayed(autoScrollTask, 3 * 1000);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Resumes only if auto scroll was started, with a full 3 s delay.
		if (handler != null) {
			handler.removeCallbacks(autoScrollTask);
			handler.postDelayed(autoScrollTask, 3 * 1000);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (handler != null) {
			handler.removeCallbacks(autoScrollTask);
		}
		super.onDetachedFromWindow();
	}

	public void attachActivity(Activity activity, boolean stopOnTouch) {
		this.stopOnTouch = stopOnTouch;
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Integer division; e.g. 1080 pixels gives 270.
		flingThreshold = metrics.widthPixels / 4;
		gestureDetector = new GestureDetector(activity, flingListener);
	}
	
	public void setPageListener(OnIndexChangedListener l) {
		pageListener = l;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (stopOnTouch) {
			if (gestureDetector.onTouchEvent(event)) {
				// Rewriting the event as a cancel before dispatch makes the pager and its children
				// drop the gesture once the overscroll fires.
				event.setAction(MotionEvent.ACTION_CANCEL);
			}
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (stopOnTouch) {
			gestureDetector.onTouchEvent(ev);
		}
		return super.onTouchEvent(ev);
	}

	public void setAllPages(boolean isImgResource, boolean isAutoScroll, BannerSource source) {

		this.source = source;

		int count = source.getCount();
		// With zero items no views are built here.
		if (count > 0) {
			createViews(count, isImgResource);
		}

		setAdapter(new ViewPagerAdapter(pageViews));

		if (isAutoScroll) {
			startAutoScroll(count);
		}

		// Non-loop mode reports positions unchanged as indices.
		addLoopListener(false);
	}

	public void setUnlimitPages(boolean isAutoScroll, boolean isImgResource,
			BannerSource source) {

		this.source = source;

		// Two extra pages for the wrap-around copies; an empty source gets no pages.
		loopCount = this.source.getCount() > 0 ? this.source.getCount() + 2 : 0;

		createLoopViews(loopCount, isImgResource);
		adapter = new ViewPagerAdapter(pageViews);
		setAdapter(adapter);
		
		if (this.source.getCount() > 0) {
			if (isAutoScroll) {
				startAutoScroll(loopCount);
			}

			addLoopListener(true);

			// Starts on the first real item, so a backward swipe reaches the copy of the last
			// item.
			setCurrentItem(1);
		}
	}

	/**
	 * Indices passed to its methods are 0-based source indices; onOverScroll is called by a fling
	 * past the threshold from page 2.
	 */
	public static interface BannerSource {
		int getCount();

		String getImageUrl(int i);

		int getImageResource(int i);

		void onItemClick(int position);

		void onOverScroll();
	}

	/**
	 * Receives source indices, not pager positions.
	 */
	public static interface OnIndexChangedListener {
		void onIndexChanged(int index);
	}

}
