/*
 * Shows a titled, horizontally scrolling row of recommendation images. The row height is fixed and
 * each image's width follows its aspect ratio. The constructor binds the stub, splits the title
 * string into a title and a subtitle, and installs a RecommendAdapter with edge-padding
 * decoration; setRecommendations then supplies the list. Thumbnails load through the caller's
 * ImageLoadCallback. A tap reports an analytics event with the recommendation id, then routes to
 * the recommendation's scheme through WebUrlRouter.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.analytics.EventReporter;
import com.renvozo.library.uxkit.util.hud.AbsUIController;
import com.renvozo.library.uxkit.util.hud.CentralController;
import com.renvozo.meitupic.framework.web.router.WebUrlRouter;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.RecommendEntity;
import com.renvozo.mtxx.analytics.AnalyticsEvents;

import java.util.List;

public class RecommendController<ActivityAsCentralController extends Activity & CentralController>
        extends AbsUIController {

    /**
     * The character at which the title string is split into title and subtitle.
     */
    private final String separator = "·";

    private TextView titleView;
    private TextView subtitleView;
    private RecyclerView recyclerView;
    private RecommendAdapter adapter;

    private View view;
    private ImageLoadCallback callback;

    /**
     * callback must be assigned before setupViews, because the adapter built there keeps the
     * reference it receives and would otherwise hold null.
     */
    public RecommendController(Activity context, int stubId, View viewStub, ImageLoadCallback callback) {
        super(context);
        this.view = viewStub;
        wrapUi(stubId, viewStub, true);
        this.callback = callback;
        setupViews();
    }

    private void setupViews() {
        bindTitle();

        recyclerView = (RecyclerView) findViewById(R.id.rv_material_center_recommend_materials);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.addItemDecoration(new RecommendSpacingDecoration());
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new RecommendAdapter(getActivity(), callback);
        recyclerView.setAdapter(adapter);
    }

    private void bindTitle() {
        titleView = (TextView) findViewById(R.id.tv_material_center_recommend_title);
        subtitleView = (TextView) findViewById(R.id.tv_material_center_recommend_sub_title);

        // 标题按分隔符拆成主标题和副标题，副标题包含分隔符
        String title = getActivity().getString(R.string.material_center_recommend_title);
        if (TextUtils.isEmpty(title)) {
            titleView.setText("");
            subtitleView.setText("");
        } else {
            // "Abc·Def" gives the title "Abc" and the subtitle "·Def". With no separator the whole
            // string is the title and the subtitle is empty.
            final int index = title.indexOf(separator);
            if (index == -1) {
                titleView.setText(title);
                subtitleView.setText("");
            } else {
                titleView.setText(title.substring(0, index));
                subtitleView.setText(title.substring(index, title.length()));
            }
        }
    }

    /**
     * Replaces the list and redraws the whole row. A null list shows an empty row.
     */
    public void setRecommendations(List<RecommendEntity> items) {
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    public List<RecommendEntity> getRecommendations() {
        // Returns the adapter's own list, which is null until setRecommendations is called.
        return adapter.items;
    }

    /**
     * Rebinds the current list without replacing it, for example to reload thumbnails.
     */
    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private class RecommendAdapter extends RecyclerView.Adapter<RecommendHolder> {

        private List<RecommendEntity> items;

        private Context context;
        private int itemHeight;
        private ImageLoadCallback callback;

        public RecommendAdapter(Context context, ImageLoadCallback callback) {
            this.context = context;
            this.callback = callback;
            this.itemHeight = context.getResources().getDimensionPixelSize(R.dimen.meitu_material_center__recommend_item_height);
        }

        public void setItems(List<RecommendEntity> items) {
            this.items = items;
        }

        @Override
        public RecommendHolder onCreateViewHolder(ViewGroup parent, int itemType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.meitu_material_center__recommend_item, parent, false);
            return new RecommendHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecommendHolder holder, int position) {
            holder.recommend = items.get(position);
            applyAspectRatio(holder);
            if (callback != null) {
                callback.onImageLoaded(holder.recommend.getThumbUrl(), holder.image);
            }
        }

        /**
         * Width = itemHeight × width / height. A 300 x 200 image with itemHeight 120 becomes 180
         * px wide. If either size is 0, the cell is a square itemHeight wide.
         */
        private void applyAspectRatio(RecommendHolder holder) {
            int newWidth = itemHeight;
            int ow = holder.recommend.getWidth();
            int oh = holder.recommend.getHeight();
            if (ow != 0 && oh != 0) {
                newWidth = (int) ((float) ow / oh * itemHeight);
            }
            // Changes the item view's current layout params in place instead of setting new ones.
            holder.itemView.getLayoutParams().width = newWidth;
            holder.itemView.invalidate();
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }
    }

    private class RecommendHolder extends RecyclerView.ViewHolder {

        public ImageView image;

        public RecommendEntity recommend;

        public RecommendHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv_material_center_recommend);
            image.setOnClickListener(new RecommendClickListener());
        }

        private class RecommendClickListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                // Nothing happens until a recommendation is bound. The event is reported before
                // routing.
                if (recommend != null) {
                    EventReporter.reportEventWithParam(AnalyticsEvents.bannerClick, "素材中心推荐物料", String.valueOf(recommend.getId()));
                    WebUrlRouter.routeUrlDefault(getActivity(), recommend.getScheme());
                }
            }
        }
    }

    /**
     * Adds edge padding only at the ends of the row: on the left of the first item and on the
     * right of the last one.
     */
    private static class RecommendSpacingDecoration extends RecyclerView.ItemDecoration {

        private int edgePadding;
        private int lastPadding;

        public RecommendSpacingDecoration() {
            edgePadding = (int) com.renvozo.library.util.res.ResourcesUtils.getDimension(R.dimen.meitu_material_center__recommend_padding_left_right);
            lastPadding = edgePadding;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            final int position = parent.getChildAdapterPosition(view);
            // With a single item, only this branch runs, so that item gets left padding and no
            // right padding.
            if (position == 0) {
                outRect.left = edgePadding;
                outRect.right = 0;
            } else if (position + 1 == parent.getAdapter().getItemCount()) {
                outRect.left = 0;
                outRect.right = lastPadding;
            } else {
                outRect.left = 0;
                outRect.right = 0;
            }
        }
    }

    public View getView() {
        return view;
    }


}
