/*
 * Drives Effects in Robolectric the way the erase step does: start() puts a 40x40 two-colour
 * picture with a transparent top row into the application's editedBitmap and builds the activity.
 * Each test then clicks strip items and buttons by id and reads the results back from the preview
 * ImageView, the background of rl_final, the dialogs and the started intents. Effect results
 * arrive through the main looper, so tests that wait for them sleep and idle the looper in turns.
 * MediaStoreProvider answers gallery content URIs from two static fields that the gallery test
 * sets.
 */
package background.erase.developer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import background.erase.util.ShareData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** Tests of the Effects screen, started as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class EffectsTest {

    /**
     * LEFT fills columns 0 to 19 and RIGHT columns 20 to 39 below row 0; the expected colours in
     * the tests are computed from these values.
     */
    private static final int LEFT = Color.rgb(100, 80, 60);
    private static final int RIGHT = Color.rgb(40, 160, 220);

    private Bitmap picture;
    private Effects effects;

    /** The erase step's cut-out: two colours, with a transparent top row. */
    @Before
    public void start() {
        picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(LEFT);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 40; y++) {
                // Row 0 is transparent, so a pixel at y 0 shows whether an effect keeps alpha,
                // while (5, 5) lies in LEFT and (30, 5) and (20, 20) lie in RIGHT.
                picture.setPixel(x, y, y == 0 ? Color.TRANSPARENT : x < 20 ? LEFT : RIGHT);
            }
        }
        ((Eraser) RuntimeEnvironment.getApplication()).editedBitmap = picture;
        // The picture must be in editedBitmap before the build, since setup() runs onCreate, which
        // puts it in the preview.
        effects = Robolectric.buildActivity(Effects.class).setup().get();
    }

    private View view(int id) {
        return effects.findViewById(id);
    }

    /**
     * The child at index of a strip's ViewGroup, in the order the items were added.
     */
    private View item(int stripId, int index) {
        return ((ViewGroup) view(stripId)).getChildAt(index);
    }

    /**
     * tapEffect compares this bitmap's identity, not its pixels, to tell when a new result has
     * arrived.
     */
    private Bitmap preview() {
        return ((BitmapDrawable) ((ImageView) view(R.id.img_fx_applied)).getDrawable()).getBitmap();
    }

    private Bitmap backgroundBitmap() {
        return ((BitmapDrawable) view(R.id.rl_final).getBackground()).getBitmap();
    }

    /**
     * Runs every task queued on the main looper, including results handed back by effect workers
     * and dialog updates.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Alpha must match exactly and each colour channel within 2, which leaves room for rounding in
     * blends.
     */
    private static void assertColor(int expected, int actual) {
        assertEquals(Color.alpha(expected), Color.alpha(actual));
        assertEquals(Color.red(expected), Color.red(actual), 2);
        assertEquals(Color.green(expected), Color.green(actual), 2);
        assertEquals(Color.blue(expected), Color.blue(actual), 2);
    }

    /** Moves a slider as a finger does: its value while dragging, then the release. */
    private void slide(int seekBarId, int progress) {
        SeekBar seekBar = (SeekBar) view(seekBarId);
        seekBar.setProgress(progress);
        // setProgress alone reports no end of dragging, so the listener that the shadow recorded
        // gets onStopTrackingTouch by hand, and the preview is checked only after that call.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
    }

    /** Taps an effect thumbnail and waits until its worker hands the result to the preview. */
    private void tapEffect(int index) throws InterruptedException {
        Bitmap before = preview();
        item(R.id.ll_fx_effect, index).performClick();
        // At most 1000 rounds of 10 ms; the loop ends as soon as preview() returns a different
        // bitmap object than before.
        for (int i = 0; i < 1000 && preview() == before; i++) {
            Thread.sleep(10);
            idle();
        }
    }

    private static MotionEvent touch(int action, float... xy) {
        // xy holds one x, y pair per pointer, and pointer i gets id i, so the first pair is always
        // pointer 0.
        int count = xy.length / 2;
        int[] ids = new int[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            ids[i] = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down and event time are both now; the trailing arguments are meta state 0, x and y
        // precision 1, then device, edge flags, source and flags 0.
        return MotionEvent.obtain(now, now, action, count, ids, coords, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void opensWithThePictureAndFilledStrips() {
        // sameAs compares size, config and pixels, so onCreate must show the erase step's picture
        // unchanged.
        assertTrue(preview().sameAs(picture));
        // 26 effect thumbnails, and 21 background options, the length of ShareData.bgOptionIcons.
        assertEquals(26, ((ViewGroup) view(R.id.ll_fx_effect)).getChildCount());
        assertEquals(ShareData.lightOverlays.length, ((ViewGroup) view(R.id.ll_fx_light)).getChildCount());
        assertEquals(21, ((ViewGroup) view(R.id.ll_bg_option)).getChildCount());
        assertEquals(ShareData.patternImages.length, ((ViewGroup) view(R.id.ll_bg_pattern)).getChildCount());
        assertEquals(View.VISIBLE, view(R.id.scroll_bg_options).getVisibility());
        Bitmap[] thumbnails = new Bitmap[26];
        for (int i = 0; i < 26; i++) {
            ImageView image = item(R.id.ll_fx_effect, i).findViewById(R.id.img_layout);
            thumbnails[i] = ((BitmapDrawable) image.getDrawable()).getBitmap();
        }
        // Thumbnail 0 is the unfiltered one, so every other thumbnail must differ from it
        // somewhere.
        for (int i = 1; i < 26; i++) {
            assertFalse("effect " + i + " looks unfiltered", thumbnails[i].sameAs(thumbnails[0]));
        }
    }

    /** Answers the gallery's content URI with the path of the picture file, or with no path. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static so that the test can set them before Robolectric builds the provider; withPath
         * must be true again after a test, which the gallery test ensures with a finally block.
         */
        static String path;
        static boolean withPath = true;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // With withPath the one-row cursor holds the file path under MediaStore's DATA column;
            // without it there is only an _id column holding 7, so a path lookup finds nothing and
            // the picture has to be read through openFile.
            MatrixCursor cursor = new MatrixCursor(new String[]{withPath ? MediaStore.Images.Media.DATA : "_id"});
            cursor.addRow(new Object[]{withPath ? path : 7});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Every URI opens the same file, read-only.
            return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void galleryAnswerBecomesTheBackgroundOnlyWhenOk() throws Exception {
        Bitmap photo = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.MAGENTA);
        // The photo is 8 by 6 and all magenta, so its width and any one pixel identify it as the
        // background.
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MediaStoreProvider.path = file.getPath();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");

        item(R.id.ll_bg_option, 0).performClick();
        // Option 0 starts an activity for result with request code 1, and the ACTION_PICK intent
        // travels inside the started intent's EXTRA_INTENT.
        IntentForResult pick = shadowOf(effects).getNextStartedActivityForResult();
        assertEquals(1, pick.requestCode);
        assertEquals(Intent.ACTION_PICK,
                ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Intent answer = new Intent().setData(Uri.parse("content://media/external/images/media/7"));

        // A cancelled answer must leave rl_final with no background, even though it carries a URI.
        shadowOf(effects).receiveResult(pick.intent, Activity.RESULT_CANCELED, answer);
        assertNull(view(R.id.rl_final).getBackground());

        shadowOf(effects).receiveResult(pick.intent, Activity.RESULT_OK, answer);
        assertEquals(8, backgroundBitmap().getWidth());
        assertColor(Color.MAGENTA, backgroundBitmap().getPixel(3, 3));

        // a provider with no file path column: the picture is read from the URI itself
        view(R.id.rl_final).setBackground(null);
        // The background was cleared just above, so only this answer can set it again; the finally
        // puts withPath back because the static field outlives this test.
        MediaStoreProvider.withPath = false;
        try {
            shadowOf(effects).receiveResult(pick.intent, Activity.RESULT_OK, answer);
        } finally {
            MediaStoreProvider.withPath = true;
        }
        assertEquals(8, backgroundBitmap().getWidth());
        assertColor(Color.MAGENTA, backgroundBitmap().getPixel(3, 3));
    }

    @Test
    public void backgroundOptionsSetPatternsImagesAndTransparency() {
        // Option 4 is the first plain background and maps to bgImages[0], the offset of 4 that
        // ShareData describes.
        item(R.id.ll_bg_option, 4).performClick();
        assertTrue(backgroundBitmap().sameAs(BitmapFactory.decodeResource(effects.getResources(), ShareData.bgImages[0])));

        item(R.id.ll_bg_option, 1).performClick();
        assertEquals(View.VISIBLE, view(R.id.scroll_bg_pattern).getVisibility());
        item(R.id.ll_bg_pattern, 2).performClick();
        BitmapDrawable pattern = (BitmapDrawable) view(R.id.rl_final).getBackground();
        assertEquals(Shader.TileMode.REPEAT, pattern.getTileModeX());
        assertTrue(pattern.getBitmap().sameAs(BitmapFactory.decodeResource(effects.getResources(), ShareData.patternImages[2])));
        // A second tap on option 1 hides the pattern strip again: the option toggles it.
        item(R.id.ll_bg_option, 1).performClick();
        assertEquals(View.GONE, view(R.id.scroll_bg_pattern).getVisibility());

        // Option 3 sets a transparent ColorDrawable rather than removing the background.
        item(R.id.ll_bg_option, 3).performClick();
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) view(R.id.rl_final).getBackground()).getColor());
    }

    /** Opens the colour picker from the options strip. */
    private AlertDialog openColorPicker() {
        item(R.id.ll_bg_option, 2).performClick();
        // The picker is the newest dialog Robolectric recorded, an AlertDialog from the ambilwarna
        // library whose views touchFullColour reaches by id.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Runs queued main-looper work so the dialog's views have their size before
        // touchFullColour reads a width.
        idle();
        return picker;
    }

    /** Touches the top right corner of the saturation and value square: full colour. */
    private static void touchFullColour(AlertDialog picker) {
        View satVal = picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
        // width - 1 keeps the touch inside the view; the top right of the square is full
        // saturation and full value, and the next test expects Color.RED from it on first opening.
        float right = satVal.getWidth() - 1;
        satVal.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, right, 0));
        satVal.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, right, 0));
    }

    private void press(AlertDialog picker, int button) {
        // button is one of AlertDialog's BUTTON_ constants; idle lets the click listener and the
        // dismissal run.
        picker.getButton(button).performClick();
        idle();
    }

    @Test
    public void colorPickerOkSetsAndRemembersTheColourAndCancelChangesNothing() {
        AlertDialog picker = openColorPicker();
        touchFullColour(picker);
        // Cancel after a touch must leave rl_final without any background.
        press(picker, AlertDialog.BUTTON_NEGATIVE);
        assertNull(view(R.id.rl_final).getBackground());

        picker = openColorPicker();
        touchFullColour(picker);
        press(picker, AlertDialog.BUTTON_POSITIVE);
        int chosen = ((ColorDrawable) view(R.id.rl_final).getBackground()).getColor();
        assertColor(Color.RED, chosen);

        // opens on the remembered colour
        press(openColorPicker(), AlertDialog.BUTTON_POSITIVE);
        // OK with no touch returns the picker's starting colour, so equality with chosen shows
        // that the picker reopened on it.
        assertColor(chosen, ((ColorDrawable) view(R.id.rl_final).getBackground()).getColor());
    }

    @Test
    public void effectTapShowsTheFilteredPictureBehindAProgressDialog() throws Exception {
        // Effect 14 is the negative: 255 minus LEFT (100, 80, 60) gives (155, 175, 195), while row
        // 0 stays transparent.
        tapEffect(14);
        assertColor(Color.rgb(155, 175, 195), preview().getPixel(5, 5));
        assertEquals(Color.TRANSPARENT, preview().getPixel(5, 0));
        // The latest dialog is the progress dialog with this message, and it must no longer be
        // showing once the result is in.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Please wait...", shadowOf((ProgressDialog) dialog).getMessage());
        assertFalse(dialog.isShowing());

        // Effect 0 gives back the original pixels, identical to the erase step's picture.
        tapEffect(0);
        assertTrue(preview().sameAs(picture));

        // two quick taps, the first on a slow large picture: the last tap's effect stays, no dialog is left
        effects.effectSourceBitmap = Bitmap.createScaledBitmap(picture, 1200, 1200, false);
        item(R.id.ll_fx_effect, 16).performClick();
        effects.effectSourceBitmap = picture;
        item(R.id.ll_fx_effect, 14).performClick();
        // Waits up to 500 rounds of 10 ms until the preview is 40 wide, is no longer LEFT at (5,
        // 5) and no dialog shows; a 1200-wide result of effect 16 shown last would keep the width
        // check failing.
        for (int i = 0; i < 500 && (preview().getWidth() != 40 || preview().getPixel(5, 5) == LEFT || dialogShowing()); i++) {
            Thread.sleep(10);
            idle();
        }
        assertFalse(dialogShowing());
        assertColor(Color.rgb(155, 175, 195), preview().getPixel(5, 5));
    }

    /**
     * Looks at every dialog Robolectric recorded as shown, so a dialog left open by either tap
     * counts.
     */
    private static boolean dialogShowing() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void slidersRebuildThePreviewInTheirFixedOrder() throws Exception {
        slide(R.id.seekbar_brightness, 40);
        slide(R.id.seekbar_contrast, 2);
        // Brightness moves again after contrast, to the same value, so a preview built in the
        // order the sliders were last touched would give 100 * 2 - 127.5 + 40 = 112.5 for red
        // instead of 152.5.
        slide(R.id.seekbar_brightness, 40);
        // brightness first: (100 + 40) * 2 - 127.5, not 100 * 2 - 127.5 + 40
        assertColor(Color.rgb(152, 112, 72), preview().getPixel(5, 5));

        // After the negative, red is (155 + 40) * 2 - 127.5 = 262.5, green 302.5 and blue 342.5,
        // all held at 255.
        tapEffect(14);
        // the same sliders on the negative (155, 175, 195), clamped
        assertColor(Color.rgb(255, 255, 255), preview().getPixel(5, 5));

        // With brightness and contrast back at 0 and saturation at 0, a RIGHT pixel must come out
        // grey, its three channels within 1 of each other.
        slide(R.id.seekbar_brightness, 0);
        slide(R.id.seekbar_contrast, 0);
        slide(R.id.seekbar_saturation, 0);
        int grey = preview().getPixel(30, 5);
        assertEquals(Color.red(grey), Color.green(grey), 1);
        assertEquals(Color.green(grey), Color.blue(grey), 1);
    }

    @Test
    public void lightTapOverlaysTheLight() {
        // Light 0 leaves the bottom left pixel (1, 39) as it was; over RIGHT the red becomes 40 +
        // (255 - 40) * 160 / 255 = 174.9, hence 175.
        item(R.id.ll_fx_light, 0).performClick();
        assertColor(picture.getPixel(1, 39), preview().getPixel(1, 39));
        // light_1 (255, 240, 120) at alpha 160 over RIGHT (40, 160, 220)
        assertColor(Color.rgb(175, 210, 157), preview().getPixel(20, 20));
    }

    @Test
    public void oneFingerDragsAndTwoFingersZoomAndRotate() {
        ImageView image = (ImageView) view(R.id.img_fx_applied);
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 30, 50));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 30, 50));
        Matrix expected = new Matrix();
        // One finger from (10, 10) to (30, 50) gives a plain translation by (20, 40), compared
        // exactly through Matrix.equals.
        expected.postTranslate(20, 40);
        assertEquals(expected, image.getImageMatrix());

        image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN, 100, 100, 200, 100));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 100, 300));
        // The fingers start 100 apart at (100, 100) and (200, 100) and end 200 apart, so the scale
        // is 2 about their starting midpoint (150, 100).
        expected.postScale(2, 2, 150, 100);
        // The finger pair turns from pointing along +x to pointing along +y, a quarter turn; -90 -
        // 180 = -270 degrees about the view's centre is that same quarter turn.
        expected.postRotate(-90 - 180, image.getWidth() / 2, image.getHeight() / 2);
        float[] want = new float[9];
        float[] got = new float[9];
        expected.getValues(want);
        image.getImageMatrix().getValues(got);
        // Compared entry by entry within 0.01, because the rotation's sines and cosines are not
        // exact in float.
        for (int i = 0; i < 9; i++) {
            assertEquals(want[i], got[i], 0.01);
        }
    }

    @Test
    public void toolButtonsShowTheirOwnPanel() {
        // Each tool button is paired with the one panel it must show; a click on it must hide
        // every other panel and the background options.
        int[][] buttonAndPanel = {{R.id.fx_saturation, R.id.ll_saturation}, {R.id.fx_tint, R.id.ll_tint},
                {R.id.fx_contrast, R.id.ll_contrast}, {R.id.fx_effects, R.id.scroll_fx_effect},
                {R.id.fx_light, R.id.scroll_fx_light}, {R.id.fx_brightness, R.id.ll_brightness},
                {R.id.fx_hue, R.id.ll_hue}};
        for (int[] pair : buttonAndPanel) {
            view(pair[0]).performClick();
            for (int[] other : buttonAndPanel) {
                assertEquals(other == pair ? View.VISIBLE : View.GONE, view(other[1]).getVisibility());
            }
            assertEquals(View.GONE, view(R.id.scroll_bg_options).getVisibility());
        }
        // tint and brightness request an interstitial ad: the stand-in shows none
        assertNull(shadowOf(effects).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());

        // The background button shows the options strip and hides ll_hue, the last tool panel
        // opened; a second click hides both the options and the pattern strip that option 1
        // opened.
        view(R.id.btn_background).performClick();
        assertEquals(View.VISIBLE, view(R.id.scroll_bg_options).getVisibility());
        assertEquals(View.GONE, view(R.id.ll_hue).getVisibility());
        item(R.id.ll_bg_option, 1).performClick();
        view(R.id.btn_background).performClick();
        assertEquals(View.GONE, view(R.id.scroll_bg_options).getVisibility());
        assertEquals(View.GONE, view(R.id.scroll_bg_pattern).getVisibility());
    }

    @Test
    public void doneSavesTheScreenAndOpensTheAlbum() {
        // A bitmap background is set first, so the saved screen has something behind the picture
        // to check.
        item(R.id.ll_bg_option, 4).performClick();
        view(R.id.fx_done).performClick();

        // finalBitmap covers the whole rl_final layout at its size: (5, 5) falls inside the 40x40
        // picture and shows LEFT, while (100, 100) lies outside it and shows the background.
        Bitmap result = ((Eraser) effects.getApplication()).finalBitmap;
        View finalLayout = view(R.id.rl_final);
        assertEquals(finalLayout.getWidth(), result.getWidth());
        assertEquals(finalLayout.getHeight(), result.getHeight());
        assertColor(LEFT, result.getPixel(5, 5));
        assertColor(backgroundBitmap().getPixel(0, 0), result.getPixel(100, 100));

        // Exactly one file is expected after the single save, and since PNG is lossless it must
        // decode to finalBitmap pixel for pixel.
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        assertTrue(BitmapFactory.decodeFile(saved[0].getPath()).sameAs(result));

        // The started intent names Album_Activity; building that activity from it must show
        // finalBitmap as the content view's only child.
        Intent album = shadowOf(effects).getNextStartedActivity();
        assertEquals(Album_Activity.class.getName(), album.getComponent().getClassName());
        Album_Activity albumActivity = Robolectric.buildActivity(Album_Activity.class, album).setup().get();
        ImageView shown = (ImageView) ((ViewGroup) albumActivity.findViewById(android.R.id.content)).getChildAt(0);
        assertNotNull(shown.getDrawable());
        assertTrue(((BitmapDrawable) shown.getDrawable()).getBitmap().sameAs(result));
    }
}
