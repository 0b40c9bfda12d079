/*
 * Plain data holder whose class ModelScript passes to its handler to build the model it forwards
 * to ModelCallback.
 */
package com.renvozo.meitupic.modularmaterialcenter.script;

import com.renvozo.webview.utils.UnProguard;

import java.util.List;

public class ScriptModel implements UnProguard {
    public List<Long> materialIds;
    public List<Long> categoryIds;
    public long categoryId;
    public String updated_at;
}
