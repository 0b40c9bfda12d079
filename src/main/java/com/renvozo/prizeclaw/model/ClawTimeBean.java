/*
 * Gson model of the "time" number, default 0; the dialog posts it with 0 for claim and 1 for
 * cancel.
 */
package com.renvozo.prizeclaw.model;

import com.google.gson.annotations.SerializedName;

public class ClawTimeBean {
	@SerializedName("time")
	private int time = 0;

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public ClawTimeBean() {
	}
}
