/*
 * Pipeline operation that renders a filter onto the pipeline's current image, using an online
 * filter from a path when one is set and a built-in filter by type and level otherwise. setConfig
 * may run on a different thread from apply, so apply copies every field under the instance lock
 * before using any of them.
 */
package com.renvozo.puzzle.effect;

import android.text.TextUtils;

import com.renvozo.core.processor.FilterProcessor;
import com.renvozo.image_process.ImageProcessPipeline;
import com.renvozo.image_process.ImageProcessProcedure;

public class FilterEffectProcedure implements ImageProcessProcedure.PipelineOperation {
	private static final String TAG = FilterEffectProcedure.class.getSimpleName();

	private volatile int filterType = -1;
	private volatile int filterLevel = -1;
	private volatile float intensity = -1;
	/**
	 * Each field is volatile on its own; setConfig and apply lock on this instance so one
	 * setConfig call is seen as a unit by a thread running apply at the same time.
	 */
	private volatile boolean online;
	private volatile String onlinePath = null;

	public synchronized FilterEffectProcedure setConfig(int filterType, int filterLevel, float intensity, String onlinePath,
			boolean online, boolean setAsymmetricParam, boolean enableReuseAsymmetricParam) {
		this.filterType = filterType;
		this.filterLevel = filterLevel;
		this.intensity = intensity;
		this.onlinePath = onlinePath;
		this.online = online;

		return this;
	}

	@Override
	public void apply(ImageProcessPipeline pipeline) {
		if (pipeline == null) {
			return;
		}

		final int filterType;
		final int filterLevel;
		final float intensity;
		final boolean online;
		final String onlinePath;
		// Snapshot taken under the same lock as setConfig, so fields from two different configs
		// are never mixed in one render.
		synchronized (this) {
			filterType = this.filterType;
			filterLevel = this.filterLevel;
			intensity = this.intensity;
			online = this.online;
			onlinePath = this.onlinePath;
		}

		// Intensity is -1 until setConfig supplies another value, and a value of exactly -1
		// renders nothing.
		if (intensity == -1) {
			return;
		}

		// A non-empty onlinePath takes precedence over filterType and filterLevel; the online flag
		// and the pipeline's inter points go only to the online renderer.
		if (!TextUtils.isEmpty(onlinePath)) {
			FilterProcessor.renderProc_online(pipeline.current(), pipeline.getFaceData(),
					pipeline.getInterPoint(), onlinePath, online, intensity);
		} else {
			FilterProcessor.renderProc(pipeline.current(), pipeline.getFaceData(), filterType, intensity,
					filterLevel);
		}
	}
}
