/*
 * Runs the final editing screen: it takes the edited bitmap from the application object and lets
 * the user pick one of 26 whole-image effects, adjust brightness, contrast, saturation, tint and
 * hue, add a light overlay, and set a background behind the image, then saves a capture of the
 * composed layout. Tapped effects run on worker threads that write effectBitmap. Every other
 * change re-runs refreshPreview on the UI thread, which rebuilds the preview from sourceBitmap or
 * effectBitmap through a fixed chain of filters. Background choices change finalLayout's
 * background directly and leave the image bitmaps alone. A touch listener on the preview drags,
 * scales and rotates it through an image matrix.
 */
package background.erase.developer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import background.erase.util.ImageSaver;
import background.erase.util.ShareData;
import background.erase.filter.ImageFilters;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import yuku.ambilwarna.AmbilWarnaDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Serves as its own click listener for the toolbar buttons and its own touch listener for the
 * preview image, while each thumbnail strip gives its items their own anonymous listeners.
 */
public class Effects extends Activity implements View.OnClickListener, OnTouchListener {

    /**
     * Flags that switch on the optional stages of refreshPreview; each is set by the first release
     * of its slider or, for light, by a tap, and nothing in this class clears it again.
     */
    boolean lightEnabled = false;
    boolean saturationEnabled = false;
    boolean tintEnabled = false;
    boolean hueEnabled = false;
    RelativeLayout finalLayout;
    /**
     * Options used only when decoding light overlay resources in refreshPreview.
     */
    BitmapFactory.Options decodeOptions;
    /**
     * Starting color of the background picker; each confirmed pick updates it, so the picker
     * reopens on the last chosen color.
     */
    int tintColor;
    LinearLayout bgOptionLayout, bgPatternLayout;
    ImageView appliedImageView;
    /**
     * All four start as the same bitmap from the application object; sourceBitmap is the base for
     * effect 0 and for the preview before any effect is tapped, and effectSourceBitmap is what
     * tapped effects filter.
     */
    Bitmap sourceBitmap, effectSourceBitmap, thumbnail, initialBitmap;
    ProgressDialog progressDialog;
    /** The worker of the last tapped effect, which the next one waits for. */
    Thread effectWorker;
    /**
     * Filled by buildThumbnails; list position i is the effect index i that applyEffect runs when
     * that thumbnail is tapped.
     */
    private ArrayList<Bitmap> thumbnails = null;
    LinearLayout effectLayout, lightLayout;
    /**
     * effectBitmap holds the latest effect result, which refreshPreview starts from once
     * useEffectBitmap is true; pickedBitmap holds the last gallery image set as background.
     */
    Bitmap effectBitmap = null, pickedBitmap;
    ImageFilters imageFilters;
    /**
     * Slider values are stored here as the sliders move and read by refreshPreview; tintAlpha
     * starts at 55.
     */
    int brightness = 0;
    int tintAlpha = 55;
    SeekBar brightnessSeekBar, contrastSeekBar, saturationSeekBar, tintSeekBar, hueSeekBar;
    float zoom = 0;
    /**
     * contrast is half the contrast slider's progress and saturation a quarter of its slider's
     * progress, as set by the listeners in onCreate.
     */
    float contrast = 0, saturation = 0, hue = 0;
    /**
     * Turned on by the first effect tap so the preview chain starts from effectBitmap instead of
     * sourceBitmap.
     */
    boolean useEffectBitmap = false;
    /**
     * Index into ShareData.lightOverlays of the last tapped light option.
     */
    int overlayIndex;
    private InterstitialAd interstitialAd;
    /**
     * matrix is the live transform on the preview; savedMatrix is the transform at the start of
     * the current gesture, and each move rebuilds matrix from it so deltas are measured from the
     * gesture start and do not compound.
     */
    private Matrix matrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * Gesture state: DRAG after the first finger goes down, ZOOM after a second finger lands more
     * than 10 px from the first, NONE after any finger lifts.
     */
    private int mode = NONE;
    /**
     * start is the first finger's position at touch down; mid is the midpoint between two fingers
     * and serves as the pivot for scaling.
     */
    private PointF start = new PointF();
    private PointF mid = new PointF();
    /**
     * Finger spacing and angle captured when the second finger lands; each later move is compared
     * against them.
     */
    private float oldDist = 1f;
    private float startAngle = 0.0f;
    private float newAngle = 0.0f;
    /**
     * Non-null only between a second finger landing and the next down or up event; onTouch checks
     * only whether it is null.
     */
    private float[] lastPoints = null;

