/*
 * Abstract base for expandable material lists that keeps an enabled flag and an owner callback and
 * coalesces item-change notifications. scheduleUpdate records changed positions and reposts a
 * single refreshTask on a Handler, which refreshes the list from the lowest recorded position to
 * the end. Subclasses supply selectAll and addMaterial.
 */
package com.renvozo.meitupic.modularmaterialcenter.manager;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.ImageView;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.modularmaterialcenter.widget.recycleview.BaseExpandableRecycleListAdapter;

import java.util.Collections;
import java.util.Set;

public abstract class MaterialExpandableAdapter<VGH extends RecyclerView.ViewHolder, VCH extends RecyclerView.ViewHolder> extends BaseExpandableRecycleListAdapter<VGH, VCH> {
    private static final String TAG = MaterialExpandableAdapter.class.getSimpleName();
    protected boolean enabled = false;
    protected AdapterHelper mHelper;
    /**
     * -1 means no change is pending. A pending change is the lowest recorded position plus a count.
     */
    private int mStartPosition = -1;
    private int mNeedUpdateCount = 0;
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the adapter, so
     * refreshTask runs on that thread.
     */
    private Handler mHandler = new Handler();


    public boolean isEnabled() {
        return enabled;
    }

    public void setHelper(AdapterHelper mHelper) {
        this.mHelper = mHelper;
        Log.v(TAG, " ### setmHelper ### mHelper = [" + mHelper + "]");
    }

    public void clearSelection(Set<Integer> selections, int type) {
        // An empty set triggers nothing; otherwise the whole list is refreshed after the set is
        // cleared.
        if (selections.size() > 0) {
            refresh();
            selections.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Starts at 0, so the first scheduleUpdate gets a negative delay and posts immediately.
     */
    private long lastUpdateTime;

    // batches changes so the list is refreshed at most once per second
    public void scheduleUpdate(int position) {
        recordChange(position);
        // Example: a refresh 300 ms ago gives a delay of 700. Removing and reposting keeps one
        // pending run, whose target time stays one second after the last refresh.
        long delay = 1000 - (System.currentTimeMillis() - lastUpdateTime);
        mHandler.removeCallbacks(refreshTask);
        if (delay <= 0) {
            mHandler.post(refreshTask);
        } else {
            mHandler.postDelayed(refreshTask, delay);
        }
    }

    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            lastUpdateTime = System.currentTimeMillis();
            if (mStartPosition >= 0) {
                refresh();
                Debug.log(TAG, "mStartPosition: " + mStartPosition + " ItemCount:" + getItemCount() + " needUpdateCount:" + mNeedUpdateCount);
                // Example: start 3, count 2 and 10 items notify 3..4 and then 5..9, so everything
                // from the start position to the end is refreshed.
                notifyItemRangeChanged(mStartPosition, mNeedUpdateCount);
                notifyItemRangeChanged(mStartPosition + mNeedUpdateCount, getItemCount() - mStartPosition - mNeedUpdateCount);
                mStartPosition = -1;
                mNeedUpdateCount = 0;
            }
        }
    };

    protected void recordChange(int position) {
        // The lowest position is kept. Every change raises the count, even when it is not
        // adjacent.
        if (mStartPosition < 0 || position < mStartPosition) {
            // Example: positions 7 then 3 leave start 3 and count 2.
            mStartPosition = position;
        }
        mNeedUpdateCount++;
    }

    /**
     * 逐项删除已各自通知过，这里刷新删除位置之后仍在的项并清空记录。
     */
    protected void notifyItemsRemoved(Set<Integer> positions, int oldCount) {
        if (!positions.isEmpty()) {
            // Example: removed {2, 5} with oldCount 10 gives first 2 and count 10 - 2 - 2 = 6,
            // covering positions 2..7 of the eight remaining items.
            int first = Collections.min(positions);
            notifyItemRangeChanged(first, Math.max(0, oldCount - positions.size() - first));
            positions.clear();
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // selectAll fires only when the adapter is disabled, never when it is enabled.
        if (!enabled) {
            selectAll(enabled);
        }
    }

    public abstract void selectAll(boolean enabled);

    public abstract boolean addMaterial(MaterialEntity materialEntity);

    /**
     * This class stores mHelper but calls neither method itself.
     */
    public interface AdapterHelper {
        void onRangeChanged(int type, int childCount);

        void onImageReady(String path, ImageView into);
    }
}
