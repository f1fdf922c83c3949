/*
 * Checks ImageFilters on tiny one-row bitmaps: clamping at both ends, exact pixels for the filters
 * that take parameters and, for every filter, kept size and alpha and an untouched source. The
 * expected values are worked out by hand from each filter's formula, with halves rounded up and
 * channels clamped to 0..255.
 */
package background.erase.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageFiltersTest {

    private final ImageFilters filters = new ImageFilters();

    /**
     * Builds a bitmap one pixel high whose pixels are the given colours from left to right.
     */
    private static Bitmap pixels(int... colors) {
        Bitmap bitmap = Bitmap.createBitmap(colors.length, 1, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(colors, 0, colors.length, 0, 0, colors.length, 1);
        return bitmap;
    }

    private static void assertPixel(int expected, Bitmap bitmap) {
        // Compares hex strings so that a failure shows the whole ARGB value, alpha included.
        assertEquals(Integer.toHexString(expected), Integer.toHexString(bitmap.getPixel(0, 0)));
    }

    private List<Bitmap> everyFilter(Bitmap src) {
        // All 17 filters in a fixed order; indexes 7 to 16 are the presets that take no
        // parameters, from applyGreyscale to applyFade.
        return Arrays.asList(filters.adjustBrightness(src, 80), filters.applyColorFactors(src, 2.0, 1.8, 3.0),
                filters.applyColorToning(src, 10, 1.5, 0.6, 0.12), filters.applyHue(src, 70.0),
                filters.applyLevelEffect(src, 10), filters.applyColorShade(src, Color.CYAN),
                filters.applyTint(src, 100), filters.applyGreyscale(src), filters.applySepia(src),
                filters.applyNegative(src), filters.applyBlackAndWhite(src), filters.applySolarize(src),
                filters.applyCool(src), filters.applyWarm(src), filters.applyLift(src),
                filters.swapRedAndBlue(src), filters.applyFade(src));
    }

    @Test
    public void channelsClampAtBothEnds() {
        Bitmap src = pixels(Color.rgb(250, 128, 5));
        // (250, 128, 5) plus 80 is (330, 208, 85), and red clamps to 255.
        assertPixel(Color.rgb(255, 208, 85), filters.adjustBrightness(src, 80));
        // Minus 80 takes blue to -75, clamped to 0.
        assertPixel(Color.rgb(170, 48, 0), filters.adjustBrightness(src, -80));
        // The factors give 450, 230.4 and 15, so (255, 230, 15).
        assertPixel(Color.rgb(255, 230, 15), filters.applyColorFactors(src, 1.8, 1.8, 3.0));
    }

    @Test
    public void everyFilterKeepsAlphaAndSizeAndLeavesTheSourceAlone() {
        Bitmap src = pixels(Color.TRANSPARENT, Color.argb(255, 200, 40, 90), Color.argb(255, 20, 220, 90));
        // An independent copy, kept to show afterwards that no filter wrote into src.
        Bitmap copy = src.copy(Bitmap.Config.ARGB_8888, false);
        for (Bitmap out : everyFilter(src)) {
            assertEquals(3, out.getWidth());
            assertEquals(1, out.getHeight());
            // Pixel 0 is transparent and must keep alpha 0 even where a filter returns an opaque
            // colour, such as white from applyBlackAndWhite.
            assertEquals(0, Color.alpha(out.getPixel(0, 0)));
            assertEquals(255, Color.alpha(out.getPixel(1, 0)));
        }
        assertTrue(src.sameAs(copy));
    }

    @Test
    public void parametricFiltersGiveTheKnownPixel() {
        Bitmap red = pixels(Color.rgb(200, 40, 90));
        assertPixel(Color.rgb(200, 40, 90), filters.applyHue(red, 0));
        // 120 degrees moves each value one channel on: red 200 lands in green, green 40 in blue
        // and blue 90 in red.
        assertPixel(Color.rgb(90, 200, 40), filters.applyHue(red, 120));
        // grey 0.299 * 200 + 0.587 * 40 + 0.114 * 90 = 93.52, then + 10 * factor
        assertPixel(Color.rgb(109, 100, 95), filters.applyColorToning(red, 10, 1.5, 0.6, 0.12));
        // The step is 255 / 9 = 28.33: 200, 40 and 90 round to 7, 1 and 3 steps, giving 198.3,
        // 28.3 and 85.
        assertPixel(Color.rgb(198, 28, 85), filters.applyLevelEffect(red, 10));
        assertPixel(Color.rgb(0, 40, 90), filters.applyColorShade(red, Color.CYAN));
        assertPixel(Color.rgb(200, 40, 0), filters.applyColorShade(red, Color.YELLOW));
        assertPixel(Color.rgb(0, 40, 0), filters.applyColorShade(red, Color.GREEN));
        assertPixel(Color.rgb(200, 40, 90), filters.applyTint(red, 0));
        assertPixel(Color.rgb(255, 140, 0), filters.applyTint(red, 255));
        // With a = 100 / 255: 200 + 55a = 221.6, 40 + 100a = 79.2 and 90 - 90a = 54.7.
        assertPixel(Color.rgb(222, 79, 55), filters.applyTint(red, 100));
    }

    @Test
    public void presetsDifferFromEachOtherAndFromTheSource() {
        Bitmap src = pixels(Color.rgb(200, 40, 90), Color.rgb(30, 160, 240), Color.rgb(120, 120, 20));
        List<Bitmap> presets = everyFilter(src).subList(7, 17);
        // Each preset must change the source, and each pair i < j is checked once to give
        // different pixels.
        for (int i = 0; i < presets.size(); i++) {
            assertFalse("preset " + i, presets.get(i).sameAs(src));
            for (int j = i + 1; j < presets.size(); j++) {
                assertFalse("presets " + i + " and " + j, presets.get(i).sameAs(presets.get(j)));
            }
        }
    }
}