    /**
     * Euclidean distance between the first two pointers, so fingers at (0,0) and (30,40) give 50;
     * the event must carry at least two pointers.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Scales each color channel about mid grey with a color matrix, so channel v becomes scale*v +
     * translate and the filter clamps the result to 0..255. With cont 1, scale is 2 and translate
     * is -127.5: 127.5 stays 127.5, 200 becomes 272.5 and clamps to 255, and 50 becomes -27.5 and
     * clamps to 0. With cont 0 the matrix is the identity. Alpha passes through, and the result is
     * a new ARGB_8888 bitmap the size of src.
     */
    private Bitmap applyContrast(Bitmap src, float cont) {

        Bitmap bmOut = Bitmap.createBitmap(src.getWidth(), src.getHeight(),
                Config.ARGB_8888);
        float scale = cont + 1.f;
        float translate = (-.5f * scale + .5f) * 255.f;
        ColorMatrix cm = new ColorMatrix(new float[]{scale, 0, 0, 0, translate,
                0, scale, 0, 0, translate, 0, 0, scale, 0, translate, 0, 0, 0, 1,
                0});

        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        Canvas canvas = new Canvas(bmOut);
        canvas.drawBitmap(src, 0, 0, paint);
        return bmOut;

    }

    /**
     * Writes the average of the first two pointer positions into point rather than allocating a
     * new PointF.
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Angle of the line from pointer 1 to pointer 0 in degrees, between -180 and 180 as atan2
     * gives it; onTouch only uses differences between two such angles.
     */
    private float rotation(MotionEvent event) {
        double deltaX = event.getX(0) - event.getX(1);
        double deltaY = event.getY(0) - event.getY(1);
        double radians = Math.atan2(deltaY, deltaX);
        return (float) Math.toDegrees(radians);
    }

