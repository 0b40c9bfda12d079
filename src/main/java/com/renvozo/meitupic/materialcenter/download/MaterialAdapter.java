/*
 * Flattens the materials of one or more subcategories into a single recycler list and maps between
 * each subcategory's local material index and the global position. A subcategory is keyed by its
 * subcategory id when its category has multiple subcategories, and by the category id otherwise.
 * orderedKeys keeps the display order, and rangesByKey holds each subcategory's first and last
 * global index. Only rebuildRanges refreshes rangesByKey, so it must run after addSubCategory or
 * setSubCategory and before any position lookup.
 */
package com.renvozo.meitupic.materialcenter.download;

import android.support.v4.util.LongSparseArray;

import com.renvozo.library.uxkit.util.codingUtil.Interval;
import com.renvozo.library.uxkit.util.recyclerViewUtil.adapter.BaseRecyclerAdapter;
import com.renvozo.library.uxkit.util.recyclerViewUtil.adapter.BaseRecyclerViewHolder;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;

import java.util.ArrayList;
import java.util.List;

public abstract class MaterialAdapter<VH extends BaseRecyclerViewHolder> extends BaseRecyclerAdapter<VH, MaterialEntity> {

    private LongSparseArray<SubCategoryEntity> subCategoriesById = new LongSparseArray<>();

    protected List<Long> orderedKeys = new ArrayList<>();

    protected LongSparseArray<Interval<Integer>> rangesByKey = new LongSparseArray<>();

    protected int headerCount = 0;

    public MaterialAdapter(SubCategoryEntity sc, int itemLayoutId) {
        super(null, itemLayoutId);
        setSubCategory(sc);
        // 统计首个类型为3、8、7、9的项之前的项数
        for (int i = 0; getItemViewType(i) != 3 && getItemViewType(i) != 8 && getItemViewType(i) != 7
                && getItemViewType(i) != 9; i++) {
            headerCount++;
        }
    }

    public MaterialAdapter(List<SubCategoryEntity> subCategories, int itemLayoutId) {
        super(null, itemLayoutId);
        for (SubCategoryEntity subCategory : subCategories) {
            addSubCategory(subCategory);
        }
        // 统计首个类型为3、8、7、9的项之前的项数
        for (int i = 0; getItemViewType(i) != 3 && getItemViewType(i) != 8 && getItemViewType(i) != 7
                && getItemViewType(i) != 9; i++) {
            headerCount++;
        }
    }

    public int getHeaderCount() {
        return headerCount;
    }

    /**
     * Walks orderedKeys in order and gives each subcategory with at least one material a
     * consecutive range. Empty or missing subcategories get no entry, so getRange returns null for
     * them. For sizes 3, 0 and 2 the ranges are [0,2], none and [3,4].
     */
    public void rebuildRanges() {
        rangesByKey.clear();
        int offset = 0;
        for (long key : orderedKeys) {
            final SubCategoryEntity scurr = subCategoriesById.get(key);
            if (scurr != null) {
                List<MaterialEntity> materials = scurr.getMaterials();
                int msize = materials.size();
                if (msize >= 1) {
                    rangesByKey.put(key, new Interval<>(offset, offset + msize - 1));
                    offset += msize;
                }
            }
        }
    }

    public Interval<Integer> getRange(SubCategoryEntity subCategory) {
        return rangesByKey.get(keyOf(subCategory));
    }

    public int getGlobalPosition(SubCategoryEntity subCategory, int sub) {
        final Interval<Integer> range = getRange(subCategory);
        return range != null ? sub + range.getLower() : sub;
    }

    /**
     * Tries the range of defaultId first, then scans all ranges in ascending key order. Returns -1
     * when no range contains globalPos, for example a position past the last material.
     */
    public long findKeyForPosition(final int globalPos, long defaultId) {
        long key = defaultId;
        Interval<Integer> range = rangesByKey.get(key);
        if (range == null || !range.contains(globalPos)) {
            key = -1L;
            for (int i = 0; i < rangesByKey.size(); i++) {
                final Interval<Integer> curr = rangesByKey.valueAt(i);
                if (curr != null && curr.contains(globalPos)) {
                    key = rangesByKey.keyAt(i);
                    break;
                }
            }
        }
        return key;
    }

    /**
     * Adds the lower bound of the material's subcategory range to a local index. With no
     * subcategory or range, the index is returned unchanged. Local 2 in a range starting at 5
     * gives 7.
     */
    public int getPositionFor(int item, MaterialEntity material) {
        int position = item;
        SubCategoryEntity sc = getSubCategory(material);
        if (sc != null) {
            Interval<Integer> range = getRange(sc);
            if (range != null) {
                position += range.getLower();
            }
        }
        return position;
    }

    /**
     * The position passed is local to the material's subcategory. It is converted to a global
     * index, that entry is removed from the flat list, and the ranges are rebuilt from each
     * subcategory's own material list. Returns the global index used.
     */
    public int removeMaterial(int position, MaterialEntity material) {
        int pos = position;
        SubCategoryEntity sc = getSubCategory(material);
        if (sc != null) {
            Interval<Integer> range = getRange(sc);
            if (range != null) {
                pos += range.getLower();
            }
        }
        List<MaterialEntity> materials = getDataSet();
        if (materials != null) {
            materials.remove(pos);
            rebuildRanges();
        }
        return pos;
    }

