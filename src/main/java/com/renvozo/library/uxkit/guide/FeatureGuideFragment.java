/*
 * Shows a dialog listing guide entries, each with a title, a description and an image, built in
 * code rather than from a layout. A subclass supplies the entries through createGuideItems and
 * reacts to taps in onGuideItemClick. A tap calls that handler and then closes the dialog. An
 * optional entry id passed to the constructor is saved in the fragment arguments, and it moves the
 * matching entry to the top when the view is built.
 */
package com.renvozo.library.uxkit.guide;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvozo.library.imageloader.ImageLoader;

import java.util.List;

/**
 * 功能引导弹窗：列出若干功能（标题、说明、动图），点击某项后关闭
 */
public abstract class FeatureGuideFragment extends DialogFragment {

    private static final String KEY_MENU_ITEM = "menu_item";

    public FeatureGuideFragment() {
    }

    /**
     * @param menuItem 打开时排在最前的功能 id
     */
    public FeatureGuideFragment(long menuItem) {
        // Stored in arguments rather than a field, so the id survives when the system recreates
        // the fragment through the no-argument constructor.
        Bundle args = new Bundle();
        args.putLong(KEY_MENU_ITEM, menuItem);
        setArguments(args);
    }

    protected abstract List<GuideItem> createGuideItems();

    protected abstract void onGuideItemClick(GuideItem item);

    /**
     * 由旧版本升级而来（见 AppTools.checkVersionChange 记录的版本号）
     */
    protected boolean isUpgrade() {
        // Reads version codes from the software_information preferences. For example,
        // lastVersionCode 5 with versioncode 6 gives true, while a fresh install with
        // lastVersionCode 0 gives false.
        SharedPreferences sp = getContext().getSharedPreferences("software_information", Context.MODE_PRIVATE);
        int last = sp.getInt("lastVersionCode", 0);
        return last != 0 && last != sp.getInt("versioncode", 0);
    }

    /**
     * Returns the url unchanged; subclasses may override it.
     */
    protected String createImage(String url) {
        return url;
    }

    public void show(FragmentManager manager) {
        // The simple class name is used as the fragment tag.
        show(manager, getClass().getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels; at density 2.0 this is 32 px.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        // -1 when no arguments were set.
        long first = getArguments() != null ? getArguments().getLong(KEY_MENU_ITEM, -1) : -1;
        List<GuideItem> items = createGuideItems();
        for (final GuideItem item : items) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setGravity(Gravity.CENTER_HORIZONTAL);
            TextView title = new TextView(context);
            title.setText(item.getTitle());
            title.setTextSize(17);
            TextView description = new TextView(context);
            description.setText(item.getDescription());
            ImageView image = new ImageView(context);
            image.setAdjustViewBounds(true);
            // The image view stays empty when an entry has no image.
            if (item.getImage() != null) {
                ImageLoader.with(this).load(item.getImage()).into(image);
            }
            row.addView(title);
            row.addView(description);
            row.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onGuideItemClick(item);
                    // Allows state loss, so a tap that arrives after the host saved its state does
                    // not throw.
                    dismissAllowingStateLoss();
                }
            });
            // Each matching entry is inserted at index 0, so if several share the id, the last one
            // in the list ends up on top. The other entries keep their order.
            if (item.getId() == first) {
                root.addView(row, 0);
            } else {
                root.addView(row);
            }
        }
        return root;
    }

    public static class GuideItem {
        private long id;
        private String title;
        private String description;
        private String image;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }
    }
}
