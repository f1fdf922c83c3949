/*
 * Resource ids for the strips of the Effects screen, used by position: EffectsTest expects pattern
 * item 2 to give patternImages[2] and background option 4 to give bgImages[0], so the order of
 * entries matters.
 */
package background.erase.util;

import background.erase.developer.R;

/**
 * The drawables that the Effects screen offers in its strips.
 */
public class ShareData {

    /**
     * The pattern strip that option 1 opens holds one item per entry, and a chosen pattern repeats
     * across the background.
     */
    public static final int[] patternImages = {R.drawable.pattern_1, R.drawable.pattern_2,
            R.drawable.pattern_3};

    /** Backgrounds for the options 4 to 20 of bgOptionIcons, in that order. */
    public static final int[] bgImages = {R.drawable.bg_1, R.drawable.bg_2, R.drawable.bg_3,
            R.drawable.bg_4, R.drawable.bg_5, R.drawable.bg_6, R.drawable.bg_7, R.drawable.bg_8,
            R.drawable.bg_9, R.drawable.bg_10, R.drawable.bg_11, R.drawable.bg_12,
            R.drawable.bg_13, R.drawable.bg_14, R.drawable.bg_15, R.drawable.bg_16,
            R.drawable.bg_17};

    /** Options 0 gallery, 1 patterns, 2 colour, 3 transparent, then each background as its own icon. */
    public static final int[] bgOptionIcons = {R.drawable.icon_gallery, R.drawable.pattern_1,
            R.drawable.icon_color, R.drawable.icon_transparent, R.drawable.bg_1, R.drawable.bg_2,
            R.drawable.bg_3, R.drawable.bg_4, R.drawable.bg_5, R.drawable.bg_6, R.drawable.bg_7,
            R.drawable.bg_8, R.drawable.bg_9, R.drawable.bg_10, R.drawable.bg_11,
            R.drawable.bg_12, R.drawable.bg_13, R.drawable.bg_14, R.drawable.bg_15,
            R.drawable.bg_16, R.drawable.bg_17};

    /**
     * The light strip holds one item per overlay, and tapping item 0 blends light_1 over the
     * preview.
     */
    public static final int[] lightOverlays = {R.drawable.light_1, R.drawable.light_2,
            R.drawable.light_3};

    /** Each light shows as its own thumbnail. */
    public static final int[] lightThumbnails = lightOverlays;
}