    /**
     * Uses the same conversion as removeMaterial, then inserts at the global index. A local 0 in a
     * range starting at 5 puts the material at 5.
     */
    public int insertMaterial(int position, MaterialEntity material) {
        int pos = position;
        SubCategoryEntity sc = getSubCategory(material);
        if (sc != null) {
            Interval<Integer> range = getRange(sc);
            if (range != null) {
                pos += range.getLower();
            }
        }
        List<MaterialEntity> materials = getDataSet();
        if (materials != null) {
            materials.add(pos, material);
            rebuildRanges();
        }
        return pos;
    }

    public List<MaterialEntity> getMaterials() {
        return getDataSet();
    }

    /**
     * Requires at least one subcategory; with none, orderedKeys.get(0) throws
     * IndexOutOfBoundsException.
     */
    public SubCategoryEntity getFirstSubCategory() {
        return subCategoriesById.get(orderedKeys.get(0));
    }

    public SubCategoryEntity getSubCategory(MaterialEntity material) {
        SubCategoryEntity sc = null;
        if (material != null) {
            sc = subCategoriesById.get(materialKeyOf(material));
        }
        return sc;
    }

    /**
     * Negative ids return null without a lookup. Otherwise the key is chosen by the same
     * multi-subcategory rule as keyOf.
     */
    public SubCategoryEntity findSubCategory(long catId, long subCatId) {
        SubCategoryEntity sc = null;
        if (catId >= 0 && subCatId >= 0) {
            long key = resolveKey(catId, subCatId);
            sc = subCategoriesById.get(key);
        }
        return sc;
    }

    /**
     * A category with several subcategories is keyed by subcategory id and any other by category
     * id, so a single-subcategory category occupies one slot whatever subcategory id it reports.
     */
    private long keyOf(SubCategoryEntity subCategory) {
        return Category.getCategory(subCategory.getCategoryId()).hasMultiSubCategory() ? subCategory.getSubCategoryId()
                : subCategory.getCategoryId();
    }

    private long materialKeyOf(MaterialEntity material) {
        return Category.getCategory(material.getCategoryId()).hasMultiSubCategory() ? material.getSubCategoryId()
                : material.getCategoryId();
    }

    private long resolveKey(long catId, long subCatId) {
        return !Category.getCategory(catId).hasMultiSubCategory() ? catId : subCatId;
    }

    /**
     * Drops all previous subcategories and makes this one's material list the data set. The ranges
     * still need rebuildRanges.
     */
    public void setSubCategory(SubCategoryEntity subCategory) {
        subCategoriesById.clear();
        orderedKeys.clear();
        final long key = keyOf(subCategory);
        subCategoriesById.put(key, subCategory);
        orderedKeys.add(key);
        super.setDataSet(subCategory.getMaterials());
    }

    /**
     * Clears the maps and the flat list but leaves rangesByKey unchanged until the next
     * rebuildRanges.
     */
    public void clearAll() {
        subCategoriesById.clear();
        orderedKeys.clear();
        getDataSet().clear();
    }

    /**
     * Synchronized on the adapter. A new key goes to the end of orderedKeys, while an existing key
     * keeps its position and only its entity is replaced. The flat list is then cleared and
     * refilled from every subcategory in order.
     */
    public synchronized void addSubCategory(SubCategoryEntity subCategory) {
        final long key = keyOf(subCategory);
        final SubCategoryEntity sc = subCategoriesById.get(key);
        if (sc == null) {
            subCategoriesById.put(key, subCategory);
            orderedKeys.add(key);
        } else { // Replace the existing entry.
            subCategoriesById.delete(key);
            subCategoriesById.put(key, subCategory);
        }
        if (getDataSet() != null) {
            getDataSet().clear();
        }
        for (long k : orderedKeys) {
            SubCategoryEntity scurr = subCategoriesById.get(k);
            if (scurr != null) {
                super.appendData(scurr.getMaterials());
            }
        }
    }

    /**
     * Finds the first material with the given id by a scan, then takes its index with indexOf. A
     * null or empty list, or no match, returns -38 when requirePosition is true and -37 otherwise.
     */
    public static int indexOfMaterial(List<MaterialEntity> materials, long materialId, boolean requirePosition) {
        int notFound = requirePosition ? -38 : -37;
        int index = notFound;

        if (materials != null && !materials.isEmpty()) {
            MaterialEntity m = null;
            for (MaterialEntity material : materials) {
                if (material.getMaterialId() == materialId) {
                    m = material;
                    break;
                }
            }

            if (m != null) {
                index = materials.indexOf(m);
            }
        }

        return index;
    }


    /**
     * The third argument is used as an index into the subcategory's materials and shifted by the
     * range's lower bound; index 2 with lower bound 5 gives 7. A missing subcategory, an index
     * outside 0 to size-1, or a missing range returns -38.
     */
    public int getPosition(long categoryId, long subCategoryId, int materialId) {
        int position = -38;

        SubCategoryEntity sc = findSubCategory(categoryId, subCategoryId);
        if (sc != null && sc.getMaterials() != null && materialId >= 0 && materialId < sc.getMaterials().size()) {
            int index = materialId;

            Interval<Integer> range = getRange(sc);
            if (range != null) {
                int offset = range.getLower();

                // 偏移量至实际位置
                index += offset;

                position = index;
            }
        }

        return position;
    }

    @Override
    public int getBasicItemCount() {
        return super.getBasicItemCount();
    }

    @Override
    public int getBasicItemViewType(int position) {
        // Every item reports type 3, so headerCount stays 0 unless a subclass reports other types first.
        return 3;
    }
}
