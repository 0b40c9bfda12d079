/*
 * Prize claw web page activity that keeps the base click handling and also reports an analytics
 * event when the right toolbar button is clicked.
 */
package com.renvozo.mzz.view;

import android.view.View;

import com.renvozo.analytics.EventReporter;
import com.renvozo.app.R;
import com.renvozo.meitupic.framework.web.WebviewH5Activity;
import com.renvozo.mtxx.analytics.AnalyticsEvents;

public class PrizeClawWebViewActivity extends WebviewH5Activity {
	@Override
	public void onClick(View view) {
		// Base handling runs first, then the event is reported.
		super.onClick(view);
		if (view.getId() == R.id.btn_toolbar_right_navi) {
			EventReporter.onEvent(AnalyticsEvents.hdShareclic);
		}
	}
}
