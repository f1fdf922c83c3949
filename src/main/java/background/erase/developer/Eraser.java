/*
 * Holds the two bitmaps handed between screens, reached by casting getApplication() to Eraser;
 * both are null until a screen sets them.
 */
package background.erase.developer;

import android.app.Application;
import android.graphics.Bitmap;

/**
 * The application object. The erase step puts its cut-out picture in editedBitmap before it starts
 * Effects, and Effects leaves the finished picture in finalBitmap for Album_Activity.
 */
public class Eraser extends Application {

    public Bitmap editedBitmap;
    public Bitmap finalBitmap;
}
