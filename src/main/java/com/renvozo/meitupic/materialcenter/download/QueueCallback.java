/*
 * ResultDispatcher.Callback that forwards each result object, unchanged and untyped, to the static
 * MaterialSelector.handleResult together with the selector captured by create.
 */
package com.renvozo.meitupic.materialcenter.download;

import com.renvozo.library.uxkit.util.codingUtil.ResultDispatcher;

final class QueueCallback implements ResultDispatcher.Callback {
    private final MaterialSelector controller;

    private QueueCallback(MaterialSelector controller) {
        this.controller = controller;
    }

    public static ResultDispatcher.Callback create(MaterialSelector controller) {
        return new QueueCallback(controller);
    }

    @Override
    public void onResult(final Object result) {
        MaterialSelector.handleResult(controller, result);
    }
}
