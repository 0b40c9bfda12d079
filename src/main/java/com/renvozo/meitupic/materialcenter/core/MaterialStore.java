/*
 * Keeps one shared MaterialStore per sub-module and page key, each wrapping one
 * MaterialDataManager whose callbacks it passes on to all registered listeners. The life cycle is
 * obtain, then addListener, which calls setModule to start loading on the first add, then
 * removeListener. When the last listener leaves, the store drops out of the registry and releases
 * its manager. A caller still holding a released store can add a listener again: the store puts
 * itself back in the registry and starts loading again. Registry changes run under the class lock.
 * The listener list is copy-on-write, so dispatch can go on while listeners are added or removed.
 */
package com.renvozo.meitupic.materialcenter.core;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.meitupic.materialcenter.core.baseentities.Category;
import com.renvozo.meitupic.materialcenter.core.baseentities.SubModule;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubCategoryEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 按子模块与页面键共享的素材库：一个 {@link MaterialDataManager} 的数据分发给登记的各监听者，
 * 最后一个监听者移除后释放
 */
public class MaterialStore implements MaterialDataManager.MaterialDataListener {
    /**
     * Guarded by the class lock in every place it is touched.
     */
    private static final Map<String, MaterialStore> stores = new HashMap<>();

    private final String storeKey;
    private final SubModule subModule;
    private final MaterialDataManager materialCore;
    /**
     * True from the first addListener until removeListener releases the manager.
     */
    private boolean started;
    /**
     * Copy-on-write so a listener can remove itself during a callback without breaking the loop.
     */
    private final List<MaterialDataManager.MaterialDataListener> listeners = new CopyOnWriteArrayList<>();

    private MaterialStore(SubModule subModule, String storeKey) {
        this.storeKey = storeKey;
        this.subModule = subModule;
        // The manager reports back to this store, which passes every callback on.
        materialCore = new MaterialDataManager(BaseApplication.getApplication(), this);
    }

    /**
     * 取得子模块与键对应的素材库，没有时创建；第一个监听者登记时开始加载
     */
    public static synchronized MaterialStore obtain(SubModule subModule, String key) {
        // The key joins the sub-module name and the page key with "/", so the same page key under
        // two sub-modules gives two separate stores.
        String storeKey = subModule.name() + "/" + key;
        MaterialStore store = stores.get(storeKey);
        if (store == null) {
            store = new MaterialStore(subModule, storeKey);
            stores.put(storeKey, store);
        }
        return store;
    }

    /**
     * 从数据库读取分类下的素材，找不到时返回 null
     */
    public static MaterialEntity findMaterial(Category category, long materialId) {
        return MaterialCenterHelper.getMaterial(category, materialId);
    }

    public MaterialDataManager getMaterialCore() {
        return materialCore;
    }

    public synchronized void addListener(MaterialDataManager.MaterialDataListener listener) {
        // Takes the class lock as well, since the shared registry is touched here.
        synchronized (MaterialStore.class) {
            // A listener already present is not added twice.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
            // Puts back a store that was removed when its last listener left, so it can be found
            // again through obtain.
            if (!stores.containsKey(storeKey)) {
                stores.put(storeKey, this);
            }
            if (!started) {
                // setModule starts loading; it runs only once until a release sets started back to
                // false.
                started = true;
                materialCore.setModule(subModule);
            }
        }
    }

    public void removeListener(MaterialDataManager.MaterialDataListener listener) {
        // Removing a listener that is not present has no effect, but still reaches the emptiness
        // check.
        listeners.remove(listener);
        synchronized (MaterialStore.class) {
            // Removes the entry only if it still points to this instance, so a released old store
            // never evicts a newer one with the same key.
            if (listeners.isEmpty() && stores.get(storeKey) == this) {
                stores.remove(storeKey);
                materialCore.release();
                started = false;
            }
        }
    }

    /** 把一次回调分发给每个监听者 */
    private interface Dispatch {
        void to(MaterialDataManager.MaterialDataListener listener);
    }

    private void each(Dispatch dispatch) {
        for (MaterialDataManager.MaterialDataListener listener : listeners) {
            dispatch.to(listener);
        }
    }

    @Override
    public void onError(int errorCode) {
        each(listener -> listener.onError(errorCode));
    }

    @Override
    public boolean updateShowList(boolean initData, long categoryId, List<SubCategoryEntity> subCategoryEntities) {
        boolean result = false;
        for (MaterialDataManager.MaterialDataListener listener : listeners) {
            // The non-short-circuit |= calls every listener. Example: results false, true, false
            // give true, and all three still run. With no listeners the result is false.
            result |= listener.updateShowList(initData, categoryId, subCategoryEntities);
        }
        return result;
    }

    @Override
    public void onShowListChanged(List<SubCategoryEntity> showList) {
        each(listener -> listener.onShowListChanged(showList));
    }

    @Override
    public void onMaterialAdded(long categoryId, int sortIndex, int groupIndex, MaterialEntity material) {
        each(listener -> listener.onMaterialAdded(categoryId, sortIndex, groupIndex, material));
    }

    @Override
    public void onSubCategoryAdded(long categoryId, long subCategoryId, int sortIndex, SubCategoryEntity subCategoryEntity) {
        each(listener -> listener.onSubCategoryAdded(categoryId, subCategoryId, sortIndex, subCategoryEntity));
    }

    @Override
    public void onMaterialUpdated(long categoryId, MaterialEntity material) {
        each(listener -> listener.onMaterialUpdated(categoryId, material));
    }

    @Override
    public void onMaterialRefreshed(long categoryId, int sortIndex, int groupIndex, MaterialEntity material) {
        each(listener -> listener.onMaterialRefreshed(categoryId, sortIndex, groupIndex, material));
    }

    @Override
    public void onSubCategoryRefreshed(long categoryId, long subCategoryId, int sortIndex, SubCategoryEntity subCategoryEntity) {
        each(listener -> listener.onSubCategoryRefreshed(categoryId, subCategoryId, sortIndex, subCategoryEntity));
    }

    @Override
    public void onMaterialRemoved(long categoryId, int sortIndex, int groupIndex, MaterialEntity material) {
        each(listener -> listener.onMaterialRemoved(categoryId, sortIndex, groupIndex, material));
    }

    @Override
    public void onSubCategoryRemoved(long categoryId, long subCategoryId, int sortIndex, SubCategoryEntity subCategoryEntity) {
        each(listener -> listener.onSubCategoryRemoved(categoryId, subCategoryId, sortIndex, subCategoryEntity));
    }

    @Override
    public void onCategoryNewCount(Category category, int count) {
        each(listener -> listener.onCategoryNewCount(category, count));
    }

    @Override
    public void onDataLoaded(boolean firstLoad) {
        each(listener -> listener.onDataLoaded(firstLoad));
    }

    @Override
    public boolean shouldShowLoading(boolean show) {
        boolean result = false;
        for (MaterialDataManager.MaterialDataListener listener : listeners) {
            // Same rule as updateShowList: every listener is asked, and any single true makes the
            // result true.
            result |= listener.shouldShowLoading(show);
        }
        return result;
    }
}
