/*
 * Callback that opens a pop icon's scheme through WebUrlRouter for the given activity. A normal
 * scheme first asks whether to save when the activity has unsaved changes: yes saves through
 * loadLastSaved, no routes. A special scheme routes at once.
 */
package com.renvozo.mtxx.img;

import com.renvozo.meitupic.framework.popicon.PopIconManager;
import com.renvozo.meitupic.framework.web.router.WebUrlRouter;
import com.renvozo.pushagent.bean.PopIcon;

class IMGMainActivity$1 implements PopIconManager.SchemeCallback {
    final IMGMainActivity activity;

    IMGMainActivity$1(IMGMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNormalScheme(final PopIcon popIcon) {
        if (activity.hasUnsavedChanges()) {
            activity.showSaveDialog(
                    () -> activity.loadLastSaved(),
                    () -> WebUrlRouter.routeUrlDefault(activity, popIcon.scheme));
        } else {
            onSpecialScheme(popIcon);
        }
    }

    @Override
    public void onSpecialScheme(final PopIcon popIcon) {
        WebUrlRouter.routeUrlDefault(activity, popIcon.scheme);
    }
}
