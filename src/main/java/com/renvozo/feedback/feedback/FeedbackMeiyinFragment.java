/*
 * Supplies the MeiYin feedback chat page: isMeiYin reports true, and the loading flag goes to
 * FeedbackSettings.setNewMeiyinFeedbackUpdate.
 */
package com.renvozo.feedback.feedback;

import com.renvozo.feedback.feedback.util.FeedbackSettings;
import com.mt.mtxx.mtxx.R;

/**
 * 美印反馈页面
 */
public class FeedbackMeiyinFragment extends ChatFragment {

    @Override
    public boolean isMeiYin() {
        return true;
    }

    @Override
    public void setLoading(boolean doing) {
        FeedbackSettings.setNewMeiyinFeedbackUpdate(doing);
    }

    @Override
    protected String getWelcomeText() {
        // With no host, an empty string is returned instead of calling getString, which needs an
        // attached context.
        return getHost() == null ? "" : getString(R.string.meitu_app__feedback_meiyin_welcome);
    }

    @Override
    protected String getInputHint() {
        return getHost() == null ? "" : getString(R.string.meitu_app__feedback_meiyin_auto);
    }

}
