/*
 * PopIconView click interceptor bound to one ActivityPuzzle. Each intercepted PopIcon is handed to
 * handlePopIcon, and that method's boolean result is returned unchanged, so the activity alone
 * decides the outcome.
 */
package com.renvozo.puzzle;

import com.renvozo.meitupic.framework.popicon.PopIconView;
import com.renvozo.pushagent.bean.PopIcon;

/***
 * A convenient class to handle pop-icon click event
 */
final class PopIconFilter implements PopIconView.ClickInterceptor {
    private final ActivityPuzzle activity;

    private PopIconFilter(ActivityPuzzle activity) {
        this.activity = activity;
    }

    public static PopIconView.ClickInterceptor create(ActivityPuzzle activity) {
        return new PopIconFilter(activity);
    }

    @Override
    public boolean intercept(PopIcon icon) {
        return activity.handlePopIcon(icon);
    }
}
