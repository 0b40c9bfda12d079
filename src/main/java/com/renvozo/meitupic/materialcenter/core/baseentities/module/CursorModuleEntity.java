/*
 * Gson-mapped sub-module that adds only a "next_cursor" paging value, which onCopy carries over
 * from another instance of the same type after the superclass copy.
 */
package com.renvozo.meitupic.materialcenter.core.baseentities.module;

import com.google.gson.annotations.SerializedName;
import com.renvozo.meitupic.materialcenter.core.baseentities.tables.SubModuleEntity;

@SuppressWarnings("UnusedDeclaration")
public class CursorModuleEntity extends SubModuleEntity {

    @SerializedName("next_cursor")
    private String nextCursor;

    public String getNextCursor() {
        return nextCursor;
    }

    public void setNextCursor(String nextCursor) {
        this.nextCursor = nextCursor;
    }

    @Override
    public void onCopy(Object o) {
        super.onCopy(o);
        // Sources of other types get only the superclass copy.
        if (o instanceof CursorModuleEntity) {
            setNextCursor(((CursorModuleEntity) o).getNextCursor());
        }
    }
}
