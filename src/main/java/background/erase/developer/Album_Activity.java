/*
 * Shows the bitmap held in the application's finalBitmap as the screen's only view, an ImageView
 * built in code rather than from a layout.
 */
package background.erase.developer;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows the finished picture that Effects left in the application's finalBitmap.
 */
public class Album_Activity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        // The bitmap is read once, at creation, so a later change to finalBitmap does not reach
        // this view.
        imageView.setImageBitmap(((Eraser) getApplication()).finalBitmap);
        setContentView(imageView);
    }
}
