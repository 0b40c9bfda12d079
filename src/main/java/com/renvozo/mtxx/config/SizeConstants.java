/*
 * Holds pixel sizes computed once from the device unit size: the unit itself, one and a half times
 * it, and twice it, each with a copy.
 */
package com.renvozo.mtxx.config;

import com.renvozo.library.util.device.DensityUtil;

public class SizeConstants {
	public final static int unitSize = DensityUtil.getUnitSize();
	public final static int unitSizeCopy = unitSize;

	/**
	 * The right shift halves with truncation, so a unit of 5 gives 15 >> 1 = 7.
	 */
	public final static int sizeOneAndHalf = (DensityUtil.getUnitSize() * 3) >> 1;
	public final static int sizeOneAndHalfCopy = sizeOneAndHalf;

	public final static int sizeDouble = DensityUtil.getUnitSize() << 1;
	public final static int sizeDoubleCopy = sizeDouble;
}
