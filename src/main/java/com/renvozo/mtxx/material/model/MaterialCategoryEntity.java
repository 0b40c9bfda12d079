/*
 * Serializable record for a material category, with public fields for banners, pop-up text,
 * thumbnails, counts, version bounds and ordering. copy overwrites every field from another
 * instance, and compareTo orders categories only by whether is_top equals 1.
 */
package com.renvozo.mtxx.material.model;

import java.io.Serializable;

public class MaterialCategoryEntity implements Serializable, Comparable<MaterialCategoryEntity> {
    public String appid;
    public String banner_content;
    public String banner_image;
    public String banner_title;
    public int count;
    public int district_type = 0;
    public String download_url;
    public String id;
    public String innerthumb;
    public int maxversion;
    public int minversion;
    public String name;
    public boolean needUpdate = true;
    public int newCount;
    public int order;
    public String placementid;
    public String pop_describe;
    public String pop_title;
    public String thumbnail;
    public String updatetime;
    public String url;
    public int is_top = 0;

    /**
     * Copies field by field, so this object keeps its identity for anyone holding it; a null
     * argument leaves it unchanged rather than throwing.
     */
    public void copy(MaterialCategoryEntity other) {
        if (other != null) {
            this.appid = other.appid;
            this.banner_content = other.banner_content;
            this.banner_image = other.banner_image;
            this.banner_title = other.banner_title;
            this.count = other.count;
            this.district_type = other.district_type;
            this.download_url = other.download_url;
            this.id = other.id;
            this.innerthumb = other.innerthumb;
            this.maxversion = other.maxversion;
            this.minversion = other.minversion;
            this.name = other.name;
            this.needUpdate = other.needUpdate;
            this.newCount = other.newCount;
            this.order = other.order;
            this.placementid = other.placementid;
            this.pop_describe = other.pop_describe;
            this.pop_title = other.pop_title;
            this.thumbnail = other.thumbnail;
            this.updatetime = other.updatetime;
            this.url = other.url;
            this.is_top = other.is_top;
        }
    }

    /**
     * Only the pinned flag counts: the order field plays no part, and two categories with the same
     * pinned status compare equal, so a stable sort such as Collections.sort keeps their existing
     * relative order. A null argument throws NullPointerException.
     */
    @Override
    public int compareTo(MaterialCategoryEntity other) {
        // Example: is_top 1 against 0 gives -1, 0 against 1 gives 1, and 2 against 0 gives 0,
        // because only the value 1 counts as pinned.
        if (this.is_top == 1 && other.is_top != 1) {
            return -1;
        }
        if (this.is_top != 1 && other.is_top == 1) {
            return 1;
        }
        return 0;
    }
}
