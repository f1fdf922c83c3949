/*
 * Saves a bitmap as a PNG in the shared pictures directory and registers it with the media
 * scanner, turning any write failure into an unchecked exception that names the directory.
 */
package background.erase.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes finished pictures to the device's pictures storage.
 */
public class ImageSaver {

    /**
     * Saves the picture as a new PNG file, under a name no earlier picture has, tells the media
     * scanner so that galleries list it.
     */
    public static void save(Bitmap bitmap, Context context) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        try {
            dir.mkdirs();
            // createTempFile creates a new empty file whose generated name lies between the prefix
            // and the suffix, so repeated saves never overwrite one another.
            File file = File.createTempFile("effects_", ".png", dir);
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // The stream is already closed here, so the scanner reads a complete file.
            MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
        } catch (IOException e) {
            throw new IllegalStateException("Could not save the picture in " + dir, e);
        }
    }
}
