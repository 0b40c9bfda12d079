/*
 * Lazily created process-wide holder that starts prize claw status and opportunity requests
 * through PrizeClawApi, using callbacks set beforehand. Both load methods share one request slot,
 * so starting either cancels the other's unfinished request. All access to the callbacks and the
 * request locks on the class object.
 */
package com.renvozo.prizeclaw;

import com.renvozo.network.http.HttpRequest;
import com.renvozo.mtcommunity.common.network.api.impl.ApiResponseCallback;
import com.renvozo.prizeclaw.api.PrizeClawApi;
import com.renvozo.prizeclaw.model.ClawTimeBean;
import com.renvozo.prizeclaw.model.PrizeClawStatus;

public class PrizeClawManager {

	/**
	 * volatile lets the double-checked creation in getInstance publish a fully built instance.
	 */
	private static volatile PrizeClawManager instance = null;

	private PrizeClawApi              api = new PrizeClawApi();
	private ApiResponseCallback<ClawTimeBean> timeCallback;
	private ApiResponseCallback<PrizeClawStatus> statusCallback;
	private HttpRequest  request;

	public static PrizeClawManager getInstance() {
		if (instance == null) {
			synchronized (PrizeClawManager.class) {
				if (instance == null) {
					instance = new PrizeClawManager();
				}
			}
		}

		return instance;
	}


	/**
	 * Affects only later opportunity requests; one already started keeps the callback it was
	 * given.
	 */
	public void setTimeCallback(ApiResponseCallback<ClawTimeBean> timeCallback) {
		synchronized (PrizeClawManager.class) {
			this.timeCallback = timeCallback;
		}
	}

	public void setStatusCallback(ApiResponseCallback<PrizeClawStatus> statusCallback) {
		synchronized (PrizeClawManager.class) {
			this.statusCallback = statusCallback;
		}
	}

	public void loadStatus() {
		synchronized (PrizeClawManager.class) {
			if (request != null && !request.isFinished()) {
				request.cancel();
			}

            // Uses the status callback current at call time, which is null if setStatusCallback
            // was never called.
            request = api.requestStatus(statusCallback);
		}
	}

	public void loadOpportunity(String taskType) {
		synchronized (PrizeClawManager.class) {
			if (request != null && !request.isFinished()) {
				request.cancel();
			}

            request = api.requestOpportunity(timeCallback,taskType);
		}
	}

}
