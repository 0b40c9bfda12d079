/*
 * Read-only Gson model of the status response, holding is_show and end_show_time; fields missing
 * from the response stay false and 0.
 */
package com.renvozo.prizeclaw.model;

import com.google.gson.annotations.SerializedName;

public class PrizeClawStatus {

	@SerializedName("is_show")
	private boolean isShow;
	@SerializedName("end_show_time")
	private long endShowTime;

	public boolean isShow() {
		return isShow;
	}

	public long getEndShowTime() {
		return endShowTime;
	}

	public PrizeClawStatus() {
	}
}
