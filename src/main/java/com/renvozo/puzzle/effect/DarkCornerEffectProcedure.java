/*
 * Pipeline operation that darkens the corners of the pipeline's current image with the corner size
 * and intensity given to setParams, doing nothing for a null pipeline or one without a current
 * image.
 */
package com.renvozo.puzzle.effect;

import com.renvozo.core.processor.DarkCornerProcessor;
import com.renvozo.image_process.ImageProcessPipeline;
import com.renvozo.image_process.ImageProcessProcedure;

public class DarkCornerEffectProcedure implements ImageProcessProcedure.PipelineOperation {
	private static final String TAG = DarkCornerEffectProcedure.class.getSimpleName();

	/**
	 * Both start at -1, and apply never checks for it.
	 */
	float intensity = -1;
	int cornerSize = -1;

	/**
	 * Returns this so the parameters can be set in the same expression that creates the operation.
	 */
	public DarkCornerEffectProcedure setParams(int cornerSize, float intensity) {
		this.cornerSize = cornerSize;
		this.intensity = intensity;
		return this;
	}

	@Override
	public void apply(ImageProcessPipeline pipeline) {
		if (pipeline == null || !pipeline.currentImageAvailable()) {
			return;
		}

		DarkCornerProcessor.darkCorner(pipeline.current(), cornerSize, intensity);
	}
}
