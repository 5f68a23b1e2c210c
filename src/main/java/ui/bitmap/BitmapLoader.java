/*
 * Reads an image file from the application's assets through the activity's asset manager and
 * decodes it into a Bitmap with BitmapFactory.
 */
package ui.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.yc.framework.core.YiCaiGameActivity;

import java.io.IOException;
import java.io.InputStream;

public final class BitmapLoader {

    /** Load a bitmap from assets by file path. */
    public static Bitmap loadBitmap(String assetPath) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inSampleSize = 2;
        Bitmap bmp = null;
        try {
            InputStream in = YiCaiGameActivity.activityInstance.getAssets().open(assetPath);
            bmp = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            // On an IOException, the stack trace is printed and null is returned.
            e.printStackTrace();
        }
        return bmp;
    }
}
