/*
 * Feature guide page listing three beauty features, each a GuideItem with a title, description,
 * animated image and numeric id. createGuideItems fixes the order as ids 201, 213, 212 and, when
 * isUpgrade() is true, swaps each description for its update text. onGuideItemClick maps those
 * same ids back to a label and reports a click event with it, so an id changed in one method must
 * be changed in the other.
 */
package com.mt.mtxx.mtxx.beauty;

import com.renvozo.analytics.EventReporter;
import com.renvozo.meitupic.modularbeautify.R;
import com.renvozo.mtxx.analytics.AnalyticsEvents;

import java.util.ArrayList;
import java.util.List;

public class BeautyMenuPage extends com.renvozo.library.uxkit.guide.FeatureGuideFragment {

    public BeautyMenuPage() {
        super();
    }

    public BeautyMenuPage(long page_id) {
        super(page_id);
    }

    @Override
    protected List<GuideItem> createGuideItems() {
        List<GuideItem> items = new ArrayList<GuideItem>();
        //一键美颜
        {
            GuideItem item = new GuideItem();
            item.setTitle(getString(R.string.meitu_beauty__main_smartbeautify));
            if (isUpgrade()) {
                item.setDescription(getString(R.string.meitu_beauty__smartbeautify_update_tips));
            } else {
                item.setDescription(getString(R.string.meitu_beauty__smartbeautify_tips));
            }
            item.setImage(createImage("http://static.example/cloud/d3ca7a7c4867535c226eeed955.gif"));
            // This id is the only link to onGuideItemClick, where 201 selects this item's label.
            item.setId(201L);
            items.add(item);
        }
        //面部重塑
        {
            GuideItem item = new GuideItem();
            item.setTitle(getString(R.string.meitu_beauty__main_remold));
            if (isUpgrade()) {
                item.setDescription(getString(R.string.meitu_beauty__reshape_update_tips));
            } else {
                item.setDescription(getString(R.string.meitu_beauty__reshape_tips));
            }
            item.setImage(createImage("http://static.example/cloud/571e5ab58bf3bac892ab3bf634.gif"));
            item.setId(213L);
            items.add(item);
        }
        //肤色美白
        {
            GuideItem item = new GuideItem();
            item.setTitle(getString(R.string.meitu_beauty__main_skin_color_adjust));
            if (isUpgrade()) {
                item.setDescription(getString(R.string.meitu_beauty__skin_update_tips));
            } else {
                item.setDescription(getString(R.string.meitu_beauty__skin_tips));
            }
            item.setImage(createImage("http://static.example/cloud/c8a13a6eee0b218de54e20ebcd.gif"));
            item.setId(212L);
            items.add(item);
        }

        return items;
    }

    @Override
    protected void onGuideItemClick(GuideItem item) {
        if (item == null) {
            // A null item is dropped without reporting anything.
            return;
        }
        // An id other than 201, 212 or 213 keeps this empty label, and the event is still sent
        // with it; for example, id 212, the third item built above, takes the second branch.
        String className = "";
        long callbackId = item.getId();
        if (callbackId == 201L) {
            className = "一键美颜";
        } else if (callbackId == 212L) {
            className = "肤色美白";
        } else if (callbackId == 213L) {
            className = "面部重塑";
        }

        {
            EventReporter.reportEventWithParam(AnalyticsEvents.loadwindowclic, "功能", className);
        }
    }
}
