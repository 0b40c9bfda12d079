/*
 * Lists the states the main image can be in, each tagged with a summary string.
 */
package com.renvozo.image_process.types;

/**
 * 主图的当前状态
 */

public enum ImageState {
	
	ORIGINAL("image_state_original"),
	FIT_PREVIEW("image_state_fit_preview"),
	INTERMEDIATE("image_state_intermediate"),
	PROCESSED("image_state_processed"),
	PREVIEW_PROCESSED("image_state_preview_processed"),
	PREVIEW_SKIN_CARE("image_state_preview_skin_care"),	//skin care preview
	PREVIEW__PRE_PROCESSED("image_state_preview_pre_processed"), //pre-processed preview
	PRE_PROCESSED("image_state_pre_processed"),		   //pre-processed image
	PRE_PROCESSED_INTERMEDIATE("image_state_pre_processed_temp");  //pre-processed intermediate
	
	private String stateSummary;
	
	private ImageState(String value) {
		
		stateSummary = value;
	}
	
	/**
	 * Compares by summary string; this overloads rather than overrides Object.equals, so it
	 * applies only when the argument's static type is ImageState.
	 */
	public boolean equals(ImageState obj) {
		
		if(obj != null) {
			return stateSummary.equals(obj.stateSummary);
		}
		return false;
	}
}
