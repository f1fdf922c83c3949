/*
 * Drives the Effects screen once on a real picture and prints what it built: the picture's size,
 * the item count of each strip and the path of the PNG that the done button wrote. The picture
 * goes into the application's editedBitmap before the activity is built, because Effects shows it
 * from the start. Public storage is redirected first, so the save lands under the build's target
 * folder.
 */
package background.erase.developer;

import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.ViewGroup;

import java.io.File;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the Effects screen with Robolectric as the Android host, as the app's erase step does:
 * mvn -q test -Dtest=EffectsLauncher -Dpicture=PICTURE.png
 * The device's pictures storage is target/pictures. Its name is no test's, so the plain test
 * command does not run it.
 */
@RunWith(RobolectricTestRunner.class)
public class EffectsLauncher {

    @Test
    public void run() {
        String path = System.getProperty("picture");
        Bitmap picture = BitmapFactory.decodeFile(path);
        // BitmapFactory.decodeFile returns null when the file is missing or is not an image, so a
        // wrong -Dpicture stops the run here with the path in the message.
        assertNotNull("no picture could be read from -Dpicture=" + path, picture);
        // Points the device's public storage at target/pictures under the working directory before
        // anything is saved.
        ShadowEnvironment.setExternalStoragePublicDirectory(Paths.get("target", "pictures").toAbsolutePath());
        ((Eraser) RuntimeEnvironment.getApplication()).editedBitmap = picture;

        // setup() takes the activity through create, start and resume and makes it visible, as a
        // real launch does.
        Effects effects = Robolectric.buildActivity(Effects.class).setup().get();
        System.out.println("picture: " + picture.getWidth() + "x" + picture.getHeight());
        System.out.println("effects: " + count(effects, R.id.ll_fx_effect));
        System.out.println("lights: " + count(effects, R.id.ll_fx_light));
        System.out.println("background options: " + count(effects, R.id.ll_bg_option));
        System.out.println("patterns: " + count(effects, R.id.ll_bg_pattern));

        // Done saves the composed screen; the newest PNG by modification time is reported, so
        // files left in the folder by earlier runs are passed over.
        effects.findViewById(R.id.fx_done).performClick();
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                .listFiles((dir, name) -> name.endsWith(".png"));
        File newest = saved[0];
        for (File file : saved) {
            newest = file.lastModified() > newest.lastModified() ? file : newest;
        }
        System.out.println("saved: " + newest.getAbsolutePath());
    }

    private static int count(Effects effects, int stripId) {
        return ((ViewGroup) effects.findViewById(stripId)).getChildCount();
    }
}
