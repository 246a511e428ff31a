package com.zenbetra.meetin.utils;

import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

/**
 * Shows a loaded image cropped to a circle.
 */
public class CircleDisplay extends CircleBitmapDisplayer {
}
