/*
 * Shared, stateless listener given to the operate web dialog; when that dialog reports a finished
 * download, it sends the updateyes analytics event.
 */
package com.renvozo.meitupic.framework.popicon;

import com.renvozo.analytics.EventReporter;
import com.renvozo.meitupic.framework.dialog.OperateAdDialog;
import com.renvozo.mtxx.analytics.AnalyticsEvents;

final class StatisticsCallback implements OperateAdDialog.DownloadFinishListener {
    private static final StatisticsCallback instance = new StatisticsCallback();

    private StatisticsCallback() {
    }

    public static OperateAdDialog.DownloadFinishListener getInstance() {
        return instance;
    }

    @Override
    public void onDownloadFinished() {
        EventReporter.onEvent(AnalyticsEvents.updateyes);
    }
}
