/*
 * Declares shared analytics event constants, each a pair of an event name string and the integer
 * value 1. Other code reads these static fields; nothing here sends or records an event.
 */
package com.renvozo.album2.analytics;

import java.util.AbstractMap;

public class AnalyticsEvents
{

  public static final AbstractMap.SimpleEntry<String, Integer> addPictureEvent = new AbstractMap.SimpleEntry(
      "pt_addpicture", Integer.valueOf(1));
  public static final AbstractMap.SimpleEntry<String, Integer> albumPicEnterEvent = new AbstractMap.SimpleEntry(
      "album_picenter", Integer.valueOf(1));
  public static final AbstractMap.SimpleEntry<String, Integer> cameraAlbumClickEvent = new AbstractMap.SimpleEntry(
      "camera_albumclick", Integer.valueOf(1));
  public static final AbstractMap.SimpleEntry<String, Integer> albumEnterFunctionEvent = new AbstractMap.SimpleEntry(
      "album_enterfunction", Integer.valueOf(1));

}
