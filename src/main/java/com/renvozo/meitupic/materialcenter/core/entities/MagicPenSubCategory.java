/*
 * After the inherited reprocessing, removes materials that a pen utility reports as unsupported,
 * as well as one excluded id. The utility is found by class name and called through reflection at
 * run time.
 */
package com.renvozo.meitupic.materialcenter.core.entities;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.MaterialEntity;

import java.lang.reflect.Method;
import java.util.Iterator;

public class MagicPenSubCategory extends InsertPositionSubCategory {

    @Override
    protected int getInsertBuildInLocation() {
        return 4;
    }

    @Override
    public void reprocessMaterialData(int filterFlag) {
        super.reprocessMaterialData(filterFlag);
        removeUnsupportedMaterials();
    }

    private void removeUnsupportedMaterials() {
        Iterator<MaterialEntity> iterator = getMaterials().iterator();
        while (iterator.hasNext()) {
            MaterialEntity materialEntity = iterator.next();
            materialEntity.initExtraFieldsIfNeed();
            // Any entry that is not a MagicPen throws ClassCastException, which is not caught
            // here.
            final MagicPen magicPen = (MagicPen) materialEntity;
            //屏蔽不支持的笔刷
            if(!isMagicPenSupported(magicPen)) {
                iterator.remove();
            }

            //屏蔽指定ID的笔刷
            else if(materialEntity.getMaterialId() == 10149019L) {
                iterator.remove();
            }
        }
    }

    private boolean isMagicPenSupported(MagicPen magicPen) {
        boolean isMagicPenSupported = false;
        try {
            Class<?> magicPenUtils = Class.forName("com.renvozo.meitupic.modularembellish.pen.util.MagicPenUtils");
            Method method = magicPenUtils.getMethod("isMagicPenSupported", MagicPen.class);
            method.setAccessible(true);
            // A null receiver invokes the static method; a null result fails on unboxing and lands
            // in the catch.
            isMagicPenSupported = (boolean) method.invoke(null, magicPen);
        } catch (Exception e) {
            // Any failure, such as the class being absent, is logged and leaves false, so the pen
            // gets removed.
            Debug.e(e);
        }

        return isMagicPenSupported;
    }
}
