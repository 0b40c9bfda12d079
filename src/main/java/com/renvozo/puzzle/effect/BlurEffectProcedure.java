/*
 * Pipeline operation that runs BlurProcessor.filmFocus on the pipeline's current image with its
 * face data and the dict set through setDict, scaling the mask radius to the image's long side.
 */
package com.renvozo.puzzle.effect;

import com.renvozo.core.parse.MteDict;
import com.renvozo.core.processor.BlurProcessor;
import com.renvozo.image_process.ImageProcessPipeline;
import com.renvozo.image_process.ImageProcessProcedure;

public class BlurEffectProcedure implements ImageProcessProcedure.PipelineOperation {
	private static final String TAG = BlurEffectProcedure.class.getSimpleName();

	/**
	 * Null until setDict is called, and passed to the processor as is.
	 */
	private MteDict dict = null;

	public BlurEffectProcedure setDict(MteDict dict) {
		this.dict = dict;
		return this;
	}

	@Override
	public void apply(ImageProcessPipeline pipeline) {
		if (pipeline == null || !pipeline.currentImageAvailable()) {
			return;
		}

		int blurSize = 8;
		int betterSize = 1280;
		int size = Math.max(pipeline.current().getWidth(), pipeline.current().getHeight());
		// The radius grows linearly from 8 at a 1280 px long side: 2560 px gives 16 and 640 px
		// gives 4, while anything under 160 px falls below 1 and is raised to 1.
		float maskRadius = size * blurSize / (float) betterSize;
		maskRadius = Math.max(1.0f, maskRadius);

		BlurProcessor.filmFocus(pipeline.current(), pipeline.getFaceData(), dict, maskRadius);
	}
}
