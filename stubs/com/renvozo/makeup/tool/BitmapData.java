package com.renvozo.makeup.tool;

/**
 * Stand-in for the maker's saved-picture data type (makeup SDK); the stand-in surface never saves.
 */
public class BitmapData {
}
