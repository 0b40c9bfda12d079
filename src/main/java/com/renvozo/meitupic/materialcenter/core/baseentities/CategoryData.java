/*
 * Holds the material center home page data: the module tree and new-data flag inherited from
 * CategoryEntityProvider, plus banner, recommendation and topic lists. Each list is created empty
 * once and handed out live by its getter, so callers fill and read it in place.
 */
package com.renvozo.meitupic.materialcenter.core.baseentities;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.BannerEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.RecommendEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SpecialTopicEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 素材中心首页数据：在模块数据之外还有 banner、推荐位与专题
 */
public class CategoryData extends CategoryEntityProvider {
    private final List<BannerEntity> banners = new ArrayList<>();
    private final List<RecommendEntity> recommends = new ArrayList<>();
    private final List<SpecialTopicEntity> topics = new ArrayList<>();

    public List<BannerEntity> getBanners() {
        return banners;
    }

    public List<RecommendEntity> getRecommends() {
        return recommends;
    }

    public List<SpecialTopicEntity> getTopics() {
        return topics;
    }
}
