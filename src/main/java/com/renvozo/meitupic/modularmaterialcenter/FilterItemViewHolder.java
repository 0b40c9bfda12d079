/*
 * Binds one sub-category card. The constructor looks up the views, bind fills the cover, count
 * line, name, description and labels from a SubCategoryEntity, and updateButtons switches between
 * the download, progress and use controls. filterMode picks the path: when it is true, the
 * download, progress and use views are never looked up, bind always sizes the cover from the
 * screen width, and updateButtons does nothing. Clicks on the two buttons go to the
 * FilterActionListener given at construction.
 */
package com.renvozo.meitupic.modularmaterialcenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvozo.library.imageloader.ImageLoader;
import com.renvozo.library.util.device.DensityUtil;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;
import com.renvozo.meitupic.materialcenter.core.entities.SubCategoryFilter;
import com.renvozo.meitupic.modularmaterialcenter.widget.MultipleTextViewGroup;
import com.renvozo.mtxx.config.LocaleHelper;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class FilterItemViewHolder implements View.OnClickListener {

    private Context context;
    private ImageView coverView;
    private TextView countView;
    private TextView nameView;
    private TextView descriptionView;
    private MultipleTextViewGroup labelGroup;
    private Button batchDownloadButton;
    private ProgressBar progressBar;
    private TextView useButton;
    private FilterActionListener listener;
    private View itemView;
    /**
     * Fixed at construction and read by bindViews, so it must be assigned before bindViews runs.
     */
    private boolean filterMode = false;

    public FilterItemViewHolder(Context context, View itemView, FilterActionListener listener, boolean filterMode) {
        this.context = context;
        this.itemView = itemView;
        this.listener = listener;
        this.filterMode = filterMode;
        // Called last, so that filterMode and itemView are already set.
        bindViews();
    }

    private void bindViews() {
        coverView = (ImageView) itemView.findViewById(R.id.filter_cover);
        countView = (TextView) itemView.findViewById(R.id.filter_count);
        nameView = (TextView) itemView.findViewById(R.id.filter_name);
        descriptionView = (TextView) itemView.findViewById(R.id.filter_description);
        labelGroup = (MultipleTextViewGroup) itemView.findViewById(R.id.filter_label);
        // Only the non-filter layout looks up the batch download, progress and use views; in
        // filter mode they stay null, which is why updateButtons checks filterMode first.
        if (!filterMode) {
            batchDownloadButton = (Button) itemView.findViewById(R.id.batch_download_filter_btn);
            batchDownloadButton.setOnClickListener(this);
            progressBar = (ProgressBar) itemView.findViewById(R.id.batch_download_filter_bar);
            useButton = (TextView) itemView.findViewById(R.id.use_filter_btn);
            useButton.setOnClickListener(this);
        }
    }

    public void bind(SubCategoryEntity entity) {
        if (entity != null) {
            // Outside filter mode, a SubCategoryFilter shows its detail image at the layout's own
            // height and only the material count.
            if (!filterMode && entity instanceof SubCategoryFilter) {
                ImageLoader.with(context)
                        .load(((SubCategoryFilter) entity).getDetailImageUrl())
                        .placeholder(R.drawable.meitu_material_center__material_preview_item_bg_transparent_one_column)
                        .error(R.drawable.meitu_material_center__material_preview_item_bg_transparent_one_column)
                        .into(coverView);
                countView.setText(context.getString(R.string.meitu_material_center__filter_material_total_count, entity.getMaterials().size()));
            } else {
                // 封面高度按屏幕宽度 284:160 的比例计算
                int height = (int) (DensityUtil.getScreenWidth() / 284f * 160f);
                // Example: on a screen 1080 px wide, 1080 / 284 * 160 = 608.45, which is truncated
                // to 608 px; the height is set before the image load begins.
                ViewGroup.LayoutParams params = coverView.getLayoutParams();
                params.height = height;
                coverView.setLayoutParams(params);
                ImageLoader.with(context)
                        .load(entity.getListImageUrl())
                        .placeholder(R.drawable.meitu_material_center__material_preview_item_bg_transparent_one_column)
                        .error(R.drawable.meitu_material_center__material_preview_item_bg_transparent_one_column)
                        .into(coverView);
                // The category supplies the name resource that is added to the count text.
                Category category = Category.getCategory(entity.getCategoryId());
                String end = "";
                // getEndTime is in seconds and is scaled to milliseconds for Date; for example,
                // 1500000000 becomes 1500000000000. Zero means no end date and selects the
                // no-limit text.
                long endTime = entity.getEndTime() * 1000L;
                if (endTime != 0L) {
                    SimpleDateFormat sdf;
                    Locale currentLocale = LocaleHelper.getLocale();
                    // English puts the day first and every other locale puts the year first; the
                    // six leading spaces keep the end text apart from the count.
                    if (Locale.ENGLISH.equals(currentLocale)) {
                        sdf = new SimpleDateFormat("dd.MM.yyyy");
                    } else {
                        sdf = new SimpleDateFormat("yyyy.MM.dd");
                    }
                    Date date = new Date(endTime);
                    end = "      " + context.getString(R.string.meitu_material_center__material_use_end_time) + context.getString(R.string.meitu_material_center__material_use_to) + sdf.format(date);
                } else {
                    end = "      " + context.getString(R.string.meitu_material_center__material_use_end_time) + context.getString(R.string.meitu_material_center__material_use_no_limit);
                }
                String memberMaterialTotalText;
                Locale currentLocale = LocaleHelper.getLocale();
                // For English, 12 materials give "12 ", then the category name, a space and the
                // total-count text. Other locales put the count into the total-count format string
                // and then append the category name.
                if (Locale.ENGLISH.equals(currentLocale)) {
                    memberMaterialTotalText = entity.getMaterials().size() + " " + context.getString(category.getCategoryNameResId()) + " " + context.getString(R.string.meitu_material_center__member_material_total_count);
                } else {
                    memberMaterialTotalText = context.getString(R.string.meitu_material_center__member_material_total_count, entity.getMaterials().size()) + context.getString(category.getCategoryNameResId());
                }
                countView.setText(memberMaterialTotalText + end);
            }
            nameView.setText(entity.getName());
            String description = entity.getDetailDescription();
            // An empty or null description hides the view; a non-empty one sets the text without
            // changing the view's visibility.
            if (!TextUtils.isEmpty(description)) {
                descriptionView.setText(description);
            } else {
                descriptionView.setVisibility(View.GONE);
            }
            String labels = entity.getDetailLabel();
            if (!TextUtils.isEmpty(labels)) {
                // Labels are comma separated, so "a,b,c" becomes three label entries.
                String[] array = labels.split(",");
                if (array != null) {
                    labelGroup.setTextViews(Arrays.asList(array));
                }
            } else {
                labelGroup.setVisibility(View.GONE);
            }
        }
    }

    public View getItemView() {
        return itemView;
    }

    @Override
    public void onClick(View view) {
        // The holder registers itself only on the two buttons in bindViews; if the listener is
        // null, the click is ignored.
        int id = view.getId();
        if (id == R.id.batch_download_filter_btn) {
            if (listener != null) {
                listener.onBatchDownloadClick();
            }
        } else if (id == R.id.use_filter_btn) {
            if (listener != null) {
                listener.onUseClick();
            }
        }
    }

    /**
     * Checks run in order: needDownloadAll shows the enabled batch button, hasDownloadFilters
     * shows the progress bar, canUse shows the use button, sync shows the progress bar, and if
     * none is true the batch button is shown disabled and not clickable. Each Boolean is unboxed
     * when reached, so none may be null once the earlier checks fall through to it. Example:
     * false, false, true selects the use button, and sync is never read.
     */
    public void updateButtons(Boolean needDownloadAll, Boolean hasDownloadFilters, Boolean canUse, Boolean sync) {
        if (!filterMode) {
            if (needDownloadAll) {
                // The last branch swaps in the disabled background and turns clicking off, so both
                // are restored here.
                batchDownloadButton.setBackgroundResource(R.drawable.meitu_material_center__filter_batch_download_btn_bg);
                batchDownloadButton.setVisibility(View.VISIBLE);
                batchDownloadButton.setClickable(true);
                progressBar.setVisibility(View.GONE);
                useButton.setVisibility(View.GONE);
            } else if (hasDownloadFilters) {
                batchDownloadButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                useButton.setVisibility(View.GONE);
            } else if (canUse) {
                batchDownloadButton.setVisibility(View.GONE);
                useButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            } else if (sync) {
                batchDownloadButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                useButton.setVisibility(View.GONE);
            } else {
                batchDownloadButton.setBackgroundResource(R.drawable.meitu_material_center__filter_btn_download_disabled);
                batchDownloadButton.setVisibility(View.VISIBLE);
                batchDownloadButton.setClickable(false);
                useButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Receives the two button clicks; neither call passes the clicked view or the entity.
     */
    public interface FilterActionListener {

        void onUseClick();

        void onBatchDownloadClick();

    }
}
