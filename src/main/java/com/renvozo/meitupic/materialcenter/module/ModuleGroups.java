/*
 * Maps integer group flags to fixed sets of modules, built once at class load and read through
 * ModuleManager.isGroupReady.
 */
package com.renvozo.meitupic.materialcenter.module;

import android.util.SparseArray;

public class ModuleGroups {
    private static SparseArray<ModuleEnum[]> groups;

    static {
        groups = new SparseArray<ModuleEnum[]>();
        groups.put(2, new ModuleEnum[]{ModuleEnum.MODULE_WHOLE_BODY, ModuleEnum.MODULE_HAIR, ModuleEnum.MODULE_SKIN});
        groups.put(8, new ModuleEnum[]{ModuleEnum.MODULE_3D, ModuleEnum.MODULE_FACE_MASK});
        groups.put(1, new ModuleEnum[]{ModuleEnum.MODULE_SEGMENT_DETECT});
    }

    /**
     * Returns null for a flag with no entry; keys match exactly, so a combined value such as 3
     * finds nothing.
     */
    public static ModuleEnum[] getModulesForFlag(int flag)
    {
        return groups.get(flag);
    }

    public static boolean hasFlag(int flag) {
        boolean result = false;
        for(int i=0; i<groups.size(); ++i) {
            if(groups.keyAt(i) == flag) {
                return true;
            }
        }

        return result;
    }
}
