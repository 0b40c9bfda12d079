package com.renvozo.mtxx.img;

import com.renvozo.analytics.EventReporter;
import com.renvozo.library.uxkit.guide.FeatureGuideFragment;
import com.renvozo.meitupic.modularembellish.ModularEmbellishR;
import com.renvozo.mtxx.analytics.AnalyticsEvents;

import java.util.ArrayList;
import java.util.List;

/**
 * 马赛克与文字功能的引导菜单
 */
public class EmbellishMenuFragment extends FeatureGuideFragment {

    /**
     * Kept public and empty so the framework can re-create the fragment.
     */
    public EmbellishMenuFragment() {
    }

    public EmbellishMenuFragment(long menuItem) {
        super(menuItem);
    }

    /**
     * Items are shown in list order. Ids 103 and 109 must stay in step with onGuideItemClick.
     */
    @Override
    protected List<GuideItem> createGuideItems() {
        List<GuideItem> itemList = new ArrayList<>();
        //马赛克
        GuideItem item1 = new GuideItem();
        item1.setTitle(getString(ModularEmbellishR.string.meitu_embellish__mosaic_title));
        // Upgrading users get the update tips text instead of the first-use text.
        if (isUpgrade()) {
            item1.setDescription(getString(ModularEmbellishR.string.meitu_embellish__mosaic_update_tips));
        } else {
            item1.setDescription(getString(ModularEmbellishR.string.meitu_embellish__mosaic_tips));
        }
        item1.setImage(createImage("http://static.example/cloud/c36356236e5d6689c94edf9e5f.gif"));
        item1.setId(103L);
        itemList.add(item1);

        //文字
        GuideItem item2 = new GuideItem();
        item2.setTitle(getString(ModularEmbellishR.string.meitu_embellish__text_title));
        if (isUpgrade()) {
            item2.setDescription(getString(ModularEmbellishR.string.meitu_embellish__text_update_tips));
        } else {
            item2.setDescription(getString(ModularEmbellishR.string.meitu_embellish__text_tips));
        }
        item2.setImage(createImage("http://static.example/cloud/5ca965edead0815d12a6f16023.gif"));
        item2.setId(109L);
        itemList.add(item2);

        return itemList;
    }

    @Override
    protected void onGuideItemClick(GuideItem item) {
        if (item == null) {
            return;
        }

        // An id other than 103 or 109 is still reported, with an empty value.
        String value = "";
        long itemId = item.getId();
        if (itemId == 109L) {
            value = "文字";
        } else if (itemId == 103L) {
            value = "马赛克";
        }
        EventReporter.reportEventWithParam(AnalyticsEvents.loadwindowclic, "功能", value);
    }
}
