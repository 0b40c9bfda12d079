package com.renvozo.meitupic.modularmaterialcenter.manager;

import android.support.v7.widget.RecyclerView;

import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;

import java.util.List;

/**
 * 素材管理页素材列表适配器的基类
 */
public abstract class MaterialManageAdapterBase<VGH extends RecyclerView.ViewHolder, VCH extends RecyclerView.ViewHolder> extends MaterialExpandableAdapter<VGH, VCH> {

    /**
     * 设置分类目录列表数据源
     */
    public abstract void setSubCategories(List<SubCategoryEntity> subCategories);

    /**
     * 创建RecyclerView的布局管理器
     */
    public abstract RecyclerView.LayoutManager createLayoutManager();

    /**
     * 返回当前所有素材的个数
     *
     * @return 类型为int，当前列表中分类下所有素材数量
     */
    public abstract int getMaterialCount();


    /**
     * 清除全部素材
     */
    public abstract void clearAll();

    /**
     * 删除被选择的素材
     */
    public abstract void deleteSelectedMaterials();


    /**
     * 获取选中素材的size
     */
    public abstract int getSelectedCount();

    /**
     * 获取选中的素材
     *
     * @return 选中的素材列表
     */
    public abstract List<MaterialEntity> getSelectedMaterials();
}
