/*
 * Receives the ScriptModel that ModelScript builds from a web view's script request.
 */
package com.renvozo.meitupic.modularmaterialcenter.script;

public interface ModelCallback {
    void onModelReceived(ScriptModel model);
}
