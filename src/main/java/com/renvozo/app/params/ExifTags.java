/*
 * Public, mutable static list of six EXIF tag names, filled once when the class loads.
 */
package com.renvozo.app.params;

import java.util.ArrayList;
import java.util.List;

public class ExifTags
{
	public static List <java.lang.String> tagNames = new ArrayList <java.lang.String>();
	
	static
	{
		tagNames.add("Model");
		tagNames.add("FNumber");
		tagNames.add("ExposureTime");
		tagNames.add("ISOSpeedRatings");
		tagNames.add("GPSLongitude");
		tagNames.add("GPSLatitude");
	}
}
