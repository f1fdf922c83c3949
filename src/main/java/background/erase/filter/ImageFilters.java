/*
 * Colour filters built on one pixel loop: each public method either hands map a lambda that turns
 * a pixel's red, green and blue into a colour packed by rgb(), or calls another filter with fixed
 * factors. map reads every pixel into one array, applies the rule, restores the source alpha and
 * writes a fresh bitmap. The filters therefore hold no state between calls and can be chained in
 * any order. Rounding and clamping happen once, in rgb, after the rule's floating-point
 * arithmetic.
 */
package background.erase.filter;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Color;

/**
 * The picture filters of the Effects screen. Each one returns a new bitmap of the source's size
 * and leaves the source as it is. Channels are clamped to 0..255 and every pixel keeps its alpha,
 * so the transparent parts of a cut-out stay transparent.
 */
public class ImageFilters {

    /** The colour that applyTint lays over the picture. */
    private static final int TINT_COLOR = Color.rgb(255, 140, 0);

    /** Turns the red, green and blue of one pixel into its new colour, built with rgb(). */
    private interface PixelRule {
        int apply(int r, int g, int b);
    }

    /** Runs rule over every pixel of src into a new bitmap, keeping each pixel's alpha. */
    private static Bitmap map(Bitmap src, PixelRule rule) {
        int width = src.getWidth();
        int height = src.getHeight();
        // One int per pixel in row-major order with stride width, so pixel (x, y) sits at index y
        // * width + x.
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int rgb = rule.apply(Color.red(p), Color.green(p), Color.blue(p));
            // The rule's own alpha bits are dropped and the source's are kept: applyBlackAndWhite
            // returns Color.WHITE, 0xFFFFFFFF, yet a fully transparent source pixel comes out as
            // 0x00FFFFFF and stays invisible.
            pixels[i] = (p & 0xFF000000) | (rgb & 0x00FFFFFF);
        }
        // ARGB_8888 is used whatever the source's config, so the output always has an alpha
        // channel to carry the kept alpha.
        Bitmap out = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        out.setPixels(pixels, 0, width, 0, 0, width, height);
        return out;
    }

    /** Packs the channels, each rounded and clamped to 0..255. */
    private static int rgb(double r, double g, double b) {
        return Color.rgb(clamp(r), clamp(g), clamp(b));
    }

    private static int clamp(double value) {
        // Math.round rounds halves up, then the value is held to 0..255: 330 becomes 255, -75
        // becomes 0 and 127.5 becomes 128.
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }

    private static double grey(int r, int g, int b) {
        // The weights sum to 1, so white keeps grey level 255; for (200, 40, 90) the level is
        // 93.52.
        return 0.299 * r + 0.587 * g + 0.114 * b;
    }

    /** Adds value to red, green and blue. */
    public Bitmap adjustBrightness(Bitmap src, int value) {
        // A negative value darkens: (250, 128, 5) with -80 gives (170, 48, -75), clamped to (170,
        // 48, 0).
        return map(src, (r, g, b) -> rgb(r + value, g + value, b + value));
    }

    /** Multiplies each channel by its factor. */
    public Bitmap applyColorFactors(Bitmap src, double red, double green, double blue) {
        return map(src, (r, g, b) -> rgb(r * red, g * green, b * blue));
    }

    /** Makes each pixel one grey level, then raises each channel by depth times its factor. */
    public Bitmap applyColorToning(Bitmap src, int depth, double red, double green, double blue) {
        return map(src, (r, g, b) -> {
            double grey = grey(r, g, b);
            // Depth 0 leaves all three channels at the grey level, which is how applyGreyscale
            // gets its result; (200, 40, 90) with depth 10 and factors 1.5, 0.6, 0.12 becomes
            // 93.52 plus 15, 6 and 1.2, so (109, 100, 95).
            return rgb(grey + depth * red, grey + depth * green, grey + depth * blue);
        });
    }

    /**
     * Turns each colour by degrees around the grey axis of the colour cube, so greys stay and a
     * turn of 120 degrees takes red to green, green to blue and blue to red.
     */
    public Bitmap applyHue(Bitmap src, double degrees) {
        double cos = Math.cos(Math.toRadians(degrees));
        double sin = Math.sin(Math.toRadians(degrees));
        // The matrix rows are rotations of (same, before, after), and each row sums to cos + (1 -
        // cos) = 1, so a grey (v, v, v) stays v. At 120 degrees cos is -0.5 and sin 0.866, giving
        // same 0, before 0 and after 1, so (200, 40, 90) becomes (90, 200, 40); at 0 degrees same
        // is 1 and the other two are 0.
        double same = cos + (1 - cos) / 3;
        double before = (1 - cos) / 3 - sin / Math.sqrt(3);
        double after = (1 - cos) / 3 + sin / Math.sqrt(3);
        return map(src, (r, g, b) -> rgb(same * r + before * g + after * b,
                after * r + same * g + before * b,
                before * r + after * g + same * b));
    }

    /** Posterizes: each channel becomes the nearest of levels evenly spaced values. */
    public Bitmap applyLevelEffect(Bitmap src, int levels) {
        // step is the gap between levels: 10 levels give 255 / 9 = 28.33, and a channel of 200
        // becomes round(7.06) * 28.33 = 198.3, so 198.
        double step = 255.0 / (levels - 1);
        return map(src, (r, g, b) -> rgb(Math.round(r / step) * step, Math.round(g / step) * step,
                Math.round(b / step) * step));
    }

    /** Shades the picture with color: each channel is scaled by that channel of the colour. */
    public Bitmap applyColorShade(Bitmap src, int color) {
        // Only the colour's red, green and blue are read, each as a factor from 0 to 1; Color.CYAN
        // gives 0, 1, 1 and removes red entirely.
        return applyColorFactors(src, Color.red(color) / 255.0, Color.green(color) / 255.0,
                Color.blue(color) / 255.0);
    }

    /** Lays the tint colour over the picture with strength alpha, from 0 (none) to 255 (all). */
    public Bitmap applyTint(Bitmap src, int alpha) {
        // A straight blend toward TINT_COLOR: at 100, a is 0.392 and red 200 moves to 200 + 55 *
        // 0.392 = 221.6, so 222.
        double a = alpha / 255.0;
        return map(src, (r, g, b) -> rgb(r + (Color.red(TINT_COLOR) - r) * a,
                g + (Color.green(TINT_COLOR) - g) * a, b + (Color.blue(TINT_COLOR) - b) * a));
    }

    /** Greyscale: toning with no depth. */
    public Bitmap applyGreyscale(Bitmap src) {
        return applyColorToning(src, 0, 0, 0, 0);
    }

    /** Sepia. */
    public Bitmap applySepia(Bitmap src) {
        // The red and green rows weigh more than 1 in total (1.351 and 1.203) and blue less
        // (0.937), so white becomes (255, 255, 239).
        return map(src, (r, g, b) -> rgb(0.393 * r + 0.769 * g + 0.189 * b,
                0.349 * r + 0.686 * g + 0.168 * b, 0.272 * r + 0.534 * g + 0.131 * b));
    }

    /** Negative. */
    public Bitmap applyNegative(Bitmap src) {
        return map(src, (r, g, b) -> rgb(255 - r, 255 - g, 255 - b));
    }

    /** Black and white: each pixel white where its grey level passes the middle, else black. */
    public Bitmap applyBlackAndWhite(Bitmap src) {
        // A grey level of exactly 128 already counts as white; map then replaces the returned
        // colour's alpha with the source's.
        return map(src, (r, g, b) -> grey(r, g, b) >= 128 ? Color.WHITE : Color.BLACK);
    }

    /** Solarize: the channels above the middle are inverted. */
    public Bitmap applySolarize(Bitmap src) {
        // A channel of exactly 128 is kept and 129 becomes 126, so the curve folds back at the
        // middle.
        return map(src, (r, g, b) -> rgb(r > 128 ? 255 - r : r, g > 128 ? 255 - g : g,
                b > 128 ? 255 - b : b));
    }

    /** Cool: less red, more blue. */
    public Bitmap applyCool(Bitmap src) {
        // Blue values above 182 reach 255 after the 1.4 factor, since 182.14 * 1.4 = 255.
        return applyColorFactors(src, 0.8, 1.0, 1.4);
    }

    /** Warm: more red, less blue. */
    public Bitmap applyWarm(Bitmap src) {
        // Red values above 196 reach 255 after the 1.3 factor.
        return applyColorFactors(src, 1.3, 1.1, 0.7);
    }

    /** Lift: a square-root curve that brightens the dark tones most. */
    public Bitmap applyLift(Bitmap src) {
        // 64 becomes sqrt(0.251) * 255 = 127.7, so 128, while 0 and 255 stay where they are.
        return map(src, (r, g, b) -> rgb(Math.sqrt(r / 255.0) * 255, Math.sqrt(g / 255.0) * 255,
                Math.sqrt(b / 255.0) * 255));
    }

    /** Red and blue swapped. */
    public Bitmap swapRedAndBlue(Bitmap src) {
        return map(src, (r, g, b) -> rgb(b, g, r));
    }

    /** Faded: every channel squeezed into the middle half of its range. */
    public Bitmap applyFade(Bitmap src) {
        // 0 becomes 64 and 255 becomes 191.5, rounded to 192, so no channel reaches pure black or
        // white.
        return map(src, (r, g, b) -> rgb(64 + r / 2.0, 64 + g / 2.0, 64 + b / 2.0));
    }
}
