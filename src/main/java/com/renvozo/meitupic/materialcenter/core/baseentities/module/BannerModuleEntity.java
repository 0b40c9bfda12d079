/*
 * Gson-mapped sub-module that carries a paging cursor from "next_cursor" and a banner list from
 * "banners". onCopy adds the cursor to the superclass copy when the source is the same type.
 */
package com.renvozo.meitupic.materialcenter.core.baseentities.module;

import com.google.gson.annotations.SerializedName;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.BannerEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubModuleEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("UnusedDeclaration")
public class BannerModuleEntity extends SubModuleEntity {

    @SerializedName("next_cursor")
    private String nextCursor;

    @SerializedName("banners")
    private List<BannerEntity> banners;

    /**
     * Starts with an empty list, so getBanners returns a list even before any banners are parsed.
     */
    public BannerModuleEntity() {
        banners = new ArrayList<BannerEntity>();
    }

    public List<BannerEntity> getBanners() {
        return banners;
    }

    public String getNextCursor() {
        return nextCursor;
    }

    public void setNextCursor(String nextCursor) {
        this.nextCursor = nextCursor;
    }

    @Override
    public void onCopy(Object o) {
        super.onCopy(o);
        // Only the cursor is copied here; the banner list is left as it was.
        if (o instanceof BannerModuleEntity) {
            setNextCursor(((BannerModuleEntity) o).getNextCursor());
        }
    }
}
