/*
 * Supplies the alert feedback chat page: it tells ChatFragment it is not the MeiYin page and
 * passes the loading flag to FeedbackSettings.setNewFeedbackUpdate.
 */
package com.renvozo.feedback.feedback;

import com.renvozo.feedback.feedback.util.FeedbackSettings;
import com.mt.mtxx.mtxx.R;

public class FeedbackAlertFragment extends ChatFragment {

    @Override
    public boolean isMeiYin() {
        return false;
    }

    @Override
    public void setLoading(boolean doing) {
        FeedbackSettings.setNewFeedbackUpdate(doing);
    }

    @Override
    protected String getWelcomeText() {
        // Returns an empty string when the fragment has no host, because getString needs an
        // attached context.
        return getHost() == null ? "" : getString(R.string.meitu_app__feedback_alert_welcome);
    }

    @Override
    protected String getInputHint() {
        return getHost() == null ? "" : getString(R.string.meitu_app__feedback_alert_auto_reply);
    }
}
