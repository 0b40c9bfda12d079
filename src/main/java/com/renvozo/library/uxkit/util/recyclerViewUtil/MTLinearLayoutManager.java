package com.renvozo.library.uxkit.util.recyclerViewUtil;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * LinearLayoutManager that smooth-scrolls with a {@link ScaledSmoothScroller}
 * and swallows exceptions thrown while laying out and scrolling.
 */
public class MTLinearLayoutManager extends LinearLayoutManager {
	
	/**
	 * 0 means do not write the shared speed before scrolling.
	 */
	private float distanceFactor=0.0f;

	private ScaledSmoothScroller smoothScroller=null;

	private WeakReference<RecyclerView> viewRef;
	
	public MTLinearLayoutManager(Context context) {
		super(context);
	}

	public MTLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
		super(context, orientation, reverseLayout);
	}
	
	/**
	 * set scroll speed scale factor
	 * @param factor
	 */
	public void setDistanceFactor(float factor) {
		// Applied as millis per inch to the static ScaledSmoothScroller value at each
		// smoothScrollToPosition, before any new scroller is made.
		if(factor!=this.distanceFactor) {
			//the next smoothScrollToPosition builds a scroller at the new speed
			viewRef=null;
		}
		this.distanceFactor=factor;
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
					ScaledSmoothScroller.setMillisPerInch(distanceFactor);
				}
				// Reuse keeps the distance locked by the first scroll on this view until the factor changes.
				if(viewRef==null || viewRef.get()!=recyclerView) {
					//maintain only one smoothScroller instance per RecyclerView
					//reuse scroller if possible
					targetScroller = new ScaledSmoothScroller(recyclerView.getContext()) {
						@Override
						public PointF computeScrollVectorForPosition(int targetPosition) {
							return MTLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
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
