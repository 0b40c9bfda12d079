/*
 * Feature-guide menu with two entries, mosaic and then text, each with a title, a description and
 * an animated preview image. The numeric ids set in createGuideItems are what onGuideItemClick
 * maps back to the reported feature value.
 */
package com.renvozo.mtxx.img;

import com.renvozo.analytics.EventReporter;
import com.renvozo.library.uxkit.guide.FeatureGuideFragment;
import com.renvozo.meitupic.modularembellish.R;
import com.renvozo.mtxx.analytics.AnalyticsEvents;

import java.util.ArrayList;
import java.util.List;

/**
 * 马赛克与文字功能的引导菜单
 */
public class EmbellishMenuFragment extends FeatureGuideFragment {

    public EmbellishMenuFragment() {
    }

    /**
     * Passes the menu item id straight to FeatureGuideFragment, where its meaning is defined.
     */
    public EmbellishMenuFragment(long menuItem) {
        super(menuItem);
    }

    @Override
    protected List<GuideItem> createGuideItems() {
        List<GuideItem> itemList = new ArrayList<>();
        //马赛克
        GuideItem mosaicItem = new GuideItem();
        mosaicItem.setTitle(getString(R.string.meitu_embellish__mosaic_title));
        // In upgrade mode the description switches to the update tips; the title and the image
        // stay the same.
        if (isUpgrade()) {
            mosaicItem.setDescription(getString(R.string.meitu_embellish__mosaic_update_tips));
        } else {
            mosaicItem.setDescription(getString(R.string.meitu_embellish__mosaic_tips));
        }
        mosaicItem.setImage(createImage("http://static.example/cloud/c36356236e5d6689c94edf9e5f.gif"));
        // This id must match the 103L check in onGuideItemClick, or taps on this entry report an
        // empty value.
        mosaicItem.setId(103L);
        itemList.add(mosaicItem);

        //文字
        GuideItem textItem = new GuideItem();
        textItem.setTitle(getString(R.string.meitu_embellish__text_title));
        if (isUpgrade()) {
            textItem.setDescription(getString(R.string.meitu_embellish__text_update_tips));
        } else {
            textItem.setDescription(getString(R.string.meitu_embellish__text_tips));
        }
        textItem.setImage(createImage("http://static.example/cloud/5ca965edead0815d12a6f16023.gif"));
        textItem.setId(109L);
        itemList.add(textItem);

        return itemList;
    }

    @Override
    protected void onGuideItemClick(GuideItem item) {
        if (item == null) {
            return;
        }

        // An id other than 103 or 109 still reports an event, with the empty value.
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
