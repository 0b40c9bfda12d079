package com.renvozo.library.uxkit.util.recyclerViewUtil;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * GridLayoutManager that smooth-scrolls with a {@link ScaledSmoothScroller}
 * and swallows exceptions thrown while laying out and scrolling.
 */
public class MTGridLayoutManager extends GridLayoutManager {

	/**
	 * 0 leaves the shared scroller speed untouched.
	 */
	private float distanceFactor=0.0f;
	private ScaledSmoothScroller smoothScroller=null;
	private WeakReference<RecyclerView> viewRef;

	public MTGridLayoutManager(Context context, int spanCount) {
		super(context, spanCount);
	}

	public MTGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
		super(context, spanCount, orientation, reverseLayout);
	}

	public MTGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	/**
	 * get previous scroll distance
	 * @return return previous scroll distance, return -1 if no previous scrolling exist
	 */
	public int getLastDistance() {
		// -1 until smoothScrollToPosition has created a scroller.
		if(smoothScroller!=null) {
			return smoothScroller.getLastDistance();
		}
		else {
			return -1;
		}
	}
	
	@Override
	public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
		if(recyclerView.getAdapter()!=null) {
			int itemCount=recyclerView.getAdapter().getItemCount();
			// Empty adapters and out-of-range positions are ignored without any callback.
			if(itemCount>0 && position>=0 && position<itemCount) {
				ScaledSmoothScroller targetScroller;
				if(distanceFactor!=0.0f) {
					// A static value: this changes the speed of every ScaledSmoothScroller, not
					// only this manager's.
					ScaledSmoothScroller.setMillisPerInch(distanceFactor);
				}
				// Reuse keeps the distance locked by the first scroll on this view.
				if(viewRef==null || viewRef.get()!=recyclerView) {
					//maintain only one smoothScroller instance per RecyclerView
					//reuse scroller if possible
					targetScroller = new ScaledSmoothScroller(recyclerView.getContext()) {
						@Override
						public PointF computeScrollVectorForPosition(int targetPosition) {
							return MTGridLayoutManager.this.computeScrollVectorForPosition(targetPosition);
						}
					};
					if(viewRef!=null)
						viewRef.clear();
					// Weak, so the manager does not keep a discarded RecyclerView alive.
					viewRef=new WeakReference<RecyclerView>(recyclerView);
					smoothScroller=targetScroller;

					//lock the scroll distance to the width of the previous item
					if(position>1) {
						if (!targetScroller.isDistanceLocked()) {
							View prevView=findViewByPosition(position-1);
							if(prevView!=null) {
								targetScroller.lockDistance(prevView.getWidth());
							}
						}
					}
				}
				else {
					targetScroller=smoothScroller;
				}
				// Exceptions from starting the scroll are printed and dropped.
				try{
					targetScroller.setTargetPosition(position);
					startSmoothScroll(targetScroller);
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
		try {
			super.onLayoutChildren(recycler, state);
		}
		catch (Exception e) {
			//swallow exceptions thrown by the default implementation
			e.printStackTrace();
		}
	}
	
	@Override
	public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
		// 0 is returned when super.scrollHorizontallyBy throws.
		int result=0;
		try {
			result=super.scrollHorizontallyBy(dx, recycler, state);
		}
		catch(Exception e) {
			//swallow exceptions thrown by the default implementation
			e.printStackTrace();
		}
		return result;
		
	}
	
	@Override
	public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
		// 0 is returned when super.scrollVerticallyBy throws.
		int result=0;
		try {
			result=super.scrollVerticallyBy(dy, recycler, state);
		}
		catch(Exception e) {
			//swallow exceptions thrown by the default implementation
			e.printStackTrace();
		}
		return result;
	}
	
	@Override
	public boolean canScrollHorizontally() {
		//only while there are children
		return super.canScrollHorizontally() && getChildCount()>0;
	}
	
	@Override
	public boolean canScrollVertically() {
		//only while there are children
		return super.canScrollVertically() && getChildCount()>0;
	}
	
	@Override
	public boolean supportsPredictiveItemAnimations() {
		return false;
	}
}