    /**
     * ColorMatrix.setSaturation gives greyscale at level 0, the unchanged image at 1 and stronger
     * color above 1.
     */
    private Bitmap applySaturation(Bitmap src, float level) {
        Bitmap bmOut = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Config.ARGB_8888);
        Canvas canvas = new Canvas(bmOut);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(level);
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        canvas.drawBitmap(src, 0, 0, paint);
        return bmOut;
    }

    /**
     * Builds one tile per entry of ShareData.patternImages; tapping a tile decodes that pattern
     * and repeats it in both directions as finalLayout's background. Clearing the layout first
     * keeps repeated calls from stacking duplicate tiles.
     */
    private void populateBgPatterns() {
        bgPatternLayout.removeAllViewsInLayout();
        for (int i = 0; i < ShareData.patternImages.length; i++) {
            View view = getLayoutInflater().inflate(
                    R.layout.scroll_layout_items, null);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag set below is the Integer position, so its string form parses back to
                    // the same index.
                    int index = Integer.parseInt(v.getTag().toString());
                    Bitmap bgBmp = BitmapFactory.decodeResource(getResources(), ShareData.patternImages[index]);
                    BitmapDrawable drawable = new BitmapDrawable(getResources(), bgBmp);
                    drawable.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
                    // setBackground exists only from API 16, Jelly Bean, so older versions take
                    // the deprecated setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        finalLayout.setBackgroundDrawable(drawable);
                    } else {
                        finalLayout.setBackground(drawable);
                    }
                }
            });
            ((ImageView) view.findViewById(R.id.img_layout))
                    .setImageResource(ShareData.patternImages[i]);
            view.setTag(i);
            bgPatternLayout.addView(view);
        }
    }

    /**
     * One tile per ShareData.bgOptionIcons entry, each passing its position to applyBgOption, so
     * the icon order must match the cases there.
     */
    private void populateBgOptions() {
        bgOptionLayout.removeAllViewsInLayout();
        for (int i = 0; i < ShareData.bgOptionIcons.length; i++) {
            View view = getLayoutInflater().inflate(
                    R.layout.scroll_layout_items, null);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = Integer.parseInt(v.getTag().toString());
                    if (index != 1) { // option 1 toggles the pattern strip itself
                        findViewById(R.id.scroll_bg_pattern).setVisibility(View.GONE);
                    }
                    applyBgOption(index);
                }
            });
            ((ImageView) view.findViewById(R.id.img_layout))
                    .setImageResource(ShareData.bgOptionIcons[i]);
            view.setTag(i);
            bgOptionLayout.addView(view);
        }
    }

    /**
     * Needs thumbnails built first. Tapping a tile switches the preview chain to effectBitmap and
     * filters effectSourceBitmap with the tile's effect index.
     */
    private void populateEffectThumbnails() {
        effectLayout.removeAllViewsInLayout();
        for (int i = 0; i < thumbnails.size(); i++) {
            View view = getLayoutInflater().inflate(
                    R.layout.scroll_layout_items, null);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = Integer.parseInt(v.getTag().toString());
                    // Set before applyEffect so the refreshPreview that the worker posts starts
                    // from effectBitmap.
                    useEffectBitmap = true;
                    applyEffect(index, effectSourceBitmap);
                }
            });

            ((ImageView) view.findViewById(R.id.img_layout))
                    .setImageBitmap(thumbnails.get(i));

            view.setTag(i);
            effectLayout.addView(view);
        }
    }

    /**
     * Tile images come from lightThumbnails but the loop runs over lightOverlays, so
     * lightThumbnails needs at least as many entries. A tap only records the index and turns the
     * overlay stage on; the overlay itself is decoded in refreshPreview.
     */
    private void populateLightOptions() {
        lightLayout.removeAllViewsInLayout();
        for (int i = 0; i < ShareData.lightOverlays.length; i++) {
            View view = getLayoutInflater().inflate(R.layout.scroll_layout_items, null);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = Integer.parseInt(v.getTag().toString());
                    overlayIndex = index;
                    lightEnabled = true;
                    refreshPreview();
                }
            });
            ((ImageView) view.findViewById(R.id.img_layout)).setImageResource(ShareData.lightThumbnails[i]);
            view.setTag(i);
            lightLayout.addView(view);
        }
    }

    /**
     * Draws firstImage and then secondImage onto a new bitmap of firstImage's size, with
     * secondImage stretched unfiltered to that size, so a 50x50 overlay over a 400x300 image
     * covers all 400x300. With no paint the second image is drawn over the first, and the first
     * shows only through the second's transparent parts.
     */
    public Bitmap overlayBitmaps(Bitmap firstImage, Bitmap secondImage) {
        Bitmap result = Bitmap.createBitmap(firstImage.getWidth(), firstImage.getHeight(), Config.ARGB_8888);
        secondImage = Bitmap.createScaledBitmap(secondImage, result.getWidth(), result.getHeight(), false);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(firstImage, new Matrix(), null);
        canvas.drawBitmap(secondImage, new Matrix(), null);
        return result;
    }

    /**
     * Returns the DATA column of the first row only, which is the file path the media store
     * records for the content URI, or null when the provider gives no such path.
     */
    public String getRealPath(Uri contentUri, Activity activity) {
        String[] proj = {MediaStore.Images.Media.DATA};
        // managedQuery hands the cursor to the activity to manage, so it is not closed here.
        Cursor cursor = activity.managedQuery(contentUri, proj, null, null,
                null);
        // A null cursor and a missing DATA column both give -1, and an empty cursor fails
        // moveToFirst; each case returns null.
        int columnIndex = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        if (columnIndex < 0 || !cursor.moveToFirst()) {
            return null;
        }
        return cursor.getString(columnIndex);
    }


    /**
     * Creates a fresh interstitial and starts loading it on each call, with the ad unit id from
     * the string resource full; the listener is attached after loadAd has been called.
     */
    public void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(Effects.this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.full));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void a() {
                super.a();
                interstitialAd.a();
            }
        });
    }


    /**
     * Maps a tapped option position to a background action. Cases 0 to 3 are fixed actions, and 4
     * to 20 use ShareData.bgImages[index - 4], so option 4 takes bgImages[0] and option 20 takes
     * bgImages[16], which needs at least 17 entries. Positions above 20 do nothing.
     */
    @SuppressWarnings("deprecation")
    protected void applyBgOption(int index) {
        switch (index) {

            case 0: // from gallery
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                // Request code 1 is the one onActivityResult handles, where the picked image
                // replaces finalLayout's background.
                startActivityForResult(Intent.createChooser(intent,
                        "Select File"), 1);
                break;
            case 1: // pattern list
                if (findViewById(R.id.scroll_bg_pattern).getVisibility() == View.GONE) {
                    findViewById(R.id.scroll_bg_pattern).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.scroll_bg_pattern).setVisibility(View.GONE);
                }
                break;
            case 2: // color picker
                showColorPicker(false);
                break;
            case 3: // transparent
                // Clearing the drawable first removes any pattern or picked image before the
                // transparent color is set.
                finalLayout.setBackgroundDrawable(null);
                finalLayout.setBackgroundColor(Color.TRANSPARENT);
                break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20: // other backgrounds
                finalLayout.setBackgroundResource(ShareData.bgImages[index - 4]);
                break;
            default:
                break;
        }
    }

    /**
     * Filters source on a new worker thread into effectBitmap, then refreshes the preview on the
     * UI thread. Effect 0 ignores source and restores sourceBitmap, and indices above 25 match no
     * branch and leave effectBitmap as it was. The branches must stay in step with
     * buildThumbnails, which uses the same filter calls at the same indices.
     */
    public void applyEffect(final int effect, final Bitmap source) {

        // Only a worker still running is waited for, so finished workers are not kept in a chain.
        final Thread previous = effectWorker != null && effectWorker.isAlive() ? effectWorker : null;
        Thread worker = new Thread() {
            @Override
            public void run() {

                // Workers run one at a time in tap order, so each shows and dismisses its own
                // dialog and the last tapped effect is the one left in effectBitmap.
                if (previous != null) {
                    try {
                        previous.join();
                    } catch (InterruptedException e) {
                        // An interrupted wait drops this effect without showing a dialog or
                        // touching effectBitmap.
                        return;
                    }
                }
                // Both dialog steps are posted from this worker to the UI thread in order, so the
                // dismiss below runs after this worker's show.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog = ProgressDialog.show(Effects.this, "Progress", "Please wait...", true);
                    }
                });
                if (effect == 0) {
                    // Effect 0 is the unfiltered image.
                    effectBitmap = sourceBitmap;
                } else if (effect == 1) {
                    effectBitmap = imageFilters.applyGreyscale(source);
                } else if (effect == 2) {
                    effectBitmap = imageFilters.applyColorToning(source, 10, 1.5, 0.6, 0.12);
                } else if (effect == 3) {
                    effectBitmap = imageFilters.applyColorToning(source, 10, 0.88, 2.45, 1.43);
                } else if (effect == 4) {
                    effectBitmap = imageFilters.applyColorToning(source, 10, 1.2, 0.87, 2.1);
                } else if (effect == 5) {
                    effectBitmap = imageFilters.applyHue(source, 70.0);
                } else if (effect == 6) {
                    effectBitmap = imageFilters.adjustBrightness(source, 80);
                } else if (effect == 7) {
                    effectBitmap = imageFilters.applyColorFactors(source, 1.8, 1.8, 1.8);
                } else if (effect == 8) {
                    effectBitmap = imageFilters.applySepia(source);
                } else if (effect == 9) {
                    effectBitmap = imageFilters.applyLevelEffect(source, 10);
                } else if (effect == 10) {
                    effectBitmap = imageFilters.applyColorShade(source, Color.CYAN);
                } else if (effect == 11) {
                    effectBitmap = imageFilters.applyColorShade(source, Color.YELLOW);
                } else if (effect == 12) {
                    effectBitmap = imageFilters.applyColorShade(source, Color.GREEN);
                } else if (effect == 13) {
                    effectBitmap = imageFilters.applyTint(source, 100);
                } else if (effect == 14) {
                    effectBitmap = imageFilters.applyNegative(source);
                } else if (effect == 15) {
                    effectBitmap = imageFilters.applyBlackAndWhite(source);
                } else if (effect == 16) {
                    effectBitmap = imageFilters.applySolarize(source);
                } else if (effect == 17) {
                    effectBitmap = imageFilters.applyColorFactors(source, 2.0, 1.8, 3.0);
                } else if (effect == 18) {
                    effectBitmap = imageFilters.applyColorFactors(source, 2.0, 2.5, 1.8);
                } else if (effect == 19) {
                    effectBitmap = imageFilters.applyColorFactors(source, 3.0, 2.0, 1.8);
                } else if (effect == 20) {
                    effectBitmap = imageFilters.applyColorFactors(source, 2.8, 3.0, 3.0);
                } else if (effect == 21) {
                    effectBitmap = imageFilters.applyCool(source);
                } else if (effect == 22) {
                    effectBitmap = imageFilters.applyWarm(source);
                } else if (effect == 23) {
                    effectBitmap = imageFilters.applyLift(source);
                } else if (effect == 24) {
                    effectBitmap = imageFilters.swapRedAndBlue(source);
                } else if (effect == 25) {
                    effectBitmap = imageFilters.applyFade(source);
                }
                // refreshPreview is posted here instead of running on the worker because it sets
                // the ImageView.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshPreview();
                        progressDialog.dismiss();
                    }
                });
            }
        };
        // Recorded before start so the next tap waits on this worker.
        effectWorker = worker;
        worker.start();
    }

    /**
     * Opens the picker at tintColor; OK paints finalLayout with the chosen color and keeps it for
     * the next opening, and cancel leaves everything as it was. supportsAlpha goes straight to the
     * dialog, and applyBgOption passes false.
     */
    void showColorPicker(boolean supportsAlpha) {

        AmbilWarnaDialog colorPicker =
                new AmbilWarnaDialog(this, tintColor, supportsAlpha, new AmbilWarnaDialog.OnAmbilWarnaListener() {

                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {
                        // cancel was selected by the user
                    }

                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        tintColor = color;
                        finalLayout.setBackgroundColor(color);
                    }
                });
        colorPicker.show();
    }


    /**
     * Rebuilds the preview on each call: brightness and contrast always, then saturation, tint and
     * hue once their flags are set, then the light overlay on top. The chain always starts from
     * sourceBitmap or effectBitmap and each stage takes the previous stage's output, so slider
     * values replace rather than stack. Moving the overlay earlier would put it through the color
     * stages.
     */
    public void refreshPreview() {

        Bitmap source = sourceBitmap;

        if (useEffectBitmap) {
            source = effectBitmap;
        }

        Bitmap brightBitmap = imageFilters.adjustBrightness(source, brightness);

        // Contrast always runs; at its default of 0 it leaves colors unchanged, as traced in
        // applyContrast.
        Bitmap contrastBitmap = applyContrast(brightBitmap, contrast);

        if (saturationEnabled) {
            contrastBitmap = applySaturation(contrastBitmap, saturation);
        }

        if (tintEnabled) {
            contrastBitmap = imageFilters.applyTint(contrastBitmap, tintAlpha);
        }
        if (hueEnabled) {
            contrastBitmap = imageFilters.applyHue(contrastBitmap, hue);
        }

        if (lightEnabled) {
            // The overlay resource is decoded again on every refresh, using decodeOptions.
            Bitmap overlay = BitmapFactory.decodeResource(getResources(), ShareData.lightOverlays[overlayIndex], decodeOptions);
            contrastBitmap = overlayBitmaps(contrastBitmap, overlay);
        }
        appliedImageView.setImageBitmap(contrastBitmap);
    }

    /**
     * Scales sourceBitmap to a filtered 100 by 100 thumbnail, ignoring aspect ratio, and runs each
     * effect on it in index order; the trailing numbers mark the effect index of each entry. All
     * the filtering runs on the calling thread, which in onCreate is the UI thread.
     */
    public void buildThumbnails() {
        thumbnails = new ArrayList<Bitmap>();
        thumbnail = Bitmap.createScaledBitmap(sourceBitmap, 100, 100, true);
        thumbnails.add(thumbnail); // 0
        thumbnails.add(imageFilters.applyGreyscale(thumbnail)); // 1
        thumbnails.add(imageFilters.applyColorToning(thumbnail, 10, 1.5, 0.6,
                0.12)); // 2
        thumbnails.add(imageFilters.applyColorToning(thumbnail, 10, 0.88, 2.45, 1.43)); // 3
        thumbnails.add(imageFilters.applyColorToning(thumbnail, 10, 1.2, 0.87, 2.1)); // 4
        thumbnails.add(imageFilters.applyHue(thumbnail, 70.0)); // 5
        thumbnails.add(imageFilters.adjustBrightness(thumbnail, 80)); // 6
        thumbnails.add(imageFilters.applyColorFactors(thumbnail, 1.8, 1.8, 1.8)); // 7
        thumbnails.add(imageFilters.applySepia(thumbnail)); // 8
        thumbnails.add(imageFilters.applyLevelEffect(thumbnail, 10)); // 9
        thumbnails.add(imageFilters.applyColorShade(thumbnail, Color.CYAN)); // 10
        thumbnails.add(imageFilters.applyColorShade(thumbnail, Color.YELLOW)); // 11
        thumbnails.add(imageFilters.applyColorShade(thumbnail, Color.GREEN)); // 12
        thumbnails.add(imageFilters.applyTint(thumbnail, 100)); // 13
        thumbnails.add(imageFilters.applyNegative(thumbnail)); // 14
        thumbnails.add(imageFilters.applyBlackAndWhite(thumbnail)); // 15
        thumbnails.add(imageFilters.applySolarize(thumbnail)); // 16
        thumbnails.add(imageFilters.applyColorFactors(thumbnail, 2.0, 1.8, 3.0)); // 17
        thumbnails.add(imageFilters.applyColorFactors(thumbnail, 2.0, 2.5, 1.8)); // 18
        thumbnails.add(imageFilters.applyColorFactors(thumbnail, 3.0, 2.0, 1.8)); // 19
        thumbnails.add(imageFilters.applyColorFactors(thumbnail, 2.8, 3.0, 3.0)); // 20
        thumbnails.add(imageFilters.applyCool(thumbnail)); // 21
        thumbnails.add(imageFilters.applyWarm(thumbnail)); // 22
        thumbnails.add(imageFilters.applyLift(thumbnail)); // 23
        thumbnails.add(imageFilters.swapRedAndBlue(thumbnail)); // 24
        thumbnails.add(imageFilters.applyFade(thumbnail)); // 25

    }

    /**
     * Renders finalLayout with its background and children through the drawing cache; the bitmap
     * is made from the cache before destroyDrawingCache frees the cache.
     */
    public Bitmap captureFinalBitmap() {
        finalLayout.buildDrawingCache();
        Bitmap bmp = Bitmap
                .createBitmap(finalLayout.getDrawingCache());
        finalLayout.destroyDrawingCache();

        return bmp;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Only a RESULT_OK reply with request code 1 is handled. The picked file is
                // decoded at full size with default options, or read through the URI when the
                // provider gives no file path.
                case 1: // import background images
                    Uri imgUri = imageReturnedIntent.getData();
                    String path = getRealPath(imgUri, this);
                    try {
                        if (path != null) {
                            pickedBitmap = BitmapFactory.decodeFile(path, new BitmapFactory.Options());
                        } else {
                            InputStream in = getContentResolver().openInputStream(imgUri);
                            pickedBitmap = BitmapFactory.decodeStream(in);
                            // The stream is closed after decoding has read it.
                            in.close();
                        }
                    } catch (IOException e) {
                        // A failed open, such as a missing file, leaves the background unchanged.
                        break;
                    }
                    // Set untiled, unlike the patterns.
                    BitmapDrawable drawable = new BitmapDrawable(getResources(), pickedBitmap);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        finalLayout.setBackgroundDrawable(drawable);
                    } else {
                        finalLayout.setBackground(drawable);
                    }
                    break;
            }
        }
    }


    /**
     * Each fx button hides every other panel and shows its own, so only one control panel is open
     * at a time. The background button instead toggles the option strip and also closes the
     * pattern strip when it closes.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_background:
                findViewById(R.id.ll_hue).setVisibility(View.GONE);
                findViewById(R.id.scroll_fx_light).setVisibility(View.GONE);
                findViewById(R.id.scroll_fx_effect).setVisibility(View.GONE);
                findViewById(R.id.ll_saturation).setVisibility(View.GONE);
                findViewById(R.id.ll_tint).setVisibility(View.GONE);
                findViewById(R.id.ll_contrast).setVisibility(View.GONE);
                findViewById(R.id.ll_brightness).setVisibility(View.GONE);

                if (findViewById(R.id.scroll_bg_options).getVisibility() == View.GONE)
                    findViewById(R.id.scroll_bg_options).setVisibility(View.VISIBLE);
                else {
                    findViewById(R.id.scroll_bg_options).setVisibility(View.GONE);
                    findViewById(R.id.scroll_bg_pattern).setVisibility(View.GONE);
                }
                break;
            case R.id.fx_tint:
                findViewById(R.id.scroll_bg_pattern).setVisibility(View.GONE);
                findViewById(R.id.scroll_bg_options).setVisibility(View.GONE);
                findViewById(R.id.ll_hue).setVisibility(View.GONE);
                findViewById(R.id.scroll_fx_light).setVisibility(View.GONE);
                findViewById(R.id.scroll_fx_effect).setVisibility(View.GONE);
                findViewById(R.id.ll_saturation).setVisibility(View.GONE);
                findViewById(R.id.ll_tint).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_contrast).setVisibility(View.GONE);
                findViewById(R.id.ll_brightness).setVisibility(View.GONE);
                // The tint, brightness and done buttons also start loading a fresh interstitial.
                loadInterstitialAd();
                break;
            case R.id.fx_contrast:
                findViewById(R.id.scroll_bg_pattern).setVisibility(View.GONE);
                findViewById(R.id.scroll_bg_options).setVisibility(View.GONE);
                findViewById(R.id.ll_hue).setVisibility(View.GONE);
                findViewById(R.id.scroll_fx_light).setVisibility(View.GONE);
                findViewById(R.id.scroll_fx_effect).setVisibility(View.GONE);
                findViewById(R.id.ll_saturation).setVisibility(View.GONE);
                findViewById(R.id.ll_tint).setVisibility(View.GONE);
                findViewById(R.id.ll_contrast).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_brightness).setVisibility(View.GONE);
                break;
            case R.id.fx_brightness:
                findViewById(R.id.scroll_bg_pattern).setVisibility(View.GONE);
                findViewById(R.id.scroll_bg_options).setVisibility(View.GONE);
                findViewById(R.id.ll_hue).setVisibility(View.GONE);
                findViewById(R.id.scroll_fx_light).setVisibility(View.GONE);
                findViewById(R.id.scroll_fx_effect).setVisibility(View.GONE);
                findViewById(R.id.ll_saturation).setVisibility(View.GONE);
                findViewById(R.id.ll_tint).setVisibility(View.GONE);
                findViewById(R.id.ll_contrast).setVisibility(View.GONE);
                findViewById(R.id.ll_brightness).setVisibility(View.VISIBLE);
                loadInterstitialAd();
                break;
            case R.id.fx_hue:
                findViewById(R.id.scroll_bg_pattern).setVisibility(View.GONE);
                findViewById(R.id.scroll_bg_options).setVisibility(View.GONE);
                findViewById(R.id.ll_hue).setVisibility(View.VISIBLE);
                findViewById(R.id.scroll_fx_light).setVisibility(View.GONE);
                findViewById(R.id.scroll_fx_effect).setVisibility(View.GONE);
                findViewById(R.id.ll_saturation).setVisibility(View.GONE);
                findViewById(R.id.ll_tint).setVisibility(View.GONE);
                findViewById(R.id.ll_contrast).setVisibility(View.GONE);
                findViewById(R.id.ll_brightness).setVisibility(View.GONE);
                break;
            case R.id.fx_saturation:
                findViewById(R.id.scroll_bg_pattern).setVisibility(View.GONE);
                findViewById(R.id.scroll_bg_options).setVisibility(View.GONE);
                findViewById(R.id.ll_hue).setVisibility(View.GONE);
                findViewById(R.id.scroll_fx_light).setVisibility(View.GONE);
                findViewById(R.id.scroll_fx_effect).setVisibility(View.GONE);
                findViewById(R.id.ll_saturation).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_tint).setVisibility(View.GONE);
                findViewById(R.id.ll_contrast).setVisibility(View.GONE);
                findViewById(R.id.ll_brightness).setVisibility(View.GONE);
                break;
            case R.id.fx_effects:
                findViewById(R.id.scroll_bg_pattern).setVisibility(View.GONE);
                findViewById(R.id.scroll_bg_options).setVisibility(View.GONE);
                findViewById(R.id.ll_hue).setVisibility(View.GONE);
                findViewById(R.id.scroll_fx_light).setVisibility(View.GONE);
                findViewById(R.id.scroll_fx_effect).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_saturation).setVisibility(View.GONE);
                findViewById(R.id.ll_tint).setVisibility(View.GONE);
                findViewById(R.id.ll_contrast).setVisibility(View.GONE);
                findViewById(R.id.ll_brightness).setVisibility(View.GONE);
                break;
            case R.id.fx_light:
                findViewById(R.id.scroll_bg_pattern).setVisibility(View.GONE);
                findViewById(R.id.scroll_bg_options).setVisibility(View.GONE);
                findViewById(R.id.ll_hue).setVisibility(View.GONE);
                findViewById(R.id.scroll_fx_light).setVisibility(View.VISIBLE);
                findViewById(R.id.scroll_fx_effect).setVisibility(View.GONE);
                findViewById(R.id.ll_saturation).setVisibility(View.GONE);
                findViewById(R.id.ll_tint).setVisibility(View.GONE);
                findViewById(R.id.ll_contrast).setVisibility(View.GONE);
                findViewById(R.id.ll_brightness).setVisibility(View.GONE);
                break;
            case R.id.fx_done:
                findViewById(R.id.scroll_bg_pattern).setVisibility(View.GONE);
                findViewById(R.id.scroll_bg_options).setVisibility(View.GONE);
                ((Eraser) getApplication()).finalBitmap = captureFinalBitmap();
                // captureFinalBitmap runs twice, once for the bitmap stored on the application
                // object just above and once for the saved image, and each call rebuilds the
                // drawing cache.
                ImageSaver.save(captureFinalBitmap(), Effects.this);
                // The album screen opens after the save call returns.
                Intent intent = new Intent(Effects.this, Album_Activity.class);
                startActivity(intent);
                loadInterstitialAd();
                break;
            default:
                break;
        }
    }

    /**
     * The order matters: imageFilters and sourceBitmap must be set before buildThumbnails, and the
     * thumbnails must exist before populateEffectThumbnails fills the effect strip.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_effect);

        appliedImageView = findViewById(R.id.img_fx_applied);
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inPurgeable = true;


        // The edited bitmap comes from the application object, and the four image fields below all
        // start as this same bitmap.
        sourceBitmap = ((Eraser) getApplication()).editedBitmap;

        effectSourceBitmap = sourceBitmap;
        effectBitmap = sourceBitmap;
        initialBitmap = sourceBitmap;
        appliedImageView.setImageBitmap(sourceBitmap);
        appliedImageView.setOnTouchListener(this);

        imageFilters = new ImageFilters();
        progressDialog = new ProgressDialog(this);

        effectLayout = findViewById(R.id.ll_fx_effect);
        lightLayout = findViewById(R.id.ll_fx_light);
        bgOptionLayout = findViewById(R.id.ll_bg_option);
        bgPatternLayout = findViewById(R.id.ll_bg_pattern);
        finalLayout = findViewById(R.id.rl_final);

        findViewById(R.id.fx_saturation).setOnClickListener(this);
        findViewById(R.id.fx_tint).setOnClickListener(this);
        findViewById(R.id.fx_contrast).setOnClickListener(this);
        findViewById(R.id.fx_effects).setOnClickListener(this);
        findViewById(R.id.fx_light).setOnClickListener(this);
        findViewById(R.id.fx_brightness).setOnClickListener(this);
        findViewById(R.id.fx_hue).setOnClickListener(this);
        findViewById(R.id.fx_done).setOnClickListener(this);
        findViewById(R.id.btn_background).setOnClickListener(this);
        // The background option strip is the only panel open when the screen starts.
        findViewById(R.id.scroll_bg_options).setVisibility(View.VISIBLE);

        brightnessSeekBar = findViewById(R.id.seekbar_brightness);
        contrastSeekBar = findViewById(R.id.seekbar_contrast);
        saturationSeekBar = findViewById(R.id.seekbar_saturation);
        tintSeekBar = findViewById(R.id.seekbar_tint);
        hueSeekBar = findViewById(R.id.seekbar_hue);

        buildThumbnails();
        populateEffectThumbnails();
        populateLightOptions();

        // Each slider only stores its value while moving and runs the full refreshPreview once on
        // release, so the whole-image filtering runs once per drag.
        brightnessSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                refreshPreview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                brightness = progress;

            }
        });

        contrastSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                refreshPreview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 4 gives contrast 2, a channel scale of 3 in applyContrast.
                contrast = (float) progress / 2;
            }
        });

        saturationSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The stage is switched on at release, after onProgressChanged has stored the
                // value.
                saturationEnabled = true;
                refreshPreview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 4 gives level 1, the unchanged image; progress 0 gives greyscale.
                saturation = (float) progress / 4;
            }
        });

        tintSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tintEnabled = true;
                refreshPreview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tintAlpha = progress;
            }
        });

        hueSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                hueEnabled = true;
                refreshPreview();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Hue is taken as the raw progress value, without scaling.
                hue = progress;
            }
        });
        // The background strips are filled last and depend only on the ShareData arrays and their
        // layouts.
        populateBgOptions();
        populateBgPatterns();
    }

    // drag with one finger, zoom and rotate with two
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true below consumes every event, which keeps the rest of the gesture coming to
        // this listener.
        ImageView view = (ImageView) v;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture starts from the current transform.
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                mode = DRAG;
                lastPoints = null;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = spacing(event);
                // A spacing of 10 px or less is not used as a scale base, since dividing by it
                // would give large jumps; the gesture then stays in DRAG and only the rotation
                // start is recorded.
                if (oldDist > 10f) {
                    savedMatrix.set(matrix);
                    midPoint(mid, event);
                    mode = ZOOM;
                }
                lastPoints = new float[4];
                lastPoints[0] = event.getX(0);
                lastPoints[1] = event.getX(1);
                lastPoints[2] = event.getY(0);
                lastPoints[3] = event.getY(1);
                startAngle = rotation(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting either finger ends the gesture, so with one finger still down, moves do
                // nothing until the next ACTION_DOWN.
                mode = NONE;
                lastPoints = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.set(savedMatrix);
                    // Offsets are measured from the touch-down point and applied to savedMatrix,
                    // so a finger moved 30 px right and 10 px down shifts the image by exactly
                    // that much however many move events arrive.
                    float dx = event.getX() - start.x;
                    float dy = event.getY() - start.y;
                    matrix.postTranslate(dx, dy);
                } else if (mode == ZOOM) {
                    float newDist = spacing(event);
                    if (newDist > 10f) {
                        matrix.set(savedMatrix);
                        // Fingers 100 px apart at the second touch and 150 px apart now give scale
                        // 1.5 about the midpoint recorded at the second touch.
                        float scale = newDist / oldDist;
                        matrix.postScale(scale, scale, mid.x, mid.y);
                        // Only here is the matrix reset to savedMatrix, so only here is it rotated.
                        if (lastPoints != null && event.getPointerCount() == 2) {
                            newAngle = rotation(event);
                            float angle = newAngle - startAngle;
                            // The rotation pivots on the view's centre, not on the finger
                            // midpoint; the integer division drops any half pixel of width or
                            // height.
                            matrix.postRotate(angle, view.getWidth() / 2, view.getHeight() / 2);
                        }
                    }
                }
                break;
            default:
                break;
        }
        // The matrix is applied on every event, including down and up, where it is unchanged.
        view.setImageMatrix(matrix);
        return true;
    }

}
